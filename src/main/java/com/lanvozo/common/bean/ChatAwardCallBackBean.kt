/*
 * A chat reward amount held as text, with "0" as its default.
 */
package com.lanvozo.common.bean

data class ChatAwardCallBackBean(val award: String = "0")
