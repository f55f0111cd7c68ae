package com.lantano.adsmobusi;

import android.support.annotation.NonNull;

/**
 * Events of a LantanoAd, set with {@link LantanoAd#setListener(LantanoAdListener)}
 */
public interface LantanoAdListener
{
    /** The ads of the given type have been loaded for the zone */
    void onAdsLoaded( @NonNull LantanoAdType lantanoAdType, @NonNull String zoneId );

    /** The zone's ads or their images could not be loaded */
    void onAdReceiveFailed( @NonNull String zoneId );

    void onAdBannerShowed();

    void onAdBannerClosed();

    void onAdBannerClicked();

    void onAdScreenClicked( @NonNull LantanoAdType lantanoAdType );

    void onAdScreenClosed( @NonNull LantanoAdType lantanoAdType );

    void onAdScreenOpened( @NonNull LantanoAdType lantanoAdType );

    void onAdError( @NonNull LantanoAdType lantanoAdType, @NonNull String zoneId );
}
