/*
 * Shows one category's on/off toggles, as laid out by UnitsAdapter: the category itself at row 1
 * and each of its units from row 3 on. A toggle change flips the stored enabled flag, keyed by the
 * category name or the unit's singular name. The category is then reloaded and the rows are
 * redrawn.
 */
package com.braroria.convertr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.braroria.convertr.ConvertrApplication;
import com.braroria.convertr.R;
import com.braroria.convertr.adapter.UnitsAdapter;
import com.braroria.convertr.controller.PreferencesController;
import com.braroria.convertr.model.Category;
import com.braroria.convertr.model.Unit;

public class Units extends Activity implements CompoundButton.OnCheckedChangeListener {

    private Category category;
    private ListView listView;
    private UnitsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Reads the row index set by Categories; if the key is missing, getInt yields 0.
        category = ConvertrApplication.ALL_CATEGORIES[getIntent().getExtras().getInt("categoryPosition")];
        setTitle(category.getName());
        listView = (ListView) findViewById(R.id.listView);
        listView.setItemsCanFocus(true);
        adapter = new UnitsAdapter(this, category);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // Skips changes fired while the adapter restores toggle states during getView.
        if (adapter.isListenerEnabled()) {
            int position = listView.getPositionForView(compoundButton);
            String itemName;
            // Row 1 is the category toggle. Headers 0 and 2 show no toggle, so any other row is a
            // unit, found at getAllUnits()[position - 3].
            if (position == 1) {
                Category category = (Category) adapter.getItem(position);
                itemName = category.getName();
            } else {
                Unit unit = (Unit) adapter.getItem(position);
                itemName = unit.getSingularName();
            }

            // Flips the stored state instead of using value, so each change inverts whatever is
            // saved.
            if (!PreferencesController.getInstance(this).isItemEnabled(itemName)) {
                PreferencesController.getInstance(this).enableItem(itemName);
            } else {
                PreferencesController.getInstance(this).disableItem(itemName);
            }

            // Reloads the category before redrawing, so the adapter reads it after the preference
            // change.
            category.reloadData();
            adapter.notifyDataSetChanged();
        }
    }

}
