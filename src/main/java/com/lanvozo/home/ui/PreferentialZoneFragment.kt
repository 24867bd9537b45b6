/*
 * Shows a paged two-column grid of users, filters it by age ranges, and starts paid video calls,
 * topping up gold through a recharge and payment flow when the balance is short. Refresh and
 * load-more requests feed preferentialZoneData, whose observer replaces or appends the adapter's
 * list and adds an empty footer when nothing is listed. An invite tap checks permissions and the
 * caller's authentication, then asks for a dial quote. A status-1 quote waits in the pending
 * fields until the next balance answer decides whether the call screen opens. Payment runs in
 * order: create a wallet order, copy its number into subPayParams, request sub-pay, then hand off
 * to WeChat or Alipay.
 */
package com.lanvozo.home.ui

import android.Manifest
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.bean.AgeFilterBean
import com.lanvozo.common.bean.DialogPayBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.alipayPay
import com.lanvozo.common.utils.singleclick.determineTriggerSingleClick
import com.lanvozo.common.utils.wxPay
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.CompleteAuthenticationDialog
import com.lanvozo.common.widget.dialog.FirstRechargeDialog
import com.lanvozo.common.widget.dialog.HomeAgeFilterDialog
import com.lanvozo.common.widget.dialog.PayBottomDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.home.R
import com.lanvozo.home.bean.PreferentialZoneItemBean
import com.lanvozo.home.databinding.FragmentPreferentialZoneBinding
import com.lanvozo.home.params.AgeQuery
import com.lanvozo.home.ui.adapter.PreferentialZoneAdapter
import com.lanvozo.home.viewModel.HomeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.TRTCAVCallImpl
import org.koin.androidx.viewmodel.ext.android.viewModel

class PreferentialZoneFragment : BaseFragment<FragmentPreferentialZoneBinding>() {
    private val mViewModel: HomeViewModel by viewModel()
    private val mCommonViewModel: CommonViewModel by viewModel()
    /**
     * Built lazily with no initial data, so one instance outlives the view being detached in
     * onPause. onResume checks the RecyclerView's adapter against this same instance.
     */
    private val mAdapter by lazy { PreferentialZoneAdapter(null) }

    /**
     * Overwritten on every invite that passes the checks and read later by dialPreferentialVideo,
     * so the callee whose profile is looked up is always the most recent invite.
     */
    private var inviteUserId = 0
    // A negative price means no video call is waiting for the balance check
    private var pendingPrice: Double = -1.0
    /**
     * Copied with pendingChatVideo into locals when a balance answer arrives, just before
     * pendingPrice is reset.
     */
    private var pendingCardCount = 0
    private var pendingChatVideo = ""

    /**
     * Null until showRechargeDialog first runs. It is kept so that balance answers can write into
     * the open dialog.
     */
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    /**
     * Assigned in both pay callbacks just before requestWalletCreateOrder. The order and sub-pay
     * observers read it, so they rely on one of those callbacks having run first.
     */
    private lateinit var subPayParams: SubPayParams

    // Layout state kept while the adapter is detached in onPause
    private var recyclerLayoutState: Parcelable? = null

    /**
     * Entry id 0 means no limit and starts selected. Choices made in the dialog are copied back
     * here, so reopening it shows the last selection. The open-ended top range uses 150 as its
     * upper age.
     */
    private val ageList = arrayListOf(
        AgeFilterBean(0, "不限", 0, 0, true),
        AgeFilterBean(1, "18-25岁", 18, 25, false),
        AgeFilterBean(2, "25-30岁", 25, 30, false),
        AgeFilterBean(3, "30-35岁", 30, 35, false),
        AgeFilterBean(4, "35-40岁", 35, 40, false),
        AgeFilterBean(5, "40-45岁", 40, 45, false),
        AgeFilterBean(6, "45-50岁", 45, 50, false),
        AgeFilterBean(7, "50岁+", 50, 150, false)
    )
    /**
     * Sent with every page request. For example, choosing 18-25 and 30-35 leaves it holding
     * AgeQuery(18,25) and AgeQuery(30,35).
     */
    private var ageQuery:MutableList<AgeQuery> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.fragment_preferential_zone

