/*
 * Declares the login endpoints as Retrofit suspend calls. Each posts to a path relative to the
 * client's base URL and returns a BaseResp around the login result.
 */
package com.lanvozo.login.api

import com.lanvozo.common.bean.LoginInfoBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.params.RequestParams
import com.lanvozo.login.bean.ThirdPartyLoginBean
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi {
    /**
     * Sends mobile, code and invite code as form fields.
     */
    @FormUrlEncoded
    @POST("User/Login")
    suspend fun requestLogin(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("inviteCode") inviteCode: String
    ): BaseResp<LoginInfoBean>

    /**
     * Sends a token and a carrier in place of a mobile and code.
     */
    @FormUrlEncoded
    @POST("User/OneClickLogin")
    suspend fun requestLoginTokenVerify(
        @Field("token") token: String,
        @Field("carrier") carrier: String,
        @Field("inviteCode") inviteCode: String
    ): BaseResp<LoginInfoBean>

    @FormUrlEncoded
    @POST("User/WeChatLogin")
    suspend fun requestWeChatLoginNew(@Field("code") code: String): BaseResp<LoginInfoBean>

    /**
     * Returns ThirdPartyLoginBean instead, whose isFirst tells whether the account must be bound
     * first.
     */
    @FormUrlEncoded
    @POST("User/ThirdLogin")
    suspend fun requestThirdLogin(@Field("thirdType") thirdType: Int, @Field("thirdId") thirdId: String): BaseResp<ThirdPartyLoginBean>

    /**
     * The only call without FormUrlEncoded: the RequestParams go as the request body.
     */
    @POST("User/BindAccount")
    suspend fun requestBindAccount(@Body params: RequestParams): BaseResp<LoginInfoBean>

    /**
     * Sends sex, nickname and age together with the invite code.
     */
    @FormUrlEncoded
    @POST("User/PerfectData")
    suspend fun requestPerfectData(
        @Field("sex") sex: Int,
        @Field("nickName") nickName: String,
        @Field("age") age: Int,
        @Field("inviteCode") inviteCode: String
    ): BaseResp<LoginInfoBean>
}
