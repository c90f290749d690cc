/*
 * Holds a message author's identity and display resources: a fixed name, an optional display name,
 * a name clipped with an ellipsis and cached per pixel width, and a persona image with a scaled
 * copy. setLiveName supplies the display name. createPersonaImages then resolves the person's
 * ImagePath through the people service, using property-change listeners to wait until the path is
 * a local file. It loads that file into an SWT Image and fires a REFRESH event to this object's
 * own listeners. Images are disposed here when replaced or when disposePersonaImages runs.
 */
package com.ibm.rtc.meetings.messages.legacy;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A class to hold relevant information
 * and properties for an RTC user in the
 * context of message history and other 
 * renderable message components
 *
 */
public class MessageSender {

	private String name = null;
	private String displayName = null;
	private String clippedName = null;
	private int clippedNameLengthInPixels = 0;
	private LiveName liveName = null;
	private Image personaImage = null;
	private Image scaledPersonaImage = null;
	/**
	 * Set when a live source image is replaced, forcing getPersonaImage(int) to rebuild the scaled
	 * copy even if its width already matches.
	 */
	private boolean needsRefresh = false;
	/**
	 * Notifies this object's own listeners, separate from the listeners placed on the Person in
	 * createPersonaImages.
	 */
	private PropertyChangeSupport propChange = new PropertyChangeSupport(this);
	
	public MessageSender(String name){
		this.name = name;
	}
	
	public void setSenderDisplayName(String name){
		this.displayName = name;
	}
	
	public String getSenderDisplayName(){
		return displayName;
	}
	
	/**
	 * Releases both images and clears the fields; afterwards getPersonaImage(int) returns null
	 * until a new image is set.
	 */
	public void disposePersonaImages(){
		if(personaImage != null){
			personaImage.dispose();
			personaImage = null;
		}
		if(scaledPersonaImage != null){
			scaledPersonaImage.dispose();
			scaledPersonaImage = null;
		}
	}
	
	public Image getPersonaImage(){
		return personaImage;	
	}
	
	public void setPersonaImage(Image img) {
		Image oldPersonaImage = personaImage;
		personaImage = img;
		
		// The replaced image is disposed here, so no caller may keep drawing it; the refresh flag
		// is raised only when a live old image was disposed.
		if (oldPersonaImage != null && !oldPersonaImage.isDisposed()) {
			oldPersonaImage.dispose();
			oldPersonaImage = null;
			needsRefresh = true;
		}
		
	}
	
	public Image getPersonaImage(int dimension) {
		if (personaImage != null && !personaImage.isDisposed()) {
			// Rebuilds when no copy exists, the source changed or the size differs: a cached
			// 32-pixel copy asked for 16 yields a new 16x16 image, and the 32-pixel one is
			// disposed. With a null or disposed source, the held copy, possibly null, is returned
			// unchanged.
			if (scaledPersonaImage == null || needsRefresh ||
					scaledPersonaImage.getImageData().width != dimension) {
				Image oldScaledImg = scaledPersonaImage;
				// Scales to a square of the requested size whatever the source's aspect ratio.
				scaledPersonaImage = new Image(Display.getDefault(), personaImage.getImageData().scaledTo(dimension, dimension));
				needsRefresh = false;
				
				if (oldScaledImg != null && !oldScaledImg.isDisposed()) {
					oldScaledImg.dispose();
					oldScaledImg = null;
				}
			} 
		}
		return scaledPersonaImage;
	}
	
