package ru.veltavan.ukazaniya;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.b.k;
import android.support.v4.b.q;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Entry screen with buttons for the month catalog, today's entry, tomorrow's entry and the about
 * dialog.
 */
public class StartActivity extends android.support.v7.app.c {
    PreceptsDatabase database;
    Toolbar toolbar;
    SharedPreferences preferences;

    public void butCalendarClick(View view){
        startActivity(new Intent(this, CatalogActivity.class));
    }

    public void butTodayClick(View view){
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_YEAR starts at 1 on 1 January and runs to 365, or 366 in a leap year. It is
        // passed as the id without adjustment.
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        String title = PreceptsDatabase.getFileById(day);
        Intent intent = new Intent(this, UkazaniyaActivity.class);
        Bundle bundle = new Bundle();
        // UkazaniyaActivity reads this exact "file_name" key.
        bundle.putString("file_name", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void butTomorrowClick(View view){
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // No wrap to 1 happens here. On 31 December the id is 366, or 367 in a leap year.
        String title = PreceptsDatabase.getFileById(day + 1);
        Intent intent = new Intent(this, UkazaniyaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_name", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        a(toolbar);
        database = new PreceptsDatabase(this);
        try {
            // Only this screen calls openOrCreateDatabase; the other activities only call
            // reopenDatabase. An IOException is logged and startup continues.
            database.openOrCreateDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }



        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_main_screen);
        // Assertions are normally off on Android, so a missing fab fails at the next line with a
        // NullPointerException instead.
        assert fab != null;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                q manager = e();
                AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                aboutDialogFragment.a(manager, "dialog");
            }
        });

        // "mySettings" is a separate file from the default preferences where night_mode and
        // wake_lock are read.
        preferences = getSharedPreferences("mySettings", 0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        switch (id){
            case R.id.menu_item_settings:
                startActivity(new Intent(this, Prefs.class));
                result = true;
                break;
            case R.id.menu_item_about:
                q manager = e();
                AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                aboutDialogFragment.a(manager, "dialog");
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
            database.reopenDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested class, as the fragment framework requires, so the system can recreate the
     * dialog without a StartActivity instance.
     */
    public static class AboutDialogFragment extends k{

        @Override
        public Dialog c(Bundle savedInstanceState) {
            String title = i().getString(R.string.menu_item_about);
            String message = i().getString(R.string.apps_help);
            AlertDialog.Builder builder = new AlertDialog.Builder(h());
            builder.setTitle(title);
            builder.setMessage(message);
            // The positive button opens a link with ACTION_VIEW. The negative button only
            // dismisses the dialog.
            builder.setPositiveButton("Перейти",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.veltavan.ukazaniyaplus"));
                            a(browserIntent);
                        }
                    }
            );
            builder.setNegativeButton("Отмена",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }
            );
            // Back press and an outside touch also dismiss the dialog.
            builder.setCancelable(true);
            return builder.create();
        }
    }
}
