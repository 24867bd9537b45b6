package com.lanvozo.login

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.DefaultLogger
import com.alibaba.android.arouter.facade.template.ILogger
import com.lanvozo.login.ui.LoginActivity
import com.lanvozo.login.ui.LoginHomeActivity
import com.lanvozo.login.ui.LoginSmsActivity
import com.lanvozo.start.Harness
import com.lanvozo.stub.BackendServer
import org.junit.After
import org.junit.Before
import org.robolectric.shadows.ShadowDialog

/** Backend stand-in per test; routes that have no screen yet (ARouter's lost path) are collected in [lost]. */
abstract class LoginTestBase {
    lateinit var server: BackendServer
    val lost = mutableListOf<String>()

    @Before
    fun startServer() {
        server = Harness.startServer()
        ARouter.setLogger(object : ILogger by DefaultLogger() {
            override fun warning(tag: String?, message: String?) {
                lost += message.toString()
            }
        })
    }

    @After
    fun stop() {
        ShadowDialog.getLatestDialog()?.dismiss()
        // A forced update stays pending for the process; the next test's screens must not inherit it.
        Class.forName("com.lanvozo.common.utils.VersionUtilsKt").getDeclaredField("pendingForceVersionBean")
            .apply { isAccessible = true }.set(null, null)
        Harness.stop()
    }

    /** The next screen the app opens, waiting for network answers. */
    fun next(): Activity = Harness.awaitStarted()

    /** A tap, a little after the last one (clicks within 500 ms of each other are dropped). */
    fun tap(view: View) {
        Thread.sleep(510)
        view.performClick()
        Harness.idle()
    }

    fun dialogButton(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** From the app's start: login home -> phone login -> agree, enter [mobile], get the code. */
    fun phoneLogin(mobile: String): LoginActivity {
        (Harness.launchLauncher() as LoginHomeActivity).mBinding!!.flPhoneLogin.performClick()
        val login = next() as LoginActivity
        login.mBinding!!.run {
            ivAgreement.performClick()
            etMobile.setText(mobile)
            flSendSms.performClick()
        }
        return login
    }

    fun smsScreen(mobile: String) = phoneLogin(mobile).let { next() as LoginSmsActivity }

    fun lastCode() = server.store.smsOutbox.last()[1]

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()
}
