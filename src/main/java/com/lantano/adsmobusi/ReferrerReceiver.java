package com.lantano.adsmobusi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receives the install referrer and sends its service and hash to the tracking pixel
 */
public class ReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        // The referrer is a URL-encoded query string, such as service%3Dshop%26hash%3Dabc123
        String referrer = intent.getStringExtra( "referrer" );
        if ( referrer == null ) return;
        Uri query = Uri.parse( "?" + Uri.decode( referrer ) );
        new ReferrerPixelTask( query.getQueryParameter( "service" ), query.getQueryParameter( "hash" ) ).execute();
    }
}
