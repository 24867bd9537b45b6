/*
 * Shared do-nothing Function0; invoking it has no effect at all.
 */
package com.lanvozo.message.ui

internal object InitViewModelNoopCallback : Function0<Unit> {
    override fun invoke() {
    }
}
