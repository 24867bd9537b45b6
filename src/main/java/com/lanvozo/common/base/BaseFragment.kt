/*
 * Base page that inflates its layout with data binding, runs the subclass hooks once its view
 * exists, and calls lazyInit on the first resume of each view. It holds the next page index for
 * paged lists and a loading dialog shown over the hosting activity.
 */
package com.lanvozo.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.widget.LoadingDialog

/** A page bound to its layout; lazyInit runs the first time the page is shown. */
abstract class BaseFragment<T : ViewDataBinding> : Fragment() {
    var mBinding: T? = null
    /** The page a paged list asks for next, from 1. */
    var pageIndex = 1
    val TAG: String = javaClass.simpleName
    lateinit var mContext: Context
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set by the first onResume and cleared in onDestroyView, so lazyInit runs again for each new
     * view; a page that is only hidden and shown, as MainActivity does with its tabs, stays
     * resumed and skips it.
     */
    private var loaded = false

    abstract fun getLayoutId(): Int
    open fun init() {}
    open fun initView() {}
    open fun initListener() {}
    open fun initData() {}
    open fun initViewModel() {}
    open fun lazyInit() {}
    open fun click(view: View) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // viewLifecycleOwner is used instead of the fragment, so layout LiveData stops with the
        // view, which can be destroyed while the fragment lives on.
        mBinding?.lifecycleOwner = viewLifecycleOwner
        return mBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        initView()
        initListener()
        initViewModel()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyInit()
        }
    }

    override fun onDestroyView() {
        loaded = false
        loadingDialog?.dismissDialog()
        super.onDestroyView()
    }

    fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    fun showLoading(show: Boolean) = showLoading(show, "加载中")

    fun showLoading(show: Boolean, content: String?) {
        // Without an activity there is no window for a dialog, so the call does nothing.
        val activity = activity ?: return
        if (show) {
            // A null content shows as an empty text; the dialog is built once, and showDialog
            // passes the current content again on each show.
            if (loadingDialog == null) loadingDialog = LoadingDialog(activity, true, content ?: "")
            loadingDialog?.showDialog(activity, true, content ?: "")
        } else {
            loadingDialog?.dismissDialog()
        }
    }

    fun showToast(msg: String?) {
        ToastUtil.show(msg.toString())
    }
}
