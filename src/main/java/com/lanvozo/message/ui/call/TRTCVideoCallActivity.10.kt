package com.lanvozo.message.ui.call

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.getMyInfo
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.message.billing.CallBillingCoordinator
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.meihu.beauty.utils.MhDataManager
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.model.TRTCAVCallImpl
import com.tencent.rtmp.ui.TXCloudVideoView
import java.io.UnsupportedEncodingException

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {

    lateinit var mITRTCAVCall: ITRTCAVCall

    var mCallType: Int = 0

    private var mShowingOutgoingPreview = false

    private var mCallUiStarted = false

    var cardCount = 0

    private var isCloseCamera = false

    private var mCallSweetDiscount = 0

    private var mConnectionState = 0

    private var mIsPreferential = false

    lateinit var mOppositeUserModel: UserModel

    private var mRestoringActiveCall = false

    private lateinit var mSelfModel: UserModel

    private var mVideoPlayer: NativeVideoPlayer? = null

    private var mediaPlayer: MediaPlayer? = null

    private lateinit var myVideoView: TXCloudVideoView

    var roomId = 0

    var tCallType = 4

    val mCallUserModelMap: MutableMap<String, UserModel> = mutableMapOf()

    private var isFrontCamera = true

    private val getCpBean = GetCpBean()

    private val mBillingUiListener = object : CallBillingCoordinator.UiListener {
    }



    // Formats a number of seconds as mm:ss
    fun getShowTime(count: Int): String {

        // For example, 125 gives "02:05". Minutes are not capped at 59, so 3600 gives "60:00".
        return String.format("%02d:%02d", count / 60, count % 60)

    }



    fun showOutgoingPreview() {

        mShowingOutgoingPreview = true

        mBinding?.apply {

            // Only the local camera preview is shown while the call is outgoing.

            mVideoPlayer?.stopPlay(true)
            ivDefault.visibility = View.GONE
            ivCover.visibility = View.GONE
            tXCloudVideoView.visibility = View.GONE
            outgoingPreviewView.visibility = View.VISIBLE

            clCall.visibility = View.VISIBLE



            if (!isCloseCamera) {

                mITRTCAVCall.openCamera(isFrontCamera, outgoingPreviewView)

            }

        }

    }



    private fun showCallingView() {

        // Guard so the calling view is set up only once, even when both a remote-user-enter event
        // and a restore call this.
        if (mCallUiStarted) {

            return

        }

        mCallUiStarted = true

        bindCallUserInfo()

        mVideoPlayer?.stopPlay(true)

        mConnectionPrompt.hide()

        mConnectionState = mITRTCAVCall.callConnectionState



        mBinding?.apply {

            trickForFirstVideoError()

            tvBalance.visibility = View.VISIBLE

            tvRecharge1.visibility = View.VISIBLE

            tvTitle.text = ""

            ivRight.visibility = View.GONE

            mediaPlayer?.stop()

            mediaPlayer?.release()

            mediaPlayer = null

            // The camera was rendering into the outgoing preview, so it is reopened on the call
            // view, and only if the user had not turned it off.
            if (mShowingOutgoingPreview) {

                mShowingOutgoingPreview = false

                outgoingPreviewView.visibility = View.GONE

                // Move the local camera from the preview view to the call view
                if (!isCloseCamera) {

                    mITRTCAVCall.openCamera(isFrontCamera, myVideoView)

                }

            }

            clCall.visibility = View.GONE

            roomId = mITRTCAVCall.roomId

            // A restored call skips the room-time request, but billing below still starts or
            // attaches.
            if (!mRestoringActiveCall) {

                mViewModel.requestGetCallRoomTime(roomId.toString())

            }

            // Call type 1 means this user received the call, so the other side is the sender; any
            // other type makes this user the sender.
            if (mCallType == 1) {

                getCpBean.receiverUserID = mSelfModel.userId

                getCpBean.senderUserID = mOppositeUserModel.userId

            } else {

                getCpBean.receiverUserID = mOppositeUserModel.userId

                getCpBean.senderUserID = mSelfModel.userId

            }

            mCommonViewModel.requestGetUserCP(mOppositeUserModel.userId.toInt())

            // The user ids must be numeric strings, or toInt throws. A null call id is passed as
            // an empty string.
            mBillingCoordinator.startOrAttach(

                mITRTCAVCall,

                CallBillingCoordinator.Config(

                    mITRTCAVCall.callId ?: "",

                    roomId,

                    mSelfModel.userId.toInt(),

                    mOppositeUserModel.userId.toInt(),

                    getMyInfo().sex,

                    mCallType,

                    tCallType,

                    2,

                    mIsPreferential,

                    cardCount,

                    mCallSweetDiscount

                )

            )

            mBillingCoordinator.attach(mBillingUiListener)

            showTimeCount()

        }

    }



    fun finishActivity() {

        // The cast assumes the shared call instance is a TRTCAVCallImpl.
        val callImpl = TRTCAVCallImpl.sharedInstance(mContext) as TRTCAVCallImpl

        callImpl.setWaitingLastActivityFinished(true)

        finish()

    }



    private fun restartCamera() {

        mITRTCAVCall.closeCamera()

        // Reopen the camera after a short delay
        Handler(Looper.getMainLooper()).postDelayed({

            // The delayed reopen may run after the activity is gone, so it is skipped then.
            if (isDestroyed) {

                return@postDelayed

            }

            mITRTCAVCall.openCamera(isFrontCamera, myVideoView)

            MhDataManager.getInstance().create(mContext)
        }, 850)

    }



    private fun sendCustomeAVMsg() {

        try {

            val cmdID = 5

            val data = ("Hello Word").toByteArray(charset("UTF-8"))

            DemoLog.d("xxlfc", "1 sendCustomeAVMsg cmdID:$cmdID, data:$data")

            // The last two flags request reliable and ordered delivery.
            mITRTCAVCall.trtcCloud?.sendCustomCmdMsg(cmdID, data, true, true)

            Log.d("xxlfc", "2 sendCustomeAVMsg cmdID:$cmdID, data:$data")

        } catch (e: UnsupportedEncodingException) {

            Log.d("xxlfc", "sendCustomeAVMsg   Exception    e:" + e)

            e.printStackTrace()

        }

    }



    // 处理远端用户进房
    private fun dealOnUserEnter(strUserId: String, strFrom: String = "") {

        isRemoteUserEnterRoom = 1

        DemoLog.d("--xxlfc", "33 isRemoteUserEnterRoom: $isRemoteUserEnterRoom  userId $strUserId")

        runOnUiThread {

            // Connection state 2 switches to the calling view; other states only add the remote
            // user's layout.
            if (mITRTCAVCall.callConnectionState == 2) {

                showCallingView()

            }

            val userModel = UserModel()

            userModel.userId = strUserId

            userModel.phone = ""

            // The user id stands in as the name until the profile lookup returns.
            userModel.userName = strUserId

            userModel.userAvatar = ""

            mCallUserModelMap[userModel.userId] = userModel

            val videoLayout = addUserToManager(userModel, "2--dealOnUserEnter--$strFrom")

            if (videoLayout != null) {

                DemoLog.d("--xxlfc", "44 isRemoteUserEnterRoom: videoLayout$videoLayout")

                // 远端有画面时开始拉取远端视频
                val hasVideo = mITRTCAVCall.isRemoteVideoAvailable(strUserId)

                videoLayout.setVideoAvailable(hasVideo)

                if (hasVideo) {

                    mITRTCAVCall.startRemoteView(strUserId, videoLayout.videoView)

                }

                ProfileManager.getInstance().getUserInfoByUserId(strUserId, object : ProfileManager.GetUserInfoCallback {

                    override fun onSuccess(model: UserModel) {

                        // The name and avatar are updated only if the user is still in the map
                        // when the lookup finishes.
                        val cachedModel = mCallUserModelMap[strUserId] ?: return

                        cachedModel.userName = model.userName

                        cachedModel.userAvatar = model.userAvatar

                    }

                    override fun onFailed(code: Int, msg: String) {
                    }

                })

            }

        }

    }

    private fun restoreActiveRemoteUser() {
        val restoredUserId = mOppositeUserModel.userId.orEmpty()
        // With no stored remote id, the user is marked as entered and the calling view is shown
        // without adding a remote video layout.
        if (restoredUserId.isEmpty()) {
            isRemoteUserEnterRoom = 1
            showCallingView()
        } else {
            dealOnUserEnter(restoredUserId, "restore-active-call")
        }
    }


    private var isRemoteUserEnterRoom = 0



}
