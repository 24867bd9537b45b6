package com.lanvozo.common.support

/** Which screen started the running payment (Constants.wechatPay), so only it acts on the result. */
enum class WechatPay { PersonalDetailsActivity, UpAndComingStarFragment, PreferentialZoneFragment, CallActivity, FriendProfileActivity, TRTCVideoCallActivity }
