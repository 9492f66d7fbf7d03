/*
 * Stores and reads the app's user settings in one private SharedPreferences file. These cover
 * sound, auto clear, currency updates, decimal precision, unit sort style, favorite categories,
 * per-unit enabled flags, and the last category and units used. Each setter opens a fresh editor
 * and commits a single key at once. Each getter reads with a fixed fallback, so a key that was
 * never set still has a defined value. The constructor, run once through getInstance, loads the
 * sort option names and parses an XML resource of key/string pairs into defaultPreferences.
 * isItemEnabled consults those defaults when a unit has no stored flag.
 */
package com.braroria.convertr.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.braroria.convertr.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferencesController {

	/** The name of the SharedPreferences file used by this class. */
	private static final String CONVERTR_PREFS = "CONVERTR_PREFS";

	/* The names of the key strings. */
	/** whether the user wants category/unit items to by sorted alphabetical or intuitively */
	private static final String SORT_STYLE = "SORT_STYLE";
	/** how many decimal places the user's units should have by default. */
	private static final String PRECISION = "PRECISION";
	/** whether sound is on or not. */
	private static final String SOUND = "SOUND";
	/** the name of the last category that the user opened. */
	private static final String LAST_CATEGORY = "LAST_CATEGORY";
	/** what the top unit was for each separate category the user has visited. */
	private static final String LAST_TOP_UNIT_FOR = "LAST_TOP_UNIT_FOR_";
	/** what the bottom unit was for each separate category the user has visited. */
	private static final String LAST_BOTTOM_UNIT_FOR = "LAST_BOTTOM_UNIT_FOR_";
	/** prefix for whether each category is a favorite */
	private static final String FAV_ = "FAV_";
	/** whether auto clear is enabled */
	private static final String AUTO_CLEAR = "AUTO_CLEAR";
	/** whether the user wants updates for currency exchange rates. */
	private static final String CURRENCY_UPDATES = "CURRENCY_UPDATES";
	/** appended onto units to store/get their enabled information */
	private static final String _ENABLED = "_ENABLED";
	/*
	 * strings for true/false
	 */
	private static final String TRUE = "TRUE";
	/**
	 * Per-unit enabled flags are stored as these strings, not as booleans. isItemEnabled compares
	 * against TRUE exactly.
	 */
	private static final String FALSE = "FALSE";
	
	/** the default value for each <key>/<string> pair stored in the defaults XML resource. */
	private Map<String, String> defaultPreferences = new HashMap<String, String>();
	/**
	 * Static, and set from the unitSortingArray resource in the constructor. Since the getters and
	 * setters need the instance, these are filled before any of them runs.
	 */
	private static String alphabetical;
	private static String intuitive;
	/** the Context used to access the preferences. */
	private Context ctx;
	/** the names of the possible options for sorting units. */
	private static String[] sortOptions;

	/** the instance of this Singleton. */
	private static PreferencesController instance;

	
	/**
	 * This class should only be obtained through calling getInstance(Context). It holds the given Context's
	 * application Context, so no Activity is kept alive by it.
	 * 
	 * @param ctx
	 *            The Context of the Activity that is calling this method.
	 * @return The Singleton instance of this class.
	 */
	public static PreferencesController getInstance(final Context ctx) {
		if (instance == null) {
			// The constructor, and so the parsing of the defaults XML, runs only on this first
			// call.
			instance = new PreferencesController(ctx.getApplicationContext());
		} else {
			// keep the most recent Context's application Context.
			instance.ctx = ctx.getApplicationContext();
		}
		return instance;
	}

	private PreferencesController(final Context ctx) {
		this.ctx = ctx;

		// The array must hold at least two entries: index 0 is the intuitive name and index 1 the
		// alphabetical name. The stored SORT_STYLE value is the resource text itself.
		sortOptions = ctx.getResources().getStringArray(R.array.unitSortingArray);
		PreferencesController.alphabetical = sortOptions[1];
		PreferencesController.intuitive = sortOptions[0];

		XmlResourceParser defaults = ctx.getResources().getXml(R.xml.defaults);
		try {
			// Moves the parser past its initial START_DOCUMENT event, so the loop begins at the
			// first real event.
			defaults.next();

			boolean keySelected = false, valueSelected = false;
			String key = null, value;
			// Every START_TAG resets both flags, so only text inside a key or string element is
			// taken. Each string's text is paired with the most recent key. Example: key "Meter"
			// followed by string "FALSE" stores Meter -> FALSE. A repeated key keeps its last
			// value.
			for (int eventType = defaults.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = defaults.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = defaults.getName();
					keySelected = tagName.equalsIgnoreCase("key");
					valueSelected = tagName.equalsIgnoreCase("string");
				} else if (eventType == XmlPullParser.TEXT && keySelected) {
					key = defaults.getText();
				} else if (eventType == XmlPullParser.TEXT && valueSelected) {
					// the text of a <string>, paired with the preceding <key>
					value = defaults.getText();
					defaultPreferences.put(key, value);
				}
			}
		} catch (XmlPullParserException e) {
			// Drops any pairs read before the failure, so no partial set of defaults is used.
			// isItemEnabled then treats every unit without a stored flag as enabled.
			defaultPreferences.clear();
		} catch (IOException e) {
			defaultPreferences.clear();
		}
		// Runs after a normal finish and after either caught exception.
		defaults.close();
	}

	/**
	 * If the category is a favorite, unmarks it; otherwise, marks it as a favorite.
	 * 
	 * @param category
	 *            the name of the category to toggle.
	 */
	public void toggleCategoryFavorite(final String category) {
		boolean isEnabled = isCategoryFavorite(category);
		// Read then write: a category never marked reads false, so the first toggle stores true
		// under "FAV_" plus the category name.
		getPreferenceEditor().putBoolean(FAV_ + category, !isEnabled).commit();
	}

	/**
	 * Sets the preferences' "autoclear" mode to false.
	 */
	public void disableAutoClear() {
		// Like every setter here, commit writes the change synchronously before returning.
		getPreferenceEditor().putBoolean(AUTO_CLEAR, false).commit();
	}

	/**
	 * Sets the preferences' "currencyupdates" mode to false.
	 */
	public void disableCurrencyUpdates() {
		getPreferenceEditor().putBoolean(CURRENCY_UPDATES, false).commit();
	}

	/**
	 * Disables the given item.
	 * 
	 * @param unit
	 *            the name of the unit to disable.
	 */
	public void disableItem(final String unit) {
		// The key is the unit name plus "_ENABLED", so disabling "Meter" stores FALSE under
		// "Meter_ENABLED".
		getPreferenceEditor().putString(unit + _ENABLED, FALSE).commit();

	}

	/**
	 * Sets the preferences' "sound" mode to false.
	 */
	public void disableSound() {
		getPreferenceEditor().putBoolean(SOUND, false).commit();
	}

	/**
	 * Sets the preferences' "autoclear" mode to true.
	 */
	public void enableAutoClear() {
		getPreferenceEditor().putBoolean(AUTO_CLEAR, true).commit();
	}

	/**
	 * Sets the preferences' "currencyupdates" mode to true.
	 */
	public void enableCurrencyUpdates() {
		getPreferenceEditor().putBoolean(CURRENCY_UPDATES, true).commit();
	}

	/**
	 * Enables the given unit.
	 * 
	 * @param unit
	 *            the name of the unit to enable.
	 */
	public void enableItem(final String unit) {
		getPreferenceEditor().putString(unit + _ENABLED, TRUE).commit();

	}

	/**
	 * Sets the preferences' "sound" mode to true.
	 */
	public void enableSound() {
		getPreferenceEditor().putBoolean(SOUND, true).commit();
	}

	/**
	 * Gets the bottom (second) selected unit the user last selected for the category.
	 * 
	 * @param category
	 *            the name of the category in question.
	 * @return the name of the bottom (second) selected unit.
	 */
	public String getLastBottomUnitForCategoryName(final String category) {
		// Returns null when no bottom unit has been stored for this category.
		return getPreferences().getString(LAST_BOTTOM_UNIT_FOR + category, null);
	}

	/**
	 * Gets the name of the last category that the user opened.
	 * 
	 * @return The last category that the user opened.
	 */
	public String getLastCategory() {
		// Returns "Length" until a category has been stored.
		return getPreferences().getString(LAST_CATEGORY, "Length");
	}

	/**
	 * Gets the top (first) selected unit the user last selected for the category.
	 * 
	 * @param category
	 *            the name of the category in question.
	 * @return the name of the top (first) selected unit.
	 */
	public String getLastTopUnitForCategoryName(final String category) {
		// Returns null when no top unit has been stored for this category.
		return getPreferences().getString(LAST_TOP_UNIT_FOR + category, null);
	}

	/**
	 * Gets the preferred number of decimal places that the user wants units to display by default.
	 * 
	 * @return The preferred number of decimal places values should, by default, be displayed.
	 */
	public int getPrecision() {
		// Returns 12 until a precision has been stored.
		return getPreferences().getInt(PRECISION, 12);
	}

	/**
	 * @return whether the user has selected that category/unit items be sorted alphabetically or intuitively.
	 */
	public String getUnitSortStyle() {
		// Falls back to the intuitive option name from the resource array.
		return getPreferences().getString(SORT_STYLE, PreferencesController.intuitive);
	}

	/**
	 * @return the status of the user's auto clear preference (true if enabled or never set, false otherwise)
	 */
	public boolean isAutoClearEnabled() {
		// Returns true until auto clear has been set either way.
		return getPreferences().getBoolean(AUTO_CLEAR, true);
	}

	/**
	 * @param category
	 *            The category in question.
	 * @return True if the category is a favorite; false otherwise.
	 */
	public boolean isCategoryFavorite(final String category) {
		// Returns false for any category that was never toggled.
		return getPreferences().getBoolean(FAV_ + category, false);
	}

	/**
	 * @return the status of the user's currency update preference (true if updates are enabled, false otherwise)
	 */
	public boolean isCurrencyUpdatesEnabled() {
		// Returns true until currency updates have been set either way, so downloads are allowed
		// by default.
		return getPreferences().getBoolean(CURRENCY_UPDATES, true);
	}

	/**
	 * @param unit
	 *            The unit in question.
	 * @return True if the unit is enabled; false otherwise.
	 */
	public boolean isItemEnabled(final String unit) {
		// A stored flag takes precedence. Otherwise the parsed defaults are looked up by the bare
		// unit name, without the "_ENABLED" suffix.
		String storedValue = getPreferences().getString(unit + _ENABLED, null);
		if (storedValue == null) {
			storedValue = defaultPreferences.get(unit);
		}
		// A unit with neither a stored flag nor a default counts as enabled. Any other value but
		// exactly "TRUE", such as "true" or "FALSE", counts as disabled.
		return storedValue == null ? true : storedValue.equals(TRUE);
	}

	/**
	 * @return the status of the user's sound preference (true if sound is enabled, false otherwise)
	 */
	public boolean isSoundEnabled() {
		// Returns true until sound has been set either way.
		return getPreferences().getBoolean(SOUND, true);
	}

	/**
	 * Stores the bottom (second) unit of the last conversion done for the given category.
	 * 
	 * @param unitName
	 *            the name of the bottom (second) unit in the last conversion done
	 * @param category
	 *            the category whose last conversion just completed
	 */
	public void setLastBottomUnitForCategoryName(final String unitName, final String category) {
		// One key per category, e.g. "LAST_BOTTOM_UNIT_FOR_Length", so each category keeps its own
		// last unit.
		getPreferenceEditor().putString(LAST_BOTTOM_UNIT_FOR + category, unitName).commit();
	}

	/**
	 * Stores the last category that was opened as the last category opened.
	 * 
	 * @param category
	 *            The last category the user opened.
	 */
	public void setLastCategory(final String category) {
		getPreferenceEditor().putString(LAST_CATEGORY, category).commit();
	}

	/**
	 * Stores the top (first) unit of the last conversion done for the given category.
	 * 
	 * @param unitName
	 *            the name of the top (first) unit in the last conversion done
	 * @param category
	 *            the category whose last conversion just completed
	 */
	public void setLastTopUnitForCategoryName(final String unitName, final String category) {
		// One key per category, e.g. "LAST_TOP_UNIT_FOR_Length".
		getPreferenceEditor().putString(LAST_TOP_UNIT_FOR + category, unitName).commit();
	}

	/**
	 * @param number The preferred number of decimal places that numbers should be displayed.
	 */
	public void setPrecision(final int number) {
		// Stores any int as given; no range is enforced here.
		getPreferenceEditor().putInt(PRECISION, number).commit();
	}

	/**
	 * puts "alphabetical" as the user's preference for how category/unit items should be sorted
	 */
	public void setUnitSortStyleAlphabetical() {
		// Stores the resource text at index 1 of the sort array, the same value getUnitSortStyle
		// returns.
		getPreferenceEditor().putString(SORT_STYLE, PreferencesController.alphabetical).commit();
	}

	/**
	 * puts "intuitive" as the user's preference for how category/unit items should be sorted
	 */
	public void setUnitSortStyleIntuitive() {
		getPreferenceEditor().putString(SORT_STYLE, PreferencesController.intuitive).commit();
	}

	/**
	 * @return The {@link SharedPreferences.Editor} for the set {@link SharedPreferences} (described in this class as
	 *         "preferences").
	 */
	private SharedPreferences.Editor getPreferenceEditor() {
		// A new editor on every call, so each setter commits its one change separately rather than
		// batching.
		return getPreferences().edit();
	}

	/**
	 * @return The {@link SharedPreferences} used to store the data controlled by this class.
	 */
	private SharedPreferences getPreferences() {
		// Looked up through the current ctx on each call. MODE_PRIVATE limits the file to this
		// app.
		return ctx.getSharedPreferences(CONVERTR_PREFS, Context.MODE_PRIVATE);
	}
}
