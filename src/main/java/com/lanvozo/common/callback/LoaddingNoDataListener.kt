package com.lanvozo.common.callback

/** Told when a list has no more data to load. */
interface LoaddingNoDataListener {
    fun onNoData(messageList: String)
}
