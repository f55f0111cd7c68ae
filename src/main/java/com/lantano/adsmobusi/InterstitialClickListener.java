/*
 * Handles clicks on the interstitial screen by each view's tag. The image opens the ad's link URL
 * in a viewing activity and then notifies the shared listener, and the close image finishes the
 * activity.
 */
package com.lantano.adsmobusi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class InterstitialClickListener implements View.OnClickListener {

    private final LantanoAdActivity activity;

    InterstitialClickListener(LantanoAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener needs a tag, since toString on a null tag throws.
        String tag = v.getTag().toString();
        if (tag.equals("TAG_IMAGE_INTERSTITIAL_ID")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LantanoAdActivity.adInfo.getLinkUrl()));
                activity.startActivity(intent);
                if (LantanoAdActivity.lantanoAdActivityListener != null) {
                    LantanoAdActivity.lantanoAdActivityListener.onAdScreenClicked();
                }
            } catch (Exception exception) {
                // Ignore
            }
        } else if (tag.equals("TAG_IMAGE_CLOSE_ID")) {
            activity.finish();
        }
    }
}
