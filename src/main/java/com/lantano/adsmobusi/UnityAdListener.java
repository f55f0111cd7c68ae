/*
 * Forwards every ad event to the Unity object named LantanoListener through UnitySendMessage,
 * using the event name as the method name. Only onAdsLoaded sends a payload, the ad type's text;
 * the other events send an empty string. For a loaded banner it first places the view on screen:
 * it picks a gravity from position, removes the LantanoAd views it finds under the activity's
 * content view, then adds the ads from LantanoUnityBridge.adsList whose zone matches.
 */
package com.lantano.adsmobusi;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

final class UnityAdListener implements LantanoAdListener {

    /**
     * Banner slot: 0 to 2 are top start, center and end, 3 is the centre of the screen, and 4 to 6
     * are bottom start, center and end; any other value leaves the gravity unset.
     */
    private final int position;
    private final Activity activity;

    UnityAdListener(int position, Activity activity) {
        this.position = position;
        this.activity = activity;
    }

    @Override
    public void onAdsLoaded(@NonNull LantanoAdType lantanoAdType, @NonNull String zoneId) {
        if (lantanoAdType == LantanoAdType.BANNER) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            switch (position) {
                case 0: {
                    layoutParams.gravity = Gravity.TOP | Gravity.START;
                    break;
                }
                case 1: {
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                }
                case 2: {
                    layoutParams.gravity = Gravity.TOP | Gravity.END;
                    break;
                }
                case 3: {
                    layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                    break;
                }
                case 4: {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                    break;
                }
                case 5: {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                }
                case 6: {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                    break;
                }
            }

            ViewGroup rootLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // Removing earlier banners first keeps them from stacking and lets an ad view that was
            // already a child of rootLayout be added again, since addView rejects a view that
            // still has a parent.
            ArrayList<View> layouts = LantanoUnityBridge.getAllChildren(rootLayout);
            for (int i = 0; i < layouts.size(); i++) {
                if (layouts.get(i) instanceof LantanoAd) {
                    rootLayout.removeView(layouts.get(i));
                }
            }

            // Every ad whose zone ID equals zoneId is added with the same layout params; ads with
            // a null zone ID are skipped.
            for (int i = 0; i < LantanoUnityBridge.adsList.size(); i++) {
                if (LantanoUnityBridge.adsList.get(i).getZoneID() != null && LantanoUnityBridge.adsList.get(i).getZoneID().equals(zoneId)) {
                    rootLayout.addView(LantanoUnityBridge.adsList.get(i), layoutParams);
                }
            }
        }
        // Sent for every ad type, after any banner has been placed.
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdsLoaded", lantanoAdType.toString());
    }

    @Override
    public void onAdReceiveFailed(@NonNull String zoneId) {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdReceiveFailed", "");
    }

    @Override
    public void onAdBannerShowed() {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdBannerShowed", "");
    }

    @Override
    public void onAdBannerClosed() {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdBannerClosed", "");
    }

    @Override
    public void onAdBannerClicked() {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdBannerClicked", "");
    }

    @Override
    public void onAdScreenClicked(@NonNull LantanoAdType lantanoAdType) {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdScreenClicked", "");
    }

    @Override
    public void onAdScreenClosed(@NonNull LantanoAdType lantanoAdType) {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdScreenClosed", "");
    }

    @Override
    public void onAdScreenOpened(@NonNull LantanoAdType lantanoAdType) {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdScreenOpened", "");
    }

    @Override
    public void onAdError(@NonNull LantanoAdType lantanoAdType, @NonNull String zoneId) {
        UnityPlayer.UnitySendMessage("LantanoListener", "onAdError", "");
    }
}
