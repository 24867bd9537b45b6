/*
 * Receives the image upload started by MediaSelectHandler: on errCode 0 the TXCloudRequestInfo
 * goes to SendMsg2S, otherwise strValue is toasted. Progress updates are ignored.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.TXCloudRequestInfo
import com.tencent.qcloud_file.OnTXCloudUpLoadCallBack

class ImageUploadCallback(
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
