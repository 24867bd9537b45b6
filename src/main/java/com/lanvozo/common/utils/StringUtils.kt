package com.lanvozo.common.utils

import java.security.MessageDigest

private const val RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

/** Lower-case hex md5 of the UTF-8 bytes. */
fun String.md5(): String = MessageDigest.getInstance("MD5").digest(toByteArray())
    .joinToString("") { "%02x".format(it) }

fun randomString(length: Int): String = (1..length).map { RANDOM_CHARS.random() }.joinToString("")
