/*
 * Runs requests that many screens share. Each method launches a coroutine in viewModelScope, calls
 * CommonApi or CallApi from RetrofitManager, and usually hands that call and one StateLiveData
 * field to BaseViewModel's executeResp, so screens observe the field rather than a return value.
 * Some fields are fed by more than one method, such as sendInviteGiftData, and getAVDialC2CData
 * merges two dial-check fields. createRechargeOrder, uploadImage, requestReport and the callback
 * branch of GetUserDataAnalysis bypass executeResp: they catch failures themselves and answer with
 * a toast, a plain LiveData or a callback. Every method returns its Job.
 */
package com.lanvozo.common.viewModel

import android.content.Context
import android.util.Base64
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lanvozo.common.api.CallApi
import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.bean.AVDialBean
import com.lanvozo.common.bean.AvOrderInfoBean
import com.lanvozo.common.bean.CpBean
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.bean.NewGiveGiftBean
import com.lanvozo.common.bean.SubPayBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.AgreementBean
import com.lanvozo.common.bean.BannerListBean
import com.lanvozo.common.bean.ChatRatioBean
import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.bean.GetUserDataAnalysisBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.MyMountsBean
import com.lanvozo.common.bean.OnRequestAnalyzeInfoLimitCallBack
import com.lanvozo.common.bean.Result
import com.lanvozo.common.bean.SayHiTaskBean
import com.lanvozo.common.bean.UploadFileBean
import com.lanvozo.common.bean.UploadType
import com.lanvozo.common.bean.UserOnlineStateInfoBean
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.common.utils.ActivityPageManager
import com.lanvozo.common.utils.payOrder
import com.lanvozo.message.bean.InviteGiftBean
import com.lanvozo.common.network.net.StateWithReuqestLiveData
import com.lanvozo.common.params.GoldQueryListParams
import com.lanvozo.common.params.RequestParams
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.FemaleAccostMessageSender
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Requests shared by many screens. */
class CommonViewModel : BaseViewModel() {
    /**
     * This is a getter, so RetrofitManager.getService runs on every access rather than once;
     * whether the service is cached is up to RetrofitManager.
     */
    private val api get() = RetrofitManager.getService(CommonApi::class.java)

    private val callApi get() = RetrofitManager.getService(CallApi::class.java)
    /**
     * Dial-check answers are split over separate fields: quick dating here, then the C2C dial and
     * the accept-time balance check. A screen observes only the request it made.
     */
    val aVDialData = StateLiveData<AVDialBean>()
    val aVDialC2CData = StateLiveData<AVDialBean>()
    val aVDialC2CData2 = StateLiveData<AVDialBean>()
    val roomInfoData = StateLiveData<AvOrderInfoBean>()
    val getUserVideoUrlCData = StateLiveData<DataBean>()
    val getUserCPData = StateLiveData<CpBean>()
    val getHisPageData = StateLiveData<UserBean>()
    val giftConfData = StateLiveData<List<GiftBean>>()
    val newGiveGiftOrderData = StateLiveData<NewGiveGiftBean>()
    val sendInviteGiftNewData = StateLiveData<InviteGiftBean>()
    val sendInviteGiftData = StateLiveData<DataBean>()

    /** Quick-dating dial check: 11 voice, 12 video. */
    fun requestAVDial(type: Int) = viewModelScope.launch { executeResp({ callApi.requestAVDial(type) }, aVDialData) }

    /**
     * Uses the same endpoint as requestAVDialC2C_VM2 but answers into aVDialC2CData. showErrorMsg
     * is passed as executeResp's third argument, the slot where several later methods pass false.
     */
    fun requestAVDialC2C(userId: Int, callType: Int, showErrorMsg: Boolean = true) = viewModelScope.launch {
        executeResp({ callApi.requestAVDialC2C(userId, callType) }, aVDialC2CData, showErrorMsg)
    }

    /** The balance check before accepting a call (status 2: not enough gold). */
    fun requestAVDialC2C_VM2(userId: Int, callType: Int) = viewModelScope.launch {
        // The answer goes to aVDialC2CData2, which is not a source of the merged getAVDialC2CData,
        // so an accept-time check does not reach observers of the outgoing dial.
        executeResp({ callApi.requestAVDialC2C(userId, callType) }, aVDialC2CData2)
    }

    /**
     * Passes false in executeResp's third slot, as the video URL, CP, profile page, mounts and
     * interest requests also do.
     */
    fun getAvOrderInfo(roomId: Int) = viewModelScope.launch { executeResp({ callApi.getAvOrderInfo(roomId) }, roomInfoData, false) }

