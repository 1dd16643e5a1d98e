/*
 * Hosts PostFragment in the post container beside a settings drawer, and adds comments and notes
 * dialogs to the action bar menu. Both dialogs read the post id from the fragment, so they work
 * only once the fragment is in place. Comments show the DatabasePosts cache at once. When online,
 * the server's comments replace the cache and the list is rebuilt from it. Notes live only in
 * DatabaseNotes, and the list reloads after each save. Back closes the drawer first, then lets the
 * fragment handle it, and only then falls through to the default.
 */
package com.galdavio.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galdavio.adapter.AdapterComments;
import com.galdavio.adapter.AdapterNotes;
import com.galdavio.android.R;
import com.galdavio.constant.Constant;
import com.galdavio.database.DatabaseNotes;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.CommentItem;
import com.galdavio.item.NoteItem;
import com.galdavio.library.AppController;
import com.galdavio.library.BackPressedListener;
import com.galdavio.library.FadingActionBarHelper;
import com.galdavio.library.Functions;
import com.galdavio.library.calender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The post screen: PostFragment shows the post of the intent's "id" (or of a shared link's ?p=)
 * under an action bar that fades in as it scrolls; the reading settings are in a side drawer.
 */
public class PostActivity extends ActionBarActivity {

    /**
     * Made on first use by getFadingActionBarHelper and kept for the activity's life, so the
     * fragment and the activity share one helper.
     */
    private FadingActionBarHelper mFadingActionBarHelper;
    private DrawerLayout mDrawer;
    /**
     * Ties the drawer to the home button; syncState and onConfigurationChanged keep its indicator
     * matching the drawer's state.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout_post);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.post_settings_open,
                R.string.post_settings_close);
        mDrawer.addDrawerListener(mDrawerToggle);
        // Inside the drawer a seek bar waits for the touch slop before it takes a drag, and by then
        // the drawer has taken a leftward one as closing; so each bar claims its touch as it starts.
        View.OnTouchListener claim = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event asks, and the parent's refusal to intercept then holds for
                // the rest of that gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the seek bar's own touch
                // handling still runs.
                return false;
            }
        };
        for (int id : new int[]{R.id.seekBarFontSize, R.id.seekBarLineHeight, R.id.seekBarBrightness})
            findViewById(id).setOnTouchListener(claim);
        // The home slot must be enabled for the toggle's indicator to show and be tapped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // PostFragment uses the bar's helper from its onAttach on
        getFadingActionBarHelper();
        // After a recreation the fragment manager restores PostFragment itself, and adding another
        // would put a second one in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.post_container, new PostFragment()).commit();
    }

    public FadingActionBarHelper getFadingActionBarHelper() {
        // Made on first use: a fragment restored with the activity asks for it within super.onCreate.
        if (mFadingActionBarHelper == null) {
            TypedValue primary = new TypedValue();
            // Passing true resolves references, so primary.data holds the colour the helper's bar
            // drawable is built from.
            getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            mFadingActionBarHelper = new FadingActionBarHelper(getSupportActionBar(),
                    new ColorDrawable(primary.data));
        }
        return mFadingActionBarHelper;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // PostFragment keeps this menu and handles share and favourite.
        getMenuInflater().inflate(R.menu.post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap and opens or closes the drawer; nothing else should
        // also handle it.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case R.id.action_comments:
                showComments();
                return true;
            case R.id.action_notes:
                showNotes();
                return true;
        }
        // Items not handled here, such as share and favourite, return false from the superclass
        // and so go on to the fragment's handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog opens before the network request. An offline user, or a failed request, keeps the
     * cached list. The positive button passes the post id to DialogActivity to write a new
     * comment.
     */
    void showComments() {
        final String postId = postId();
        final DatabasePosts db = new DatabasePosts(this);
        final RecyclerView list = (RecyclerView) getLayoutInflater().inflate(R.layout.list_dialog, null);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The cached comments first; online, the server's replace them once they arrive.
        list.setAdapter(new AdapterComments(db.getAllcomment(postId), this, this, postId));
        new AlertDialog.Builder(this)
                .setTitle(R.string.comments_title)
                .setView(list)
                .setNegativeButton(R.string.cansel, null)
                .setPositiveButton(R.string.comments_write, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(PostActivity.this, DialogActivity.class);
                        i.putExtra("position", 5);
                        i.putExtra("post_id", postId);
                        i.putExtra("cmID", "0");
                        startActivity(i);
                    }
                })
                .show();
        // Offline, the method stops after showing the cached comments, and no request is queued.
        if (!Functions.isOnline(getApplicationContext()))
            return;
        // The error listener is null, so a failed request leaves the dialog on the cached
        // comments.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Constant.URL_Post + postId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray comments = response.getJSONObject(Constant.Tag_Post).getJSONArray(Constant.Tag_Comments);
                            // The post's old rows are cleared before the new ones are saved, so
                            // comments gone from the server vanish and the refetched ones are not
                            // stored twice.
                            db.deletePostComment(postId);
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject c = comments.getJSONObject(i);
                                CommentItem item = new CommentItem();
                                item.setId(c.getString(Constant.Tag_Id));
                                item.setName(c.getString(Constant.Tag_Name));
                                item.setDate(c.getString(Constant.Tag_Date));
                                item.setContent(c.getString(Constant.Tag_Content));
                                item.setParent(c.getString(Constant.Tag_Parent));
                                item.setPost_id(postId);
                                db.addComment(item);
                            }
                            // The adapter is rebuilt from the database rather than from the JSON,
                            // so the list keeps the cache's threaded order.
                            list.setAdapter(new AdapterComments(db.getAllcomment(postId), PostActivity.this, PostActivity.this, postId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The list is filled from DatabaseNotes for this post. The add button's listener is set after
     * show because only the shown dialog has its buttons.
     */
    void showNotes() {
        final String postId = postId();
        final RecyclerView list = (RecyclerView) getLayoutInflater().inflate(R.layout.list_dialog, null);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AdapterNotes(new DatabaseNotes(this).getAllNotes(postId), this));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.notes_title)
                .setView(list)
                .setNegativeButton(R.string.cansel, null)
                .setPositiveButton(R.string.notes_add, null)
                .show();
        // Set on the shown dialog so the list stays open behind the new note's form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNote(postId, list);
            }
        });
    }

    /**
     * The form's positive button saves the title and content as typed, with today's date from
     * calender.getJalaliDate. It then rebuilds the given list's adapter from the database so the
     * new note appears in the dialog still open behind it.
     */
    private void addNote(final String postId, final RecyclerView list) {
        View view = getLayoutInflater().inflate(R.layout.activity_addnote, null);
        final EditText title = (EditText) view.findViewById(R.id.editText_addnote_title);
        final EditText content = (EditText) view.findViewById(R.id.editText_addnote_content);
        new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(R.string.cansel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseNotes db = new DatabaseNotes(PostActivity.this);
                        db.addNote(new NoteItem(postId, title.getText().toString(), content.getText().toString(), calender.getJalaliDate(new Date())));
                        list.setAdapter(new AdapterNotes(db.getAllNotes(postId), PostActivity.this));
                    }
                })
                .show();
    }

    /** The post on show: PostFragment's id (the intent's "id" or a shared link's ?p=). */
    private String postId() {
        // This assumes PostFragment is in the container; the menu that calls it is built only
        // after onCreate has added or restored the fragment.
        return ((PostFragment) getSupportFragmentManager().findFragmentById(R.id.post_container)).Sid;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the press before the fragment or the activity sees it.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
            return;
        }
        PostFragment fragment = (PostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.post_container);
        // A fragment with no web chrome client gets no say, and the press goes straight to the
        // default handling.
        if (fragment != null && fragment.webChromeClient != null) {
            ((BackPressedListener) fragment).onBackPressed();
            // The fragment lets go of its web view once it has saved the settings; before that
            // the press left the full-screen video or went back in the web view.
            if (fragment.content != null)
                return;
        }
        // Reached with the drawer closed and the fragment's web view released, or never set up.
        super.onBackPressed();
    }
}
