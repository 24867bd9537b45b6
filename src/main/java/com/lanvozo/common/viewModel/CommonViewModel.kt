package com.lanvozo.common.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.AVDialBean
import com.lanvozo.common.bean.BannerListBean
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.SayHiTaskBean
import com.lanvozo.common.bean.SubPayBean
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.common.network.net.StateWithReuqestLiveData
import com.lanvozo.common.params.GoldQueryListParams
import com.lanvozo.common.params.RequestParams
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.utils.FemaleAccostMessageSender
import kotlinx.coroutines.launch

/** Requests shared by many screens. */
class CommonViewModel : BaseViewModel() {
    private val api get() = RetrofitManager.getService(CommonApi::class.java)

    val bannerListData = StateWithReuqestLiveData<MutableList<BannerListBean>>()
    val sayHelloTaskDataMale = StateLiveData<SayHiTaskBean>()
    val sayHelloTaskDataFemale = StateLiveData<SayHiTaskBean>()
    val sayHelloManyTaskDataMale = StateLiveData<SayHiTaskBean>()
    val sayHelloManyTaskDataFemale = StateLiveData<SayHiTaskBean>()
    val sayHiTaskData = StateLiveData<SayHiTaskBean>()
    val avDialC2CData = StateLiveData<AVDialBean>()
    val checkBalanceGoldData = StateLiveData<DataBean>()
    val goldQueryListData = StateLiveData<MutableList<GoldSetMealItemBean>>()
    val walletCreateOrderData = StateLiveData<DataBean>()
    val subPayData = StateLiveData<SubPayBean>()

    fun requestGetBannerList(type: Int) = viewModelScope.launch {
        executeWithRequest({ api.requestGetBannerList(type) }, bannerListData, type)
    }

    /** A male greeting: the server delivers and charges it; too little gold answers 30001 (STATE_NO_BEAN). */
    fun requestManSayHello(userId: Int) = viewModelScope.launch {
        executeResp({ api.requestManSayHello(userId) }, sayHelloTaskDataMale)
    }

    /** A female greeting: the server gives the templates, which she sends over IM; a failed send fails the greeting. */
    fun requestSayHello(userId: Int) = viewModelScope.launch {
        executeResp({
            api.requestSayHello(userId).also { resp ->
                if (resp.isSuccess) FemaleAccostMessageSender.sendSingle(resp.result).takeIf { !it.success }?.let {
                    resp.code = 0
                    resp.msg = it.message
                }
            }
        }, sayHelloTaskDataFemale)
    }

    fun requestAVDialC2CPreferential(userId: Int, callType: Int) = viewModelScope.launch {
        executeResp({ api.requestAVDialC2CPreferential(userId, callType) }, avDialC2CData)
    }

    fun requestCheckBalanceGold() = viewModelScope.launch {
        executeResp({ api.requestCheckBalanceGold() }, checkBalanceGoldData)
    }

    fun requestGoldQueryList(type: Int) = viewModelScope.launch {
        executeResp({ api.requestGoldQueryList(type) }, goldQueryListData, objRequest = GoldQueryListParams(type))
    }

    fun requestWalletCreateOrder(id: Int, payType: Int) = viewModelScope.launch {
        executeResp({ api.requestWalletCreateOrder(id, payType) }, walletCreateOrderData)
    }

    fun requestSubPay(params: SubPayParams) = viewModelScope.launch {
        executeResp({ api.requestSubPay(RequestParams(params)) }, subPayData, objRequest = params)
    }
}
