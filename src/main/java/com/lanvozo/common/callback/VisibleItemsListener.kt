package com.lanvozo.common.callback

/** Told which item positions a list shows after it scrolls. */
interface VisibleItemsListener {
    fun onItemsVisible(items: MutableList<Int>)
}
