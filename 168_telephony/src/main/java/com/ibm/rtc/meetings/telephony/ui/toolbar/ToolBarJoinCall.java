package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.Activator;
import com.ibm.rtc.meetings.telephony.ui.JSONUtil;
import com.ibm.rtc.meetings.telephony.ui.dialogs.CallInformation;
import com.ibm.rtc.meetings.telephony.ui.dialogs.ConferenceCallMe;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Drop-down join action for the meeting AV shelf. It builds the join items and the room check
 * items (video, lecture style, auto-mute) each time its menu opens.
 */
public class ToolBarJoinCall extends MenuEnabledCallAction {
	
	static final Logger _logger = Logger.getLogger(ToolBarJoinCall.class.getPackage().getName());
	
	MenuItem joinMenuItem;
	
	MenuItem autoMuteItem;
	MenuItem sep;
	MenuItem makeVideoItem;
	MenuItem makeLectureStyleMeetingItem;
	
	boolean isModerator;
	boolean includeVideoItem;
	boolean isVideoItemChecked;
	boolean autoMuted;
	boolean isLectureStyleChecked;
	
	AVController avController = null;
	
	/**
	 * Read once when the action is created, so a later change needs a new instance.
	 */
	boolean joinAsAudioEnabled = TelephonyUIPlugin.isJoinAsAudioEnabled();
	
	public String getToolTipText()
	{
		String result = Messages.join_call;
		
		// Only the meeting toolbar reports the call limit
		AVController avc = null;
		if( getControl() != null && isMeetingToolbar() ) {
			avc = ((AVControlShelf) getControl()).getController();
		}

		// Return tooltip of call limit
		if( avc != null ) {
			
			int limit = avc.getParticipantLimit();
			
			// Integer.MAX_VALUE means no limit and keeps the plain join text. For a limit of 50
			// the tooltip is bound with 50, plus the provider name when the provider is external.
			if( limit != Integer.MAX_VALUE ) {
				
				String conferencingId = avc.getConferencingId();
				String spName = JSONUtil.getSPName(conferencingId);
					
				if( JSONUtil.isInternalProviderId(conferencingId) )
				{
					result = NLS.bind( Messages.tooltip_mod, limit );
				}
				else
				{
					result = NLS.bind( Messages.tooltip_mod_external, spName, limit);
				}
				
			}
			
		}
		
		// Message strings may carry a mnemonic marker, which is stripped for the tooltip.
		return SwtUtils.removeMnemonic(result);
	}
	
	public boolean isEnabled()
	{
		// This action is only for use on meeting space toolbar
		// Check for the meeting controller on the shelf. If not
		// enabled then do likewise for this.
		if( !isMeetingToolbar() ) {
			return false;
		}
					
		if( getControl() == null ) {
			return false;
		}
		
		// The cast relies on isMeetingToolbar having matched this plugin's id.
		AVController avc=((AVControlShelf) getControl()).getController();
		// Non-moderators may only join once a call has been received
		return  ( avc != null && 
		          avc.isCallDisconnected() &&
		          avc.isMediaServerAvailable() && 
		          (! avc.isCallLocked() || avc.isModerator()) &&
		          (avc.isModerator() || avc.isIncomingCallReceived()));
	}
	
	public boolean isVisible()
	{
		
		if( getControl() == null || !(getControl() instanceof AVControlShelf ) ) {
			return false; 
		}
		
		boolean result = false; 
		
		// Use the MegaMenu 
		AVController avc=((AVControlShelf) getControl()).getController();
		// With "useMegaMenu" set, this action is never visible, whatever the call state.
		if( Activator.getDefault().getPreferenceStore().getBoolean("useMegaMenu") ) {
			// The mega menu provides these items instead
		}
		else if( ( avc != null && avc.isCallConnecting() ) || isEnabled() ) {
			
			// shelf is visible if:  
			// 1) shelf is enabled
			// 2) call is connecting (others joining)
			result = true;
		}
		return result; 
		
	}
	
