package com.lanvozo.common.callback

import android.view.View

/** Told when a gift message with an animation is shown: its gift id, animation address and view. */
interface OnGiftVideoCallBack {
    fun onAchieve(strId: String, strUrl: String, view: View)
}
