// Stand-in for the UMeng share SDK's config: plain.
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) { return this; }
}
