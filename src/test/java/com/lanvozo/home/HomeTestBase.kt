/*
 * Gives each home test a fresh local server, a signed-in user on MainActivity, and helpers that
 * reach into the page fragments and their list rows. user only seeds the server's store. openHome
 * signs in and opens the main frame, and tab, list, row, tap and text then work on the fragments
 * reached from the home fragment it returns. tearDown pauses, stops and destroys the main
 * activity, if one was opened, before stopping the server.
 */
package com.lanvozo.home

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.app.MainActivity
import com.lanvozo.home.ui.HomeFragment
import com.lanvozo.home.ui.adapter.PreferentialZoneAdapter
import com.lanvozo.home.ui.adapter.UpAndComingStarAdapter
import com.lanvozo.start.Harness
import com.lanvozo.stub.Store
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** The home tests' start (a signed-in user on the main frame) and their ways to reach into the screens. */
abstract class HomeTestBase {
    lateinit var me: Store.User
    lateinit var main: MainActivity

    @Before
    fun setUp() {
        Harness.startServer()
    }

    @After
    fun tearDown() {
        if (::main.isInitialized) InstrumentationRegistry.getInstrumentation().run {   // its pages stop hearing events
            callActivityOnPause(main)
            callActivityOnStop(main)
            callActivityOnDestroy(main)
        }
        Harness.stop()
    }

    /**
     * Each poll idles the main looper for 50 ms of fake time before testing cond, so posted and
     * delayed work can run between checks. The result says whether cond came true within
     * waitUntil's limit.
     */
    fun settle(cond: () -> Boolean) = Harness.waitUntil {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        cond()
    }

    /**
     * Seeds a store user with status 1 and the nickname U followed by its id; more runs last, so
     * it can override any of these.
     */
    fun user(sex: Int, age: Int, more: Store.User.() -> Unit = {}): Store.User = Harness.server.store.newUser().apply {
        this.sex = sex
        this.age = age
        status = 1
        nickName = "U$userId"
        more()
    }

    fun openHome(sex: Int): HomeFragment {
        me = Harness.signIn(sex, "我")
        // The main frame opens through its route, and its home fragment is found under the tag
        // tab0.
        ARouter.getInstance().build("/app/MainActivity").navigation()
        main = Harness.nextStarted() as MainActivity
        return main.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
    }

    fun tab(home: HomeFragment, i: Int): Fragment {
        home.mBinding!!.tabLayout.getChildAt(i).performClick()
        // The child pages are tagged f0, f1 and so on, and a tab counts as open once its page is
        // resumed.
        settle { home.childFragmentManager.findFragmentByTag("f$i")?.isResumed == true }
        return home.childFragmentManager.findFragmentByTag("f$i")!!
    }

    fun recycler(page: Fragment): RecyclerView = page.requireView().findViewById(R.id.recyclerView)

    /**
     * The cast is unchecked, so T has to match the adapter's row type; any adapter other than the
     * hot list's is taken to be the preferential zone's.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> list(page: Fragment): List<T> = when (val a = recycler(page).adapter) {
        is UpAndComingStarAdapter -> a.data as List<T>
        else -> (a as PreferentialZoneAdapter).data as List<T>
    }

    fun row(page: Fragment, pos: Int): View {
        // Waits until the row has a view holder, because the adapter may still be filling or
        // laying out.
        settle { recycler(page).findViewHolderForAdapterPosition(pos) != null }
        return recycler(page).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun tap(page: Fragment, pos: Int, id: Int) = row(page, pos).findViewById<View>(id).performClick()

    fun text(page: Fragment, pos: Int, id: Int) = row(page, pos).findViewById<TextView>(id).text.toString()
}
