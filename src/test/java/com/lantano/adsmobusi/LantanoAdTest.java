/*
 * Robolectric tests of LantanoAd against the ad server started by HostedTest. They cover the
 * constructor's permission and manifest checks, loading and refreshing zones, the image, GIF,
 * native and sliding banners, the click link with the advertising ID suffix, the loading and
 * loaded state, the banner height and the GIF decoder's results. The test is the ad's listener, so
 * most checks wait for a recorded event or for a request the server logged, while waitFor runs the
 * main looper. Some tests reach package-private fields, and one reaches a private method through
 * reflection.
 */
package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LantanoAdTest extends HostedTest {

    private long serviceRequests() {
        // Counts only zone requests among everything the server logged since it was started for
        // this test.
        return server.getRequests().stream().filter(r -> r.contains("/sdk/service.php")).count();
    }

    @Test
    public void aLayoutEmbedsTheAdAndAMissingManifestEntryRefusesIt() {
        // The zone comes from the layout XML, not from a load call.
        LantanoAd ad = LayoutInflater.from(activity).inflate(R.layout.ad_layout, null).findViewById(R.id.ad);
        assertEquals("demo", ad.getZoneID());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        // The permission is granted again before the second check, so that check fails only
        // because LantanoVASTActivity is missing from the manifest.
        assertThrows(LantanoAdException.class, () -> new LantanoAd(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(activity.getPackageManager()).removeActivity(
                new ComponentName(activity, LantanoVASTActivity.class));
        assertThrows(LantanoAdException.class, () -> new LantanoAd(activity));
    }

    @Test
    public void loadFetchesEveryAdOfTheZoneAndASecondLoadRefreshesEachType() {
        LantanoAd ad = new LantanoAd(activity);
        assertFalse(ad.isZoneLoaded());
        // One load of this zone reports one onAdsLoaded event for each of its three ad types.
        ad.load("demo", this);
        waitFor(() -> events.containsAll(Arrays.asList("onAdsLoaded BANNER demo",
                "onAdsLoaded INTERSTITIAL demo", "onAdsLoaded VAST demo")));
        assertTrue(ad.isZoneLoaded());
        assertFalse(ad.isZoneLoading());
        // The device's whole user agent reaches the server
        assertEquals(WebSettings.getDefaultUserAgent(activity),
                Uri.parse(server.getRequests().get(0)).getQueryParameter("agent"));

        ad.load("DEMO");
        // The first load made one service request, so a total of 4 means the second load sent one
        // for each of the three types.
        waitFor(() -> serviceRequests() == 4);
    }

    @Test
    public void aKoAnswerOrNoServerFailsTheLoadAndABlankZoneThrows() {
        // The server refuses this zone. Stopping the server then makes the same failure event come
        // from a failed connection.
        load("nozone", "onAdReceiveFailed nozone");
        server.stop();
        load("demo", "onAdReceiveFailed demo");
        // A zone that is only blank throws, and refresh with no zone loaded throws too.
        assertThrows(LantanoAdException.class, () -> new LantanoAd(activity).load(" "));
        assertThrows(LantanoAdException.class, () -> new LantanoAd(activity).refresh());
    }

    @Test
    public void manualBannersShowTheImageTheGifOrTheNativeAd() throws Exception {
        LantanoAd ad = load("demo", "onAdBannerShowed");
        // A static banner is drawn by the first child, an ImageView.
        ImageView image = (ImageView) ad.getChildAt(0);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        waitForRequest("pixel.php?ad=banner");
        events.clear();
        ad.refresh();
        waitForEvent("onAdBannerShowed");
        // The refresh sends a second zone request and shows the banner again.
        assertEquals(2, serviceRequests());

        ad = load("gif", "onAdBannerShowed");
        // For a GIF zone the second child shows the animation, and the first child is hidden with
        // GONE.
        GifImageView gif = (GifImageView) ad.getChildAt(1);
        assertEquals(View.GONE, ad.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(320, gif.getFrameWidth());
        waitFor(() -> gif.getDrawable() != null);
        // A stopped animation thread ends even when the animation starts again at once
        Thread first = gif.animationThread;
        gif.stopAnimation();
        gif.startAnimation();
        // Waits at most 2 s for the old thread. It must no longer be alive, even though
        // startAnimation made a new one.
        first.join(2000);
        assertFalse(first.isAlive());
        gif.stopAnimation();
        waitForRequest("pixel.php?ad=gif");

        ad = load("native", "onAdBannerShowed");
        LinearLayout nativeBanner = ad.linearLayoutNativeBanner;
        assertEquals(View.VISIBLE, nativeBanner.getVisibility());
        // The text child joins the title and the description on two lines. The image and the close
        // button follow at indices 2 and 3.
        assertEquals("Stand-in app\nA native banner from the stand-in ad server",
                ((TextView) nativeBanner.getChildAt(1)).getText().toString());
        assertNotNull(((ImageView) nativeBanner.getChildAt(2)).getDrawable());
        waitForRequest("pixel.php?ad=native");
        nativeBanner.getChildAt(3).performClick();
        assertEquals(View.GONE, nativeBanner.getVisibility());
    }

    @Test
    public void animatedBannerSlidesInOutAndBackUntilItIsClosed() {
        LantanoAd ad = load("animated", "onAdBannerShowed");
        FrameLayout banner = ad.layoutBannerAuto;
        // The sliding banner is added to the activity's content frame at the bottom, not inside
        // the ad view.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        waitForRequest("pixel.php?ad=animated");

        // Out after its timeout, then fetched again and shown after repeat_time, unless paused
        waitFor(() -> ad.layoutBannerAuto == null);
        assertNull(banner.getParent());
        // runnableBanner is set while the banner waits to come back. Three seconds of looper time
        // during pause must not show it, and resume lets it show.
        waitFor(() -> ad.runnableBanner != null);
        ad.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ad.layoutBannerAuto);
        ad.resume();
        waitFor(() -> ad.layoutBannerAuto != null);

        long requests = serviceRequests();
        ad.layoutBannerAuto.getChildAt(1).performClick();
        assertTrue(events.contains("onAdBannerClosed"));
        waitFor(() -> ad.layoutBannerAuto == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ad.layoutBannerAuto);
        // Closing ends the cycle: no new zone request follows within three seconds.
        assertEquals(requests, serviceRequests());
    }

    @Test
    public void anAnimatedNativeBannerWithNoImageForThisOrientationIsNotShown() {
        // The zone has a landscape image only, and the screen is portrait. As on a device, no
        // bitmap is decoded from no bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        LantanoAd ad = load("landscape_only", "onAdsLoaded BANNER landscape_only");
        // The first load only reports the zone. The second load is the one that would slide the
        // banner in, and no banner or show event must follow it.
        ad.load("landscape_only");
        waitFor(() -> ad.runnableBanner != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ad.layoutBannerAuto);
        assertFalse(events.contains("onAdBannerShowed"));
    }

    @Test
    public void aTapOpensTheLinkWithTheAdvertisingIdSuffix() {
        LantanoAd ad = new LantanoAd(activity);
        // The suffix is filled in the background. Waiting first keeps the clicked link from
        // lacking it.
        waitFor(() -> !AdvertisingIdHelper.suffix.isEmpty());
        ad.load("demo", this);
        waitForEvent("onAdBannerShowed");
        ad.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps.adservice.example/landing.php?ad=banner&a=101."
                + AdvertisingIdHelper.suffix + "&b=2", intent.getDataString());
        assertTrue(events.contains("onAdBannerClicked"));
        // The suffix follows the value of parameter a wherever a sits in the query. Both orders
        // are checked here.
        assertEquals("http://apps.adservice.example/landing.php?b=2&a=101." + AdvertisingIdHelper.suffix,
                AdvertisingIdHelper.appendSuffix("http://apps.adservice.example/landing.php?b=2&a=101"));
    }

    @Test
    public void zoneLoadingAndLoadedFollowTheImagesAndTheVastLink() {
        LantanoAd ad = new LantanoAd(activity);
        assertFalse(ad.isZoneLoading());
        AdInfo banner = new AdInfo();
        banner.setTypeAdvert(LantanoAdType.BANNER);
        ad.adInfos = new AdInfo[] {banner};
        assertTrue(ad.isZoneLoading());
        assertFalse(ad.isZoneLoaded());
        // A landscape image alone is enough to turn the zone from loading to loaded.
        banner.setImgLandscape(new byte[] {1});
        assertFalse(ad.isZoneLoading());
        assertTrue(ad.isZoneLoaded());

        AdInfo vast = new AdInfo();
        vast.setTypeAdvert(LantanoAdType.VAST);
        vast.setLinkUrl("");
        ad.adInfos = new AdInfo[] {vast};
        // A VAST entry for which no document was processed keeps the zone loading and not loaded.
        assertTrue(ad.isZoneLoading());
        assertFalse(ad.isZoneLoaded());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannerHeightFollowsTheBannerSizeAndTheScreen() throws Exception {
        // calculateBannerHeight is private, so it is reached through reflection with an AdInfo and
        // the image width and height.
        Method height = LantanoAd.class.getDeclaredMethod("calculateBannerHeight", AdInfo.class,
                int.class, int.class);
        height.setAccessible(true);
        LantanoAd ad = new LantanoAd(RuntimeEnvironment.getApplication());
        AdInfo info = new AdInfo();
        // 1080 * 50 / 320 = 168 px, capped at the image height read as dp: 150 px
        info.setBannerSize(Constants.BannerSize.B320x50);
        assertEquals(150, height.invoke(ad, info, 320, 50));
        info.setBannerSize(Constants.BannerSize.NATIVE);
        // A native banner with a 100 x 100 image is expected at 210 px on this 1080 x 1920 px
        // screen.
        assertEquals(210, height.invoke(ad, info, 100, 100));
        info.setBannerSize(Constants.BannerSize.B300x250);
        // For 300x250 the height is a third of the 1920 px screen height in portrait and two
        // thirds of the 1080 px height in landscape.
        assertEquals(1920 / 3, height.invoke(ad, info, 300, 250));
        RuntimeEnvironment.setQualifiers("+land");
        ad = new LantanoAd(RuntimeEnvironment.getApplication());
        assertEquals(1080 * 2 / 3, height.invoke(ad, info, 300, 250));
    }

    @Test
    public void gifDecoderReadsAPlainImageAndRejectsABadOrTruncatedFile() throws Exception {
        // readFromBytes returns 0 for a readable image, 1 for bytes that are not a GIF or are cut
        // short, and 2 for null.
        GifDecoder decoder = new GifDecoder();
        // A 1 x 1 still image with no graphics control extension
        byte[] still = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, -1, -1, -1, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
        assertEquals(0, decoder.readFromBytes(still));
        assertEquals(1, decoder.getFrameCount());
        assertEquals(1, decoder.readFromBytes("PNG not a gif".getBytes()));
        byte[] gif = Files.readAllBytes(Paths.get("stubs/adserver/files/banner.gif"));
        // The same file is rejected when cut to half its length, and also when cut to its first 8
        // bytes.
        assertEquals(1, decoder.readFromBytes(Arrays.copyOf(gif, gif.length / 2)));
        assertEquals(1, decoder.readFromBytes(Arrays.copyOf(gif, 8)));
        assertEquals(2, decoder.readFromBytes(null));
    }
}
