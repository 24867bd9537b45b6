package com.lanvozo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanvozo.common.network.config.NetWorkConstants;
import com.google.gson.Gson;
import com.lanvozo.common.bean.LoginInfoBean;
import com.lanvozo.common.utils.SpUtils;
import com.lanvozo.login.viewModel.LoginViewModel;
import com.lanvozo.stub.BackendServer;
import com.lanvozo.stub.LoginRoutes;
import com.lanvozo.stub.Store;
import com.tencent.imsdk.v2.V2TIMCloud;
import com.tencent.liteav.model.TRTCAVCallImpl;
import com.tencent.trtc.TRTCCloud;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** How the app is started here: the backend stand-in on a free port, then the manifest's launcher in Robolectric. */
public final class Harness {
    public static BackendServer server;

    private Harness() {
    }

    /** Starts the backend stand-in and points the app's server address setting at it. */
    public static BackendServer startServer() {
        ARouter.openDebug();                      // an earlier test may have left ARouter bound to its own app
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        NetWorkConstants.HTTP_HOST = server.url();
        NetWorkConstants.IMAGE_HTTP = server.url() + "file/";
        NetWorkConstants.AMAP_HOST = server.url() + "amap/";
        NetWorkConstants.HEYTAP_HOST = server.url() + "heytap/";
        NetWorkConstants.VIVO_HOST = server.url() + "vivo/";
        V2TIMCloud.reset();
        TRTCCloud.reset();
        // the reset drops the IM listeners the app set up at its start: the call engine's comes back
        TRTCAVCallImpl.sharedInstance(RuntimeEnvironment.getApplication());
        return server;
    }

    public static void stop() {
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        if (server != null) server.stop();
    }

    /**
     * A user with a complete profile, signed in on the stand-in and in the app as a finished login leaves it:
     * the app's own LoginViewModel.setLoginInfo (session, IM login) and SP "myInfo".
     */
    public static Store.User signIn(int sex, String nickName) {
        Store.User user = server.store.newUser();
        user.sex = sex;
        user.nickName = nickName;
        user.status = 1;
        user.age = 25;
        user.mobile = "138" + String.format("%08d", user.userId);
        server.store.signIn(user);
        Gson gson = new Gson();
        new LoginViewModel().setLoginInfo(gson.fromJson(gson.toJson(LoginRoutes.loginInfo(user)), LoginInfoBean.class));
        SpUtils.put("myInfo", gson.toJson(LoginRoutes.myInfo(user)));
        idle();
        return user;
    }

    /** The manifest's MAIN/LAUNCHER activity, created, started and resumed. */
    public static Activity launchLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, info.activityInfo.name);
        return launch(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started (ARouter navigations end here), launched; null if none. */
    public static Activity nextStarted() throws ClassNotFoundException {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /** The next activity the app starts, launched, waiting for it as [waitUntil] does (it may follow a network answer). */
    public static Activity awaitStarted() throws ClassNotFoundException {
        Intent[] intent = new Intent[1];
        if (!waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("the app started no activity");
        }
        return launch(intent[0]);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers come on other threads); false after 10 s. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The texts of the visible views, one per line, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
