/*
 * Stateless singleton Function0 whose invoke does nothing when called.
 */
package com.lanvozo.message.ui

internal object InitViewModelInnerNoopCallback : Function0<Unit> {
    override fun invoke() {
    }
}
