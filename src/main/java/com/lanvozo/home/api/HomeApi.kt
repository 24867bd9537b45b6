package com.lanvozo.home.api

import com.lanvozo.common.bean.HomeNumberBean
import com.lanvozo.common.bean.PageBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.params.RequestParams
import com.lanvozo.home.bean.ActivityInfoBean
import com.lanvozo.home.bean.PreferentialZoneItemBean
import retrofit2.http.Body
import retrofit2.http.POST

interface HomeApi {
    @POST("Home/ActivityInfo")
    suspend fun requestActivityData(): BaseResp<ActivityInfoBean>

    @POST("Home/Number")
    suspend fun requestHomeNumber(): BaseResp<HomeNumberBean>

    @POST("Home/PeopleNearby")
    suspend fun requestGetPeopleNearby(@Body params: RequestParams): BaseResp<PageBean<UserBean>>

    @POST("Home/PreferentialZoneUser")
    suspend fun requestGetPreferentialZoneUser(@Body params: RequestParams): BaseResp<PageBean<PreferentialZoneItemBean>>
}
