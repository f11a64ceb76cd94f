/*
 * setVideoURI releases any old player and prepares a new one asynchronously. The player's
 * listeners move the state through preparing, prepared, playing, buffering, paused, completed or
 * error, and start and pause act only in states that allow them. The surface holder is tracked
 * separately, so a player created before the surface exists gets its display once surfaceCreated
 * arrives.
 */
package com.zalterix.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalterix.util.Log;

/**
 * Plays a URI with MediaPlayer on its surface. States: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 buffering, 4 playing, 5 paused, 6 completed; the listener hears each change.
 */
public class SharedVideoView extends SurfaceView implements SurfaceHolder.Callback {
    public interface OnPlaybackStateChangedListener {
        void onPlaybackStateChanged(SharedVideoView source, int status);
    }

    private OnPlaybackStateChangedListener listener;
    private MediaPlayer player;
    private Uri uri;
    /**
     * One of the codes -1 to 6; the player calls below are guarded by it.
     */
    private int state;
    private boolean mute;
    private boolean renderingStart;
    /**
     * Remembers a start request made before preparation, so the prepared callback can carry it
     * out.
     */
    private boolean playWhenPrepared;
    private SurfaceHolder surfaceHolder;

    public SharedVideoView(Context context) {
        this(context, null);
    }

    public SharedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPlaybackStateChangedListener(OnPlaybackStateChangedListener listener) {
        this.listener = listener;
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onPlaybackStateChanged(this, state);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    public void setVideoURI(Uri uri) {
        release();
        this.uri = uri;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            setState(2);
            if (playWhenPrepared) {
                start();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                renderingStart = true;
                // Sends the same state again, so the listener can check isRenderingStart.
                setState(state);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == 4) {
                setState(3);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == 3) {
                setState(4);
            }
            return true;
        });
        player.setOnCompletionListener(mp -> setState(6));
        player.setOnErrorListener((mp, what, extra) -> {
            setState(-1);
            return true;
        });
        try {
            player.setDataSource(getContext(), uri);
            // May be null before the surface exists; surfaceCreated attaches it later.
            player.setDisplay(surfaceHolder);
            // Applies again a mute that was set before this player existed.
            setMute(mute);
            player.prepareAsync();
            setState(1);
        } catch (Exception e) {
            Log.w("cannot play " + uri + ": " + e);
            setState(-1);
        }
    }

    public Uri getVideoURI() {
        return uri;
    }

    /** The URI the player streams: the video's own. */
    public Uri getStreamURI() {
        return uri;
    }

    /** Plays now when prepared, else as soon as it is. */
    public void start() {
        playWhenPrepared = true;
        // Paused and completed states also restart; from completed, MediaPlayer plays again from
        // the beginning.
        if (state == 2 || state == 5 || state == 6) {
            player.start();
            setState(4);
        }
    }

    public void pause() {
        playWhenPrepared = false;
        // Buffering also pauses, and the flag is cleared so that a later prepare does not
        // autoplay.
        if (state == 3 || state == 4) {
            player.pause();
            setState(5);
        }
    }

    public int getCurrentState() {
        return state;
    }

    public boolean isRenderingStart() {
        return renderingStart;
    }

    private boolean prepared() {
        // State 2 or above covers prepared, buffering, playing, paused and completed; error -1 and
        // idle 0 fall below it.
        return player != null && state >= 2;
    }

    public int getCurrentPosition() {
        return prepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 means the duration is unknown.
        return prepared() ? player.getDuration() : -1;
    }

    public int getVideoWidth() {
        return prepared() ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared() ? player.getVideoHeight() : 0;
    }

    /** position / duration, 0..1 */
    public float getProgress() {
        int duration = getDuration();
        // E.g. 15000 ms into 60000 ms gives 0.25; with no duration the result is 0, which avoids
        // dividing by zero.
        return duration > 0 ? (float) getCurrentPosition() / duration : 0;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        uri = null;
        renderingStart = false;
        // The state is reset directly, without notifying the listener.
        state = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is freed once the view leaves the window; playing again needs a new
        // setVideoURI.
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // Detaches the surface from the player but keeps the player and its state.
            player.setDisplay(null);
        }
    }
}
