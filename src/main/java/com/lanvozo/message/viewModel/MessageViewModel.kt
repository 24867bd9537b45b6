package com.lanvozo.message.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.message.api.MessageApi
import com.lanvozo.message.bean.ChatBeforeSendMsgFeeBean
import com.lanvozo.message.bean.MessageCountBean
import com.lanvozo.message.bean.SweetCardBean
import kotlinx.coroutines.launch

class MessageViewModel : BaseViewModel() {
    private val api get() = RetrofitManager.getService(MessageApi::class.java)

    val queryMsgCountData = StateLiveData<MessageCountBean>()

    fun requestQueryMsgCount() = viewModelScope.launch {
        executeResp({ api.requestQueryMsgCount() }, queryMsgCountData)
    }

    val chatBeforeSendMsgFeeData = StateLiveData<ChatBeforeSendMsgFeeBean>()
    val feeSendPhoneMsgData = StateLiveData<DataBean>()
    val sweetCardOfferData = StateLiveData<SweetCardBean>()
    val giveSweetCardData = StateLiveData<DataBean>()
    val passPreGiftOrderData = StateLiveData<DataBean>()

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
}
