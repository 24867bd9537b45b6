// Stand-in for the TUICallEngine common definitions: the network quality report type.
package com.tencent.qcloud.tuikit;

public class TUICommonDefine {
    public enum NetworkQuality { Unknown }

    public static class NetworkQualityInfo {
        public String userId;
        public NetworkQuality quality = NetworkQuality.Unknown;
    }
}
