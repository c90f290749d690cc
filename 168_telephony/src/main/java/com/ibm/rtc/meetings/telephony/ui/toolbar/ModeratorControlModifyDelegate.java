/*
 * Adjusts a meeting call menu and decides when moderator controls are enabled. addMenuItems
 * removes the end-call-for-everyone item. It then adds a dial-out item, which opens a DialOut
 * dialog, but only when the controller's conferencing data permits dialing out. isEnabled
 * requires, in order, a control, a call with an id, a connected local participant, an active call,
 * and a connected controller held by a moderator whose call is not paused. Both methods cast the
 * action's control to AVControlShelf.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionModifyDelegate;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.JSONUtil;
import com.ibm.rtc.meetings.telephony.ui.dialogs.DialOut;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Used for menu action.
 */
public class ModeratorControlModifyDelegate extends CallActionModifyDelegate {
	/**
	 * This logger is package-private and named after the package.
	 */
	static final Logger _logger = Logger.getLogger(ModeratorControlModifyDelegate.class.getPackage().getName());

	@Override
	public void addMenuItems (CallAction action, Menu menu) {
		// Without a control there is no shelf to get a controller from, so the menu is left
		// untouched.
		if (action.getControl() == null) {
			return;
		}

		MenuItem items[] = menu.getItems();
		for (int i=0; i<items.length; i++) {
			// Items are matched by their displayed label, and only the first match is removed.
			if (items[i].getText().equals(Messages.menu_end_call_for_everyone)) {
				items[i].dispose();
				break;
			}
		}
		
		// A control that is not an AVControlShelf throws ClassCastException here.
		final AVController avController = ((AVControlShelf)action.getControl()).getController();
		if (avController != null) {
			String conferencingData = avController.getConferencingData();
			// Returning here leaves the end-call item already removed, but adds no dial-out item.
			if (conferencingData == null || conferencingData.length() == 0 || !isDialOutAllowed(avController, conferencingData)) {
					return;
			} 
		} else {
			return;
		}
		
		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.menu_dial_out);
		
		item.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Display display =  Display.getDefault();
				Shell shell = display.getActiveShell();
				DialOut dialog = new DialOut(shell, avController);
				dialog.open();
			}
		});
		
		// On a locked call, the dial-out item still appears but is greyed out.
		if (action.getCall() != null && action.getCall().isLocked()) {
			item.setEnabled(false);
		}
	}
	
	/**
	 * Dial-out is always allowed for an external provider. Otherwise the provider is looked up by
	 * its id and the local person's community. It is allowed only when
	 * TelephoneConferenceEnabledInternal parses as true: "TRUE" yields true, while "yes" or a
	 * missing property yields false.
	 */
	private boolean isDialOutAllowed(AVController avController, String conferencingData) {
		if (JSONUtil.isExternalProvider(conferencingData)) {
			return true;
		} 
		
		// person object of the local participant
		Person person = avController.getLocalParticipant().getSametimePersonObject();
		
		// get community ID
		String providerId = JSONUtil.getProviderId(conferencingData);
		String communityId = ServiceProviderUtil.getServiceProviderCommunityId(providerId, new Person[] {person});
		ServiceProvider provider = ServiceProviderUtil.getServiceProvider(providerId, communityId); 
					
		
		if (provider != null && provider.getConfigurationProperties() != null) 
		{		
			if (provider.getConfigurationProperties().getProperty("TelephoneConferenceEnabledInternal") != null) {
				boolean allowed = Boolean.parseBoolean(provider.getConfigurationProperties().getProperty("TelephoneConferenceEnabledInternal"));
				
				if (allowed) {
					return true;
				}
			}		
		} 
		
		return false;
	}
	
	@Override
	public boolean isEnabled(CallAction action) {
		if (action.getControl() == null) {
			return false;
		}
		
		Call call = action.getCall();
		if (call == null) {
			return false;
		}
		
		if (call.getId() == null) {
			return false;
		}
		
		try {
			// If getLocalParticipant throws, the exception is logged and the checks below still
			// run.
			Participant participant = call.getLocalParticipant(); 
			if (participant == null) {
				return false;
			}
			else {
				if (!"connected".equals(participant.getStatus().getStatus())) {
					return false;
				}
			}
		} catch (TelephonyServiceException e1) {
			_logger.log(Level.SEVERE, e1.getMessage(), e1);
		} 
		
		if (!call.isActive()) {
			return false;
		}
		
		AVControlShelf shelf = (AVControlShelf) action.getControl();
		AVController avController = shelf.getController();
		// Only a moderator whose controller reports the call as connected can get true.
		if (avController != null && avController.isCallConnected() && avController.isModerator()) {
			
			try {
				// A failure while reading pause state disables the action instead of leaving it
				// enabled.
				if (call.isPaused() || call.getLocalParticipant().isPaused()){
					return false;
				}
			} catch (TelephonyServiceException e) {
				if(_logger.isLoggable(Level.SEVERE)){
					_logger.log(Level.SEVERE, e.getMessage(), e);
				}
				return false;
			}
			return true;
		}
		
		return false;
	}
}
