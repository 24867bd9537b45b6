package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context
import com.lanvozo.common.bean.DialogPayBean

/** Pays [price] the chosen way: the callback gets the payType of the checked entry. */
class PayBottomDialog(context: Context, price: String, payList: ArrayList<DialogPayBean>, callback: (Int) -> Unit) {
    private var checked = payList.indexOfFirst { it.selected }.coerceAtLeast(0)
    private val dialog = AlertDialog.Builder(context)
        .setTitle("支付 ￥$price")
        .setSingleChoiceItems(payList.map { it.name }.toTypedArray(), checked) { _, which -> checked = which }
        .setPositiveButton("确认支付") { _, _ -> callback(payList[checked].payType) }
        .create()

    fun show() = dialog.show()
}
