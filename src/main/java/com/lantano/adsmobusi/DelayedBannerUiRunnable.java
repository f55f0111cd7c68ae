package com.lantano.adsmobusi;

import android.content.Intent;

/**
 * Opens the interstitial screen for the parent's ad, on the UI thread, and forwards the screen's
 * events to the LantanoAd's listener with the ad's type
 */
class DelayedBannerUiRunnable implements Runnable, LantanoAdActivityListener
{
    // References to the parent
    final DelayedBannerRunnable parent;

    // Constructor
    DelayedBannerUiRunnable( DelayedBannerRunnable parent ) { this.parent = parent; }

    @Override
    public void run()
    {
        LantanoAdActivity.adInfo = parent.info;
        LantanoAdActivity.lantanoAdActivityListener = this;
        parent.ad.context.startActivity( new Intent( parent.ad.context, LantanoAdActivity.class ) );
    }

    @Override
    public void onAdScreenOpened()
    {
        LantanoAdLog.d( "Ad screen has been opened" );
        if ( parent.ad.listener != null ) parent.ad.listener.onAdScreenOpened( parent.info.getTypeAdvert() );
    }

    @Override
    public void onAdScreenClicked()
    {
        LantanoAdLog.d( "Ad screen has been clicked" );
        if ( parent.ad.listener != null ) parent.ad.listener.onAdScreenClicked( parent.info.getTypeAdvert() );
    }

    @Override
    public void onAdScreenClosed()
    {
        LantanoAdLog.d( "Ad screen has been closed" );
        if ( parent.ad.listener != null ) parent.ad.listener.onAdScreenClosed( parent.info.getTypeAdvert() );
    }
}
