package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.internal.FloorControlMenuManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.list.ParticipantListDataAnnotation;

import java.util.HashMap;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Participant list annotation for the A/V integration. It provides participant images and tooltips for the call state, like remote audio muted and remotely paused, and the floor control menu for moderators.
 */
public class AVParticipantImageAnnotation implements ParticipantListDataAnnotation {

	/**
	 * Based on the call state of the participant, this method will return images related to remote audio muted and remote paused. These images will be displayed in the Participant list and Active Session view
	 * 
	 * @param session
	 *            the session
	 * @param participant
	 *            the participant
	 * @return The image
	 */
	public Image getImage(Session session, Participant participant) {
		Image image = null;
		// Until the local call is connected, no image is returned for anyone.
		if (AVCallHandlerEx.getInstance().isCallConnected(getController(session).getCallId(), getController(session).getLocalCallParticipant()) == false) {
			return image;
		}

		ParticipantInternal callParticipant = getController(session).getCallParticipant(participant);
		if (callParticipant != null) {
			boolean isModerator = false;

			// a moderator gets the drop down variants of the images for the other participants
			if (getController(session).isModerator() == true && getController(session).getLocalParticipant() != participant) {
				isModerator = true;
			}
			// Disconnected participants get no image. Precedence is paused, then muted, then
			// talking, then plain connected.
			if (callParticipant.isConnected() || callParticipant.isPaused()) {
				if (callParticipant.isPaused() == true) {
					if (isModerator) {
						// Only the drop-down variants have a right-to-left file for Arabic.
						if (TelephonyUtil.isArabic()) {
							image = ImageUtils.getImage("images/oneUI/ST9_on_hold_dd_rtl.png");
						} else {
							image = ImageUtils.getImage("images/oneUI/ST9_on_hold_dd.png");
						}
					} else {
						image = ImageUtils.getImage("images/oneUI/ST9_on_hold.png");
					}
				} else if (callParticipant.isAudioMuted()) {
					// In a lecture-style meeting, a muted non-presenter shows the drop-down only
					// when an unmute was requested; otherwise even a moderator sees the plain
					// image.
					if (getController(session).isLectureStyleMeeting() && !getController(session).isPresenter(callParticipant.getId())) {
						if (isModerator && callParticipant.isUnmuteRequested()) {
							if (TelephonyUtil.isArabic()) {
								image = ImageUtils.getImage("images/oneUI/ST9_unmute_list_dd_rtl.png");
							} else {
								image = ImageUtils.getImage("images/oneUI/ST9_unmute_list_dd.png");
							}
						} else {
							image = ImageUtils.getImage("images/oneUI/ST9_unmute_list.png");
						}
					} else {
						if (isModerator) {
							if (TelephonyUtil.isArabic()) {
								image = ImageUtils.getImage("images/oneUI/ST9_unmute_list_dd_rtl.png");
							} else {
								image = ImageUtils.getImage("images/oneUI/ST9_unmute_list_dd.png");
							}
						} else {
							image = ImageUtils.getImage("images/oneUI/ST9_unmute_list.png");
						}
					}
				} else if (callParticipant.isTalking() == true) {
					if (isModerator) {
						if (TelephonyUtil.isArabic())
							image = ImageUtils.getImage("images/oneUI/ST9_speaking_dd_rtl.png");
						else
							image = ImageUtils.getImage("images/oneUI/ST9_speaking_dd.png");
					} else
						image = ImageUtils.getImage("images/oneUI/ST9_speaking.png");
				} else {
					if (isModerator) {
						if (TelephonyUtil.isArabic() == true)
							image = ImageUtils.getImage("images/oneUI/ST9_connected_dd_rtl.png");
						else
							image = ImageUtils.getImage("images/oneUI/ST9_connected_dd.png");
					} else
						image = ImageUtils.getImage("images/oneUI/ST9_connected.png");

				}
			}
		}

		return image;
	}

