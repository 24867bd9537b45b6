package com.lanvozo.mine.ui.vip

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.mine.R
import com.lanvozo.mine.databinding.ActivityVipPrivilegeBinding
import com.lanvozo.mine.ui.adapter.VipPrivilegeAdapter
import com.lanvozo.mine.ui.adapter.VipSetMealAdapter
import com.lanvozo.mine.viewModel.MineViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** VIP packages and privileges; extra "result" = my profile as JSON (MyInfoBean). Pays with WeChat (payType 1). */
@Route(path = "/mine/VipPrivilegeActivity")
class VipPrivilegeActivity : BaseActivity<ActivityVipPrivilegeBinding>() {
    private val mViewModel: MineViewModel by viewModel()
    private val setMealAdapter = VipSetMealAdapter(mutableListOf())
    private val privilegeAdapter = VipPrivilegeAdapter(mutableListOf())

    override fun getLayoutId() = R.layout.activity_vip_privilege

    override fun init() {
        initImmersionBar()
    }

    override fun initView() {
        val info = Gson().fromJson(intent.getStringExtra("result") ?: "{}", MyInfoBean::class.java)
        mBinding?.run {
            tvVipState.text = if (info.lvMember == 0) "未开通会员" else "已开通会员，有效期至：${info.expireTime}"
            tvPay.text = if (info.lvMember == 0) "立即开通" else "立即续费"
            rvSetMeal.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            rvSetMeal.adapter = setMealAdapter
            rvPrivilege.layoutManager = LinearLayoutManager(mContext)
            rvPrivilege.adapter = privilegeAdapter
        }
    }

    override fun initListener() {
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
            val meal = setMealAdapter.data.firstOrNull { it.isDefault == 1 } ?: return@onSingleClick showToast("请选择套餐")
            mViewModel.requestVipCreateOrder(meal.id, 1)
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
            if (it.dataState == DataState.STATE_SUCCESS) showToast(if (it.result?.payStatus == 1) "开通成功" else "支付未完成")
        }
    }

    override fun initData() {
        mViewModel.requestGetVipInfo()
    }
}
