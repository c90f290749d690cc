/*
 * Base class for the meetings shelf toolbar and menu actions. It keeps its own enabled flag, which
 * shelfLoggedIn sets before firing an ENABLED property change so that listeners re-read isEnabled.
 * isVisible reports false until the MeetingsShelf singleton exists, and once it does, it registers
 * the action with the shelf if it is not yet registered.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;

public class AbstractMeetingShelfAction extends Action implements IRibbonViewActionDelegate, ShelfStatusListener {
	protected boolean isEnabled = false;
	protected String path = null;
	
	public AbstractMeetingShelfAction(String text, int style) {
		super(text, style);
		
	}

	public void shelfLoggedIn(boolean enabled) {
		isEnabled = enabled;
		// The old and new values are null, so listeners only learn that ENABLED changed and must
		// call isEnabled to get the value.
		firePropertyChange(ENABLED, null, null);
		
	}
	
	@Override
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public boolean isVisible() {
		if (MeetingsShelf.getInstance() == null) {
			return false;
		}
		
		if (!MeetingsShelf.getInstance().isActionRegistered(this)) {
			MeetingsShelf.getInstance().registerAction(this);
		}
		
		return true;
	}

	public void setSToolBarManager(SToolBarManager manager) {
		//override this if you need the SToolBarManager
	}
}
