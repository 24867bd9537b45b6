/*
 * An agreement text fetched by its code, with a title and content.
 */
package com.lanvozo.common.bean

data class AgreementBean(val code: String = "", val content: String = "", val title: String = "")
