package com.ibm.rtc.meetings.projector;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.AbstractContent;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.fullscreen.FullScreenController;
import com.ibm.rtc.meetings.projector.strings.Messages;
import com.ibm.rtc.meetings.projector.ui.PopupNotificationHandler;
import com.ibm.rtc.meetings.projector.ui.ProjectorImpl;
import com.ibm.rtc.meetings.viewer.IViewer;
import com.ibm.rtc.meetings.viewer.ViewerDescriptor;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * This class acts as the mediator for the Projector and IViewers.
 * This class listens to events on the Session and calls
 * to the different viewers asking them to render to the projector.
 * The ProjectorController should be the only class which calls the 
 * viewers directly, not the projector.
 */
public class ProjectorController{
	
	/** extension point constant */
	public static final String PROJECTOR_EXT_POINT = "com.ibm.rtc.meetings.projector.contentViewers";
	public static final String SHARE_DIALOG_EXT_POINT = "com.ibm.rtc.meetings.projector.shareDialogContributors";
	

	/** reference to the Projector */
	private ProjectorImpl projector = null;
	
	/** reference to the current session */
	protected Session session = null;
	
	/**
	 * Maps content type to IViewer instance; built once by getProjectorExtensions.
	 */
	private HashMap projectorExtensions = null;
	/** This HashMap remembers the handlers as they are created */
	private static HashMap contentHandlers = null;
	private long presentationStartTime = 0;
	private long presentationEndTime = 0;
	protected Content activeContent = null;
	
	
	/** controller for full screen mode */ 
	protected FullScreenController fullScreenController = null;
	/** reference to the popup notification handler */
	private PopupNotificationHandler pHandler = null;
	private boolean isScaleToFit = false;
	

	/** logger reference */
	private static Logger logger = Logger.getLogger(ProjectorController.class.getName());
	private static final String className = ProjectorController.class.getName();

