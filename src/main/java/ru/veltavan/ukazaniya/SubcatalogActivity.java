/*
 * Lists the days of one month. The month name comes from the "month" extra and serves as the
 * toolbar title and as the value of a query on columnMonth. Each result row becomes a map holding
 * the day of the week, the title and a running number shown as the date. Rows whose title
 * PreceptsDatabase.isHoliday accepts are drawn in red across their title, day and date views, with
 * separate night and day shades. A tap turns the shown title into a file name through
 * getFileByTitle and opens UkazaniyaActivity with it.
 */
package ru.veltavan.ukazaniya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import android.database.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubcatalogActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * dayKey, titleKey and dateKey are the map keys. The adapter's from array ties each key to a
     * view id.
     */
    private String dayKey = "day";
    private String titleKey = "title";
    private String dateKey = "dates";
    private ArrayList<HashMap<String, Object>> dayItems;
    String month;
    Toolbar toolbar;
    LinearLayout background;
    TextView selectedTitle;
    boolean nightMode;
    /**
     * Carries the holiday result from the title view to the day and date views of the same row. It
     * is written only when a title is bound.
     */
    boolean redDay;
    PreceptsDatabase database;
    SQLiteDatabase db;
    Menu menu;
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        // Requires the month extra, as CatalogActivity supplies it. Without the extra, getExtras
        // or getString yields nothing and the toolbar and query get no month.
        Bundle bundle = getIntent().getExtras();
        month = bundle.getString("month");
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(month);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        background = (LinearLayout) findViewById(R.id.background);

        database = new PreceptsDatabase(this);
        try {
            // The query below uses db, so this open has to succeed before it runs.
            db = database.reopenDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.listView);

        dayItems = new ArrayList<>();

        // index starts as the text "1" and goes up by one for each row. The first row shows 1, the
        // second shows 2, and so on. The date number is the row's place in the result, not a value
        // read from a column.
        String index = 1 + "";
        // The month is passed as a bound argument. Only the table and column names are joined into
        // the SQL text.
        Cursor dataBaseContentCursor = db.rawQuery("SELECT * FROM " + PreceptsDatabase.tableName +
                " WHERE " + PreceptsDatabase.columnMonth + " = ?", new String[]{String.valueOf(month)});

        while (dataBaseContentCursor.moveToNext()) {
            HashMap<String, Object> item = new HashMap<>();
            String titleValue = dataBaseContentCursor.getString(dataBaseContentCursor
                    .getColumnIndex(PreceptsDatabase.columnDayOfWeek));
            item.put(dayKey, titleValue);
            titleValue = dataBaseContentCursor.getString(dataBaseContentCursor.getColumnIndex(PreceptsDatabase.columnTitle));
            item.put(titleKey, titleValue);
            // The value is stored as an Integer. SimpleAdapter turns it into text before handing
            // it to setViewText, so the date view still goes through the recolouring below.
            item.put(dateKey, Integer.parseInt(index));
            index = Integer.toString(Integer.parseInt(index) + 1);
            dayItems.add(item);
        }
        dataBaseContentCursor.close();
        // onResume opens the handle again for this screen.
        db.close();

        DayAdapter adapter;
        nightMode = preferences.getBoolean("night_mode", false);
        if(nightMode){
            background.setBackgroundColor(getResources().getColor(R.color.text_black));
            // SimpleAdapter binds the views in the order of the to array: title, then dayOfWeek,
            // then date. That order lets setViewText decide redDay on the title before the other
            // two views of the row read it. Reordering these arrays would colour the day and date
            // using the previous row's result.
            adapter = new DayAdapter(this, dayItems, R.layout.item_subcatalog_night,
                    new String[]{titleKey, dayKey, dateKey}, new int[]{R.id.title, R.id.dayOfWeek, R.id.date});
        } else {
            background.setBackgroundColor(getResources().getColor(R.color.light_grey));
            adapter = new DayAdapter(this, dayItems, R.layout.item_subcatalog_day,
                    new String[]{titleKey, dayKey, dateKey}, new int[]{R.id.title, R.id.dayOfWeek, R.id.date});
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the title from the tapped row's view. getFileByTitle then maps that text
                // to the file name sent in the "file_name" extra.
                selectedTitle = (TextView) view.findViewById(R.id.title);
                String title = selectedTitle.getText().toString();
                String fileName = PreceptsDatabase.getFileByTitle(title);
                Intent intent = new Intent();
                intent.setClass(SubcatalogActivity.this, UkazaniyaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Stores the menu and inflates the same menu resource as CatalogActivity, handled by the
        // same settings and Up cases below.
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
        super.onPause();
        // onCreate closes its own db handle after building the list. This closes through the
        // helper each time the screen leaves the foreground.
        database.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Replaces the db field with the freshly reopened handle.
            db = database.reopenDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extends SimpleAdapter's text binding with holiday colouring. It reads the outer nightMode
     * field and shares the redDay field across the three views of one row.
     */
    class DayAdapter extends SimpleAdapter {

        public DayAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public void setViewText(TextView v, String text) {
            super.setViewText(v, text);

            // The title view decides redDay, which the row's day and date views then reuse
            if (v.getId() == R.id.title) {
                // Example: a holiday title gets text_red_day in day mode or text_red_night in
                // night mode, and redDay becomes true for its day and date. Any other title gets
                // black or white text and resets redDay to false.
                if (PreceptsDatabase.isHoliday(text)) {
                    if(nightMode){
                        v.setTextColor(getResources().getColor(R.color.text_red_night));
                    } else{
                        v.setTextColor(getResources().getColor(R.color.text_red_day));
                    }
                    redDay = true;
                } else {
                    if(nightMode){
                        v.setTextColor(getResources().getColor(R.color.text_white));
                    } else{
                        v.setTextColor(getResources().getColor(R.color.text_black));
                    }
                    redDay = false;
                }
            }

            // The day view runs after the title view of the same row and reuses the redDay value
            // it set.
            if (v.getId() == R.id.dayOfWeek) {
                if (redDay) {
                    if(nightMode){
                        v.setTextColor(getResources().getColor(R.color.text_red_night));
                    } else{
                        v.setTextColor(getResources().getColor(R.color.text_red_day));
                    }
                } else {
                    if(nightMode){
                        v.setTextColor(getResources().getColor(R.color.text_white));
                    } else{
                        v.setTextColor(getResources().getColor(R.color.text_black));
                    }
                }
            }

            // The date view is bound last and follows the same redDay rule as the day view.
            if (v.getId() == R.id.date) {
                if (redDay) {
                    if(nightMode){
                        v.setTextColor(getResources().getColor(R.color.text_red_night));
                    } else{
                        v.setTextColor(getResources().getColor(R.color.text_red_day));
                    }
                } else {
                    if(nightMode){
                        v.setTextColor(getResources().getColor(R.color.text_white));
                    } else{
                        v.setTextColor(getResources().getColor(R.color.text_black));
                    }
                }
            }

        }

    }
}
