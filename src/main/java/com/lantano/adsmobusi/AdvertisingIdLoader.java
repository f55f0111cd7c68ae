package com.lantano.adsmobusi;

import android.content.Context;
import android.text.TextUtils;

/**
 * Loads the advertising id in the background and keeps it as the link suffix when tracking is
 * not limited
 */
class AdvertisingIdLoader implements Runnable
{
    // Final reference
    final Context context;

    // Constructor
    AdvertisingIdLoader( Context context ) { this.context = context; }

    @Override
    public void run()
    {
        String id = AdvertisingIdHelper.getAdvertisingId( context );
        if ( !TextUtils.isEmpty( id ) && !AdvertisingIdHelper.isAdTrackingLimited( context ) )
            AdvertisingIdHelper.suffix = id;
    }
}
