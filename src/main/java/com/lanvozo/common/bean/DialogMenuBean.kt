/*
 * A dialog menu entry: its shown text and a numeric click type.
 */
package com.lanvozo.common.bean

data class DialogMenuBean(val name: String = "", val clickType: Int = 0)
