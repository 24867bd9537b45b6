/*
 * Builds the gift panel in code: a horizontal gift row, a balance line and the action buttons.
 * Showing it asks for page 1 through onPage, and the owner answers with setGiftList, which
 * rebuilds the row. Tapping a gift stores it in chosen for the send button. The balance text
 * changes only through setBalance.
 */
package com.lanvozo.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.utils.showMoney

/**
 * The gift panel: the gift list (asked for with [onPage] when shown), the gold balance, send (one of the chosen
 * gift), recharge, the backpack, invite gift and the VIP gift tip.
 */
class GiftBottomEqualDialog(
    context: Context,
    private var balance: String?,
    private val isChat: Boolean,
    private val onPage: (Int) -> Unit,
    private val onSend: (GiftBean, Int) -> Unit,
    private val onRecharge: () -> Unit,
    private val onBackpack: () -> Unit,
    private val onInvite: () -> Unit,
    private val onVip: () -> Unit
) : Dialog(context) {
    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
    private val gifts = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val tvBalance = TextView(context)
    private var chosen: GiftBean? = null

    init {
        root.addView(gifts)
        root.addView(tvBalance)
        val actions = LinearLayout(context).apply { gravity = Gravity.END }
        actions.addView(button("充值") { onRecharge() })
        actions.addView(button("邀请送礼") { onInvite() })
        // Does nothing until a gift has been tapped, and the count sent is always 1.
        actions.addView(button("赠送") { chosen?.let { onSend(it, 1) } })
        root.addView(actions)
        setContentView(root)
        setBalance(balance)
    }

    override fun show() {
        super.show()
        // Runs after super.show on every show, so the list is requested again each time the panel
        // opens.
        onPage(1)
    }

    fun setBalance(balance: String?) {
        this.balance = balance
        // A null balance reads as 0, and showMoney drops trailing zeros, so "12.50" reads as 12.5.
        tvBalance.text = "金币余额：" + showMoney(balance ?: "0")
    }

    fun setGiftList(list: List<GiftBean>?) {
        gifts.removeAllViews()
        list.orEmpty().forEach { gift ->
            gifts.addView(button("${gift.name} ${gift.goldCount}") {
                chosen = gift
                // Marks as selected only the button whose tag equals the tapped gift.
                for (i in 0 until gifts.childCount) gifts.getChildAt(i).isSelected = gifts.getChildAt(i).tag == gift
            }.apply { tag = gift })
        }
    }

    private fun button(text: String, click: () -> Unit) = TextView(context).apply {
        this.text = text
        setPadding(24, 24, 24, 24)
        setOnClickListener { click() }
    }
}
