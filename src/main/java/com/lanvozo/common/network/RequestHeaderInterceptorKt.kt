@file:JvmName("RequestHeaderInterceptorKt")

package com.lanvozo.common.network

import okhttp3.MediaType.Companion.toMediaTypeOrNull

internal const val tag = "http_request"

internal val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
