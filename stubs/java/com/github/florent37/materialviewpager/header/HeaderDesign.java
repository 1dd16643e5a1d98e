// Stand-in for HeaderDesign of the com.github.florent37 material view pager library; own code
// written from MainActivity's calls: a header colour with a drawable or with an image URL, which
// is downloaded (HttpURLConnection on a background thread) and shown when it arrives.
package com.github.florent37.materialviewpager.header;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class HeaderDesign {

    // Per header view: images by URL, a null value while that URL downloads. Main thread only;
    // kept per view so a new screen loads its images afresh.
    private static final Map<ImageView, Map<String, Bitmap>> LOADED = new WeakHashMap<>();

    private final int color;
    private final Drawable drawable;
    private final String url;

    private HeaderDesign(int color, Drawable drawable, String url) {
        this.color = color;
        this.drawable = drawable;
        this.url = url == null || url.trim().isEmpty() ? null : url.trim();
    }

    public static HeaderDesign fromColorAndDrawable(int color, Drawable drawable) {
        return new HeaderDesign(color, drawable, null);
    }

    public static HeaderDesign fromColorAndUrl(int color, String url) {
        return new HeaderDesign(color, null, url);
    }

    /**
     * Shows the colour behind the image and the drawable, or the URL's image once loaded; the
     * view's tag holds the URL it waits for, so a late image never replaces a newer design.
     */
    public void showIn(final ImageView view) {
        view.setBackgroundColor(color);
        view.setTag(url);
        if (url == null) {
            view.setImageDrawable(drawable);
            return;
        }
        Map<String, Bitmap> loaded = LOADED.get(view);
        if (loaded == null) LOADED.put(view, loaded = new HashMap<>());
        if (loaded.get(url) != null) {
            view.setImageBitmap(loaded.get(url));
            return;
        }
        view.setImageDrawable(null);
        if (loaded.containsKey(url)) return; // already downloading
        loaded.put(url, null);
        final Map<String, Bitmap> cache = loaded;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) { // a failure leaves just the colour
                            cache.remove(url);
                            return;
                        }
                        cache.put(url, bitmap);
                        if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
                    }
                });
            }
        }, "header-image").start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = c.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
