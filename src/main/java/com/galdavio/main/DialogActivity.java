/*
 * Builds one small dialog screen for the "position" extra. Help and Contact us show fixed strings.
 * About shows a placeholder, then fetches the site's About page through the shared Volley queue.
 * Position 5 puts the comment form into the dialog and turns the OK button into its send button.
 * The queue delivers answers on the main thread, so the listeners touch the views directly.
 */
package com.galdavio.main;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.galdavio.android.R;
import com.galdavio.constant.Constant;
import com.galdavio.library.AppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog-themed screen chosen by the "position" extra: 2 to 4 are the drawer rows Help, Contact us
 * and About (title and text), 5 is the comment form for post "post_id" in reply to comment "cmID"
 * ("0" for a new comment).
 */
public class DialogActivity extends AppCompatActivity {

    /**
     * Both modes share these views; the comment form hides text and puts its own fields under it.
     */
    TextView title, text;
    ProgressBar pb;
    /**
     * In every mode OK starts out closing the screen. The comment form then gives it another
     * listener, so there it sends instead. The second button shows only in the comment form.
     */
    Button ok, cansel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        title = (TextView) findViewById(R.id.text_dialog_title);
        text = (TextView) findViewById(R.id.text_dialog_content);
        pb = (ProgressBar) findViewById(R.id.progress_dialog);
        ok = (Button) findViewById(R.id.button_dialog_ok);
        cansel = (Button) findViewById(R.id.button_dialog_cansel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no extra this is 2, so the screen falls back to Help.
        int position = getIntent().getIntExtra("position", 2);
        // The comment form does not use the drawer title or the switch below, so it returns early.
        if (position == 5) {
            showSendComment(getIntent().getStringExtra("post_id"), getIntent().getStringExtra("cmID"));
            return;
        }

        // The position indexes the drawer's title array directly, so 3 shows the array's fourth
        // entry; for About this title is later replaced by the page's own title.
        title.setText(getResources().getStringArray(R.array.MenuDrawer)[position]);
        switch (position) {
            case 2: //help
                text.setText(R.string.dialog_help);
                break;
            case 3: //contact us
                text.setText(R.string.dialog_contact);
                break;
            case 4: //about
                getAbout();
                break;
        }
    }

    /**
     * Shows the site's About page (its title and HTML content), or the error string when it cannot
     * be had.
     */
    @SuppressWarnings("deprecation")
    void getAbout() {
        // The bar stays visible until one of the two listeners below hides it.
        pb.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Constant.URL_About, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pb.setVisibility(View.GONE);
                        try {
                            // A missing "page" object or field in the answer lands in the catch,
                            // and the screen then shows the same error string as a network
                            // failure.
                            JSONObject page = response.getJSONObject(Constant.Tag_Page);
                            title.setText(Html.fromHtml(page.getString(Constant.Tag_Title)));
                            text.setText(Html.fromHtml(page.getString(Constant.Tag_Content)));
                        } catch (JSONException e) {
                            text.setText(R.string.error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb.setVisibility(View.GONE);
                        text.setText(R.string.error);
                    }
                });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The comment form, with the rules of AdapterComments.CommentsViewHolder.ShowSendComment: the
     * first blank field is marked and shaken, else the comment is sent; "pending" closes the form,
     * any other answer shows the error and leaves the form open.
     */
    void showSendComment(final String postId, final String cmID) {
        title.setText(R.string.dialog_comment);
        text.setVisibility(View.GONE);
        // The form is inflated with attach true, so it is already placed in layout_dialog_form.
        // The returned view is that container, and its findViewById still finds the form's fields.
        View form = getLayoutInflater().inflate(R.layout.send_comment, (ViewGroup) findViewById(R.id.layout_dialog_form), true);
        final EditText name = (EditText) form.findViewById(R.id.edit_send_name);
        final EditText email = (EditText) form.findViewById(R.id.edit_send_email);
        final EditText content = (EditText) form.findViewById(R.id.edit_send_content);
        final ProgressBar pb1 = (ProgressBar) form.findViewById(R.id.progressBar1);

        cansel.setVisibility(View.VISIBLE);
        cansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setText(R.string.send);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order name, email, content, and only the first blank
                // one is marked. Whitespace alone counts as blank because of trim, but the sent
                // values are not trimmed.
                if (name.getText().toString().trim().equals("")) {
                    name.setError(getResources().getString(R.string.NullError));
                    YoYo.with(Techniques.Tada)
                            .duration(700)
                            .playOn(name);
                } else if (email.getText().toString().trim().equals("")) {
                    email.setError(getResources().getString(R.string.NullError));
                    YoYo.with(Techniques.Tada)
                            .duration(700)
                            .playOn(email);
                } else if (content.getText().toString().trim().equals("")) {
                    content.setError(getResources().getString(R.string.NullError));
                    YoYo.with(Techniques.Tada)
                            .duration(700)
                            .playOn(content);
                } else {
                    // pb1 is hidden again only on failure; on success the screen closes.
                    pb1.setVisibility(View.VISIBLE);
                    // The fields typed in (name, email, content) go in a form body, not the address.
                    final String fields = "name=" + Uri.encode(name.getText().toString()) +
                            "&email=" + Uri.encode(email.getText().toString()) +
                            "&content=" + Uri.encode(content.getText().toString());
                    // Only the post id and the parent id go in the query; cmID is "0" for a new
                    // top-level comment.
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                            Constant.URL_Submit_Comment + "post_id=" + postId +
                                    "&parent=" + cmID,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Only the "pending" status counts as sent. Any other status
                                    // shows the error and leaves the typed text in place so it can
                                    // be sent again.
                                    if (Constant.Pending.equals(response.optString(Constant.Tag_Status))) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.sendComment), Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                        pb1.setVisibility(View.GONE);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                    pb1.setVisibility(View.GONE);
                                }
                            }) {
                        @Override
                        public String getBodyContentType() {
                            // This content type must match the body below. Without the override,
                            // JsonObjectRequest would describe the body as JSON.
                            return "application/x-www-form-urlencoded; charset=UTF-8";
                        }

                        @Override
                        public byte[] getBody() {
                            return fields.getBytes();
                        }
                    };
                    // Each try waits up to 30 seconds. One retry with a backoff multiplier of 1.0
                    // gives up to two tries of 30 seconds each before the error listener runs.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }
        });
    }
}
