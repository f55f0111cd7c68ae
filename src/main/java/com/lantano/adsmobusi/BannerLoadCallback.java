package com.lantano.adsmobusi;

import android.support.annotation.NonNull;

/**
 * Handles the loaded images to display on banner or interstitial popup
 */
class BannerLoadCallback implements ImageLoadCallback
{
    // Final references
    final LantanoAd ad;
    /**
     * The AdInfo the load was started for; it supplies the log type and the zone id on failure.
     */
    final AdInfo info;

    // Constructor
    BannerLoadCallback( LantanoAd ad, AdInfo info ) { this.ad = ad; this.info = info; }

    // This method is called when the images have been downloaded
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public void onImageLoaded( @NonNull AdInfo config )
    {
        // If ads type is banner and the auto option is enabled, use the animated layout
        if ( config.getTypeAdvert() == LantanoAdType.BANNER && config.getAuto() == Constants.AutoStates.AUTO_ON && config.getRepeatTime() != 0 )
        {
            // Initialize the banner load time and runnable
            long bannerTime = Math.abs( config.getRepeatTime() - config.getTimeout() );
            // The delay is |repeatTime - timeout| seconds: repeat 30, timeout 5 posts after 25 s,
            // so 25000 ms.
            ad.runnableBanner = new AutoBannerRunnable( this, config );
            ad.handlerBanner.postDelayed( ad.runnableBanner, bannerTime * 1000 );
        }
        // Pop up
        else if ( (config.getTypeAdvert() != LantanoAdType.INTERSTITIAL && config.getTypeAdvert() != LantanoAdType.VIDEO) || config.getAuto() != Constants.AutoStates.AUTO_ON )
        {
            // Show the banner manually
            if ( config.getTypeAdvert() == LantanoAdType.BANNER && config.getAuto() == Constants.AutoStates.AUTO_OFF )
                ad.showManualBanner( config );
            // Otherwise call back
            else
            {
                // The log uses the original info's type, while the listener gets the loaded
                // config's type and zone.
                LantanoAdLog.d( "Ads have been successfully loaded " + info.getTypeAdvert().toString() );
                if ( ad.listener != null ) ad.listener.onAdsLoaded( config.getTypeAdvert(), config.getZoneId() );
            }
        }
        // Launch interstitial ad on auto option
        else if ( config.getRepeatTime() != 0 )
        {
            // Initialize the interstitial load time and runnable
            long interstitialTime = Math.abs( config.getRepeatTime() - config.getTimeout() );
            // Same delay formula as the banner. With repeatTime 0, an auto interstitial or video
            // is neither posted nor reported.
            ad.runnableInterstitial = new InterstitialRunnable( this, config );
            ad.handlerInterstitial.postDelayed( ad.runnableInterstitial, interstitialTime * 1000 );
        }
    }

    @Override
    public void onImageLoadFailed()
    {
        LantanoAdLog.d( "Error retrieving ads" );
        // The failure is reported with the zone id of the original info.
        if ( ad.listener != null ) ad.listener.onAdReceiveFailed( info.getZoneId() );
    }
}
