package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.matrix.PrimaryBuddiesBasicStorage;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps the shelf's primary buddies in the plug-in state folder: loads them in a job into the
 * list, and writes the list back as XML.
 */
public class PrimaryBuddiesStorage {

	private static final PrimaryBuddiesStorage itsDefault = new PrimaryBuddiesStorage();

	private PrimaryBuddiesStorage() {
	}

	public static PrimaryBuddiesStorage getDefault() {
		return itsDefault;
	}

	/**
	 * Takes matrix items or PrimaryBuddy entries, like PrimaryBuddiesBasicStorage.
	 */
	public void savePrimBudsList(ArrayList<?> list) {
		PrimaryBuddiesBasicStorage.getDefault().savePrimBudsList(list);
	}

	/**
	 * Loads the stored buddies and hands them to the list on the display thread once the job is
	 * done. Returns the scheduled job.
	 */
	public LoadPrimaryBuddiesJob loadPrimBuds() {
		final LoadPrimaryBuddiesJob job = new LoadPrimaryBuddiesJob();
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				final ArrayList<PrimaryBuddy> items = job.getItems();
				if (items != null && !display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							if (PrimaryBuddiesList.getDefault() != null) {
								PrimaryBuddiesList.getDefault().setBuddies(items);
							}
						}
					});
				}
			}
		});
		job.setSystem(true);
		job.schedule();
		return job;
	}
}
