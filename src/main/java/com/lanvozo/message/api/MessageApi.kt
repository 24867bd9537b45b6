package com.lanvozo.message.api

import com.lanvozo.common.network.BaseResp
import com.lanvozo.message.bean.MessageCountBean
import retrofit2.http.POST

interface MessageApi {
    @POST("Message/QueryMsgCount")
    suspend fun requestQueryMsgCount(): BaseResp<MessageCountBean>
}
