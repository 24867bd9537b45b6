/*
 * Keeps one version-update dialog and its download progress as file-level state, so a forced
 * update can move to another activity without losing progress. getVersion reads the VersionBean,
 * sets the new-version and review flags, and calls toUpdateVersion, which picks a host activity
 * for showVersionUpdateDialog. The download callbacks record UI state, and
 * restoreVersionUpdateUiState replays it onto a new or reused dialog. While
 * pendingForceVersionBean is set, losing the dialog only detaches it, and resumePendingForceUpdate
 * can show it again. Otherwise clearVersionUpdateState drops everything, and identity checks stop
 * a replaced dialog's callbacks from touching the current one.
 */
package com.lanvozo.common.utils

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.support.Constants
import com.lanvozo.common.widget.dialog.VersionUpdateDialog
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Both are created on the first download click and released together in clearVersionUpdateState.
 */
private var downloadUtil: DownloadUtil? = null
private var versionUtils: VersionUtils? = null
/**
 * Set only for forced updates; while non-null, a lost forced dialog is detached rather than
 * cleared.
 */
private var pendingForceVersionBean: VersionBean? = null

/**
 * Every helper compares against this reference by identity, so a replaced dialog's callbacks do
 * nothing.
 */
internal var versionUpdateDialog: VersionUpdateDialog? = null

/**
 * Volatile makes a write from one thread visible to a later read on another, such as a restore on
 * the main thread.
 */
@Volatile
private var versionUpdateUiState = VersionUpdateUiState.READY

@Volatile
private var versionUpdateProgress = 0

/**
 * Any stale dialog found here is dropped: a forced one with a pending bean is only detached and
 * keeps its progress, and any other is fully cleared.
 */
fun isUpdateVersionShow(): Boolean {
    val dialog = versionUpdateDialog ?: return false
    if (isVersionUpdateDialogUsable(dialog)) {
        return true
    }

    if (dialog.versionBean.isForceUpdate == 1 && pendingForceVersionBean != null) {
        detachVersionUpdateDialog(dialog, dismissDialog = true)
    } else {
        clearVersionUpdateState(dialog, dismissDialog = true)
    }
    return false
}

/**
 * Forced dialogs count as usable while their live host is in the background; optional ones count
 * only when their host is the current activity.
 */
private fun isVersionUpdateDialogUsable(dialog: VersionUpdateDialog): Boolean {
    if (!dialog.isShowing || !dialog.hostActivity.isActivityAlive()) {
        return false
    }
    if (dialog.versionBean.isForceUpdate == 1) {
        return true
    }
    return ActivityPageManager.getInstance().currentActivity == dialog.hostActivity
}

private fun Activity.isActivityAlive(): Boolean {
    // isDestroyed needs API 17, so older versions check only isFinishing.
    return !isFinishing && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed)
}

private fun Activity.isActivityUsable(): Boolean {
    return isActivityAlive() && ActivityPageManager.getInstance().currentActivity == this
}

private fun resetVersionUpdateUiState() {
    versionUpdateUiState = VersionUpdateUiState.READY
    versionUpdateProgress = 0
}

internal fun showVersionDownloading(progress: Int) {
    // For example, -5 is stored as 0 and 130 as 100.
    val safeProgress = progress.coerceIn(0, 100)
    versionUpdateUiState = VersionUpdateUiState.DOWNLOADING
    versionUpdateProgress = safeProgress
    versionUpdateDialog?.showDownloading(safeProgress)
}

internal fun showVersionDownloadFailed(message: String) {
    versionUpdateUiState = VersionUpdateUiState.DOWNLOAD_FAILED
    versionUpdateProgress = 0
    versionUpdateDialog?.showDownloadFailed(message)
}

internal fun showVersionInstallReady() {
    versionUpdateUiState = VersionUpdateUiState.INSTALL_READY
    versionUpdateProgress = 100
    versionUpdateDialog?.showInstallReady()
}

/**
 * The failure message is not stored, so DOWNLOAD_FAILED is replayed through
 * showDownloadFailedState.
 */
private fun restoreVersionUpdateUiState(dialog: VersionUpdateDialog) {
    when (versionUpdateUiState) {
        VersionUpdateUiState.DOWNLOADING -> dialog.showDownloading(versionUpdateProgress)
        VersionUpdateUiState.DOWNLOAD_FAILED -> dialog.showDownloadFailedState()
        VersionUpdateUiState.INSTALL_READY -> dialog.showInstallReady()
        VersionUpdateUiState.READY -> {
        }
    }
}

