/*
 * Run harness (test scope): starts the stand-in servers (game server, chat SDK server) and the app from its
 * launcher activity under Robolectric, follows the screens the app opens, saves a PNG of each under
 * target/screens/ and prints its visible texts.
 * Run: mvn -q test -Dtest=RunApp   (-Drun.loggedIn=true starts as a user who logged in on an earlier run;
 *      -Drun.screensDir=DIR puts the PNGs elsewhere)
 */
package com.wellara.trivia.stub.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xiaoneng.stub.NtalkerStubServer;
import com.wellara.trivia.stub.link.LinkStub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /** Starts as a user logged in on an earlier run (session from the stand-in's login). */
    public static final String LOGGED_IN_PROPERTY = "run.loggedIn";
    /** Folder for the PNGs (default target/screens). */
    public static final String SCREENS_PROPERTY = "run.screensDir";
    /** How long to wait on one screen for the app to open the next one. */
    private static final long SCREEN_WAIT_MS = Long.getLong("run.screenWaitMs", 12000);
    private static final int MAX_SCREENS = 6;

    private static StubServer server;
    private static NtalkerStubServer chat;
    private static LinkStub link;
    private static final List<Object> answered = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application is created: the app reads the server address at start.
        server = StubServer.start();
        link = LinkStub.start(server);
        chat = NtalkerStubServer.start();
        chat.applySettings();
        System.out.println("stand-in server: " + server.baseUrl() + ", chat stand-in: " + chat.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        if (link != null) {
            link.stop();
        }
        if (server != null) {
            server.stop();
        }
        if (chat != null) {
            chat.close();
        }
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean(LOGGED_IN_PROPERTY)) {
            UserManager.getInstance().login(loginAtStandIn());
        }
        File dir = new File(System.getProperty(SCREENS_PROPERTY, "target/screens"));
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }

        Intent intent = launcherIntent();
        List<String> path = new ArrayList<>();
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, post-create, resume and becoming
            // visible in one call. The system would instead interleave these steps with window
            // attachment and drawing.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            idle(1500);
            String name = String.format("%02d-%s", n, type.getSimpleName());
            save(activity, new File(dir, name + ".png"));
            System.out.println("== screen " + name + " (" + type.getName() + ")");
            for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            path.add(type.getSimpleName());
            intent = waitForNextActivity(activity);
        }
        System.out.println("== path: " + String.join(" -> ", path) + "; screens in " + dir.getAbsolutePath());
    }

    /** The launcher activity from the manifest, as the system would start it. */
    private static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        ResolveInfo info = found.get(0);
        return main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /**
     * Lets the app run (main looper and its worker threads) until it starts another activity. A pending
     * permission request is answered "allow", as a user would.
     */
    private static Intent waitForNextActivity(Activity activity) {
        long end = System.currentTimeMillis() + SCREEN_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            answerPermissionRequest(activity);
            // Under Robolectric, startActivity does not open anything. The intent is only
            // recorded, and getNextStartedActivity hands it back once, so the loop in run builds
            // each next screen itself from these intents. The application's queue is checked
            // before the activity's queue.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    private static void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) {
            return;
        }
        answered.add(request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The new array is all zeros and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported granted, as if the user tapped allow each time. A real
        // device would show the dialog and could report a denial.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Advances the main looper's clock along with real time, so worker threads get to post back. */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Logs in at the stand-in server the way a former run would have, returning its uid and session. */
    private static LoginResultModel loginAtStandIn() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/api/MEDUSA_LOGIN?platform=weixin&open_id=run").openConnection();
        try (InputStream in = conn.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            LoginResultModel result = new LoginResultModel();
            result.uid = answer.get("uid").getAsInt();
            result.session = answer.get("session").getAsString();
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
