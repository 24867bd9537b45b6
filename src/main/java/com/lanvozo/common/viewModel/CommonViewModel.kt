package com.lanvozo.common.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.AgreementBean
import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.bean.Result
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.bean.UserOnlineStateInfoBean
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import kotlinx.coroutines.launch

/** Requests shared by many screens. */
class CommonViewModel : BaseViewModel() {
    private val api get() = RetrofitManager.getService(CommonApi::class.java)

    val getOnlineStateResultData = StateLiveData<MutableList<UserOnlineStateInfoBean>>()
    val setVisibleToUserResultData = StateLiveData<Result>()
    val userDetailData = StateLiveData<UserBean>()
    val signOutData = StateLiveData<Any>()
    val agreementData = StateLiveData<AgreementBean>()

    /** Online states of the users in [userIds] ("1,2,3"). */
    fun GetUserOnlineList(userIds: String) = viewModelScope.launch {
        executeResp({ api.requestGetUserOnlineList(userIds) }, getOnlineStateResultData)
    }

    /** type 1: hide my online state from [toUserId]; 0: show it again. */
    fun SetToItsHide(userId: Int, toUserId: Int, type: Int) = viewModelScope.launch {
        executeResp({ api.requestSetToItsHide(userId, toUserId, type) }, setVisibleToUserResultData)
    }

    fun requestGetUserDetail(userId: Int) = viewModelScope.launch {
        executeResp({ api.requestGetUserDetail(userId) }, userDetailData)
    }

    val sendSmsLiveData = StateLiveData<Any>()
    val versionData = StateLiveData<VersionBean>()
    val cityListData = StateLiveData<List<CityBean>>()

    fun requestSendSms(mobile: String) = viewModelScope.launch { executeResp({ api.requestSendSms(mobile) }, sendSmsLiveData) }

    fun requestGetNewVersion() = viewModelScope.launch { executeResp({ api.requestGetNewVersion() }, versionData) }

    fun requestGetBaseCityList(level: Int, parentId: Int) = viewModelScope.launch {
        executeResp({ api.requestGetBaseCityList(level, parentId) }, cityListData)
    }
}
