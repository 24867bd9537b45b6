/*
 * Shows one of three pages in a single container, picked from the bottom navigation bar; tab ids
 * and page factories are paired by list index, and each switch runs one fragment transaction.
 */
package com.lanvozo.app

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.utils.ViewUtils
import com.lanvozo.home.ui.HomeFragment
import com.lanvozo.message.ui.ConversationNewFragment
import com.lanvozo.mine.ui.MineFragment

/** The main frame: the home, messages and mine pages under the bottom tabs. */
@Route(path = "/app/MainActivity")
class MainActivity : BaseActivity<ViewDataBinding>() {
    private val tabs = listOf(R.id.tabHome, R.id.tabMessage, R.id.tabMine)
    /**
     * These are factories rather than instances, so a page is built only when its tab is first
     * shown.
     */
    private val pages = listOf<() -> Fragment>({ HomeFragment() }, { ConversationNewFragment() }, { MineFragment() })

    override fun getLayoutId() = R.layout.activity_main

    override fun init() {
        val nav = findViewById<BottomNavigationView>(R.id.bottomNav)
        ViewUtils.clearToast(nav, tabs)
        nav.setOnItemSelectedListener {
            // indexOf gives -1 for an id outside tabs; every page is then hidden and none is
            // shown.
            showPage(tabs.indexOf(it.itemId))
            true
        }
        showPage(0)
    }

    /** Adds a tab's page the first time it is chosen; the others stay, hidden. */
    private fun showPage(index: Int) {
        val fm = supportFragmentManager
        // commitNow applies the change before returning, so a later switch finds the page just
        // added by its tag instead of adding it twice.
        fm.beginTransaction().apply {
            tabs.indices.forEach { i ->
                val page = fm.findFragmentByTag("tab$i")
                if (i != index) page?.let { hide(it) }
                else if (page == null) add(R.id.flContainer, pages[i](), "tab$i") else show(page)
            }
        }.commitNow()
    }
}