    override fun initView() {
        mBinding?.run {
            // Two vertical columns of varying heights. setHasFixedSize and a null item animator
            // mean data changes do not trigger resize passes or change animations.
            recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.adapter = mAdapter
            recyclerView.setHasFixedSize(true)
            recyclerView.itemAnimator = null
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Dragging and settling both count as scrolling; only the idle state clears
                    // it.
                    mAdapter.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE)
                }
            })
            // Only these two child views deliver clicks to the listener below.
            mAdapter.addChildClickViewIds(R.id.clItem, R.id.tvInvite)
            mAdapter.setOnItemChildClickListener { _, view, position ->
                view.determineTriggerSingleClick {
                    val item = mAdapter.getItem(position)
                    when (view.id) {
                        // Opens the user's detail page and passes is_preferential so that page
                        // knows where it was opened from.
                        R.id.clItem -> ARouter.getInstance().build("/home/PersonalDetailsActivity")
                            .withInt("userId", item.userId)
                            .withBoolean("is_preferential", true)
                            .navigation()

                        R.id.tvInvite -> {
                            startPreferentialVideoCall(item)
                        }
                    }
                }
            }
        }
    }

    override fun initListener() {
        mBinding?.smartRefreshLayout?.run {
            setOnRefreshListener {
                // A refresh always restarts at page 1, and the observer then replaces the list
                // instead of appending to it.
                pageIndex = 1
                getPreferentialUsers()
            }
            setOnLoadMoreListener {
                // The page is advanced before the request, so the response is for the next page.
                pageIndex++
                getPreferentialUsers()
            }
        }

        LiveEventBus.get("home_age_filter_dialog", Int::class.java).observe(this) {
            // The dialog opens only for event value 2; any other value is ignored.
            if (it == 2) {
                HomeAgeFilterDialog(mContext, ageList) {
                    ageQuery.clear()
                    // The dialog's list is matched to ageList by index, so it must have the same
                    // order and length.
                    it.forEachIndexed { index, ageFilterBean ->
                        ageList[index].select = ageFilterBean.select
                        // The no-limit entry is never sent, so if only it is selected the query
                        // list is empty and ages are not filtered.
                        if (ageFilterBean.select && ageFilterBean.id != 0) {
                            ageQuery.add(AgeQuery(ageFilterBean.startAge, ageFilterBean.endAge))
                        }
                    }
                    // autoRefresh fires the refresh listener, so the new filter is fetched from
                    // page 1.
                    mBinding?.smartRefreshLayout?.autoRefresh()
                }.show()
            }
        }
    }

    override fun lazyInit() {
        // The first load uses the same refresh path as pull-to-refresh.
        mBinding?.smartRefreshLayout?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        mBinding?.recyclerView?.let { recycler ->
            if (recycler.adapter != this.mAdapter) {
                recycler.adapter = mAdapter
                this.recyclerLayoutState?.let { recycler.layoutManager?.onRestoreInstanceState(it) }
            }
        }
        // Playback resumes only once the adapter is attached again.
        mAdapter.setPlaybackActive(true)
    }

    override fun onPause() {
        // Playback stops before detaching. Clearing the pool then drops the item views it still
        // holds.
        mAdapter.setPlaybackActive(false)
        mBinding?.recyclerView?.let { recycler ->
            this.recyclerLayoutState = recycler.layoutManager?.onSaveInstanceState()
            recycler.adapter = null
            recycler.recycledViewPool.clear()
        }
        super.onPause()
    }

    override fun onDestroyView() {
        mBinding?.recyclerView?.let { recycler ->
            recycler.adapter = null
            recycler.recycledViewPool.clear()
        }
        // Players are released only after the adapter has been detached and the pool cleared.
        mAdapter.releaseAllPlayers()
        super.onDestroyView()
    }

    private fun getPreferentialUsers() {
        // Passes the same mutable list that the age dialog edits.
        mViewModel.requestGetPreferentialZoneUser(pageIndex, ageQuery = ageQuery)
    }

    private fun startPreferentialVideoCall(item: PreferentialZoneItemBean) {
        // Calling yourself is refused before any permission prompt appears.
        if (item.userId == myInfo.userId) {
            showToast("您不能和自己视频通话")
            return
        }
        // The callback receives one boolean, true only when all four permissions are granted.
        RxPermissions(this).request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        ).subscribe { isGranted ->
            if (!isGranted) {
                showToast("视频通话需要相机、录音、存储权限")
                return@subscribe
            }
            val info: MyInfoBean = myInfo
            // When sex is 2, both isReal 1 and status 2 are required. Otherwise the dialog offers
            // real-person verification (type 1) or personal verification (type 2), and type 2
            // opens only after real-person verification is done.
            if (info.sex == 2 && (info.isReal != 1 || info.status != 2)) {
                CompleteAuthenticationDialog(mContext) { type ->
                    when (type) {
                        1 -> ARouter.getInstance().build("/mine/RealPeopleAuthenticationActivity")
                            .navigation()

                        2 -> {
                            if (info.isReal != 1) {
                                showToast("请先进行真人认证")
                            } else {
                                ARouter.getInstance().build("/mine/PersonalAuthenticationActivity")
                                    .navigation()
                            }
                        }
                    }
                }.show()
                return@subscribe
            }
            inviteUserId = item.userId
            // The answer arrives in avDialC2CData, which either stores a quote or starts
            // recharging.
            mCommonViewModel.requestAVDialC2CPreferential(item.userId, 2)
        }
    }

    override fun initViewModel() {
        mBinding?.run {
            mViewModel.loadingLiveData.observe(this@PreferentialZoneFragment) {
                // The spinner shows only when the state asks for it; otherwise it is hidden.
                showLoading(if (it.needLoading) it.loading else false)
            }
            mViewModel.preferentialZoneData.observe(this@PreferentialZoneFragment) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // Whether a refresh is running when the response arrives decides between
                    // replacing and appending.
                    if (smartRefreshLayout.isRefreshing) {
                        mAdapter.setList(it.result?.list)
                        smartRefreshLayout.finishRefresh()
                    } else {
                        // An empty page on load-more ends paging. A failed load-more is treated
                        // the same way.
                        if (!it.result?.list.isNullOrEmpty()) {
                            mAdapter.addData(it.result?.list!!)
                            smartRefreshLayout.finishLoadMore()
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                } else {
                    if (smartRefreshLayout.isRefreshing) {
                        smartRefreshLayout.finishRefresh()
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }

                // The footer is rebuilt on every response. The empty view is added only when the
                // adapter holds no items at all.
                mAdapter.removeAllFooterView()
                if (mAdapter.data.size <= 0) {
                    mAdapter.setList(null)
                    val emptyView = layoutInflater.inflate(R.layout.empty_view, recyclerView, false)
                    mAdapter.addFooterView(emptyView)
                }
            }
            mCommonViewModel.loadingLiveData.observe(this@PreferentialZoneFragment) {
                showLoading(if (it.needLoading) it.loading else false)
            }
            mCommonViewModel.avDialC2CData.observe(this@PreferentialZoneFragment) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let { result ->
                        if (result.status == 2) {
                            mCommonViewModel.showToast("金币余额不足")
                            mCommonViewModel.requestGoldQueryList(1)
                        } else if (result.status == 1) {
                            pendingPrice = result.videoPrice
                            pendingCardCount = result.cardCount
                            // A null chatVideo is passed on as an empty string.
                            pendingChatVideo = result.chatVideo ?: ""
                            mCommonViewModel.requestCheckBalanceGold()
                        }
                    }
                }
            }
            mCommonViewModel.goldQueryListData.observe(this@PreferentialZoneFragment) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // The package list starts the first-recharge or full recharge dialog.
                    it.result?.let { data ->
                        showFirstRechargeDialog(data)
                    }
                }
            }
            mCommonViewModel.walletCreateOrderData.observe(this@PreferentialZoneFragment) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let { payResult ->
                        subPayParams.merchantOrderNo = payResult.data
                        mCommonViewModel.requestSubPay(subPayParams)
                    }
                }
            }
            mCommonViewModel.subPayData.observe(this@PreferentialZoneFragment) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let { subPay ->
                        // This page's own tag, so the hot list does not
                        // take this payment's result for its own.
                        Constants.wechatPay = WechatPay.PreferentialZoneFragment
                        // payType 1 goes to WeChat and 2 to Alipay; any other value starts no
                        // payment.
                        when (subPayParams.payType) {
                            1 -> wxPay(mContext, subPay.partnerid, subPay.prepayid, subPay.noncestr, subPay.timestamp, subPay.sign)
                            2 -> alipayPay(requireActivity(), subPay.body)
                        }
                    }
                }
            }
            mCommonViewModel.checkBalanceGoldData.observe(this@PreferentialZoneFragment) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // A missing balance shows as "0" in the recharge dialog.
                    rechargeBeanBottomDialog?.balance = it.result?.data ?: "0"
                    if (pendingPrice >= 0.0) {
                        // A balance that is missing or not numeric counts as 0.0.
                        val balanceGold = (it.result?.data ?: "0").toDoubleOrNull() ?: 0.0
                        val price = pendingPrice
                        val cardCount = pendingCardCount
                        val chatVideo = pendingChatVideo
                        // Reset before dialing, so each quote can dial at most once.
                        pendingPrice = -1.0
                        // Any call card lets the call go ahead whatever the gold. For example,
                        // price 30 with balance 20 and no cards gives a toast and the package
                        // list, while one card dials.
                        if (cardCount > 0 || balanceGold >= price) {
                            dialPreferentialVideo(price, cardCount, chatVideo)
                        } else {
                            mCommonViewModel.showToast("金币余额不足")
                            mCommonViewModel.requestGoldQueryList(1)
                        }
                    }
                } else {
                    // A failed balance check drops the waiting call, so a later balance answer
                    // (the recharge dialog's) cannot dial it.
                    pendingPrice = -1.0
                }
            }
        }
    }

    private fun showFirstRechargeDialog(data: List<GoldSetMealItemBean>) {
        // findLast picks the last item with saleType 3 and isShowSale 1. If none matches, the full
        // recharge list opens directly.
        val firstSaleItem = data.findLast { it.saleType == 3 && it.isShowSale == 1 }
        if (firstSaleItem != null) {
            FirstRechargeDialog(mContext, firstSaleItem) { dialog, type ->
                when (type) {
                    1 -> {
                        // The first option starts selected. The ids 1 and 2 become the payType
                        // returned to the callback.
                        PayBottomDialog(mContext, firstSaleItem.price.toString(), arrayListOf(DialogPayBean("微信支付", R.drawable.ic_pay_wechat, 1, true), DialogPayBean("支付宝", R.drawable.ic_pay_alipay, 2, false))) {
                            dialog.dismiss()
                            // The price comes from the sale item and the payType from the sheet;
                            // the other two arguments are fixed.
                            subPayParams = SubPayParams(loginInfo.userId, firstSaleItem.price, 1, "", it)
                            mCommonViewModel.requestWalletCreateOrder(firstSaleItem.id, it)
                        }.show()
                    }

                    // Type 2 falls back to the full recharge list.
                    2 -> showRechargeDialog(data)
                }
            }.show()
        } else {
            showRechargeDialog(data)
        }
    }

    private fun showRechargeDialog(data: List<GoldSetMealItemBean>) {
        // The second callback is empty, so that dialog event has no effect here.
        rechargeBeanBottomDialog = RechargeBeanBottomDialog(mContext, data, { item, payType ->
            subPayParams = SubPayParams(loginInfo.userId, item.price, 1, "", payType)
            mCommonViewModel.requestWalletCreateOrder(item.id, payType)
        }, {})
        // The balance answer fills the dialog. With pendingPrice negative, it dials nothing.
        mCommonViewModel.requestCheckBalanceGold()
        rechargeBeanBottomDialog?.show()
    }

    private fun dialPreferentialVideo(price: Double, cardCount: Int, chatVideo: String) {
        // The profile is looked up by the stored invite id as a string, not by a value passed in.
        ProfileManager.getInstance().getUserInfoByUserId(inviteUserId.toString(), object : ProfileManager.GetUserInfoCallback {
            override fun onSuccess(model: UserModel) {
                (TRTCAVCallImpl.sharedInstance(mContext) as TRTCAVCallImpl).setWaitingLastActivityFinished(false)
                // Price is passed as a string and cardCount as an int, with callType 2 and
                // is_preferential set.
                ARouter.getInstance().build("/message/TRTCVideoCallActivity")
                    .withString("price", price.toString())
                    .withInt("cardCount", cardCount)
                    .withInt("callType", 2)
                    .withSerializable("user_model", model)
                    .withString("chatVideo", chatVideo)
                    .withBoolean("avCallMatching", false)
                    .withBoolean("is_preferential", true)
                    .navigation()
            }
            // If the profile lookup fails, no call screen opens and the reason is shown.
            override fun onFailed(code: Int, msg: String) { mCommonViewModel.showToast(msg) }
        })
    }

    /**
     * Nothing runs here; all setup lives in the other overrides.
     */
    override fun init() {}
}