/**
 * Keeps the download objects and the pending forced bean. The listener is removed before dismiss,
 * so dismissing cannot reach the clearing path.
 */
private fun detachVersionUpdateDialog(expectedDialog: VersionUpdateDialog, dismissDialog: Boolean) {
    if (versionUpdateDialog !== expectedDialog) {
        return
    }

    versionUpdateDialog = null
    expectedDialog.setOnDismissListener(null)
    if (dismissDialog && expectedDialog.isShowing) {
        try {
            expectedDialog.dismiss()
        } catch (e: Exception) {
            Log.e("VersionUtils", "迁移版本更新弹窗失败", e)
        }
    }
}

/**
 * A non-null expectedDialog clears only if it is still current, while null clears unconditionally.
 * Fields are nulled before cancel and dismiss run.
 */
private fun clearVersionUpdateState(expectedDialog: VersionUpdateDialog?, dismissDialog: Boolean) {
    if (expectedDialog != null && versionUpdateDialog !== expectedDialog) {
        return
    }

    val dialog = versionUpdateDialog
    val utils = versionUtils
    val download = downloadUtil

    versionUpdateDialog = null
    versionUtils = null
    downloadUtil = null

    pendingForceVersionBean = null
    resetVersionUpdateUiState()

    utils?.cancel(download)

    dialog?.setOnDismissListener(null)

    if (dismissDialog && dialog?.isShowing == true) {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            Log.e("VersionUtils", "清理失效的版本更新弹窗失败", e)
        }
    }
}

/**
 * A repeat of the same innerVersion keeps the recorded progress, and a different version starts
 * from READY.
 */
private fun rememberForceUpdate(versionBean: VersionBean) {
    val pending = pendingForceVersionBean
    if (pending == null || pending.innerVersion != versionBean.innerVersion) {
        resetVersionUpdateUiState()
    }
    pendingForceVersionBean = versionBean
}

fun resumePendingForceUpdate(activity: Activity) {
    // Dialogs must be shown on the UI thread, so calls from other threads re-post themselves to
    // the main looper.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        Handler(Looper.getMainLooper()).post {
            resumePendingForceUpdate(activity)
        }
        return
    }
    val versionBean = pendingForceVersionBean ?: return
    if (!activity.isActivityAlive()) {
        return
    }
    showVersionUpdateDialog(activity, versionBean)
}

/**
 * A null context still updates the flags but shows nothing. "examineOpen" is posted only when the
 * value differs from lastIsExamineOpen.
 */
fun getVersion(context: Activity?, versionBean: VersionBean, isInitiative: Boolean = false): Boolean {
    // For example, channelCode 3 with innerVersion 328 copies versionBean.isMI, and any unlisted
    // channel gives 0.
    if (versionBean.innerVersion == 328) {
        when (Constants.channelCode) {
            2 -> Constants.isExamineOpen = versionBean.isHuaWei
            3 -> Constants.isExamineOpen = versionBean.isMI
            4 -> Constants.isExamineOpen = versionBean.isOPPO
            5 -> Constants.isExamineOpen = versionBean.isVIVO
            else -> Constants.isExamineOpen = 0
        }
    } else {
        Constants.isExamineOpen = 0
    }
    if (Constants.isExamineOpen != Constants.lastIsExamineOpen) {
        Constants.lastIsExamineOpen = Constants.isExamineOpen
        LiveEventBus.get("examineOpen", Int::class.java).post(Constants.isExamineOpen)
    }

    // Forced updates always prompt, with or without isHome. Optional ones prompt only on the day's
    // first check or when isInitiative is true.
    if (versionBean.innerVersion > 328) { //设置是否有新版本
        Constants.haveNewVersion = true
        if (versionBean.isForceUpdate == 1 && versionBean.isHome == 1) { //设置是否需要强制更新
            if (context == null) return Constants.haveNewVersion
            toUpdateVersion(context, versionBean)
        } else if (versionBean.isForceUpdate == 1) {
            if (context == null) return Constants.haveNewVersion
            toUpdateVersion(context, versionBean)
        } else {
            if (TimeUtils.isTodayFirstGetVersion || isInitiative) {
                if (context == null) return Constants.haveNewVersion
                toUpdateVersion(context, versionBean)
            }
        }
    } else {
        Constants.haveNewVersion = false
    }
    return Constants.haveNewVersion
}

