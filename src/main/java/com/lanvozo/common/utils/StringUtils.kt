package com.lanvozo.common.utils

import java.security.MessageDigest

private const val RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

/** Lower-case hex md5 of the UTF-8 bytes. */
fun String.md5(): String = MessageDigest.getInstance("MD5").digest(toByteArray())
    .joinToString("") { "%02x".format(it) }

fun randomString(length: Int): String = (1..length).map { RANDOM_CHARS.random() }.joinToString("")

/** A money amount without trailing zeros: "30.0" gives "30", "12.50" gives "12.5"; other text stays as it is. */
fun showMoney(money: String): String = money.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: money
