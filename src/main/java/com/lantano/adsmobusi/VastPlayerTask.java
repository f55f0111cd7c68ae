package com.lantano.adsmobusi;

import android.media.MediaPlayer;

/**
 * Starts the playback of the video screen, its parent: prepares a media player for the picked
 * media file, which the screen starts once it is prepared. The screen's events go through it to
 * the player that opened the screen (see VastPlayerForwarder).
 */
class VastPlayerTask implements Runnable
{
    // Reference to the parent
    final LantanoVASTActivity parent;

    // Constructor
    VastPlayerTask( LantanoVASTActivity parent ) { this.parent = parent; }

    @Override
    public void run()
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        parent.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener( parent );
        mediaPlayer.setOnCompletionListener( parent );
        mediaPlayer.setOnErrorListener( parent );
        try
        {
            mediaPlayer.setDataSource( parent.model.getMediaFileUrl() );
            mediaPlayer.prepareAsync();
        }
        catch ( Exception ex ) { parent.onError( mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0 ); }
    }
}
