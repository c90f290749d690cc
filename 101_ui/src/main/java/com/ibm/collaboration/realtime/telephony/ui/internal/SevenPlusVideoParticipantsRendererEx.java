/*
 * Handles video calls with more than six participants. The base constructor still runs and may
 * create the incoming conference renderer, but every other method is overridden with an empty body
 * or a fixed result. As a result it lays out nothing, paints nothing and disposes nothing.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Layout;

/**
 * The renderer defines the UI for video calls with more than six participants.
 *
 *
 */
public class SevenPlusVideoParticipantsRendererEx extends
		SevenPlusParticipantsRendererEx {
	/**
	 * Constructor
	 *
	 * @param viewer
	 */

	public SevenPlusVideoParticipantsRendererEx(CallParticipantsViewerEx viewer) {
		super(viewer);
	}

	@Override
	public ICallParticipant getSelectedParticipant() {
		return null;
	}

	@Override
	public Layout getLayout() {
		// Returns null whatever layout the base constructor built.
		return null;
	}

	@Override
	public void paint(GC gc) {
	}

	@Override
	public void participantAdded(ICallParticipant participant) {
	}

	@Override
	public boolean isSupported(ICallParticipant[] participants) {
		// Uses the same threshold as the base: seven or more participants, with null excluded.
		if (participants != null && participants.length > 6) {
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void showParticipantImages(boolean show) {
	}

	@Override
	public boolean isMouseClickedInsideClickableArea(Point point) {
		return false;
	}

	@Override
	public boolean isMouseInsideClickableArea(Point point) {
		return false;
	}

	@Override
	public CallParticipantCanvas getParticipantCanvas(String participantID) {
		return null;
	}
}
