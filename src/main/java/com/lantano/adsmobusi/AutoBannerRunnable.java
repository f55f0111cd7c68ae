package com.lantano.adsmobusi;

import android.app.Activity;

/**
 * Actual runnable to trigger the banner ad
 */
class AutoBannerRunnable implements Runnable
{
    // Final reference to the info
    final AdInfo info;

    // References to the parent
    final BannerLoadCallback parent;

    /**
     * Constructs a new AutoBannerRunnable instance
     * @param parent parent callback
     * @param info AdInfo instance
     */
    AutoBannerRunnable( BannerLoadCallback parent, AdInfo info )
    {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void run()
    {
        // Shows only if the activity has focus and no auto banner is already showing; otherwise
        // this run does nothing. ad.context must be an Activity.
        if ( ((Activity)parent.ad.context).hasWindowFocus() && parent.ad.layoutBannerAuto == null )
            parent.ad.showAnimatedBanner( info );
    }
}
