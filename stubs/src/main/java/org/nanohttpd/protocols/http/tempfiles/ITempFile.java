// Stand-in for org.nanohttpd.protocols.http.tempfiles.ITempFile of the unreleased NanoHTTPD 3.0
// package layout (not served); the same contract as fi.iki.elonen.NanoHTTPD.TempFile (2.3.1).
package org.nanohttpd.protocols.http.tempfiles;

import java.io.OutputStream;

public interface ITempFile {

    void delete() throws Exception;

    String getName();

    OutputStream open() throws Exception;
}
