/*
 * Base class of a page's media. Gallery and link items are plain MediaItems whose player hooks do
 * nothing, while PlayableMedia overrides the hooks to drive a player view.
 */
package com.evsanor.pressreader.android.core.layout;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A media item on a page. video, audio and embed play on the page, gallery opens its pictures,
 * link opens its address.
 */
public class MediaItem {
    public enum Type {
        video, gallery, link, audio, embed
    }

    public final Type type;
    public String url;
    /**
     * Null unless layout.json lists resources for the item.
     */
    public ArrayList<String> resourceIds;
    /** The page whose player shows the item. */
    public int pageNumber;

    public MediaItem(Type type, String url) {
        this.type = type;
        this.url = url;
    }

    /** Lays the player out again for a new size. */
    public void refresh() {
    }

    /** Takes the player off the view. */
    public void detach(ViewGroup group) {
    }

    /** Back closes the item's player: true if it was open. */
    public boolean onBackPressed(ViewGroup group) {
        // Without a player there is nothing to close, so back is left to other handlers.
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    @Override
    public String toString() {
        return type + ":" + url;
    }
}
