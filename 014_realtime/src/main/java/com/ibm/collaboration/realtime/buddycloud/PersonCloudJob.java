package com.ibm.collaboration.realtime.buddycloud;

import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPersonMgr;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.io.File;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

/**
 * A Job that will go through all the people sent via setData and update their information in the BuddyCloudView
 * 
 */
public class PersonCloudJob extends Job {
	
	private PersonInternal[] ppl;
	private BuddyCloudView view;
	
	public PersonCloudJob(String name) {
		super(name);
	}

	public void setData(BuddyCloudView view, PersonInternal[] ppl) {
		// The array itself is kept, so run sees any later change the caller makes to it.
		this.ppl = ppl;
		this.view = view;
	}
	
	/**
	 * Sets a single person whose cloud size is to be updated
	 * @param view the cloud view, refreshed once the size is found
	 * @param p the person to update
	 */
	public void setData(BuddyCloudView view, PersonInternal p) {
		ppl = new PersonInternal[1];
		ppl[0] = p;
		this.view = view;
	}
	
	// sums the sizes of all files below the given folder
	private long getDirectorySize(File folder) {
		long size = 0;

	    File[] files = folder.listFiles();
	    if (files == null) {
	        return size;
	    }
	    for (int i = 0; i < files.length; i++) {
	        if (files[i].isDirectory()) {
	            size += getDirectorySize(files[i]);
	        } else {
	            size += files[i].length();
	        }
	    }
	    return size;
	}
	
	/** Lazy loaded string of where transcripts are located */
	private String transcriptLocation = null;
	
	protected IStatus run(IProgressMonitor monitor) {
		
		if (ppl!=null && ppl.length>0) {
			if (transcriptLocation == null) {
				// find the location of the transcripts
				IPreferencesService pfs = Platform.getPreferencesService();
				// The logging plugin's node is tried first, then the impl node; an empty string
				// means not set.
				transcriptLocation = pfs.getString("com.ibm.collaboration.realtime.chat.logging","root.location","",null);
				if (transcriptLocation == null || transcriptLocation.trim().length() == 0) {
					transcriptLocation = pfs.getString("com.ibm.collaboration.realtime.chat.logging.impl","root.location","",null);
				}
			}
			FolderLogPersonMgr mgr = new FolderLogPersonMgr();
			for (int i=0;i<ppl.length;i++) {
				
				long l = 0;
				// A person with no folder is still recorded, with size 0, so getHtml finds an
				// entry and does not queue them again.
				if (mgr.findPersonFolder(ppl[i])!=null) {
					// Path is the transcript root plus the person's folder name.
					File f = new File(transcriptLocation + File.separator + mgr.findPersonFolder(ppl[i]).getFolderName());
					if (f.exists() && f.isDirectory()) {
						l = getDirectorySize(f);
					} else {
						if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.FINE)) {
							FilteredBuddiesPlugin.getLogger().log(Level.FINE,NLS.bind(LogMessages.noSize,ppl[i].getContactId()));
						}
					}
				}
				BuddyCloudView.addPerson(ppl[i],l);
			}
		}
		if(view!=null) {
			view.refresh();
		}
		
		// Always reports success, even when no transcripts were found.
		return Status.OK_STATUS;
	}

}
