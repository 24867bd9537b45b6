/*
 * Serves /User/UserMsgDetailV3Equal requests from an in-memory map for up to seven minutes and
 * passes every other request straight through. intercept keys each matching request by an MD5 of
 * its URL and body. A fresh entry yields a synthetic 200 response. Otherwise it calls the network,
 * stores the body if it reports code 200, and rebuilds the response around the bytes it read. The
 * map lives as long as this interceptor instance, and a stale entry is removed only when a later
 * lookup for the same key finds it.
 */
package com.lanvozo.common.network.cache

import com.lanvozo.common.utils.TimeUtils
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class CacheInterceptor : Interceptor {
    /**
     * 7 minutes is 420000 ms, the longest age at which an entry is still served.
     */
    private val cacheDuration = TimeUnit.MINUTES.toMillis(7)
    private val cache = ConcurrentHashMap<String, CachedResponse>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return when {
            // Only the message detail endpoint is served from the in-memory cache
            request.url.toString().contains("/User/UserMsgDetailV3Equal") -> {
                val cacheKey = generateCacheKey(request)
                val cachedResponse: CachedResponse? = cache[cacheKey]
                if (cachedResponse != null && isCacheValid(cachedResponse.timestamp) && isCacheableResponse(cachedResponse.body)) {
                    println("CacheInterceptor-- 1  timestamp: ${TimeUtils.getRecentTimeSpanByNow(cachedResponse.timestamp)}  cachedResponse:${cachedResponse} ")
                    // Built anew from the stored bytes on each hit, since a ResponseBody can be
                    // read only once.
                    val responseBody = ResponseBody.create(cachedResponse.contentType, cachedResponse.body)
                    // Only request, protocol, code, message and body are set, so the network
                    // response's headers are not reproduced.
                    return Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(200)
                        .message("OK")
                        .body(responseBody)
                        .build()
                } else {
                    // If the refetched body isn't cacheable, the key stays absent and the next
                    // call goes to the network again.
                    cache.remove(cacheKey)
                    println("CacheInterceptor-- 2  重新请求")
                    val response = chain.proceed(request)
                    // Reads the whole body into memory; a null body becomes an empty array, which
                    // is never cached.
                    val responseBody = response.body?.bytes() ?: byteArrayOf()
                    if (isCacheableResponse(responseBody)) {
                        // Timestamped when the response arrives, so the seven-minute window counts
                        // from then.
                        cache[cacheKey] =
                            CachedResponse(responseBody, response.body?.contentType(), System.currentTimeMillis())
                    }
                    // The original body has been consumed, so a fresh one is attached
                    val responseBodyNew = ResponseBody.create(response.body?.contentType(), responseBody)
                    return response.newBuilder().body(responseBodyNew).build()
                }
            }
            else -> chain.proceed(request)
        }
    }

    /**
     * Requests share a key only when URL and body text both match, e.g. one URL with bodies a=1
     * and a=2 gives two keys.
     */
    private fun generateCacheKey(request: Request): String {
        val url = request.url.toString()
        // A missing body, or one that fails to serialize, counts as empty, so the key hashes
        // "url|".
        val body = request.body?.let { bodyToString(it) } ?: ""
        return md5("$url|$body")
    }

    private fun bodyToString(body: RequestBody): String {
        return try {
            val buffer = Buffer()
            // Writing into an okio Buffer copies the body locally, then it is decoded as UTF-8.
            body.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: IOException) {
            ""
        }
    }

    /**
     * Each digest byte becomes two lowercase hex digits, giving a 32-character key.
     */
    private fun md5(value: String) = MessageDigest.getInstance("MD5")
        .digest(value.toByteArray())
        .joinToString("") { "%02x".format(it) }

    private fun isCacheValid(timestamp: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // Inclusive bound: an entry exactly 420000 ms old is still valid.
        return (currentTime - timestamp) <= cacheDuration
    }

    // Only non-empty bodies reporting "code":200 are worth caching
    private fun isCacheableResponse(body: ByteArray): Boolean {
        if (body.isEmpty()) return false
        // Whitespace is stripped so "code" : 200 also matches; the substring test also accepts it
        // inside a nested object.
        val jsonString = String(body).filterNot { it.isWhitespace() }
        return jsonString.contains("\"code\":200")
    }
}
