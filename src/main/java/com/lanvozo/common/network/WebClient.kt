/*
 * Lazily builds one shared Retrofit ApiService with Gson conversion against
 * NetWorkConstants.AMAP_HOST, using double-checked locking in getInstance.
 */
package com.lanvozo.common.network

import com.lanvozo.common.network.config.NetWorkConstants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object WebClient {
    /**
     * A getter, so the host is read at build time, and only the first build uses it.
     */
    private val BASE_URL get() = NetWorkConstants.AMAP_HOST
    private var apiService: ApiService? = null

    fun getInstance(): ApiService =
        apiService ?: synchronized(ApiService::class.java) {
            apiService ?: Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java).apply { apiService = this }
        }


}
