/*
 * Runs the app's main screen once outside the normal tests and reports what it shows. A local
 * CurrencyServer is started first and its port handed to AppTestCase.proxyTo before the activity
 * is built, so the rate download that launch sets off can reach it. The code then waits for
 * ConvertrApplication.isCurrencyUpdated, drains the main looper, and only then stops the server.
 * Finally it reads the labels through text and draws the window into a PNG.
 */
package com.braroria.convertr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import currencyserver.CurrencyServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test (the test run leaves it out): launches the manifest's launcher
 * activity under Robolectric with the currency stand-in serving stubs/, prints what the main screen
 * shows and saves a picture of it as target/main-screen.png. Run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose any free port, so the real port is read back from the
        // server's address on the next line.
        HttpServer server = CurrencyServer.start(0, Paths.get("stubs"));
        AppTestCase.proxyTo(server.getAddress().getPort());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is taken from the manifest's launch intent by name rather than fixed
        // here; asSubclass throws if that class is not an Activity, and setup() carries it through
        // to resumed.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The rate download runs on a background thread.
        for (int i = 0; i < 50 && !ConvertrApplication.isCurrencyUpdated; i++) {
            Thread.sleep(100);
        }
        // Runs the main-thread tasks due within the next 2 s, so anything posted back to the UI
        // thread is applied before the labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Stopped only after the wait, so a slow download is still answered.
        server.stop(0);

        System.out.println("Category: " + text(main, R.id.categoryLabel));
        System.out.println("Top:      " + text(main, R.id.topInputAreaLabel) + " " + text(main, R.id.topInputAreaUnitButton) + " (" + text(main, R.id.topInputAreaUnitLabel) + ")");
        System.out.println("Bottom:   " + text(main, R.id.bottomInputAreaLabel) + " " + text(main, R.id.bottomInputAreaUnitButton) + " (" + text(main, R.id.bottomInputAreaUnitLabel) + ")");
        System.out.println("Currency rates downloaded: " + ConvertrApplication.isCurrencyUpdated);

        View screen = main.getWindow().getDecorView();
        // The size comes from Robolectric's layout of the window; a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // The quality argument has no effect for PNG, which is lossless; the file is opened
            // relative to the working directory, so the target folder must already exist.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/main-screen.png");
    }

    /**
     * Works for the unit buttons too, because Button extends TextView; an id missing from the
     * layout gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
