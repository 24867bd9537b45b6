/*
 * Holds the beauty settings for a call and pushes their beauty level into a TRTC beauty manager
 * once one is handed over.
 */
package com.tencent.liteav.demo.beauty.view;

import android.app.Dialog;
import android.content.Context;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.demo.beauty.model.BeautyInfo;

/** The call's beauty panel: applies the chosen levels through the TRTC beauty manager. */
public class AVCallBeautyPanelDialog extends Dialog {
    private BeautyInfo beautyInfo = new BeautyInfo();

    public AVCallBeautyPanelDialog(Context context) {
        super(context);
    }

    public void setBeautyInfo(BeautyInfo beautyInfo) {
        this.beautyInfo = beautyInfo;
    }

    public void setBeautyManager(TXBeautyManager beautyManager) {
        // Reads the level at call time, so setBeautyInfo must come first; before it, the default
        // BeautyInfo's level applies.
        beautyManager.setBeautyLevel(beautyInfo.beautyLevel);
    }
}
