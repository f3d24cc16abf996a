/*
 * Robolectric tests for the settings: the menu item that opens SettingsActivity from the start
 * screen and from a day list, the three preferences it shows, and how night mode, font size and
 * keep-screen-on change the lists and day pages. Each test writes the default shared preferences
 * directly or through the settings rows, then builds screens with EntriesTest's helpers and reads
 * their colours, font size or window flags. Prefs, a second preference screen, is checked to show
 * the same rows.
 */
package ru.veltavan.ukazaniya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screens, and the settings as the other screens read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static Activity openMonthDays(StartActivity start) throws Exception {
        return EntriesTest.openRow(EntriesTest.monthList(start), 0);
    }

    @Test
    public void settingsMenuOpensSettingsWhoseChangesLandInDefaultPreferences() throws Exception {
        StartActivity start = EntriesTest.start();
        Activity days = openMonthDays(start);
        shadowOf(days).clickMenuItem(R.id.menu_item_settings);
        // From the day list only the started intent's class is checked; the settings screen itself
        // is built from the start screen's menu below.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(days).getNextStartedActivity().getComponent().getClassName());
        shadowOf(start).clickMenuItem(R.id.menu_item_settings);
        SettingsActivity settings = (SettingsActivity) EntriesTest.next(start);
        // Runs pending main-looper work, such as attaching the settings fragment, before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is placed in android.R.id.content, the activity's root content view.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView rows = fragment.getListView();
        assertEquals(3, rows.getAdapter().getItemCount());
        // Clicking a checkbox row flips its stored value, so rows 0 and 2 turn night_mode and
        // wake_lock from false to true.
        rows.getChildAt(0).performClick(); // night mode
        rows.getChildAt(2).performClick(); // keep screen on
        assertTrue(preferences().getBoolean("night_mode", false));
        assertTrue(preferences().getBoolean("wake_lock", false));

        // The up arrow must be shown on the action bar and must finish the activity when pressed.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void nightModeDarkensListsAndPages() throws Exception {
        // commit writes synchronously, so the screens built next already read night mode as on.
        preferences().edit().putBoolean("night_mode", true).commit();
        Activity days = openMonthDays(EntriesTest.start());
        ListView list = days.findViewById(R.id.listView);
        int white = days.getResources().getColor(R.color.text_white);
        int red = days.getResources().getColor(R.color.text_red_night);
        assertEquals(days.getResources().getColor(R.color.text_black),
                ((android.graphics.drawable.ColorDrawable) ((LinearLayout) days.findViewById(R.id.background))
                        .getBackground()).getColor());
        // Row 4 (5 January, a working day) takes the night text colour, and row 3 (4 January, a
        // Sunday) the night red.
        assertEquals(white, EntriesTest.row(list, 4, R.id.date).getCurrentTextColor());
        assertEquals(red, EntriesTest.row(list, 3, R.id.date).getCurrentTextColor());

        PreceptFragment shown = EntriesTest.page(EntriesTest.pages("days/0105.html").get());
        // In night mode the page's WebView gets a fixed dark background and the HTML is wrapped in
        // a font colour tag.
        assertEquals(Color.argb(255, 50, 50, 50), shadowOf(shown.webView).getBackgroundColor());
        assertTrue(EntriesTest.text(shown).contains("<font color=\"eeeeee\">"));
    }

    @Test
    public void pageTakesChosenFontSize() {
        EntriesTest.start();
        // font_size is stored as a string and must come out as the number 23 in the WebView's
        // default font size.
        preferences().edit().putString("font_size", "23").commit();
        assertEquals(23, EntriesTest.page(EntriesTest.pages("days/0105.html").get()).webView.getSettings().getDefaultFontSize());
    }

    @Test
    public void keepScreenOnIsSetOnResumeAndClearedWhenOff() {
        EntriesTest.start();
        // Set before the pager is built, so its first resume already sees the flag on.
        preferences().edit().putBoolean("wake_lock", true).commit();
        ActivityController<UkazaniyaActivity> controller = EntriesTest.pages("days/0105.html");
        Activity pages = controller.get();
        assertTrue((pages.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        preferences().edit().putBoolean("wake_lock", false).commit();
        // Pausing and resuming re-reads the preference, so turning it off clears
        // FLAG_KEEP_SCREEN_ON without recreating the activity.
        controller.pause().resume();
        assertFalse((pages.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void prefsShowsTheSameSettings() {
        // Prefs uses the framework preference list; item 0 toggles night_mode in the same default
        // preferences the other screens read.
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        ListView rows = prefs.getListView();
        assertEquals(3, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        assertTrue(preferences().getBoolean("night_mode", false));
        assertEquals("font_size", ((android.preference.Preference) rows.getAdapter().getItem(1)).getKey());
    }
}
