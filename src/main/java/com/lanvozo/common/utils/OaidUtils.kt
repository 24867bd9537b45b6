/*
 * Stores the advertising id and sends conversion events to the vivo marketing server. Each public
 * report method picks the identifier type and value, OAID or IMEI; the V2 forms add requestId and
 * creativeId from a VivoMarketBean. report packs one event with the current time and the money
 * passed through extParamData. It uploads the event from a GlobalScope coroutine on the IO
 * dispatcher, and the outcome only reaches the log.
 */
package com.lanvozo.common.utils

import android.content.Context
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.lanvozo.common.bean.VivoMarketBean
import com.lanvozo.common.config.ReportConfig
import com.lanvozo.common.network.ApiService
import com.lanvozo.common.network.VivoDataBean
import com.lanvozo.common.network.VivoOaidParams
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.network.extParamData
import com.lanvozo.common.support.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OaidUtils {
    /** Reads the advertising id the identifier SDK holds into [Constants.oaid]. */
    @JvmStatic
    fun getOaid(context: Context) {
        // A null from the SDK is stored as an empty string.
        Constants.oaid = DeviceIdentifier.getOAID(context) ?: ""
    }

    /** Conversion reports to the vivo server: dataType 1 pay (moneyValue), 2 register, else activation. */
    fun toVivoOaid(token: String, dataType: Int, moneyValue: String) = report(token, "OAID", Constants.oaid, "", "", dataType, moneyValue)

    fun toVivoImei(token: String, dataType: Int, moneyValue: String) = report(token, "IMEI", Constants.imei, "", "", dataType, moneyValue)

    fun toVivoOaidV2(bean: VivoMarketBean, dataType: Int, moneyValue: String) =
        report(bean.token, "OAID", Constants.oaid, bean.requestId, bean.creativeId, dataType, moneyValue)

    fun toVivoImeiV2(bean: VivoMarketBean, dataType: Int, moneyValue: String) =
        report(bean.token, "IMEI", Constants.imei, bean.requestId, bean.creativeId, dataType, moneyValue)

    private fun report(token: String, idType: String, id: String, requestId: String?, creativeId: String?, dataType: Int, money: String) {
        // Any other dataType, such as 0 or 3, is reported as ACTIVATION.
        val cvType = when (dataType) { 1 -> "PAY"; 2 -> "REGISTER"; else -> "ACTIVATION" }
        val data = VivoDataBean(idType, id, requestId ?: "", creativeId ?: "", cvType, System.currentTimeMillis(), extParamData(money))
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // A new Retrofit instance and service are built for every report.
                val service = Retrofit.Builder().baseUrl(NetWorkConstants.VIVO_HOST)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
                // The timestamp is read again here, after the event time in data, and is sent with
                // randomString(16).
                val res = service.uploadVivoBehavior(token, System.currentTimeMillis(), randomString(16),
                    VivoOaidParams(ReportConfig.Vivo.SRC_ID, listOf(data)))
                logd("vivo", "$cvType report: ${res.code} ${res.message}")
            } catch (e: Exception) {
                loge("vivo", "$cvType report failed: $e")
            }
        }
    }
}
