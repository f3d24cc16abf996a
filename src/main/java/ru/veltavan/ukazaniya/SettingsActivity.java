package ru.veltavan.ukazaniya;

import android.os.Bundle;
import android.view.MenuItem;

import f3.h_2;

public final class SettingsActivity extends androidx.appcompat.app.c_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (b0() != null) {
            androidx.appcompat.app.a_2 actionBar = b0();
            u2.g_2.b(actionBar);
            actionBar.s(true);
        }
        Q().o().o(android.R.id.content, new h_2()).h();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        u2.g_2.e(item, "item");
        boolean handled;
        // The framework's home/up action-bar item behaves like Back; returning true marks it
        // consumed, so only other items reach the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
