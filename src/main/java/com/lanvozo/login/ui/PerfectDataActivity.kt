/*
 * Collects sex, nickname, age and an optional invite code, then chains three results before
 * leaving. The submit goes through requestPerfectData, and a successful perfectData result is
 * handed to setLoginInfo, which stores the session and starts IM login. A successful myInfoData
 * answer then saves the profile as JSON, opens the main screen, posts loginSuccess and finishes.
 * sex and age stay 0 until picked, and that gates the submit.
 */
package com.lanvozo.login.ui

import android.app.AlertDialog
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.network.DataState
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.login.R
import com.lanvozo.login.databinding.ActivityLoginPerfectDataBinding
import com.lanvozo.login.viewModel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Completes a new account's profile (sex, name, age, invite code), signs in with it, then opens the main screen. */
@Route(path = "/login/PerfectDataActivity")
class PerfectDataActivity : BaseActivity<ActivityLoginPerfectDataBinding>() {
    private val mViewModel by viewModel<LoginViewModel>()
    /**
     * 0 means not chosen. The boy row sets 1 and the girl row sets 2.
     */
    private var sex = 0
    /**
     * 0 means not picked. The picker sets a value from 18 to 60.
     */
    private var age = 0

    override fun getLayoutId() = R.layout.activity_login_perfect_data

    override fun init() {
        initImmersionBar()
        mBinding?.toolbarLayout?.let {
            ImmersionBar.with(this).titleBar(it.clToolbar).init()
            it.toolbarLine.visibility = View.GONE
            it.tvTitle.text = "完善资料"
        }
    }

    override fun initView() {
        mBinding?.let {
            it.activity = this
            // Prefills the nickname from the name extra, or leaves it empty when that extra is
            // absent.
            it.etName.setText(intent.getStringExtra("name") ?: "")
        }
    }

    override fun initViewModel() {
        // Shows the spinner only when the state asks for loading, and otherwise hides it.
        mViewModel.loadingLiveData.observe(this) { showLoading(if (it.needLoading) it.loading else false) }
        mViewModel.perfectData.observe(this) {
            if (it.dataState == DataState.STATE_SUCCESS) {
                mViewModel.setLoginInfo(it.result)
            } else if (it.dataState == DataState.STATE_FAILED) {
                showToast(it.msg)
            }
        }
        mViewModel.imLoginError.observe(this) { showToast(it) }
        mViewModel.myInfoData.observe(this) {
            if (it.dataState == DataState.STATE_SUCCESS) {
                SpUtils.put("myInfo", Gson().toJson(it.result))
                ARouter.getInstance().build("/app/MainActivity").navigation()
                LiveEventBus.get<Any>("loginSuccess").post(null)
                finish()
            }
        }
    }

    override fun click(view: View) {
        val b = mBinding ?: return
        when (view) {
            b.clBoy, b.clGirl -> {
                sex = if (view == b.clBoy) 1 else 2
                b.ivBoySelect.visibility = if (sex == 1) View.VISIBLE else View.GONE
                b.ivGirlSelect.visibility = if (sex == 2) View.VISIBLE else View.GONE
            }
            b.tvAge -> {
                // Builds 43 entries for ages 18 through 60. A chosen index i maps back as 18 + i,
                // so i = 7 gives 25.
                val ages = (18..60).map { "${it}岁" }.toTypedArray()
                AlertDialog.Builder(this).setItems(ages) { _, i ->
                    age = 18 + i
                    b.tvAge.text = ages[i]
                }.show()
            }
            b.tvComplete -> {
                val name = b.etName.text.toString().trim()
                // Checks run in the order sex, name, age and stop at the first miss with its
                // toast. The invite code is never checked and may be empty.
                when {
                    sex == 0 -> showToast("请选择性别")
                    name.isEmpty() -> showToast("请输入昵称")
                    age == 0 -> showToast("请选择年龄")
                    else -> mViewModel.requestPerfectData(sex, name, age, b.etCode.text.toString().trim())
                }
            }
        }
    }
}
