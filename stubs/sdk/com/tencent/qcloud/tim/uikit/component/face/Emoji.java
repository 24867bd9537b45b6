// Stand-in for the old TUIKit UI kit's emoji item: its filter text.
package com.tencent.qcloud.tim.uikit.component.face;

public class Emoji {
    private String filter;

    public String getFilter() { return filter; }
    public void setFilter(String filter) { this.filter = filter; }
}
