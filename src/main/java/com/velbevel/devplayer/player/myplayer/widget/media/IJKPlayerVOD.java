package com.velbevel.devplayer.player.myplayer.widget.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.db.AppPreferences;

import com.velbevel.vultureplay.R;

import listeners.HomeFragment;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view of the IJK players: a SurfaceView driven by an {@link IjkMediaPlayer}, with a
 * subtitle line over it. The screen sets {@link #videoUri} (and {@link #streamType}), then calls
 * prepare() and start(); start() before the source is prepared is remembered and applied once
 * it is. A failed or ended "live" stream is opened again up to {@link #MAX_RETRIES} times; an
 * ended movie is reported to the screen's {@link HomeFragment} listener.
 */
public class IJKPlayerVOD extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * Counts failures in a row, since a start() on a prepared source sets retryCount back to 0.
     */
    public static final int MAX_RETRIES = 5;

    /**
     * currentState is what the player is in; targetState is what was asked for, carried out in
     * onPrepared.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private static final int ASPECT_FIT = 0;
    private static final int ASPECT_FILL = 1;
    private static final int ASPECT_ZOOM = 2;

    public IjkMediaPlayer mediaPlayer;
    public final Context playerContext;
    public final TextView subtitleView;
    /** Drives the seek bar once a second while a source is open. */
    public final Handler seekHandler = new Handler(Looper.getMainLooper());
    public Uri videoUri;
    /** "live" or "movie": a live stream that fails or ends is opened again. */
    public String streamType = "movie";
    /** Position to seek to once prepared, for a seekTo() that came before. */
    public int seekWhenPrepared;
    /** How often the current source was opened again after a failure. */
    public int retryCount;

    // Track dialog state (showIjkTrackDialog)
    public boolean hasVideoTrack;
    public boolean hasAudioTrack;
    public boolean hasSubtitleTrack;
    public boolean videoDisableAdded;
    public boolean audioDisableAdded;
    public boolean subtitleDisableAdded;

    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private boolean playWhenReady = true;
    private boolean resumeFromPosition;
    private int resumePosition;
    private int videoWidth;
    private int videoHeight;
    private int aspectMode = ASPECT_FIT;
    /** The position last seen while playing, where a failed movie is opened again. */
    private int lastPosition;

    private MediaController mediaController;
    private SeekBar seekBar;
    private TextView statusView;
    private HomeFragment listener;

    private final Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if (isInPlaybackState()) {
                // Read only in a playback state, so a failed source keeps the last good position
                // for retry().
                lastPosition = getCurrentPosition();
                if (seekBar != null) {
                    seekBar.setMax(getDuration());
                    seekBar.setProgress(lastPosition);
                }
            }
            // Runs again every second until release() clears the handler.
            seekHandler.postDelayed(this, 1000L);
        }
    };

    public IJKPlayerVOD(Context context) {
        this(context, null);
    }

    public IJKPlayerVOD(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerContext = context;
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    // The surface may come after the player was opened; it is attached then, and
                    // detached when destroyed.
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        subtitleView = new TextView(context);
        subtitleView.setTextColor(getResources().getColor(R.color.white));
        subtitleView.setGravity(Gravity.CENTER);
        LayoutParams subtitleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // 48 dp above the bottom edge, e.g. 96 px at density 2.0.
        subtitleParams.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        addView(subtitleView, subtitleParams);
        setFocusable(true);
    }

    /**
     * Wires the screen's controls: the seek bar follows and moves the position, the status line
     * shows buffering and retries, and the listener hears when a movie ends.
     */
    public void setupControls(Activity activity, IJKPlayerVOD view, SeekBar seekBar, TextView statusView, HomeFragment listener) {
        this.seekBar = seekBar;
        this.statusView = statusView;
        this.listener = listener;
        if (mediaController != null) {
            mediaController.setAnchorView(view);
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // Seeks once, when the drag ends, not on every progress change.
                    seekTo(bar.getProgress());
                }
            });
        }
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(isInPlaybackState());
        }
    }

    /** Whether the view resumes at {@link #setCurrentPositionSeekbar}'s position once prepared. */
    public void setProgress(boolean resume) {
        resumeFromPosition = resume;
    }

    public void setCurrentPositionSeekbar(int position) {
        resumePosition = position;
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Opens {@link #videoUri} in a new media player; any earlier one is released first. */
    public void prepare() {
        if (videoUri == null) {
            return;
        }
        // release(false) keeps targetState, so a start() asked for before the reopen still
        // applies; pending retries and the updater are dropped.
        release(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        // The "decoder" setting: true decodes in hardware (MediaCodec), false in software.
        boolean hardware = AppPreferences.prefs == null || AppPreferences.prefs.getBoolean("decoder", true);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hardware ? 1 : 0);
        player.setOnPreparedListener(this::onPrepared);
        player.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        player.setOnCompletionListener(mp -> onCompletion());
        player.setOnErrorListener((mp, what, extra) -> onError());
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                showStatus(getResources().getString(R.string.loading));
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                showStatus(null);
            }
            return true;
        });
        player.setOnTimedTextListener((mp, text) -> subtitleView.setText(text == null ? "" : text.getText()));
        // Set before setDataSource, so a failure there still lets the delayed retry see a player
        // and reopen the source.
        mediaPlayer = player;
        try {
            player.setDataSource(playerContext, videoUri);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            // Set only once prepareAsync() returns; a throw leaves the error state that onError()
            // set.
            currentState = STATE_PREPARING;
            showStatus(getResources().getString(R.string.loading));
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
        // Removing first keeps a single updater; a retry that onError() queued on the same handler
        // stays.
        seekHandler.removeCallbacks(seekBarUpdater);
        seekHandler.post(seekBarUpdater);
    }

    private void onPrepared(IMediaPlayer mp) {
        currentState = STATE_PREPARED;
        showStatus(null);
        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
        // The saved resume position is used once; 0 means from the start.
        if (resumeFromPosition && resumePosition > 0) {
            resumeFromPosition = false;
            seekTo(resumePosition);
        }
        // 0 means no pending seek; when both seeks apply, this later one wins.
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        // Starts when start() was asked for, or by playWhenReady unless a pause came in between.
        if (targetState == STATE_PLAYING || (playWhenReady && targetState != STATE_PAUSED)) {
            start();
        }
    }

    private void onCompletion() {
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
        if ("live".equals(streamType)) {
            // A live stream does not end; it dropped, so it is opened again.
            retry();
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    private boolean onError() {
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        retry();
        return true;
    }

    /** Opens the source again in 3 s, up to {@link #MAX_RETRIES} times in a row. */
    private void retry() {
        // After MAX_RETRIES failures in a row the final error stays and nothing more is queued.
        if (retryCount >= MAX_RETRIES) {
            showStatus(getResources().getString(R.string.playback_error_message));
            return;
        }
        retryCount++;
        // E.g. the second attempt ends in " (2/5)".
        showStatus(getResources().getString(R.string.play_back_error) + " (" + retryCount + "/" + MAX_RETRIES + ")");
        // A movie goes on where it failed; a live stream starts at its live edge.
        seekWhenPrepared = "live".equals(streamType) ? 0 : lastPosition;
        seekHandler.postDelayed(() -> {
            // Skipped if the player was released in the meantime.
            if (videoUri != null && mediaPlayer != null) {
                prepare();
                // The source is not prepared yet, so this start() only sets the target and
                // onPrepared starts playback.
                start();
            }
        }, 3000L);
    }

    private void showStatus(String text) {
        if (statusView != null) {
            statusView.setText(text == null ? "" : text);
            statusView.setVisibility(text == null ? GONE : VISIBLE);
        }
    }

    private boolean isInPlaybackState() {
        // Prepared, playing, paused and completed count; idle, preparing and error do not.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /** True when no source is playing or paused: never opened, released, failed or ended. */
    public boolean isStopped() {
        return currentState == STATE_IDLE || currentState == STATE_ERROR || currentState == STATE_COMPLETED;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            // Reached only once prepared, so retryCount goes back to 0 only for playback that
            // really started.
            retryCount = 0;
        }
        // The target is kept even when not prepared yet, for onPrepared.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // A pause before preparation keeps onPrepared from starting.
        targetState = STATE_PAUSED;
    }

    /** Back on screen: reopens a released source, or goes on playing when it should. */
    public void restore() {
        // After release() the player is null, so the source is opened anew.
        if (mediaPlayer == null && videoUri != null) {
            prepare();
        } else if (playWhenReady && (currentState == STATE_PAUSED || targetState == STATE_PAUSED)) {
            start();
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // The player object stays but is idle; prepare() replaces it.
        currentState = STATE_IDLE;
        subtitleView.setText("");
    }

    /** Releases the media player; with clearTargetState a pending start is forgotten too. */
    public void release(boolean clearTargetState) {
        // Removes the seek updater and any pending retry as well.
        seekHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
    }

    @Override
    public int getDuration() {
        // -1 while no source is prepared.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // A seek done now clears the pending one; otherwise onPrepared applies it.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // Live streams cannot be seeked.
        return !"live".equals(streamType);
    }

    @Override
    public boolean canSeekForward() {
        return !"live".equals(streamType);
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void selectTrack(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.selectTrack(index);
        }
    }

    public void deselectTrack(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.deselectTrack(index);
        }
    }

    /** Cycles fit (whole picture), fill (stretched) and zoom (cropped), and names the mode. */
    public void toggleAspectRatio() {
        // 0 fit, 1 fill, 2 zoom, then back to fit.
        aspectMode = (aspectMode + 1) % 3;
        int label = aspectMode == ASPECT_FIT ? R.string.exo_fit : aspectMode == ASPECT_FILL ? R.string.exo_fill : R.string.exo_zoom;
        Toast.makeText(playerContext, label, Toast.LENGTH_SHORT).show();
        requestLayout();
    }

    /** Shows what is playing: the source, the picture size and the tracks. */
    public void showInfo() {
        StringBuilder info = new StringBuilder();
        info.append(videoUri == null ? "" : videoUri.toString()).append('\n');
        info.append(videoWidth).append(" x ").append(videoHeight);
        if (mediaPlayer != null && mediaPlayer.getTrackInfo() != null) {
            for (tv.danmaku.ijk.media.player.misc.ITrackInfo track : mediaPlayer.getTrackInfo()) {
                info.append('\n').append(track.getInfoInline());
            }
        }
        new AlertDialog.Builder(playerContext)
                .setTitle(R.string.info)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutSurface(right - left, bottom - top);
    }

    /** Sizes the picture inside the view for the aspect mode, centred. */
    private void layoutSurface(int width, int height) {
        int w = width;
        int h = height;
        // Fill, or a picture size not known yet, gives the surface the whole view.
        if (videoWidth > 0 && videoHeight > 0 && aspectMode != ASPECT_FILL) {
            float videoRatio = (float) videoWidth / videoHeight;
            boolean wider = (float) width / height > videoRatio;
            // Fit keeps the whole picture; zoom covers the view and crops the rest.
            if (wider == (aspectMode == ASPECT_FIT)) {
                w = (int) (height * videoRatio);
            } else {
                h = (int) (width / videoRatio);
            }
        }
        // In zoom these offsets go negative, so the surface spills past the view equally on both
        // sides.
        int l = (width - w) / 2;
        int t = (height - h) / 2;
        surfaceView.layout(l, t, l + w, t + h);
    }
}
