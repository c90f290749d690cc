/*
 * Background job that gives each listed person a local picture file. For every person with
 * directory info, it finds an image location and asks the people service to fetch http locations.
 * It then copies the resulting file to the person's local picture path. cleanUp applies after the
 * job has finished: once a result exists, it closes the photo provider for each person with the
 * same listener used in run.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.matrix.PrimaryBuddiesBasicStorage;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PictureDownloadJob extends Job {
	private static final Logger logger = Logger.getLogger(PictureDownloadJob.class.getName());
	
	private final ArrayList<? extends Person> itsPersons;
	/**
	 * When true, the first exception ends the job with a cancel status and the remaining persons
	 * are skipped; when false, failures are passed over silently.
	 */
	private boolean itsCancelOnFailure = false;
	private final UserDataProviderExt photoDataProvider;
	private final UserDataListener dataListener;
	
	
	public PictureDownloadJob(ArrayList<? extends Person> persons, UserDataProviderExt photoUserDataProvider, UserDataListener dataListener){
		super("PictureDownloadJob");
		this.itsPersons = persons;
		this.photoDataProvider = photoUserDataProvider;
		this.dataListener = dataListener;
	}
	
	public ArrayList<? extends Person> getPersons(){
		return itsPersons;
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		logger.fine("PictureDownloadJob is started to run");
    	IStatus jobStatus = Status.OK_STATUS;
		// Cancellation is checked only before the loop starts, not between persons.
		if (monitor.isCanceled())
		{
			jobStatus = Status.CANCEL_STATUS;
		}
		else
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("itsPersons size - " + itsPersons.size());
			}
			for (Person person : itsPersons) {
				DirectoryInfo info = person.getDirectoryInfo();
				if (logger.isLoggable(Level.FINE)) {
					if (info != null) {
						logger.fine("Person " + person.getId() + "'s directory info is not null");
					} else {
						logger.fine("Person " + person.getId() + "'s directory info is null");
					}
				}
				String imageUrl = null;
				if (info != null) {
					// A provider, when given, takes precedence over the ImagePath entry of the
					// directory info.
					if (photoDataProvider != null) {
						imageUrl = photoDataProvider.getPhotoUrl(person, dataListener);
					} else {
						imageUrl = (String) info.get("ImagePath");
					}
					if (imageUrl != null && imageUrl.length() > 0){
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("The Image URL of " + person.getId() + " is: " + imageUrl);
						}
						try {
							// A location starting with http, which includes https, is handed to
							// the people service, and ImagePath is then read again to get the
							// location used for the copy.
							if (imageUrl.indexOf("http") == 0)
			                {
			                	PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
			                	if (peopleService != null)
			                	{
			                		peopleService.requestImageDownload(person);
			                		imageUrl = (String)info.get("ImagePath");
			                	}
			                }
							File localFile = PrimaryBuddiesBasicStorage.getLocalPictureFile(person);
							// Copies only when the source is not already the local file and the
							// local file does not exist yet, so an existing picture is never
							// overwritten.
							if ((localFile.getPath().equals(imageUrl) == false) && (localFile.exists() == false)) {
								FileUtils.copy(new File(imageUrl), localFile);
							}
						} catch (Exception e) {
							if (itsCancelOnFailure)
								return Status.CANCEL_STATUS;
						}
					}
				}
			}
		}
		return jobStatus;
	}

	public boolean isCancelOnFailure() {
		return itsCancelOnFailure;
	}

	public void setCancelOnFailure(boolean cancelOnFailure) {
		this.itsCancelOnFailure = cancelOnFailure;
	}
	
	/**
	 * Does nothing until the job has a result, that is until run has returned, or when no provider
	 * was given.
	 */
	public void cleanUp() {
		if ((getResult() != null) && (photoDataProvider != null)) {
			for (Person person : itsPersons) {
				photoDataProvider.close(person, dataListener);
			}
		}	
	}

}