	/**
	 * Returns null when no LiveName is set.
	 */
	public Image getStatusImage(){
		Image img = null;
		if(getLiveName() != null){
			img = getLiveName().getStatusImage();
		}
		return img;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Clip the name using a ellipsis if the
	 * width exceeds the maximum allowed
	 * @param gc
	 * @param length
	 * @return
	 */
	public String getClippedDisplayName(GC gc, int length){
		// Cached per pixel width; setLiveName clears the cache, but setSenderDisplayName alone
		// does not.
		if(clippedName == null || clippedNameLengthInPixels != length){
			clippedNameLengthInPixels = length;
			clippedName = getSenderDisplayName();
			
			// Falls back to the raw name when no display name has been set.
			if(clippedName == null){
				clippedName = getName();
			}
			
			if(gc.textExtent(clippedName).x > length){
				// Drops one trailing character at a time until text plus ellipsis fits; at a limit
				// of 60 pixels, a name measuring 90 shrinks until the name with its dots measures
				// 60 or less.
				while(gc.textExtent(clippedName + "...").x > length){
					clippedName = clippedName.substring(0, clippedName.length() - 1);
				}
				clippedName = clippedName + "...";
			} 
		}
		return clippedName;
	}
	
	public LiveName getLiveName(){
		return liveName;
	}
	
	public void setLiveName(LiveName liveName){
		this.liveName = liveName;
		if(liveName != null){
			this.setSenderDisplayName(liveName.getDisplayName());
			// Forces getClippedDisplayName to recompute with the new display name; a null liveName
			// leaves the display name and the cache unchanged.
			clippedName = null;
		}
	}
	
	/**
	 * Create persona images via caching through 
	 * the Realtime people service
	 */
	protected void createPersonaImages(){
		if(liveName != null){
			// Requires the LiveName to be a Person; any other implementation throws
			// ClassCastException here.
			final Person person = (Person) liveName;
			if(person.getDirectoryInfo() != null){
				String imagePath = (String) person.getDirectoryInfo().get("ImagePath");
				// An http path cannot be loaded yet, so the listener waits for the people service
				// to swap in a local path after the download; it is registered before the request
				// so that update is not missed.
				if(imagePath != null && imagePath.startsWith("http")){
						// Add a listener to refresh the UI when the cache is updated with the image
						person.addPropertyChangeListener(new PropertyChangeListener() {
							@Override
							public void propertyChange(PropertyChangeEvent evt) {
								if (evt.getPropertyName().equals("directoryInfo")) {
									// This property is updated once the image has been downloaded
									String updatedImagePath = (String) person.getDirectoryInfo().get("ImagePath");
									if(updatedImagePath != null && !updatedImagePath.startsWith("http")){
										// Removes itself once a local path arrives, so the image
										// is loaded a single time.
										person.removePropertyChangeListener(this);
										setImageFromDirectoryInfo(person.getDirectoryInfo());
									}	
								}

							}
						});
					PeopleUtil.getPeopleService().requestImageDownload(person);
				}else{
					// A local path is loaded at once.
					setImageFromDirectoryInfo(person.getDirectoryInfo());
				}
			}else{
				//add a listener for directory Info changes
				person.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// Without directory info, this listener handles both results of
						// loadPersonData: a local path loads the image and ends listening, and an
						// http path requests the download and keeps listening.
						if (evt.getPropertyName().equals("directoryInfo")) {
							String imagePath = (String) person.getDirectoryInfo().get("ImagePath");
							if(imagePath != null){
								if(!imagePath.startsWith("http")){
									person.removePropertyChangeListener(this);
									setImageFromDirectoryInfo(person.getDirectoryInfo());
								}else{
									//kick off cache image on directorychange because we have the imagepath 
									PeopleUtil.getPeopleService().requestImageDownload(person);
								}
							}
						}
					}
				});
				//kick off
				PeopleUtil.getPeopleService().loadPersonData(new Person[] { person });
			}
		}
	}
	
	private void setImageFromDirectoryInfo(DirectoryInfo info){
		// Handle the displayed image settings
		if(info != null){
			String imagePath = (String) info.get("ImagePath");
			// indexOf != 0 rejects paths beginning with http, in line with the startsWith checks
			// above; a null info or path does nothing.
			if(imagePath != null && imagePath.indexOf("http") != 0){
				try{
					// Any failure to load the file is swallowed, leaving the current image in
					// place and firing no event.
					Image img = new Image(Display.getDefault(), imagePath);
					if(img != null){
						setPersonaImage(img);
						notifyListeners();
					}
				} catch(Throwable e){
					// fail silently
				}
			}

		}
		
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propChange.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propChange.removePropertyChangeListener(listener);
	}

	private void notifyListeners() {
		// The old and new values differ, so PropertyChangeSupport always delivers the event; its
		// only content is the REFRESH name.
		propChange.firePropertyChange("REFRESH", false, true);
	}
	
}
