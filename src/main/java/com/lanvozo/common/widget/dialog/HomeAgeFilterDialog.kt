package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context
import com.lanvozo.common.bean.AgeFilterBean

/**
 * Picks age ranges; the callback gets copies of the entries in their order. "不限" (id 0) stands alone:
 * ticking it clears the ranges, ticking a range clears it, and it is set when no range is ticked.
 */
class HomeAgeFilterDialog(context: Context, ageList: ArrayList<AgeFilterBean>, callback: (List<AgeFilterBean>) -> Unit) {
    private val items = ageList.map { it.copy() }
    private val dialog = AlertDialog.Builder(context)
        .setTitle("年龄筛选")
        .setMultiChoiceItems(items.map { it.name }.toTypedArray(), items.map { it.select }.toBooleanArray()) { d, which, isChecked ->
            items[which].select = isChecked
            if (isChecked) items.forEachIndexed { i, item ->
                if (item.select && (item.id == 0) != (items[which].id == 0)) {
                    item.select = false
                    (d as AlertDialog).listView.setItemChecked(i, false)
                }
            }
        }
        .setPositiveButton("确定") { _, _ ->
            val ranged = items.any { it.id != 0 && it.select }
            items.filter { it.id == 0 }.forEach { it.select = !ranged }
            callback(items)
        }
        .create()

    fun show() = dialog.show()
}
