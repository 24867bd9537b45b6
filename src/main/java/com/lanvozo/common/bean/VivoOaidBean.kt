/*
 * Carries a reply as an integer code with a text message.
 */
package com.lanvozo.common.bean

data class VivoOaidBean(val code: Int, val message: String)
