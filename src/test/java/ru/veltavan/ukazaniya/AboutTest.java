/*
 * Robolectric tests that open the About dialog from the start screen, both by its round floating
 * button and by its options menu item, and check its title, message and two buttons. Each test
 * builds the start screen with EntriesTest.start, triggers the dialog, then calls shown, which
 * drains the main looper so the dialog is really displayed before it is inspected. The last test
 * also checks that the positive button starts a view intent with an https link and that the
 * negative button dismisses the dialog without starting anything.
 */
package ru.veltavan.ukazaniya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The About dialog, shown from the start screen's round button and its menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Returns the newest dialog so callers can press its buttons, and fails if that newest dialog
     * is not the About one.
     */
    static AlertDialog shown() {
        // Runs pending main-looper tasks first, because work posted there would otherwise not have
        // run yet and the dialog might not be showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("О программе", shadowOf(dialog).getTitle());
        // Compares against the app's own string resource rather than a literal, so editing the
        // help text does not break this check.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.apps_help), shadowOf(dialog).getMessage());
        assertEquals("Перейти", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Отмена", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        return dialog;
    }

    @Test
    public void roundButtonShowsAboutDialog() {
        StartActivity start = EntriesTest.start();
        start.findViewById(R.id.fab_main_screen).performClick();
        shown();
    }

    @Test
    public void menuItemShowsAboutDialog() {
        StartActivity start = EntriesTest.start();
        shadowOf(start).clickMenuItem(R.id.menu_item_about);
        shown();
    }

    @Test
    public void goOpensTheLinkAndCancelCloses() {
        StartActivity start = EntriesTest.start();
        start.findViewById(R.id.fab_main_screen).performClick();
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started intents instead of launching them; this removes the link
        // intent from that record, which the null check further down relies on.
        Intent link = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https", link.getData().getScheme());

        // A fresh dialog is opened because the first one was used up by the positive button.
        start.findViewById(R.id.fab_main_screen).performClick();
        AlertDialog dialog = shown();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The link intent was already taken from the record above, so null here shows that Cancel
        // started nothing new.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
