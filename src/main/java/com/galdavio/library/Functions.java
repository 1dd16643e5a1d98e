package com.galdavio.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.android.volley.Cache;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.galdavio.constant.Constant;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.CategoryItem;
import com.galdavio.item.PostItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: network state, turning API answers into cached posts and
 * categories, reading them back, the app's locale, card toasts and image scaling.
 */
public class Functions {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Saves the posts of an API answer and returns them in the answer's order. category holds the
     * hashCode of each of the post's category ids, comma separated, which is what the category
     * queries of DatabasePosts match; cat is the first category's title. Each item carries the
     * favourite mark stored for it, as the cached lists do.
     */
    public static List<PostItem> onLineList(JSONObject response, Context context) {
        List<PostItem> list = new ArrayList<PostItem>();
        DatabasePosts db = new DatabasePosts(context);
        try {
            JSONArray posts = response.getJSONArray(Constant.Tag_Posts);
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                // A post with no thumbnail has an empty array here, not an object.
                String thumb = "";
                JSONObject images = post.optJSONObject(Constant.Tag_Thumbnail_Image);
                if (images != null && images.optJSONObject(Constant.Tag_Full) != null) {
                    thumb = images.getJSONObject(Constant.Tag_Full).getString(Constant.Tag_Url);
                }
                String category = "", cat = "";
                JSONArray categories = post.optJSONArray(Constant.Tag_Categories);
                for (int j = 0; categories != null && j < categories.length(); j++) {
                    JSONObject c = categories.getJSONObject(j);
                    category += (j > 0 ? "," : "") + String.valueOf(c.getInt(Constant.Tag_Id)).hashCode();
                    if (j == 0) {
                        cat = c.getString(Constant.Tag_Title);
                    }
                }
                PostItem item = new PostItem(post.getString(Constant.Tag_Id), post.getString(Constant.Tag_Title), thumb,
                        post.optString(Constant.Tag_Comment_count, "0"), post.optString(Constant.Tag_Status),
                        post.getString(Constant.Tag_Content), post.getString(Constant.Tag_Date), category);
                item.setCat(cat);
                db.addPost(item);
                item.setFavorite(db.getPost(Integer.parseInt(item.Getid())).favorite);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Saves the categories of the category index answer.
     */
    public static void onLineCat(JSONObject response, Context context) {
        DatabasePosts db = new DatabasePosts(context);
        try {
            JSONArray categories = response.getJSONArray(Constant.Tag_Categories);
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                db.addCategory(new CategoryItem(c.getString(Constant.Tag_Id), c.getString(Constant.Tag_Title),
                        c.optString(Constant.Tag_Parent, "0"), c.optString(Constant.Tag_Post_Count, "0")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<PostItem> offLineList(Context context, int category, int page) {
        return new DatabasePosts(context).getAllPost(category, page);
    }

    public static List<CategoryItem> offLineCat(Context context) {
        return new DatabasePosts(context).getAllCategory();
    }

    /**
     * Puts the app's language, Persian, on the context's resources; unless forced, only when they
     * have another one.
     */
    public static void refreshLocale(Context context, boolean force) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (force || !"fa".equals(config.locale.getLanguage())) {
            Locale locale = new Locale("fa");
            Locale.setDefault(locale);
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * Shows a card toast with a button in the activity's card_container and returns it, so the
     * caller can add the click and dismiss actions.
     */
    public static SuperCardToast ShowToast(Activity activity, String message, String button) {
        SuperCardToast sc = new SuperCardToast(activity, SuperToast.Type.BUTTON);
        sc.setText(message);
        sc.setButtonText(button);
        sc.show();
        return sc;
    }

    /**
     * The image Volley's disk cache holds for the URL, or null when none is cached or it does not
     * decode.
     */
    public static Bitmap Getcatch(String url) {
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
    }

    /**
     * The bitmap scaled to fit inside width x height, centred, keeping its aspect ratio.
     */
    public static Bitmap scaleBitmapAndKeepRation(Bitmap bitmap, int height, int width) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Constant.Format_video or Constant.Format_audio by the file extension of the link's path,
     * else 0.
     */
    public static int getUrlType(String url) {
        String path = url.replaceAll("[?#].*", "").toLowerCase(Locale.US);
        int dot = path.lastIndexOf('.');
        if (dot < path.lastIndexOf('/')) {
            return 0;
        }
        switch (path.substring(dot + 1)) {
            case "mp4": case "m4v": case "3gp": case "webm": case "mkv": case "mov": case "avi": case "flv":
                return Constant.Format_video;
            case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "oga": case "flac": case "amr":
                return Constant.Format_audio;
            default:
                return 0;
        }
    }
}
