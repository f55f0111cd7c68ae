package com.lantano.adsmobusi;

import android.util.Log;

/**
 * SDK log, written only when the tag is loggable at debug level
 */
final class LantanoAdLog
{
    private static final String TAG = "LantanoAd";

    static boolean isLoggable() { return Log.isLoggable( TAG, Log.DEBUG ); }

    static void d( String message ) { if ( isLoggable() ) Log.d( TAG, message ); }
}
