package com.lantano.adsmobusi;

/**
 * Actual runnable to trigger the interstitial ad show
 */
class InterstitialRunnable implements Runnable
{
    // Final reference to the info
    final AdInfo info;

    // References to the parent
    final BannerLoadCallback parent;

    /**
     * Constructs a new InterstitialRunnable instance
     * @param parent parent callback
     * @param info AdInfo instance
     */
    InterstitialRunnable( BannerLoadCallback parent, AdInfo info )
    {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void run()
    {
        // Launches with no focus check, unlike AutoBannerRunnable.
        parent.ad.launchInterstitialActivity( info );
    }
}
