/*
 * Holds one response's bytes, its content type and its storage time in epoch milliseconds for
 * CacheInterceptor.
 */
package com.lanvozo.common.network.cache

import okhttp3.MediaType

data class CachedResponse(
    val body: ByteArray,
    val contentType: MediaType?,
    val timestamp: Long
)
