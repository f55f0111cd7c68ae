package com.lantano.adsmobusi.example;

import android.app.Activity;

import adserver.StubAdServer;

import com.lantano.adsmobusi.LantanoUnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a Unity game's part under Robolectric, against the stand-in ad server: the game's
 * activity, and the calls that a game's script makes to LantanoUnityBridge. The UnityPlayer
 * stand-in prints each message that the SDK sends to the game.
 * Run: mvn -q test -Dtest=UnityExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleLauncher {

    @Test
    public void run() throws Exception {
        StubAdServer server = ExampleHost.startServer();
        Activity game = ExampleHost.startActivity(Activity.class);

        // The game loads its zone with the banner at the bottom centre (position 5) ...
        LantanoUnityBridge.loadZone(game, "demo", 5);
        ExampleHost.run(game, 2000);
        // ... and later shows the zone's interstitial
        LantanoUnityBridge.showInterstitial("demo");
        ExampleHost.run(game, 2000);
        server.stop();
    }
}
