/*
 * Forwards any click on its view to the VAST activity's closeClicked.
 */
package com.lantano.adsmobusi;

import android.view.View;

class VastCloseClickListener implements View.OnClickListener {

    private final LantanoVASTActivity activity;

    VastCloseClickListener(LantanoVASTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeClicked();
    }
}
