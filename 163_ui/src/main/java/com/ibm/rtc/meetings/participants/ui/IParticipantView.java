/*
 * Declares what the participant list expects of each sub-view it hosts: the view is initialised
 * with its container and the action that selects it, builds and hands back its control, and can be
 * selected, deselected, cleared and disposed. Session, participant, room and attribute changes
 * reach it through the handle methods, and the container attaches its mouse, hover and key
 * listeners through the register methods. The selection provider, the hit test by point and the
 * context-menu method let the container act on the participants the view shows.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtccore.notificationcenter.Notification;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A sub-view of the participant list, contributed through the extension point
 * "com.ibm.rtc.meetings.participants.ui.participantListView". Implementers extend
 * {@link AbstractParticipantView}.
 */
public interface IParticipantView {

	void initialize(ParticipantViewsContainer viewContainer, Action viewSelectionAction);

	String getViewLabel();

	Control createView(Composite parent);

	Control getViewControl();

	Action getViewSelectionAction();

	void select();

	void deselect();

	boolean isViewSelected();

	void dispose();

	void clearUI();

	ISelectionProvider getParticipantSelectionProvider();

	/**
	 * Maps a point in the given control to the participant shown there.
	 */
	Participant getParticipantAt(Point point, Control control);

	Control getDropTargetListener();

	/**
	 * Builds the menu actions offered for the given participants.
	 */
	IAction[] getContextMenuItems(Participant[] participants);

	void handleSessionAvailable(Session session);

	void handleParticipantsAdded(List<Participant> participants);

	void handleParticipantsRemoved(List<Participant> participants);

	void handleParticipantsInvited(List<Participant> participants);

	void handleRoomInformationUpdate();

	void handleKeyPressed(KeyEvent keyEvent, Participant[] participants);

	void handleRefreshView(Participant participant);

	void handleUserAttributeChanged(Notification notification, List<AttributeChangeNotification> changedList);

	void registerMouseListener(MouseListener mouseListener);

	void registerMouseTrackListener(MouseTrackListener mouseTrackListener);

	void registerKeyListener(KeyListener keyListener);
}
