package com.lanvozo.common.utils

import android.widget.TextView

/** Shows a post's or message's text. */
fun TextView.setMessage(message: String) {
    text = message
}
