/*
 * Shows the signed-in user's own profile screen, with header, counters, balances, VIP state and a
 * menu grid, and routes taps to other screens via ARouter. Profile data comes from
 * CommonViewModel.requestGetMyInfo, which is called at start, on LiveEventBus events, on every
 * second resume and after a detail update. The myInfoData observer then refreshes the views,
 * persists the profile and login data, syncs the IM self profile and updates the preferential-zone
 * entry. Fields carry state between callbacks: detailsBean holds the last profile, imagePath links
 * avatar selection to the upload observers, and vipExpire and isApplyingZone hold a pending choice
 * until the matching result arrives.
 */
package com.lanvozo.mine.ui

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.bean.DialogMenuBean
import com.lanvozo.common.bean.GetUserDataAnalysisBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.OnRequestAnalyzeInfoLimitCallBack
import com.lanvozo.common.bean.UploadType
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.logInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.AppUtil
import com.lanvozo.common.utils.PermissionUtils
import com.lanvozo.common.utils.PictureSelectorUtils
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.TimeUtils
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.CompleteAuthenticationDialog
import com.lanvozo.common.widget.dialog.MoreMenuDialog
import com.lanvozo.common.widget.dialog.NewUploadHeadTipDialog
import com.lanvozo.common.widget.dialog.OpenPermissionDialog
import com.lanvozo.common.widget.dialog.PermissInfoAlertDialog
import com.lanvozo.mine.R
import com.lanvozo.mine.bean.MineChildMenuChildBean
import com.lanvozo.mine.bean.MineMenuParentBean
import com.lanvozo.mine.databinding.FragmentMineBinding
import com.lanvozo.mine.ui.adapter.MineMenuParentAdapter
import com.lanvozo.mine.viewModel.MineViewModel
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Overrides the BaseFragment hooks; both view models are created lazily by Koin on first access,
 * and the menu adapter is created lazily the first time initView touches it.
 */
class MineFragment : BaseFragment<FragmentMineBinding>() {
    /**
     * Counts onResume calls since the last profile response; the myInfoData observer resets it to
     * 0, and onResume refetches only when the count is even.
     */
    private var showCount = 0

    /**
     * One-shot flag set by the vipExpire event; the next successful profile result opens the VIP
     * privilege screen with that profile and then clears the flag.
     */
    private var vipExpire = false
    /**
     * Latest profile from a successful myInfoData result; until the first one arrives it is a
     * default MyInfoBean, so zone clicks and the VIP screen see default values.
     */
    private var detailsBean = MyInfoBean()

    /**
     * Path of the last compressed avatar picked in lazyInit; the upload-token observer reads this
     * field, so it must be set before that token result is handled.
     */
    internal var imagePath = ""
    override fun getLayoutId() = R.layout.fragment_mine
    override fun init() {
        initImmersionBar()
    }

