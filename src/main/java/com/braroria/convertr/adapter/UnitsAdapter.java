/*
 * Supplies the rows for one category's Units screen. Row 0 is a header, row 1 the category toggle
 * and row 2 another header, and each row p from 3 on shows getAllUnits()[p - 3]. Toggle states are
 * read from PreferencesController, keyed by the category name or the unit's singular name. Unit
 * toggles are disabled and unchecked whenever the category itself is off. Units is each toggle's
 * listener and uses isListenerEnabled to skip checks fired during binding.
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
import com.braroria.convertr.activity.Units;
import com.braroria.convertr.controller.PreferencesController;
import com.braroria.convertr.model.Category;
import com.braroria.convertr.model.Unit;

public class UnitsAdapter extends BaseAdapter {

    private Category category;
    private Units ctx;
    private int cellColor;
    private int settingsHeaderColor;
    private AbsListView.LayoutParams cellParameters;
    private AbsListView.LayoutParams separatorParameters;

    private boolean disableToggleListener = false;

    public UnitsAdapter(Units ctx, Category category) {
        this.category = category;
        this.ctx = ctx;
        cellColor = ctx.getResources().getColor(R.color.clear);
        cellParameters = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        separatorParameters = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        settingsHeaderColor = ctx.getResources().getColor(R.color.settings_header);
    }

    @Override
    public int getCount() {
        // For example, a category with 5 units yields 8 rows.
        return category.getAllUnits().length + 3; // units + category header + category cell + units header
    }

    @Override
    public Object getItem(int index) {
        // Header rows return null; Units only asks for rows that show a toggle.
        Object obj = null;
        switch (index) {
            case 0:
            case 2:
                obj = null;
                break;
            case 1:
                obj = category;
                break;
            default:
                obj = category.getAllUnits()[index - 3];
                break;
        }
        return obj;
    }

    @Override
    public long getItemId(int index) {
        // The id equals the unit index, so row 3 gets 0, and rows 0 to 2 get -3, -2 and -1.
        return index - 3;
    }

    @Override
    public boolean isEnabled(int index) {
        // Header rows 0 and 2 cannot be selected or clicked.
        boolean enabled = true;
        switch (index) {
            case 0:
            case 2:
                enabled = false;
                break;
        }
        return enabled;
    }

    @Override
    public View getView(int index, View cell, ViewGroup parent) {
        // Blocks Units' handler while setEnabled and setChecked below update a possibly recycled
        // toggle.
        disableToggleListener = true;
        ViewHolder holder;
        String text = null;
        if (cell == null) {
            holder = new ViewHolder();
            cell = LayoutInflater.from(ctx).inflate(R.layout.settingscell, parent, false);

            holder.settingsCell = (LinearLayout) cell.findViewById(R.id.settingsCell);
            holder.mainText = (TextView) cell.findViewById(R.id.mainText);

            // Subtext and image are hidden once at inflation and never shown again, so the holder
            // does not keep them.
            TextView subText = (TextView) cell.findViewById(R.id.subText);
            subText.setVisibility(View.GONE);
            ImageView imageView = (ImageView) cell.findViewById(R.id.image);
            imageView.setVisibility(View.GONE);

            holder.toggleButton = (ToggleButton) cell.findViewById(R.id.toggleButton);
            holder.toggleButton.setVisibility(View.VISIBLE);
            holder.toggleButton.setOnCheckedChangeListener(ctx);

            cell.setTag(holder);
        }
        else {
            holder = (ViewHolder) cell.getTag();
        }

        switch (index) {
            case 0:
            case 2:
                holder.settingsCell.setLayoutParams(separatorParameters);
                holder.settingsCell.setBackgroundColor(settingsHeaderColor);
                holder.mainText.setTextAppearance(ctx, R.style.SeparatorMainText);
                // unitSettings labels are indexed by row position, so its entries 0 and 2 are the
                // two header texts.
                text =  ctx.getResources().getStringArray(R.array.unitSettings)[index];
                holder.toggleButton.setVisibility(View.GONE);
                break;
            case 1:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                text = category.getName();
                holder.mainText.setTextAppearance(ctx, R.style.SettingsMainText);
                holder.toggleButton.setVisibility(View.VISIBLE);
                // Re-enables the toggle, because this cell may last have been a greyed-out unit
                // row.
                holder.toggleButton.setEnabled(true);
                holder.toggleButton.setChecked(PreferencesController.getInstance(ctx).isItemEnabled(text));
                break;
            default:
                holder.settingsCell.setLayoutParams(cellParameters);
                holder.settingsCell.setBackgroundColor(cellColor);
                holder.mainText.setTextAppearance(ctx, R.style.SettingsMainText);
                holder.toggleButton.setVisibility(View.VISIBLE);
                Unit unit = category.getAllUnits()[index - 3];
                text = unit.getSingularName();
                // When the category is off, each unit toggle is greyed and unchecked whatever its
                // stored value, and that stored value is left untouched here.
                if (!PreferencesController.getInstance(ctx).isItemEnabled(category.getName())) {
                    holder.toggleButton.setEnabled(false);
                    holder.toggleButton.setChecked(false);
                } else {
                    holder.toggleButton.setEnabled(true);
                    holder.toggleButton.setChecked(PreferencesController.getInstance(ctx).isItemEnabled(text));
                }
                break;
        }
        // Set after the switch for every branch: header label, category name or unit singular
        // name.
        holder.mainText.setText(text);

        disableToggleListener = false;
        return cell;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the ListView that rows 0 and 2 are disabled, so it consults isEnabled.
        return false;
    }

    public boolean isListenerEnabled() {
        return !disableToggleListener;
    }

    private class ViewHolder {
        LinearLayout settingsCell;
        TextView mainText;
        ToggleButton toggleButton;
    }

}
