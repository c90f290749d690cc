/*
 * Draws a rounded, skinnable tooltip inside a canvas that a hover handler provides, with an
 * optional icon, a title, a warning or error subtitle, and body text. The constructor reads the
 * subtitle flags, loads the subtitle string, and hooks an accessibility listener and a key
 * listener onto the parent composite. setTipCanvas creates an SCanvas whose paint, mouse-exit and
 * dispose events all reach handleEvent, which draws through paintToolTip. Painting reuses the
 * height that computeSize last stored, and TooltipSkin holds colours and fonts pushed by a style
 * service, falling back to system values. The shown flag is set by painting, cleared by the space
 * key or disposal, and read by the accessibility adapter.
 */
package com.ibm.rcp.swt.hover;

import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledSkin;

import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * A custom tooltip that can be attached to a composite.
 */
public class CustomTooltip implements HoverHandlerPaintListener, Listener {

	/**
	 * CONSTANT flag to show no subtitle.
	 */
	public static final int NONE = 1;
	
	/**
	 * CONSTANT flag to show an error subtitle.
	 */
	public static final int ERROR = 1 << 1;
	
	/**
	 * CONSTANT flag to show a warning subtitle.
	 */
	public static final int WARNING = 1 << 2;
	
	/**
	 * The parent composite of this Tooltip.
	 */
	Composite _composite;
	/**
	 * Minimum hover width in average characters; getHoverWidth takes the larger of this and the
	 * title length plus 5.
	 */
	private final int DEFAULT_WIDTH_SCALING_FACTOR = 42;
	/**
	 * Corner arc width and height shared by the background fill and the border outline so that
	 * their corners match.
	 */
	private final int ARC_VALUE = 10;
	
	/**
	 * Holds the widget from the last setTipEntry call, and only when it is a Composite; otherwise
	 * it is null.
	 */
	private Widget _tipWidget;
	/**
	 * Computed by computeSize and reused by paintToolTip for the height of the background and the
	 * border; it stays 0 until computeSize has run.
	 */
	private int _hoverCanvasHeight;
	/**
	 * GC on the display, created lazily by getGC and used only for font metrics; it is disposed
	 * when the canvas is disposed.
	 */
	private GC _gc;
	private String _text = ""; //$NON-NLS-1$
	private String _title = ""; //$NON-NLS-1$
	private Image _icon;
	/**
	 * When both subtitle flags are set, the warning text and warning colour are used.
	 */
	private boolean _error;
	private boolean _warning;
	/**
	 * Null means there is no subtitle band; this changes the row count in computeSize and the body
	 * offset in paintToolTip.
	 */
	private String _subtitle;
	private SCanvas _sToolTipCanvas;
	/**
	 * The accessibility adapter reports _text as the name and help only while this is true.
	 */
	private boolean _isTooltipShown;
	private AccessibleAdapter _accAdapter;
	
	private static final String SWTEX_RESOURCE_BUNDLE = "com.ibm.rcp.swt.swidgets.SWTEXMessages"; //$NON-NLS-1$
	private ResourceBundle bundle;
	
	/**
	 * Both colours are system colours taken from the default display when the class loads, so
	 * nothing here disposes them.
	 */
	private static final Color COLOR_WARNING = Display.getDefault()
			.getSystemColor(SWT.COLOR_DARK_RED);
	private static final Color COLOR_ERROR = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	
	/**
	 * Canvas that exposes a styled-element tree so that a style service can fill its TooltipSkin.
	 */
	private class SCanvas extends Canvas implements StyledWidget {
		
		private TooltipSkin _toolTipSkin = new TooltipSkin();
		
		public SCanvas(Composite parent, TooltipSkin skin) {
			super(parent, SWT.NONE);
			
			_toolTipSkin = skin;
			
			// The style service is looked up in the display data under its class name; if none is
			// registered, the skin keeps nulls and each getter falls back to system colours and
			// fonts.
			StyleService styleService = (StyleService) getDisplay().getData(
					StyleService.class.getName());
			
			if (styleService != null) {
				styleService.style(this);
			}

		}
		
