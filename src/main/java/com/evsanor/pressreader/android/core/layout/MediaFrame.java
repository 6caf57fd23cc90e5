/*
 * Holds the player size that IssueLayout takes from the media area, truncated to whole pixels.
 */
package com.evsanor.pressreader.android.core.layout;

/** The size in pixels that a media item's player takes. */
public class MediaFrame {
    public final int width;
    public final int height;

    public MediaFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
