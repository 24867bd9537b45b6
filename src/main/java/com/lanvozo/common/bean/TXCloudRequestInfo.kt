package com.lanvozo.common.bean

/** An uploaded file: its address on the storage, the local file it came from and the upload's kind (1 image, 2 voice). */
data class TXCloudRequestInfo(val url: String = "", val localPath: String = "", val kind: Int = 0)
