/*
 * Sells VIP packages. It shows the membership state from the profile passed in, and lists the
 * packages and privileges fetched in initData. Payment runs as a chain: pick the selected package,
 * choose a pay method, build subPayParams and create an order. The order number is then copied
 * into subPayParams, the pay parameters are requested, and payOrder is called with them. Results
 * come back as paySuccess or payFail events, which this screen acts on only when the
 * Constants.wechatPay marker it set is still in place.
 */
package com.lanvozo.mine.ui.vip

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.DialogPayBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.payOrder
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.PayBottomDialog
import com.lanvozo.mine.R
import com.lanvozo.mine.databinding.ActivityVipPrivilegeBinding
import com.lanvozo.mine.ui.adapter.VipPrivilegeAdapter
import com.lanvozo.mine.ui.adapter.VipSetMealAdapter
import com.lanvozo.mine.viewModel.MineViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** VIP packages and privileges; extra "result" = my profile as JSON (MyInfoBean). Pays with WeChat or Alipay. */
@Route(path = "/mine/VipPrivilegeActivity")
class VipPrivilegeActivity : BaseActivity<ActivityVipPrivilegeBinding>() {
    private val mViewModel: MineViewModel by viewModel()
    private val mCommonViewModel: CommonViewModel by viewModel()
    /**
     * Assigned in the pay-method callback before the order request goes out, then read by the
     * order and pay observers. Reading it before any method has been chosen throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var subPayParams: SubPayParams
    private val setMealAdapter = VipSetMealAdapter(mutableListOf())
    private val privilegeAdapter = VipPrivilegeAdapter(mutableListOf())

    override fun getLayoutId() = R.layout.activity_vip_privilege

    override fun init() {
        initToolbar(mBinding?.toolbarLayout, "会员中心")
    }

    override fun initView() {
        // Without the extra, the JSON is an empty object, so none of the profile's fields are
        // filled from it.
        val info = Gson().fromJson(intent.getStringExtra("result") ?: "{}", MyInfoBean::class.java)
        mBinding?.run {
            // lvMember 0 shows the not-opened state with an open label; any other value shows the
            // expiry time with a renew label.
            tvVipState.text = if (info.lvMember == 0) "未开通会员" else "已开通会员，有效期至：${info.expireTime}"
            tvPay.text = if (info.lvMember == 0) "立即开通" else "立即续费"
            rvSetMeal.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            rvSetMeal.adapter = setMealAdapter
            rvPrivilege.layoutManager = LinearLayoutManager(mContext)
            rvPrivilege.adapter = privilegeAdapter
        }
    }

    override fun initListener() {
        // A package's isDefault flag doubles as the selection: the tapped package becomes 1 and
        // the rest 0, and only the packages that change are redrawn. Until the first tap, whatever
        // the server marked as default stays selected.
        setMealAdapter.setOnItemClickListener { _, _, position ->
            setMealAdapter.data.forEachIndexed { i, item ->
                val selected = if (i == position) 1 else 0
                if (item.isDefault != selected) {
                    item.isDefault = selected
                    setMealAdapter.notifyItemChanged(i, "select")
                }
            }
        }
        mBinding?.tvPay?.onSingleClick {
            // Takes the first package marked 1; if none is marked, a toast asks for a package and
            // no dialog opens.
            val meal = setMealAdapter.data.firstOrNull { it.isDefault == 1 } ?: return@onSingleClick showToast("请选择套餐")
            PayBottomDialog(mContext, "${meal.price}", arrayListOf(
                DialogPayBean("微信支付", R.drawable.ic_pay_wechat, 1, true),
                DialogPayBean("支付宝", R.drawable.ic_pay_alipay, 2, false)
            )) { payType ->
                subPayParams = SubPayParams(loginInfo.userId, meal.price, 2, "", payType)
                // Creates the order from the package id and the chosen pay type; the vipOrderData
                // observer carries the chain on.
                mViewModel.requestVipCreateOrder(meal.id, payType)
            }.show()
        }
    }

    override fun initViewModel() {
        mViewModel.vipInfoData.observe(this) {
            if (it.dataState == DataState.STATE_SUCCESS) {
                it.result?.run {
                    setMealAdapter.setList(setMealList)
                    privilegeAdapter.setList(tagList)
                }
            }
        }
        mViewModel.vipOrderData.observe(this) {
            if (it.dataState == DataState.STATE_SUCCESS) it.result?.let { order ->
                subPayParams.merchantOrderNo = order.orderNo
                mCommonViewModel.requestSubPay(subPayParams)
            }
        }
        mCommonViewModel.subPayData.observe(this) {
            // The marker is set before payment so that the paySuccess and payFail listeners below
            // react only to payments started here.
            if (it.dataState == DataState.STATE_SUCCESS) it.result?.let { payBean ->
                Constants.wechatPay = WechatPay.VipPrivilegeActivity
                payOrder(this, subPayParams.payType, payBean)
            }
        }
        // Reacts only while the marker still names this screen; on success it shows a toast and
        // posts payVip.
        LiveEventBus.get<Any>("paySuccess").observe(this) {
            if (Constants.wechatPay == WechatPay.VipPrivilegeActivity) {
                showToast("开通成功")
                LiveEventBus.get<Any>("payVip").post(null)
            }
        }
        LiveEventBus.get<Any>("payFail").observe(this) { if (Constants.wechatPay == WechatPay.VipPrivilegeActivity) showToast("支付未完成") }
    }

    override fun initData() {
        mViewModel.requestGetVipInfo()
    }
}
