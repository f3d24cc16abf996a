package f3;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import ru.veltavan.ukazaniya.R;

/**
 * The settings fragment that SettingsActivity hosts: shows R.xml.settings, which writes to the
 * default SharedPreferences that the other screens read.
 */
public final class h_2 extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }
}
