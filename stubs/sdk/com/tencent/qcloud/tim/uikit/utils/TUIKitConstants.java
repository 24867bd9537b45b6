// Stand-in for the old TUIKit UI kit's constants: the custom message format version.
package com.tencent.qcloud.tim.uikit.utils;

public class TUIKitConstants {
    public static final int version = 1;
}
