/*
 * Shows a paged list of posts for one category in a RecyclerView, filling it from local storage
 * through Functions.offLineList and, when the database has no posts for a page, from a JSON web
 * API. Every source writes into the shared result list, and each load builds a fresh
 * RecyclerViewMaterialAdapter around that list, wraps it in a ScaleInAnimationAdapter and sets or
 * swaps it into the view. count holds the next page number and load blocks new page loads while
 * one is running. The scroll listener starts GetUrl for the next page only when the last row is
 * fully visible and load is false. The first GetUrl run loads page one from storage and then, when
 * online, calls onRefresh, which puts page one from the server in place of the first ten entries;
 * pull-to-refresh does the same.
 */
package com.galdavio.tabs;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baoyz.widget.PullRefreshLayout;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.galdavio.adapter.AdapterPosts;
import com.galdavio.android.R;
import com.galdavio.constant.Constant;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;
import com.galdavio.library.AppController;
import com.galdavio.library.Functions;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import org.json.JSONObject;

public class tab1 extends Fragment {
    View v;
    /**
     * Filled on each scroll state change: the index of the last adapter item and the last fully
     * visible position.
     */
    int totalitem, lastitem;
    AVLoadingIndicatorView cp;
    private RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;
    PullRefreshLayout layout;
    ScaleInAnimationAdapter alphaAdapter;
    /**
     * Next page number to load; 1 means the first load, which takes a separate path in GetUrl.
     */
    int count = 1;
    /**
     * Starts true so a scroll cannot start a page load before the first GetUrl run has cleared it.
     */
    Boolean load = true;
    /**
     * Last page fetched; written on the background thread or in a response callback and read in
     * runnables posted to the UI thread.
     */
    List<PostItem> li ;
    /**
     * Backing list for every adapter built here; the first GetUrl run replaces it with a new list,
     * and later loads append to it or replace its first entries.
     */
    List<PostItem> result = new ArrayList<>();
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the default handling and passes the activity to Functions.refreshLocale with
        // true.
        Functions.refreshLocale(getActivity(), true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.recy, container, false);
        cp = (AVLoadingIndicatorView) v.findViewById(R.id.progressBar1);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // handle scroll to melt the Toolbar
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView, null);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip a full layout pass.
        mRecyclerView.setHasFixedSize(true);

        layout = (PullRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Always asks for page 1 of category 24 and leaves count unchanged, so later
                // scroll loads go on from the same page number.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://posts.example/api/get_category_posts/?id=24&page=1", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            li = Functions.onLineList(response,getActivity());
                            Log.e("result size",Integer.toString(result.size()));
                            // Takes the first ten entries as page one and removes them from index
                            // 9 down, so each removal leaves the lower indices in place. With 4
                            // entries, indices 9 to 4 throw and are caught, 3 to 0 are removed,
                            // and the list ends empty. With 25 entries, the first ten go and 15
                            // remain.
                            for(int i= 9;i>=0;i--) {
                                try{
                                Log.e("result",result.get(i).title);
                                result.remove(i);
                                    Log.e("i",Integer.toString(i));
                            }catch (Exception e){Log.e("i",e.getMessage());}
                            }
                            // Puts the fresh page at the head; with 25 entries and 10 fetched, the
                            // list is back to 25.
                            result.addAll(0,li);
                            // The new adapter wraps the same result list object, not a copy.
                            RecyclerViewMaterialAdapter rv = new RecyclerViewMaterialAdapter(new AdapterPosts(result,getActivity(),getActivity(),true));
                            mAdapter = rv;
                            mAdapter.notifyDataSetChanged();
                        alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                        alphaAdapter.setDuration(200);
                        alphaAdapter.setFirstOnly(false);
                           alphaAdapter.notifyDataSetChanged();
                            // swapAdapter with false keeps the old view holders, and the new
                            // adapter binds every row into them again.
                            mRecyclerView.swapAdapter(alphaAdapter, false);
                            cp.setVisibility(View.GONE);
                            Log.e("EEEXXXX","rrrrr");
                            Log.e("Tab4","On isOnline onResponse");
                            layout.setRefreshing(false);
                            // Clearing load lets a scroll to the end start the next page again.
                            load = false;
                        }catch (Exception e){Log.e("i",String.valueOf(e.getMessage())); layout.setRefreshing(false); load = false;}



                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure stops both indicators and leaves result and the
                        // adapter untouched.
                        Log.e("Tab4XX","On isOnline onErrorResponse");
                        load = false;
                        cp.setVisibility(View.GONE);
                        layout.setRefreshing(false);
                    }
                });
                // Volley delivers the listener callbacks on the main thread, so the view can be
                // changed there directly.
                AppController.getInstance().addToRequestQueue(jsonObjReq);
            }
        });

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // getItemCount counts every item the adapter reports, so this is the index of the
                // last one.
                totalitem = layoutManager.getItemCount() - 1;
                lastitem = layoutManager.findLastCompletelyVisibleItemPosition();
                // If no item is fully visible, the layout manager gives -1, which equals totalitem
                // only when the adapter has no items.
                if (totalitem == lastitem) {
                    if (!load) {
                        cp.setVisibility(View.VISIBLE);
                        // Set before execute: the offline branch clears it on the task's thread,
                        // which may finish before the next line here runs.
                        load = true;
                        new GetUrl().execute();
                    }
                }
            }

        });
        new GetUrl().execute();
        return v;
    }

    /**
     * Does the same work as the pull-to-refresh listener, but turns the spinner on first and keeps
     * the parsed page in a local variable rather than li. GetUrl calls it on the UI thread after
     * the first page.
     */
    public void onRefresh() {
        layout.setRefreshing(true);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://posts.example/api/get_category_posts/?id=24&page=1", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Local li, so this response does not overwrite the li field that a page load
                    // may be using.
                    List<PostItem> li = Functions.onLineList(response,getActivity());
                    Log.e("result size",Integer.toString(result.size()));
                    for(int i= 9;i>=0;i--) {
                        try{
                            Log.e("result",result.get(i).title);
                            result.remove(i);
                            Log.e("i",Integer.toString(i));
                        }catch (Exception e){Log.e("i",e.getMessage());}
                    }
                    result.addAll(0,li);
                    RecyclerViewMaterialAdapter rv = new RecyclerViewMaterialAdapter(new AdapterPosts(result,getActivity(),getActivity(),true));
                    mAdapter = rv;
                    mAdapter.notifyDataSetChanged();
                    alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                    alphaAdapter.setDuration(200);
                    alphaAdapter.setFirstOnly(false);
                    alphaAdapter.notifyDataSetChanged();
                    mRecyclerView.swapAdapter(alphaAdapter, false);
                    cp.setVisibility(View.GONE);
                    Log.e("EEEXXXX","rrrrr");
                    Log.e("Tab4","On isOnline onResponse");
                    layout.setRefreshing(false);
                    // Runs after the swap, so a scroll during the refresh cannot start a page
                    // load.
                    load = false;
                }catch (Exception e){Log.e("i",String.valueOf(e.getMessage())); layout.setRefreshing(false); load = false;}



            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Tab4XX","On isOnline onErrorResponse");
                load = false;
                cp.setVisibility(View.GONE);
                layout.setRefreshing(false);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }



    /**
     * Loads page count either from the database or from the server. The String parameters and the
     * result are unused, and every view change is posted to the UI thread from doInBackground or
     * made in a Volley callback.
     */
    public class GetUrl extends AsyncTask<String, String, String> {
        /**
         * Built when the task object is created, on the thread that calls new GetUrl(), with the
         * activity present at that moment.
         */
        DatabasePosts db = new DatabasePosts(getActivity());
        List<PostItem> check;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress bar is visible during
            // every load.
            cp.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Nothing to load into once the user has left the screen.
            if (getActivity() == null) return null;
            // Queried on every run, although only the branch for pages after the first reads it.
            check = db.getAllPost(Constant.CAT_Media, count);
            if (count == 1) {

                // Replaces result on the background thread; the runnable below reads the new list
                // when it runs on the UI thread.
                result = Functions.offLineList(getActivity(), Constant.CAT_Media, count);
                // count moves to 2 and load clears on the UI thread, the same thread that reads
                // them in the scroll listener.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerViewMaterialAdapter rv = new RecyclerViewMaterialAdapter(new AdapterPosts(result,getActivity(),getActivity(),true));
                        mAdapter = rv;
                        alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                        alphaAdapter.setDuration(200);
                        alphaAdapter.setFirstOnly(false);
                        mRecyclerView.setAdapter(alphaAdapter);
                        alphaAdapter.notifyDataSetChanged();
                        count++;
                        cp.setVisibility(View.GONE);
                        load = false;
                        Log.e("Tab1", "On count = 1");
                    }
                });
                // This runnable is posted after the one above, so the stored page one is set into
                // the view before onRefresh puts the server copy in place of its first ten
                // entries.
                if (Functions.isOnline(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                        }
                    });
                }
            }else {
                // Stored posts exist for this page, so it is served from the database and no
                // request is sent.
                if (check.size() > 0) {
                    Log.e("Tab1", "On Not Online");
                    li = Functions.offLineList(getActivity(), Constant.CAT_Media, count);
                    // count moves to the next page only when posts came back; an empty page
                    // leaves it as it is.
                    if (li.size() != 0) {
                        count++;
                    }
                    // The adapter wraps result before li is appended; the append at the swap below
                    // happens on the UI thread, so the adapter sees the full list when it is
                    // swapped in.
                    RecyclerViewMaterialAdapter rv = new RecyclerViewMaterialAdapter(new AdapterPosts(result,getActivity(),getActivity(),true));
                    mAdapter = rv;
                    alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                    alphaAdapter.setDuration(200);
                    alphaAdapter.setFirstOnly(false);
                   // Adapter objects are built off the main thread; the page is added to the
                   // shown list and swapped in on the UI thread.
                   alphaAdapter.notifyDataSetChanged();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.addAll(li);
                            // An empty page keeps the current adapter but still clears load, so
                            // the next scroll to the end tries the same page again.
                            if (li.size() > 0) {
                                mRecyclerView.swapAdapter(alphaAdapter, false);
                            }
                            cp.setVisibility(View.GONE);
                            load = false;
                        }
                    });

                } else {
                    Log.e("Tab1", "On isOnline");
                    // Nothing stored for this page, so it is requested from the server with count
                    // as the page number.
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://posts.example/api/get_category_posts/?id=24&page=" + Integer.toString(count), null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                li = Functions.onLineList(response, getActivity());
                                if (li.size() != 0) {
                                    count++;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.endlist), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                // Appended in the response callback, before the UI runnable builds
                                // the adapter over the list.
                                result.addAll(li);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerViewMaterialAdapter rv = new RecyclerViewMaterialAdapter(new AdapterPosts(result,getActivity(),getActivity(),true));
                                        mAdapter = rv;
                                        alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                                        alphaAdapter.setDuration(200);
                                         alphaAdapter.setFirstOnly(false);
                                      alphaAdapter.notifyDataSetChanged();
                                        if (li.size() > 0) {
                                            mRecyclerView.swapAdapter(alphaAdapter, false);

                                        }
                                       // Can move count forward a second time. Example: count was
                                       // 2 and result held 10; a page of 10 makes count 3 and
                                       // result 20, so 20 − (3 − 1) × 10 = 0 and count stays at 3.
                                       // If result had held 12, then 22 − 20 = 2, which is above
                                       // 0, so count becomes 4.
                                       if((result.size() - ((count - 1) * 10)) > 0){count++;}
                                    }
                                });
                                // Hidden in the callback itself, before the posted runnable has
                                // swapped the adapter.
                                cp.setVisibility(View.GONE);
                                Log.e("Tab1", "On isOnline onResponse");
                                load = false;
                            } catch (Exception e) {
                                // Any parse or UI failure hides the progress bar and clears load,
                                // so a later scroll can fetch again.
                                cp.setVisibility(View.GONE);
                                load = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Tab1", "On isOnline onErrorResponse");
                            // Cleared before the activity check, so even with the screen gone load
                            // does not stay set.
                            load = false;
                            // Nothing to show once the user has left the screen.
                            if (getActivity() == null) return;
                            // Functions.ShowToast returns a card toast built from the error text
                            // and the retry label, which the two wrappers below make clickable and
                            // watch for dismissal.
                            SuperCardToast sc = Functions.ShowToast(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.retry));
                            sc.setOnClickWrapper(new OnClickWrapper("tag", new SuperToast.OnClickListener() {
                                @Override
                                public void onClick(View view, Parcelable token) {
                                    // Retry sets load first so a scroll cannot start a second
                                    // task, then runs a new task for the same count.
                                    load = true;
                                    new GetUrl().execute();
                                }
                            }));
                            sc.setOnDismissWrapper((new OnDismissWrapper("tag", new SuperToast.OnDismissListener() {
                                @Override
                                public void onDismiss(View view) {
                                    // The progress bar stays visible until the toast is dismissed;
                                    // load was already cleared, so a scroll to the end can also
                                    // retry.
                                    cp.setVisibility(View.GONE);
                                }
                            })));
                        }
                    });
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }

            // No onPostExecute is defined, so this null is discarded; completion shows only
            // through the posted runnables and Volley callbacks.
            return null;
        }


    }
}
