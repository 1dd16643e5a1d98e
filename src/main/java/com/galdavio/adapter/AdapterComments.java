/*
 * Binds comments to cards in a RecyclerView, narrowing replies so they stand apart from top-level
 * comments, and offers ways to answer one. Tapping a card expands or collapses its text, and the
 * reply label starts DialogActivity with the post and comment ids. ShowSendComment builds a
 * dialog, checks its three fields and posts them with Volley through AppController's queue. The
 * list, context, activity and post id are static: the constructor must run before any holder uses
 * them, and every holder sees the values of the most recently built adapter.
 */
package com.galdavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.greenwang.ExpandableTextView.ExpandableTextView;
import com.galdavio.android.R;
import com.galdavio.item.CommentItem;
import com.galdavio.library.AppController;
import com.galdavio.main.DialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

@SuppressWarnings("unused")
public class AdapterComments extends RecyclerView.Adapter<AdapterComments.CommentsViewHolder> {
    /**
     * Static, so the static holder class and ShowSendComment can read the comment list set by the
     * latest constructor call.
     */
    static List<CommentItem> item;
    LinearLayout.LayoutParams lp_parent, lp_normal;
    public static Context context;
    public static String post_id;
    static Activity activity;

    /**
     * Stores the shared state and builds the two margin sets once, so binding only swaps layout
     * params and never recomputes dimensions.
     */
    public AdapterComments(List<CommentItem> contents, Context con, Activity act, String postid) {

        this.item = contents;
        this.context = con;
        this.activity = act;
        this.post_id = postid;

        // Reply cards get no top margin and a right margin of a raw 100 pixels, not a dimension
        // resource. Compared with normal cards they sit closer to the card above and end further
        // from the right edge.
        lp_parent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_parent.setMargins((int) context.getResources().getDimension(R.dimen.cardMarginHorizontal),
                0,
                100,
                (int) context.getResources().getDimension(R.dimen.cardMarginVertical)
        );

        // Top-level comments use the card margin dimensions on all four sides.
        lp_normal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_normal.setMargins((int) context.getResources().getDimension(R.dimen.cardMarginHorizontal),
                (int) context.getResources().getDimension(R.dimen.cardMarginVertical),
                (int) context.getResources().getDimension(R.dimen.cardMarginHorizontal),
                (int) context.getResources().getDimension(R.dimen.cardMarginVertical)
        );

    }


    @Override
    public int getItemCount() {

        return item.size();
    }


    @Override
    public void onBindViewHolder(final CommentsViewHolder holder, int position) {
        // Any exception while binding is caught, so the remaining setters and the margin choice
        // are skipped for that row.
        try {
            CommentItem ni = item.get(position);
            holder.id.setText(ni.getId());
            holder.name.setText(ni.getName());
            // Html.fromHtml turns the comment's markup into styled text before it reaches the
            // expandable view.
            holder.content.setText
                    (
                            Html.fromHtml
                                    (
                                            ni.getContent()
                                    )
                    );
            holder.date.setText(ni.getDate());

            // The parent field is a numeric string. For example, "12" parses to 12 and gets the
            // reply margins, while "0" gets the normal ones. A non-numeric value makes parseInt
            // throw, and the catch below ends the binding.
            int p = Integer.parseInt(ni.getParent());

            if (p > 0) //means comment is Reply
                holder.layout.setLayoutParams(lp_parent);
            else
                holder.layout.setLayoutParams(lp_normal);

        } catch (Exception e) {

        }
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_comment, parent, false);

