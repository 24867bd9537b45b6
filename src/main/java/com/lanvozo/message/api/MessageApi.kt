package com.lanvozo.message.api

import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.message.bean.ChatBeforeSendMsgFeeBean
import com.lanvozo.message.bean.MessageCountBean
import com.lanvozo.message.bean.SweetCardBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MessageApi {
    @POST("Message/QueryMsgCount")
    suspend fun requestQueryMsgCount(): BaseResp<MessageCountBean>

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

    @FormUrlEncoded
    @POST("Gift/PassPreGiftOrder")
    suspend fun requestPassPreGiftOrder(@Field("orderNo") orderNo: String): BaseResp<DataBean>
}
