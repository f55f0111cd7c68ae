package com.lantano.adsmobusi.vast.model;

import com.lantano.adsmobusi.vast.enums.TRACKING_EVENTS_TYPE;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What the video screen needs of a VAST ad, gathered from its InLine ad and every Wrapper that led
 * to it
 */
public class VASTModel
{
    private String mediaFileUrl;
    private String clickThroughUrl;
    private String infoUrl;
    private final List<String> impressionUrls = new ArrayList<>();
    private final List<String> clickTrackingUrls = new ArrayList<>();
    private final List<String> errorUrls = new ArrayList<>();
    private final Map<TRACKING_EVENTS_TYPE, List<String>> trackingUrls = new EnumMap<>( TRACKING_EVENTS_TYPE.class );

    /** The URL of the picked media file */
    public String getMediaFileUrl() { return mediaFileUrl; }
    public void setMediaFileUrl( String mediaFileUrl ) { this.mediaFileUrl = mediaFileUrl; }

    /** Where a tap on the video leads, or null */
    public String getClickThroughUrl() { return clickThroughUrl; }
    public void setClickThroughUrl( String clickThroughUrl ) { this.clickThroughUrl = clickThroughUrl; }

    /** Where the info button (the ad's icon click-through) leads, or null */
    public String getInfoUrl() { return infoUrl; }
    public void setInfoUrl( String infoUrl ) { this.infoUrl = infoUrl; }

    public List<String> getImpressionUrls() { return impressionUrls; }

    public List<String> getClickTrackingUrls() { return clickTrackingUrls; }

    public List<String> getErrorUrls() { return errorUrls; }

    /**
     * The URLs to ping for an event
     * @param event the tracking event
     * @return the event's URLs, to which new ones may be added
     */
    public List<String> getTrackingUrls( TRACKING_EVENTS_TYPE event )
    {
        List<String> urls = trackingUrls.get( event );
        if ( urls == null ) trackingUrls.put( event, urls = new ArrayList<>() );
        return urls;
    }
}
