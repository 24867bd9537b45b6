package com.lanvozo.home.ui.adapter

import android.view.View
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** holder.findView(id) as the adapters here call it; this version of the adapter library names it getViewOrNull. */
fun <T : View> BaseViewHolder.findView(@IdRes viewId: Int): T? = getViewOrNull(viewId)
