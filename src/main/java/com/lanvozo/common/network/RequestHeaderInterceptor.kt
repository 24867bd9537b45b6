/*
 * Rewrites each request passing through this OkHttp interceptor before it is sent. The original
 * headers are copied and extended with a token, timestamp, random string, device fields and an MD5
 * sign, and fixed tenant and content headers are set on top. A form body, if present, is
 * re-encoded as a JSON object. intercept drives the flow: it calls decorateHeaders first, calls
 * decorateBodys only for form bodies, and then hands the rebuilt request down the chain.
 */
package com.lanvozo.common.network

import android.text.TextUtils

import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.getDeviceIds
import com.lanvozo.common.utils.getSystemDevice
import com.lanvozo.common.utils.getSystemVersion
import com.lanvozo.common.utils.IpUtils
import com.lanvozo.common.utils.logd
import com.lanvozo.common.utils.md5
import com.lanvozo.common.utils.randomString
import com.lanvozo.common.utils.RSAUtil
import com.lanvozo.common.utils.SpUtils

import org.json.JSONObject

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.Response

internal const val tag = "http_request"

internal val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

/**
 *  Description:添加请求头拦截器
 */
class RequestHeaderInterceptor : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logd(tag, "[" + request.method + "]" + request.url.toString())
        val builder = request.newBuilder()
        val headers: Headers = decorateHeaders(request.headers)
        // builder.headers replaces the whole header set, so these fixed headers must be set after
        // it; header() also overwrites any same-named value copied from the original.
        builder.headers(headers)
            .header("TenantId", "20230803")
            .header("Content-Encoding", "gzip")
            .header("Content-Type", "application/json; charset=utf-8")
        // Only form bodies are converted, and other bodies pass through as they are. A POST form
        // stays POST, while any other method carrying a form body is rebuilt with put.
        if (request.body is FormBody) {
            if ("POST" == request.method) {
                builder.post(this.decorateBodys(request.body as FormBody))
            } else {
                builder.put(this.decorateBodys(request.body as FormBody))
            }
        }
        return chain.proceed(builder.build())
    }

    private fun decorateHeaders(headers: Headers): Headers {
        val headersBuilder = Headers.Builder()

        val aesKey = NetWorkConstants.PARAMS_AES_KEY.toByteArray()
        //使用RSA加密
        val data = RSAUtil.encryptDataByPublicKey(
            aesKey,
            RSAUtil.keyStrToPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDeoGsmwg6Mk5ZHEfi9g7yv0+kQl6BxmF68rvpVKpTRxYhaDiHy0ym4Fta4mdv6IjOsvdsuFsf/4udoOxp3pJuOY/gPVIAZukpO9Z/TlL7ujyFLC9xvz+1NHHh+WONj3ObAqtybBHDsEkSSBY9+OenEzqKx/kVT4XnzP0NL3QavSQIDAQAB")
        )

        // names() is a set and headers[name] returns the last value, so a header repeated in the
        // original keeps only its last value.
        var names = headers.names()
        for (name in names) {
            val value = headers[name] ?: continue
            headersBuilder.add(name, value)
        }
        // A missing token falls back to the text "null", and that same text is then used in the
        // sign string.
        val tocken = SpUtils.getString("token", "null") ?: "null"
        headersBuilder.add("token", tocken)
        val timestamp = System.currentTimeMillis().toString()
        headersBuilder.add(
            "timestamp",
            timestamp
        )
        val randomstr = randomString(15)
        headersBuilder.add("randomstr", randomstr)
        headersBuilder.add("version", "328")
        headersBuilder.add("source", "Android")
        headersBuilder.add("deviceversion", getSystemVersion())
        headersBuilder.add("devicename", getSystemDevice())

        // TextUtils.isEmpty covers both null and empty, so the header and the sign always carry a
        // value.
        val deviceId =
            if (TextUtils.isEmpty(getDeviceIds())) "null" else getDeviceIds()
        headersBuilder.add("deviceid", deviceId)
        headersBuilder.add("signtype", "aes")
        headersBuilder.add("uaInfo", IpUtils.getUa())

        // The timestamp, randomstr, token and deviceId captured above are reused here, so the
        // signed values match the headers actually sent.
        val sign =
                        "token=$tocken&timestamp=$timestamp&randomstr=$randomstr&version=328&source=Android&deviceversion=${getSystemVersion()}&devicename=${getSystemDevice()}&deviceid=$deviceId&signtype=aes&key=${NetWorkConstants.AES_KEY}"
        val sign2 = sign.md5()
        headersBuilder.add("sign", sign2)
        DemoLog.d(
            "RetrofitManager",
            "md5-sign: $sign2"
        )
        logd("sign:  $sign2")
        //在请求头中附带渠道号
        headersBuilder.add("channelCode", Constants.channelCode.toString())

        return headersBuilder.build()
    }

    private fun decorateBodys(formBody: FormBody): RequestBody {
        val js = JSONObject()
        // Each form field becomes a string property. JSONObject.put overwrites a repeated name, so
        // the last value wins.
        for (i in 0 until formBody.size) {
            js.put(formBody.name(i), formBody.value(i))
        }
        val json = js.toString()
        logd(tag, json)
        return RequestBody.create(JSON, json)
    }
}
