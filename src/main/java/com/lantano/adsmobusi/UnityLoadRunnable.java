package com.lantano.adsmobusi;

import android.app.Activity;

/**
 * Creates and loads the LantanoAd of a zone for Unity, on the UI thread
 */
class UnityLoadRunnable implements Runnable
{
    // Final references
    final Activity activity;
    final String zoneId;
    final int position;

    // Constructor
    UnityLoadRunnable( Activity activity, String zoneId, int position ) { this.activity = activity; this.zoneId = zoneId; this.position = position; }

    @Override
    @SuppressWarnings("unchecked")
    public void run()
    {
        LantanoAd ad = new LantanoAd( activity );
        LantanoUnityBridge.adsList.add( ad );
        ad.load( zoneId, new UnityAdListener( position, activity ) );
    }
}
