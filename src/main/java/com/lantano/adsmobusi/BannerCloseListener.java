/*
 * A click hides the native banner layout with GONE, so it takes no space but stays attached to its
 * parent.
 */
package com.lantano.adsmobusi;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {

    private final LantanoAd lantanoAd;

    BannerCloseListener(LantanoAd lantanoAd) {
        this.lantanoAd = lantanoAd;
    }

    @Override
    public void onClick(View v) {
        lantanoAd.linearLayoutNativeBanner.setVisibility(View.GONE);
    }
}
