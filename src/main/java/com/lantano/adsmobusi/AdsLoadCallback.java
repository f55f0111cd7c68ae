package com.lantano.adsmobusi;

import android.support.annotation.NonNull;

/**
 * Callback interface for loading advert end point
 */
interface AdsLoadCallback
{
    /**
     * On server response with the loaded adverts
     * @param configArray Array of AdInfo instances
     */
    void onAdsLoaded( @NonNull AdInfo[] configArray );

    /**
     * On server response error
     */
    void onAdsError();
}
