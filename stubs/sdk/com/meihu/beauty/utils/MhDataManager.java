// Stand-in for the Meihu beauty engine (native): plain, no beauty filter here.
package com.meihu.beauty.utils;

import android.content.Context;

public class MhDataManager {
    private static final MhDataManager INSTANCE = new MhDataManager();

    public static MhDataManager getInstance() { return INSTANCE; }

    public void create(Context context) {}

    public void release() {}
}
