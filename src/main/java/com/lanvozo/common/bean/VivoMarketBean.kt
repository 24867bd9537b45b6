package com.lanvozo.common.bean

/**
 * 描述:vivo对接bean
 */
data class VivoMarketBean(
    val adId: Int,
    val adName: String,
    val advertisementId: String,
    val advertiserId: String,
    val advertiserName: String,
    val campaignId: Int,
    val campaignName: String,
    val clickTime: Int,
    val groupId: Int,
    val groupName: String,
    val imei: String,
    val ua: String,
    val ip: String,
    val mediaType: Int,
    val oaid: String,
    val placeType: Int,
    val creativeId: String,
    val requestId: String,
    val token: String
)
