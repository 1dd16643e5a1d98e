/*
 * Shows the posts of one category, or the user's favourite posts, in a RecyclerView, and loads
 * more pages as the user scrolls. onCreate reads the category id, the favourite flag and the title
 * from the intent extras, sets up the action bar and the list, and starts a GetUrl task. The
 * scroll listener starts further tasks once the last row is fully visible. GetUrl fetches the next
 * page from the network with a Volley request when online, and otherwise reads it from the local
 * post database or loads all favourites. Each page is appended to the shared result list and a
 * freshly wrapped adapter is swapped in, while the count and load fields coordinate the listener
 * with the tasks.
 */
package com.galdavio.main;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.galdavio.adapter.AdapterPosts;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;
import com.galdavio.library.AppController;
import com.galdavio.library.Functions;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import org.json.JSONObject;

public class CategoryActivity extends ActionBarActivity {

    /**
     * Posts of every page loaded so far; each adapter built in GetUrl wraps this same list, so
     * appending a page and swapping in a new adapter shows old and new rows together.
     */
    List<PostItem> result = new ArrayList<>();
    String CategoryId;
    /**
     * Both are written only by the scroll listener: totalitem is the last adapter position and
     * lastitem the last completely visible one.
     */
    int lastitem;
    int totalitem;
    /**
     * Page number sent with the next request or database read, starting at 1; it advances only
     * after a page actually yields posts.
     */
    int count = 1;
    AVLoadingIndicatorView pb;
    RecyclerView rview;
    private RecyclerView.Adapter mAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Starts true so scrolling cannot start a second fetch before the one from onCreate is
     * handled; each handled page sets it back to false.
     */
    Boolean load = true;
    ScaleInAnimationAdapter alphaAdapter;
    /**
     * When true the activity lists the stored favourites instead of a category, and scrolling
     * never loads more.
     */
    Boolean favorite = false;

    String title;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Functions.refreshLocale(getApplicationContext(), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The starting intent must carry extras; getBoolean yields false when "favorite" is
        // absent, so a plain category launch needs only "id" and "title".
        CategoryId = this.getIntent().getExtras().getString("id");
        favorite = this.getIntent().getExtras().getBoolean("favorite");
        title = this.getIntent().getExtras().getString("title");

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }
        actionBar.setTitle(title);

        pb = (AVLoadingIndicatorView) findViewById(R.id.progressBar_category);
        rview = (RecyclerView) findViewById(R.id.recyclerView_category);
        layoutManager = new LinearLayoutManager(this);
        rview.setLayoutManager(layoutManager);
        rview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Example: with 25 items totalitem is 24, so a fetch starts when position 24 is
                // the last fully visible row and load is false; with no items both sides are -1,
                // since the layout manager reports -1 when nothing is visible.
                totalitem = layoutManager.getItemCount() - 1;
                lastitem = layoutManager.findLastCompletelyVisibleItemPosition();

