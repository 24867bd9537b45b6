/*
 * Posts follow-up tips for the conversation on screen, then finishes the pending chat settlement
 * whether or not any tips were sent.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.showMoney
import com.lanvozo.message.bean.ChatBeforeSendMsgFeeBean

internal class ChatSettlementSuccessAction(
    private val currentConversation: Boolean,
    private val activity: ChatActivity,
    private val result: ChatBeforeSendMsgFeeBean,
    private val pending: ChatActivity.PendingChatSend,
    private val chatCardSelected: Boolean
) : Function0<Unit> {
    override fun invoke() {
        if (currentConversation) {
            // The cost tip goes out only when the activity's currentCp equals the gold in the
            // result, for example both 10.
            if (activity.currentCp == result.gold) {
                activity.sendChatTip(
                    "对方设置每条消息需消耗${showMoney(result.gold.toString())}金币，开通VIP私信五折",
                    pending.receiverId.toString(),
                    loginInfo.userId.toString()
                )
            }
            if (chatCardSelected) {
                activity.sendChatCardUsedTips()
            }
        }
        // Runs even when currentConversation is false, so the pending send is finished even when
        // no tip is posted.
        activity.finishActiveChatSettlement(pending)
    }
}
