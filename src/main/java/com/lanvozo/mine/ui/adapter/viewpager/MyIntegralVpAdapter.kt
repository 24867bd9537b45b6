/*
 * Supplies a ViewPager2 with two fixed pages: IntegralWithdrawalFragment at position 0 and
 * IntegralExchangeBeanFragment otherwise.
 */
package com.lanvozo.mine.ui.adapter.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanvozo.mine.ui.integral.IntegralExchangeBeanFragment
import com.lanvozo.mine.ui.integral.IntegralWithdrawalFragment

class MyIntegralVpAdapter(activity: FragmentActivity) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return 2
    }

    /**
     * A new fragment is returned on every call. Because getItemCount is 2, the else branch only
     * serves position 1.
     */
    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            IntegralWithdrawalFragment()
        } else {
            IntegralExchangeBeanFragment()
        }
    }
}
