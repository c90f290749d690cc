/*
 * Draws a track with a filled part and a round knob, and turns mouse drags and arrow keys into an
 * integer selection between min and max. Mouse handlers only record the pointer x and request a
 * redraw. onPaint then calls getSelectedWidth, which converts currX to a selection and back to a
 * pixel width. setSelection clears currX so the next paint uses the stored value instead.
 */
package com.ibm.collaboration.realtime.buddycloud;

import com.ibm.collaboration.realtime.ui.util.DrawingUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A custom slider that can be used for our buddy cloud
 */
public class CloudSliderControl extends Canvas {

	static final int DEFAULT_HEIGHT = 16;
	static final int DEFAULT_WIDTH = 64;
	
	/**
	 * Overwritten by onPaint with the client width minus 10; it is static, so all instances share
	 * it.
	 */
	static int SLIDER_WIDTH = 52;
	
	static int SLIDER_HEIGHT = 6;
	
	static final int SLIDER_DIAMETER = 12;
	
	// The current selection
	int selection = 0;
	
	// the maximum and minimum values
	int max = 100;
	/**
	 * BuddyCloudView lowers the maximum to 6.
	 */
	int min = 0;
	
	// gradients
	Color borderColor = new Color(null,210,223,239);
	/**
	 * Public so BuddyCloudView can reuse it as a background; it is disposed along with this
	 * control.
	 */
	public Color bgTop = new Color(null,219,225,235);
	Color bgBottom = new Color(null,232,235,241);
	
	Color selected = new Color(null,144,176,224);
	
	Color slider = new Color(null,255,255,255);
	Color sliderTop = new Color(null,255,255,255);
	Color sliderBottom = new Color(null,168,200,128);
	
	// rectangle of the slider
	Rectangle sliderRect = new Rectangle(0,0,0,0);
	
	// indicates whether the view is horizontal or vertical
	int style = SWT.HORIZONTAL;
	
	// whether the mouse down is depressed
	boolean mouseDown = false;
	
	// the current positions for the mouse
	int currY = 0;
	/**
	 * A positive value makes getSelectedWidth derive the selection from the pointer.
	 */
	int currX = 0;
	
	/**
	 * Demo shell with one slider at 30 of the default 0..100 range, run until the shell closes.
	 */
	public static void main(String[] args) {

	    Display display = new Display ();
		Shell shell = new Shell ();
		try {
			shell.setLayout(new GridLayout());
		    CloudSliderControl s = new CloudSliderControl (shell, SWT.HORIZONTAL);
		    s.setSelection(30);
		    GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		    s.setLayoutData(grid);
		    shell.open ();
		    while (!shell.isDisposed ()) {
		            if (!display.readAndDispatch ()) display.sleep ();
		    }
		} catch (Exception e) {

		}
	}
	