		/**
		 * Builds this tree: tooltip has children title and border, and title has children start,
		 * end and normalFont; setStyles tells them apart by element name plus parent name.
		 */
		public StyledElement[] getStyledElements() {
			StyledElement tooltipStyledElement = new DefaultStyledElement(
					"tooltip", null, null, null, null, getSkin(), this); //$NON-NLS-1$ 
			
			StyledElement titleStyledElement = new DefaultStyledElement(
					tooltipStyledElement, "title", null, null, null, null, //$NON-NLS-1$
					getSkin(), this);
			
			StyledElement titleStartStyledElement = new DefaultStyledElement(
					titleStyledElement, "start", null, null, null, null, //$NON-NLS-1$ 
					getSkin(), this);
			
			StyledElement titleEndStyledElement = new DefaultStyledElement(
					titleStyledElement, "end", null, null, null, null, //$NON-NLS-1$ 
					getSkin(), this);
			
			StyledElement normalFontStyledElement = new DefaultStyledElement(
					titleStyledElement, "normalFont", null, null, null, null, //$NON-NLS-1$ 
					getSkin(), this);
			
			StyledElement tooltipBorderStyledElement = new DefaultStyledElement(
					tooltipStyledElement, "border", null, null, null, null, //$NON-NLS-1$ 
					getSkin(), this);
			
			return new StyledElement[] { tooltipStyledElement,
					titleStyledElement, titleStartStyledElement,
					titleEndStyledElement, normalFontStyledElement,
					tooltipBorderStyledElement };
		
		}

		@Override
		public void setNative(boolean isNative) {
			// Forwards to the skin; in native mode every getter ignores styled values.
			_toolTipSkin.setNative(isNative);	
		}

		public TooltipSkin getSkin() {
			return _toolTipSkin;
		}

	}
	
	/**
	 * Stores styled values; each getter returns a system colour or font when native mode is on or
	 * when no value is set.
	 */
	private class TooltipSkin implements StyledSkin {
		private Color _toolTipStartColor;
		private Color _toolTipEndColor;
		private Color _toolTipTextColor;
		private Color _toolTipBorderColor;
		private Font _toolTipTitleFont;
		private boolean _native;
		private Font _toolTipNormalFont;
		
		public void setStyles(StyledElement element,
				@SuppressWarnings("rawtypes") Map stylesMap) {
			// A null map clears the four colours and the canvas font, but the two cached fonts are
			// kept.
			if (stylesMap == null) {
				_toolTipStartColor = null;
				_toolTipEndColor = null;
				_toolTipTextColor = null;
				_toolTipBorderColor = null;
				if ((_sToolTipCanvas != null)
						&& (_sToolTipCanvas.isDisposed() == false)) {
					_sToolTipCanvas.setFont(null);
				}
				return;
			}

			String elementName = element.getElementName();
			if ((elementName != null) && (elementName.equals("title"))
					&& (element.getParentElement() != null)
					&& (element.getParentElement().getElementName() != null)
					&& (element.getParentElement().getElementName()
							.equals("tooltip"))) { //$NON-NLS-1$
				Font font = (Font) stylesMap.get("FONT_PROPERTY"); //$NON-NLS-1$

				// Only the first non-null title font is kept; later style passes do not replace
				// it.
				if ((font != null) && (_toolTipTitleFont == null)) {
					_toolTipTitleFont = font;
				}
			}
			
			if ((elementName != null) && (elementName.equals("normalFont"))
					&& (element.getParentElement() != null)
					&& (element.getParentElement().getElementName() != null)
					&& (element.getParentElement().getElementName()
							.equals("title"))) { //$NON-NLS-1$
				Font font = (Font) stylesMap.get("FONT_PROPERTY"); //$NON-NLS-1$

				if ((font != null) && (_toolTipNormalFont == null)) {
					_toolTipNormalFont = font;
				}
			}

			// Border, start and end colours are assigned directly, so a map without COLOR_PROPERTY
			// resets them to null and the getters fall back to system colours.
			if ((elementName != null) && (elementName.equals("border")) //$NON-NLS-1$
					&& (element.getParentElement().getElementName()
							.equals("tooltip"))) {
				_toolTipBorderColor = (Color) stylesMap.get("COLOR_PROPERTY"); //$NON-NLS-1$
			}

			if ((elementName != null) && (elementName.equals("start")) //$NON-NLS-1$
					&& (element.getParentElement().getElementName()
							.equals("title"))) {
				_toolTipStartColor = (Color) stylesMap.get("COLOR_PROPERTY"); //$NON-NLS-1$
			}

			if ((elementName != null) && (elementName.equals("end")) //$NON-NLS-1$
					&& (element.getParentElement().getElementName()
							.equals("title"))) {
				_toolTipEndColor = (Color) stylesMap.get("COLOR_PROPERTY"); //$NON-NLS-1$
			}

			// Unlike the other colours, the title text colour changes only when the map supplies a
			// non-null value.
			if ((elementName != null) && (elementName.equals("title"))  //$NON-NLS-1$
					&& (element.getParentElement() != null)
					&& (element.getParentElement().getElementName() != null)
					&& (element.getParentElement().getElementName()
							.equals("tooltip"))) { //$NON-NLS-1$
				Color color = (Color) stylesMap.get("COLOR_PROPERTY"); //$NON-NLS-1$
				if (color != null) {
					_toolTipTextColor = color;
				}
			}
		}
		
