/*
 * Loads the ads for one zone off the main thread and reports the outcome to a callback on the main
 * thread. doInBackground gathers the saved company, the screen width in pixels and the user agent,
 * and passes them to AdServiceClient.fetchAds; onPostExecute hands the result to deliverResult.
 */
package com.lantano.adsmobusi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

class FetchAdsTask extends AsyncTask<Void, Void, AdInfo[]> {

    private final Context context;
    private final String zoneId;
    private final AdsLoadCallback callback;

    FetchAdsTask(@NonNull Context context, @NonNull String zoneId, @NonNull AdsLoadCallback callback) {
        this.context = context;
        this.zoneId = zoneId;
        this.callback = callback;
    }

    @Override
    protected AdInfo[] doInBackground(Void... params) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String company = sharedPrefs.getString("company", "");

        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;

        String userAgent = UserAgentHelper.getUserAgent(context);
        return AdServiceClient.fetchAds(zoneId, company, maxWidth, userAgent);
    }

    @Override
    protected void onPostExecute(AdInfo[] ads) {
        deliverResult(ads);
    }

    /**
     * A non-null array, even an empty one, goes to onAdsLoaded and null goes to onAdsError; with
     * no callback the result is dropped.
     */
    protected void deliverResult(AdInfo[] adsList) {
        super.onPostExecute(adsList);
        if (adsList != null) {
            if (callback != null) {
                callback.onAdsLoaded(adsList);
            }
        } else {
            if (callback != null) {
                callback.onAdsError();
            }
        }
    }
}
