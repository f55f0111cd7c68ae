package com.lantano.adsmobusi.vast.processors;

import org.w3c.dom.Element;

import java.util.List;

/**
 * Picks the media file of a VAST ad that the device can play
 */
public class VASTMediaPicker
{
    /**
     * Picks the first progressive MP4 or 3GPP file
     * @param mediaFiles the MediaFile elements of the ad
     * @return the picked file's URL, or null when none can be played
     */
    public String pickVideo( List<Element> mediaFiles )
    {
        for ( Element mediaFile : mediaFiles )
        {
            String type = mediaFile.getAttribute( "type" ).trim().toLowerCase();
            String delivery = mediaFile.getAttribute( "delivery" ).trim();
            String url = mediaFile.getTextContent().trim();
            if ( (type.equals( "video/mp4" ) || type.equals( "video/3gpp" ))
                    && (delivery.isEmpty() || delivery.equalsIgnoreCase( "progressive" )) && !url.isEmpty() )
                return url;
        }
        return null;
    }
}
