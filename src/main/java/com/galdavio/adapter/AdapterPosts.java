/*
 * Shows posts as cards with a title, comment count, category, favourite star and optional
 * thumbnail, and can highlight a search term in the titles. onBindViewHolder fills a holder from
 * the PostItem list, taking the thumbnail from Functions.Getcatch first, then from Volley's
 * ImageLoader when online, and otherwise hiding the image area. Holder handlers work only from the
 * card's view texts: share builds a message with the post content from DatabasePosts, the star
 * flips the favourite flag in DatabasePosts according to its tag, and a card tap starts
 * PostActivity. The static context set by the constructor serves all holders. The search flag and
 * text are read at bind time, so they apply from the next bind, for example after updateList.
 */
package com.galdavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;
import com.galdavio.library.AppController;
import com.galdavio.library.Functions;
import com.galdavio.main.PostActivity;

import it.dex.movingimageviewlib.DexMovingImageView;

import java.util.List;

/*
 * This Class is for making list items and add content to item views
 */
public class AdapterPosts extends RecyclerView.Adapter<AdapterPosts.ContactViewHolder> {

    /**
     * Replaced as a whole by updateList; positions given to onBindViewHolder index into it.
     */
    private List<PostItem> item;
    private int lastPosition = -1;
    /**
     * Static, so the most recently built adapter's context is the one every holder uses for
     * database access, starting activities and the Activity cast in the favourite handler.
     */
    public static Context context;
    /**
     * When false, thumbnails missing from the cache are not fetched, and their image area is
     * hidden instead.
     */
    Boolean online = false;
    Boolean search = false;
    String SearchText = "";
    Activity activity;