    fun getChatVideoUrl(userId: Int) = viewModelScope.launch { executeResp({ callApi.getChatVideoUrl(userId) }, getUserVideoUrlCData, false) }

    fun requestGetUserCP(userId: Int) = viewModelScope.launch { executeResp({ callApi.requestGetUserCP(userId) }, getUserCPData, false) }

    fun requestGetHisPage(userId: Int) = viewModelScope.launch { executeResp({ callApi.requestGetHisPage(userId) }, getHisPageData, false) }

    fun requestGetGiftConf(page: Int) = viewModelScope.launch { executeResp({ callApi.requestGetGiftConf(page) }, giftConfData) }

    /**
     * gold is a Double here, while requestSendInviteGift takes its price as a String; all six
     * values are forwarded unchanged.
     */
    fun requestCreateGiftOrder(userId: Int, number: Int, gold: Double, scene: Int, giftId: Int, cardId: Int) = viewModelScope.launch {
        executeResp({ callApi.requestCreateGiftOrder(userId, number, gold, scene, giftId, cardId) }, newGiveGiftOrderData)
    }

    fun getSendInviteGiftNew(giftId: Int, number: Int) = viewModelScope.launch {
        executeResp({ callApi.getSendInviteGiftNew(giftId, number) }, sendInviteGiftNewData)
    }

    /** The gift of an invite, paid with [price] gold. */
    fun requestSendInviteGift(price: String, userId: String) = viewModelScope.launch {
        // Sends a literal price with 0 as the third argument. requestSendInviteGift1 sends the
        // opposite pair, an empty price with a priceId, and both answer into sendInviteGiftData.
        executeResp({ callApi.requestSendInviteGift(userId, price, 0) }, sendInviteGiftData)
    }

    /** The gift of an invite, by the price option the inviter offered (first or second). */
    fun requestSendInviteGift1(priceId: Int, userId: String) = viewModelScope.launch {
        executeResp({ callApi.requestSendInviteGift(userId, "", priceId) }, sendInviteGiftData)
    }

    /**
     * Identical to requestSendInviteGift1; both names reach the same request and the same field.
     */
    fun requestSendInviteGift2(priceId: Int, userId: String) = requestSendInviteGift1(priceId, userId)

    /** A recharge order for an offer, paid at once through WeChat (1) or Alipay (2). */
    fun createRechargeOrder(price: String, payType: Int, type: Int, source: String, remark: String?, saleType: Int, gold: Int) =
        viewModelScope.launch {
            // runCatching turns any exception from the call into a null resp, which then takes the
            // same toast path as a refused order.
            val resp = runCatching { callApi.createRechargeOrder(price, payType, type, source, remark, saleType, gold) }.getOrNull()
            // Stops with a toast when there is no response, isSuccess is false or result is null.
            // The server's msg is preferred, and "下单失败" covers a missing response or msg.
            val pay = resp?.takeIf { it.isSuccess }?.result ?: return@launch showToast(resp?.msg ?: "下单失败")
            // Payment needs an activity on top; with none, the order response is dropped and
            // nothing is shown.
            val activity = ActivityPageManager.getInstance().currentActivity ?: return@launch
            payOrder(activity, payType, pay)
        }
    val getOnlineStateResultData = StateLiveData<MutableList<UserOnlineStateInfoBean>>()
    val setVisibleToUserResultData = StateLiveData<Result>()
    val userDetailData = StateLiveData<UserBean>()
    val signOutData = StateLiveData<Any>()
    val agreementData = StateLiveData<AgreementBean>()

    /** Online states of the users in [userIds] ("1,2,3"). */
    fun GetUserOnlineList(userIds: String) = viewModelScope.launch {
        executeResp({ api.requestGetUserOnlineList(userIds) }, getOnlineStateResultData)
    }

    /** type 1: hide my online state from [toUserId]; 0: show it again. */
    fun SetToItsHide(userId: Int, toUserId: Int, type: Int) = viewModelScope.launch {
        executeResp({ api.requestSetToItsHide(userId, toUserId, type) }, setVisibleToUserResultData)
    }

    fun requestGetUserDetail(userId: Int) = viewModelScope.launch {
        executeResp({ api.requestGetUserDetail(userId) }, userDetailData)
    }

    val sendSmsLiveData = StateLiveData<Any>()
    val versionData = StateLiveData<VersionBean>()
    val cityListData = StateLiveData<List<CityBean>>()

    fun requestSendSms(mobile: String) = viewModelScope.launch { executeResp({ api.requestSendSms(mobile) }, sendSmsLiveData) }

