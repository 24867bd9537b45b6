// Stand-in for the span DSL library: working replacement building a SpannableStringBuilder.
package me.gujun.android.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

class Span : SpannableStringBuilder() {
    var textColor: Int? = null
    /** In px. */
    var textSize: Int? = null
    var onClick: (() -> Unit)? = null

    /** Appends [text] styled by [init]. */
    fun span(text: CharSequence = "", init: Span.() -> Unit = {}): Span {
        val child = Span()
        child.append(text)
        child.init()
        append(child.styled())
        return child
    }

    internal fun styled(): Span {
        val n = length
        val flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        textColor?.let { setSpan(ForegroundColorSpan(it), 0, n, flag) }
        textSize?.let { setSpan(AbsoluteSizeSpan(it), 0, n, flag) }
        onClick?.let { click ->
            val color = textColor
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = click()
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    if (color != null) ds.color = color
                }
            }, 0, n, flag)
        }
        return this
    }
}

fun span(init: Span.() -> Unit): Span = Span().apply(init).styled()
