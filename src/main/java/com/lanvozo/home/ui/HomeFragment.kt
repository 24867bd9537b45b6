/*
 * Builds the home screen: a row of three entry tiles for video matching, voice matching and the
 * coin task, an image banner, an activity notice line, and a tab strip over pages hosted in a
 * ViewPager2. initView wires the layout, tabs and tile animations, initData subscribes to app-wide
 * LiveEventBus events, initViewModel installs placeholder tiles and observes both view models, and
 * lazyInit fires the requests whose results those observers render. The tile list installed by
 * initViewModel is shared state: the home-number observer replaces it, and the quick-dating event
 * handler indexes into it. Taps reach either the adapter's child-click listener or click, and both
 * route through ARouter after checking NetWorkConstants.QUICK_DATING_WATING_TAG.
 */
package com.lanvozo.home.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.support.QuickMatchVisibilityPolicy
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.ui.adapter.BannerImageAdapter
import com.lanvozo.common.ui.adapter.EmptyVpAdapter
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.singleclick.determineTriggerSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.tablayout.listener.OnTabSelectListener
import com.lanvozo.home.R
import com.lanvozo.home.bean.ActivityInfoBean
import com.lanvozo.home.bean.NearbyVillagersMenuBean
import com.lanvozo.home.databinding.FragmentHomeBinding
import com.lanvozo.home.ui.adapter.NearbyVillagersMenuAdapter
import com.lanvozo.home.ui.adapter.viewpager.HomePageAdapter
import com.lanvozo.home.viewModel.HomeViewModel
import com.gyf.immersionbar.ktx.immersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.youth.banner.indicator.CircleIndicator
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : BaseFragment<FragmentHomeBinding>() {

    /**
     * Three tab titles; their count sets both pagers' offscreen limits and the legacy ViewPager's
     * empty adapter size, while HomePageAdapter is created without this array, so its page count
     * has to be kept in step separately.
     */
    private val mTitles = arrayOf("附近", "热推", "特惠专区")
    /**
     * Tile adapter created lazily with a null list, so initView, initData and initViewModel all
     * share one instance; initViewModel fills it.
     */
    private val mMenuAdapter by lazy { NearbyVillagersMenuAdapter(null) }
    /**
     * HomeViewModel serves the tile counts, the activity notice and the loading state; the
     * CommonViewModel below is used here only for the banner list.
     */
    private val mViewModel: HomeViewModel by viewModel()
    private val mBannerViewModel: CommonViewModel by viewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * titleBar pads the top placeholder view by the status bar height so content starts below it;
     * without a binding the bar is set up with no such offset.
     */
    override fun init() {
        initImmersionBar()
        immersionBar {
            mBinding?.let { titleBar(it.viewTop) }
        }
    }

    override fun initView() {
        mBinding?.run {
            setFragment(this@HomeFragment)
            //隐藏视频和语音速配，领金币入口铺满整行
            if (QuickMatchVisibilityPolicy.shouldExpandRemainingHomeEntry(loginInfo.sex, myInfo.sex)) {
                // When the policy says so, both matching tiles are hidden and the coin tile is
                // laid out again to fill the row.
                layVideoSp.visibility = View.GONE
                layVoiceSp.visibility = View.GONE
                // The ConstraintSet is cloned from layMoneySp so only tvTitle3Fh's vertical
                // anchors change: clearing them and then connecting top and bottom to the parent
                // centres the title vertically inside the tile.
                val set = ConstraintSet()
                set.clone(layMoneySp)
                set.clear(tvTitle3Fh.id, ConstraintSet.TOP)
                set.clear(tvTitle3Fh.id, ConstraintSet.BOTTOM)
                set.connect(
                    tvTitle3Fh.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                set.connect(
                    tvTitle3Fh.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                set.applyTo(layMoneySp)
                (layMoneySp.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // Width MATCH_CONSTRAINT with both sides pinned to the parent and the sibling
                    // links unset stretches the tile edge to edge; all margins, start and end
                    // included, are zeroed so no gap remains, and reassigning layoutParams makes
                    // the change take effect.
                    width = ConstraintSet.MATCH_CONSTRAINT
                    leftToLeft = ConstraintSet.PARENT_ID
                    leftToRight = ConstraintSet.UNSET
                    rightToRight = ConstraintSet.PARENT_ID
                    rightToLeft = ConstraintSet.UNSET
                    leftMargin = 0
                    rightMargin = 0
                    marginStart = 0
                    marginEnd = 0
                    layMoneySp.layoutParams = this
                }
            }


            //附近村民 recyclerview
            recyclerView.adapter = mMenuAdapter
            //注册子view的ID
            mMenuAdapter.addChildClickViewIds(R.id.clItem)
            // Tile taps arrive here by position, wrapped by determineTriggerSingleClick;
            // data.type, set to 1, 2 or 6 in initViewModel, picks the route, and any other type
            // does nothing.
            mMenuAdapter.setOnItemChildClickListener { _, view, position ->
                view.determineTriggerSingleClick {
                    val data = mMenuAdapter.getItem(position)
                    when (view.id) {
                        R.id.clItem -> {
                            //处理点击事件
                            when (data.type) {
                                // Type 1 is the video tile: it is blocked while the waiting tag is
                                // "1", otherwise it opens the matching screen with type 2, the
                                // same as tapping layVideoSp in click.
                                1 -> {
                                    //如果在音频速配中
                                    if (NetWorkConstants.QUICK_DATING_WATING_TAG == "1") {
                                        showToast("您已经在音频速配中,不能同时音频和视频速配。")
                                        return@determineTriggerSingleClick
                                    }
                                    ARouter.getInstance()
                                        .build("/message/CallQuickMatingActivity")
                                        .withInt("type", 2)
                                        .navigation()
                                }
                                // Type 2 is the voice tile, mirroring layVoiceSp in click: blocked
                                // while the tag is "2", otherwise type 1 is passed.
                                2 -> {
                                    //如果在视频速配中
                                    if (NetWorkConstants.QUICK_DATING_WATING_TAG == "2") {
                                        showToast("您已经在视频速配中,不能同时音频和视频速配。")
                                        return@determineTriggerSingleClick
                                    }
                                    ARouter.getInstance()
                                        .build("/message/CallQuickMatingActivity")
                                        .withInt("type", 1)
                                        .navigation()
                                }
                                6 -> {
                                    ARouter.getInstance()
                                        .build("/mine/TaskCenterActivity")
                                        .navigation()
                                }
                            }
                        }
                    }
                }
            }
            //viewpager
            viewPager.run {
                // The legacy ViewPager only gives tabLayout something to bind the titles to;
                // EmptyVpAdapter gets just the page count, and the visible pages live in
                // viewPager2.
                offscreenPageLimit = mTitles.size
                adapter = EmptyVpAdapter(childFragmentManager, mTitles.size)
                tabLayout.setViewPager(viewPager, mTitles)
            }
            //viewpager2
            viewPager2.run {
                // Keeping all three pages off-screen keeps their fragments alive across tab
                // switches; swiping is disabled, so the tab strip is the only way to change page.
                offscreenPageLimit = mTitles.size
                adapter = HomePageAdapter(this@HomeFragment)
                isUserInputEnabled = false
            }
            //tablayout
            tabLayout.run {
                // Tab 0 is selected first, and each selection sets viewPager2.currentItem
                // directly; reselecting the current tab does nothing.
                updateTabSelection(0)
                this.setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        viewPager2.currentItem = position
                    }

                    override fun onTabReselect(position: Int) {}
                })
            }

            // Each tile animation is decoded from assets by its own parser; on success it is
            // attached and played from frame 0, and on error the view is left without an
            // animation. svga1, svga2 and svga3 pair with the video, voice and coin assets.
            SVGAParser(context).decodeFromAssets(
                "shipin.svga",
                object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        svga1.let {
                            it.videoItem = videoItem
                            it.stepToFrame(0, true) // true to play.
                        }
                    }

                    override fun onError() {
                    }
                }
            )
            SVGAParser(context).decodeFromAssets(
                "yuyin.svga",
                object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        svga2.let {
                            it.videoItem = videoItem
                            it.stepToFrame(0, true) // true to play.
                        }
                    }

                    override fun onError() {
                    }
                }
            )
            SVGAParser(context).decodeFromAssets(
                "xiangdou.svga",
                object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        svga3.let {
                            it.videoItem = videoItem
                            it.stepToFrame(0, true) // true to play.
                        }
                    }

                    override fun onError() {
                    }
                }
            )
        }
    }

    //刷新数据
    override fun lazyInit() {
        // Requests the banner list with 4 as the argument; the reply arrives in bannerListData,
        // observed in initViewModel.
        mBannerViewModel.requestGetBannerList(4)
        // The entries' counts, observed through homeNumberData below.
        mViewModel.requestHomeNumber()
    }

    override fun initData() {
        mBinding?.apply {
            // The filter icon is hidden only when myInfo.sex is 2; it is read once here, so a
            // later change to myInfo does not update it.
            ivFilter.isVisible = myInfo.sex != 2
            //任务中心问候后切回第一个tab
            LiveEventBus.get<Boolean>("taskCenterGreetings").observe(this@HomeFragment) {
                tabLayout.setCurrentTab(0)
            }
            //任务中心关注后切回第一个tab
            LiveEventBus.get<Boolean>("taskCenterFriend").observe(this@HomeFragment) {
                tabLayout.setCurrentTab(0)
            }
            //跳至附近villager
            LiveEventBus.get<Boolean>("pushToNearby").observe(this@HomeFragment) {
                tabLayout.setCurrentTab(0)
            }
            // Re-requests the activity notice; the reply goes through activityInfoData to
            // showActivityInfo.
            LiveEventBus.get<Boolean>("ReGetPmActivity").observe(this@HomeFragment) {
                mViewModel.requestActivityData()
            }
            //速配状态检测信息
            LiveEventBus.get<Boolean>("Quick_Dating_Check").observe(this@HomeFragment) {
                // When the modules are not to be shown the tiles stay as they are. Otherwise the
                // waiting tag marks the busy tile: index 0 is video and 1 is voice, as listed in
                // initViewModel, so tag "1" sets spState 1 on the voice tile, "2" on the video
                // tile, and any other value clears both. The indexing needs at least two items,
                // which initViewModel's setList provides.
                if (!QuickMatchVisibilityPolicy.shouldShowModules(loginInfo.sex, myInfo.sex)) {
                    return@observe
                }
                when (NetWorkConstants.QUICK_DATING_WATING_TAG) {
                    "1" -> {
                        mMenuAdapter.data[1].spState = 1
                        mMenuAdapter.data[0].spState = 0
                    }
                    "2" -> {
                        mMenuAdapter.data[1].spState = 0
                        mMenuAdapter.data[0].spState = 1
                    }
                    else -> {
                        mMenuAdapter.data[1].spState = 0
                        mMenuAdapter.data[0].spState = 0
                    }
                }
                // The whole list is redrawn because two items change at once.
                mMenuAdapter.notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViewModel() {
        mBinding?.apply {
            // A successful reply builds a fresh BannerImageAdapter and indicator on each emission;
            // the banner shows only with at least one image, so a null or empty list hides it just
            // as a failed request does.
            mBannerViewModel.bannerListData.observe(this@HomeFragment, {
                when (it.result.dataState) {
                    DataState.STATE_SUCCESS -> {
                        it.result?.let { data ->
                            val bannerAdapter = BannerImageAdapter(mContext)
                            banner.run {
                                setAdapter(bannerAdapter).setIndicator(
                                    CircleIndicator(
                                        mContext
                                    )
                                )
                                bannerAdapter.updateData(data.result)
                                // A list of three images gives 3 > 0 and shows the banner; a null
                                // list counts as 0 and hides it.
                                isVisible = (data.result?.size ?: 0) > 0
                            }
                        }
                    }
                    else -> {
                        banner.visibility = View.GONE
                    }
                }
            })
            // Placeholder tiles with count 0 go in first so the list exists before any count
            // arrives; homeNumberData later replaces them with the same three types, assets and
            // backgrounds in the same order.
            mViewModel.run {
                //设置顶部3个数据item
                mMenuAdapter.setList(
                    arrayListOf(
                        NearbyVillagersMenuBean(
                            "视频速配",
                            0,
                            "shipin.svga",
                            1,
                            R.drawable.bg_home_top_video
                        ),
                        NearbyVillagersMenuBean(
                            "语音速配",
                            0,
                            "yuyin.svga",
                            2,
                            R.drawable.bg_home_top_voice
                        ),
                        NearbyVillagersMenuBean("领金币", 0, "xiangdou.svga", 6, R.drawable.bg_home_top_bean)
                    )
                )
                // The activity notice is fetched 3000 ms after setup; the isAdded check skips the
                // request if the fragment was removed during the wait.
                Handler().postDelayed({
                    if (this@HomeFragment.isAdded) {
                        //活动信息
                        requestActivityData()
                    }
                }, 3000)
                //活动信息
                activityInfoData.observe(this@HomeFragment) {
                    showActivityInfo(it.result)
                }
                // When needLoading is false the spinner is always hidden, whatever loading says.
                loadingLiveData.observe(this@HomeFragment, {
                    if (it.needLoading) {
                        showLoading(it.loading)
                    } else {
                        showLoading(false)
                    }
                })
                // Only a successful reply with a result updates the tiles; taskNum feeds both the
                // coin tile's subtitle text and its count, while videoNum and voiceNum go to the
                // other two tiles. A failure leaves the placeholder counts in place.
                homeNumberData.observe(this@HomeFragment, {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { data ->
                            mBinding?.tvChildTitle3Fh?.text = "${data.taskNum}人在玩"
                            mMenuAdapter.setList(
                                arrayListOf(
                                    NearbyVillagersMenuBean(
                                        "视频速配", data.videoNum, "shipin.svga", 1,
                                        R.drawable.bg_home_top_video
                                    ),
                                    NearbyVillagersMenuBean(
                                        "语音速配", data.voiceNum, "yuyin.svga", 2,
                                        R.drawable.bg_home_top_voice
                                    ),
                                    NearbyVillagersMenuBean(
                                        "领金币", data.taskNum, "xiangdou.svga", 6,
                                        R.drawable.bg_home_top_bean
                                    )
                                )
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * 展示最新活动通知
     */
    private fun showActivityInfo(info: ActivityInfoBean?) {
        // A null notice changes nothing and keeps whatever was shown before; isShow must equal "1"
        // exactly, and any other value hides the line. The URL is stored in the view's tag for
        // click to read, and a null title shows as empty text.
        info?.let {
            if (it.isShow == "1") {
                mBinding?.tvActivite?.visibility = View.VISIBLE
                mBinding?.tvActivite?.text = it.title ?: ""
                mBinding?.tvActivite?.tag = it.activityUrl
            } else {
                mBinding?.tvActivite?.visibility = View.GONE
            }
        }
    }

    /**
     * Dispatches by comparing the tapped view with the binding's views; a view that matches none
     * does nothing.
     */
    override fun click(view: View) {
        //权限引导标记，结果暂未使用
        if (SpUtils.getString("permission_request", "0") == "1") {
        }
        mBinding?.run {
            when (view) {
                ivFilter -> {
                    // Sends the current viewPager2 index on the home_age_filter_dialog event for
                    // its subscribers to act on.
                    LiveEventBus.get(
                        "home_age_filter_dialog", Int::class.java
                    ).post(viewPager2.currentItem)
                }
                // Same checks and routes as tile types 1 and 2 in initView's adapter listener, so
                // keeping them alike means editing both places.
                layVideoSp -> {
                    //如果在音频速配中
                    if (NetWorkConstants.QUICK_DATING_WATING_TAG == "1") {
                        showToast("您已经在音频速配中,不能同时音频和视频速配。")
                        return
                    }
                    ARouter.getInstance().build("/message/CallQuickMatingActivity")
                        .withInt("type", 2)
                        .navigation()
                }
                layVoiceSp -> {
                    //如果在视频速配中
                    if (NetWorkConstants.QUICK_DATING_WATING_TAG == "2") {
                        showToast("您已经在视频速配中,不能同时音频和视频速配。")
                        return
                    }
                    ARouter.getInstance().build("/message/CallQuickMatingActivity")
                        .withInt("type", 1)
                        .navigation()
                }
                layMoneySp -> {
                    ARouter.getInstance().build("/mine/TaskCenterActivity").navigation()
                }
                ivSearch -> {
                    ARouter.getInstance().build("/home/SearchActivity").navigation()
                }
                btn -> {
                    ARouter.getInstance().build("/message/ActiveValueActivity").navigation()
                }
                tvActivite -> {
                    // The tag holds the String set by showActivityInfo; before a notice loads, or
                    // when it has no URL, it is null and the tap opens nothing.
                    val path = tvActivite.tag as? String ?: return
                    // A blank URL is ignored as well.
                    if (path.isBlank()) return
                    // userId is appended with & when the path already has a query and with ?
                    // otherwise: "/act?id=3" becomes "/act?id=3&userId=42", and "/act" becomes
                    // "/act?userId=42". The trimmed notice text becomes the web page title.
                    var url: String =
                        if (path.contains("?"))
                            path + "&userId=" + myInfo.userId
                        else
                            path + "?userId=" + myInfo.userId
                    ARouter.getInstance().build("/common/WebViewActivity")
                        .withString(
                            "KEY_WEBVIEW_PATH",
                            url
                        ).withString(
                            "KEY_WEBVIEW_TITLE",
                            tvActivite.text.toString().trim()
                        ).navigation()
                }
            }
        }
    }
}
