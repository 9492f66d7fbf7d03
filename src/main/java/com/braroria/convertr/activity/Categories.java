/*
 * Shows the category list through CategoriesAdapter and opens the Units screen for the tapped row,
 * passing the row's position as the "categoryPosition" extra. When Units returns, the list is
 * redrawn so that enabled states changed there show up here.
 */
package com.braroria.convertr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braroria.convertr.R;
import com.braroria.convertr.adapter.CategoriesAdapter;

public class Categories extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private CategoriesAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs whenever Units finishes, whatever the request or result code, and redraws the
        // rows from the current preferences.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new CategoriesAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent unitsActivity = new Intent(this, Units.class);
        // Units uses this row index directly as an index into ConvertrApplication.ALL_CATEGORIES.
        unitsActivity.putExtra("categoryPosition", position);
        startActivityForResult(unitsActivity, 1);
    }
    
}
