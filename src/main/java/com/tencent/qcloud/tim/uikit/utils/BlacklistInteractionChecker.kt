package com.tencent.qcloud.tim.uikit.utils

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * Checks before sensitive actions (gifts, chat settings) whether the peer is on my IM blacklist.
 * The blacklist is cached until [markBlackListChanged]. Callbacks get (code, imErrorCode, imErrorDesc).
 */
object BlacklistInteractionChecker {
    /** Posted on LiveEventBus "blacklist_interaction_change" when I add ([added]) or remove [userId]. */
    data class BlacklistChangeEvent(val userId: String, val added: Boolean)

    private var cache: Set<String>? = null

    fun markBlackListChanged() {
        cache = null
    }

    /** 1 I blocked [userId], 0 not blocked, -1 the query failed. */
    fun checkSelfBlockedBeforeSensitiveAction(userId: String, callback: (Int, Int, String?) -> Unit) {
        cache?.let { return callback(if (userId in it) 1 else 0, 0, null) }
        V2TIMManager.getFriendshipManager().getBlackList(object : V2TIMValueCallback<List<V2TIMFriendInfo>> {
            override fun onSuccess(list: List<V2TIMFriendInfo>?) {
                val ids = list.orEmpty().map { it.userID }.toSet()
                cache = ids
                callback(if (userId in ids) 1 else 0, 0, null)
            }

            override fun onError(code: Int, desc: String?) {
                callback(-1, code, desc)
            }
        })
    }

    /**
     * 0 neither side blocked, 1 I blocked [userId], 2 [userId] blocked me, -1 the query failed. The IM API tells a
     * client only its own blacklist, so 2 is never learnt here (the receiver's block shows as send error 20007).
     */
    fun checkBothDirectionsBeforeSensitiveAction(userId: String, callback: (Int, Int, String?) -> Unit) =
        checkSelfBlockedBeforeSensitiveAction(userId, callback)
}
