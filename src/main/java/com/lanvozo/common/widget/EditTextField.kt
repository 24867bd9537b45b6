/*
 * Keeps an end-side clear icon in sync with focus and content. The text watcher and the focus
 * listener both call showClear, and a touch-up over the icon empties the field. Emptying it fires
 * the watcher again, which removes the icon.
 */
package com.lanvozo.common.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/** An edit text with a clear button at its end while it holds text and has focus. */
class EditTextField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    private val clear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)!!.apply {
        // The bounds are raw pixels, 48 by 48, whatever the screen density.
        setBounds(0, 0, 48, 48)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showClear()
        })
        setOnFocusChangeListener { _, _ -> showClear() }
    }

    private fun showClear() {
        val d = compoundDrawablesRelative
        // Keeps the start, top and bottom drawables and replaces only the end slot, index 2.
        setCompoundDrawablesRelative(d[0], d[1], if (hasFocus() && !text.isNullOrEmpty()) clear else null, d[3])
    }

    /** Space between the text and the clear button, in dp. */
    fun setButtonPadding(dp: Float) {
        compoundDrawablePadding = (dp * resources.displayMetrics.density).toInt()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val end = compoundDrawablesRelative[2]
        // The hit area runs from the icon's left edge, measured inward from paddingEnd, to the
        // right side of the view. Only ACTION_UP is taken; returning true consumes it, so no
        // cursor move follows.
        if (end != null && event.action == MotionEvent.ACTION_UP && event.x >= width - paddingEnd - end.bounds.width()) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
