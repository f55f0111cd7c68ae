/*
 * Forwards any click on its view to the VAST activity's infoClicked, with the info string given at
 * construction.
 */
package com.lantano.adsmobusi;

import android.view.View;

class VastInfoClickListener implements View.OnClickListener {

    private final LantanoVASTActivity activity;
    private final String info;

    VastInfoClickListener(LantanoVASTActivity activity, String info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        activity.infoClicked(info);
    }
}
