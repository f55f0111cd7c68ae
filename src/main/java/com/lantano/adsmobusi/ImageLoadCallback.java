package com.lantano.adsmobusi;

import android.support.annotation.NonNull;

/**
 * Interface callback of the image load task
 */
@SuppressWarnings("WeakerAccess")
interface ImageLoadCallback
{
    /**
     * Receives the AdInfo given to the task, with image bytes set.
     */
    void onImageLoaded( @NonNull AdInfo imageData );

    /**
     * Called when both images are empty or the AdInfo was null.
     */
    void onImageLoadFailed();
}
