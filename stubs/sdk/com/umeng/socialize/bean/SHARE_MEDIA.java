// Stand-in for the UMeng share SDK's platform enum (the platforms the app uses).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { QQ, WEIXIN }
