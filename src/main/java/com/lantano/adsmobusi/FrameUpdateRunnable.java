package com.lantano.adsmobusi;

/**
 * Shows the GIF view's current frame, on the main thread
 */
class FrameUpdateRunnable implements Runnable
{
    // Final reference
    final GifImageView view;

    // Constructor
    FrameUpdateRunnable( GifImageView view ) { this.view = view; }

    @Override
    public void run()
    {
        if ( view.currentFrame != null && !view.currentFrame.isRecycled() )
            view.setImageBitmap( view.currentFrame );
    }
}
