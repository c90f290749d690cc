/*
 * A meetings toolbar action that, when run, opens a MegaDialog menu for joining the meeting call.
 * The dialog lists device choices in column 1, then an optional call-in info item and an optional
 * new-device item. Dial-out meetings also get extension call options in column 2. The AVController
 * is looked up once from the AVControlShelf control and cached in a field, which the menu builders
 * read. When the control's shell is disposed, the meeting state's space details are refreshed.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.widgets.MegaDialog;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.Activator;
import com.ibm.rtc.meetings.telephony.ui.JSONUtil;
import com.ibm.rtc.meetings.telephony.ui.call.ui.actions.DeviceAction;
import com.ibm.rtc.meetings.telephony.ui.call.ui.actions.MeetingCallOption;
import com.ibm.rtc.meetings.telephony.ui.call.ui.actions.MeetingCallOptionDescriptor;
import com.ibm.rtc.meetings.telephony.ui.dialogs.CallInformation;
import com.ibm.rtc.meetings.telephony.ui.dialogs.ConferenceCallMe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ToolBarJoinCallNew extends CallAction {

	/**
	 * Filled lazily by getController; addDevices and getAction read this field directly, so
	 * getController must have run first, as run() ensures.
	 */
	private AVController avController;
	/**
	 * Replaced with a new dialog on every run().
	 */
	private MegaDialog megaDlg;

	// Whether to use the mega-menu.
	private boolean useMegaMenu = Activator.getDefault().getPreferenceStore().getBoolean("useMegaMenu"); //$NON-NLS-1$

	/**
	 * Indent passed to addIndentedOption so that child options sit under their parent in the
	 * options column.
	 */
	static final int DEFAULT_INDENT = 10;
	/**
	 * Preference page id opened in add mode when the user agrees to add a preferred number from
	 * the new-device item.
	 */
	static final String PREF_NUM_PAGE = "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage"; //$NON-NLS-1$
	static final Logger _logger = Logger.getLogger(ToolBarJoinCallNew.class.getPackage().getName());
	
	/**
	 * Optional anchor for the menu; when set, the menu opens just below it instead of below the
	 * tool item.
	 */
	Control _parentControl;
	
	/**
	 * Returns the plain join text unless the controller reports a bounded participant limit. For
	 * example, a limit of 50 with an internal provider binds 50 into tooltip_mod; an external
	 * provider also binds its nickname. The mnemonic is stripped either way.
	 */
	@Override
	public String getToolTipText() {

		String tooltip = Messages.join_call;
		AVController avController = getController();

		if (avController != null) {
			int limit = avController.getParticipantLimit();
			// Integer.MAX_VALUE means no limit, so the default text is kept.
			if (limit != Integer.MAX_VALUE) {
				String providerId = avController.getConferencingId();
				String providerNickname = JSONUtil.getSPName(providerId);
				// Internal providers get the plain limit message, others also name the provider.
				if (JSONUtil.isInternalProviderId(providerId)) {
					tooltip = NLS.bind(Messages.tooltip_mod, limit);
				} else {
					tooltip = NLS.bind(Messages.tooltip_mod_external, providerNickname, limit);
				}
			}
		}
		return SwtUtils.removeMnemonic(tooltip);
		
	}

	public ToolBarJoinCallNew(){
		// Load the toolbar theme stylesheet
		TelephonyUtil.initializeThemesCSS("themes/callWindowToolbar.css", TelephonyUIPlugin.getDefault().getBundle()); //$NON-NLS-1$
	}

	
	/**
	 * Enabled only on this plugin's own meeting toolbar, with a control present, no current call,
	 * an available media server and an unlocked call.
	 */
	@Override
	public boolean isEnabled() {
		if (!isMeetingToolbar()) {
			return false;
		}
		if (getControl() == null) {
			return false;
		}
		AVController avController = getController();
		if (avController == null || !avController.isCallDisconnected()
									|| !avController.isMediaServerAvailable()
									|| avController.isCallLocked()) {
			// Any of these conditions blocks joining, including a missing controller.
			return false;
		}		
		// Non-moderators without an incoming call may only join dial-in meetings.
		if (!avController.isModerator() 
			&& !avController.isIncomingCallReceived() 
			&& (avController.isDialout() || !avController.isDialin())) {
			return false;
		}
		return true;
	}

	/**
	 * Hidden entirely unless the mega-menu preference is on. The connecting check keeps the item
	 * shown while a join is in progress, even when isEnabled may be false.
	 */
	@Override
	public boolean isVisible() {
		// Only shown when the mega-menu preference is set
		if (!useMegaMenu) {
			return false;
		}
		AVController avController = getController();
		if (avController == null) {
			return false;
		}
		return avController.isCallConnecting() || isEnabled();
	}	
	
	
	/**
	 * Needs both a controller and a conferencing id before building the menu; if either is null,
	 * nothing happens.
	 */
	@Override
	public void run() {
		final AVController avController = getController();
		if (avController == null) {
			return;
		}
		String providerId = avController.getConferencingId();
		if (providerId == null) {
			return;
		}
		
		// The guard avoids querying six controller flags when fine logging is off.
		if (_logger.isLoggable(Level.FINE)) {
			boolean softphoneSupported = avController.isSoftphoneSupported();
			boolean computerAudioSupported = avController.isComputerAudioSupported();
			boolean omniParticipant = JSONUtil.isExternalProviderId(providerId);
			boolean telephonyServiceSupported = avController.isTelephonySupported();
			boolean videoSupported = avController.isVideoSupportedAndAllowed();
			boolean callInfoProvided = avController.isCallInfoProvided();
			String logMsg = MessageFormat.format(
					"Adding join menu items: provider={0} softphone={1} computerAudio={2} externalAudio={3} telephony={4} video={5} callIn={6}", //$NON-NLS-1$
					providerId,
					softphoneSupported, 
					computerAudioSupported,
					omniParticipant,
					telephonyServiceSupported, 
					videoSupported,
					callInfoProvided);
			_logger.fine(logMsg);
		}
		
		createMegaDialog();
		
		// A new listener is added on every run, so each one refreshes space details when the shell
		// goes away.
		getControlShell().getShell().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				avController.getMeetingState().updateSpaceDetails(avController);
			}
		});
	}

	/**
	 *  Get the controller of this action's control.
	 *  
	 * @return A controller or null if it could not be found.
	 */
	private AVController getController() {
		// A null result is not cached, so a later call retries the lookup once the control is an
		// AVControlShelf.
		if (avController == null) {
			ICallActionControl control = getControl();
			if (control != null && (control instanceof AVControlShelf)) {
				avController = ((AVControlShelf) control).getController();
			}
		}
		return avController;
	}

	/**
	 * Dial-in meetings get a single join column. Other meetings get a second options column, which
	 * addExtensions fills for dial-out. Items are added before the dialog is positioned and
	 * opened.
	 */
	private void createMegaDialog() {
		// Create the menu
		if (getController().isDialin()) {
			megaDlg = new MegaDialog(getControlShell(), 1,
					new String[] { Messages.mega_dialog_join_call_column_title });

		} else {
			megaDlg = new MegaDialog(getControlShell(), 2, new String[] {
					Messages.mega_dialog_join_call_column_title,
					Messages.mega_dialog_options_column_title });
		}
		addItems(megaDlg);

		// Generate the location
		Point buttonLoc = null;
		if (_parentControl != null) {
			// Place the mega menu below the parent control when one is set
			Rectangle bounds = _parentControl.getBounds();
			// Converts the control's bottom-left corner to display coordinates so the menu drops
			// directly beneath it.
			buttonLoc = _parentControl.toDisplay(0, bounds.height);
		} else {
			Rectangle bounds = getToolItemBounds();
			// Uses the bottom edge of the tool item's bounds as the menu's top.
			buttonLoc = new Point(bounds.x, bounds.y + bounds.height);
		}
		megaDlg.setLocation(buttonLoc.x, buttonLoc.y);
		megaDlg.open();

	}

	public void setParentControl(Control parentControl) {
		this._parentControl = parentControl;
	}
	
	/**
	 * Column-2 options are added only for dial-out meetings.
	 */
	private void addItems(MegaDialog megaDlg) {		
		addDevices(megaDlg);
		if (getController().isDialout()) {
			addExtensions(megaDlg);
		}
	}
	
	/**
	 * Each endpoint accepted by isValidEndpoint becomes a DeviceAction in column 1, carrying the
	 * meeting state under the "state" key. The call-in info item follows. The new-device item
	 * comes last unless the computer is the only valid device. For example, [computer] hides it,
	 * [computer, phone] shows it, and an empty list shows it.
	 */
	private void addDevices(MegaDialog megaDlg) {
		List<EndpointDescriptor> endpoints = EndpointManager.getEndpointsToDisplay();

		List<EndpointDescriptor> validEndpoints = new ArrayList<EndpointDescriptor>();
		// Loop through the endpoints
		for (EndpointDescriptor endpoint : endpoints) {
			// Create the action 
			if (isValidEndpoint(endpoint)) {
				validEndpoints.add(endpoint);
				DeviceAction action = new DeviceAction(endpoint, avController); 
				action.setToolTipText(NLS.bind(Messages.mega_dialog_device_tooltip, endpoint.getLabel())); 
				action.setData("state", avController.getMeetingState()); //$NON-NLS-1$
				megaDlg.addItem(1, action);
			}
		}
		
		addCallInInfo(megaDlg);
		
		// The size check runs first, so get(0) is never called on an empty list.
		Boolean onlyComputer =  (validEndpoints.size() == 1) && validEndpoints.get(0).isComputer();
		// Skip the new-device item when the computer is the only device
		if (!onlyComputer) {
			addNewDevice(megaDlg);
		}
		
	}
	
	/**
	 * Adds nothing when the controller has no call-in information. Otherwise it adds a separator
	 * and an item that clears the manual phone number and endpoint key, then opens the
	 * CallInformation dialog.
	 */
	private void addCallInInfo(MegaDialog megaDlg) {
		final AVController avController = getController();
		if (!avController.isCallInfoProvided()) {
			return;
		}
		
		Action item = new Action() {
			@Override
			public String getText() {
				return Messages.menu_show_call_in_info;
			}
			
			@Override
			public void run() {
				avController.setManualPhoneNumber(null);
				avController.setEndpointKeyToUse(null);
				final CallInformation callInfoDialog = new CallInformation(Display.getDefault().getActiveShell(), avController);
				
				callInfoDialog.open();
			}
		};
		
		megaDlg.addSeparator(1);
		megaDlg.addItem(1, item);
	}
	
	/**
	 * If the community allows preferred-number changes, a yes/no question is shown. The body
	 * depends on whether the provider supports tel URIs, and a yes opens the preferred-numbers
	 * page in ADD_MODE. If changes are not allowed, an error dialog is shown instead.
	 */
	private void addNewDevice(MegaDialog megaDlg) {
		final AVController avController = getController();
		Action item = new Action() {
			@Override
			public String getText() {
				return Messages.mega_dialog_new_action;
			}

			@Override
			public void run() {
				// If preferred number changes are allowed
				if (CommunityAdapter.isAllowPreferredNumberChanges()) {
					// Ask the user if they would like to add a preferred number
					String message = null;
					final ServiceProvider provider = getProvider();
					if (provider.isTelUriSupported()) {
						message = Messages.room_joincall_addprefnum_dlg_body_tel;
					} else {
						message = Messages.room_joincall_addprefnum_dlg_body_video;
					}

					// A throwaway shell parents the question and is disposed in finally, even if
					// the dialog throws.
					Shell dlgShell = new Shell(Display.getDefault());
					boolean addPrefNum;
					try {
						addPrefNum = MessageDialog.openQuestion(dlgShell, Messages.room_joincall_addprefnum_dlg_title, message);
					} finally {
						dlgShell.dispose();
					}
					if (addPrefNum) {
						// Enter preferences at the appropriate page and add 
						// mode
						WorkbenchAdapter.showPreferences(PREF_NUM_PAGE, "ADD_MODE"); //$NON-NLS-1$
					}
				} else {
					//  Get the call-in info. If found, show it in the message
					//  dialog.
					String message = Messages.room_joincall_noprefnumallow_dlg_body;
					String conferencingData = avController.getConferencingData();
					String callInInfo = JSONUtil.getCallInInfoText(conferencingData);
					// A null or empty call-in text leaves only the base message; otherwise the
					// text is appended on a new line.
					if (callInInfo != null && callInInfo.length() > 0) {
						message += "\n" +  //$NON-NLS-1$
								NLS.bind(Messages.room_joincall_noprefnumallow_dlg_body_extra, "\n" + callInInfo); //$NON-NLS-1$
					}					
					MessageDialog.openError(Display.getCurrent().getActiveShell(),
							Messages.room_joincall_noprefnumallow_dlg_title,
							message);

				}
			}
		};
		megaDlg.addSeparator(1);
		megaDlg.addItem(1, item);
	}

	/**
	 * Null endpoints are rejected. In dial-out meetings, the computer qualifies if softphone or
	 * computer audio is supported. Other devices qualify only when an external provider needs a
	 * tel or video device and ConferenceCallMe lists the endpoint. Non-dial-out meetings accept
	 * only telephones.
	 */
	private boolean isValidEndpoint(EndpointDescriptor endpoint) {
		if (endpoint == null) {
			return false;
		}
		AVController avController = getController();
		if (avController.isDialout()) {
			if (endpoint.isComputer()) {
				return (avController.isSoftphoneSupported() || avController.isComputerAudioSupported());
			} else {
				if (isJoinTelOrVideoDeviceRequired(avController)) {
					List<EndpointDescriptor> list = ConferenceCallMe.getEndpointList(avController);
					return list.contains(endpoint);
				} else {
					return false;
				}
			}
		} else {
			return endpoint.isTelephone();
		}
	}
	
	/**
	 * True only for external provider ids that support telephony or allowed video. The id here is
	 * read from the conferencing data, not from getConferencingId.
	 */
	private boolean isJoinTelOrVideoDeviceRequired(AVController avController) {
		boolean isRequired = false;
		String providerId = JSONUtil.getProviderId(avController.getConferencingData());
		boolean isOmniParticipant = JSONUtil.isExternalProviderId(providerId);
		if (isOmniParticipant) {
			_logger.finer("External provider - adding tel or video device if needed"); //$NON-NLS-1$
			if (avController.isTelephonySupported() || avController.isVideoSupportedAndAllowed()) {
				isRequired = true;
			}
		}
		return isRequired;
	}
	
	
	/**
	 * Each registered option is shown in column 2 if visible and top-level (no parent id). Its
	 * visible children are then added indented. An exception is logged as a warning and the loop
	 * moves on, so items already added for that option stay in the menu.
	 */
	private void addExtensions(MegaDialog megaDlg) {

		Map<String, MeetingCallOptionDescriptor> extensions = Activator.getDefault().getMeetingCallOptions();
		
		for (MeetingCallOptionDescriptor extension : extensions.values()) {

			MeetingCallOption parentAction = getAction(extension);

			try {
				if (parentAction.isVisible()) {
					if (extension.getParentId() == null) {
						megaDlg.addOption(2, parentAction);
					}
					
					// Add sub-options				
					List<MeetingCallOptionDescriptor> subOpts = extension.getChildOptions();
					
					for (MeetingCallOptionDescriptor subOpt : subOpts) {
						
						MeetingCallOption subAction = getAction(subOpt);
						if (subAction.isVisible()) {
							
							megaDlg.addIndentedOption(2, DEFAULT_INDENT, subAction);
							
						}					
					}
				}
			} catch (Exception e) {
				String msg = NLS.bind("Error adding meeting call option {0}", parentAction); //$NON-NLS-1$
				_logger.log(Level.WARNING, msg, e);
			}
		}

	}
	
	/**
	 * Binds the controller and recomputes enablement before callers check isVisible.
	 */
	private MeetingCallOption getAction(MeetingCallOptionDescriptor extension) {
		MeetingCallOption action = extension.getAction();
		action.setController(avController);
		action.doEnablement();
		return action;
	}	
	
	
	/**
	 * Compares the control's plugin id with this bundle's Activator id; without a control the
	 * result is false.
	 */
	private boolean isMeetingToolbar() {
		if (getControl() != null) {
			return getControl().getPluginId().equals(Activator.getDefault().getId()); 
		}
		return false;
	}

	
	/**
	 * Resolves the service provider from the session's conferencing info and the community of the
	 * local participant's person. It is used to choose the tel or video question text.
	 */
	private ServiceProvider getProvider() {
		final AVController controller = getController();
		String providerId = JSONUtil.getProviderId(controller.getSession().getConferencingInfo());
		Person caller = controller.getLocalParticipant().getSametimePersonObject();
		
		String providerCommunityId = ServiceProviderUtil.getServiceProviderCommunityId(providerId, new Person[]{caller});
		return ServiceProviderUtil.getServiceProvider(providerId, providerCommunityId);
	}
}
