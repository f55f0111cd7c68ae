package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lantano.adsmobusi.vast.enums.TRACKING_EVENTS_TYPE;
import com.lantano.adsmobusi.vast.model.VASTModel;
import com.lantano.adsmobusi.vast.processors.VASTMediaPicker;
import com.lantano.adsmobusi.vast.processors.VASTProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LantanoVASTTest extends HostedTest {

    /**
     * Base URLs of the server's files folder and of the VAST pixel; each tracked event is its name
     * appended to PIXEL.
     */
    private static final String FILES = "http://apps.adservice.example/files/";
    private static final String PIXEL = "http://pixel.tracking.example/vast.php?event=";

    /** Loads the demo zone, shows its VAST ad and waits until its video plays. */
    private LantanoVASTActivity play() {
        // ShadowMediaPlayer plays only data sources registered with it; MediaInfo(4000, 0) gives a
        // 4000 ms video with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "video.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        LantanoAd ad = load("demo", "onAdsLoaded VAST demo");
        waitFor(() -> ad.isZoneLoaded() && !ad.isZoneLoading());
        ad.showVast();
        ActivityController<LantanoVASTActivity> controller =
                Robolectric.buildActivity(LantanoVASTActivity.class, waitForStartedActivity()).setup();
        // The impression ping shows that the screen is up before the tests touch its views.
        waitForRequest(PIXEL + "impression");
        return controller.get();
    }

    @Test
    public void showVastPlaysTheVideoAndTracksItsEvents() {
        LantanoVASTActivity screen = play();
        // Children of the ad layout, by index as used below: 0 opens the click-through, 1 toggles
        // pause, 2 closes and 3 opens the info page.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        waitForRequest(PIXEL + "start");
        layout.getChildAt(1).performClick();
        assertFalse(screen.mediaPlayer.isPlaying());
        waitForRequest(PIXEL + "pause");
        layout.getChildAt(1).performClick();
        waitForRequest(PIXEL + "resume");
        // Quartile pings come at a quarter, half and three quarters of the 4000 ms video, then
        // complete at its end.
        for (String event : new String[] {"firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            waitForRequest(PIXEL + event);
        }

        layout.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees the info
        // page's intent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://apps.adservice.example/landing.php?ad=vast", intent.getDataString());
        assertTrue(events.contains("onAdScreenClicked VAST"));
        waitForRequest(PIXEL + "click");
        layout.getChildAt(3).performClick();
        assertEquals("http://apps.adservice.example/info.php",
                shadowOf(screen).getNextStartedActivity().getDataString());

        layout.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(events.contains("onAdScreenClosed VAST"));
        waitForRequest(PIXEL + "close");

        // A second screen is built from the same intent to check that Back also closes it, with
        // one close event and a second close ping.
        LantanoVASTActivity again = Robolectric.buildActivity(LantanoVASTActivity.class,
                screen.getIntent()).setup().get();
        // Clearing events lets the equality below see only what the Back press caused.
        events.clear();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertEquals(Arrays.asList("onAdScreenClosed VAST"), events);
        // Two close pings in all: one from the close button above and one from Back.
        waitFor(() -> server.getRequests().stream().filter(r -> r.contains(PIXEL + "close")).count() == 2);
    }

    @Test
    public void aStalledPlaybackPingsTheErrorUrlAndCloses() {
        LantanoVASTActivity screen = play();
        // With the progress timer stopped and its history cleared, every watchdog run sees no
        // progress; twenty runs are enough to make it give up.
        screen.stopVideoProgressTimer();
        screen.videoProgressTracker.clear();
        ProgressWatchdogTask watchdog = new ProgressWatchdogTask(screen);
        for (int i = 0; i < 20; i++) {
            watchdog.run();
        }
        assertTrue(screen.isFinishing());
        assertTrue(events.containsAll(Arrays.asList("onAdError VAST demo", "onAdScreenClosed VAST")));
        waitForRequest(PIXEL + "error");
        // Closing on an error must not also send the close ping.
        assertFalse(server.getRequests().contains(PIXEL + "close"));
    }

    @Test
    public void theProcessorFollowsWrappersAndRejectsBadDocuments() {
        VASTProcessor processor = new VASTProcessor(new VASTMediaPicker());
        // A result of 0 means success; the wrapper's impression and start URLs come before those
        // of the inline ad it leads to.
        assertEquals(0, processor.process(FILES + "vast_wrapper.xml"));
        VASTModel model = processor.getModel();
        assertEquals(FILES + "video.mp4", model.getMediaFileUrl());
        assertEquals(Arrays.asList(PIXEL + "wrapper_impression", PIXEL + "impression"),
                model.getImpressionUrls());
        assertEquals(Arrays.asList(PIXEL + "wrapper_start", PIXEL + "start"),
                model.getTrackingUrls(TRACKING_EVENTS_TYPE.start));

        // Each failure runs in a new processor and is identified by its error code: malformed XML,
        // no usable media file, a wrapper chain that loops, and a document the server answers with
        // 404.
        assertEquals(VASTProcessor.ERROR_XML_PARSING,
                new VASTProcessor(new VASTMediaPicker()).process(FILES + "vast_bad.xml"));
        assertEquals(VASTProcessor.ERROR_NO_MEDIA_FILE,
                new VASTProcessor(new VASTMediaPicker()).process(FILES + "vast_no_media.xml"));
        assertEquals(VASTProcessor.ERROR_WRAPPER_LIMIT,
                new VASTProcessor(new VASTMediaPicker()).process(FILES + "vast_wrapper_loop.xml"));
        assertEquals(VASTProcessor.ERROR_VAST_URI,
                new VASTProcessor(new VASTMediaPicker()).process(FILES + "missing.xml"));
    }
}
