/*
 * Checks RequestHeaderInterceptor by passing requests through an OkHttp client whose second
 * interceptor captures the rewritten request and answers with an empty JSON body, so nothing
 * reaches the network. The assertions pin the tenant and token headers, the MD5 sign over the sent
 * headers, the form body turned into JSON, and the method rewrite for forms.
 */
package com.lanvozo.common.network

import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.md5
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestHeaderInterceptorTest {

    private fun send(request: Request): Request {
        var seen: Request? = null
        // Interceptors run in the order they were added, so the captured request is exactly what
        // RequestHeaderInterceptor passed on, and the fake response ends the chain there.
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestHeaderInterceptor())
            .addInterceptor(Interceptor { chain ->
                seen = chain.request()
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("{}".toResponseBody()).build()
            }).build()
        // The response is closed straight away because only the captured request is checked.
        client.newCall(request).execute().close()
        return seen!!
    }

    @Test
    fun signsEveryRequestAndSendsFormsAsJson() {
        SpUtils.put("token", "tok")
        val form = FormBody.Builder().add("mobile", "13800000000").add("code", "1234").build()
        val sent = send(Request.Builder().url("http://localhost/User/Login").post(form).build())

        assertEquals("20230803", sent.header("TenantId"))
        assertEquals("tok", sent.header("token"))
        // The sign is rebuilt from the headers that were actually sent. This pins the field order
        // and the fixed values (version 328, source, signtype, the AES key) without knowing the
        // random timestamp, string or device fields.
        val expected = ("token=tok&timestamp=${sent.header("timestamp")}&randomstr=${sent.header("randomstr")}" +
            "&version=328&source=Android&deviceversion=${sent.header("deviceversion")}" +
            "&devicename=${sent.header("devicename")}&deviceid=${sent.header("deviceid")}&signtype=aes" +
            "&key=${NetWorkConstants.AES_KEY}").md5()
        assertEquals(expected, sent.header("sign"))
        // The random string is always 15 characters long.
        assertEquals(15, sent.header("randomstr")!!.length)
        assertEquals("POST", sent.method)
        // The form fields come back as a JSON object, which shows the interceptor replaced the
        // form body.
        val body = JSONObject(Buffer().also { sent.body!!.writeTo(it) }.readUtf8())
        assertEquals("13800000000", body.getString("mobile"))
        assertEquals("1234", body.getString("code"))

        // a form sent with another method goes out as PUT; no token means the word "null"
        SpUtils.remove("token")
        // A form sent with PATCH is checked below to leave as PUT, and a removed token to travel
        // as the text null.
        val other = send(Request.Builder().url("http://localhost/x").patch(form).build())
        assertEquals("PUT", other.method)
        assertEquals("null", other.header("token"))
    }
}
