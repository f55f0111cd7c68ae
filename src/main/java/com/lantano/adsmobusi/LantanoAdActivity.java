/*
 * Builds a full-screen black screen for the ad that the starting code put in the static fields,
 * such as DelayedBannerUiRunnable does: a VideoView for a VIDEO ad, otherwise a GifImageView or an
 * ImageView fed with the downloaded bytes for the current orientation. The ad view and a hidden
 * close button share one InterstitialClickListener and differ only by their tags. Creating the
 * screen starts the close-button delay, pings the pixel URL and reports onAdScreenOpened;
 * destroying it reports onAdScreenClosed.
 */
package com.lantano.adsmobusi;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Full-screen screen of an INTERSTITIAL ad (its image or GIF) or a VIDEO ad (its video). The ad
 * and the listener are handed in through the static fields before the screen starts.
 */
public class LantanoAdActivity extends Activity implements MediaPlayer.OnPreparedListener {

    /**
     * Static because the ad crosses startActivity without an extra; it must be set before each
     * start, and a null ad makes onCreate finish at once.
     */
    static AdInfo adInfo;
    static LantanoAdActivityListener lantanoAdActivityListener;

    ImageView imageClose;
    /**
     * Back closes the screen only once the close button has appeared.
     */
    boolean backButtonActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Nothing to show, so the screen closes; onDestroy then sees the null ad and sends no
        // close event, so no close is reported without an open.
        if (adInfo == null) {
            finish();
            return;
        }

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        InterstitialClickListener clickListener = new InterstitialClickListener(this);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View adView;
        if (adInfo.getTypeAdvert() == LantanoAdType.VIDEO) {
            VideoView videoView = new VideoView(this);
            videoView.setOnPreparedListener(this);
            videoView.setVideoURI(Uri.parse(adInfo.getVideoUrl()));
            videoView.start();
            adView = videoView;
        } else {
            boolean isPortrait = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            byte[] bytes = isPortrait ? adInfo.getImgPortrait() : adInfo.getImgLandscape();
            // Either URL containing ".gif", in any case, routes the bytes of both orientations
            // through GifImageView; for example "ad.GIF" and "ad.png" still take the GIF path.
            if (adInfo.getImgUrlPortrait().toLowerCase().contains(".gif")
                    || adInfo.getImgUrlLandscape().toLowerCase().contains(".gif")) {
                GifImageView gifImage = new GifImageView(this);
                gifImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                gifImage.setGifData(bytes);
                gifImage.startAnimation();
                adView = gifImage;
            } else {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // decodeByteArray returns null for bytes it cannot decode, such as the empty array
                // an AdInfo starts with, and the ImageView then shows nothing.
                image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                adView = image;
            }
        }
        adView.setTag("TAG_IMAGE_INTERSTITIAL_ID");
        adView.setOnClickListener(clickListener);
        layout.addView(adView, adParams);

        // The close button stays hidden until CloseButtonDelayThread shows it after getClose() s.
        int sizeClosePx = ImageUtils.dpToPx(this, 35);
        imageClose = new ImageView(this);
        imageClose.setImageDrawable(ButtonImage.CLOSE_BUTTON.getDrawable(this));
        imageClose.setTag("TAG_IMAGE_CLOSE_ID");
        imageClose.setOnClickListener(clickListener);
        imageClose.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(sizeClosePx, sizeClosePx);
        // A value of 0 gives TOP|LEFT; any other value, for example 1, gives TOP|RIGHT.
        closeParams.gravity = Gravity.TOP
                | (adInfo.getInterstitialClosePosition() == 0 ? Gravity.LEFT : Gravity.RIGHT);
        int marginPx = ImageUtils.dpToPx(this, 2);
        closeParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        layout.addView(imageClose, closeParams);
        setContentView(layout);

        // Started only after setContentView, so the close button it later reveals is already in
        // the layout.
        new CloseButtonDelayThread(this, adInfo.getClose()).start();

        // Ping URL
        new UrlPingTask(adInfo.getPixelUrl()).execute();
        if (lantanoAdActivityListener != null) {
            lantanoAdActivityListener.onAdScreenOpened();
        }
    }

    /**
     * Mutes the video when the ad asks for it.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Only MUTE_ON silences the player; MUTE_OFF keeps its default volume.
        if (adInfo.getMute() == Constants.MuteStates.MUTE_ON) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the flag is false, so the user cannot leave before the close
        // delay ends.
        if (backButtonActive) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same null check as the early finish in onCreate, so a screen that showed nothing reports
        // no close.
        if (adInfo != null && lantanoAdActivityListener != null) {
            lantanoAdActivityListener.onAdScreenClosed();
        }
    }
}
