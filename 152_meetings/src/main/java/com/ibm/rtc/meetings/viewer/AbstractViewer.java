/*
 * Base class for content viewers that keeps the state every viewer shares: the content type, the
 * current and default size-to-fit flags and whether size-to-fit is supported, plus active,
 * initialized and presenting flags. initializeSession builds a SessionHandler, which forwards
 * sessionAvailable to the subclass's handleSessionAvailable. sessionAvailable and setSession
 * attach a PresenterListener that copies each "Presenting" notification into the presenting flag.
 * dispose detaches that listener.
 */
package com.ibm.rtc.meetings.viewer;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.core.actions.ActionController;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractViewer implements IViewer {
	/**
	 * The current toggle is kept apart from defaultScaleToFitState so a user toggle does not lose
	 * the default.
	 */
	private boolean scaleToFitToggleState = false;
	private boolean defaultScaleToFitState = false;
	private boolean isScaleToFitSupported = false;
	private boolean isViewerInited = false;
	protected boolean isActiveViewer = false;
	private boolean isPresenting = false;
	protected String VIEWER_TYPE = null;
	protected Session session = null;
    protected ActionController actionController = null;
    private PresenterListener presenterListener = null;
	
	public abstract Control createViewer(Composite parent);
	public abstract Control getDropTargetControl();
	
	public void initializeSession(Shell shell) {
		// The handler is not stored. Its constructor calls init(shell), and later session events
		// reach handleSessionAvailable through it.
		new SessionHandler(shell);
	};
	
	public void dispose(){
		// presenterListener is only non-null after setSession has assigned session, so this
		// dereference has a session. A second dispose does nothing.
		if (presenterListener != null) {
			session.getNotificationCenter().removeNotificationListener(PresenterListener.NOTIF_PRESENTING,
					presenterListener);
			presenterListener = null;
		}
	};
	public abstract Control getViewer();

	public abstract void handleSizeToFit(boolean toggleState);

	protected abstract void handleSessionAvailable(Session session);
	
	
	public boolean getIsPresenting() {
		return isPresenting;
	}

	public void setIsPresenting(boolean isPresenter) {
		isPresenting = isPresenter;
	}

	public boolean getSizeToFitState() {
		return scaleToFitToggleState;
	}

	/**
	 * @return the viewerType
	 */
	public String getType() {
		return VIEWER_TYPE;
	}

	public String getStatusLabel(Content content){
		return null;
	}
	
	public Image getStatusUserImage(Content content){
		return null;
	}
	public boolean isDefaultSizeToFit() {
		return defaultScaleToFitState;
	}

	public void setDefaultSizeToFit(boolean toFit) {
		this.defaultScaleToFitState = toFit;
		// Applying a new default also resets the current toggle to it.
		this.setSizeToFitState(toFit);
	}

	public boolean isFitToSizeSupported() {
		return isScaleToFitSupported;
	}
	public void setSizeToFitSupported(boolean isSupported) {
		isScaleToFitSupported = isSupported;
	}
	public void setSizeToFitState(boolean isScaleToFit) {
		scaleToFitToggleState = isScaleToFit;
	}
	public void setType(String type) {
		VIEWER_TYPE = type;
	}

	/**
	 * @return the isViewerInited
	 */
	public boolean getInitialized() {
		return isViewerInited;
	}
	/**
	 * @param isViewerInited the isViewerInited to set
	 */
	public void setInitialized(boolean isViewerInited) {
		this.isViewerInited = isViewerInited;
	}
	
    /**
     * Each call replaces the presenting listener on the session's notification center. Session
     * must be non-null.
     */
    protected void setSession(Session session) {
        // The listener is removed from the previous session before the field is replaced, so an
        // old session keeps no listener pointing at this viewer.
        if (presenterListener != null) {
            this.session.getNotificationCenter().removeNotificationListener(PresenterListener.NOTIF_PRESENTING,
                    presenterListener);
        }
        this.session = session;
        presenterListener = new PresenterListener();

        session.getNotificationCenter().addNotificationListener(PresenterListener.NOTIF_PRESENTING,
                presenterListener);
    }

    protected Session getSession() {
        return session;
    }
    
    public boolean isActive(){
    	return isActiveViewer;
    }
    public void setActive(boolean state){
    	isActiveViewer = state;
    }

    protected void sessionAvailable(Session session) {
        setSession(session);
    }
    protected ActionController  getActionController()
    {
    	// The controller is fetched lazily once and then cached. This needs session to be set, and
    	// a later setSession does not refresh it.
    	if(actionController == null)
    		actionController = (ActionController)session.getController("ActionController");
    	return actionController;
    }
	/**
	 * @param isPresenting the isPresenting to set
	 */
	protected void setIsPresenting(String isPresenting) {
		// Boolean.valueOf is true only for "true" in any case. Null or any other text gives false.
		this.isPresenting = Boolean.valueOf(isPresenting);
	}

	protected class SessionHandler extends SessionAdapter {
		public SessionHandler(Shell shell) {
			init(shell);
		}
		public void sessionAvailable(Session session) {
			AbstractViewer.this.handleSessionAvailable(session);
		}
	}
	
    class PresenterListener extends NotificationAdapter {
        public static final String NOTIF_PRESENTING = "Presenting";

		public void notification(Notification notification) {
            // Notification data must be a Boolean, or the cast throws. The value goes to the
            // boolean overload of setIsPresenting.
            boolean isPresenting = ((Boolean)notification.getData()).booleanValue();
            AbstractViewer.this.setIsPresenting(isPresenting);
		}
    }

}
