/*
 * Holds shared URL segments, operation codes and upload flags for the transaction classes. Those
 * classes build their full paths by concatenating URI_BASE with their own segments, for example
 * "/smart" + "/cmd" + "/lock/". All members are package-private.
 */
package com.quanetia.android.module.nanohttpd.transaction;

public class TransactionBase {
    static final boolean FLAG_UPLOAD_PERSON_PHOTO = true;
    static final boolean FLAG_UPLOAD_EVENT_PICTURE = true;

    static final String URI_BASE = "/smart";
    static final String URI_QUERY = "/query/";
    static final String URI_INSERT = "/insert/";
    static final String URI_DELETE = "/delete/";
    static final String URI_UPDATE = "/update/";
    static final String URI_DOWNLOAD = "/download/";
    static final String URI_UPLOAD = "/upload/";

    /**
     * Operation codes numbered 0 to 3.
     */
    static final int QUERY = 0;
    static final int UPDATE = 1;
    static final int INSERT = 2;
    static final int DELETE = 3;
}
