package com.lanvozo.common;

import android.app.Application;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lanvozo.app.AppModulesKt;
import com.lanvozo.common.network.config.NetWorkConstants;
import com.lanvozo.common.utils.ActivityPageManager;
import com.tencent.liteav.model.TRTCAVCallImpl;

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
    }
}
