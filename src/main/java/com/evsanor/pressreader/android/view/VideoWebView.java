/*
 * Plays an embedded player page in a WebView instead of the parent's platform player, loading
 * embedUrl when one is given and otherwise the source passed to load.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/** A player page embedded on the page (e.g. a video site's player), in a web view. */
public class VideoWebView extends VideoView {
    private final String embedUrl;
    private WebView web;

    public VideoWebView(Context context, ViewGroup parent, String embedUrl, boolean autoPlay, boolean loop) {
        super(context, autoPlay, false, loop);
        this.embedUrl = embedUrl;
    }

    @Override
    public void load(String source) {
        web = new WebView(getContext());
        web.getSettings().setJavaScriptEnabled(true);
        // With autoplay on, the page may start media without a tap.
        web.getSettings().setMediaPlaybackRequiresUserGesture(!autoPlay);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        web.loadUrl(embedUrl != null ? embedUrl : source);
    }

    @Override
    public boolean isPlaying() {
        // This is true from load until stop, whether or not the page is actually playing.
        return web != null;
    }

    @Override
    public void stop() {
        if (web != null) {
            web.destroy();
            // Clearing the field makes isPlaying false and turns a second stop into a no-op.
            web = null;
        }
    }
}
