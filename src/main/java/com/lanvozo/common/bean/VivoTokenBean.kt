/*
 * Wraps a single string value, held in the data field.
 */
package com.lanvozo.common.bean

data class VivoTokenBean(val data: String)
