/*
 * Carries a payAmount string, used as each VivoDataBean's extParam.
 */
package com.lanvozo.common.network

data class extParamData(
    val payAmount: String
)
