package com.lantano.adsmobusi.example;

import adserver.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example app under Robolectric, the Android host here, against the stand-in ad
 * server: mvn -q test -Dtest=AppExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppExampleLauncher {

    @Test
    public void run() throws Exception {
        StubAdServer server = ExampleHost.startServer();
        ExampleHost.run(ExampleHost.startActivity(ExampleActivity.class), 8000);
        server.stop();
    }
}
