/*
 * Runnable that, when run, calls lantanoAd.animateBannerLayoutOut with the position and ad
 * captured at construction and true as the last argument.
 */
package com.lantano.adsmobusi;

class BannerAnimateOutTask implements Runnable {

    private final LantanoAd lantanoAd;
    private final Constants.BannerAutoPosition position;
    private final AdInfo adInfo;

    BannerAnimateOutTask(LantanoAd lantanoAd, Constants.BannerAutoPosition position, AdInfo adInfo) {
        this.lantanoAd = lantanoAd;
        this.position = position;
        this.adInfo = adInfo;
    }

    @Override
    public void run() {
        lantanoAd.animateBannerLayoutOut(position, adInfo, true);
    }
}
