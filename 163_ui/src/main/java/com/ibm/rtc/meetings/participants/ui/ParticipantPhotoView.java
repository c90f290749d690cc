/*
 * Shows the meeting's participants as a scrollable grid of photos on a ParticipantPhotoCanvas, and
 * acts as the selection provider for that grid. createViewControl builds the scrolled composite
 * and the canvas, wires mouse handling for selection and guest tooltips, and loads the
 * participants already in the session. The add, invite and remove callbacks then keep the canvas
 * images, bounds map and selected list in step. A photo is fetched for each participant whose
 * canvas image is still the blank image: through a secondary user data provider when one exists,
 * otherwise from the person's directory info, where an http path makes a property listener wait
 * for a local path. Images are applied on the display thread through handleUpdateImage, and
 * dispose detaches any property listeners still held in personDataListeners.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;

/**
 * The NotificationListener side only drives the speaking indicator of the view container;
 * selection and photos are handled through the canvas.
 */
public class ParticipantPhotoView extends AbstractParticipantView implements ISelectionProvider, NotificationListener
{

    /**
     * Set only in createViewControl, which makes it the content of this scrolled composite;
     * refresh checks it for null and disposal before use.
     */
    private ScrolledComposite scrolledComposite = null;
		
	/**
	 * Set only in createViewControl; most methods call into it with no null check, so they rely on
	 * the view control having been created first.
	 */
	private ParticipantPhotoCanvas participantPhotoCanvas= null;
	
	private Logger logger = Logger.getLogger(ParticipantPhotoView.class.getName());

	/**
	 * Kept so updateImage can post work to the parent's Display.
	 */
	private Composite parent = null;
	
    /**
     * Raw Vector of ISelectionChangedListener; fireSelectionChangedEvent notifies them in the
     * order they were added.
     */
    private Vector selectionListeners = new Vector();
	
	/**
	 * At most one balloon is kept here: a hover over a guest replaces it, and any mouse move over
	 * the canvas disposes it.
	 */
	private ToolTip guestUserTooltip = null;
	
	/**
	 * Null when no secondary provider is returned; retrievePhoto then goes straight to directory
	 * info.
	 */
	private UserDataProviderExt photoUrlDataProvider;
	
    /**
     * Maps each Person to the handler registered on it, so the handler can be removed later and a
     * second one is never added for the same person; it is null until createViewControl runs.
     */
    private Map<Person, PersonPropertyChangeHandler> personDataListeners = null;

	/**
	 * Copies the controller's array into a list and sends it through handleParticipantsAdded, so
	 * people already present get the same blank-image photo lookup as newcomers.
	 */
	private void addExistingParticipants()
	{		
		Participant[] list = ParticipantListController.getController(getSession()).getParticipants();
		ArrayList<Participant> existingList = new ArrayList<Participant>();
		
		for (int i=0;i<list.length; i++)
			existingList.add(list[i]);
		
		handleParticipantsAdded(existingList);
	}
	
	public Control getDropTargetListener() 
	{
		return getViewControl();
	}
	
	@Override
	public void handleRefreshView(final Participant participant)
	{
		// The update may arrive off the UI thread, so canvas work is posted to the default
		// Display.
		Display.getDefault().asyncExec(new Runnable()
		{
			
			@Override
			public void run()
			{
				logger.info("Received live name update -- refreshing photo view");
				refreshParticipantPhoto(participant);
			}
			
		});		
	}

