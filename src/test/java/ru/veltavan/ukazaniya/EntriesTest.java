/*
 * Robolectric tests for the bundled precept database and the screens that read it: the database
 * copy on start, the month and day lists, the paging day view, the Today and Tomorrow buttons and
 * the up arrow. Static helpers drive the app as a user would: start builds the start screen, tap
 * clicks a button by its text, next builds whatever activity another one last started, and openRow
 * combines a list click with next. Other helpers read the outcome: title picks the right toolbar,
 * page finds the fragment of the visible pager item, and text returns the HTML last loaded into
 * its WebView. SettingsTest and AboutTest reuse these helpers.
 */
package ru.veltavan.ukazaniya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The entry database and the screens that read it, each run from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    /**
     * setup drives the activity through create, start and resume; several tests call this before
     * opening day pages directly, since the first test shows the database file is there after the
     * start screen has run.
     */
    static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Taps the start screen's button that shows the given word. */
    static void tap(Activity activity, String word) {
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive containment; the first match is
        // clicked, and a word that is not on screen fails with IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Opens the activity that the given one started last, as Android would. */
    static Activity next(Activity from) throws Exception {
        // Takes the oldest intent not yet read; if nothing was started this is null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds the class named in the intent's component with that same intent, so its extras
        // reach onCreate.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps Calendar on the start screen and opens the month list that it starts. */
    static Activity monthList(StartActivity start) throws Exception {
        tap(start, "Календарь");
        return next(start);
    }

    /** Taps a row of a month or day list and opens the screen that it starts. */
    static Activity openRow(Activity list, int position) throws Exception {
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(position);
        return next(list);
    }

    static ActivityController<UkazaniyaActivity> pages(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UkazaniyaActivity.class);
        // Opens the day pager directly on the given file name under the file_name extra, skipping
        // the lists; the controller is returned so tests can pause and resume it.
        return Robolectric.buildActivity(UkazaniyaActivity.class, intent.putExtra("file_name", file)).setup();
    }

    static String title(Activity activity) {
        // The day pager uses a different toolbar id from the other screens, so the id is chosen by
        // activity type.
        Toolbar toolbar = activity.findViewById(activity instanceof UkazaniyaActivity ? R.id.toolbar : R.id.my_toolbar);
        return toolbar.getTitle().toString();
    }

    /** The page in view: its fragment's WebView. */
    static PreceptFragment page(Activity pages) {
        // The fragment manager can hold several page fragments at once, so the one whose
        // pageNumber equals the current item is picked; every fragment is cast to PreceptFragment,
        // so any other fragment type would throw.
        int current = ((ViewPager) pages.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment fragment : ((AppCompatActivity) pages).getSupportFragmentManager().getFragments()) {
            if (((PreceptFragment) fragment).pageNumber == current) return (PreceptFragment) fragment;
        }
        throw new AssertionError("no page " + current);
    }

    static String text(PreceptFragment page) {
        // Only content loaded through loadDataWithBaseURL is seen here; the last such call wins.
        return shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
    }

    static TextView row(ListView list, int position, int viewId) {
        // Asks the adapter for a fresh row view instead of reading an on-screen child, so rows
        // outside the visible area can be checked too.
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }

    static SQLiteDatabase stored() {
        // Opens the app's copy in its databases directory by path, read-write so tests can alter
        // it; callers must close it.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("precepts.sqlite").getPath();
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    static String firstTitle(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT title FROM precept WHERE _id = 1", null);
        // Assumes row 1 exists; with no row, getString would throw.
        cursor.moveToNext();
        String title = cursor.getString(0);
        cursor.close();
        // Closes the database it was given as well, so callers must not use that handle again.
        db.close();
        return title;
    }

    /** The date that row id n of the 2026 table shows in the toolbar. */
    static String dateOfRow(int id) {
        // Setting DAY_OF_YEAR on a date in 2026 turns the row id into a date: id 36 gives 5
        // February. 2026 has 365 days, so ids 1 to 365 cover the whole year.
        Calendar day = new GregorianCalendar(2026, Calendar.JANUARY, 1);
        day.set(Calendar.DAY_OF_YEAR, id);
        // The ru locale with the d MMMM pattern yields text such as 16 декабря, the form the
        // toolbar titles are compared against.
        return new SimpleDateFormat("d MMMM", new Locale("ru")).format(day.getTime());
    }

    @Test
    public void databaseIsCopiedOnFirstStartKeptLaterAndReplacedOnOtherVersion() {
        // The first start creates the file; finish closes that screen so the next start is a new
        // one.
        start().finish();
        SQLiteDatabase db = stored();
        assertEquals(9, db.getVersion());
        // Marks the stored copy so the second start can be seen to keep it instead of copying
        // again.
        db.execSQL("UPDATE precept SET title = 'changed' WHERE _id = 1");
        db.close();
        start().finish();
        assertEquals("changed", firstTitle(stored()));

        db = stored();
        // A stored version other than the one the app expects must make the next start replace the
        // file, restoring both the version and the first title.
        db.setVersion(5);
        db.close();
        start().finish();
        db = stored();
        assertEquals(9, db.getVersion());
        assertEquals("Указание на 1 января", firstTitle(db));
    }

    @Test
    public void calendarListsTwelveMonthsAndOpensOne() throws Exception {
        Activity catalog = monthList(start());
        ListView months = catalog.findViewById(R.id.listView);
        assertEquals(12, months.getAdapter().getCount());
        assertEquals("Январь", row(months, 0, R.id.monthName).getText());
        assertEquals("Декабрь", row(months, 11, R.id.monthName).getText());
        // Row 1 is February, and the day list it opens shows the month name in its toolbar.
        assertEquals("Февраль", title(openRow(catalog, 1)));
    }

    @Test
    public void monthListsItsDaysWithHolidaysInRedAndOpensTappedDay() throws Exception {
        Activity catalog = monthList(start());
        Activity days = openRow(catalog, 0);
        ListView list = days.findViewById(R.id.listView);
        assertEquals(31, list.getAdapter().getCount());
        int red = days.getResources().getColor(R.color.text_red_day);
        int black = days.getResources().getColor(R.color.text_black);
        // 4 January 2026 is a Sunday, 7 January a great feast, 5 January a working Monday
        for (int position : new int[]{3, 6, 4}) {
            // Positions are the day minus one; of the three checked, only position 4 (5 January)
            // is a working day, so it alone expects black.
            int colour = position == 4 ? black : red;
            assertEquals(colour, row(list, position, R.id.title).getCurrentTextColor());
            assertEquals(colour, row(list, position, R.id.dayOfWeek).getCurrentTextColor());
            assertEquals(colour, row(list, position, R.id.date).getCurrentTextColor());
        }
        assertEquals("Указание на 5 января", row(list, 4, R.id.title).getText());
        assertEquals("пн", row(list, 4, R.id.dayOfWeek).getText());
        assertEquals("5", row(list, 4, R.id.date).getText());

        // Opening position 4 shows 5 January in both the pager's title and the page HTML.
        Activity pages = openRow(days, 4);
        assertEquals("5 января", title(pages));
        assertTrue(text(page(pages)).contains("<p>5 января</p>"));
    }

    @Test
    public void swipingTurnsToNextDay() throws Exception {
        start();
        Activity pages = pages("days/1216.html").get();
        assertEquals("16 декабря", title(pages));
        assertTrue(text(page(pages)).contains("<p>16 декабря</p>"));
        ViewPager pager = pages.findViewById(R.id.pager);
        // A fake drag to the left by 70% of the pager width is enough to settle on the next page,
        // which the two following checks confirm.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals("17 декабря", title(pages));
        assertTrue(text(page(pages)).contains("<p>17 декабря</p>"));
    }

    @Test
    public void todayAndTomorrowOpenTheirDays() throws Exception {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        StartActivity start = start();
        tap(start, "Сегодня");
        Activity today = next(start);
        // Maps today onto the 365-row table: days 1 to 365 stay the same, while day 366 of a leap
        // year gives (366 - 1) % 365 + 1 = 1.
        String date = dateOfRow((day - 1) % 365 + 1);
        assertEquals(date, title(today));
        assertTrue(text(page(today)).contains(date));
        tap(start, "Завтра");
        // Tomorrow is today plus one, wrapped the same way: day 365 gives 365 % 365 + 1 = 1.
        assertEquals(dateOfRow(day % 365 + 1), title(next(start)));
    }

    @Test
    public void daysPastTheTableWrapToTheStartOfTheYear() throws Exception {
        StartActivity start = start();
        // CALLS_REAL_METHODS keeps every other Calendar static working while only getInstance is
        // stubbed; the try block closes the mock so later tests see the real clock.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            // 31 December 2026 is day 365, the table's last row, so Tomorrow wraps to 1 January.
            clock.when(Calendar::getInstance).thenReturn(new GregorianCalendar(2026, Calendar.DECEMBER, 31));
            tap(start, "Сегодня");
            assertEquals("31 декабря", title(next(start)));
            tap(start, "Завтра");
            assertEquals("1 января", title(next(start)));
            // 2028 is a leap year, so 31 December is day 366 and Today itself wraps to 1 January.
            clock.when(Calendar::getInstance).thenReturn(new GregorianCalendar(2028, Calendar.DECEMBER, 31));
            tap(start, "Сегодня");
            assertEquals("1 января", title(next(start)));
        }
    }

    @Test
    public void upArrowGoesBack() throws Exception {
        Activity catalog = monthList(start());
        Activity days = openRow(catalog, 0);
        Activity pages = openRow(days, 0);
        // Each screen in the chain is checked open, then must be finishing after the up arrow is
        // clicked.
        for (Activity screen : new Activity[]{catalog, days, pages}) {
            assertFalse(screen.isFinishing());
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }
}
