/*
 * Lets the user trade points for gold coins. initData asks for the points config, and its success
 * fills the rate text. Tapping exchange checks the typed amount and sends it. A successful
 * exchange clears the input and posts Refresh_User_MoneyInfo, which MyIntegralActivity observes to
 * re-read the balance.
 */
package com.lanvozo.mine.ui.integral

import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.network.DataState
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.mine.R
import com.lanvozo.mine.databinding.FragmentIntegralExchangeBeanBinding
import com.lanvozo.mine.viewModel.MineViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Exchanges points for gold at the server's rate. */
class IntegralExchangeBeanFragment : BaseFragment<FragmentIntegralExchangeBeanBinding>() {
    private val mViewModel: MineViewModel by viewModel()

    override fun getLayoutId() = R.layout.fragment_integral_exchange_bean

    override fun initListener() {
        mBinding?.run {
            tvExchange.onSingleClick {
                // Blank input, non-numeric input, and input too large for Int (e.g. "3000000000")
                // all become 0; together with negatives, these are refused by the toast below.
                val marks = etPoints.text.toString().toIntOrNull() ?: 0
                if (marks <= 0) showToast("请输入兑换积分") else mViewModel.requestExchangeGold(marks)
            }
        }
    }

    override fun initViewModel() {
        mViewModel.integralConfigData.observe(viewLifecycleOwner) {
            if (it.dataState == DataState.STATE_SUCCESS) mBinding?.tvRule?.text = "1积分可兑换${it.result.goldPerPoint}金币"
        }
        mViewModel.exchangeGoldData.observe(viewLifecycleOwner) {
            if (it.dataState == DataState.STATE_SUCCESS) {
                showToast("兑换成功")
                mBinding?.etPoints?.setText("")
                LiveEventBus.get<Any>("Refresh_User_MoneyInfo").post(null)
            }
        }
    }

    override fun initData() {
        mViewModel.requestGetIntegralConfig()
    }
}
