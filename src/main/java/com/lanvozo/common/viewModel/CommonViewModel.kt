package com.lanvozo.common.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import kotlinx.coroutines.launch

/** Requests shared by many screens. */
class CommonViewModel : BaseViewModel() {
    private val api get() = RetrofitManager.getService(CommonApi::class.java)

    val sendSmsLiveData = StateLiveData<Any>()
    val versionData = StateLiveData<VersionBean>()
    val cityListData = StateLiveData<List<CityBean>>()

    fun requestSendSms(mobile: String) = viewModelScope.launch { executeResp({ api.requestSendSms(mobile) }, sendSmsLiveData) }

    fun requestGetNewVersion() = viewModelScope.launch { executeResp({ api.requestGetNewVersion() }, versionData) }

    fun requestGetBaseCityList(level: Int, parentId: Int) = viewModelScope.launch {
        executeResp({ api.requestGetBaseCityList(level, parentId) }, cityListData)
    }
}