        return new CommentsViewHolder(v);
    }



    /**
     * Removes from the shared static list. The range change after the removal makes the rows that
     * follow rebind with their new positions.
     */
    public void removeAt(int position) {
        item.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, item.size());
    }

    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        protected TextView id;
        protected TextView name;
        protected TextView date;
        protected TextView reply;
        protected ExpandableTextView content;
        protected CardView layout;

        public CommentsViewHolder(View v) {
            super(v);

            id = (TextView) v.findViewById(R.id.List_item_comment_id);
            name = (TextView) v.findViewById(R.id.List_item_comment_name);
            date = (TextView) v.findViewById(R.id.List_item_comment_date);
            reply = (TextView) v.findViewById(R.id.List_item_comment_reply);
            content = (ExpandableTextView) v.findViewById(R.id.List_item_comment_content);
            layout = (CardView) v.findViewById(R.id.card_view);

            // Returning false from the listener and turning off long-click and haptic feedback
            // together keep a long press on the comment text from doing anything.
            content.setOnLongClickListener(new View.OnLongClickListener() {
                                               @Override
                                               public boolean onLongClick(View v) {
                                                   return false;
                                               }
                                           }
            );
            content.setLongClickable(false);
            content.setHapticFeedbackEnabled(false);

            // Position 5 tells DialogActivity this is a reply, with the post id and this comment's
            // id as extras. FLAG_ACTIVITY_NEW_TASK is set because the stored context is used to
            // start the activity and may not be an Activity.
            reply.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(context, DialogActivity.class);
                            i.putExtra("position", 5);
                            i.putExtra("post_id", post_id);
                            i.putExtra("cmID", id.getText().toString());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }
            );

            // Tapping anywhere on the card flips the expandable text between collapsed and
            // expanded.
            layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (content.isCollapsed())
                                content.setCollapse(false);
                            else
                                content.setCollapse(true);

                        }
                    }
            );
        }


        /**
         * Shows a form for answering the comment with id cmID; that id is sent as the parent of
         * the new comment.
         */
        public void ShowSendComment(final String cmID) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View dialog = activity.getLayoutInflater().inflate
                    (
                            R.layout.send_comment,
                            null
                    );
            dialogBuilder.setView(dialog);

            final EditText name = (EditText) dialog.findViewById(R.id.edit_send_name);
            final EditText email = (EditText) dialog.findViewById(R.id.edit_send_email);
            final EditText content = (EditText) dialog.findViewById(R.id.edit_send_content);
            final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.progressBar1);

            dialogBuilder.setNegativeButton(
                    context.getResources().getString(R.string.cansel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );

            // This empty listener only makes the dialog create a positive button. getButton
            // returns that button only after show(), so the real handler is attached after the
            // dialog is shown.
            dialogBuilder.setPositiveButton(
                    context.getResources().getString(R.string.send),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            // Replace the positive button handler so the dialog stays open while validating and sending
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are checked in order: name, then email, then content. Only the first
                    // empty one gets an error and a shake. A value of only spaces counts as empty
                    // after trim.
                    if (name.getText().toString().trim().equals("")) {
                        name.setError(context.getResources().getString(R.string.NullError));
                        YoYo.with(Techniques.Tada)
                                .duration(700)
                                .playOn(name);
                    } else if (email.getText().toString().trim().equals("")) {
                        email.setError(context.getResources().getString(R.string.NullError));
                        YoYo.with(Techniques.Tada)
                                .duration(700)
                                .playOn(email);
                    } else if (content.getText().toString().trim().equals("")) {
                        content.setError(context.getResources().getString(R.string.NullError));
                        YoYo.with(Techniques.Tada)
                                .duration(700)
                                .playOn(content);
                    } else {
                        pb.setVisibility(View.VISIBLE);
                        // The post id comes from the first comment in the shared list, so this
                        // path needs at least one comment loaded; with an empty list, get(0)
                        // throws.
                        CommentItem ni = item.get(0);
                        // The fields typed in (name, email, content) go in a form body, not the
                        // address.
                        final String fields = "name=" + Uri.encode(name.getText().toString()) +
                                "&email=" + Uri.encode(email.getText().toString()) +
                                "&content=" + Uri.encode(content.getText().toString());
                        // The address carries only post_id and parent. The typed fields reach the
                        // server through the getBody override below, and the response is parsed as
                        // a JSON object.
                        JsonObjectRequest jsonObjReq1 = new JsonObjectRequest
                                (
                                        Request.Method.POST,
                                        "http://comments.example/api/respond/submit_comment/?post_id=" + ni.getPost_id() +
                                                "&parent=" + cmID,
                                        null,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    // The dialog closes only on a "pending" status; any
                                                    // other answer shows the error and stops the
                                                    // progress bar, leaving the dialog open.
                                                    if (response.getString("status").equals("pending")) {
                                                        Toast.makeText(
                                                                context,
                                                                context.getResources().getString(R.string.sendComment),
                                                                Toast.LENGTH_LONG
                                                        ).show();
                                                        alertDialog.dismiss();
                                                        pb.setVisibility(View.GONE);
                                                        return;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                }
                                                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                                pb.setVisibility(View.GONE);
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError errorResponse) {
                                                // A network failure or an error status shows the
                                                // same error toast and hides the progress bar,
                                                // leaving the dialog open so the user can send
                                                // again.
                                                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                                pb.setVisibility(View.GONE);
                                            }
                                        }
                                ) {
                            @Override
                            public String getBodyContentType() {
                                // Declares the body as form data, matching the name=value&...
                                // string built above.
                                return "application/x-www-form-urlencoded; charset=UTF-8";
                            }

                            @Override
                            public byte[] getBody() {
                                return fields.getBytes();
                            }
                        };

                        // 30000 ms for the first attempt with one retry. Volley's
                        // DefaultRetryPolicy adds the current timeout times the multiplier on each
                        // retry, so with 1.0 the retry waits 60000 ms.
                        int socketTimeout = 30000;
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
                        jsonObjReq1.setRetryPolicy(policy);

                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(jsonObjReq1);
                    }
                }
            });

        }

    }

}
