/*
 * Acts as the home screen. Its buttons open the month catalogue or the reading for today or
 * tomorrow. A reading is found by day of year through PreceptsDatabase.getFileById and passed to
 * UkazaniyaActivity in the "file_name" extra. Both the floating button and the about menu item
 * show AboutDialogFragment, whose positive button opens a store page through a view intent. Like
 * the other screens, it closes the database handle in onPause and reopens it in onResume.
 */
package ru.veltavan.ukazaniya;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import android.database.SQLException;
import java.util.Calendar;

public class StartActivity extends AppCompatActivity {
    PreceptsDatabase database;
    Toolbar toolbar;
    SharedPreferences preferences;

    /**
     * The View parameter gives the shape Android needs for a handler named in a layout's onClick
     * attribute.
     */
    public void butCalendarClick(View view){
        startActivity(new Intent(this, CatalogActivity.class));
    }

    public void butTodayClick(View view){
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_YEAR starts at 1 on 1 January and runs to 365, or 366 in a leap year. Ids past
        // the table's 365 wrap round to the start of the year.
        int day = (calendar.get(Calendar.DAY_OF_YEAR) - 1) % 365 + 1;
        // Worked example: 10 February is day 41 in any year, and (41 - 1) % 365 + 1 = 41. In a
        // leap year 31 December is day 366, and (366 - 1) % 365 + 1 = 1.
        String fileName = PreceptsDatabase.getFileById(day);
        Intent intent = new Intent(this, UkazaniyaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_name", fileName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void butTomorrowClick(View view){
        Calendar calendar = Calendar.getInstance();
        // Unlike butTodayClick, nothing is subtracted, so the result is already the next day's id.
        // For example, 5 March of a common year is day 64, and 64 % 365 + 1 = 65. 30 December of a
        // common year is day 364, which gives 365.
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // On 31 December the id wraps round to 1, or to 2 in a leap year.
        String fileName = PreceptsDatabase.getFileById(day % 365 + 1);
        Intent intent = new Intent(this, UkazaniyaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_name", fileName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        database = new PreceptsDatabase(this);
        try {
            // Only this screen calls openOrCreateDatabase; the other activities only call
            // reopenDatabase. An IOException is logged and startup continues. The handle it returns
            // is closed here, as onResume opens the one this screen uses.
            SQLiteDatabase db = database.openOrCreateDatabase();
            // The null check guards the close call in case no handle comes back.
            if (db != null) {
                db.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_main_screen);
        assert fab != null;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same fragment class and the same "dialog" tag as the about menu
                // item, so both paths show the same dialog.
                FragmentManager manager = getSupportFragmentManager();
                AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                aboutDialogFragment.show(manager, "dialog");
            }
        });

        // Reads a private file named "mySettings", not the default shared preferences that the
        // other screens read night_mode and wake_lock from.
        preferences = getSharedPreferences("mySettings", MODE_PRIVATE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu resource, not the menu resource that the other screens use.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        switch (id){
            case R.id.menu_item_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
                break;
            // Shows the same about dialog as the floating button.
            case R.id.menu_item_about:
                FragmentManager manager = getSupportFragmentManager();
                AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                aboutDialogFragment.show(manager, "dialog");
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
        database.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failed reopen only prints the stack trace, and the screen stays usable.
            database.reopenDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The class is static, so Android can recreate it without an outer activity instance. The
     * title and message come from string resources. The positive button opens the store listing
     * through an ACTION_VIEW intent. The negative listener is empty, so that button only dismisses
     * the dialog. The builder marks the dialog as cancelable, so Back also closes it.
     */
    public static class AboutDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.menu_item_about);
            String message = getResources().getString(R.string.apps_help);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Перейти",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.veltavan.ukazaniyaplus"));
                            startActivity(browserIntent);
                        }
                    }
            );
            builder.setNegativeButton("Отмена",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }
            );
            builder.setCancelable(true);
            return builder.create();
        }
    }
}
