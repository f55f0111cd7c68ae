/*
 * Plays a VAST ad's video full screen on a SurfaceView, with play/pause, close and an optional
 * info button, using the model of the static player. onCreate builds the layout and posts a
 * VastPlayerTask; once the MediaPlayer is prepared the screen starts it, pings the impressions and
 * runs two timers, one for quartile events and one as a stall watchdog. Every tracking ping goes
 * through processEvent or processErrorEvent, and the close, click and error events reach the
 * player's listener through the forwarder. The close, error, completion and destroy paths all stop
 * both timers, and onDestroy releases the MediaPlayer.
 */
package com.lantano.adsmobusi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lantano.adsmobusi.vast.enums.TRACKING_EVENTS_TYPE;
import com.lantano.adsmobusi.vast.model.VASTModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Full-screen video screen of a VAST ad. The player that opens it is handed in through the static
 * field before the screen starts; the screen's click, close and error events reach that player's
 * listener.
 */
public class LantanoVASTActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Milliseconds between quartile checks.
     */
    private static final int QUARTILE_PERIOD = 250;
    /**
     * Milliseconds between watchdog samples of the playback position.
     */
    private static final int PROGRESS_PERIOD = 500;

    /**
     * Static so the opening player crosses startActivity; it and its model must be set before the
     * screen starts.
     */
    static LantanoVASTPlayer player;

    VASTModel model;
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    /**
     * Recent playback positions, sampled by ProgressWatchdogTask to find a stalled playback.
     */
    final LinkedList<Integer> videoProgressTracker = new LinkedList<>();
    /**
     * The next quartile event QuartileTrackingTask sends: 0 start, 1 first, 2 midpoint, 3 third.
     */
    int quartile = 0;
    boolean isPlayBackError = false;

    private LantanoVASTPlayer.VASTPlayerListener events;
    private Timer quartileTimer;
    private Timer progressTimer;
    private ImageView imagePlayPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (player == null || player.vastModel == null) {
            finish();
            return;
        }
        model = player.vastModel;
        VastPlayerTask playerTask = new VastPlayerTask(this);
        // The click, close and error calls below reach the listener through this forwarder, which
        // wraps the same task that is posted at the end of onCreate.
        events = new VastPlayerForwarder(playerTask);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(new VastOverlayClickListener(this));
        layout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        imagePlayPause = addButton(layout, ButtonImage.PAUSE_BUTTON, Gravity.BOTTOM | Gravity.LEFT,
                new VastPlayPauseClickListener(this));
        addButton(layout, ButtonImage.CLOSE_BUTTON, Gravity.TOP | Gravity.RIGHT,
                new VastCloseClickListener(this));
        if (model.getInfoUrl() != null) {
            addButton(layout, ButtonImage.INFO_BUTTON, Gravity.TOP | Gravity.LEFT,
                    new VastInfoClickListener(this, model.getInfoUrl()));
        }
        setContentView(layout);

        // Posted instead of run inline, so it runs after onCreate returns and the layout is in
        // place.
        new Handler().post(playerTask);
    }

    private ImageView addButton(FrameLayout layout, ButtonImage buttonImage, int gravity,
            View.OnClickListener listener) {
        int sizePx = ImageUtils.dpToPx(this, 40);
        int marginPx = ImageUtils.dpToPx(this, 4);
        ImageView button = new ImageView(this);
        button.setImageDrawable(buttonImage.getDrawable(this));
        button.setOnClickListener(listener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizePx, sizePx, gravity);
        params.setMargins(marginPx, marginPx, marginPx, marginPx);
        layout.addView(button, params);
        return button;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface and the prepared player can arrive in either order; whichever comes second
        // attaches the display.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onPrepared does not attach a destroyed surface.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (surfaceHolder != null) {
            mp.setDisplay(surfaceHolder);
        }
        mp.start();
        // Impressions are pinged on each prepare.
        ping(model.getImpressionUrls());
        quartileTimer = new Timer();
        // The first check runs at once and then every 250 ms; the duration is read only after
        // prepare, when it is known.
        quartileTimer.schedule(new QuartileTrackingTask(this, mp.getDuration()), 0, QUARTILE_PERIOD);
        startVideoProgressTimer();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopQuartileTimer();
        stopVideoProgressTimer();
        // The icon turns to play, so a tap on it restarts through the start branch of
        // playPauseButtonClicked.
        imagePlayPause.setImageDrawable(ButtonImage.PLAY_BUTTON.getDrawable(this));
        // A playback that failed is not reported as complete.
        if (!isPlayBackError) {
            processEvent(TRACKING_EVENTS_TYPE.complete);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Set before closeClicked, so no close tracking is pinged; returning true marks the error
        // handled, so MediaPlayer does not call onCompletion afterwards.
        isPlayBackError = true;
        stopQuartileTimer();
        stopVideoProgressTimer();
        processErrorEvent();
        closeClicked();
        return true;
    }

    private void startVideoProgressTimer() {
        // Cleared so the watchdog judges a resumed playback only on new samples.
        videoProgressTracker.clear();
        // A cancelled Timer cannot be scheduled again, so each start makes a new one.
        progressTimer = new Timer();
        progressTimer.schedule(new ProgressWatchdogTask(this), 0, PROGRESS_PERIOD);
    }

    final void stopQuartileTimer() {
        // Nulled after cancel, so the repeated calls from completion, error, close and destroy do
        // no harm.
        if (quartileTimer != null) {
            quartileTimer.cancel();
            quartileTimer = null;
        }
    }

    final void stopVideoProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void ping(List<String> urls) {
        for (String url : urls) {
            new UrlPingTask(url).execute();
        }
    }

    final void processEvent(TRACKING_EVENTS_TYPE event) {
        ping(model.getTrackingUrls(event));
    }

    final void processErrorEvent() {
        ping(model.getErrorUrls());
        events.onVastError();
    }

    /**
     * Closes the screen. The close event is pinged only when the user closes it.
     */
    final void closeClicked() {
        stopQuartileTimer();
        stopVideoProgressTimer();
        if (!isPlayBackError) {
            processEvent(TRACKING_EVENTS_TYPE.close);
        }
        // Sent even after an error, so a failed playback yields onVastError followed by
        // onVastClose.
        events.onVastClose();
        finish();
    }

    @Override
    public void onBackPressed() {
        closeClicked();
    }

    /**
     * A tap on the video opens the click-through and pings the click tracking.
     */
    final void overlayClicked() {
        // Without a click-through URL a tap does nothing and pings no click tracking.
        if (model.getClickThroughUrl() == null) {
            return;
        }
        ping(model.getClickTrackingUrls());
        events.onVastClick();
        openUrl(model.getClickThroughUrl());
    }

    final void playPauseButtonClicked() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The watchdog stops while paused, so it takes no samples of a position that is not
            // moving.
            stopVideoProgressTimer();
            processEvent(TRACKING_EVENTS_TYPE.pause);
            imagePlayPause.setImageDrawable(ButtonImage.PLAY_BUTTON.getDrawable(this));
        } else {
            mediaPlayer.start();
            startVideoProgressTimer();
            processEvent(TRACKING_EVENTS_TYPE.resume);
            imagePlayPause.setImageDrawable(ButtonImage.PAUSE_BUTTON.getDrawable(this));
        }
    }

    final void infoClicked(String info) {
        openUrl(info);
    }

    private void openUrl(String url) {
        // Any failure to start the activity, such as no app handling the URI, is ignored.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Timers are stopped again because the screen can be destroyed without closeClicked, for
        // example by the system.
        super.onDestroy();
        stopQuartileTimer();
        stopVideoProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
