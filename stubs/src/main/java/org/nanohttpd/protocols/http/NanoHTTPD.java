// Stand-in for org.nanohttpd.protocols.http.NanoHTTPD of the unreleased NanoHTTPD 3.0 package
// layout (not served): a thin layer that hands the real HTTP work (socket, parsing, sending) on to
// fi.iki.elonen.NanoHTTPD of org.nanohttpd:nanohttpd:2.3.1 and passes its sessions, temp files and
// responses through under the 3.0 types.
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.tempfiles.ITempFile;
import org.nanohttpd.protocols.http.tempfiles.ITempFileManager;
import org.nanohttpd.util.IFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Puts the 3.0-style API in front of a wrapped 2.3.1 server: each 2.3.1 session is wrapped in
 * Session and passed to the subclass's serve. The Response it returns is converted back through
 * Response.served, and temp-file factories are bridged the same way.
 */
public abstract class NanoHTTPD {

    public static final class ResponseException extends Exception {

        public ResponseException(String message, Exception cause) {
            super(message, cause);
        }
    }

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port) {
        this(null, port);
    }

    public NanoHTTPD(String hostname, int port) {
        server = new fi.iki.elonen.NanoHTTPD(hostname, port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                return org.nanohttpd.protocols.http.response.Response.served(NanoHTTPD.this.serve(new Session(session)));
            }
        };
    }

    public abstract Response serve(IHTTPSession session);

    public void setTempFileManagerFactory(final IFactory<ITempFileManager> factory) {
        server.setTempFileManagerFactory(new fi.iki.elonen.NanoHTTPD.TempFileManagerFactory() {
            @Override
            public fi.iki.elonen.NanoHTTPD.TempFileManager create() {
                final ITempFileManager manager = factory.create();
                return new fi.iki.elonen.NanoHTTPD.TempFileManager() {
                    @Override
                    public void clear() {
                        manager.clear();
                    }

                    @Override
                    public fi.iki.elonen.NanoHTTPD.TempFile createTempFile(String filename_hint) throws Exception {
                        final ITempFile file = manager.createTempFile(filename_hint);
                        return new fi.iki.elonen.NanoHTTPD.TempFile() {
                            @Override
                            public void delete() throws Exception {
                                file.delete();
                            }

                            @Override
                            public String getName() {
                                return file.getName();
                            }

                            @Override
                            public OutputStream open() throws Exception {
                                return file.open();
                            }
                        };
                    }
                };
            }
        });
    }

    public void start(int timeout) throws IOException {
        server.start(timeout);
    }

    public void stop() {
        server.stop();
    }

    private static final class Session implements IHTTPSession {

        private final fi.iki.elonen.NanoHTTPD.IHTTPSession session;

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            this.session = session;
        }

        @Override
        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }

        @Override
        public Method getMethod() {
            return session.getMethod() == null ? null : Method.valueOf(session.getMethod().name());
        }

        @Override
        public Map<String, String> getParms() {
            return session.getParms();
        }

        @Override
        public String getRemoteIpAddress() {
            return session.getRemoteIpAddress();
        }

        @Override
        public String getUri() {
            return session.getUri();
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, ResponseException {
            try {
                session.parseBody(files);
            } catch (fi.iki.elonen.NanoHTTPD.ResponseException e) {
                // Only the message and the 2.3.1 exception (as cause) carry over, so that
                // exception's HTTP status can be reached only through getCause().
                throw new ResponseException(e.getMessage(), e);
            }
        }
    }
}
