/*
 * Draws a button on an SWT canvas, with an optional image, one or two text lines and an optional
 * drop-down menu. Each drawing pass first calls computeWidthHeight, which resizes the widget and
 * rebuilds the menu hit rectangle. The paint, paintHover and paintHoverArrow methods then draw a
 * background into the shared gc field, and paintButtonContents and paintArrow draw on top of it. A
 * mouse-up or performKeyboardAction either pops up _menu near _menuRect or runs _action. In
 * NO_MODE the menu is a 20-pixel strip at the right edge; in any other mode the whole button opens
 * the menu.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.CListener;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class CallButton extends Canvas {

	Menu _menu;
	Image _image;
	String _textLn1;
	String _textLn2;
	/**
	 * Menu hit area in this widget's coordinates, written by computeWidthHeight only while a menu
	 * is present; mouse and keyboard handling test it.
	 */
	Rectangle _menuRect;
	/**
	 * Created on this canvas in the constructor and disposed by the dispose listener; the paint
	 * listener swaps it out for the length of one paint event.
	 */
	GC gc;
	Font font;
	Composite _parent;
	Action _action;
	/**
	 * Self-reference that the dispose listener uses to remove the listeners; it is set to null
	 * there.
	 */
	CallButton _instance;
	/**
	 * When set, computeWidthHeight replaces the computed width with _width.
	 */
	boolean _useParentWidth;
	/**
	 * NO_MODE selects the single-line layout; any other value selects the two-line layout.
	 */
	int _mode;
	int _width;

	public static final String IMAGE_ARROW = "images/arrow.png";

	public static final int NO_MODE = 0;
	public static final int PHONE_MODE = 1;

	static final Logger logger = Logger.getLogger(CListener.class.getPackage().getName());

	/**
	 * Added to the drawn size in setSize, so the widget is two pixels larger than what paint
	 * draws. This leaves room for the second border, which paint draws offset by one pixel.
	 */
	private int _heightOffset = 2;
	private int _widthOffset = 2;
	private boolean _accessibleListenersAdded;

	public CallButton(Composite parent, Image img, String textLn1, String textLn2, Menu menu, Action action, int mode){
		super(parent, SWT.NONE);
		
		logger.log(Level.FINE, "List of args for CallButton: parent - " + (parent == null ? "null" : parent));
		_parent = parent;
		logger.log(Level.FINE, "List of args for CallButton: img - " + (img == null ? "null" : img));
		_image = img;
		
		logger.log(Level.FINE, "List of args for CallButton: textLn1 - " + (textLn1 == null ? "null" : textLn1));
		_textLn1 = textLn1;
		
		logger.log(Level.FINE, "List of args for CallButton: textLn2 - " + (textLn2 == null ? "null" : textLn2));
		_textLn2 = textLn2;
		
		logger.log(Level.FINE, "List of args for CallButton: menu - " + (menu == null ? "null" : menu));
		_menu = menu;
		
		logger.log(Level.FINE, "List of args for CallButton: action - " + (action == null ? "null" : action.getId()));
		_action = action;
		_instance = this;
		
		logger.log(Level.FINE, "List of args for CallButton: mode - " + mode);
		_mode = mode;

		// The GC must exist before createContents and paint run, because both draw through it;
		// paint also sets the initial widget size.
		gc = new GC(this);
		font = FontCache.getCachedFont("PARTICIPANT_FONT");
		createContents(this);
		paint();
	}

	//-----------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------
	protected void createContents(Composite parent) {

		// Drawing outside paint events (hover, focus) goes through the widget's own gc. Inside a
		// paint event the event's GC is used, and the finally block restores the own gc even if
		// paint throws.
		final PaintListener paintListener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				// GTK 3 shows only what is drawn with the paint event's GC
				GC own = gc;
				gc = e.gc;
				try {
					paint();
				} finally {
					gc = own;
				}
			}
		};
		this.addPaintListener(paintListener);

		final MouseListener mouseListener = new MouseListener() {
			public void mouseDoubleClick(MouseEvent event) {}
			public void mouseDown(MouseEvent e) {}
			public void mouseUp(MouseEvent e) {
				// Only the first mouse button acts.
				if (e.button != 1) {
					return;
				}
				Point pt = new Point(e.x, e.y);
				// Example in NO_MODE with a drawn width of 116: _menuRect spans x 96 to 116, so a
				// release at x=100 opens the menu and one at x=50 runs the action. In other modes
				// _menuRect covers the whole button, so while a menu exists the action is never
				// run from a click.
				if (_menuRect != null && _menuRect.contains(pt)) {
					// Maps the menu rectangle's origin to display coordinates through the parent.
					// NO_MODE then offsets the menu by half the parent's width and 8 plus half its
					// height, and in a bidi UI it also moves left by the full parent width.
					pt = _parent.toDisplay(new Point(_menuRect.x, _menuRect.y));
					if(_mode == NO_MODE){
						_menu.setLocation(pt.x+_parent.getBounds().width/2 - (SwtUtils.isRunningBidiUI() ? _parent.getBounds().width : 0), pt.y + 8+_parent.getBounds().height/2);
					} else {
						_menu.setLocation(pt.x + _menuRect.width, pt.y + _menuRect.height + 10);
					}
					_menu.setVisible(true);
				} else if(_action != null){
					_action.run();
				}
			}
		};
		this.addMouseListener(mouseListener);

		final MouseTrackListener mouseTrackListener = new MouseTrackListener() {
			public void mouseEnter(MouseEvent event) {
			}
			public void mouseExit(MouseEvent event) {
				// Leaving the widget redraws the normal, non-hover look.
				paint();
			}
			public void mouseHover(MouseEvent e) {
				if(null == _menu){
					paintHover();
				} else {
					Point pt = new Point(e.x, e.y);
					// The arrow-only highlight applies in NO_MODE, and only while the pointer is
					// over the menu strip.
					if (_mode == NO_MODE && _menuRect != null && _menuRect.contains(pt)) {
						paintHoverArrow();
					} else {
						paintHover();
					}
				}
			}
		};
		this.addMouseTrackListener(mouseTrackListener);

		FocusListener focusListener = new FocusListener() {
			// Gaining and losing focus both call paintFocus, which draws a focus rectangle.
			public void focusGained(FocusEvent event) {
				paintFocus();
			}
			public void focusLost(FocusEvent event) {
				paintFocus();
			}
		};
		this.addFocusListener(focusListener);

		this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
            	// Removes the four listeners added above and disposes the GC, then clears the
            	// references so the disposed widget no longer holds the image, menu, action and
            	// parent.
            	_instance.removePaintListener(paintListener);
            	_instance.removeMouseListener(mouseListener);
            	_instance.removeMouseTrackListener(mouseTrackListener);
            	_instance.removeFocusListener(focusListener);
            	gc.dispose();
            	_instance = null;
            	_textLn1 = null;
            	_action = null;
            	_image = null;
            	_menu = null;
            	_parent = null;
            	_menuRect = null;
            	font = null;
        	}
		});
	}

	/**
	 * Example in NO_MODE without high contrast: width starts at 20 and height at 8. A 16-pixel
	 * image gives width 36, and a 60x15 text extent gives 96x23. A menu adds 20 for width 116,
	 * with _menuRect at (96,0,20,23), and the widget becomes 118x25. In high contrast the starting
	 * values are 50 and -5.
	 */
	private Point computeWidthHeight(){

		int width = SwtUtils.usingHighContrast() ? 50 : 20;
		int height = SwtUtils.usingHighContrast() ? -5 : 8;

		Point p = new Point(0,0);

		if(_mode == NO_MODE){

			if(_image != null){
				width += _image.getBounds().width;
			}
			if(_textLn1 != null){
				p = gc.stringExtent(_textLn1);
				width += p.x;
				height += p.y;
			}
			if(_menu != null){
				width += 20;
				_menuRect = new Rectangle(width - 20, 0, 20, height);
			}

		} else {

			if(_textLn1 != null){
				p = gc.stringExtent(_textLn1);
				// Other modes add 15 more for line one. Example: with a 60x15 extent, width goes
				// from 20 to 95 and height from 8 to 23.
				width += p.x + 15;
				height += p.y;
			}
			if(_textLn2 != null){
				p = gc.stringExtent(_textLn2);
				// This sets the width to the second line's width plus 30. Example: a 120-pixel
				// line against width 95 gives 150, and height becomes 23+13+10=46 for a 13-pixel
				// line.
				if(p.x > width){
					width += p.x - width + 30;
				}
				height += p.y + 10;
			}
			if(_menu != null){
				_menuRect = new Rectangle(0, 0, width, height);
			}
		}
		// The override happens after _menuRect is set, so in NO_MODE the menu area is moved to
		// the new right edge.
		if(_useParentWidth){
			width = _width;
			if(_mode == NO_MODE && _menuRect != null){
				_menuRect.x = width - 20;
			}
		}
		// Every call resizes the widget as a side effect, including calls from getSize and from
		// every paint method.
		this.setSize(width + _widthOffset, height+_heightOffset);
		return new Point(width, height);
	}

	private void paint(){

		Point p = computeWidthHeight();

		if(_mode == NO_MODE){
			gc.setForeground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_TOP"));
			gc.setBackground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_BOTTOM"));
			// In a bidi UI, each x coordinate that paint and paintButtonContents draw at is
			// shifted left by the widget's full width.
			gc.fillGradientRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x, p.y, true);
			gc.setForeground(ColorCache.getCachedColor("BORDER"));
			gc.drawRoundRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x, p.y, 8, 8);
			gc.setForeground(ColorCache.getCachedColor("IMAGEBORDERFOREGROUNDWHITE"));
			gc.drawRoundRectangle(1 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 1, p.x, p.y, 8, 8);

		} else {

			gc.setBackground(ColorCache.getCachedColor("BUTTON_PHONE_FILL"));
			gc.fillRoundRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x, p.y, 8, 8);
			gc.setForeground(ColorCache.getCachedColor("BUTTON_PHONE_BORDER"));
			gc.drawRoundRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x, p.y, 8, 8);

		}

		paintButtonContents(p.x, p.y, false);
	}

	private void paintHover(){

		paint();
		Point p = computeWidthHeight();

		// In NO_MODE the hover fill stops 20 pixels short of the right edge, so the menu strip
		// keeps its normal look while the main part is highlighted.
		int minusForMenu = 0;
		if(_menu != null){
			minusForMenu = 20;
		}

		if(_mode == NO_MODE){
			gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_GRADIANT_TOP"));
			gc.setBackground(ColorCache.getCachedColor("BUTTON_HOVER_GRADIANT_BOTTOM"));
			gc.fillGradientRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x - minusForMenu, p.y-1, true);
			gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_BORDER"));
			gc.drawRoundRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x - minusForMenu, p.y, 4, 4);

		} else {

			gc.setBackground(ColorCache.getCachedColor("BUTTON_PHONE_HOVER_FILL"));
			gc.fillRoundRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x, p.y, 4, 4);
			gc.setForeground(ColorCache.getCachedColor("BUTTON_PHONE_HOVER_BORDER"));
			gc.drawRoundRectangle(0 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), 0, p.x, p.y, 4, 4);
		}

		paintButtonContents(p.x, p.y, true);

	}

	private void paintHoverArrow(){

		paint();
		Point p = computeWidthHeight();

		gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_GRADIANT_TOP"));
		gc.setBackground(ColorCache.getCachedColor("BUTTON_HOVER_GRADIANT_BOTTOM"));
		// Overlays a hover gradient only on the rightmost 20 pixels, where the menu arrow is. In a
		// bidi UI this shift uses the drawn width, not the widget's width.
		gc.fillGradientRectangle(p.x - 20 - (SwtUtils.isRunningBidiUI() ? p.x : 0), 0, 20, p.y, true);
		gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_BORDER"));
		gc.drawRoundRectangle(p.x - 20 - (SwtUtils.isRunningBidiUI() ? p.x : 0), 0, 20, p.y, 8, 8);

		paintArrow(p.x, p.y);

	}

	private void paintButtonContents(int width, int height, boolean hover){

		if(_mode == NO_MODE){

			if(_image != null){
				int y = (height - _image.getBounds().height)/2;
				gc.drawImage(_image, 5 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), y);
			}

			if(_textLn1 != null){
				Point p = gc.stringExtent(_textLn1);
				// Text is centered vertically. Its x is 10, or it starts 5 pixels after an image
				// inset by 5, or it is centered when the parent width is used and there is no
				// image. Example: a width of 200 and text 60 wide give x=70.
				int y = (height - p.y)/2;
				int x = 10;
				if(_image != null){
					x = 5 + _image.getBounds().width + 5;
				} else if (_useParentWidth){
					x = (width - p.x)/2;
				}
				gc.setFont(font);
				if(hover){
					gc.setForeground(ColorCache.getCachedColor("BUTTON_FONT_HOVER_COLOR"));
				} else {
					gc.setForeground(ColorCache.getCachedColor("FONT_COLOR"));
				}
				gc.drawText(_textLn1, x - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), y, true);

			}

			if(_menu != null){
				if(hover){
					gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_BORDER"));
				} else {
					gc.setForeground(ColorCache.getCachedColor("BORDER"));
				}
				// Vertical separator at the left edge of the 20-pixel menu strip.
				gc.drawLine(width-20, 0, width-20, height);
				paintArrow(width, height);
			}

		} else {

			if(_textLn1 != null){

				if(hover){
					gc.setForeground(ColorCache.getCachedColor("BUTTON_PHONE_HOVER_FONT_COLOR"));
				} else {
					gc.setForeground(ColorCache.getCachedColor("BUTTON_PHONE_FONT_COLOR"));
				}

				Point p = gc.stringExtent(_textLn1);
				int y = 5;
				int x = 10;
				if(_image != null){
					x = 5 + _image.getBounds().width + 5;
				}
				gc.setFont(font);
				gc.drawText(_textLn1, x - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), y, true);

				// The second line and its arrow are drawn only when both lines are set.
				if (_textLn2 != null) {
					p = gc.textExtent(_textLn2);
					// The second line sits 5 pixels above the bottom. Example: a height of 46 and
					// a 13-pixel line give y=28, and the arrow is drawn 8 pixels lower.
					y = height - p.y - 5;
					if (p.x < 100){
						p.x += 13;
					}
					int xForArrow = p.x + 5 - 13 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0);
					if(!TelephonyUtil.isEnglish() && width > xForArrow){
						xForArrow = p.x + 5 - 5 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0);
					}
					gc.drawImage(TelephonyUIPlugin.getDefault().getImage("images/arrow.png"), xForArrow, y + 8);
					gc.setFont(FontCache.getCachedFont("PARTICIPANT_STATUS_FONT"));
					// The second line starts at the same x as the first but uses the status font.
					// The first line's font is set again before it is drawn on the next pass.
					gc.drawString(_textLn2, x  - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), y, true);
				}
			}

		}
	}

	/**
	 * The arrow sits 13 pixels left of the right edge and 2 pixels below vertical center. Example:
	 * a height of 23 and an arrow 8 high give y=9.
	 */
	private void paintArrow(int width, int height){
		Image arrow = TelephonyUIPlugin.getDefault().getImage(IMAGE_ARROW);
		int y = (height - arrow.getBounds().height)/2;
		gc.drawImage(arrow, width - 13 - (SwtUtils.isRunningBidiUI() ? this.getBounds().width : 0), y+2);
	}

	private void paintFocus(){

		Point p = computeWidthHeight();
		gc.drawFocus(0, 0, p.x, p.y);

		// Accessible name and value fall back to "More actions" when the first line is null or
		// empty, and the role is reported as a push button.
		AccessibleAdapter accessibleAdapter = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if(_textLn1 == null || _textLn1.length() == 0){
					e.result = "More actions";
				} else {
					e.result = _textLn1;
				}
			}
		};

		AccessibleControlAdapter accessibleControlAdapter = new AccessibleControlAdapter() {
			public void getValue (AccessibleControlEvent e) {
				if(_textLn1 == null || _textLn1.length() == 0){
					e.result = "More actions";
				} else {
					e.result = _textLn1;
				}
			}
			public void getRole (AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
		};

		// The accessible listeners are added on the first focus change only.
		if(!_accessibleListenersAdded){
			this.getAccessible().addAccessibleControlListener(accessibleControlAdapter);
			this.getAccessible().addAccessibleListener(accessibleAdapter);
			_accessibleListenersAdded = true;
		}
		// -1 is ACC.CHILDID_SELF, which reports focus on the control itself.
		this.getAccessible().setFocus(-1);

	}

	//-----------------------------------------------------------------------
	// Accessors/Modifiers
	//-----------------------------------------------------------------------
	public void setImage(Image image) {
		_image = image;
	}

	@Override
	public void setMenu(Menu menu) {
		_menu = menu;
	}

	/**
	 * Only the first line can be changed after construction.
	 */
	public void setText(String text) {
		_textLn1 = text;
	}

	public void useParentWidth(boolean set){
		_useParentWidth = set;
	}

	public void setWidth(int width){
		_width = width;
	}

	public void performKeyboardAction(int keyType){

		Point pt = new Point(0, 0);

		// Page Down opens the menu whenever a menu rectangle exists. Enter opens the menu only
		// when there is no action, and otherwise runs the action. The placement is the same as for
		// a mouse-up.
		if ((_menuRect != null && keyType == SWT.PAGE_DOWN) || (keyType == SWT.CR && _action == null && _menuRect != null)) {
			pt = _parent.toDisplay(new Point(_menuRect.x, _menuRect.y));
			if(_mode == NO_MODE){
				_menu.setLocation(pt.x+_parent.getBounds().width/2 - (SwtUtils.isRunningBidiUI() ? _parent.getBounds().width : 0), pt.y + 8 + _parent.getBounds().height/2);
			} else {
				_menu.setLocation(pt.x + _menuRect.width, pt.y + _menuRect.height + 10);
			}
			_menu.setVisible(true);
		} else if (keyType == SWT.CR && _action != null) {
			_action.run();
		}

	}

	/**
	 * Returns the drawn size, which excludes the two-pixel offsets added by setSize, and resizes
	 * the widget as a side effect.
	 */
	public Point getSize(){
		return computeWidthHeight();
	}

}
