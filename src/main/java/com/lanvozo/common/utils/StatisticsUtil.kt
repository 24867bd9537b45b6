package com.lanvozo.common.utils

import org.json.JSONObject

/** Click statistics: there is no statistics service here, so they go to the log. */
object StatisticsUtil {
    @JvmStatic
    fun uploadCLickCounts(event: String, detail: JSONObject) {
        loge("statistics", "$event $detail")
    }

    @JvmStatic
    fun uploadCLickDetail(detail: JSONObject) {
        loge("statistics", detail.toString())
    }
}
