/*
 * Builds the navigation drawer's rows from NavDrawerItem entries and turns a tap on a row's icon
 * or title into an action chosen by the row's position. Positions 0 and 1 open SearchActivity and
 * the favorites view of CategoryActivity. Positions 2 to 4 open DialogActivity with the position
 * as an extra, and position 5 ends the process. The position-to-action mapping therefore depends
 * on the order of the list the caller passes in, and is written out twice, once per listener.
 */
package com.galdavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.galdavio.android.R;
import com.galdavio.item.NavDrawerItem;
import com.galdavio.main.CategoryActivity;
import com.galdavio.main.DialogActivity;
import com.galdavio.main.SearchActivity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class AdapterDrawer extends RecyclerView.Adapter<AdapterDrawer.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as an empty list so size() works before assignment; the constructor replaces it with
     * the caller's list, which is then used directly and not copied.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private Activity activity;

    public AdapterDrawer(Context context, Activity act, List<NavDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.activity = act;
    }

    /**
     * Removes from the caller's list and tells RecyclerView that only that one row went away.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final NavDrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());

        // The icon is set as the view's background, not its image source, using the deprecated
        // drawable setter.
        holder.ic.setBackgroundDrawable(current.getIcon());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * A non-static inner class, so its listeners can reach the adapter's context field.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView ic;

        public MyViewHolder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(com.wang.avi.R.id.title);
            ic = (ImageView) itemView.findViewById(com.wang.avi.R.id.icon);

            // The icon listener and the title listener below run the same switch, so tapping
            // either part of a row does the same thing. A change to the mapping has to be made in
            // both.
            ic.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YoYo.with(Techniques.StandUp)
                                    .duration(1000)
                                    .playOn(title);
                            // getPosition gives the holder's position at the time of the tap. A
                            // position outside 0 to 5 matches no case and only plays the
                            // animation.
                            switch (getPosition()) {
                                case 0: //search
                                    Intent in0 = new Intent(context, SearchActivity.class);
                                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from the
                                    // stored context even when that context is not an Activity.
                                    in0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(in0);
                                    break;

                                case 1: //Favorites

                                    Intent in1 = new Intent(context, CategoryActivity.class);
                                    // The favorite flag is the only extra, so the category view is
                                    // opened without an id or title.
                                    in1.putExtra("favorite", true);
                                    in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(in1);

                                    break;

                                case 2:

                                    Intent in = new Intent(context, DialogActivity.class);
                                    // Passes the tapped position, 2, 3 or 4, to DialogActivity.
                                    // AdapterComments sends 5 to the same activity for a reply, so
                                    // these values share one extra.
                                    in.putExtra("position", getPosition());
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(in);

                                    break;

                                case 3:

                                    Intent i = new Intent(context, DialogActivity.class);
                                    i.putExtra("position", getPosition());
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);

                                    break;


                                case 4:

                                    Intent i3 = new Intent(context, DialogActivity.class);
                                    i3.putExtra("position", getPosition());
                                    i3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i3);

                                    break;

                                case 5: //exit
                                    // Ends the app's own process from the drawer instead of
                                    // finishing an activity.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                    break;

                            }

                        }
                    }
            );

            title.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Duplicates the icon handler: the same animation on the title and the
                            // same position-to-action switch.
                            YoYo.with(Techniques.StandUp)
                                    .duration(1000)
                                    .playOn(title);
                            switch (getPosition()) {
                                case 0: //search
                                    Intent in0 = new Intent(context, SearchActivity.class);
                                    in0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(in0);
                                    break;

                                case 1: //Favorites

                                    Intent in1 = new Intent(context, CategoryActivity.class);
                                    in1.putExtra("favorite", true);
                                    in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(in1);

                                    break;

                                case 2:

                                    Intent in = new Intent(context, DialogActivity.class);
                                    in.putExtra("position", getPosition());
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(in);

                                    break;

                                case 3:

                                    Intent i = new Intent(context, DialogActivity.class);
                                    i.putExtra("position", getPosition());
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);

                                    break;


                                case 4:

                                    Intent i3 = new Intent(context, DialogActivity.class);
                                    i3.putExtra("position", getPosition());
                                    i3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i3);

                                    break;

                                case 5: //exit
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                    break;
                            }
                        }
                    }
            );
        }

        @Override
        public void onClick(View v) {
        }
    }
}
