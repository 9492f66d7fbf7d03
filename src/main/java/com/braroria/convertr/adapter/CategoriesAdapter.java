/*
 * Draws the Categories screen's rows in the shared settings cell, with the cell's toggle hidden,
 * showing each category's name and a summary of its units that are on. Row index, item and id all
 * line up with the static ALL_CATEGORIES array. The category's own enabled state is read from
 * PreferencesController each time a row is drawn, so a redraw after a change shows the new
 * summary.
 */
package com.braroria.convertr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braroria.convertr.ConvertrApplication;
import com.braroria.convertr.R;
import com.braroria.convertr.activity.Categories;
import com.braroria.convertr.controller.PreferencesController;
import com.braroria.convertr.model.Category;

/**
 * One row per entry of ConvertrApplication.ALL_CATEGORIES, in that order, with how many of its
 * units are on as subtext.
 */
public class CategoriesAdapter extends BaseAdapter {

    /**
     * Serves as the context for inflating cells, for styles and strings, and for the preferences
     * lookup.
     */
    private Categories ctx;

    public CategoriesAdapter(Categories ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return ConvertrApplication.ALL_CATEGORIES.length;
    }

    @Override
    public Object getItem(int index) {
        return ConvertrApplication.ALL_CATEGORIES[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View cell, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and found only for a new cell; a recycled cell brings its holder back
        // through its tag, set below.
        if (cell == null) {
            holder = new ViewHolder();
            cell = LayoutInflater.from(ctx).inflate(R.layout.settingscell, parent, false);

            holder.mainText = (TextView) cell.findViewById(R.id.mainText);
            holder.mainText.setTextAppearance(ctx, R.style.SettingsMainText);
            holder.subText = (TextView) cell.findViewById(R.id.subText);
            // This list has no per-row switch, so the shared cell's toggle is hidden once, when
            // the cell is made.
            cell.findViewById(R.id.toggleButton).setVisibility(View.GONE);

            cell.setTag(holder);
        }
        else {
            holder = (ViewHolder) cell.getTag();
        }

        Category category = ConvertrApplication.ALL_CATEGORIES[index];
        String count;
        // A category that is off counts as none, whatever its units' own states.
        if (category.getAvailable() == 0 || !PreferencesController.getInstance(ctx).isItemEnabled(category.getName())) {
            count = ctx.getResources().getString(R.string.none);
        } else if (category.getAvailable() == category.getTotal()) {
            count = ctx.getResources().getString(R.string.all);
        } else {
            count = category.getAvailable() + " " + ctx.getResources().getString(R.string.of) + " " + category.getTotal();
        }
        holder.mainText.setText(category.getName());
        holder.subText.setText(count);

        return cell;
    }

    private class ViewHolder {
        TextView mainText;
        TextView subText;
    }

}
