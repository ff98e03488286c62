// Stand-in for org.nanohttpd.util.IFactory of the unreleased NanoHTTPD 3.0 package layout
// (not served); part of a thin layer over org.nanohttpd:nanohttpd:2.3.1 (package fi.iki.elonen).
package org.nanohttpd.util;

public interface IFactory<T> {

    T create();
}
