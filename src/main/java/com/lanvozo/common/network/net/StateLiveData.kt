/*
 * Observable holder of a backend reply, including its data state.
 */
package com.lanvozo.common.network.net

import androidx.lifecycle.MutableLiveData
import com.lanvozo.common.network.BaseResp

open class StateLiveData<T> : MutableLiveData<BaseResp<T>>()
