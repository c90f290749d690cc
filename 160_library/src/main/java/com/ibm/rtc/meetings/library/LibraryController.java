/*
 * Keeps the meeting's content groups in step with session notifications and forwards each change
 * to the library view. init creates an empty ContentGroups and registers this object for twelve
 * notification types, and stop removes the same twelve and clears the groups, the view and the
 * active content. notification dispatches on the type string. Added or removed items go to their
 * type's group and to the view, while activation, progress and update events only redraw one item,
 * and permission or selection changes redraw everything. The view attaches later through
 * registerView; until then, add and remove events reach only the groups.
 */
package com.ibm.rtc.meetings.library;

import com.ibm.rtc.meetings.core.AbstractController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.AbstractContent;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.content.ContentGroup;
import com.ibm.rtc.meetings.core.content.ContentGroups;
import com.ibm.rtc.meetings.library.ui.LibraryView;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** 
 * The Library Controller controls the list of content groups, 
 * and handles updates to these objects by listening for their notifications.
 * Forwards updates to appropriate view
 */
public class LibraryController extends AbstractController implements NotificationListener
{
	/**
	 * Passed to the base constructor as this controller's id.
	 */
	public static final String CONTROLLER_ID = "com.ibm.rtc.meetings.library.LibraryController";
	
	private Logger logger = Logger.getLogger(LibraryController.class.getName());
	
	private ContentGroups contentGroups = null;
	private Content activeContent = null;
	
	private LibraryView libraryView = null;
	
	/**
	 * Starts true, is overwritten by each "Presenting" notification, and is set to true when
	 * activated content names the session user as presenter.
	 */
	private boolean isPresenter = true;
	
	/*
	 * Guards handing the initial content list to the view
	 */
	private Object QUEUE_MUTEX = new Object();
	
