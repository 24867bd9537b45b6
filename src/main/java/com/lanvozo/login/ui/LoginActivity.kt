/*
 * Runs the phone login screen, which offers three ways in: an SMS code, one-tap carrier login
 * through RichAuth, and QQ or WeChat login through the Umeng share SDK. The BaseActivity setup
 * hooks set up the status bar, the agreement text and the observers on LoginViewModel and
 * CommonViewModel. The one-tap path starts in showEloogin, which pre-logs in and then calls
 * getToken; that builds a custom auth page and sends the returned token to the view model. The SMS
 * and third-party paths fill the shared bindAccountParams and name, and ARouter passes both to the
 * SMS or bind-mobile screen. A successful login reaches myInfoData, which saves the profile, opens
 * the profile-completion or main screen and finishes this one.
 */
package com.lanvozo.login.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.LoadingInfo
import com.lanvozo.common.bean.LoginInfoBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.AppUtil
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.OaidUtils
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.getVersion
import com.lanvozo.common.utils.isUpdateVersionShow
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.RatioImageView
import com.lanvozo.login.R
import com.lanvozo.login.databinding.ActivityLoginBinding
import com.lanvozo.login.params.BindAccountParams
import com.lanvozo.login.tencentLogin.ResultDialog
import com.lanvozo.login.tencentLogin.StringFormat
import com.lanvozo.login.ui.dialog.AgreementLoginDialog
import com.lanvozo.login.viewModel.LoginViewModel
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OnKeyboardListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.rich.oauth.callback.PreLoginCallback
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.rich.oauth.core.UIConfigBuild
import com.rich.oauth.util.AuthConstants
import com.rich.oauth.util.MobileParmUtil
import com.rich.oauth.util.RichLogUtil
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import me.gujun.android.span.span

import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * ARouter maps this path string to this activity, so navigation by "/login/LoginActivity" reaches
 * it; changing the string changes that lookup.
 */
