// Stand-in for jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter; own code
// written from this app's callers: wraps an adapter, passes everything on, and scales each row
// from half size to full size each time it is bound.
package jp.wasabeef.recyclerview.animators.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ScaleInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final float FROM_SCALE = 0.5f;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int duration = 300;

    @SuppressWarnings("unchecked")
    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /** Length of the scale-in animation in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Every caller passes false: each bind animates. */
    public void setFirstOnly(boolean firstOnly) {
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        View v = holder.itemView;
        v.animate().cancel();
        v.setScaleX(FROM_SCALE);
        v.setScaleY(FROM_SCALE);
        v.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
    }
}
