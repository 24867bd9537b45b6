package com.lanvozo.common.utils

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.lanvozo.common.bean.SubPayBean
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Hands a prepaid order to WeChat; when WeChat cannot take it, "payFail" follows at once. */
fun wxPay(context: Context, partnerid: String, prepayid: String, noncestr: String, timestamp: String, sign: String) {
    val req = PayReq()
    req.appId = "YOUR_WECHAT_APP_ID"
    req.partnerId = partnerid
    req.prepayId = prepayid
    req.nonceStr = noncestr
    req.timeStamp = timestamp
    req.packageValue = "Sign=WXPay"
    req.sign = sign
    if (!WXAPIFactory.createWXAPI(context, req.appId).sendReq(req)) LiveEventBus.get<Any>("payFail").post(null)
}

/** Pays a prepaid order the chosen way: Alipay (payType 2), else WeChat. */
fun payOrder(activity: Activity, payType: Int, pay: SubPayBean) {
    if (payType == 2) alipayPay(activity, pay.body)
    else wxPay(activity, pay.partnerid, pay.prepayid, pay.noncestr, pay.timestamp, pay.sign)
}

/** Pays an Alipay order off the main thread: "paySuccess" on status 9000, else "payFail". */
fun alipayPay(activity: Activity, body: String) {
    Thread {
        val paid = PayTask(activity).payV2(body, true)["resultStatus"] == "9000"
        LiveEventBus.get<Any>(if (paid) "paySuccess" else "payFail").post(null)
    }.start()
}
