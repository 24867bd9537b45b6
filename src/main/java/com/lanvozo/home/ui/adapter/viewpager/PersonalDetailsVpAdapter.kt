/*
 * Supplies a profile's two tabs from one UserBean: position 0 gets the about page, and any other
 * position gets the posts page.
 */
package com.lanvozo.home.ui.adapter.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanvozo.common.bean.UserBean
import com.lanvozo.home.ui.PersonalAboutFragment
import com.lanvozo.home.ui.PersonalDynamicFragment

/** A profile's tabs 关于我 and 动态. */
class PersonalDetailsVpAdapter(activity: FragmentActivity, private val user: UserBean) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 2

    /**
     * The about tab receives the whole user; the posts tab receives only user.userId.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) PersonalAboutFragment.newInstance(user) else PersonalDynamicFragment.newInstance(user.userId)
}
