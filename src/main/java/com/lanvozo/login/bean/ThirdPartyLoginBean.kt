package com.lanvozo.login.bean

import com.lanvozo.common.bean.LoginInfoBean

/** isFirst 0 = the account is known and logged in; else it must be bound to a phone first. */
data class ThirdPartyLoginBean(val isFirst: Int = 0, val loginResp: LoginInfoBean = LoginInfoBean())
