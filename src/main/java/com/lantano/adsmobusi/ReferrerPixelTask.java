/*
 * Sends the referrer pixel for a service and hash on a background thread, skipping the request
 * when either value is null, empty or only whitespace.
 */
package com.lantano.adsmobusi;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

class ReferrerPixelTask extends AsyncTask<Void, Void, Void> {

    private final String service;
    private final String hash;

    ReferrerPixelTask(@NonNull String service, @NonNull String hash) {
        this.service = service;
        this.hash = hash;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if ((service != null && !service.trim().equalsIgnoreCase("")) && (hash != null && !hash.trim().equalsIgnoreCase(""))) {
            AdServiceClient.sendReferrerPixel(service, hash);
        }
        return null;
    }
}
