/*
 * Drives a server combo and a rooms combo for picking the default server and room for instant
 * meetings, and reports layout states to a listener. initializeWidgets binds the widgets once,
 * fills the server list from logged-in communities, then loads rooms in a background job. Changing
 * the server clears the rooms, cancels pending load jobs and schedules a new load after two
 * seconds. A load either reads the current session's rooms or logs into the chosen server as an
 * alternate server, then fills the combo on the UI thread under that session's policy limits.
 * savePreferences writes the chosen host and room id to the plugin preference store.
 */
package com.ibm.rtc.meetings.shelf.utilities;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.LoginSession;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

public class InstantMeetingUIUtils {
	// Layout Constants
	public static final int LAYOUT_LOADINGROOMS = 0;
	public static final int LAYOUT_DONELOADING = 1;
	public static final int LAYOUT_TEMPROOMSELECTED = 2;
	public static final int LAYOUT_TEMPROOMNOTSELECTED = 3;
	public static final int LAYOUT_ONLYUSETEMPROOMS = 4;
	public static final int LAYOUT_ONLYPERSISTROOMS = 5;
	public static final int LAYOUT_NOTEMPNOPERSIST = 6;
	public static final int LAYOUT_TEMPANDPERSIST = 7;
	/**
	 * Stored in place of a room id when the temporary-room item is chosen; selectDefaultRoom maps
	 * it back to the localized item text.
	 */
	public static final String PREFVALUE_TEMPROOM = "<Temporary Room>"; //$NON-NLS-1$

	private Combo cboServer = null;
	private Combo cboRooms = null;
	private IInstantMeetingsUIUtilsListener listener;
	/**
	 * Static, so it is shared by all instances; written by isInstantMeetingsReady and read later
	 * by the runnable in updateInstantMeetingsReady.
	 */
	private static boolean instantMeetingsReady = false;
	
	public static boolean isInstantMeetingsReady() {
		// Reset first so the result reflects only the current login state; the loop stops at the
		// first configured server whose community is non-null and logged in.
		instantMeetingsReady = false;
		if (PreferencesUtil.getServerCommunities().size()>0) {
			Set<String> sl = PreferencesUtil.getServerCommunities().keySet();
			for (String server : sl) {
				Community servComm = ShelfUtils.getCommunityForServer(server);
				if ((servComm!=null) && (servComm.isLoggedIn())) {
					instantMeetingsReady = true;
					break;
				}
			}
		}
		return instantMeetingsReady;
	}
	
