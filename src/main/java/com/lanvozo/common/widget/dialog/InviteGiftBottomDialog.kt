/*
 * Bottom dialog with a horizontal row of gift buttons above one invite button. setGiftList fills
 * the row; tapping a gift stores it as chosen and reports it to onChoose. The invite button then
 * passes that gift with a count of 1 to onInvite.
 */
package com.lanvozo.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvozo.common.bean.GiftBean

/** Invite a gift: choose one of the gifts ([onChoose]), then invite one of it ([onInvite]). */
class InviteGiftBottomDialog(
    context: Context,
    private val onChoose: (GiftBean) -> Unit,
    private val onInvite: (GiftBean, Int) -> Unit
) : Dialog(context) {
    private val gifts = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Null until a gift in the row is tapped, and while it is null the invite button does nothing.
     */
    private var chosen: GiftBean? = null

    init {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        root.addView(gifts)
        root.addView(TextView(context).apply {
            text = "邀请TA送礼"
            setPadding(24, 24, 24, 24)
            setOnClickListener { chosen?.let { onInvite(it, 1) } }
        })
        setContentView(root)
    }

    fun setGiftList(list: List<GiftBean>?) {
        // The row is cleared first, so each call replaces the gifts rather than adding to them; a
        // null list leaves the row empty.
        gifts.removeAllViews()
        list.orEmpty().forEach { gift ->
            gifts.addView(TextView(context).apply {
                text = gift.name
                setPadding(24, 24, 24, 24)
                setOnClickListener { chosen = gift; onChoose(gift) }
            })
        }
    }
}
