/*
 * Polls the match request for the chosen call type, retrying three seconds after each failed or
 * empty answer, and advertises the search through the shared
 * NetWorkConstants.QUICK_DATING_WATING_TAG and a Quick_Dating_Check event. A match is stored as
 * the global winner id and room type. An ungrabbed match loads the partner's profile and hands
 * over to the voice or video call screen, while a grabbed one stops polling and waits for
 * QuickMating_FINISH. finish() is the common exit: it cancels any pending poll and clears the tag
 * only if it still holds this screen's type.
 */
package com.lanvozo.message.ui.call

import android.os.Handler
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.message.R
import com.lanvozo.message.databinding.ActivityCallQuickMatingBinding
import com.lanvozo.message.viewModel.MessageViewModel
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 速配 (extra type: 1 voice, 2 video): asks the backend for a match every few seconds until one is found, then
 * opens the call screen in matching mode; when the match took this request, its winner calls instead. While it searches, QUICK_DATING_WATING_TAG is the type, and a call
 * that CallActivity answers for the match (QuickMating_FINISH) ends it; cancelling ends the search.
 */
@Route(path = "/message/CallQuickMatingActivity")
class CallQuickMatingActivity : BaseActivity<ActivityCallQuickMatingBinding>() {
    private val mViewModel by viewModel<MessageViewModel>()
    /**
     * Main-looper handler, so retries run on the UI thread, where the observer and the view
     * updates also run.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Reads type when it runs, not when it is created, so polls started after initData use the
     * intent's value.
     */
    private val mSearch = Runnable { mViewModel.requestAVFit(type) }
    var type = 1

    override fun getLayoutId() = R.layout.activity_call_quick_mating

    override fun init() = initImmersionBar(false)

    override fun initView() {
        mBinding?.setActivity(this)
    }

    override fun initViewModel() {
        mViewModel.aVFitData.observe(this) {
            val bean = it.result
            if (isFinishing) return@observe
            if (it.dataState != DataState.STATE_SUCCESS || bean == null) {
                // Removing first keeps at most one retry queued, even if several failed answers
                // arrive.
                mHandler.removeCallbacks(mSearch)
                mHandler.postDelayed(mSearch, 3000)
                return@observe
            }
            // Written before the grabbed check, so both outcomes record the winner; the voice call
            // screen resets the id to 0 when a room-type-1 call is destroyed.
            NetWorkConstants.quickDating_WINNER_Id = bean.userId
            NetWorkConstants.quickDating_WINNER_RoomType = type
            if (bean.grabbed == 1) {
                // the winner calls: CallActivity answers by itself and ends this search (QuickMating_FINISH)
                mBinding?.tvTip?.text = "匹配成功，等待对方呼叫…"
                // No retry is posted, so polling stops here.
                return@observe
            }
            ProfileManager.getInstance().getUserInfoByUserId(bean.userId.toString(), object : ProfileManager.GetUserInfoCallback {
                override fun onSuccess(model: UserModel) {
                    if (isFinishing) return
                    // Type 1 opens the voice screen and any other value opens the video one;
                    // callType 2 makes that screen dial the matched user.
                    ARouter.getInstance().build(if (type == 1) "/message/TRTCAudioCallActivity" else "/message/TRTCVideoCallActivity")
                        .withInt("callType", 2)
                        .withInt("CALL_ROOM_TYPE", type)
                        .withBoolean("avCallMatching", true)
                        .withSerializable("callQuickMatingUserBean", model)
                        .withSerializable("callQuickMatingAvFitBean", bean)
                        .navigation()
                    // Leaving through finish() after navigating also clears the waiting tag and
                    // cancels the poll.
                    finish()
                }

                override fun onFailed(code: Int, msg: String) {
                    // A failed profile lookup repeats the whole match request, not just the
                    // lookup.
                    mHandler.postDelayed(mSearch, 3000)
                }
            })
        }
    }

    override fun initData() {
        type = intent.getIntExtra("type", 1)
        mBinding?.tvTip?.text = "正在为你匹配${if (type == 1) "语音" else "视频"}速配…"
        NetWorkConstants.QUICK_DATING_WATING_TAG = type.toString()
        LiveEventBus.get<Boolean>("Quick_Dating_Check").post(true)
        // Any payload on QuickMating_FINISH ends the search through finish().
        LiveEventBus.get<Any>("QuickMating_FINISH").observe(this) { finish() }
        // The first poll runs at once, without the three-second delay.
        mSearch.run()
    }

    override fun click(view: View) {
        if (view == mBinding?.tvCancel) finish()
    }

    override fun finish() {
        mHandler.removeCallbacks(mSearch)
        // Compare before resetting, so a tag that something else has since set to another value is
        // left alone.
        if (NetWorkConstants.QUICK_DATING_WATING_TAG == type.toString()) NetWorkConstants.QUICK_DATING_WATING_TAG = "0"
        LiveEventBus.get<Boolean>("Quick_Dating_Check").post(true)
        super.finish()
    }
}
