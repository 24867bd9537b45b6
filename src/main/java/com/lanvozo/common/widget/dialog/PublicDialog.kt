/*
 * Confirm dialog inflated from dialog_public with the StDialog style. Cancel and confirm each
 * dismiss it and then pass 1 or 2 to callback. setTitle and setContent return the dialog, so they
 * can be chained before show.
 */
package com.lanvozo.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lanvozo.common.R

/** A confirm dialog: the callback gets 1 for cancel, 2 for confirm. */
class PublicDialog(context: Context, private val callback: (Int) -> Unit) : Dialog(context, R.style.StDialog) {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_public, null)

    init {
        setContentView(view)
        // The content line starts hidden and only setContent makes it visible, so a title-only
        // dialog shows no empty line.
        view.findViewById<View>(R.id.tvContent).visibility = View.GONE
        view.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss(); callback(1) }
        view.findViewById<View>(R.id.tvConfirm).setOnClickListener { dismiss(); callback(2) }
    }

    fun setTitle(title: String): PublicDialog {
        view.findViewById<TextView>(R.id.tvTitle).text = title
        return this
    }

    fun setContent(content: String): PublicDialog {
        view.findViewById<TextView>(R.id.tvContent).apply { text = content; visibility = View.VISIBLE }
        return this
    }
}
