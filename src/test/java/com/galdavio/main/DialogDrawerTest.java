/*
 * Checks the three information screens reached from the main screen's drawer. Each row tap must
 * start DialogActivity, whose title and content views are then read. Help and Contact us show
 * fixed strings. About loads page 17 from the site, and while get_page fails it shows the error
 * string instead.
 */
package com.galdavio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galdavio.AppSteps;
import com.galdavio.Pump;
import com.galdavio.android.R;
import com.galdavio.stub.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawer rows 2, 3 and 4 open DialogActivity with Help, Contact us and About. */
@RunWith(RobolectricTestRunner.class)
public class DialogDrawerTest {

    private static String text(DialogActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the drawer row's title and opens the screen it asks for. */
    private static DialogActivity open(RecyclerView drawer, int row) {
        // Clicks the title view inside the row, not the row itself. The row is found by adapter
        // position, so it must already be laid out. The started Intent is taken from the
        // application's shadow, checked to name DialogActivity, and replayed into a new activity.
        drawer.findViewHolderForAdapterPosition(row).itemView.findViewById(com.wang.avi.R.id.title).performClick();
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(DialogActivity.class, in).setup().get();
    }

    @Test
    public void drawerRowsShowHelpContactAndAbout() {
        SiteServer server = AppSteps.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);

        DialogActivity help = open(drawer, 2);
        assertEquals("Help " + help.getString(R.string.dialog_help), text(help, R.id.text_dialog_title) + " " + text(help, R.id.text_dialog_content));
        DialogActivity contact = open(drawer, 3);
        assertEquals("Contact us " + contact.getString(R.string.dialog_contact), text(contact, R.id.text_dialog_title) + " " + text(contact, R.id.text_dialog_content));

        DialogActivity about = open(drawer, 4);
        // About has no fixed text: its content comes from the site. The test waits for the content
        // first, then checks that the progress view is gone and that exactly one get_page request
        // for 17 was made.
        assertTrue(Pump.until(() -> text(about, R.id.text_dialog_content).startsWith("We are a small group of gardeners"), 5000));
        assertEquals("About", text(about, R.id.text_dialog_title));
        assertEquals(View.GONE, about.findViewById(R.id.progress_dialog).getVisibility());
        assertEquals(1, AppSteps.count(server, "get_page/?id=17"));

        // the page cannot be had: the error string
        server.fail("get_page");
        // A new About screen is opened after the failure is set, so its load meets the failing
        // get_page.
        DialogActivity failed = open(drawer, 4);
        assertTrue(Pump.until(() -> text(failed, R.id.text_dialog_content).equals(failed.getString(R.string.error)), 5000));
    }
}
