package com.dalritro.ierp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


/**
 * The README's start command (not part of the test run): the app on a phone where it has run before,
 * launched through SplashActivity against the stand-in server; the screen it reaches goes to
 * target/start-screen.png and its visible texts to the console.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launchToHub();
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        // The exact 1080×1920 measure and layout match the bitmap below, so the whole screen fills
        // the image with nothing cropped and no empty margin.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // ARGB_8888 takes 4 bytes a pixel: 1080 × 1920 × 4 = 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
    }
}
