package com.lanvozo.common.bean

import java.io.Serializable

/** A user's intro video as the video show page gets it. */
class VideoShowBean : Serializable {
    var headPortrait = ""
    var nickName = ""
    var userId = 0
    var videoPrice = ""
    var videoUrl = ""
}
