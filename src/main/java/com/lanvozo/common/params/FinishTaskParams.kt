/*
 * Request body naming the user and the key of the task finished.
 */
package com.lanvozo.common.params

data class FinishTaskParams(val userId: Int, val taskKey: String)
