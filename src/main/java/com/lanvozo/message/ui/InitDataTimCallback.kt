/*
 * IM value callback for a Long result that ignores both success and error.
 */
package com.lanvozo.message.ui

import com.tencent.imsdk.v2.V2TIMValueCallback

class InitDataTimCallback : V2TIMValueCallback<Long> {
    override fun onSuccess(currentTime: Long?) {}

    override fun onError(code: Int, desc: String) {}
}
