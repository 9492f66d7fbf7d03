/*
 * Backs Main's category list with an array that can be swapped for another set, such as the
 * favorites only. Each row's heart button uses Main as its click listener. Its background comes
 * from the favorite state stored in PreferencesController and is read every time the row is drawn.
 */
package com.braroria.convertr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braroria.convertr.R;
import com.braroria.convertr.activity.Main;
import com.braroria.convertr.controller.PreferencesController;
import com.braroria.convertr.model.Category;

/**
 * One row per category: its name and its favorite button, whose clicks go to Main.
 */
public class CategoryListViewAdapter extends BaseAdapter {

    private Main ctx;
    private Category[] categories;

    public CategoryListViewAdapter(Main ctx, Category[] categories) {
        this.ctx = ctx;
        this.categories = categories;
    }

    /**
     * Replaces the whole array before notifying, so the count and rows follow the new set; nothing
     * is merged with the old one.
     */
    public void notifyDataSetChanged(Category[] categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int index) {
        return categories[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View cell, ViewGroup parent) {
        ViewHolder holder;
        if (cell == null) {
            holder = new ViewHolder();
            cell = LayoutInflater.from(ctx).inflate(R.layout.categorycell, parent, false);

            holder.name = (TextView) cell.findViewById(R.id.name);
            holder.button = (Button) cell.findViewById(R.id.button);
            // The listener is set once per inflated cell and no position is attached here, so Main
            // gets only the button view.
            holder.button.setOnClickListener(ctx);

            cell.setTag(holder);
        }
        else {
            holder = (ViewHolder) cell.getTag();
        }

        String name = categories[index].getName();
        holder.name.setText(name);
        // Looked up by category name, so the heart reflects the stored favorite state rather than
        // anything held on the Category object.
        if (PreferencesController.getInstance(ctx).isCategoryFavorite(name)) {
            holder.button.setBackgroundResource(R.drawable.fave_icon_selected_selector);
        } else {
            holder.button.setBackgroundResource(R.drawable.fave_icon_normal_selector);
        }

        return cell;
    }

    private class ViewHolder {
        TextView name;
        Button button;
    }

}
