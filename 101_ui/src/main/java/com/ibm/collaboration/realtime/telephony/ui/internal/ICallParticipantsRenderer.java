package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Layout;

/**
 * The interface to defines the plug-in renderer of the call participants viewer.
 */
public interface ICallParticipantsRenderer {
	/**
	 * Returns the selected participant.
	 */
	public ICallParticipant getSelectedParticipant();

	/**
	 * Returns the internal layout object.
	 */
	public Layout getLayout();

	/**
	 * Paints the renderer.
	 */
	public void paint(GC gc);

	/**
	 * Returns true if the renderer supports the given call participants, otherwise false.
	 * 
	 * @param participants
	 *            the call participants.
	 */
	public boolean isSupported(ICallParticipant[] participants);
	
	/**
	 * Should this renderer be used for the ongoing call itself
	 * @return <code>true</code> to use this renderer
	 */
	public boolean isSupportedOnGoingCall();

	/**
	 * Disposes the renderer.
	 */
	public void dispose();

	/**
	 * Called when the call participant was added.
	 * 
	 * @param participant
	 */
	public void participantAdded(ICallParticipant participant);

	/**
	 * Returns the participant canvas of the given participant ID. Returns null if not found.
	 * 
	 * @param participantID
	 * @return participant canvas
	 */
	public CallParticipantCanvas getParticipantCanvas(String participantID);

	/**
	 * Returns the accessible text of the focused call canvas.
	 */
	public String getAccessibleText();

	/**
	 * Returns true if mouse is clicked inside of a clickable area, else returns false.
	 */
	public boolean isMouseClickedInsideClickableArea(Point mousePoint);

	/**
	 * Returns true if mouse is over a clickable area, else returns false.
	 */
	public boolean isMouseInsideClickableArea(Point mousePoint);
}
