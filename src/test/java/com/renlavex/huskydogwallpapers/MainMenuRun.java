/*
 * Starts the main menu as the launcher would and prints its whole view tree to standard output,
 * one view a line, indented two spaces for each level. It asserts nothing: its only result is the
 * printout.
 */
package com.renlavex.huskydogwallpapers;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavex.huskydogwallpapers.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Opens the main menu as the launcher does and prints its view tree. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRun {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of a real 100 ms sleep followed by one second of main-looper time, so
        // background threads get time and posts delayed up to about twenty seconds have run before
        // the tree is printed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Each line shows the class name, then the id's entry name, the text of a TextView and
     * "(hidden)" for views that are not visible.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry, such as one made at runtime, throws here and is simply
            // left off the line.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        System.out.println(line);
        // Children are printed after their parent with a deeper indent, so the output follows the
        // tree depth first.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
