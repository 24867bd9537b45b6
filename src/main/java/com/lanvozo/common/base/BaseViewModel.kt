/*
 * Runs suspend network calls that return BaseResp and publishes each outcome to a LiveData holder
 * tagged with a DataState, so views can react by watching one value. The flow-based entry point
 * only tells loading, success, failure and error apart. The two try/catch entry points also act on
 * particular server codes: they log the chat SDK out, post bus events, show a punishment dialog or
 * toast messages. The caller picks the holder: a plain StateLiveData, or StateWithReuqestLiveData,
 * where the request object travels with the response. Every post goes through postValue, so these
 * suspend functions may be called from a coroutine on any dispatcher.
 */
package com.lanvozo.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.bean.DynamicItemBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.LoadingInfo
import com.lanvozo.common.bean.PunishBean
import com.lanvozo.common.bean.ResultWithRequestBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.common.network.net.StateWithReuqestLiveData
import com.lanvozo.common.params.GoldQueryListParams
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.setLogInfo
import com.lanvozo.common.utils.ActivityPageManager
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.utils.logd
import com.lanvozo.common.widget.dialog.PunishDialog
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart

/**
 * Subclasses call the execute methods from their own coroutines and hand over the LiveData their
 * views observe.
 */
open class BaseViewModel : ViewModel() {

    companion object {
        private const val TAG = "BaseViewModel"
    }

    val loadingLiveData: MutableLiveData<LoadingInfo> = MutableLiveData()

    //加载网络数据(带有监听器)
    suspend fun <T : Any> executeReqWithFlow(
            block: suspend () -> BaseResp<T>,
            stateLiveData: StateLiveData<T>,
    ) {
        // A blank response exists from the start so that onStart and catch have an object to tag
        // and post before, or without, block returning one.
        var response = BaseResp<T>()

        flow {
            // The captured var is reassigned on the IO dispatcher, so the collect step below posts
            // this same object, not the blank one.
            response = block()
            logd(TAG, "executeReqWithFlow: $response")
            // Only isSuccess decides here, so a successful call whose result is an empty list is
            // still tagged SUCCESS, unlike in executeResp.
            response.dataState = if (response.isSuccess()) DataState.STATE_SUCCESS else DataState.STATE_FAILED
            emit(response)
        }.flowOn(Dispatchers.IO)
                .onStart {
                    logd(TAG, "executeReqWithFlow:onStart")
                    // onStart runs before the flow body, so this marks the blank initial response
                    // as loading. The SUCCESS or FAILED post below carries the different object
                    // returned by block().
                    response.dataState = DataState.STATE_LOADING
                    stateLiveData.postValue(response)
                }.onEmpty {
                    logd(TAG, "executeReqWithFlow:onEmpty")
                    response.dataState = DataState.STATE_EMPTY
                    stateLiveData.postValue(response)
                }.catch {
                    // When block throws before returning, response is still the blank object, so
                    // the logged code and the posted error object are the defaults.
                    logd(TAG, "executeReqWithFlow:code  " + response.code)
                    it.printStackTrace()
                    response.dataState = DataState.STATE_ERROR
                    response.error = it
                    stateLiveData.postValue(response)
                }
                .collect {
                    logd(TAG, "executeReqWithFlow: collect")
                    // postValue hands the value to the main thread, and if the loading and final
                    // posts land before it runs, observers get only the last one.
                    stateLiveData.postValue(response)
                }
    }

