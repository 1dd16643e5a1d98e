// Stand-in for RecyclerViewMaterialAdapter of the com.github.florent37 material view pager library;
// own code written from this app's callers: wraps an adapter and puts one empty row, as high as
// the MaterialViewPager header (none outside one), above its rows so lists start below the header.
package com.github.florent37.materialviewpager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.florent37.materialviewpager.MaterialViewPager;

public class RecyclerViewMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PLACEHOLDER_TYPE = -0x6d76; // the wrapped adapters use types >= 0
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @SuppressWarnings("unchecked")
    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? PLACEHOLDER_TYPE : adapter.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != PLACEHOLDER_TYPE) return adapter.onCreateViewHolder(parent, viewType);
        // Outside a MaterialViewPager (search, category screens) there is no header to clear.
        int height = 0;
        for (ViewParent p = parent; p != null; p = p.getParent())
            if (p instanceof MaterialViewPager)
                height = Math.round(MaterialViewPager.HEADER_HEIGHT_DP * parent.getResources().getDisplayMetrics().density);
        View space = new View(parent.getContext());
        space.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
        return new RecyclerView.ViewHolder(space) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) adapter.onBindViewHolder(holder, position - 1);
    }
}