/**
 * A forced dialog goes to the live foreground activity if there is one, and otherwise to the given
 * activity; it may replace an existing dialog.
 */
private fun toUpdateVersion(activity: Activity, versionBean: VersionBean) {
    if (versionBean.isForceUpdate == 1) {
        rememberForceUpdate(versionBean)
        val currentActivity = ActivityPageManager.getInstance().currentActivity
        val target = if (currentActivity?.isActivityAlive() == true) currentActivity else activity
        showVersionUpdateDialog(target, versionBean)
        return
    }

    // An optional prompt needs the given activity to be the live foreground one, with no usable
    // dialog already showing.
    if (!activity.isActivityUsable() || isUpdateVersionShow()) {
        return
    }
    resetVersionUpdateUiState()
    showVersionUpdateDialog(activity, versionBean)
}

private fun showVersionUpdateDialog(activity: Activity, versionBean: VersionBean) {
    if (!activity.isActivityAlive()) {
        return
    }

    val existingDialog = versionUpdateDialog
    if (existingDialog != null) {
        // For the same host still showing the same update, the UI state is resynced instead of
        // building a new dialog. A different update, such as a forced one over an optional one,
        // replaces it.
        if (existingDialog.hostActivity === activity && existingDialog.isShowing &&
            existingDialog.versionBean.innerVersion == versionBean.innerVersion &&
            existingDialog.versionBean.isForceUpdate == versionBean.isForceUpdate) {
            restoreVersionUpdateUiState(existingDialog)
            return
        }
        // The old dialog is detached, not cleared, so the recorded progress carries over to the
        // replacement.
        detachVersionUpdateDialog(existingDialog, dismissDialog = true)
    }

    // The first callback marks 0%, reuses or creates VersionUtils, and keeps the returned download
    // handle for cancellation. The second callback posts "firstGetVersion".
    val updateVersionDialog = VersionUpdateDialog(activity, versionBean, {
        showVersionDownloading(0)
        val utils = versionUtils ?: VersionUtils().also { versionUtils = it }
        downloadUtil = utils.download(
            versionBean.privateDownUrl ?: "",
            versionBean.innerVersion,
            activity.applicationContext
        )
    }, {
        LiveEventBus.get<Any>("firstGetVersion").post(null)
    })

    // Ignores dialogs that are no longer current. A forced dismissal with a pending bean keeps
    // state for resumePendingForceUpdate, and any other dismissal clears it without dismissing
    // again.
    updateVersionDialog.setOnDismissListener {
        if (versionUpdateDialog !== updateVersionDialog) {
            return@setOnDismissListener
        }
        versionUpdateDialog = null
        if (updateVersionDialog.versionBean.isForceUpdate == 1 && pendingForceVersionBean != null) {
            return@setOnDismissListener
        }
        clearVersionUpdateState(null, dismissDialog = false)
    }

    // Registered before show, so the listener and the checks below treat it as current.
    versionUpdateDialog = updateVersionDialog
    try {
        updateVersionDialog.show()

        // If show returns without displaying, the dialog is released the same way a dismissal
        // would release it.
        if (!updateVersionDialog.isShowing) {
            if (updateVersionDialog.versionBean.isForceUpdate == 1 && pendingForceVersionBean != null) {
                detachVersionUpdateDialog(updateVersionDialog, dismissDialog = false)
            } else {
                clearVersionUpdateState(updateVersionDialog, dismissDialog = false)
            }
            return
        }

        // A re-shown forced dialog continues from the recorded progress rather than starting over.
        restoreVersionUpdateUiState(updateVersionDialog)
    } catch (e: Exception) {
        Log.e("VersionUtils", "显示版本更新弹窗失败", e)
        // A forced dialog here is also dismissed, since show may have partly attached it.
        if (updateVersionDialog.versionBean.isForceUpdate == 1 && pendingForceVersionBean != null) {
            detachVersionUpdateDialog(updateVersionDialog, dismissDialog = true)
        } else {
            clearVersionUpdateState(updateVersionDialog, dismissDialog = false)
        }
    }
}
