/*
 * Removes the auto banner from its root layout, which is rootLayoutForAnimatedBanner when set and
 * the activity's content view otherwise, and clears the reference so a second run does nothing.
 * With refreshAuto set and a non-zero repeat time, it then asks for a new auto ad of the same
 * type.
 */
package com.lantano.adsmobusi;

import android.app.Activity;
import android.view.ViewGroup;

class RemoveAutoBannerTask implements Runnable {

    private final LantanoAd lantanoAd;
    private final boolean refreshAuto;
    private final AdInfo adInfo;

    RemoveAutoBannerTask(LantanoAd lantanoAd, boolean refreshAuto, AdInfo adInfo) {
        this.lantanoAd = lantanoAd;
        this.refreshAuto = refreshAuto;
        this.adInfo = adInfo;
    }

    @Override
    public void run() {
        if (lantanoAd.layoutBannerAuto != null) {
            ViewGroup rootLayout = lantanoAd.rootLayoutForAnimatedBanner != null ? lantanoAd.rootLayoutForAnimatedBanner : ((Activity) lantanoAd.context).getWindow().getDecorView().findViewById(android.R.id.content);
            rootLayout.removeView(lantanoAd.layoutBannerAuto);
            lantanoAd.layoutBannerAuto = null;

            if (refreshAuto && adInfo.getRepeatTime() != 0) {
                lantanoAd.refreshAutoAd(adInfo.getTypeAdvert());
            }
        }
    }
}
