package com.galdavio.library;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays a web view's video full screen: the view the web view hands over goes into the full-screen
 * layout, which covers the rest of the screen until the video leaves full screen or back is
 * pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private boolean isVideoFullscreen = false;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * @param activityNonVideoView the layout hidden while a video is full screen
     * @param activityVideoView    the full-screen layout the video's view goes into
     * @param loadingView          shown by the web view while a video loads
     * @param webView              the web view whose videos this client plays
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                       View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (isVideoFullscreen) {
            // one video at a time: refuse the second
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;

        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(true);
    }

    /**
     * Called by the web view when its video leaves full screen, and by onBackPressed; tells the web
     * view (once) that its view is gone.
     */
    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen)
            return;
        isVideoFullscreen = false;

        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        if (callback != null)
            callback.onCustomViewHidden();

        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }

    /**
     * Leaves full screen if a video is in it.
     *
     * @return true when the press was used for that, false when no video is full screen
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
