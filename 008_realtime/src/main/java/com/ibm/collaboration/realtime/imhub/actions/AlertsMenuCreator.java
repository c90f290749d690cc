/*
 * Builds the alerts drop-down menu. getMenu(Control) disposes any earlier menus, creates a
 * drop-down menu on the shell and hangs the real menu under it through getMenu(Menu). The real
 * menu clears and rebuilds its items every time it is shown, so each item's enabled state follows
 * its action at that moment. If the default community's AllowAlerts policy is false, all four
 * items are disabled.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.alert.wizard.AlertUtil;
import com.ibm.collaboration.realtime.alert.wizard.AlertsByContactAction;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class AlertsMenuCreator implements IMenuCreator {
	/**
	 * The menu whose items are rebuilt on each show; read by the menuShown listener.
	 */
	Menu menu = null;
	/**
	 * Holds the drop-down menu created by getMenu(Control); disposed along with the item menu on
	 * dispose.
	 */
	private Menu shellMenu = null;
	
	public void dispose() {
		if(menu != null){
			menu.dispose();
		}
		if(shellMenu != null){
			shellMenu.dispose();
		}
	}                                                                                                                                                                                                                                                                                                                                        

	public Menu getMenu(Control parent) {

		// Releases the previous pair of menus before new ones are created, so repeated calls do
		// not accumulate menus.
		dispose();
		shellMenu = new Menu(parent.getShell(), SWT.DROP_DOWN);

		return getMenu(shellMenu);
	}

	public Menu getMenu(Menu parent) {

		// Unlike getMenu(Control), this does not dispose the previous menu before replacing the
		// field.
		menu = new Menu(parent);
		menu.addMenuListener(new MenuListener(){
			public void menuHidden(MenuEvent e) {
			}

			// Disposes the old items before refilling, so the menu never holds two sets of items
			// and the enabled states are recomputed on every show.
			public void menuShown(MenuEvent e) {
				MenuItem[] mi = menu.getItems();
				for(int i=0; mi != null && i<mi.length; i++){
					mi[i].dispose();
				}
				fillMenu(menu);
			}
		});

		return menu;
	}

	private void fillMenu(Menu menu) {
		// Each item's action is looked up by its id on every rebuild, and that action supplies
		// both the item's enabled state and what the item runs.
		final PersonAction alertOnlineQuickWizardAction = BuddyListUtil
				.getPersonAction("com.ibm.collaboration.realtime.alert.wizard.quickAlertOnline");
		MenuItem whenMenuItem = new MenuItem(menu, SWT.NONE);
		whenMenuItem.setText(Messages.alertMeWhenAvailableMenuItem);
		// Enablement is taken from the action through ImHubUtil.setEnabled.
		ImHubUtil.setEnabled(whenMenuItem, alertOnlineQuickWizardAction);
		whenMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				alertOnlineQuickWizardAction.run();
			}
		});

		final PersonAction alertWizardAction = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.alert.wizard.createWizard");
		final MenuItem alertMeWhenMenuItem = new MenuItem(menu, SWT.NONE);
		alertMeWhenMenuItem.setText(Messages.alertMeWhenMenuItem);
		ImHubUtil.setEnabled(alertMeWhenMenuItem, alertWizardAction);
		alertMeWhenMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				alertWizardAction.run();
			}
		});

		MenuItem removeAlertsByContactMenuItem = new MenuItem(menu, SWT.NONE);
		removeAlertsByContactMenuItem.setText(Messages.removeAlertsByContactMenuItem);
		// This item has no PersonAction behind it, so its enablement comes from
		// AlertUtil.isAlertsEnabled instead.
		removeAlertsByContactMenuItem.setEnabled(AlertUtil.isAlertsEnabled());
		removeAlertsByContactMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A new AlertsByContactAction is created on each selection.
				AlertsByContactAction alertsByContactAction = new AlertsByContactAction();
				alertsByContactAction.run();
			}
		});

		final PersonAction removeAlertsAction = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.alert.wizard.removeAlerts");
		final MenuItem removeAlertsItem = new MenuItem(menu, SWT.NONE);
		removeAlertsItem.setText(Messages.removeAlertsMenuItem);
		ImHubUtil.setEnabled(removeAlertsItem, removeAlertsAction);
		removeAlertsItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeAlertsAction.run();
			}
		});
		
		// Looks up the default community's AllowAlerts policy. When the policy is missing, the
		// per-item states set above stay as they are.
		Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy(
				"AllowAlerts", (byte) 2, true);
		if (policy != null) {
			// A false policy value overrides every earlier enablement and disables all four items.
			if (!((Boolean)policy.getAttrValue()).booleanValue()) {
				whenMenuItem.setEnabled(false);
				alertMeWhenMenuItem.setEnabled(false);
				removeAlertsItem.setEnabled(false);
				removeAlertsByContactMenuItem.setEnabled(false);
			}
		}
	}
}