		public void setNative(boolean isNative) {
			this._native = isNative;
		}

		public Color getTooltipStartColor() {
			if (_native) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			} else {
				return (_toolTipStartColor == null) 
						? Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) : _toolTipStartColor;
			}
		}

		public Color getTooltipEndColor() {
			if (_native) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			} else {
				return (_toolTipEndColor == null) ? Display.getCurrent()
						.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) : _toolTipEndColor;
			}
		}

		public Color getTooltipBorderColor() {
			if (_native) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BORDER);
			} else {
				return (_toolTipBorderColor == null) ? Display.getCurrent()
						.getSystemColor(SWT.COLOR_WIDGET_BORDER) : _toolTipBorderColor;
			}
		}

		public Color getTooltipTextColor() {
			if (_native) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			} else {
				return (_toolTipTextColor == null) ? Display.getCurrent()
						.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND) : _toolTipTextColor;
			}
		}
		
		public Font getTooltipTextFont() {
			if (_native) {
				return Display.getCurrent().getSystemFont();
			} else {
				return (_toolTipTitleFont == null) ? Display.getCurrent().getSystemFont() : _toolTipTitleFont;
			}
		}

		public Font getTooltipNormalFont() {
			if (_native) {
				return Display.getCurrent().getSystemFont();
			} else {
				return (_toolTipNormalFont == null) ? Display.getCurrent().getSystemFont() : _toolTipNormalFont;
			}
		}	
	}
	
	/**
	 * Constructor for a custom Tooltip.
	 * 
	 * @param composite
	 *            - The parent composite.
	 */
	public CustomTooltip(Composite composite) {
		this(composite, NONE);
	}
	
	/**
	 * Constructor for a custom Tooltip.
	 * 
	 * @param composite
	 *            - The parent composite.
	 * @param style
	 * 			  - The subtitle to be displayed. Valid values are one or the following:
	 * 				WARNING or ERROR or NONE or any combination of any two (see above).
	 */
	public CustomTooltip(Composite composite, int style) {
		// The flags are tested as separate bits, so for example WARNING | ERROR (4 | 2 = 6) sets
		// both fields.
		_composite = composite;
		_warning = (style & WARNING) != 0;
		_error= (style & ERROR) != 0;
		
		bundle = ResourceBundle
		.getBundle(SWTEX_RESOURCE_BUNDLE);
		// Warning takes precedence over error; NONE or a value with neither bit leaves the
		// subtitle null.
		_subtitle = _warning ? bundle.getString("str.rcp.swtex.ctooltip.warning") : _error ? bundle.getString("str.rcp.swtex.ctooltip.error") : null; 
		
		// While the tooltip is shown, help, description and name all return the tooltip text to
		// assistive technology; otherwise the defaults answer.
		_accAdapter = new AccessibleAdapter() {
			
			public void getHelp(AccessibleEvent e) {
				if (_isTooltipShown) {
					e.result = _text;
				} else {
					super.getHelp(e);
				}
			}

			public void getDescription(AccessibleEvent e) {
				getHelp(e);
			}

			public void getName(AccessibleEvent e) {
				if (_isTooltipShown) {
					e.result = _text;
				} else {
					super.getName(e);
				}
			}
		};
		
		_composite.getAccessible().addAccessibleListener(_accAdapter);
		// The composite's KeyDown events go to handleEvent so that the space key can mark the
		// tooltip hidden.
		_composite.addListener(SWT.KeyDown, this);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.swt.hover.HoverHandlerPaintListener#computeSize(org.eclipse.swt.widgets.Widget, int, org.eclipse.swt.graphics.TextLayout, boolean)
	 */
	public Point computeSize(Widget tipItem, int activeElement, TextLayout layout, boolean update) {	
		// Wraps the text at the hover width so that the line count reflects the real width.
		layout.setWidth(getHoverWidth());
		layout.setText(_text);
		// Height equals the first line's height times (lines + rows for header + 2); for example,
		// with 3 lines of height 15 and a subtitle that is 15 * (3 + 7 + 2) = 180, and 15 * (3 + 5
		// + 2) = 150 without one.
		_hoverCanvasHeight = (layout.getLineMetrics(0).getHeight() * (layout.getLineCount() + (_subtitle != null ? 7 : 5) + 2));
		Point size = new Point(getHoverWidth(), _hoverCanvasHeight);
		// The canvas exists only after setTipCanvas; before that only the size is returned.
		if(_sToolTipCanvas != null)
			_sToolTipCanvas.setSize(size);
		return size;
	}
	
	/**
	 * Measures with the skin's title font when there is a canvas, then puts back the shared GC's
	 * previous font so later metric calls are not affected.
	 */
	private int getHoverWidth() {
		GC gc = getGC();
		Font font = gc.getFont();
		if (_sToolTipCanvas != null) {
			gc.setFont(_sToolTipCanvas.getSkin().getTooltipTextFont());
		}
		
		// Example: with an average character width of 7 and a 10-character title, max(15, 42) = 42
		// gives 294 pixels; a 50-character title gives 55 * 7 = 385.
		int hoverWidth = gc.getFontMetrics().getAverageCharWidth() * Math.max(_title.length() + 5, DEFAULT_WIDTH_SCALING_FACTOR);
		
		gc.setFont(font);
		return hoverWidth;
	}

	/**
	 * @param tipItem
	 */
	public Rectangle getWidgetBounds(Widget tipItem) {
		return _composite.getBounds();
	}

	public void handleMouseExit() {	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.swt.hover.HoverHandlerPaintListener#needTipShellToShow()
	 */
	public boolean needTipShellToShow() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.swt.hover.HoverHandlerPaintListener#setTipEntry(org.eclipse.swt.widgets.Widget, org.eclipse.swt.graphics.Point)
	 */
	public Widget setTipEntry(Widget widget, Point point) {
		// Anything other than a Composite is rejected by returning null.
		if (widget instanceof Composite) {
			_tipWidget = (Composite)widget;
		} else {
			_tipWidget = null;
		}
		
		return _tipWidget;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.swt.hover.HoverHandlerPaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public void paintControl(PaintEvent e) {
		// Only asks for a redraw; the actual drawing happens when the canvas's Paint event reaches
		// handleEvent.
		if (_sToolTipCanvas != null) {
			_sToolTipCanvas.redraw();
		}
	}
	
	/**
	 * A new GC replaces one disposed by a previous canvas disposal, so the tooltip can measure
	 * again after being shown again.
	 */
	private GC getGC() {
		if (_gc == null || _gc.isDisposed()) {
			_gc = new GC(_composite.getDisplay());
		}
		return _gc;
	}
	
	/**
	 * Set new text.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		_text = text;
	}
	
	/**
	 * Set the image of the tooltip.
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		_icon = image;
	}
	
	/**
	 * Set the title of the tooltip.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		_title = title;
	}
	
	private void paintToolTip(PaintEvent e) {
		if (!(e.widget instanceof SCanvas)) {
			return;
		}

		// Inset used for the icon, the title offset and the body text width.
		final int MARGIN = 6;
		// The whole tooltip is laid out from the canvas origin; the GC clips to the damaged region.
		e.x = 0;
		e.y = 0;
		GC gc = e.gc;
		TooltipSkin skin = ((SCanvas) e.widget)._toolTipSkin;
		Color oldBackGround = gc.getBackground();
		Color oldForeGround = gc.getForeground();

		TextLayout textCalculator = new TextLayout(e.display);
		// Mirrors the layout when the canvas is right-to-left.
		if ((_sToolTipCanvas.getStyle() & SWT.RIGHT_TO_LEFT) == SWT.RIGHT_TO_LEFT) {
			// paint and compute for RTL
			textCalculator.setOrientation(SWT.RIGHT_TO_LEFT);
		}
	
		Font oldFont = textCalculator.getFont();
		textCalculator.setAlignment(SWT.CENTER);

		// fill in the entire tooltip with a background as base for rounded edges
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// Base fill covers the full computed size so that the rounded corners show the list
		// background.
		gc.fillRoundRectangle(e.x, e.y, getHoverWidth(), _hoverCanvasHeight, ARC_VALUE, ARC_VALUE);
		
		// draw the first half of the tooltip as one gradiant rectangle
		gc.setForeground(skin.getTooltipStartColor());
		gc.setBackground(skin.getTooltipEndColor());
		// Vertical gradient across the header, two line heights of the shared GC's font tall.
		gc.fillGradientRectangle(e.x, e.y, getHoverWidth(), getGC().getFontMetrics().getHeight() * 2, true);

		// paint the separator line between header and body
		gc.setBackground(e.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// Two-pixel separator at 1.85 line heights, drawn over the bottom of the gradient.
		gc.fillRectangle(e.x, (int) (e.y + getGC().getFontMetrics().getHeight() * 1.85), getHoverWidth(), 2);

		// draw the icon, if any
		if(_icon != null) {
			gc.drawImage(_icon, e.x + (MARGIN / 2), e.y + 3);
		}

		//only paint subtitle if we have one
		if(_subtitle != null) {

			//paint the second half of the tooltip for the "subtitle"
			gc.setBackground(skin.getTooltipEndColor());
			// Subtitle band spans from 1.95 to 3.45 line heights, in the end colour.
			gc.fillRectangle(e.x, e.y + (int) (getGC().getFontMetrics().getHeight() * 1.95), getHoverWidth(),
					(int) (getGC().getFontMetrics().getHeight() * 1.5));

			//get the title font and draw the subtitle
			textCalculator.setFont(skin.getTooltipTextFont());
			// Dark red for a warning, otherwise red, because the subtitle is set only when one of
			// the two flags is set.
			gc.setForeground(_warning ? COLOR_WARNING : COLOR_ERROR);
			textCalculator.setWidth(getHoverWidth());
			textCalculator.setAlignment(SWT.CENTER);
			textCalculator.setText(_subtitle);
			textCalculator.draw(gc,  e.x, (int) (e.y + getGC().getFontMetrics().getHeight() * 2.1));
		}

		// paint header text - get the title font and draw the title
		gc.setForeground(skin.getTooltipTextColor());
		textCalculator.setWidth(getHoverWidth());
		textCalculator.setFont(skin.getTooltipTextFont());
		textCalculator.setText(_title);
		textCalculator.setAlignment(SWT.LEFT);
		// The title starts after the icon plus two margins; for example a 16-pixel icon gives x =
		// 16 + 12 = 28.
		int iconWidth = _icon != null ? _icon.getImageData().width : 0;
		textCalculator.draw(gc,  e.x + iconWidth + 2 * MARGIN, (int) (e.y + getGC().getFontMetrics().getHeight() * 0.5));

		// paint text - get the tooltip font
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		textCalculator.setFont(skin.getTooltipNormalFont());
		textCalculator.setText(_text);
		textCalculator.setWidth(getHoverWidth() - 2 * MARGIN);
		textCalculator.setAlignment(SWT.LEFT);
		// Body text starts below the subtitle band at 3.8 line heights, or just below the header
		// at 2.25 when there is no subtitle.
		textCalculator.draw(gc,  e.x + MARGIN, (int) (e.y + getGC().getFontMetrics().getHeight() * (_subtitle != null ? 3.8 : 2.25)));

		// paint border
		gc.setForeground(skin.getTooltipBorderColor());
		// Width and height are reduced by one pixel so that the outline lies inside the filled
		// area.
		gc.drawRoundRectangle(e.x, e.y, getHoverWidth() - 1, _hoverCanvasHeight - 1, ARC_VALUE, ARC_VALUE);
		
		gc.setBackground(oldBackGround);
		gc.setForeground(oldForeGround);

		// restore the original font and free the layout
		textCalculator.setFont(oldFont);
		// A new TextLayout is created on every paint, so it is disposed here each time.
		textCalculator.dispose();
	}

	/**
	 * Each call makes a new SCanvas with a fresh skin; its events are routed through handleEvent.
	 */
	public void setTipCanvas(Canvas canvas) {
		_sToolTipCanvas = new SCanvas(canvas, new TooltipSkin());
		_sToolTipCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		_sToolTipCanvas.addListener(SWT.Paint, this);
		_sToolTipCanvas.addListener(SWT.MouseExit, this);
		_sToolTipCanvas.addListener(SWT.Dispose, this);
	}

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.Paint:
			// Every paint marks the tooltip as shown and moves accessibility focus to the
			// composite so that its text can be read.
			paintToolTip(new PaintEvent(event));
			_isTooltipShown = true;
			_composite.getAccessible().setFocus(ACC.CHILDID_SELF);
			break;
		case SWT.KeyDown:
			// Space marks the tooltip hidden and clears accessibility focus.
			if (event.keyCode == ' ') {
				_isTooltipShown = false;
				_composite.getAccessible().setFocus(ACC.CHILDID_NONE);
			}
			break;
		case SWT.MouseExit:
			((Control) event.widget).getParent().notifyListeners(SWT.MouseExit, event);
			break;
		case SWT.Dispose:
			_isTooltipShown = false;
			// The listeners are removed only while the composite is still alive, since a disposed
			// composite cannot be accessed.
			if (_gc != null && !_gc.isDisposed()) {
				_gc.dispose();
			}
			if (!_composite.isDisposed()) {
				_composite.getAccessible().removeAccessibleListener(_accAdapter);
				_composite.removeListener(SWT.KeyDown, this);
			}
			break;
		}
	}

}
