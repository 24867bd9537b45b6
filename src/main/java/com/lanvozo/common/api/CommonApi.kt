package com.lanvozo.common.api

import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.bean.FinishTaskBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.PlatformDownBean
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.bean.VivoMarketBean
import com.lanvozo.common.bean.VivoTokenBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.params.RequestParams
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApi {
    @POST("User/MyInfo")
    suspend fun requestGetMyInfo(): BaseResp<MyInfoBean>

    @POST("Task/FinishTask")
    suspend fun requestFinishTask(@Body params: RequestParams): BaseResp<FinishTaskBean>

    @POST("Common/GetVivoTokenFlows")
    suspend fun requestGetVivoToken_Flows(): BaseResp<VivoTokenBean>

    @POST("Common/GetVivoToken")
    suspend fun requestGetVivoToken(): BaseResp<VivoTokenBean>

    @POST("Common/GetVivoMarket")
    suspend fun GetVivoMarket(): BaseResp<VivoMarketBean>

    @POST("Common/PlatformDown")
    suspend fun requestDownload(@Body params: RequestParams): BaseResp<PlatformDownBean>

    @FormUrlEncoded
    @POST("Common/SendSms")
    suspend fun requestSendSms(@Field("mobile") mobile: String): BaseResp<Any>

    @POST("Common/GetNewVersion")
    suspend fun requestGetNewVersion(): BaseResp<VersionBean>

    @FormUrlEncoded
    @POST("Common/GetBaseCityList")
    suspend fun requestGetBaseCityList(@Field("level") level: Int, @Field("parentId") parentId: Int): BaseResp<List<CityBean>>
}
