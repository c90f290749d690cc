package com.ibm.rtc.meetings.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.ui.IContentAction;

import org.eclipse.jface.action.Action;

/**
 * Base class for all AbstractContentAction based actions.
 * 
 * Action classes used to enhance a content item extend this class.
 */
public class AbstractContentAction extends Action implements IContentAction {

	/**
	 * The Content associated with this action.
	 */
	protected Content content;
	
	/**
	 * The Session associated with this action.
	 */
	protected Session session;
	/**
	 * Starts true, so an action is shown until setVisible(false) is called. This flag is separate
	 * from the enabled state held by Action.
	 */
	private boolean isVisible = true;
	
	/**
	 * Initialization method is used to give the action properties associated with the Session
	 * and Content with which it is associated.
	 * @param session The Session associated with this action.
	 * @param content The Content associated with this action.
	 */
	public void initialize(Session session, Content content){
		// Both references are stored without checks. getSession() and getContent() return null
		// until this method has been called.
		this.session = session;
		this.content = content;
	}

	/**
	 * By default, content actions return true as their isVisible state.
	 * @return boolean true if the action should be visible, false otherswise.
	 */
	public boolean isVisible(){
		return isVisible;
	}
	
	/**
	 * Set the isVisible state for the action.
	 * @param visible A boolean indicating the isVisible state for the action.
	 */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}
	/**
	 * A refresh method to notify Contributions that the underlying content or its state may have
	 * changed.
	 * Implementers of this method should reinitialize or otherwise refresh any
	 * actions whose state depends on the latest state of the session or content.
	 */
	public void refresh() {
		//does nothing, subclasses implement this
	}

	/**
	 * Returns whatever initialize() stored, or null before initialize().
	 */
	protected Session getSession() {
		return session;
	}

	protected Content getContent() {
		return content;
	}

	/**
	 * This method realizes the method specified in the IContentAction interface,
	 * indicating whether this action is "base" for the Content element.
	 * This returns false by default, and indicates that this action is
	 * provided as an extension to the content item.
	 */
	public boolean isBaseAction() {
		// Subclasses that are the primary action for a content item override this to return true.
		return false;
	}
	
}