    /**
     * The online flag is fixed here and is not changed by any shown method.
     */
    public AdapterPosts(List<PostItem> contents, Context con, Activity act, Boolean on) {
        this.item = contents;
        this.context = con;
        this.activity = act;
        this.online = on;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a separate view type, so holders are not
        // recycled between rows; a list change still rebinds a holder to the post now at its
        // position, so the bind resets the star and the image area.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.item.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The same card layout is inflated for every view type, even though each position has its
        // own type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_big, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    /**
     * A null result means the image is not cached, which sends the bind to the network or hides
     * the image.
     */
    public Bitmap Getcatch(String url) {
        return Functions.Getcatch(url);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        // Set change color for Search Text inside result
        final PostItem ci = item.get(position);
        // In search mode each exact, case-sensitive occurrence of the search text is wrapped in
        // bold orange font markup and rendered through Html.fromHtml; for title "abcab" and text
        // "ab", both occurrences are highlighted.
        if (search) {
            String origString = ci.title.replace(SearchText, "<b><font color='#ff9600'>" + SearchText + "</font></b>");
            holder.title.setText(Html.fromHtml(origString));
        } else {
            holder.title.setText(ci.title);
        }
        // The id, category and thumbnail texts set here are what the click handlers later read
        // back from the views.
        holder.id.setText(ci.id);
        holder.comment.setText(ci.comment);
        // The star is reset on every bind before the favourite check, because the click handler
        // reads the tag to decide the toggle direction.
        holder.favorit.setImageResource(R.drawable.ic_action_not_important);
        holder.favorit.setTag(R.drawable.ic_action_not_important);
        // The thumbnail URL is also the key for the cache lookup and the network fetch.
        holder.thumbtext.setText(ci.thumb);
        holder.basecat.setText(ci.getCat());
        // Only a value of 1 shows the filled star; any other value keeps the empty star set above.
        if (ci.favorite == 1) {
            holder.favorit.setImageResource(R.drawable.ic_action_important);
            holder.favorit.setTag(R.drawable.ic_action_important);
        }
        // check for Image avalbibility; a holder rebound after a list change may have hidden it
        holder.image_layout.setVisibility(View.VISIBLE);
        if (!ci.thumb.isEmpty()) {
            // Any exception thrown by the cache lookup or the loader is swallowed, which leaves
            // the holder as it was set before the failure.
            try {
                // get cached image
                Bitmap p = Getcatch(ci.thumb);
                if (p != null) {
                    holder.thumb.setImageBitmap(p);
                } else if (online) {
                    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                    // Volley can call onResponse right away with a null bitmap and call it again
                    // once the download finishes, so the image may be blank at first and filled in
                    // later.
                    imageLoader.get(ci.thumb, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            holder.thumb.setImageBitmap(response.getBitmap());
                        }
                    });
                } else {
                    // With no cached copy and no network, the image area is hidden so the card
                    // does not show an empty frame.
                    holder.image_layout.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        } else {
            holder.image_layout.setVisibility(View.GONE);
        }

    }

    /**
     * This Class is used for controling views inside cards
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView thumbtext;
        protected TextView basecat;
        protected TextView title;
        protected TextView id;
        protected DexMovingImageView thumb;
        protected TextView comment;
        protected ImageView share;
        protected LinearLayout linear;
        protected RelativeLayout image_layout;
        FrameLayout container;
        String Domain = "http://textsite.example/";
        protected ImageView favorit;

        public ContactViewHolder(View v) {
            super(v);
            // controling views inside cards
            thumbtext = (TextView) v.findViewById(R.id.ListItem_thumbnailtext);
            basecat = (TextView) v.findViewById(R.id.ListItem_basecategory);
            title = (TextView) v.findViewById(R.id.ListItem_title);
            id = (TextView) v.findViewById(R.id.ListItem_id);
            thumb = (DexMovingImageView) v.findViewById(R.id.ListItem_image);
            comment = (TextView) v.findViewById(R.id.ListItem_comment);
            share = (ImageView) v.findViewById(R.id.ListItem_share);
            container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            favorit = (ImageView) v.findViewById(R.id.ListItem_favorite);
            linear = (LinearLayout) v.findViewById(R.id.ListItem_Linear);
            image_layout = (RelativeLayout) v.findViewById(R.id.ListItem_image_layout);
            // on click motion on card item
            linear.setClickable(true);
            // Taps anywhere on the linear layout open the post through onClick below.
            linear.setOnClickListener(this);

            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.Wave)
                            .duration(700)
                            .playOn(share);

                    // The post content shared here comes from the local database, keyed by the
                    // card's id text, not from the list entry.
                    DatabasePosts db = new DatabasePosts(context);
                    String text = String.format("نوشته ‘%s’ را در سایت نمونه دنبال کنید", title.getText().toString());
                    // The message joins the title, a post link built from the id text, and the
                    // stored content, in that order.
                    text += String.format("\n\nhttp://www.textsite.example/?p=%s\n", id.getText().toString()) + db.getPostContent(id.getText().toString());
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            });

            // The cast inside this handler requires the static context to be an Activity.
            favorit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tag always holds an Integer because every bind sets it. For
                            // example, a tag of the empty-star drawable turns the star on and
                            // calls SetPostFavorite with the id text.
                            if ((Integer) favorit.getTag() == R.drawable.ic_action_not_important) {
                                favorit.setImageResource(R.drawable.ic_action_important);
                                favorit.setTag(R.drawable.ic_action_important);
                                DatabasePosts db = new DatabasePosts(context);
                                db.SetPostFavorite(id.getText().toString());
                            } else {
                                favorit.setImageResource(R.drawable.ic_action_not_important);
                                favorit.setTag(R.drawable.ic_action_not_important);
                                DatabasePosts db = new DatabasePosts(context);
                                db.SetPostUnFavorite(id.getText().toString());
                            }
                            // The wave plays in either direction as feedback once the database
                            // call has returned.
                            YoYo.with(Techniques.Wave).duration(700).playOn(favorit);
                        }
                    });
                }
            });
        }

        @Override
        public void onClick(View v) {

            // Go to activity for details
            Log.e("CCC", Integer.toString(getPosition()));
            // These views are looked up inside the clicked view, which is the linear layout, so
            // they must be its descendants for the lookups to succeed.
            final TextView id = (TextView) v.findViewById(R.id.ListItem_id);
            final TextView base = (TextView) v.findViewById(R.id.ListItem_basecategory);
            // When a thumbnail is shown, the activity starts after 1000 ms, matching the zoom-out
            // length, and a later post at 2000 ms runs a 10 ms zoom-in that restores the image for
            // when the list is seen again.
            if (this.thumb.getDrawable() != null) {
                YoYo.with(Techniques.ZoomOutUp)
                        .duration(1000)
                        .playOn(this.thumb);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The title extra carries the category text from the base view, not the
                        // post title.
                        Intent in = new Intent(context, PostActivity.class);
                        in.putExtra("id", id.getText().toString());
                        in.putExtra("title", base.getText().toString());
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in);

                    }
                }, 1000);
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // bring the image back after the zoom out animation
                        YoYo.with(Techniques.ZoomInUp)
                                .duration(10)
                                .playOn(thumb);
                    }
                }, 2000);
            } else {
                // Go to activity for details
                Intent in = new Intent(context, PostActivity.class);
                in.putExtra("id", id.getText().toString());
                in.putExtra("title", base.getText().toString());
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);


            }

        }
    }

    public void updateList(List<PostItem> data) {
        item = data;
        // A full refresh rebinds every row, which also applies any search settings changed before
        // this call.
        notifyDataSetChanged();
    }

    public void setSearch(Boolean search) {
        // No refresh is triggered here; the new value takes effect on the next bind.
        this.search = search;
    }

    public void setSearchText(String searchText) {
        // The text is used only while search is true, and, like the flag, it takes effect only on
        // the next bind.
        SearchText = searchText;
    }
}
