/*
 * Robolectric tests of the full-screen ad screen, LantanoAdActivity, for an interstitial image and
 * for a video that opens by itself. Each test loads a zone from the ad server that HostedTest
 * starts, builds the screen from the Intent the SDK started from the host activity, and then
 * drives it by hand with back presses, taps and the video's prepared callback. It checks the
 * listener events the screen reports as it opens, is clicked and is closed.
 */
package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LantanoAdActivityTest extends HostedTest {

    private ActivityController<LantanoAdActivity> startScreen() {
        // Waits for the Intent the SDK starts, so it must follow a load. setup takes the screen
        // through create, start and resume.
        return Robolectric.buildActivity(LantanoAdActivity.class, waitForStartedActivity()).setup();
    }

    private static int closeGravity(LantanoAdActivity screen) {
        // Tells where the close button sits. The interstitial expects top right and the video
        // expects top left.
        return ((FrameLayout.LayoutParams) screen.imageClose.getLayoutParams()).gravity;
    }

    @Test
    public void showInterstitialOpensTheImageWhoseCloseAndBackWorkAfterTheDelay() {
        load("demo", "onAdsLoaded INTERSTITIAL demo").showInterstitial();
        ActivityController<LantanoAdActivity> controller = startScreen();
        LantanoAdActivity screen = controller.get();
        assertTrue(events.contains("onAdScreenOpened INTERSTITIAL"));
        View image = screen.getWindow().getDecorView().findViewWithTag("TAG_IMAGE_INTERSTITIAL_ID");
        assertNotNull(((ImageView) image).getDrawable());
        // The impression pixel for the interstitial must reach the server once the screen is up.
        waitForRequest("pixel.php?ad=interstitial");

        // Until the close button appears, after close = 1 s, back does nothing
        assertEquals(View.INVISIBLE, screen.imageClose.getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // waitFor moves the main looper's clock 10 ms each round, so the delayed show of the close
        // button comes due.
        waitFor(() -> screen.imageClose.getVisibility() == View.VISIBLE);
        assertEquals(Gravity.TOP | Gravity.RIGHT, closeGravity(screen));

        image.performClick();
        // The tap opens the ad's link with ACTION_VIEW, taken from the static adInfo the screen
        // was given.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LantanoAdActivity.adInfo.getLinkUrl(), intent.getDataString());
        assertTrue(events.contains("onAdScreenClicked INTERSTITIAL"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The closed event is checked only after the controller destroys the screen, not right
        // after it finishes.
        controller.destroy();
        assertTrue(events.contains("onAdScreenClosed INTERSTITIAL"));
    }

    @Test
    public void anAutoVideoAdOpensByItselfAndPlaysItsVideoMuted() {
        // Unlike the interstitial, no show call is made: loading this zone is enough to start the
        // screen.
        load("video", "onAdsLoaded VIDEO video");
        ActivityController<LantanoAdActivity> controller = startScreen();
        LantanoAdActivity screen = controller.get();
        assertTrue(events.contains("onAdScreenOpened VIDEO"));
        VideoView video = screen.getWindow().getDecorView().findViewWithTag("TAG_IMAGE_INTERSTITIAL_ID");
        assertEquals("http://apps.adservice.example/files/video.mp4", shadowOf(video).getVideoURIString());
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Robolectric prepares no media, so the test calls the prepared listener itself with its
        // own player. A left volume of 0 afterwards shows that the screen muted it.
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);

        assertEquals(Gravity.TOP | Gravity.LEFT, closeGravity(screen));
        waitFor(() -> screen.imageClose.getVisibility() == View.VISIBLE);
        // The close button finishes the screen directly, without the delay check that the back
        // press is given.
        screen.imageClose.performClick();
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertTrue(events.contains("onAdScreenClosed VIDEO"));
    }
}
