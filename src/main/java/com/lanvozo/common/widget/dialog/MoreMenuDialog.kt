/*
 * Builds an AlertDialog whose view is a vertical column of centred text rows, one per
 * DialogMenuBean in list order, each tinted with the given colour resource. A tap on a row
 * dismisses the dialog and then passes that entry to callback, or to listener when callback is
 * null. With both null, a tap only closes the dialog.
 */
package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.lanvozo.common.bean.DialogMenuBean

/** A list of menu entries; a tap closes it and hands the entry to the callback. */
class MoreMenuDialog(
    context: Context, list: ArrayList<DialogMenuBean>, @ColorRes textColor: Int = android.R.color.black,
    callback: ((DialogMenuBean) -> Unit)? = null, listener: ((DialogMenuBean) -> Unit)? = null
) : AlertDialog(context) {
    init {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list.forEach { item ->
            layout.addView(TextView(context).apply {
                text = item.name
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(0, 40, 0, 40)
                setTextColor(ContextCompat.getColor(context, textColor))
                setOnClickListener {
                    dismiss()
                    (callback ?: listener)?.invoke(item)
                }
            })
        }
        setView(layout)
    }
}
