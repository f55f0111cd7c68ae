package com.lantano.adsmobusi;

import android.content.Context;
import android.content.Intent;

import com.lantano.adsmobusi.vast.model.VASTModel;

/**
 * Loads a VAST document in the background and plays its ad on the video screen,
 * {@link LantanoVASTActivity}
 */
class LantanoVASTPlayer
{
    /**
     * Events of the VAST player and its video screen
     */
    interface VASTPlayerListener
    {
        void onVastReady();

        void onVastError();

        void onVastClick();

        void onVastClose();
    }

    // Final references
    final Context context;
    final VASTPlayerListener listener;

    // The last loaded ad, null until a document has been processed
    VASTModel vastModel;

    // Constructor
    LantanoVASTPlayer( Context context, VASTPlayerListener listener ) { this.context = context; this.listener = listener; }

    /**
     * Downloads and processes the VAST document off the UI thread. The listener gets onVastReady
     * or onVastError from that thread.
     * @param url address of the VAST document
     */
    void loadVideoWithUrl( String url ) { new Thread( new VastProcessTask( this, url ) ).start(); }

    /**
     * Opens the video screen for the loaded ad, or reports an error when none is loaded
     */
    void play()
    {
        if ( vastModel == null ) { listener.onVastError(); return; }
        LantanoVASTActivity.player = this;
        context.startActivity( new Intent( context, LantanoVASTActivity.class ) );
    }
}
