/*
 * Shows stored notes as cards in a RecyclerView, and each card opens a pop-up action bar with
 * delete, edit and show actions. The constructor writes the list and the Context into static
 * fields that every holder reads, so an adapter must exist before its first holder is built. A tap
 * on the card shows the bar anchored at the id view, and the chosen action id (100, 200 or 300)
 * picks delete, an edit dialog or a read-only dialog. Delete and edit both reach DatabaseNotes
 * through the id view's text, then change the shared list so the cards and the list stay in step.
 */
package com.galdavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.galdavio.android.R;
import com.galdavio.database.DatabaseNotes;
import com.galdavio.item.NoteItem;
import com.galdavio.library.calender;

import java.util.Date;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * This Class is adapter for draw Notes on Note List
 */
public class AdapterNotes extends RecyclerView.Adapter<AdapterNotes.noteViewHolder> {
    /**
     * The list is static, so every constructor call replaces it for all instances, and holders
     * write into it directly from the edit dialog.
     */
    private static List<NoteItem> item;
    /**
     * Holders read this at construction and cast it to Activity in showNote and editNote, so it
     * must be an Activity context.
     */
    public static Context context;

    public AdapterNotes(final List<NoteItem> contents, Context con) {
        this.item = contents;
        this.context = con;
    }

    @Override
    public int getItemCount() {
        return this.item.size();
    }

    @Override
    public void onBindViewHolder(noteViewHolder holder, final int position) {
        // Set text to the views
        NoteItem ni = item.get(position);
        // The id view's text is the only link from a card back to its database row, for delete,
        // edit and save alike.
        holder.id.setText(ni.id);
        holder.title.setText(ni.Title);
        holder.content.setText(ni.Content);
        holder.date.setText(ni.Date);
    }

