/*
 * Holds a single orderNo string, the value Gift/PassPreGiftOrder takes.
 */
package com.lanvozo.message.bean

data class InviteGiftBean(val orderNo: String = "")
