package com.galdavio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The post's web view (post_layout's PostContent). A page video it plays goes full screen through
 * VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
