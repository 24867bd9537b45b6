/*
 * Takes a numeric code. The length filter caps input at CODE_LENGTH, and the watcher reports the
 * text each time it reaches exactly that length, so deleting a digit and typing another reports
 * again.
 */
package com.lanvozo.common.widget.code

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/** Entry of an SMS code: reports the code once all [CODE_LENGTH] digits are in. */
class VerifyCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    private var onInput: ((String) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only fires once a listener is set; a code completed before setOnInputListener is
                // never reported.
                if (s?.length == CODE_LENGTH) onInput?.invoke(s.toString())
            }
        })
    }

    fun setOnInputListener(listener: (code: String) -> Unit) {
        onInput = listener
    }

    fun showSoftKeyBoard() {
        // Focus comes first so that the input method attaches to this view before showSoftInput is
        // asked for it.
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, 0)
    }

    companion object {
        /**
         * Drives both the input filter and the completion check.
         */
        const val CODE_LENGTH = 4
    }
}
