/*
 * Shows the categories stored in the local database as a list inside the material view pager.
 * onCreateView sets up the list and starts GetCategories. That task's background method only
 * checks that the fragment is still attached, then posts all the work to the UI thread: reading
 * the categories, building the adapter and hiding the spinner.
 */
package com.galdavio.tabs;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.galdavio.adapter.AdapterCategories;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.CategoryItem;
import com.galdavio.library.Functions;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class tab3 extends Fragment {

    AVLoadingIndicatorView progressBar;
    List<CategoryItem> result = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    View rootView;
    public int count = 8;
    PullRefreshLayout layout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's locale through Functions whenever the fragment receives a
        // configuration change.
        Functions.refreshLocale(getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recy, container, false);
        layout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not reload anything; it only ends the refresh indicator at
                // once.
                layout.setRefreshing(false);

            }
        });

        progressBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Registers this list with the material view pager so the pager's header can follow its
        // scrolling.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView, null);
        mRecyclerView.setHasFixedSize(true);

        /**The Class get All Categories and Return List**/
        new GetCategories().execute();

        return rootView;

    }

    public class GetCategories extends AsyncTask<String, String, String> {

        DatabasePosts db = new DatabasePosts(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner on the UI thread before the background step starts.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            // Nothing to load into once the user has left the screen.
            if (getActivity() == null) return null;
            // The database read and the adapter setup both run inside this UI-thread block, not on
            // the background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try{

                        result = Functions.offLineCat(getActivity());
                        AdapterCategories rv = new AdapterCategories(result, getActivity());
                        mAdapter = new RecyclerViewMaterialAdapter(rv);
                        mRecyclerView.setAdapter(mAdapter);
                        progressBar.setVisibility(View.GONE);

                    }catch (Exception e){
                        progressBar.setVisibility(View.GONE);
                    }

                }
            });

            // The task's result is not used; the posted block above does all the work.
            return null;
        }
    }
}
