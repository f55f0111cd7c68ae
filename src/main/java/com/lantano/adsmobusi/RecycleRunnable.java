package com.lantano.adsmobusi;

/**
 * Releases the frame and the decoder of a recycled GIF view, on the main thread
 */
class RecycleRunnable implements Runnable
{
    // Final reference
    final GifImageView view;

    // Constructor
    RecycleRunnable( GifImageView view ) { this.view = view; }

    @Override
    public void run()
    {
        view.setImageBitmap( null );
        view.currentFrame = null;
        view.decoder = null;
    }
}
