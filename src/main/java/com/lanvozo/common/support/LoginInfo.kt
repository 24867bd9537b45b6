package com.lanvozo.common.support

import com.google.gson.Gson
import com.lanvozo.common.bean.LoginInfoBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.utils.SpUtils

/** The logged-in session, read from SP "loginInfo" once; null after logout. */
var logInfo: LoginInfoBean? = null
    get() {
        if (field == null) {
            field = SpUtils.getString("loginInfo", "")?.takeIf { it.isNotEmpty() }
                ?.let { Gson().fromJson(it, LoginInfoBean::class.java) }
        }
        return field
    }

val loginInfo: LoginInfoBean
    get() = logInfo ?: LoginInfoBean()

/** My profile as last fetched (SP "myInfo"). */
val myInfo: MyInfoBean
    get() = SpUtils.getString("myInfo", "")?.takeIf { it.isNotEmpty() }
        ?.let { Gson().fromJson(it, MyInfoBean::class.java) } ?: MyInfoBean()
