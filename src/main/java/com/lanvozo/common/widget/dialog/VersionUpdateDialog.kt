/*
 * Non-cancelable update dialog that shows the version text and moves one button through states set
 * from outside: update, downloading, retry and install. The button calls onUpdate until
 * showInstallReady sets installReady, and after that it installs through VersionUtils.
 * showDownloading disables the button, and both failure methods enable it again as a retry that
 * calls onUpdate once more. Unless isForceUpdate is 1, a second button runs onCancel and closes
 * the dialog.
 */
package com.lanvozo.common.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.utils.VersionUtils

/** Offers an update: download with progress, retry, install; a forced one has no way to close it. */
class VersionUpdateDialog(
    val hostActivity: Activity,
    val versionBean: VersionBean,
    private val onUpdate: () -> Unit,
    private val onCancel: () -> Unit
) : Dialog(hostActivity) {
    private val tvState = TextView(hostActivity)
    private val progress = ProgressBar(hostActivity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val btnUpdate = Button(hostActivity).apply { id = android.R.id.button1 }
    /**
     * Chooses what the button does; only showInstallReady sets it, and every other state method
     * clears it.
     */
    private var installReady = false

    init {
        // With cancel off, back and outside taps cannot close the dialog, so a forced update
        // offers no way out.
        setCancelable(false)
        setContentView(LinearLayout(hostActivity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(48, 48, 48, 48)
            addView(TextView(hostActivity).apply { text = "发现新版本"; textSize = 18f; setTextColor(Color.parseColor("#2A3034")) })
            addView(TextView(hostActivity).apply { text = versionBean.content })
            addView(progress)
            addView(tvState)
            addView(btnUpdate)
            if (versionBean.isForceUpdate != 1) addView(Button(hostActivity).apply {
                id = android.R.id.button2
                text = "以后再说"
                setOnClickListener { onCancel(); dismiss() }
            })
        })
        progress.visibility = View.GONE
        btnUpdate.text = "立即更新"
        btnUpdate.setOnClickListener {
            if (installReady) VersionUtils.install(hostActivity, versionBean.innerVersion) else onUpdate()
        }
    }

    fun showDownloading(percent: Int) {
        installReady = false
        progress.visibility = View.VISIBLE
        progress.progress = percent
        tvState.text = "正在下载 $percent%"
        btnUpdate.isEnabled = false
    }

    /**
     * Sets the shared failure state first, then replaces its generic text with the message.
     */
    fun showDownloadFailed(message: String) {
        showDownloadFailedState()
        tvState.text = "下载失败：$message"
    }

    fun showDownloadFailedState() {
        installReady = false
        progress.visibility = View.GONE
        tvState.text = "下载失败"
        btnUpdate.text = "重试"
        btnUpdate.isEnabled = true
    }

    /**
     * Leaves progress visibility as it was, so after a download the bar stays shown at 100.
     */
    fun showInstallReady() {
        installReady = true
        progress.progress = 100
        tvState.text = "下载完成"
        btnUpdate.text = "立即安装"
        btnUpdate.isEnabled = true
    }
}
