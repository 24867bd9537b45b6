/*
 * Singleton no-argument callback that does nothing, for callers that need a Function0.
 */
package com.lanvozo.message.ui

internal object InitDataNoopAction : Function0<Unit> {
    override fun invoke() {
    }
}
