/*
 * Runs from a plain main as a JUnit test under Robolectric. main passes in the storage folder, and
 * run sets up storage, the media provider and the permissions. run then walks the app screen by
 * screen. Each step builds the activity named by the current intent, lets the main looper run for
 * about two seconds, then prints and snapshots the screen. The activity that screen started
 * becomes the next step. The walk ends when a screen starts nothing or the intent resolves to no
 * component.
 */
package com.ggmxp.media.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric (the README's start command; not a test): the
 * MediaStore stand-in over the storage folder given as the argument, the Application from the
 * manifest, the launcher activity with the main looper running, then each activity a screen
 * starts. Prints each activity's name and saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) {
        // The test runs in Robolectric's class loader, so the folder travels as a system property.
        System.setProperty("apphost.storage", new File(args.length > 0 ? args[0] : "target/storage").getAbsolutePath());
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the single test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File storage = new File(System.getProperty("apphost.storage"));
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Registered under the authority "media", the one MediaStore URIs use, so the app's
        // queries reach this provider.
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File screens = new File("target/screens");
        screens.mkdirs();
        // The first MAIN/LAUNCHER activity in manifest order (the music entry is a second launcher).
        PackageManager pm = app.getPackageManager();
        // This list is used only as a set of launcher names; the manifest loop below chooses which
        // one comes first.
        List<String> launchers = new ArrayList<>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        Intent intent = null;
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // The intent == null check keeps the first match and passes over later launchers.
            if (intent == null && launchers.contains(info.name)) {
                intent = new Intent(main).setClassName(app, info.name);
            }
        }
        // n numbers the PNG files in visit order, so each file name is "1-", "2-" and so on,
        // followed by the simple class name.
        for (int n = 1; intent != null && intent.getComponent() != null; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Twenty steps of 100 ms looper time plus 50 ms real sleep give posted work and
            // background threads time to finish before the snapshot.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            System.out.println(type.getName());
            save(activity.getWindow().getDecorView(), new File(screens, n + "-" + type.getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent gets its component resolved through the package manager. If
            // nothing resolves, the loop ends.
            if (intent != null && intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
