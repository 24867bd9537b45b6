/*
 * Retrofit declarations of the message module's suspend endpoints, each answering with a BaseResp
 * around its bean. The call-billing methods post a whole RequestParams as the body and get a
 * CallHeartBeatBean back. QueryMsgCount sends nothing, and the others send form-encoded fields.
 */
package com.lanvozo.message.api

import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.params.RequestParams
import com.lanvozo.message.bean.AVFitBean
import com.lanvozo.message.bean.CallHeartBeatBean
import com.lanvozo.message.bean.CallRoomBean
import com.lanvozo.message.bean.ChatBeforeSendMsgFeeBean
import com.lanvozo.message.bean.MessageCountBean
import com.lanvozo.message.bean.SweetCardBean
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MessageApi {
    @POST("Message/QueryMsgCount")
    suspend fun requestQueryMsgCount(): BaseResp<MessageCountBean>

    /**
     * DeductFee, HeartBeat, HeartBeatPreferential and CheckDeductFee share this body-and-result
     * shape; only the path tells them apart.
     */
    @POST("Call/DeductFee")
    suspend fun requestDeduckFee(@Body params: RequestParams): BaseResp<CallHeartBeatBean>

    @POST("Call/HeartBeat")
    suspend fun requestCallHeartBeat(@Body params: RequestParams): BaseResp<CallHeartBeatBean>

    @POST("Call/HeartBeatPreferential")
    suspend fun requestCallHeartBeatPreferential(@Body params: RequestParams): BaseResp<CallHeartBeatBean>

    @POST("Call/CheckDeductFee")
    suspend fun requestCheckDeduckFee(@Body params: RequestParams): BaseResp<CallHeartBeatBean>

    /**
     * All six fields are sent as integers, and the answer wraps a room id in a CallRoomBean.
     */
    @FormUrlEncoded
    @POST("Call/CreateRoom")
    suspend fun requestCreateRoomEvent(
        @Field("userId") userId: Int,
        @Field("cardCount") cardCount: Int,
        @Field("roomType") roomType: Int,
        @Field("toUserId") toUserId: Int,
        @Field("roomId") roomId: Int,
        @Field("preferential") preferential: Int
    ): BaseResp<CallRoomBean>

    /**
     * Takes the room id as a String, unlike the Int roomId of CreateRoom, and answers with a bare
     * Long.
     */
    @FormUrlEncoded
    @POST("Call/RoomTime")
    suspend fun requestGetCallRoomTime(@Field("roomId") roomId: String): BaseResp<Long>

    /** Settles a chat message before it is sent; type 1 text, 2 emoji, 3 image, 4 voice. */
    @FormUrlEncoded
    @POST("Chat/BeforeSendMsgFee")
    suspend fun requestChatBeforeSendMsgFee(@Field("toUserId") toUserId: Int, @Field("type") type: Int): BaseResp<ChatBeforeSendMsgFeeBean>

    @FormUrlEncoded
    @POST("Chat/FeeSendPhoneMsg")
    suspend fun requestFeeSendPhoneMsg(@Field("toUserId") toUserId: Int, @Field("content") content: String): BaseResp<DataBean>

    @FormUrlEncoded
    @POST("Chat/SweetCardOffer")
    suspend fun requestSweetCardOffer(@Field("toUserId") toUserId: Int): BaseResp<SweetCardBean>

    @FormUrlEncoded
    @POST("Chat/GiveSweetCard")
    suspend fun requestGiveSweetCard(@Field("toUserId") toUserId: Int, @Field("reduce") reduce: Int): BaseResp<DataBean>

    /**
     * Sends the order number as a string. The payload type is left open as Any.
     */
    @FormUrlEncoded
    @POST("Gift/PassPreGiftOrder")
    suspend fun requestPassPreGiftOrder(@Field("orderNo") orderNo: String): BaseResp<Any>

    /**
     * Sends one integer type and answers with the AVFitBean of the matched user.
     */
    @FormUrlEncoded
    @POST("Call/QuickMatch")
    suspend fun requestAVFit(@Field("type") type: Int): BaseResp<AVFitBean>
}
