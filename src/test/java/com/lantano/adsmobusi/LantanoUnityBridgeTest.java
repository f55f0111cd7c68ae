package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LantanoUnityBridgeTest extends HostedTest {

    @Test
    public void theBridgeLoadsAZoneAtItsPositionAndSendsEachEventToUnity() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output goes to an in-memory buffer; the finally block restores it even when an
        // assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            // The gravity assertion below shows that position 5 must put the banner at bottom
            // centre.
            LantanoUnityBridge.loadZone(activity, "demo", 5);
            waitFor(() -> printed.toString().contains("UnitySendMessage LantanoListener onAdsLoaded \"BANNER\""));
            // The newest entry of adsList is taken as the ad this call created.
            LantanoAd ad = LantanoUnityBridge.adsList.get(LantanoUnityBridge.adsList.size() - 1);
            assertSame(activity.findViewById(android.R.id.content), ad.getParent());
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
            waitFor(() -> printed.toString().contains("UnitySendMessage LantanoListener onAdBannerShowed"));

            // The interstitial is shown only after the zone has finished loading, so the started
            // activity comes from showInterstitial.
            waitFor(() -> ad.isZoneLoaded() && !ad.isZoneLoading());
            LantanoUnityBridge.showInterstitial("demo");
            Intent intent = waitForStartedActivity();
            assertEquals(LantanoAdActivity.class.getName(), intent.getComponent().getClassName());
        } finally {
            System.setOut(out);
        }
    }
}
