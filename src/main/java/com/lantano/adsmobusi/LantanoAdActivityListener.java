package com.lantano.adsmobusi;

/**
 * Events of the interstitial screen, {@link LantanoAdActivity}
 */
interface LantanoAdActivityListener
{
    void onAdScreenOpened();

    void onAdScreenClicked();

    void onAdScreenClosed();
}
