/*
 * Shows a borderless, always-on-top tool shell as a tooltip over one control, and leaves the
 * choice of entry, its size and its drawing to a HoverHandlerPaintListener. The constructor builds
 * the shell and its double-buffered canvas. activateHoverHelp must then run once: it sets
 * _control, creates the control listeners and enables them, and setEnabled, showHover and
 * closeHover all rely on that. A mouse hover or the space key calls showHover, which places the
 * shell in display coordinates and starts tracking mouse moves. Leaving the entry or the control,
 * ESC, focus loss or a key or click hides it, and disposing the parent or the shell releases the
 * shell, the control listeners and the text layout.
 */
package com.ibm.rcp.swt.hover;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * This class is responsible for all hover helps behaviors.
 */
public class HoverHandler {

	/**
	 * Smallest shell height, applied even when the screen below the tip has less room.
	 */
	final static int MIN_HEIGHT = 48;
	private final Shell _tipShell;
	private final Canvas _tipCanvas;
	private final Composite _parent;
	private final TextLayout _layout;
	private final HoverHandlerPaintListener _paintListener;
	/**
	 * Entry currently shown, as returned by setTipEntry; null when no tip is active.
	 */
	private Widget _tipWidget;
	private Point _tipPosition;
	private Control _control;
	private MouseAdapter _mouseAdapter;
	private MouseTrackAdapter _mouseTrackAdapter;	
	private MouseMoveListener _mouseMoveListener;
	private KeyListener _keyListener;
	private Listener _keyFocusListener;

	/**
	 * Vertical gap in pixels between the hover point and the top of the tip.
	 */
	final static int MOUSE_VMARGIN = 16;
	/**
	 * Pixels the clamped shell position is shifted left and up.
	 */
	final static int HOVER_WINDOW_MARGIN = 2;
	boolean _enabled = false;

