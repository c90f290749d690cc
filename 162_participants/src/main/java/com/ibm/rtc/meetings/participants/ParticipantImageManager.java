package com.ibm.rtc.meetings.participants;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.rtc.meetings.core.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Handle the business of getting the participants image path for display in
 * the Participants UI.
 *
 */
public class ParticipantImageManager {

	/**
	 * Null when no contacts data provider is available; retrievePhoto then falls back to the
	 * person's directory info.
	 */
	private UserDataProviderExt photoUrlDataProvider = null;
	/* Map of person->handler to help prevent memory leaks. One time listeners
	 * that were never removed expose memory leaks. */
	private Map< Person, PersonPropertyChangeHandler> personDataListeners = null;
	/* Session to use */
	private Session session = null;

	/* Logger for this class */
	private static Logger logger = Logger.getLogger(ParticipantImageManager.class.getName());

	/**
	 * Constructor.
	 * 
	 * @param session
	 */
	public ParticipantImageManager(Session session) {
		this.session = session;
		
		/* Using the contacts data provider to retrieve photos locally */
		photoUrlDataProvider = new UserDataProviderServiceImpl().getUserDataProvider();
		personDataListeners = new HashMap<Person, PersonPropertyChangeHandler>();
	}

	/**
	 * Dispose of dependencies created by this class
	 */
	public void dispose() {
		// Detaches every handler still registered, so persons no longer hold references back to
		// this manager or its participants.
		for( Person key : personDataListeners.keySet() ) {
			PersonPropertyChangeHandler handler = personDataListeners.get(key);
			key.removePropertyChangeListener(handler);
		}
		this.session = null;
	}
	
