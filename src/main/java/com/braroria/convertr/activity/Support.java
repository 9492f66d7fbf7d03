/*
 * Lists support options and, on a tap, builds an ACTION_SEND mail intent and opens a chooser. The
 * subject comes from the emailSubjects array at the tapped position.
 */
package com.braroria.convertr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braroria.convertr.R;
import com.braroria.convertr.adapter.SupportAdapter;

public class Support extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SupportAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new SupportAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    	
    	Intent mailReportProblem = new Intent(Intent.ACTION_SEND); 
    	// emailSubjects needs an entry for every row the adapter shows; otherwise this lookup
    	// throws ArrayIndexOutOfBoundsException.
    	mailReportProblem.putExtra(Intent.EXTRA_SUBJECT, getResources().getStringArray(R.array.emailSubjects)[position]);
    	mailReportProblem.setType("plain/text"); 
    	
        // Only rows 0 and 1 set a recipient; any other row sends with a subject only.
        switch (position) {
        	case 0:
        		mailReportProblem.putExtra(Intent.EXTRA_EMAIL, new String[] {"help@mail.example"}); 
                break;
        	case 1:
        		mailReportProblem.putExtra(Intent.EXTRA_EMAIL, new String[] {"ideas@mail.example"});
        		break;
        }
        // The chooser lets the user pick which mail app handles the message.
        startActivity(Intent.createChooser(mailReportProblem, "Send mail..."));
    	
    }
}
