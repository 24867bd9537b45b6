/*
 * Declares Retrofit suspend calls for calls and gifts: dial checks, call rooms, the partner's
 * data, gift orders and recharge orders. Each function posts form-encoded fields to a path under
 * the service's base URL and returns the body parsed as BaseResp of a bean. Retrofit builds the
 * implementation of the interface, and callers run the functions inside a coroutine.
 */
package com.lanvozo.common.api

import com.lanvozo.common.bean.AVDialBean
import com.lanvozo.common.bean.AvOrderInfoBean
import com.lanvozo.common.bean.CpBean
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.bean.NewGiveGiftBean
import com.lanvozo.common.bean.SubPayBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.message.bean.InviteGiftBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The common requests of calls: dial checks, call rooms, gifts in a call, the call partner's data. */
interface CallApi {
    @FormUrlEncoded
    @POST("Call/AVDial")
    suspend fun requestAVDial(@Field("type") type: Int): BaseResp<AVDialBean>

    @FormUrlEncoded
    @POST("Call/AVDialC2C")
    suspend fun requestAVDialC2C(@Field("userId") userId: Int, @Field("callType") callType: Int): BaseResp<AVDialBean>

    @FormUrlEncoded
    @POST("Call/RoomInfo")
    suspend fun getAvOrderInfo(@Field("roomId") roomId: Int): BaseResp<AvOrderInfoBean>

    @FormUrlEncoded
    @POST("Call/ChatVideo")
    suspend fun getChatVideoUrl(@Field("userId") userId: Int): BaseResp<DataBean>

    @FormUrlEncoded
    @POST("User/GetCp")
    suspend fun requestGetUserCP(@Field("userId") userId: Int): BaseResp<CpBean>

    @FormUrlEncoded
    @POST("User/HisPage")
    suspend fun requestGetHisPage(@Field("userId") userId: Int): BaseResp<UserBean>

    @FormUrlEncoded
    @POST("Gift/GiftList")
    suspend fun requestGetGiftConf(@Field("page") page: Int): BaseResp<List<GiftBean>>

    /**
     * gold goes as a Double and the other numbers as Int; Retrofit writes each field with its
     * string form, so 10.0 gold is sent as "10.0".
     */
    @FormUrlEncoded
    @POST("Gift/CreateGiftOrder")
    suspend fun requestCreateGiftOrder(
        @Field("userId") userId: Int, @Field("number") number: Int, @Field("gold") gold: Double,
        @Field("scene") scene: Int, @Field("giftId") giftId: Int, @Field("cardId") cardId: Int
    ): BaseResp<NewGiveGiftBean>

    @FormUrlEncoded
    @POST("Gift/InviteGift")
    suspend fun getSendInviteGiftNew(@Field("giftId") giftId: Int, @Field("number") number: Int): BaseResp<InviteGiftBean>

    @FormUrlEncoded
    @POST("Gift/SendInviteGift")
    suspend fun requestSendInviteGift(@Field("userId") userId: String, @Field("price") price: String, @Field("priceId") priceId: Int): BaseResp<DataBean>

    @FormUrlEncoded
    @POST("Wallet/CreateRechargeOrder")
    suspend fun createRechargeOrder(
        @Field("price") price: String, @Field("payType") payType: Int, @Field("type") type: Int, @Field("source") source: String,
        @Field("remark") remark: String?, @Field("saleType") saleType: Int, @Field("gold") gold: Int
    ): BaseResp<SubPayBean>
}
