package com.tencent.qcloud_file

/** An upload's end (errCode 0: stParam is the TXCloudRequestInfo of the stored file; else strValue says why) and progress. */
interface OnTXCloudUpLoadCallBack {
    fun onAchieve(strValue: String, errCode: Int, stParam: Any?)
    fun onProgress(iCurrent: Long, iTotal: Long, stParam: Any?)
}
