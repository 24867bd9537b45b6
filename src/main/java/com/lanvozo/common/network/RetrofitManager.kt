/*
 * Builds one shared Retrofit instance on demand and hands out services from it, rebuilding it when
 * the backend address setting changes.
 */
package com.lanvozo.common.network

import com.lanvozo.common.network.cache.CacheInterceptor
import com.lanvozo.common.network.config.NetWorkConstants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** The backend's Retrofit services, on [NetWorkConstants.HTTP_HOST] with the signed headers and the cache. */
object RetrofitManager {
    private var host: String? = null
    private var retrofit: Retrofit? = null

    @Synchronized
    fun <T> getService(service: Class<T>): T {
        // HTTP_HOST is a mutable setting, so a changed host discards the old client; services
        // created earlier keep the old address.
        if (retrofit == null || host != NetWorkConstants.HTTP_HOST) {
            host = NetWorkConstants.HTTP_HOST
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(RequestHeaderInterceptor())
                .addInterceptor(CacheInterceptor())
                .build()
            // Retrofit needs the base URL to end with a slash.
            retrofit = Retrofit.Builder().baseUrl(NetWorkConstants.HTTP_HOST).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build()
        }
        return retrofit!!.create(service)
    }
}