    //加载网络数据
    suspend fun <T : Any> executeResp(
            block: suspend () -> BaseResp<T>,
            stateLiveData: StateLiveData<T>,
            isShowErrorMsg: Boolean = true,
            objRequest: Any? = null
    ) {
        // The blank response is what the finally block posts if block throws before returning.
        var response = BaseResp<T>()

        try {
            //请求
            logd(TAG, response.toString())
            // No dispatcher switch happens here, so block runs on whatever dispatcher the calling
            // coroutine uses.
            response = block()

            //获取结果
            if (response.isSuccess() && response.result != null && (response.result as? List<*>)?.size != 0) {
                response.dataState = DataState.STATE_SUCCESS
                stateLiveData.postValue(response)
                // The pay amount is saved only after the success value has been posted, so
                // observers may run before the saved value exists.
                if (objRequest != null && objRequest is SubPayParams) {//加钱包，直接设置下单总额
                    // The order amount is stored as a Float.
                    SpUtils.put("Order_Pay_Money", objRequest.amt.toFloat())
                }
                // For gold package queries of type 1, the first element is checked before the
                // unchecked cast, and PayAfterRegister is saved as "0" when any item has saleType
                // 3 and isShowSale 1, else "1". Example: items with saleType 1 and 3 (isShowSale
                // 1) give "0".
                if (objRequest != null && objRequest is GoldQueryListParams && objRequest.type == 1) {//金币套餐 判断是否有注册特惠
                    if ((response.result as MutableList<*>).size > 0 && (response.result as MutableList<*>)[0] is GoldSetMealItemBean) {
                        val goldSetMealItems = (response.result as MutableList<GoldSetMealItemBean>)
                        val isExistSaleType3 = goldSetMealItems.any { setMealItemBean ->
                            setMealItemBean.saleType == 3 && setMealItemBean.isShowSale == 1
                        }
                        // 根据是否存在特定条件的 bean，保存不同的结果
                        SpUtils.put("PayAfterRegister", if (isExistSaleType3) "0" else "1")
                    } else {
                        println("The list does not contain GoldSetMealItemBean instances.")
                    }
                }
            } else {
                // Server failures are routed by code. A success that was not handled above must
                // have a null result or an empty list and goes to the EMPTY branch.
                if (!response.isSuccess()) {
                    when (response.code) {
                        // This branch sets no dataState and posts nothing itself, so observers get
                        // only the finally post, carrying whatever dataState the returned response
                        // already had.
                        401, 10004 -> {//token过期 重新登陆
                            showToast(response.msg)
                            // logoutThen runs the action from both SDK callbacks, so the finish
                            // broadcast goes out whether the chat logout succeeds or fails.
                            logoutThen { LiveEventBus.get<Any>("finishAllActivity").post(null) }
                        }
                        20000 -> {//app更新
                            LiveEventBus.get<Any>("getVersion").post(null)
                            // The getVersion event is posted before the state change, so bus
                            // listeners and LiveData observers are not ordered against each other.
                            response.dataState = DataState.STATE_GET_VERSION
                            showToast(response.msg)
                            stateLiveData.postValue(response)
                        }
                        10007 -> {//动态违规封号
                            val currentActivity = ActivityPageManager.getInstance().currentActivity
                            // The dialog needs a live activity and a false
                            // Constants.showPunishDialog. This code only reads that flag, so a
                            // second 10007 response shows another dialog unless something else
                            // sets it.
                            if (currentActivity != null && !Constants.showPunishDialog) {
                                // For this code the msg field carries JSON for a PunishBean. If
                                // the parse throws, the catch block turns the call into
                                // STATE_ERROR.
                                val bean = Gson().fromJson(response.msg, PunishBean::class.java)
                                // The callback type picks the action: 1 opens customer service
                                // chat, 2 logs out and goes back to login, 4 opens the appeal
                                // screen with detailId, and any other type does nothing.
                                PunishDialog(currentActivity, bean) { type, detailId ->
                                    when (type) {
                                        1 -> {//联系客服
                                            val iwxapi = WXAPIFactory.createWXAPI(currentActivity, "YOUR_WECHAT_APP_ID")
                                            // The chat request is sent only if the installed
                                            // WeChat supports open customer service chat.
                                            // Otherwise type 1 does nothing.
                                            if (iwxapi.wxAppSupportAPI >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                                                val req = WXOpenCustomerServiceChat.Req().apply {
                                                    corpId = NetWorkConstants.WXAPP_CORPID
                                                    // The chat URL comes from preferences under
                                                    // custome_service_url and falls back to the given
                                                    // default when that key is unset.
                                                    url = SpUtils.getString("custome_service_url", "https://work.weixin.qq.com/kfid/YOUR_KF_ID")
                                                }
                                                iwxapi.sendReq(req)
                                            }
                                        }
                                        2 -> {//切换小号
                                            // Stored login data is cleared only after the chat SDK
                                            // logout finishes, and on either callback.
                                            logoutThen {
                                                SpUtils.remove("token")
                                                SpUtils.remove("myInfo")
                                                SpUtils.remove("loginInfo")
                                                SpUtils.remove("lvMember")
                                                setLogInfo(null)
                                                // Login is not started again when the activity that
                                                // was current when the dialog opened is already a
                                                // LoginActivity.
                                                if (!currentActivity.localClassName.contains("LoginActivity")) {
                                                    ActivityPageManager.getInstance().finishAllActivity()
                                                    ARouter.getInstance().build("/login/LoginHomeActivity").navigation()
                                                }
                                            }
                                        }
                                        4 -> {//申诉解封
                                            ARouter.getInstance().build("/mine/AppealUnsealActivity").withInt("detailsId", detailId).navigation()
                                        }
                                    }
                                }.show()
                            }
                        }
                        // isShowErrorMsg is read only here, and the toast also needs a non-null
                        // result, so a 10008 with a null result posts USER_ERROR silently.
                        10008 -> {//用户不存在
                            response.dataState = DataState.STATE_USER_ERROR
                            //显示错误信息
                            if (response.result != null && isShowErrorMsg) showToast(response.msg)
                            //回调错误
                            stateLiveData.postValue(response)
                        }
                        // Codes 30000 and 30001 always toast the server message and post a
                        // distinct state, so screens can offer top-up flows.
                        30000 -> {//钱包余额不足
                            response.dataState = DataState.STATE_NO_MONEY
                            //显示错误信息
                            showToast(response.msg)
                            //回调错误
                            stateLiveData.postValue(response)
                        }
                        30001 -> {//豆不足
                            response.dataState = DataState.STATE_NO_BEAN
                            //显示错误信息
                            showToast(response.msg)
                            //回调错误
                            stateLiveData.postValue(response)
                        }
                        else -> {
                            // Any other code is a plain failure. Nothing is toasted when result is
                            // null, and a DynamicItemBean result shows a fixed deleted-post text
                            // instead of msg.
                            response.dataState = DataState.STATE_FAILED
                            //显示错误信息
                            if (response.result != null) {
                                if (response.result is DynamicItemBean) {
                                    showToast("该动态已被删除")
                                } else {
                                    showToast(response.msg)
                                }
                            }
                            //回调错误
                            stateLiveData.postValue(response)
                        }
                    }
                } else {
                    // Reached only for successful responses with a null result or an empty list,
                    // which get STATE_EMPTY.
                    if (response.result == null || (response.result as? List<*>)?.size == 0) {
                        response.dataState = DataState.STATE_EMPTY
                        stateLiveData.postValue(response)
                    }
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops as usual. The finally block still
            // posts the current response first.
            if (e is CancellationException) throw e
            response.dataState = DataState.STATE_ERROR
            response.error = e
            stateLiveData.postValue(response)
        } finally {
            // Every path ends with this post, including error and cancellation, so observers may
            // see the same response object twice.
            stateLiveData.postValue(response)
        }
    }

    //带有请求参数的加载网络
    suspend fun <T : Any, V> executeWithRequest(
            block: suspend () -> BaseResp<T>,
            stateLiveData: StateWithReuqestLiveData<T>,
            request: V,
    ) {
        // As in executeResp, the blank response is what observers receive if block throws before
        // returning.
        var response = BaseResp<T>()
        // The wrapper is built once with the blank response and the request. setResult swaps in
        // the current response before each post, so observers always get the request that started
        // the call.
        val baseBean = ResultWithRequestBean<T, V>(response, request)
        try {
            //请求
            logd(TAG, response.toString())
            // This variant takes no objRequest, so the pay amount and gold package preferences are
            // not written.
            response = block()
            //获取结果
            if (response.isSuccess() && response.result != null && (response.result as? List<*>)?.size != 0) {
                response.dataState = DataState.STATE_SUCCESS
                baseBean.setResult(response)
                stateLiveData.postValue(baseBean)
            } else {
                if (response.isSuccess()) {
                    // This test holds for every success that reaches this branch, so such
                    // responses always become EMPTY.
                    if (response.result == null || (response.result as? List<*>)?.size == 0) {
                        response.dataState = DataState.STATE_EMPTY
                        baseBean.setResult(response)
                        stateLiveData.postValue(baseBean)
                    }
                } else {
                    when (response.code) {
                        401, 10004 -> {//token过期 重新登陆
                            showToast(response.msg)
                            // As in executeResp, no state is posted here except through finally,
                            // which wraps the unchanged response.
                            logoutThen { LiveEventBus.get<Any>("finishAllActivity").post(null) }
                        }
                        20000 -> {//app更新
                            LiveEventBus.get<Any>("getVersion").post(null)
                            response.dataState = DataState.STATE_GET_VERSION
                            showToast(response.msg)
                            baseBean.setResult(response)
                            stateLiveData.postValue(baseBean)
                        }
                        10007 -> {//包括动态违规封号
                            val currentActivity = ActivityPageManager.getInstance().currentActivity
                            if (currentActivity != null && !Constants.showPunishDialog) {
                                val bean = Gson().fromJson(response.msg, PunishBean::class.java)
                                PunishDialog(currentActivity, bean) { type, detailId ->
                                    when (type) {
                                        1 -> {//联系客服
                                            val iwxapi = WXAPIFactory.createWXAPI(currentActivity, "YOUR_WECHAT_APP_ID")
                                            if (iwxapi.wxAppSupportAPI >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                                                val req = WXOpenCustomerServiceChat.Req().apply {
                                                    corpId = NetWorkConstants.WXAPP_CORPID
                                                    url = SpUtils.getString("custome_service_url", "https://work.weixin.qq.com/kfid/YOUR_KF_ID")
                                                }
                                                iwxapi.sendReq(req)
                                            }
                                        }
                                        2 -> {//切换小号
                                            logoutThen {
                                                SpUtils.remove("token")
                                                SpUtils.remove("myInfo")
                                                SpUtils.remove("loginInfo")
                                                SpUtils.remove("lvMember")
                                                setLogInfo(null)
                                                if (!currentActivity.localClassName.contains("LoginActivity")) {
                                                    ActivityPageManager.getInstance().finishAllActivity()
                                                    ARouter.getInstance().build("/login/LoginHomeActivity").navigation()
                                                }
                                            }
                                        }
                                        4 -> {//申诉解封
                                            ARouter.getInstance().build("/mine/AppealUnsealActivity").withInt("detailsId", detailId).navigation()
                                        }
                                    }
                                }.show()
                            }
                        }
                        10008 -> {//用户不存在
                            response.dataState = DataState.STATE_USER_ERROR
                            //显示错误信息
                            if (response.result != null) showToast(response.msg)
                            //回调错误
                            baseBean.setResult(response)
                            stateLiveData.postValue(baseBean)
                        }
                        30000 -> {//钱包余额不足
                            response.dataState = DataState.STATE_NO_MONEY
                            //显示错误信息
                            showToast(response.msg)
                            //回调错误
                            baseBean.setResult(response)
                            stateLiveData.postValue(baseBean)
                        }
                        30001 -> {//豆不足
                            response.dataState = DataState.STATE_NO_BEAN
                            //显示错误信息
                            showToast(response.msg)
                            //回调错误
                            baseBean.setResult(response)
                            stateLiveData.postValue(baseBean)
                        }
                        else -> {
                            response.dataState = DataState.STATE_FAILED
                            //显示错误信息
                            if (response.result != null) {
                                if (response.result is DynamicItemBean) {
                                    showToast("该动态已被删除")
                                } else {
                                    showToast(response.msg)
                                }
                            }
                            //回调错误
                            baseBean.setResult(response)
                            stateLiveData.postValue(baseBean)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The rethrow keeps cancellation working, and the finally block below still wraps and
            // posts the response.
            if (e is CancellationException) throw e
            response.dataState = DataState.STATE_ERROR
            response.error = e
            baseBean.setResult(response)
            stateLiveData.postValue(baseBean)
        } finally {
            // The final post repeats the last state, so a wrapper posted in the try or catch block
            // may reach observers twice.
            baseBean.setResult(response)
            stateLiveData.postValue(baseBean)
        }
    }

    /**
     * Internal, so only code in the same module can call it. action runs once, from whichever
     * TUIKit logout callback fires, so callers need not care whether the logout succeeded.
     */
    internal fun logoutThen(action: () -> Unit) {
        TUIKit.logout(object : IUIKitCallBack {
            override fun onSuccess(data: Any?) {
                action()
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                action()
            }
        })
    }

    /**
     * 显示toast
     */
    fun showToast(msg: String?) {
        // Kotlin's toString on a null String gives the text "null", so a null msg shows that word
        // in the toast.
        ToastUtil.show(msg.toString())
    }
}
