/*
 * Draws a push-button-like control on a canvas, painting its background, border, image or skin
 * decoration, text, optional drop-down arrow and focus indicator entirely through a Skin object.
 * Mouse, key, focus, traverse and settings events all pass through one dispatching listener, which
 * updates hover, pressed and arrow flags, requests repaints and fires Selection events, with
 * detail set to SWT.ARROW when the arrow area or the down-arrow key triggers them. Insets, gaps
 * and margins are fetched again from the skin by updateRects before each size computation and
 * paint. Styling is applied lazily by updateStyle, at most once until a class or id data change
 * marks it stale again.
 */
package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SButtonSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledButtonSkin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

public class SButton extends Canvas implements StyledWidget {

	/**
	 * Width reserved for the arrow glyph; with hinkyGap and the one-pixel separator it widens
	 * getTotalSize when the ARROW style bit is set, e.g. hinkyGap 3 adds 7 + 3 + 1 = 11 pixels.
	 */
	private static final int HINKY = 7;
	private static final int HINKY_SEPARATOR_LINE = 1;
	private static final String ellipsis = "..."; //$NON-NLS-1$
	private int align = SWT.LEFT;
	/**
	 * Overwritten from the skin on every updateRects call, except that left and right come from
	 * marginWidth once setMarginWidth has been called.
	 */
	private int leftInset;
	private int rightInset;
	private int topInset;
	private int bottomInset;
	private int hGap;
	private int hinkyGap;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	private int marginWidth;
	/**
	 * Once true it never resets, so from then on the skin's left and right insets are ignored.
	 */
	private boolean marginWidthSet;
	/**
	 * Set from the RIGHT_TO_LEFT style bit; onPaint then lays out the text before the image.
	 */
	private boolean textThenImage;
	private String text;
	private static final int NORMAL_ICON = 0;  
	private static final int DISABLED_ICON = 1; 
	private static final int HOT_ICON = 2; 
	private static final int PRESSED_ICON = 3; 
	/**
	 * Indexed by the four *_ICON constants; any slot may be null, and getCurrentImage falls back
	 * to slot 0.
	 */
	private Image[] images = new Image [4];
	private String appToolTipText;
	private boolean isHover;
	/**
	 * Drives the pressed look and the pressed accessibility state, and also holds the selection
	 * value for CHECK, RADIO and TOGGLE styles.
	 */
	private boolean isActive;
	/**
	 * Set when button 1 goes down inside arrowRect and cleared on mouse up or exit, so a Selection
	 * carries SWT.ARROW only for a press that began in the arrow area.
	 */
	private boolean isArrowClick;
	private boolean isMouseDown;
	/**
	 * Stays null until the first paint with the ARROW style, so arrow hover and click detection
	 * only work after the button has been painted.
	 */
	private Rectangle arrowRect;
	private boolean isArrowHover;
	private boolean isCaretOnFocus;
	/**
	 * Instance initializers run after the superclass constructor returns, so getDisplay() already
	 * has a display here.
	 */
	private StyledButtonSkin styledSkin = new StyledButtonSkin(this.getDisplay());
	private Skin activeSkin  = styledSkin;
	/**
	 * Starts true so the first computeSize, paint or non-empty resize applies the style service.
	 */
	private boolean updateStyle = true;
	  
