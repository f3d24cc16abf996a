/*
 * Launches the app through the package manager's launcher intent, as a device would, and checks
 * that the screen it reaches has the toolbar title Указания, the About floating button, and
 * exactly the buttons Календарь, Сегодня and Завтра in layout order. collectButtons walks the view
 * tree depth first to gather button labels, and the outcome is also printed to standard output.
 */
package ru.veltavan.ukazaniya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /** Starts the app from the manifest's launcher activity, as the README's start command does. */
    @Test
    public void launcherActivityShowsStartScreen() throws Exception {
        // Resolves the launcher activity from the manifest; if the package declares none, this is
        // null and the next statement fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.veltavan.ukazaniya");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        View fab = activity.findViewById(R.id.fab_main_screen);
        assertNotNull(fab);
        assertEquals("Указания", toolbar.getTitle());
        StringBuilder buttons = new StringBuilder();
        collectButtons(activity.getWindow().getDecorView(), buttons);
        // Labels are joined with a space after each in tree order, and trim removes the trailing
        // one.
        assertEquals("Календарь Сегодня Завтра", buttons.toString().trim());
        System.out.println("Started " + activity.getClass().getName() + ": toolbar \"" + toolbar.getTitle()
                + "\", buttons " + buttons.toString().trim() + ", About button shown: " + fab.isShown());
    }

    /**
     * Stops at a Button without descending into it and walks only ViewGroups, so views that are
     * not Button subclasses add nothing to the label list.
     */
    private static void collectButtons(View view, StringBuilder out) {
        if (view instanceof Button) {
            out.append(((Button) view).getText()).append(' ');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), out);
            }
        }
    }
}
