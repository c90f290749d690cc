/*
 * Handles calls with more than six participants, but draws only an incoming-call view through a
 * ConfCallIncomingRendererEx. changeRendering creates that renderer and its layout only when the
 * call window reports an incoming call, either from the constructor or later from paint. Until
 * then getLayout returns null and paint draws nothing. Sizing, layout and cache flushing are
 * passed to the incoming renderer when it exists.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class SevenPlusParticipantsRendererEx implements ICallParticipantsRenderer 
{

	protected CallParticipantsViewerEx _viewer;

	protected ICallParticipantsRenderer _renderer;
	
	protected ConfCallIncomingRendererEx _rendererincoming;
	
	protected Layout currentlayout;
	
	protected boolean changedRendnering;
	
	public SevenPlusParticipantsRendererEx(CallParticipantsViewerEx viewer) 
	{
		this._viewer = viewer;
		changeRendering();
	}

	public ICallParticipant getSelectedParticipant() 
	{
		return null;
	}

	public Layout getLayout() 
	{
		return currentlayout;
	}

	public void paint(GC gc) 
	{
		// paint calls changeRendering while the flag is false, and changeRendering builds only
		// when no incoming renderer exists, so that renderer is created at most once.
		if(!changedRendnering){
			changeRendering();
		}
		
		if (_renderer != null ) _renderer.paint(gc);
		if (_rendererincoming != null ) _rendererincoming.paint(gc);
	}

	public void participantAdded(ICallParticipant participant) 
	{
		
	}

	public boolean isSupported(ICallParticipant[] participants) 
	{
		// Seven or more participants give true and six give false; null gives false.
		if (participants != null && participants.length > 6) 
		{
			return true;
		}
		return false;
	} 

	public boolean isSupportedOnGoingCall() 
	{
		// This renderer is never chosen for the ongoing call itself.
		return false;
	}

	public void dispose() 
	{
		if (_renderer != null) 
		{
			_renderer.dispose();
			_renderer = null;
		}
		
		if (_rendererincoming != null) 
		{
			_rendererincoming.dispose();
			_rendererincoming = null;
		}
	}

	public void showParticipantImages(boolean show) {
	}
	public boolean isMouseClickedInsideClickableArea(Point point) {
		return false;
	}

	public boolean isMouseInsideClickableArea(Point point) {
		return false;
	}

	public CallParticipantCanvas getParticipantCanvas(String participantID) {
		return null ;
	}

	public void moveup() {
		
	}
	public void movedown() {
	}
	public void moveleft() {
	}
	public void moveright() {
	}

	public String getAccessibleText()
	{
		// Returns an empty string rather than null.
		return "" ;
	}
	
	protected class InternalLayout extends Layout implements PositionConstants
	{

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) 
		{
			if (_rendererincoming != null ) return _rendererincoming.computeSize(wHint, hHint, flushCache);
			
			return new Point(wHint,hHint);
		}

		protected void layout(Composite composite, boolean flushCache) 
		{
			if (_rendererincoming != null ) 
			{
				Rectangle bounds = composite.getClientArea();
				
				//Exclude the margins
				bounds.x = bounds.x + 14;
				// These are the same insets as the one-to-one layouts: 14 left and 10 top, with 52
				// taken off the width and 34 off the height.
				bounds.y = bounds.y + 10;
				bounds.width = bounds.width - 52;
				bounds.height = bounds.height - 34;
				
				_rendererincoming.layout(bounds,flushCache);
			}
		}

		protected boolean flushCache(Control control) 
		{
			if (_rendererincoming != null) return _rendererincoming.flushCache();

			return true;
		}

	}
	
	protected void changeRendering(){
		// The layout is created together with the renderer, so getLayout stays null for calls that
		// are not incoming.
		if(_viewer.getCallWindow().isIncomingCall() && _rendererincoming == null){
			 _rendererincoming = new ConfCallIncomingRendererEx(_viewer) ;
			 currentlayout = new InternalLayout();
		}
	}
	
}
