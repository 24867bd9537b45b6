package com.lanvozo.common.support;

import com.lanvozo.common.bean.ChatRatioBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import java.util.ArrayList;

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
    /** The conversation list as last shown, shared with the chat settings. */
    public static ArrayList<ConversationInfo> conversationList = new ArrayList<>();
    public static WechatPay wechatPay;
    /** True while a gift animation plays; a mount's entrance is then skipped. */
    public static boolean giftPlaying = false;

    public static void setWechatPay(WechatPay pay) {
        wechatPay = pay;
    }

    public static ChatRatioBean chatRatioBean = new ChatRatioBean();

    private static final String PROVINCES = "11北京市,12天津市,13河北省,14山西省,15内蒙古自治区,21辽宁省,22吉林省,23黑龙江省,"
            + "31上海市,32江苏省,33浙江省,34安徽省,35福建省,36江西省,37山东省,41河南省,42湖北省,43湖南省,44广东省,"
            + "45广西壮族自治区,46海南省,50重庆市,51四川省,52贵州省,53云南省,54西藏自治区,61陕西省,62甘肃省,63青海省,"
            + "64宁夏回族自治区,65新疆维吾尔自治区,71台湾省,81香港特别行政区,82澳门特别行政区";

    /** The name of a region code (level 1 province, 2 city, 3 area); only provinces are known here, "" otherwise. */
    public static String getCityNameForCode(int code, int level) {
        if (level != 1) return "";
        String key = String.valueOf(code >= 100 ? code / 10000 : code);
        for (String p : PROVINCES.split(",")) if (p.startsWith(key)) return p.substring(2);
        return "";
    }

    /** Store-review mode (1) for this channel, from the version check; last = the value last posted. */
    public static int isExamineOpen = 0;
    public static int lastIsExamineOpen = 0;
    public static boolean haveNewVersion = false;
    /** The upload token last given by the server. */
    public static String qiNiuToken = "";
    /** The invite-gift reply that agrees (CustomInviteGiftMessage type). */
    public static final String CALL_REMOTE_INFO_AGREED = "agreed";
    /** Where a recharge started in the video call comes from. */
    public static final String go_trtc_video_call_2 = "go_trtc_video_call_2";
    /** The other party of the call on screen; "" when there is none. */
    public static String currentAVCallUserID = "";

    public static void setCurrentAVCallUserID(String userId) {
        currentAVCallUserID = userId;
    }
}
