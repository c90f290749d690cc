/*
 * Coordinates storage and retrieval jobs and the local copies of stored data for subclasses.
 * Scheduling a job registers this manager as its change listener, so when the job ends, done()
 * routes it by class to handleRetrievalJobResults or handleStorageJobResults. Helpers locate a
 * file in the plug-in's state location, with a fallback to a ".backup" copy. Other helpers build
 * SAX input sources from streams or strings and compare millisecond timestamps to decide whether
 * the remote copy should replace the local one.
 */
package com.ibm.collaboration.realtime.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.strings.LogMessages;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

public abstract class StorageMgr implements IJobChangeListener {
    /**
     * Returned by compareTimestamps when either time is null, blank or not a number.
     */
    public static final int UNKOWN = -1; //unknown
    public static final int LOCAL_IS_EQUAL = 0; // local and remote are equal
    public static final int LOCAL_IS_BEFORE = 1; // local is older than remote
    public static final int LOCAL_IS_AFTER = 2; // local is newer than remote

    private final static Logger logger = Logger.getLogger(StorageMgr.class.getPackage().getName());

    protected abstract void handleRetrievalJobResults(RetrievalJob result);
    protected abstract void handleStorageJobResults(StorageJob result);

	/**
	 * Used only to render both timestamps for the FINE log line in compareTimestamps; it is static
	 * and shared by every manager.
	 */
	protected static SimpleDateFormat sdf = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]"); //$NON-NLS-1$

    protected void scheduleRetrievalJob(RetrievalJob job) {
    	// Schedules at short priority with no delay.
    	scheduleRetrievalJob(job, Job.SHORT, 0);
    }    
    
    protected void scheduleRetrievalJob(RetrievalJob job, int priority, long delay) {
        CommunityInternal comm = job.getCommunity();
        
        if (logger.isLoggable(Level.FINE)) 
            logger.log(Level.FINE, NLS.bind(LogMessages.StorageMgr_1,
                            job.getItemType(), comm.getAlias()));
        
        // The listener is registered before schedule(), so it is in place before the job can
        // finish and done() is not missed.
        job.addJobChangeListener(this);
        job.setPriority(priority);
        job.schedule(delay);
    }

    /**
     * Storage jobs always get short priority and no delay.
     */
    protected void scheduleStorageJob(StorageJob job) {
        if (logger.isLoggable(Level.FINE))
            logger.fine(LogMessages.StorageMgr_4);

        job.addJobChangeListener(this);
        job.setPriority(Job.SHORT);
        job.schedule();
    }
    
    protected InputSource getInputSource(InputStream is, boolean utf8){
        InputSource source = null;
        
        // With utf8 set, the stream is wrapped in a UTF-8 reader so the parser is told the
        // encoding. If UTF-8 is reported unsupported, the raw stream is used instead.
        if (utf8) {
            InputStreamReader r;
            try {
                r = new InputStreamReader(is, "UTF8"); //$NON-NLS-1$
                source = new InputSource(r);
            } catch (UnsupportedEncodingException e) {
                if (logger.isLoggable(Level.INFO)){
                    logger.log(Level.INFO, LogMessages.warn_exCreatingInputSource, e);
                }
                source = new InputSource(is);
            }
        }
        else {
            source = new InputSource(is);
        }
        
        return source;
    }
    
    protected InputSource getInputSource(String s) {
        StringReader reader = new StringReader(s);
        return new InputSource(reader);
    }    

    protected File getLocalStorageFile(Plugin plugin, String localFile) throws IOException {
        // Locate the local storage file, creating it if it does not exist
        File file = null;
        // Both the primary file and its backup live directly under the bundle's state location.
        IPath path = Platform.getStateLocation(plugin.getBundle());
        String fileName = path.toFile()
                + File.separator + localFile;
        file = new File(fileName);
        // An absent or zero-length primary file is replaced by "<name>.backup" when that backup
        // has content. Otherwise the primary is kept, so callers get an existing file that may be
        // empty.
        if ((!file.exists()) || (file.length() == 0)){
            // check for backup file
            File backup = new File(file.getAbsolutePath() + ".backup");//$NON-NLS-1$
            if (backup.exists() && (backup.length() > 0)) {
                if (logger.isLoggable(Level.INFO)){
                    logger.log(Level.INFO, NLS.bind(LogMessages.info_localStorageFileMissing, localFile));
                }
                file = backup;
            }
        }
        // Only a primary path can be missing here, because the backup is chosen only when it
        // exists.
        if (!file.exists())
            file.createNewFile();
        return file;
    }    

    /**
     * Checks the primary file only; unlike getLocalStorageFile, it ignores the backup and creates
     * nothing.
     */
    protected boolean localStorageFileExists(Plugin plugin, String localFile) {
        boolean exists = false;
        IPath path = Platform.getStateLocation(plugin.getBundle());
        String fileName = path.toFile()
                + File.separator + localFile;
        File file = new File(fileName);
        if (file != null) {
            exists = file.exists();
        }
        return exists;
    }    

    /**
     * The text must be a decimal count of milliseconds since 1970; for "1000" the calendar is one
     * second after the epoch. Non-numeric text is logged and gives null.
     */
    protected Calendar getCalendar(String timestamp) {
        Calendar calendar = null;
        try {
        	//timestamp is in ms format since 01/01/1970
        	long timestampInt = Long.valueOf(timestamp).longValue(); // may throw NumberFormatException if timestamp is not long
        	calendar = GregorianCalendar.getInstance();
        	calendar.setTimeInMillis(timestampInt);
        } catch (NumberFormatException e){
            if (logger.isLoggable(Level.INFO)){
                logger.log(Level.INFO, NLS.bind(LogMessages.warn_invalidLastUpdateTime, timestamp), e);
            }
        }
        return calendar;            
    }
    
    protected int compareTimestamps(String localTime, String remoteTime){
        // Null or blank input returns before any parsing.
        if ((localTime == null) || ("".equals(localTime.trim()))  //$NON-NLS-1$
                || (remoteTime == null) || ("".equals(remoteTime.trim()))) //$NON-NLS-1$
            return UNKOWN;
        
        Calendar localCal = getCalendar(localTime);
		Calendar remoteCal =  getCalendar(remoteTime);
		// a timestamp that is not a number cannot be compared
		if ((localCal == null) || (remoteCal == null))
			return UNKOWN;
		
		String f_localTime = sdf.format(localCal.getTime());
		String f_remoteTime = sdf.format(remoteCal.getTime());
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.StorageMgr_9, f_localTime, f_remoteTime));

		// For example, local "1000" against remote "2000" gives LOCAL_IS_BEFORE, and two equal
		// values give LOCAL_IS_EQUAL.
		if (localCal.after(remoteCal)) {
            return LOCAL_IS_AFTER;
        } else if (localCal.before(remoteCal)) {
            return LOCAL_IS_BEFORE;
        } else if (localCal.equals(remoteCal)) {
            return LOCAL_IS_EQUAL;
        } else {
            return UNKOWN;
        }                   
    }    

    /**
     * Returns true when the remote copy should win: the local copy is older, the comparison is
     * impossible, or only the remote timestamp exists. A newer or equal local copy, a missing
     * remote timestamp, or both missing all give false.
     */
    protected boolean isRemoteItemMoreRecent(String localTimestamp, String remoteTimestamp) {
        boolean remoteIsMoreRecent = false;
        if ((localTimestamp != null) && (remoteTimestamp != null)) {
        	int result = compareTimestamps(localTimestamp, remoteTimestamp);
        	switch (result) {
	        	case LOCAL_IS_AFTER : 
	        		if (logger.isLoggable(Level.FINE))
	        			logger.fine(LogMessages.StorageMgr_11);
	        		break;
	        	case LOCAL_IS_BEFORE : //remote is newer
	        		remoteIsMoreRecent = true;
	        		if (logger.isLoggable(Level.FINE))
	        			logger.fine(LogMessages.StorageMgr_13);
	        		break;
	        	case LOCAL_IS_EQUAL : 
	        		if (logger.isLoggable(Level.FINE))
	        			logger.fine(LogMessages.StorageMgr_12);
	        		break;        	
	        	// A blank or unparsable timestamp favours the remote copy, so local "" against
	        	// remote "5" returns true.
	        	case UNKOWN : 
	        		remoteIsMoreRecent = true;
	        		if (logger.isLoggable(Level.FINE))
	        			logger.fine(LogMessages.StorageMgr_14);
	        		break;        	
	        	default: break;
        	}
        }
        else if (((localTimestamp == null) && (remoteTimestamp != null))) {
        	remoteIsMoreRecent = true;
        	if (logger.isLoggable(Level.FINE))
        		logger.fine(LogMessages.StorageMgr_15);
        } 
        else if (((localTimestamp != null) && (remoteTimestamp == null))) {
        	if (logger.isLoggable(Level.FINE))
        		logger.fine(LogMessages.StorageMgr_16);
        }
        else if (((localTimestamp == null) && (remoteTimestamp == null))) {
        	if (logger.isLoggable(Level.FINE))
        		logger.fine(LogMessages.StorageMgr_17);
        }

        return remoteIsMoreRecent;
    }    

    /**
     * Runs when a scheduled job ends, whatever its outcome; jobs of any other class are ignored.
     */
    public void done(IJobChangeEvent event) {
    	Job job = event.getJob();
    	
        if (job instanceof RetrievalJob) {
            RetrievalJob result = (RetrievalJob) event.getJob();
            handleRetrievalJobResults(result);
        }
        else if (job instanceof StorageJob) {
            StorageJob result = (StorageJob) event.getJob();
            handleStorageJobResults(result);
        }
    }

	/**
	 * The remaining IJobChangeListener callbacks have no work to do.
	 */
	public void aboutToRun(IJobChangeEvent event) {
		// No action needed.		
	}
	public void awake(IJobChangeEvent event) {
		// No action needed		
	}
	public void running(IJobChangeEvent event) {
		// No action needed		
	}
	public void scheduled(IJobChangeEvent event) {
		// No action needed		
	}
	public void sleeping(IJobChangeEvent event) {
		// No action needed		
	}
}
