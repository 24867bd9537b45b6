/*
 * Replaces the in-memory session; null makes the next read reload it.
 */
package com.lanvozo.common.support

import com.lanvozo.common.bean.LoginInfoBean

fun setLogInfo(info: LoginInfoBean?) {
    logInfo = info
}
