/*
 * Draws one call participant as a fixed-size tile: a gradient background whose colors depend on
 * whether the owning window shows an incoming call, the participant's picture scaled into it, and
 * a rounded border colored by speaking state. A participant who is not connected, has declined or
 * is on hold is drawn with a faded copy of the picture and a gray border. Property changes from
 * the participant trigger a repaint on the UI thread. A mouse press opens the assigned menu, and
 * hovering shows a business card. dispose releases the faded image, the card and the listeners.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class CallParticipantCanvas extends Canvas implements FontColorConstants
{
	private ICallParticipant _participant;
	private Image _transparentImage;
	private Menu _menu;
	private MouseAdapter _madptr;
	private MouseTrackListener _mtl;
	private HoverBusinessCard _card;
	private PropertyChangeListener pcl;
	private Composite _parent;
	/**
	 * Fixed tile size in pixels; computeSize never returns more than these.
	 */
	public static final int WIDTH = 103;
	public static final int HEIGHT = 104;
	private Color incomingCallTopColor = null;
	private Color incomingCallBottomColor = null;
	private Color inCallTopColor = null;
	private Color inCallBottomColor = null;

	/**
	 * Self-reference used by the asynchronous repaint to check for disposal.
	 */
	private CallParticipantCanvas instance;

	public CallParticipantCanvas(Composite parent, int style)
	{
		this(parent, style, null);
	}

	public CallParticipantCanvas(Composite parent, int style, ICallParticipant participant)
	{
		// The paint listener fills the whole client area itself, so NO_BACKGROUND skips clearing
		// it first, and double buffering draws the layers off screen before showing them.
		super(parent, style | SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND);
		_parent = parent;
		instance = this;
		{
			// The four gradient colors are created per canvas and freed by the dispose listener
			// below.
			inCallTopColor = new Color(getDisplay(), new RGB(82, 77, 82));
			inCallBottomColor = new Color(getDisplay(), new RGB(148, 146, 148));
			incomingCallTopColor = new Color(getDisplay(), new RGB(239, 239,247));
			incomingCallBottomColor = new Color(getDisplay(), new RGB(222, 227, 239));
		}
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent event)
			{
				inCallTopColor.dispose();
				inCallBottomColor.dispose();
				incomingCallTopColor.dispose();
				incomingCallBottomColor.dispose();
			}
		});
		setForeground(ColorCache.getCachedColor("IMAGEBORDERFOREGROUNDWHITE"));
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent event)
			{
				doPaintControl(event.gc);
			}
		});
		// Participant may be null when built with the two-argument constructor; painting then
		// draws nothing until a participant is set.
		setParticipant(participant);
		_madptr = new MouseAdapter()
		{
			public void mouseDown(MouseEvent event)
			{
				// Any mouse button opens the menu at the press point, converted from canvas to
				// screen coordinates; nothing happens if no menu is set or it has been disposed.
				if (_menu != null && !_menu.isDisposed())
				{
					Point location = toDisplay(new Point(event.x, event.y));  
					_menu.setLocation(location.x, location.y);
					_menu.setVisible(true);
				}
			}
		};
		addMouseListener(_madptr);
		
		_mtl = new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {
			}

			public void mouseHover(MouseEvent e) {
				if(_card != null && !_card.isDisposed()) {
					Point location = toDisplay(new Point(e.x, e.y));
					_card.show(location);		
					}
			}
		};
		addMouseTrackListener(_mtl);
	} 

	public void dispose()
	{
		if (_transparentImage != null)
		{
			_transparentImage.dispose();
			_transparentImage = null;
		}
		_menu = null;
		removeMouseListener(_madptr);
		_madptr = null;
		if(_card != null && !_card.isDisposed())
		_card.dispose();
		_card = null;
		removeMouseTrackListener(_mtl);
		_mtl = null;
		// The listener is detached from the participant before the reference is dropped, so later
		// participant events no longer reach this disposed canvas.
		if (_participant != null)
		_participant.removePropertyChangeListener(pcl);
		pcl = null;
		_participant = null;
		super.dispose();
	}

	public Point computeSize(int wHint,int hHint,boolean changed)
	{
		// Returns the smaller of each hint and the fixed size; a default hint takes the fixed size.
		int w = wHint == SWT.DEFAULT ? WIDTH : Math.min(wHint,WIDTH);
		int h = hHint == SWT.DEFAULT ? HEIGHT : Math.min(hHint,HEIGHT);
		return new Point(w, h);
	}

	public void setParticipant(ICallParticipant participant)
	{

		_participant = participant;
		// The business card is created only for the first non-null participant and kept
		// afterwards.
		if (_card == null && participant != null) {
			_card = new HoverBusinessCard(getShell(), participant.getPerson(), null);
			}
		if (_participant != null)
		{
			pcl = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent event)
				{
					String name = event.getPropertyName();

					// Only these five state changes repaint the tile; other property names are
					// ignored.
					if ("PARTICIPANT_CONNECTED".equals(name) || "PARTICIPANT_DISCONNECTED".equals(name)
							|| "PARTICIPANT_SPEAKING".equals(name) || "PARTICIPANT_NOT_SPEAKING".equals(name)
							|| "PARTICIPANT_ON_HOLD".equals(name))
					{
						// asyncExec runs the repaint on the UI thread whatever thread fired the
						// event, and the disposal check covers a canvas disposed before the
						// runnable runs.
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								if ((instance != null) && (!instance.isDisposed())) {
									redraw();
									update();
								}
							}
						});
					}
				}
			};
			_participant.addPropertyChangeListener(pcl);
		}
	}

	public void setMenu(Menu menu)
	{
		_menu = menu;
	}

	private void doPaintControl(GC gc)
	{
		if (_participant == null) 
			return;
		
		Color oldBgColor = gc.getBackground();
		Color oldFgColor = gc.getForeground();
		// The parent must be a CallParticipantsViewerEx, since its call window decides the color
		// scheme; with another parent this cast fails when painting.
		if(((CallParticipantsViewerEx)_parent).getCallWindow().isIncomingCall())
		{
			gc.setForeground(incomingCallTopColor);
			gc.setBackground(incomingCallBottomColor);
		}
		else
		{
			gc.setForeground(inCallTopColor);
			gc.setBackground(inCallBottomColor);
		}
		
		Rectangle ctrlBounds = getClientArea();
		
		// Passing true makes the gradient vertical, running from the foreground (top) color to the
		// background (bottom) color.
		gc.fillGradientRectangle(ctrlBounds.x, ctrlBounds.y , ctrlBounds.width, ctrlBounds.height, true);
		
		
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.fillRoundRectangle(ctrlBounds.x,ctrlBounds.y,ctrlBounds.width,ctrlBounds.height -1, 6, 6);
		
		gc.setBackground(oldBgColor);
		gc.setForeground(oldFgColor);
		Image image = _participant.getImage();
		// Inactive participants use the cached faded copy instead of the live picture.
		if (!_participant.isConnected() || _participant.isDeclined() || _participant.isOnHold())
		{
			image = getTransparentImage();
		}
		Rectangle imageBounds = image.getBounds();
		// The whole source image is scaled into a 1-pixel inset that leaves 3 pixels at the
		// bottom; for example, a 103x104 client area gives a 101x100 destination.
		gc.drawImage(image, 0, 0, imageBounds.width, imageBounds.height,
							1,1,ctrlBounds.width -2, ctrlBounds.height -4);
		oldFgColor = gc.getForeground();
		if (_participant.isSpeaking())
		{
			gc.setForeground(ColorCache.getCachedColor("PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER"));
		}
		else
		{
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		// This check runs after the speaking check, so gray wins for an inactive participant even
		// while speaking.
		if (!_participant.isConnected() || _participant.isDeclined() || _participant.isOnHold())
		{
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		}
		gc.drawRoundRectangle(ctrlBounds.x,ctrlBounds.y,ctrlBounds.width-1,ctrlBounds.height-3,6,6);
		gc.setForeground(oldFgColor);
	}

	private Image getTransparentImage()
	{
		// Built once from the participant's picture at first use and reused until dispose; alpha
		// 46 out of 255 draws it at about 18% opacity.
		if (_transparentImage != null)
			return _transparentImage;
		Image image = _participant.getImage();
		ImageData imageData = image.getImageData();
		imageData.alpha = 46;
		_transparentImage = new Image(Display.getCurrent(), imageData);
		return _transparentImage;
	}
}
