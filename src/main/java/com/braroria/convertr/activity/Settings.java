/*
 * Hosts the settings list. Row taps open sub-screens or choice dialogs, and toggle changes are
 * written through PreferencesController. Each change is followed by notifyDataSetChanged, so
 * SettingsListViewAdapter redraws subtexts and toggle states from the stored preferences. Row
 * positions are hard-coded here and must agree with the adapter's fixed 11-row layout, which has
 * headers at 0, 5 and 8. Every resume asks DownloadController for a currency update if one is
 * needed, and finish always hands RESULT_OK back to the caller.
 */
package com.braroria.convertr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.braroria.convertr.R;
import com.braroria.convertr.adapter.SettingsListViewAdapter;
import com.braroria.convertr.controller.DownloadController;
import com.braroria.convertr.controller.PreferencesController;

public class Settings extends Activity implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ListView listView;
    private SettingsListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Toast.makeText(this,"   jdoe_dev Presents\n" + "-apps.example -", Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        listView = (ListView) findViewById(R.id.listView);
        // Lets the toggle buttons inside rows take focus and receive their own clicks alongside
        // row clicks.
        listView.setItemsCanFocus(true);
        adapter = new SettingsListViewAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on the first show and again on every return to this screen, for example from
        // Categories, Support or About.
        DownloadController.getInstance(this).downloadUpdateIfNecessary();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows 4, 6 and 7 hold toggles, which are handled in onCheckedChanged instead. Headers 0,
        // 5 and 8 are disabled by the adapter. Any other position falls through and does nothing.
        switch (position) {
            case 1:
                Intent categoriesActivity = new Intent(this, Categories.class);
                startActivity(categoriesActivity);
                break;
            case 2:
                showUnitSortingDialog();
                break;
            case 3:
                showPrecisionDialog();
                break;
            case 9:
                Intent help = new Intent(this, Support.class);
                startActivity(help);
                break;
            case 10:
                Intent about = new Intent(this, About.class);
                startActivity(about);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // The adapter's flag is off while getView calls setChecked on a recycled toggle. This
        // keeps restored states from being mistaken for user changes and written back to
        // preferences.
        if (adapter.isListenerEnabled()) {
            // Maps the toggle back to its row, because the toggle sits inside that row's view.
            int position = listView.getPositionForView(compoundButton);
            switch (position) {
                case 4:
                    if (value) {
                        PreferencesController.getInstance(this).enableAutoClear();
                    } else {
                        PreferencesController.getInstance(this).disableAutoClear();
                    }
                    break;
                case 6:
                    if (value) {
                        PreferencesController.getInstance(this).enableCurrencyUpdates();
                        // Turning updates on starts a check right away instead of waiting for the
                        // next resume.
                        DownloadController.getInstance(this).downloadUpdateIfNecessary();
                    } else {
                        PreferencesController.getInstance(this).disableCurrencyUpdates();
                    }
                    break;
                case 7:
                    if (value) {
                        PreferencesController.getInstance(this).enableSound();
                    } else {
                        PreferencesController.getInstance(this).disableSound();
                    }
                    break;
            }
            // Redraws the rows from the preferences just written.
            adapter.notifyDataSetChanged();
        }
    }

    private void showPrecisionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] settingsMainTextArray = getResources().getStringArray(R.array.settingsMainText);
        // Index 3 of settingsMainText is the precision row's label, the same entry the adapter
        // shows at position 3.
        String precisionText = settingsMainTextArray[3];
        builder.setTitle(precisionText);
        builder.setItems(R.array.precisionArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The tapped list index is stored directly as the precision. For example, the
                // third entry stores 2, which the adapter then shows as "2" plus the
                // decimal_places text, so precisionArray order must match decimal-place counts.
                PreferencesController.getInstance(Settings.this).setPrecision(id);
                adapter.notifyDataSetChanged();
                dialog.dismiss();                
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showUnitSortingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] settingsMainTextArray = getResources().getStringArray(R.array.settingsMainText);
        String unitSortingText = settingsMainTextArray[2];
        builder.setTitle(unitSortingText);
        builder.setItems(R.array.unitSortingArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Index 0 selects the intuitive style and 1 the alphabetical style. Any other
                // index leaves the style unchanged but still redraws.
                switch (id) {
                    case 0:
                        PreferencesController.getInstance(Settings.this).setUnitSortStyleIntuitive();
                        break;
                    case 1:
                        PreferencesController.getInstance(Settings.this).setUnitSortStyleAlphabetical();
                        break;
                }
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void finish() {
        // A caller that used startActivityForResult receives RESULT_OK with this Intent as the
        // result data.
        Intent data = new Intent(this, Main.class);
        setResult(RESULT_OK, data);
        super.finish();
    }

}
