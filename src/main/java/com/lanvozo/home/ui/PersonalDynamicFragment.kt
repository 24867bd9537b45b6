/*
 * Lists one user's posts page by page in a refreshable list. Refresh sets pageIndex to 1 and
 * load-more raises it before each request. The single observer reads pageIndex to decide whether
 * the page replaces or extends the list, so the counter must change before the request goes out.
 */
package com.lanvozo.home.ui

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.network.DataState
import com.lanvozo.common.ui.adapter.DynamicAdapter
import com.lanvozo.home.R
import com.lanvozo.home.databinding.FragmentNearbyVillagersBinding
import com.lanvozo.home.viewModel.HomeViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The profile's "动态" tab: the user's posts, newest first, paged. */
class PersonalDynamicFragment : BaseFragment<FragmentNearbyVillagersBinding>() {
    private val mViewModel: HomeViewModel by viewModel()
    private val mAdapter by lazy { DynamicAdapter(mutableListOf()) }
    /**
     * Read on every use; it is 0 when the arguments carry no userId.
     */
    private val userId get() = arguments?.getInt("userId") ?: 0

    override fun getLayoutId() = R.layout.fragment_nearby_villagers

    override fun initView() {
        mBinding?.run {
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            recyclerView.adapter = mAdapter
            mAdapter.setEmptyView(R.layout.empty_view)
            smartRefreshLayout.setOnRefreshListener {
                pageIndex = 1
                mViewModel.requestGetUserDynamicList(userId, pageIndex)
            }
            smartRefreshLayout.setOnLoadMoreListener { mViewModel.requestGetUserDynamicList(userId, ++pageIndex) }
        }
    }

    override fun initViewModel() {
        mViewModel.userDynamicData.observe(this) {
            val srl = mBinding?.smartRefreshLayout ?: return@observe
            // A failed response is treated as an empty page.
            val list = if (it.dataState == DataState.STATE_SUCCESS) it.result?.list.orEmpty() else emptyList()
            // Page 1 replaces the list and later pages append, so a failed refresh empties it.
            if (pageIndex == 1) mAdapter.setList(list) else mAdapter.addData(list)
            srl.finishRefresh()
            // An empty page ends load-more; for example, page 3 returning nothing stops further
            // loading.
            if (list.isEmpty()) srl.finishLoadMoreWithNoMoreData() else srl.finishLoadMore()
        }
    }

    /**
     * The first request, sent with whatever pageIndex holds at that moment.
     */
    override fun lazyInit() {
        mViewModel.requestGetUserDynamicList(userId, pageIndex)
    }

    companion object {
        fun newInstance(userId: Int) = PersonalDynamicFragment().apply { arguments = bundleOf("userId" to userId) }
    }
}
