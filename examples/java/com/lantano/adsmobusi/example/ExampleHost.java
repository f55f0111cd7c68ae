package com.lantano.adsmobusi.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import adserver.StubAdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * The host's part of the examples, which Robolectric plays here: the stand-in ad server behind the
 * JVM's proxy settings, the manifest's permissions granted as an install would, the video's info
 * for the media player, and an activity whose loopers run and whose started screens are started.
 */
final class ExampleHost {

    static StubAdServer startServer() throws Exception {
        StubAdServer server = StubAdServer.start(0, new File("stubs/adserver/zones.properties"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("http://apps.adservice.example/files/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        return server;
    }

    static <T extends Activity> T startActivity(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().windowFocusChanged(true).get();
    }

    /** Runs the loopers for the given time, starting every screen that the activity starts. */
    @SuppressWarnings("unchecked")
    static void run(Activity activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Robolectric.buildActivity((Class<Activity>) Class.forName(
                        next.getComponent().getClassName()), next).setup();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
