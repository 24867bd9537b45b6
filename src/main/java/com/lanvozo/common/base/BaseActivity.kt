/*
 * Base screen that binds its layout with data binding, runs the subclass hooks in a fixed order,
 * and finishes itself when the bus posts finishAllActivity. It also gives subclasses helpers for
 * the status bar and toolbar, a loading dialog, toasts and the soft keyboard. On every resume it
 * checks for a pending forced update.
 */
package com.lanvozo.common.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.R
import com.lanvozo.common.databinding.LayoutCommonToolbarBinding
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.utils.resumePendingForceUpdate
import com.lanvozo.common.widget.LoadingDialog

/** A screen bound to its layout: init, initView, initListener, initViewModel, initData, in that order. */
abstract class BaseActivity<T : ViewDataBinding> : AppCompatActivity() {
    var mBinding: T? = null
    lateinit var mContext: Context
    val TAG: String = javaClass.simpleName
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int
    abstract fun init()
    open fun initView() {}
    open fun initListener() {}
    open fun initData() {}
    open fun initViewModel() {}
    open fun click(view: View) {}
    open fun allowInTeenMode(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mBinding = DataBindingUtil.setContentView(this, getLayoutId())
        // Without a lifecycle owner, LiveData used in the layout's expressions would not update
        // the views.
        mBinding?.lifecycleOwner = this
        // The observer is tied to this screen, so it is removed when the screen is destroyed, and
        // every open BaseActivity finishes on the same event.
        LiveEventBus.get<Any>("finishAllActivity").observe(this) { finish() }
        // The hooks run after the binding exists, so each of them may use mBinding.
        init()
        initView()
        initListener()
        initViewModel()
        initData()
    }

    fun initImmersionBar(darkFont: Boolean = true) {
        ImmersionBar.with(this).statusBarDarkFont(darkFont).init()
    }

    /** The common toolbar under the status bar, with [title] and a back arrow that closes the screen. */
    fun initToolbar(toolbar: LayoutCommonToolbarBinding?, title: String) {
        val t = toolbar ?: return
        ImmersionBar.with(this).statusBarDarkFont(true).titleBar(t.clToolbar).init()
        t.tvTitle.text = title
        t.toolbar.setNavigationIcon(R.drawable.ic_arrow_black)
        t.toolbar.setNavigationOnClickListener { finish() }
    }

    fun showLoading(show: Boolean) {
        if (show) {
            // One dialog per screen is built on the first show and then reused; onDestroy
            // dismisses it so it does not outlive the screen's window.
            if (loadingDialog == null) loadingDialog = LoadingDialog(this, true, "加载中")
            loadingDialog?.showDialog(this, true, "加载中")
        } else {
            loadingDialog?.dismissDialog()
        }
    }

    fun showToast(msg: String?) {
        // A null msg becomes the text "null" through toString before it is shown.
        ToastUtil.show(msg.toString())
    }

    fun hideSoftKeyBoard() {
        // Does nothing when no view has focus, because then there is no window token to hide the
        // keyboard from.
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onResume() {
        super.onResume()
        resumePendingForceUpdate(this)
    }

    override fun onDestroy() {
        loadingDialog?.dismissDialog()
        super.onDestroy()
    }
}
