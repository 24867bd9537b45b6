/*
 * An analysis status, plus a callback that receives it, possibly null.
 */
package com.lanvozo.common.bean

data class GetUserDataAnalysisBean(val status: String = "")

interface OnRequestAnalyzeInfoLimitCallBack {
    fun onAchieve(objInfo: GetUserDataAnalysisBean?)
}
