/*
 * Wraps an AlertDialog that shows the offer's price and gold. Each button passes the wrapper and
 * its choice code to getCallback, and the AlertDialog closes itself on either button.
 */
package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.utils.showMoney

/** The first-recharge offer: choice 1 pays for it, 2 shows every package. */
class FirstRechargeDialog(context: Context, bean: GoldSetMealItemBean, getCallback: (FirstRechargeDialog, Int) -> Unit) {
    private val dialog = AlertDialog.Builder(context)
        .setTitle("首充特惠")
        .setMessage("${showMoney(bean.price.toString())}元得${bean.gold}金币")
        .setPositiveButton("立即充值") { _, _ -> getCallback(this, 1) }
        .setNeutralButton("更多套餐") { _, _ -> getCallback(this, 2) }
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
