/*
 * Shows a full-screen bottom sheet that offers a discount card and builds its two texts from
 * discount and threshold. Choosing video or voice closes the sheet and then runs the matching
 * callback. The close icon does not close the sheet itself; it opens SweetCardRefuseDialog, and
 * only that dialog's refuse callback dismisses this sheet.
 */
package com.lanvozo.message.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.message.R
import com.lanvozo.message.databinding.DialogSweetCardGiftBottomBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 赠送甜蜜卡弹窗
 */
class SweetCardGiftDialog(
    val mContext: Context,
    val discount: Int,
    val threshold: Int,
    val onVideo: () -> Unit,
    val onVoice: () -> Unit
) : BottomSheetDialog(mContext, R.style.BottomSheetDialog) {

    private var mBinding: DialogSweetCardGiftBottomBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.inflate(
            LayoutInflater.from(mContext),
            R.layout.dialog_sweet_card_gift_bottom,
            null,
            false
        )
        val view = mBinding?.root
        // The binding was assigned just above, so its root is non-null here.
        setContentView(view!!)

        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // With both flags off, back presses and outside taps do nothing, so only the three buttons
        // can leave the sheet.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        mBinding?.apply {
            // For example, threshold 100 and discount 8 put 100 and 8 into the sentence.
            tvContent.text = "您与对方亲密度达到" + threshold + "了，系统赠送您一张" + discount + "折甜蜜卡，马上开启甜蜜聊天吧！"
            tvRule.text = "规则：\n1.单次最高3分钟" + discount + "折音/视频折扣\n2.过期时间：即收到后24小时以内有效\n3.仅限当前聊天女用户使用"
            ivClose.onSingleClick {
                // This sheet stays open underneath, and the other button of the refuse dialog
                // returns the user to it.
                SweetCardRefuseDialog(mContext, onRefuse = {
                    this@SweetCardGiftDialog.dismiss()
                }).show()
            }
            tvVideo.onSingleClick {
                // The sheet is dismissed before the callback runs, so the callback starts with it
                // closed.
                this@SweetCardGiftDialog.dismiss()
                onVideo.invoke()
            }
            tvVoice.onSingleClick {
                this@SweetCardGiftDialog.dismiss()
                onVoice.invoke()
            }
        }
    }
}
