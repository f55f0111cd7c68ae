/*
 * When the banner animation ends, asks lantanoAd to remove the animated layout for the ad, passing
 * true only if checkFocus was set and the activity window has focus at that moment.
 */
package com.lantano.adsmobusi;

import android.app.Activity;
import android.view.animation.Animation;

class BannerAnimationListener implements Animation.AnimationListener {

    private final LantanoAd lantanoAd;
    private final AdInfo adInfo;
    private final boolean checkFocus;

    BannerAnimationListener(LantanoAd lantanoAd, AdInfo adInfo, boolean checkFocus) {
        this.lantanoAd = lantanoAd;
        this.adInfo = adInfo;
        this.checkFocus = checkFocus;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The && short-circuits, so lantanoAd.context is cast to Activity only when checkFocus is
        // true.
        lantanoAd.removeAnimatedBannerLayout(adInfo, checkFocus && ((Activity) lantanoAd.context).hasWindowFocus());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
