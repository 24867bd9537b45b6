package com.lanvozo.common.network.net

import androidx.lifecycle.MutableLiveData
import com.lanvozo.common.bean.ResultWithRequestBean

/** A response together with the request that asked for it. */
open class StateWithReuqestLiveData<T> : MutableLiveData<ResultWithRequestBean<T, *>>()
