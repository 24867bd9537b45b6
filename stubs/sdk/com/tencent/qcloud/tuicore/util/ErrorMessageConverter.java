// Stand-in for the TUICore IM error text helper: working replacement.
package com.tencent.qcloud.tuicore.util;

public class ErrorMessageConverter {
    public static String convertIMError(int code, String desc) {
        return desc == null || desc.isEmpty() ? "IM error " + code : desc + " (" + code + ")";
    }
}
