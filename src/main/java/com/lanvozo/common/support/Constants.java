package com.lanvozo.common.support;

import com.lanvozo.common.ModuleApplication;
import com.lanvozo.common.bean.ChatRatioBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

    private static Map<Integer, String> regionNames;

    /**
     * The name of a region code at a level (1 province, 2 city, 3 area) from assets/regions.csv, read once; codes are
     * 6 digits (440000, 440100, 440106) or their short forms (44, 4401). "" when unknown.
     */
    public static String getCityNameForCode(int code, int level) {
        if (regionNames == null) {
            regionNames = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    ModuleApplication.getInstance().getAssets().open("regions.csv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) regionNames.put(Integer.valueOf(line.substring(0, 6)), line.substring(7));
            } catch (IOException ignored) {
            }
        }
        while (code > 0 && code < 100000) code *= 100;
        int unit = level == 1 ? 10000 : level == 2 ? 100 : 1;
        String name = regionNames.get(code / unit * unit);
        return name == null ? "" : name;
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
