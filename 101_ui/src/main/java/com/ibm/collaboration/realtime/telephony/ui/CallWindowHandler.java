package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * This class handles the opening and closing of a call window, it tracks the call windows via a hashtable
 */

public class CallWindowHandler {
	/**
	 * Windows are keyed by call ID. The shared dispose listener removes an entry once its shell is
	 * disposed.
	 */
	private static Hashtable					s_callWindows = new Hashtable();
	/**
	 * One listener serves every shell, and it finds the entry by comparing shells.
	 */
	private static CallWindowDisposeListener	s_listener = new CallWindowDisposeListener();
	final static String TELEPHONY_PREFS_ID = "com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage";
	private boolean _shellHasFocus;
	
	/**
	 * Open a call window from an incoming call event
	 * @param parentShell The parent shell reference
	 * @param incomingCall the event request
	 */

	public static void openCallWindow (	final Shell parentShell,	final IncomingCallEvent incomingCall ){	
		
		// The window is registered before it opens, so getCallWindow already finds it during
		// opening.
		CallWindow callWindow = new CallWindow(null,incomingCall);
		String callId = incomingCall.getCallId();
		
		s_callWindows.put(callId ,callWindow);
		// Only String entries are added. The entry matching the caller, ignoring case, is marked
		// as initiator, and both flags get the same value.
		if((incomingCall.isConferenceCall()) &&  (incomingCall.getConferenceParticipantIds()!= null) && (incomingCall.getConferenceParticipantIds().size() > 0 ))
		{
			String moderator =incomingCall.getParticipantId();
			for(int i =0 ; i <incomingCall.getConferenceParticipantIds().size(); i++){
				if(incomingCall.getConferenceParticipantIds().get(i) instanceof String )
				{
					String currentparticipant = (String)incomingCall.getConferenceParticipantIds().get(i);
					boolean isInitiator  = false;
					if(moderator .equalsIgnoreCase(currentparticipant)){ // If the current participant is the initiatior of the call 
						isInitiator = true;
					}
					String community = CommunityAdapter.getTelephonyCommunity().getId();
					callWindow.addParticipant(currentparticipant,community,isInitiator,isInitiator);
				}
				
				
			}
			
			
		}
		// Later steps use the window's shell, so they follow open().
		callWindow.open();
		centerCallWindow(callWindow);
		addShellListener(callWindow.getShell(), callWindow._winutil);
		if (isBringToFront()) bringToFront(callWindow.getShell(), callWindow._winutil);
		if (isFlashWindow()) flashWindow(callWindow.getShell(), callWindow._winutil);

		// This listener is what removes the entry from the table when the shell closes.
		callWindow.getShell().addDisposeListener(s_listener);
	
		// Play sound if enabled in call preferences
		if (Preferences.isEnableSoundAlerts()) {
			
			 // Only this incoming-call path plays a sound. The voice-call window does not.
			 TelephonyUIPlugin.getDefault().playSoundPath(Preferences.getSoundAlert());
		}
		
	}
	public static void openVoiceCallWindow (final Shell parentShell,	final IncomingCallEvent incomingCall )
	{
		// Voice and video windows get no conference participants and no sound.
		CallWindow callWindow = new CallWindow(null,incomingCall);
		String callId = incomingCall.getCallId();
		
		s_callWindows.put(callId ,callWindow);
		callWindow.open();
		if (incomingCall.isVideoCall ())
			callWindow.setHasVideo (true);
		
		if (incomingCall.isVoiceChat ())
			callWindow.setIsVoiceChatCall (true);
		
		centerCallWindow(callWindow);
		addShellListener(callWindow.getShell(), callWindow._winutil);
		if (isBringToFront()) bringToFront(callWindow.getShell(), callWindow._winutil);
		if (isFlashWindow()) flashWindow(callWindow.getShell(), callWindow._winutil);

		callWindow.getShell().addDisposeListener(s_listener);		
	}
	/**
	 * Create and register a call window for an incoming call without opening it.
	 * @param incomingCall the event request
	 */
	public static void createCallWindow (final IncomingCallEvent incomingCall ){		

		// The window is registered without opening it. It has no dispose listener until it is
		// opened through openCallWindow(CallWindow).
		CallWindow callWindow = new CallWindow(null, incomingCall);
		String callId = incomingCall.getCallId();		
		s_callWindows.put(callId ,callWindow);
	}
	/**
	 * Open a call window from an already created call window
	 * @param callWindow
	 */
	
