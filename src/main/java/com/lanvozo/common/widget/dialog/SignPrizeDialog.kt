/*
 * Prize dialog whose message is the prize count followed by a unit chosen by iconType (11, 12 or
 * 6), with no unit for any other type. onClose runs on every dismissal, including the one the 收下
 * button causes.
 */
package com.lanvozo.common.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import com.lanvozo.common.bean.SignInBean

/** Shows a prize; [onClose] runs when it is closed. */
class SignPrizeDialog(activity: Activity, bean: SignInBean, private val onClose: () -> Unit) {
    private val dialog = AlertDialog.Builder(activity)
        .setTitle("恭喜获得")
        .setMessage("${bean.num}" + when (bean.iconType) { 11 -> "金币"; 12 -> "积分"; 6 -> "张聊天卡"; else -> "" })
        .setPositiveButton("收下", null)
        .setOnDismissListener { onClose() }
        .create()

    fun show() = dialog.show()
}
