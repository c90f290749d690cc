/*
 * Acts as a toolbar button with a drop-down menu of a changeable set of actions; pressing the
 * button itself does nothing. Callers can add or remove actions at any time. The menu is rebuilt
 * from the current list each time it is requested, and meeting actions that report themselves
 * hidden are skipped.
 */
package com.ibm.rtc.meetings.ui.actions;

import com.ibm.rtc.meetings.ui.strings.Messages;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Action to display drop-down menu controls in the Meetings Widget.
 */
public class MeetingToolsDropDownAction extends AbstractMeetingAction implements IMenuCreator {
	
	protected Menu menu;
	protected ArrayList<Action> actions = new ArrayList<Action>();
	private static Logger logger = Logger.getLogger(MeetingToolsDropDownAction.class.getName());
	
	public MeetingToolsDropDownAction() {
		super(IAction.AS_DROP_DOWN_MENU);

		setText(Messages.roomToolsButtonText);
		setToolTipText(Messages.roomToolsButtonText);
		setMenuCreator(this);
	}
	
	public void run() {/*nothing*/}

	@Override
	protected void handlePolicyAvailable(Map policies) {
		//nothing
	}

	public void addActionToMenu(Action action){
		this.actions.add(action);
	}
	
	public void removeActionToMenu(Action action){
		this.actions.remove(action);
	}
	
	/**
	 * Creates a new Menu each time the menu is displayed with the Actions in this.actions rendered onto it.
	 */
	public Menu getMenu(Control parent) {
		logger.finer("Get Menu (Control control)"); //$NON-NLS-1$
		
		// Disposes the previous menu before building a new one, so only one menu exists at a time
		// and each display shows the current list.
		if (menu != null)
			menu.dispose();
		
			menu = new Menu(parent);
		
		
		// Counts only the items actually added, so visible items stay packed together: with
		// actions A, hidden B and C, A goes to index 0 and C to index 1.
		int addedIndex = 0;
		
		for(int i=0; i<actions.size(); i++){
			
			boolean visible = true;
			
			ActionContributionItem item = new ActionContributionItem(actions.get(i));

			if (item.getAction() instanceof AbstractMeetingAction){
				visible = ((AbstractMeetingAction) item.getAction()).isVisible();				
			}
			
			if(visible){
				item.fill(menu, addedIndex++);
			}
		}

		menu.setVisible(true);
		return menu;
	}

	public Menu getMenu(Menu parent) {
		return null;
	}
	
}
