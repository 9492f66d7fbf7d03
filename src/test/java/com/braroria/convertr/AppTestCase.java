/*
 * Base for the app's Robolectric tests. Before each test it clears the app's singletons and the
 * currency flag, makes background tasks run inline, and routes HTTP through a proxy port that
 * refuses connections. A test calls startMain first, because click, text, list and openSettings
 * all work on the main field it sets. Every action is followed by two seconds of idle main-looper
 * time, so posted work finishes before views are read. next and back stand in for the system's
 * activity start and result delivery between screens.
 */
package com.braroria.convertr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.convertr.activity.Main;
import com.braroria.convertr.activity.Settings;
import com.braroria.convertr.controller.AudioController;
import com.braroria.convertr.controller.DownloadController;
import com.braroria.convertr.controller.PreferencesController;
import com.braroria.convertr.model.Category;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as a fresh process would, and drives it as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Main main;
    protected ActivityController<Main> mainController;

    @Before
    public void freshProcess() throws Exception {
        // The app's singletons are JVM statics that outlive Robolectric's per-test application.
        for (Class<?> type : new Class<?>[] {PreferencesController.class, AudioController.class, DownloadController.class}) {
            // Reflection reaches each class's private static field named instance; clearing it
            // drops the object the previous test left behind.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Reset by hand as well, because this static on ConvertrApplication would otherwise carry
        // over between tests.
        ConvertrApplication.isCurrencyUpdated = false;
        // Downloads run at once, so a test sees their outcome; they go to a closed port unless a test serves them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 yields a free port, and closing the socket at once leaves that port with no
        // listener, so a download gets no connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
    }

    /**
     * Uses the standard http.proxy system properties; CurrencyTest calls this again to send
     * traffic to its own server.
     */
    protected static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected Main startMain() {
        // setup runs the activity through create, start and resume, so Main is fully running
        // before idle lets posted work finish.
        mainController = Robolectric.buildActivity(Main.class).setup();
        main = mainController.get();
        idle();
        return main;
    }

    protected static void idle() {
        // Looper work scheduled more than two seconds ahead stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Presses keypad keys: digits, '.', '-' (plus/minus), 'C' (clear) and '<' (delete). */
    protected void type(String keys) {
        int[] digits = {R.id.zeroButton, R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton,
                R.id.fiveButton, R.id.sixButton, R.id.sevenButton, R.id.eightButton, R.id.nineButton};
        for (char key : keys.toCharArray()) {
            // A digit maps by its offset from '0', e.g. '7' gives index 7, sevenButton; any other
            // unlisted character lands outside 0 to 9 and throws ArrayIndexOutOfBoundsException.
            click(key == '.' ? R.id.decimalButton : key == '-' ? R.id.plusMinusButton
                    : key == 'C' ? R.id.clearButton : key == '<' ? R.id.deleteButton : digits[key - '0']);
        }
    }

    /** Converts a value typed in the top area between two units of a category, as a user picks them. */
    protected String convert(String category, String from, String to, String value) {
        // The category is picked first because the unit lists belong to it; the leading C clears
        // earlier input so it does not join the typed value.
        click(R.id.categoryButton);
        pick(list(R.id.categoryListView), category);
        click(R.id.topInputAreaUnitButton);
        pick(list(R.id.unitsListView), from);
        click(R.id.bottomInputAreaUnitButton);
        pick(list(R.id.unitsListView), to);
        type("C" + value);
        // Returned as the screen formats it, grouping commas included.
        return text(R.id.bottomInputAreaLabel);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    /** Taps the row whose item is the given unit name, or the category of the given name. */
    protected static void pick(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares against name(item), so unit rows match their singular names and category
            // rows their getName.
            if (name.equals(name(adapter.getItem(i)))) {
                // A fresh row view is built for the click because the row may not be laid out on
                // screen; position and id are both the index.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    protected static String[] items(ListView list) {
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = name(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static String name(Object item) {
        return item instanceof Category ? ((Category) item).getName() : String.valueOf(item);
    }

    protected Settings openSettings() throws ClassNotFoundException {
        // The menu item starts Settings, and next builds it from the recorded intent.
        shadowOf(main).clickMenuItem(R.id.settings);
        return next(main);
    }

    protected static ListView rows(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    protected static View row(Activity activity, int position) {
        ListView list = rows(activity);
        // Scrolls the row into view because getChildAt only covers visible children, and its index
        // counts from the first visible position.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static String subText(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.subText)).getText().toString();
    }

    protected static void tapRow(Activity activity, int position) {
        rows(activity).performItemClick(row(activity, position), position, position);
        idle();
    }

    protected static void toggle(Activity activity, int position) {
        row(activity, position).findViewById(R.id.toggleButton).performClick();
        idle();
    }

    /** Finishes the child and hands its result to the parent, as the system does on back. */
    protected static void back(Activity child, Activity parent) {
        child.finish();
        // Passes the child's result code and data as the system would on return, so the parent's
        // onActivityResult sees what the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Takes the intent off Robolectric's queue, so each started activity is built at most
        // once; if nothing was started the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The component's class name picks the class to build, so the activity matches the one the
        // app asked for.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
