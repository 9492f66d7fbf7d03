/*
 * Drives Main through its keypad, its two input areas, the unit and category pickers, favorites,
 * the clipboard menu and the value label, checking what a user would see. Values show with
 * grouping commas and at most twelve decimals by default. Choices made in pickers are checked
 * again after a second startMain, which builds a new Main over the same preferences.
 */
package com.braroria.convertr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.braroria.convertr.view.AutoScaleTextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's jobs. */
public class MainTest extends AppTestCase {

    @Test
    public void firstStartShowsLengthInTwoDifferentUnits() {
        startMain();
        assertEquals("Length", text(R.id.categoryLabel));
        // The icon is checked by the resource it was created from, since Drawables do not compare
        // as equal.
        assertEquals(R.drawable.cat_length, shadowOf(((ImageButton) main.findViewById(R.id.categoryButton)).getDrawable()).getCreatedFromResId());
        assertEquals("m", text(R.id.topInputAreaUnitButton));
        assertEquals("ft", text(R.id.bottomInputAreaUnitButton));
        assertEquals("0", text(R.id.topInputAreaLabel));
        assertEquals("0", text(R.id.bottomInputAreaLabel));
        assertEquals("Meters", text(R.id.topInputAreaUnitLabel));
        assertEquals("Feet", text(R.id.bottomInputAreaUnitLabel));
    }

    @Test
    public void typingConvertsTheTopValueIntoTheBottomUnit() {
        startMain();
        type("1234");
        assertEquals("1,234", text(R.id.topInputAreaLabel));
        // 1,234 m divided by 0.3048 m per foot gives 4,048.556430446194 ft.
        assertEquals("4,048.556430446194", text(R.id.bottomInputAreaLabel));
        // Three deletes drop 4, 3 and 2, leaving 1, and the unit label turns singular.
        type("<<<");
        assertEquals("1", text(R.id.topInputAreaLabel));
        assertEquals("Meter", text(R.id.topInputAreaUnitLabel));
        // ".5" appends to 1 and "-" flips the sign of the whole value; -1.5 m is
        // -4.921259842519685 ft, rounded to twelve decimals with the trailing zero trimmed.
        type(".5-");
        assertEquals("-1.5", text(R.id.topInputAreaLabel));
        assertEquals("-4.92125984252", text(R.id.bottomInputAreaLabel));
        type("C");
        assertEquals("0", text(R.id.topInputAreaLabel));
        assertEquals("0", text(R.id.bottomInputAreaLabel));
    }

    @Test
    public void keypadEdgeCases() {
        startMain();
        // A lone zero is replaced, a second point is ignored, and delete of the last digit leaves 0.
        type("0.0.");
        assertEquals("0.0", text(R.id.topInputAreaLabel));
        // A minus pressed on the cleared 0 is kept, so the next digit shows as -5.
        type("C-5");
        assertEquals("-5", text(R.id.topInputAreaLabel));
        // Deleting the only digit of -5 leaves 0, not a lone minus.
        type("<");
        assertEquals("0", text(R.id.topInputAreaLabel));
        // At most 12 digits.
        type("1234567890123");
        // The thirteenth digit, 3, is dropped.
        assertEquals("123,456,789,012", text(R.id.topInputAreaLabel));
    }

    @Test
    public void theBottomAreaConvertsIntoTheTopUnitAndAutoClearStartsAfresh() {
        startMain();
        type("12");
        // Tapping the bottom area makes it the input and marks its direction FROM.
        click(R.id.bottomInputAreaButton);
        assertEquals("FROM", text(R.id.bottomInputAreaDirectionLabel));
        // With auto-clear on, the first key in the newly chosen area replaces its value: 5 ft is
        // 1.524 m; the next key appends, giving 50 ft and 15.24 m.
        type("5");
        assertEquals("5", text(R.id.bottomInputAreaLabel));
        assertEquals("1.524", text(R.id.topInputAreaLabel));
        type("0");
        assertEquals("50", text(R.id.bottomInputAreaLabel));
        assertEquals("15.24", text(R.id.topInputAreaLabel));
    }

    @Test
    public void aPickedUnitConvertsAndIsRememberedForTheCategory() {
        startMain();
        type("1");
        click(R.id.bottomInputAreaUnitButton);
        // While a picker is open the keypad is hidden and the switcher shows the unit list.
        assertEquals(View.GONE, main.findViewById(R.id.keypadTop).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tableViewSwitcher).getVisibility());
        ListView units = list(R.id.unitsListView);
        assertEquals(units, ((ViewSwitcher) main.findViewById(R.id.tableViewSwitcher)).getCurrentView());
        pick(units, "Centimeter");
        assertEquals("cm", text(R.id.bottomInputAreaUnitButton));
        // 1 m is 100 cm, and the keypad comes back once a unit is picked.
        assertEquals("100", text(R.id.bottomInputAreaLabel));
        assertEquals(View.VISIBLE, main.findViewById(R.id.keypadTop).getVisibility());

