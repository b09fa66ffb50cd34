package com.alvinix.cisme.applock.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.ui.activity.EntranceActivity;

import availability.AvailabilityServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (see README): launches EntranceActivity under Robolectric, the app's host
 * here, follows each screen the app opens, and writes a PNG of each to target/screens/. The
 * crash-report availability stand-in runs on loopback meanwhile, where the app's start asks it.
 * Its name does not end in Test, so the test run leaves it out; it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final AvailabilityServer SERVER = new AvailabilityServer("com.alvinix.cisme.applock");

    @BeforeClass
    public static void startServer() throws IOException {
        SERVER.start(AvailabilityServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        File screens = new File("target/screens");
        screens.mkdirs();
        Class<? extends Activity> screen = EntranceActivity.class;
        Intent intent = new Intent();
        for (int step = 1; screen != null && step <= 10; step++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            File png = new File(screens, step + "-" + screen.getSimpleName() + ".png");
            write(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + step + ": " + screen.getSimpleName() + " -> " + png);
            intent = shadowOf(activity).getNextStartedActivity();
            screen = intent == null || intent.getComponent() == null ? null
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private static void write(View root, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
