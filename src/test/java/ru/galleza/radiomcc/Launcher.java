package ru.galleza.radiomcc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ru.galleza.radiomcc.service.StreamHost;
import ru.galleza.radiomcc.ui.MainActivity;

/**
 * The app's start in its host, not a test: opens MainActivity under Robolectric, waits for the
 * current program from the API, presses play with -Dplay=true, prints the texts of the screen and
 * writes target/screen.png. Run it by name: mvn -q test -Dtest=Launcher, with the API stand-in
 * (stubs/ApiStub.java) on 127.0.0.1:8089 (-Dapi.port=N for another port).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView title = activity.findViewById(R.id.title);
        // Waits at most 100 × 50 ms = 5 s for the program's title, running posted work each turn.
        // It stops early once the title has text.
        for (int i = 0; i < 100 && title.length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Reads the system property "play". If it is absent or anything but "true", playing is
        // skipped.
        if (Boolean.getBoolean("play")) {
            // Built before the click, because it registers the stream's media info, which the
            // player needs.
            StreamHost host = new StreamHost();
            activity.findViewById(R.id.buttonPlay).performClick();
            host.pump();
        }
        // Adds about a second, moving the looper clock 50 ms at a time, so delayed UI updates land
        // before the snapshot.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    /**
     * Prints each text of the view tree; texts of views that are not shown are marked.
     */
    private static void print(View view, String hidden) {
        // Once an ancestor is hidden, every descendant carries its mark.
        String mark = view.getVisibility() == View.VISIBLE && view.getAlpha() > 0 ? hidden : "(hidden) ";
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(mark + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), mark);
            }
        }
    }
}
