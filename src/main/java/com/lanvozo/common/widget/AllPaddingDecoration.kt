/*
 * Insets every item by one pixel size, resolved once from a dimension resource.
 */
package com.lanvozo.common.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/** The same space on every side of each item. */
class AllPaddingDecoration(context: Context, @DimenRes padding: Int) : RecyclerView.ItemDecoration() {
    private val space = context.resources.getDimensionPixelSize(padding)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbouring items each add the inset, so 8px gives 16px between items but only 8px at
        // the list edges.
        outRect.set(space, space, space, space)
    }
}
