/*
 * A quick-dating cancel answer, holding a numeric type and a text status.
 */
package com.lanvozo.common.bean

data class CancelQuickDatingBean(val type: Int = 0, val status: String = "")
