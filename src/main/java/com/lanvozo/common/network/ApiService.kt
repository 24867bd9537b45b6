package com.lanvozo.common.network

import com.lanvozo.common.bean.VivoOaidBean
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** Requests to the map and ad servers (WebClient, WebHaveHeadClient) and the vivo conversion server. */
interface ApiService {
    @POST("openapi/v1/advertiser/behavior/upload")
    suspend fun uploadVivoBehavior(
        @Query("access_token") token: String,
        @Query("timestamp") timestamp: Long,
        @Query("nonce") nonce: String,
        @Body params: VivoOaidParams
    ): VivoOaidBean
}
