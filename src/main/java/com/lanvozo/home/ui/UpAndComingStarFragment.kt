/*
 * Shows a two-column, paged grid of users from HomeViewModel, filtered by the viewer's sex and an
 * age range picked in a dialog. SmartRefreshLayout drives paging: refresh sets pageIndex to 1,
 * load-more increments it, and both call getPeopleNearby, whose response the peopleNearbyData
 * observer either replaces or appends. A tap on a card's menu either opens a chat or sends a
 * greeting through CommonViewModel. A greeting that fails with STATE_NO_BEAN starts a recharge
 * chain: gold package list, first-recharge or custom-recharge dialog, order creation, then WeChat
 * or Alipay payment. Fields currentPosition and subPayParams carry state from a click or dialog
 * callback to the asynchronous observer that later reads it.
 */
package com.lanvozo.home.ui

import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.bean.AgeFilterBean
import com.lanvozo.common.bean.DialogPayBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.utils.alipayPay
import com.lanvozo.common.utils.wxPay
import com.lanvozo.common.utils.SizeUtils
import com.lanvozo.common.utils.singleclick.determineTriggerSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.code.GridItemDecoration
import com.lanvozo.common.widget.dialog.CompleteAuthenticationDialog
import com.lanvozo.common.widget.dialog.FirstRechargeDialog
import com.lanvozo.common.widget.dialog.HomeAgeFilterDialog
import com.lanvozo.common.widget.dialog.PayBottomDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.home.R
import com.lanvozo.home.databinding.FragmentNearbyVillagersBinding
import com.lanvozo.home.params.AgeQuery
import com.lanvozo.home.ui.adapter.UpAndComingStarAdapter
import com.lanvozo.home.viewModel.HomeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpAndComingStarFragment : BaseFragment<FragmentNearbyVillagersBinding>() {
    /**
     * Set in a pay dialog callback just before requestWalletCreateOrder, and read when the order
     * and pay results arrive, so it must be assigned before either observer fires.
     */
    lateinit var subPayParams: SubPayParams
    /**
     * Index of the last tapped card; -1 means none yet, and the greeting observers treat it as
     * "nothing to update".
     */
    private var currentPosition: Int = -1
    /**
     * Age ranges sent with every page request; it stays empty when nothing or only id 0 is
     * selected, and it is rebuilt each time the filter dialog confirms.
     */
    val ageQuery: MutableList<AgeQuery> = ArrayList()
    /**
     * Kept so the balance observer can update the dialog that is currently open.
     */
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    /**
     * Filter choices shown by HomeAgeFilterDialog, with id 0 (no limit) selected at first; "50岁+"
     * uses 150 as an open upper bound.
     */
    val ageList = arrayListOf(
        AgeFilterBean(0, "不限", 0, 0, true),
        AgeFilterBean(1, "18-25岁", 18, 25, false),
        AgeFilterBean(2, "25-30岁", 25, 30, false),
        AgeFilterBean(3, "30-35岁", 30, 35, false),
        AgeFilterBean(4, "35-40岁", 35, 40, false),
        AgeFilterBean(5, "40-45岁", 40, 45, false),
        AgeFilterBean(6, "45-50岁", 45, 50, false),
        AgeFilterBean(7, "50岁+", 50, 150, false),
    )


    /**
     * Reuses the nearby-villagers layout, so the binding type is FragmentNearbyVillagersBinding.
     */
    override fun getLayoutId(): Int = R.layout.fragment_nearby_villagers

    override fun init() {
    }

    /**
     * Both view models come from Koin; CommonViewModel handles greetings, gold packages and
     * payments.
     */
    private val mViewModel: HomeViewModel by viewModel()
    val mCommonViewModel: CommonViewModel by viewModel()
    /**
     * Starts with no data; the list is filled only by the peopleNearbyData observer.
     */
    private val mAdapter by lazy {
        UpAndComingStarAdapter(null)
    }

    override fun initView() {
        mBinding?.run {
            recyclerView.run {
                // The grid has two columns, matching the span count given to GridItemDecoration
                // with its 13dp spacing.
                layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
                addItemDecoration(
                    GridItemDecoration(
                        SizeUtils.dp2px(mContext, 13F),
                        2
                    )
                )
                adapter = mAdapter
                mAdapter.run {
                    addChildClickViewIds(R.id.clItem, R.id.clMenu)
                    // Only clItem and clMenu are registered, so every other view in a card ignores
                    // taps; determineTriggerSingleClick filters rapid repeat taps.
                    setOnItemChildClickListener { _, view, position ->
                        view.determineTriggerSingleClick {
                            // Stored before any branch so the greeting observers know which row to
                            // mark once the response comes back.
                            currentPosition = position
                            val item = mAdapter.getItem(position)
                            if (view.id == R.id.clItem) {
                                ARouter.getInstance()
                                    .build("/home/PersonalDetailsActivity")
                                    .withInt("userId", item.userId)
                                    .navigation()
                            } else if (view.id == R.id.clMenu) {
                                // isSayHi 0 means no greeting sent yet, so the menu sends one; any
                                // other value opens a chat with that user.
                                if (item.isSayHi == 0) {
                                    // 判断是否是女生且未认证
                                    if (myInfo.sex == 2 && (myInfo.isReal != 1 || myInfo.status != 2)) {
                                        CompleteAuthenticationDialog(mContext) {
                                            when (it) {
                                                // 真人认证
                                                1 -> {
                                                    ARouter.getInstance()
                                                        .build("/mine/RealPeopleAuthenticationActivity")
                                                        .navigation()
                                                }

                                                // 个人资料认证
                                                2 -> {
                                                    // Profile verification needs real-person
                                                    // verification first, so the dialog stays on this
                                                    // step until isReal is 1.
                                                    if (myInfo.isReal != 1) {
                                                        showToast("请先进行真人认证")
                                                        return@CompleteAuthenticationDialog
                                                    }
                                                    ARouter.getInstance()
                                                        .build("/mine/PersonalAuthenticationActivity")
                                                        .navigation()
                                                }
                                            }
                                        }.show()
                                    } else {
                                        // Sex 1 uses the male greeting request and any other value
                                        // the general one; each result arrives on one of the
                                        // say-hello observers in initViewModel.
                                        if (myInfo.sex == 1) {
                                            mCommonViewModel.requestManSayHello(item.userId)
                                        } else {
                                            mCommonViewModel.requestSayHello(item.userId)
                                        }
                                    }
                                } else {
                                    val info = ChatInfo()
                                    //单聊
                                    info.type = V2TIMConversation.V2TIM_C2C
                                    //单聊用户ID
                                    info.id = item.userId.toString()
                                    // The chat screen gets a Serializable ChatInfo carrying the
                                    // user id as a string and the nickname as the title.
                                    info.chatName = item.nickName
                                    ARouter.getInstance()
                                        .build("/message/ChatActivity")
                                        .withSerializable(
                                            "chatInfo",
                                            info
                                        )
                                        .navigation()
                                }
                            }
                        }
                    }
                }

            }

        }
    }

    override fun initListener() {
        mBinding?.let {
            it.smartRefreshLayout.run {
                setOnRefreshListener {
                    // A refresh always starts again from page 1, and the observer then replaces
                    // the list instead of appending to it.
                    pageIndex = 1
                    getPeopleNearby()
                }
                setOnLoadMoreListener {
                    // pageIndex is raised before the request, and a failed load-more does not
                    // lower it again.
                    pageIndex++
                    getPeopleNearby()
                }
            }
        }
    }

    override fun initData() {
        mBinding?.let {
            LiveEventBus
                .get<Any>("paySuccess")
                .observe(this) {
                    // Constants.wechatPay is set to this fragment just before a payment launches,
                    // so this branch matches only payments started here.
                    when (Constants.wechatPay) {
                        WechatPay.UpAndComingStarFragment -> {
                        }

                        else -> {}
                    }
                }
            // The event carries an Int, and the filter dialog opens only for 1 while this fragment
            // is resumed.
            LiveEventBus
                .get("home_age_filter_dialog", Int::class.java)
                .observe(this@UpAndComingStarFragment) {
                    // Only the value 1 opens the filter dialog. Page 0 shows this page too
                    // (HomePageAdapter), so only the visible (resumed) one answers.
                    if (it != null && it == 1 && isResumed) {
                        HomeAgeFilterDialog(mContext, ageList) { newAgeList ->
                            ageQuery.clear()
                            // Selections are copied back by position, so newAgeList must keep
                            // ageList's order. Id 0 ("不限") adds no range. For example, ticking
                            // 18-25 and 50+ gives ageQuery [(18,25),(50,150)].
                            var index = 0
                            newAgeList.forEach { age ->
                                ageList[index].select = age.select
                                if (age.select && age.id != 0) {
                                    ageQuery.add(AgeQuery(age.startAge, age.endAge))
                                }
                                index++
                            }
                            // Goes through the refresh listener, so the reload starts at page 1
                            // with the new ageQuery.
                            mBinding?.smartRefreshLayout?.autoRefresh()
                        }.show()
                    }
                }
        }
    }

    override fun lazyInit() {
        // The first load runs as an automatic refresh, so it follows the same page-1 path as a
        // pull to refresh.
        mBinding?.smartRefreshLayout?.autoRefresh()
    }

    private fun getPeopleNearby() {
        // Page 1 sends null. Later pages send the ids already shown, with duplicates removed; for
        // example rows with ids 7, 9, 7 send [7, 9].
        val startPosition =
            if (pageIndex == 1) {
                null
            } else {
                mAdapter.data.map { it.userId }.distinct()
            }
        // The sex argument is the opposite of the viewer's: a viewer with sex 1 asks for 2, and
        // any other value asks for 1.
        mViewModel.requestGetPeopleNearby(
            "",
            3,
            if (loginInfo.sex == 1) 2 else 1,
            null,
            Constants.channelCode,
            0,
            pageIndex,
            ageQuery,
            startPosition,
            false
        )
    }

    override fun initViewModel() {
        mBinding?.let { binding ->
            mViewModel.loadingLiveData.observe(this) { loadingState ->
                if (loadingState.needLoading) {
                    showLoading(loadingState.loading)
                } else {
                    showLoading(false)
                }
            }

            mViewModel.peopleNearbyData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // isRefreshing tells a refresh response from a load-more response, because
                    // both arrive on the same LiveData.
                    if (binding.smartRefreshLayout.isRefreshing) {
                        mAdapter.setList(it.result?.list)
                        binding.smartRefreshLayout.finishRefresh()
                    } else {
                        // An empty page counts as the end of the list and turns off further
                        // load-more.
                        if (it.result?.list.isNullOrEmpty()) {
                            binding.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            // The non-null assertion holds because the empty check above has
                            // already ruled out null.
                            mAdapter.addData(it.result?.list!!)
                            binding.smartRefreshLayout.finishLoadMore()
                        }
                    }
                } else {
                    if (binding.smartRefreshLayout.isRefreshing) {
                        binding.smartRefreshLayout.finishRefresh()
                    } else {
                        // A failed load-more also sets the no-more-data state, so paging stops
                        // until the next refresh resets it.
                        binding.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
                // Footers are rebuilt on every response, so only one empty view can ever be
                // present.
                mAdapter.removeAllFooterView()
                if (mAdapter.data.size <= 0) {
                    // Clears the adapter before the empty-state footer is added, whether the list
                    // came back empty or the first page failed.
                    mAdapter.setList(null)
                    mAdapter.addFooterView(
                        LayoutInflater.from(mContext)
                            .inflate(R.layout.empty_view, binding.recyclerView, false)
                    )
                }
            }
            mCommonViewModel.loadingLiveData.observe(this) { loadingState ->
                if (loadingState.needLoading) {
                    showLoading(loadingState.loading)
                } else {
                    showLoading(false)
                }
            }
            // The male and female single-greeting observers do the same thing. If the tapped index
            // is past the end of the list, they reload it; otherwise they mark that row as greeted
            // so its menu opens a chat next time.
            mCommonViewModel.sayHelloTaskDataMale.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    if (currentPosition >= mAdapter.data.size) {
                        mBinding?.smartRefreshLayout?.autoRefresh()
                    } else {
                        if (currentPosition == -1) {
                            return@observe
                        }
                        mAdapter.getItem(currentPosition).isSayHi = 1
                        mAdapter.notifyItemChanged(currentPosition)
                    }
                } else if (it.dataState == DataState.STATE_NO_BEAN) {
                    // Not enough beans: the gold package list is fetched, and its observer opens a
                    // recharge dialog.
                    mCommonViewModel.requestGoldQueryList(1)
                }
            }
            mCommonViewModel.sayHelloTaskDataFemale.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    if (currentPosition >= mAdapter.data.size) {
                        mBinding?.smartRefreshLayout?.autoRefresh()
                    } else {
                        if (currentPosition == -1) {
                            return@observe
                        }
                        mAdapter.getItem(currentPosition).isSayHi = 1
                        mAdapter.notifyItemChanged(currentPosition)
                    }
                } else if (it.dataState == DataState.STATE_NO_BEAN) {
                    mCommonViewModel.requestGoldQueryList(1)
                }
            }
            // The batch greeting observers mark only currentPosition, returning early when no card
            // has been tapped.
            mCommonViewModel.sayHelloManyTaskDataMale.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    if (currentPosition == -1) {
                        return@observe
                    }
                    mAdapter.getItem(currentPosition).isSayHi = 1
                    mAdapter.notifyItemChanged(currentPosition)
                } else if (it.dataState == DataState.STATE_NO_BEAN) {
                    mCommonViewModel.requestGoldQueryList(1)
                }
            }
            mCommonViewModel.sayHelloManyTaskDataFemale.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    if (currentPosition == -1) {
                        return@observe
                    }
                    mAdapter.getItem(currentPosition).isSayHi = 1
                    mAdapter.notifyItemChanged(currentPosition)
                } else if (it.dataState == DataState.STATE_NO_BEAN) {
                    mCommonViewModel.requestGoldQueryList(1)
                }
            }
            mCommonViewModel.sayHiTaskData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // Guarded like the other observers: -1 (no row tapped yet) or a row gone since
                    // would make getItem throw.
                    if (currentPosition !in mAdapter.data.indices) {
                        return@observe
                    }
                    mAdapter.getItem(currentPosition).isSayHi = 1
                    // The "sayHi" payload lets the adapter's payload-aware bind refresh just that
                    // part of the card.
                    mAdapter.notifyItemChanged(currentPosition, "sayHi")
                } else if (it.dataState == DataState.STATE_NO_BEAN) {
                    mCommonViewModel.requestGoldQueryList(1)
                }
            }
            // A dialog opens only when the list arrives successfully and is not null; failures
            // show nothing.
            mCommonViewModel.goldQueryListData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let { goldList ->
                        showFirstRechargeDialog(goldList)
                    }
                }
            }
            // Second step of a payment: the order number from the created order is stored in
            // subPayParams, which then goes to requestSubPay.
            mCommonViewModel.walletCreateOrderData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let { dataBean ->
                        subPayParams.merchantOrderNo = dataBean.data
                        mCommonViewModel.requestSubPay(subPayParams)
                    }
                }
            }
            mCommonViewModel.subPayData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let { payBean ->
                        Constants.wechatPay = WechatPay.UpAndComingStarFragment
                        // payType 1 launches WeChat Pay with the signed fields, and 2 launches
                        // Alipay with the order body; any other value launches nothing.
                        when (subPayParams.payType) {
                            1 -> {
                                // 微信支付
                                wxPay(
                                    mContext,
                                    payBean.partnerid,
                                    payBean.prepayid,
                                    payBean.noncestr,
                                    payBean.timestamp,
                                    payBean.sign
                                )
                            }

                            2 -> {
                                // 支付宝支付
                                alipayPay(requireActivity(), payBean.body)
                            }
                        }
                    }
                }
            }
            mCommonViewModel.checkBalanceGoldData.observe(this) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // A missing balance shows as "0"; the update is skipped if no recharge dialog
                    // has been created yet.
                    rechargeBeanBottomDialog?.setBalance(it.result?.data ?: "0")
                }
            }
        }
    }

    /**
     * 显示首充弹窗
     * @param goldList MutableList<GoldSetMealItemBean>
     */
    private fun showFirstRechargeDialog(goldList: MutableList<GoldSetMealItemBean>) {
        // forEach does not stop early, so if several packages have saleType 3 and isShowSale 1,
        // the last one in the list is offered.
        var goldSetMealItemBean: GoldSetMealItemBean? = null
        goldList.forEach {
            if (it.saleType == 3 && it.isShowSale == 1) {
                goldSetMealItemBean = it
            }
        }
        if (goldSetMealItemBean != null) {
            // In the dialog callback, index 1 buys the offered package and 2 switches to the full
            // recharge list.
            FirstRechargeDialog(mContext, goldSetMealItemBean!!) { dialog, index ->
                when (index) {
                    1 -> {
                        // WeChat Pay (type 1) is selected by default; the chosen type goes into
                        // both subPayParams and the order request.
                        PayBottomDialog(
                            mContext,
                            "${goldSetMealItemBean!!.price}",
                            arrayListOf(
                                DialogPayBean(
                                    "微信支付",
                                    R.drawable.ic_pay_wechat, 1, true
                                ),
                                DialogPayBean(
                                    "支付宝",
                                    R.drawable.ic_pay_alipay, 2, false
                                )
                            )
                        ) { payType ->
                            dialog.dismiss()
                            // subPayParams is assigned before the order request, so it is ready
                            // when walletCreateOrderData fires.
                            subPayParams = SubPayParams(
                                loginInfo.userId,
                                goldSetMealItemBean!!.price,
                                1,
                                "",
                                payType
                            )
                            mCommonViewModel.requestWalletCreateOrder(
                                goldSetMealItemBean!!.id,
                                payType
                            )
                        }.show()
                    }

                    2 -> {
                        showRechargeDialog(goldList)
                    }
                }
            }.show()
        } else {
            // With no first-recharge package in the list, the user goes straight to the full
            // recharge dialog.
            showRechargeDialog(goldList)
        }
    }

    /**
     * 自定义充值
     */
    private fun showRechargeDialog(goldList: MutableList<GoldSetMealItemBean>) {
        // Replaces any earlier dialog reference, so later balance updates reach only the newest
        // dialog.
        rechargeBeanBottomDialog =
            RechargeBeanBottomDialog(mContext, goldList, { item, payType ->
                subPayParams = SubPayParams(
                    loginInfo.userId,
                    item.price,
                    1,
                    "",
                    payType
                )
                // Uses the same two-step order-then-pay chain as the first-recharge dialog.
                mCommonViewModel.requestWalletCreateOrder(
                    item.id,
                    payType
                )
            }) {

            }
        // The balance is requested before the dialog is shown and is filled in through
        // checkBalanceGoldData when it arrives.
        mCommonViewModel.requestCheckBalanceGold()
        rechargeBeanBottomDialog?.show()
    }
}
