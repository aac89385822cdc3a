/*
 * Starts whichever activity the manifest names as launcher, lets a second of posted work run,
 * prints the selected city and the text fields of both panes, then renders the whole window into a
 * PNG. The fixed 360 by 640 dp qualifiers and native graphics mode give the window a real size and
 * real pixels to draw.
 */
package com.sellafen.jlev.goomba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, through the manifest's launcher intent, with Robolectric as the
 * device. Prints what the map screen shows and saves a picture of it in target/start.png. Not a test:
 * run it with mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is read from the manifest rather than named here, so the launcher
        // entry is what runs.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(launch.getComponent(), 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Selected city: " + ((Spinner) activity.findViewById(R.id.citySpinner)).getSelectedItem());
        print("Detail pane:", activity.findViewById(R.id.detail));
        print("Local pane:", activity.findViewById(R.id.localInfo));

        View window = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path: the target directory must exist under the working directory, or opening
        // the file throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
    }

    private static void print(String title, View pane) {
        System.out.println(title);
        // Both panes use these view ids, so one list prints either pane.
        for (int id : new int[] {R.id.cityDetailsName, R.id.cityDetailsCountry, R.id.cityDetailsTimeZone,
                R.id.cityDetailsDialCode, R.id.detailClockTime, R.id.detailClockAmpm,
                R.id.detailClockDayOfWeek, R.id.detailClockDate}) {
            // Each id must be a TextView in the pane, or this line throws.
            System.out.println("  " + ((TextView) pane.findViewById(id)).getText());
        }
    }
}
