package com.lanvozo.common.bean

/** One page of a list. */
data class PageBean<T>(val list: MutableList<T>? = null)
