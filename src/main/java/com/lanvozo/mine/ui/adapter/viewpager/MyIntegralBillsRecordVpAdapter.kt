/*
 * Backs a ViewPager2 with exactly two pages hosted by the given activity: MyIntegralIncomeFragment
 * at position 0 and MyIntegralExpenseFragment otherwise.
 */
package com.lanvozo.mine.ui.adapter.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanvozo.mine.ui.integral.MyIntegralExpenseFragment
import com.lanvozo.mine.ui.integral.MyIntegralIncomeFragment

class MyIntegralBillsRecordVpAdapter(activity: FragmentActivity) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return 2
    }

    /**
     * Each call builds a fresh fragment for FragmentStateAdapter to own.
     */
    override fun createFragment(position: Int): Fragment {
        return if (position == 0) MyIntegralIncomeFragment() else MyIntegralExpenseFragment()
    }

}
