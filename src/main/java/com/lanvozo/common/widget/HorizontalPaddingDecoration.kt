/*
 * Adds a left gap, resolved once from a dimension resource, before every item except the first.
 */
package com.lanvozo.common.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/** A gap of [space] between the items of a horizontal list. */
class HorizontalPaddingDecoration(context: Context, @DimenRes space: Int) : RecyclerView.ItemDecoration() {
    private val px = context.resources.getDimensionPixelSize(space)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // getChildAdapterPosition returns -1 for a view no longer in the adapter, and such a view
        // also gets no gap.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = px
    }
}
