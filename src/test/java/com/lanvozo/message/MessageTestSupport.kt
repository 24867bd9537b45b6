package com.lanvozo.message

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lanvozo.message.ui.ConversationNewFragment
import com.lanvozo.start.Harness
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Waits for an IM call made as the app's user; null on error. */
fun <T> im(call: (V2TIMValueCallback<T>) -> Unit): T? {
    var result: T? = null
    var done = false
    call(object : V2TIMValueCallback<T> {
        override fun onSuccess(t: T) { result = t; done = true }
        override fun onError(code: Int, desc: String?) { done = true }
    })
    Harness.waitUntil { done }
    return result
}

/** The conversation list as its tab shows it, in a plain host activity. */
fun hostConversations(): ConversationNewFragment {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val f = ConversationNewFragment()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
    return f
}

fun ConversationNewFragment.ids() = mAdapter.data.map { it.id }

/** The row at data [index], laid out. */
fun ConversationNewFragment.row(index: Int): View {
    val rv = mBinding!!.recyclerView
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 2400)
    return rv.findViewHolderForAdapterPosition(index + 1)!!.itemView
}

fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Taps [text] in the newest dialog. */
fun tapInDialog(text: String) {
    Harness.idle()
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    dialog.window!!.decorView.withText(text)!!.performClick()
    Harness.idle()
}
