/*
 * Drives the post screen's comments end to end under Robolectric. A post is stored locally and
 * PostActivity is opened on it. The comments menu item then opens a dialog, whose list is checked
 * for thread order and reply indentation. Replies and new comments go through DialogActivity,
 * built from the Intent the post screen records, and each test inspects what SiteServer received.
 * The second test opens the comments twice and goes offline after the first load, so the second
 * showing must come from what the first round stored.
 */
package com.galdavio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdavio.AppSteps;
import com.galdavio.Pump;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;
import com.galdavio.stub.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A post's comments, threaded, from the post screen; a reply through DialogActivity. */
@RunWith(RobolectricTestRunner.class)
public class CommentThreadTest {

    /**
     * Stores the post in the local database before the activity is built, so PostActivity finds it
     * by the "id" extra; the same id then appears in the server's get_post request.
     */
    private static PostActivity openPost(String id) {
        new DatabasePosts(AppSteps.app()).addPost(new PostItem(id, "Lawn", null, "5", "publish", "<p>Cut it.</p>", "2026-12-16 18:11:00", "#23#"));
        return Robolectric.buildActivity(PostActivity.class,
                new Intent().putExtra("id", id).putExtra("title", "Lawn")).setup().get();
    }

    /**
     * Types into the three form fields and presses OK without waiting. Callers check the result
     * themselves: right away for a form error, or through Pump.until for a send over the network.
     */
    private static void fill(DialogActivity f, String name, String email, String content) {
        ((EditText) f.findViewById(R.id.edit_send_name)).setText(name);
        ((EditText) f.findViewById(R.id.edit_send_email)).setText(email);
        ((EditText) f.findViewById(R.id.edit_send_content)).setText(content);
        f.findViewById(R.id.button_dialog_ok).performClick();
    }

    @Test
    public void commentsThreadedAndReplySent() {
        SiteServer server = AppSteps.server();
        PostActivity post = openPost("144");
        shadowOf(post).clickMenuItem(R.id.action_comments);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_dialog);
        // Both conditions must hold within the 5000 limit: one get_post request for this post and
        // four rows in the adapter. Checking the request count alone could pass before the list is
        // filled.
        assertTrue(Pump.until(() -> AppSteps.count(server, "get_post/?id=144") == 1 && list.getAdapter().getItemCount() == 4, 5000));
        // 503 answers 502 and 504 answers 503: each right under its parent, replies without a top
        // margin; 505 is held by the site
        List<String> rows = new ArrayList<>();
        List<View> cards = new ArrayList<>();
        // Binds each position into a fresh holder instead of reading the RecyclerView's children,
        // so every row is checked whether or not it was laid out. Each entry reads id:topMargin;
        // for example, "503:0" for a reply.
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            View card = row.itemView.findViewById(R.id.card_view);
            cards.add(card);
            rows.add(((TextView) card.findViewById(R.id.List_item_comment_id)).getText() + ":"
                    + ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).topMargin);
        }
        // The first card's margin serves as the top-level margin instead of a fixed number, so the
        // check holds whatever the layout's dimension is; it only has to be positive.
        int top = ((ViewGroup.MarginLayoutParams) cards.get(0).getLayoutParams()).topMargin;
        assertTrue(top > 0);
        assertEquals(Arrays.asList("501:" + top, "502:" + top, "503:0", "504:0"), rows);

        // Reply is tapped on the third row, comment 503, so the comment sent below must carry 503
        // as its parent.
        cards.get(2).findViewById(R.id.List_item_comment_reply).performClick();
        DialogActivity reply = Robolectric.buildActivity(DialogActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        EditText email = (EditText) reply.findViewById(R.id.edit_send_email);
        // A single space as email must be refused on the form itself. The field gets an error, the
        // progress bar stays gone and nothing reaches the server.
        fill(reply, "Sara", " ", "Twice a week in May?");
        assertNotNull(email.getError());
        assertEquals(View.GONE, reply.findViewById(R.id.progressBar1).getVisibility());
        assertTrue(server.comments().isEmpty());

        // The ampersand in the content must reach the server intact, as the comparison of the sent
        // fields below checks.
        fill(reply, "Sara", "sara@mail.example", "Twice a week in May? & more");
        // The reply activity finishing marks a successful send; only after that is the first
        // recorded comment read.
        assertTrue(Pump.until(reply::isFinishing, 5000));
        Map<String, String> sent = server.comments().get(0);
        assertEquals(Arrays.asList("144", "503", "Twice a week in May? & more", "Sara", "sara@mail.example"),
                Arrays.asList(sent.get("post_id"), sent.get("parent"), sent.get("content"), sent.get("name"), sent.get("email")));
        // the name and email travel in the request's body, not its address
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("sara@mail.example")));
        assertEquals(reply.getString(R.string.sendComment), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsCachedAndFailedSendKeepsForm() {
        SiteServer server = AppSteps.server();
        PostActivity post = openPost("118");
        AlertDialog comments = null;
        // Round one loads online, then goes offline; round two must still reach three rows. The
        // single get_post count after the loop shows that the second list was built without a
        // request.
        for (int round = 0; round < 2; round++) {
            // online the server's comments are cached; offline the cached ones are shown
            if (comments != null)
                comments.dismiss();
            shadowOf(post).clickMenuItem(R.id.action_comments);
            comments = (AlertDialog) ShadowDialog.getLatestDialog();
            RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView_dialog);
            assertTrue(Pump.until(() -> list.getAdapter().getItemCount() == 3, 5000));
            AppSteps.offline();
        }
        assertEquals(1, AppSteps.count(server, "get_post/?id=118"));

        // a new comment from the list's button; the site fails it
        comments.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click start the form activity before its Intent is read.
        Pump.idleFor(100);
        Intent in = shadowOf(post).getNextStartedActivity();
        // A new top-level comment is sent to DialogActivity with cmID "0", where a reply carries
        // its parent's id.
        assertEquals("118 0", in.getStringExtra("post_id") + " " + in.getStringExtra("cmID"));
        // Back online, but with submit_comment set to fail, so the send reaches the server and the
        // error path runs.
        AppSteps.online();
        server.fail("submit_comment");
        DialogActivity f = Robolectric.buildActivity(DialogActivity.class, in).setup().get();
        fill(f, "Sara", "sara@mail.example", "Hello");
        assertTrue(Pump.until(() -> f.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // On failure the form stays open with its progress bar hidden, so what was typed is kept
        // for another try.
        assertFalse(f.isFinishing());
        assertEquals(View.GONE, f.findViewById(R.id.progressBar1).getVisibility());
    }
}
