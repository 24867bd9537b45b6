package com.lanvozo.common.helper.inviteGift

import com.google.gson.Gson

/** An invite-gift message: the invited gift's price options and order, or a reply of the given type. */
class CustomInviteGiftMessage(var type: String = "", var data: Any? = null) {
    @JvmField
    var businessID = "invite_gift" // 消息类型
    var orderNo = ""
    var avUserPriceOne: PriceOption? = null
    var avUserPriceTwo: PriceOption? = null

    class PriceOption(var id: Int = 0, var price: Double = 0.0)

    fun toJson(): String = Gson().toJson(this)
}
