/*
 * Forwards any click on its view to the VAST activity's playPauseButtonClicked.
 */
package com.lantano.adsmobusi;

import android.view.View;

class VastPlayPauseClickListener implements View.OnClickListener {

    private final LantanoVASTActivity activity;

    VastPlayPauseClickListener(LantanoVASTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playPauseButtonClicked();
    }
}
