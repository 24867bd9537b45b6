/*
 * Builds and caches one Retrofit ApiService against NetWorkConstants.HEYTAP_HOST, with Gson
 * conversion and the same double-checked pattern as WebClient.
 */
package com.lanvozo.common.network

import com.lanvozo.common.network.config.NetWorkConstants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object WebHaveHeadClient {
    private val BASE_URL get() = NetWorkConstants.HEYTAP_HOST
    private var apiService: ApiService? = null

    fun getInstance(): ApiService =
        apiService ?: synchronized(ApiService::class.java) {
            // Checked again inside the lock so a thread that waited reuses the instance built
            // before it got in.
            apiService ?: Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java).apply { apiService = this }
        }


}
