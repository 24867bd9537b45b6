package com.lanvozo.common.api

import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.network.BaseResp
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApi {
    @POST("User/MyInfo")
    suspend fun requestGetMyInfo(): BaseResp<MyInfoBean>

    @FormUrlEncoded
    @POST("Common/SendSms")
    suspend fun requestSendSms(@Field("mobile") mobile: String): BaseResp<Any>

    @POST("Common/GetNewVersion")
    suspend fun requestGetNewVersion(): BaseResp<VersionBean>

    @FormUrlEncoded
    @POST("Common/GetBaseCityList")
    suspend fun requestGetBaseCityList(@Field("level") level: Int, @Field("parentId") parentId: Int): BaseResp<List<CityBean>>
}
