package com.lanvozo.common.api

import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.Result
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.bean.UserOnlineStateInfoBean
import com.lanvozo.common.network.BaseResp
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApi {
    @POST("User/MyInfo")
    suspend fun requestGetMyInfo(): BaseResp<MyInfoBean>

    @FormUrlEncoded
    @POST("User/GetUserOnlineList")
    suspend fun requestGetUserOnlineList(@Field("userIds") userIds: String): BaseResp<MutableList<UserOnlineStateInfoBean>>

    @FormUrlEncoded
    @POST("User/SetToItsHide")
    suspend fun requestSetToItsHide(@Field("userId") userId: Int, @Field("toUserId") toUserId: Int, @Field("type") type: Int): BaseResp<Result>

    @FormUrlEncoded
    @POST("User/GetUserDetail")
    suspend fun requestGetUserDetail(@Field("userId") userId: Int): BaseResp<UserBean>
}
