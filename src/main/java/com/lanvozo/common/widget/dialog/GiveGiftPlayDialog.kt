/*
 * Shows a full-screen GiftVideoView in a dialog and starts the animation URL once the dialog is
 * shown.
 */
package com.lanvozo.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import com.lanvozo.common.widget.giftPlayer.GiftVideoView

/** Plays a gift's animation over the screen; closes and calls back when it ends. */
class GiveGiftPlayDialog(context: Context, private val animation: String, private val callback: () -> Unit) : Dialog(context) {
    private val video = GiftVideoView(context)

    init {
        setContentView(video, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        video.setOnVideoEndedListener {
            // Dismiss runs before callback, so the callback sees the dialog already closed.
            dismiss()
            callback()
        }
    }

    override fun show() {
        super.show()
        // With an empty URL nothing is loaded, and only the end listener closes this dialog.
        if (animation.isNotEmpty()) video.setVideoByUrl(animation)
    }
}
