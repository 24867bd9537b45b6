// Stand-in for the old TUIKit UI kit's offline-push wrapper.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

public class OfflineMessageContainerBean {
    public OfflineMessageBean entity;
}
