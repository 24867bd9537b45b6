/*
 * Shows a page in a WebView below a toolbar whose back arrow finishes the screen. init fills the
 * title from the intent, enables JavaScript and sets a plain WebViewClient so links open inside
 * the view. It then calls load with the path extra, which subclasses override to change how that
 * text is loaded.
 */
package com.lanvozo.common.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvozo.common.R
import com.lanvozo.common.base.BaseActivity

/** A web page: extra KEY_WEBVIEW_PATH is its address, KEY_WEBVIEW_TITLE its title. */
@Route(path = "/common/WebViewActivity")
open class WebViewActivity : BaseActivity<ViewDataBinding>() {
    lateinit var webView: WebView

    override fun getLayoutId() = R.layout.activity_web_view

    override fun init() {
        initImmersionBar()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("KEY_WEBVIEW_TITLE")
        findViewById<Toolbar>(R.id.toolbar).run {
            setNavigationIcon(R.drawable.ic_back_clear)
            setNavigationOnClickListener { finish() }
        }
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // A missing path extra becomes an empty string.
        load(intent.getStringExtra("KEY_WEBVIEW_PATH").orEmpty())
    }

    open fun load(path: String) = webView.loadUrl(path)
}
