/*
 * Streams a URL's body into a file through one shared OkHttp client. Percent progress, then the
 * file or the error, reach a listener on OkHttp's worker thread. download keeps its Call so cancel
 * can stop it, and save does the writing. download2 wraps download to reuse a file already present
 * and to tag where the file came from. Each instance holds only its latest call.
 */
package com.lanvozo.common.utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/** Downloads a URL into a file on OkHttp's threads; [cancel] stops it without a callback. */
class DownloadUtil {
    interface OnDownloadListener {
        fun onDownloadSuccess(file: File)
        fun onDownloading(progress: Int)
        fun onDownloadFailed(e: Exception)
    }

    /** strType "1": the file was there already; "2": just downloaded. */
    interface OnDownloadListener2 {
        fun onDownloadSuccess(file: File?, strType: String?)
        fun onDownloading(progress: Int)
        fun onDownloadFailed(e: Exception)
    }

    private var call: Call? = null

    /** Like [download], but a file downloaded before is used at once. */
    fun download2(url: String, destFileDir: String, destFileName: String, listener: OnDownloadListener2) {
        val file = File(destFileDir, destFileName)
        // A non-empty regular file at the target counts as done: no request is made and the
        // callback runs on the caller's thread.
        if (file.isFile && file.length() > 0) return listener.onDownloadSuccess(file, "1")
        download(url, destFileDir, destFileName, object : OnDownloadListener {
            override fun onDownloadSuccess(file: File) = listener.onDownloadSuccess(file, "2")
            override fun onDownloading(progress: Int) = listener.onDownloading(progress)
            override fun onDownloadFailed(e: Exception) = listener.onDownloadFailed(e)
        })
    }

    fun download(url: String, destFileDir: String, destFileName: String, listener: OnDownloadListener) {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            // A malformed URL is reported at once on the caller's thread, and no call is stored.
            return listener.onDownloadFailed(e)
        }
        call = client.newCall(request).apply {
            enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (!call.isCanceled()) listener.onDownloadFailed(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        listener.onDownloadSuccess(save(response, File(destFileDir, destFileName), listener))
                    } catch (e: Exception) {
                        // Catches HTTP errors, a missing body and write failures from save. When
                        // cancel closes the stream mid-read, the resulting error is not reported.
                        if (!call.isCanceled()) listener.onDownloadFailed(e)
                    }
                }
            })
        }
    }

    private fun save(response: Response, file: File, listener: OnDownloadListener): File {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        val body = response.body!!
        val total = body.contentLength()
        var done = 0L
        file.parentFile?.mkdirs()
        body.byteStream().use { input ->
            file.outputStream().use { out ->
                val buf = ByteArray(8192)
                var n = input.read(buf)
                while (n != -1) {
                    out.write(buf, 0, n)
                    done += n
                    // Progress is a percent of Content-Length: 4096 of 8192 bytes gives 50. With
                    // an unknown length (-1), no progress is sent.
                    if (total > 0) listener.onDownloading((done * 100 / total).toInt())
                    n = input.read(buf)
                }
            }
        }
        return file
    }

    fun cancel() {
        call?.cancel()
    }

    companion object {
        private val client by lazy { OkHttpClient() }

        @JvmStatic
        fun get() = DownloadUtil()
    }
}
