/*
 * Draws the incoming-call view of a conference: the first participant's display name above a line
 * saying how many others are on the call. A static initializer loads the shared fonts and text
 * colour once and measures a line height for each font. Layout turns those heights into the name
 * and count rectangles, and paint draws into them, so nothing is drawn before the first layout.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.icu.text.MessageFormat;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

// incoming conference call: name on the top, number of other participants below

public class ConfCallIncomingRendererEx extends CallParticipantRendererEx {
	
	protected CallParticipantsViewerEx 	_viewer;
	protected String and_participants = Messages.incoming_conf_call_and_number_partipants;
	protected Rectangle _participantsRect;
	protected static final Color s_textColor_conf_in;
	protected static final Font s_textFont_conf_in_name;
	protected static final Font s_textFont_conf_in_num_parts;
	protected static int		hNameFontsize = 0;
	protected static int		hpartsFontsize = 0;
	
	static {
		
		FontColorUtils.populateAllCaches();
		s_textFont_conf_in_name = FontCache.getCachedFont("CONF_INCOMING_NAME_FONT"); //$NON-NLS-1$
		s_textFont_conf_in_num_parts = FontCache.getCachedFont("CONF_INCOMING_NUMBER_PARTICIPANTS_FONT"); //$NON-NLS-1$
		s_textColor_conf_in = ColorCache.getCachedColor("FONT_COLOR"); //$NON-NLS-1$
		// Creating a GC on the default Display means this class must first be loaded on the SWT
		// user-interface thread; the GC is disposed at the end of the block.
		GC tmpGC = new GC(Display.getDefault());
		String templetters = "AbcdeTF" ; //$NON-NLS-1$
		String tempaplhsnum = "1-2-3-4" ; //$NON-NLS-1$
		tmpGC.setFont(s_textFont_conf_in_name);
		// The heights of a letter sample and a digit-and-dash sample are compared and the larger
		// is kept, so the row fits either kind of text.
		int hNameFont1 = tmpGC.textExtent(templetters).y;
		int hNameFont2 = tmpGC.textExtent(tempaplhsnum).y;
		hNameFontsize  = Math.max(hNameFont2, hNameFont1);
		
		tmpGC.setFont(s_textFont_conf_in_num_parts);
		int hStatusFont1 = tmpGC.textExtent(templetters).y;
		int hStatusFont2 = tmpGC.textExtent(tempaplhsnum).y;
		hpartsFontsize  = Math.max(hStatusFont1, hStatusFont2);
		
		tmpGC.dispose();
		tmpGC = null;
		
	}

	public ConfCallIncomingRendererEx(CallParticipantsViewerEx viewer) {
		
		// The first entry of the call window's participant array becomes the participant whose
		// name is shown; an empty array throws here.
		super(viewer, viewer.getCallWindow().getCallParticipants()[0] , true, true);
		
		_viewer = viewer;
		_debug = false;
	}

	@Override
	public void paint(GC gc) 
	{
		drawRedRect(gc,_bounds);
		
		if (_canvas != null && !_canvas.isDisposed()) 
		{
			
			drawRedRect(gc, _canvas.getBounds());
			
			// redraw in order to clean previous drawing
			_canvas.redraw();
		}
		
		drawRedRect(gc,_nameRect);
		// Both paint methods skip drawing while their rectangle is still null, that is, before the
		// first layout.
		paintName(gc);
		
		drawRedRect(gc,_participantsRect);
		paintNumberParticipants(gc);
	}

	@Override
	protected void addLiveNameSupport() {
	}
	
	@Override
	protected void paintName(GC gc)
	{
		if (_nameRect == null)
			return;

		int x = _nameRect.x;
		int y = _nameRect.y;

		// These are restored afterwards so the caller's GC keeps its own font and colour.
		Font oldFont = gc.getFont();
		Color oldColor = gc.getForeground();

		// name paint
		gc.setFont(s_textFont_conf_in_name);
		gc.setForeground(s_textColor_conf_in);
						
		String name = getDisplayName(gc, 0);

		gc.drawString(name, x, y, true);

		gc.setFont(oldFont);
		gc.setForeground(oldColor);
	}
	
	// Override the original implementation
	// has no max width limit, no need to cut the display name
	@Override
	protected String getDisplayName(GC gc, int maxWidth) {

		// The width argument is ignored, so long names are not shortened.
		return _participant.getPerson().getDisplayName();
	}
	
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(400, 100+53+40);
	}
	
	protected void paintNumberParticipants(GC gc)
	{
		if (_participantsRect == null)
			return;

		int x = _participantsRect.x;
		int y = _participantsRect.y;
		
		
		Font oldFont = gc.getFont();
		Color oldColor = gc.getForeground();

		gc.setFont(s_textFont_conf_in_num_parts);
		gc.setForeground(s_textColor_conf_in);
		
		// With 8 on the call, str is "7", which fills {0} of the message pattern.
		int no_parts = _viewer.getCallWindow().getParticipantCount()-1 ;
		
		String str = no_parts+"" ; //$NON-NLS-1$
		
		String num_participant = MessageFormat.format(and_participants, new String[]{str}); 

		gc.drawString(num_participant, x, y, true);

		gc.setFont(oldFont);
		gc.setForeground(oldColor);
	}
	
	
	@Override
	public void layout(Rectangle bounds, boolean flushCache) 
	{
		_bounds = bounds;

		if (_canvas != null && !_canvas.isDisposed()) 
		{
			if (flushCache || _canvasRect == null) 
			{
				// The canvas box is 103 by 104 at the top-left of bounds and is kept across
				// layouts until flushCache is true.
				_canvasRect = new Rectangle(bounds.x,bounds.y,103,104);
			}

			_canvas.setBounds(_canvasRect);
		} 
		else
		{
			_canvasRect = new Rectangle(0,0,0,0);
		}

		if (flushCache || _nameRect == null) 
		{
			// Example: bounds.y 10 and a 104-high canvas put the name at 122; a 16-pixel name
			// height then puts the count line at 122 + 16 + 3 = 141. Without a canvas the name
			// starts 8 below bounds.y.
			_nameRect = new Rectangle(bounds.x, bounds.y + _canvasRect.height + 8, 103, hNameFontsize);
			_participantsRect = new Rectangle(bounds.x, _nameRect.y + _nameRect.height + 3, 103, hpartsFontsize);
		}
	}
}
