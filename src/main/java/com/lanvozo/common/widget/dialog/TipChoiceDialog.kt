package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** The VIP gift tip: VIP gifts need a VIP membership; "开通VIP" calls back. */
class VipGiftTipDialog(context: Context, private val callback: () -> Unit) {
    private val dialog = AlertDialog.Builder(context).setMessage("该礼物为VIP专属礼物，开通VIP即可赠送")
        .setPositiveButton("开通VIP") { _, _ -> callback() }.setNegativeButton("取消", null).create()

    fun show() = dialog.show()
}

/** Offers the task centre for free cards: 1 go there, 0 close. */
class TaskCardPromptDialog(context: Context, private val callback: (Int) -> Unit) {
    private val dialog = AlertDialog.Builder(context).setMessage("做任务可领取免费聊天卡")
        .setPositiveButton("去做任务") { _, _ -> callback(1) }.setNegativeButton("关闭") { _, _ -> callback(0) }.create()

    fun show() = dialog.show()
}
