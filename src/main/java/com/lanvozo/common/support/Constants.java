package com.lanvozo.common.support;

/** Global state shared by the screens. */
public class Constants {
    /** 2 Huawei, 3 MI, 4 OPPO, 5 VIVO, 24 vivo flows. */
    public static int channelCode = 1;
    public static String oaid = "";
    public static String imei = "";
}
