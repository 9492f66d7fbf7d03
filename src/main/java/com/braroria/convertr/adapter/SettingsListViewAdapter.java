/*
 * Supplies the Settings screen's fixed 11 rows, building each one from the settingscell layout.
 * Rows 0, 5 and 8 are headers, and rows 1, 9 and 10 are navigation rows. Rows 2 and 3 are choice
 * rows whose subtexts show the stored sort style and precision. Rows 4, 6 and 7 are toggles for
 * auto-clear, currency updates and sound. Row content is read afresh from PreferencesController
 * and DownloadController on every getView, so Settings only needs notifyDataSetChanged after a
 * change, and isListenerEnabled lets Settings ignore checks fired while a row is being bound.
 */
package com.braroria.convertr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braroria.convertr.R;
import com.braroria.convertr.activity.Settings;
import com.braroria.convertr.controller.DownloadController;
import com.braroria.convertr.controller.PreferencesController;

public class SettingsListViewAdapter extends BaseAdapter {

    private Settings settingsActivity;

    /**
     * Background for ordinary rows; header rows use settingsHeaderColor instead.
     */
    private int cellColor;
    private int settingsHeaderColor;
    /**
     * Holds one label per row, indexed by position, so settingsMainText needs at least 11 entries.
     */
    private String[] mainTextArray;
    private AbsListView.LayoutParams cellParameters;
    private AbsListView.LayoutParams separatorParameters;

    /**
     * True only while getView is binding a row, when toggles are set programmatically.
     */
    private boolean disableToggleListener = false;

    public SettingsListViewAdapter(Settings ctx) {
        this.settingsActivity = ctx;
        cellColor = ctx.getResources().getColor(R.color.clear);
        cellParameters = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        mainTextArray = ctx.getResources().getStringArray(R.array.settingsMainText);
        separatorParameters = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        settingsHeaderColor = ctx.getResources().getColor(R.color.settings_header);
    }

    @Override
    public int getCount() {
        // This fixed count, the positions in isEnabled and getView, and the positions in Settings'
        // handlers must all stay in step.
        return 11;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public boolean isEnabled(int index) {
        // Header rows 0, 5 and 8 cannot be selected or clicked.
        boolean enabled = true;
        switch (index) {
            case 0:
            case 5:
            case 8:
                enabled = false;
                break;
        }
        return enabled;
    }

    @Override
    public View getView(int index, View cell, ViewGroup parent) {
        // Set before any setChecked below. A recycled toggle changing state fires
        // onCheckedChanged, and Settings ignores it while this flag is set.
        disableToggleListener = true;
        ViewHolder holder;
        // Child views are looked up once per inflated cell, and recycled cells reuse the holder
        // from the tag. The toggle listener is attached only here, because recycled cells keep it.
        if (cell == null) {
            holder = new ViewHolder();

            cell = LayoutInflater.from(settingsActivity).inflate(R.layout.settingscell, parent, false);

            holder.settingsCell = (LinearLayout) cell.findViewById(R.id.settingsCell);
            holder.mainText = (TextView) cell.findViewById(R.id.mainText);
            holder.subText =  (TextView) cell.findViewById(R.id.subText);
            holder.image = (ImageView) cell.findViewById(R.id.image);
            holder.toggleButton = (ToggleButton) cell.findViewById(R.id.toggleButton);
            holder.toggleButton.setOnCheckedChangeListener(settingsActivity);

            cell.setTag(holder);
        }
        else {
            holder = (ViewHolder) cell.getTag();
        }

        switch (index) {
            case 0:
            case 5:
            case 8:
                // Every branch resets layout, background, text style and each child's visibility,
                // because a recycled cell may last have shown any other row type.
                holder.settingsCell.setLayoutParams(separatorParameters);
                holder.settingsCell.setBackgroundColor(settingsHeaderColor);
                holder.mainText.setTextAppearance(settingsActivity, R.style.SeparatorMainText);
                holder.mainText.setText(mainTextArray[index]);
                holder.subText.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                holder.toggleButton.setVisibility(View.GONE);
                break;
            case 1:
            case 9:
            case 10:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                holder.mainText.setTextAppearance(settingsActivity, R.style.SettingsMainText);
                holder.mainText.setText(mainTextArray[index]);
                holder.subText.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                holder.toggleButton.setVisibility(View.GONE);
                break;
            case 2:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                holder.mainText.setTextAppearance(settingsActivity, R.style.SettingsMainText);
                holder.mainText.setText(mainTextArray[index]);
                holder.subText.setVisibility(View.VISIBLE);
                holder.subText.setText(PreferencesController.getInstance(settingsActivity).getUnitSortStyle());
                holder.image.setVisibility(View.VISIBLE);
                holder.toggleButton.setVisibility(View.GONE);
                break;
            case 3:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                holder.mainText.setTextAppearance(settingsActivity, R.style.SettingsMainText);
                holder.mainText.setText(mainTextArray[index]);
                holder.subText.setVisibility(View.VISIBLE);

                int precisionInt = PreferencesController.getInstance(settingsActivity).getPrecision();
                String unitName;
                // Only a precision of exactly 1 uses the singular label. For example, 0 shows "0"
                // plus the decimal_places text, and 1 shows "1" plus decimal_place.
                if (precisionInt == 1) {
                    unitName = settingsActivity.getResources().getString(R.string.decimal_place);
                } else {
                    unitName = settingsActivity.getResources().getString(R.string.decimal_places);
                }
                String precision = precisionInt + " " + unitName;
                holder.subText.setText(precision);
                holder.image.setVisibility(View.VISIBLE);
                holder.toggleButton.setVisibility(View.GONE);
                break;
            case 4:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                holder.mainText.setTextAppearance(settingsActivity, R.style.SettingsMainText);
                holder.mainText.setText(mainTextArray[index]);
                holder.subText.setVisibility(View.VISIBLE);
                holder.subText.setText(settingsActivity.getResources().getString(R.string.auto_clear_text));
                holder.image.setVisibility(View.GONE);
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setChecked(PreferencesController.getInstance(settingsActivity).isAutoClearEnabled());
                break;
            case 6:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                holder.mainText.setTextAppearance(settingsActivity, R.style.SettingsMainText);
                holder.mainText.setText(mainTextArray[index]);
                holder.subText.setVisibility(View.VISIBLE);
                // The currency row's subtext is the last-updated text from DownloadController.
                holder.subText.setText(DownloadController.getInstance(settingsActivity).getLastUpdatedDateText());
                holder.image.setVisibility(View.GONE);
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setChecked(PreferencesController.getInstance(settingsActivity).isCurrencyUpdatesEnabled());
                break;
            case 7:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                holder.mainText.setTextAppearance(settingsActivity, R.style.SettingsMainText);
                holder.mainText.setText(mainTextArray[index]);
                holder.subText.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setChecked(PreferencesController.getInstance(settingsActivity).isSoundEnabled());
                break;
            default:
                break;
        }

        // Cleared after binding so that real user taps reach Settings.
        disableToggleListener = false;
        return cell;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the ListView that some rows are disabled, so it consults isEnabled.
        return false;
    }

    public boolean isListenerEnabled() {
        return !disableToggleListener;
    }

    /**
     * Caches a cell's child views so that rebinding avoids findViewById.
     */
    private class ViewHolder {

        LinearLayout settingsCell;
        TextView mainText;
        TextView subText;
        ImageView image;
        ToggleButton toggleButton;

    }

}
