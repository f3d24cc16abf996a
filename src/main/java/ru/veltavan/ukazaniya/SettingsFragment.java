/*
 * Builds the preference screen from R.xml.settings; the support library then saves each change
 * itself, so this class needs no listeners.
 */
package ru.veltavan.ukazaniya;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The settings fragment that SettingsActivity hosts: shows R.xml.settings, which writes to the
 * default SharedPreferences that the other screens read.
 */
public final class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Passing rootKey through lets the framework show a nested screen of the same XML as the
        // root instead of the whole hierarchy.
        setPreferencesFromResource(R.xml.settings, rootKey);
    }
}
