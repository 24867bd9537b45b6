package com.lanvozo.common.support

/** Which screen started the current WeChat payment. */
enum class WechatPay { UpAndComingStarFragment, PersonalDetailsActivity, TRTCVideoCallActivity, CallActivity, FriendProfileActivity, PreferentialZoneFragment, VipPrivilegeActivity }
