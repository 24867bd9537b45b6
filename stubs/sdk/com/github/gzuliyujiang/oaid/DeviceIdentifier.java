// Stand-in for the OAID device identifier library: plain, there is no device id here.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {
    public static void register(Application application) {}
}
