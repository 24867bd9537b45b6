/*
 * Implements the gift-video callback with an empty body, so every result is discarded.
 */
package com.lanvozo.message.ui

import android.view.View

import com.lanvozo.common.callback.OnGiftVideoCallBack

class GiftVideoCallback : OnGiftVideoCallBack {
    override fun onAchieve(strId: String, strUrl: String, view: View) {}
}
