/*
 * Whether loading runs, whether a dialog is wanted, and the text shown.
 */
package com.lanvozo.common.bean

data class LoadingInfo(val loading: Boolean, val needLoading: Boolean, val content: String = "加载中")