    override fun initView() {
        mBinding?.run {
            this.fragment = this@MineFragment
            this.recyclerView.adapter = mAdapter

            // Builds one menu group with itemLayoutType 2; each child's clickType is the value the
            // adapter listener switches on. The zone entry takes its label and color from the
            // cached myInfo status at build time, and updatePreferentialZoneMenu later replaces
            // them with fresh profile data.
            val list = arrayListOf(
                        MineMenuParentBean(
                            5,
                            getString(R.string.mine_click_other_service),
                            childMenuList = arrayListOf(
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_invite,
                                    getString(R.string.mine_click_receive_cash),
                                    "邀请好友领红包",
                                    clickType = 4
                                ),
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_task,
                                    getString(R.string.mine_click_task),
                                    clickType = 5
                                ),
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_dynamic,
                                    getString(R.string.mine_click_dynamic),
                                    clickType = 1
                                ),
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_interested,
                                    getString(R.string.mine_click_interested),
                                    clickType = 8
                                ),
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_help,
                                    getString(R.string.mine_click_help),
                                    clickType = 7
                                ),
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_privacy_agreement,
                                    getString(R.string.mine_click_privacy_agreement),
                                    clickType = 9
                                ),
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_settings,
                                    getString(R.string.mine_click_settings),
                                    clickType = 11
                                ),
                                MineChildMenuChildBean(
                                    R.mipmap.ic_mine_super_zone,
                                    "超值专区",
                                    zoneContent(myInfo.preferentialZoneStatus),
                                    12,
                                    zoneColor(myInfo.preferentialZoneStatus),
                                    true
                                )
                            ),
                            itemLayoutType = 2
                        )
            )

            // Inserts the personal-center entry (clickType 14) at index 0 of the same child list
            // so it shows first; the zone entry is found by clickType rather than by position, so
            // this shift does not disturb it.
            if (isFemaleUser()) {
                list.firstOrNull { it.itemLayoutType == 2 }
                    ?.childMenuList
                    ?.add(
                        0,
                        MineChildMenuChildBean(
                            R.drawable.ic_mine_personal_center,
                            getString(R.string.mine_click_personal_center),
                            clickType = 14
                        )
                    )
            }
            // updatePreferentialZoneMenu relies on this group being the adapter's item at index 0.
            mAdapter.setList(list)
        }
    }

    override fun initData() {
        mBinding?.run {
            //更新个人信息
            LiveEventBus.get<Any>("updateUserDetails")
                .observe(this@MineFragment) {
                    mCommonViewModel.requestGetMyInfo()
                }
            LiveEventBus.get<Any>("payVip")
                .observe(this@MineFragment) {
                    // 更新聊天比例和个人信息
                    mCommonViewModel.requestGetChatRatioConf()
                    mCommonViewModel.requestGetMyInfo()
                }
            //更新vip状态
            LiveEventBus.get<Any>("vipExpire")
                .observe(this@MineFragment) {
                    // Set before the request so that the resulting profile opens the VIP privilege
                    // screen exactly once.
                    vipExpire = true
                    mCommonViewModel.requestGetMyInfo()
                }
            //支付成功事件
            LiveEventBus.get<Any>("paySuccess")
                .observe(this@MineFragment) {
                    // 更新聊天比例和个人信息
                    mCommonViewModel.requestGetChatRatioConf()
                    mCommonViewModel.requestGetMyInfo()
                }
            //更新后台余额&积分
            LiveEventBus.get<Any>("Refresh_User_MoneyInfo")
                .observe(this@MineFragment) {
                    mCommonViewModel.requestGetMyInfo()
                }
            // Initial profile fetch. The two agreement requests below are handled silently by
            // agreementData, which stores their content instead of opening a page.
            mCommonViewModel.requestGetMyInfo()
            //邀请好友规则
            mCommonViewModel.requestGetAgreement(Constants.agreementCodeInvite.toString())
            //微信AppId
            mCommonViewModel.requestGetAgreement(Constants.agreementCodeWXAPP_CORPID.toString())
        }
    }

    override fun lazyInit() {
        // Runs only when TimeUtils reports this as today's first such check, and only users with
        // sex 2 get a prompt.
        if (TimeUtils.isTodayFirstHead()) {
            myInfo.let {
                if (it.sex == 2) {
                    // A non-empty avatar whose URL does not contain man.jpg counts as a set avatar
                    // and leads to the verification check; otherwise the upload tip is shown.
                    if (!it.headPortrait.isNullOrEmpty() && !it.headPortrait.contains("man.jpg")
                    ) {
                        // The verification prompt appears unless the user is both real-person
                        // verified (isReal 1) and has status 2.
                        if (it.isReal != 1 || it.status != 2) {
                            CompleteAuthenticationDialog(
                                mContext,
                                onClickCallback = { id ->
                                    when (id) {
                                        // Option 1 opens real-person verification. Option 2 opens
                                        // personal verification only when isReal is 1, as captured
                                        // when the prompt was built; otherwise only a toast is
                                        // shown.
                                        1 -> {
                                            ARouter.getInstance()
                                                .build("/mine/RealPeopleAuthenticationActivity")
                                                .navigation()
                                        }
                                        2 -> {
                                            if (it.isReal != 1) {
                                                showToast("请先进行真人认证")
                                            } else {
                                                ARouter.getInstance()
                                                    .build("/mine/PersonalAuthenticationActivity")
                                                    .navigation()
                                            }
                                        }
                                    }
                                }
                            ).show()
                        }
                    } else {
                        // Tip dialog for a missing avatar: confirming starts the permission and
                        // picker flow, and declining does nothing.
                        NewUploadHeadTipDialog(mContext, onPositiveClick = {
                            val permissions = arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            )

                            val permissDialog: PermissInfoAlertDialog? =
                                PermissionUtils.checkPermissionWithDialog(
                                    mContext,
                                    permissions,
                                    "存储权限:用于用户选取本地图片上传头像；\n相机权限:用于拍照上传头像；"
                                )
                            RxPermissions(this@MineFragment)
                                .request(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                                )
                                .subscribe { granted: Boolean ->
                                    permissDialog?.dismiss()
                                    // RxPermissions emits true only when every requested
                                    // permission is granted; the explanation dialog from
                                    // PermissionUtils, if one was returned, is dismissed first
                                    // either way.
                                    if (granted) {
                                        val itemList = arrayListOf(
                                            DialogMenuBean("拍照上传", 1),
                                            DialogMenuBean("从相册选择", 2)
                                        )
                                        // Menu clickType 1 selects the camera and 2 the album. One
                                        // image is picked and compressed, with minimumCompressSize
                                        // 200.
                                        MoreMenuDialog(mContext, itemList, listener = { item ->
                                            val isCamera: Boolean = item.clickType == 1
                                            PictureSelectorUtils().selectPic(
                                                this@MineFragment,
                                                isCamera,
                                                maxSelectNum = 1,
                                                compress = true,
                                                singleSelect = true,
                                                minimumCompressSize = 200
                                            ) {
                                                // Only the first result is used, since maxSelectNum
                                                // is 1. The path is kept in the field so the later
                                                // token observer uploads the same file.
                                                imagePath = it[0].compressPath
                                                mCommonViewModel.uploadImage2(
                                                    mContext,
                                                    imagePath,
                                                    UploadType.TYPE_0,
                                                    true,
                                                    3
                                                )
                                            }
                                        }).show()
                                    } else {
                                        val description = "选择头像需要读取储存卡、相机权限"
                                        // On denial, explains why the permissions are needed and
                                        // offers the system settings; button id 2 opens them.
                                        OpenPermissionDialog(
                                            mContext,
                                            description,
                                            listener = { id ->
                                                if (id == 2) {
                                                    AppUtil.toSettings(mContext)
                                                }
                                            }).show()
                                    }
                                }
                        }, onNegativeClick = {
                        }).show()
                    }
                }
            }
        }
    }

    override fun initViewModel() {
        mBinding?.run {
            with(mViewModel) {
                // Shows the spinner only when needLoading is set; any other state hides it.
                loadingLiveData.observe(this@MineFragment) {
                    if (it.needLoading)
                        showLoading(it.loading)
                    else
                        showLoading(false)
                }

                myUserCountData.observe(this@MineFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.run {
                            // Only successful results with a non-null body update the counters, so
                            // a failure leaves the previous text. The collect view shows the bare
                            // number.
                            tvFollow.text = "关注：$follow"
                            tvFans.text = "粉丝：$fans"
                            tvLike.text = "点赞：$appreciate"
                            tvCollect.text = "$colloect"
                        }
                    }
                }
                // Success of the avatar/detail update: refetches the profile, then prompts for
                // verification with the same two options as lazyInit.
                updateDetailData.observe(this@MineFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        mCommonViewModel.requestGetMyInfo()
                        CompleteAuthenticationDialog(mContext, onClickCallback = { id ->
                            when (id) {
                                1 -> {
                                    ARouter.getInstance()
                                        .build("/mine/RealPeopleAuthenticationActivity")
                                        .navigation()
                                }
                                2 -> {
                                    // Reads the global myInfo at click time, so the check uses
                                    // whatever profile is cached when the button is tapped.
                                    if (myInfo.isReal != 1) {
                                        showToast("请先进行真人认证")
                                    } else {
                                        ARouter.getInstance()
                                            .build("/mine/PersonalAuthenticationActivity")
                                            .navigation()
                                    }
                                }
                            }
                        }).show()
                    }
                }
            }

            with(mCommonViewModel) {
                loadingLiveData.observe(this@MineFragment) {
                    if (it.needLoading)
                        showLoading(it.loading)
                    else
                        showLoading(false)
                }

                // Caches the analysis result as JSON under local_analyze_data before applying its
                // status to the menu.
                getUserAnalyzeInfoStateListResultData.observe(this@MineFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { info ->
                            SpUtils.put(
                                    "local_analyze_data",
                                    Gson().toJson(info)
                            )
                            resetMenuListAnalyzeInfo(info.status)
                        }
                    }
                }

                myInfoData.observe(this@MineFragment) {
                    // Reset on every emission, success or not, so the onResume counter restarts
                    // from the latest profile response.
                    showCount = 0
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { info ->
                            SpUtils.put("myInfo", Gson().toJson(info))
                            // The profile JSON was just saved under myInfo; keeping it in
                            // detailsBean serves zone clicks, the VIP card and the vipExpire
                            // navigation.
                            detailsBean = info
                            updatePreferentialZoneMenu(info.preferentialZoneStatus)

                            // Schedules the delayed analysis request; getUserAnalyzeInfo itself
                            // decides whether the user qualifies.
                            getUserAnalyzeInfo()

                            // Consumes the vipExpire flag: opens the VIP screen once with the new
                            // profile as JSON, then clears the flag so later results do not reopen
                            // it.
                            if (vipExpire) {
                                ARouter.getInstance()
                                        .build("/mine/VipPrivilegeActivity")
                                        .withString("result", Gson().toJson(detailsBean))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .navigation()
                                vipExpire = false
                            }

                            // Pushes avatar, nickname and gender to the IM SDK: fetches the self
                            // profile by the login userId, edits the first entry and writes it
                            // back. Both callbacks ignore errors, so the profile screen still
                            // updates if this sync fails.
                            val list = arrayListOf(loginInfo.userId.toString())
                            V2TIMManager.getInstance().getUsersInfo(
                                list,
                                object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                                    override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>) {
                                        val v2TIMUserFullInfo = v2TIMUserFullInfos[0]
                                        v2TIMUserFullInfo.faceUrl = info.headPortrait
                                        v2TIMUserFullInfo.nickname = info.nickName
                                        v2TIMUserFullInfo.gender = info.sex
                                        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, object : V2TIMCallback {
                                            override fun onSuccess() {}

                                            override fun onError(code: Int, desc: String) {}
                                        })
                                    }

                                    override fun onError(code: Int, desc: String) {}
                                })

                            // Falls back to the default head drawable when the portrait cannot be
                            // shown.
                            loadImage(
                                    mContext,
                                    ivHeader,
                                    info.headPortrait,
                                    R.drawable.ic_head_default
                            )
                            tvName.text = info.nickName
                            tvId.text = "ID:${info.userId}"
                            tvSignature.text = info.remark
                            // Balances drop trailing zeros, e.g. 8.0 shows as 8 and 12.50 as 12.5.
                            tvValueJifen.text = removeTrailingZeros(info.marksBalance)
                            tvValueMoney.text = removeTrailingZeros(info.goldBalance)
                            // Mirrors the changed profile fields into loginInfo and saves it as
                            // JSON under loginInfo, so the stored login data matches the latest
                            // profile.
                            loginInfo.status=info.status
                            loginInfo.headPortrait=info.headPortrait
                            loginInfo.nickName=info.nickName
                            loginInfo.sex=info.sex
                            loginInfo.lvMember=info.lvMember
                            SpUtils.put("loginInfo",Gson().toJson(loginInfo))
                            logInfo = null
                            // The member level is also stored on its own under lvMember.
                            SpUtils.put("lvMember", info.lvMember)
                            // lvMember 0 shows the not-a-member texts; any other value shows the
                            // member texts and an expiry date.
                            when (info.lvMember) {
                                0 -> {
                                    tvVip.text = "开通立享私信五折等8项特权"
                                    tvOpenVip.text = "立即开通"
                                    tvVipState.text = "未开通会员"
                                }
                                else -> {
                                    tvVipState.text = "已开通会员"
                                    // When expireTime is null or empty, tomorrow's date is shown.
                                    // Otherwise a T separator is replaced by a space so the value
                                    // parses as yyyy-MM-dd HH:mm:ss, and only the day part is
                                    // shown as yyyy/MM/dd.
                                    val tomorrow = Calendar.getInstance()
                                    tomorrow.add(Calendar.DAY_OF_MONTH, 1)
                                    tvVip.text =
                                        "有效期至: ${
                                            if (info.expireTime.isNullOrEmpty()) SimpleDateFormat(
                                                "yyyy/MM/dd"
                                            ).format(tomorrow.time)
                                            else
                                                SimpleDateFormat("yyyy/MM/dd")
                                                    .format(
                                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                                                            info.expireTime.replace("T", " ")
                                                        )
                                                    )
                                        }"
                                    tvOpenVip.text = "查看特权"
                                }
                            }
                        }
                    }

                }

                setPreferentialZoneData.observe(this@MineFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        // isApplyingZone, set when the confirm dialog was accepted, picks the
                        // submitted or withdrawn toast; the refetch then refreshes the zone label
                        // through myInfoData.
                        mCommonViewModel.showToast(if (isApplyingZone) "已提交申请，请等待审核" else "已撤销申请")
                        mCommonViewModel.requestGetMyInfo()
                    }
                }

                chatRatioData.observe(this@MineFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        // Stores the chat ratio config globally in Constants for other screens.
                        it.result?.run { Constants.chatRatioBean = this }
                    }
                }

                agreementData.observe(this@MineFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        // Results for the invite and WX codes only fill NetWorkConstants, with ""
                        // when content is missing. Any other code, such as the privacy agreement
                        // requested from menu entry 9, opens its content and title in the web view
                        // screen.
                        when {

                            it.result?.code == Constants.agreementCodeInvite.toString() -> {
                                NetWorkConstants.INVITE_URL = it.result?.content ?: ""
                            }

                            it.result?.code == Constants.agreementCodeWXAPP_CORPID.toString() -> {
                                NetWorkConstants.WXAPP_CORPID = it.result?.content ?: ""
                            }

                            else -> {
                                it.result?.let { result ->
                                    ARouter.getInstance()
                                        .build("/common/WebViewContentActivity")
                                        .withString(
                                            "KEY_WEBVIEW_PATH",
                                            result.content
                                        )
                                        .withString(
                                            "KEY_WEBVIEW_TITLE",
                                            result.title
                                        ).navigation()
                                }
                            }
                        }
                    }
                }

                // On a successful upload token, stores it in Constants and uploads the file at
                // imagePath as TYPE_0; the file result then arrives through singleFileData.
                qiNiuTokenData.observe(this@MineFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        Constants.qiNiuToken = it.result?.data ?: ""
                        mCommonViewModel.uploadImage(imagePath, UploadType.TYPE_0)
                    }
                }
                singleFileData.observe(this@MineFragment) {
                    // Saves the uploaded file URL (IMAGE_HTTP plus the returned key) as detail 1;
                    // this runs on every emission, and its success is handled by updateDetailData
                    // above.
                    mViewModel.requestUpdateDetail(
                        1,
                        NetWorkConstants.IMAGE_HTTP + it.key
                    )
                }
            }
        }
    }

    override fun onResume() {
        // The count is raised before the check, so the first resume (1) skips and the second (2)
        // refetches; a profile response resets it to 0 and restarts the cycle. User counts are
        // refreshed on every resume.
        showCount += 1
        if (showCount % 2 == 0) {
            mCommonViewModel.requestGetMyInfo()
        }
        mViewModel.requestGetMyUserCount()
        super.onResume()
    }

    override fun click(view: View) {
        mBinding?.run {
            when (view) {
                // The edit icon and head area open profile editing; the avatar opens the user's
                // own detail page by loginInfo.userId.
                ivEdit, clHead -> {
                    ARouter.getInstance().build("/mine/PersonalDataActivity")
                        .navigation()
                }
                ivHeader -> {
                    ARouter
                        .getInstance()
                        .build("/home/PersonalDetailsActivity")
                        .withInt("userId", loginInfo.userId)
                        .navigation()
                }
                tvSignature -> {
                    // Passes the current signature text on for editing.
                    ARouter.getInstance().build("/mine/PersonalSignatureActivity")
                        .withString("result", tvSignature.text.toString()).navigation()
                }
                tvFollow -> {
                    ARouter.getInstance().build("/mine/MyFollowActivity")
                        .navigation()
                }
                tvFans -> {
                    ARouter.getInstance().build("/mine/MyFansActivity")
                        .navigation()
                }
                tvLike -> {
                    ARouter.getInstance().build("/mine/MyLikeDynamicActivity")
                        .navigation()
                }
                llCollect -> {
                    ARouter.getInstance().build("/mine/MyCollectDynamicActivity")
                        .navigation()
                }
                // The VIP card sends the last profile as JSON, the same payload the vipExpire path
                // sends.
                ClVip -> {
                    ARouter.getInstance().build("/mine/VipPrivilegeActivity")
                            .withString("result", Gson().toJson(detailsBean))
                            .navigation()
                }
                layJifenMine -> {
                    ARouter.getInstance().build("/mine/MyIntegralActivity")
                            .navigation()
                }
                layMoneyMine -> {
                    ARouter.getInstance().build("/mine/MyBeanActivity")
                            .navigation()
                }
                layPropsMine -> {
                    ARouter.getInstance().build("/mine/MyPropsActivity")
                            .navigation()
                }
            }
        }
    }

    /**
     * Gray (#999999) for status 1, under review; #FF4D71 for every other status.
     */
    private fun zoneColor(status: Int): Int {
        return if (status == 1) Color.parseColor("#999999") else Color.parseColor("#FF4D71")
    }

    /**
     * Zone label: status 2 offers to withdraw the application, 1 shows under review, and any other
     * value offers to submit.
     */
    private fun zoneContent(status: Int): String {
        return when (status) {
            2 -> "撤销申请"
            1 -> "审核中"
            else -> "提交申请"
        }
    }

    private fun updatePreferentialZoneMenu(status: Int) {
        // Takes the group at index 0 and finds the zone child by clickType 12; if either is
        // missing, nothing changes. The item is changed in place, so notifyItemChanged(0) is
        // needed to redraw the group.
        val parent = mAdapter.data.getOrNull(0) ?: return
        val item = parent.childMenuList.firstOrNull {
            it.clickType == 12
        } ?: return
        item.content = zoneContent(status)
        item.contentColor = zoneColor(status)
        mAdapter.notifyItemChanged(0)
    }

    /**
     * Whether the last confirmed zone request was an apply or a withdrawal, read by the
     * setPreferentialZoneData toast.
     */
    private var isApplyingZone = false

    internal fun onPreferentialZoneClick() {
        // Uses detailsBean, so the default status applies until the first profile result. Status 0
        // opens the zone video screen, 1 (under review) does nothing, and 2 asks to confirm
        // withdrawal; other values are ignored.
        val status = detailsBean.preferentialZoneStatus
        when (status) {
            0 -> ARouter.getInstance()
                .build("/mine/PreferentialZoneVideoActivity")
                .navigation()
            1 -> Unit
            2 -> showPreferentialZoneConfirm(false)
            else -> Unit
        }
    }

    private fun showPreferentialZoneConfirm(isApply: Boolean) {
        OpenPermissionDialog(
            mContext,
            if (isApply) "确定申请进入超值专区吗？" else "确定撤销超值专区申请吗？",
            "确定",
            "取消",
            listener = {
                if (it == 2) {
                    // Set only on confirm (button id 2), just before sending status 1 to apply or
                    // 0 to withdraw.
                    isApplyingZone = isApply
                    mCommonViewModel.requestSetPreferentialZoneStatus(
                        if (isApply) 1 else 0
                    )
                }
            }
        ).show()
    }


    /**
     * The listener routes by integer: -1 opens the analysis screen, and the other values match the
     * clickType values set on the menu children in initView. Values without a branch are ignored.
     */
    private val mAdapter: MineMenuParentAdapter by lazy {
        MineMenuParentAdapter(
            null,
            listener = {
                when (it) {
                    -1 -> {
                        //动态分析
                        ARouter
                                .getInstance()
                                .build("/mine/UserAnalyzeInfoActivity")
                                .navigation()
                    }

                    1 -> {
                        //我的动态
                        ARouter
                                .getInstance()
                                .build("/mine/MyDynamicActivity")
                                .navigation()
                    }
                    2 -> {
                        ARouter
                                .getInstance()
                                .build("/mine/MyIntegralActivity")
                                .navigation()


                    }
                    3 -> {
                        ARouter
                                .getInstance()
                                .build("/mine/MyBeanActivity")
                                .navigation()

                    }
                    4 -> {
                        ARouter
                            .getInstance()
                            .build("/mine/InviteActivity")
                            .navigation()
                    }
                    5 -> {
                        ARouter
                                .getInstance()
                                .build("/mine/TaskCenterActivity")
                                .navigation()
                    }
                    6 -> {
                        ARouter
                                .getInstance()
                                .build("/mine/DressUpActivity")
                                .navigation()
                    }
                    7 ->{
                        //帮助中心
                        ARouter
                                .getInstance()
                                .build("/mine/HelpCenterActivity")
                                .navigation()
                    }
                    8 ->{
                        ARouter
                                .getInstance()
                                .build("/mine/InterestedActivity")
                                .navigation()
                    }
                    // Only requests the privacy agreement; agreementData opens it in a web view
                    // when the result arrives.
                    9 -> {
                        //隐私协议
                        mCommonViewModel.requestGetAgreement(Constants.agreementCodeYHYS.toString())
                    }
                    11 -> {
                        //设置
                        ARouter
                            .getInstance()
                            .build("/mine/SettingsActivity")
                            .navigation()
                    }
                    // Zone entry: the action depends on the latest profile's zone status.
                    12 -> {
                        onPreferentialZoneClick()
                    }
                    10 -> {
                        //聊天设置
                        ARouter
                                .getInstance()
                                .build("/mine/ChatSettingsActivity")
                                .navigation()
                    }
                    14 -> {
                        //个人中心
                        ARouter
                            .getInstance()
                            .build("/mine/personalCenter")
                            .navigation()
                    }
                }
            }
        )
    }

    /**
     * Formats with at most three decimals and no trailing zeros, e.g. 3.14159 becomes 3.142 and
     * 8.0 becomes 8. DecimalFormat rounds HALF_EVEN and uses the default locale's decimal
     * separator.
     */
    fun removeTrailingZeros(number: Double): String {
        val format = DecimalFormat("#.###")
        return format.format(number) ?: "0"
    }

    private val mViewModel: MineViewModel by viewModel()
    internal val mCommonViewModel: CommonViewModel by viewModel()

    private fun getUserAnalyzeInfo() {
        // Runs only when the latest profile has isReal 1 and status 2 and the cached myInfo has
        // sex 2.
        if (detailsBean.isReal == 1 && detailsBean.status == 2 && myInfo.sex == 2) {
            // This runs once, 1000 ms later on the main thread. The isDetached check skips the
            // request if the fragment has been detached in the meantime.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isDetached()) {
                    mCommonViewModel.GetUserDataAnalysis(
                            callBack = object :
                                    OnRequestAnalyzeInfoLimitCallBack {
                                // A non-null result updates the menu right away; a null one
                                // repeats the request without a callback, leaving that result to
                                // the view model's own handling.
                                override fun onAchieve(objInfo: GetUserDataAnalysisBean?) {
                                    if (objInfo != null) {
                                        resetMenuListAnalyzeInfo(objInfo.status)
                                    } else {
                                        mCommonViewModel.GetUserDataAnalysis()
                                    }
                                }
                            }
                    )
                }
            }, 1000)
        }
    }

    internal fun resetMenuListAnalyzeInfo(strResult: String) {
    }

}
