/*
 * Turns tip or invite-gift details into a JSON string and wraps it with sender, receiver and a
 * summary in a Tip. The Tip is posted to Im/SendTip from a coroutine on the IO dispatcher. Only
 * tips take a callback; it runs on the main thread with the server's success flag and a message.
 */
package com.lanvozo.common.utils

import com.google.gson.Gson
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.params.RequestParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Tips and invite gifts in a chat, sent by the server (IM REST on behalf of [from]) so that a tip can also appear
 * as coming from the other user. The message is IM custom data with businessID "tip" or "invite_gift".
 */
object IMTipSender {
    interface Api {
        @POST("Im/SendTip")
        suspend fun send(@Body params: RequestParams): BaseResp<DataBean>
    }

    /**
     * description is the summary sent with the payload: the tip text itself, or the gift name
     * after a fixed prefix.
     */
    data class Tip(val from: String, val to: String, val data: String, val description: String)

    fun sendChatTip(
        from: String, to: String, msg: String, type: String, giftName: String?, giftNumber: Int,
        callback: ((Boolean, String?) -> Unit)?, id: String?, name: String?, lv: String, cp: String?
    ) {
        /**
         * giftNumber goes in as a JSON number here, while sendInviteGift sends every gift field as
         * text.
         */
        val data = mapOf(
            "businessID" to "tip", "type" to type, "text" to msg, "giftName" to giftName, "giftNumber" to giftNumber,
            "cloud" to mapOf("id" to id, "name" to name, "lv" to lv, "cp" to cp)
        )
        send(Tip(from, to, Gson().toJson(data), msg), callback)
    }

    fun sendChatTip(from: String, to: String, msg: String, type: String, callback: (Boolean, String?) -> Unit) =
        sendChatTip(from, to, msg, type, null, 0, callback, null, null, "", null)

    fun sendInviteGift(
        from: String, to: String, giftId: Int, giftType: String, giftName: String, giftAnimation: String, giftImage: String,
        giftNumber: Int, giftGold: String, giftAmt: String, sendUserId: String, orderNo: String,
        id: String?, name: String?, lv: String, cp: String?
    ) {
        val data = mapOf(
            "businessID" to "invite_gift", "giftId" to giftId.toString(), "giftType" to giftType, "giftName" to giftName,
            "giftAnimation" to giftAnimation, "giftImage" to giftImage, "giftNumber" to giftNumber.toString(),
            "giftGold" to giftGold, "giftAmt" to giftAmt, "sendUserId" to sendUserId, "orderNo" to orderNo,
            "cloud" to mapOf("id" to id, "name" to name, "lv" to lv, "cp" to cp)
        )
        // No callback is passed, so the caller never learns how an invite-gift send ended.
        send(Tip(from, to, Gson().toJson(data), "[邀请送礼]$giftName"), null)
    }

    private fun send(tip: Tip, callback: ((Boolean, String?) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            // A network or parsing exception is caught and becomes a failed result instead of
            // ending the coroutine.
            val result = runCatching { RetrofitManager.getService(Api::class.java).send(RequestParams(tip)) }
            val ok = result.getOrNull()?.isSuccess == true
            // The server's msg comes first; after an exception its message is passed, which may be
            // null.
            val msg = result.getOrNull()?.msg ?: result.exceptionOrNull()?.message
            withContext(Dispatchers.Main) { callback?.invoke(ok, msg) }
        }
    }
}
