/*
 * Shows the list of months. onCreate opens the database handle, takes the month names from the
 * static PreceptsDatabase.getMonths, closes the handle again and wraps each name in a one-entry
 * map for a SimpleAdapter subclass. Tapping a row starts SubcatalogActivity with that month name
 * in the "month" extra. The night_mode preference chooses the background, the row layout and the
 * text colour. The handle is closed in onPause and reopened in onResume, so it is open only while
 * this screen is in front.
 */
package ru.veltavan.ukazaniya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class CatalogActivity extends AppCompatActivity {
    private ListView listView;
    private String monthKey = "month";
    /**
     * Holds one map per month, each with only the name under monthKey, in the same order as
     * months.
     */
    private ArrayList<HashMap<String, Object>> monthItems;
    private String[] months;
    Toolbar toolbar;
    LinearLayout background;
    Menu menu;
    PreceptsDatabase database;
    SharedPreferences preferences;
    boolean nightMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        background = (LinearLayout) findViewById(R.id.background);
        database = new PreceptsDatabase(this);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        listView = (ListView) findViewById(R.id.listView);

        // A failed open only prints the stack trace, and onCreate carries on to build the list.
        try {
            database.reopenDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        months = PreceptsDatabase.getMonths();
        // onResume opens the handle again for this screen.
        database.close();

        monthItems = new ArrayList<>();

        // Row i holds months[i]. The click handler looks the month up by position, so this loop
        // must keep the order of the array.
        for (int i = 0; i < months.length; i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put(monthKey, months[i]);
            monthItems.add(item);
        }

        MonthAdapter adapter;
        // Night mode is read only here, so a settings change shows after this activity is
        // recreated, not on return to it.
        nightMode = preferences.getBoolean("night_mode", false);
        if(nightMode){
            background.setBackgroundColor(getResources().getColor(R.color.text_black));
            // The from and to arrays bind the monthKey value to the monthName view. Both layouts
            // are built with the same view id, so only the layout and colours differ between the
            // modes.
            adapter = new MonthAdapter(this, monthItems, R.layout.item_catalog_night,
                    new String[]{monthKey}, new int[]{R.id.monthName});
        } else {
            background.setBackgroundColor(getResources().getColor(R.color.light_grey));
            adapter = new MonthAdapter(this, monthItems, R.layout.item_catalog_day,
                    new String[]{monthKey}, new int[]{R.id.monthName});
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes months directly, because monthItems was built in the same
                // order. SubcatalogActivity uses this name as its toolbar title and as its query
                // value.
                String month = months[position];
                Intent intent = new Intent();
                intent.setClass(CatalogActivity.this, SubcatalogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("month", month);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Keeps the inflated menu in a field. Returning true lets the menu be shown.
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
                // The Up arrow enabled in onCreate acts like Back and returns to whatever screen
                // came before.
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
        // Paired with onResume, so the handle is released each time the screen leaves the
        // foreground.
        database.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            database.reopenDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * SimpleAdapter sets the text first, and then this class recolours the month name to match the
     * outer nightMode field. onCreate sets nightMode before setAdapter, so the first rows drawn
     * already use the right colour.
     */
    class MonthAdapter extends SimpleAdapter {

        public MonthAdapter(Context context, List<? extends Map<String, ?>> data,
                            int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public void setViewText(TextView v, String text) {
            super.setViewText(v, text);

            // Other text views in the row keep the colours from their layout.
            if (v.getId() == R.id.monthName) {
                if(nightMode){
                    v.setTextColor(getResources().getColor(R.color.text_white));
                } else{
                    v.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

        }
    }
}
