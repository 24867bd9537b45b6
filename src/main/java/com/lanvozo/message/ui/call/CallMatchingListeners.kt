package com.lanvozo.message.ui.call

import android.view.animation.Animation
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.showMoney
import com.lanvozo.message.R
import com.lanvozo.message.bean.AVFitBean
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel

/** The quick-match heads appear one after another: r1, r2, r3, then the matched user. */
open class R1AnimationListener(val bind: ActivityTrtcVideoBinding, val act: TRTCVideoCallActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) = act.r2Animation()
    override fun onAnimationRepeat(animation: Animation) {}
}

class R2AnimationListener(bind: ActivityTrtcVideoBinding, act: TRTCVideoCallActivity) : R1AnimationListener(bind, act) {
    override fun onAnimationEnd(animation: Animation) = act.r3Animation()
}

class R3AnimationListener(bind: ActivityTrtcVideoBinding, act: TRTCVideoCallActivity) : R1AnimationListener(bind, act) {
    override fun onAnimationEnd(animation: Animation) = act.otherAnimation()
}

/** The match is shown: the call to the matched user starts. */
class OtherAnimationEndListener(bind: ActivityTrtcVideoBinding, act: TRTCVideoCallActivity) : R1AnimationListener(bind, act) {
    override fun onAnimationEnd(animation: Animation) {
        val userId = act.mOppositeUserModel.userId
        if (act.isFinishing || !act.startOutgoingCall(userId)) return
        act.roomId = act.mITRTCAVCall.roomId
        act.dealCreatRoomRequest(userId)
    }
}

/** A new match found during quick matching: its card is shown and the matching animation runs for it. */
fun userInfoCallback(act: TRTCVideoCallActivity, bind: ActivityTrtcVideoBinding, bean: AVFitBean) =
    object : ProfileManager.GetUserInfoCallback {
        override fun onSuccess(model: UserModel) {
            act.mOppositeUserModel = model
            act.mCallUserModelMap[model.userId] = model
            bind.tvPrice.text = showMoney(bean.videoPrice.toString()) + "金币/分钟"
            loadImage(act, bind.ivOtherHead, bean.headPortrait, R.drawable.ic_head_default)
            act.r1Animation()
        }

        override fun onFailed(code: Int, msg: String) = act.finish()
    }