	public static void openCallWindow (final CallWindow callWindow){		
		callWindow.open();
		callWindow.getShell().addDisposeListener(s_listener);
		centerCallWindow(callWindow);
		addShellListener(callWindow.getShell(), callWindow._winutil);
		if (isBringToFront()) bringToFront(callWindow.getShell(), callWindow._winutil);
		if (isFlashWindow()) flashWindow(callWindow.getShell(), callWindow._winutil);
	}
	
	private static void centerCallWindow(CallWindow callWindow) {
		Monitor primary = callWindow.getShell().getDisplay().getPrimaryMonitor ();
		Rectangle bounds = primary.getBounds ();
		Rectangle rect = callWindow.getShell().getBounds ();
		// Integer centering on the primary monitor: with bounds x=0 and width 1920 and a window
		// 400 wide, x = (1920 - 400) / 2 = 760. A window larger than the monitor gets an offset
		// before the monitor's origin.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		callWindow.getShell().setLocation (x, y);
	}

	/**
	 * Open a call window for a call with the given participants
	 */
	public static void openCallWindow (final Shell parentShell, final Call call, final Address []persons){
		// This defaults to a call that is not a voice chat.
		openCallWindow (parentShell, call, persons, false);
	}

	public static void openCallWindow (final Shell parentShell, final Call call, final Address [] persons, boolean isVoiceCall){
		
		CallWindow callWindow = new CallWindow(null,call);
		// A voice chat's caller side always uses the computer (also where no device is preferred).
		callWindow.setDeviceInUse(isVoiceCall ? EndpointManager.getComputerEndpoint() : EndpointManager.getPreferredEndpoint());
		String callId = call.getId();
		
		s_callWindows.put(callId ,callWindow);
		
		for(int i =0 ; i <persons.length; i++){
			boolean isInitiator = false;
			// The local person is flagged as initiator, and both flags get the same value.
			if (persons [i].equals(PeopleUtil.getLocalPerson(CommunityAdapter.getTelephonyCommunity())))
				isInitiator = true;
			else { // Also compare by user ID, since equals may not match the address from a place or community
				String localPerson = CommunityAdapter.getMyUserID();
				String currentPerson =persons[i].getParticipantId();
				if(localPerson.equalsIgnoreCase(currentPerson)) // If the current participant is the local person 
					isInitiator = true;
			} 
			callWindow.addParticipant (persons [i].getParticipantId (), persons [i].getCommunityId (), isInitiator, isInitiator);
	}
	
		if (call.isVideoCall ())
			callWindow.setHasVideo (true);
		
		if (isVoiceCall)
			callWindow.setIsVoiceChatCall (true);
		
		callWindow.open();
		centerCallWindow(callWindow);
		addShellListener(callWindow.getShell(), callWindow._winutil);
		if (isBringToFront()) bringToFront(callWindow.getShell(), callWindow._winutil);
		if (isFlashWindow()) flashWindow(callWindow.getShell(), callWindow._winutil);
		
		callWindow.getShell().addDisposeListener(s_listener);		
	}

	/**
	 * Get the call window for the given call ID
	 * 
	 * @param callID
	 * @return the instance of the call window for the given call ID
	 */
	
	public static CallWindow getCallWindow(String callID) {
		
		if (callID == null)
			return null;
		
		if (s_callWindows.containsKey(callID))
			return (CallWindow) s_callWindows.get(callID);
		else
			return null;
	}

