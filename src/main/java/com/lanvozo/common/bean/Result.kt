package com.lanvozo.common.bean

/** A plain answer with no data of its own. */
data class Result(val data: String? = null)
