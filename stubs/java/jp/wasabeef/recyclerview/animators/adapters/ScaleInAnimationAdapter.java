// Stand-in for jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter; own code
// written from this app's callers: wraps an adapter, passes everything on, and scales each row
// from half size to full size as it is bound.
package jp.wasabeef.recyclerview.animators.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ScaleInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final float FROM_SCALE = 0.5f;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int duration = 300;
    private boolean firstOnly = true;
    private int lastAnimated = -1;

    @SuppressWarnings("unchecked")
    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                for (int i = 0; i < count; i++) notifyItemMoved(from + i, to + i);
            }
        });
    }

    /** Length of the scale-in animation in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** true: a row animates only the first time its position is bound (scrolling down); false: every bind. */
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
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
        if (!firstOnly || position > lastAnimated) {
            lastAnimated = Math.max(lastAnimated, position);
            v.setScaleX(FROM_SCALE);
            v.setScaleY(FROM_SCALE);
            v.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
        } else {
            v.setScaleX(1f);
            v.setScaleY(1f);
        }
    }
}
