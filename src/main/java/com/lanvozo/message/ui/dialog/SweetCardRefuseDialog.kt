/*
 * Shows a centred, non-cancellable confirmation dialog with two buttons. tvCall only closes the
 * dialog. tvRefuse closes it and then runs onRefuse, which SweetCardGiftDialog uses to dismiss
 * itself.
 */
package com.lanvozo.message.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.message.R
import com.lanvozo.message.databinding.DialogSweetCardRefuseBinding

/**
 * 拒绝甜蜜卡弹窗
 */
class SweetCardRefuseDialog(
    val mContext: Context,
    val onRefuse: () -> Unit
) : Dialog(mContext, R.style.StDialog) {

    private var mBinding: DialogSweetCardRefuseBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.inflate(
            LayoutInflater.from(mContext),
            R.layout.dialog_sweet_card_refuse,
            null,
            false
        )
        val view = mBinding?.root
        setContentView(view!!)

        // Full width and content height; with the gravity below, the dialog sits centred on the
        // screen.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setGravity(Gravity.CENTER)
        // Back presses and outside taps are ignored, so the user must pick one of the two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        mBinding?.apply {
            // The caller is left untouched, so its sheet stays open.
            tvCall.onSingleClick {
                this@SweetCardRefuseDialog.dismiss()
            }
            tvRefuse.onSingleClick {
                // The dialog closes before onRefuse runs, so both windows end up closed.
                this@SweetCardRefuseDialog.dismiss()
                onRefuse.invoke()
            }
        }
    }
}
