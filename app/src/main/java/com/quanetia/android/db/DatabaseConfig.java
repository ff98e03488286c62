/*
 * Process-wide mutable settings: SQL log level (INFO by default), a database directory (empty by
 * default) and an IPC switch (off).
 */
package com.quanetia.android.db;

public final class DatabaseConfig {

    public static enum LOG_LEVEL {
        TRACE, DEBUG, INFO, WARNING, ERROR, FATAL
    }

    public static LOG_LEVEL LOG_SQL_LEVEL = LOG_LEVEL.INFO;

    public static String DATABASE_DIR = "";

    public static boolean ENABLE_IPC = false;

    private DatabaseConfig() {
        // Forbid
    }
}
