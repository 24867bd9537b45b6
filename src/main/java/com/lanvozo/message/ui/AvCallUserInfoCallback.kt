/*
 * When a user profile lookup succeeds, opens the audio or video call screen through ARouter,
 * passing prices and card counts from the dial bean along with the fetched user model. The
 * activity's callType picks the route: 1 opens audio with voicePrice, and any other value opens
 * video with videoPrice plus chatVideo. Both routes pass callType 2 and avCallMatching false.
 */
package com.lanvozo.message.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.bean.AVDialBean
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.TRTCAVCallImpl

class AvCallUserInfoCallback(
    private val activity: ChatActivity,
    private val bean: AVDialBean
) : ProfileManager.GetUserInfoCallback {
    override fun onSuccess(model: UserModel) {
        // Clears waitingLastActivityFinished on the shared calling instance before navigating; the
        // cast throws if sharedInstance returns any other type.
        val trtcCalling = TRTCAVCallImpl.sharedInstance(activity.mContext)
        (trtcCalling as TRTCAVCallImpl).waitingLastActivityFinished = false
        if (activity.callType == 1) {
            ARouter.getInstance().build("/message/TRTCAudioCallActivity")
                .withString("price", bean.voicePrice.toString())
                .withInt("cardCount", bean.cardCount)
                .withInt("callType", 2)
                .withSerializable("user_model", model)
                .withInt("sweetCardCount", bean.sweetCardCount)
                .withInt("sweetCardDiscount", bean.sweetCardDiscount)
                .withBoolean("avCallMatching", false)
                .navigation()
        } else {
            ARouter.getInstance().build("/message/TRTCVideoCallActivity")
                .withString("price", bean.videoPrice.toString())
                .withInt("cardCount", bean.cardCount)
                .withInt("callType", 2)
                .withSerializable("user_model", model)
                .withInt("sweetCardCount", bean.sweetCardCount)
                .withInt("sweetCardDiscount", bean.sweetCardDiscount)
                .withString("chatVideo", bean.chatVideo)
                .withBoolean("avCallMatching", false)
                .navigation()
        }
    }

    /**
     * A failed lookup is swallowed, so no call screen opens and nothing is reported.
     */
    override fun onFailed(code: Int, msg: String) {}
}
