/*
 * Starts the backend harness for each test and checks the login home that the launcher opens: its
 * agreement text, the visible phone login entry, and three clickable spans. Each span opens a page
 * served by the harness, whose text must contain the store's entries for that agreement.
 */
package com.lanvozo.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.lanvozo.login.ui.LoginHomeActivity
import com.lanvozo.start.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LoginHomeTest {
    @Before
    fun setUp() {
        Harness.startServer()
    }

    @After
    fun tearDown() = Harness.stop()

    @Test
    fun launcherShowsLoginHomeWithAgreementLinksToTheirPages() {
        val activity = Harness.launchLauncher() as LoginHomeActivity
        val binding = activity.mBinding!!
        assertEquals("我已同意《用户服务协议》、《用户隐私政策》和《金币充值协议》", binding.tvAgreement.text.toString())
        assertEquals(View.VISIBLE, binding.flPhoneLogin.visibility)
        assertTrue(Harness.screenText(activity).contains("手机号登录"))
        // Spans come back in text order, so link i is expected to open agreement code i.
        val links = (binding.tvAgreement.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        for (code in 1..3) {
            links[code - 1].onClick(binding.tvAgreement)
            // The page is fetched over HTTP from the started intent's data URL.
            val page = URL(shadowOf(activity).nextStartedActivity.dataString).readText()
            Harness.server.store.agreements["$code"]!!.forEach { assertTrue(page, page.contains(it)) }   // its title and text
        }
    }
}
