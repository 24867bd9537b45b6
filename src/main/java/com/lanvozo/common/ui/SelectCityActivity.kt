/*
 * Shows a two-level province and city picker whose every answer arrives through the one
 * cityListData observer. That observer routes each successful list by its first item's level: a
 * province list fills the left list, auto-selects the first province and asks for its cities,
 * while any other list fills the city list. Tapping a province moves the selection, empties the
 * city list and asks for that province's cities. Tapping a city puts the province name on it,
 * posts it on the "selectCity" event channel and closes the screen. The tap handlers and the
 * observer share currentPosition and provinceName.
 */
package com.lanvozo.common.ui

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvozo.common.R
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.databinding.ActivitySelectCityBinding
import com.lanvozo.common.network.DataState
import com.lanvozo.common.ui.adapter.SelectCityAdapter
import com.lanvozo.common.ui.adapter.SelectProvinceAdapter
import com.lanvozo.common.utils.singleclick.determineTriggerSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.AllPaddingDecoration
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/common/SelectCityActivity")
class SelectCityActivity : BaseActivity<ActivitySelectCityBinding>() {

    private val mViewModel by viewModel<CommonViewModel>()

    /**
     * Index of the province whose cities were last asked for; -1 means none, so the next tap on
     * any row goes through.
     */
    private var currentPosition: Int = -1
    /**
     * Copied onto the chosen city as parentName, so the receiver gets both names.
     */
    private var provinceName: String = ""

    private val mProvinceAdapter by lazy { SelectProvinceAdapter(null) }
    private val mCityAdapter by lazy { SelectCityAdapter(null) }

    override fun getLayoutId(): Int = R.layout.activity_select_city

    override fun init() {
        initImmersionBar()
        val immersionBar: ImmersionBar = ImmersionBar.with(this)
        mBinding?.toolbarLayout?.let { t ->
            immersionBar.titleBar(t.clToolbar)
            t.toolbarLine.visibility = View.GONE
            t.toolbar.apply {
                setNavigationIcon(R.drawable.ic_arrow_black)
                setNavigationOnClickListener {
                    finish()
                }
            }
            t.tvTitle.text = getString(R.string.select_city_page_title)
        }
        immersionBar.init()
    }

    override fun initView() {
        mBinding?.run {
            activity = this@SelectCityActivity

            recyclerViewProvince.run {
                adapter = mProvinceAdapter

                mProvinceAdapter.run {
                    addChildClickViewIds(R.id.clItem)
                    setOnItemChildClickListener { _, view, position ->
                        view.determineTriggerSingleClick(onSafeClick = {
                            if (view.id == R.id.clItem) {
                                // Tapping the province that is already selected sends no second
                                // request.
                                if(currentPosition == position) return@determineTriggerSingleClick
                                // One pass moves the selection: with row 0 selected and row 2
                                // tapped, row 0 is cleared and row 2 set, and only those two rows
                                // are refreshed.
                                data.forEachIndexed { index, cityInfo ->
                                    if(index == position) {
                                        cityInfo.select = true
                                        provinceName = cityInfo.name
                                        // The "select" payload lets RecyclerView rebind just part
                                        // of the row instead of the whole item.
                                        notifyItemChanged(index, "select")
                                        currentPosition = position
                                        // The previous province's cities go before this one's are asked for.
                                        mCityAdapter.setList(null)
                                        getCityList(2, cityInfo.code)
                                    } else if(cityInfo.select) {
                                        cityInfo.select = false
                                        notifyItemChanged(index, "select")
                                    }
                                }
                            }
                        })
                    }
                }
            }

            recyclerViewCity.run {
                addItemDecoration(AllPaddingDecoration(mContext, R.dimen.dp_3))

                adapter = mCityAdapter

                mCityAdapter.run {
                    addChildClickViewIds(R.id.clItem)
                    setOnItemChildClickListener { _, view, position ->
                        view.determineTriggerSingleClick(onSafeClick = {
                            if (view.id == R.id.clItem) {
                                val cityInfo = getItem(position)
                                // Set before posting so the city carries the currently selected
                                // province's name.
                                cityInfo.parentName = provinceName
                                LiveEventBus.get("selectCity", CityBean::class.java).post(cityInfo)
                                finish()
                            }
                        })
                    }
                }
            }
        }
    }

    override fun initViewModel() {
        // Without a binding, no request is sent and no observers are registered.
        mBinding ?: return
        getCityList()
        // The spinner follows state.loading only when the state asks for it; otherwise it is
        // hidden.
        mViewModel.loadingLiveData.observe(this) { state ->
            if (state.needLoading) {
                showLoading(state.loading)
            } else {
                showLoading(false)
            }
        }

        mViewModel.cityListData.observe(this) { result ->
            if (result.dataState == DataState.STATE_SUCCESS) {
                val cityList = result.result
                cityList?.run {
                    // A null or empty list leaves both lists unchanged.
                    if (isNotEmpty()) {
                        // level "1" entries are provinces; anything else is the city list of the selected province
                        if(get(0).level == "1") {
                            get(0).select = true
                            // The first province is marked selected before setList, so its row is
                            // drawn selected. currentPosition 0 keeps a tap on it from asking
                            // again.
                            provinceName = get(0).name
                            currentPosition = 0
                            mProvinceAdapter.setList(this)
                            getCityList(2, get(0).code)
                        } else {
                            // Each city answer replaces the whole city list.
                            mCityAdapter.setList(this)
                        }
                    }
                }
            } else {
                // A failed or empty answer lets the selected province be tapped again to retry.
                currentPosition = -1
            }
        }
    }

    /**
     * The defaults, level 1 and parent 100000, ask for the province list; province taps and the
     * first load pass level 2 with the province's code.
     */
    private fun getCityList(level: Int = 1, parentId: Int = 100000) {
        mViewModel.requestGetBaseCityList(level, parentId)
    }
}
