package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Shared through getDefault, though the public constructor also allows separate instances.
 */
public class CallHistoryStorage implements CallHistoryConstants {

    private static CallHistoryStorage defaultInstance = new CallHistoryStorage();
    private Logger _logger;

    public static CallHistoryStorage getDefault() {
        return defaultInstance;
    }

    public CallHistoryStorage() {
    	_logger = Logger.getLogger(CallHistoryStorage.class.getName());
    }

    /**
     * Get the Storage Folder for the current Activator.
     */
    public static File getStorageFolder() {
        return CallHistoryActivator.getDefault().getStateLocation().toFile();
    }

    /**
     * Save the Call History file using the CallLogs from the CallLogManager
     */
    public void saveCallHistory() {
        saveCallHistory(CallLogManager.getInstance().getCallLogs());
    }

    /**
     * Save the Call History file using the given call logs
     * @param callLogs
     */
    public void saveCallHistory(List<CallLog> callLogs) {

        // The old file is deleted only when there is nothing to write: with a null or empty list,
        // no new file is written, so an absent file stands for an empty history. Otherwise the
        // write overwrites it, and a failed conversion leaves it as it was.
        File file = new File(getStorageFolder(), "callhistory.xml");
        boolean ioError = false;
        try {
        	if (_logger.isLoggable(Level.FINER)) {
        		_logger.log(Level.FINER, "call history file {0}", new Object[]{file.getAbsolutePath()});
        	}
            if (file.exists()) {
            	boolean deleted = (callLogs == null || callLogs.size() == 0) && file.delete();
            	if (_logger.isLoggable(Level.FINER)) {
            		if (deleted) {
            			_logger.log(Level.FINER, "exising call history file deleted");
            		} else {
            			_logger.log(Level.FINER, "exising call history file was not deleted");
            		}
            	}
            } else {
            	if (_logger.isLoggable(Level.FINER)) {
            		_logger.log(Level.FINER, "call history file was not found");
            	}
            }
        } catch (Exception e) {
        	if (_logger.isLoggable(Level.WARNING)) {
        		_logger.log(Level.WARNING, e.getMessage(), e);
        	}
        	ioError = true;
        }
        
        if (!ioError) {
	        if (callLogs != null && callLogs.size() > 0) {
	        	if (_logger.isLoggable(Level.FINER)) {
	        		_logger.log(Level.FINER, "attempting to write call history file");
	        	}
	        	try {
	        		ByteArrayOutputStream baos = convertLogsToXML(callLogs);
	        		// A failure from here on is only logged; a failed conversion writes nothing.
	        		FileOutputStream fos = new FileOutputStream(file.getPath());
	        		try {
	        			fos.write(baos.toByteArray());
	        		} finally {
	        			fos.close();
	        		}
	        	} catch (FileNotFoundException fnfe) {
	        		if (_logger.isLoggable(Level.WARNING)) {
	        			_logger.log(Level.WARNING, fnfe.getMessage(), fnfe);
	        		}
	        	} catch (IOException ioe) {
	        		if (_logger.isLoggable(Level.WARNING)) {
	        			_logger.log(Level.WARNING, ioe.getMessage(), ioe);
	        		}
	        	}
	        } else {
	        	if (_logger.isLoggable(Level.FINER)) {
	        		_logger.log(Level.FINER, "no call logs supplied, so file should be blank, assume this was intended");
	        	}
	        }
        }
    }

    /**
     * Any build or transform error is thrown as an IOException, so no partial stream is returned.
     * Elements that CallLog returns as null are skipped.
     */
    private ByteArrayOutputStream convertLogsToXML(List<CallLog> callLogs) throws IOException {
    	//Create an in memory document with the call log nodes as children
        ByteArrayOutputStream hidden = new ByteArrayOutputStream();
        BufferedOutputStream dos = null;
        
        try {
        	try {
        		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        		DocumentBuilder db = dbf.newDocumentBuilder();
        		dos = new BufferedOutputStream(hidden);

        		//Transform node tree to the output stream
        		Transformer t = TransformerFactory.newInstance().newTransformer();
        		t.setOutputProperty(OutputKeys.INDENT, "yes");
        		t.setOutputProperty(OutputKeys.METHOD, "xml");
        		// Four-space indentation through the key in the Apache XSLT namespace.
        		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        		//Create document
        		Document doc = db.newDocument();
        		Element callHistoryNode = doc.createElement("callhistory");
        		doc.appendChild(callHistoryNode);

        		for (int i = 0; i < callLogs.size(); i++) {
        			//Gets the element for each call log and puts it into the document
        			CallLog svc = callLogs.get(i);
        			Element svcNode = svc.createElement(doc);
        			if (svcNode != null) {
        				callHistoryNode.appendChild(svcNode);
        			}
        		}

        		//write the result document to the in memory stream
        		DOMSource source = new DOMSource(doc);
        		StreamResult result = new StreamResult(dos);
        		t.transform(source, result);
        	} catch (Exception e) {
        		throw new IOException(e.getMessage(), e);
        	}
        } finally {
        	try { 
        		// The buffered stream must be flushed before the bytes reach hidden; otherwise the
        		// returned content could be cut short.
        		if (dos != null) {
        			dos.flush();
        			dos.close(); 
        		}
        	} catch (IOException ioe) {
        	}
        }
        
        return hidden;
    }

    /**
     * Loads on a background job and hands the result to CallLogManager on the display thread. Any
     * status other than OK leaves the current logs unchanged.
     */
    public void loadCallHistory() {
        //Create a job to fill CallLogs from the file
    	final CallHistoryJob job = new CallHistoryJob();
    	job.addJobChangeListener(new JobChangeAdapter() {
    	    public void done(IJobChangeEvent event) {
    	    	IStatus jobResult = event.getResult();
    	    	// Compares by identity, so only the shared OK_STATUS object counts as success.
    	    	if (jobResult == Status.OK_STATUS) {
    	    		Display display = DisplayLoop.getDisplay();
    	    		display.asyncExec(new Runnable() {
    	    			public void run() {
    	    				CallLogManager.getInstance().setCallLogs(job.getCallLogs());
    	    			}
    	    		});
    	    	}
    	    }
    	});
    	job.schedule();
    }

}
