// Stand-in for the RichAuth carrier one-click login SDK's logger.
package com.rich.oauth.util;

import android.util.Log;

public class RichLogUtil {
    public static void e(String msg) { Log.e("RichAuth", String.valueOf(msg)); }
}
