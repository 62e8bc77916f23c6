/*
 * Finds the launcher activity through the package manager instead of naming a class, so it follows
 * whatever the manifest declares. It polls the main looper until every adapter item shows a
 * drawable or 100 tries pass, then prints what it finds. There are no assertions, so only an
 * exception fails the run.
 */
package com.mivorio.dev337735.app647422;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: launches the manifest's MAIN/LAUNCHER activity, waits for the thumbnails, prints
 * the title and how many thumbnails show an image, and saves target/launch.png.
 * Run alone: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Null when no activity declares MAIN/LAUNCHER, in which case the next line throws.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails at once if the named class is not an Activity.
        final Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);

        int shown = 0;
        // Keeps going while nothing or only some items show an image. An empty adapter therefore
        // spins through all 100 tries, about 5 s of sleeping.
        for (int tries = 0; tries < 100 && (shown == 0 || shown < grid.getAdapter().getItemCount()); tries++) {
            // The sleep gives the pool's decode threads time to post their results. idle then runs
            // them on the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Recounted from zero each pass over the attached children, so only views actually on
            // screen count.
            shown = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                final ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
                if (thumbnail != null && thumbnail.getDrawable() != null) {
                    shown++;
                }
            }
        }
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("Thumbnails showing an image: " + shown);

        final View window = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out bounds. Native graphics makes the drawing produce
        // real pixels.
        final Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // A relative path, resolved against the JVM's working directory.
        final File file = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
