/*
 * Backs Main's unit picker with a unit array and the current selection, both replaced together
 * through the two-argument notifyDataSetChanged. Rows show plural names, but getItem hands back
 * singular names, so a click yields a different string from the one displayed. The checkmark is
 * worked out again on every draw from the stored selection.
 */
package com.braroria.convertr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.convertr.R;
import com.braroria.convertr.activity.Main;
import com.braroria.convertr.model.Unit;

/**
 * One row per unit, with the checkmark on the selected unit. Items are the units' singular names,
 * which Main looks the units up by.
 */
public class UnitListViewAdapter extends BaseAdapter {

    private Main ctx;
    private Unit[] units;
    /**
     * May be null, in which case no row shows a checkmark.
     */
    private Unit selected;

    public UnitListViewAdapter(Main ctx, Unit[] units, Unit selected) {
        this.ctx = ctx;
        this.units = units;
        this.selected = selected;
    }

    /**
     * Units and selection are set together before the refresh, so the redraw checks the new
     * selection against the new units.
     */
    public void notifyDataSetChanged(Unit[] units, Unit selected) {
        this.units = units;
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return units.length;
    }

    @Override
    public Object getItem(int index) {
        return units[index].getSingularName();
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
            cell = LayoutInflater.from(ctx).inflate(R.layout.unitcell, parent, false);

            holder.name = (TextView) cell.findViewById(R.id.name);
            holder.checkmark = (ImageView) cell.findViewById(R.id.checkmark);

            cell.setTag(holder);
        }
        else {
            holder = (ViewHolder) cell.getTag();
        }

        holder.name.setText(units[index].getPluralName());
        // Compared by name, since a reloaded category holds new Unit objects.
        if (selected != null && selected.getSingularName().equals(units[index].getSingularName())) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkmark's space, so every row keeps the same
            // layout whether it is selected or not.
            holder.checkmark.setVisibility(View.INVISIBLE);
        }

        return cell;
    }

    private class ViewHolder {
        TextView name;
        ImageView checkmark;
    }

}
