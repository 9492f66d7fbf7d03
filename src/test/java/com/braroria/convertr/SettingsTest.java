/*
 * Goes from Main into Settings and the screens it opens, changes one option per test, and checks
 * how Main or that screen reflects it. Settings rows are reached by position: 1 categories, 2 unit
 * sorting, 3 precision, 4 auto-clear, 6 currency updates, 7 sound, 9 support and 10 about, while
 * 0, 5 and 8 are disabled. back hands each child's result to its parent before the parent is read
 * again.
 */
package com.braroria.convertr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braroria.convertr.activity.About;
import com.braroria.convertr.activity.Categories;
import com.braroria.convertr.activity.Settings;
import com.braroria.convertr.activity.Support;
import com.braroria.convertr.activity.Units;
import com.braroria.convertr.controller.AudioController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings, Categories, Units, Support and About screens, reached from Main. */
public class SettingsTest extends AppTestCase {


    /**
     * Clicks an entry of the latest dialog, such as a sorting or precision choice.
     */
    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * Opens the bottom unit picker, reads its singular names and closes it with a second click,
     * leaving Main as it was.
     */
    private List<String> bottomUnits() {
        click(R.id.bottomInputAreaUnitButton);
        List<String> units = Arrays.asList(items(list(R.id.unitsListView)));
        click(R.id.bottomInputAreaUnitButton);
        return units;
    }

    @Test
    public void theMenuOpensSettingsWithItsRows() throws Exception {
        startMain();
        Settings settings = openSettings();
        ListAdapter adapter = rows(settings).getAdapter();
        assertEquals(11, adapter.getCount());
        for (int i = 0; i < 11; i++) {
            assertEquals(i != 0 && i != 5 && i != 8, adapter.isEnabled(i));
        }
        assertEquals("Categories", ((TextView) row(settings, 1).findViewById(R.id.mainText)).getText().toString());
        assertEquals("Intuitive", subText(settings, 2));
        assertEquals("12 decimal places", subText(settings, 3));
        assertEquals("Updated: Never", subText(settings, 6));
        // Auto-clear, currency updates and sound all start switched on.
        for (int i : new int[] {4, 6, 7}) {
            assertTrue(((ToggleButton) row(settings, i).findViewById(R.id.toggleButton)).isChecked());
        }
    }

    @Test
    public void switchedOffUnitsAndCategoriesLeaveMainsLists() throws Exception {
        startMain();
        Settings settings = openSettings();
        tapRow(settings, 1);
        Categories categories = next(settings);
        // One row per category, 19 in all; row 7 shows that 5 of its 6 units are on.
        assertEquals(19, rows(categories).getAdapter().getCount());
        assertEquals("Area", ((TextView) row(categories, 1).findViewById(R.id.mainText)).getText().toString());
        assertEquals("All", subText(categories, 1));
        assertEquals("5 of 6", subText(categories, 7));

        tapRow(categories, 9);
        Units units = next(categories);
        assertEquals("Length", units.getTitle().toString());
        // Row 4 of the Length units is Foot, as the later check on Main shows; switching it off
        // leaves 8 of 9.
        toggle(units, 4);
        back(units, categories);
        assertEquals("8 of 9", subText(categories, 9));
        back(categories, settings);
        back(settings, main);
        // Only Foot leaves Main's picker; Inch stays.
        assertFalse(bottomUnits().contains("Foot"));
        assertTrue(bottomUnits().contains("Inch"));

        settings = openSettings();
        tapRow(settings, 1);
        categories = next(settings);
        tapRow(categories, 9);
        units = next(categories);
        // Row 1 switches the whole category off, so its count reads None whatever its units'
        // states, and Length leaves Main's category list.
        toggle(units, 1);
        back(units, categories);
        assertEquals("None", subText(categories, 9));
        back(categories, settings);
        back(settings, main);
        click(R.id.categoryButton);
        List<String> shown = Arrays.asList(items(list(R.id.categoryListView)));
        assertFalse(shown.contains("Length"));
        assertTrue(shown.contains("Mass"));
    }

    @Test
    public void unitSortingOrdersMainsUnitLists() throws Exception {
        startMain();
        Settings settings = openSettings();
        tapRow(settings, 2);
        // Choice 1 is alphabetical; choice 0, below, brings back the intuitive order.
        choose(1);
        assertEquals("Alphabetical", subText(settings, 2));
        back(settings, main);
        assertEquals(Arrays.asList("Centimeter", "Foot", "Inch", "Kilometer", "Meter", "Mile", "Millimeter", "Nautical Mile", "Yard"), bottomUnits());

        settings = openSettings();
        tapRow(settings, 2);
        choose(0);
        back(settings, main);
        assertEquals(Arrays.asList("Meter", "Foot", "Kilometer", "Mile", "Centimeter", "Inch", "Millimeter", "Yard", "Nautical Mile"), bottomUnits());
    }

    @Test
    public void precisionRoundsMainsConversions() throws Exception {
        startMain();
        Settings settings = openSettings();
        tapRow(settings, 3);
        // Choice 2 is two decimal places: 1 m then shows as 3.28 ft, and 0.3048 m as exactly 1 ft.
        choose(2);
        assertEquals("2 decimal places", subText(settings, 3));
        back(settings, main);
        type("1");
        assertEquals("3.28", text(R.id.bottomInputAreaLabel));
        type("C.3048");
        assertEquals("1", text(R.id.bottomInputAreaLabel));
    }

    @Test
    public void withAutoClearOffTheOtherAreaAppends() throws Exception {
        startMain();
        Settings settings = openSettings();
        // With auto-clear off, the bottom area's first key appends: 3,048 m is 10,000 ft, which
        // becomes 100,005 ft, or 30,481.524 m.
        toggle(settings, 4);
        back(settings, main);
        type("3048");
        click(R.id.bottomInputAreaButton);
        type("5");
        assertEquals("100,005", text(R.id.bottomInputAreaLabel));
        assertEquals("30,481.524", text(R.id.topInputAreaLabel));
    }

    @Test
    public void soundOffSilencesTheKeypad() throws Exception {
        startMain();
        Settings settings = openSettings();
        toggle(settings, 7);
        back(settings, main);
        // The SoundPool is read from AudioController's private field so that its shadow can report
        // which sounds were played.
        Field pool = AudioController.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(AudioController.getInstance(main));
        type("5");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.btn_keypad));

        settings = openSettings();
        toggle(settings, 7);
        back(settings, main);
        type("5");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.btn_keypad));
    }

    @Test
    public void supportRowsOpenMailWithTheirSubjects() throws Exception {
        startMain();
        Settings settings = openSettings();
        tapRow(settings, 9);
        Support support = next(settings);
        // Each row's expected subject and recipient; the third row's mail carries no address.
        String[][] mails = {{"Convertr problem report", "help@mail.example"}, {"Convertr feature suggestion", "ideas@mail.example"}, {"Have a look at Convertr", null}};
        for (int i = 0; i < mails.length; i++) {
            tapRow(support, i);
            // Each tap starts a chooser wrapping the mail intent, taken off the queue in turn.
            Intent chooser = shadowOf(support).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(mails[i][0], mail.getStringExtra(Intent.EXTRA_SUBJECT));
            if (mails[i][1] == null) {
                assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            } else {
                assertArrayEquals(new String[] {mails[i][1]}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            }
        }
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        startMain();
        Settings settings = openSettings();
        // Row 10 opens About.
        tapRow(settings, 10);
        About about = next(settings);
        assertEquals("Convertr", ((TextView) about.findViewById(R.id.appName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
    }
}
