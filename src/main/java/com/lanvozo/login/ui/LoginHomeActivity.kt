/*
 * Runs the login landing screen, which offers phone-number login, carrier one-click login through
 * RichAuth, and WeChat authorization. Each resume checks the SIM, airplane mode and mobile data,
 * then starts a one-click pre-fetch. A cellular network callback repeats that check whenever
 * connectivity changes. Four flags (preLogining, preLoginOk, pendingLaunch, launching) link the
 * pre-fetch to taps, so the authorization page opens either at once or as soon as a pending
 * pre-fetch succeeds. Tokens and WeChat codes go to LoginViewModel, whose results initViewModel
 * observes to store the profile, route onward and finish.
 */
package com.lanvozo.login.ui

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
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
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.OaidUtils
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.login.R
import com.lanvozo.login.databinding.ActivityLoginHomeBinding
import com.lanvozo.login.tencentLogin.ResultDialog
import com.lanvozo.login.tencentLogin.StringFormat
import com.lanvozo.login.ui.dialog.AgreementLoginDialog
import com.lanvozo.login.viewModel.LoginViewModel
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.rich.oauth.core.UIConfigBuild
import com.rich.oauth.util.AuthConstants
import com.rich.oauth.util.MobileParmUtil
import com.rich.oauth.util.RichLogUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import me.gujun.android.span.span

import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registered with ARouter under this path, so other modules can open this screen by the string
 * alone.
 */
@Route(path = "/login/LoginHomeActivity")
class LoginHomeActivity : BaseActivity<ActivityLoginHomeBinding>() {

    /**
     * Resolved lazily through Koin the first time an observer or request touches it.
     */
    private val mViewModel by viewModel<LoginViewModel>()
    /**
     * Drives the slow vertical pan of this screen's background; it is created only when the image
     * is taller than its container and is cancelled in onDestroy.
     */
    private var mAnimator: ObjectAnimator? = null
    /**
     * Same pan for the background inside the authorization page's custom view; any previous
     * instance is cancelled before a new one replaces it.
     */
    private var mAuthAnimator: ObjectAnimator? = null
    /**
     * Created when the authorization page reports a login click starting, and cancelled when that
     * click completes.
     */
    private var mResultDialog: ResultDialog? = null
    /**
     * The second-confirmation dialog; each showPrivacyAlertDialog call replaces it, and onDestroy
     * dismisses the latest one.
     */
    private var privacyAlertDialog: AlertDialog? = null
    /**
     * Local agreement checkbox state. Only WeChat login checks it; the one-click flow relies on
     * the authorization page's own checkbox instead.
     */
    private var agreed = false
    /**
     * True while a RichAuth init or pre-fetch is in flight, so startPreLogin does not overlap
     * calls.
     */
    private var preLogining = false
    /**
     * True once a pre-fetch has succeeded, which lets a tap open the authorization page without
     * waiting.
     */
    private var preLoginOk = false
    /**
     * True from the moment the authorization page is requested until onResume or a token failure,
     * so repeated taps are ignored meanwhile.
     */
    private var launching = false
    /**
     * Kept so onDestroy can unregister the callback; it stays null if registration threw.
     */
    private var netCallback: ConnectivityManager.NetworkCallback? = null
    override fun getLayoutId() = R.layout.activity_login_home

    override fun init() {
        // The "firstGetOAIDInfoApp" flag is written as "false" before the work runs, so the OAID
        // registration happens at most once per install even if what follows fails. The read
        // itself is deferred 1000 ms on the main looper, after registration.
        if (SpUtils.getString("firstGetOAIDInfoApp", "true") == "true") {
            //true为未获取
            SpUtils.put("firstGetOAIDInfoApp", "false")
            //注册获取oaid回调
            DeviceIdentifier.register(application);
            Handler(Looper.getMainLooper()).postDelayed({
                OaidUtils.getOaid(mContext)
            }, 1000)
        }

        initImmersionBar()
        // titleBar pads the toolbar by the status-bar height; none of these settings take effect
        // until init() is called.
        val immersionBar = ImmersionBar.with(this)
        //软键盘适配
        immersionBar.keyboardEnable(true)
        mBinding?.toolbarLayout?.let {
            //状态栏的高度适配
            immersionBar.titleBar(it.clToolbar)
            it.toolbarLine.visibility = View.GONE
        }
        immersionBar.init()
    }

