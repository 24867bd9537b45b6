package com.tencent.liteav.demo.beauty.utils;

import android.content.Context;

import com.lanvozo.common.ModuleApplication;

public class ResourceUtils {
    /** The drawable named after "@" (e.g. "@ic_matching_1"); 0 when there is none. */
    public static int getDrawableId(String name) {
        Context context = ModuleApplication.getInstance();
        return context.getResources().getIdentifier(name.replace("@", ""), "drawable", context.getPackageName());
    }
}
