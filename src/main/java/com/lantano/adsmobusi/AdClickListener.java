package com.lantano.adsmobusi;

import android.view.View;

/**
 * Opens the link of a tapped banner. Every banner view carries its ad's link as its tag.
 */
class AdClickListener implements View.OnClickListener
{
    // Final reference
    final LantanoAd ad;

    // Constructor
    AdClickListener( LantanoAd ad ) { this.ad = ad; }

    @Override
    public void onClick( View v )
    {
        if ( ad.adInfos == null || v.getTag() == null ) return;
        for ( AdInfo info : ad.adInfos )
            if ( info.getTypeAdvert() == LantanoAdType.BANNER && v.getTag().equals( info.getLinkUrl() ) )
            {
                ad.showClick( ad.context, info );
                LantanoAdLog.d( "Banner has been clicked" );
                if ( ad.listener != null ) ad.listener.onAdBannerClicked();
                return;
            }
    }
}
