package com.lanvozo.common.support;

import com.lanvozo.common.bean.ChatRatioBean;

/** Global state shared by the screens. */
public class Constants {
    /** 2 Huawei, 3 MI, 4 OPPO, 5 VIVO, 24 vivo flows. */
    public static int channelCode = 1;
    public static String oaid = "";
    public static String imei = "";
    /** Agreement pages: user service, privacy policy, gold recharge. */
    public static int agreementCodeYHFW = 1;
    public static int agreementCodeYHYS = 2;
    public static int agreementCodeJBCZ = 3;
    /** Agreement codes whose content is a setting: the invite page URL, the WeChat customer-service corp id. */
    public static int agreementCodeInvite = 4;
    public static int agreementCodeWXAPP_CORPID = 5;
    public static boolean richAuthReady = false;
    /** True while a punishment dialog is on screen. */
    public static boolean showPunishDialog = false;
    /** Store-review mode (1) for this channel, from the version check; last = the value last posted. */
    public static int isExamineOpen = 0;
    public static int lastIsExamineOpen = 0;
    public static boolean haveNewVersion = false;
    public static ChatRatioBean chatRatioBean = new ChatRatioBean();
    /** The upload token last given by the server. */
    public static String qiNiuToken = "";
}
