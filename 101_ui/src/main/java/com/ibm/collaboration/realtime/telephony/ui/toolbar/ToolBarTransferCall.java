/*
 * Provides a drop-down toolbar action for transferring the active call. run and the IMenuCreator
 * methods build a fresh menu with two entries. One opens an invite dialog to transfer to a person,
 * reusing a dialog that is still open. The other is a submenu of the user's telephone endpoints
 * other than the device in use. Picking an endpoint builds an address for the user's own identity
 * and hands it to TelephonyCallHandler.transferCall.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ToolBarTransferCall extends CallAction implements IMenuCreator {
	static final Logger logger = Logger.getLogger(ToolBarTransferCall.class
			.getPackage().getName());
	/**
	 * Kept so that a later selection can bring the open transfer dialog forward instead of opening
	 * a second one.
	 */
	TelephonyInviteDialog forwardDialog = null;
	/**
	 * The single menu this action owns; each getMenu call disposes the previous one before
	 * building its replacement.
	 */
	Menu menu;

	public int getAccelerator() {
		/* SWT.CTRL + 'T' */
		return 262228;
	}
	
	public ToolBarTransferCall(){
		setMenuCreator(this);
	}	

	public void run() {
		// Drops the menu just below the tool item's bottom-left corner; when the bounds are
		// unknown nothing is shown.
		Rectangle rect = getToolItemBounds();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Menu menu = getMenu(shell);
		if (rect != null && menu != null) {
			menu.setLocation(rect.x, rect.y + rect.height);
			menu.setVisible(true);
		}
	}
	
	@Override
	public boolean isVisible() {
		return CommunityAdapter.isSUTEnabled();
	}

	@Override
	public boolean isEnabled() {
		if(CommunityAdapter.getMyUserID() == null  || getCallWindow() == null){
			return false;
		}
		// Transfer needs a call that exists, is active, is not paused and supports transferCall;
		// only then does the connected state decide.
		Call c = CallHandler.getCall(getCallWindow().getCallID());
		if(c == null || !c.isActive() || c.isPaused()){
			return false;
		}
		if(!c.isCapabilitySupported("transferCall"))
			return false;
		return CallHandler.isCallConnected(getCallWindow().getCallID());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor desc = null;
		desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/transfer_call.png");
		if(SwtUtils.usingHighContrast())
			return SwtUtils.getScaledImageDescriptor(desc);
		return desc;
	}

	@Override
	public String getToolTipText() {
		return SwtUtils.removeMnemonic(Messages.transfer_or_forward_call);
	}

	public void dispose() {
		if (menu != null && !(menu.isDisposed())) {
			menu.dispose();
		}
	}

	/**
	 * Rebuilding on every request makes the entries reflect the current call window, its device in
	 * use and the endpoint list at that moment.
	 */
	public Menu getMenu(Control parent) {
		if (menu != null) {
			menu.dispose();
		}
		menu = new Menu(parent);
		initMenu();
		populateMenu(menu);
		return menu;
	}
	
	public Menu getMenu(Menu parent){
		if (menu != null) {
			menu.dispose();
		}
		menu = new Menu(parent);
		initMenu();
		populateMenu(menu);
		return menu;
	}

	private void initMenu(){
		// For a menu that has a parent menu, each showing disposes the current items of the menu
		// field and repopulates it. A top-level menu keeps the items it was built with.
		menu.addMenuListener(new MenuListener(){
			public void menuShown(MenuEvent e) {
				if (e.getSource() instanceof Menu) {
					Menu m = (Menu)e.getSource();
					if (m.getParentMenu() != null) {
						MenuItem[] items = menu.getItems();
						for(int i = 0;items != null && i < items.length; i++){
							items[i].dispose();
						}
						populateMenu(menu);
					}
				}
			}
			public void menuHidden(MenuEvent e) {
			}
		});
	}
	
	private void populateMenu(final Menu menu){
		// With no call window or no call ID the menu stays empty.
		if(getCallWindow() == null || getCallWindow().getCallID() == null) {
			return;
		}
		MenuItem item1 = new MenuItem(menu, SWT.CASCADE);
		item1.setText(Messages.transfer_to_person);
		item1.setEnabled(true);
		item1.addSelectionListener(new SelectionListener() {	
			public void widgetSelected(SelectionEvent e) {
				IContributionItem item = null;
				// Reads the dialog from the action instance registered in the call window's
				// toolbar under this id, so whichever instance built this menu sees the dialog
				// that instance holds.
				if(getCallWindow().getToolbarArea().getCallActionItem(getId()) != null){
					item = getCallWindow().getToolbarArea().getCallActionItem(getId());
					IAction action = ((SActionContributionItem)item).getAction();
					forwardDialog = ((ToolBarTransferCall)action).getForwardDialog();
				}
				// A dialog whose shell is still open is only activated; otherwise a new transfer
				// dialog is created for this call ID and opened.
				if(forwardDialog != null && forwardDialog.getShell() != null && !forwardDialog.getShell().isDisposed()){
					forwardDialog.getShell().setActive();
				} else {
					forwardDialog = new TelephonyInviteDialog(getCallWindow().getShell(),SWT.NONE,getCallWindow().getCallID(),Messages.forward_call);
					forwardDialog.setTransferCall(true);
					forwardDialog.open();
				}		
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		MenuItem item2 = new MenuItem(menu, SWT.CASCADE);
		item2.setText(Messages.transfer_to_number);
		item2.setEnabled(true);
		final Menu submenu = new Menu(item2);
		EndpointDescriptor endpoint = getCallWindow().getDeviceInUse();
		EndpointDescriptor prefEndpoint = endpoint;
		List endpoints = EndpointManager.getEndpoints();
		Iterator iter = endpoints.iterator();
		while(iter.hasNext()){
			endpoint = (EndpointDescriptor) iter.next();
			// Offers only telephones other than the device in use, and never voicemail devices.
			// When the window reports no device in use, every such telephone is offered.
			if(endpoint.isTelephone() && (prefEndpoint == null || !endpoint.getKey().equals(prefEndpoint.getKey()))
					&& !endpoint.isVoicemailDevice() ){
				addNumberMenuItem(submenu, endpoint);
			}
		}
		// The entry stays visible but disabled when no endpoint qualified, and it is also disabled
		// for video calls.
		if(submenu.getItemCount() == 0 || getCallWindow().isVideoCall()){
			item2.setEnabled(false);
		}
		item2.setMenu(submenu);
	}
	
	/**
	 * The target address carries the user's own display name and contact ID plus the chosen
	 * endpoint's address URI, so the call moves to another of the user's own devices. A failed
	 * transfer only prints the stack trace.
	 */
	public void addNumberMenuItem(Menu menu, final EndpointDescriptor endpoint){
		MenuItem numberItem = new MenuItem(menu, SWT.PUSH);
		numberItem.setText(EndpointManager.getEndpointMenuText(endpoint));
		numberItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				Address addr = CallFactory.getInstance().createAddress();
				Person p = PeopleUtil.getPerson(CommunityAdapter.getMyUserID(), CommunityAdapter.getTelephonyCommunity().getId());
				addr.setParticipantName(p.getDisplayName());
				addr.setParticipantId(p.getContactId());
				addr.setAddressUri(endpoint.getAddressUri());
				try {
					TelephonyCallHandler.transferCall(getCallWindow().getCallID(), addr);
				} catch (TelephonyServiceException e) {
					e.printStackTrace();
				}		
			}
		});
	}

	/**
	 * Read by the transfer-to-person listener through the action instance registered in the call
	 * window's toolbar.
	 */
	public TelephonyInviteDialog getForwardDialog() {
		return forwardDialog;
	}
}
