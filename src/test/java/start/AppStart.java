/*
 * Runs the app once, as the start command does, and records what appears on screen: the visible
 * texts and a PNG screenshot of the whole window. NATIVE graphics mode makes Robolectric draw real
 * pixels into the bitmap.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evsanor.pressreader.android.oem.Main;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app, prints the texts on screen and saves a
 * screenshot to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        Main main = launch();
        // The sleep gives other threads time to post work, and idle then runs that work before the
        // capture.
        Thread.sleep(500);
        idle();
        System.out.println("Screen: " + texts(main));
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which is known because launch has already laid
        // the view out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
