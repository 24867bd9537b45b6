package com.lanvozo.common.network.config;

/**
 * Server addresses and request keys. The addresses are settings: each has a local default, and the
 * start harness and the tests point them at the backend stand-in.
 */
public class NetWorkConstants {
    /** Backend REST server, ending with "/". */
    public static String HTTP_HOST = "http://localhost:8080/";
    public static String IMAGE_HTTP = HTTP_HOST + "file/";
    public static String INVITE_URL = HTTP_HOST + "share/invite.html";
    /** Map REST server (WebClient), ad server (WebHaveHeadClient), vivo conversion server (OaidUtils). */
    public static String AMAP_HOST = "https://restapi.amap.com/";
    public static String HEYTAP_HOST = "https://api.ads.heytapmobi.com/api/";
    public static String VIVO_HOST = "https://marketing-api.vivo.com.cn/";
    /** Key encrypted with the server's public key on every request. */
    public static String PARAMS_AES_KEY = "lanvozo-params-k";
    /** Salt of the md5 request signature. */
    public static String AES_KEY = "lanvozo-sign-key";
    public static String WXAPP_CORPID = "";
    public static String QUICK_DATING_WATING_TAG = "quick_dating_waiting";
    public static int quickDating_WINNER_Id = 0;
    public static int quickDating_WINNER_RoomType = 0;
    public static boolean DEBUG = false;

    public static boolean isDeBug() {
        return DEBUG;
    }

    public static void setQuickDating_WINNER_Id(int id) {
        quickDating_WINNER_Id = id;
    }
}
