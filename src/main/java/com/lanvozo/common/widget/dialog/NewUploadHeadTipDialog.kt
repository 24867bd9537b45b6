package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** Invites a user without a real avatar to upload one. */
class NewUploadHeadTipDialog(context: Context, onPositiveClick: () -> Unit, onNegativeClick: () -> Unit) : AlertDialog(context) {
    init {
        setTitle("上传头像")
        setMessage("上传真实头像，更容易获得关注")
        setButton(BUTTON_POSITIVE, "去上传") { _, _ -> onPositiveClick() }
        setButton(BUTTON_NEGATIVE, "以后再说") { _, _ -> onNegativeClick() }
    }
}
