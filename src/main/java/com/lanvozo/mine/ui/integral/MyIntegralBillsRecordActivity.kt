/*
 * Shows the points bills as two swipeable tabs, income at position 0 and expense at 1, under a
 * titled toolbar. It is reached by its route path, which MyIntegralActivity's bills button builds.
 */
package com.lanvozo.mine.ui.integral

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayoutMediator
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.mine.R
import com.lanvozo.mine.databinding.ActivityMyIntegralBillsRecordBinding
import com.lanvozo.mine.ui.adapter.viewpager.MyIntegralBillsRecordVpAdapter

/** The points bills: income and expense pages. */
@Route(path = "/mine/MyIntegralBillsRecordActivity")
class MyIntegralBillsRecordActivity : BaseActivity<ActivityMyIntegralBillsRecordBinding>() {
    override fun getLayoutId() = R.layout.activity_my_integral_bills_record

    override fun init() {
        initToolbar(mBinding?.toolbarLayout, "积分账单")
    }

    override fun initView() {
        mBinding?.run {
            viewPager2.adapter = MyIntegralBillsRecordVpAdapter(this@MyIntegralBillsRecordActivity)
            // The mediator reads the adapter set on the line above, so these two lines must keep
            // this order.
            TabLayoutMediator(tabLayout, viewPager2) { tab, position -> tab.text = if (position == 0) "收入" else "支出" }.attach()
        }
    }
}
