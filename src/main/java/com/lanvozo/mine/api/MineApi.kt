/*
 * Declares the mine module's Retrofit endpoints as suspend POST calls that return BaseResp;
 * methods marked FormUrlEncoded send their Field parameters as a form body, and the others post no
 * fields.
 */
package com.lanvozo.mine.api

import com.lanvozo.common.network.BaseResp
import com.lanvozo.mine.bean.IntegralConfigBean
import com.lanvozo.mine.bean.IntegralRecordBean
import com.lanvozo.mine.bean.MyUserCountBean
import com.lanvozo.mine.bean.VipInfoBean
import com.lanvozo.mine.bean.VipOrderBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MineApi {
    /**
     * It has no parameters, so nothing goes in the body.
     */
    @POST("User/GetMyUserCount")
    suspend fun requestGetMyUserCount(): BaseResp<MyUserCountBean>

    /** type 1 = avatar URL. */
    @FormUrlEncoded
    @POST("User/UpdateDetail")
    suspend fun requestUpdateDetail(@Field("type") type: Int, @Field("value") value: String): BaseResp<Any>

    @POST("Vip/GetVipInfo")
    suspend fun requestGetVipInfo(): BaseResp<VipInfoBean>

    @FormUrlEncoded
    @POST("Vip/CreateOrder")
    suspend fun requestVipCreateOrder(@Field("setMealId") setMealId: Int, @Field("payType") payType: Int): BaseResp<VipOrderBean>

    @POST("Integral/GetIntegralConfig")
    suspend fun requestGetIntegralConfig(): BaseResp<IntegralConfigBean>

    /**
     * The amount travels as a form field in its toString form; for example, 10.0 is sent as
     * "10.0".
     */
    @FormUrlEncoded
    @POST("Integral/Withdraw")
    suspend fun requestWithdraw(@Field("money") money: Double): BaseResp<Any>

    /**
     * Points to exchange, sent as a whole number.
     */
    @FormUrlEncoded
    @POST("Integral/ExchangeGold")
    suspend fun requestExchangeGold(@Field("marks") marks: Int): BaseResp<Any>

    /** type 1 income, 2 expense; pages from 1. */
    @FormUrlEncoded
    @POST("Integral/GetRecordList")
    suspend fun requestGetRecordList(
        @Field("type") type: Int, @Field("pageIndex") pageIndex: Int, @Field("pageSize") pageSize: Int
    ): BaseResp<MutableList<IntegralRecordBean>>
}
