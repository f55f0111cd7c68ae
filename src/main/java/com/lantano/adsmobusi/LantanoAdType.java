package com.lantano.adsmobusi;

/**
 * The kinds of ad a zone can hold. The order is the ad server's "type_advert" number.
 */
public enum LantanoAdType
{
    BANNER, INTERSTITIAL, VIDEO, VAST
}
