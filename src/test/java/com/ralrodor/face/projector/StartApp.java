/*
 * Renders the launcher's first screen to a PNG. It registers the media provider under the "media"
 * authority, builds First_Screen_Activity and runs the main looper. It then draws the decor view
 * into a bitmap of the same size, writes it to target/start.png and prints the absolute path.
 * Nothing is asserted; the test fails only if start-up or the write throws.
 */
package com.ralrodor.face.projector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralrodor.face.projector.activities.First_Screen_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.stub.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (`mvn -q test -Dtest=StartApp`): launches the launcher
 * activity with the stand-ins in place and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Activity activity = Robolectric.buildActivity(First_Screen_Activity.class).setup().get();
        // Idling lets posted layout and start-up work finish, so the decor has its final size and
        // content before it is drawn.
        shadowOf(activity.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor must already be laid out.
        // The class's NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
