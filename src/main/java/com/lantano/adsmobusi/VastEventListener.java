/*
 * Turns VAST player events into listener calls tagged with the VAST type. Ready and error also
 * pass the ad's zone id, while click and close pass only the type. Each event is logged first, so
 * a null listener still leaves the log line.
 */
package com.lantano.adsmobusi;

/**
 * Listener for vast player library callback events
 */
class VastEventListener implements LantanoVASTPlayer.VASTPlayerListener
{
    // Final references
    final LantanoAd ad;

    // Constructor
    VastEventListener( LantanoAd ad ) { this.ad = ad; }

    @Override
    public void onVastReady()
    {
        LantanoAdLog.d( "Ads have been successfully loaded " + LantanoAdType.VAST.toString() );
        if ( ad.listener != null ) ad.listener.onAdsLoaded( LantanoAdType.VAST, ad.zoneId );
    }

    @Override
    public void onVastError()
    {
        LantanoAdLog.d( "Ad screen error" );
        // Unlike the load failure in AdsRefreshCallback, a VAST failure goes to onAdError, not
        // onAdReceiveFailed.
        if ( ad.listener != null ) ad.listener.onAdError( LantanoAdType.VAST, ad.zoneId );
    }

    @Override
    public void onVastClick()
    {
        LantanoAdLog.d( "Ad screen has been clicked" );
        if ( ad.listener != null ) ad.listener.onAdScreenClicked( LantanoAdType.VAST );
    }

    @Override
    public void onVastClose()
    {
        LantanoAdLog.d( "Ad screen has been closed" );
        if ( ad.listener != null ) ad.listener.onAdScreenClosed( LantanoAdType.VAST );
    }
}