	public LibraryController()
	{
		super(CONTROLLER_ID);
		if (logger.isLoggable(Level.FINE))
			logger.fine("LibraryController Constructor");
	}

	
	/**
	 * Must run before registerView, which reads the contentGroups created here. A failure while
	 * creating the groups is printed, and listener registration still goes ahead.
	 */
	public void init(Session inSession)
	{
		super.init(inSession);
		
		if (logger.isLoggable(Level.FINE))
            logger.fine("init()");
				
		try {
			createInitialContentGroupList();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// register for relevant notifications
		// to update the content objects with	
		inSession.getNotificationCenter().addNotificationListener("Presenting", this);

		inSession.getNotificationCenter().addNotificationListener("ContentUploadProgress", this);
		inSession.getNotificationCenter().addNotificationListener("ContentSlidesProgress", this);
		inSession.getNotificationCenter().addNotificationListener("ContentAdded", this);
		inSession.getNotificationCenter().addNotificationListener("ContentActive", this);
		inSession.getNotificationCenter().addNotificationListener("ContentInactive", this);
		inSession.getNotificationCenter().addNotificationListener("ContentUpdated", this);
		inSession.getNotificationCenter().addNotificationListener("ContentRemoved", this);
		inSession.getNotificationCenter().addNotificationListener("ContentExportProgress", this);
		inSession.getNotificationCenter().addNotificationListener("NoContentPresented", this);
		inSession.getNotificationCenter().addNotificationListener("notification.permissionsChanged", this);
		inSession.getNotificationCenter().addNotificationListener("AttributeChanged", this);
	}

	public void start()
	{
		if (logger.isLoggable(Level.FINE))
            logger.fine("start()");		
	}

	/**
	 * contentGroups must be non-null here, so this works only between init and stop. The full list
	 * is handed over in name order.
	 */
	public void registerView(LibraryView view) {
		libraryView = view;
		
		// Add initial content to view
		synchronized (this.QUEUE_MUTEX) {
			List allContent = this.contentGroups.getAllContentByName();
			this.libraryView.batchAddContent(allContent);
		}
	}
	
	/**
	 * Listeners are removed only while a session exists, but the fields are cleared either way.
	 * registerView then needs a fresh init, because contentGroups is null.
	 */
	public void stop()
	{
		if (logger.isLoggable(Level.FINE))
            logger.fine("stop()");
	
		if (getSession() != null) {		
			getSession().getNotificationCenter().removeNotificationListener("Presenting", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentUploadProgress", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentSlidesProgress", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentAdded", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentActive", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentInactive", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentUpdated", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentRemoved", this);
			getSession().getNotificationCenter().removeNotificationListener("ContentExportProgress", this);
			getSession().getNotificationCenter().removeNotificationListener("NoContentPresented", this);
			getSession().getNotificationCenter().removeNotificationListener("notification.permissionsChanged", this);
			getSession().getNotificationCenter().removeNotificationListener("AttributeChanged", this);		
		}
		
		libraryView = null;
		contentGroups = null;
		activeContent = null;
	}	
	
	public ContentGroups getContentGroups()
	{
		return contentGroups;
	}
	
	/*
	 * Returns a boolean indicating if the current user is presenting
	 */
	public boolean isCurrentlyPresenting() {
		return isPresenter; 
	}
	
	/**
	 * getPresenter must be non-null. A name that does not match leaves isPresenter unchanged, so
	 * only a "Presenting" notification carrying false sets it back to false.
	 */
	private void setActiveContent(Content content)
	{
		activeContent = content;
		
		if (activeContent.getPresenter().equals(this.getSession().getUserName()))
			this.isPresenter = true;
	}
		
	private void addContent(Content content)
	{
		if (logger.isLoggable(Level.FINE))
            logger.fine("AddContent (" + content.getId() + ", " + content.getName() + ")");		
		
		// Content whose type has no group is skipped here but still reaches the view.
		ContentGroup group = getContentGroups().getContentGroupByType(content.getType());
		if (group != null)
			group.addContent(content);

		if (libraryView != null) {
			if (logger.isLoggable(Level.FINE))
	            logger.fine("Adding Content To Library");
			
			libraryView.addContent(content);
		}
	}

	private void activateContent(Content c)
	{
		setActiveContent(c);
		
		refreshLibrary(c);
	}

	/**
	 * activeContent is not cleared; the item is only redrawn.
	 */
	private void deactivateContent(Content c)
	{	
		refreshLibrary(c);
	}
	
	private void createInitialContentGroupList() throws ParserConfigurationException, IOException, SAXException
	{
		contentGroups = new ContentGroups();
	}	

	private void handleUpdateExportProgress(Content c) {
		refreshLibrary(c);
	}
	
	private void handleModerationStatusChanged(boolean aIsPresenter) {
		isPresenter = aIsPresenter;
	}

	/**
	 * 
	 * <p>Handles the following events:</p>
	 * <ul>
	 * 	<li>ContentAdded</li>
	 *  <li>ContentActive</li>
	 *  <li>ContentInactive</li>
	 *  <li>ContentUpdated</li>
	 *  <li>ContentUploadProgress</li>
	 *  <li>ContentSlidesProgress</li>
	 *  <li>ContentRemoved</li>
	 *  <li>ContentExportProgress</li>
	 *  
	 * </ul>
	 */
	public void notification(Notification notification)
	{
		// Any unmatched type is ignored. Each branch casts getData to what its sender supplies: a
		// Content for content events, a Boolean for "Presenting", and a List of
		// AttributeChangeNotification for "AttributeChanged".
		String type = notification.getType();
		
		if (type.equals("ContentAdded")) {
			Content c = (Content) notification.getData();
			
			// Hidden items never enter the groups or the view; refreshLibrary(Content) skips them
			// as well.
			if (!c.isHidden()) {	
				/* Content is not hidden so add it to the UI */
				addContent(c);
			}
		}
		else if (type.equals("ContentActive")) {
			Content c = (Content) notification.getData();
			// The presenter's display name is set before activation so the redraw can show it.
			// This is skipped when no participant has that name or the content is not an
			// AbstractContent.
			Participant part = ParticipantListController.getController(getSession()).getParticipantByName(c.getPresenter());
			
			if (part != null && c instanceof AbstractContent)
				((AbstractContent)c).setPresenterDisplayName(part.getDisplayName());
			
			activateContent(c);
		}
		else if (type.equals("ContentInactive")) {
			deactivateContent((Content)notification.getData());
		}
		else if (type.equals("ContentUpdated")) {
			refreshLibrary((Content)notification.getData());
		}
		else if (type.equals("ContentUploadProgress")) {
			refreshLibrary((Content)notification.getData());
		}
		else if (type.equals("ContentSlidesProgress")) {
			refreshLibrary((Content)notification.getData());			
		}
		else if (type.equals("ContentRemoved")) {
			if (logger.isLoggable(Level.FINE))
	            logger.fine("Remove Content Notification Received");		
		
			Content c = (Content) notification.getData();			
			// Content whose type has no group is only removed from the view.
			ContentGroup group = this.getContentGroups().getContentGroupByType(c.getType());
			if (group != null)
				group.removeContent(c);
			
			if (libraryView != null) {
				if (logger.isLoggable(Level.FINE))
		            logger.fine("Removing Content From Library");
				libraryView.removeContent(c);
			}
		}
		else if (type.equals("ContentExportProgress")) {		
			handleUpdateExportProgress((Content)notification.getData());
		}
		else if (type.equals("NoContentPresented")) {
			if (libraryView!=null){
				libraryView.deselectItems();
			}
		}
		else if (type.equals("Presenting")) {
			// The data must be a Boolean; a null value fails when it is unboxed.
			handleModerationStatusChanged(((Boolean)notification.getData()).booleanValue());
		}
		else if (type.equals("notification.permissionsChanged")) {	
			refreshLibrary();
		}
		else if (type.equals("AttributeChanged")) {
			List items = (List)notification.getData();
			
			// A full refresh runs once for each changed "selected" attribute, so a list holding
			// two such changes redraws the library twice.
			for (int x=0; x < items.size(); x++) {
				AttributeChangeNotification change = (AttributeChangeNotification)items.get(x);
				
				if (change.getChangedAttribute().getName().equals("selected")) {
					refreshLibrary();
				}
			}
		}
	}

	/**
	 * Redraws every item, and does nothing while no view is attached.
	 */
	private void refreshLibrary() {
		if (logger.isLoggable(Level.FINER))
			logger.finer ("Refreshing Library()");
			
		if (libraryView != null) {
			libraryView.refreshContent();
		}
	}
	
	private void refreshLibrary(Content c) {
		if (logger.isLoggable(Level.FINER))
			logger.finer ("Refreshing Content (" + c.getId() + ", " + c.getName() + ")");
					
		// Needs both a view and a visible item; for example, progress on a hidden upload causes no
		// redraw.
		if (libraryView != null && !c.isHidden()) {
			libraryView.doRefresh(c);
		}
	}

	/**
	 * Updates arriving here are ignored; this controller changes only through notifications.
	 */
	public void processUpdate(Update aUpdate){}
}
