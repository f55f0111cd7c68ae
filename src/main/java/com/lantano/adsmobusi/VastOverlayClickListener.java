/*
 * Forwards any click on its view to the VAST activity's overlayClicked.
 */
package com.lantano.adsmobusi;

import android.view.View;

class VastOverlayClickListener implements View.OnClickListener {

    private final LantanoVASTActivity activity;

    VastOverlayClickListener(LantanoVASTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.overlayClicked();
    }
}
