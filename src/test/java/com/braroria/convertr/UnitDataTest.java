/*
 * Checks the bundled categories through AppTestCase's helpers, which drive the main screen as a
 * user would: open it, pick a category and units, type a value and read the result as displayed
 * text.
 */
package com.braroria.convertr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The bundled categories, their units and the defaults. */
public class UnitDataTest extends AppTestCase {

    @Test
    public void everyCategoryConvertsBetweenItsUnits() {
        startMain();
        // Each row holds the category, the from-unit, the to-unit, the input and the expected
        // text; grouping commas such as in 4,046.8564224 make the check cover formatting as well
        // as the value.
        String[][] cases = {
                {"Angle", "Degree", "Arcminute", "1", "60"},
                {"Area", "Acre", "Square Meter", "1", "4,046.8564224"},
                {"Currency", "Euro", "US Dollar", "100", "110.5"},
                {"Data Rate", "Megabyte per Second", "Megabit per Second", "1", "8"},
                {"Data Size", "Mebibyte", "Kilobyte", "1", "1,048.576"},
                {"Density", "Gram per Cubic Centimeter", "Kilogram per Cubic Meter", "1", "1,000"},
                {"Energy", "Kilocalorie", "Kilojoule", "1", "4.184"},
                {"Force", "Kilogram-force", "Newton", "1", "9.80665"},
                {"Frequency", "Revolution per Minute", "Hertz", "60", "1"},
                {"Length", "Mile", "Kilometer", "1", "1.609344"},
                {"Mass", "Pound", "Ounce", "1", "16"},
                {"Power", "Horsepower", "Watt", "1", "745.69987158227"},
                {"Pressure", "Atmosphere", "Torr", "1", "760"},
                {"Speed", "Knot", "Kilometer per Hour", "1", "1.852"},
                {"Temperature", "Celsius", "Fahrenheit", "100", "212"},
                {"Temperature", "Celsius", "Kelvin", "0", "273.15"},
                {"Time", "Week", "Hour", "1", "168"},
                {"Torque", "Pound-foot", "Pound-inch", "1", "12"},
                {"Typography", "Pica", "Point", "1", "12"},
                {"Volume", "US Gallon", "US Fluid Ounce", "1", "128"},
        };
        // The rows name 19 distinct categories because Temperature appears twice.
        assertEquals(19, ConvertrApplication.ALL_CATEGORIES.length);
        for (String[] c : cases) {
            // The whole row is the failure message, so a mismatch names the case that failed.
            assertEquals(Arrays.toString(c), c[4], convert(c[0], c[1], c[2], c[3]));
            // Confirms that convert actually switched the screen to the row's category.
            assertEquals(c[0], text(R.id.categoryLabel));
        }
    }

    @Test
    public void aUnitThatTheDefaultsSwitchOffIsNotOffered() {
        startMain();
        click(R.id.categoryButton);
        pick(list(R.id.categoryListView), "Force");
        click(R.id.topInputAreaUnitButton);
        List<String> units = Arrays.asList(items(list(R.id.unitsListView)));
        // Newton being present shows the unit list was filled, so Poundal's absence below comes
        // from the defaults and not from an empty list.
        assertTrue(units.contains("Newton"));
        assertFalse(units.contains("Poundal"));
    }
}