    override fun initView() {
        mBinding?.let {
            // Gives the layout a reference to this activity for its bindings.
            it.activity = this
            //View加载完成的回调
            it.imgBgRoot.post {
                // The pan distance is how much taller the image is than the root. For example,
                // 2400 − 2000 = 400 slides the image from 0 to −400 over 6000 ms, then back,
                // forever. With a zero or negative difference, nothing animates.
                val animatorH = it.imgBgRoot.height - it.layRoot.height
                if (animatorH > 0) {
                    //启动自适应上下移动
                    mAnimator = ObjectAnimator.ofFloat(
                        it.imgBgRoot,
                        "translationY",
                        0f,
                        -animatorH.toFloat()
                    )
                    mAnimator?.run {
                        interpolator = LinearInterpolator()//匀速
                        duration = 6000//时长
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                        start()
                    }
                }
            }

            // Without this movement method, the onClick handlers on the spans below never receive
            // taps.
            it.tvAgreement.movementMethod = LinkMovementMethod.getInstance() // 必须有
            // Grey joining words around orange, clickable agreement titles. Each title opens
            // HTTP_HOST + "share/common.html?id=" plus its agreement code through ACTION_VIEW.
            // Tapping a title does not change agreed.
            it.tvAgreement.text = span {
                span("我已同意") {
                    textColor = Color.parseColor("#99999a")
                }
                span("《用户服务协议》") {
                    textColor = Color.parseColor("#ff7a30")
                    onClick = {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeYHFW)
                            )
                        )
                    }
                }
                span("、") {
                    textColor = Color.parseColor("#99999a")
                }
                span("《用户隐私政策》") {
                    textColor = Color.parseColor("#ff7a30")
                    onClick = {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeYHYS)
                            )
                        )
                    }
                }
                span("和") {
                    textColor = Color.parseColor("#99999a")
                }
                span("《金币充值协议》") {
                    textColor = Color.parseColor("#ff7a30")
                    onClick = {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeJBCZ)
                            )
                        )
                    }
                }
            }
        }

    }

    override fun initData() {
        //登录成功刷新
        LiveEventBus.get<Any>("loginSuccess").observe(this) {
            finish()
        }
        // A null or empty code is treated as the user cancelling in WeChat; anything else is
        // exchanged for a login through the view model.
        LiveEventBus.get("wxLoginCode", String::class.java).observe(this) {
            if (it.isNullOrEmpty()) {
                showToast("已取消微信登录")
            } else {
                //去调用接口
                mViewModel.requestWeChatLoginNew(it)
            }
        }
        // Registered once per activity instance and removed in onDestroy.
        registerNetMonitor()
    }

    override fun initViewModel() {
        mViewModel.loadingLiveData.observe(this) {
            // The spinner is shown only when the state asks for it; any state with needLoading
            // false hides it.
            showLoading(if (it.needLoading) it.loading else false)
        }
        mViewModel.loginLiveData.observe(this) {
            // Result of verifying a one-click token; only a success is stored, and failures are
            // left to the view model.
            if (it.dataState == DataState.STATE_SUCCESS) {
                mViewModel.setLoginInfo(it.result)
            }
        }
        mViewModel.imLoginError.observe(this) {
            mViewModel.showToast(it)
        }
        mViewModel.wxLoginResult.observe(this) {
            //登录成功
            mViewModel.setLoginInfo(it)
        }
        mViewModel.wxLoginError.observe(this) {
            mViewModel.showToast(it)
        }
        mViewModel.myInfoData.observe(this) {
            if (it.dataState == DataState.STATE_SUCCESS) {
                // The profile is cached as JSON under "myInfo" only when present. Routing and
                // finishing still happen on any success, with loginInfo.status −2 sending the user
                // to complete their profile first.
                if (it.result != null) {
                    SpUtils.put("myInfo", Gson().toJson(it.result))
                }
                if (loginInfo.status == -2) {
                    //去完善信息
                    ARouter.getInstance().build("/login/PerfectDataActivity")
                        .navigation()
                } else {
                    //去首页
                    ARouter.getInstance().build("/app/MainActivity").navigation()
                }
                //登录成功刷新
                LiveEventBus.get<Any>("loginSuccess").post(null)
                finish()
            }
        }
    }

    override fun onResume() {
        // Coming back to this screen, usually from the auth page, clears both flags so the button
        // works again. A tap still pending from before the pause is dropped with its loader.
        super.onResume()
        // Both flags must be cleared here, because startOneClickLogin returns early while either
        // one is set.
        launching = false
        if (pendingLaunch) showLoading(false)
        pendingLaunch = false
        // Re-running the check on every resume means that returning from system settings with data
        // turned on starts a new pre-fetch.
        detectOneClick()
    }

    /** 检测 SIM 卡与网络状态，据此启动或重置预取号 */
    private fun detectOneClick() {
        // Does nothing until the binding exists.
        val b = mBinding ?: return
        // With no ready SIM, the one-click entry is hidden and any cached success is dropped.
        if (!isSimReady()) {
            b.flOneClick.visibility = View.GONE
            resetOneClickState()
            return
        }
        b.flOneClick.visibility = View.VISIBLE
        // The button stays visible, but with airplane mode on or mobile data off the cached
        // success is dropped, so the next tap goes through the checks in startOneClickLogin.
        if (isAirplaneOn() || !isDataEnabled()) {
            resetOneClickState()
        } else {
            startPreLogin()
        }
    }

    private fun startPreLogin() {
        // Clearing preLoginOk at the start sends a tap during the fetch down the pendingLaunch
        // path rather than straight to getToken.
        if (preLogining) return
        preLogining = true
        preLoginOk = false
        // richAuthReady is shared through Constants, so after one successful init in the process
        // later calls skip straight to the pre-fetch. An init failure resets it, so the next call
        // retries init.
        if (Constants.richAuthReady) {
            doPreLogin()
            return
        }
        RichAuth.getInstance().init(
            applicationContext,
            "YOUR_RICH_AUTH_APP_ID",
            object : com.rich.oauth.callback.InitCallback {
                override fun onInitSuccess() {
                    Constants.richAuthReady = true
                    // The SDK callback is moved to the UI thread before the flags are touched. If
                    // the activity is closing, preLogining is cleared and no pre-fetch is started.
                    runOnUiThread {
                        if (isFinishing || isDestroyed) {
                            preLogining = false
                            return@runOnUiThread
                        }
                        doPreLogin()
                    }
                }

                override fun onInitFailure(error: String?) {
                    Constants.richAuthReady = false
                    runOnUiThread { onPreLoginFailed("init失败:$error") }
                }
            })
    }

    private fun doPreLogin() {
        // Debug logging follows NetWorkConstants.isDeBug(), and the SDK timeout is set to 8000
        // before each pre-fetch.
        RichAuth.getInstance().setDebugMode(NetWorkConstants.isDeBug())
        RichAuth.getInstance().setOverTime(8000)
        RichAuth.getInstance().preLogin(this, object : com.rich.oauth.callback.PreLoginCallback {
            override fun onPreLoginSuccess() {
                runOnUiThread {
                    preLogining = false
                    preLoginOk = true
                    RichLogUtil.e("落地页预取号成功")
                    // A tap made while waiting is honoured here: the loader is hidden, launching
                    // is set to block further taps, and the authorization page is requested.
                    if (pendingLaunch && !isFinishing && !isDestroyed) {
                        pendingLaunch = false
                        showLoading(false)
                        launching = true
                        getToken()
                    }
                }
            }

            override fun onPreLoginFailure(error: String) {
                runOnUiThread { onPreLoginFailed(error) }
            }
        })
    }

    /**
     * Clears both flags, so the next resume or tap starts fresh. A toast appears only when a user
     * tap is waiting; background failures are only logged.
     */
    private fun onPreLoginFailed(error: String) {
        preLogining = false
        preLoginOk = false
        RichLogUtil.e("落地页预取号失败:$error")
        if (pendingLaunch) {
            pendingLaunch = false
            showLoading(false)
            when {
                // The checks run in order: airplane mode, mobile data, an error text containing
                // either carrier marker, then a generic message pointing to phone login.
                isAirplaneOn() -> showToast("请关闭飞行模式后重试")
                !isDataEnabled() -> showToast("一键登录需开启移动数据，请开启后重试")
                error.contains("识别运营商") || error.contains("81010") -> showToast("暂不支持此运营商，请使用短信验证码登录")
                else -> showToast("一键登录暂不可用，请使用手机号登录")
            }
        }
    }


    /**
     * Only the cached success is dropped; an in-flight pre-fetch keeps preLogining set until its
     * callback runs.
     */
    private fun resetOneClickState() {
        preLoginOk = false
    }


    /**
     * A missing telephony service or any exception counts as "not ready", which hides the
     * one-click entry.
     */
    private fun isSimReady(): Boolean = try {
        (getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager)?.simState == android.telephony.TelephonyManager.SIM_STATE_READY
    } catch (e: Exception) { false }

    // 点一键登录时预取号尚未成功则置 true，预取号成功后自动拉起授权页
    private var pendingLaunch = false

    @Suppress("ReturnCount")
    private fun isDataEnabled(): Boolean = try {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager
            ?: return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.isDataEnabled
        else (android.telephony.TelephonyManager::class.java.getDeclaredMethod("getDataEnabled").apply { isAccessible = true }
            .invoke(tm) as? Boolean) ?: true
    } catch (e: Exception) { true }

    private fun isAirplaneOn(): Boolean = try {
        // A missing setting falls back to 0, meaning off; any exception also reports off.
        Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    } catch (e: Exception) { false }

    private fun registerNetMonitor() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        // Only cellular transport is watched, so Wi-Fi changes do not trigger a re-check.
        val req = android.net.NetworkRequest.Builder().addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR).build()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: android.net.Network) = refresh()
            override fun onLost(network: android.net.Network) = refresh()
            // Network callbacks come off the main thread, so detectOneClick is posted to the UI
            // thread and skipped once the activity is closing.
            private fun refresh() { runOnUiThread { if (!isFinishing && !isDestroyed) detectOneClick() } }
        }
        netCallback = callback
        try { cm.registerNetworkCallback(req, callback) } catch (e: Exception) { netCallback = null }
    }

    // 点击事件
    override fun click(view: View) {
        mBinding?.let { binding ->
            when (view) {
                // Phone-number login opens without requiring the agreement checkbox.
                binding.flPhoneLogin -> ARouter.getInstance()
                    .build("/login/LoginActivity").navigation()
                binding.flOneClick -> startOneClickLogin()
                binding.ivAgreement -> {
                    // Toggles agreed and keeps both agreement icons in sync with it.
                    agreed = !agreed
                    binding.ivAgreement1.visibility = if (agreed) View.VISIBLE else View.GONE
                    binding.ivAgreement.setImageResource(if (agreed) R.drawable.ic_check_sel1 else R.drawable.ic_check_def)
                }
                binding.ivWechat -> {
                    // Without prior agreement, the dialog's confirm callback sets agreed, updates
                    // the icons the same way as a manual toggle, and then continues to WeChat.
                    if (!agreed) {
                        AgreementLoginDialog(this) {
                            agreed = true
                            binding.ivAgreement1.visibility = View.VISIBLE
                            binding.ivAgreement.setImageResource(R.drawable.ic_check_sel1)
                            startWeChatLogin()
                        }.show()
                    } else {
                        startWeChatLogin()
                    }
                }
            }
        }
    }

    private fun startWeChatLogin() {
        // The API is created with signature checking on. If WeChat is missing, the flow stops at a
        // toast before registering the app.
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        if (!api.isWXAppInstalled) {
            showToast("请先安装微信")
            return
        }
        api.registerApp("YOUR_WECHAT_APP_ID")
        // Requests the "snsapi_userinfo" scope with state "wx_login"; the resulting code is
        // handled by the "wxLoginCode" observer in initData.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wx_login"
        api.sendReq(req)
    }

    private fun startOneClickLogin() {
        // The order matters: a tap is ignored while a launch or pending launch is active; airplane
        // mode blocks; a cached pre-fetch success launches at once, skipping the data check; data
        // off blocks; an in-flight fetch just waits; otherwise a new fetch starts with the tap
        // pending.
        if (launching || pendingLaunch) return
        if (isAirplaneOn()) { showToast("请关闭飞行模式后重试"); return }
        if (preLoginOk) {
            launching = true
            getToken()
            return
        }
        if (!isDataEnabled()) {
            showToast("一键登录需开启移动数据，请开启后重试")
            return
        }
        if (preLogining) {
            pendingLaunch = true
            showLoading(true)
            return
        }
        pendingLaunch = true
        showLoading(true)
        startPreLogin()
    }

    private fun getToken() {
        // 系统字体缩放比例，放大时按比例回缩字号
        val fontScale = Settings.System.getFloat(contentResolver, Settings.System.FONT_SCALE, 1.0f)
        // Shrinks sizes when the system font is enlarged and rounds to the nearest integer. At
        // scale 1.3, 25 becomes (19.23 + 0.5) → 19 and 15 becomes (11.54 + 0.5) → 12; at scale 1.0
        // or below, sizes pass through unchanged.
        fun fs(size: Int): Int = if (fontScale > 1.0f) (size / fontScale + 0.5f).toInt() else size

        val build = UIConfigBuild.Builder().apply {
            // 授权页设置
            setAuthContentView(getContentView(this@LoginHomeActivity, R.layout.oauth_root_view2))

            setStatusBar(Color.TRANSPARENT, true)
            // fitsSystemWindows
            setFitsSystemWindows(false)

            setNumberColor(Color.parseColor("#2A3034"))
            setNumberSize(fs(25), true)
            setNumberOffsetX(0)
            setNumFieldOffsetY(260)

            setLoginBtnBg(R.drawable.bg_gradient_s_ff2b5e_e_f37a84_a180_r25)
            setLoginBtnText("本机号码一键登录")
            setLoginBtnTextSize(fs(15))
            setLoginBtnTextBold(false)
            setLoginBtnWidth(280)
            setLoginBtnHight(50)
            setLoginBtnTextColor(Color.parseColor("#FFFFFF"))
            setLogBtnOffsetY(370)
            setLogBtnMarginLeft(40)
            setLogBtnMarginRight(40)

            // 协议默认不勾选
            setProtocolSelected(false)
            //未勾选服务协议时弹出二次协议弹框
            setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_SECONDAUTHDIALOG)
            //未勾选文字提示
            setCheckTipText("请勾选同意服务条款")

            // The three agreements use the same titles and URLs as this screen's own agreement
            // text.
            setProtocol(
                "用户服务协议",
                NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeYHFW
            )
            setSecondProtocol(
                "用户隐私政策",
                NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeYHYS
            )
            setThirdProtocol(
                "金币充值协议",
                NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeJBCZ
            )

            // The backslashes produce literal dollar signs in the string, which is passed
            // unchanged to the SDK.
            setPrivacyContentText("阅读并同意\$\$运营商条款\$\$用户服务协议、用户隐私政策、金币充值协议")
            setPrivacyBookSymbol(true)
            setPrivacyColor(Color.parseColor("#FF7A3E"), Color.parseColor("#2A3034"))
            setPrivacyOffsetY(30)
            setPrivacyOffsetY_B(35)
            setPrivacyMarginLeft(40)
            setPrivacyMarginRight(40)
            setPrivacyTextSize(fs(15))

            setClauseBaseColor(Color.parseColor("#99999a"))//默认协议为非点击下字体颜色
            setClauseColor(Color.parseColor("#ff7a30"))//默认协议为点击下字体颜色
            setIsGravityCenter(false)
            setCheckBoxLocation(0)
            //勾选框大小
            setCheckBoxImageWidth(18)
            setCheckBoxImageheight(18)

            //设置隐私页的标题栏颜色
            setPrivacyNavBgColor(Color.parseColor("#000000"))
            //标题颜色
            setPrivacyNavTextColor(Color.parseColor("#000000"))
            //标题大小
            setPrivacyNavTextSize(fs(15))
            //标题布局
            setPrivacyNavReturnBackClauseLayoutResID(R.layout.title_layout)
            //登录后自动关闭授权页
            setAutoClosAuthPage(true)
            //界面语言类型
            setAppLanguageType(0)
        }.build()

        RichAuth.getInstance()
            .login(this@LoginHomeActivity, object : TokenCallback {
                // On a token, other screens are told via "loginExitWebAct" and the token is
                // verified with its carrier; the result arrives through loginLiveData.
                override fun onTokenSuccessResult(token: String, carrier: String) {
                    RichLogUtil.e("token:$token")
                    LiveEventBus.get<Any>("loginExitWebAct").post(null)
                    mViewModel.requestLoginTokenVerify(token, carrier, "")
                }

                override fun onTokenFailureResult(error: String) {
                    RichLogUtil.e("onTokenFailureResult$error")
                    // 唤起授权页失败：放行再次点击
                    runOnUiThread { launching = false }
                }

                override fun onCheckboxChecked(context: Context, jsonObject: JSONObject) {
                    RichLogUtil.e("设置授权页勾选框和登录按钮的监听事件")
                }

                override fun onLoginClickComplete(context: Context, jsonObj: JSONObject) {
                    RichLogUtil.e("onLoginClickComplete")
                    // Closes the loading dialog created in onLoginClickStart, if it is still
                    // showing.
                    mResultDialog?.let { if (it.isShowing) it.cancel() }
                }

                override fun onLoginClickStart(context: Context, jsonObj: JSONObject) {
                    RichLogUtil.e("onLoginClickStart")
                    // A new dialog is created for each click and bound to the context the SDK
                    // passes in.
                    mResultDialog = ResultDialog(context)
                    mResultDialog!!.setResult(
                        StringFormat.logcatFormat("弹窗提示加载中")
                    )
                }

                override fun onCheckboxCheckedChange(checked: Boolean) {
                    RichLogUtil.e("授权页勾选框实时监听事件")
                }

                override fun onAuthLoginListener(context: Context) {
                    // 二次弹窗
                    showPrivacyAlertDialog(context)
                }

                override fun onPressBackListener(context: Context) {
                    // 返回键事件
                    Log.e("Tag", "onPressBackListener")
                }
            }, build)
    }

    // 二次授权弹框
    fun showPrivacyAlertDialog(context: Context) {
        // 系统字体缩放比例，放大时按比例回缩字号
        val fontScale = Settings.System.getFloat(contentResolver, Settings.System.FONT_SCALE, 1.0f)
        // Unlike fs in getToken, this variant keeps fractions: at scale 1.25, 15 becomes 12.0.
        fun fs(size: Float): Float = if (fontScale > 1.0f) size / fontScale else size
        val realSize =
            MobileParmUtil.getRealSize(this@LoginHomeActivity)
        // Orientation is taken from the real screen size and only changes the title's side
        // margins: 15 dp in portrait, 23 dp in landscape.
        val isPortrait = realSize.x < realSize.y
        val padding5 = MobileParmUtil.dip2px(this@LoginHomeActivity, 5f)
        val padding10 = MobileParmUtil.dip2px(this@LoginHomeActivity, 10f)
        val padding15 = MobileParmUtil.dip2px(this@LoginHomeActivity, 15f)
        val padding20 = MobileParmUtil.dip2px(this@LoginHomeActivity, 20f)
        val padding23 = MobileParmUtil.dip2px(this@LoginHomeActivity, 23f)
        privacyAlertDialog = AlertDialog.Builder(context).create()
        // The dialog cannot be cancelled or dismissed by touching outside, and the key listener
        // consumes Back, so only the two buttons close it.
        privacyAlertDialog?.setCancelable(false)
        privacyAlertDialog?.setCanceledOnTouchOutside(false)
        privacyAlertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        privacyAlertDialog?.setOnKeyListener { _, keyCode, _ ->
            // 屏蔽返回键
            keyCode == KeyEvent.KEYCODE_BACK
        }

        val linearLayout = LinearLayout(
            privacyAlertDialog?.context
        )
        // Rounded white card with eight equal radii, one x/y pair for each of the four corners.
        linearLayout.background = MobileParmUtil.createRectangleDrawable(
            Color.WHITE,
            Color.WHITE,
            1,
            floatArrayOf(23f, 23f, 23f, 23f, 23f, 23f, 23f, 23f)
        )
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        val titleTV = TextView(privacyAlertDialog?.context)
        titleTV.gravity = Gravity.CENTER_HORIZONTAL // 居中

        titleTV.textSize = fs(14f)

        titleTV.includeFontPadding = false

        val titleParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val titleSideMargin = if (isPortrait) padding15 else padding23
        titleParams.setMargins(titleSideMargin, padding20, titleSideMargin, padding10)

        titleTV.text = "用户使用协议"
        titleTV.setTextColor(Color.parseColor("#2A3034"))
        titleTV.setMovementMethod(LinkMovementMethod.getInstance())
        // A transparent highlight keeps tapped link text from being tinted.
        titleTV.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        linearLayout.addView(titleTV, titleParams)

        val contentTV = TextView(privacyAlertDialog?.context)
        contentTV.gravity = Gravity.CENTER_HORIZONTAL // 居中

        contentTV.textSize = fs(15f)

        contentTV.includeFontPadding = false
        // 第一个参数代表宽度，使用match_parent表示宽度是手机的宽度，第二个参数代表的是高度，使用wrap_content代表控件的高度由内容填充
        val contentparams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        contentparams.setMargins(
            padding20,
            padding10,
            padding20,
            padding10
        )
        val operatorType = RichAuth.getInstance().getOperatorType(this@LoginHomeActivity)
        // Operator types "1" to "3" each get their own clause link and title. Any other value
        // yields an empty link, which the span's click ignores, and a generic title.
        val operatorProtocol = when (operatorType) {
            "1" -> "https://wap.cmpassport.com/resources/html/contract.html"//中国移动的
            "2" -> "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"//中国联通的
            "3" -> "https://e.189.cn/sdk/agreement/detail.do"//中国电信的
            else -> ""
        }
        val operatorTypeName = when (operatorType) {
            "1" -> "中国移动认证服务条款"//中国移动的
            "2" -> "中国联通认证服务协议"//中国联通的
            "3" -> "中国电信天翼账号服务条款"//中国电信的
            else -> "运营商协议"
        }
        contentTV.text = span {
            span("注册登录前需您阅读并同意") {
                textColor = Color.parseColor("#99999a")
            }
            span("《$operatorTypeName》") {
                textColor = Color.parseColor("#ff7a30")
                onClick = {
                    if (operatorProtocol.isNotEmpty()) {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(operatorProtocol)))
                    }
                }
            }
            span("《用户服务协议》") {
                textColor = Color.parseColor("#ff7a30")
                onClick = {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeYHFW)
                        )
                    )
                }
            }
            span("和") {
                textColor = Color.parseColor("#99999a")
            }
            span("《用户隐私政策》") {
                textColor = Color.parseColor("#ff7a30")
                onClick = {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeYHYS)
                        )
                    )
                }
            }
            span("《金币充值协议》") {
                textColor = Color.parseColor("#ff7a30")
                onClick = {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(NetWorkConstants.HTTP_HOST + "share/common.html?id=" + Constants.agreementCodeJBCZ)
                        )
                    )
                }
            }
        }
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(contentTV, contentparams)

        val yesButton = Button(privacyAlertDialog?.context)
        yesButton.text = "同意并继续"
        yesButton.setPadding(0, padding5, 0, padding5)
        yesButton.setTextColor(Color.parseColor("#FFFFFF"))
        yesButton.setTextSize(fs(16f))
        yesButton.background =
            getDrawable(R.drawable.bg_ff2742_r22)
        yesButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reports the second consent to the SDK before closing the dialog; "不同意" only
                // closes it, without reporting.
                RichAuth.getInstance().setSecondPrivacyCallback(true)
                privacyAlertDialog?.dismiss()
            }
        })
        val yesLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        yesLayoutParams.setMargins(
            padding20,
            padding20,
            padding20,
            padding5
        )
        linearLayout.addView(yesButton, yesLayoutParams)

        val noButton = Button(privacyAlertDialog?.context)
        noButton.text = "不同意"
        noButton.setTextColor(Color.parseColor("#ADB1BA"))
        noButton.setTextSize(fs(16f))
        noButton.background =
            getDrawable(R.drawable.bg_transparent)
        noButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                privacyAlertDialog?.dismiss()
            }
        })
        val noLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        noLayoutParams.setMargins(
            padding20,
            0,
            padding20,
            padding10
        )
        linearLayout.addView(noButton, noLayoutParams)

        // The content is set after show so that it replaces the AlertDialog's own layout, which is
        // installed when the dialog is first shown.
        privacyAlertDialog?.show()
        privacyAlertDialog?.setContentView(linearLayout)

        val dialogWindow = privacyAlertDialog?.getWindow()
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.gravity = Gravity.CENTER
            // The width is 80% of the real screen width, for example 1080 × 0.8 = 864.
            lp.width = (realSize.x * 0.8).toInt() //设置宽度
            privacyAlertDialog?.window?.setAttributes(lp)
        }
    }

    // 一键登录授权页面
    private fun getContentView(context: Context, resId: Int): View {
        val relativeLayout =
            RelativeLayout(context)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val layoutInflater = LayoutInflater.from(context)
        // Inflated against a RelativeLayout parent only for its layout params and not attached, so
        // the wrapper is discarded; the cast requires the layout's root to be a RelativeLayout.
        val view =
            layoutInflater.inflate(resId, relativeLayout, false) as RelativeLayout
        val imgBgRoot: View? = view.findViewById(R.id.img_bg_Root)
        val layRoot = view.findViewById<RelativeLayout>(R.id.lay_root_auth)
        //View加载完成的回调
        imgBgRoot?.let {
            it.post {
                // Same pan as the landing background, but a missing lay_root_auth counts as height
                // 0, so the whole image height becomes the distance.
                val animatorH = it.height - (layRoot?.height ?: 0)
                if (animatorH > 0) {
                    //启动自适应上下移动
                    mAuthAnimator?.cancel()
                    mAuthAnimator = ObjectAnimator.ofFloat(
                        it,
                        "translationY",
                        0f,
                        -animatorH.toFloat()
                    )
                    mAuthAnimator?.run {
                        interpolator = LinearInterpolator()//匀速
                        duration = 6000//时长
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                        start()
                    }
                }
            }
        }

        // The return arrow, the "other way" entry and tvOther all simply close the authorization
        // page, which leads back to this screen's onResume.
        view.findViewById<ImageView>(R.id.cmcc_ouath_navi_return).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                RichLogUtil.e("退出授权页")
                RichAuth.getInstance().closeOauthPage()
            }
        })
        val textView = view.findViewById<TextView>(R.id.cmcc_ouath_state_text)

        val operatorType = RichAuth.getInstance().getOperatorType(this@LoginHomeActivity)
        // Unknown operator types leave the label with whatever text the layout defines.
        when (operatorType) {
            "1" -> textView.setText("手机认证服务由中国移动提供")
            "2" -> textView.setText("手机认证服务由中国联通提供")
            "3" -> textView.setText("手机认证服务由中国电信提供")
            else -> {}
        }

        view.findViewById<View>(R.id.cmcc_ouath_other_way).setOnClickListener {
            //关闭授权页
            RichAuth.getInstance().closeOauthPage()
        }
        view.findViewById<View>(R.id.tvOther).setOnClickListener {
            //关闭授权页
            RichAuth.getInstance().closeOauthPage()
        }

        return view
    }

    override fun onDestroy() {
        // Animators are cancelled and the dialog dismissed before the activity is torn down.
        // Unregistering ignores any exception, and the field is cleared either way.
        mAnimator?.cancel()
        mAnimator = null
        mAuthAnimator?.cancel()
        mAuthAnimator = null
        privacyAlertDialog?.dismiss()
        privacyAlertDialog = null
        try {
            netCallback?.let {
                (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                    ?.unregisterNetworkCallback(it)
            }
        } catch (e: Exception) {}
        netCallback = null
        super.onDestroy()
    }
}
