package com.lanvozo.message.viewModel

import androidx.lifecycle.viewModelScope
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.message.api.MessageApi
import com.lanvozo.message.bean.MessageCountBean
import kotlinx.coroutines.launch

class MessageViewModel : BaseViewModel() {
    private val api get() = RetrofitManager.getService(MessageApi::class.java)

    val queryMsgCountData = StateLiveData<MessageCountBean>()

    fun requestQueryMsgCount() = viewModelScope.launch {
        executeResp({ api.requestQueryMsgCount() }, queryMsgCountData)
    }
}
