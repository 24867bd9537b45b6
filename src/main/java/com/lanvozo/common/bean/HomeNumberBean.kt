package com.lanvozo.common.bean

/** How many play each home entry: video match, voice match, tasks. */
data class HomeNumberBean(val videoNum: Int = 0, val voiceNum: Int = 0, val taskNum: Int = 0)
