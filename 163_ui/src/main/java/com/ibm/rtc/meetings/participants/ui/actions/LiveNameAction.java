/*
 * Shows the current user's live-name status image as a drop-down button whose menu comes from a
 * community menu creator. The button stays hidden until a "LiveNameStatusChange" notification
 * finds a live name with a status image on the user's own participant. The handler then builds a
 * CommunityMenuCreator for that live name's community, sets the image and asks for a toolbar
 * refresh. The action is its own menu creator and returns whatever menu that creator gives, or
 * null before one exists.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.CommunityMenuCreator;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Action to populate and handle showing the RealTime Names Menu
 */
public class LiveNameAction extends AbstractMeetingAction implements IMenuCreator
{
	/**
	 * Null until the first status change that finds a live name. Both getMenu overloads depend on
	 * it.
	 */
	private CommunityMenuCreator commMenuCreator = null;
	
	private static Logger logger = Logger.getLogger(LiveNameAction.class.getName());
	
	
	/**
	 * Starts false, so the button is hidden until a status image is set.
	 */
	private boolean isVisible = false;
    
	/**
	 * Default Constructor
	 */
    public LiveNameAction()
    {
        super(IAction.AS_DROP_DOWN_MENU);
        if (logger.isLoggable(Level.FINE))
        {
        	logger.fine("Creating new LiveNameAction");
        }
        setMenuCreator(this);
    }



  
    @Override
    public boolean isVisible() {
		return isVisible;
	}



	public void run() {
    	// Reuses getMenu, so the button and its arrow show the same community menu at the position
    	// the base class supplies.
    	Menu menu = getMenu(Display.getDefault().getActiveShell());
    	menu.setLocation(getMenuXPosition(), getMenuYPosition());
    	menu.setVisible(true);
	}


    @Override
    public void setSession(Session session)
    {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(LiveNameAction.class.getName(), "setSession", session.getSpaceId());
    	}

        super.setSession(session);

        session.getNotificationCenter().addNotificationListener(
        		"LiveNameStatusChange", new NotificationListener() {
					@Override
					public void notification(Notification notification) {
						handleLiveNameStatusChange();
					}
        });
        // A toolbar refresh is requested right away, before any status change has arrived.
        session.getNotificationCenter().notify(new Notification(this, "refreshGlobalToolbar",null));
        if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(LiveNameAction.class.getName(), "setSession", session.getSpaceId());
    	}

    }
    
    private void handleLiveNameStatusChange()
    {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(LiveNameAction.class.getName(), "handleLiveNameStatusChange");
    	}
        ParticipantListController listController =
            (ParticipantListController) getSession().getController("com.lotus.sametime.meeting.participants");
        Participant selfParticipant = listController.getSelf();
        LiveName ln = selfParticipant.getLiveName();
        if (ln != null)
        {
        	CommunityInternal community = CommunityUtil.getCommunity(ln.getCommunityId());
        	// A new menu creator replaces the previous one on every status change that finds a
        	// live name, even when that live name has no status image.
        	commMenuCreator = new CommunityMenuCreator(community);
        	//show the user's status image
        	if (ln.getStatusImage() != null)
        	{
        		setImageDescriptor(ImageDescriptor.createFromImage(ln.getStatusImage()));
        		isVisible = true;
        	}
        }
        // Requested even when nothing changed, so the toolbar re-reads isVisible and the image.
        session.getNotificationCenter().notify(new Notification(this, "refreshGlobalToolbar",null));
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(LiveNameAction.class.getName(), "handleLiveNameStatusChange");
    	}
    }

	@Override
	protected void handlePolicyAvailable(Map policies) {
		//nothing to do
	}      


    @Override
	public boolean showActionLabel() {
		return true;
	}

	/**
     * No separator is added between items
     */
    public boolean shouldAddSeparator()
    {
        return false;
    }
    
	/**
	 * Returns null while no community menu creator exists.
	 */
	public Menu getMenu(Control parent) {
		Menu myMenu = null;
		if (commMenuCreator != null) {
			myMenu = commMenuCreator.getMenu(parent);
		}
		return myMenu;
	}


	public Menu getMenu(Menu parent) {
		Menu myMenu = null;
		if (commMenuCreator != null) {
			myMenu = commMenuCreator.getMenu(parent);
		}
		return myMenu;
	}
    


    
}
