/*
 * Runs the converter's main screen, where a value typed into one of two input areas is converted
 * into the unit shown on the other area. Keypad buttons edit whichever area was selected last, and
 * each edit calls convert, which writes the result into the opposite area. The category and unit
 * lists live in a ViewSwitcher behind two keypad halves that slide apart when a category or unit
 * button is pressed and slide shut when an input area is chosen. The current category, the two
 * units and lastSelectedInputArea are shared by every handler, and preferences remember the last
 * category and units. onCreate must bind the views and parse the categories before changeCategory
 * runs, because that path reaches the adapters and buttons.
 */
package com.braroria.convertr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braroria.convertr.ConvertrApplication;
import com.braroria.convertr.R;
import com.braroria.convertr.adapter.CategoryListViewAdapter;
import com.braroria.convertr.adapter.UnitListViewAdapter;
import com.braroria.convertr.controller.AudioController;
import com.braroria.convertr.controller.DownloadController;
import com.braroria.convertr.controller.PreferencesController;
import com.braroria.convertr.model.Category;
import com.braroria.convertr.model.Unit;
import com.braroria.convertr.util.StringUtil;
import com.braroria.convertr.view.AutoScaleTextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This is the main class
 */
public class Main extends Activity implements OnClickListener, OnItemClickListener, OnLongClickListener
{

    /**
     * Caps how many digits the keypad accepts in an input area. It is also the decimal scale kept
     * by the division in convert, so intermediate results keep 12 places before they are rounded
     * to the user's precision.
     */
    private static final int MAX_DIGITS = 12;

    /**
     * Direction texts: the input area selected last shows FROM and is the source that convert
     * reads, and the other area shows TO.
     */
    private static final String FROM = "FROM";
    private static final String TO = "TO";

    private TextView categoryLabel;
    private ImageButton categoryButton;
    private Button categoryButtonInvisible;

    private ViewSwitcher switcher;
    private ListView unitListView;
    private ListView categoryListView;

    private TextView topDirectionLabel;
    private Button topInputAreaButton;
    private Button topUnitButton;
    private AutoScaleTextView topInputAreaLabel;
    private TextView topUnitLabel;

    private TextView bottomDirectionLabel;
    private Button bottomInputAreaButton;
    private Button bottomUnitButton;
    private AutoScaleTextView bottomInputAreaLabel;
    private TextView bottomUnitLabel;

    private UnitListViewAdapter topAdapter;
    private UnitListViewAdapter bottomAdapter;
    private CategoryListViewAdapter enabledAdapter;
    private CategoryListViewAdapter favoritesAdapter;

    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button plusMinusButton;
    private Button zeroButton;
    private Button decimalButton;
    private Button clearButton;
    private ImageButton deleteButton;

    private Button allButton;
    private Button faveButton;

    private View topKeypad;
    private View bottomKeypad;
    private View noFavoritesView;

    private Unit topUnit;
    private Unit bottomUnit;
    private Category currentCategory;

    private Category[] enabledCategories;
    private Category[] favoriteCategories;

    /**
     * Id of the input area whose text a key last edited. checkClearInputArea compares it with
     * lastSelectedInputArea, so the first key pressed in a newly selected area can reset that area
     * to "0" when auto-clear is on.
     */
    private int clearInputArea = R.id.topInputAreaButton;
    /**
     * Id of the area convert reads from. It starts as the top area and is changed only by
     * selectTopInputArea and selectBottomInputArea. The unit, category and list handlers also
     * click it programmatically to return to it.
     */
    private int lastSelectedInputArea = R.id.topInputAreaButton;
    /**
     * Id of the view last long-pressed, or -1 before any long press. The copy/paste dialog's
     * listener reads it when an item is tapped, to pick the label and unit button it works on.
     */
    private int lastLongPress = -1;

    /**
     * False until the first changeCategory, so the category restored in onCreate has its name set
     * at once. Every later change fades the old name out and the new one in.
     */
    private boolean showCategoryTextAnimation = false;

    /**
     * Ids of the two switcher children, the category layout and the unit layout. showCategoryList
     * and showUnitList compare the current child against these to decide whether to flip.
     */
    private static final int categoryViewId = R.id.categoryView;
    private static final int unitViewId = R.id.unitsListView;

    /**
     * Changes the currently-selected bottom unit by performing all necessary UI wiring
     * 
     * @param unitName The new unit
     */
    private void changeBottomUnit(String unitName)
    {
        // Currency data is reloaded first, so the unit looked up next carries current factors.
        checkForCurrencyUpdate();
        bottomUnit = currentCategory.getUnitForName(unitName);
        bottomUnitButton.setText(bottomUnit.getSymbol());
        // The unit adapters are handed the new bottomUnit together with the category's enabled
        // units.
        reloadListViewAdapters();
        // Converts only when a top unit already exists. changeCategory sets the top unit before
        // the bottom one, so this call produces the first result after startup.
        if (topUnit != null) convert();
    }

