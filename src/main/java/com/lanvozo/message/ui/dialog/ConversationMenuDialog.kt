/*
 * Builds the menu in code: a white vertical layout of 50dp rows, with the conversation title
 * first, one row per DialogMenuBean, then cancel, in a full-width window at the bottom.
 */
package com.lanvozo.message.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvozo.common.bean.DialogMenuBean
import com.lanvozo.message.R
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

/** The long-press menu of a conversation row, at the bottom: one row per menu item, then cancel. */
class ConversationMenuDialog(
    context: Context,
    item: ConversationInfo,
    list: ArrayList<DialogMenuBean>,
    callback: (DialogMenuBean) -> Unit
) : Dialog(context, R.style.StDialog) {
    init {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(0xFFFFFFFF.toInt()) }
        // Every row dismisses the dialog before its action, so the callback runs with the menu
        // already closed.
        fun row(text: String, color: Int, onClick: () -> Unit) = root.addView(TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = 15f
            setTextColor(color)
            setOnClickListener { dismiss(); onClick() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (50 * context.resources.displayMetrics.density).toInt()))
        // The title row does nothing beyond dismissing; a null title shows as empty.
        row(item.title ?: "", 0xFF999999.toInt()) {}
        list.forEach { bean -> row(bean.name, 0xFF2A3034.toInt()) { callback(bean) } }
        row("取消", 0xFF999999.toInt()) {}
        setContentView(root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }
}
