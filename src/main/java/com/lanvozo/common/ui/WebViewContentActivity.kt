package com.lanvozo.common.ui

import com.alibaba.android.arouter.facade.annotation.Route

/** A page of HTML text (an agreement): extra KEY_WEBVIEW_PATH is the text, KEY_WEBVIEW_TITLE its title. */
@Route(path = "/common/WebViewContentActivity")
class WebViewContentActivity : WebViewActivity() {
    override fun load(path: String) = webView.loadDataWithBaseURL(null, path, "text/html", "utf-8", null)
}
