/*
 * Drives MainActivity through its lifecycle with setup(), which runs create, start and resume. It
 * then feeds the permission answer back by hand and lets the main looper run its queued work. Only
 * after that is the decor view drawn, so the picture shows what the activity did once it was
 * granted.
 */
package net.selravio.alarmclockschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric as a device would (README): MainActivity from the launcher intent,
 * the storage permission allowed as a user taps Allow, the clock left to tick, then the main
 * screen saved as target/main-screen.png. Run alone: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // This is the last request the activity made during setup; if it made none, this is null
        // and the test fails here.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Granting on the application makes later permission checks report granted; the callback
        // below still has to be called directly with request code 1.
        shadowOf(app).grantPermissions(asked);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Advances the paused main looper's clock by three seconds and runs every task posted for
        // that span, including delayed posts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        View screen = main.getWindow().getDecorView();
        // The size comes from the layout done during setup; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved: " + png.getAbsolutePath());
    }
}
