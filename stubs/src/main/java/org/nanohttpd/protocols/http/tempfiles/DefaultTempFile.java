// Stand-in for org.nanohttpd.protocols.http.tempfiles.DefaultTempFile of the unreleased NanoHTTPD
// 3.0 package layout (not served): the temp file of org.nanohttpd:nanohttpd:2.3.1 under the 3.0 type.
package org.nanohttpd.protocols.http.tempfiles;

import java.io.File;
import java.io.IOException;

public class DefaultTempFile extends fi.iki.elonen.NanoHTTPD.DefaultTempFile implements ITempFile {

    public DefaultTempFile(File tempdir) throws IOException {
        super(tempdir);
    }
}
