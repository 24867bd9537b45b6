/*
 * Reacts to gestures on chat message rows: a long press opens the item pop-up menu with the
 * activity's role, and an avatar tap opens the sender's profile page. Plain row clicks do nothing.
 */
package com.lanvozo.message.ui

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.support.loginInfo
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

class ChatMessageClickListener(
    private val layout: ChatLayout,
    private val activity: ChatActivity
) : MessageLayout.OnItemLongClickListener {
    override fun onMessageLongClick(view: View, position: Int, messageInfo: MessageInfo) {
        // The list position is shifted down by one before it is passed to the pop-up menu.
        layout.messageLayout.showItemPopMenu(activity.role, position - 1, messageInfo, view)
    }

    override fun onUserIconClick(view: View, position: Int, messageInfo: MessageInfo) {
        // A tap on the user's own avatar, or on sender "101", leads nowhere.
        if (loginInfo.userId.toString() == messageInfo.fromUser) {
            return
        }
        if (messageInfo.fromUser != "101") {
            // Any other sender id must parse as an Int, or toInt throws NumberFormatException.
            ARouter.getInstance().build("/home/PersonalDetailsActivity")
                .withInt("userId", messageInfo.fromUser.toInt())
                .navigation()
        }
    }

    override fun onMessageLayoutClick(view: View?, position: Int, messageInfo: MessageInfo?) {}
}