@Route(path = "/login/LoginActivity")
class LoginActivity : BaseActivity<ActivityLoginBinding>() {
    /**
     * Whether the user accepted the terms on this form. It gates SMS sending in click. The
     * ivAgreement tap toggles it, and the AgreementLoginDialog confirm callback sets it to true.
     */
    private var agreement = false
    /**
     * The endless background pan built in getContentView's posted runnable; onDestroy cancels it
     * and clears it.
     */
    private var mAnimator: ObjectAnimator? = null
    /**
     * Created on each one-tap login click start and cancelled on click complete if it is showing;
     * it is not cleared afterwards.
     */
    var mResultDialog: ResultDialog? = null
    /**
     * Rebuilt on every showPrivacyAlertDialog call; both of its buttons dismiss whichever dialog
     * this field holds at that moment.
     */
    private var privacyAlertDialog: AlertDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }
    /**
     * Display name taken from third-party auth and passed under "name" to the bind and SMS
     * screens. The SMS path does not reset it, so it keeps the last third-party value.
     */
    private var name:String=""
    /**
     * Shared route payload under "commitLogin_info". Third-party auth sets thirdId and thirdType
     * (1 QQ, 0 WeChat). The SMS path sets thirdType -1, clears thirdId and stores the mobile
     * number.
     */
    private var bindAccountParams =
        BindAccountParams()
    /**
     * Koin supplies both view models for this activity; the observers in initViewModel hold the
     * results that their requests produce.
     */
    private val mViewModel by viewModel<LoginViewModel>()
    private val mCommonViewModel by viewModel<CommonViewModel>()


    override fun init() {
        initImmersionBar()
        // Inside apply the receiver is the ImmersionBar, so the init() at the end of the block is
        // the bar's own init and not this activity's. It must stay last so that the keyboard and
        // title-bar settings are applied.
        ImmersionBar.with(this).apply {
            //为edittext设置键盘顶起
            keyboardEnable(true)
            setOnKeyboardListener(object : OnKeyboardListener {
                override fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {
                    // INVISIBLE keeps the view's space in the layout, so the form does not reflow
                    // while the keyboard is up.
                    mBinding?.tvOtherWay?.visibility = if (isPopup) View.INVISIBLE else View.VISIBLE
                }
            })
            mBinding?.toolbarLayout?.let {
                titleBar(it.clToolbar)
                it.toolbarLine.visibility = View.GONE
            }
            // Commits the ImmersionBar settings above; calling it earlier would drop them.
            init()
        }
        // Runs the one-time OAID registration; this activity's init does not start one-tap login.
        initConfigFromSplalsh()
    }

    /**
     * Checks the same "firstGetOAIDInfoApp" flag as initConfigFromSplalsh, which defaults to
     * "true". Setting the flag to "false" before registering means only the first caller, from
     * either method, registers. For any getOAIDInfo value, that first call registers
     * DeviceIdentifier and fetches the OAID; every call then starts one-tap login.
     */
    private fun onSplashOaidResult(getOAIDInfo: Boolean) {
        if (SpUtils.getString("firstGetOAIDInfoApp","true") =="true"){
            SpUtils.put("firstGetOAIDInfoApp","false")
            //这种情况属于第一次进入获取OAIDinfo信息
            if (getOAIDInfo){
                DeviceIdentifier.register(application)
                OaidUtils.getOaid(mContext)
            }else{
                DeviceIdentifier.register(application)
                OaidUtils.getOaid(mContext)
            }
        }
        showEloogin()
    }

    /**
     * The flag is stored as a string, so only the exact text "true" counts as first run. Once
     * either method writes "false", later launches skip registration.
     */
    private fun initConfigFromSplalsh() {
        if (SpUtils.getString("firstGetOAIDInfoApp","true") =="true"){
            SpUtils.put("firstGetOAIDInfoApp", "false")
            //这种情况属于第一次进入获取OAIDinfo信息
            DeviceIdentifier.register(application)
            OaidUtils.getOaid(mContext)

        }
    }


    override fun initView() {
        mBinding?.let {
            NetWorkConstants.isDeBug()
            // Gives the data-binding layout this activity as its variable, so the layout's
            // expressions can reference it.
            it.activity = this
            // Builds the agreement line as styled spans: grey lead-in text and orange, tappable
            // document titles, each opening its own agreement code.
            it.tvAgreement.text = span {
                span("使用手机号码登录并同意") {
                    textColor = Color.parseColor("#99999A")
                }
                // The links open their pages, as on the login home.
                span("《用户服务协议》") {
                    textColor = Color.parseColor("#FF7A3E")
                    onClick = { openAgreement(Constants.agreementCodeYHFW) }
                }
                span("和") {
                    textColor = Color.parseColor("#99999A")
                }
                span("《隐私政策》") {
                    textColor = Color.parseColor("#FF7A3E")
                    onClick = { openAgreement(Constants.agreementCodeYHYS) }
                }
                span("《金币充值协议》") {
                    textColor = Color.parseColor("#FF7A3E")
                    onClick = { openAgreement(Constants.agreementCodeJBCZ) }
                }
            }
            // Without LinkMovementMethod the span onClick handlers receive no taps.
            it.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
            //增加按钮大小
            it.etMobile.setButtonPadding(10f)
        }
    }

    /**
     * The page is HTTP_HOST plus "share/common.html?id=" plus the code, opened with ACTION_VIEW in
     * whatever app handles it. For example, code 5 gives HTTP_HOST + "share/common.html?id=5".
     */
    private fun openAgreement(code: Int) =
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(NetWorkConstants.HTTP_HOST + "share/common.html?id=" + code)))

    /**
     * Starts one-tap login. It matches RichAuth's debug mode to the build flag, sets the timeout
     * and pre-logs in. Success opens the auth page through getToken. Failure is only logged, so
     * the user stays on the SMS form.
     */
    private fun showEloogin() {
        //初始化  调试模式下true，正式包false
        val isDebug = NetWorkConstants.isDeBug()
        RichAuth.getInstance().setDebugMode(isDebug)
        //设置超时时长  单位毫秒
        RichAuth.getInstance().setOverTime(8000)
        //预登录
        RichAuth.getInstance().preLogin(this, object : PreLoginCallback {
            override fun onPreLoginSuccess() {
                RichLogUtil.e("预登录成功")
                getToken()
            }

            override fun onPreLoginFailure(errorMsg: String) {
                RichLogUtil.e("预登录失败:$errorMsg")
            }
        })

    }

    /**
     * The send button's selected state only tracks whether the field holds text: typing one digit
     * selects it and clearing deselects it. The real number checks run in click.
     */
    override fun initListener() {
        mBinding?.let {
            it.etMobile.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    it.flSendSms.isSelected = !s.isNullOrEmpty()
                }
            })
        }
    }

    /**
     * Root detection only feeds the log line. Any exception leaves isRoot false, so a failing
     * check never blocks login.
     */
    override fun initData() {
        var isRoot = false
        try {
            isRoot = AppUtil.isPhoneRoot()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        DemoLog.d("xxlfc", "initConfig--isRoot:" + isRoot)
        // Each time this screen opens, it resets the stored last_require_time to 0 and
        // local_analyze_data to an empty string.
        SpUtils.put("last_require_time", 0L)
        SpUtils.put("local_analyze_data", "")
        mBinding?.let {

            // These bus observers are bound to this activity's lifecycle. "loginSuccess" finishes
            // the screen whatever its payload is.
            LiveEventBus.get<Any>("loginSuccess")
                .observe(this) { finish() }

            // A LoginInfoBean from "eLoginSuccess" enters the same setLoginInfo path as a direct
            // login success.
            LiveEventBus
                .get("eLoginSuccess", LoginInfoBean::class.java)
                .observe(this) { mViewModel.setLoginInfo(it) }
            // A SHARE_MEDIA value posted on "thirdLogin" starts that platform's authorization
            // here.
            LiveEventBus
                .get("thirdLogin", SHARE_MEDIA::class.java)
                .observe(this) { thirdLogin(it) }
        }
    }

    override fun initViewModel() {
        mBinding?.let {
            mViewModel.loadingLiveData.observe(this) {
                // When needLoading is false, the loader is hidden whatever loading says.
                if (it.needLoading) showLoading(it.loading) else showLoading(false)
            }
            mViewModel.loginLiveData.observe(this) {
                // Handles direct and token login results. Success hands the result to
                // setLoginInfo. STATE_GET_VERSION asks for the newest version unless the update
                // dialog is already showing. Other states are ignored here.
                if (it.dataState == DataState.STATE_SUCCESS) {
                    mViewModel.setLoginInfo(it.result)
                } else if (it.dataState == DataState.STATE_GET_VERSION) {
                    if (!isUpdateVersionShow()) mCommonViewModel.requestGetNewVersion()
                }
            }
            mViewModel.thirdPartyData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // The !! assumes a success always carries a result; a null result throws here.
                    val data = it.result!!
                    // isFirst 0 logs the existing account in. Any other value opens the
                    // bind-mobile screen with the third-party params and name.
                    if (data.isFirst == 0) {
                        mViewModel.setLoginInfo(data.loginResp)
                    } else {
                        ARouter.getInstance().build("/login/LoginBindMobileActivity")
                            .withSerializable("commitLogin_info", bindAccountParams)
                            .withString("name", name)
                            .navigation()
                    }
                } else if (it.dataState == DataState.STATE_GET_VERSION) {
                    if (!isUpdateVersionShow()) mCommonViewModel.requestGetNewVersion()
                }
            }

            // The last step of every login path. A non-null profile is stored as JSON under
            // "myInfo". Status -2 opens profile completion and any other status opens the main
            // screen. Both cases then finish this activity.
            mViewModel.myInfoData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    //存储个人信息
                    val result = it.result
                    if (result != null) {
                        SpUtils.put("myInfo", Gson().toJson(result))
                    }
                    if (loginInfo.status == -2) {//-2 未完善信息
                        ARouter.getInstance().build("/login/PerfectDataActivity").navigation()
                    } else {
                        ARouter.getInstance().build("/app/MainActivity").navigation()
                    }
                    finish()
                } else if (it.dataState == DataState.STATE_GET_VERSION) {
                    if (!isUpdateVersionShow()) mCommonViewModel.requestGetNewVersion()
                }
            }
            mViewModel.imLoginError.observe(this) {
                mViewModel.showToast(it)
            }
            mCommonViewModel.loadingLiveData.observe(this) {
                if (it.needLoading) showLoading(it.loading) else showLoading(false)
            }
            // Only a success with a non-null version bean reaches getVersion; other states do
            // nothing.
            mCommonViewModel.versionData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let { versionBean -> getVersion(this, versionBean) }
                }
            }
            // On success, shows a toast and opens the SMS code screen with the current params.
            // STATE_GET_VERSION runs the version check. In debug builds, any other state still
            // opens the SMS screen, even though no code was confirmed sent.
            mCommonViewModel.sendSmsLiveData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    mCommonViewModel.showToast("验证码已发送,请注意查收")
                    ARouter.getInstance().build("/login/LoginSmsActivity")
                        .withSerializable("commitLogin_info", bindAccountParams)
                        .withString("name", name)
                        .navigation()
                } else if (it.dataState == DataState.STATE_GET_VERSION) {
                    if (!isUpdateVersionShow()) mCommonViewModel.requestGetNewVersion()
                } else if (NetWorkConstants.isDeBug()) {
                    ARouter.getInstance().build("/login/LoginSmsActivity")
                        .withSerializable("commitLogin_info", bindAccountParams)
                        .withString("name", name)
                        .navigation()
                }
            }
        }
    }


    override fun click(view: View) {
        mBinding?.let {
            // Matches the clicked view by identity. The close icon and the other-way link both
            // just finish this screen.
            when (view) {
                it.ivClose -> finish()
                it.tvOtherWay -> finish()
                //发送短信
                it.flSendSms -> {
                    // Checks in order: an empty field shows the enter-number hint, and anything
                    // not exactly 11 characters starting with "1" shows the correct-number hint.
                    // "1" followed by ten digits passes; ten digits, or a leading "2", fails.
                    val mobile = it.etMobile.text.toString()
                    if (mobile.isEmpty()) {
                        showToast(getString(R.string.login_page_mobile_hint))
                        return
                    }
                    if (mobile.length != 11 || !mobile.startsWith("1")) {
                        showToast(getString(R.string.login_page_correct_mobile_hint))
                        return
                    }
                    // Without consent, the dialog's confirm callback sets agreement, shows the
                    // checked state and calls performClick. That re-enters click for flSendSms,
                    // which now passes this check and sends. The return stops any sending before
                    // consent.
                    if (!agreement) {
                        AgreementLoginDialog(mContext) {
                            agreement = true
                            // Shows the same checked state as a tap on the box.
                            it.ivAgreement1.visibility = View.VISIBLE
                            it.ivAgreement.setImageResource(R.drawable.ic_check_sel1)
                            it.flSendSms.performClick()
                        }.show()
                        return
                    } else {
                        // Clears the third-party fields so the SMS screen treats this as a plain
                        // phone login and not as binding a third-party account.
                        bindAccountParams.thirdType = -1
                        bindAccountParams.thirdId = ""
                        bindAccountParams.mobile = mobile
                        mCommonViewModel.requestSendSms(mobile)
                    }
                }
                it.ivAgreement ->{
                    // Each tap flips the flag, and both the overlay and the checkbox icon follow
                    // the new value.
                    agreement =!agreement
                    it.ivAgreement1.visibility= if (agreement){
                        View.VISIBLE
                    }else
                        View.GONE
                    it.ivAgreement.setImageResource(
                        if (agreement){
                            R.drawable.ic_check_sel1
                        }else
                            R.drawable.ic_check_def
                    )
                }
            }
        }
    }

    /**
     * 第三方登陆
     */
    private fun thirdLogin(share_media: SHARE_MEDIA) {
        // Sets the share SDK to require authorization when it fetches user info, then asks for the
        // chosen platform's user info. The callbacks below post loading states, so they work from
        // any thread.
        UMShareAPI.get(this).setShareConfig(UMShareConfig().isNeedAuthOnGetUserInfo(true));
        UMShareAPI.get(mContext).getPlatformInfo(this, share_media, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {
                //授权开始的回调
                mViewModel.loadingLiveData.postValue(LoadingInfo(true, true))
            }

            override fun onComplete(
                platform: SHARE_MEDIA,
                action: Int,
                data: Map<String, String>
            ) {
                //授权成功的回调
                //获取相关授权信息
                mViewModel.loadingLiveData.postValue(LoadingInfo(false, true))
                val sb = StringBuilder()
                for (key in data.keys) {
                    sb.append(key).append(" : ").append(data[key])
                        .append("\n")
                }

                // A missing key gives the text "null" here, because calling toString on a null
                // value returns "null" in Kotlin.
                name = data["name"].toString()
                bindAccountParams.thirdId = data["openid"].toString()
                // Only QQ (thirdType 1) and WeChat (thirdType 0) send a login request. Other
                // platforms store name and thirdId, and the loader is already cleared.
                if (platform == SHARE_MEDIA.QQ) {//qq登录
                    bindAccountParams.thirdType = 1
                    mViewModel.requestQqLogin(bindAccountParams.thirdId)
                } else if (platform == SHARE_MEDIA.WEIXIN) {//微信登录
                    bindAccountParams.thirdType = 0
                    mViewModel.requestWeChatLogin(bindAccountParams.thirdId)
                }
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                //授权错误的回调
                mViewModel.loadingLiveData.postValue(LoadingInfo(false, true))
                // If the throwable has no message, the toast ends in "null".
                showToast("失败：" + t.message)
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                //授权取消的回调
                mViewModel.loadingLiveData.postValue(LoadingInfo(false, true))
                showToast("取消了")
            }
        })
    }

    /**
     * Passes activity results on to the share SDK so its authorization flow receives the result
     * returned to this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The animator repeats forever, so it is cancelled before teardown. The share SDK is released
     * after the base cleanup.
     */
    override fun onDestroy() {
        if (mAnimator != null) {
            mAnimator!!.cancel()
        }
        mAnimator = null
        super.onDestroy()
        UMShareAPI.get(this).release();
    }

    override fun allowInTeenMode(): Boolean {
        return true
    }


    /**
     * ================================号码认证代码========================================================================
     */

    /**
     * 拉起一键登录授权页并获取token
     */
    private fun getToken() {
        /**
         * TIP:在此处设置授权登录页面UI和按钮点击事件
         */
        val builder: UIConfigBuild.Builder = UIConfigBuild.Builder()
        //传入自定义的授权页面布局
        builder.setAuthContentView(getContentView(this, R.layout.oauth_root_view2))
        //设置状态栏
        //透明
        builder.setStatusBar(Color.TRANSPARENT, true)
        //是否使用系统的FitsSystemWindows属性使布局适应系统窗口。
          builder.setFitsSystemWindows(false)
        //手机号码样式自定义
        //手机号码字体颜色
        builder.setNumberColor(Color.parseColor("#2A3034"))
        //手机号码字体大小，单位：sp
        builder.setNumberSize(25, true)
        //距离左边屏幕的x轴偏移量
        builder.setNumberOffsetX(0)
        //手机号码y轴距离顶部的偏移量，单位dp
        builder.setNumFieldOffsetY(260)
        //一键登录按钮样式自定义
        //登录按钮背景图片
        builder.setLoginBtnBg(R.drawable.bg_gradient_s_ff2b5e_e_f37a84_a180_r25);
        //登录按钮文字
        builder.setLoginBtnText("本机号码一键登录");
        //登录按钮文字大小，单位：sp
        builder.setLoginBtnTextSize(15);
        //登录按钮文字是否加粗
        builder.setLoginBtnTextBold(false);
        //登录按钮宽，单位：dp
        builder.setLoginBtnWidth(280);
        //登录按钮高，单位：dp
        builder.setLoginBtnHight(50);
        //登录按钮文字颜色
        builder.setLoginBtnTextColor(Color.parseColor("#FFFFFF"));
        //登录按钮距离y轴坐标
        builder.setLogBtnOffsetY(370);
        //登陆按钮距离左边屏幕的边距
        builder.setLogBtnMarginLeft(40);
        //登陆按钮距离右边屏幕的边距
        builder.setLogBtnMarginRight(40);

        //本机认证协议UI配置
        builder.setProtocolSelected(false); //  协议复选框默认不选中
        /**
         * 未勾选隐私协议时点击一键登录，拉起二次弹窗
         */
        builder.setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_SECONDAUTHDIALOG);
        builder.setCheckTipText("请勾选同意服务条款");//  未选中协议时点击登录后的提示语

        // The three agreement links use the same host-plus-code URL form as openAgreement, so the
        // auth page and the SMS form open the same documents.
        builder.setProtocol(
            "用户服务协议", NetWorkConstants.HTTP_HOST+"share/common.html?id="+
                    Constants.agreementCodeYHFW
        )
        // Each link opens its own agreement: service YHFW, privacy YHYS, recharge JBCZ.
        builder.setSecondProtocol(
            "用户隐私政策", NetWorkConstants.HTTP_HOST+"share/common.html?id="+
                    Constants.agreementCodeYHYS
        )
        builder.setThirdProtocol(
            "金币充值协议", NetWorkConstants.HTTP_HOST+"share/common.html?id="+Constants.agreementCodeJBCZ
        )
        //隐私内容文本
        builder.setPrivacyContentText("阅读并同意\$\$运营商条款\$\$用户服务协议、用户隐私政策、金币充值协议")
        builder.setPrivacyBookSymbol(true)
        //设置隐私协议名称颜色    ，第二个颜色表示  登录并同意 这个内容 的颜色
        builder.setPrivacyColor(Color.parseColor("#FF7A3E"), Color.parseColor("#2A3034"))
        //协议内容y轴偏移量，单位dp
        builder.setPrivacyOffsetY(30)
        //协议栏手机底部的偏移量，单位dp
        builder.setPrivacyOffsetY_B(35)
        //	授权页隐私栏左边距，单位dp
        builder.setPrivacyMarginLeft(40)
        //授权页隐私栏右边距，单位dp
        builder.setPrivacyMarginRight(40)
        //	授权页隐私栏字体大小，单位sp
        builder.setPrivacyTextSize(15)
        //设置隐私栏中非协议部分字体颜色
        builder.setClauseBaseColor(Color.parseColor("#99999a"))
        //设置协议与运营商条款之间字体颜色
        builder.setClauseColor(Color.parseColor("#ff7a30"))
        //协议按钮不与协议内容首行居中
        builder.setIsGravityCenter(false)
        //设置授权页checkbox相对协议位置的对齐方式
        builder.setCheckBoxLocation(0)
        //设置check图标的大小，单位dp
        builder.setCheckBoxImageWidth(13)
        builder.setCheckBoxImageheight(13)

        //隐私页导航栏设置
        builder.setPrivacyNavBgColor(Color.parseColor("#000000"))
        builder.setPrivacyNavTextColor(Color.parseColor("#000000"))
        builder.setPrivacyNavTextSize(15)
        builder.setPrivacyNavReturnBackClauseLayoutResID(
            R.layout.title_layout
        )
        //设置自定义隐私条款页面导航栏布局
        /**
         * 点击登录或关闭按钮后自动关闭授权界面
         */
        builder.setAutoClosAuthPage(true)

        builder.setAppLanguageType(0);


        // Freezes the builder settings above. RichAuth.login then shows the custom page and, after
        // the user taps login, returns a token or an error through the callback.
        val build: UIConfigBuild = builder.build()
        //一键登录，拉起授权登录页面，同时请求token
        RichAuth.getInstance().login(this, object : TokenCallback {
            // Posts "loginExitWebAct" with no payload for any observer of that key. It then sends
            // the token and operator for server verification with an empty third argument, and the
            // result arrives in loginLiveData.
            override fun onTokenSuccessResult(token: String, operator: String) {
                RichLogUtil.e("token:$token")

                LiveEventBus.get<Any>("loginExitWebAct").post(null)
                mViewModel.requestLoginTokenVerify(token,operator,"")


            }

            /**
             * 获取token失败
             */
            override fun onTokenFailureResult(error: String) {
                // Only logged; the auth page closes itself, per setAutoClosAuthPage, and the SMS
                // form stays available.
                RichLogUtil.e("onTokenFailureResult$error")
            }

            override fun onCheckboxChecked(context: Context, jsonObject: JSONObject) {
                RichLogUtil.e("设置授权页勾选框和登录按钮的监听事件")
            }

            override fun onLoginClickComplete(context: Context, jsonObj: JSONObject) {
                RichLogUtil.e("onLoginClickComplete")
                //点击一键登录完成回调
                if (mResultDialog != null) {
                    if (mResultDialog!!.isShowing) {
                        mResultDialog!!.cancel()
                    }
                }
            }


            override fun onLoginClickStart(context: Context, jsonObj: JSONObject) {
                RichLogUtil.e("onLoginClickStart")
                //点击一键登录开始回调
                mResultDialog = ResultDialog(context)
                mResultDialog!!.setResult(StringFormat.logcatFormat("弹窗提示加载中"))
            }

            override fun onCheckboxCheckedChange(checked: Boolean) {
                RichLogUtil.e("授权页勾选框实时监听事件")
            }

            // Opens the custom second consent dialog. Its agree button alone reports consent to
            // RichAuth, through setSecondPrivacyCallback(true).
            override fun onAuthLoginListener(context: Context) {
                showPrivacyAlertDialog(context)
            }

            // Back presses on the auth page are only logged here.
            override fun onPressBackListener(context: Context) {
                Log.e("Tag", "onPressBackListener")
            }
        }, build)

    }

    /**
     * 运营商认证二次隐私协议对话框
     */
    fun showPrivacyAlertDialog(context: Context) {

        // 获取屏幕真实尺寸，宽小于高时为竖屏
        val realSize = MobileParmUtil.getRealSize(this)
        // Portrait means the real width is less than the height. Landscape widens the title's side
        // margins from 15 dp to 23 dp.
        val isPortrait = realSize.x < realSize.y
        // 创建布局参数
        val alertDialogSmall =
            MobileParmUtil.dip2px(this, 5f)
        val alertDialogMedium =
            MobileParmUtil.dip2px(this, 10f)
        var alertDialogLarge =
            MobileParmUtil.dip2px(this, 15f)
        val alertDialogLargeOrientation =
            MobileParmUtil.dip2px(this, 23f)
        val padding20 =
            MobileParmUtil.dip2px(this, 20f)
        val alertTitleTextSize =
            MobileParmUtil.dip2px(this, 30f)
        val alertDialogContentTextSize =
            MobileParmUtil.dip2px(this, 38f)


        // 创建 AlertDialog 构造器
        privacyAlertDialog = AlertDialog.Builder(context).create()
        // The dialog ignores outside taps, and the key listener below consumes Back, so only the
        // two buttons can close it.
        privacyAlertDialog?.setCancelable(false)
        privacyAlertDialog?.setCanceledOnTouchOutside(false)
        // A transparent window background lets the rounded white drawable's corners show through.
        privacyAlertDialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //屏蔽返回键
        privacyAlertDialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        })
        val linearLayout = LinearLayout(privacyAlertDialog?.getContext())
        // The float array holds two radii per corner, so all four corners are rounded by 23.
        linearLayout.setBackground(
            MobileParmUtil.createRectangleDrawable(
                Color.WHITE,
                Color.WHITE,
                1,
                floatArrayOf(
                    23f, 23f,
                    23f, 23f,
                    23f, 23f,
                    23f, 23f
                )
            )
        )
        linearLayout.setOrientation(LinearLayout.VERTICAL)
        linearLayout.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        // 添加标题
        val textViewTitle = TextView(privacyAlertDialog?.getContext())
        textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL)
        textViewTitle.setTextSize(14f)
        textViewTitle.setIncludeFontPadding(false)
        textViewTitle.setTextColor(Color.BLUE)
        var linearLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linearLayoutParams.setMargins(
            if (isPortrait) alertDialogLarge else alertDialogLargeOrientation,
            padding20,
            if (isPortrait) alertDialogLarge else alertDialogLargeOrientation,
            alertDialogMedium
        )
        textViewTitle.setText("用户使用协议")
        textViewTitle.setTextColor(Color.parseColor("#2A3034"))
        textViewTitle.setMovementMethod(LinkMovementMethod.getInstance())
        // A transparent highlight keeps a tapped span from flashing a colored box.
        textViewTitle.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        linearLayout.addView(textViewTitle, linearLayoutParams)

        // 添加内容

        val textViewMessage = TextView(privacyAlertDialog?.getContext())
        textViewMessage.setGravity(Gravity.CENTER_HORIZONTAL)
        textViewMessage.setTextSize(15f)
        textViewMessage.setIncludeFontPadding(false)
        linearLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linearLayoutParams.setMargins(
            padding20,
            alertDialogMedium,
            padding20,
            alertDialogMedium
        )
        textViewMessage.setText(span {
            span("注册登录前需您阅读并同意") {
                textColor = Color.parseColor("#2A3034")
            }
            // The operator type code picks the carrier clause name. An unknown or null type falls
            // back to a generic operator name.
            val type: String? = RichAuth.getInstance().getOperatorType(this@LoginActivity)
            //按运营商类型选择协议名称和地址
            var protocolName: String = ""
            var protocolUrl: String = ""
            when (type) {
                "1" -> {
                    protocolName = "中国移动认证服务条款"
                    protocolUrl = "https://wap.cmpassport.com/resources/html/contract.html"
                }

                "2" -> {
                    protocolName = "中国联通认证服务协议"
                    protocolUrl =
                        "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"
                }

                "3" -> {
                    protocolName = "中国电信天翼账号服务条款"
                    protocolUrl = "https://e.189.cn/sdk/agreement/detail.do"
                }

                else -> {
                    protocolName = "运营商协议"
                    protocolUrl = ""
                }
            }
            span("《$protocolName》") {
                textColor = Color.parseColor("#FF7A3E")
            }
            span("《用户服务协议》") {
                textColor = Color.parseColor("#FF7A3E")
            }
            span("和") {
                textColor = Color.parseColor("#2A3034")
            }
            span("《用户隐私政策》") {
                textColor = Color.parseColor("#FF7A3E")
            }
            span("《金币充值协议》") {
                textColor = Color.parseColor("#FF7A3E")
            }
        })
        textViewMessage.setMovementMethod(LinkMovementMethod.getInstance())
        linearLayout.addView(textViewMessage, linearLayoutParams)


        // 添加同意按钮
        val textViewYes = Button(privacyAlertDialog?.getContext())
        textViewYes.setText("同意并继续")
        textViewYes.setPadding(0, alertDialogSmall, 0, alertDialogSmall)
        textViewYes.setTextColor(Color.parseColor("#FFFFFF"))
        textViewYes.setTextSize(16f)
        textViewYes.setBackground(getDrawable(R.drawable.bg_ff2742_r22))
        // Tells RichAuth that second consent was given, then closes the dialog.
        textViewYes.setOnClickListener(View.OnClickListener {
            RichAuth.getInstance().setSecondPrivacyCallback(true)
            privacyAlertDialog?.dismiss()
        })
        linearLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        )
        linearLayoutParams.setMargins(
            padding20,
            padding20,
            padding20,
            alertDialogSmall
        )
        linearLayout.addView(textViewYes, linearLayoutParams)

        // 添加不同意按钮
        val textViewNo = Button(privacyAlertDialog?.getContext())
        textViewNo.setText("不同意")
        textViewNo.setPadding(0, alertDialogSmall, 0, alertDialogSmall)
        textViewNo.setTextColor(Color.parseColor("#ADB1BA"))
        textViewNo.setTextSize(16f)
        textViewNo.setBackground(getDrawable(R.drawable.bg_transparent))
        // Only dismisses the dialog; RichAuth gets no consent call, so login does not go ahead.
        textViewNo.setOnClickListener(View.OnClickListener { privacyAlertDialog?.dismiss() })
        linearLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        )
        linearLayoutParams.setMargins(
            padding20,
            0,
            padding20,
            alertDialogMedium
        )
        linearLayout.addView(textViewNo, linearLayoutParams)

        // show() has to come before setContentView, because AlertDialog installs its own layout
        // when it is first created and would otherwise replace the custom one.
        privacyAlertDialog?.show()
        // 添加布局到 AlertDialog
        privacyAlertDialog?.setContentView(linearLayout)

        // 设置 AlertDialog 的宽度
        val dialogWindow = privacyAlertDialog?.getWindow()
        if (null != dialogWindow) {
            var lp = dialogWindow.getAttributes()
            lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            // Width is 80% of the real screen width in pixels, for example 1080 px gives 864 px;
            // the window attributes are set after show so they apply to the live window.
            lp.width = (realSize.x * 0.8).toInt()
            dialogWindow.setAttributes(lp)
        }

    }

    //xml方式 同安卓原生开发
    private fun getContentView(context: Context, layoutId: Int): View {
        //创建根布局
        val relativeLayout = RelativeLayout(context)
        // The root serves only as the parent for inflate's layout params. Because attachToRoot is
        // false, the returned view is the inflated layout, not this wrapper.
        relativeLayout.setLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        //创建xml自定义布局
        val layoutInflater = LayoutInflater.from(context)
        // The inflated layout's root must be a RelativeLayout, or this cast throws.
        val authRootView: RelativeLayout = layoutInflater.inflate(
            layoutId, relativeLayout,
            false
        ) as RelativeLayout
        val returnImageView = authRootView.findViewById<ImageView>(R.id.cmcc_ouath_navi_return)
        // The return icon closes the auth page and leaves this activity showing.
        returnImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RichLogUtil.e("退出页面")
                RichAuth.getInstance().closeOauthPage();
            }
        })
        //设置授权页背景图 全屏，view加动画
        val imageViewBg = authRootView.findViewById<RatioImageView>(R.id.img_bg_Root)
        val rootLayout =
            authRootView.findViewById<RelativeLayout>(R.id.lay_root_auth)
        // Posting waits until layout has run, so both heights are real. For example, an image 2400
        // px tall in a 2000 px root gives dy 400, and the image moves from 0 to -400 and back over
        // 6000 ms each way, forever. A dy of 0 or less means no animation.
        imageViewBg.post(object : Runnable {
            override fun run() {
                if (imageViewBg != null) {
                    if (rootLayout != null) {
                        val dy = (imageViewBg.getHeight() - rootLayout.getHeight())
                        DemoLog.d("xxlfc", "dy" + dy)
                        //背景图超出部分往返平移
                        if (dy > 0) {
                            mAnimator = ObjectAnimator.ofFloat(
                                imageViewBg, "translationY",
                                0f, -dy.toFloat()
                            )
                            mAnimator?.setInterpolator(LinearInterpolator())
                            mAnimator?.setDuration(6000)
                            mAnimator?.setRepeatCount(ValueAnimator.INFINITE)
                            mAnimator?.setRepeatMode(ValueAnimator.REVERSE)
                            mAnimator?.start()
                        }
                    }
                }
            }
        })

        val mSwitchText = authRootView.findViewById<TextView>(R.id.cmcc_ouath_state_text)
        // Known operator codes set the provider label; any other value keeps the layout's own
        // text.
        when (RichAuth.getInstance().getOperatorType(this)) {
            "1" -> mSwitchText.setText("手机认证服务由中国移动提供")
            "2" -> mSwitchText.setText("手机认证服务由中国联通提供")
            "3" -> mSwitchText.setText("手机认证服务由中国电信提供")
        }

        /**
         * 跳转其他登录方式，即结束授权页面
         */
        authRootView.findViewById<View>(R.id.cmcc_ouath_other_way)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    RichLogUtil.e("退出页面")
                    RichAuth.getInstance().closeOauthPage();
                }
            })
        // Like the other-way view above, tvOther only closes the auth page, which leaves the user
        // on this activity's SMS form.
        authRootView.findViewById<View>(R.id.tvOther)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    RichLogUtil.e("退出页面")
                    RichAuth.getInstance().closeOauthPage();
                }
            })
        // The custom layout returned here becomes the auth page content through setAuthContentView
        // in getToken.
        return authRootView
    }

}