	/**
	 * Creates a new slider
	 * @param parent The parent
	 * @param _style The style in which to draw the slider
	 */
	public CloudSliderControl(Composite parent, int _style) {
		super(parent,SWT.NONE);
		this.style = _style;

		this.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				onPaint(e.gc);
			}
		});
		
		// Releases the colors this control created; the isDisposed checks avoid releasing any of
		// them twice.
		this.addDisposeListener(new DisposeListener(){
		
			public void widgetDisposed(DisposeEvent e) {
				
				if (borderColor!=null && !borderColor.isDisposed()) {
					borderColor.dispose();
				}
				if (bgTop!=null && !bgTop.isDisposed()) {
					bgTop.dispose();
				}
				if (bgBottom!=null && !bgBottom.isDisposed()) {
					bgBottom.dispose();
				}
				if (selected!=null && !selected.isDisposed()) {
					selected.dispose();
				}
				if (slider!=null && !slider.isDisposed()) {
					slider.dispose();
				}
				if (sliderTop!=null && !sliderTop.isDisposed()) {
					sliderTop.dispose();
				}
				if (sliderBottom!=null && !sliderBottom.isDisposed()) {
					sliderBottom.dispose();
				}
			}
		});
		
		this.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e) {
				// A drag starts only when the press lands on the knob rectangle saved by the last
				// drawSliderKnob.
				if(sliderRect.contains(e.x, e.y)){
					mouseDown=true;
					currX = e.x;
				}
			}
			public void mouseUp(MouseEvent e) {
				mouseDown = false;
			}
		});
		
		this.addMouseMoveListener(new MouseMoveListener(){
			public void mouseMove(MouseEvent e) {
				// The selection changes only once the redraw reaches onPaint.
				if(mouseDown){
					currX = e.x;
					redraw();
				}
			}
		});
		
		this.addKeyListener(new KeyListener(){
			
			public void keyPressed(KeyEvent e){
				// Left raises the selection by 5 and right lowers it, clamped to max and 0; with
				// max 6, left from 0 gives 5, then 6.
				if(e.keyCode == SWT.ARROW_LEFT){
					int current=getSelection();
					if((current + 5) < max) setSelection(current + 5);
					else setSelection(max);
				}else if(e.keyCode == SWT.ARROW_RIGHT){
					int current=getSelection();
					if((current - 5) > 0) setSelection(current - 5);
					else setSelection(0);
				}else if (e.keyCode == SWT.ESC) {
					// Escape disposes the slider, which releases its colors too.
					dispose();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
			
		});
		this.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        // Lets Tab and Shift+Tab move focus out of the canvas.
		        switch (e.detail) {
		            case SWT.TRAVERSE_TAB_PREVIOUS:
		            case SWT.TRAVERSE_TAB_NEXT:
		               e.doit = true;
		                break;
		        }
			}			
		});
	}
	
	/**
	 * OnPaint event
	 * @param gc The GC to draw on
	 */
	void onPaint(GC gc) {
		
		// get the client area
		Rectangle r = this.getClientArea();
		
		// draw the border
		gc.setForeground(borderColor);
		gc.setLineWidth(2);
		gc.drawRectangle(r.x, r.y, r.width, r.height);

		gc.setForeground(bgTop);
		gc.setBackground(bgBottom);
		// This must be set before getSelectedWidth runs; centering at l then leaves 5 pixels on
		// each side.
		SLIDER_WIDTH = r.width - 10;
		gc.fillGradientRectangle(r.x, r.y+1, r.width, r.height-2, true);
		
		// draw the slider
		gc.setLineWidth(1);
		int l = r.x + (r.width - SLIDER_WIDTH)/2;
		int t = r.y + (r.height - SLIDER_HEIGHT)/2;
		gc.setBackground(slider);
		gc.fillRectangle(l, t, SLIDER_WIDTH, SLIDER_HEIGHT);
		
		// draw the selected portion
		gc.setBackground(selected);
		gc.fillRectangle(l, t, getSelectedWidth(), SLIDER_HEIGHT);
		
		// draw the border
		gc.setForeground(borderColor);
		gc.drawRectangle(l, t, SLIDER_WIDTH, SLIDER_HEIGHT);
		
		// draw the slider position
		int knobTop = r.y + (r.height - SLIDER_DIAMETER)/2;
		
		// Shifted left by the radius so the knob is centered on the end of the filled part.
		drawSliderKnob(gc,l + getSelectedWidth() - SLIDER_DIAMETER/2, knobTop);
	}
	
	/**
	 * Draws the slider button at the given position
	 * @param gc The GC to draw the button on
	 * @param l the left coordinate for the knob
	 * @param t the top coordinate for the knob
	 */
	void drawSliderKnob(GC gc, int l, int t) {
		
		// Clipping to the circle polygon makes the gradient rectangle come out round; the clip is
		// cleared and disposed before the outline is drawn.
		Region clip = new Region();
		int[] points = DrawingUtils.getCircle(l + SLIDER_DIAMETER/2, t + SLIDER_DIAMETER/2, SLIDER_DIAMETER/2);
		clip.add(points);
		gc.setClipping(clip);
		
		gc.setForeground(sliderTop);
		gc.setBackground(sliderBottom);
		gc.fillGradientRectangle(l, t, SLIDER_DIAMETER, SLIDER_DIAMETER, true);
		gc.setClipping((Region)null);
		clip.dispose();
		gc.setForeground(borderColor);
		gc.drawPolygon(points);
		
		// Saved for the mouseDown hit test.
		sliderRect=new Rectangle(l, t, SLIDER_DIAMETER, SLIDER_DIAMETER);
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		
		Point p = new Point(0,0);
		// The height hint is ignored; horizontal sliders follow the width hint at a fixed 16-pixel
		// height.
		if ((style & SWT.VERTICAL) != 0) {
			p.x = DEFAULT_WIDTH;
			p.y = DEFAULT_HEIGHT;
		} else if ((style & SWT.HORIZONTAL) != 0) {
			p.x = wHint;
			p.y = DEFAULT_HEIGHT;
		} else {
			p.x = DEFAULT_HEIGHT;
			p.y = DEFAULT_WIDTH;
		}
		
		return p;
	}
	
	@Override
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}

	public void setSelection(int i) {
		
		selection = i;
		// Otherwise the next paint would recompute the selection from an old drag position.
		currX = 0;
		redraw();
	}
	
	public void setMaximum(int max) {
		this.max = max;
	}
	
	public void setMinimum(int min) {
		this.min = min;
	}

	int getSelectedHeight() {
		
		if (currY>0) {
			// Vertical counterpart measured from the top: a positive currY sets the selection, and
			// a negative result becomes 0.
			selection = max - (int)(((double)currY / SLIDER_HEIGHT) * (max - min));
			
			if (selection >= 0) {
				return currY;
			} else {
				selection = 0;
			}
		}
		return (int)(SLIDER_HEIGHT * ((double)(max - selection) / (max - min)));
	}
	
	int getSelectedWidth() {
		int selWidth;
		if(currX > 0){
			// Together these two steps reduce to trunc(currX / SLIDER_WIDTH * (max - min)); with
			// width 52, range 0..6 and currX 30, 30/52*6 = 3.46 gives 3.
			selection = max - (int)((currX / (double)SLIDER_WIDTH) * (max - min));
			selection = max - selection;
			if(selection < 0) selection = 0;
			else if(selection > max) selection = max;
			else {
				// keep the knob from running past the position of the selected value
				if(currX > (SLIDER_WIDTH - (int)(SLIDER_WIDTH * ((double)(max - selection) / (max - min))))){
					return (SLIDER_WIDTH - (int)(SLIDER_WIDTH * ((double)(max - selection) / (max - min))));
				}
				return currX;
			}
		}
		// Width is measured from the left end of the track: selection 6 of 6 fills all 52 pixels,
		// selection 0 fills none.
		selWidth = (int)(SLIDER_WIDTH * ((double)(max - selection) / (max - min)));
		return SLIDER_WIDTH - selWidth;
	}
	
	/**
	 * @return the value currently selected
	 */
	public int getSelection() {
		return selection;
	}
	
}
