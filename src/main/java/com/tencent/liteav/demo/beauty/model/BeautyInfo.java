package com.tencent.liteav.demo.beauty.model;

/** The beauty panel's default levels (assets/default_beauty_data.json). */
public class BeautyInfo {
    public int beautyLevel;
    public int whitenessLevel;
    public int ruddinessLevel;
}
