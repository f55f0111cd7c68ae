package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's ad server and tracking pixels, on 127.0.0.1. The SDK's URLs stay as
 * written: a run points the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort) at
 * this server, so every http request reaches it, and sends https requests as http with
 * {@link adserver.https.Handler}. It answers
 * <ul>
 * <li>/sdk/service.php?id_zone=… with the ads that the zone data file gives for that zone, or a KO
 * answer for a zone it doesn't have, chunked with no Content-Length as a dynamic page;</li>
 * <li>/files/… with the files of the "files" folder beside the zone data file (ad images, VAST
 * documents, the video);</li>
 * <li>any other request (pixel, tracking, referrer pixel) with an empty 200.</li>
 * </ul>
 * Every request is printed on a line of its own. Start it alone with
 * {@code java stubs/java/adserver/StubAdServer.java PORT stubs/adserver/zones.properties}.
 */
public final class StubAdServer
{
    private final HttpServer server;
    private final Properties zones = new Properties();
    private final File filesDir;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private StubAdServer( int port, File zoneFile ) throws IOException
    {
        try ( Reader reader = new FileReader( zoneFile, StandardCharsets.UTF_8 ) ) { zones.load( reader ); }
        filesDir = new File( zoneFile.getParentFile(), "files" );
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        server.createContext( "/", this::handle );
        server.start();
    }

    /**
     * Starts a server
     * @param port the port, 0 for any free one
     * @param zoneFile the zone data file
     */
    public static StubAdServer start( int port, File zoneFile ) throws IOException { return new StubAdServer( port, zoneFile ); }

    public int getPort() { return server.getAddress().getPort(); }

    /** Every request received so far, as its absolute URI */
    public List<String> getRequests() { return requests; }

    public void stop() { server.stop( 0 ); }

    private void handle( HttpExchange exchange ) throws IOException
    {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add( uri.toString() );
        System.out.println( "ad server: " + exchange.getRequestMethod() + " " + uri );
        if ( path.endsWith( "/sdk/service.php" ) )
        {
            String zone = queryParameter( uri.getRawQuery(), "id_zone" );
            String ads = zone == null ? null : zones.getProperty( zone );
            String body = ads != null ? "{\"status\":\"OK\",\"data\":" + ads + "}"
                    : "{\"status\":\"KO\",\"data\":{\"msg\":\"No ads for zone " + zone + "\"}}";
            send( exchange, 200, "application/json", body.getBytes( StandardCharsets.UTF_8 ), true );
        }
        else if ( path.startsWith( "/files/" ) )
        {
            File file = new File( filesDir, path.substring( "/files/".length() ) );
            if ( file.isFile() && file.getParentFile().equals( filesDir ) )
                send( exchange, 200, URLConnection.guessContentTypeFromName( file.getName() ), Files.readAllBytes( file.toPath() ), false );
            else send( exchange, 404, "text/plain", new byte[0], false );
        }
        else send( exchange, 200, "text/plain", new byte[0], false );
    }

    private static String queryParameter( String rawQuery, String name )
    {
        if ( rawQuery == null ) return null;
        for ( String pair : rawQuery.split( "&" ) )
            if ( pair.startsWith( name + "=" ) )
                return URLDecoder.decode( pair.substring( name.length() + 1 ), StandardCharsets.UTF_8 );
        return null;
    }

    private static void send( HttpExchange exchange, int status, String type, byte[] body, boolean chunked ) throws IOException
    {
        if ( type != null ) exchange.getResponseHeaders().set( "Content-Type", type );
        // A length of 0 sends the body chunked; -1 sends Content-Length: 0 and no body
        exchange.sendResponseHeaders( status, chunked ? 0 : body.length == 0 ? -1 : body.length );
        try ( OutputStream out = exchange.getResponseBody() ) { out.write( body ); }
    }

    public static void main( String[] args ) throws IOException
    {
        StubAdServer server = start( Integer.parseInt( args[0] ), new File( args[1] ) );
        System.out.println( "Stand-in ad server on 127.0.0.1:" + server.getPort() + ", zones from " + args[1] );
    }
}
