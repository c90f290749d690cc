package com.ibm.rtc.meetings.polling.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.polling.PollingController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Class which represents the <code>Action</code> which
 * handles user selection of the UI item for polling
 */
public class PollingAction extends AbstractMeetingAction {

	public PollingAction(){
	
		// Store the action title
		ResourceBundle bundle = Platform.getResourceBundle(Platform.getBundle("com.ibm.rtc.meetings.polling"));
		String actionTitle = null;
		if ( null != bundle ){
			actionTitle = bundle.getString("createPollActionTitle");
		}
		setText(actionTitle);
		
		// The dialog parent is the shell active when the action is built, not when it runs; with
		// no shell active, the view or toolbar that holds the action inits it with its own.
		if (Display.getDefault().getActiveShell() != null) {
			super.init(Display.getDefault().getActiveShell());
		}
	}
	
	@Override
	public void setSession(final Session session) {
        super.setSession(session);
        
        // listen for attribute changes i.e. selected status
        session.getNotificationCenter().addNotificationListener( "AttributeChanged", new NotificationListener() {
            public void notification( Notification notification ) {
                handleAttributesChanged( notification );
            }
        });
        
        // listen for permissions changes
        session.getNotificationCenter().addNotificationListener( "notification.permissionsChanged", new NotificationListener() {
            public void notification( Notification notification ) {
            	refreshActionState();
            }
        });
        
        // update enable state
        firePropertyChange( "enabled", null, null );	
    }
	
    private void handleAttributesChanged( Notification notification ) {
        final List datas = (List) notification.getData();
        for ( Iterator i = datas.iterator(); i.hasNext(); ) {
            AttributeChangeNotification data = (AttributeChangeNotification ) i.next();
            if ( data.getChangedAttribute().getName().equals( "selected" )) {
                refreshActionState();
            }
        }
    }
    
    private void refreshActionState() {
        firePropertyChange( "enabled", null, null );
    }
    
	public void run(){
		// pass the controller to the dialog
		PollingController controller = (PollingController)getSession().getController("PollingController");
		PollCreationDialog dialog = new PollCreationDialog(shell, controller);		
		dialog.open();
	}
	
    public boolean isForAllowedPresentersOnly(){
    	return true;
    }
	
	public boolean isEnabled(){

		// This is false when there is no session. Otherwise it needs both the "present" permission
		// and polling to be enabled.
		boolean isEnabled = false;
        
        // Check if we have a session
        if (null != getSession()) {
        	PermissionsController pc = (PermissionsController)session.getController("permissionsController");
        	boolean presentPermission = pc.isPermissionAvailable("present");
        	PollingController controller = (PollingController)session.getController("PollingController");
        	boolean pollingEnabled = controller.isPollingEnabled();
            isEnabled = presentPermission && pollingEnabled;
        }
		
		return isEnabled;
	}

	protected void handlePolicyAvailable(Map policyData) {
	}
}
