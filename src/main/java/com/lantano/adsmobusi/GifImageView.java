package com.lantano.adsmobusi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.ImageView;

/**
 * Image view that plays an animated GIF, decoding its frames on a background thread.
 */
class GifImageView extends ImageView implements Runnable
{
    // Used for animating the frames
    private final Handler handler = new Handler( Looper.getMainLooper() );
    /**
     * Both runnables are created once and reused for every post to the main thread.
     */
    private final Runnable frameUpdater = new FrameUpdateRunnable( this );
    private final Runnable stopper = new RecycleRunnable( this );
    private boolean running;

    // Reference to helping classes
    GifDecoder decoder;
    Bitmap currentFrame;

    // Thread for running the animation
    Thread animationThread;

    // To indicate it must be manually released
    boolean recycled;

    /**
     * Constructs a new gif image view instance
     * @param context the context
     */
    GifImageView( @NonNull Context context )
    {
        super( context );
    }

    /**
     * Sets the gif data
     * @param gifData raw GIF bytes
     */
    void setGifData( @NonNull byte[] gifData )
    {
        // Construct the decoder
        decoder = new GifDecoder();
        // A decode exception leaves decoder null, so shouldAnimate() stays false and no thread is
        // ever started for this data.
        try { decoder.readFromBytes( gifData ); }
        catch ( Exception ex ) { decoder = null; return; }
        // The thread starts here only if startAnimation() already set running; otherwise
        // startAnimation() starts it later.
        if ( shouldAnimate() )
        {
            animationThread = new Thread( this );
            animationThread.start();
        }
    }

    /**
     * Start gif animation
     */
    void startAnimation()
    {
        running = true;
        // shouldAnimate() is false while a thread reference is held, so repeated calls never start
        // a second thread.
        if ( shouldAnimate() )
        {
            animationThread = new Thread( this );
            animationThread.start();
        }
    }

    /**
     * Stop gif animation
     */
    public void stopAnimation()
    {
        running = false;
        if ( animationThread != null )
        {
            // The interrupt cuts short Thread.sleep in run(). The loop then exits because running
            // is already false.
            animationThread.interrupt();
            // Clearing the reference lets a later startAnimation() start a fresh thread.
            animationThread = null;
        }
    }

    /**
     * Stops the animation and marks the view as recycled
     */
    public void destroy()
    {
        running = false;
        recycled = true;
        stopAnimation();
    }

    /**
     * Indicates if the animation must be executed
     * @return true if the animation must be executed and live in a thread
     */
    private boolean shouldAnimate()
    {
        // Animation needs all three: the started flag, a decoded GIF, and no thread already alive.
        return running && decoder != null && animationThread == null;
    }

    /**
     * Retrieves the calculated frame width
     * @return the frame width
     */
    int getFrameWidth() { return decoder.getWidth(); }

    /**
     * Retrieves the calculated frame height
     * @return the frame height
     */
    int getFrameHeight() { return decoder.getHeight(); }

    /**
     * Animate by calling for next frame every amount of time elapsed delay
     */
    @Override
    public void run()
    {
        // A recycled view never animates; it hands the stopper to the main thread instead.
        if ( recycled )
        {
            handler.post( stopper );
            return;
        }
        // The outer do/while replays the whole frame sequence for as long as running stays true and
        // this is still the view's animation thread: one that stopAnimation() let go ends even
        // when startAnimation() sets running again.
        Thread self = Thread.currentThread();
        int n = decoder.getFrameCount();
        do
            for ( int i = 0; i < n && running && animationThread == self; i++ )
            {
                decoder.advanceFrame();
                try
                {
                    // getNextFrame returns the decoder's single reusable bitmap, or null before
                    // the first advanceFrame. The main thread reads it through currentFrame.
                    currentFrame = decoder.getNextFrame();
                    // Checked again after the decode, so no frame is posted once the view has been
                    // stopped.
                    if ( !running || animationThread != self ) break;
                    handler.post( frameUpdater ); // render the frame
                }
                catch ( Exception ex ) { /* ignored */ }
                if ( !running || animationThread != self ) break;
                // The delay of the frame just posted, in milliseconds. An interrupt ends the sleep
                // early.
                try { Thread.sleep( decoder.getCurrentDelay() ); }
                catch(Exception ex) { /* ignored */ }
            }
        while ( running && animationThread == self );
    }

    /**
     * Asynchronous event when the view is detached from window. Provides a good opportunity to stop
     * animation end release resources
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Release the resources
        destroy();
    }
}
