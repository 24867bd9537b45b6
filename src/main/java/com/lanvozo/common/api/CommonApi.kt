package com.lanvozo.common.api

import com.lanvozo.common.bean.AVDialBean
import com.lanvozo.common.bean.BannerListBean
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.SayHiTaskBean
import com.lanvozo.common.bean.SubPayBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.params.RequestParams
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApi {
    @POST("User/MyInfo")
    suspend fun requestGetMyInfo(): BaseResp<MyInfoBean>

    @FormUrlEncoded
    @POST("Common/BannerList")
    suspend fun requestGetBannerList(@Field("type") type: Int): BaseResp<MutableList<BannerListBean>>

    @FormUrlEncoded
    @POST("Task/ManSayHello")
    suspend fun requestManSayHello(@Field("userId") userId: Int): BaseResp<SayHiTaskBean>

    @FormUrlEncoded
    @POST("Task/SayHello")
    suspend fun requestSayHello(@Field("userId") userId: Int): BaseResp<SayHiTaskBean>

    @FormUrlEncoded
    @POST("Call/AVDialC2CPreferential")
    suspend fun requestAVDialC2CPreferential(@Field("userId") userId: Int, @Field("callType") callType: Int): BaseResp<AVDialBean>

    @POST("Wallet/CheckBalanceGold")
    suspend fun requestCheckBalanceGold(): BaseResp<DataBean>

    @FormUrlEncoded
    @POST("Wallet/GoldQueryList")
    suspend fun requestGoldQueryList(@Field("type") type: Int): BaseResp<MutableList<GoldSetMealItemBean>>

    @FormUrlEncoded
    @POST("Wallet/CreateOrder")
    suspend fun requestWalletCreateOrder(@Field("id") id: Int, @Field("payType") payType: Int): BaseResp<DataBean>

    @POST("Pay/SubPay")
    suspend fun requestSubPay(@Body params: RequestParams): BaseResp<SubPayBean>
}