        // A new Main restores both of the category's units.
        startMain();
        assertEquals("m", text(R.id.topInputAreaUnitButton));
        assertEquals("cm", text(R.id.bottomInputAreaUnitButton));
    }

    @Test
    public void aPickedCategoryChangesIconAndUnitsAndIsRemembered() {
        startMain();
        click(R.id.categoryButton);
        // The category button flips the same ViewSwitcher to the category view.
        assertEquals(R.id.categoryView, ((ViewSwitcher) main.findViewById(R.id.tableViewSwitcher)).getCurrentView().getId());
        pick(list(R.id.categoryListView), "Temperature");
        assertEquals("Temperature", text(R.id.categoryLabel));
        assertEquals(R.drawable.cat_temperature, shadowOf(((ImageButton) main.findViewById(R.id.categoryButton)).getDrawable()).getCreatedFromResId());
        assertEquals("°C", text(R.id.topInputAreaUnitButton));
        assertEquals("°F", text(R.id.bottomInputAreaUnitButton));
        // The top value stays 0, and 0 °C is 32 °F.
        assertEquals("32", text(R.id.bottomInputAreaLabel));

        startMain();
        assertEquals("Temperature", text(R.id.categoryLabel));
    }

    @Test
    public void theHeartMarksAFavoriteThatTheFavoritesListShows() {
        startMain();
        click(R.id.categoryButton);
        // With no favorites yet, the favorites tab shows the empty view and the all tab hides it.
        click(R.id.faveButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noFavoritesView).getVisibility());
        click(R.id.allButton);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.noFavoritesView).getVisibility());

        ListView categories = list(R.id.categoryListView);
        // Row 1 of the full list is Area, as the favorites check below confirms.
        View heart = categories.getChildAt(1).findViewById(R.id.button);
        heart.performClick();
        // The heart switches to the selected background as soon as it is clicked.
        assertEquals(R.drawable.fave_icon_selected_selector, shadowOf(heart.getBackground()).getCreatedFromResId());
        click(R.id.faveButton);
        assertArrayEquals(new String[] {"Area"}, items(categories));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.noFavoritesView).getVisibility());

        // Lets the list lay out the favorites row before child 0 is read.
        idle();
        categories.getChildAt(0).findViewById(R.id.button).performClick();
        // Unmarking the only favorite while the favorites tab is shown empties the list at once.
        assertEquals(0, categories.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noFavoritesView).getVisibility());
    }

    @Test
    public void longPressCopiesTheValueAndPastesANumber() {
        startMain();
        type("42");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // With nothing on the clipboard, only Copy is offered.
        main.findViewById(R.id.bottomInputAreaButton).performLongClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Copy"}, dialog.getItems());
        dialog.clickOnItem(0);
        // 42 m is 137.795275590551 ft at twelve decimals, copied with its unit symbol.
        assertEquals("137.795275590551 ft", clipboard.getText().toString());

        // The clip carries a grouping comma and a unit symbol; only the number ends up in the top
        // area.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "3,000 m"));
        main.findViewById(R.id.topInputAreaButton).performLongClick();
        dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Paste", "Copy"}, dialog.getItems());
        dialog.clickOnItem(0);
        assertEquals("3,000", text(R.id.topInputAreaLabel));
        // 3,000 m is 9,842.51968503937 ft.
        assertEquals("9,842.51968503937", text(R.id.bottomInputAreaLabel));
        // Pasting into the top area makes it the selected input.
        assertFalse(main.findViewById(R.id.bottomInputAreaButton).isSelected());
        assertTrue(main.findViewById(R.id.topInputAreaButton).isSelected());
    }

    /**
     * Native graphics give real text measurements, which the fitting relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aValueLabelShrinksTextUntilItFitsAndEllipsizesAtTheMinimumSize() {
        startMain();
        // With no minimum size, two lines shrink until their combined font spacing fits the 44 px
        // height.
        assertTrue(2 * fitted(200, 0, "1\n2").getPaint().getFontSpacing() <= 44);

        String number = "123,456,789,012,345,678,901,234";
        AutoScaleTextView label = fitted(200, 14, number);
        TextPaint paint = label.getPaint();
        // The text before the ellipsis must be a prefix of the number, at exactly the 14 px
        // minimum, and as long as fits in 200 px: one more character would overflow.
        String kept = label.getText().toString().replace("...", "");
        assertEquals(number.substring(0, kept.length()) + "...", label.getText().toString());
        assertEquals(14, paint.getTextSize(), 0);
        assertTrue(paint.measureText(kept + "...") <= 200);
        assertTrue(paint.measureText(number.substring(0, kept.length() + 1) + "...") > 200);

        // When not even one character fits beside the ellipsis, only the ellipsis remains.
        assertEquals("...", fitted(10, 14, number).getText().toString());
    }

    /** Draws a value label of the given width and 44 px high, as the main screen does, with text asked at 28 px. */
    private AutoScaleTextView fitted(int width, float minTextSize, String text) {
        AutoScaleTextView label = new AutoScaleTextView(main);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
        label.setMinTextSize(minTextSize);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // Gives the label its bounds before the text is set and drawn.
        label.layout(0, 0, width, 44);
        label.setText(text);
        label.draw(new Canvas(Bitmap.createBitmap(width, 44, Bitmap.Config.ARGB_8888)));
        return label;
    }
}