                // load the next page once the last item is fully visible
                if (totalitem == lastitem && !load) {
                    // load is set before the favourite check, so in favourite mode it stays true
                    // and later scroll events start nothing.
                    load = true;
                    if (!favorite) {
                        pb.setVisibility(View.VISIBLE);
                        new GetUrl().execute();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Requests the first page; further pages come only from the scroll listener or a retry
        // toast.
        new GetUrl().execute();
    }

    /**
     * Background task that chooses between three sources: network, stored category posts, or
     * favourites. It has no onPostExecute, so every view change is made in a Volley callback or
     * posted with runOnUiThread, and its parameters and return value are unused.
     */
    public class GetUrl extends AsyncTask<String, String, String> {

        /**
         * Holds the offline page so the posted runnable can read it after doInBackground has moved
         * on.
         */
        List<PostItem> li;
        DatabasePosts db = new DatabasePosts(getApplicationContext());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The network is used only when online and not in favourite mode; every other case
            // reads the local database.
            if (Functions.isOnline(getApplicationContext()) && !favorite) {
                try {
                    // The URL carries the category id and the current page number. The request is
                    // only queued here, so doInBackground returns at once and the listeners below
                    // run later.
                    final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://posts.example/api/get_category_posts/?id=" + CategoryId + "&page=" + Integer.toString(count), null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    YoYo.with(Techniques.Bounce).duration(1000).playOn(rview);
                                    try {
                                        // This local list shadows the task's li field; the parsed
                                        // page is kept only long enough to be appended to result.
                                        List<PostItem> li = Functions.onLineList(response,CategoryActivity.this);
                                        // An empty page leaves count unchanged, so the next scroll
                                        // asks for the same page again.
                                        if (li.size() != 0) {
                                            count++;
                                        }
                                        result.addAll(li);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Adapter chain: AdapterPosts over result, wrapped
                                                // for the material pager, then a scale-in animation
                                                // of 200 ms that plays on every bind rather than
                                                // only the first.
                                                AdapterPosts rv = new AdapterPosts(result, CategoryActivity.this,CategoryActivity.this,true);
                                                mAdapter = new RecyclerViewMaterialAdapter(rv);
                                                alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                                                alphaAdapter.setDuration(200);
                                                alphaAdapter.setFirstOnly(false);
                                                alphaAdapter.notifyDataSetChanged();
                                                // The new adapter is installed for every page, so
                                                // later pages show too; swapAdapter keeps the list
                                                // where the user scrolled.
                                                rview.swapAdapter(alphaAdapter, false);
                                                // Advances count again only while result holds more
                                                // than (count - 1) * 10 posts. Example: after a
                                                // first page of 10 posts count is already 2 and 10 -
                                                // 10 = 0, so it stays 2.
                                                if (result.size() - (count -1)* 10 > 0)   {
                                                    count++;
                                                }
                                            }
                                        });
                                        // These lines run right after the runnable is posted, so
                                        // paging reopens as soon as the response has been handled.
                                        pb.setVisibility(View.GONE);
                                        Log.e("Tab1", "On isOnline onResponse");
                                        load = false;
                                    } catch (Exception e) {
                                        pb.setVisibility(View.GONE);
                                        load = false;
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Tab1", "On isOnline onErrorResponse");

                            // On a network error a card toast offers a retry that starts a new
                            // task for the same page; dismissing it hides the progress bar. load
                            // stays true, so scrolling triggers nothing until a later page
                            // succeeds.
                            final SuperCardToast sc = Functions.ShowToast(CategoryActivity.this,getResources().getString(R.string.error),getResources().getString(R.string.retry));
                            sc.setOnClickWrapper(new OnClickWrapper("tag", new SuperToast.OnClickListener() {
                                @Override
                                public void onClick(View view, Parcelable token) {
                                    new GetUrl().execute();
                                }
                            }));
                            sc.setOnDismissWrapper(new OnDismissWrapper("tag", new SuperToast.OnDismissListener() {
                                @Override
                                public void onDismiss(View view) {
                                    pb.setVisibility(View.GONE);
                                }
                            }));
                        }
                    });

                    // The request goes to the application's shared Volley queue, which sends the
                    // response back through the listeners above.
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                } catch (Exception e) {

                }
            } else {
                if (!favorite) {
                    // The offline path needs at least one stored post for this category, and it
                    // needs CategoryId to be a numeric string because it is parsed as an int.
                    if (db.GetPostCount(Integer.parseInt(CategoryId)) > 0) {
                        try {
                            Log.e("Tab1", "On Not Online");
                            li = new ArrayList<>();

                            // Reads the stored posts for this category and the current page
                            // number.
                            li = Functions.offLineList(CategoryActivity.this,Integer.parseInt(CategoryId),count);

                            // The adapters are built off the UI thread over result before the page
                            // is appended; they see the new posts because they wrap the same list.
                            AdapterPosts rv = new AdapterPosts(result, CategoryActivity.this,CategoryActivity.this,true);
                            mAdapter = new RecyclerViewMaterialAdapter(rv);
                            alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                            alphaAdapter.setDuration(200);
                            alphaAdapter.setFirstOnly(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Offline, the page joins the shown list here, on the UI
                                    // thread; then the page's adapter is installed and the counter
                                    // advanced.
                                    result.addAll(li);
                                    alphaAdapter.notifyDataSetChanged();
                                    rview.swapAdapter(alphaAdapter, false);
                                    pb.setVisibility(View.GONE);
                                    if (li.size() > 0 )   {
                                        count++;
                                    }
                                    // Paging reopens only once at least ten posts are shown.
                                    // Example: with 7 stored posts load stays true, so scrolling
                                    // never asks for a second offline page.
                                    if (result.size() >= 10) {
                                        load = false;
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any failure while reading the stored page is handled on the UI
                            // thread by hiding the progress bar and reopening paging.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb.setVisibility(View.GONE);
                                    load = false;
                                }
                            });
                        }
                    } else {
                        // No stored posts for this category: a network-error toast offers a retry
                        // that starts a new task.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("CAT", "NO POSTS");
                                final SuperCardToast sc = Functions.ShowToast(CategoryActivity.this,getResources().getString(R.string.neterror),getResources().getString(R.string.retry));
                                sc.setOnClickWrapper(new OnClickWrapper("tag", new SuperToast.OnClickListener() {
                                    @Override
                                    public void onClick(View view, Parcelable token) {
                                        new GetUrl().execute();
                                    }
                                }));
                                sc.setOnDismissWrapper(new OnDismissWrapper("tag", new SuperToast.OnDismissListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        pb.setVisibility(View.GONE);
                                    }
                                }));

                            }
                        });
                    }
                } else {
                    if (favorite) {
                        if (db.getFavoritCount() > 0) {
                            // All favourites are loaded at once into their own list rather than
                            // result, so nothing is paged and count is never used.
                            List<PostItem> Fresult = db.getFavoritePosts();
                            AdapterPosts rv = new AdapterPosts(Fresult, CategoryActivity.this,CategoryActivity.this,true);
                            mAdapter = new RecyclerViewMaterialAdapter(rv);
                            alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                            alphaAdapter.setDuration(200);
                            alphaAdapter.setFirstOnly(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alphaAdapter.notifyDataSetChanged();
                                    rview.swapAdapter(alphaAdapter, false);
                                    pb.setVisibility(View.GONE);
                                }

                            });
                        } else {
                            // With no favourites there is nothing to show, so tapping OK or
                            // dismissing the toast closes the activity.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    final SuperCardToast sc = Functions.ShowToast(CategoryActivity.this,getResources().getString(R.string.notFound),getResources().getString(R.string.OK));
                                    sc.setOnClickWrapper(new OnClickWrapper("tag", new SuperToast.OnClickListener() {
                                        @Override
                                        public void onClick(View view, Parcelable token) {
                                            finish();
                                        }
                                    }));
                                    sc.setOnDismissWrapper(new OnDismissWrapper("tag", new SuperToast.OnDismissListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            finish();
                                        }
                                    }));
                                }
                            });
                        }
                    }
                }
            }

            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button, and the event still passes on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
