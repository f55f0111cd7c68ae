package com.lantano.adsmobusi;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Delayed runnable to launch a banner ad
 */
class DelayedBannerRunnable implements Runnable
{
    // Final reference to the info
    final AdInfo info;

    // References to the parent
    final LantanoAd ad;

    /**
     * Constructs a new DelayedBannerRunnable instance
     * @param ad parent ad
     * @param info AdInfo instance
     */
    DelayedBannerRunnable( LantanoAd ad, AdInfo info )
    {
        this.ad = ad;
        this.info = info;
    }

    /**
     * Blocks the current thread at most once for 200 ms, then continues even if focus is still
     * missing. ad.context must be an Activity.
     */
    @Override
    public void run()
    {
        // Give the activity a moment to regain focus
        if ( !((Activity)ad.context).hasWindowFocus() )
            SystemClock.sleep( 200 );
        // Continue on the UI thread
        ((Activity)ad.context).runOnUiThread( new DelayedBannerUiRunnable( this ) );
    }
}
