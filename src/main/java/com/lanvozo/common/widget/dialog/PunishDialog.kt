package com.lanvozo.common.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import com.lanvozo.common.bean.PunishBean
import com.lanvozo.common.support.Constants

/** Tells a banned user why and until when; choices: 1 customer service, 2 switch account, 4 appeal. */
class PunishDialog(activity: Activity, bean: PunishBean, private val onChoice: (type: Int, detailId: Int) -> Unit) {
    private val dialog = AlertDialog.Builder(activity)
        .setTitle("账号已被封禁")
        .setMessage("原因：${bean.reason}\n解封时间：${bean.endTime}")
        .setCancelable(false)
        // An AlertDialog with a message shows no item list, so the three choices are its buttons.
        .setNeutralButton("联系客服") { _, _ -> onChoice(1, bean.id) }
        .setNegativeButton("切换账号") { _, _ -> onChoice(2, bean.id) }
        .setPositiveButton("申诉解封") { _, _ -> onChoice(4, bean.id) }
        .setOnDismissListener { Constants.showPunishDialog = false }
        .create()

    fun show() {
        Constants.showPunishDialog = true
        dialog.show()
    }
}
