/*
 * Pages through all 365 readings, one PreceptFragment per pager position. onCreate finds the row
 * whose file column matches the "file_name" extra and opens the pager at that row's id minus one.
 * Page p therefore stands for the row with _id p + 1. Each page change reads that row's date
 * column into the toolbar title, so the database handle stays open from onCreate to onDestroy. The
 * wake_lock preference keeps the screen on while this activity is resumed.
 */
package ru.veltavan.ukazaniya;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import android.database.SQLException;

public class UkazaniyaActivity extends AppCompatActivity {
    ViewPager pager;
    PagerAdapter pagerAdapter;
    Toolbar toolbar;
    int currentPage;
    PreceptsDatabase database;
    SharedPreferences preferences;
    boolean nightMode;
    private SQLiteDatabase db;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ukazaniya);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        nightMode = preferences.getBoolean("night_mode", false);

        database = new PreceptsDatabase(this);
        try {
            db = database.reopenDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        String fileName = bundle.getString("file_name");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The first title comes from getDateByFile, because the page listener is not yet attached
        // for the starting page.
        toolbar.setTitle(PreceptsDatabase.getDateByFile(fileName));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requires fileName to match a row. The cursor is moved once and read without checking
        // that a row exists.
        Cursor dataBaseContentCursor = db.rawQuery("SELECT * FROM " + PreceptsDatabase.tableName +
                " WHERE file = ?", new String[]{String.valueOf(fileName)});
        dataBaseContentCursor.moveToNext();
        // Row ids start at 1 and pager positions start at 0. A file stored in row 42 opens page
        // 41.
        currentPage = dataBaseContentCursor.getInt(dataBaseContentCursor.getColumnIndex(PreceptsDatabase.columnRowId));
        dataBaseContentCursor.close();

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PagesAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The listener is added only after this jump, so onPageSelected does not run for the
        // starting page. The title set above covers that page.
        pager.setCurrentItem(currentPage - 1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the page back to a row id. Page 0 reads _id 1, and page 364 reads _id
                // 365.
                currentPage = pager.getCurrentItem();
                Cursor cursor = db.rawQuery("SELECT * FROM " + PreceptsDatabase.tableName + " WHERE _id = " +
                        Integer.toString(currentPage + 1), null);
                cursor.moveToNext();
                String titleDisplay = cursor.getString(cursor.getColumnIndex(PreceptsDatabase.columnDate));
                toolbar.setTitle(titleDisplay);
                cursor.close();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_item_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
                break;
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Nothing is closed here, because onPageSelected still queries db when the user returns
        // and onResume does not reopen it.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so a wake_lock change in the settings takes effect on return.
        if (preferences.getBoolean("wake_lock", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the handle that was opened once in onCreate and used for every page change.
        db.close();
    }

    /**
     * FragmentStatePagerAdapter creates a new PreceptFragment from the position each time a page
     * is needed. It keeps only saved state for pages that have gone out of range.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PreceptFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The 365 pages match row ids 1 to 365, the same range that StartActivity wraps day
            // numbers into.
            return 365;
        }
    }
}
