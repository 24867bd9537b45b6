/*
 * Single-choice dialog listing gold packages as their gold count and formatted price, with the
 * first row checked at the start and each tap moving checked. The WeChat and Alipay buttons pass
 * the checked package with 1 or 2 to callback, and any dismissal runs dismiss.
 */
package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.utils.showMoney

/** The gold packages under my balance: the checked one, paid by WeChat (1) or Alipay (2), goes to [callback]. */
class RechargeBeanBottomDialog(
    context: Context,
    rechargeBeanList: List<GoldSetMealItemBean?>?,
    callback: (GoldSetMealItemBean, Int) -> Unit,
    dismiss: () -> Unit
) {
    /**
     * A null list and null entries drop out here, so each index in checked matches a shown row.
     */
    private val list = rechargeBeanList.orEmpty().filterNotNull()
    /**
     * Starts at 0 to match the row checked at the start; on an empty list getOrNull finds nothing
     * and neither button calls back.
     */
    private var checked = 0
    private val dialog = AlertDialog.Builder(context)
        .setTitle("金币余额: 0")
        .setSingleChoiceItems(list.map { "${it.gold}金币 ￥${showMoney(it.price.toString())}" }.toTypedArray(), 0) { _, which -> checked = which }
        .setPositiveButton("微信支付") { _, _ -> list.getOrNull(checked)?.let { callback(it, 1) } }
        .setNeutralButton("支付宝") { _, _ -> list.getOrNull(checked)?.let { callback(it, 2) } }
        .setOnDismissListener { dismiss() }
        .create()

    /**
     * Renames the property setter on the JVM, where it would otherwise clash with
     * setBalance(String) below.
     */
    @set:JvmName("assignBalance")
    var balance = "0"
        set(value) {
            field = value
            dialog.setTitle("金币余额: $value")
        }

    fun setBalance(balance: String) {
        this.balance = balance
    }

    fun show() = dialog.show()
}
