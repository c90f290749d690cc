/*
 * Holds the single ConnectionContext, which is persisted as connection-context.xml in the plugin's
 * state directory. getInstance creates the manager and runs init once. init parses the file when
 * it exists and is non-empty; otherwise it creates a default context and writes it out at once.
 * Every save first backs up the current file and then rewrites it through the shared
 * ConnectionContextWriter. Failures inside init are only logged, so if loading fails the context
 * stays unset and getConnectionCtx returns null.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.community.internal.CommunityPlugin;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

/**
 * Create, manage connectionContext.
 * 
 * 
 */
public class ConnectionContextMgr {

    private static final Logger logger = Logger.getLogger(ConnectionContextMgr.class.getPackage().getName());

    private static ConnectionContextMgr connCtxMgr;

    private File connCtxFile;

    private ConnectionContext connCtx;

    private ConnectionContextWriter connCtxWriter;

    public ConnectionContextMgr() { }

    public void init() {
        try {
            File stateDir = CommunityPlugin.getDefault().getStateLocation().toFile();
            File connCtxFile = new File(stateDir, "connection-context.xml");
            this.connCtxFile = connCtxFile;
            // A zero-length file is treated like a missing one and gets replaced by a freshly
            // written default context.
            if (connCtxFile.exists() && connCtxFile.length() > 0) {
                loadConnectionContextFile();
            }
            else {
                connCtx = new ConnectionContext();
                saveConnectionContext();
            }
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, LogMessages.err_exInitingConnCtxMgr, e);
        }
    }

    /**
     * init runs while the class lock is held, so concurrent first callers wait and get the same
     * initialised manager.
     */
    static synchronized public ConnectionContextMgr getInstance() { 
        if (connCtxMgr == null) {
            connCtxMgr = new ConnectionContextMgr();
            connCtxMgr.init();
        }
        return connCtxMgr;
    }

    protected void loadConnectionContextFile() throws Exception {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, NLS.bind(LogMessages.info_parsingConnCtxFile, connCtxFile.getAbsolutePath()));

        // The stream is closed in the finally block even when parsing throws; the exception then
        // propagates to init, where it is logged.
        InputStream fileInStream = new BufferedInputStream(new FileInputStream(connCtxFile));
        try {
            InputSource source = FileUtils.getInputSource(fileInStream, true);
            ConnectionContextParser parser = getConnectionContextParser();
            parser.parse(source);
            // The parser builds a new context for each "connection" element, so this holds the
            // last one found, or null if the file has none.
            connCtx = parser.getConnectionContext();
        }
        finally {
            fileInStream.close();
        }
    }

    protected ConnectionContextParser getConnectionContextParser() {
        return new ConnectionContextParser();
    }

    protected ConnectionContextWriter getConnectionContextWriter() {
        if (connCtxWriter == null)
            connCtxWriter = ConnectionContextWriter.getInstance();
        return connCtxWriter;
    }

    public ConnectionContext getConnectionCtx() {
        return connCtx;
    }

    /**
     * The held context is replaced before writing, so if the write throws, memory and disk
     * disagree until the next successful save.
     */
    public void saveConnectionContext(ConnectionContext connCtx) throws IOException {
        this.connCtx = connCtx;
        saveConnectionContext();
    }

    /**
     * Synchronized so that two saves cannot interleave their backup and write steps on the same
     * file.
     */
    protected synchronized void saveConnectionContext() throws IOException {

        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, NLS.bind(LogMessages.info_savingConnCtxTo, connCtxFile.getAbsolutePath()));

        // create a backup of the current file before overwriting it
        FileUtils.backUpFile(connCtxFile);

        // Opening the stream truncates the file, which is why the backup above must come first.
        FileOutputStream fos = new FileOutputStream(connCtxFile);
        try {
            // Writes the XML with indent level 2.
            getConnectionContextWriter().writeConnectionContext(connCtx, 2, fos);
        }
        finally {
            fos.close();
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine(LogMessages.ConnectionContextMgr_1 + connCtxFile.getAbsolutePath());
    }
}
