package com.lantano.adsmobusi;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * Helper for retrieving user agent, wrap for api 17
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class UserAgentHelper
{
    /**
     * Get the default user agent
     * @param context Context
     * @return String containing the default user agent
     */
    static String getUserAgent( Context context ) { return WebSettings.getDefaultUserAgent( context ); }
}
