/*
 * Sends one-off server requests from a singleton and handles their results, each call in its own
 * coroutine on the main dispatcher whose exceptions go to the shared print handler. finishTask
 * reports a finished task for the logged-in user and shows reward dialogs. Both vivo methods fetch
 * data and pass it to OaidUtils according to the identifier type PaidConversionPolicy picks from
 * Constants. requestDownload fetches an ad id, saves it and passes it to a callback. Every method
 * returns at once, so results reach the app only through dialogs, OaidUtils, SpUtils or the
 * callback.
 */
package com.lanvozo.common.network

import android.app.Activity
import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.base.BaseRepository
import com.lanvozo.common.bean.SignInBean
import com.lanvozo.common.callback.OnCommonCallBack2
import com.lanvozo.common.params.FinishTaskParams
import com.lanvozo.common.params.PlatformDownParams
import com.lanvozo.common.params.RequestParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.OaidUtils
import com.lanvozo.common.utils.PaidConversionPolicy
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.deviceBrand
import com.lanvozo.common.utils.deviceIds
import com.lanvozo.common.utils.deviceModel
import com.lanvozo.common.widget.LoadingDialog
import com.lanvozo.common.widget.dialog.SignPrizeDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object RequestUtils : BaseRepository() {

    // A failed request is printed; it does not end the app.
    private val printError = CoroutineExceptionHandler { _, e -> e.printStackTrace() }

    fun finishTask(taskKey:String,activity: Activity) {
        // Each call has its own dialog, so the dismiss below acts on the dialog this call showed.
        val loadingDialog = LoadingDialog(activity, false, "加载中")
        GlobalScope.launch(Dispatchers.Main + printError){
            // The dialog is shown inside the coroutine, so it is already on the main thread before
            // the request starts.
            loadingDialog.showDialog(activity, false, "加载中")
            try {
                val mService: CommonApi = RetrofitManager.getService(CommonApi::class.java)
                val request=RequestParams(FinishTaskParams(loginInfo.userId,taskKey))
                val response = mService.requestFinishTask(request)
                // A null result shows nothing, and the finally block still dismisses the loading
                // dialog.
                response.result?.let { model ->
                    if (model.id!=0){
                        // The second SignInBean value comes from currencyType: 1 gives 11, 3 gives
                        // 12, and any other value gives 1. For example, currencyType 3 with
                        // rewardsGold 50 builds SignInBean(1, 12, 50).
                        SignPrizeDialog(activity,
                            SignInBean(1, when(model.currencyType){1->11;3->12;else->1},model.rewardsGold.toInt()), {
                            // a follow-up dialog shows the extra reward, if any
                            if (model.rewardType >= 1) {
                                // This dialog is built inside the first dialog's callback, so it
                                // appears only after that callback runs. It passes rewardType as
                                // the third value with 6 as the type.
                                SignPrizeDialog(activity,
                                    SignInBean(1, 6,model.rewardType), {}).show()
                            }
                        }).show()
                    }
                }
            } finally {
                // This is reached after the response has been handled and any reward dialog has
                // been shown, or after the request failed.
                loadingDialog.dismissDialog()
            }
        }
    }

    /**
     * 获取vivo平台token
     */
    fun getVivoToken(dataType: Int = 1, moneyValue: String) {
        // Channel 24 fetches from the _Flows endpoint. Every other channel uses
        // requestGetVivoToken, and both branches then handle the result the same way.
        if (Constants.channelCode == 24) {
            GlobalScope.launch(Dispatchers.Main + printError) {
                val mCommonService: CommonApi =
                    RetrofitManager.getService(CommonApi::class.java)
                val response = mCommonService.requestGetVivoToken_Flows()
                val vivoToken = response.result
                // A null result reports nothing.
                vivoToken?.let { bean ->
                    val type = PaidConversionPolicy.vivoIdentifierType(Constants.oaid, Constants.imei)
                    // Only OAID and IMEI lead to a report, and any other identifier type drops the
                    // fetched token without reporting.
                    when (type) {
                        PaidConversionPolicy.VivoIdentifierType.OAID -> {
                            OaidUtils.toVivoOaid(bean.data,  dataType, moneyValue)
                        }
                        PaidConversionPolicy.VivoIdentifierType.IMEI -> {
                            OaidUtils.toVivoImei(bean.data,  dataType, moneyValue)
                        }
                        else -> {}
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main + printError) {
                val mCommonService: CommonApi =
                    RetrofitManager.getService(CommonApi::class.java)
                val response = mCommonService.requestGetVivoToken()
                val vivoToken = response.result
                vivoToken?.let { bean ->
                    val type = PaidConversionPolicy.vivoIdentifierType(Constants.oaid, Constants.imei)
                    when (type) {
                        PaidConversionPolicy.VivoIdentifierType.OAID -> {
                            OaidUtils.toVivoOaid(bean.data, dataType, moneyValue)
                        }
                        PaidConversionPolicy.VivoIdentifierType.IMEI -> {
                            OaidUtils.toVivoImei(bean.data,  dataType, moneyValue)
                        }
                        else -> {}
                    }
                }
            }
        }

    }

    /**
     * 获取vivo上报信息参数
     */
    fun getVivoTokenV2(dataType: Int = 1, moneyValue: String) {
        // Unlike getVivoToken, this passes the whole fetched bean to OaidUtils instead of its data
        // field, and it does the same for every channel.
        GlobalScope.launch(Dispatchers.Main + printError) {
            val mCommonService: CommonApi =
                RetrofitManager.getService(CommonApi::class.java)
            val response = mCommonService.GetVivoMarket()
            val vivoMarket = response.result
            vivoMarket?.let { bean ->
                val type = PaidConversionPolicy.vivoIdentifierType(Constants.oaid, Constants.imei)
                when (type) {
                    PaidConversionPolicy.VivoIdentifierType.OAID -> {
                        OaidUtils.toVivoOaidV2(bean,dataType,moneyValue)
                    }
                    PaidConversionPolicy.VivoIdentifierType.IMEI -> {
                        OaidUtils.toVivoImeiV2(bean, dataType, moneyValue)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * 请求平台下载信息
     */
    fun requestDownload(callBack: OnCommonCallBack2?=null) {
        GlobalScope.launch(Dispatchers.Main + printError) {
            val mCommonService: CommonApi =
                RetrofitManager.getService(CommonApi::class.java)
            val request = RequestParams(PlatformDownParams(deviceIds, Constants.channelCode, "", deviceBrand, deviceModel))
            val response = mCommonService.requestDownload(request)
            val data = response.result
            // A null result leaves the callback uncalled and stores nothing.
            data?.let { bean ->
                var adId = 0L
                try {
                    // A null data field counts as "0", so it is saved and passed on as 0. A
                    // numeric string such as "123" gives 123.
                    adId = (data.data ?: "0").toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A non-numeric string such as "abc" lands here, and the check below then
                    // skips both the save and the callback.
                    adId = -10086
                }
                println("ovtag--- requestDownload adidValue: $adId")
                if (adId != -10086L) {
                    // The value is saved whenever parsing succeeds, even when no callback was
                    // given.
                    SpUtils.put("oppo_adId", adId)
                    // The callback gets null for its first two arguments and the parsed id as the
                    // third.
                    callBack?.onAchieve(null, null, adId)
                }
            }
        }
    }

}
