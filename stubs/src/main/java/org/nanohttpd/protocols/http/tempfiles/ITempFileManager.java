// Stand-in for org.nanohttpd.protocols.http.tempfiles.ITempFileManager of the unreleased NanoHTTPD
// 3.0 package layout (not served); the same contract as fi.iki.elonen.NanoHTTPD.TempFileManager (2.3.1).
package org.nanohttpd.protocols.http.tempfiles;

public interface ITempFileManager {

    void clear();

    ITempFile createTempFile(String filename_hint) throws Exception;
}
