/*
 * Shows a paged feed of posts for one category in a RecyclerView inside the activity's material
 * view pager. Pages come from the local database or over the network as the user scrolls. The
 * first GetUrl run fills the list from saved posts and, when online, calls onRefresh to replace
 * the top of the list with the first network page. Later runs start when the last row comes fully
 * into view; each appends page count, from the database if that page is saved and otherwise with a
 * Volley request. The loaders share the result list, the count page counter and the load flag,
 * which blocks a new page request while one is under way.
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
import android.support.v7.widget.Toolbar;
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
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.galdavio.adapter.AdapterPosts;
import com.galdavio.android.R;
import com.galdavio.constant.Constant;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;
import com.galdavio.library.AppController;
import com.galdavio.library.Functions;
import com.galdavio.main.MainActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import org.json.JSONObject;

public class tab2 extends Fragment {

    private ObservableRecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    MaterialViewPager mviewpager;
    Toolbar toolbar;
    SmartTabLayout tab;
    View rootView;
    AVLoadingIndicatorView progressBar;
    int LastScroll = 0;
    int scrollOffset = 0;
    /**
     * Number of the next page to load, starting at 1. GetUrl treats 1 as "fill from saved posts"
     * and moves it to 2. Later runs move it on once a page comes back with posts.
     */
    int count = 1;
    List<PostItem> posts;
    /**
     * True while a page load is under way. It starts true, so scrolling cannot request a page
     * before the first GetUrl run clears it. The load paths set it back to false when they finish
     * or fail.
     */
    Boolean load = true;
    /**
     * Adapter position of the last item that is fully visible, refreshed on each scroll-state
     * change.
     */
    int lastitem;
    /**
     * Index of the last item in the layout manager, which is the item count minus one.
     */
    int totalitem;
    LinearLayoutManager layoutManager;
    /**
     * Posts currently shown, in display order. Every adapter in this class is built over this
     * list. The refresh handlers replace its first ten entries, and paging appends to its end.
     */
    List<PostItem> result = new ArrayList<>();
    ScaleInAnimationAdapter alphaAdapter;
    PullRefreshLayout layout;
    Boolean toolbarVisibile = true;

    /**
     * Reapplies the app's locale through Functions whenever the fragment receives a configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Functions.refreshLocale(getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recy, container, false);
        progressBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
        mRecyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Registers this list with the material view pager so the pager's header can follow its
        // scrolling.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView, null);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                mviewpager.setCurrentItem(mviewpager.getViewPager().getCurrentItem());
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

        /**
         * set OnScroll listteners to RecyclerView to dedict when user is in the end of list
         */
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                totalitem = layoutManager.getItemCount() - 1;

                lastitem = layoutManager.findLastCompletelyVisibleItemPosition();

                if (totalitem == lastitem && ! load) {

                    progressBar.setVisibility(View.VISIBLE);
                    // Set before starting the task, so further scroll-state changes at the end of
                    // the list cannot start a second load.
                    load = true;
                    new GetUrl().execute();
                }
            }
        });

        // These casts require the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        toolbar = ((MainActivity) getActivity()).getToolbar();
        tab = ((MainActivity) getActivity()).getTabs();
        mviewpager = ((MainActivity) getActivity()).getMaterialViewPager();

        layout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        // Pull-to-refresh fetches page 1 of the category again and puts it at the top of the list,
        // keeping the pages loaded after it.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                        "http://content.example/api/get_category_posts/?id=23&page=1", null,
                        new Response.Listener<JSONObject>() {

                            @SuppressWarnings("unused")
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    posts = Functions.onLineList(response, getActivity());
                                    Log.e("result size",Integer.toString(result.size()));
                                    // Removes indices 9 down to 0, treating the first ten entries
                                    // as page one. Going from high to low keeps each removal from
                                    // shifting the indices still to be removed. With 25 posts,
                                    // items 10 to 24 remain. With only 4 posts, the get at indices
                                    // 9 to 4 throws and is caught, and indices 3 to 0 are removed.
                                    for (int i = 9; i >= 0; i--){
                                        try {
                                            Log.e("result", result.get(i).title);
                                            result.remove(i);
                                            Log.e("i", Integer.toString(i));
                                        }catch (Exception e){
                                            Log.e("i", e.getMessage());
                                        }

                                    }
                                    // Inserts the fresh first page at the front, ahead of the
                                    // pages that were loaded later.
                                    result.addAll(0, posts);
                                    // Builds a new adapter chain over result: the posts adapter,
                                    // wrapped by the material header adapter, then by a scale-in
                                    // animation of 200 ms that runs on every bind, not just the
                                    // first.
                                    AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                                    mAdapter = new RecyclerViewMaterialAdapter(rv);
                                    mAdapter.notifyDataSetChanged();
                                    alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                                    alphaAdapter.setDuration(200);
                                    alphaAdapter.setFirstOnly(false);
                                    alphaAdapter.notifyDataSetChanged();
                                    // swapAdapter with false keeps the current views, and the
                                    // new adapter binds every row into them again.
                                    mRecyclerView.swapAdapter(alphaAdapter, false);
                                    progressBar.setVisibility(View.GONE);
                                    Log.e("EEEXXXX", "rrrrr");
                                    Log.e("Tab4", "On isOnline onResponse");
                                    // Ends the refresh spinner and clears load, so scrolling to
                                    // the end can fetch the next page again.
                                    layout.setRefreshing(false);
                                    load=false;
                                } catch (Exception e) {
                                    Log.e("i", String.valueOf(e.getMessage()));
                                    layout.setRefreshing(false);
                                    load=false;
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Tab4XX", "On isOnline onErrorResponse");
                        load=false;
                        progressBar.setVisibility(View.GONE);
                        layout.setRefreshing(false);
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq);
            }
        });

        new GetUrl().execute();
        return rootView;

    }

    /**
     * Runs the same request and handling as the pull-to-refresh listener, but turns the refresh
     * indicator on first, so code can trigger it. GetUrl calls it on its first run when the device
     * is online.
     */
    public void onRefresh() {

        layout.setRefreshing(true);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://content.example/api/get_category_posts/?id=23&page=1", null,
                new Response.Listener<JSONObject>() {

                    @SuppressWarnings("unused")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<PostItem> li = Functions.onLineList(response, getActivity());
                            Log.e("result size",Integer.toString(result.size()));
                            // Same removal as in the pull-to-refresh handler: the first ten
                            // entries are dropped from the highest index down, and missing indices
                            // are caught and logged.
                            for (int i = 9; i >= 0; i--){
                                try {
                                    Log.e("result", result.get(i).title);
                                    result.remove(i);
                                    Log.e("i", Integer.toString(i));
                                }catch (Exception e){
                                    Log.e("i", e.getMessage());
                                }

                            }
                            // Prepends the new first page to what remains of result.
                            result.addAll(0, li);
                            AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                            mAdapter = new RecyclerViewMaterialAdapter(rv);
                            mAdapter.notifyDataSetChanged();
                            alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                            alphaAdapter.setDuration(200);
                            alphaAdapter.setFirstOnly(false);
                            alphaAdapter.notifyDataSetChanged();
                            // Passing false keeps the current row views, and the new adapter binds
                            // every row into them again.
                            mRecyclerView.swapAdapter(alphaAdapter, false);
                            progressBar.setVisibility(View.GONE);
                            Log.e("EEEXXXX", "rrrrr");
                            Log.e("Tab4", "On isOnline onResponse");
                            layout.setRefreshing(false);
                            load=false;
                        } catch (Exception e) {
                            Log.e("i", String.valueOf(e.getMessage()));
                            layout.setRefreshing(false);
                            load=false;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Tab4XX", "On isOnline onErrorResponse");
                load=false;
                progressBar.setVisibility(View.GONE);
                layout.setRefreshing(false);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**********
     * AsyncTask for getting news online and offline
     *****/
    public class GetUrl extends AsyncTask<String, String, String> {

        /**
         * Created when the task object is constructed, so it uses the activity attached at that
         * moment.
         */
        DatabasePosts db = new DatabasePosts(getActivity());
        /**
         * Saved posts for page count, read on the background thread to choose which source to load
         * from.
         */
        List<PostItem> check;
        /**
         * The page most recently loaded by this task, from the database or the network.
         */
        List<PostItem> li;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner shows for every load,
            // including retries.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            // Nothing to load into once the user has left the screen.
            if (getActivity() == null) return null;

            /**
             * get list of saved data
             */
            check = db.getAllPost(Constant.CAT_Question, count);

            /***Get offline data when count=1****/
            if (count == 1){
                // On the first run, result is replaced with the saved posts of page 1, whatever
                // the list held before.
                result = Functions.offLineList(getActivity(), Constant.CAT_Question, count);

                // offline data add to adapter
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Attaches the offline list with setAdapter and moves count to 2, so the
                        // next scroll to the end asks for page 2. Clearing load here is what first
                        // enables paging.
                        AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                        mAdapter = new RecyclerViewMaterialAdapter(rv);
                        alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                        alphaAdapter.setDuration(200);
                        alphaAdapter.setFirstOnly(false);
                        mRecyclerView.setAdapter(alphaAdapter);
                        alphaAdapter.notifyDataSetChanged();
                        count++;
                        progressBar.setVisibility(View.GONE);
                        load=false;
                        Log.e("Tab2", "On count = 1");
                    }
                });

                /**
                 * get online data and refresh card feed when user connect to Internet
                 */
                if(Functions.isOnline(getActivity())){
                    // Posted after the runnable above, and the UI thread runs them in that order.
                    // So onRefresh finds the offline adapter already set and count already at 2.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refresh List
                            onRefresh();

                        }
                    });

                }

            }
            /***Saved posts exist for this page: load them from the database***/
            else if(check.size() > 0){
                // Page count is saved locally, so it is read from the database without a network
                // request.
                Log.e("Tab2", "On Not Online");
                li = Functions.offLineList(getActivity(), Constant.CAT_Question, count);
                // Advances count only when the saved page has posts; an empty page leaves count
                // alone, so the same page is tried again.
                if (li.size() != 0){
                    count++;
                }

                // offline data add to adpater
                AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                // The adapter chain is built here off the UI thread, but it is attached only on
                // the UI thread below, and only when the page had posts.
                mAdapter = new RecyclerViewMaterialAdapter(rv);
                alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                alphaAdapter.setDuration(200);
                alphaAdapter.setFirstOnly(false);
                alphaAdapter.notifyDataSetChanged();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shown adapter reads result, so the page is added on the UI thread.
                        result.addAll(li);
                        // An empty page keeps the current adapter, so the shown list is not
                        // rebuilt.
                        if (li.size() > 0){
                            mRecyclerView.swapAdapter(alphaAdapter, false);
                        }

                        progressBar.setVisibility(View.GONE);
                        // Moves count on once more when result holds more than count − 1 pages of
                        // ten. After a 10-post page 2, count is 3 and result has 20, so 20 − 20 =
                        // 0 and count stays at 3. With 21 posts, count would become 4.
                        if (result.size() - ((count -1) * 10) > 0){
                            count++;
                        }

                        // Clears load only after the page is in result, so a new scroll cannot
                        // request a page before this one is added.
                        load=false;
                    }
                });
            }

            /***No saved posts for this page: fetch it online**/
            else {
                Log.e("Tab2", "On isOnline");
                // Page count is not saved locally, so it is requested from the server. Volley
                // delivers the response and error callbacks below on the main thread.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                        "http://content.example/api/get_category_posts/?id=23&page=" + Integer.toString(count), null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    li = Functions.onLineList(response, getActivity());
                                    // A non-empty page advances count. An empty page shows the
                                    // end-of-list message and leaves count unchanged, so the next
                                    // scroll to the end asks for the same page again.
                                    if (li.size() != 0){
                                        count++;
                                    }else{
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.endlist), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                    // New posts go on the end of result before the adapter is
                                    // rebuilt, so the new adapter includes them.
                                    result.addAll(li);
                                    // This callback already runs on the UI thread, where
                                    // runOnUiThread runs the block at once, before the lines after
                                    // it.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rebuild the adapter with the new data
                                            AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                                            mAdapter = new RecyclerViewMaterialAdapter(rv);
                                            alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                                            alphaAdapter.setDuration(200);
                                            alphaAdapter.setFirstOnly(false);
                                            alphaAdapter.notifyDataSetChanged();

                                            // Swaps in the rebuilt adapter only when the page had
                                            // posts, so an end-of-list response leaves the shown
                                            // list alone.
                                            if (li.size() > 0){
                                                mRecyclerView.swapAdapter(alphaAdapter, false);
                                            }

                                            // Same extra advance as in the database branch: count
                                            // moves again only when result holds more than count −
                                            // 1 pages of ten.
                                            if (result.size() - ((count -1) * 10) > 0){
                                                count++;
                                            }

                                        }
                                    });
                                    // Any failure in parsing or adapter setup ends in the catch
                                    // below, which hides the spinner and clears load, so scrolling
                                    // can start another load.
                                    progressBar.setVisibility(View.GONE);
                                    Log.e("Tab2", "On isOnline onResponse");
                                    // Clearing load here lets the next scroll to the end request
                                    // page count, which is now the following page.
                                    load=false;
                                } catch (Exception e) {
                                    // On any failure the page is dropped, count stays where it
                                    // was, and paging is enabled again.
                                    progressBar.setVisibility(View.GONE);
                                    load=false;
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Tab2", "On isOnline onErrorResponse");
                        // Clears load before the attached check, so paging is enabled again even
                        // when no message can be shown.
                        load=false;
                        // Nothing to show once the user has left the screen.
                        if (getActivity() == null) return;
                        // The card toast offers a retry; the spinner stays visible until the toast
                        // is dismissed.
                        final SuperCardToast sc = Functions.ShowToast(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.retry));
                        // Set Listener To happen when a SuperCardToast is clicked
                        sc.setOnClickWrapper(new OnClickWrapper("tag",
                                new SuperToast.OnClickListener() {
                                    @Override
                                    public void onClick(View view, Parcelable token) {
                                        // Retries the same page, since count was not advanced
                                        // after the failure. Setting load first blocks a
                                        // scroll-triggered load while the retry runs.
                                        load=true;
                                        new GetUrl().execute();

                                    }
                                }
                        ));
                        // Set Listener To happen when a SuperCardToast is dismissed
                        sc.setOnDismissWrapper(new OnDismissWrapper("tag",
                                new SuperToast.OnDismissListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        // Hides the spinner that onPreExecute showed and that the
                                        // error path left on.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                        ));
                    }

                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq);
            }


            // The task's result is not used; all work is done through the posted runnables and the
            // Volley callbacks.
            return null;
        }
    }


}
