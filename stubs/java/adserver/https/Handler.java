package adserver.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Part of the stand-in ad server, for the test and example runs only (the JVM picks it with
 * -Djava.protocol.handler.pkgs=adserver): the stand-in has no TLS, so an https request is sent as
 * the same http request, which the proxy settings then hand to the stand-in.
 */
public class Handler extends URLStreamHandler
{
    @Override
    protected URLConnection openConnection( URL url ) throws IOException
    {
        return new URL( "http", url.getHost(), url.getPort(), url.getFile() ).openConnection();
    }
}
