/*
 * Shows a list of categories as cards in a RecyclerView and opens CategoryActivity for the card
 * that is tapped. The adapter fills each card's id, title and count text from a CategoryItem. The
 * nested holder handles the tap: it plays a pulse on the card and, one second later, starts the
 * activity with the card's id and title as extras, using the static context that the constructor
 * stored.
 */
package com.galdavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.galdavio.android.R;
import com.galdavio.item.CategoryItem;
import com.galdavio.main.CategoryActivity;

import java.util.List;

@SuppressWarnings("unused")
public class AdapterCategories extends
        RecyclerView.Adapter<AdapterCategories.categoryViewHolder> {
    private List<CategoryItem> item;
    /**
     * Static, so the static holder class can start activities without an adapter reference; each
     * new adapter overwrites it, and every holder then uses the most recent one.
     */
    public static Context context;

    public AdapterCategories(List<CategoryItem> contents, Context con) {

        this.item = contents;
        AdapterCategories.context = con;
    }

    @Override
    public int getItemViewType(int position) {

        // Each position becomes its own view type, so RecyclerView reuses a holder only for the
        // position it was first created for.
        return position;
    }

    @Override
    public int getItemCount() {

        return item.size();
    }

    @Override
    public categoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_category, parent, false);


        return new categoryViewHolder(v);
    }


    @Override
    public void onBindViewHolder(categoryViewHolder holder, int position) {
        CategoryItem ci = item.get(position);
        holder.id.setText(ci.id);
        holder.title.setText(ci.title);
        holder.count.setText(ci.postCount);

    }

    public static class categoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView id;
        protected TextView title;
        protected TextView count;
        protected LinearLayout layout;
        View lv;
        CardView c;


        public categoryViewHolder(View v) {
            super(v);
            lv = v;
            id = (TextView) v.findViewById(R.id.ListItem_cat_Id);
            title = (TextView) v.findViewById(R.id.ListItem_cat_Title);
            count = (TextView) v.findViewById(R.id.ListItem_cat_Count);
            layout = (LinearLayout) v.findViewById(R.id.ListItem_cat_Layout);
            c = (CardView) v.findViewById(R.id.card_view);


            // Taps are caught on the inner LinearLayout, not the whole item view, and are routed
            // to onClick below.
            layout.setClickable(true);
            layout.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            YoYo.with(Techniques.Pulse)
                    .duration(1000)
                    .playOn(c);
            // Open the category once the pulse animation has finished
            Handler handler = new Handler();
            // The 1000 ms delay matches the pulse duration. The extras are read only when the
            // delay ends, from the holder's views as they are at that moment.
            handler.postDelayed(new Runnable() {
                public void run() {
                    TextView id = (TextView) lv.findViewById(R.id.ListItem_cat_Id);
                    Intent i = new Intent(context, CategoryActivity.class);
                    i.putExtra("id", id.getText().toString());
                    i.putExtra("title", title.getText().toString());

                    context.startActivity(i);
                }
            }, 1000);


        }

    }


}
