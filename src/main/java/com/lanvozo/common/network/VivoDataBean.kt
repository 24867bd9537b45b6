/*
 * One entry of VivoOaidParams.dataList, holding identifiers, cvType, cvTime and extParamData.
 */
package com.lanvozo.common.network

data class VivoDataBean(
    val userIdType: String,
    val userId: String,
    val requestId: String,
    val creativeId: String,
    val cvType: String,
    val cvTime: Long,
    val extParam: extParamData
)
