package com.lantano.adsmobusi;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task to load the images of the advert on background
 */
class ImageLoadTask extends AsyncTask<AdInfo,Void,AdInfo>
{
    // Reference to the images load callback
    private final ImageLoadCallback callback;

    /**
     * Constructs a new loading images task
     * @param callback callback listener for finish event
     */
    ImageLoadTask( @NonNull ImageLoadCallback callback ) { this.callback = callback; }

    /**
     * Main executable of the task. Loads the images and retrieves the AdInfo instance
     * @param configArray Single value AdInfo instance array
     * @return the modified AdInfo instance
     */
    @Override
    protected AdInfo doInBackground( @NonNull AdInfo... configArray )
    {
        // Only the first element is used. A null one yields null, which deliverResult reports as a
        // failure.
        if ( configArray[0] == null ) return null;
        AdInfo config = configArray[0];
        // Get the urls
        URL imgPortrait = toUrl( config.getImgUrlPortrait() );
        // toUrl gives null for a malformed address, and downloadBytes then returns an empty array.
        URL imgLandscape = toUrl( config.getImgUrlLandscape() );
        // Download the images in both orientations and store them in memory
        config.setImgPortrait( downloadBytes( imgPortrait ) );
        config.setImgLandscape( downloadBytes( imgLandscape ) );
        // The same instance is returned, now holding the downloaded bytes.
        return config;
    }

    /**
     * Gets a byte array from a given url
     * @param url the url from there the image is retrieved
     * @return the downloaded bytes, or an empty array
     */
    @NonNull
    private byte[] downloadBytes( @NonNull URL url )
    {
        HttpURLConnection conn = null;
        InputStream in = null;
        if ( url != null ) try
        {
            // Retrieve the response
            conn = (HttpURLConnection)url.openConnection();
            conn.setUseCaches( true );
            conn.connect();
            in = conn.getInputStream();
            // The return still runs the finally block, so the stream is closed and the connection
            // dropped.
            return readStream( in );
        }
        catch ( Exception ignored ) { /* Ignored */ }
        finally
        {
            // Close the stream
            if ( in != null ) try { in.close(); } 
            catch ( Exception ignored ) { /* Ignored */ }
            // Disconnect the http client
            if ( conn != null ) conn.disconnect();
        }
        // Every failure, a null url included, ends with an empty array rather than null, so
        // callers can test the length.
        return new byte[0];
    }

    /**
     * Reads a given input stream and retrieves it as a byte array
     * @param in input stream
     * @return byte array read
     */
    @NonNull
    private byte[] readStream( @NonNull InputStream in )
    {
        // Read the image data in chunks of 16 KB
        try
        {
            // Reads in 16 KB chunks until read returns -1. Any exception drops the partial data
            // and yields an empty array.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[16384];
            int len;
            while ( (len = in.read( data, 0, data.length )) != -1 )
                buffer.write( data, 0, len );
            buffer.flush();
            return buffer.toByteArray();
        }
        catch ( Exception ex ) { return new byte[0]; /* Ignored */ }
    }

    /**
     * Posts the result back to the callback
     * @param result AdInfo instance with the images loaded
     */
    @Override
    protected void onPostExecute( @NonNull AdInfo result )
    {
        // AsyncTask calls this on the main thread.
        deliverResult( result );
    }

    /**
     * Posts the result back to the callback
     * @param result AdInfo instance with the images loaded
     */
    protected void deliverResult( @NonNull AdInfo result )
    {
        // Failure only when both images are empty; one orientation is enough. The
        // non-short-circuit & evaluates both lengths.
        if ( result == null || (result.getImgPortrait().length <= 0 & result.getImgLandscape().length <= 0) )
            { if ( callback != null ) callback.onImageLoadFailed(); }
        else if ( callback != null ) callback.onImageLoaded( result );
    }

    /**
     * Transforms a string into a url
     * @param url the string containing the url to transform
     * @return th created URL or null
     */
    @Nullable
    private URL toUrl( @NonNull String url )
    {
        try { return new URL( url ); }
        catch ( Exception ex ) { return null; }
    }

}
