package com.lantano.adsmobusi.example;

import android.app.Activity;
import android.os.Bundle;

import com.lantano.adsmobusi.LantanoAd;
import com.lantano.adsmobusi.LantanoAdListener;
import com.lantano.adsmobusi.LantanoAdType;
import com.lantano.adsmobusi.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * An app's activity using the SDK: its layout holds a LantanoAd with a zone, it loads the zone,
 * prints every ad event, and once the banner, the interstitial and the VAST ad are loaded it shows
 * the interstitial and the VAST ad.
 */
public class ExampleActivity extends Activity implements LantanoAdListener {

    private final Set<LantanoAdType> loaded = EnumSet.noneOf(LantanoAdType.class);
    private LantanoAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
        ad = findViewById(R.id.lantano_ad);
        ad.load(this);
    }

    private void print(String event) {
        System.out.println("app event: " + event);
    }

    @Override
    public void onAdsLoaded(LantanoAdType type, String zoneId) {
        print("onAdsLoaded " + type + " " + zoneId);
        // The VAST ad is reported from the SDK's loading thread
        runOnUiThread(() -> {
            loaded.add(type);
            if (loaded.size() == 3 && ad.isZoneLoaded()) {
                ad.showInterstitial();
                ad.showVast();
            }
        });
    }

    @Override public void onAdReceiveFailed(String zoneId) { print("onAdReceiveFailed " + zoneId); }
    @Override public void onAdBannerShowed() { print("onAdBannerShowed"); }
    @Override public void onAdBannerClosed() { print("onAdBannerClosed"); }
    @Override public void onAdBannerClicked() { print("onAdBannerClicked"); }
    @Override public void onAdScreenClicked(LantanoAdType type) { print("onAdScreenClicked " + type); }
    @Override public void onAdScreenClosed(LantanoAdType type) { print("onAdScreenClosed " + type); }
    @Override public void onAdScreenOpened(LantanoAdType type) { print("onAdScreenOpened " + type); }
    @Override public void onAdError(LantanoAdType type, String zoneId) { print("onAdError " + type + " " + zoneId); }
}
