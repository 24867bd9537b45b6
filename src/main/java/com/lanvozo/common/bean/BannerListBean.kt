package com.lanvozo.common.bean

/** A banner: skipType 0 none, 1 web page (jumpLink), 2 lottery, 3 topic (jumpLink = its id), 4 VIP. */
data class BannerListBean(val imageUrl: String? = null, val skipType: Int = 0, val jumpLink: String = "", val title: String? = null)
