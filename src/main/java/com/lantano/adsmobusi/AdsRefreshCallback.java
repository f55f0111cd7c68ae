/*
 * Receives the advert list from the ad info endpoint. Each entry of the wanted type replaces the
 * matching slots in the ad's adInfos, then starts either an image refresh for banner, interstitial
 * and video ads or a VAST video load for any other type. Errors are logged and reported with the
 * ad's zone id.
 */
package com.lantano.adsmobusi;

import android.support.annotation.NonNull;

/**
 * Callback refreshing the adverts of a given type when the Ad info end point responds
 */
class AdsRefreshCallback implements AdsLoadCallback
{
    // Final references
    final LantanoAd ad;
    final LantanoAdType advertType;

    // Constructor
    AdsRefreshCallback( LantanoAd ad, LantanoAdType advertType ) { this.ad = ad; this.advertType = advertType; }

    @Override
    public void onAdsLoaded( @NonNull AdInfo[] configArray )
    {
        for ( AdInfo info : configArray )
            if ( info.getTypeAdvert() == advertType )
            {
                // Every slot of this type is overwritten, so if two entries in configArray match,
                // the later one wins.
                for ( int i = 0; i < ad.adInfos.length; i++ )
                    if ( ad.adInfos[i].getTypeAdvert() == advertType )
                        ad.adInfos[i] = info;

                if ( info.getTypeAdvert() == LantanoAdType.BANNER || info.getTypeAdvert() == LantanoAdType.INTERSTITIAL || info.getTypeAdvert() == LantanoAdType.VIDEO )
                    ad.refreshImagesTask( info );
                else ad.vastPlayer.loadVideoWithUrl( info.getLinkUrl() );
            }
    }

    @Override
    public void onAdsError() { LantanoAdLog.d( "Error retrieving ads" ); if ( ad.listener != null ) ad.listener.onAdReceiveFailed( ad.zoneId ); }
}
