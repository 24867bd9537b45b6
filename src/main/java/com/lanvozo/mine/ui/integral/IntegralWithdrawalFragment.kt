/*
 * Offers withdrawal amounts in a three-column grid and withdraws the chosen one. The points config
 * supplies both the rate text and the amount list. A tap leaves only the tapped amount selected,
 * and the withdraw button sends that amount's money. Success posts Refresh_User_MoneyInfo so
 * MyIntegralActivity re-reads the balance.
 */
package com.lanvozo.mine.ui.integral

import androidx.recyclerview.widget.GridLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.network.DataState
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.mine.R
import com.lanvozo.mine.databinding.FragmentIntegralWithdrawalBinding
import com.lanvozo.mine.ui.adapter.WithdrawalAdapter
import com.lanvozo.mine.viewModel.MineViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Withdraws points as money: pick an amount, the server deducts its points. */
class IntegralWithdrawalFragment : BaseFragment<FragmentIntegralWithdrawalBinding>() {
    private val mViewModel: MineViewModel by viewModel()
    private val mAdapter = WithdrawalAdapter(mutableListOf())

    override fun getLayoutId() = R.layout.fragment_integral_withdrawal

    override fun initView() {
        mBinding?.run {
            recyclerView.layoutManager = GridLayoutManager(mContext, 3)
            recyclerView.adapter = mAdapter
        }
    }

    override fun initListener() {
        // Single selection: every item except the tapped one is cleared, and only items whose flag
        // changes are redrawn with the "select" payload. For example, moving from item 2 to item 4
        // notifies just those two, and tapping 4 again notifies none.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data.forEachIndexed { i, item ->
                if (item.select != (i == position)) {
                    item.select = i == position
                    mAdapter.notifyItemChanged(i, "select")
                }
            }
        }
        mBinding?.tvWithdraw?.onSingleClick {
            val item = mAdapter.data.firstOrNull { it.select } ?: return@onSingleClick showToast("请选择提现金额")
            mViewModel.requestWithdraw(item.money)
        }
    }

    override fun initViewModel() {
        mViewModel.integralConfigData.observe(viewLifecycleOwner) {
            if (it.dataState == DataState.STATE_SUCCESS) {
                it.result?.run {
                    mBinding?.tvRule?.text = "${pointsPerYuan}积分可提现1元"
                    // Replaces the amounts with the server's list, so any selection afterwards
                    // comes from the new items' select flags.
                    mAdapter.setList(list)
                }
            }
        }
        mViewModel.withdrawData.observe(viewLifecycleOwner) {
            if (it.dataState == DataState.STATE_SUCCESS) {
                showToast("提现申请已提交")
                LiveEventBus.get<Any>("Refresh_User_MoneyInfo").post(null)
            }
        }
    }

    override fun initData() {
        mViewModel.requestGetIntegralConfig()
    }
}