	/**
	 * Based on the call state of the participant, this method will return a tooltip related to remote audio muted and remote paused. These tooltip will be displayed in the Participant list and Active Session view
	 * 
	 * @param session
	 *            the session
	 * @param participant
	 *            the participant
	 * @return The tooltip
	 */
	public String getImageTooltip(Session session, Participant participant) {
		String faceTipText = null;
		// Until the local call is connected, no tooltip is returned.
		if (AVCallHandlerEx.getInstance().isCallConnected(getController(session).getCallId(), getController(session).getLocalCallParticipant()) == false) {
			return faceTipText;
		}

		ParticipantInternal callParticipant = getController(session).getCallParticipant(participant);
		if (callParticipant != null) {
			// Talking has no tooltip of its own and shows as connected; paused wins over muted, as
			// in getImage.
			if (callParticipant.isConnected() || callParticipant.isPaused()) {
				faceTipText = Messages.other_user_status_connected;
				if (callParticipant.isPaused()) {
					faceTipText = Messages.other_user_status_on_hold;
				} else if (callParticipant.isAudioMuted()) {
					faceTipText = Messages.other_user_status_on_mute;
				}
			}
		}
		return faceTipText;
	}

	/**
	 * @return true for A/V integration
	 */
	public boolean shouldAllowSelection() {
		// Always true; whether a menu actually appears is decided in showFloorControlsMenu.
		return true; // selections allowed in A/V for moderator
	}

	public String getId() {
		return AVParticipantImageAnnotation.class.getName();
	}

	private AVController getController(Session session) {
		return AVController.getController(session);
	}

	/**
	 * Shows the floor control menu when the image is selected by a key or mouse event.
	 * 
	 * @param typedEvent
	 *            the SWT key or mouse event
	 * @param session
	 *            the session
	 * @param participant
	 *            the A/V participant represented by the image
	 */
	public void imageSelected(org.eclipse.swt.events.TypedEvent typedEvent, Session session, Participant participant) {

		boolean showFloorControlsMenu = false;

		// Other event types do nothing.
		if (typedEvent instanceof KeyEvent) {
			showFloorControlsMenu = true;

		} else if (typedEvent instanceof MouseEvent) {
			showFloorControlsMenu = true;
		}

		if (showFloorControlsMenu) {
			showFloorControlsMenu(typedEvent, session, participant);
		}
	}

	public void showFloorControlsMenu(TypedEvent event, Session session, Participant participant) {
		if (participant != null) {
			// The event source must be a Control; this menu only supplies the parent for the
			// context menu.
			Menu menu = new Menu(((Control) event.getSource()));

			// only a moderator gets the floor control menu, and only for the other participants
			if (getController(session).isModerator() == true && getController(session).getLocalParticipant() != participant) {

				String callId = getController(session).getCallId();
				ParticipantInternal callParticipant = getController(session).getCallParticipant(participant);

				MenuManager menuManager = new MenuManager();
				FloorControlMenuManager floorControlMenuManager = getFloorControlMenuManager(callParticipant, callId, session);
				floorControlMenuManager.setMenuManager(menuManager);
				menuManager.add(floorControlMenuManager);
				Menu contextMenu = menuManager.createContextMenu(menu.getParent());

				// The menu is still built for a disconnected participant, but it is not shown.
				if (callParticipant.isDisconnected() == false) {
					contextMenu.setVisible(true);
				}
			}

		}
	}

	/*
	 * The map containing each FloorControlMenuManager for a participant
	 */
	private HashMap<String, FloorControlMenuManager> _floorControlMenuManagerMap = null;

	public FloorControlMenuManager getFloorControlMenuManager(ParticipantInternal callParticipant, String callId, Session session) {

		// Created lazily on the first request and kept for the lifetime of this annotation.
		if (_floorControlMenuManagerMap == null) {
			_floorControlMenuManagerMap = new HashMap<String, FloorControlMenuManager>();
		}

		FloorControlMenuManager floorControlMenuManager = _floorControlMenuManagerMap.get(callParticipant.getId());

		if (floorControlMenuManager != null) {

			// Compare the floor control menu manager's participant against the given participant.
			// If it is a different one, dispose of the current menu manager.
			ParticipantInternal floorControlParticipant = floorControlMenuManager.getParticipant();

			// A cached manager is kept only while it refers to the same participant object. A
			// different object under the same id gets the old manager disposed and replaced.
			if (floorControlParticipant != null && floorControlParticipant != callParticipant) {
				floorControlMenuManager.dispose();

				floorControlMenuManager = null;
			}
		}

		if (floorControlMenuManager == null) {
			floorControlMenuManager = new FloorControlMenuManager(callParticipant, callId, getController(session).getAVControlShelf());
			floorControlMenuManager.setTraditionalDisplayMode(false);

			// Overwrites any disposed entry stored under this id.
			_floorControlMenuManagerMap.put(callParticipant.getId(), floorControlMenuManager);
		}

		return floorControlMenuManager;
	}
}
