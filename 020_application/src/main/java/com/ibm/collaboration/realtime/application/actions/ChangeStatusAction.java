package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Drop-down action that sets the global status. Its menu lists the status
 * messages available for that status.
 */
public abstract class ChangeStatusAction extends Action implements IMenuListener {

	private IMenuCreator changeStatusMenuCreator;

	public ChangeStatusAction() {
		// The text starts as null. The drop-down style makes JFace ask getMenuCreator for the menu
		// shown next to the button.
		super(null, AS_DROP_DOWN_MENU);
		// Each instance registers its own listener, so text refreshes follow community lifecycle
		// events.
		CommunityUtil.registerCommunityListener(new CommunityAdapter());
	}
	
	public void run()
	{
		String status = getStatus();
		CommunityUtil.setGlobalStatus(status);
	}

	/**
	 * Returns a class that can be used to produce the list of option menu items
	 * of status
	 */
	public IMenuCreator getMenuCreator() {
		// The creator is built once and keeps the status it was given, so getStatus must always
		// return the same value.
		if (changeStatusMenuCreator == null) {
			changeStatusMenuCreator = new ChangeStatusMenuCreator(getStatus());
		}
		return changeStatusMenuCreator;
	}

	/**
	 * Returns the status this action sets.
	 * 
	 * @return the status
	 */
	protected abstract String getStatus();

	/**
	 * Enablement is computed on every call, so listeners only see a change through the property
	 * events fired below.
	 */
	public boolean isEnabled() {
		return CommunityUtil.isAnyCommunityLoggedIn();
	}

	/**
	 * Called to flush enablement and check marks
	 */
	public void menuAboutToShow(IMenuManager manager) {
		firePropertyChange("enabled", null, null);
		firePropertyChange("checked", null, null);
	}

	private class CommunityAdapter extends CommunityListenerAdapter {
		public void handleCommunityLifecycleEvent(
				CommunityLifecycleEvent event) {
			// Only event types 1 and 3 refresh the text. All other events are ignored.
			if (1 == event.getType()
					|| 3 == event
							.getType()) {
				// enablement may have changed, so enablement and the text are refreshed
				ChangeStatusAction.this.firePropertyChange("enabled", null, null);
				ChangeStatusAction.this.firePropertyChange("text", null,
						ChangeStatusAction.this.getText());
			}
		}
	}
}
