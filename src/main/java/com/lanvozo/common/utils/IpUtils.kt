/*
 * The JVM's default HTTP user agent, or empty when that property is unset.
 */
package com.lanvozo.common.utils

object IpUtils {
    @JvmStatic
    fun getUa(): String = System.getProperty("http.agent") ?: ""
}
