package com.lanvozo.home.ui.adapter.viewpager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanvozo.home.ui.PreferentialZoneFragment
import com.lanvozo.home.ui.UpAndComingStarFragment

/** The home tabs 附近, 热推, 特惠专区. */
class HomePageAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 3

    // "附近" (page 0) has no page of its own: the hot list's page, UpAndComingStarFragment (which lists
    // people nearby), serves it as it serves "热推" (page 1).
    override fun createFragment(position: Int): Fragment =
        if (position == 2) PreferentialZoneFragment() else UpAndComingStarFragment()
}
