package com.lanvozo.common.bean

/** The banner list's item under the name the home page casts to. */
typealias BannerBean = BannerListBean