	public SButton (Composite parent, int style) {
		super (parent, checkStyle (style));

		// The checks run in order CENTER, RIGHT, LEFT, so a later bit wins; CENTER | LEFT ends up
		// as LEFT.
		if ((style & SWT.CENTER) != 0) this.align = SWT.CENTER;
		if ((style & SWT.RIGHT) != 0) this.align = SWT.RIGHT;
		if ((style & SWT.LEFT) != 0) this.align = SWT.LEFT;
		
		// Style bit 0x100 sets isCaretOnFocus, which makes onPaint draw the focus indicator
		// tightly around the text or image instead of over the client area.
		if ((style & 0x100) == 0x100)
			isCaretOnFocus = true;
		
		if ((style & SWT.RIGHT_TO_LEFT) == SWT.RIGHT_TO_LEFT)
			textThenImage = true;
		
		addPaintListener (new PaintListener () {
			public void paintControl (PaintEvent event) {
				SButton.this.onPaint(event);
			}
		});
		

		addDisposeListener (new DisposeListener () {
			public void widgetDisposed (DisposeEvent event) {
				SButton.this.onDispose (event);
			}
		});

		// One listener serves all eleven event types in the events array and routes each type to
		// its handler.
		Listener listener = new Listener () {
			public void handleEvent (Event event) {
				switch (event.type) {
					case SWT.KeyDown:
						SButton.this.onKeyDown (event);
						break;
					case SWT.KeyUp:
						SButton.this.onKeyUp (event);
						break;
					case SWT.MouseDown:
						SButton.this.onMouseDown (event);
						break;
					case SWT.MouseUp:
						SButton.this.onMouseUp (event);
						break;
					case SWT.MouseMove:
						SButton.this.onMouseMove (event);
						break;
					case SWT.MouseEnter:
						SButton.this.onMouseEnter (event);
						break;
					case SWT.MouseExit:
						SButton.this.onMouseExit (event);
						break;
					case SWT.FocusIn:
						SButton.this.onFocusGained(event);
						break;
					case SWT.FocusOut:
						SButton.this.onFocusLost(event);
						break;
					case SWT.Traverse:
						SButton.this.onTraverse(event);
						break;
					case SWT.Settings:
						SButton.this.onSettings(event);
						break;
				}
			}
		};
		int [] events = new int [] {
			SWT.MouseDown, SWT.MouseUp, SWT.MouseEnter, SWT.MouseExit,
			SWT.MouseMove, SWT.KeyDown, SWT.KeyUp,
			 SWT.FocusIn, SWT.FocusOut, SWT.Traverse, SWT.Settings
		};
		for (int i = 0; i < events.length; i++) {
			addListener (events [i], listener);
		}
		
		initAccessible ();
	}
	/**
	 * Keys "class" and "id", compared ignoring case, mark the style stale so the next updateStyle
	 * reruns the style service; other keys are only stored.
	 */
	public void setData (String key, Object value) {
		super.setData(key, value);
		if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) {
			updateStyle = true;
		}
	}
	/**
	 * Keeps only the bits in the mask, adds SWT.LEFT when neither CENTER nor RIGHT is left, and
	 * always adds DOUBLE_BUFFERED; a masked style of 0 becomes SWT.LEFT | SWT.DOUBLE_BUFFERED.
	 */
	private static int checkStyle (int style) {
		int mask = 0x80046;
		style = style & mask;
		int nStyle ;
		if ((style & (SWT.CENTER | SWT.RIGHT)) == 0) 
			nStyle = style | SWT.LEFT;
		else
			nStyle = style;
		return (nStyle | SWT.DOUBLE_BUFFERED);
	}

	/**
	 * Adds insets and margins to the content size on each axis whose hint is -1 (SWT.DEFAULT); a
	 * given hint replaces that axis outright. For example, content 40x16 with insets 4/4/2/2 and
	 * margins of 1 gives 50x22.
	 */
	public Point computeSize (int wHint, int hHint, boolean changed) {
		checkWidget();
		updateStyle();
		updateRects();
		Image image = getCurrentImage();
		Point total = getTotalSize(image, text);
		if (wHint == -1)
			total.x = total.x + leftInset + rightInset+ leftMargin + rightMargin;
		else
			total.x = wHint;

		if (hHint == -1)
			total.y = total.y + topInset + bottomInset + topMargin + bottomMargin;
		else
			total.y = hHint;

		return total;
	}

	public int getAlignment () {

		return align;
	}

	public Image getImage() {
		return images[NORMAL_ICON];
	}

	public Image getHotImage (){
		return images[HOT_ICON];
	}

	public Image getDisabledImage() {
		return images[DISABLED_ICON];
	}

	public Image getPressedImage() {
		return images[PRESSED_ICON];
	}
	
	/**
	 * Width is the image width, or the skin decoration width when there is no usable image, plus
	 * hGap only when that width is positive and text is non-empty, plus the text extent and any
	 * arrow room. Height is the larger of image or decoration height and the font ascent. For
	 * example, a 16x16 image, hGap 4, text 30 wide and ascent 12 give 50x16.
	 */
	private Point getTotalSize(Image image, String text) {
		Skin tmpSkin = activeSkin;
		Point total = new Point(0,0);
		AbstractSkinInfo skinInfo = new SButtonSkinInfo();

		if (image != null && !image.isDisposed ()) {
			Rectangle bounds = image.getBounds();
			total.x += bounds.width;
			total.y += bounds.height;
			if (bounds.width > 0 && text != null && text.length() > 0)
				total.x += hGap;
		} 
		else {
			// decoration part
			skinInfo.part = 1;
			Point d = tmpSkin.getSize(skinInfo);

			total.x += d.x;
			total.y += d.y;
			
			if (d.x > 0 && text != null && text.length() > 0) {
				total.x += hGap;
			}
		}

		// A temporary GC is created on every call, including from each paint, and disposed before
		// returning.
		GC gc = new GC(this);
		gc.setFont (tmpSkin.getFont(skinInfo));
		FontMetrics fm = tmpSkin.getFontMetrics(gc);

		if (text != null && text.length() > 0) {  
			Point p = tmpSkin.textExtent(gc, text, SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT);
			total.x += p.x;
			total.y = Math.max(total.y, fm.getAscent());
		} 
		else {
			total.y = Math.max(total.y, fm.getAscent());
		}

		if ((getStyle() & SWT.ARROW) != 0) {
			total.x += HINKY + hinkyGap + HINKY_SEPARATOR_LINE;
		}
		gc.dispose();
		return total;
	}

	public void setToolTipText (String toolTipText) {
		super.setToolTipText(toolTipText);
		// Caches the value the superclass reports back, which getToolTipText then returns.
		appToolTipText = super.getToolTipText();
	}

	public String getText() {
		return text;
	}

	public String getToolTipText() {
		checkWidget();
		return appToolTipText;
	}
	
	/**
	 * Reports the text as the accessible name and the tooltip as help, a push-button role with no
	 * children, and focusable, focused and pressed states derived from the style and the current
	 * flags.
	 */
	private void initAccessible() {
		Accessible accessible = getAccessible();
		accessible.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = getText();
			}
			public void getHelp(AccessibleEvent e) {
				e.result = getToolTipText();
			}
		});
		accessible.addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getChildAtPoint(AccessibleControlEvent e) {
				Point pt = toControl(new Point(e.x, e.y));
				e.childID = (new Rectangle(0, 0, getSize().x, getSize().y).contains(pt)) ? ACC.CHILDID_SELF : ACC.CHILDID_NONE;
			}
			public void getLocation(AccessibleControlEvent e) {
				Rectangle rect = getBounds();
				// getBounds is relative to the parent, so the corner is converted through the
				// parent to display coordinates.
				Point pt = getParent().toDisplay(new Point(rect.x, rect.y));
				e.x = pt.x;
				e.y = pt.y;
				e.width = rect.width;
				e.height = rect.height;
			}
			public void getChildCount(AccessibleControlEvent e) {
				e.detail = 0;
			}
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
			public void getState(AccessibleControlEvent e) {
				e.detail = ACC.STATE_NORMAL;
				if ((getStyle() & SWT.NO_FOCUS) == 0) e.detail |= ACC.STATE_FOCUSABLE;
				if (isFocusControl()) e.detail |= ACC.STATE_FOCUSED;
				if (isActive) e.detail |= ACC.STATE_PRESSED;
			}
		});
	}

	/**
	 * Only drops references to the images and text; the images themselves are not disposed here,
	 * while the owned styledSkin is.
	 */
	private void onDispose (DisposeEvent event) {
		text = null;
		for (int i=0; i<images.length; i++) {
			images [i] = null;
		}
		appToolTipText = null;
		styledSkin.dispose();
	}	
	/**
	 * Priority is disabled, then hot, then pressed, each used only when its slot is set. Because
	 * isHover stays true while the pointer is over the button, a set hot image is also what shows
	 * during a press inside it.
	 */
	private Image getCurrentImage() {
		Image image = images[0];
		if (!isEnabled() && images [1] != null) {
			image = images[1];
		} 
		else if (isHover && images [2] != null) {
			image = images[2];
		} 
		else if (isMouseDown && images [3] != null) {
			image = images[3];
		}
		return image;
	}
	private void onPaint (PaintEvent event) {
		updateStyle();
		updateRects();

		Skin tmpSkin = activeSkin;
		GC gc = event.gc;
		String lbl = text;

		int state = getState();
		Image image = getCurrentImage();

		// use the skin's font, falling back to the widget's own font
		Font f = tmpSkin.getFont(new SButtonSkinInfo());
		if (null != f)
			gc.setFont(f);
		else
			gc.setFont(getFont());
			
		AbstractSkinInfo skinInfo = new SButtonSkinInfo();
		// background part
		skinInfo.part = 32;
		skinInfo.state = state;
		// The background part's rectangle holds left and top in x and y and right and bottom
		// amounts in width and height.
		Rectangle inset = tmpSkin.getRect(skinInfo);
		Rectangle fullclient = getClientArea();
		Rectangle client = getClientArea();
		
		// A zero-width or zero-height client area returns before anything is drawn.
		if (client.width == 0 || client.height == 0)
			return;
		
		Point pt = getTotalSize(image, lbl);
		
		int leftInsetMargin = leftInset + leftMargin;
		int x = client.x + leftInsetMargin;
		// Centering uses the client width alone, ignoring insets: a 100-pixel client and 50-pixel
		// content give x = 25.
		if (align == SWT.CENTER)
			x = (client.width - pt.x) / 2;
		else if (align == SWT.RIGHT)
			x = client.width - pt.x - rightInset - rightMargin;
		
		Rectangle imageRect = null; 
		Rectangle textRect = null; 
	
		AbstractSkinInfo skinInfo2 = new SButtonSkinInfo();
		skinInfo2.state = state;
		// For example, a 100x30 client with inset (2,1,2,1) gets its background at (2,1) with size
		// 96x28.
		if (inset.x > 0 || inset.y > 0 || inset.width > 0 || inset.height > 0)
			// if anything is set as an inset, use it. otherwise (all 0 -- the default) ignore insets completely
			tmpSkin.drawBackground(gc, new Rectangle(client.x + inset.x, client.y + inset.y, client.width - (inset.x + inset.width), client.height - (inset.y + inset.height)), skinInfo2);
		else
			// no insets -- draw fully
			tmpSkin.drawBackground(gc, client, skinInfo2);
		// The border is always drawn over the full client area, after the background.
		tmpSkin.drawBorder(gc, fullclient, skinInfo2);

		if (textThenImage) {
			
			if (lbl != null) {
				FontMetrics fm  = tmpSkin.getFontMetrics(gc);
				int textHeight = fm.getAscent();
				int textwidth = tmpSkin.textExtent(gc, getText(), SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT).x;
				// Centers the ascent between the top and bottom insets: y 0, height 30, insets 2
				// and 2 and ascent 12 give 0 + 2 + 13 - 6 = 9.
				int textY = client.y + topInset+ (client.height - topInset - bottomInset) / 2 - textHeight / 2;
				textRect = new Rectangle(x, textY, textwidth, textHeight);
				// The leading shift is undone after drawing so textRect, which later sizes the
				// focus indicator, stays on the ascent box.
				textRect.y -= fm.getLeading();
				tmpSkin.drawText(gc, textRect, getText(), SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT, skinInfo2);
				textRect.y += fm.getLeading();
				x += hGap + textwidth;
			}
			if (image != null && !image.isDisposed()) {
				Rectangle b = image.getBounds ();
				// Images are centered on the full client height, without the insets used for text.
				imageRect = new Rectangle(x, client.height / 2 - b.height / 2, b.width, b.height);
				tmpSkin.drawImage(gc, imageRect, image, skinInfo2);
				x += imageRect.width + hGap;
			} 
			else {
				// decoration part
				skinInfo2.part = 1;
				skinInfo2.state = getState();
				Point p = tmpSkin.getSize(skinInfo2);
				imageRect = new Rectangle(x, client.height / 2 - p.y / 2, p.x, p.y);
				tmpSkin.drawDecoration(gc, imageRect, skinInfo2);
			}
		} 
		else {
			
			if (image != null && !image.isDisposed()) {
				Rectangle b = image.getBounds();
				imageRect = new Rectangle(x, client.height / 2 - b.height / 2, b.width, b.height);
				tmpSkin.drawImage(gc, imageRect, image, skinInfo2);
				x += imageRect.width + hGap;
			} 
			else {
				// decoration part
				skinInfo2.part = 1;
				skinInfo2.state = getState();
				Point p = tmpSkin.getSize(skinInfo2);
				imageRect = new Rectangle(x, client.height / 2 - p.y / 2, p.x, p.y);
				tmpSkin.drawDecoration(gc, imageRect, skinInfo2);
				
				// Advances only when the decoration has width, matching the hGap rule in
				// getTotalSize so the text lands where the size was computed.
				if (p.x > 0) {
					x += p.x + hGap;
				}
			}
			if (lbl != null) {
				FontMetrics fm  = tmpSkin.getFontMetrics(gc);
				int textHeight = fm.getAscent();
				int textwidth = tmpSkin.textExtent(gc, getText(), SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT).x;
				int textY = client.y + topInset+ (client.height - topInset - bottomInset) / 2 - textHeight /2;
				textRect = new Rectangle(x, textY, textwidth, textHeight);
				textRect.y -= fm.getLeading();
				tmpSkin.drawText(gc, textRect, getText(), SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT, skinInfo2);
				textRect.y += fm.getLeading();
				x += hGap + textwidth;
			}
		}
		// paint HINKY if ARROW style
		if ((getStyle() & SWT.ARROW) != 0) {
			int glyphWidth = 5;
			// The glyph is placed from the control's full width. With width 80 and hGap 4, the
			// glyph sits at x 69 and the separator at 69 - (4 + 1 + 1) = 63.
			int h = getSize().x;
			int y = client.y + (client.height - bottomInset) / 2;
			x = h - (hGap + HINKY);
			int x2 = x - (hGap + HINKY_SEPARATOR_LINE + 1);
			// With style bit 0x40, the whole client area becomes the arrow region and no separator
			// is drawn.
			if((getStyle() & 0x40) == 0x40) {
				// The rectangle stored here is what the mouse handlers test against for arrow
				// hover and arrow clicks.
				arrowRect = new Rectangle(0, 0,client.width, client.height);
			} else {
				arrowRect = new Rectangle(x2, 0, client.width, client.height);
			}
			
			if((getStyle() & 0x40) != 0x40) {
				Rectangle right = new Rectangle(x2, inset.y, HINKY_SEPARATOR_LINE, client.height-(inset.y+1));
				// separator part
				skinInfo2.part = 64;
				tmpSkin.drawDecoration(gc, right, skinInfo2);
			}
			Rectangle decoSize = new Rectangle(x, y, glyphWidth, glyphWidth);
			// hinky part
			skinInfo2.part = 4;
			tmpSkin.drawDecoration(gc, decoSize, skinInfo2);
		}
		Rectangle focusRect = null;
		// With isCaretOnFocus the rectangle surrounds the text, or the image when there is no
		// text, by 2 pixels without checking isFocusControl. Otherwise it covers the client area
		// inside the margins, and only while focused.
		if (isCaretOnFocus) {
			if (textRect != null) {
				focusRect = new Rectangle(textRect.x - 2, textRect.y - 2, textRect.width + 4, textRect.height + 4);
			} else if (imageRect != null) {
				focusRect = new Rectangle(imageRect.x - 2, imageRect.y - 2, imageRect.width + 4, imageRect.height + 4);
			}
		} 
		else if (isFocusControl()) {
			focusRect = new Rectangle(leftMargin, topMargin, client.width - (leftMargin + rightMargin), client.height - (topMargin + bottomMargin));
		}
		if (focusRect != null ) {
			// focus part
			skinInfo2.part = 2;
			tmpSkin.drawDecoration(gc, focusRect, skinInfo2);
		}
	}

	/**
	 * While button 1 is held, isActive follows whether the pointer is inside the control, and the
	 * XOR repaints only when that changes. Otherwise only the arrow hover flag is tracked.
	 */
	private void onMouseMove(Event event) {
		if (isMouseDown) {
			Point pt = getSize();
			boolean inBounds = new Rectangle(0, 0, pt.x, pt.y).contains(event.x, event.y);
			if (inBounds ^ isActive) {
				isActive = inBounds;
				redraw();
			}
		} else {
			if ((getStyle() & SWT.ARROW) != 0) {
				if (arrowRect != null) {
					boolean tmpArrowHover = arrowRect.contains(event.x, event.y);
					if (isArrowHover != tmpArrowHover) {
						isArrowHover = tmpArrowHover;
						redraw();
					}
				}
			}
		}
	}

	private void onMouseEnter(Event event) {
		isHover = true;
		if (isArrowRegion(event.x, event.y)) {
			isArrowHover = true;
		}
		redraw();
	}

	/**
	 * Clears every transient flag except isMouseDown, so a drag back inside can still restore the
	 * pressed look through onMouseMove.
	 */
	private void onMouseExit(Event event) {
		isActive = false;
		isArrowClick = false;
		isHover = false;
		isArrowHover = false;
		redraw();
	}

	private void onMouseDown(Event event) {
		if (event.button == 1) {
			if (isArrowRegion(event.x, event.y)) {
				isArrowClick = true;
			}
			isActive = true;
			isMouseDown = true;
			redraw();
		}
	}

	/**
	 * Fires Selection only if the press is still active and the release lies inside the client
	 * area. The detail is SWT.ARROW when the press began in the arrow region.
	 */
	private void onMouseUp(Event event) {
		if (event.button == 1) {
			if (isActive && getClientArea().contains(event.x, event.y)) {
				Event notifyEvent = new Event();
				if ((getStyle() & SWT.ARROW) != 0 && isArrowClick) {
					notifyEvent.detail = SWT.ARROW;
				}
				notifyListeners(SWT.Selection, notifyEvent);
			}
			isActive = false;
			isArrowClick = false;
			isMouseDown = false;
			// A Selection listener may have disposed the button, and redraw on a disposed widget
			// would throw.
			if (isDisposed() == false) {
				redraw();
			}
		}
	}
	
	/**
	 * Enter fires Selection at once, while space only shows the pressed look and fires on key up.
	 * Down-arrow on a focused ARROW-style button fires a Selection with detail SWT.ARROW.
	 */
	private void onKeyDown (Event event) {
		if (event.character == SWT.CR) {
			notifyListeners(SWT.Selection);
		}
		if (event.character == ' ') {
			isActive = true;
			redraw();
		}

		if (isFocusControl() && (getStyle() & SWT.ARROW) != 0
				&& event.keyCode == SWT.ARROW_DOWN) {
			Event ev = new Event();
			ev.detail = SWT.ARROW;
			notifyListeners(SWT.Selection, ev);
		}
	}

	private void onKeyUp (Event event) {
		if (event.character == ' ') {
			isActive = false;
			redraw();
			notifyListeners(SWT.Selection);
		}
	}

	private void onFocusGained(Event event) {
		redraw();
	}

	private void onFocusLost(Event event) {
		isActive = false;
		redraw();
	}
	
	private void onTraverse (Event event) {

		// Mnemonics go to onMnemonic. Every other traversal except RETURN is allowed to proceed,
		// and RETURN keeps its doit unchanged.
		if (event.detail == SWT.TRAVERSE_MNEMONIC) {
			onMnemonic (event);
		} 
		else if (event.detail != SWT.TRAVERSE_RETURN) {
			event.doit = true;
		}
	}

	/**
	 * Fires Selection when the typed character, lowercased, matches the text's mnemonic; the arrow
	 * detail is set only if an arrow press is still pending.
	 */
	private void onMnemonic (Event event) {
		char mnemonic = _findMnemonic (text);
		if (mnemonic == '\0') return;
		if (Character.toLowerCase (event.character) != mnemonic) return;
		Event ev = new Event();
		if ((getStyle() & SWT.ARROW) != 0 && isArrowClick) {
			ev.detail = SWT.ARROW;
		}
		notifyListeners(SWT.Selection, ev);
	}

	/**
	 * Returns the lowercased character after the first '&' that is not doubled; "&&" stands for a
	 * literal ampersand and is skipped. "Save && &Quit" yields 'q', and a trailing '&' or null
	 * text yields '\0'.
	 */
	private char _findMnemonic (String string) {
		if (string == null) return '\0';
		int index = 0;
		int length = string.length ();
		do {
			while (index < length && string.charAt (index) != '&') index++;
			if (++index >= length) return '\0';
			if (string.charAt (index) != '&') return Character.toLowerCase (string.charAt (index));
			index++;
		} 
		while (index < length);
		return '\0';
	}
	
	private void onSettings(Event event){
		if(getDisplay().getHighContrast() == true) {
			setNative(false);
		}
	}

	/**
	 * Fills in type and widget before notifying, unlike the inherited overload called with an
	 * empty Event elsewhere.
	 */
	private void notifyListeners(int eventType) {
		Event event = new Event();
		event.type = eventType;
		event.widget = this;
		notifyListeners(eventType, event);
	}

	private boolean isArrowRegion(int x, int y) {
		if ((getStyle() & SWT.ARROW) != 0) {
			if (arrowRect != null && arrowRect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Anything other than LEFT, RIGHT or CENTER raises ERROR_INVALID_ARGUMENT; an unchanged value
	 * skips the redraw.
	 */
	public void setAlignment (int alignment) {
		checkWidget();
		if (alignment != SWT.LEFT && alignment != SWT.RIGHT && alignment != SWT.CENTER) SWT.error(SWT.ERROR_INVALID_ARGUMENT);

		if (align == alignment) return;
		align = alignment;
		redraw();
	}

	/**
	 * The image setters compare by identity and only redraw; a replaced image is not disposed and
	 * the preferred size is not recomputed.
	 */
	public void setImage (Image image) {
		checkWidget ();
		if (image == images[NORMAL_ICON]) return;
		images[NORMAL_ICON] = image;

		redraw();
	}
	public void setDisabledImage (Image image) {
		checkWidget ();

		if (image == images[DISABLED_ICON]) return;
		images[DISABLED_ICON] = image;

		redraw();
	}

	public void setHotImage (Image image) {
		checkWidget ();

		if (image == images[HOT_ICON] ) return;
		images[HOT_ICON] = image;

		redraw();
	}

	public void setPressedImage (Image image) {
		checkWidget ();

		if (image == images[PRESSED_ICON]) return;
		images[PRESSED_ICON] = image;

		redraw();
	}

	public void setText (String string) {
		checkWidget ();

		// Null is stored as the empty string, and the redraw happens only when the text actually
		// changes.
		if (string == null) string = ""; //$NON-NLS-1$
		if (!string.equals(text)) {
			text = string;
		} else {
			return;
		}
		redraw();
	}

	/**
	 * Removes a window from the middle that grows by two characters per step until the left part,
	 * ellipsis and right part fit. For "abcdefgh" the tries are "abcd...fgh", "abc...gh" and
	 * "ab...h". If none fits, the text comes back unchanged.
	 */
	protected String shortenText(GC gc, String t, int width) {
		if (t == null) return null;
		Skin tmpSkin = activeSkin;
		int w = tmpSkin.textExtent(gc, ellipsis).x;
		int l = t.length();
		int start = l / 2;
		int end = start + 1;
		// drop characters from the middle until the text fits
		for (int pivot = start; pivot >= 0 && end < l; pivot--, end++) {
			String s1 = t.substring(0, pivot);
			String s2 = t.substring(end, l);
			if (tmpSkin.textExtent(gc, s1).x + w + tmpSkin.textExtent(gc, s2).x < width) {
				t = s1 + ellipsis + s2;
				break;
			}
		}
		return t;
	}
	

	public void addListener (int eventType, Listener listener) {
		super.addListener (eventType, listener);		
	}

	public void setEnabled (boolean enabled) {
		super.setEnabled (enabled);
		redraw ();
	}
	
	/**
	 * Ignored unless the style has CHECK, RADIO or TOGGLE. Selection fires whenever selected is
	 * true, even if it was already true.
	 */
	public void setSelection (boolean selected) {
		checkWidget ();
		if ((getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) == 0) return;
		isActive = selected;
		redraw ();
		if (isActive) {
			Event event = new Event();
			if ((getStyle() & SWT.ARROW) != 0 && isArrowClick) {
				event.detail = SWT.ARROW;
			}
			notifyListeners(SWT.Selection, event);
		}
	}

	public boolean getSelection (){
		checkWidget ();
		if ((getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) == 0) return false;
		return isActive;
	}
	
	public void addSelectionListener(SelectionListener listener) {
		checkWidget ();
		// A null listener is silently ignored here rather than raising an error.
		if (listener == null) return;

		TypedListener typedListener = new TypedListener (listener);
		addListener (SWT.Selection,typedListener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget ();
		if (listener == null) return;
		removeListener (SWT.Selection, listener);	
	}

	/**
	 * Overrides the skin's left and right insets from now on; only a redraw follows, so callers
	 * must lay out again for a new size.
	 */
	public void setMarginWidth (int marginWidth) {
		this.marginWidth = marginWidth;
		marginWidthSet = true;
		rightInset = marginWidth;
		leftInset = marginWidth;
		
		redraw();
	}

	/**
	 * Applies a pending style before a non-empty size is set, so the style is in place before the
	 * first paint at that size.
	 */
	public void setBounds (int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			updateStyle();
		}
		super.setBounds(x, y, width, height);
	}
	
	public void setSize (int width, int height) {
		if (width > 0 && height > 0) {
			updateStyle();
		}
		super.setSize(width, height);
	}	
	/**
	 * Combines flags into a bit set: pressed 2, hover 8, focus 4, disabled 1; a hovered, pressed,
	 * enabled button without focus gives 10.
	 */
	private int getState() {
		int state = 0;
		if (isActive) state |= 2;
		if (isHover) state |= 8;
		if (isFocusControl()) state |= 4;
		if (!getEnabled()) state |= 1;
		return state;
	}
	/**
	 * One info object is reused while its part changes between queries. Gaps come from the gaps
	 * rect's x (hGap) and width (hinkyGap), so these fields are only as current as the last
	 * computeSize or paint.
	 */
	private void updateRects() {
		Skin tmpSkin = activeSkin;
		int state = getState();
		AbstractSkinInfo skinInfo = null;
		
		skinInfo = new SButtonSkinInfo();
		skinInfo.state = state;
		// insets
		skinInfo.part = 8;
		Rectangle rect = tmpSkin.getRect(skinInfo);
		leftInset = rect.x;
		topInset = rect.y;
		rightInset = rect.width;
		bottomInset = rect.height;
		if (marginWidthSet) {
			leftInset = marginWidth;
			rightInset = marginWidth;
		}
		
		// gaps
		skinInfo.part = 100;
		rect = tmpSkin.getRect(skinInfo);
		hGap = rect.x;
		hinkyGap = rect.width;
		
		// margins
		skinInfo.part = 16;
		rect = tmpSkin.getRect(skinInfo);
		leftMargin = rect.x;
		topMargin  = rect.y;
		rightMargin  = rect.width;
		bottomMargin  = rect.height;
	}
	/**
	 * Returns six elements, one plain and one per pseudo state, all sharing styledSkin and reading
	 * the class and id from the widget's data.
	 */
	public StyledElement[] getStyledElements() {
		String cssClass = DefaultStyledElement.getElementClassFromWidget(this);
		String cssId = DefaultStyledElement.getElementIdFromWidget(this);
		final StyledElement[] result = new StyledElement[] {
		new DefaultStyledElement("button", null, cssClass, null, cssId, styledSkin,this), //$NON-NLS-1$
		new DefaultStyledElement("button", null, cssClass, "hover", cssId, styledSkin,this), //$NON-NLS-1$
		new DefaultStyledElement("button", null, cssClass, "pressed", cssId, styledSkin,this), //$NON-NLS-1$
		new DefaultStyledElement("button", null, cssClass, "selected", cssId, styledSkin,this), //$NON-NLS-1$ 
		new DefaultStyledElement("button", null, cssClass, "selected:hover", cssId, styledSkin,this), //$NON-NLS-1$
		new DefaultStyledElement("button", null, cssClass, "disabled", cssId, styledSkin,this) }; //$NON-NLS-1$
		return result;
	}

	public void setNative(boolean nativeFlag) {
	}

	private void updateStyle() {
		if (updateStyle) {
			// The flag is cleared before the service runs, so any sizing calls the service makes
			// on this widget do not restyle it again. A missing service also leaves the flag
			// cleared until setData marks it stale.
			updateStyle = false;
			StyleService styleService = (StyleService) getDisplay().getData(StyleService.class.getName());
			if (styleService != null) {
				styleService.style(this, false, true);
			}
		}
	}	
}