	/**
	 * Create a new ProjectorController with the given IProjector 
	 * 
	 * @param projector reference to IProjector
	 */
	public ProjectorController(ProjectorImpl projector) {	
		this.projector = projector;
	/**
	 * Initialize the content type handler HashMap to contain
	 * IConfigurationElements that can be used later to create
	 * the IViewer.
	 */
		processProjectorExtensions();
		// The viewers are created here, so getHandler can be used from the first notification
		// onward.
		projector.initializeViewers(getProjectorExtensions());//Initializing the viewers immediately on intstantiating the controller.
		
		projector.showInformationMessage(Messages.connecting, true);
		
	}

	
	public void init(Session session) {
		if (logger.isLoggable(Level.FINE)) 
			logger.fine("Inside init");
		this.session = session;
		this.session.getNotificationCenter().addNotificationListener("ContentActive", new ContentActivatedListener());
		this.session.getNotificationCenter().addNotificationListener("ContentInactive", new ContentDeactivatedListener());
		this.session.getNotificationCenter().addNotificationListener("ContentRemoved", new ContentRemovedListener());
		this.session.getNotificationCenter().addNotificationListener("ContentUpdated", new ContentUpdatedListener());
		this.session.getNotificationCenter().addNotificationListener("NoContentPresented", new ProjectorHandler());		
		this.session.getNotificationCenter().addNotificationListener("SizeToFit", new SizeToFitHandler());
		this.session.getNotificationCenter().addNotificationListener("NetworkUnavailable", new ConnectionLostHandler());
		this.session.getNotificationCenter().addNotificationListener("ContentStopSharingRequest", new StopSharingContentHandler());
				
		// Runs later on the UI thread. fullScreenController and pHandler stay null until this
		// runnable has run.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {	
				projector.setUpDragAndDrop();
						
				//Setting the initial info message
				projector.showInformationMessage(Messages.no_content_presented, false);
	
				fullScreenController = new FullScreenController(getSession(), projector);
				fullScreenController.start();
								
				pHandler = new PopupNotificationHandler(projector.getShell(), getSession(), false);
			
					
				// Content that became active before these listeners were registered is rendered
				// here, because no ContentActive notification will arrive for it.
				AbstractContent activeContent = getSession().getContentController().getActiveContent();
				if (activeContent != null) {
					handleContentActivated(activeContent);
				}					
			}
		});	
	}
	
	public void stop() {
		if (fullScreenController != null) {
			fullScreenController.stop();
		}
	}
	
	
	/**
	 * Processes the registered extension points.
	 */
	public static void processProjectorExtensions() {
		
			
		// contentHandlers is static, so extensions are read once and shared by every controller.
		if (contentHandlers == null) {
						IExtensionRegistry reg = Platform.getExtensionRegistry();
			IExtensionPoint ept = reg.getExtensionPoint(PROJECTOR_EXT_POINT);
			IExtension[] extensions = ept.getExtensions();
			contentHandlers = new HashMap(extensions.length);
			
			for (int i = 0 ; i < extensions.length; i++) {
				IConfigurationElement[] ce = extensions[i].getConfigurationElements();
					
				for (int j = 0; j < ce.length; j++) {
					ViewerDescriptor desc = new ViewerDescriptor();
					desc.setConfigurationElement(ce[j]);
					String type = ce[j].getAttribute("type");
					desc.setType(type);
					// Boolean.valueOf gives false for a missing attribute or any value other than
					// "true" (case-insensitive).
					boolean scaleToFitSupported = Boolean.valueOf(ce[j].getAttribute("scaleToFitSupported")).booleanValue();
					boolean scaleToFitByDefault = Boolean.valueOf(ce[j].getAttribute("scaleToFitByDefault")).booleanValue();
					desc.setScaleToFitSupported(scaleToFitSupported);
					desc.setScaleToFitByDefault(scaleToFitByDefault);
					// If two elements declare the same type, the later one replaces the earlier.
					contentHandlers.put(type, desc);	
				}
			}									
		}
	}
	
	protected IViewer getHandler(String type) {
		// Returns null for an unknown type or for a type whose descriptor produced no viewer.
		return (IViewer) projectorExtensions.get(type);
	}
	
	
	/**
	 * The ContentActivated callback, which is called when a new
	 * Content is active. If isPresenter, then the presenter can 
	 * use the sharing bar when the content is rendered.
	 * 
	 * @param activeContent the Content that has just been activated
	 */
	protected void handleContentActivated(Content activeContent) { 
		if (logger.isLoggable(Level.FINEST)) 
			logger.entering(className, "handleContentActivated");
		
		//If the activeContent is not equal(memory location) to the projectorController's memory copy of activeContent
		if (activeContent != this.activeContent) {
			//Apply the presenter's display name when one is available
			String displayName = getSession().getDisplayNameProvider().getDisplayNameForUser(activeContent.getPresenter());
			// A null or empty display name leaves the content's presenter name unchanged.
			if (null != displayName && ! displayName.equals("")) {
				((AbstractContent) activeContent).setPresenterDisplayName(displayName);
			}
			
			presentationStartTime = System.currentTimeMillis();
			this.activeContent = activeContent;
		}
		
		displayActiveContent(activeContent);
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(className, "handleContentActivated");
		}		
	}
	
	/**
	 * The ContentDecativated callback, which is called when a new
	 * Content becomes the active presented Content.
	 *  
	 * @param deactivatedContent the Content that has just been deactivated
	 */
	protected void handleContentDeactivated(final Content deactivatedContent) {
		final IViewer viewer = getHandler(deactivatedContent.getType());
		if (viewer != null) {
			// syncExec blocks the notifying thread until the viewer has finished on the UI thread.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					viewer.deactivateContent(deactivatedContent);
				}
			});
		}		
	}
	
	/**
	 * The ContentUpdated callback which is called when the specified Content is updated.
	 * If the updated Content equals the active Content then the Viewer for the active Content
	 * is called with renderContent().
	 * 
	 * @param updatedContent the Content that has just been updated
	 */
	protected void handleContentUpdated(final Content updatedContent) {
		if (updatedContent != null && activeContent != null) {
			// Uses equals, unlike the identity check on activation, so an equal copy of the active
			// content is re-rendered.
			if (updatedContent.equals(activeContent)) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("projectorController::handleContentUpdated -- updating active content");
				}
				
				//Apply the presenter's display name when one is available
				String displayName = getSession().getDisplayNameProvider().getDisplayNameForUser(updatedContent.getPresenter());
				if (null != displayName && ! displayName.equals("")) {
					((AbstractContent) updatedContent).setPresenterDisplayName(displayName);
				}			
				
				final IViewer viewer = getHandler(updatedContent.getType());
				if (viewer != null) {
					// Rendered on the UI thread; syncExec blocks the notifying thread until done.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							viewer.renderContent(updatedContent);
						}
					});
				}
			}
		}		
	}
	
	
	/**
	 * This is called once we have the content, an instance of the viewer, and the type of content.
	 *  
	 * @param activeContent Content we are about to render
	 */
	protected void displayActiveContent(final Content activeContent) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(className, "displayActiveContent", activeContent.getName());
		
		Display.getDefault().syncExec(new Runnable() {			
			public void run() {
				// render the content if there is a viewer handler for this type of content
				IViewer viewer = getHandler(activeContent.getType());
				if (viewer != null) {
					if (logger.isLoggable(Level.FINER)) 
						logger.finer( "Rendering " + activeContent.getName() + " in viewer " + viewer.getType() );
					viewer.renderContent(activeContent);	
					projector.setActiveViewer(viewer);
					// The remembered scale-to-fit setting is applied to every newly displayed
					// viewer.
					projector.getActiveViewer().handleSizeToFit(isScaleToFit);						
				}	
			}			
		});
		
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(className, "displayActiveContent");		
	}
	
	/**
	 * ContentRemoved callback which is called when a Content has been removed.
	 * If the removed Content is of the active Content type, then the IViewer for
	 * the active Content type is notified to remove any resources.
	 * 
	 * @param removedContent the Content that has been removed
	 */
	protected void handleContentRemoved(final Content removedContent) {
		if (activeContent != null && activeContent.equals(removedContent)) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {					
					IViewer viewer = getHandler(removedContent.getType());
					if (viewer != null) {
						viewer.removeContent(removedContent);
					}
					projector.removeActiveContent(removedContent);
				}
			});
			// Runs after the UI work has completed, because syncExec does not return until the
			// runnable is done.
			getSession().getContentController().clearProjector();
		}		
	}
	
	
	/**
	 * Returns the IViewer registered for the given content type.
	 * 
	 * @param contentType
	 * @return the IViewer for the content type, or null if there is none
	 */
	public IViewer getViewerForContent(String contentType) {
		return getHandler(contentType);
	}
	
	
	/**
	 * This method returns how long the current presentation has been active. 
	 */
	public long getPresentationDuration() {
		// Time since the last new activation. For example, start 1000 ms and now 61000 ms gives
		// 60000 ms. If nothing was ever activated, the start is 0.
		presentationEndTime = System.currentTimeMillis();
		return presentationEndTime - presentationStartTime;
	}
	
	/**
	 * Get the current presenter name.
	 * 
	 * @return the presenter of the active content, or null if there is none
	 */
	public String getPresenter() {
		if (activeContent != null) {
			return activeContent.getPresenter();
		} else {
			return null;
		}		
	}
	
	public Content getActiveContent(){
		return this.activeContent;
	}
	
	public Session getSession(){
		return session;
	}
	
	/**
	 * Stop sharing the active content.
	 */
	public void stopSharing() {
		session.getContentController().deactivateRequest(activeContent);
		
		// Listeners are told this client is no longer presenting.
		getSession().getNotificationCenter().notify(this, "Presenting", new Boolean(false));
	}
	
	/**
	 * Switch the actively presented content to the 
	 * specified content.
	 * 
	 * @param content
	 */
   	public void switchSharing(Content content) {	
		getSession().getContentController().activateRequest(content);
		getSession().getNotificationCenter().notify(this, "Presenting", new Boolean(true));
	}
   	   	
   	/**
   	 * Called when we unexpeectly lose connection.
   	 */
   	public void lostConnection() {
		session.getContentController().deactiveCurrentContent();
		getSession().getNotificationCenter().notify(this, "Presenting", new Boolean(false));
	}	
	
	/**
	 * Retrieve the list of currently registered viewers, which must be instances
	 * of IViewer, of which there is currently one implementation per content type.
	 * 
	 * @return IViewer[] Returns the List of all registered IViewer in the Projector
	 * 
	 */
	public IViewer[] getProjectorExtensions() {
		if (contentHandlers == null) 
			processProjectorExtensions();
		
		// The map is built only once; later calls return the same viewer instances. Descriptors
		// without a viewer are left out.
		if (projectorExtensions == null) {
			Iterator it = contentHandlers.keySet().iterator();
			this.projectorExtensions = new HashMap(contentHandlers.size());
			
			while (it.hasNext()) {
				String type = (String) it.next();
				ViewerDescriptor descriptor = (ViewerDescriptor) contentHandlers.get(type);
				IViewer viewer = descriptor.getViewer();
				if (viewer != null)
					projectorExtensions.put(type, viewer );
			}
		}
		// The array order follows HashMap iteration and is not specified.
		return (IViewer[]) projectorExtensions.values().toArray(new IViewer[projectorExtensions.size()]);
	}
	
	/**
	 * This is a callback for entering/exiting annotations mode.
	 * 
	 * @param enter boolean
	 */
	public void handleAnnotationsMode (boolean enter) {
	
	}	
	

	protected void handleProjectorEmpty() {			
		// Clearing the reference means the next activation of any content, even the same instance,
		// counts as new.
		activeContent = null;
		projector.showInformationMessage(Messages.no_content_presented, false);
	}
	
	/**
	 * Callback for size to fit events.
	 * 
	 * @param isScaleToFit
	 */
	public void handleSizeToFit(boolean isScaleToFit) {
		this.isScaleToFit = isScaleToFit;
		// Requires an active viewer. The flag is also kept for content displayed later.
		projector.getActiveViewer().handleSizeToFit(isScaleToFit);
	}
		
	
	class ContentActivatedListener extends NotificationAdapter {
		public void notification (Notification notification) {
			Content activeContent = (Content) notification.getData();
			handleContentActivated(activeContent);
		}
	}
	
	class ContentDeactivatedListener extends NotificationAdapter {
		public void notification (Notification notification) {
			Content deactivatedContent = (Content) notification.getData();
			handleContentDeactivated(deactivatedContent);
		}
	}
	
	class ContentUpdatedListener extends NotificationAdapter {
		public void notification (Notification notification) {
			Content updatedContent = (Content) notification.getData();
			handleContentUpdated(updatedContent);
		}
	}	

	class ProjectorHandler extends NotificationAdapter {

		public void notification(Notification notification) {
			handleProjectorEmpty();			
		}			
	}	

	class ContentRemovedListener extends NotificationAdapter {
		public void notification (Notification notification) {
			Content removedContent = (Content) notification.getData();
			handleContentRemoved(removedContent);
		}
	}

	class SizeToFitHandler extends NotificationAdapter {
		public void notification(Notification notification) {
			Boolean flag = (Boolean) notification.getData();
			// The notification data must be a Boolean.
			handleSizeToFit(flag.booleanValue());
		}
	}
	
	class ConnectionLostHandler extends NotificationAdapter {
		public void notification(Notification notification) {
		}
	}	
	
	class StopSharingContentHandler extends NotificationAdapter {
		public void notification(Notification notification) {
			// check to see if we are the presenter
			if (activeContent != null && activeContent.isPresenter()) {
				stopSharing();
			}
		}
	} 	
}
