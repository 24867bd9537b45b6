/*
 * Loads beauty settings: readAssetsFile returns an app asset's whole content decoded as UTF-8, and
 * createBeautyInfo turns such JSON into a BeautyInfo with Gson.
 */
package com.tencent.liteav.demo.beauty.utils;

import com.google.gson.Gson;
import com.lanvozo.common.ModuleApplication;
import com.tencent.liteav.demo.beauty.model.BeautyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BeautyUtils {
    /** The asset's text; "" when it cannot be read. */
    public static String readAssetsFile(String fileName) {
        // try-with-resources closes the stream on both the normal and the failing path.
        try (InputStream in = ModuleApplication.getInstance().getAssets().open(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static BeautyInfo createBeautyInfo(String json) {
        BeautyInfo info = new Gson().fromJson(json, BeautyInfo.class);
        // A null parse result becomes a default BeautyInfo, so this never returns null; Gson's
        // exception on malformed JSON is not caught here.
        return info == null ? new BeautyInfo() : info;
    }
}
