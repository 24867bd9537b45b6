/*
 * Each request launches in viewModelScope and hands its api call to executeResp along with the
 * StateLiveData the screen observes. Phone, token and bind logins share loginLiveData, and the QQ
 * and WeChat openid logins share thirdPartyData. setLoginInfo stores the session and logs into IM,
 * and only after IM succeeds does it fetch the user's info into myInfoData. The newer WeChat login
 * reports through its own plain LiveData pair instead.
 */
package com.lanvozo.login.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.LoginInfoBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.common.params.RequestParams
import com.lanvozo.common.support.setLogInfo
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.login.api.LoginApi
import com.lanvozo.login.bean.ThirdPartyLoginBean
import com.lanvozo.login.params.BindAccountParams
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {
    /**
     * A getter, so RetrofitManager.getService is called again on every access.
     */
    private val api get() = RetrofitManager.getService(LoginApi::class.java)

    val loginLiveData = StateLiveData<LoginInfoBean>()
    val myInfoData = StateLiveData<MyInfoBean>()
    val thirdPartyData = StateLiveData<ThirdPartyLoginBean>()
    val imLoginError = MutableLiveData<String>()
    val wxLoginResult = MutableLiveData<LoginInfoBean>()
    val wxLoginError = MutableLiveData<String>()
    val perfectData = StateLiveData<LoginInfoBean>()

    fun requestLogin(mobile: String, code: String, inviteCode: String) = viewModelScope.launch {
        executeResp({ api.requestLogin(mobile, code, inviteCode) }, loginLiveData)
    }

    fun requestLoginTokenVerify(token: String, carrier: String, inviteCode: String) = viewModelScope.launch {
        executeResp({ api.requestLoginTokenVerify(token, carrier, inviteCode) }, loginLiveData)
    }

    fun requestBindAccount(params: BindAccountParams) = viewModelScope.launch {
        executeResp({ api.requestBindAccount(RequestParams(params)) }, loginLiveData)
    }

    /**
     * QQ is sent as type 1 and WeChat below as 0, the same codes BindAccountParams uses.
     */
    fun requestQqLogin(openid: String) = viewModelScope.launch {
        executeResp({ api.requestThirdLogin(1, openid) }, thirdPartyData)
    }

    fun requestWeChatLogin(openid: String) = viewModelScope.launch {
        executeResp({ api.requestThirdLogin(0, openid) }, thirdPartyData)
    }

    /** The answer goes through the shared handling (logout, update, punishment); the screen hears of the failures it leaves silent. */
    fun requestWeChatLoginNew(code: String) = viewModelScope.launch {
        // Captured from inside the lambda so the response can be read after executeResp returns.
        // It stays null when the call produced no response.
        var answer: BaseResp<LoginInfoBean>? = null
        // A fresh StateLiveData that nothing observes takes executeResp's output. Only the
        // captured answer drives the two LiveData below.
        executeResp({ api.requestWeChatLoginNew(code).also { answer = it } }, StateLiveData())
        val resp = answer
        when {
            resp == null -> wxLoginError.postValue("微信登录失败")
            resp.dataState == DataState.STATE_SUCCESS -> wxLoginResult.postValue(resp.result)
            // A failure is reported only when it carries no result. For example, STATE_FAILED with
            // a non-null result posts nothing.
            resp.result == null && resp.dataState in listOf(DataState.STATE_FAILED, DataState.STATE_EMPTY, DataState.STATE_USER_ERROR) ->
                wxLoginError.postValue(resp.msg)
        }
    }

    fun requestPerfectData(sex: Int, nickName: String, age: Int, inviteCode: String) = viewModelScope.launch {
        executeResp({ api.requestPerfectData(sex, nickName, age, inviteCode) }, perfectData)
    }

    /** Keeps the session, logs into IM, then fetches my info. */
    fun setLoginInfo(info: LoginInfoBean?) {
        // A null info is ignored: nothing is stored and no IM login starts.
        info ?: return
        // The session is stored before IM login, so it stays stored even when IM login fails.
        SpUtils.put("token", info.token)
        SpUtils.put("loginInfo", Gson().toJson(info))
        SpUtils.put("lvMember", info.lvMember)
        setLogInfo(info)
        TUIKit.login(info.userId.toString(), info.userSig, object : IUIKitCallBack {
            override fun onSuccess(data: Any?) {
                // The callback runs outside any coroutine, so the info request is launched into
                // viewModelScope here.
                viewModelScope.launch {
                    executeResp({ RetrofitManager.getService(CommonApi::class.java).requestGetMyInfo() }, myInfoData)
                }
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                // postValue lets this run from whatever thread the IM callback uses.
                imLoginError.postValue("IM登录失败:$errMsg")
            }
        })
    }
}