	/**
	 * 
	 * @return hashtable of all open call windows
	 */
	public static Hashtable getAllOpenCallWindows() {
		// This returns the live table, not a copy, so changes to it change the registry.
		return s_callWindows;
	}

	
	static class CallWindowDisposeListener implements DisposeListener {
		
		public void widgetDisposed(DisposeEvent event) {
			Object source = event.getSource();
			Object key;
			CallWindow next;
			
			// The loop stops right after remove. Continuing to iterate after changing the
			// Hashtable would make the fail-fast iterator throw.
			for (Iterator i = s_callWindows.keySet().iterator(); i.hasNext();) {
				key = i.next();
				next = (CallWindow) s_callWindows.get(key);
				if (source == next.getShell()) {
						s_callWindows.remove(key);
						break;
				}
			}
		}
	}
	
	public static void showTelephonyPreferences() {		
		WorkbenchAdapter.showPreferences(TELEPHONY_PREFS_ID);
	}
	
	/**
	 * Utility method to properly shutdown all the open call windows in response to an imminent shutdown of the Workbench.
	 */
	public static void handleShutdown() {
		
		if (s_callWindows == null || s_callWindows.size() == 0)
			return;

		CallWindow next;
		for (Iterator i = new ArrayList(s_callWindows.keySet()).iterator(); i.hasNext();) // a copy: a closed window leaves s_callWindows
		{
			Object key = i.next();
			next = (CallWindow) s_callWindows.get(key);
			// Windows without a shell, or with a disposed shell, are skipped.
			if (next.getShell() == null || next.getShell().isDisposed())
				continue;

			next.close();
		}
	}
	
	/**
	 * Utility method to reset all the open call windows with fresh UI data.
	 */
	public static void updateAllCallWindows() {
		
		if (s_callWindows == null || s_callWindows.size() == 0)
			return;

		CallWindow next;
		for (Iterator i = s_callWindows.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			next = (CallWindow) s_callWindows.get(key);
			if (next.getShell() == null || next.getShell().isDisposed ())
				continue;

			next.updateCallWindowUI();
		}
	}
	
	
	boolean broughtToWayFront = false;
	
	private static void bringToFront(Shell localShell, WindowUtils winutil) {
		Shell activeShell = localShell.getDisplay().getActiveShell();
		
		// On Windows, with window utilities available, a minimized shell is restored without being
		// activated. Elsewhere it is simply un-minimized.
		if (localShell.getMinimized()) {
			if (winutil != null && OSUtils.isWin32()) 	winutil.restoreWhenMinimizedWOActivating();
			else localShell.setMinimized (false);
		}
		localShell.moveAbove(activeShell);
		// When no shell of this display is active, toggling always-on-top on and off raises the
		// window without taking focus.
		if (activeShell == null && winutil != null) {
			winutil.setOnTopWOActivating (true);
			winutil.setOnTopWOActivating (false);
		}
	}
	
	private static void flashWindow(Shell localShell, WindowUtils winutil) {
		if (winutil == null) {
			return;
		}
		
		boolean isMinimized = localShell.getMinimized();
		// On Linux the window only flashes when it is minimized or not active. On other platforms
		// it always flashes.
		if (!OSUtils.isLinux() || isMinimized || localShell != localShell.getDisplay().getActiveShell()) {
			winutil.notifyUser (true);
		}
	}

	private static boolean isFlashWindow() {
		return AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean ("pref_event_9_option_2");
		}

	private static boolean isBringToFront() {
		return AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean ("pref_event_9_option_1");
	}
	
	private  static void addShellListener (Shell localShell, final WindowUtils winutil) {
		localShell.addShellListener (new ShellAdapter() {
			
			public void shellActivated(ShellEvent e) {
		
				// Clear flashing when the window is activated if alerts are enabled, and this is an appropriate platform
				if ((isFlashWindow()) && (OSUtils.isLinux ()) && (winutil != null)){
					winutil.notifyUser (false);
				}
			}
				
			public void shellClosed(ShellEvent e) {
			}
			
			public void shellDeactivated(ShellEvent e) {
			}
		});
		
	}
	

	
}
