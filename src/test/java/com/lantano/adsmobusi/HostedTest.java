package com.lantano.adsmobusi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import adserver.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the tests: the stand-in ad server behind the JVM's proxy settings, the
 * manifest's permissions granted as an install would, a focused activity, and waiting for the
 * background work. The test is the ads' listener and records every event.
 */
abstract class HostedTest implements LantanoAdListener {

    final List<String> events = new CopyOnWriteArrayList<>();
    StubAdServer server;
    Activity activity;

    @Before
    public void startHost() throws Exception {
        server = StubAdServer.start(0, new File("stubs/adserver/zones.properties"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    @After
    public void stopHost() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper, its clock 10 ms ahead each round, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void waitForEvent(String event) {
        waitFor(() -> events.contains(event));
    }

    void waitForRequest(String part) {
        waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains(part)));
    }

    /** Waits for the activity that the SDK starts from the host activity. */
    Intent waitForStartedActivity() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A LantanoAd of the host activity, loading the zone with this test as its listener. */
    LantanoAd load(String zoneId, String event) {
        events.clear();
        LantanoAd ad = new LantanoAd(activity);
        ad.load(zoneId, this);
        waitForEvent(event);
        return ad;
    }

    @Override public void onAdsLoaded(LantanoAdType type, String zoneId) { events.add("onAdsLoaded " + type + " " + zoneId); }
    @Override public void onAdReceiveFailed(String zoneId) { events.add("onAdReceiveFailed " + zoneId); }
    @Override public void onAdBannerShowed() { events.add("onAdBannerShowed"); }
    @Override public void onAdBannerClosed() { events.add("onAdBannerClosed"); }
    @Override public void onAdBannerClicked() { events.add("onAdBannerClicked"); }
    @Override public void onAdScreenClicked(LantanoAdType type) { events.add("onAdScreenClicked " + type); }
    @Override public void onAdScreenClosed(LantanoAdType type) { events.add("onAdScreenClosed " + type); }
    @Override public void onAdScreenOpened(LantanoAdType type) { events.add("onAdScreenOpened " + type); }
    @Override public void onAdError(LantanoAdType type, String zoneId) { events.add("onAdError " + type + " " + zoneId); }
}
