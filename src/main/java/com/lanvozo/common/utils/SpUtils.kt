/*
 * Reads and writes one private preferences file named "lanvozo", fetched from the application on
 * each access. Writes use apply, so a value is readable at once in this process but may not be on
 * disk yet.
 */
package com.lanvozo.common.utils

import android.content.Context
import com.lanvozo.common.ModuleApplication

/** The app's shared preferences. */
object SpUtils {
    private val sp get() = ModuleApplication.getInstance().getSharedPreferences("lanvozo", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: Any) {
        sp.edit().apply {
            // Types without a matching setter, such as Double, are stored as their toString, so
            // reading them back needs getString.
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String? = sp.getString(key, default)

    @JvmStatic
    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    @JvmStatic
    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    @JvmStatic
    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

    @JvmStatic
    fun getFloat(key: String, default: Float = 0f): Float = sp.getFloat(key, default)

    @JvmStatic
    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }
}
