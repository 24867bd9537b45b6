package com.lanvozo.common.bean

/** What an uploaded file is for; TYPE_0 = a picture. */
enum class UploadType { TYPE_0 }

/** A stored upload: its key under NetWorkConstants.IMAGE_HTTP. */
data class UploadFileBean(val key: String = "")
