// Stand-in for the OAID device identifier library: plain, there is no device id here.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public class DeviceIdentifier {
    public static void register(Application application) {}

    public static String getOAID(Context context) {
        return "";
    }
}
