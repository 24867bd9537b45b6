/*
 * Sets up app-wide services when the process starts: activity tracking, Koin, ARouter,
 * LiveEventBus and the call SDK. It then observes two bus events for the whole life of the
 * process. On "finishAllActivity" it clears the stored session data and opens the login home. On
 * "getVersion" it asks for the newest version and offers it on the screen in front.
 */
package com.lanvozo.common;

import android.app.Application;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lanvozo.app.AppModulesKt;
import com.lanvozo.common.network.DataState;
import com.lanvozo.common.network.config.NetWorkConstants;
import com.lanvozo.common.support.SetLogInfoKt;
import com.lanvozo.common.utils.ActivityPageManager;
import com.tencent.liteav.model.TRTCAVCallImpl;
import com.lanvozo.common.utils.SpUtils;
import com.lanvozo.common.utils.VersionUtilsKt;
import com.lanvozo.common.viewModel.CommonViewModel;

/** The application: sets up the app-wide services once. */
public class ModuleApplication extends Application {
    public static ModuleApplication instance;

    public static ModuleApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(ActivityPageManager.getInstance());
        AppModulesKt.startAppKoin(this);
        if (NetWorkConstants.isDeBug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
        LiveEventBus.config().setContext(this).autoClear(true);
        TRTCAVCallImpl.sharedInstance(this);
        // A 401 or a sign-out ends the session (every screen finishes): back to the login home.
        LiveEventBus.get("finishAllActivity").observeForever(o -> {
            // The check skips the work unless this object is still the stored instance.
            if (instance != this) return;
            for (String key : new String[] {"token", "myInfo", "loginInfo", "lvMember"}) SpUtils.remove(key);
            SetLogInfoKt.setLogInfo(null);
            ARouter.getInstance().build("/login/LoginHomeActivity").navigation();
        });
        // A 20000 answer anywhere: unless an update dialog is up, fetch the version and offer it on the current screen.
        CommonViewModel versionModel = new CommonViewModel();
        versionModel.getVersionData().observeForever(resp -> {
            if (resp.dataState == DataState.STATE_SUCCESS && resp.result != null) {
                VersionUtilsKt.getVersion(ActivityPageManager.getInstance().getCurrentActivity(), resp.result, false);
            }
        });
        LiveEventBus.get("getVersion").observeForever(o -> {
            if (instance == this && !VersionUtilsKt.isUpdateVersionShow()) versionModel.requestGetNewVersion();
        });
    }
}
