package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' AdvertisingIdClient, which the Play services app answers on a
 * device: a random advertising id made once per process, with tracking not limited. On the test
 * and example class paths only; an app brings Play services itself.
 */
public class AdvertisingIdClient
{
    private static final Info INFO = new Info( UUID.randomUUID().toString() );

    public static Info getAdvertisingIdInfo( Context context ) { return INFO; }

    public static final class Info
    {
        private final String id;

        Info( String id ) { this.id = id; }

        public String getId() { return id; }

        public boolean isLimitAdTrackingEnabled() { return false; }
    }
}