	/**
	 * Hit-tests the click against the canvas bounds map and rebuilds the selected list, then fires
	 * a new StructuredSelection and redraws in every branch so the highlight matches.
	 */
	private void handlePhotoMouseDown(MouseEvent event_)
	{
		Participant participant = getParticipantAt(new Point(event_.x, event_.y), (Control)event_.widget);
		if (participant != null) 
		{
			// a shift-click leaves the selection unchanged
			if ((event_.stateMask & SWT.SHIFT) != 0) 
			{
				
			} 
			else
			{
				// Ctrl toggles the clicked participant, e.g. selected {A}, ctrl-click B gives {A,
				// B}, then ctrl-click A gives {B}; a plain click replaces the list with just the
				// clicked one.
				if ((event_.stateMask & SWT.CTRL) != 0) 
				{
					if (getParticipantPhotoCanvas().getSelectedList().contains(participant)) 
					{
						getParticipantPhotoCanvas().getSelectedList().remove(participant);
						setSelection(new StructuredSelection(getParticipantPhotoCanvas().getSelectedList()));
						
					}
					else
					{
						getParticipantPhotoCanvas().getSelectedList().add(participant);
						setSelection(new StructuredSelection(getParticipantPhotoCanvas().getSelectedList()));					
					}
				} 
				else 
				{
					getParticipantPhotoCanvas().getSelectedList().clear();
					getParticipantPhotoCanvas().getSelectedList().add(participant);
					setSelection(new StructuredSelection(getParticipantPhotoCanvas().getSelectedList()));
				}
			}
		}
		else
		{
			// no participant selected
			getParticipantPhotoCanvas().getSelectedList().clear();
			// Clicking empty space clears the selection and still notifies listeners, with an
			// empty selection.
			setSelection(new StructuredSelection(getParticipantPhotoCanvas().getSelectedList()));
		}
		getParticipantPhotoCanvas().redraw();
	}

	/**
	 * These register methods pass outside listeners straight to the canvas, so callers receive
	 * events from the photo area itself.
	 */
	public void registerMouseTrackListener(MouseTrackListener listener)
	{
		getParticipantPhotoCanvas().addMouseTrackListener(listener);
	}

	public void registerMouseListener(MouseListener listener)
	{
		getParticipantPhotoCanvas().addMouseListener(listener);
	}

