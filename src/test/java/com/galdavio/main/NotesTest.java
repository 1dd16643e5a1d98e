/*
 * Exercises notes attached to a post. PostActivity's notes menu opens a dialog list; its positive
 * button opens a form; and each row opens a popup bar whose children delete, edit or show the
 * note. Each step is checked on screen and, where it changes data, in DatabaseNotes under post id
 * 144.
 */
package com.galdavio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.galdavio.database.DatabaseNotes;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.NoteItem;
import com.galdavio.item.PostItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Notes on a post from the post screen, and the quick-action bar on a note. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Finds the view in either a Dialog or a View, since note rows are views while a shown note is
     * a dialog.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Fills the note form (the latest dialog) and saves it. */
    private static void save(String title, String content) {
        // Always takes the latest dialog, so it must run right after the action that opened the
        // form; the positive button saves.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.editText_addnote_title)).setText(title);
        ((EditText) form.findViewById(R.id.editText_addnote_content)).setText(content);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.idleFor(100);
    }

    /** Opens the note's quick-action bar and taps its item (0 delete, 1 edit, 2 show). */
    private static void quick(View row, int item) {
        // A tap on the row's layout opens the popup, and its content view's children are picked by
        // index. The tests rely on that order.
        row.findViewById(R.id.list_item_note_layout).performClick();
        ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        bar.getChildAt(item).performClick();
        Pump.idleFor(100);
    }

    @Test
    public void noteAddedListedShownEditedDeleted() {
        new DatabasePosts(AppSteps.app()).addPost(new PostItem("144", "Lawn", null, "4", "publish", "<p>Cut it.</p>", "2026-12-16 18:11:00", "#23#"));
        PostActivity post = Robolectric.buildActivity(PostActivity.class,
                new Intent().putExtra("id", "144").putExtra("title", "Lawn")).setup().get();
        DatabaseNotes db = new DatabaseNotes(post);

        shadowOf(post).clickMenuItem(R.id.action_notes);
        AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) notes.findViewById(R.id.recyclerView_dialog);
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save("Mowing", "Every Saturday");
        // One row once the first note is saved.
        assertTrue(Pump.until(() -> list.getChildCount() == 1, 2000));
        View row = list.getChildAt(0);
        assertEquals("Mowing Every Saturday", text(row, R.id.list_item_note_title) + " " + text(row, R.id.list_item_note_content));

        quick(row, 2);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Mowing Every Saturday", text(shown, R.id.shownote_title) + " " + text(shown, R.id.shownote_content));

        // Editing updates the row in place and the stored note, the first one returned by
        // getAllNotes for 144.
        quick(row, 1);
        save("Mowing in May", "Twice a week");
        List<NoteItem> saved = db.getAllNotes("144");
        assertEquals("Mowing in May Twice a week", text(row, R.id.list_item_note_title) + " " + text(row, R.id.list_item_note_content));
        assertEquals("Mowing in May Twice a week", saved.get(0).getTitle() + " " + saved.get(0).getContent());

        // a second note above it; the first edited again; deleting the second leaves the first as edited
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save("Seeds", "In March");
        // The new note takes position 0 and pushes the edited one to 1. The wait also needs the
        // holder at 1 to exist before it is used.
        assertTrue(Pump.until(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null, 2000));
        quick(list.findViewHolderForAdapterPosition(1).itemView, 1);
        save("Mowing in June", "Weekly");
        // Deleting position 0, the newer note, must leave the first note with its latest edit.
        quick(list.findViewHolderForAdapterPosition(0).itemView, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mowing in June Weekly", text(row, R.id.list_item_note_title) + " " + text(row, R.id.list_item_note_content));

        // Deleting the last note empties both the adapter and the database.
        quick(row, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(db.getAllNotes("144").isEmpty());
    }
}
