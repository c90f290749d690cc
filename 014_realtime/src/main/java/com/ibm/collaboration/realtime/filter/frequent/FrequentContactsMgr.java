package com.ibm.collaboration.realtime.filter.frequent;

import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPerson;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 *  Loads and saves configuration file for the frequent contacts list.
 */

public class FrequentContactsMgr extends DefaultHandler {
    
	private static final Logger logger = 
				Logger.getLogger(FrequentContactsMgr.class.getPackage().getName());

	/**
	 * The single instance is also the job family that ComputeContactFrequenciesJob.belongsTo
	 * matches.
	 */
	private static FrequentContactsMgr mgr = new FrequentContactsMgr();
    
    private FrequentContactsMgr() {}
    
    public static FrequentContactsMgr getDefault() {
    	return mgr;
    }
    
    /**
     * @return true if frequent contacts is enabled and chat logging is on 
     */
    public boolean isEnabled() {
    	
    	boolean isEnabled = false;
    	// The feature needs both this preference and active chat logging. With logging off, it
    	// stays disabled whatever the preference says.
    	boolean enabledByUser = FilteredBuddiesPlugin.getDefault().getPreferenceStore().getBoolean("enableFrequentContacts");
    	if ( enabledByUser ) {
    		isEnabled = isChatLoggingEnabled();
    	}
    	return isEnabled;
    }
	/**
	 * @return true if chat logging is on
	 */
	public boolean isChatLoggingEnabled() {

		boolean isEnabled = false;
		IChatLoggingService cls = ImChatPlugin.getDefault().getImChatController().getChatLoggingService();

		// A missing logging service counts as logging being off.
		if (cls != null && cls.isLogging()) {
			isEnabled = true;
		}
		return isEnabled;
	}
    
    /**
     * Only create a new compute frequencies job if one does not already exist in the job manager.
     * 
     */
    synchronized void computeContactFrequency(long delay, IJobChangeListener jobListener ) {
    
    	// The method is synchronized so that two callers cannot both find no job and schedule two.
    	// Jobs still waiting out their delay are found too; once a job finishes, the next call
    	// schedules a new one.
    	if (getComputeContactFrequenciesJob() == null) {
    		if (logger.isLoggable(Level.FINE)) {
    			logger.fine(LogMessages.schedNewCalcFreqContJob);
    		}
    		
    		Job job = new ComputeContactFrequenciesJob("ComputeContactFrequenciesJob");
    		// The listener is added before schedule so the done notification cannot be missed.
    		job.addJobChangeListener(jobListener);
    		job.schedule(delay);
    	}
    	else {
    		if (logger.isLoggable(Level.FINE)) {
        		logger.fine(LogMessages.notSchedNewCalcFreqContJob);
        	}
    	}
    }
    
	/**
	 * Get the job compute frequencies job that we own from the job mgr
	 * Even if we own them no point in having more than one running at the
	 * same time - they are all contending for the same disk resource and
	 * RAM.
	 * 
	 * @return the compute frequencies job known to the job manager, or null if there is none
	 */
	private synchronized ComputeContactFrequenciesJob getComputeContactFrequenciesJob() {
		ComputeContactFrequenciesJob job = null;
		
		// The job manager asks each job's belongsTo with this instance.
		// ComputeContactFrequenciesJob answers true for any FrequentContactsMgr.
		Job[] jobs = Job.getJobManager().find(this); 
		
		for (Job j : jobs) {
			if (j instanceof ComputeContactFrequenciesJob) {
				job = (ComputeContactFrequenciesJob)j;
				break;
			}
		}

		return job;
	}
	
	/**
	 * The job still calls this after sorting, so counts are always rebuilt from the chat logs.
	 */
	public void saveConfig() {
        // The frequent contacts list is not persisted.
    }

    void loadConfigFile() {
                    
  		// We currently never persist the frequent contacts list - so we never 
  		// need to load it as well. The frequent contacts filter will always get
  		// a fresh list of frequent contacts derived from reading the chat logs
  		// (except on first use when no chat logs have been created yet).
    } // end loadConfigFile
 
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		
		// "folder" elements carry the "frequency" attribute written by
		// FrequentContact.createElement. A missing or non-numeric value makes parseInt throw
		// NumberFormatException.
		if (qName.equals("folder")) {
			int frequency = Integer.parseInt(attributes.getValue("frequency"));
			FolderLogPerson flp = FolderLogPerson.createFromElement(attributes);
			// add replaces any equal contact, so repeated folders keep the last count read.
			FrequentContactsList.getDefault().add(flp, frequency);
		} 
		else if (qName.equals("fcs")) {
			// we could clear the FCL here. Since we'd be starting from an empty list it 
			// doesn't matter if we don't though.
		}
	}

}
