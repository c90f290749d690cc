/*
 * A CLabel that shows an image and puts hover help on itself. It builds a CustomTooltip as the
 * paint listener, gives it the HoverHandler's tip canvas and activates hover on this label, so the
 * image, title and text set here feed the tooltip. It also passes traversal on to its parent and
 * draws a dotted focus rectangle while it has focus.
 */
package com.ibm.rcp.swt.hover;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A widget that displays an image and has a tool tip that is made up of a
 * title and a description.
 */
public class MessageIcon extends CLabel implements Listener {

	/**
	 * Tooltip styles passed to CustomTooltip; each is a distinct power of two.
	 */
	public static final int NONE = 1;
	public static final int ERROR = 2;
	public static final int WARNING = 4;

	private CustomTooltip _customTooltip;
	private boolean _hasFocus;

	public MessageIcon(Composite parent, int style) {
		this(parent, style, NONE);
	}

	/**
	 * Creates a new message icon instance.
	 * 
	 * @param ttStyle NONE, ERROR or WARNING
	 */
	public MessageIcon(Composite parent, int style, int ttStyle) {
		super(parent, style);
		final TextLayout layout = new TextLayout(getDisplay());
		_customTooltip = new CustomTooltip(this, ttStyle);
		// Attached to the parent, so disposing the parent also disposes the handler, its shell and
		// this layout.
		HoverHandler ttHelper = new HoverHandler(getParent(), false, layout, _customTooltip );
		_customTooltip.setTipCanvas(ttHelper.getTipCanvas());
		ttHelper.activateHoverHelp(this);

		int[] events = {
			SWT.Traverse,
			SWT.FocusIn,
			SWT.FocusOut,
			SWT.Paint
		};

		for (int i = 0; i < events.length; i++) {
			addListener(events[i], this);
		}
	}
	
	@Override
	public void setImage(Image image) {
		super.setImage(image);
		_customTooltip.setImage(image);
	}
	
	public void setToolTipText(String title, String text) {
		_customTooltip.setTitle(title);
		_customTooltip.setText(text);
	}

	public void handleEvent(Event event) {
		switch(event.type) {
			case SWT.Traverse : {
				// Allows the traversal and sends it to the parent's Traverse listeners, so
				// keyboard navigation carries on past the label.
				event.doit = true;
				getParent().notifyListeners(SWT.Traverse, event);
				break;
			}
			case SWT.FocusIn : {
				_hasFocus = true;
				redraw();
				break;
			}
			case SWT.FocusOut : {
				_hasFocus = false;
				redraw();
				break;
			}
			case SWT.Paint : {
				if (_hasFocus) {
					GC gc = event.gc;
					int style = gc.getLineStyle();
					gc.setLineStyle(SWT.LINE_CUSTOM);
					// A dash of {1} draws alternating one-pixel dots; the old line style is
					// restored afterwards.
					gc.setLineDash(new int[] {1});
					// Size minus one keeps the right and bottom edges inside the widget.
					event.gc.drawRectangle(0, 0, getSize().x - 1, getSize().y - 1);
					gc.setLineStyle(style);
				}
				break;
			}
		}
	}
}
