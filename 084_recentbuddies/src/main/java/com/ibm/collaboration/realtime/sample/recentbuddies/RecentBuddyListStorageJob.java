/*
 * Writes the current buddy list to the plugin's file from a background system job, shared through
 * INSTANCE, which RecentBuddyList schedules after changes.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RecentBuddyListStorageJob extends Job {
	public static RecentBuddyListStorageJob INSTANCE = new RecentBuddyListStorageJob("RecentBuddiesStoreJob"); //$NON-NLS-1$
	
	public RecentBuddyListStorageJob(String name) {
		super(name);
		setSystem(true);
	}

	/**
	 * The XML is built fully in memory before the file is opened, so a failure while building
	 * leaves the old file untouched. Any failure is printed and OK is still returned.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			new RecentBuddyListWriter().writeRecentBuddies(outputStream);
			writeBuddiesLocally(outputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return Status.OK_STATUS;
	}
	
	
	private void writeBuddiesLocally(ByteArrayOutputStream bufferedStream) throws FileNotFoundException, IOException {
        // Opening this stream truncates the existing file.
        FileOutputStream focusViewStream = new FileOutputStream(RecentBuddiesPlugin.getRecentBuddiesFilespec());
		try {
			focusViewStream.write(bufferedStream.toByteArray());
		} finally {
			focusViewStream.close();
		}
	}

}
