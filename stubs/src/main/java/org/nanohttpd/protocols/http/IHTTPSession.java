// Stand-in for org.nanohttpd.protocols.http.IHTTPSession of the unreleased NanoHTTPD 3.0 package
// layout (not served); NanoHTTPD (this package) hands each session of 2.3.1 on under this type.
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.request.Method;

import java.io.IOException;
import java.util.Map;

public interface IHTTPSession {

    Map<String, String> getHeaders();

    Method getMethod();

    Map<String, String> getParms();

    String getRemoteIpAddress();

    String getUri();

    void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException;
}
