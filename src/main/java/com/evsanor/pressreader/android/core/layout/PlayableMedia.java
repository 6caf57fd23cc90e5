/*
 * Drives a VideoView for video, audio and embed items: detach stops and removes it, onBackPressed
 * closes it only while attached, and isPlaying needs both attachment and a playing view.
 */
package com.evsanor.pressreader.android.core.layout;

import android.view.ViewGroup;

import com.evsanor.pressreader.android.view.VideoView;

/** Media that plays on the page in a player view: a video or sound file, or an embedded player page. */
public class PlayableMedia extends MediaItem {
    public boolean attached;
    public boolean autoPlay;
    public boolean loop;
    public VideoView playerView;
    public MediaFrame frame;
    /** The player page of an embedded item. */
    public String embedUrl;
    /** What the player loads: the file's address. */
    public String source;

    public PlayableMedia(Type type, String url, MediaFrame frame) {
        super(type, url);
        this.source = url;
        this.frame = frame;
        // Only embed items keep the url as embedUrl; for the others, it is null.
        this.embedUrl = type == Type.embed ? url : null;
    }

    /** 0 plays in the page's own player; 1 (embedded page) in a web player. */
    public int getPlayerType() {
        return type == Type.embed ? 1 : 0;
    }

    @Override
    public void refresh() {
        if (playerView != null) {
            // Only requests a new layout; nothing happens before a player view exists.
            playerView.requestLayout();
        }
    }

    @Override
    public void detach(ViewGroup group) {
        if (playerView != null) {
            playerView.stop();
            group.removeView(playerView);
        }
        // Cleared even without a view, so onBackPressed and isPlaying treat the item as closed.
        attached = false;
    }

    @Override
    public boolean onBackPressed(ViewGroup group) {
        if (!attached) {
            return false;
        }
        detach(group);
        return true;
    }

    @Override
    public boolean isPlaying() {
        return attached && playerView != null && playerView.isPlaying();
    }
}
