package com.lanvozo.mine.bean

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** A group of the mine page's menu; itemLayoutType 2 = a grid of entries. */
data class MineMenuParentBean(
    val type: Int = 0,
    val title: String = "",
    val childMenuList: ArrayList<MineChildMenuChildBean> = arrayListOf(),
    val itemLayoutType: Int = 0
)

/** One menu entry; [content] is a second line, coloured with [contentColor] when [flag] is set. */
data class MineChildMenuChildBean(
    @DrawableRes val icon: Int = 0,
    val title: String = "",
    var content: String = "",
    val clickType: Int = 0,
    @ColorInt var contentColor: Int = Color.parseColor("#999999"),
    val flag: Boolean = false
)

data class MyUserCountBean(val follow: Int = 0, val fans: Int = 0, val appreciate: Int = 0, val colloect: Int = 0)
