/*
 * Lays out and paints one participant of a video call: a video canvas sized from the active call
 * manager's video resolution, then the participant's name with an arrow icon, then a status line
 * that, for a moderating local user in a conference, also carries a floor-controls icon. layout
 * must run before paint, since it fixes the canvas, name and status rectangles that painting
 * reads. flushCache clears only the canvas rectangle, so the next layout queries the resolution
 * again. Both paint methods save and restore the GC's font and foreground colour.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CallParticipantVideoRendererEx extends CallParticipantRendererEx {
	public CallParticipantVideoRendererEx(Composite parent,
			ICallParticipant participant, boolean incoming, boolean conference) {
		super(parent, participant, incoming, conference);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed){
		// The preferred size is fixed and ignores both hints.
		return new Point(400, 500);
	}

	@Override
	public void layout(Rectangle bounds, boolean flushCache){

		_bounds = bounds;

		
		if(_canvas != null && !_canvas.isDisposed()){
			// The resolution is queried only on a flushing or first layout; otherwise the cached
			// canvas rectangle is reused at its earlier position.
			if (flushCache || _canvasRect == null)
			{
				VideoResolution res_data = null;
				try {
					// The device controller comes from the telephony call manager when SUT is
					// enabled, otherwise from the VoIP one.
					if (CommunityAdapter.isSUTEnabled()) {
						res_data = TelephonyCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
					} else {
						res_data = VoipCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
					}
				} catch (TelephonyServiceException e) {
					e.printStackTrace();
				}

				// A failed query leaves res_data null, so the canvas takes the default size below.
				if (res_data != null) {
					_canvasRect = new Rectangle(bounds.x, bounds.y, res_data.getWidth(), res_data.getHeight());
				}
				else {
					//Set the default image size
					_canvasRect = new Rectangle(bounds.x, bounds.y, 103 , 104);
				}
			}
			_canvas.setBounds(_canvasRect);
		}
		else {
			// With no live canvas the rectangle is empty, so the name and status areas start just
			// below bounds.y.
			_canvasRect = new Rectangle(0,0,0,0);
		}
		
		//TODO: implement cache of the fixed sized areas?
	
		if (_nameRect == null) {
		    // Built only once, from the first layout's canvas size. Example: a 320x240 canvas with
		    // bounds.y 0 gives a name area at x 22 (320/14 truncated) and y 284, and the status
		    // area starts 4 pixels below the name area.
		    _nameRect = new Rectangle(_canvasRect.width/14, bounds.y + _canvasRect.height + 8 + 36, _canvasRect.width, s_hName_conf);
		    _statusRect = new Rectangle(_canvasRect.width/14, _nameRect.y + _nameRect.height + 4, _canvasRect.width, s_hStatus_conf);
		    _arrowRect_livename = null;
        }
	}

	@Override
	public boolean flushCache(){
		_canvasRect = null;
		return true;
	}

	@Override
	public ICallParticipant getParticipant() {
		return _participant;
	}

	@Override
	public void paint(GC gc) {		
		drawRedRect(gc, _bounds); // DEBUG

		// DEBUG Paint canvas(es)
		if (_canvas != null && !_canvas.isDisposed()) {
			// An outgoing participant's canvas is hidden; only incoming video is redrawn.
			if (!_incoming) {
				_canvas.setVisible(false);
			}
			else
			{
				drawRedRect(gc, _canvas.getBounds()); // DEBUG
				_canvas.redraw();
			}
		}

		drawRedRect(gc, _nameRect); // DEBUG
		paintName(gc);

		drawRedRect(gc, _statusRect); // DEBUG
		paintStatus(gc);
	}
	
	@Override
	protected void paintName(GC gc) {
		
		boolean connected = ((CallParticipantsViewerEx)_parent).getCallWindow().isConnected();
		
		// An unanswered incoming one-to-one call shows no name.
		if(_incoming && !_conference && !connected){
			return;
		}
		// The name area may not be laid out, e.g. when both callers are disconnected
		if(null == _nameRect)
			return;

		int x = _nameRect.x;
		int y = _nameRect.y;
		
		if(_participant.isModerator() && _conference){
			gc.drawImage(s_moderatorIcon, x, y);
			x+= s_wModeratorIcon + 4;
		}	
		
		Font oldFont = gc.getFont();
		Color oldColor = gc.getForeground();
		if(_conference){
			gc.setFont(s_nameFontConf);
			if(connected){
				gc.setForeground(s_nameColorConf);
			}
			else{
				gc.setForeground(s_nameColorConfIn);
			}
		}
		else{
			gc.setFont(s_nameFontSingle);
			gc.setForeground(s_nameVideoColor);
		}
		// Room is kept for the arrow icon and its 4-pixel gap, and for a moderator also for the
		// moderator icon, so the shortened name and icons fit the area.
		int maxWidth = _nameRect.width - (s_wArrowIcon + 4);
		if(_participant.isModerator())
			maxWidth-=(s_moderatorIcon.getBounds().width+4);
		String name = getDisplayName(gc, maxWidth); 
		gc.drawString(name, x, y, true);		
		
		x += gc.textExtent(name).x + 4;		
		// Centres the arrow vertically in the name area; for example, a 20-pixel row and an
		// 8-pixel icon move it down 6 pixels.
		y += (_nameRect.height - s_hArrowIcon) / 2;
		
		gc.drawImage(s_arrowIcon, x, y);
		_arrowRect_livename = new Rectangle(x-4, _nameRect.y, s_wArrowIcon + 8, _nameRect.height);  //+8 because there is a 4 pixel space after and before the image
	
		if(Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx)
		{
			gc.drawFocus(_arrowRect_livename.x, _arrowRect_livename.y, _arrowRect_livename.width, _arrowRect_livename.height);
		}
		
		// Restore the font
		gc.setFont(oldFont);
		gc.setForeground(oldColor);
	}
	
	@Override
	protected void paintStatus(GC gc) {
		
		// Status is hidden for an incoming call that is not yet connected.
		if(!((CallParticipantsViewerEx)_parent).getCallWindow().isConnected() && ((CallParticipantsViewerEx)_parent).getCallWindow().isIncomingCall()){
			return;
		}
		// The status area may not be laid out, e.g. when both callers are disconnected
		if(null == _statusRect)
			return;
		
		int x = _statusRect.x;
		int y = _statusRect.y;
		
		Font oldFont = gc.getFont();
		Color oldColor = gc.getForeground();
		if(_conference){
			gc.setForeground(s_statusColor);
			gc.setFont(s_statusFontConf);
		}
		else{
			gc.setForeground(s_nameVideoColor);
			gc.setFont(s_statusFontSingle);
		}
		
		int maxWidth = _statusRect.width;
		// Floor controls appear only when the local user moderates a conference and this row is
		// someone else; the same condition shortens the text to leave room for the icon.
		if (_localusermoderator && _conference && !_participant.isLocalUser())
			maxWidth = _statusRect.width - (s_wFloorControlsIcon + 4);
		
		String ststr = getStatusText(gc, maxWidth);
		
		gc.drawString(ststr, x, y, true);

		if (_localusermoderator && _conference && !_participant.isLocalUser()) {
			_allowsVertMovement = true;

			x += gc.textExtent(ststr).x + 4; 
			y += (_statusRect.height - s_hFloorControlsIcon) / 2;
			
			gc.drawImage(s_floorControlsIcon, x, y);
			_arrowRect_floorcontrols = new Rectangle(x-4, _statusRect.y, s_wFloorControlsIcon + 8, _statusRect.height);  //+8 because there is a 4 pixel space after and before the image
			if(Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx && _focusedFloorControls)
			{
				gc.drawFocus(_arrowRect_floorcontrols.x, _arrowRect_floorcontrols.y, _arrowRect_floorcontrols.width, _arrowRect_floorcontrols.height);
			}
			// Runs on every paint of a row that shows floor controls, right after the icon's
			// rectangle is refreshed.
			addFloorControlsSupport();
		}
		gc.setFont(oldFont);
		gc.setForeground(oldColor);
	}	
}
