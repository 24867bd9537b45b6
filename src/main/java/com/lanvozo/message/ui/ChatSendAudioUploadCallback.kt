/*
 * Finishes a cloud upload: error code 0 passes stParam, cast to TXCloudRequestInfo, to
 * activity.SendMsg2S, and any other code shows strValue as a toast. Progress reports are ignored.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.TXCloudRequestInfo
import com.tencent.qcloud_file.OnTXCloudUpLoadCallBack

class ChatSendAudioUploadCallback(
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
