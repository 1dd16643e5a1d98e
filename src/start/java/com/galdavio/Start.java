/*
 * Builds MainActivity with the SiteServer ready, then drives the main looper until loading ends
 * either way. It prints the retry text, or else the tab titles and the post titles of the current
 * tab. Exits with 0 or 1 from the JUnit result, so it runs as a plain program.
 */
package com.galdavio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdavio.android.R;
import com.galdavio.main.MainActivity;
import com.galdavio.stub.SiteServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start (README): the stand-in site server, then the launcher activity under Robolectric; runs
 * the main looper until the pager or the error panel shows and prints what the screen shows. Not a
 * test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore runs the one method, and wasSuccessful picks the process exit code.
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        // The server is obtained before the activity is built, since setup starts the loading.
        SiteServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.Splash_layout);
        View error = activity.findViewById(R.id.ErrroView_layout);
        // Bounded at 600 rounds of 50 ms of looper clock, which is 30 s of app time, plus a 20 ms
        // real sleep each round for Volley's worker threads.
        for (int i = 0; i < 600 && splash.getVisibility() == View.VISIBLE
                && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A splash still showing means the error panel came up or the rounds ran out; both print
        // the retry button's text.
        if (splash.getVisibility() == View.VISIBLE) {
            System.out.println("Error panel: " + ((TextView) activity.findViewById(R.id.BtnRetry)).getText());
            return;
        }
        ViewPager pager = activity.getMaterialViewPager().getViewPager();
        System.out.println("Tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println((i == pager.getCurrentItem() ? " > " : "   ") + pager.getAdapter().getPageTitle(i));
        }
        System.out.println("Posts in the tab \"" + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + "\":");
        // The current page's fragment is asked from the adapter by position, and its view is
        // searched for titles.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        printTitles(tab.getView());
    }

    /**
     * Walks the tree depth first in child order and prints each title view's text. A title view's
     * own children are not searched, and only rows attached to the list appear.
     */
    private static void printTitles(View view) {
        if (view.getId() == R.id.ListItem_title) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTitles(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
