/*
 * Verifies an SMS code for a phone number, then either binds a third-party account or logs in,
 * depending on bindAccountParams.thirdType. Entering a full code in vCode sends the request
 * through LoginViewModel. A successful myInfoData response saves the profile as JSON, routes by
 * loginInfo.status, posts loginSuccess and finishes the activity. A 60-second CountDownTimer
 * drives the resend button through isEnable: the timer starts on entry, restarts after each
 * successful resend and is cancelled in onDestroy. Any STATE_GET_VERSION response may start a
 * version check, and its result goes to getVersion.
 */
package com.lanvozo.login.ui

import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.LoginInfoBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.getVersion
import com.lanvozo.common.utils.isUpdateVersionShow
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.login.R
import com.lanvozo.login.databinding.ActivityLoginSmsBinding
import com.lanvozo.login.params.BindAccountParams
import com.lanvozo.login.viewModel.LoginViewModel
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/login/LoginSmsActivity")
class LoginSmsActivity : BaseActivity<ActivityLoginSmsBinding>() {
    /**
     * Gates resending. It is false while a countdown runs and is set true only in onFinish, and
     * click sends an SMS only when it is true.
     */
    var isEnable = false

    private var inviteCode = ""
    private var name = ""

    private var mobile = ""
    private var mobileCode = ""
    /**
     * initView sends the bind request whenever thirdType is not -1. Otherwise it does a plain
     * login with mobile, mobileCode and inviteCode.
     */
    private var bindAccountParams = BindAccountParams()
    /**
     * Kept so that a running timer can be cancelled before it is replaced and in onDestroy.
     * Without that, onTick would keep rewriting tvSendSms after the screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null

    private val mViewModel: LoginViewModel by viewModel()
    private val mCommonViewModel: CommonViewModel by viewModel()

    override fun getLayoutId(): Int {
        return R.layout.activity_login_sms
    }

    override fun init() {
        initImmersionBar()
        val bar = ImmersionBar.with(this)
        mBinding?.toolbarLayout?.let {
            bar.titleBar(it.clToolbar)
            it.toolbarLine.visibility = View.GONE
            it.toolbar.setNavigationIcon(R.drawable.ic_back_clear)
            it.toolbar.setNavigationOnClickListener { finish() }
        }

        bar.init()
    }

    override fun initView() {
        mBinding?.let {
            it.activity = this

            // Fires once the code input is complete. The keyboard is hidden first so it does not
            // cover the loading state that the request shows.
            it.vCode.setOnInputListener { code ->
                hideSoftKeyBoard()
                mobileCode = code

                if (bindAccountParams.thirdType != -1) {
                    bindAccountParams.code = mobileCode
                    mViewModel.requestBindAccount(bindAccountParams)
                } else {
                    mViewModel.requestLogin(mobile,mobileCode,inviteCode)
                }
            }

            it.vCode.showSoftKeyBoard()
        }
    }

    override fun initData() {
        // The bind parameters, name and countdown are set up only when the "result" extra is
        // missing or empty. Otherwise mobile stays an empty string.
        var result = intent.extras?.getString("result", "")?:""
        if (result.isEmpty()){
            bindAccountParams = intent.extras?.getSerializable("commitLogin_info") as BindAccountParams
            name = intent.extras?.getString("name")?:""
            // The phone number comes from the bind parameters passed in, so login and resend both
            // use the number set by the previous screen.
            mobile = bindAccountParams.mobile

            if (!mobile.isNullOrEmpty()) {
                mBinding?.tvSmsTip2?.text = "验证码已发送至 $mobile"
            }

            mBinding?.let {
                isEnable = false
                it.tvSendSms.setBackgroundResource(R.drawable.bg_ffa5a5_r50)
                it.tvSendSms.text = "60s后重新获取"
                // 60000 ms total with 1000 ms ticks. Integer division truncates, so 59400 ms
                // remaining shows as "59s后重新获取".
                countDownTimer = object : CountDownTimer(60000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        it.tvSendSms.text = "${millisUntilFinished / 1000}" + "s后重新获取"
                    }

                    override fun onFinish() {
                        isEnable = true
                        it.tvSendSms.text = getString(R.string.login_page_send_message_btn)
                        it.tvSendSms.setBackgroundResource(R.drawable.bg_gradient_purple_r50)
                    }
                }.start()
            }
        }
    }

    override fun initViewModel() {
        mBinding?.let { it ->
            mViewModel.loadingLiveData.observe(this) { loadingInfo ->
                if (loadingInfo.needLoading) {
                    showLoading(loadingInfo.loading)
                } else {
                    showLoading(false)
                }
            }

            // On success the result is cast to LoginInfoBean and stored. On STATE_GET_VERSION a
            // version request is made only when isUpdateVersionShow returns false.
            mViewModel.loginLiveData.observe(this) { response ->
                when (response.dataState) {
                    DataState.STATE_SUCCESS -> {
                        mViewModel.setLoginInfo(response.result as LoginInfoBean)
                    }

                    DataState.STATE_GET_VERSION -> {
                        if (!isUpdateVersionShow()) {
                            mCommonViewModel.requestGetNewVersion()
                        }
                    }

                    else -> {}
                }
            }

            mViewModel.imLoginError.observe(this) {
                mViewModel.showToast(it)
            }

            mViewModel.myInfoData.observe(this) { response ->
                when (response.dataState) {
                    DataState.STATE_SUCCESS -> {
                        response.result?.let {
                            // The profile is stored under the key "myInfo" only when the result is
                            // non-null. Navigation still happens either way.
                            SpUtils.put("myInfo", Gson().toJson(it))
                        }

                        // loginInfo is the shared login state. A status of -2 opens
                        // PerfectDataActivity with the name taken from the intent, and any other
                        // status opens MainActivity.
                        if (loginInfo.status == -2) {
                            ARouter.getInstance().build("/login/PerfectDataActivity")
                                .withString("name", name)
                                .navigation()
                        } else {
                            ARouter.getInstance().build("/app/MainActivity").navigation()
                        }

                        // Posted before finish so observers of loginSuccess learn of the login
                        // while this screen closes.
                        LiveEventBus.get<Any>("loginSuccess").post(null)

                        finish()
                    }

                    DataState.STATE_GET_VERSION -> {
                        if (!isUpdateVersionShow()) {
                            mCommonViewModel.requestGetNewVersion()
                        }
                    }

                    else -> {}
                }
            }

            mCommonViewModel.loadingLiveData.observe(this) { loadingInfo ->
                if (loadingInfo.needLoading) {
                    showLoading(loadingInfo.loading)
                } else {
                    showLoading(false)
                }
            }

            // A successful resend restarts the same 60-second countdown that initData started.
            mCommonViewModel.sendSmsLiveData.observe(this) { response ->
                when (response.dataState) {
                    DataState.STATE_SUCCESS -> {
                        mCommonViewModel.showToast("验证码已发送,请注意查收")
                        it.let {
                            isEnable = false
                            it.tvSendSms.setBackgroundResource(R.drawable.bg_ffa5a5_r50)
                            it.tvSendSms.text = "60s后重新获取"
                            // The old timer is cancelled first. Otherwise two timers would both
                            // write the label, and the older one's onFinish would re-enable the
                            // button early.
                            countDownTimer?.cancel()
                            countDownTimer = object : CountDownTimer(60000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    it.tvSendSms.text = "${millisUntilFinished / 1000}" + "s后重新获取"
                                }

                                override fun onFinish() {
                                    isEnable = true
                                    it.tvSendSms.text = getString(R.string.login_page_send_message_btn)
                                    it.tvSendSms.setBackgroundResource(R.drawable.bg_gradient_purple_r50)
                                }
                            }.start()
                        }
                    }

                    DataState.STATE_GET_VERSION -> {
                        if (!isUpdateVersionShow()) {
                            mCommonViewModel.requestGetNewVersion()
                        }
                    }

                    else -> {}
                }
            }

            mCommonViewModel.versionData.observe(this) { response ->
                when (response.dataState) {
                    DataState.STATE_SUCCESS -> {
                        response.result?.let {
                            // The qualified receiver passes this activity, not the binding that
                            // the enclosing let names it.
                            this@LoginSmsActivity.getVersion(it)
                        }
                    }

                    else -> {

                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard on pause so it does not stay open over whatever screen comes next.
        hideSoftKeyBoard()
    }

    override fun click(view: View) {
        when (view) {
            // Clicks reach this method through the binding's activity variable set in initView.
            // While the countdown runs, a tap does nothing.
            mBinding?.tvSendSms -> {
                if (isEnable) {
                    mCommonViewModel.requestSendSms(mobile)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelled before super so no pending tick touches views of a destroyed activity.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Both down and up events for the back key are consumed. This leaves the toolbar's
        // navigation icon, which calls finish, as the only way back from this screen.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            true
        } else super.dispatchKeyEvent(event)
    }
}
