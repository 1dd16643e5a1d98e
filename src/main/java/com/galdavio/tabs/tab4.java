/*
 * Shows a scrolling list of posts for the Constant.CAT_Research category, filled page by page from
 * the local posts database or, when that has no rows for a page, from a remote JSON API. Three
 * fields are shared by every path: result holds the shown items, count is the next page number to
 * fetch, and load blocks new page fetches while one is running. GetUrl runs once from onCreateView
 * for page one, then again whenever the user scrolls to the last item with load false.
 * Pull-to-refresh and onRefresh fetch page one from the network and put it in place of the first
 * ten items of result.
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

public class tab4 extends Fragment {

    ScaleInAnimationAdapter alphaAdapter;
    AVLoadingIndicatorView cp;
    PullRefreshLayout layout;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The one list every AdapterPosts built here reads from; pages are appended to it and
     * refreshes replace its head.
     */
    List<PostItem> result = new ArrayList<>();
    /**
     * Page number for the next GetUrl run; starts at 1 and is raised only after a page comes back
     * with items.
     */
    int count = 1;
    View v;
    LinearLayoutManager layoutManager;
    /**
     * Starts true so scrolling can't start a second load before the first GetUrl has finished;
     * each load callback sets it back to false.
     */
    Boolean load = true;
    int totalitem;
    int lastitem;
    AdapterPosts rv;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale through Functions.refreshLocale after a configuration change
        // such as rotation.
        Functions.refreshLocale(getActivity(), true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.recy, container, false);

        cp = (AVLoadingIndicatorView) v.findViewById(R.id.progressBar1);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        layout = (PullRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Connects this RecyclerView to the MaterialViewPager so its header reacts to the list's
        // scrolling.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView, null);
        mRecyclerView.setHasFixedSize(true);

        // Infinite scroll: on every scroll state change it checks whether the last item is fully
        // visible and, if no load is running, starts GetUrl for page count.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Position of the last adapter item; with 21 items this is 20, and a load starts
                // only when findLastCompletelyVisibleItemPosition also returns 20.
                totalitem = layoutManager.getItemCount() - 1;
                lastitem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (totalitem == lastitem && !load) {
                    cp.setVisibility(View.VISIBLE);
                    // Set before the task starts so further scroll events are ignored until a
                    // callback sets it back to false.
                    load = true;
                    new GetUrl().execute();
                }
            }
        });
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        // Pull-to-refresh: fetches page one and merges it into result the same way as onRefresh
        // below, without setting the refreshing indicator first, since the layout already shows
        // it.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pull refresh is refreshing now
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                        "http://posts-api.example/api/get_category_posts/?id=22&page=1", null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    List<PostItem> li = Functions.onLineList(response, getActivity());
                                    Log.e("result size", Integer.toString(result.size()));
                                    // Removes indices 9 down to 0 so each removal leaves the lower
                                    // indices unchanged. With only 4 items, get(9) to get(4) throw
                                    // and are caught and logged, and items 3 to 0 are removed.
                                    for(int i=9;i>=0;i--){
                                        try{


                                        Log.e("result", result.get(i).title);
                                        result.remove(i);
                                        Log.e("i", Integer.toString(i));
                                        }catch (Exception e){
                                            Log.e("i", e.getMessage());
                                        }
                                    }
                                    // New page-one items go to the front, so later pages stay in
                                    // place; 25 items with 10 new ones gives 15 kept plus 10
                                    // prepended, 25 in all.
                                    result.addAll(0, li);
                                    AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                                    mAdapter = new RecyclerViewMaterialAdapter(rv);
                                    mAdapter.notifyDataSetChanged();
                                    alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                                    alphaAdapter.setDuration(200);
                                    alphaAdapter.setFirstOnly(false);
                                    alphaAdapter.notifyDataSetChanged();
                                    // With false, swapAdapter lets the RecyclerView reuse its
                                    // current views for the new adapter chain instead of recycling
                                    // them all.
                                    mRecyclerView.swapAdapter(alphaAdapter, false);
                                    cp.setVisibility(View.GONE);
                                    Log.e("EEEXXXX", "rrrrr");

                                    Log.e("Tab4", "On isOnline onResponse");
                                    layout.setRefreshing(false);
                                    // Lets the scroll listener start page loads again; the catch
                                    // below does the same, so a bad response does not leave
                                    // loading blocked.
                                    load = false;
                                } catch (Exception e) {
                                    Log.e("i", String.valueOf(e.getMessage()));
                                    layout.setRefreshing(false);
                                    load = false;
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("Tab4XX", "On isOnline onErrorResponse");
                        // Clears load and both indicators on failure, so another scroll or pull
                        // can try again.
                        load = false;
                        cp.setVisibility(View.GONE);
                        layout.setRefreshing(false);
                    }
                });
                // Sends the request through the shared Volley queue; nothing changes until one of
                // the listeners above runs.
                AppController.getInstance().addToRequestQueue(jsonObjReq);
            }
        });

        // First load; count is 1 here, so GetUrl takes its page-one branch.
        new GetUrl().execute();
        return v;
    }

    /**
     * Loads page count off the UI thread and hands all view changes to runOnUiThread. Page one
     * comes from the database and then, if online, from the network; later pages come from the
     * database when it has rows, otherwise from the API.
     */
    public class GetUrl extends AsyncTask<String, String, String> {

        List<PostItem> li;
        List<PostItem> check;
        /**
         * Built when the task object is created, using the Activity attached at that moment.
         */
        DatabasePosts db = new DatabasePosts(

                getActivity());


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work; each branch's callback hides it
            // again.
            cp.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            // Nothing to load into once the user has left the screen.
            if (getActivity() == null) return null;

            // Database rows for page count; when empty and count is above 1, the page is fetched
            // over the network instead.
            check = db.getAllPost(Constant.CAT_Research, count);
            if (count == 1) {
                // Replaces result with a new list for page one, so a new first load does not add
                // to items left from before.
                result = Functions.offLineList(getActivity(), Constant.CAT_Research, count);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                        mAdapter = new RecyclerViewMaterialAdapter(rv);
                        alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                        alphaAdapter.setDuration(200);
                        alphaAdapter.setFirstOnly(false);
                        mRecyclerView.setAdapter(alphaAdapter);
                        alphaAdapter.notifyDataSetChanged();
                        cp.setVisibility(View.GONE);
                        // Raised to 2 on the UI thread, so the next scroll load asks for page two.
                        count++;
                        load = false;

                        Log.e("Tab4", "On count = 1");

                        Functions.isOnline(getActivity());
                    }
                });
                // Posted after the runnable above, so the UI thread builds the adapter before
                // onRefresh replaces the cached first items with fresh ones.
                if (Functions.isOnline(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                        }
                    });
                }
            } else {
                if (check.size() > 0) {
                    Log.e("Tab4", "On isOnline");
                    li = Functions.offLineList(getActivity(), Constant.CAT_Research, count);
                    // count stays the same on an empty page, so a later scroll asks for the same
                    // page again instead of skipping past it.
                    if (li.size() != 0)
                        count++;
                    AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);

                    mAdapter = new RecyclerViewMaterialAdapter(rv);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shown adapter reads result, so the page is added on the UI thread.
                            result.addAll(li);
                            if (li.size() > 0) {
                                // Refreshes the list from the current alphaAdapter only when the
                                // page added items; an empty page just hides the spinner.
                                mRecyclerView.swapAdapter(alphaAdapter, false);
                            }
                            cp.setVisibility(View.GONE);
                            load = false;
                        }
                    });
                } else {
                    // Requests page count from the API; used when the database has no rows for
                    // this page.
                    final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                            "http://posts-api.example/api/get_category_posts/?id=22&page=" + Integer.toString(count), null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        li = Functions.onLineList(response, getActivity());
                                        // An empty response means no more pages: count stays the
                                        // same and the endlist message is shown.
                                        if (li.size() != 0)
                                            count++;
                                        else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.endlist), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                        // Added before the adapters are rebuilt below, so the new
                                        // AdapterPosts sees old and new items together.
                                        result.addAll(li);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                                                mAdapter = new RecyclerViewMaterialAdapter(rv);
                                                alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                                                alphaAdapter.setDuration(200);
                                                alphaAdapter.setFirstOnly(false);
                                                alphaAdapter.notifyDataSetChanged();
                                                mRecyclerView.swapAdapter(alphaAdapter, false);
                                                Log.e("XCCC", Integer.toString(result.size()));
                                            }
                                        });

                                        // Hidden and load cleared in the success path too, so the
                                        // next scroll can fetch the page after this one.
                                        cp.setVisibility(View.GONE);
                                        Log.e("Tab4", "On isOnline onResponse");
                                        load = false;
                                    } catch (Exception e) {
                                        cp.setVisibility(View.GONE);
                                        load = false;
                                    }

                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("Tab4", "On isOnline onErrorResponse");
                            load = false;
                            // Nothing to show once the user has left the screen.
                            if (getActivity() == null) return;
                            // Offers a retry; tapping it starts a new GetUrl for the same count,
                            // since count only rises on success.
                            SuperCardToast sc = Functions.ShowToast(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.retry));
                            sc.setOnClickWrapper(new OnClickWrapper("tag", new SuperToast.OnClickListener() {

                                @Override
                                public void onClick(View view, Parcelable token) {
                                    // Set before the task starts so scroll events don't start a
                                    // second load while the retry runs.
                                    load = true;
                                    new GetUrl().execute();
                                }
                            }));
                            sc.setOnDismissWrapper(new OnDismissWrapper("tag", new SuperToast.OnDismissListener() {

                                @Override
                                public void onDismiss(View view) {
                                    // Hides the spinner when the toast closes, for the case where
                                    // the user does not retry.
                                    cp.setVisibility(View.GONE);
                                }
                            }));
                        }
                    });
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }
            // The task has no onPostExecute; results reach the list only through the posted
            // runnables and Volley listeners above.
            return null;
        }
    }

    /**
     * Fetches page one from the API and puts its items in place of the first ten entries of
     * result. Called from GetUrl's first-page branch once the device is online.
     */
    public void onRefresh() {
        // pull refresh is refreshing now
        layout.setRefreshing(true);
        // Always asks for page one, whatever count is, so a refresh updates only the head of the
        // list.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://posts-api.example/api/get_category_posts/?id=22&page=1", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<PostItem> li = Functions.onLineList(response, getActivity());
                            Log.e("result size", Integer.toString(result.size()));
                            // Same removal as in the pull listener: indices past the end throw and
                            // are skipped, so a list shorter than ten loses all its items.
                            for(int i=9;i>=0;i--){
                                try{


                                    Log.e("result", result.get(i).title);
                                    result.remove(i);
                                    Log.e("i", Integer.toString(i));
                                }catch (Exception e){
                                    Log.e("i", e.getMessage());
                                }
                            }
                            result.addAll(0, li);
                            AdapterPosts rv = new AdapterPosts(result, getActivity(), getActivity(), true);
                            mAdapter = new RecyclerViewMaterialAdapter(rv);
                            mAdapter.notifyDataSetChanged();
                            alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
                            alphaAdapter.setDuration(200);
                            alphaAdapter.setFirstOnly(false);
                            alphaAdapter.notifyDataSetChanged();
                            // New adapter chain over the same result list; setFirstOnly(false)
                            // makes the scale-in animation run each time an item is bound, not
                            // only the first time.
                            mRecyclerView.swapAdapter(alphaAdapter, false);
                            cp.setVisibility(View.GONE);
                            Log.e("EEEXXXX", "rrrrr");

                            Log.e("Tab4", "On isOnline onResponse");
                            layout.setRefreshing(false);
                            load = false;
                        } catch (Exception e) {
                            Log.e("i", String.valueOf(e.getMessage()));
                            layout.setRefreshing(false);
                            load = false;
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Tab4XX", "On isOnline onErrorResponse");
                load = false;
                cp.setVisibility(View.GONE);
                layout.setRefreshing(false);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
