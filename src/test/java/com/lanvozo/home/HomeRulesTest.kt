/*
 * Tests the home page's rules in Robolectric on top of HomeTestBase, which starts the local
 * server, signs a user in and opens the main frame. Some assertions call policy objects directly.
 * The rest drive the real screens: dialogs through ShadowAlertDialog, list rows through tap and
 * text, and waits through settle.
 */
package com.lanvozo.home

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.gson.Gson
import com.lanvozo.common.bean.AgeFilterBean
import com.lanvozo.common.bean.BannerListBean
import com.lanvozo.common.bean.SayHiTaskBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.DataState
import com.lanvozo.common.support.QuickMatchVisibilityPolicy
import com.lanvozo.common.ui.adapter.BannerImageAdapter
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.widget.dialog.HomeAgeFilterDialog
import com.lanvozo.home.ui.UpAndComingStarFragment
import com.lanvozo.start.Harness
import com.lanvozo.stub.LoginRoutes
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The home page's rules: who sees quick match, the age filter's choices, the greeting branches. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest : HomeTestBase() {
    @Test
    fun quickMatchEntriesAreForMaleUsersOnly() {
        // The first argument is the login's sex and the second the profile's, with 0 meaning not
        // yet known.
        assertTrue(QuickMatchVisibilityPolicy.shouldShowModules(1, 1))
        assertTrue(QuickMatchVisibilityPolicy.shouldShowModules(1, 0))        // profile not loaded: the login's sex
        assertFalse(QuickMatchVisibilityPolicy.shouldShowModules(1, 2))       // the profile's sex wins
        // Neither sex known: the modules stay hidden.
        assertFalse(QuickMatchVisibilityPolicy.shouldShowModules(0, 0))
        // A signed-in woman on the real page loses both quick-match entries.
        val b = openHome(2).mBinding!!
        assertEquals(View.GONE, b.layVideoSp.visibility)
        assertEquals(View.GONE, b.layVoiceSp.visibility)
        val money = b.layMoneySp.layoutParams as ConstraintLayout.LayoutParams
        // The money entry left behind spans the whole width: a width of 0 with both sides pinned
        // to the parent makes it fill between them.
        assertEquals(listOf(0, ConstraintSet.PARENT_ID, ConstraintSet.PARENT_ID), listOf(money.width, money.leftToLeft, money.rightToRight))
        // The age filter button is hidden for her as well.
        assertEquals(View.GONE, b.ivFilter.visibility)
    }

    @Test
    fun ageFilterKeepsNoLimitApartFromTheRanges() {
        openHome(1)
        // 不限 starts ticked and the two ranges unticked.
        val ages = arrayListOf(AgeFilterBean(0, "不限", 0, 0, true), AgeFilterBean(1, "18-25岁", 18, 25, false),
            AgeFilterBean(2, "25-30岁", 25, 30, false))
        var chosen = listOf<AgeFilterBean>()
        fun pick(vararg items: Int): List<Boolean> {
            // Each pick opens a new dialog on the same list, which the last assertion shows is
            // never changed, so every pick starts from 不限 ticked.
            HomeAgeFilterDialog(main, ages) { chosen = it }.show()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            items.forEach { shadowOf(dialog).clickOnItem(it) }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Waiting for the dialog to close makes sure chosen holds its reply.
            settle { !dialog.isShowing }
            return chosen.map { it.select }
        }
        assertEquals(listOf(false, true, true), pick(1, 2))                  // a range clears 不限
        assertEquals(listOf(true, false, false), pick(1, 2, 0))              // 不限 clears the ranges
        // Clicking item 0 unticks the 不限 that starts ticked, so nothing is left ticked and the
        // dialog reports 不限 chosen.
        assertEquals(listOf(true, false, false), pick(0))                    // nothing ticked: 不限
        assertTrue(ages[0].select && !ages[1].select)                        // the page's own list is left as it was
    }

    @Test
    fun maleGreetingWithoutGoldOffersARecharge() {
        user(2, 22)
        val hot = tab(openHome(1), 1) as UpAndComingStarFragment
        hot.mCommonViewModel.sayHiTaskData.value = BaseResp<SayHiTaskBean>().apply { dataState = DataState.STATE_SUCCESS }
        settle { list<UserBean>(hot).size == 1 }                              // no row tapped yet: nothing to mark
        // With no gold set for the signed-in man, the greeting tap brings up the first-recharge
        // offer instead of greeting.
        tap(hot, 0, R.id.clMenu)
        assertTrue(settle { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "首充特惠" })
        // The button keeps its 打招呼 label and the store records no greeting.
        assertEquals("打招呼", text(hot, 0, R.id.clMenu))
        assertTrue(me.greeted.isEmpty())
    }

    @Test
    fun femaleGreetingFailsWhileHerImIsSignedOut() {
        user(1, 26)
        val home = openHome(2)
        me.isReal = 1
        me.status = 2
        SpUtils.put("myInfo", Gson().toJson(LoginRoutes.myInfo(me)))
        // Verification is in place before the IM logout, so the IM session is the only thing left
        // to stop her greeting.
        V2TIMManager.getInstance().logout(null)
        val hot = tab(home, 1)
        assertTrue(settle { list<UserBean>(hot).size == 1 })
        tap(hot, 0, R.id.clMenu)
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == "IM尚未登录，请稍后重试" })
        // isSayHi stays 0, so the row is not marked as greeted.
        assertEquals(0, list<UserBean>(hot)[0].isSayHi)
    }

    @Test
    fun aTopicBannerWithoutATopicNumberOpensNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = BannerImageAdapter(activity)
        val holder = adapter.onCreateHolder(FrameLayout(activity), 0)
        // A banner of skipType 3 whose jumpLink holds no topic number.
        adapter.onBindView(holder, BannerListBean(skipType = 3, jumpLink = ""), 0, 1)
        holder.itemView.performClick()
        // nextStarted returning null means the click started no activity.
        assertNull(Harness.nextStarted())
    }
}