    @Override
    public noteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_note, parent, false);
        noteViewHolder viewHolder = new noteViewHolder(view);
        return viewHolder;
    }

    /**
     * This Class is used for controling views inside cards
     */
    public static class noteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView id;
        protected TextView title;
        protected TextView date;
        protected TextView content;
        /**
         * Field initialisers run before the constructor body, so this reads the static context as
         * soon as a holder is created.
         */
        final QuickAction mQuickAction = new QuickAction(context);
        protected LinearLayout layout;
        View lv;

        public noteViewHolder(View v) {
            super(v);
            // controling views inside cards
            lv = v;
            // The font is loaded from assets once per holder, and only the date view uses it.
            Typeface tf = Typeface.createFromAsset(AdapterNotes.context.getAssets(), "font/Droidnaskh.TTF");
            id = (TextView) v.findViewById(R.id.list_item_note_id);
            title = (TextView) v.findViewById(R.id.list_item_note_title);
            date = (TextView) v.findViewById(R.id.list_item_note_date);
            content = (TextView) v.findViewById(R.id.list_item_note_content);
            layout = (LinearLayout) v.findViewById(R.id.list_item_note_layout);
            date.setTypeface(tf);
            layout.setClickable(true);
            // Taps on the card layout reach onClick below, which shows the action bar.
            layout.setOnClickListener(this);

            // build the items of the quick action bar shown on click
            ActionItem deleteItem = new ActionItem(100, content.getResources().getString(R.string.delete), context.getResources().getDrawable(R.drawable.ic_img_delete));
            // The numbers 100, 200 and 300 are the action ids matched in the switch below, so an
            // id changed here must also change there.
            ActionItem editItem = new ActionItem(200, content.getResources().getString(R.string.edit), context.getResources().getDrawable(R.drawable.ic_img_edit));
            ActionItem showItem = new ActionItem(300, content.getResources().getString(R.string.show), context.getResources().getDrawable(R.drawable.ic_img_show));
            mQuickAction.addActionItem(deleteItem);
            mQuickAction.addActionItem(editItem);
            mQuickAction.addActionItem(showItem);

            //setup the action item click listener
            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {

                    // The switch tests the action id, not the position, so the order of items in
                    // the bar does not affect which action runs.
                    switch (actionId) {
                        case 100:
                            // remove note from database and view
                            DatabaseNotes db = new DatabaseNotes(context);
                            // The database row is found by the text of the hidden id view, so
                            // onBindViewHolder must always fill that view. The entry leaves the
                            // list too; its rotated view is not reused for another note.
                            db.removeNote(id.getText().toString());
                            // The animation targets the card root while removeAt runs at once, so
                            // the row leaves the list as the card rotates away.
                            YoYo.with(Techniques.RotateOutDownRight)
                                    .duration(1000)
                                    .playOn(v);
                            setIsRecyclable(false);
                            ((AdapterNotes) ((RecyclerView) lv.getParent()).getAdapter()).removeAt(getAdapterPosition());
                            break;
                        case 200:
                            editNote();
                            break;
                        case 300:
                            showNote();
                    }
                }
            });
        }

        /**
         * The dialog is filled from the card's current view texts, not from the list entry, so it
         * shows the result of an earlier edit on this card.
         */
        public void showNote() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            // The cast fails unless the static context is an Activity.
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            // The view is inflated with no parent because the dialog supplies its own container
            // through setView.
            View dialogView = inflater.inflate(R.layout.show_notes, null);
            dialogBuilder.setView(dialogView);
            TextView Scontent = (TextView) dialogView.findViewById(R.id.shownote_content);
            TextView Sdate = (TextView) dialogView.findViewById(R.id.shownote_date);
            TextView Stitle = (TextView) dialogView.findViewById(R.id.shownote_title);
            Scontent.setText(content.getText().toString());
            Sdate.setText(date.getText().toString());
            Stitle.setText(title.getText().toString());

            // The dialog has only a cancel button, which just dismisses it.
            dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cansel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

        }

        /**
         * The fields are prefilled from the card, and saving writes a new title, content and date
         * to the row keyed by the id view's text.
         */
        public void editNote() {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.activity_addnote, null);
            dialogBuilder.setView(dialogView);
            final EditText eTitle = (EditText) dialogView.findViewById(R.id.editText_addnote_title);
            final EditText eContent = (EditText) dialogView.findViewById(R.id.editText_addnote_content);
            eTitle.setText(title.getText().toString());
            eContent.setText(content.getText().toString());
            // The saved date is the Jalali conversion of the current time.
            Date date1 = new Date();
            // The date is taken when the dialog opens, not when save is pressed, so a dialog left
            // open saves the opening time.
            final String edate = calender.getJalaliDate(date1);
            // Add cansel action listener
            dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cansel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Cancel leaves the database and the card untouched; only this button writes.
            dialogBuilder.setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseNotes db = new DatabaseNotes(context);
                    // The item is built with a null id and then given the card's id text, so
                    // updateNote targets the existing row instead of a new one.
                    NoteItem ni = new NoteItem(null, eTitle.getText().toString(), eContent.getText().toString(), edate);
                    ni.setId(id.getText().toString());
                    db.updateNote(ni);
                    // The database helper is closed right after the single update it was opened
                    // for.
                    db.close();
                    // The card is updated by hand after saving, and the list entry too, so a
                    // later rebind shows the edit.
                    item.set(getAdapterPosition(), ni);
                    title.setText(eTitle.getText().toString());
                    content.setText(eContent.getText().toString());
                    date.setText(edate);
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();


        }

        /**
         * The bar is anchored at the id view, so it pops up next to that view on the tapped card.
         */
        @Override
        public void onClick(View v) {
            // on cilck action show quick action bar
            mQuickAction.show(id);
        }
    }

    /**
     * Removes a note from the list
     *
     * @param position position of the note in the list
     */
    public void removeAt(int position) {
        // The entry is removed from the shared static list first, so the counts given to the
        // notify calls already reflect the removal.
        item.remove(position);
        notifyItemRemoved(position);
        // The rows from the removed position onward rebind to their new positions; for example,
        // removing index 1 of 5 leaves 4 entries and marks rows from 1 onward as changed.
        notifyItemRangeChanged(position, item.size());
    }

}
