/*
 * Completes the upload begun by AltMediaSelectHandler: success (errCode 0) casts stParam to
 * TXCloudRequestInfo for SendMsg2S, and failure toasts strValue. Progress callbacks do nothing.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.TXCloudRequestInfo
import com.tencent.qcloud_file.OnTXCloudUpLoadCallBack

class MediaUploadCallback(
    private val activity: ChatActivity
) : OnTXCloudUpLoadCallBack {
    override fun onAchieve(strValue: String, errCode: Int, stParam: Any?) {
        if (errCode == 0) {
            activity.SendMsg2S(stParam as TXCloudRequestInfo)
        } else {
            activity.showToast(strValue)
        }
    }

    override fun onProgress(iCurrent: Long, iTotal: Long, stParam: Any?) {

    }
}
