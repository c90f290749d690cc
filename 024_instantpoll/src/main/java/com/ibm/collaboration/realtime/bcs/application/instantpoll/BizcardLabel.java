/*
 * Draws a person's business card with an optional line of text under it, double-buffered through
 * an offscreen image. setLookupName or setLiveName creates the card on first use and lays the
 * control out again. Each paint rebuilds the buffer only when the client area size changes, fills
 * the background, draws the card and then the text placed relative to the card, and copies the
 * buffer to the screen. computeSize reports the card's total size plus vertical padding, and the
 * dispose listener frees the buffer image and its GC.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.rcp.realtime.livenames.LiveName;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class BizcardLabel extends Canvas {

	/**
	 * Created together with offscreenGc in onPaint, and freed together on resize or dispose.
	 */
	private Image offscreenImage;
	private GC offscreenGc;
	/**
	 * Starts at 0,0, so the first paint with a non-empty client area builds the buffer; a 0x0 area
	 * never gets one, and painting then goes straight to the screen GC.
	 */
	private Point offscreenImageSize = new Point(0,0);
	private Point size = new Point(0,0);
	private SwtBusinessCardImpl card = null;
	private String text;
	private int textPadding = 0;
	/**
	 * Read once here and used only by computeSize; onPaint asks the display again on every paint.
	 */
	private boolean highContrast = false;
	

	public BizcardLabel(Composite parent, int style) {
		
		// NO_BACKGROUND fits because onPaint fills the whole area itself; the caller's style value
		// is not passed on.
		super(parent,
				SWT.NO_BACKGROUND |
				Window.getDefaultOrientation());
		
		highContrast = Display.getDefault().getHighContrast();
			
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(offscreenImage != null &&
					!offscreenImage.isDisposed()) {
					offscreenImage.dispose();
					offscreenImage = null;
				}
				if(offscreenGc != null && !offscreenGc.isDisposed()){
					offscreenGc.dispose();
					offscreenGc = null;
				}
			}
		});
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e.gc);
			}
		});		
	
	}//end of constructor
	
	/**
	 * The card is created lazily, in the same way as in setLiveName, so whichever setter runs
	 * first creates it.
	 */
	public void setLookupName(String username) {
		if(card == null) {
			card = new SwtBusinessCardImpl(this, 4864);
		}

		card.setLookupName(username);
		layout();
	}

	public void setLiveName(LiveName ln) {
		if(card == null) {
			card = new SwtBusinessCardImpl(this, 4864);
		}

		card.setLiveName(ln);
		layout();
	}

	/**
	 * Does not redraw; the new text appears on the next paint.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public void setTextPadding(int padding){
		
		this.textPadding = padding;
		
	}
		
	
	private void onPaint(GC gc) {
		
		Rectangle rectangle = getClientArea();
		size = new Point(rectangle.width,rectangle.height);
		// Drawing goes to the screen GC unless the finally block below redirects it to the buffer.
		GC target = gc;
		try {
			// Recreate the offscreen buffer whenever the client area size changes
			if(offscreenImageSize.x != size.x || offscreenImageSize.y != size.y) {
				if(offscreenImage != null) {
					offscreenImage.dispose();
					offscreenImage = null;
				}
				if(offscreenGc != null) {
					offscreenGc.dispose();
					offscreenGc = null;
				}
				PaletteData palette = new PaletteData(0xff00, 0xff0000, 0xff000000 );
				ImageData imagedata = new ImageData(size.x, size.y, 32, palette);
				imagedata.type = SWT.IMAGE_BMP;
				offscreenImage = new Image(null, imagedata);
				offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation());
				offscreenImageSize.x = size.x;
				offscreenImageSize.y = size.y;
			}
		} finally {
			// Runs whenever a buffer GC exists, so a reused buffer is also cleared with the screen
			// GC's colours before drawing.
			if(offscreenGc != null) {
				offscreenGc.setForeground(target.getForeground());
				offscreenGc.setBackground(target.getBackground());
				offscreenGc.fillRectangle(0,0,size.x,size.y);
				target = offscreenGc;
			}
		}

		Color middleGradBG = null;
		Color bgGradBG = null;
		
		// Both gradient ends get the same colour, so the gradient fill is a solid colour.
		if(Display.getDefault().getHighContrast()){
			middleGradBG = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			bgGradBG = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		}else{
			middleGradBG = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			bgGradBG = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		}

		// Saved so the text below is drawn with the screen GC's own colours; in high contrast they
		// are also restored before the card is drawn.
		Color savedGcForegroundColor = target.getForeground();
		Color savedGcBackgroundColor = target.getBackground();
		
		target.setForeground(middleGradBG);
		target.setBackground(bgGradBG);
		
		target.fillGradientRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height,  true);
		// The card is inset 5 px from the client area's top-left corner.
		rectangle.x = rectangle.x + 5;
		rectangle.y = rectangle.y + 5;

		if(Display.getDefault().getHighContrast()){
			target.setForeground(savedGcForegroundColor);
			target.setBackground(savedGcBackgroundColor);
		}
		paintBizcard(target, rectangle);
		target.setForeground(savedGcForegroundColor);
		target.setBackground(savedGcBackgroundColor);
		
		// With a card, the text goes 10 px right of the card's message location, and y = panel
		// height - message y - 20 + textPadding; e.g. 120 - 40 - 20 + 0 = 60. Without a card it
		// stays at the 5 px inset.
		if(card != null) {
			rectangle.x = card.getMessageLocation().x + 10;
			rectangle.y = BCSActionUtil.getPanelHeight(this, text) - card.getMessageLocation().y - 20 + textPadding;
		}
		paintText(target, rectangle);

		// The buffer is only copied when it was used; otherwise drawing already went to the
		// screen.
		if(target == offscreenGc) {
			gc.drawImage(offscreenImage, 0, 0);
		}
		
	}//end of onPaint
	
	private void paintBizcard(GC gc, Rectangle r) {
		if(card != null) {
			card.paintNoBackground(gc, r);
		}			
	}//end of paintBizcard
	
	private void paintText(GC gc, Rectangle r) {
		if(text != null) {
			gc.drawText(text, r.x, r.y, true);
		}
	}//end of paintText
	
	/**
	 * Same logic as the three-argument overload. Example: a 200x50 card gives 200x60; in high
	 * contrast with a 12 pt font it gives max(70, 72) = 72 high.
	 */
	public Point computeSize(int wHint, int hHint) {
		
		if(card != null) {
			Point cardSize = card.getTotalSize();
			int topPadding = 0;
			if(highContrast){
				Font font = card.getFont();
				if(font != null){
					// Only the first FontData is used, and its height is in points.
					FontData fontData = font.getFontData()[0];
					if(fontData != null){
						topPadding = fontData.getHeight();
					}
				}
			}
			if(highContrast){
				return new Point(cardSize.x,Math.max(cardSize.y+20, cardSize.y+topPadding+10));
			}
			return new Point(cardSize.x, cardSize.y + 10);
		} else
			return super.computeSize(wHint,hHint);
		
	}//end of computeSize
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		
		if(card != null) {
			Point cardSize = card.getTotalSize();
			int topPadding = 0;
			if(highContrast){
				Font font = card.getFont();
				if(font != null){
					FontData fontData = font.getFontData()[0];
					if(fontData != null){
						topPadding = fontData.getHeight();
					}
				}
			}
			if(highContrast){
				return new Point(cardSize.x,Math.max(cardSize.y+20, cardSize.y+topPadding+10));
			}
			return new Point(cardSize.x, cardSize.y + 10);
		} else
			return super.computeSize(wHint,hHint,changed);
		
	}//end of computeSize

	
}
