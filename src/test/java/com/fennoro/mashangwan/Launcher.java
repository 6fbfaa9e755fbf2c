package com.fennoro.mashangwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part and no more. It starts the launcher activity (or the activity class given as the
 * first argument) under Robolectric, grants the manifest's permissions as an install would, runs the main looper
 * for a few seconds while it follows each activity that is started, then prints the foreground activity and the
 * texts it shows, and writes a PNG of its window to the path given as the second argument (default start.png).
 * With "next" as the third argument it then launches the app once more in the same host, as a device's next start
 * would (what the first start saved stays), and shows its first screen after half a second (the PNG's name
 * with "-splash") before it follows on.
 */
public class Launcher {
    public static void main(String[] a) {
        // the host runs in Robolectric's own class loader: hand the arguments on as properties
        System.setProperty("launcher.activity", a.length > 0 ? a[0] : "");
        System.setProperty("launcher.png", a.length > 1 ? a[1] : "start.png");
        System.setProperty("launcher.next", String.valueOf(a.length > 2 && a[2].equals("next")));
        Result r = JUnitCore.runClasses(Host.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String name = System.getProperty("launcher.activity", "");
            String png = System.getProperty("launcher.png", "start.png");
            if (!name.isEmpty()) {
                intent.setClassName(app, name);
            } else {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            }
            Activity current = follow(start(intent), app);
            if (Boolean.getBoolean("launcher.next")) {
                // the app's next launch in the same host, as a device makes it: what the first saved stays
                System.out.println("next launch");
                current = start(intent);
                for (int i = 0; i < 2; i++) {
                    Thread.sleep(250);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
                }
                show(current, png.replace(".png", "-splash.png"));
                current = follow(current, app);
            }
            show(current, png);
        }

        /** Runs the main looper for eight seconds, starting each activity that is started; returns the last one. */
        private static Activity follow(Activity current, Application app) throws Exception {
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    System.out.println("started: " + next.getComponent().getClassName());
                    current = start(next);
                }
                Thread.sleep(50);
            }
            return current;
        }

        /** Prints the activity and the texts it shows, and writes a PNG of its window. */
        private static void show(Activity current, String png) throws Exception {
            System.out.println("foreground: " + current.getClass().getName());
            View root = current.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        }

        private static Activity start(Intent intent) {
            return Robolectric.buildActivity(activityClass(intent), intent)
                    .setup().get();
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void printTexts(View v) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("text: " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