    /**
     * Changes the currently-selected category by performing all necessary UI wiring
     * 
     * @param category The new category
     */
    private void changeCategory(Category category)
    {
        currentCategory = category;

        checkForCurrencyUpdate();

        // The anonymous listener below needs the activity as a Context to load the fade-in; inside
        // the listener, `this` would mean the listener itself.
        final Context context = this;

        // The first call sets the name directly. Later calls swap the name only when the fade-out
        // ends, and onAnimationEnd reads currentCategory at that moment, so a quick second change
        // shows the latest name.
        if (!showCategoryTextAnimation)
        {
            categoryLabel.setText(currentCategory.getName());
            showCategoryTextAnimation = true;
        }
        else
        {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOut.setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    categoryLabel.setText(currentCategory.getName());
                    categoryLabel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }
            });
            categoryLabel.startAnimation(fadeOut);
        }

        // Builds the icon name from the category name, lowercased and with spaces removed, so
        // "Some Name" looks up the drawable "cat_somename". getIdentifier returns 0 when no such
        // drawable exists.
        int imageId = getResources().getIdentifier("cat_" + category.getName().toLowerCase().replace(" ", ""), "drawable", "com.braroria.convertr");
        categoryButton.setImageResource(imageId);

        Unit[] enabledUnits = category.getEnabledUnits();

        // Restores the top unit saved for this category by matching singular names. It falls back
        // to index 0 when nothing was saved or the saved unit is no longer among the enabled
        // units.
        int topUnitIndex = 0;
        String lastTopUnit = PreferencesController.getInstance(this).getLastTopUnitForCategoryName(category.getName());
        for (int i = 0; i < enabledUnits.length && lastTopUnit != null; i++)
        {
            if (enabledUnits[i].getSingularName().equals(lastTopUnit))
            {
                topUnitIndex = i;
                break;
            }
        }

        // With no enabled units, neither unit changes, and topUnit and bottomUnit keep their
        // previous values.
        if (enabledUnits.length > 0)
        {
            changeTopUnit(enabledUnits[topUnitIndex].getSingularName());
        }

        // The bottom unit defaults to the second enabled unit, so the two sides differ when
        // nothing has been saved.
        int bottomUnitIndex = 1;
        String lastBottomUnit = PreferencesController.getInstance(this).getLastBottomUnitForCategoryName(category.getName());
        for (int i = 0; i < enabledUnits.length && lastBottomUnit != null; i++)
        {
            if (enabledUnits[i].getSingularName().equals(lastBottomUnit))
            {
                bottomUnitIndex = i;
                break;
            }
        }

        if (enabledUnits.length > 0)
        {
            // With exactly one enabled unit, the default index 1 is out of range, so this case
            // puts that single unit on the bottom as well. The case then falls through to the
            // default's break.
            switch (enabledUnits.length)
            {
                case 1:
                    changeBottomUnit(enabledUnits[0].getSingularName());
                default:
                    break;
            }

            // With a single enabled unit there is no second unit to fall back to
            if (bottomUnitIndex < enabledUnits.length)
            {
                // With two or more units, this applies the saved index or the default 1. With a
                // single unit, it runs only when the saved name matched index 0, which repeats the
                // change made above.
                changeBottomUnit(enabledUnits[bottomUnitIndex].getSingularName());
            }
        }
    }

    /**
     * Changes the currently-selected top unit by performing all necessary UI wiring
     * 
     * @param unitName The new unit
     */
    private void changeTopUnit(String unitName)
    {
        checkForCurrencyUpdate();
        // getUnitForName resolves the name within currentCategory; onItemClick passes the singular
        // names taken from the unit list.
        topUnit = currentCategory.getUnitForName(unitName);
        topUnitButton.setText(topUnit.getSymbol());
        reloadListViewAdapters();
        // Mirrors changeBottomUnit: it converts only once the bottom side has a unit, which is not
        // yet true on the very first category.
        if (bottomUnit != null) convert();
    }

    /**
     * Checks to see if the input area should clear its contents and properly handle it
     */
    private void checkClearInputArea()
    {
        // Only the area being typed into is reset, and only when auto-clear is on and the last
        // edit was in the other area. For example, after typing in the top area, selecting the
        // bottom area and pressing 5 resets the bottom to "0", the digit replaces it, and
        // updateClearInputArea then records the bottom area.
        switch (lastSelectedInputArea)
        {
            case R.id.topInputAreaButton:
                if (PreferencesController.getInstance(this).isAutoClearEnabled() && clearInputArea != topInputAreaButton.getId())
                {
                    topInputAreaLabel.setText("0");
                }
                break;
            case R.id.bottomInputAreaButton:
                if (PreferencesController.getInstance(this).isAutoClearEnabled() && clearInputArea != bottomInputAreaButton.getId())
                {
                    bottomInputAreaLabel.setText("0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Update the currency table and reload if necessary
     */
    private void checkForCurrencyUpdate()
    {
        // Reloads only while Currency is the current category and the application flag is set. The
        // flag is not cleared here, so every later call in that state reloads again.
        if (ConvertrApplication.isCurrencyUpdated && currentCategory.getName().equals("Currency"))
        {
            currentCategory.reloadData();
        }
    }

    /**
     * Handles the animation for closing both keypad doors
     */
    private void closeKeypadDoors()
    {
        // Runs only when both keypad halves are hidden, that is, when the doors are open. Tapping
        // an input area while the keypad already shows therefore starts no animation.
        if (topKeypad.getVisibility() == View.GONE && bottomKeypad.getVisibility() == View.GONE)
        {
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_keypad_down);
            topAnimation.setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Once the top half has slid back over the list, the switcher is hidden.
                    switcher.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    // The halves become visible as their slides begin, so they move in from
                    // off-screen rather than appearing at once.
                    topKeypad.setVisibility(View.VISIBLE);
                }
            });

            Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_keypad_up);
            bottomAnimation.setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    bottomKeypad.setVisibility(View.VISIBLE);
                }
            });

            // The sound and both slides start together, so the two halves meet at the same time.
            AudioController.getInstance(this).play_whoosh_close();
            topKeypad.startAnimation(topAnimation);
            bottomKeypad.startAnimation(bottomAnimation);
        }
    }

    /**
     * Converts between the two units and displays the resulting value. By default, the top unit is converted to the bottom unit.
     */
    private void convert()
    {
        // Source and target are picked by lastSelectedInputArea, so typing in the bottom area
        // converts the bottom unit into the top unit.
        AutoScaleTextView fromTextView = null;
        AutoScaleTextView toTextView = null;
        Unit fromUnit = null;
        Unit toUnit = null;

        switch (lastSelectedInputArea)
        {
            case R.id.topInputAreaButton:
                fromTextView = topInputAreaLabel;
                toTextView = bottomInputAreaLabel;
                fromUnit = topUnit;
                toUnit = bottomUnit;
                break;
            case R.id.bottomInputAreaButton:
                fromTextView = bottomInputAreaLabel;
                toTextView = topInputAreaLabel;
                fromUnit = bottomUnit;
                toUnit = topUnit;
                break;
            default:
                break;
        }

        // The steps below compute (value + fromPre - toPost) * fromMult / toMult + fromPost -
        // toPre. For example, a value of 2 with a source multiplicative of 1000, a target
        // multiplicative of 1 and all additions 0 gives 2000.
        BigDecimal fromNumber = StringUtil.getBigDecimalFromFormattedString(fromTextView.getText().toString());

        // Apply the preaddition
        BigDecimal toNumber = fromNumber.add(fromUnit.getPreaddition());

        // Apply the postaddition
        toNumber = toNumber.subtract(toUnit.getPostaddition());

        // Multiply by the multiplicative
        toNumber = toNumber.multiply(fromUnit.getMultiplicative());

        // Divide, keeping as many decimal places as the number of digits we allow
        toNumber = toNumber.divide(toUnit.getMultiplicative(), MAX_DIGITS, RoundingMode.HALF_UP);

        // The source's post-addition and the target's pre-addition are applied after scaling. For
        // example, a value of 6 with multiplicatives 1 and 2 and a target pre-addition of 10 gives
        // 6 / 2 - 10 = -7.
        toNumber = toNumber.add(fromUnit.getPostaddition());
        toNumber = toNumber.subtract(toUnit.getPreaddition());

        // The user's chosen number of decimal places; the 12-place result above is rounded to it
        // half-up.
        int precision = PreferencesController.getInstance(this).getPrecision();

        // Round to the chosen precision and strip off any extraneous trailing zeros
        String numberString = toNumber.setScale(precision, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

        // Builds "0." followed by `precision` zeros, for example "0.00" for precision 2, to
        // recognise a result that rounded to zero but still carries decimal places.
        StringBuilder zero = new StringBuilder("0.");
        for (int i = 0; i < precision; i++)
        {
            zero.append("0");
        }

        // Show a rounded zero as a plain "0"
        if (numberString.equals(zero.toString()))
        {
            numberString = "0";
        }

        // Commas are added only for display, and then both unit labels are updated, because either
        // value may have crossed exactly 1.
        toTextView.setAutoScaleText(StringUtil.addCommasToString(numberString));
        updateUnitLabels();
    }

    /**
     * Restores the category label's resting shadow, removing the 10f glow that
     * selectCategoryButton adds.
     */
    private void disableCategoryGlow()
    {
        categoryLabel.setShadowLayer(1f, 0f, -1f, getResources().getColor(R.color.cat_text_shadow));
    }

    private void disableBottomUnitGlow()
    {
        disableUnitGlow(bottomInputAreaLabel, bottomUnitLabel);
    }

    private void disableTopUnitGlow()
    {
        disableUnitGlow(topInputAreaLabel, topUnitLabel);
    }

    /**
     * Restores the resting shadows of an input area and its unit name, undoing the 3f glow from
     * the unit button handlers.
     */
    private void disableUnitGlow(TextView inputAreaLabel, TextView unitLabel)
    {
        inputAreaLabel.setShadowLayer(1f, 0f, 1f, getResources().getColor(R.color.light_gray));
        unitLabel.setShadowLayer(1f, 0f, 1f, getResources().getColor(R.color.light_blue));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs when Settings, started with request code 1, returns. The rebuild happens whatever
        // the result code, so any changed enable, favorite or order setting is picked up.
        super.onActivityResult(requestCode, resultCode, data);
        reloadAllCategoryAndUnitInformation();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The favorite star inside a category row. The row's position comes from the clicked
            // view, because the star is a view within the cell rather than the list item itself.
            case R.id.button:
                int position = categoryListView.getPositionForView(view);
                Category category = (Category) categoryListView.getItemAtPosition(position);
                PreferencesController.getInstance(this).toggleCategoryFavorite(category.getName());
                // Favorites are rebuilt by walking enabledCategories after the toggle, so the
                // favorites list keeps the same order as the enabled list.
                List<Category> favorites = new ArrayList<Category>();
                for (int i = 0; i < enabledCategories.length; i++)
                {
                    if (PreferencesController.getInstance(this).isCategoryFavorite(enabledCategories[i].getName()))
                    {
                        favorites.add(enabledCategories[i]);
                    }
                }
                favoriteCategories = favorites.toArray(new Category[favorites.size()]);
                favoritesAdapter.notifyDataSetChanged(favoriteCategories);

                // An enabled allButton means the favorites list is the one on screen; in that case
                // the enabled adapter is refreshed too, without new data.
                if (allButton.isEnabled())
                {
                    enabledAdapter.notifyDataSetChanged();
                }

                // The star's background follows the newly saved state, not the state before the
                // toggle.
                if (PreferencesController.getInstance(this).isCategoryFavorite(category.getName()))
                {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fave_icon_selected_selector));
                }
                else
                {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fave_icon_normal_selector));
                }

                // After the last favorite is removed, the "no favorites" notice may need to
                // appear.
                updateNoFavoritesText();
                break;
            case R.id.allButton:
                selectAllButton();
                break;
            case R.id.faveButton:
                selectFaveButton();
                break;
            case R.id.categoryButtonInvisible:
            case R.id.categoryButton:
                selectCategoryButton();
                break;
            case R.id.topInputAreaButton:
                selectTopInputArea();
                break;
            case R.id.topInputAreaUnitButton:
                selectTopInputAreaUnitButton();
                break;
            case R.id.bottomInputAreaButton:
                selectBottomInputArea();
                break;
            case R.id.bottomInputAreaUnitButton:
                selectBottomInputAreaUnitButton();
                break;
            case R.id.sevenButton:
            case R.id.eightButton:
            case R.id.nineButton:
            case R.id.fourButton:
            case R.id.fiveButton:
            case R.id.sixButton:
            case R.id.oneButton:
            case R.id.twoButton:
            case R.id.threeButton:
            case R.id.zeroButton:
                // A digit button's own text is the digit it appends.
                selectDigitButton(((Button) view).getText().toString());
                break;
            case R.id.clearButton:
                selectClearButton();
                break;
            case R.id.plusMinusButton:
                selectPlusMinusButton();
                break;
            case R.id.decimalButton:
                selectDecimalButton();
                break;
            case R.id.deleteButton:
                selectDeleteButton();
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        categoryLabel = (TextView) findViewById(R.id.categoryLabel);
        categoryButton = (ImageButton) findViewById(R.id.categoryButton);
        categoryButtonInvisible = (Button) findViewById(R.id.categoryButtonInvisible);

        topDirectionLabel = (TextView) findViewById(R.id.topInputAreaDirectionLabel);
        topInputAreaButton = (Button) findViewById(R.id.topInputAreaButton);
        topUnitButton = (Button) findViewById(R.id.topInputAreaUnitButton);
        topInputAreaLabel = (AutoScaleTextView) findViewById(R.id.topInputAreaLabel);
        topUnitLabel = (TextView) findViewById(R.id.topInputAreaUnitLabel);

        bottomDirectionLabel = (TextView) findViewById(R.id.bottomInputAreaDirectionLabel);
        bottomInputAreaButton = (Button) findViewById(R.id.bottomInputAreaButton);
        bottomUnitButton = (Button) findViewById(R.id.bottomInputAreaUnitButton);
        bottomInputAreaLabel = (AutoScaleTextView) findViewById(R.id.bottomInputAreaLabel);
        bottomUnitLabel = (TextView) findViewById(R.id.bottomInputAreaUnitLabel);

        topKeypad = findViewById(R.id.keypadTop);
        sevenButton = (Button) findViewById(R.id.sevenButton);
        eightButton = (Button) findViewById(R.id.eightButton);
        nineButton = (Button) findViewById(R.id.nineButton);
        fourButton = (Button) findViewById(R.id.fourButton);
        fiveButton = (Button) findViewById(R.id.fiveButton);
        sixButton = (Button) findViewById(R.id.sixButton);

        bottomKeypad = findViewById(R.id.keypadBottom);
        oneButton = (Button) findViewById(R.id.oneButton);
        twoButton = (Button) findViewById(R.id.twoButton);
        threeButton = (Button) findViewById(R.id.threeButton);
        plusMinusButton = (Button) findViewById(R.id.plusMinusButton);
        zeroButton = (Button) findViewById(R.id.zeroButton);
        decimalButton = (Button) findViewById(R.id.decimalButton);
        clearButton = (Button) findViewById(R.id.clearButton);
        deleteButton = (ImageButton) findViewById(R.id.deleteButton);

        switcher = (ViewSwitcher) findViewById(R.id.tableViewSwitcher);

        topInputAreaLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        bottomInputAreaLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);

        // The category view is added first and the unit view second. With only two children,
        // showPrevious and showNext simply flip between them.
        View categoryView = LayoutInflater.from(this).inflate(R.layout.categoryview, null);
        switcher.addView(categoryView);

        allButton = (Button) findViewById(R.id.allButton);
        faveButton = (Button) findViewById(R.id.faveButton);
        categoryListView = (ListView) findViewById(R.id.categoryListView);
        categoryListView.setItemsCanFocus(true);

        // Found through the switcher's current view, which at this moment is the category view,
        // its first and only child so far.
        noFavoritesView = switcher.getCurrentView().findViewById(R.id.noFavoritesView);

        View unitView = LayoutInflater.from(this).inflate(R.layout.unitview, null);
        switcher.addView(unitView);

        // The unit list can be found through the activity once its layout is attached inside the
        // switcher.
        unitListView = (ListView) findViewById(R.id.unitsListView);

        categoryButton.setOnClickListener(this);
        categoryButtonInvisible.setOnClickListener(this);

        topInputAreaButton.setOnClickListener(this);
        topInputAreaButton.setOnLongClickListener(this);
        topUnitButton.setOnClickListener(this);

        bottomInputAreaButton.setOnClickListener(this);
        bottomInputAreaButton.setOnLongClickListener(this);
        bottomUnitButton.setOnClickListener(this);

        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        plusMinusButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        decimalButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        allButton.setOnClickListener(this);
        faveButton.setOnClickListener(this);

        // Fills enabledCategories, which the lookup below needs. Every view, including allButton,
        // must already be bound, because changeCategory reaches reloadListViewAdapters.
        parseCategory();

        // Restores the last category by name, defaulting to the first enabled category when no
        // name matches.
        String lastCategory = PreferencesController.getInstance(this).getLastCategory();
        int categoryIndex = 0;
        for (int i = 0; i < enabledCategories.length; i++)
        {
            Category category = enabledCategories[i];
            if (category.getName().equals(lastCategory))
            {
                categoryIndex = i;
                break;
            }
        }

        /*
         * This automatically selects the top unit and initial category
         */
        if (enabledCategories.length > 0)
        {
            changeCategory(enabledCategories[categoryIndex]);
        }

        // Marks the top area as selected to match the default of lastSelectedInputArea, so
        // updateClearInputArea treats the top area as current.
        topInputAreaButton.setSelected(true);

        reloadListViewAdapters();

        categoryListView.setOnItemClickListener(this);
        unitListView.setOnItemClickListener(this);

        // The returned instance is discarded; only the effects of the call itself are wanted here.
        AudioController.getInstance(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View cell, int position, long id)
    {
        switch (listView.getId())
        {
            case R.id.categoryListView:
                Category category = (Category) categoryListView.getItemAtPosition(position);
                // The name is saved before the change, so the next onCreate reopens this category.
                PreferencesController.getInstance(this).setLastCategory(category.getName());
                changeCategory(category);
                break;
            case R.id.unitsListView:
                String unitName = (String) listView.getItemAtPosition(position);
                // The selected unit button tells which side's list is open, so only that side's
                // unit changes and is saved for the current category.
                if (topUnitButton.isSelected())
                {
                    PreferencesController.getInstance(this).setLastTopUnitForCategoryName(unitName, currentCategory.getName());
                    changeTopUnit(unitName);
                }
                else
                {
                    PreferencesController.getInstance(this).setLastBottomUnitForCategoryName(unitName, currentCategory.getName());
                    changeBottomUnit(unitName);
                }
                break;
            default:
                break;
        }

        // Clicks the last selected input area programmatically. This closes the doors, restores
        // the direction labels and clears the glows exactly as a real tap would, including the
        // input-area sound.
        onClick(findViewById(lastSelectedInputArea));
    }

    /**
     * Handles the animation for opening both keypad doors
     */
    private void openKeypadDoors()
    {
        // Acts only when both halves are showing. The switcher is made visible first, so the list
        // lies under the halves as they slide away, and each half is set GONE when its own slide
        // ends.
        if (topKeypad.getVisibility() == View.VISIBLE && bottomKeypad.getVisibility() == View.VISIBLE)
        {
            switcher.setVisibility(View.VISIBLE);
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_keypad_up);
            topAnimation.setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    topKeypad.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }
            });

            Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_keypad_down);
            bottomAnimation.setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    bottomKeypad.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }
            });

            AudioController.getInstance(this).play_whoosh_open();
            topKeypad.startAnimation(topAnimation);
            bottomKeypad.startAnimation(bottomAnimation);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.settings:
                Intent i = new Intent(this, Settings.class);
                // onActivityResult rebuilds the category data when Settings returns, without
                // checking this request code.
                startActivityForResult(i, 1);
                handled = true;
                break;
            default:
                break;
        }

        // Returns false for unknown items, so normal menu processing can continue.
        return handled;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate.
        DownloadController.getInstance(this).downloadUpdateIfNecessary();
    }

    /**
     * Parses the categories xml resource to load all, enabled and favorite categories
     */
    private void parseCategory()
    {
        List<Category> allCategory = new ArrayList<Category>();
        List<Category> enabledCategory = new ArrayList<Category>();
        List<Category> favoriteCategory = new ArrayList<Category>();
        XmlResourceParser categoryXml = getResources().getXml(R.xml.categories);
        try
        {
            // Steps past the start-of-document event before the loop reads the current event type.
            categoryXml.next();
            int eventType = categoryXml.getEventType();
            // True between a <string> start tag and the next end tag, so only text inside string
            // elements becomes a category.
            boolean isInStringTag = false;
            while (eventType != XmlResourceParser.END_DOCUMENT)
            {
                if (eventType == XmlResourceParser.START_TAG)
                {
                    if (categoryXml.getName().equalsIgnoreCase("string"))
                    {
                        isInStringTag = true;
                    }
                }
                else if (eventType == XmlResourceParser.TEXT)
                {
                    if (isInStringTag)
                    {
                        // Each string's text is the category name. The second argument is the same
                        // text lowercased with spaces removed, so "Some Name" gives "somename".
                        Category category = new Category(this, categoryXml.getText(), categoryXml.getText().toLowerCase().replace(" ", ""));

                        allCategory.add(category);

                        // The enabled and favorite lists are filtered independently, each by its
                        // own preference.
                        if (PreferencesController.getInstance(this).isItemEnabled(category.getName()))
                        {
                            enabledCategory.add(category);
                        }

                        if (PreferencesController.getInstance(this).isCategoryFavorite(category.getName()))
                        {
                            favoriteCategory.add(category);
                        }
                    }
                }
                else if (eventType == XmlResourceParser.END_TAG)
                {
                    isInStringTag = false;
                }
                eventType = categoryXml.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // On a parse or read error, everything collected so far is dropped, so all three
            // arrays end up empty rather than partial.
            allCategory.clear();
            enabledCategory.clear();
            favoriteCategory.clear();
        }
        catch (IOException e)
        {
            allCategory.clear();
            enabledCategory.clear();
            favoriteCategory.clear();
        }
        // Placed after the try, so the parser is closed on the success path and both error paths.
        categoryXml.close();

        // All categories go into an application-wide static field, which
        // reloadAllCategoryAndUnitInformation later walks instead of re-reading the XML.
        ConvertrApplication.ALL_CATEGORIES = allCategory.toArray(new Category[allCategory.size()]);
        enabledCategories = enabledCategory.toArray(new Category[enabledCategory.size()]);
        favoriteCategories = favoriteCategory.toArray(new Category[favoriteCategory.size()]);
    }

    /**
     * Rebuilds the enabled and favorite categories from the preferences and reloads the listviews
     */
    private void reloadAllCategoryAndUnitInformation()
    {
        List<Category> enabled = new ArrayList<Category>();
        List<Category> favorites = new ArrayList<Category>();

        for (int i = 0; i < ConvertrApplication.ALL_CATEGORIES.length; i++)
        {
            Category current = ConvertrApplication.ALL_CATEGORIES[i];
            // Re-filters and re-sorts the units, since Settings may have changed their order.
            current.reloadData();
            // Enabled state is read fresh from preferences for every category, so categories
            // turned on or off in Settings move in or out of the list.
            if (PreferencesController.getInstance(this).isItemEnabled(current.getName()))
            {
                enabled.add(current);

                // Here a favorite is listed only when its category is also enabled.
                if (PreferencesController.getInstance(this).isCategoryFavorite(current.getName()))
                {
                    favorites.add(current);
                }
            }
        }

        enabledCategories = enabled.toArray(new Category[enabled.size()]);
        favoriteCategories = favorites.toArray(new Category[favorites.size()]);
        // The adapters receive the rebuilt arrays, and the unit lists are refreshed from the
        // reloaded current category.
        reloadListViewAdapters();
    }

    /**
     * Notifies the listview adapters that the data they contain has changed. Also instantiates them if necessary.
     */
    private void reloadListViewAdapters()
    {
        // Each adapter is created once, on the first call, which happens during onCreate through
        // changeTopUnit. Later calls only hand the adapters new arrays. The first call needs
        // currentCategory to be set.
        if (enabledAdapter == null)
        {
            enabledAdapter = new CategoryListViewAdapter(this, enabledCategories);
        }
        if (favoritesAdapter == null)
        {
            favoritesAdapter = new CategoryListViewAdapter(this, favoriteCategories);
        }
        if (topAdapter == null)
        {
            topAdapter = new UnitListViewAdapter(this, currentCategory.getEnabledUnits(), topUnit);
        }
        if (bottomAdapter == null)
        {
            bottomAdapter = new UnitListViewAdapter(this, currentCategory.getEnabledUnits(), bottomUnit);
        }

        // A disabled allButton means the All tab is active, so enabled categories are listed;
        // otherwise favorites are listed.
        if (!allButton.isEnabled())
        {
            categoryListView.setAdapter(enabledAdapter);
        }
        else
        {
            categoryListView.setAdapter(favoritesAdapter);
        }

        // All four adapters are refreshed on every call, and the unit adapters receive the current
        // top and bottom units.
        enabledAdapter.notifyDataSetChanged(enabledCategories);
        favoritesAdapter.notifyDataSetChanged(favoriteCategories);
        topAdapter.notifyDataSetChanged(currentCategory.getEnabledUnits(), topUnit);
        bottomAdapter.notifyDataSetChanged(currentCategory.getEnabledUnits(), bottomUnit);
    }

    /**
     * Handles the logic for pressing the "All" button
     */
    private void selectAllButton()
    {
        AudioController.getInstance(this).play_btn_all_fave();

        // The tab buttons' enabled states are the only record of which list is active. The active
        // tab's button is disabled, so it cannot be pressed again.
        allButton.setEnabled(false);
        faveButton.setEnabled(true);
        reloadListViewAdapters();
        updateNoFavoritesText();
    }

    /**
     * Handles the logic for pressing the bottom input area label, playing a sound
     */
    private void selectBottomInputArea()
    {
        selectBottomInputArea(true);
    }

    /**
     * Handles the logic for pressing the bottom input area label
     * 
     * @param playSound <code>true</code> to play sound, otherwise <code>false</code>
     */
    private void selectBottomInputArea(boolean playSound)
    {
        if (playSound) AudioController.getInstance(this).play_input_area();
        // The doors close first, so the keypad returns over the lists before the area becomes the
        // source.
        closeKeypadDoors();
        // From now on convert reads the bottom area and writes into the top area.
        lastSelectedInputArea = bottomInputAreaButton.getId();
        selectView(bottomInputAreaButton);
        bottomDirectionLabel.setText(FROM);
        topDirectionLabel.setText(TO);
        // Clears all three glows, whichever of the unit or category selectors had been active.
        disableBottomUnitGlow();
        disableCategoryGlow();
        disableTopUnitGlow();
    }

    /**
     * Handles the logic for pressing the bottom unit selection button
     */
    private void selectBottomInputAreaUnitButton()
    {
        AudioController.getInstance(this).play_selector();
        showUnitList();
        openKeypadDoors();
        // The shared unit list is given the bottom adapter, so it lists the bottom side's units.
        unitListView.setAdapter(bottomAdapter);
        // Pressing an already selected unit button acts as a toggle. It returns to the last input
        // area, which closes the doors again; the list switch and the open animation above have
        // already run by then.
        if (bottomUnitButton.isSelected())
        {
            onClick(findViewById(lastSelectedInputArea));
        }
        else
        {
            // The area and its unit name glow together, to show which side the open list will
            // change.
            bottomInputAreaLabel.setShadowLayer(3f, 0f, 0f, getResources().getColor(R.color.unit_label_shadow));
            bottomUnitLabel.setShadowLayer(3f, 0f, 0f, getResources().getColor(R.color.unit_label_shadow));
            disableCategoryGlow();
            disableTopUnitGlow();
            selectView(bottomUnitButton);
        }
    }

    /**
     * Handles the logic for pressing the category button
     */
    private void selectCategoryButton()
    {
        AudioController.getInstance(this).play_selector();
        showCategoryList();
        openKeypadDoors();
        // The same toggle as the unit buttons: a second press returns to the last input area and
        // closes the doors.
        if (categoryButton.isSelected())
        {
            onClick(findViewById(lastSelectedInputArea));
        }
        else
        {
            // The category label gets a wider glow (radius 10) than the unit labels (radius 3).
            categoryLabel.setShadowLayer(10f, 0f, 0f, getResources().getColor(R.color.category_label_shadow));
            disableBottomUnitGlow();
            disableTopUnitGlow();
            selectView(categoryButton);
        }
    }

    /**
     * Handles the logic for pressing the clear button
     */
    private void selectClearButton()
    {
        AudioController.getInstance(this).play_btn_clr();

        TextView currentTextView = null;

        switch (lastSelectedInputArea)
        {
            case R.id.topInputAreaButton:
                currentTextView = topInputAreaLabel;
                break;
            case R.id.bottomInputAreaButton:
                currentTextView = bottomInputAreaLabel;
                break;
            default:
                break;
        }

        // Writes "0" without consulting auto-clear, marks this area as the last edited one, and
        // reconverts so the other side shows the conversion of zero.
        currentTextView.setText("0");
        updateClearInputArea();

        convert();
    }

    /**
     * Handles the logic for pressing the decimal button
     */
    private void selectDecimalButton()
    {
        AudioController.getInstance(this).play_btn_keypad();

        TextView currentTextView = null;

        // Runs before the text is read, so an auto-clear reset is included. After switching areas,
        // pressing "." therefore turns the value into "0.".
        checkClearInputArea();

        switch (lastSelectedInputArea)
        {
            case R.id.topInputAreaButton:
                currentTextView = topInputAreaLabel;
                break;
            case R.id.bottomInputAreaButton:
                currentTextView = bottomInputAreaLabel;
                break;
            default:
                break;
        }

        String currentText = currentTextView.getText().toString();
        // A second decimal point is ignored. No conversion follows, because appending a point
        // leaves the numeric value unchanged.
        if (currentText.indexOf('.') == -1)
        {
            currentTextView.setText(currentText + ".");
        }

        updateClearInputArea();
    }

    /**
     * Handles the logic for pressing the delete button
     */
    private void selectDeleteButton()
    {
        AudioController.getInstance(this).play_btn_del();

        TextView currentTextView = null;

        checkClearInputArea();

        switch (lastSelectedInputArea)
        {
            case R.id.topInputAreaButton:
                currentTextView = topInputAreaLabel;
                break;
            case R.id.bottomInputAreaButton:
                currentTextView = bottomInputAreaLabel;
                break;
            default:
                break;
        }

        String currentText = currentTextView.getText().toString();
        // When only one digit is left, the area falls back to "0" instead of becoming empty.
        if (StringUtil.getNumberOfDigits(currentText) == 1)
        {
            currentTextView.setText("0");
        }
        else
        {
            // Drops the last displayed character, then strips and re-adds the formatting, so the
            // separators fit the shorter number.
            String newText = StringUtil.removeFormattingFromString(currentText.substring(0, currentText.length() - 1));
            currentTextView.setText(StringUtil.addCommasToString(newText));
        }

        updateClearInputArea();
        convert();
    }

    /**
     * Handles the logic for pressing a digit button
     * 
     * @param digitStr The digit to add to the input area
     */
    private void selectDigitButton(String digitStr)
    {
        AudioController.getInstance(this).play_btn_keypad();

        TextView currentTextView = null;

        checkClearInputArea();

        switch (lastSelectedInputArea)
        {
            case R.id.topInputAreaButton:
                currentTextView = topInputAreaLabel;
                break;
            case R.id.bottomInputAreaButton:
                currentTextView = bottomInputAreaLabel;
                break;
            default:
                break;
        }

        String formattedText = currentTextView.getText().toString();
        // A key beyond MAX_DIGITS digits is ignored outright: the text does not change and no
        // conversion runs.
        if (StringUtil.getNumberOfDigits(formattedText) < MAX_DIGITS)
        {
            String unformattedText = StringUtil.removeFormattingFromString(formattedText);
            // A lone zero is replaced instead of extended: "0" plus 7 gives "7", "-0" plus 7 gives
            // "-7", and "12" plus 7 gives "127".
            if (unformattedText.equals("0"))
            {
                unformattedText = digitStr;
            }
            else if (unformattedText.equals("-0"))
            {
                unformattedText = "-" + digitStr;
            }
            else
            {
                unformattedText += digitStr;
            }

            currentTextView.setText(StringUtil.addCommasToString(unformattedText));
            updateClearInputArea();
            convert();
        }
    }

    /**
     * Handles the logic for pressing the fave button
     */
    private void selectFaveButton()
    {
        AudioController.getInstance(this).play_btn_all_fave();

        allButton.setEnabled(true);
        faveButton.setEnabled(false);

        reloadListViewAdapters();
        updateNoFavoritesText();
    }

    /**
     * Handles the logic for pressing the plus minus button
     */
    private void selectPlusMinusButton()
    {
        AudioController.getInstance(this).play_btn_keypad();

        TextView currentTextView = null;

        // No checkClearInputArea here, so the sign toggle applies to the existing value even right
        // after switching areas.
        switch (lastSelectedInputArea)
        {
            case R.id.topInputAreaButton:
                currentTextView = topInputAreaLabel;
                break;
            case R.id.bottomInputAreaButton:
                currentTextView = bottomInputAreaLabel;
                break;
            default:
                break;
        }

        String currentText = currentTextView.getText().toString();
        // Adds a leading minus when none is present; otherwise keeps only the text after the first
        // minus. So "5" becomes "-5" and "-1,234" becomes "1,234".
        int index = currentText.indexOf('-');

        if (index == -1)
        {
            currentTextView.setText("-" + currentText);
        }
        else
        {
            currentTextView.setText(currentText.substring(index + 1));
        }

        updateClearInputArea();
        convert();
    }

    /**
     * Handles the logic for pressing the top input area label, playing a sound
     */
    private void selectTopInputArea()
    {
        selectTopInputArea(true);
    }

    /**
     * Handles the logic for pressing the top input area label
     * 
     * @param playSound <code>true</code> to play sound, otherwise <code>false</code>
     */
    private void selectTopInputArea(boolean playSound)
    {
        if (playSound) AudioController.getInstance(this).play_input_area();
        closeKeypadDoors();
        // From now on convert reads the top area and writes into the bottom area.
        lastSelectedInputArea = topInputAreaButton.getId();
        selectView(topInputAreaButton);
        bottomDirectionLabel.setText(TO);
        topDirectionLabel.setText(FROM);
        disableBottomUnitGlow();
        disableCategoryGlow();
        disableTopUnitGlow();
    }

    /**
     * Handles the logic for pressing the top unit selection button
     */
    private void selectTopInputAreaUnitButton()
    {
        AudioController.getInstance(this).play_selector();
        showUnitList();
        openKeypadDoors();
        unitListView.setAdapter(topAdapter);
        if (topUnitButton.isSelected())
        {
            onClick(findViewById(lastSelectedInputArea));
        }
        else
        {
            topInputAreaLabel.setShadowLayer(3f, 0f, 0f, getResources().getColor(R.color.unit_label_shadow));
            topUnitLabel.setShadowLayer(3f, 0f, 0f, getResources().getColor(R.color.unit_label_shadow));
            disableCategoryGlow();
            disableBottomUnitGlow();
            selectView(topUnitButton);
        }
    }

    /**
     * Sets the passed in view as the selected view, and the rest of the selectable views as not the selected view.
     * 
     * @param selected The selected view
     */
    private void selectView(View selected)
    {
        // Exactly one of the five selectable views ends up selected. That state drives the toggle
        // checks in the unit and category handlers, the target in onItemClick, and
        // updateClearInputArea.
        categoryButton.setSelected(selected.getId() == categoryButton.getId());
        topInputAreaButton.setSelected(selected.getId() == topInputAreaButton.getId());
        topUnitButton.setSelected(selected.getId() == topUnitButton.getId());
        bottomInputAreaButton.setSelected(selected.getId() == bottomInputAreaButton.getId());
        bottomUnitButton.setSelected(selected.getId() == bottomUnitButton.getId());
    }

    /**
     * Handles switching between the current view and the category list view
     */
    private void showCategoryList()
    {
        if (switcher.getCurrentView().getId() != categoryViewId)
        {
            // With two children, showPrevious from the unit view lands on the category view.
            switcher.showPrevious();
        }
    }

    /**
     * Shows the dialog to allow the user to copy and paste
     */
    private void showCopyPasteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.copy_paste_title));
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        final String[] items;

        // Paste is offered only when the clipboard holds text, and copy is always the last item.
        // The items are therefore {paste, copy} or just {copy}.
        if (clipboard.hasText())
        {
            items = new String[2];
            items[0] = getResources().getString(R.string.paste);
        }
        else
        {
            items = new String[1];
        }
        // Captured as final so the listener can map the tapped index back to an action.
        final int length = items.length;
        items[length - 1] = getResources().getString(R.string.copy);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                TextView currentTextView = null;
                TextView currentUnitButton = null;

                // lastLongPress picks the label and unit button; onLongClick sets it before the
                // dialog is shown.
                switch (lastLongPress)
                {
                    case R.id.topInputAreaButton:
                        currentTextView = topInputAreaLabel;
                        currentUnitButton = topUnitButton;
                        break;
                    case R.id.bottomInputAreaButton:
                        currentTextView = bottomInputAreaLabel;
                        currentUnitButton = bottomUnitButton;
                        break;
                    default:
                        break;
                }

                // The sum length + id identifies the action. With two items, paste (id 0) gives 2
                // and copy (id 1) gives 3; with one item, copy (id 0) gives 1. Only 2 means paste.
                switch (length + id)
                {
                    case 2:
                        // The clipboard text is parsed to a number and reformatted with commas.
                        // convert then reads this same area, because onLongClick already made it
                        // the selected input area.
                        BigDecimal number = StringUtil.getBigDecimalFromFormattedString(clipboard.getText().toString());
                        String numberString = StringUtil.addCommasToString(number.toPlainString());
                        currentTextView.setText(numberString);
                        convert();
                        break;
                    default:
                        // Copies the displayed value, a space, and then the unit button's text.
                        clipboard.setText(currentTextView.getText() + " " + currentUnitButton.getText());
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Handles switching between the current view and the unit list view
     */
    private void showUnitList()
    {
        if (switcher.getCurrentView().getId() != unitViewId)
        {
            // With two children, showNext from the category view lands on the unit view.
            switcher.showNext();
        }
    }

    /**
     * Updates the ID of the text view that is currently able to be cleared
     */
    private void updateClearInputArea()
    {
        // Reads the top button's selected state, which selectView keeps in step with
        // lastSelectedInputArea whenever an input area is chosen.
        if (topInputAreaButton.isSelected())
        {
            clearInputArea = topInputAreaButton.getId();
        }
        else
        {
            clearInputArea = bottomInputAreaButton.getId();
        }
    }

    /**
     * Hides or shows the "No favorites" view according to the current selection
     */
    private void updateNoFavoritesText()
    {
        // The notice shows only when the favorites array is empty and the Fave tab is active
        // (faveButton disabled); otherwise it stays invisible but keeps its space.
        if (favoriteCategories.length == 0 && !faveButton.isEnabled())
        {
            noFavoritesView.setVisibility(View.VISIBLE);
        }
        else
        {
            noFavoritesView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the top and bottom unit labels to properly reflect plural or singular display based on the current input area value.
     */
    private void updateUnitLabels()
    {
        // Singular only for exactly one. BigDecimal.equals also compares scale, so a value parsed
        // as 1.0 with scale 1 would get the plural name.
        if (StringUtil.getBigDecimalFromFormattedString(topInputAreaLabel.getText().toString()).equals(new BigDecimal(1)))
        {
            topUnitLabel.setText(topUnit.getSingularName());
        }
        else
        {
            topUnitLabel.setText(topUnit.getPluralName());
        }

        if (StringUtil.getBigDecimalFromFormattedString(bottomInputAreaLabel.getText().toString()).equals(new BigDecimal(1)))
        {
            bottomUnitLabel.setText(bottomUnit.getSingularName());
        }
        else
        {
            bottomUnitLabel.setText(bottomUnit.getPluralName());
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View view)
    {
        // Stored before anything else, so the dialog's listener knows which area was pressed.
        lastLongPress = view.getId();
        // Selecting the pressed area first makes a later paste convert from that area, and the
        // input-area sound plays as for a tap.
        switch (lastLongPress)
        {
            case R.id.topInputAreaButton:
                selectTopInputArea();
                break;
            case R.id.bottomInputAreaButton:
                selectBottomInputArea();
                break;
            default:
                break;
        }

        showCopyPasteDialog();

        return true; // If we leave this false, we will perform the normal click of the view
    }

}
