package com.lanvozo.message.viewModel

import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.message.api.MessageApi

class MessageViewModel : BaseViewModel() {
    private val api get() = RetrofitManager.getService(MessageApi::class.java)
}
