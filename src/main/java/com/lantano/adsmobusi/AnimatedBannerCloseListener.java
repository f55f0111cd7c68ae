package com.lantano.adsmobusi;

import android.view.View;
import android.widget.ImageView;

/**
 * Close button of an animated banner: slides the banner out without a timed refresh
 */
class AnimatedBannerCloseListener implements View.OnClickListener
{
    // Final references
    final LantanoAd ad;
    final ImageView imageClose;
    final AdInfo info;

    // Constructor
    AnimatedBannerCloseListener( LantanoAd ad, ImageView imageClose, AdInfo info ) { this.ad = ad; this.imageClose = imageClose; this.info = info; }

    @Override
    public void onClick( View v )
    {
        imageClose.setVisibility( View.GONE );
        ad.animateBannerLayoutOut( info.getPosition(), info, false );
        LantanoAdLog.d( "Banner has been closed" );
        if ( ad.listener != null ) ad.listener.onAdBannerClosed();
    }
}
