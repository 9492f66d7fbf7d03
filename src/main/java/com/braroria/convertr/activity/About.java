/*
 * Shows the about screen and fills its version label with the version string resource, a space,
 * and the installed package's version name; if the package lookup fails, the label shows the
 * resource alone.
 */
package com.braroria.convertr.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.braroria.convertr.R;

public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView versionText = (TextView) findViewById(R.id.versionText);
        try {
            versionText.setText(getString(R.string.version) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText(R.string.version);
        }
    }

}
