/*
 * Boots the app from the manifest's launcher intent under Robolectric with native graphics, then
 * advances the looper one virtual second at a time, for at most 60 s, until the launcher activity
 * starts Main. Main is then started with that intent and given two seconds to settle. Its visible
 * view tree is printed as text and image ids, and the decor view is drawn into a PNG file. The
 * only assertion is that Main is the screen started after the launcher activity.
 */
package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the manifest's launcher activity, then the main looper runs the
 * consent flow until the home screen is up. Prints what the home screen shows and saves a picture
 * of it as target/main-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launcher class is found through the package manager and loaded by name, so the test
        // follows whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity consent = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // The loop stops as soon as the launcher activity has started something.
        for (int second = 0; second < 60 && next == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(consent).getNextStartedActivity();
        }
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        // Two virtual seconds for work Main posts after setup, before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = main.getWindow().getDecorView();
        System.out.println("On screen: " + main.getClass().getSimpleName());
        print(root, "  ");
        save(root, new File("target/main-screen.png"));
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views with no id print an empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Only non-empty texts and images with an id are printed; the indent is passed down
        // unchanged, so the output is a flat list in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + "ImageView " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    static void save(View root, File file) throws IOException {
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates target/ on a first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
