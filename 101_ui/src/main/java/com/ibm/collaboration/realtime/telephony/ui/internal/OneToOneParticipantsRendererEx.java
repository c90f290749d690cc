/*
 * Shows a one-to-one call through a single per-participant renderer built for the first
 * participant who is not the local user. Painting, sizing, layout, canvas lookup and accessible
 * text are all passed to that renderer, and each does nothing or returns a default while it is
 * null.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * The renderer defines the UI for one to one calls.
 * 
 * There must be only two call participants present, otherwise the renderer does not support.
 * 
 */
public class OneToOneParticipantsRendererEx implements ICallParticipantsRenderer {
	protected CallParticipantsViewerEx _viewer;
	protected CallParticipantRendererEx _renderer;
	protected InternalLayout _layout;
	
	/**
	 * Constructor
	 * 
	 * @param viewer
	 */
	public OneToOneParticipantsRendererEx(CallParticipantsViewerEx viewer) {
		_viewer = viewer;
		_layout = new InternalLayout();
		
		ICallParticipant[] participants = _viewer.getCallWindow().getCallParticipants();
        for (int i = 0; i < participants.length; i++) {
			// Only the first remote participant is used; the local user is never rendered here.
			if (!participants[i].isLocalUser()) {
				setParticipant(participants[i]);
				break;
			}
		}

	}

	public ICallParticipant getSelectedParticipant()
	{
		return null;
	}

	public Layout getLayout() {
		return _layout;
	}

	public void paint(GC gc) 
	{
		if (_renderer != null)
			_renderer.paint(gc);
	}

	public void participantAdded(ICallParticipant participant) 
	{
		if (!participant.isLocalUser())
		{
			// A later remote participant replaces the one shown, and setParticipant disposes the
			// previous renderer first.
			setParticipant(participant);
		}
	}

	public void dispose() 
	{
		if (_renderer != null) 
		{
			_renderer.dispose();
			_renderer = null;
		}

		// After dispose, getLayout returns null and paint draws nothing.
		_viewer = null;

		_layout = null;
	}

	public boolean isSupported(ICallParticipant[] participants) {

		// we only support the one to one call
		if (participants != null && participants.length <= 2) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isSupportedOnGoingCall() {
		return true;
	}

	public CallParticipantCanvas getParticipantCanvas(String participantID) {
		// IDs are compared case-insensitively, and the renderer's participant is dereferenced
		// without a null check.
		if (_renderer != null && _renderer.getParticipant().getParticipantId().equalsIgnoreCase(participantID))
			return (CallParticipantCanvas) _renderer.getCanvas();
		return null;
	}

	public boolean isMouseClickedInsideClickableArea(Point point) {
		return false;
	}

	public boolean isMouseInsideClickableArea(Point point) {
		return false;
	}

	public String getAccessibleText() {
		if (_renderer == null)
			return null;
		return _renderer.getFocusAccessibleText();
	}

	private void setParticipant(ICallParticipant participant) {
		// The incoming flag is read once, when the renderer is created, and is not updated later.
		boolean incoming = _viewer.getCallWindow().isIncomingCall();
		if (_renderer != null)
			_renderer.dispose();
		_renderer = new CallParticipantRendererEx(_viewer,participant,incoming,false);
		_renderer.setFocusedFloorControls(false);
		_renderer.setFocusedLivenames(true);
	}

	/**
	 * LAYOUT
	 */
	protected class InternalLayout extends Layout implements PositionConstants {
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			if (_renderer != null)
				return _renderer.computeSize(wHint, hHint, flushCache);

			// Without a renderer the hints are echoed back, which may be SWT.DEFAULT (-1).
			return new Point(wHint, hHint);
		}

		protected void layout(Composite composite, boolean flushCache) {
			if (_renderer != null) {

				Rectangle bounds = composite.getClientArea();

				// exclude the margins
				bounds.x = bounds.x + 14;
				bounds.y = bounds.y	+ 10;
				// Insets of 14 left and 10 top, with 52 taken off the width and 34 off the height,
				// leave 38 on the right and 24 at the bottom; a client area of 0,0,400,300 becomes
				// 14,10,348,266.
				bounds.width = bounds.width - 52;
				bounds.height = bounds.height - 34;

				_renderer.layout(bounds, flushCache);
			}
		}

		protected boolean flushCache(Control control) {
			if (_renderer != null)
				return _renderer.flushCache();

			return true;
		}
	}
}
