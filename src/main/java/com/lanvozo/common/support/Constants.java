package com.lanvozo.common.support;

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
    public static boolean richAuthReady = false;
    /** True while a punishment dialog is on screen. */
    public static boolean showPunishDialog = false;
    /** Store-review mode (1) for this channel, from the version check; last = the value last posted. */
    public static int isExamineOpen = 0;
    public static int lastIsExamineOpen = 0;
    public static boolean haveNewVersion = false;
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
