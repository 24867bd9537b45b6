// Stand-in for the old TUIKit UI kit's face manager, plain: no custom face packs ship here, so no bitmap is found.
package com.tencent.qcloud.tim.uikit.component.face;

import android.graphics.Bitmap;

public class FaceManager {
    public static Bitmap getCustomBitmap(int groupIndex, String name) { return null; }
}
