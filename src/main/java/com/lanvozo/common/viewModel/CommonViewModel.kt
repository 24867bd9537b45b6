package com.lanvozo.common.viewModel

import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.base.BaseViewModel
import com.lanvozo.common.network.RetrofitManager

/** Requests shared by many screens. */
class CommonViewModel : BaseViewModel() {
    private val api get() = RetrofitManager.getService(CommonApi::class.java)
}
