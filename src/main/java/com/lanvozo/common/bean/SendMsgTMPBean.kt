package com.lanvozo.common.bean

/** A true-words question and its answer options. */
data class SendMsgTMPBean(val content: String = "", val options: Any = emptyList<String>())
