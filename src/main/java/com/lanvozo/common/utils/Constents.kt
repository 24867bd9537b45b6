package com.lanvozo.common.utils

import com.tencent.liteav.ui.videolayout.TRTCVideoLayoutManager

/** State of the call screens shared with other screens. */
object Constents {
    /** The video layouts of the call on screen. */
    @JvmField
    var mVideoViewLayout: TRTCVideoLayoutManager? = null
    /** The user shown in the small video window. */
    @JvmField
    var smallUserId: String = ""
    /** True while a ring screen is shown. */
    @JvmField
    var isShow = false
}