    fun requestGetNewVersion() = viewModelScope.launch { executeResp({ api.requestGetNewVersion() }, versionData) }

    fun requestGetBaseCityList(level: Int, parentId: Int) = viewModelScope.launch {
        executeResp({ api.requestGetBaseCityList(level, parentId) }, cityListData)
    }

    val myInfoData = StateLiveData<MyInfoBean>()
    val chatRatioData = StateLiveData<ChatRatioBean>()
    val qiNiuTokenData = StateLiveData<DataBean>()
    /**
     * This is a plain MutableLiveData, unlike its neighbours. uploadImage posts to it only on
     * success, so observers never get an error state here; failures arrive as toasts.
     */
    val singleFileData = MutableLiveData<UploadFileBean>()
    val setPreferentialZoneData = StateLiveData<Any>()
    val getUserAnalyzeInfoStateListResultData = StateLiveData<GetUserDataAnalysisBean>()

    fun requestGetMyInfo(needLoading: Boolean = false) = viewModelScope.launch { executeResp({ api.requestGetMyInfo() }, myInfoData) }

    fun requestGetChatRatioConf() = viewModelScope.launch { executeResp({ api.requestGetChatRatioConf() }, chatRatioData) }

    fun requestGetAgreement(code: String) = viewModelScope.launch { executeResp({ api.requestGetAgreement(code) }, agreementData) }

    /** Asks for an upload token (qiNiuTokenData); the caller then uploads [path] with [uploadImage]. */
    fun uploadImage2(context: Context, path: String, type: UploadType, needLoading: Boolean, fileType: Int) =
        viewModelScope.launch { executeResp({ api.requestGetUploadToken(fileType) }, qiNiuTokenData) }

    /** Stores the file with the current token; singleFileData gets its key. */
    fun uploadImage(path: String, type: UploadType) = viewModelScope.launch {
        // Reading the file, encoding it and calling the server all sit in one try, so a missing
        // file, a read error or a network error all end in the same "上传失败" toast.
        try {
            // The read runs on Dispatchers.IO. The whole file is held in memory, and its Base64
            // form is about a third larger: a 3 MB image becomes a 4 MB string.
            val bytes = withContext(Dispatchers.IO) { File(path).readBytes() }
            // The token is read from Constants.qiNiuToken at this moment, not from qiNiuTokenData,
            // so it must already be stored there. suffix is File.extension: the text after the
            // last dot, without the dot, and empty for a name with no dot.
            val params = mapOf(
                "token" to Constants.qiNiuToken, "suffix" to File(path).extension,
                "file" to Base64.encodeToString(bytes, Base64.NO_WRAP)
            )
            val resp = api.requestUploadFile(RequestParams(params))
            // A success with a null result still counts as a failure and toasts resp.msg.
            if (resp.isSuccess && resp.result != null) singleFileData.postValue(resp.result) else showToast(resp.msg)
        } catch (e: Exception) {
            showToast("上传失败")
        }
    }

    /** 1 = apply for the preferential zone, 0 = revoke. */
    fun requestSetPreferentialZoneStatus(status: Int) = viewModelScope.launch {
        executeResp({ api.requestSetPreferentialZoneStatus(status) }, setPreferentialZoneData)
    }

    /** With [callBack] the answer (null on failure) goes to it, else to getUserAnalyzeInfoStateListResultData. */
    fun GetUserDataAnalysis(callBack: OnRequestAnalyzeInfoLimitCallBack? = null) = viewModelScope.launch {
        // The callback branch skips executeResp entirely and touches no field. A thrown exception
        // and an isSuccess of false both reach onAchieve as null.
        if (callBack == null) {
            executeResp({ api.requestGetUserDataAnalysis() }, getUserAnalyzeInfoStateListResultData)
        } else {
            callBack.onAchieve(runCatching { api.requestGetUserDataAnalysis() }.getOrNull()?.takeIf { it.isSuccess }?.result)
        }
    }

    val bannerListData = StateWithReuqestLiveData<MutableList<BannerListBean>>()
    val sayHelloTaskDataMale = StateLiveData<SayHiTaskBean>()
    val sayHelloTaskDataFemale = StateLiveData<SayHiTaskBean>()
    val sayHelloManyTaskDataMale = StateLiveData<SayHiTaskBean>()
    val sayHelloManyTaskDataFemale = StateLiveData<SayHiTaskBean>()
    val sayHiTaskData = StateLiveData<SayHiTaskBean>()
    val avDialC2CData = StateLiveData<AVDialBean>()
    val checkBalanceGoldData = StateLiveData<DataBean>()
    val goldQueryListData = StateLiveData<MutableList<GoldSetMealItemBean>>()
    val walletCreateOrderData = StateLiveData<DataBean>()
    val subPayData = StateLiveData<SubPayBean>()

