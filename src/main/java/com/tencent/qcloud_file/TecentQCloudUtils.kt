/*
 * Uploads a local file in two server calls. upload fetches a token for the file type, then posts
 * the file as Base64 with the token and the file's extension, and returns the stored key.
 * upLoadFile runs upload on the IO dispatcher from a coroutine on the main dispatcher, so both
 * callbacks reach the caller on the main thread. On success it reports full progress and then the
 * key joined to the image host; on any failure it reports -1 with the exception's message.
 */
package com.tencent.qcloud_file

import android.content.Context
import android.util.Base64
import com.lanvozo.common.api.CommonApi
import com.lanvozo.common.bean.TXCloudRequestInfo
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.params.RequestParams
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Uploads a file to the app's storage (an upload token, then the bytes); the callback hears on the main thread. */
class TecentQCloudUtils private constructor() {

    /** [fileType]: the storage's file type for the token; [kind]: 1 image, 2 voice. */
    fun upLoadFile(fileType: Int, path: String, callBack: OnTXCloudUpLoadCallBack, kind: Int) {
        // GlobalScope ties the work to no lifecycle, so the callback still fires after the calling
        // screen has gone.
        GlobalScope.launch(Dispatchers.Main) {
            val file = File(path)
            runCatching { withContext(Dispatchers.IO) { upload(fileType, file) } }
                .onSuccess {
                    // Progress is reported once, as complete, because the bytes go out in a single
                    // request.
                    callBack.onProgress(file.length(), file.length(), null)
                    callBack.onAchieve("", 0, TXCloudRequestInfo(NetWorkConstants.IMAGE_HTTP + it, path, kind))
                }
                .onFailure { callBack.onAchieve(it.message ?: "上传失败", -1, null) }
        }
    }

    private suspend fun upload(fileType: Int, file: File): String {
        // The whole file is read into memory before the token is asked for; a missing or
        // unreadable file throws here and ends in onFailure.
        val bytes = file.readBytes()
        val api = RetrofitManager.getService(CommonApi::class.java)
        val token = api.requestGetUploadToken(fileType)
        // A failed or empty token reply becomes an IOException carrying the server's message,
        // which stops the upload before any bytes are sent.
        if (!token.isSuccess || token.result == null) throw IOException(token.msg)
        val params = mapOf("token" to token.result!!.data, "suffix" to file.extension, "file" to Base64.encodeToString(bytes, Base64.NO_WRAP))
        val resp = api.requestUploadFile(RequestParams(params))
        if (!resp.isSuccess || resp.result == null) throw IOException(resp.msg)
        return resp.result!!.key
    }

    companion object {
        /**
         * Each call builds a new instance; the class holds no fields, so every instance uploads
         * the same way.
         */
        @JvmStatic
        fun initTencentQCloud(context: Context) = TecentQCloudUtils()
    }
}
