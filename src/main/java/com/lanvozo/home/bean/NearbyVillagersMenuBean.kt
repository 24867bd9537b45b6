package com.lanvozo.home.bean

import androidx.annotation.DrawableRes

/** A home entry: type 1 video match, 2 voice match, 6 task centre; num play it; spState 1 while I match there. */
data class NearbyVillagersMenuBean(val title: String, val num: Int, val svgaAsset: String, val type: Int, @DrawableRes val bg: Int) {
    var spState = 0
}
