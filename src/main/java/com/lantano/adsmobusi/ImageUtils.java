package com.lantano.adsmobusi;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Helper class to work with immediate images
 */
class ImageUtils
{
    /**
     * Decodes a Base 64 array and retrieve a BitmapDrawable instance
     * @param context Context
     * @param base64 encoded bitmap
     * @return the decoded BitmapDrawable
     */
    @NonNull
    static BitmapDrawable decodeBase64Drawable( @NonNull Context context, @NonNull String base64 )
    {
        // Base64.DEFAULT tolerates line breaks in the input. Text that cannot be decoded makes
        // Base64.decode throw IllegalArgumentException, which is not caught here.
        byte[] decodedString = Base64.decode( base64, Base64.DEFAULT );
        InputStream inputStream = new ByteArrayInputStream( decodedString );
        return new BitmapDrawable( context.getResources(), inputStream );
    }

    /**
     * Transforms a metric from dp to exact pixels
     * @param context Context
     * @param dp measure on dp
     * @return the measure on exact pixels
     */
    static int dpToPx( @NonNull Context context, int dp )
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is
        // 15.5, giving 15; 3 dp gives 4.5 + 0.5 = 5.
        return (int)(dp * density + 0.5f);
    }
}
