// Stand-in for org.nanohttpd.protocols.http.response.Response of the unreleased NanoHTTPD 3.0
// package layout (not served): wraps the response of org.nanohttpd:nanohttpd:2.3.1, which sends it.
package org.nanohttpd.protocols.http.response;

import java.io.InputStream;

public class Response {

    public enum Status {
        /**
         * Only five statuses exist in this stub; the Response.Status of NanoHTTPD defines many
         * more, such as NOT_FOUND and CREATED.
         */
        OK, BAD_REQUEST, UNAUTHORIZED, TOO_MANY_REQUESTS, INTERNAL_ERROR;

        fi.iki.elonen.NanoHTTPD.Response.Status toServed() {
            return fi.iki.elonen.NanoHTTPD.Response.Status.valueOf(name());
        }
    }

    private final fi.iki.elonen.NanoHTTPD.Response served;

    private Response(fi.iki.elonen.NanoHTTPD.Response served) {
        this.served = served;
    }

    /**
     * The 2.3.1 response this one stands for; NanoHTTPD (3.0 layer) sends it.
     */
    public static fi.iki.elonen.NanoHTTPD.Response served(Response response) {
        return response == null ? null : response.served;
    }

    public static Response newFixedLengthResponse(String msg) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(msg));
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String txt) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(status.toServed(), mimeType, txt));
    }

    public static Response newChunkedResponse(Status status, String mimeType, InputStream data) {
        return new Response(fi.iki.elonen.NanoHTTPD.newChunkedResponse(status.toServed(), mimeType, data));
    }

    public void addHeader(String name, String value) {
        served.addHeader(name, value);
    }
}
