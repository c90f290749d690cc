package com.ibm.collaboration.realtime.instant.team;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.instant.team.places.ITDlgPlaceContainer;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImAdapter;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.InstantMessagingService;

/**
 * Ties the team sessions to the client: the communities and their sign-in, one place container
 * window per community, place invites, and the alerts and hotkeys kept per community.
 */
public class ITManageApplication {

	/** The conversation type that carries a place invite. */
	public static final int IM_TYPE_PLACE_INVITE = 0x7A10;

	private static final String IM_COMP_NAME = "com.lotus.sametime.im.ImComp";

	private Hashtable<String, ITDlgPlaceContainer> m_ITDlgPlaceContainer = new Hashtable<String, ITDlgPlaceContainer>();
	private Hashtable<String, Hashtable> m_Alerts = new Hashtable<String, Hashtable>();
	private Hashtable<String, Hashtable> m_HotKeys = new Hashtable<String, Hashtable>();

	/** The open place container of each community, keyed by the community id. */
	public Hashtable<String, ITDlgPlaceContainer> getITDlgPlaceContainer() {
		return m_ITDlgPlaceContainer;
	}

	/** Opens the places in the community's container window, opening the window first if needed. */
	public void openPlaces(List places, String strCommunityID) {
		Activator.getDefault().log(Level.INFO, "ITManageApplication: openPlaces(): " + places.size());
		ITDlgPlaceContainer container = m_ITDlgPlaceContainer.get(strCommunityID);
		if (container == null || container.getShell() == null || container.getShell().isDisposed()) {
			container = new ITDlgPlaceContainer(strCommunityID);
			m_ITDlgPlaceContainer.put(strCommunityID, container);
			container.open();
		}
		for (Iterator it = places.iterator(); it.hasNext();)
			container.openPlace((ITOPlace) it.next());
		container.getShell().setActive();
	}

	/** A place may be entered when it is one of the community's local or server places. */
	public boolean isEnterPlaceAllowded(String strPlaceID, String strCommunityID) {
		Hashtable local = Activator.getDefault().getITCSettings().LocalPlaces(strCommunityID);
		if (local != null && local.containsKey(strPlaceID))
			return true;
		Hashtable server = Activator.getDefault().getITCSettings().ServerPlaces(strCommunityID);
		if (server != null && server.containsKey(strPlaceID))
			return true;
		return false;
	}

	/** Fetches the community's places from the team-session server, signed in as the community's user. */
	public void fetchServerPlaces(String strServerURL, String strCommunityID) {
		Activator.getDefault().getITCSettings().fetchServerPlaces(strServerURL, getUserName(strCommunityID),
				getUserPassword(strCommunityID), false, strCommunityID);
	}

	/**
	 * Sends the serialized place to the contact in a conversation of the invite type: the data
	 * first, then the place name and the message as text; the conversation is closed after.
	 */
	public void sendPlaceInvite(String strUserID, String strCommunityID, final byte[] place,
			final String strPlaceName, final String strMessage) {
		STSession session = (STSession) CommunityUtil.getProtocolSession(strCommunityID);
		if (session == null)
			return;
		InstantMessagingService ims = (InstantMessagingService) session.getCompApi(IM_COMP_NAME);
		if (ims == null)
			return;
		final Im im = ims.createIm(new STUser(new STId(strUserID, ""), strUserID, ""), EncLevel.ENC_LEVEL_NONE,
				IM_TYPE_PLACE_INVITE);
		im.addImListener(new ImAdapter() {
			public void imOpened(ImEvent event) {
				im.sendData(false, IM_TYPE_PLACE_INVITE, 0, place);
				im.sendText(false, strPlaceName + "\n" + strMessage);
				im.close(0);
			}
		});
		im.open();
	}

	/** Opens the window listing the community's team sessions. */
	public void showPlaceListDialog(String strCommunityID, String strUserName) {
		ITDlgOpenTeamSessions dlg = new ITDlgOpenTeamSessions();
		dlg.setCommunity(strCommunityID);
		dlg.setUsername(strUserName);
		dlg.open();
	}

	public CommunityInternal getCommunityByID(String strCommunityID) {
		return (CommunityInternal) getCommunityServiceInternal().getCommunity(strCommunityID);
	}

	public CommunityServiceInternal getCommunityServiceInternal() {
		try {
			return (CommunityServiceInternal) ServiceHub.getService(CommunityService.SERVICE_TYPE);
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITManageApplication: getCommunityServiceInternal(): " + e.getMessage());
			return null;
		}
	}

	/** True when any community is logged in. */
	public boolean isLoggedIn() {
		CommunityServiceInternal cs = getCommunityServiceInternal();
		if (cs == null)
			return false;
		for (Iterator it = cs.getAllCommunities().iterator(); it.hasNext();)
			if (((CommunityInternal) it.next()).isLoggedIn())
				return true;
		return false;
	}

	public boolean isCommunityLoggedIn(String strCommunityID) {
		try {
			return getCommunityByID(strCommunityID).isLoggedIn();
		} catch (Exception e) {
			return false;
		}
	}

	/** The name the community's session signed in with. */
	public String getUserName(String strCommunityID) {
		try {
			return getCommunityByID(strCommunityID).getRtcSession().getSigninInfo().getSigninName();
		} catch (Exception e) {
			return null;
		}
	}

	/** The password the community's session signed in with. */
	public String getUserPassword(String strCommunityID) {
		try {
			return getCommunityByID(strCommunityID).getRtcSession().getSigninInfo().getPassword();
		} catch (Exception e) {
			return null;
		}
	}

	/** The community's alerts, read from its file the first time; empty when there are none. */
	public Hashtable getAlerts(String strCommunityID) {
		Hashtable alerts = m_Alerts.get(strCommunityID);
		if (alerts == null) {
			alerts = read(strCommunityID + "_alerts.ser");
			m_Alerts.put(strCommunityID, alerts);
		}
		return alerts;
	}

	public void setAlerts(Hashtable alerts, String strCommunityID) {
		m_Alerts.put(strCommunityID, alerts);
		write(alerts, strCommunityID + "_alerts.ser");
	}

	/** The community's hotkeys (key name to phrase), read from its file the first time. */
	public Hashtable getHotKeys(String strCommunityID) {
		Hashtable hotKeys = m_HotKeys.get(strCommunityID);
		if (hotKeys == null) {
			hotKeys = read(strCommunityID + "_hotkeys.ser");
			m_HotKeys.put(strCommunityID, hotKeys);
		}
		return hotKeys;
	}

	public void setHotKeys(Hashtable hotKeys, String strCommunityID) {
		m_HotKeys.put(strCommunityID, hotKeys);
		write(hotKeys, strCommunityID + "_hotkeys.ser");
	}

	private Hashtable read(String strFileName) {
		try {
			File f = new File(Activator.getDefault().getStateLocation().toFile(), strFileName);
			if (f.exists()) {
				FileInputStream fileIn = new FileInputStream(f);
				try {
					ObjectInputStream objectIn = new ObjectInputStream(fileIn);
					return (Hashtable) objectIn.readObject();
				} finally {
					fileIn.close();
				}
			}
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITManageApplication: read(): " + e.getMessage());
		}
		return new Hashtable();
	}

	private void write(Hashtable table, String strFileName) {
		try {
			File f = new File(Activator.getDefault().getStateLocation().toFile(), strFileName);
			FileOutputStream fileOut = new FileOutputStream(f);
			try {
				ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
				objectOut.writeObject(table);
				objectOut.close();
			} finally {
				fileOut.close();
			}
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITManageApplication: write(): " + e.getMessage());
		}
	}
}
