/*
 * Counts chat transcript files per logged contact in the background and stores the counts in the
 * shared FrequentContactsList. run takes the people from FolderLogPersonMgr and skips the
 * multi-way folder. For each other person it copies the identity fields into a FolderLogPerson and
 * adds it with its file count, and the running sum becomes the list's total transcripts. When
 * anything was added, the list is sorted down to its top entries and saveConfig is called; the
 * list is marked initialized either way. belongsTo places the job in the FrequentContactsMgr
 * family, which is how the manager finds an existing job before scheduling another.
 */
package com.ibm.collaboration.realtime.filter.frequent;

import com.ibm.collaboration.realtime.chat.logging.internal.file.FilePersonHistory;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPerson;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPersonMgr;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job to compute contact frequencies based on chat transcripts on disk.
 */
public class ComputeContactFrequenciesJob extends Job {

	// tracing
	private static Logger logger =
		Logger.getLogger(ComputeContactFrequenciesJob.class.getPackage().getName());

    /**
     * Sum of file counts over every person counted in this run; FrequentContact.getFrequency
     * divides each person's count by it.
     */
    private int total = 0;
    /**
     * Read by the filter's job listener in its done callback to choose between rebuilding the view
     * and showing the empty-list message.
     */
    private boolean updatedFrequentContactsList; // whether or not the frequentcontactslist changed
    
    public ComputeContactFrequenciesJob(String name) {
        super(name);
    }

    /** 
     * Count the number of transcripts per person. Sort the list of people with the 
     * highest number of transcripts and save it.
     * 
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.frequent_loading);
		}

		FolderLogPersonMgr mgr = new FolderLogPersonMgr();
		FilePersonHistory[] chatPersons = (FilePersonHistory[]) mgr.getChatPersons();
		
		for (int i=0; i < chatPersons.length; i++) {
			// The group-chat folder is excluded, so it never becomes a contact and adds nothing to
			// the total.
			if (chatPersons[i].getContactID().equals("[multi-way]")) //$NON-NLS-1$
				continue;
			
			// Each entry in the person's folder counts as one transcript, so a folder holding 12
			// files gives a frequency of 12.
			File[] chatfiles = chatPersons[i].getFolder().listFiles();
			
			FolderLogPerson flp = new FolderLogPerson();
			flp.setFolderName(chatPersons[i].getFolder().getName());
			flp.setContactId(chatPersons[i].getContactID());
			flp.setDisplayName(chatPersons[i].getDisplayName());
			flp.setCommunityId(chatPersons[i].getCommunityID());
			flp.setIsExternal(chatPersons[i].isExternalID());
			flp.setGWCommId(chatPersons[i].getGWCommID());

			// add first removes any entry with the same community id, contact id and external
			// flag, so a rerun replaces counts instead of duplicating people.
			FrequentContactsList.getDefault().add(flp, chatfiles.length);
			total += chatfiles.length;
			updatedFrequentContactsList = true;
		}
			
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.frequnet_loaded);
		}
		
		// With no person folders, the previous total and top list stay untouched.
		if( updatedFrequentContactsList ) {
			FrequentContactsList.getDefault().setTotalTranscripts(total);
            FrequentContactsList.getDefault().sort();
            FrequentContactsMgr.getDefault().saveConfig();
		}
		// Set even when nothing was added, so the filter's empty-list text moves from "being
		// calculated" to "no frequent contacts".
		FrequentContactsList.getDefault().setInitialized(true);
		return Status.OK_STATUS;
	}

	
    /* (non-Javadoc)
     * Check whether or not this job belongs to family.
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	public boolean belongsTo(Object family) {
		// FrequentContactsMgr calls find with itself, so this match lets it detect a queued or
		// running job.
		if (family instanceof FrequentContactsMgr) {
			return true;
		} 
		return false;
	}	
	
	public boolean updatedFrequentContactsList() {
		return updatedFrequentContactsList;
	}
    
}