	public static void updateInstantMeetingsReady() {
		// Called only to refresh the static flag that the runnable below reads.
		InstantMeetingUIUtils.isInstantMeetingsReady();
		if (PlatformUtil.isStandalone()) {
			// Filtering the preference page happens only in standalone mode, and on the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (instantMeetingsReady == true) {
						WorkbenchAdapter.getInstance().unfilterPreferencePage("com.ibm.rtc.meetings.instantmeetings"); //$NON-NLS-1$
					} else {
						WorkbenchAdapter.getInstance().filterPreferencePage("com.ibm.rtc.meetings.instantmeetings"); //$NON-NLS-1$
					}
				}
			});
		}
	}
	
	public void savePreferences() {
		if (cboServer != null) {
			IPreferenceStore prefStore = MeetingsPlugin.getDefault().getPreferenceStore();
			// A hidden server combo saves an empty value, so next time initializeServerCombo falls
			// back to the shelf session's current server name.
			if (cboServer.isVisible()) {
				prefStore.setValue("instantMeetingDefaultServer", cboServer.getText()); //$NON-NLS-1$
			} else {
				prefStore.setValue("instantMeetingDefaultServer",""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Assumes cboRooms is non-null whenever cboServer is, since initializeWidgets sets
			// both together.
			if (cboRooms.isVisible()) {
				String roomName = cboRooms.getText();
				// The name is used as the id unless the combo holds the rooms JSONArray, in which
				// case the first entry with a matching "name" supplies its "id"; e.g. choosing
				// "Team" from {name "Team", id "r1"} saves "r1".
				String roomId = roomName;
				if (roomName.equals(com.ibm.rtc.meetings.shelf.strings.Messages.temporaryMeetingRoomItem)) {
					roomId = InstantMeetingUIUtils.PREFVALUE_TEMPROOM;
				} else if (cboRooms.getData(JSONArray.class.getName()) instanceof JSONArray) {
					JSONArray roomsArr = (JSONArray)cboRooms.getData(JSONArray.class.getName());
					for (int i=0;i<roomsArr.size(); i++) {
						JSONObject obj = (JSONObject) roomsArr.get(i);
						if (((String) obj.get("name")).equals(roomName)) { //$NON-NLS-1$
							roomId = (String) obj.get("id"); //$NON-NLS-1$
							break;
						}
					}
				}
				prefStore.setValue("instantMeetingDefaultRoom",roomId); //$NON-NLS-1$
			} 
		}
	}
	
// Controls
	
	public void initializeWidgets(Combo cboServer, Combo cboRooms, IInstantMeetingsUIUtilsListener listener){
		// Binding happens once; later calls with other widgets or another listener are ignored.
		if (this.cboServer == null) {
			this.cboServer = cboServer;
			this.cboRooms = cboRooms;
			this.listener = listener;
			initializeServerCombo();
			initializeRoomsCombo();
		}
	}
	
	private void initializeServerCombo() {
		// Server Combo box population
		if (PreferencesUtil.getServerCommunities().size()>1) {
			Set<String> sl = PreferencesUtil.getServerCommunities().keySet();
			for (String server : sl) {
				if (ShelfUtils.isServerCommunityLoggedIn(server)) {
					MeetingServerConfig msc = PreferencesUtil.getServerById(server);
					if (msc != null) {
						cboServer.add(msc.getHostName());
					}
				}
			}
		}
		String defaultServer = MeetingsPlugin.getDefault().getPreferenceStore().getString("instantMeetingDefaultServer"); //$NON-NLS-1$
		if ((defaultServer == null) || (defaultServer.length() == 0)) {
			defaultServer = ShelfSession.getShelfSession().getCurrentServerName();
		}
		if ((defaultServer != null) && (defaultServer.length() > 0)) {
			// Selects only if that host name is actually in the list.
			int i = cboServer.indexOf(defaultServer);
			if (i != -1) {
				cboServer.select(i);
			}
		}
		
		cboServer.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Clears the rooms and shows the loading layout at once, before any delayed load.
				populateRoomNamesInit();
				
				// Cancel any pending room loading jobs
				Job[] jobs = Job.getJobManager().find(new LoadRoomsJob());
				if (jobs != null ) {
					for (int i = 0; i < jobs.length; i++) {
						jobs[i].cancel();
					}
				}
	
				// Delay the population of the room names
				final String strServer = cboServer.getText();
				Job loadRooms = new LoadRoomsJob() {
					protected IStatus run(IProgressMonitor monitor) {
						prepServerForRoomLoad(strServer, false /*Don't select the default room*/);
						return Status.OK_STATUS;
					}
				};
				// Each text change cancels the earlier job and restarts the delay, so only the
				// last edit within two seconds loads rooms.
				loadRooms.schedule(2000); /* 2 seconds */
			}
		});
	}
	
	/**
	 * The base run does nothing; subclasses override it, and a plain instance serves only as the
	 * family key for find.
	 */
	class LoadRoomsJob extends Job {
		public LoadRoomsJob() { super("LoadRoomsJob"); setSystem(true); }
		protected IStatus run(IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}
		public boolean belongsTo(Object family) {
			if (family instanceof LoadRoomsJob) {
				return true;
			}
			return false;
		}
	}
	
	private void initializeRoomsCombo(){
		// Without a last-active server config or any logged-in community, no rooms load and the
		// rooms combo gets no modify listener.
		if (PreferencesUtil.getLastActiveServerConfig() == null) {
			return;
		}
		
		if (!InstantMeetingUIUtils.isInstantMeetingsReady()) {
			return;
		}
		populateRoomNamesInit();
		cboRooms.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTempLabel();
			}
		});
		
		final String strServer = cboServer.getText();
		Job initPopulateRoomNames = new Job("initPopulateRoomNames") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				prepServerForRoomLoad(strServer, true /*Select the default room*/);
				return Status.OK_STATUS;
			}
		};
		initPopulateRoomNames.setSystem(true);
		initPopulateRoomNames.schedule();
	}
	
	private void selectDefaultRoom() {
		// The preference may hold the temporary-room marker, a room name, or a room id as written
		// by savePreferences; lookup tries the text first, then the id through the stored
		// JSONArray.
		String defaultRoomName = MeetingsPlugin.getDefault().getPreferenceStore().getString("instantMeetingDefaultRoom"); //$NON-NLS-1$
		if ((defaultRoomName != null) && (defaultRoomName.length() > 0)) {
			if (defaultRoomName.equals(InstantMeetingUIUtils.PREFVALUE_TEMPROOM)) {
				defaultRoomName = com.ibm.rtc.meetings.shelf.strings.Messages.temporaryMeetingRoomItem;
			}
			int i = cboRooms.indexOf(defaultRoomName);
			if ((i==-1) && cboRooms.getData(JSONArray.class.getName()) instanceof JSONArray) {
				JSONArray roomsArr = (JSONArray)cboRooms.getData(JSONArray.class.getName());
				for (int j=0;j<roomsArr.size(); j++) {
					JSONObject obj = (JSONObject) roomsArr.get(j);
					if (((String) obj.get("id")).equals(defaultRoomName)) {  //$NON-NLS-1$
						String roomName = (String)obj.get("name"); //$NON-NLS-1$
						i = cboRooms.indexOf(roomName);
						break;
					}
				}
			}
			if (i != -1) {
				cboRooms.select(i);
				updateTempLabel();
			}
		}
	}

	/**
	 * Must run on the UI thread; dropping the stored JSONArray keeps savePreferences and
	 * selectDefaultRoom from using rooms of a previous server.
	 */
	public void populateRoomNamesInit() {
		listener.updateLayout(LAYOUT_LOADINGROOMS);
		cboRooms.removeAll();
		cboRooms.setText(""); //$NON-NLS-1$
		cboRooms.setData(JSONArray.class.getName(), null);
		updateTempLabel();
	}
	
	/**
	 * Runs off the UI thread; all widget work goes through populateRoomNamesAsync or asyncExec.
	 */
	public void prepServerForRoomLoad(final String strServer, final boolean selDefaultRoom) {
		if (PreferencesUtil.getLastActiveServerConfig() == null) {
			return;
		}
		
		final String currentServer = PreferencesUtil.getLastActiveServerConfig().getHostName();

		final MeetingShelfController msc = MeetingShelfController.getDefault();
		final boolean bShelfLoaded = msc.isLoggedIn();

		// The main session is used only when it is logged in and the target is empty or equals the
		// current host; e.g. current host "a" with strServer "b" logs into "b" instead.
		if (bShelfLoaded && ((strServer == null) || (strServer.length() <= 0) || currentServer.equals(strServer))) {
			// Rooms of the current server; the combo is filled on the UI thread
			JSONArray rooms = msc.getShelfSession().getMyRooms();
			populateRoomNamesAsync(msc.getLoginSession(), rooms, selDefaultRoom);
		} else {
			// Not logged in or another server was chosen: log into it as the alternate server
			String serverKey = strServer;
			if ((serverKey == null) || (serverKey.length() == 0)) {
				serverKey = currentServer;
			}
			msc.loginAltServer(PreferencesUtil.getServerConfigByServerName(serverKey), new IShelfSessionLoginListener() {
				public void login(boolean bSuccess) {
					if (bSuccess) {
						JSONArray rooms = msc.getAltShelfSession().getMyRooms();
						populateRoomNamesAsync(msc.getAltLoginSession(), rooms, selDefaultRoom);
					} else {
						// On a failed login the layout ends as neither temporary nor persistent
						// rooms.
						if (!cboRooms.isDisposed()) {
							cboRooms.getDisplay().asyncExec(new Runnable() {
								public void run() {
									listener.updateLayout(LAYOUT_DONELOADING);
									updateTempLabel();
									listener.updateLayout(LAYOUT_NOTEMPNOPERSIST);
								}
							});
						}
					}
				}
			});
		}
	}

	
	private void populateRoomNamesAsync(final LoginSession loginSession,  final JSONArray rooms, final boolean selDefaultRoom) {
		// Skipped when the combo is already disposed, for example if its window closed while
		// loading.
		if (!cboRooms.isDisposed()) {
			cboRooms.getDisplay().asyncExec(new Runnable() {
				public void run() {
					populateRoomNames(loginSession, rooms);
					if (selDefaultRoom) {
						selectDefaultRoom();
					}
				}
			});
		}
	}
	
	private void populateRoomNames(LoginSession loginSession, JSONArray rooms) {
		// Policy comes from the session whose rooms are being listed, main or alternate.
		boolean canCreateTempRooms = loginSession.getPolicyController().getAllowCreateNonPersistantRooms();
		int maxRooms = loginSession.getPolicyController().getMaxNumberOfRooms();
		int numRooms = rooms == null ? 0:rooms.size();
		// Example: maxRooms 5 with 5 rooms gives false; maxRooms 0 also skips filling room names.
		boolean canCreatePers = maxRooms > numRooms;
		listener.canCreatePersistRooms(canCreatePers);
		listener.selectedServerNeedsCreatePassword(loginSession.getPolicyController().getRequirePasswordForMeetings());
		finishLayout(canCreateTempRooms, maxRooms > 0);
		if (maxRooms > 0) {
			fillRoomsCombo(rooms);
		}
	}
	
	private void finishLayout(boolean canCreateTempRooms, boolean canPersist) {
		// The temporary item goes first, at index 0, and is selected.
		if (canCreateTempRooms) {
			cboRooms.add(com.ibm.rtc.meetings.shelf.strings.Messages.temporaryMeetingRoomItem);
			cboRooms.select(0);
		} 
		// Each of the four combinations of temporary and persistent permission picks its own
		// layout sequence.
		if (!canPersist && !canCreateTempRooms) {
			listener.updateLayout(LAYOUT_DONELOADING);
			updateTempLabel();
			listener.updateLayout(LAYOUT_NOTEMPNOPERSIST);
		} else if (canCreateTempRooms && !canPersist) {
			listener.updateLayout(LAYOUT_DONELOADING);
			listener.updateLayout(LAYOUT_ONLYUSETEMPROOMS);
			updateTempLabel();
		} else if (!canCreateTempRooms && canPersist) {
			listener.updateLayout(LAYOUT_ONLYPERSISTROOMS);
			updateTempLabel();
		} else {
			// canPersist && canCreateTempRooms
			listener.updateLayout(LAYOUT_TEMPANDPERSIST);
			updateTempLabel();
		} 
	}
	
	private void fillRoomsCombo(JSONArray rooms) {
		if (rooms != null) {
			// Sorts the caller's array in place by locale-aware name order; that sorted array is
			// the one stored as combo data.
			Collections.sort(rooms, new Comparator() {
				public int compare(Object o1, Object o2) {
					JSONObject obj1 = (JSONObject) o1;
					JSONObject obj2 = (JSONObject) o2;
					String name1 = (String)obj1.get("name");  //$NON-NLS-1$
					String name2 = (String)obj2.get("name");  //$NON-NLS-1$
					return Collator.getInstance().compare(name1,name2);
				}
			});
			String[] roomNames = new String[rooms.size()];
			for (int i=0;i<rooms.size(); i++) {
				JSONObject rme = (JSONObject)rooms.get(i);
				roomNames[i] = (String) rme.get("name"); //$NON-NLS-1$
			}
			if(roomNames != null){
				cboRooms.setData(JSONArray.class.getName(), rooms);
				for(int i=0; i<roomNames.length; i++){
					cboRooms.add(roomNames[i]);
				}
				// The first room is selected only when nothing, such as the temporary item, is
				// selected already.
				if(cboRooms.getSelectionIndex() == -1){
					cboRooms.select(0);
					updateTempLabel();
				}
			}
			// Reached only for a non-null rooms array.
			listener.updateLayout(LAYOUT_DONELOADING);
		}
	}
		
	private void updateTempLabel()
	{
		// Decided by display text, so a real room named like the temporary item would count as
		// temporary.
		if(cboRooms.getText().equals(com.ibm.rtc.meetings.shelf.strings.Messages.temporaryMeetingRoomItem)){
			listener.updateLayout(LAYOUT_TEMPROOMSELECTED);
		} else {
			listener.updateLayout(LAYOUT_TEMPROOMNOTSELECTED);
		}
	}


}