	/**
	 * Retrieve image for the participant.
	 * First try to get it from the contacts list (photoUrlDataProvider).
	 * Next try to get it from the person object (directory info).
	 * 
	 * @param participant
	 */
	public void retrievePhoto(Participant participant) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ParticipantImageManager.class.getName(), "retrievePhoto", participant.getName());

		/* Test if the image is cached in the contacts list */
		Person person = participant.getSametimePersonObject();
		
		/* Retrieve the participants photo URL */
		if (photoUrlDataProvider != null) {
			// With a provider but no person object, no photo is requested at all and the
			// directory-info fallback is not tried.
			if (person != null) {
				try {
					if (logger.isLoggable(Level.FINER))
						logger.finer("Retrieving photo from a secondary data provider for participant -- " + participant.getName());
					/* Retrieve the photo from the data provider */
					PhotoUserDataListener listener = new PhotoUserDataListener(participant);
					// The listener's photoLoaded also calls createImageAtPath, so an image may be
					// built now from the returned path and again later when the provider finishes
					// loading.
					String photoPath = photoUrlDataProvider.getPhotoUrl(person, listener);
					if (photoPath != null) {
						createImageAtPath(participant, photoPath);
					}
				} catch (Exception e) {
					// Any provider failure falls back to the directory info, so one photo source
					// failing does not leave the participant without an attempt.
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception using the photoUrlDataProvider", e);
					//create the image from the person object
					retrievePhotoFromDirectoryInfo(participant);
				}
			}
		} else {
			if (logger.isLoggable(Level.FINER))
				logger.finer("Retrieving photo from the directory info object for -- " + participant.getName());
			//create the image from the person object
			retrievePhotoFromDirectoryInfo(participant);
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(ParticipantImageManager.class.getName(), "retrievePhoto");
	}

	/**
	 * Create an image for the current participant based on the person object.
	 * @param participant
	 */
	private void retrievePhotoFromDirectoryInfo(Participant participant) {
		Person personObject = participant.getSametimePersonObject();
		if (personObject.getDirectoryInfo() != null && personObject.getDirectoryInfo().get("ImagePath") != null) {
			String imagePath = (String)personObject.getDirectoryInfo().get("ImagePath");
			// An http ImagePath is not loaded here. A handler is attached instead and waits for a
			// directoryInfo change that carries a local path.
			if(imagePath.startsWith("http")){
				//always make sure we do not have duplicate listeners on person
				if (!personDataListeners.containsKey(personObject)) {
					PersonPropertyChangeHandler handler = new PersonPropertyChangeHandler(participant);
					this.personDataListeners.put(personObject, handler);
					personObject.addPropertyChangeListener(handler);
				} else {
					if (logger.isLoggable(Level.FINER))
						logger.finer("In ImagePath starts with HTTP, THIS PRINT INDICATES FIXED LEAK");
				}
			}
			else createImageAtPath(participant, imagePath);
		} else {
			if (logger.isLoggable(Level.FINER))
				logger.finer("Directory info or persona image path for person -- " + personObject.getContactId() + "-- is NULL. Loading person data");
			
			//always make sure we do not have duplicate listeners on person
			if (!personDataListeners.containsKey(personObject)) {
				PersonPropertyChangeHandler handler = new PersonPropertyChangeHandler(participant);
				this.personDataListeners.put(personObject, handler);
				// The handler is attached before the load is requested, so a directoryInfo change
				// fired during the load is not missed. The load is requested only once per person
				// while its handler is registered.
				personObject.addPropertyChangeListener(handler);
				PeopleUtil.getPeopleService().loadPersonData(new Person[] {personObject});
			}
		}
	}

	/**
	 * Create the image for the current participant from the image path
	 * @param participant
	 * @param imagePath
	 */
	private void createImageAtPath(Participant participant, String imagePath) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ParticipantImageManager.class.getName(), "createImageAtPath", new String[] { participant.getName(), imagePath });

		// SWT images must be created on the display thread. Off that thread the work is queued
		// with asyncExec, so this method can return before the image exists.
		if( Display.getDefault().getThread() == Thread.currentThread() ) {
			createImageAtPathOnDisplayThread(participant, imagePath);
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					createImageAtPathOnDisplayThread(participant, imagePath);
				}
			});
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(ParticipantImageManager.class.getName(), "createImageAtPath");
	}
	
	/**
	 * Handler of createImageAtPath that must be called on the SWT display thread. 
	 * 
	 * @param participant
	 *             - the participant to notify when an image has been fetched
	 * @param imagePath
	 *             - the path to the new image.
	 */
	private void createImageAtPathOnDisplayThread(Participant participant, String imagePath) {
		try {
			ImageDescriptor iDesc = null;
			Image image = null;
			if (imagePath.startsWith("http")) {
				participant.setParticipantImagePath(imagePath);
				iDesc = ImageDescriptor.createFromURL(new URL(imagePath));
			} else {
				File file = new File(imagePath);
				if (file.exists()) {
					URL url = new URL("file://" + imagePath);
					participant.setParticipantImagePath(url.toExternalForm());
				}
				//retrieve a resource
				iDesc = ImageDescriptor.createFromFile(null, imagePath);
			}
			// JFace's createImage(Device) substitutes its default missing image rather than
			// returning null, so a bad path still produces an image.
			image = iDesc.createImage(Display.getDefault());
			handleUpdateImage(participant, image);
		} catch (Exception e) {
			// Malformed URLs and load errors are logged and swallowed; the participant keeps its
			// previous image.
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Set the new image on the participant and fire an update indication to the UI.
	 * 
	 * @param participant
	 * @param image
	 */
	private void handleUpdateImage(Participant participant, Image image) {
		// The UI is notified with a one-element list under "ParticipantRefreshed".
		participant.setParticipantImage(image);
		List <Participant> plist = new ArrayList<Participant>();
		plist.add(participant);
		/* Fire update indication to the UI */
		session.getNotificationCenter().notify(this, "ParticipantRefreshed", plist);
	}

	/**
	 * Handler for directory info property changes.
	 * A reference to the listener must be passed in so that it can be removed when appropriate.
	 * This prevents one-time listeners that are never removed (memory leaks)
	 * 
	 * @param participant
	 * 				- the participant to notify if a change in image path is detected
	 * @param listener
	 * 				- the one time listener
	 * @param event
	 * 				- the person property change event fired by directoryInfo property setter
	 * 
	 */
	private void handleDirectoryInfoPropertyChange(Participant participant, PropertyChangeListener listener, PropertyChangeEvent event) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ParticipantImageManager.class.getName(), "handleDirectoryInfoPropertyChange", participant.getName());

		// Other property changes are ignored, and the handler stays attached.
		if (event.getPropertyName().equals("directoryInfo")) {
			Person person = (Person)event.getSource();
			String personImagePath = (String) person.getDirectoryInfo().get("ImagePath");
			// Another http path keeps the handler waiting. Only a local path ends the wait.
			if (personImagePath != null && !personImagePath.startsWith("http")) {
				if (logger.isLoggable(Level.FINER))
					logger.finer("IMAGE_PATH is not NULL and points to a local file system cache.");
				// remove listener and reference to person.
				person.removePropertyChangeListener(listener);
				personDataListeners.remove(person);
				createImageAtPath(participant, personImagePath);
			}
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(ParticipantImageManager.class.getName(), "handleDirectoryInfoPropertyChange");
	}

	/**
	 * Class implementation of PropertyChangeListener
	 *
	 */
	private class PersonPropertyChangeHandler implements PropertyChangeListener {

		private Participant participant = null;
		
		/**
		 * Constructor.
		 * 
		 * @param participant
		 */
		public PersonPropertyChangeHandler(Participant participant) {
			this.participant = participant;
		}
	
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Passes itself so the handler can remove itself once a local image path arrives.
			handleDirectoryInfoPropertyChange(participant, this, event);
		}
	}
	
	/**
	 * @see UserDataListener 
	 */
	private class PhotoUserDataListener implements UserDataListener {
		
		private Participant part = null;
		/**
		 * Constructor.
		 * 
		 * @param part
		 */
		public PhotoUserDataListener(Participant part) {
			this.part = part;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.collaboration.realtime.people.ui.UserDataListener#photoLoaded(com.ibm.collaboration.realtime.people.Person, java.lang.String)
		 */
		@Override
		public void photoLoaded(Person person, final String photoPath) {
			// May run on any thread, because createImageAtPath moves the work to the display
			// thread.
			createImageAtPath(this.part, photoPath);
		}
	}

}
