/*
 * Shows one type of points record as a pull-to-refresh, paged list. Refresh reloads page 1 and
 * load-more asks for the next page. load stores the page before requesting, and the recordListData
 * observer uses it to decide whether to replace or append rows. recordType is read only at request
 * time, so a subclass override such as the expense fragment's 2 is already in effect.
 */
package com.lanvozo.mine.ui.integral

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.network.DataState
import com.lanvozo.common.utils.showMoney
import com.lanvozo.mine.R
import com.lanvozo.mine.bean.IntegralRecordBean
import com.lanvozo.mine.databinding.FragmentMyIntegralIncomeBinding
import com.lanvozo.mine.viewModel.MineViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The points income bills, paged; MyIntegralExpenseFragment lists the expense ones the same way. */
open class MyIntegralIncomeFragment : BaseFragment<FragmentMyIntegralIncomeBinding>() {
    /** 1 income, 2 expense. */
    open val recordType = 1
    private val mViewModel: MineViewModel by viewModel()
    /**
     * Type 1 records get a plus sign and any other type a minus, before the amount formatted by
     * showMoney.
     */
    private val mAdapter = object : BaseQuickAdapter<IntegralRecordBean, BaseViewHolder>(R.layout.item_integral_record) {
        override fun convert(holder: BaseViewHolder, item: IntegralRecordBean) {
            holder.setText(R.id.tvTitle, item.title)
                .setText(R.id.tvTime, item.createTime)
                .setText(R.id.tvMarks, (if (item.type == 1) "+" else "-") + showMoney(item.marks.toString()))
        }
    }

    override fun getLayoutId() = R.layout.fragment_my_integral_income

    override fun initView() {
        mBinding?.run {
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            recyclerView.adapter = mAdapter
            smartRefreshLayout.setOnRefreshListener { load(1) }
            smartRefreshLayout.setOnLoadMoreListener { load(pageIndex + 1) }
        }
    }

    override fun initViewModel() {
        mViewModel.recordListData.observe(viewLifecycleOwner) {
            val list = if (it.dataState == DataState.STATE_SUCCESS) it.result else mutableListOf()
            mBinding?.smartRefreshLayout?.run {
                finishRefresh()
                // A short page ends paging: with PAGE_SIZE 20, a page of 13 rows marks no more
                // data, while 20 rows keeps load-more open. A failed response counts as an empty
                // page, so it ends paging too.
                if (list.size < MineViewModel.PAGE_SIZE) finishLoadMoreWithNoMoreData() else finishLoadMore()
            }
            if (pageIndex == 1) mAdapter.setList(list) else mAdapter.addData(list)
        }
    }

    override fun lazyInit() {
        load(1)
    }

    private fun load(page: Int) {
        pageIndex = page
        mViewModel.requestGetRecordList(recordType, page)
    }
}
