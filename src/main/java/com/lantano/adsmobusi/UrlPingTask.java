/*
 * Pings one URL on a background thread, doing nothing when it is null, empty or only whitespace.
 */
package com.lantano.adsmobusi;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

class UrlPingTask extends AsyncTask<Void, Void, Void> {

    private final String url;

    UrlPingTask(@NonNull String url) {
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (url != null && !url.trim().equalsIgnoreCase("")) {
            AdServiceClient.pingUrl(url);
        }
        return null;
    }
}
