package com.lantano.adsmobusi.vast.enums;

/**
 * The linear tracking events of a VAST document, named as its Tracking elements' event attribute
 */
public enum TRACKING_EVENTS_TYPE
{
    start, firstQuartile, midpoint, thirdQuartile, complete, close, pause, resume
}
