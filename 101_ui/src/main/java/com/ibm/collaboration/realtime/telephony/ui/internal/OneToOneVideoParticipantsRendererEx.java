/*
 * Shows a one-to-one video call through a video renderer and sizes its canvas to the video
 * device's resolution. The base constructor first builds a plain renderer with its own private
 * setParticipant. This constructor then swaps in its own layout and repeats the participant
 * search, so this class's setParticipant disposes that renderer and replaces it with the video
 * one.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The renderer defines the UI for one to one video calls.
 * 
 * There must be only two call participants present, otherwise the renderer does not support.
 * 
 */
public class OneToOneVideoParticipantsRendererEx extends OneToOneParticipantsRendererEx {
	/**
	 * Constructor
	 * 
	 * @param viewer
	 */

	public OneToOneVideoParticipantsRendererEx(CallParticipantsViewerEx viewer) {
		super(viewer);
		// Replaces the layout set by the base constructor, so that with no renderer the size falls
		// back to 500 by 500.
		_layout = new InternalVideoLayout();
		
		ICallParticipant[] participants = _viewer.getCallWindow().getCallParticipants();
        for (int i = 0; i < participants.length; i++) {
			if (!participants[i].isLocalUser()) {
				// Calls this class's private setParticipant, not the base one, which disposes the
				// plain renderer built during super(viewer).
				setParticipant(participants[i]);
				break;
			}
		}
	}

	@Override
        public CallParticipantCanvas getParticipantCanvas(String participantID) {
		if (_renderer != null && _renderer.getParticipant().getParticipantId().equalsIgnoreCase(participantID)) {

			CallParticipantCanvas canvas = (CallParticipantCanvas) _renderer.getCanvas();
			
			if (canvas != null) {
				VideoResolution res_data = null ;
				
				try {
					// CommunityAdapter.isSUTEnabled() decides which call manager supplies the
					// resolution.
					if(CommunityAdapter.isSUTEnabled())
						res_data = TelephonyCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
					else 
						res_data = VoipCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
				} catch (TelephonyServiceException e) {
					// On failure the resolution stays null, the canvas keeps its current size, and
					// the canvas is still returned.
					e.printStackTrace();
				}
				
				// The canvas is resized on every lookup, and resizing is skipped once the canvas
				// is disposed.
				if(res_data != null && !canvas.isDisposed())
					canvas.setSize(res_data.getWidth(), res_data.getHeight());
			}
				
			return canvas;
		}
		return null;
	}

	@Override
	public boolean isMouseClickedInsideClickableArea(Point point) {
		return false;
	}

	@Override
	public boolean isMouseInsideClickableArea(Point point) {
		return false;
	}
	
	/**
	 * The base version would call its own private setParticipant and build a plain renderer.
	 */
	@Override
	public void participantAdded(ICallParticipant participant) {
		if (!participant.isLocalUser())
			setParticipant(participant);
	}

	private void setParticipant(ICallParticipant participant) {
		boolean incoming = _viewer.getCallWindow().isIncomingCall();
		if (_renderer != null)
			_renderer.dispose();
		// Unlike the base version, this does not set the focused floor-control or live-name
		// options on the new renderer.
		_renderer = new CallParticipantVideoRendererEx(_viewer,participant,incoming,false);
	}


	/**
	 * LAYOUT
	 */
	private class InternalVideoLayout extends InternalLayout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			if (_renderer != null){
				return _renderer.computeSize(wHint, hHint, flushCache);
			}

			// With no renderer a fixed 500 by 500 is reported instead of echoing the hints.
			return new Point(500, 500);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			if (_renderer != null) {

				Rectangle bounds = composite.getClientArea();

				// exclude the margins
				bounds.x = bounds.x + 14;
				// These are the same insets as the base layout: 14 left, 10 top, 38 right and 24
				// bottom.
				bounds.y = bounds.y	+ 10;
				bounds.width = bounds.width - 52;
				bounds.height = bounds.height - 34;

				_renderer.layout(bounds, flushCache);
			}
		}

		@Override
		protected boolean flushCache(Control control) {
			if (_renderer != null)
				return _renderer.flushCache();

			return true;
		}
	}
}
