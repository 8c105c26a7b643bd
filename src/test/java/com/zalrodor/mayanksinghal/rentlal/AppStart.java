/*
 * Starts the app the way the launcher would, finding the launcher activity from the manifest
 * instead of naming a class, then draws its window into a bitmap and saves it as a PNG under
 * target/. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): opens the manifest's launcher activity as Android would, with the API
 * stand-in running, and writes what its screen shows to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = launch((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on launch having attached
        // and laid out the window. The target directory must already exist, or the stream below
        // throws.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + " against " + server.url()
                + "; its screen is in target/start.png");
    }
}
