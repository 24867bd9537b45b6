/*
 * Shows the points balance above two tabbed pages, withdrawal first and exchange second, and links
 * to the bills screen. The balance comes from the profile request. It is fetched in initData and
 * again whenever a Refresh_User_MoneyInfo event arrives, which the two pages post after a
 * successful withdrawal or exchange.
 */
package com.lanvozo.mine.ui.integral

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayoutMediator
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.network.DataState
import com.lanvozo.common.utils.showMoney
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.mine.R
import com.lanvozo.mine.databinding.ActivityMyIntegralBinding
import com.lanvozo.mine.ui.adapter.viewpager.MyIntegralVpAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

/** My points: the balance, withdrawal and exchange pages, and the way to the bills. */
@Route(path = "/mine/MyIntegralActivity")
class MyIntegralActivity : BaseActivity<ActivityMyIntegralBinding>() {
    private val mCommonViewModel: CommonViewModel by viewModel()

    override fun getLayoutId() = R.layout.activity_my_integral

    override fun init() {
        initToolbar(mBinding?.toolbarLayout, "我的积分")
    }

    override fun initView() {
        mBinding?.run {
            viewPager2.adapter = MyIntegralVpAdapter(this@MyIntegralActivity)
            // attach needs the ViewPager2 adapter set first, as on the line above, or
            // TabLayoutMediator throws. Any position other than 0 gets the exchange title.
            TabLayoutMediator(tabLayout, viewPager2) { tab, position -> tab.text = if (position == 0) "积分提现" else "兑换金币" }.attach()
            tvBills.onSingleClick { ARouter.getInstance().build("/mine/MyIntegralBillsRecordActivity").navigation() }
        }
    }

    override fun initViewModel() {
        mCommonViewModel.myInfoData.observe(this) {
            // marksBalance is formatted by showMoney from its string form.
            if (it.dataState == DataState.STATE_SUCCESS) mBinding?.tvPoints?.text = showMoney(it.result.marksBalance.toString())
        }
        LiveEventBus.get<Any>("Refresh_User_MoneyInfo").observe(this) { mCommonViewModel.requestGetMyInfo() }
    }

    override fun initData() {
        mCommonViewModel.requestGetMyInfo()
    }
}
