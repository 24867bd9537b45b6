/*
 * Holds one StateLiveData per endpoint of the mine module, each fed by one request method. Every
 * request method launches a coroutine in viewModelScope, so it is cancelled when the ViewModel is
 * cleared. Each passes its Retrofit call and its target field to executeResp. Screens observe the
 * matching field for the outcome, and each screen gets its own instance through Koin.
 */
package com.lanvozo.mine.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.mine.api.MineApi
import com.lanvozo.mine.bean.IntegralConfigBean
import com.lanvozo.mine.bean.IntegralRecordBean
import com.lanvozo.mine.bean.MyUserCountBean
import com.lanvozo.mine.bean.VipInfoBean
import com.lanvozo.mine.bean.VipOrderBean
import kotlinx.coroutines.launch

class MineViewModel : BaseViewModel() {
    /**
     * A getter, so getService runs on every access instead of the service being kept in a field.
     */
    private val api get() = RetrofitManager.getService(MineApi::class.java)

    val myUserCountData = StateLiveData<MyUserCountBean>()
    val updateDetailData = StateLiveData<Any>()
    val vipInfoData = StateLiveData<VipInfoBean>()
    val vipOrderData = StateLiveData<VipOrderBean>()
    val integralConfigData = StateLiveData<IntegralConfigBean>()
    val withdrawData = StateLiveData<Any>()
    val exchangeGoldData = StateLiveData<Any>()
    val recordListData = StateLiveData<MutableList<IntegralRecordBean>>()

    fun requestGetMyUserCount() = viewModelScope.launch { executeResp({ api.requestGetMyUserCount() }, myUserCountData) }

    fun requestUpdateDetail(type: Int, value: String) = viewModelScope.launch {
        executeResp({ api.requestUpdateDetail(type, value) }, updateDetailData)
    }

    fun requestGetVipInfo() = viewModelScope.launch { executeResp({ api.requestGetVipInfo() }, vipInfoData) }

    fun requestVipCreateOrder(setMealId: Int, payType: Int) = viewModelScope.launch {
        executeResp({ api.requestVipCreateOrder(setMealId, payType) }, vipOrderData)
    }

    fun requestGetIntegralConfig() = viewModelScope.launch { executeResp({ api.requestGetIntegralConfig() }, integralConfigData) }

    fun requestWithdraw(money: Double) = viewModelScope.launch { executeResp({ api.requestWithdraw(money) }, withdrawData) }

    fun requestExchangeGold(marks: Int) = viewModelScope.launch { executeResp({ api.requestExchangeGold(marks) }, exchangeGoldData) }

    fun requestGetRecordList(type: Int, pageIndex: Int) = viewModelScope.launch {
        // PAGE_SIZE goes to the server as the page length, and MyIntegralIncomeFragment compares
        // each returned page against the same constant to find the last page.
        executeResp({ api.requestGetRecordList(type, pageIndex, PAGE_SIZE) }, recordListData)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
