/*
 * Lists the supportOptions strings in the shared settings cell, with its subtext and toggle hidden
 * so that only the label shows. The row index doubles as the item id.
 */
package com.braroria.convertr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braroria.convertr.R;
import com.braroria.convertr.activity.Support;

/**
 * One row per supportOptions entry; Support maps each row position to its mail.
 */
public class SupportAdapter extends BaseAdapter {

    private Support ctx;
    private String[] options;

    public SupportAdapter(Support ctx) {
        this.ctx = ctx;
        // Read once here, so the row count and labels stay fixed for this adapter's life.
        options = ctx.getResources().getStringArray(R.array.supportOptions);
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int index) {
        return options[index];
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
            cell = LayoutInflater.from(ctx).inflate(R.layout.settingscell, parent, false);

            holder.mainText = (TextView) cell.findViewById(R.id.mainText);
            holder.mainText.setTextAppearance(ctx, R.style.SettingsMainText);
            // Only the label is used, so subtext and toggle are hidden when the cell is inflated;
            // recycled cells keep that state.
            cell.findViewById(R.id.subText).setVisibility(View.GONE);
            cell.findViewById(R.id.toggleButton).setVisibility(View.GONE);

            cell.setTag(holder);
        }
        else {
            holder = (ViewHolder) cell.getTag();
        }

        holder.mainText.setText(options[index]);

        return cell;
    }

    private class ViewHolder {
        TextView mainText;
    }

}
