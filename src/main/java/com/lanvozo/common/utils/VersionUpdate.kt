/*
 * Downloads an update APK and hands it to the system installer. download and install both take the
 * path from apkFile, so install only finds the file when given the innerVersion that download
 * used. Every progress, success and failure report from DownloadUtil is posted to the main looper
 * before the matching showVersion function runs.
 */
package com.lanvozo.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.lanvozo.common.bean.VersionBean
import java.io.File

enum class VersionUpdateUiState { READY, DOWNLOADING, DOWNLOAD_FAILED, INSTALL_READY }

fun Activity.getVersion(versionBean: VersionBean) = getVersion(this, versionBean)

/** Downloads the APK of an update and reports to the update dialog on the main thread. */
class VersionUtils {
    fun download(url: String, innerVersion: Int, ctx: Context): DownloadUtil? {
        // For innerVersion 120 this is update/app_120.apk under the external files directory, or
        // under filesDir when that is null.
        val file = apkFile(ctx, innerVersion)
        val main = Handler(Looper.getMainLooper())
        return DownloadUtil.get().apply {
            download(url, file.parent!!, file.name, object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(file: File) {
                    main.post { showVersionInstallReady() }
                }

                override fun onDownloading(progress: Int) {
                    main.post { showVersionDownloading(progress) }
                }

                override fun onDownloadFailed(e: Exception) {
                    // An exception with no message is reported as "网络错误".
                    main.post { showVersionDownloadFailed(e.message ?: "网络错误") }
                }
            })
        }
    }

    fun cancel(downloadUtil: DownloadUtil?) {
        downloadUtil?.cancel()
    }

    companion object {
        fun apkFile(ctx: Context, innerVersion: Int) =
            File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, "update/app_$innerVersion.apk")

        /** Hands the downloaded APK to the system installer. */
        fun install(activity: Activity, innerVersion: Int) {
            // The authority must match the app's FileProvider declaration, and its paths must
            // cover the chosen directory; the read grant lets the installer open the content URI.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apkFile(activity, innerVersion))
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    }
}
