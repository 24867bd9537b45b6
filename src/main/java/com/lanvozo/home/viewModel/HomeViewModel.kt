/*
 * Holds the home screens' server requests and their results. Each request method launches in
 * viewModelScope and passes an api call, plus the StateLiveData it feeds, to executeResp. Screens
 * observe those fields; the returned value is only the launched Job.
 */
package com.lanvozo.home.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.DynamicItemBean
import com.lanvozo.common.bean.HomeNumberBean
import com.lanvozo.common.bean.LoadingInfo
import com.lanvozo.common.bean.PageBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.common.params.RequestParams
import com.lanvozo.home.api.HomeApi
import com.lanvozo.home.bean.ActivityInfoBean
import com.lanvozo.home.bean.PreferentialZoneItemBean
import com.lanvozo.home.params.AgeQuery
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel() {
    /**
     * Because this is a getter, RetrofitManager.getService runs on each use instead of being kept
     * in a field.
     */
    private val api get() = RetrofitManager.getService(HomeApi::class.java)

    val activityInfoData = StateLiveData<ActivityInfoBean>()
    val homeNumberData = StateLiveData<HomeNumberBean>()
    val peopleNearbyData = StateLiveData<PageBean<UserBean>>()
    val preferentialZoneData = StateLiveData<PageBean<PreferentialZoneItemBean>>()

    fun requestActivityData() = viewModelScope.launch {
        executeResp({ api.requestActivityData() }, activityInfoData)
    }

    fun requestHomeNumber() = viewModelScope.launch {
        executeResp({ api.requestHomeNumber() }, homeNumberData)
    }

    /** Users of [sex]; later pages leave out the ids already shown ([startPosition]). */
    fun requestGetPeopleNearby(
        nickName: String, type: Int, sex: Int, city: String?, channelCode: Int, onlineState: Int,
        pageIndex: Int, ageQuery: MutableList<AgeQuery>, startPosition: List<Int>?, needLoading: Boolean
    ) = viewModelScope.launch {
        // Loading is posted on before the call and off after executeResp returns, and both posts
        // carry needLoading.
        loadingLiveData.postValue(LoadingInfo(true, needLoading))
        // Every argument goes into the map, including a null city or startPosition, and
        // RequestParams wraps the map for the api call.
        val params = mapOf(
            "nickName" to nickName, "type" to type, "sex" to sex, "city" to city, "channelCode" to channelCode,
            "onlineState" to onlineState, "pageIndex" to pageIndex, "ageQuery" to ageQuery, "startPosition" to startPosition
        )
        executeResp({ api.requestGetPeopleNearby(RequestParams(params)) }, peopleNearbyData)
        loadingLiveData.postValue(LoadingInfo(false, needLoading))
    }

    /**
     * Takes the same pageIndex and ageQuery shape as the nearby list, but posts no loading state.
     */
    fun requestGetPreferentialZoneUser(pageIndex: Int, ageQuery: MutableList<AgeQuery>) = viewModelScope.launch {
        executeResp({
            api.requestGetPreferentialZoneUser(RequestParams(mapOf("pageIndex" to pageIndex, "ageQuery" to ageQuery)))
        }, preferentialZoneData)
    }

    val userDynamicData = StateLiveData<PageBean<DynamicItemBean>>()

    fun requestGetUserDynamicList(userId: Int, pageIndex: Int) = viewModelScope.launch {
        // Unlike the other requests, this one passes false as executeResp's third argument.
        executeResp({ api.requestGetUserDynamicList(userId, pageIndex) }, userDynamicData, false)
    }
}
