package com.lantano.adsmobusi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The SDK's entry for Unity games. Unity calls these static methods with its activity; every ad
 * event reaches the Unity object "LantanoListener" through UnityAdListener.
 */
public final class LantanoUnityBridge
{
    /**
     * The LantanoAds created for Unity, one per loaded zone
     */
    static final ArrayList<LantanoAd> adsList = new ArrayList<>();

    private LantanoUnityBridge() { }

    /**
     * Creates a LantanoAd for the zone on the UI thread and loads it. A loaded banner is placed at
     * the position: 0 top left, 1 top, 2 top right, 3 centre, 4 bottom left, 5 bottom, 6 bottom
     * right.
     * @param activity the game's activity
     * @param zoneId the zone to load
     * @param position where the banner is placed
     */
    public static void loadZone( Activity activity, String zoneId, int position )
    {
        activity.runOnUiThread( new UnityLoadRunnable( activity, zoneId, position ) );
    }

    /**
     * Shows the interstitial of a zone already loaded
     */
    public static void showInterstitial( String zoneId )
    {
        LantanoAd ad = findAd( zoneId );
        if ( ad != null ) ad.showInterstitial();
    }

    /**
     * Plays the VAST ad of a zone already loaded
     */
    public static void showVast( String zoneId )
    {
        LantanoAd ad = findAd( zoneId );
        if ( ad != null ) ad.showVast();
    }

    private static LantanoAd findAd( String zoneId )
    {
        for ( LantanoAd ad : adsList )
            if ( zoneId.equals( ad.getZoneID() ) ) return ad;
        return null;
    }

    /**
     * Lists every view under the given one, at any depth
     */
    static ArrayList<View> getAllChildren( View view )
    {
        ArrayList<View> children = new ArrayList<>();
        if ( view instanceof ViewGroup )
            for ( int i = 0; i < ((ViewGroup)view).getChildCount(); i++ )
            {
                View child = ((ViewGroup)view).getChildAt( i );
                children.add( child );
                children.addAll( getAllChildren( child ) );
            }
        return children;
    }
}