	private Menu _menuDisplayed = null;
	public Menu getMenuDisplayed()
	{
		return _menuDisplayed;
	}

	/**
	 * Adds the join items to the drop-down menu.
	 */
	public void addMenuItems(Menu menu)
	{
		_menuDisplayed = menu;
		// Clears the reference once SWT disposes the menu, so getMenuDisplayed returns null
		// instead of a disposed widget.
		_menuDisplayed.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				_menuDisplayed=null;
			}
		});
		
		// Get the controller and return if no control available
		if( getControl() != null )
		{
			// Stored in the field because isRoomVideoAllowed reads the field, so it must be set
			// before addCheckBoxMenus runs.
			avController=((AVControlShelf) getControl()).getController();
			
			// Debug unexpected case when avController is null
			if( avController == null ) {
				return;
			}
			
			// Debug unexpected case when config info is unavailable
			String conferencingId = avController.getConferencingId();
			
			if( conferencingId == null ) {
				return;
			}
			
			if( _logger.isLoggable(Level.FINE) ) {
				
				// The placeholder indexes must match the order of the arguments passed to format
				// below.
				String FORMAT = "Adding join menu items: " +
					"provider={0} softphone={1} computerAudio={2} " +
					"externalAudio={3} telephony={4} " +
					"video={5} callIn={6}";
				
				boolean isSoftphone = avController.isSoftphoneSupported();
				boolean isComputerAudio = avController.isComputerAudioSupported();
				boolean isExternalAudio = JSONUtil.isExternalProviderId(conferencingId);				
				boolean isTelephony = avController.isTelephonySupported();
				boolean isVideo = avController.isVideoSupportedAndAllowed();
				boolean isCallIn = avController.isCallInfoProvided();
							
				String msg = MessageFormat.format(FORMAT, conferencingId, (Boolean) isSoftphone, 
						(Boolean) isComputerAudio, (Boolean) isExternalAudio, 
						(Boolean) isTelephony, (Boolean) isVideo, (Boolean) isCallIn );
				_logger.fine(msg);
			}
									
			// Menu is modal in that it won't be updated while 
			// displayed. So update the control state when creating
			// the menu.
			isModerator = avController.isModerator();
			
			// If provider supports computer (browser or desktop)
			if( avController.isSoftphoneSupported()  
				|| avController.isComputerAudioSupported() ) {
				if (joinAsAudioEnabled) {
					// Two menu items "Start/Join with computer audio", 
					// "Start/Join with computer video"
					addMenuItemJoinWithComputerWhenJoinAsAudioEnabled( menu, avController );
				}
				else {
					addMenuItemJoinWithComputer( menu, avController );
				}			
			}			
			// If provider supports telephony
			if( isJoinTelOrVideoDeviceRequired( avController ) ) {
				addMenuItemJoinWithTelephoneOrVideoDevice( menu, avController );
			}
			// If call in information is provided by provider
			if (avController.isCallInfoProvided()) {
				addMenuItemShowCallInInfo( menu, avController );			
			}
			
			addCheckBoxMenus(menu, avController);						
		}
	}
	
	/**
	 * True when the controller supports telephony or video.
	 */
	private boolean isJoinTelOrVideoDeviceRequired(AVController avC) {
		
		String conferencingData = avC.getConferencingData();
		JSONUtil.getProviderId(conferencingData);
		_logger.finer("external provider - adding tel or video device if needed");
		if (!avC.isTelephonySupported() && !avC.isVideoSupported())
			return false;
		return true;
	}
	
	private void addCheckBoxMenus(Menu menu, AVController avc){
		
		// Reset for each new menu. addMenuItemVideoSession always creates it, so the auto-mute
		// item shares that single separator.
		sep = null;
		autoMuted = isAutoMuted(avc);
		addMenuItemVideoSession(menu, avc);
			
		addMenuItemAutoMute(menu, avc);
	}
	
	private boolean addMenuItemVideoSession(Menu menu, final AVController avc){
		
		//don't add menu item if video is not enabled
	
		// only allow moderator to change setting of room level video 
		if(isModerator){
			// Moderators see the video item whenever the provider supports video and the
			// "disableVideo" preference is off. Other users see it only when video is also
			// allowed.
			includeVideoItem = isVideoSupported( avc );
		}
		else{
			includeVideoItem = isVideoSupportedAndAllowed( avc );
		}
		if (sep == null)
			sep = new MenuItem(menu, SWT.SEPARATOR);
		if(includeVideoItem ){

			makeVideoItem = new MenuItem(menu, SWT.CHECK);
			if(isModerator) {
				makeVideoItem.setText(Messages.make_video_check_item_mod);
			} else {
				makeVideoItem.setText(Messages.make_video_check_item);
			}

			// The check state is reread from the room setting each time the menu is built, and the
			// controller is set to match.
			isVideoItemChecked = getVideoItemSelection();
			makeVideoItem.setSelection(isVideoItemChecked);
			setEnableDisable(makeVideoItem, avc);

			// update ave controller
			avc.setIncludeVideoOption( isVideoItemChecked );

			makeVideoItem.addSelectionListener(new SelectionAdapter() {
				/**
				 * Sent when selection occurs in the control.
				 *
				 * @param e an event containing information about the selection
				 */
				public void widgetSelected(SelectionEvent e) {

					isVideoItemChecked = makeVideoItem.getSelection();

					// update ave controller
					avc.setIncludeVideoOption( isVideoItemChecked );
					updateSpaceDetails( avc );
					ToolBarJoinCall.this.run();

				}
			});
		}
		// Added for every user, whether or not the video item is shown.
		makeLectureStyleMeetingItem = new MenuItem(menu, SWT.CHECK);
		
		if(isModerator) {
			makeLectureStyleMeetingItem.setText(Messages.avshelf_label_menu_label_moderator_lecture_style);
		} else {
			makeLectureStyleMeetingItem.setText(Messages.avshelf_label_menu_label_participant_lecture_style);
		}
		makeLectureStyleMeetingItem.setSelection(isLectureStyleMeeting(avc));
		// Mute lock follows lecture style only for non-moderators here. Moderators are never
		// locked by this step.
		if(!isModerator){
			avc.setMuteLock(isLectureStyleMeeting(avc));
		}
		isLectureStyleChecked = isLectureStyleMeeting(avc);
		
		// Auto-mute is on when either lecture style or the stored auto-mute flag is on.
		avc.setAutoMute(isLectureStyleMeeting(avc) || isAutoMuted(avc));
		avc.setLectureStyleMeeting(isLectureStyleMeeting(avc));
		
			
		setEnableDisable(makeLectureStyleMeetingItem, avc);
		
		makeLectureStyleMeetingItem.addSelectionListener(new SelectionAdapter() {
			/**
			 * Sent when selection occurs in the control.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				
				isLectureStyleChecked = makeLectureStyleMeetingItem.getSelection();
				// update ave controller
				avc.setLectureStyleMeeting(isLectureStyleChecked);					
					
				updateSpaceDetails( avc );
				ToolBarJoinCall.this.run();
			}
		});
		
		return true;
	}

	
	/**
	 * A true flag is returned at once. Otherwise the technologies are set on the controller and
	 * the flag is read again.
	 */
	private boolean isVideoSupportedAndAllowed(AVController avc){
		// if isVideoSupportedAndAllowed is set then return it
		if ( avc.isVideoSupportedAndAllowed() ) {
			return  avc.isVideoSupportedAndAllowed();
		}
		// Set the technologies and get isVideoSupportedAndAllowed value
		avc.setSupportedTechnologies();
		return  avc.isVideoSupportedAndAllowed();
	}
	
	private void setEnableDisable( MenuItem mItem, AVController avc )
	{
		// Moderators can change these settings only while the controller holds no call object.
		// Once a call exists the items stay disabled.
		if(isModerator) {
			if (avc.getCall() != null)
				//disable if call is active. Enable if call is not active
				mItem.setEnabled(false);
			else
				mItem.setEnabled(true);
		} else {
			// Always disabled for non-moderators
			mItem.setEnabled(false);				
		} 	
	}
	
	
	private boolean getVideoItemSelection(){
		
		// get the current room level video allowed settings
		return isRoomVideoAllowed();
	}
	
	private boolean isRoomVideoAllowed(){
		
		return (avController.getSession().isRoomVideoAllowed());
		
	}

	

	
	private boolean addMenuItemAutoMute( Menu menu, final AVController avc ) 
	{			
		String providerId = JSONUtil.isAutoMuteSupportedByProvider( avc.getConferencingData(), avc.getLocalParticipantCommunityId() );
		// Boolean.valueOf returns the shared Boolean.FALSE instance for any case of "false", so
		// this identity test holds only for that text. A null id, or any other value, goes on to
		// add the item.
		if( providerId != null && Boolean.FALSE == Boolean.valueOf( providerId )) {
			return false;
		}
				
		autoMuted = isAutoMuted(avc);

		// Show auto-mute item if moderator or if already enabled
		if ( !autoMuted && !isModerator ) {
			return false;
		}
		
		if (sep == null)
			sep = new MenuItem(menu, SWT.SEPARATOR);

		autoMuteItem = new MenuItem(menu, SWT.CHECK);
		autoMuteItem.setText(getAutoMuteText(providerId));
		// Lecture style forces the item checked and disabled, because lecture style always implies
		// auto-mute.
		autoMuteItem.setSelection(autoMuted || isLectureStyleMeeting(avc));
		autoMuteItem.setEnabled( isModerator && !isLectureStyleMeeting(avc));
		avc.setAutoMute( isLectureStyleMeeting(avc) || isAutoMuted(avc) );

		autoMuteItem.addSelectionListener(new SelectionAdapter() {
			/**
			 * Sent when selection occurs in the control.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				autoMuted  = autoMuteItem.getSelection();
				avc.setAutoMute( autoMuted );
				updateSpaceDetails( avc );
				ToolBarJoinCall.this.run();
			}
		});
				
		return true;
		
	}
	
	private String getAutoMuteText(String name) {
		
		if ( isModerator ) {
			return Messages.auto_mute_check_item_mod;
		} else {
			return Messages.auto_mute_check_item;
		}
		
	}
	
	private boolean isAutoMuted(AVController avc)
	{
		
		String cnfInfo = avc.getConferencingData();		
		return ( JSONUtil.getAutoMute( cnfInfo ) );
		
	}
	
	private boolean isLectureStyleMeeting(AVController avc)
	{
		
		avc.getConferencingData();		
		return avc.getSession().getOptimizeForLargeMeeting();
		
	}
	
	/**
	 * @return true if and only if this action is contributed to
	 * 		   the Sametime Meeting Space toolbar
	 */
	private boolean isMeetingToolbar()
	{
		if( getControl() != null ) {
			// Ensure that the control belongs to this plugin
			return getControl().getPluginId().equals( Activator.getDefault().getId() ); 	
		}
		return false;
		
	}
	
	private boolean isVideoSupported(AVController avC){
		
		if( Activator.getDefault().getPreferenceStore().getBoolean( "disableVideo" ) ) {
			return false; 
		}
			
		return (avC.isVideoSupported());
		
	}
	

	private void addMenuItemJoinWithComputer(Menu menu, final  AVController favc) {		
		MenuItem computerMenuItem = new MenuItem(menu, SWT.NONE);
		
		if( favc.getCall() != null && favc.getCall().isActive() ) {
			computerMenuItem.setText(Messages.menu_join_with_computer_no_video);
		}
		else {
			computerMenuItem.setText(Messages.menu_start_with_computer_no_video);
		}
		
		computerMenuItem.addSelectionListener( new SelectionAdapter() {
			
			/**
			 * Sent when selection occurs in the control.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				if( favc != null ) {
					// End user did not provide manual phone number
					favc.setManualPhoneNumber( null );
					// Prefers the computer endpoint's key. The key is null when no computer
					// endpoint exists.
					if( EndpointManager.getComputerEndpoint() != null ) {
						favc.setEndpointKeyToUse( EndpointManager.getComputerEndpoint().getKey() );
					}
					else {
						favc.setEndpointKeyToUse( null );
					}
					
					// Add video if requested
					if( makeVideoItem != null && !makeVideoItem.isDisposed() && makeVideoItem.getSelection() ) {
						if( _logger.isLoggable(Level.FINE) ) {
							_logger.fine("Startng  meeting video call with : " + favc.getEndpointKeyToUse() );
						}
						favc.startVideoCall();
					}
					else {
						if( _logger.isLoggable(Level.FINE) ) {
							_logger.fine("Starting meeting call with : " + favc.getEndpointKeyToUse() );
						}
						favc.startCall();
					}
				}				
			}
		});
				
	}
	
	private void addMenuItemJoinWithTelephoneOrVideoDevice(Menu menu, AVController avC) {
		
		final AVController favc = avC;
		String providerId = JSONUtil.getProviderId(favc.getSession().getConferencingInfo());
		ServiceProvider sp = ServiceProviderUtil
				.getServiceProvider(providerId, ServiceProviderUtil
						.getServiceProviderCommunityId(providerId, new Person[] {favc
								.getLocalParticipant().getSametimePersonObject()}));
		
		// The item is added only when the provider config holds
		// "TelephoneConferenceEnabledInternal" and it parses as true (any case).
		if (sp == null  ||  sp.getConfigurationProperties() == null
						|| sp.getConfigurationProperties().getProperty("TelephoneConferenceEnabledInternal") == null
						|| !Boolean.parseBoolean(sp.getConfigurationProperties().getProperty("TelephoneConferenceEnabledInternal")) )
			return;
		
		final ServiceProvider provider = sp;		
		joinMenuItem = new MenuItem(menu, SWT.NONE);
		if( avC.getCall() != null && avC.getCall().isActive() ) {
			joinMenuItem.setText(Messages.menu_join_with_telephone_or_video_device);
		}
		else {
			joinMenuItem.setText(Messages.menu_start_with_telephone_or_video_device);
		}
		
		joinMenuItem.addSelectionListener( new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				
				if( _logger.isLoggable(Level.FINE) ) {
					_logger.fine("Joining meeting call with " + 
																	"Telephone or Video Device" );
				}
				
				if( favc == null  ) {
					if( _logger.isLoggable(Level.FINE) ) {
						_logger.fine("Joining meeting call failed, AVController is null" );
					}
					return;
				}
				
				// Cleared first so a number or endpoint from an earlier join is not reused.
				favc.setManualPhoneNumber( null );
				favc.setEndpointKeyToUse( null );
		
				// 1) If there are endpoints then let the user pick one to be called on
				// 2) Otherwise offer to add a preferred number, or show the
				//    call-in information if preferred numbers can't be changed
				final int number_of_endpoints = ConferenceCallMe.getEndpointList(favc).size();
				
				if (number_of_endpoints > 0) {
					Shell shell = Display.getDefault().getActiveShell();
					// present dialog with calling options (e.g. like web conferencing start/join 
					// using phone call me feature)
					new ConferenceCallMe( shell, favc ).open();
				} else {
					if (CommunityAdapter.isAllowPreferredNumberChanges()) {
						String text;
						
						if (provider.isTelUriSupported()) {
							text = Messages.room_joincall_addprefnum_dlg_body_tel;
						} else {
							text = Messages.room_joincall_addprefnum_dlg_body_video;
						}
						
						boolean answer = MessageDialog.openQuestion(
								Display.getCurrent().getActiveShell(),
								Messages.room_joincall_addprefnum_dlg_title,
								text);
						if (answer) {
							WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage","ADD_MODE");
						}
					} else {
						String text;
						String callInInfo = JSONUtil.getCallInInfoText(favc.getConferencingData());
						
						// The call-in text is appended on its own line only when it is non-empty.
						if (callInInfo != null && callInInfo.length() > 0) {
							StringBuilder sb = new StringBuilder(Messages.room_joincall_noprefnumallow_dlg_body)
								.append('\n')
								.append(NLS.bind(Messages.room_joincall_noprefnumallow_dlg_body_extra,
										new StringBuilder().append('\n').append(callInInfo).toString()));
							text = sb.toString();
						} else {
							text = Messages.room_joincall_noprefnumallow_dlg_body;
						}
						
						MessageDialog.openError(Display.getCurrent().getActiveShell(),
								Messages.room_joincall_noprefnumallow_dlg_title,
								text);
					}						
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing by default
			}
			
	    });
			
	}

	private void addMenuItemShowCallInInfo(Menu menu, AVController avC) {
		
		final AVController favc = avC;
		MenuItem callInMenuItem = new MenuItem(menu, SWT.NONE);
		
		callInMenuItem.setText(Messages.menu_show_call_in_info);
		
		callInMenuItem.addSelectionListener( new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				
				if( favc != null  ) {
					favc.setManualPhoneNumber( null );
					favc.setEndpointKeyToUse( null );
						
					Shell shell = Display.getDefault().getActiveShell();
					new CallInformation(shell, favc).open();										
				}
												
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing by default
			}
			
	    });
			
	}
	
	/**
	 * Collects only the room settings the user changed, sends them in one editSpaceDetails call,
	 * and syncs the controller for moderators.
	 */
	private void updateSpaceDetails( AVController avc ) {
		
		Session session = avc.getSession();
		Map details = new LinkedHashMap(1);
		
		// Compared with the room setting so an unchanged checkbox sends no allowsVideo entry.
		if( includeVideoItem && avc.getSession().isRoomVideoAllowed() != isVideoItemChecked ) {
			details.put( "allowsVideo", String.valueOf( isVideoItemChecked ) );
		}
		
		// Get the current cnf string and change part of it
		// for auto mute value
		String cnfInfo = null;
		String autoMuteCnf = null;
		// Sends a new conferencing string only when the checkbox differs from what the stored data
		// says, e.g. stored false and checked true.
		if( isAutoMuted(avc) != autoMuted ) {
			cnfInfo = avc.getConferencingData();
			autoMuteCnf = JSONUtil.setAutoMute( cnfInfo, autoMuted );
			
			details.put( "conferencingInfo", String.valueOf( autoMuteCnf ) );
		}
		
		// Changing lecture style data of a space will change a number of other
		// configurations:
		// 1. set auto mute to 'on' if enabling lecture style
		// 2. set mute lock to 'on/off' (depending on lecture style value)
		
		if( isLectureStyleMeeting(avc) != isLectureStyleChecked ) {
			if(autoMuteCnf == null) {
				cnfInfo = avc.getConferencingData();				
			} else {
				cnfInfo = autoMuteCnf;
			}
			cnfInfo = JSONUtil.setLectureStyle( cnfInfo, isLectureStyleChecked );
			
			if(isLectureStyleChecked) {
				cnfInfo = JSONUtil.setAutoMute(cnfInfo, isLectureStyleChecked);				
			}
			
			cnfInfo = JSONUtil.setLockMute(cnfInfo, isLectureStyleChecked);
			
			details.put( "largeMeetings", String.valueOf(isLectureStyleChecked) );
			
			// Send notification to lecture style listener
			session.getNotificationCenter().notify(
					this, 
					"notification.largeMeetingsRequest", 
					Boolean.valueOf(isLectureStyleChecked));
			
			details.put( "conferencingInfo", String.valueOf( cnfInfo ) );			
		}
		
		// Update settings in av controller
		if( isModerator ) {
			avc.setAutoMute( isLectureStyleChecked || autoMuted );
			avc.setMuteLock( isLectureStyleChecked );
			avc.setLectureStyleMeeting( isLectureStyleChecked );
		}

		// An empty map skips both the edit and the wait.
		if( !details.isEmpty() ) {
			session.editSpaceDetails(details);
			// Wait briefly so the space details can be applied
				try {
					// Blocks the calling thread for 1500 ms after the edit is sent. The check-item
					// listeners call run() only after this returns, so a join they trigger starts
					// at least that long after the click.
					Thread.currentThread().sleep(1500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Variant used when join-as-audio is enabled. Audio and video joins are separate items, and
	 * each sets the controller's join-as-audio mode.
	 */
	private void addMenuItemJoinWithComputerWhenJoinAsAudioEnabled(Menu menu, AVController avC) {
		
		MenuItem audioMenuItem = null;
		MenuItem videoMenuItem_ = null;
		boolean isVideoSupportedAndAllowed = isVideoSupportedAndAllowed(avC);
		
		// With an active call there is a join-with-audio item, plus join-with-video when video is
		// allowed. Without an active call only one start item exists, held in videoMenuItem_, and
		// there is no audio item.
		if( avC.getCall() != null && avC.getCall().isActive() ) {
			audioMenuItem = new MenuItem(menu, SWT.NONE);
			audioMenuItem.setText(Messages.menu_join_with_computer_as_audio);
			
			if (isVideoSupportedAndAllowed) {
				videoMenuItem_ = new MenuItem(menu, SWT.NONE);
				videoMenuItem_.setText(Messages.menu_join_with_computer_as_video);
			}
		}
		else {
			videoMenuItem_ = new MenuItem(menu, SWT.NONE);
			videoMenuItem_.setText(Messages.menu_start_with_computer_no_video);
		}
		
		final AVController favc = avC;
		
		// Display start meeting with video option for moderator or if moderator enabled
		// webinar and video
		if( (isModerator || isVideoSupportedAndAllowed) && videoMenuItem_ != null ) {
			
			videoMenuItem_.addSelectionListener( new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					if( favc != null ) {
						// End user did not provide manual phone number
						favc.setManualPhoneNumber( null );
						if( EndpointManager.getComputerEndpoint() != null ) {
							favc.setEndpointKeyToUse( EndpointManager.getComputerEndpoint().getKey() );
						}
						else {
							favc.setEndpointKeyToUse( null );
						}
						
						// Add video if requested
						if( makeVideoItem != null && !makeVideoItem.isDisposed() && makeVideoItem.getSelection() ) {
							if( _logger.isLoggable(Level.FINE) ) {
								_logger.fine("Startng  meeting video call with : " + favc.getEndpointKeyToUse() );
							}
							// The video path sets join-as-audio to false and the audio path sets
							// it to true. The plain startCall below leaves the mode as last set on
							// the controller.
							favc.setCallJoinAsAudio(false);
							favc.startVideoCall();
						}
						else {
							if( _logger.isLoggable(Level.FINE) ) {
								_logger.fine("Starting meeting call with : " + favc.getEndpointKeyToUse() );
							}
							favc.startCall();
						}
					}				
				}
			});
		}
		
		// Display join meeting with audio or start meeting with audio
		if( audioMenuItem != null ) {
			audioMenuItem.addSelectionListener( new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					if( favc != null ) {
						// End user did not provide manual phone number
						favc.setManualPhoneNumber( null );
						if (EndpointManager.getComputerEndpoint() != null) {
							favc.setEndpointKeyToUse( EndpointManager.getComputerEndpoint().getKey() );
						}
						else {
							favc.setEndpointKeyToUse( null );
						}
						// Sets mode and end point
						favc.setCallJoinAsAudio(true);
						favc.startCall();
					}
				}
			});
		}
	}
}
