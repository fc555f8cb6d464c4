/*
 * Runs under Robolectric with native graphics, so views really render into the bitmap. It resolves
 * the app's launcher activity and builds it, then moves the main looper on two seconds at a time
 * and builds each activity the app starts, for at most ten steps, keeping the last one as the
 * front. The server setup runs once before this. The screenshot is written before the assertion,
 * so it exists even when the front activity is the wrong one.
 */
package com.my.banana;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.my.banana.testing.TestServer;
import com.my.banana.ui.main.StatementActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as a device's launcher does, runs it until it rests,
 * prints the activity in front and saves its screenshot as target/start.png.
 * Server: the banana.server property or BANANA_SERVER variable if given, else one in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @BeforeClass
    public static void server() throws Exception {
        // The property wins over the environment variable; an empty value counts as none.
        String given = System.getProperty("banana.server", System.getenv("BANANA_SERVER"));
        if (given == null || given.isEmpty()) {
            TestServer.start();
        } else {
            // Puts the environment value into the property as well, so banana.server holds the
            // address whichever one gave it.
            System.setProperty("banana.server", given);
        }
    }

    @Test
    public void newUserSeesTheStatement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The manifest must declare a MAIN/LAUNCHER activity in this package; with none, launcher
        // is null and the next line fails.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity front = start(launch);
        // Follow the activities the app starts while its main looper runs (the splash delay included).
        for (int i = 0; i < 10; i++) {
            // idleFor moves the looper's clock on and runs the delayed tasks that fall due; ten
            // steps cover at most 20 seconds of app time.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            // Each started intent is taken off the shadow's queue, so it is built only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            front = start(next);
        }
        System.out.println("In front: " + front.getClass().getName());
        File png = new File("target", "start.png");
        screenshot(front, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertEquals(StatementActivity.class, front.getClass());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so its decor view
        // has a size for the screenshot.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the width or height is zero, so the decor view must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder is relative to the working directory and is made if it is absent.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
