/*
 * Builds a preference screen from the R.xml.settings resource. Its onClick handler takes a view
 * and does nothing.
 */
package ru.veltavan.ukazaniya;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class Prefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    public void onClick(View v) {
    }
}
