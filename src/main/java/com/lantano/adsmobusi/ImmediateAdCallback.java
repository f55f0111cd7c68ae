package com.lantano.adsmobusi;

import android.support.annotation.NonNull;

/**
 * Shows the banner or interstitial popup as soon as its images have been loaded
 */
class ImmediateAdCallback implements ImageLoadCallback
{
    // Final references
    final LantanoAd ad;
    final AdInfo info;

    // Constructor
    ImmediateAdCallback( LantanoAd ad, AdInfo info ) { this.ad = ad; this.info = info; }

    // This method is called when the images have been downloaded
    @Override
    public void onImageLoaded( @NonNull AdInfo config )
    {
        // Any exception is swallowed. A listener that throws therefore also keeps the ad from
        // being shown.
        try
        {
            LantanoAdLog.d( "Ads have been successfully loaded " + info.getTypeAdvert().toString() );
            if ( ad.listener != null ) ad.listener.onAdsLoaded( info.getTypeAdvert(), info.getZoneId() );
            // Only banner, interstitial and video are shown; other types only notify the listener.
            if ( config.getTypeAdvert() == LantanoAdType.BANNER )
                ad.showBanner( config );
            else if ( config.getTypeAdvert() == LantanoAdType.INTERSTITIAL || config.getTypeAdvert() == LantanoAdType.VIDEO )
                ad.showInterstitial( config );
        }
        catch ( Exception ignored ) { /* ignored */ }
    }

    @Override
    public void onImageLoadFailed()
    {
        LantanoAdLog.d( "Error retrieving ads" );
        if ( ad.listener != null ) ad.listener.onAdReceiveFailed( info.getZoneId() );
    }
}
