/*
 * Hosts a platform VideoView in a FrameLayout. The constructor fixes autoplay, looping and the
 * background; load builds the player and starts the stream; isPlaying and stop report on the
 * player or halt it. Until load runs there is no player, so isPlaying is false and stop does
 * nothing.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.MediaController;

/** A player of a video or sound file on the page, with the platform's controls. */
public class VideoView extends FrameLayout {
    protected final boolean autoPlay;
    protected final boolean loop;
    private android.widget.VideoView video;

    public VideoView(Context context, boolean autoPlay, boolean audio, boolean loop) {
        super(context);
        this.autoPlay = autoPlay;
        this.loop = loop;
        // Audio items get a solid colour that differs from the black behind video.
        setBackgroundColor(audio ? 0xFF37474F : 0xFF000000);
    }

    /** Loads the file of the address, playing it at once when the item says so. */
    public void load(String source) {
        video = new android.widget.VideoView(getContext());
        video.setMediaController(new MediaController(getContext()));
        // Looping is set on prepare because the MediaPlayer is handed over only then.
        video.setOnPreparedListener(player -> player.setLooping(loop));
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setVideoURI(Uri.parse(source));
        if (autoPlay) {
            video.start();
        }
    }

    public boolean isPlaying() {
        return video != null && video.isPlaying();
    }

    public void stop() {
        if (video != null) {
            video.stopPlayback();
        }
    }
}