    fun requestGetBannerList(type: Int) = viewModelScope.launch {
        // Uses executeWithRequest with the StateWithReuqestLiveData field instead of executeResp,
        // and hands type along with the call.
        executeWithRequest({ api.requestGetBannerList(type) }, bannerListData, type)
    }

    /** A male greeting: the server delivers and charges it; too little gold answers 30001 (STATE_NO_BEAN). */
    fun requestManSayHello(userId: Int) = viewModelScope.launch {
        executeResp({ api.requestManSayHello(userId) }, sayHelloTaskDataMale)
    }

    /** A female greeting: the server gives the templates, which she sends over IM; a failed send fails the greeting. */
    fun requestSayHello(userId: Int) = viewModelScope.launch {
        executeResp({
            // The IM send runs inside the request block, so executeResp sees the response only
            // after the templates have been sent. A failed send rewrites the response in place.
            api.requestSayHello(userId).also { resp ->
                if (resp.isSuccess) FemaleAccostMessageSender.sendSingle(resp.result).takeIf { !it.success }?.let {
                    // Code 0 marks the response as failed for executeResp, and msg carries the
                    // sender's message instead of the server's.
                    resp.code = 0
                    resp.msg = it.message
                }
            }
        }, sayHelloTaskDataFemale)
    }

    fun requestAVDialC2CPreferential(userId: Int, callType: Int) = viewModelScope.launch {
        executeResp({ api.requestAVDialC2CPreferential(userId, callType) }, avDialC2CData)
    }

    /** The call screens pass showLoading; the balance request shows no loading either way. */
    fun requestCheckBalanceGold(showLoading: Boolean = true) = viewModelScope.launch {
        executeResp({ api.requestCheckBalanceGold() }, checkBalanceGoldData)
    }

    fun requestGoldQueryList(type: Int) = viewModelScope.launch {
        // objRequest hands GoldQueryListParams(type) to executeResp along with the call, as
        // requestSubPay does with its params.
        executeResp({ api.requestGoldQueryList(type) }, goldQueryListData, objRequest = GoldQueryListParams(type))
    }

    fun requestWalletCreateOrder(id: Int, payType: Int) = viewModelScope.launch {
        executeResp({ api.requestWalletCreateOrder(id, payType) }, walletCreateOrderData)
    }

    fun requestSubPay(params: SubPayParams) = viewModelScope.launch {
        // params is used twice: wrapped in RequestParams as the request body, and passed unwrapped
        // as objRequest.
        executeResp({ api.requestSubPay(RequestParams(params)) }, subPayData, objRequest = params)
    }

    val getMyMountsData = StateLiveData<MyMountsBean>()

    fun requestGetMyMounts(userId: Int) = viewModelScope.launch { executeResp({ api.requestGetMyMounts(userId) }, getMyMountsData, false) }

    /** The profile page's name for the dial check's answer (either request's). */
    val getAVDialC2CData = MediatorLiveData<BaseResp<AVDialBean>>().apply {
        // Both sources write straight into value, so the merged field holds whichever dial check
        // answered last. As a MediatorLiveData it listens to its sources only while it has an
        // active observer.
        addSource(aVDialC2CData) { value = it }
        addSource(avDialC2CData) { value = it }
    }
    val getSetFollowData = StateLiveData<Any>()
    val getCreateInterestData = StateLiveData<Any>()

    /** type 1 follows, 0 unfollows. */
    fun requestSetFollow(userId: Int, type: Int) = viewModelScope.launch { executeResp({ api.requestSetFollow(userId, type) }, getSetFollowData) }

    fun requestReport(userId: Int, content: String) = viewModelScope.launch {
        val resp = runCatching { api.requestReport(userId, content) }.getOrNull()
        // No LiveData is involved. Success shows the fixed confirmation toast; any failure or
        // thrown error shows the server's msg, or "举报失败" when there is none.
        showToast(if (resp?.isSuccess == true) "举报成功，我们会尽快核实处理" else resp?.msg ?: "举报失败")
    }

    fun requestCreateInterest(userId: Int, type: Int, seconds: Int) = viewModelScope.launch {
        executeResp({ api.requestCreateInterest(userId, type, seconds) }, getCreateInterestData, false)
    }
}
