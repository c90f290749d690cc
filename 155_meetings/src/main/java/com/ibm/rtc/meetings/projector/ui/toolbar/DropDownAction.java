/*
 * Defines a presenter-only drop-down "Tools" action whose run and policy handling do nothing. Its
 * menu is built empty on the parent control's shell on first request, reused afterward, and freed
 * by dispose. getMenu(Menu) returns null, so no cascading submenu is offered.
 */
package com.ibm.rtc.meetings.projector.ui.toolbar;

import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * 
 * Drop down "Tools" action whose menu is created empty.
 *
 */
public class DropDownAction extends AbstractMeetingAction {
	
	private Menu theMenu;
	
	public DropDownAction() {
		super(IAction.AS_DROP_DOWN_MENU);
		
		setText("Tools"); //$NON-NLS-1$
		setToolTipText("Tools"); //$NON-NLS-1$
		
		setMenuCreator(new DropDownMenuManager());
	}
	
	private class DropDownMenuManager implements IMenuCreator {

		public void dispose() {
	    	if (theMenu != null) {
	    		theMenu.dispose();
	    		theMenu = null;
	    	}

		}

		public Menu getMenu(Control parent) {
	    	// Creating lazily means repeated opens return the same Menu until dispose clears it.
	    	if (theMenu == null) {
	    		theMenu = new Menu(parent.getShell());
	    	}
	    	return theMenu;
		}

		public Menu getMenu(Menu parent) {
			return null;
		}
		
	}

	public void run() {
        // do nothing
	}

	@Override
	protected void handlePolicyAvailable(Map updatedPolicies) {
		// do nothing		
	}

	@Override
	public boolean isForPresenterOnly() {
		return true;
	}
	
}
