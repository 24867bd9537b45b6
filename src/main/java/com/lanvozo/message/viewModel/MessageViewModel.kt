/*
 * Issues the message module's requests on viewModelScope. Each method passes a suspend call on
 * MessageApi, together with the live data meant to receive its result, to BaseViewModel's
 * executeResp or executeWithRequest. Screens call a request method and observe the matching live
 * data, such as aVFitData for the quick-match poll or creatRoomData for room creation. Each call
 * launches its own coroutine, so repeated calls run side by side and are cancelled when the
 * ViewModel is cleared.
 */
package com.lanvozo.message.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.NewGiveGiftBean
import com.lanvozo.common.bean.Result
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.common.network.net.StateWithReuqestLiveData
import com.lanvozo.common.params.RequestParams
import com.lanvozo.message.api.MessageApi
import com.lanvozo.message.bean.AVFitBean
import com.lanvozo.message.bean.CallHeartBeatBean
import com.lanvozo.message.bean.CallRoomBean
import com.lanvozo.message.bean.ChatBeforeSendMsgFeeBean
import com.lanvozo.message.bean.MessageCountBean
import com.lanvozo.message.bean.RefuseInviteGiftBean
import com.lanvozo.message.bean.SweetCardBean
import com.lanvozo.message.params.CallHeartBeatParams
import kotlinx.coroutines.launch

class MessageViewModel : BaseViewModel() {
    /**
     * A getter, so the service is fetched from RetrofitManager on every access instead of being
     * kept in a field.
     */
    private val api get() = RetrofitManager.getService(MessageApi::class.java)

    val queryMsgCountData = StateLiveData<MessageCountBean>()

    fun requestQueryMsgCount() = viewModelScope.launch {
        executeResp({ api.requestQueryMsgCount() }, queryMsgCountData)
    }

    val deduckFeeData = StateLiveData<CallHeartBeatBean>()
    val callHeartBeatData = StateLiveData<CallHeartBeatBean>()
    val callHeartBeatDataV2 = StateLiveData<CallHeartBeatBean>()
    /**
     * Filled through executeWithRequest, which also receives the roomId that was asked for.
     */
    val creatRoomData = StateWithReuqestLiveData<CallRoomBean>()
    val callRoomTimeData = StateLiveData<Long>()
    val aVFitData = StateLiveData<AVFitBean>()
    val checkDeduckFee = StateLiveData<Result>()
    val createPreGiveGiftOrderData = StateLiveData<NewGiveGiftBean>()
    val refusePreGiftOrderData = StateLiveData<RefuseInviteGiftBean>()
    val passPreGiftOrderData = StateLiveData<Any>()

    fun requestDeduckFee(roomId: Int, callerId: Int, calleeId: Int, callCount: Int, type: Int) = viewModelScope.launch {
        // The ids, count and type are wrapped as CallHeartBeatParams inside RequestParams to form
        // the request body.
        executeResp({ api.requestDeduckFee(RequestParams(CallHeartBeatParams(roomId, callerId, calleeId, callCount, type))) }, deduckFeeData)
    }

    fun requestCallHeartBeatPreferential(roomId: Int, callerId: Int, calleeId: Int, callCount: Int, type: Int) = viewModelScope.launch {
        // Results go to callHeartBeatDataV2, which is separate from callHeartBeatData.
        executeResp({ api.requestCallHeartBeatPreferential(RequestParams(CallHeartBeatParams(roomId, callerId, calleeId, callCount, type))) }, callHeartBeatDataV2)
    }

    fun requestCreateRoomEvent(userId: Int, cardCount: Int, roomType: Int, toUserId: Int, roomId: Int) = viewModelScope.launch {
        // Sends 0 as the last argument; the preferential variant below sends 1 to the same
        // endpoint, and both fill creatRoomData.
        executeWithRequest({ api.requestCreateRoomEvent(userId, cardCount, roomType, toUserId, roomId, 0) }, creatRoomData, roomId)
    }

    fun requestCreateRoomEventPreferential(userId: Int, cardCount: Int, roomType: Int, toUserId: Int, roomId: Int) = viewModelScope.launch {
        executeWithRequest({ api.requestCreateRoomEvent(userId, cardCount, roomType, toUserId, roomId, 1) }, creatRoomData, roomId)
    }

    fun requestGetCallRoomTime(roomId: String) = viewModelScope.launch {
        // Like requestSweetCardOffer and requestAVFit, this passes false as executeResp's third
        // argument.
        executeResp({ api.requestGetCallRoomTime(roomId) }, callRoomTimeData, false)
    }

    val chatBeforeSendMsgFeeData = StateLiveData<ChatBeforeSendMsgFeeBean>()
    val feeSendPhoneMsgData = StateLiveData<DataBean>()
    val sweetCardOfferData = StateLiveData<SweetCardBean>()
    val giveSweetCardData = StateLiveData<DataBean>()

    fun requestChatBeforeSendMsgFee(toUserId: Int, type: Int) = viewModelScope.launch {
        executeResp({ api.requestChatBeforeSendMsgFee(toUserId, type) }, chatBeforeSendMsgFeeData)
    }

    fun requestFeeSendPhoneMsg(toUserId: Int, content: String) = viewModelScope.launch {
        executeResp({ api.requestFeeSendPhoneMsg(toUserId, content) }, feeSendPhoneMsgData)
    }

    fun requestSweetCardOffer(toUserId: Int) = viewModelScope.launch {
        executeResp({ api.requestSweetCardOffer(toUserId) }, sweetCardOfferData, false)
    }

    fun requestGiveSweetCard(toUserId: Int, reduce: Int) = viewModelScope.launch {
        executeResp({ api.requestGiveSweetCard(toUserId, reduce) }, giveSweetCardData)
    }

    fun requestPassPreGiftOrder(orderNo: String) = viewModelScope.launch {
        executeResp({ api.requestPassPreGiftOrder(orderNo) }, passPreGiftOrderData)
    }

    /**
     * Polled by the quick-match screen, which reads both the state and the result of aVFitData.
     */
    fun requestAVFit(type: Int) = viewModelScope.launch { executeResp({ api.requestAVFit(type) }, aVFitData, false) }
}
