package com.lanvozo.common.utils

/** A download's file name from its URL: the last path part, ending in [suffix]. */
fun String.getName(suffix: String): String {
    val name = substringBefore('?').substringAfterLast('/')
    return if (name.endsWith(suffix)) name else name + suffix
}
