package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest extends HostedTest {

    private void sendReferrer(String referrer) {
        // Setting the package sends the broadcast to this app's receiver; the referrer is
        // percent-encoded, so the receiver must decode it to find service and hash.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName()).putExtra("referrer", referrer));
    }

    @Test
    public void theInstallReferrerReachesThePixelWithItsServiceAndHash() {
        // Without a hash nothing is sent; the pixel tasks run one after the other
        sendReferrer("service%3Dshop");
        sendReferrer("service%3Dshop%26hash%3Dabc123");
        waitForRequest("http://pixel.tracking.example/pixel.php/?service=shop&hash=abc123");
        // A count of exactly one request with service= shows that the broadcast without a hash
        // sent nothing.
        assertEquals(1, server.getRequests().stream().filter(r -> r.contains("service=")).count());
    }
}
