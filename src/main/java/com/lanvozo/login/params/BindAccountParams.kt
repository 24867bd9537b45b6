package com.lanvozo.login.params

import java.io.Serializable

/** A phone login or the binding of a WeChat (0) / QQ (1) account to a phone; -1 = phone only. */
data class BindAccountParams(
    var thirdType: Int = -1,
    var thirdId: String = "",
    var mobile: String = "",
    var code: String = ""
) : Serializable