	/**
	 * Instantiate a new HoverHandler object.  This would add a tooltip
	 * behavior to an entire widget.
	 * @param parent Container.
	 * @param rtl true if we want to display widgets with right to left orientation.  
	 */
	public HoverHandler(final Composite parent, boolean rtl, TextLayout textLayout, HoverHandlerPaintListener paintListener) {
		final Display display = parent.getDisplay();
		_parent = parent;
		// No trim, on top and tool style give an undecorated floating window that stays above the
		// owner.
		int style = SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL;
		if (rtl) {
			style |= SWT.RIGHT_TO_LEFT;
		}
		_layout = textLayout;
		// Owned by the parent's shell, so it is disposed along with that shell.
		_tipShell = new Shell(parent.getShell(), style);
		
		_keyListener = new KeyListener() {
			public void keyPressed(KeyEvent kEvent) {}
			public void keyReleased(KeyEvent kEvent) {
				if (kEvent != null && kEvent.character == SWT.ESC) {
					closeHover();
				}
			}
			
		};
		_tipShell.addKeyListener(_keyListener);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		_tipShell.setLayout(layout);
		_tipShell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		// Double buffering avoids flicker while the paint listener draws the tip.
		_tipCanvas = new Canvas(_tipShell, SWT.DOUBLE_BUFFERED);
		_tipCanvas.addMouseTrackListener(new MouseTrackAdapter() {
		    // When the pointer leaves the tip, its point is converted to control coordinates so
		    // the tip stays open if the pointer went back into the entry's bounds. The null check
		    // also covers the time before activateHoverHelp sets _control.
		    public void mouseExit(MouseEvent me) {	    	
				if (_tipWidget != null) {
					Point p = _tipCanvas.toDisplay(me.x, me.y);
					p = _control.toControl(p);
					Rectangle rect = _paintListener.getWidgetBounds(_tipWidget);
					if (rect == null || !rect.contains(p)) {
						closeHover();
					}
				}
		    }
		});
		_paintListener = paintListener;
		_tipCanvas.addPaintListener(_paintListener);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		_tipCanvas.setLayoutData(gridData);

		final DisposeListener disposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent ev) {
				// One listener serves both sources; the checks in dispose make the second call,
				// caused by disposing the shell, do nothing more.
				if (ev.widget == _parent || ev.widget == _tipShell) {
					dispose();
				}
			}
		};
		_parent.addDisposeListener(disposeListener);
		_tipShell.addDisposeListener(disposeListener);
	}
	
	/**
	 * Each step checks isDisposed, so calling this several times, or from the dispose listener, is
	 * harmless. The TextLayout given to the constructor is disposed here, so this handler owns it.
	 */
	public void dispose() {
		if (_tipShell != null && !_tipShell.isDisposed()) {
			_tipShell.dispose();
		}
		if (_control != null && !_control.isDisposed()) {
			_control.removeMouseListener(_mouseAdapter);
			_control.removeMouseTrackListener(_mouseTrackAdapter);
			_control.removeMouseMoveListener(_mouseMoveListener);
			_control.removeKeyListener(_keyListener);
			_control.removeListener(SWT.FocusOut, _keyFocusListener);
			_control.removeListener(SWT.KeyDown, _keyFocusListener);
		}
		if (_layout != null && !_layout.isDisposed()) {
			_layout.dispose();
		}
	}

	/**
	 * Activate hover help.
	 * Note: This should be called only once, for example:
	 * <li> After instantiating the object
	 */
	public void activateHoverHelp(final Control control) {
		_control = control;

		// Any key in the parent hides a visible tip and clears the entry, without the listener
		// cleanup or redraw that closeHover does.
		_parent.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				if (!_parent.isDisposed() && _tipShell.isVisible()) {
					_tipShell.setVisible(false);
					_tipWidget = null;
				}
			}
		});

		_keyFocusListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
					case SWT.KeyDown : {
						// the space key toggles the hover
						if (event.keyCode == ' ') {
							if (_tipShell.isVisible()) {
								closeHover();
							}
							else {
								Point p = new Point(0,0);
								showHover(event.widget, p);
							}
						}
						break;
					}
					case SWT.FocusOut : {
						if (_tipShell.isVisible()) {
							closeHover();
						}
						break;
					}
				}
			}
		};
							
		_mouseAdapter = new MouseAdapter() {
		    public void mouseDown(MouseEvent me) {
		    	if (_tipShell.isVisible()) {
		    		_tipShell.setVisible(false);
		    	}
			}
		};

		_mouseMoveListener = new MouseMoveListener() {
			public void mouseMove(final MouseEvent me) {
				if (_enabled) {
					// Only added while a tip is shown; the tip closes once the pointer leaves the
					// entry's bounds in control coordinates.
					Rectangle rect = _paintListener.getWidgetBounds(_tipWidget);
					if (rect == null || !rect.contains(me.x, me.y)) {
						closeHover();
					}
				}
			}
		};

		_mouseTrackAdapter = new MouseTrackAdapter() {			
		    public void mouseExit(MouseEvent me) {
		    	if (_tipShell.isVisible()) {
		    		Point pt = _control.toDisplay(me.x, me.y);
					pt = _tipCanvas.toControl(pt);
					Rectangle bounds = _tipCanvas.getBounds();
		    		// The pointer left the control onto the tip canvas, so the tip stays open.
		    		if (bounds.contains(pt)) {
		    			return;
		    		}
		    	}
		    	closeHover();
			}
		    public void mouseHover(MouseEvent me) {
		    	Point p = new Point(me.x, me.y);
				showHover(me.widget, p);
			}
		};

		setEnabled(true);
	}
	
	private void showHover(Widget activeWidget, Point position) {
		if (!_enabled) return;
		
		if (activeWidget == null) {
			_tipShell.setVisible(false);
			_tipWidget = null;
			return;
		}
		Widget newWidget = _paintListener.setTipEntry(activeWidget, position);
		// No entry, or the same entry again, returns early, so repeated hovers over one entry do
		// not reposition or flash the shell.
		if (newWidget == null || newWidget.equals(_tipWidget)) {
			_tipWidget = newWidget;
			return;
		}

		_tipShell.setVisible(false);
		_tipWidget = newWidget;
		Display display = Display.getCurrent();
		// The width hint is the display width minus the point's x.
		int width = display.getBounds().width - position.x;
		Point tooltipSize = _paintListener.computeSize(newWidget, width, _layout, true);
		if (tooltipSize == null) return;

		int parentLeft = _parent.getBounds().x;
		// Centres the tip on the point, but never left of parentLeft: x=100 and width 300 give
		// -50, clamped to a parentLeft of 10.
		int infopopLeft = position.x - tooltipSize.x / 2;
		
		int localY;
		Rectangle rect = _paintListener.getWidgetBounds(_tipWidget);
		if (rect != null) {
			// The tip sits 16px below the point but no lower than the entry's bottom: y=5 with an
			// entry at y=0 and height 16 gives min(21,16)=16.
			localY = Math.min(position.y + MOUSE_VMARGIN, rect.y
					+ rect.height);
		}
		else {
			localY = position.y + MOUSE_VMARGIN;
		}
		Point location = new Point(Math.max(parentLeft, infopopLeft), localY); 
		_tipPosition = _control.toDisplay(location);
		int availableHeight = _control.getDisplay().getClientArea().height - _tipPosition.y;
		// Fits the remaining screen height with a 48px floor: 1080-1000 leaves 80 for a 120px tip,
		// and 30 left would still give 48.
		availableHeight = Math.max(Math.min(tooltipSize.y, availableHeight), HoverHandler.MIN_HEIGHT);
		
		_tipShell.setBounds(0, 0, tooltipSize.x, availableHeight);
		setHoverLocation(_tipShell, _tipPosition);	
		// When the listener does not want the shell shown, a Paint event is sent to the canvas
		// listeners instead.
		if (_paintListener.needTipShellToShow()) {
			_tipShell.setVisible(true);	
			_control.addMouseMoveListener(_mouseMoveListener);
		}
		else {
			_tipCanvas.notifyListeners(SWT.Paint, new Event());
		}
	}
	
	private void closeHover() {
		if (_tipShell.isVisible()) {			
			_tipShell.setVisible(false);
			if (_parent != null && !_parent.isDisposed()) {
				_parent.redraw();
			}
		}
		
		_paintListener.handleMouseExit();
		// Stops move tracking and clears the entry, so the next hover counts as a new entry.
		_control.removeMouseMoveListener(_mouseMoveListener);
		_tipWidget = null;

		_parent.redraw();
	}

	/**
	 * @return Returns true if the hover help is enabled.
	 */
	public boolean isEnabled() {
		return _enabled;
	}
	
	/**
	 * @param enabled When true, all listeners are added. When false, all the listeners are removed.
	 */
	public void setEnabled(boolean enabled) {
		// Listeners change only on a real state change, so repeated calls never add duplicates.
		// Enabling before activateHoverHelp fails because _control is still null.
		if (enabled && !_enabled) {
			_control.addMouseListener(_mouseAdapter);
			_control.addMouseTrackListener(_mouseTrackAdapter);			
			_control.addListener(SWT.FocusOut, _keyFocusListener);
			_control.addListener(SWT.KeyDown, _keyFocusListener);
		}
		else if (!enabled && _enabled) {
			_control.removeMouseListener(_mouseAdapter);
			_control.removeMouseTrackListener(_mouseTrackAdapter);
			_control.removeMouseMoveListener(_mouseMoveListener);
			_control.removeListener(SWT.FocusOut, _keyFocusListener);
			_control.removeListener(SWT.KeyDown, _keyFocusListener);
			_tipShell.setVisible(false);
		}
			
		_enabled = enabled;
	}

	/**
	 * This method makes sure that the shell stays in the client area.
	 */
	private void setHoverLocation(final Shell infoPop, final Point mousePos) {
		Display display = infoPop.getDisplay();
		Rectangle size= display.getClientArea();
		Rectangle popSize= infoPop.getBounds();

		// Clamps each coordinate so the shell fits inside the client area and keeps the sign of
		// negative positions. Width 1920, pop 300 and x=1800 give min(1800,1620)=1620, minus 2 =
		// 1618; x=-500 gives -502.
		if (mousePos.x < 0)
			popSize.x = - Math.max(Math.min(Math.abs(mousePos.x), size.width - popSize.width), 0 ) - HOVER_WINDOW_MARGIN;
		else
			popSize.x = Math.max(Math.min(mousePos.x, size.width - popSize.width), 0) - HOVER_WINDOW_MARGIN;

		if (mousePos.y < 0)
			popSize.y = - Math.max(Math.min(Math.abs(mousePos.y), size.height - popSize.height), 0) - HOVER_WINDOW_MARGIN;
		else
			popSize.y = Math.max(Math.min(mousePos.y, size.height - popSize.height), 0) - HOVER_WINDOW_MARGIN;
			
		infoPop.setBounds(popSize);
	}
	
	public Canvas getTipCanvas() {
		return _tipCanvas;
	}
	
}
