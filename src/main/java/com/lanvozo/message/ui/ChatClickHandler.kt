/*
 * Receives a clicked item position and does nothing with it, since the invoke body is empty.
 */
package com.lanvozo.message.ui

internal object ChatClickHandler : (Int) -> Unit {
    override fun invoke(position: Int) {
    }
}
