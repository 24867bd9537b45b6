/*
 * Runs the recharge as a chain of CommonViewModel observers. The gold list opens the dialog and
 * asks for the balance. A picked package creates a wallet order, whose number feeds the sub-pay
 * request, and that result starts payOrder. subPayParams is set when a package is picked and read
 * by the later steps, so its initialization marks that paying has begun.
 */
package com.lanvozo.message.ui.call

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.network.DataState
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.utils.payOrder
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Opened when a callee has too little gold to answer: the gold packages to recharge. Closing the list without
 * paying, or the payment's result, ends the screen.
 */
class CallInsufficientBalanceRechargeActivity : AppCompatActivity() {
    private val mCommonViewModel: CommonViewModel by viewModel()
    private lateinit var subPayParams: SubPayParams
    private var rechargeDialog: RechargeBeanBottomDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCommonViewModel.goldQueryListData.observe(this) { resp ->
            val list = resp.result ?: return@observe finish()
            rechargeDialog = RechargeBeanBottomDialog(this, list, { item, payType ->
                subPayParams = SubPayParams(loginInfo.userId, item.price, 1, "", payType)
                mCommonViewModel.requestWalletCreateOrder(item.id, payType)
            }, { if (!::subPayParams.isInitialized) finish() }).apply { show() }
            mCommonViewModel.requestCheckBalanceGold()
        }
        mCommonViewModel.checkBalanceGoldData.observe(this) { resp ->
            if (resp.dataState == DataState.STATE_SUCCESS) rechargeDialog?.setBalance(resp.result?.data ?: "0")
        }
        mCommonViewModel.walletCreateOrderData.observe(this) { resp ->
            resp.result?.let { subPayParams.merchantOrderNo = it.data; mCommonViewModel.requestSubPay(subPayParams) }
        }
        mCommonViewModel.subPayData.observe(this) { resp ->
            val pay = resp.result ?: return@observe
            // This tag lets payEnded tell a payment started here from one started elsewhere.
            Constants.wechatPay = WechatPay.CallActivity
            payOrder(this, subPayParams.payType, pay)
        }
        LiveEventBus.get<Any>("paySuccess").observe(this) { payEnded("充值成功，请等待对方重新拨打") }
        LiveEventBus.get<Any>("payFail").observe(this) { payEnded("支付失败") }
        // The first request is sent last, once every observer is registered.
        mCommonViewModel.requestGoldQueryList(1)
    }

    private fun payEnded(msg: String) {
        // Pay events tagged for another screen, or arriving before any package was picked, are
        // ignored.
        if (Constants.wechatPay != WechatPay.CallActivity || !::subPayParams.isInitialized) return
        ToastUtil.show(msg)
        finish()
    }
}
