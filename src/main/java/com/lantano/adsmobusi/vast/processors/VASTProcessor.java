/*
 * Downloads a VAST document over HTTP, parses it with the platform DOM parser and gathers its
 * first Ad into one VASTModel, following each Wrapper's VASTAdTagURI to the next document.
 * Impression, error, click-tracking and event-tracking URLs of every document visited pile up in
 * the same model, while the media file, click-through and info URLs come only from the InLine ad.
 * process returns 0 or an error code, and the caller reads the result with getModel afterwards.
 * The model belongs to the processor, so a second process call would add to the lists of the
 * first.
 */
package com.lantano.adsmobusi.vast.processors;

import com.lantano.adsmobusi.vast.enums.TRACKING_EVENTS_TYPE;
import com.lantano.adsmobusi.vast.model.VASTModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads a VAST document and gathers its ad into a {@link VASTModel}, following Wrapper ads to
 * their InLine ad
 */
public class VASTProcessor
{
    // VAST error codes
    public static final int ERROR_XML_PARSING = 100;
    /**
     * Returned for every download failure: a bad URL, an I/O exception, a timeout or any response
     * code other than 200.
     */
    public static final int ERROR_VAST_URI = 301;
    /**
     * Returned only when the loop ends without reaching an InLine ad.
     */
    public static final int ERROR_WRAPPER_LIMIT = 302;
    public static final int ERROR_NO_AD = 303;
    public static final int ERROR_NO_MEDIA_FILE = 403;

    // How many Wrapper ads may lead to the InLine ad
    private static final int MAX_WRAPPERS = 5;

    private final VASTMediaPicker mediaPicker;
    /**
     * Filled step by step by process. When process returns an error, it keeps whatever URLs were
     * gathered before the failure.
     */
    private final VASTModel model = new VASTModel();

    /**
     * The picker decides which MediaFile is played. A null choice makes process fail with
     * ERROR_NO_MEDIA_FILE.
     */
    public VASTProcessor( VASTMediaPicker mediaPicker ) { this.mediaPicker = mediaPicker; }

    public VASTModel getModel() { return model; }

    /**
     * Downloads and reads the VAST document of the given address
     * @param url address of the VAST document
     * @return 0 on success, otherwise a VAST error code
     */
    public int process( String url )
    {
        // wrappers counts the documents fetched before this one. With MAX_WRAPPERS = 5 the loop
        // runs for 0 through 5, so it makes at most six downloads. Five Wrappers may be followed,
        // and the sixth document must be InLine, or the loop ends with ERROR_WRAPPER_LIMIT.
        for ( int wrappers = 0; wrappers <= MAX_WRAPPERS; wrappers++ )
        {
            byte[] xml = download( url );
            if ( xml == null ) return ERROR_VAST_URI;
            Document document;
            // A new builder is made for each document. Any parser exception, including empty
            // bytes, becomes ERROR_XML_PARSING.
            try { document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( xml ) ); }
            catch ( Exception ex ) { return ERROR_XML_PARSING; }

            // Only the first Ad below the root, in document order, is used. Any later Ad elements
            // are ignored.
            Element ad = first( document.getDocumentElement(), "Ad" );
            if ( ad == null ) return ERROR_NO_AD;
            // A Wrapper's tracking is kept along with its InLine ad's
            model.getImpressionUrls().addAll( texts( ad, "Impression" ) );
            model.getErrorUrls().addAll( texts( ad, "Error" ) );
            model.getClickTrackingUrls().addAll( texts( ad, "ClickTracking" ) );
            // The event attribute must equal an enum constant's name exactly, case included.
            // Events outside the enum, and Tracking elements with no event attribute, whose
            // attribute reads as "", are dropped.
            for ( Element tracking : elements( ad, "Tracking" ) )
                for ( TRACKING_EVENTS_TYPE event : TRACKING_EVENTS_TYPE.values() )
                    if ( event.name().equals( tracking.getAttribute( "event" ) ) )
                        model.getTrackingUrls( event ).add( tracking.getTextContent().trim() );

            // The search covers descendants at any depth, not only direct children of the Ad.
            Element inLine = first( ad, "InLine" );
            if ( inLine != null )
            {
                String mediaFile = mediaPicker.pickVideo( elements( inLine, "MediaFile" ) );
                if ( mediaFile == null ) return ERROR_NO_MEDIA_FILE;
                model.setMediaFileUrl( mediaFile );
                // Tag names match exactly, so this never picks up IconClickThrough or
                // ClickTracking. Only the first match is kept.
                Element clickThrough = first( inLine, "ClickThrough" );
                if ( clickThrough != null ) model.setClickThroughUrl( clickThrough.getTextContent().trim() );
                Element info = first( inLine, "IconClickThrough" );
                if ( info != null ) model.setInfoUrl( info.getTextContent().trim() );
                return 0;
            }
            // An Ad that is neither InLine nor carries a VASTAdTagURI counts as having no ad.
            Element adTagUri = first( ad, "VASTAdTagURI" );
            if ( adTagUri == null ) return ERROR_NO_AD;
            // The next round of the loop downloads this address.
            url = adTagUri.getTextContent().trim();
        }
        return ERROR_WRAPPER_LIMIT;
    }

    /**
     * Buffers the whole response body in memory. Returns null on any failure, which process turns
     * into ERROR_VAST_URI.
     */
    private static byte[] download( String url )
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection)new URL( url ).openConnection();
            // The connect timeout of 15 s bounds opening the connection; the read timeout of 10 s
            // bounds each read that waits for data.
            connection.setReadTimeout( 10000 );
            connection.setConnectTimeout( 15000 );
            // Only 200 is accepted. Any other response code, such as 204 with an empty body,
            // yields null.
            if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[8192];
            int len;
            while ( (len = in.read( data )) != -1 ) buffer.write( data, 0, len );
            // The stream is closed only when reading succeeds, but the finally block disconnects
            // on every path.
            in.close();
            return buffer.toByteArray();
        }
        catch ( Exception ex ) { return null; }
        finally { if ( connection != null ) connection.disconnect(); }
    }

    /**
     * getElementsByTagName returns only element nodes, all descendants in document order, so the
     * cast holds.
     */
    private static List<Element> elements( Element parent, String tag )
    {
        NodeList nodes = parent.getElementsByTagName( tag );
        List<Element> list = new ArrayList<>();
        for ( int i = 0; i < nodes.getLength(); i++ ) list.add( (Element)nodes.item( i ) );
        return list;
    }

    private static Element first( Element parent, String tag )
    {
        List<Element> list = elements( parent, tag );
        // Returns null when the tag does not occur, which every caller checks.
        return list.isEmpty() ? null : list.get( 0 );
    }

    private static List<String> texts( Element parent, String tag )
    {
        List<String> list = new ArrayList<>();
        for ( Element element : elements( parent, tag ) )
        {
            // Text is trimmed and blanks are skipped, so a whitespace-only Impression adds
            // nothing.
            String text = element.getTextContent().trim();
            if ( !text.isEmpty() ) list.add( text );
        }
        return list;
    }
}
