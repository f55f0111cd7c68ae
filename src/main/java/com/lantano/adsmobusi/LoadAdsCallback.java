package com.lantano.adsmobusi;

import android.support.annotation.NonNull;

/**
 * Callback of the first load of a zone: keeps its ads and starts loading what each one shows
 */
class LoadAdsCallback implements AdsLoadCallback
{
    // Final references
    final LantanoAd ad;
    final String zoneId;

    // Constructor
    LoadAdsCallback( LantanoAd ad, String zoneId ) { this.ad = ad; this.zoneId = zoneId; }

    @Override
    public void onAdsLoaded( @NonNull AdInfo[] configArray )
    {
        ad.adInfos = configArray;
        // Image-based types load their images and are then shown by ImmediateAdCallback. A VAST
        // ad's link is its VAST document.
        for ( AdInfo info : configArray )
            if ( info.getTypeAdvert() == LantanoAdType.VAST )
                ad.vastPlayer.loadVideoWithUrl( info.getLinkUrl() );
            else
                ad.loadImagesTask( info );
    }

    @Override
    public void onAdsError() { LantanoAdLog.d( "Error retrieving ads" ); if ( ad.listener != null ) ad.listener.onAdReceiveFailed( zoneId ); }
}