	public void registerKeyListener(KeyListener l)
		{
		
		getParticipantPhotoCanvas().addKeyListener(l);
		}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
        this.selectionListeners.add(listener);		
	}
	
	/**
	 * Connect and disconnect toggle the speaking composite; both talking events cast the data to a
	 * String name and pass it to setSpeaking. Any other type is ignored.
	 */
	public void notification(Notification notification) {
		if(notification.getType().equals("participantConnected")){
			getViewContainer().setShowSpeakingComposite(true);
		}
		else if(notification.getType().equals("participantBeginTalking")){
			String sName = (String)notification.getData();
			getViewContainer().setSpeaking(sName);
		}
		else if(notification.getType().equals("participantEndTalking")){
			String sName = (String)notification.getData();
			getViewContainer().setSpeaking(sName);
		}
		else if(notification.getType().equals("participantDisconnected")){
			getViewContainer().setShowSpeakingComposite(false);
		}
		
	}
	
	public ISelection getSelection() 
	{
		ISelection selection = null;
 		// A new selection is built from the canvas's current selected list on each call, so it
 		// reflects clicks made since the last event.
 		selection = new StructuredSelection(getParticipantPhotoCanvas().getSelectedList());     	
		return selection;
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
        this.selectionListeners.remove(listener);		
	}

	/**
	 * Only notifies listeners; it does not change the canvas's selected list, which
	 * handlePhotoMouseDown edits before calling this.
	 */
	public void setSelection(ISelection selection) 
	{
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        fireSelectionChangedEvent(event);	
	}
	
    private void fireSelectionChangedEvent(SelectionChangedEvent event) {
        for(int i=0; i < this.selectionListeners.size(); i++)
        	((ISelectionChangedListener) this.selectionListeners.get(i)).selectionChanged(event);
    }


	/**
	 * Linear scan of the canvas bounds map, returning the first participant whose rectangle
	 * contains the point (canvas coordinates, as in the mouse event), or null if none does.
	 */
	public Participant getParticipantAt(Point point, Control control)
	{
		Participant participant = null;
		Set set = getParticipantPhotoCanvas().getParticipantBoundsMap().keySet();
		Rectangle bounds = null;
		for (Iterator iter=set.iterator(); iter.hasNext();)
		{
			Participant next = (Participant)iter.next();
			bounds = getParticipantPhotoCanvas().getParticipantBoundsMap().get(next);
			if (bounds.contains(point)) 
			{
				logger.info("found participant: " + next.getDisplayName());	
				participant = next;
				break;
			}
		}
		return participant;
	}

	public Control createViewControl(Composite parent)
	{
		setParent(parent);
		// The map is created here, before any participant is added below, because
		// retrievePhotoFromDirectoryInfo and dispose use it without a null check.
		personDataListeners = new HashMap<Person, PersonPropertyChangeHandler>();
		setScrolledComposite(new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL));		
		getScrolledComposite().setBackgroundMode(SWT.INHERIT_FORCE);
		setParticipantPhotoCanvas(new ParticipantPhotoCanvas(getScrolledComposite()));
		getParticipantPhotoCanvas().addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent event)
			{			
							// Button 3 is skipped, so a right-click does not change the selection.
							if (event.button != 3) handlePhotoMouseDown(event); 
			}           
		});
		getParticipantPhotoCanvas().addMouseMoveListener(new MouseMoveListener()
		{
			
			@Override
			public void mouseMove(MouseEvent arg0)
			{
				if(guestUserTooltip != null)
				{
					guestUserTooltip.dispose();
				}
			}
		});
		getParticipantPhotoCanvas().addMouseTrackListener(new MouseTrackListener()
		{
			
			public void mouseExit(MouseEvent e)
			{

			}
			
			@Override
			public void mouseHover(MouseEvent event)
			{
				Control control = (Control) event.widget;
				Point loc = new Point(event.x, event.y);
				Participant participant = getParticipantAt(loc, control);

				if (participant != null && logger.isLoggable(Level.FINEST))
						logger.finest("ParticipantPhotoView::mouseHover -- "
										+ participant.getDisplayName());
				
				// Only participants without a Person object, that is guests, get the name balloon.
				if(participant != null && participant.getSametimePersonObject() == null)
				{
					
					Point pt = new Point(event.x, event.y);													
					
					// The previous balloon is disposed before a new one is created, so only one is
					// shown at a time.
					if(guestUserTooltip != null)
					{						
						guestUserTooltip.dispose();
						guestUserTooltip = null;
					}
					
					guestUserTooltip = new ToolTip(participantPhotoCanvas.getShell(), SWT.BALLOON);
							
					guestUserTooltip.setAutoHide(true);
					
					guestUserTooltip.setMessage(participant.getDisplayName());
					
					// The mouse point is relative to the canvas, while a ToolTip is placed in
					// display coordinates, hence toDisplay.
					guestUserTooltip.setLocation(control.toDisplay(pt));
					guestUserTooltip.setVisible(true);
				}
				
			}
			
			@Override
			public void mouseEnter(MouseEvent arg0)
			{
				
				
			}
		});
		getScrolledComposite().setContent(getParticipantPhotoCanvas());
		
		// refresh the scrolled composite whenever its parent is resized
		getScrolledComposite().getParent().addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				handleControlResized(e);
			}
		});
		getScrolledComposite().setLayout(new FillLayout());
		// With both expand flags set, the canvas fills the viewport; the minimum size set in
		// refresh decides when scrollbars appear.
		getScrolledComposite().setExpandHorizontal(true);
		getScrolledComposite().setExpandVertical(true);
	    
		/* Get a secondary data provider if available */
		photoUrlDataProvider =  (new UserDataProviderServiceImpl()).getUserDataProvider();
		
		if (photoUrlDataProvider != null && logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Participant photo view: getting a secondary data provider...");

		// The session may not exist yet; in that case handleSessionAvailable loads the existing
		// participants later.
		if (getSession() != null) addExistingParticipants();

	    return getScrolledComposite();
	}

	public void handleUserAttributeChanged(Notification notification, List<AttributeChangeNotification> attributeName)
	{
		// Only handRaise changes matter, and only while this view is showing. A single redraw is
		// posted for the first match and the loop ends, since one repaint covers every raised
		// hand.
		if (!isViewSelected() || !notification.getType().equals("AttributeChanged")) return;
		for (int i=0;i<attributeName.size(); i++)
		{
			if (attributeName.get(i).getChangedAttribute().getName().equals("handRaise"))
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{	
						participantPhotoCanvas.redraw();
					}
				});
				return;
			}
		}
	}

	public void dispose() 
    {    
     	// Removes each handler still registered on a Person; entries already dropped by
     	// handleDirectoryInfoPropertyChange are no longer in the map.
     	super.dispose();
		/* Remove the listeners from the Person 
    	 * objects */
		for(Person p : personDataListeners.keySet() )
    		p.removePropertyChangeListener(personDataListeners.get(p));

    	personDataListeners.clear();    	
    }
	
	public ISelectionProvider getParticipantSelectionProvider() 
	{
		return this;
	}
	
	/**
	 * Binds one participant to property changes of its Person and passes itself along, so the
	 * handler can unregister itself once a local image path shows up.
	 */
	private class PersonPropertyChangeHandler implements PropertyChangeListener {
	private Participant participant;
		
	public PersonPropertyChangeHandler(Participant part) {
		this.participant=part;
	}

	@Override
		public void propertyChange(PropertyChangeEvent evt) {
			handleDirectoryInfoPropertyChange(participant, this, evt);	
		}
	}
	
	/* Once the directory info points to a locally cached image, the listener
	 * is removed and the participant image is updated.
	 */
	private void handleDirectoryInfoPropertyChange(Participant participant, PropertyChangeListener l, PropertyChangeEvent evt){
		// Waits for a directoryInfo change whose ImagePath is a non-http local path; a null or
		// http path keeps the listener in place for a later change.
		if (evt.getPropertyName().equals("directoryInfo")){ 
			logger.finer("Directory info property change received for -- " + participant.getName());		
			Person person =(Person) evt.getSource();
			String imagePath = (String)person.getDirectoryInfo().get("ImagePath");
			if(imagePath!=null && !imagePath.startsWith("http")){
				logger.finer("IMAGE_PATH is not NULL and points to a local file system cache.");
				// The listener is removed and its map entry dropped before the image loads, so the
				// same person is not handled twice.
				person.removePropertyChangeListener(l);
				personDataListeners.remove(person);
				updateImage(participant, imagePath);
			}
		}
	}

	/**
	 * Invited participants are treated like added ones, so they get a photo tile too.
	 */
	public void handleParticipantsInvited(List<Participant> participantList)
	{
		handleParticipantsAdded(participantList);
	}

	protected void refreshParticipantPhoto(Participant participant)
	{		
		if (logger.isLoggable(Level.FINEST))
			logger.finest("Refreshing participant photo");
		
		// A photo is only requested while the canvas still shows the shared blank image, so a
		// refresh never reloads a photo that is already there.
		Image image = getParticipantPhotoCanvas().getImage(participant);
		if (image == getParticipantPhotoCanvas().getBlankImage())
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine("Participant-- " + participant.getDisplayName() + " -- has blank image. Therefore retrieving photo");
			
				retrievePhoto(participant);
		}
		
		if (logger.isLoggable(Level.FINEST))
			logger.finest("add: " + participant.getDisplayName());

		// When the view is hidden the layout is not refreshed; select refreshes it when the view
		// is shown.
		if (isViewSelected())
			refresh();
	}
	
	/**
	 * Asks for a photo for each participant still on the blank image, then refreshes the layout
	 * once for the whole batch, if the view is showing.
	 */
	public void handleParticipantsAdded(List<Participant> list)
	{		
		Participant participant = null;
		for (int i=0;i<list.size(); i++)
		{
			participant = list.get(i);
			
			Image image = getParticipantPhotoCanvas().getImage(participant);
			if (image == getParticipantPhotoCanvas().getBlankImage())
			{
				logger.info("Participant-- " + participant.getDisplayName() + " -- has blank image. Therefore retrieving photo");
				
				retrievePhoto(participant);
			}
			
			logger.info("add: " + participant.getDisplayName());
		}		

		if (isViewSelected())
			refresh();
	}
	
    /**
     * Clears the minimum size, lays out, then sets the canvas's preferred size as the new minimum,
     * so scrollbars appear only when the grid is larger than the viewport.
     */
    private void refresh() 
    {
        if(getScrolledComposite() != null && (! getScrolledComposite().isDisposed() )) 
        {
        	getScrolledComposite().setMinSize(null);
        	getScrolledComposite().layout(true);
            Point p = getParticipantPhotoCanvas().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            getParticipantPhotoCanvas().redraw();
        	getScrolledComposite().setMinSize(p);
        	getScrolledComposite().layout(true);
        }        
    }
	
	public void handleParticipantsRemoved(List<Participant> participantList)
	{
		Image image = null;
		Participant participant = null;
		for (int i=0;i<participantList.size(); i++)
		{
			participant = participantList.get(i);
			image = getParticipantPhotoCanvas().getImage(participant);
			// The blank image is shared, so only a participant's own image is disposed, after the
			// canvas reference to it is cleared.
			if (image != getParticipantPhotoCanvas().getBlankImage())
			{
				getParticipantPhotoCanvas().setImage(participant, null);
				image.dispose();
			}

			// Dropping the participant from the bounds map keeps getParticipantAt from hitting a
			// tile that is gone.
			getParticipantPhotoCanvas().getSelectedList().remove(participant);			
			getParticipantPhotoCanvas().getParticipantBoundsMap().remove(participant);
		}
		if (isViewSelected())
			refresh(); 
	}

	public void select()
	{	
		super.select();
		// Changes made while hidden skipped refresh, so the layout is recomputed on selection.
		refresh();
	}

	public void clearUI() 
	{
	}
	
	
	/**
	 * Enables the view's action, which initializeItem disabled, gives the canvas the session, and
	 * loads the participants already present.
	 */
	public void handleSessionAvailable()
	{
        getViewSelectionAction().setEnabled(true);     
		getParticipantPhotoCanvas().handleSessionAvailable(getSession());
		addExistingParticipants();
	}


	/**
	 * Runs on the UI thread; the image is stored on the participant and on the canvas, and the
	 * canvas is repainted only if this view is showing.
	 */
	private void handleUpdateImage(final Participant participant, Image image)
	{
		logger.info("Update Image for: " + participant.getDisplayName());
		
		participant.setParticipantImage(image);
		getParticipantPhotoCanvas().setImage(participant, image);
		if (isViewSelected())
			getParticipantPhotoCanvas().redraw();
	}

	public void initializeItem()
	{
		getViewSelectionAction().setText(Messages.photoViewTxt);
		getViewSelectionAction().setEnabled(false);	
	} 
	
	public String getViewLabel()
	{
		return Messages.photoViewTxt;
	}
    
    private void handleControlResized(ControlEvent e)
    {
    	refresh();
    }

	/**
	 * Does nothing for a null Person, the guest case. With a local ImagePath the image loads at
	 * once; with an http path, or with no directory info yet, a handler waits for a directoryInfo
	 * change.
	 */
	private void retrievePhotoFromDirectoryInfo(
			Person sametimePersonObject, final Participant participant){
		
		String imagePath = null;
		if (sametimePersonObject != null){
			
		if (sametimePersonObject.getDirectoryInfo()!= null && sametimePersonObject.getDirectoryInfo().get("ImagePath") != null) {
			imagePath = (String) sametimePersonObject.getDirectoryInfo().get("ImagePath");
		
				// http paths are not downloaded here; the handler waits until directoryInfo gives
				// a local path.
				if(imagePath.startsWith("http")){
					// The containsKey check stops repeated refreshes from stacking more handlers
					// on the same Person.
					if(!personDataListeners.containsKey(sametimePersonObject)){
						PersonPropertyChangeHandler l = new PersonPropertyChangeHandler(participant);
	        			/* Add the property listener in a way that we can retrieve it */
			        	personDataListeners.put(sametimePersonObject, l);
			        	sametimePersonObject.addPropertyChangeListener(l);
					}
					else { 
						if (logger.isLoggable(Level.FINER))
							logger.finer("In ImagePath starts with HTTP, THIS PRINT INDICATES FIXED LEAK");
					}				
				} else {
						updateImage(participant, imagePath);
				}					
		} 
		else {
			if (logger.isLoggable(Level.FINER))
    			logger.finer("Directory info or persona image path for person -- " +  sametimePersonObject.getContactId() + "-- is NULL." +
    			"Loading person data");
	    		
    		// Same guard as above: a person already being watched is not registered or loaded
    		// again.
    		if(!personDataListeners.containsKey(sametimePersonObject)){
			PersonPropertyChangeHandler l = new PersonPropertyChangeHandler(participant);
    		/* Add the property listener in a way that we can retrieve it */
	    	personDataListeners.put(sametimePersonObject, l);
	    	sametimePersonObject.addPropertyChangeListener(l);
	    	// The handler is added before loadPersonData, so any directoryInfo change that follows
	    	// the load reaches it.
	    	PeopleUtil.getPeopleService().loadPersonData(new Person[] {sametimePersonObject });
    		}
    		else {
    			if (logger.isLoggable(Level.FINER))
    				logger.finer("In DirectoryInfo()==NULL Path, THIS PRINT INDICATES FIXED LEAK");
    		}
		}
	}
		}
	
	/**
	 * With a provider, getPhotoUrl may return a path at once or leave it to the
	 * PhotoUserDataListener callback, and any exception falls back to directory info; without a
	 * provider, directory info is used directly.
	 */
	private void retrievePhoto(final Participant participant){
		
		final Person sametimePersonObject = participant.getSametimePersonObject();
		
		if (logger.isLoggable(Level.FINE))
			logger.fine("retrieving photo for person -- " + sametimePersonObject);

		String imagePath = null;
		
		if (photoUrlDataProvider != null){
			try {
				if (logger.isLoggable(Level.FINER))
					logger.finer("Retrieving photo from a secondary data provider for participant -- " + participant.getName());
				
				if (sametimePersonObject !=null) {
					PhotoUserDataListener dataListener = new PhotoUserDataListener(participant);
					// A null result does not fall back to directory info; the photo then depends
					// on photoLoaded being called.
					imagePath = photoUrlDataProvider.getPhotoUrl(sametimePersonObject, dataListener);
					if (imagePath!=null)
						updateImage(participant, imagePath);
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) 
					logger.log(Level.SEVERE,"Exception using the photoUrlDataProvider", e);
				/* 
				 * run into an issue using a secondary Data Provider, try retrieving photo using the directory info
				 */
				retrievePhotoFromDirectoryInfo(sametimePersonObject, participant);
			}
		}
		else {
			//try to load the image from directory attributes
			if (logger.isLoggable(Level.FINER))
				logger.finer("Retrieving photo from the directory info object for -- " + participant.getName());
			retrievePhotoFromDirectoryInfo(sametimePersonObject, participant);		
		}
				
	}

	/**
	 * Loads the image from the given URL or local file and shows it for the participant.
	 * @param participant
	 * @param imagePath
	 */
	private void updateImage(final Participant participant,String imagePath){
		if (logger.isLoggable(Level.FINEST))
			logger.finest("updateImage imagePath for user " + participant.getName() + " is -- " + imagePath);
		try
		{
			ImageDescriptor photoDesc = null;
			// An http prefix picks a URL descriptor; anything else is read as a file path.
			// Failures such as a malformed URL are logged at INFO, and the participant keeps its
			// current image.
			if(imagePath.startsWith("http")) 
				photoDesc = ImageDescriptor.createFromURL(new URL(imagePath));
			else 
				photoDesc = ImageDescriptor.createFromFile(null, imagePath );
			// The Image is created on the calling thread against the default Display, and then
			// handed to the UI thread to be shown.
			final Image image = photoDesc.createImage(Display.getDefault());
			getParent().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					handleUpdateImage(participant, image);
				}				
			});			
		}
		catch(Exception e)
		{
			if (logger.isLoggable(Level.INFO)) 
				logger.log(Level.INFO, e.getMessage(), e);
		}
	}
	
	private void setScrolledComposite(ScrolledComposite scrolledComposite) {
		this.scrolledComposite = scrolledComposite;
	}

	private ScrolledComposite getScrolledComposite() {
		return scrolledComposite;
	}

	private void setParticipantPhotoCanvas(ParticipantPhotoCanvas participantPhotoCanvas) {
		this.participantPhotoCanvas = participantPhotoCanvas;
	}

	private ParticipantPhotoCanvas getParticipantPhotoCanvas() {
		return participantPhotoCanvas;
	}

	private void setParent(Composite parent) {
		this.parent = parent;
	}

	private Composite getParent() {
		return parent;
	}
	
	/**
	 * Provider callback for photos that arrive later: the path is posted to the default Display
	 * and goes through updateImage like a path returned at once.
	 */
	private class PhotoUserDataListener implements UserDataListener{
		private Participant part = null;
		
		public PhotoUserDataListener(Participant p){
			this.part = p;
		}
		
		@Override
		public void photoLoaded(Person person, final String photoPath) {
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					updateImage(part, photoPath);
				}
			});
		}
		
	}
}
