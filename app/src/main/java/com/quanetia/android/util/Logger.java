/*
 * Configures log4j once when the class loads to write rolling files to external storage, then
 * forwards each static level method to one shared logger.
 */
package com.quanetia.android.util;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public final class Logger {

    private static final String DEFAULT_LOG_TAG = "ZKBioID";
    static org.apache.log4j.Logger sLogger;

    static {
        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator
                .setFileName(Environment.getExternalStorageDirectory().getPath() + "/zkbioid/zkbioid.log");
        logConfigurator.setRootLevel(Level.DEBUG);
        // Root level DEBUG with org.apache loggers raised to INFO; trace messages sit below DEBUG
        // and are dropped unless setLevel lowers this logger's level.
        logConfigurator.setLevel("org.apache", Level.INFO);
        logConfigurator
                .setFilePattern("%d [%L] %m%n");
        // Files roll over at 5 MiB (1024 * 1024 * 5 bytes), keeping up to 20 backups.
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setMaxBackupSize(20);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.configure();
        sLogger = org.apache.log4j.Logger.getLogger(DEFAULT_LOG_TAG);
    }

    private Logger() {
        // Do nothing!
    }

    public static void info(Object message) {
        sLogger.info(message);
    }

    public static void debug(Object message) {
        sLogger.debug(message);
    }

    public static void error(Object message) {
        sLogger.error(message);
    }

    public static void trace(Object message) {
        sLogger.trace(message);
    }

    public static void fatal(Object message) {
        sLogger.fatal(message);
    }

    public static void setLevel(Level level) {
        sLogger.setLevel(level);
    }

}
