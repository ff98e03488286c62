// Stand-in for org.nanohttpd.protocols.http.request.Method of the unreleased NanoHTTPD 3.0 package
// layout (not served); the names are those of fi.iki.elonen.NanoHTTPD.Method (2.3.1), which parses them.
package org.nanohttpd.protocols.http.request;

public enum Method {
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
}
