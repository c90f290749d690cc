/*
 * Configures java.util.logging for the org tree code from its properties file. A single eagerly
 * created instance is returned by getInstance. setupLogging loads the file into the global
 * LogManager, then attaches a console handler and a rotating file handler to the root logger, both
 * sharing one SimpleLogFormatter. Any failure along the way is printed to standard error rather
 * than thrown.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogMgr {

    private static LogMgr mgr = new LogMgr();

    private LogMgr() {}

    public static LogMgr getInstance() {
        return mgr;
    }

    public void setupLogging() {
        InputStream st = null;
        try {
            File log = StandaloneOrgTreePropertyProvider.getOrgTreePropertiesFile();
            st = new BufferedInputStream(new FileInputStream(log));
            // readConfiguration resets the LogManager and drops existing handlers, so the handlers
            // below must be added after this call or they would be removed.
            LogManager.getLogManager().readConfiguration(st);

            Logger logger = LogManager.getLogManager().getLogger("");

            SimpleLogFormatter formatter = new SimpleLogFormatter();
            addConsoleHandler(logger, formatter);
            addFileHandler(logger, "orgtree.log", formatter);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != st) {
                try {
                    st.close();
                } catch (IOException ignore) {}
            }
        }
    }

    private void addConsoleHandler(Logger logger, Formatter formatter) throws IOException {
        setupHandler(new ConsoleHandler(), logger, formatter);
    }

    private void addFileHandler(Logger logger, String filename, Formatter formatter)
        throws IOException {
        FileHandler handler = null;
        // The log directory is workspace/logs. It falls back to the JVM working directory when the
        // workspace property is absent.
        String workspace = OrgTreeProps.getProperty(OrgTreeProps.PROP_WKSPC);
        if (null == workspace) {
            workspace = System.getProperty("user.dir");
        }

        File dir = new File(workspace, "logs");
        dir.mkdirs();
        File logFile = new File(dir, filename);
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
        String path = logFile.getAbsolutePath();
        // Rotates across 7 files of about 20,000,000 bytes each. Append is false, so each run
        // starts new output instead of extending the old files.
        handler = new FileHandler(path, 20000000, 7, false);

        setupHandler(handler, logger, formatter);
    }

    private void setupHandler(Handler handler, Logger logger, Formatter formatter) {
        handler.setFormatter(formatter);
        // Handlers accept every level, leaving filtering to the logger levels set by the loaded
        // configuration.
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
    }

}
