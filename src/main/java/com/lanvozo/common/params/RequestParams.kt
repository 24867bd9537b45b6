package com.lanvozo.common.params

import com.google.gson.Gson
import com.lanvozo.common.network.JSON
import okhttp3.RequestBody
import okio.BufferedSink

/** A request's parameters sent as its JSON body. */
class RequestParams(private val params: Any) : RequestBody() {
    override fun contentType() = JSON

    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(Gson().toJson(params))
    }
}
