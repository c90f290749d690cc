/*
 * Builds a settings panel where the user picks the screen corner for an alert window from a 2x2
 * grid of image labels, and types the window width, height and edge padding in pixels. A click on
 * a label, an arrow key on the grid or an outside call all go through setCorner. setCorner swaps
 * the on/off images, remembers the selected label in current and publishes the choice to the
 * static CORNER that the accessibility hooks read. Paint and focus events on the grid draw a focus
 * rectangle over the selected label, but only after addAccessibleListener has registered this
 * object, and removeAccessibleListener takes those registrations off again. Under a right-to-left
 * UI the images are mirrored and getCorner swaps east and west, while the numeric getters parse
 * the text fields and fall back to fixed values on bad input.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ICTAlertManagerCornerPicker extends Composite implements Listener{
	Composite cornersComposite;
	ICTAlertManager owner;
	
	/**
	 * Each corner has a selected image and an unselected off image; all eight are owned by this
	 * widget and disposed with it.
	 */
	Image iqNE;
	Image iqNEoff;
	Image iqNW;
	Image iqNWoff;
	Image iqSW;
	Image iqSWoff;
	Image iqSE;
	Image iqSEoff;
	
	Label qNE;
	Label qNW;
	Label qSW;
	Label qSE;
	/**
	 * Label currently showing its selected image, null until setCorner first runs; setCorner uses
	 * it to know which label to switch back off, and paintFocus draws on it.
	 */
	Label current;
	Label quadInstructions;
	Label paddingLabel;
	/**
	 * Location of current within the grid, recorded by setCorner.
	 */
	Point currentPoint;
	Text widthText;
	Text heightText;
	Text paddingText;
	/**
	 * Last value passed to setCorner, stored unmirrored; getCorner mirrors it under bidi.
	 */
	String corner;
	/**
	 * Inset in pixels that getFocusPoint and paintFocus use to place and shrink the focus
	 * rectangle.
	 */
	private static int Border = 15;
	/**
	 * True while the grid should show a focus rectangle; set by setCorner and FocusIn, cleared by
	 * FocusOut, checked by paintFocus.
	 */
	private boolean inFocus = false;
	/**
	 * Static, so every picker instance shares it; holds the unmirrored corner last set and is
	 * reported as the grid's accessible name and value.
	 */
	private static String CORNER = "";
	
	
	public ICTAlertManagerCornerPicker(ICTAlertManager owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
		
		GridData gd = new GridData();

		iqNE = loadImage("qNE.gif"); //$NON-NLS-1$
		iqNEoff = loadImage("qNE_off.gif"); //$NON-NLS-1$
		iqNW = loadImage("qNW.gif"); //$NON-NLS-1$
		iqNWoff = loadImage("qNW_off.gif"); //$NON-NLS-1$
		iqSW = loadImage("qSW.gif"); //$NON-NLS-1$
		iqSWoff = loadImage("qSW_off.gif"); //$NON-NLS-1$
		iqSE = loadImage("qSE.gif"); //$NON-NLS-1$
		iqSEoff = loadImage("qSE_off.gif"); //$NON-NLS-1$
		// Each image is replaced by a copy flipped by SwtUtils.flip and the original is disposed
		// at once, so only the flipped image stays owned and cleanUpResources disposes that one.
		if (SwtUtils.isRunningBidiUI()) {
			// Need to mirrow the corners
			Image temp = iqNE;
			ImageData id = SwtUtils.flip(temp.getImageData(), false);
			iqNE = new Image(Display.getDefault(), id);
			temp.dispose();
			temp = iqNEoff;
			id = SwtUtils.flip(temp.getImageData(), false);
			iqNEoff = new Image(Display.getDefault(), id);
			temp.dispose();
			
			temp = iqNW;
			id = SwtUtils.flip(temp.getImageData(), false);
			iqNW = new Image(Display.getDefault(), id);
			temp.dispose();
			temp = iqNWoff;
			id = SwtUtils.flip(temp.getImageData(), false);
			iqNWoff = new Image(Display.getDefault(), id);
			temp.dispose();
			
			temp = iqSE;
			id = SwtUtils.flip(temp.getImageData(), false);
			iqSE = new Image(Display.getDefault(), id);
			temp.dispose();
			temp = iqSEoff;
			id = SwtUtils.flip(temp.getImageData(), false);
			iqSEoff = new Image(Display.getDefault(), id);
			temp.dispose();

			temp = iqSW;
			id = SwtUtils.flip(temp.getImageData(), false);
			iqSW = new Image(Display.getDefault(), id);
			temp.dispose();
			temp = iqSWoff;
			id = SwtUtils.flip(temp.getImageData(), false);
			iqSWoff = new Image(Display.getDefault(), id);
			temp.dispose();
		}
		
		// SWT images hold native resources that garbage collection does not release, so they are
		// freed when this composite is disposed.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cleanUpResources();
			}
		});
		
		GridLayout locationLayout = new GridLayout();
		locationLayout.numColumns = 1;
		setLayout(locationLayout);

		quadInstructions = new Label( this, SWT.WRAP );
		quadInstructions.setText(Messages.alertmanager_select_corner);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		quadInstructions.setLayoutData(gd);
		
		// Two columns with no spacing lay the four labels out in creation order NW, NE, SW, SE as
		// a 2x2 grid.
		cornersComposite = new Composite( this, 0 );
		gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;	
		cornersComposite.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginHeight = 5;
		gl.marginWidth = 0;
		cornersComposite.setLayout(gl);
		
		qNW = new Label(cornersComposite, 0x00800000);	
		qNW.setImage( iqNWoff );
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		qNW.setLayoutData( gd );
		// Each label's mouse-down selects its corner; the string must match one of the four
		// setCorner branches.
		qNW.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				setCorner("NW"); //$NON-NLS-1$
			}
		});
		
		qNE = new Label( cornersComposite, 0 );
		qNE.setImage( iqNEoff );
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		qNE.setLayoutData( gd );
		qNE.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				setCorner("NE"); //$NON-NLS-1$
			}
		});

		qSW = new Label( cornersComposite, 0 );
		qSW.setImage( iqSWoff );
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		qSW.setLayoutData( gd );
		qSW.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				setCorner("SW"); //$NON-NLS-1$
			}
		});

		qSE = new Label( cornersComposite, 0 );
		qSE.setImage( iqSEoff );
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		qSE.setLayoutData( gd );
		qSE.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				setCorner("SE"); //$NON-NLS-1$
			}
		});

		// Three columns, caption, text field and pixel unit label, giving one row each for width,
		// height and padding.
		Composite demensionsComposite = new Composite(this, 0);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		demensionsComposite.setLayoutData(gd);
		GridLayout demensionsCompositeLayout = new GridLayout();
		demensionsCompositeLayout.numColumns = 3;
		demensionsCompositeLayout.marginHeight = 0;
		demensionsCompositeLayout.marginWidth = 0;
		demensionsComposite.setLayout(demensionsCompositeLayout);
		
		Label widthLabel = new Label(demensionsComposite, 0);
		widthLabel.setText(Messages.alertmanager_alert_window_width);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;	
		widthLabel.setLayoutData(gd);

		widthText = new Text(demensionsComposite, SWT.BORDER);
		// The initial text 100 differs from the parse fallbacks 250, 175 and 10, which apply only
		// when the text is not an integer.
		widthText.setText("100"); //$NON-NLS-1$
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.END;	
		widthText.setLayoutData(gd);
		// Screen readers get the pixel-unit text as the field's name.
		widthText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.alertmanager_pix;
			}});

		Label wpx = new Label(demensionsComposite, 0);
		wpx.setText(Messages.alertmanager_pix);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;	
		wpx.setLayoutData(gd);
		
		Label heightLabel = new Label(demensionsComposite, 0);
		heightLabel.setText(Messages.alertmanager_alert_window_height);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;	
		heightLabel.setLayoutData(gd);

		heightText = new Text(demensionsComposite, SWT.BORDER);
		heightText.setText("100"); //$NON-NLS-1$
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.END;	
		heightText.setLayoutData(gd);
		heightText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.alertmanager_pix;
			}});

		Label hpx = new Label(demensionsComposite, 0);
		hpx.setText(Messages.alertmanager_pix);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;	
		hpx.setLayoutData(gd);
	
		paddingLabel = new Label(demensionsComposite, 0);
		paddingLabel.setText(Messages.alertmanager_bottom_top_edge_padding);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;	
		paddingLabel.setLayoutData(gd);

		paddingText = new Text(demensionsComposite, SWT.BORDER);
		paddingText.setText("100"); //$NON-NLS-1$
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.END;	
		paddingText.setLayoutData(gd);
		paddingText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.alertmanager_pix;
			}});

		Label ppx = new Label(demensionsComposite, 0);
		ppx.setText(Messages.alertmanager_pix);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;	
		ppx.setLayoutData(gd);
		
		// Sizes the composite to its preferred size once all children exist.
		pack();
	}
	
	/**
	 * Loads a GIF from the plugin bundle's /images folder; any exception during lookup or image
	 * creation yields null instead of propagating.
	 */
	private Image loadImage( String im ) {
		try {
			return ImageDescriptor
				.createFromURL(
						AlertManagerPlugin
						.getDefault()
						.getBundle()
						.getEntry("/images/" + im) ).createImage(); //$NON-NLS-1$
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Disposes all eight images, including the flipped copies under bidi.
	 */
	private void cleanUpResources() {
		iqNE.dispose();
		iqNEoff.dispose();
		iqNW.dispose();
		iqNWoff.dispose();
		iqSW.dispose();
		iqSWoff.dispose();
		iqSE.dispose();
		iqSEoff.dispose();
	}
	
	/**
	 * Each branch switches the previously selected label, if it is a different one, back to its
	 * off image and then shows the on image for the new one; choosing the same corner again only
	 * resets its on image. A string other than the four values changes no image and leaves current
	 * as it was.
	 */
	public void setCorner(String c) {
		corner = c;
		if (corner.equals("NE")) { //$NON-NLS-1$
			if (current == qNW)
				qNW.setImage(iqNWoff);
			else if (current == qSW)
				qSW.setImage(iqSWoff);
			else if (current == qSE)
				qSE.setImage(iqSEoff);
			current = qNE;
			qNE.setImage(iqNE);
		} else if (corner.equals("NW")) { //$NON-NLS-1$
			if (current == qNE)
				qNE.setImage(iqNEoff);
			else if (current == qSW)
				qSW.setImage(iqSWoff);
			else if (current == qSE)
				qSE.setImage(iqSEoff);
			qNW.setImage(iqNW);
			current = qNW;
		} else if (corner.equals("SW")) { //$NON-NLS-1$
			if (current == qNW)
				qNW.setImage(iqNWoff);
			else if (current == qNE)
				qNE.setImage(iqNEoff);
			else if (current ==qSE)
				qSE.setImage(iqSEoff);
			current = qSW;
			qSW.setImage(iqSW);
		} else if (corner.equals("SE")) { //$NON-NLS-1$
			if (current == qNW)
				qNW.setImage(iqNWoff);
			else if (current == qNE)
				qNE.setImage(iqNEoff);
			else if (current == qSW)
				qSW.setImage(iqSWoff);
			current = qSE;
			qSE.setImage(iqSE);
		}

		// Setting the state, taking focus and redrawing the grid lead to a Paint event, which
		// draws the focus rectangle on the new label through handleEvent and paintFocus once
		// addAccessibleListener has registered them.
		currentPoint = current.getLocation();
		inFocus = true;
		cornersComposite.setFocus();
		CORNER = corner;
		// -1 addresses the control itself rather than a child, telling assistive technology that
		// focus changed so it reads CORNER again.
		cornersComposite.getAccessible().setFocus(-1);
		cornersComposite.redraw();

	}
	
	/**
	 * Returns the corner as seen on screen: under bidi the images were mirrored, so the east/west
	 * letter is swapped, turning NE into NW and SW into SE; otherwise corner is returned as
	 * stored.
	 */
	public String getCorner() {
		if (SwtUtils.isRunningBidiUI()) {
			String tmpCorner = corner;
			// Since the corner images are flipped in BIDI: reflect this
			// in the value of getCorner
			if (tmpCorner.substring(1).equals("E")) {
				tmpCorner = tmpCorner.replace('E', 'W');
			} else if (tmpCorner.substring(1).equals("W")) {
				tmpCorner = tmpCorner.replace('W', 'E');
			}
			return tmpCorner;
		}
		return corner;
	}
	
	public Text getWidthText(){
		return widthText;
	}
	
	/**
	 * Parses the field as a decimal int, so negative values come back unchanged; any text that is
	 * not an integer, including empty text or text with surrounding spaces, gives 250.
	 */
	public int getWidth(){
		try{
			return Integer.valueOf( widthText.getText() ).intValue();
		}catch( NumberFormatException e ){
			return 250;
		}

	}
	public void setWidth( int w ){
		widthText.setText( "" + w ); //$NON-NLS-1$
	}
	
	public Text getHeightText(){
		return heightText;
	}
	
	/**
	 * Same parsing as getWidth, with a fallback of 175.
	 */
	public int getHeight(){
		try{
			return Integer.valueOf( heightText.getText() ).intValue();
		}catch( NumberFormatException e ){
			return 175;
		}

	}
	public void setHeight( int h ){
		heightText.setText( "" + h ); //$NON-NLS-1$
	}
	
	public Text getPaddingText(){
		return paddingText;
	}
	
	/**
	 * Same parsing as getWidth, with a fallback of 10.
	 */
	public int getEdgePadding(){
		try{
			return Integer.valueOf( paddingText.getText() ).intValue();
		}catch( NumberFormatException e ){
			return 10;
		}

	}
	public void setEdgePadding( int p ){
		paddingText.setText( "" + p ); //$NON-NLS-1$
	}
	
	@Override
	public void setEnabled( boolean enabled ) {
		// Turns the instructions, the padding caption and field, and the four corner labels on or
		// off together.
		quadInstructions.setEnabled(enabled);
		paddingLabel.setEnabled(enabled);
		paddingText.setEnabled(enabled);
		qNE.setEnabled(enabled);
		qNW.setEnabled(enabled);
		qSW.setEnabled(enabled);
		qSE.setEnabled(enabled);
	}
	
	/**
	 * Registered on the grid by addAccessibleListener for Paint, FocusIn, FocusOut and KeyDown.
	 */
	public void handleEvent(Event event) {
		switch (event.type){
			case SWT.KeyDown:{
				 // Arrow keys move the selection one step within the 2x2 grid, and a move off the
				 // edge, such as Up from NE, does nothing. The second test in each pair sees the
				 // corner already changed by the first, but the two tests share no value, so one
				 // key press moves at most once: Up from SW gives NW, and then the SE test fails.
				 if ( event.keyCode == (SWT.ARROW_UP | SWT.KEYCODE_BIT)) {
					 	if (corner.equals("SW")) //$NON-NLS-1$
					 		setCorner("NW"); //$NON-NLS-1$
					 	if (corner.equals("SE")) //$NON-NLS-1$
					 		setCorner("NE"); //$NON-NLS-1$
				 } else if ( event.keyCode == (SWT.ARROW_DOWN | SWT.KEYCODE_BIT)) {
					 	if (corner.equals("NW")) //$NON-NLS-1$
					 		setCorner("SW"); //$NON-NLS-1$
					 	if (corner.equals("NE")) //$NON-NLS-1$
					 		setCorner("SE"); //$NON-NLS-1$
				 } else if ( event.keyCode == (SWT.ARROW_LEFT | SWT.KEYCODE_BIT)) {
					 	if (corner.equals("NE")) //$NON-NLS-1$
					 		setCorner("NW"); //$NON-NLS-1$
					 	if (corner.equals("SE")) //$NON-NLS-1$
					 		setCorner("SW"); //$NON-NLS-1$
				 } else if ( event.keyCode == (SWT.ARROW_RIGHT | SWT.KEYCODE_BIT)) {
					 	if (corner.equals("NW")) //$NON-NLS-1$
					 		setCorner("NE"); //$NON-NLS-1$
					 	if (corner.equals("SW")) //$NON-NLS-1$
					 		setCorner("SE"); //$NON-NLS-1$
				 }
				
				break;
			}
			// Paint and FocusIn both reach paintFocus, FocusIn through the redraw it requests.
			case SWT.Paint:
				paintFocus();
				break;
			case SWT.FocusIn:
				inFocus = true;
				cornersComposite.redraw();
				break;
			case SWT.FocusOut:{
				inFocus = false;
				Rectangle rec = cornersComposite.getBounds();
				// Redrawing with all set to true also repaints the child labels, which wipes the
				// focus rectangle drawn on them.
				cornersComposite.redraw( 0, 0, rec.width, rec.height, true );
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Offset of the focus rectangle inside the selected label, chosen by the on-screen corner from
	 * getCorner: west-side corners get x = Border and north-side corners get y = Border. With
	 * Border 15, NW gives (15, 15) and SE gives (0, 0); an unmatched corner also gives (0, 0).
	 */
	private Point getFocusPoint() {
		int x = 0;
		int y = 0;
		// the focus rectangle offset depends on the selected corner
		if (getCorner().equals("NE")) { //$NON-NLS-1$
			x = 0;
			y = Border;
		} else if (getCorner().equals("NW")) { //$NON-NLS-1$
			x = Border;
			y = Border;
		} else if (getCorner().equals("SE")) { //$NON-NLS-1$
			x = 0;
			y = 0;
		} else if (getCorner().equals("SW")) { //$NON-NLS-1$
			x = Border;
			y = 0;
		}
		
		return new Point( x, y );
	}
	
	public void paintFocus() { 
		if (inFocus) {
			// asyncExec defers the drawing to a later pass of the UI event loop, after the paint
			// in progress.
			Display.getCurrent().asyncExec(new Runnable() {
                public void run() {
                	// The page may have closed before this runs.
                	if (current.isDisposed())
                		return;
                	GC gc = new GC(current);
    				Point point = getFocusPoint();
    				// The rectangle is Border pixels smaller than the label in each dimension; for
    				// a 60x60 label and corner NW it starts at (15, 15) and is 45x45, so it
    				// reaches the right and bottom edges.
    				int width = current.getBounds().width - Border;
    				int height = current.getBounds().height - Border;
    				gc.drawFocus(point.x, point.y, width, height);
    				// A GC holds a native resource, so it is disposed right after drawing.
    				gc.dispose();
                }
            });
			
		}
	}
	
	/**
	 * Turns on keyboard and accessibility support for the grid by sending paint, focus and key
	 * events to handleEvent. The traverse listener lets Escape, Return, Tab and page traversals
	 * leave the grid, and other traversal details keep their default doit. The accessible name and
	 * value both report the shared CORNER string.
	 */
	public void addAccessibleListener() {
		cornersComposite.addListener( SWT.Paint, this);
		cornersComposite.addListener( SWT.FocusIn, this);
		cornersComposite.addListener( SWT.FocusOut, this);
		cornersComposite.addListener( SWT.KeyDown, this );
		cornersComposite.addTraverseListener( new TraverseListener() {
	        public void keyTraversed(TraverseEvent e) {
	           switch (e.detail) {
	              case SWT.TRAVERSE_ESCAPE :   
	              case SWT.TRAVERSE_PAGE_NEXT :   
	              case SWT.TRAVERSE_PAGE_PREVIOUS :   
	              case SWT.TRAVERSE_RETURN :   
	              case SWT.TRAVERSE_TAB_NEXT :   
	              case SWT.TRAVERSE_TAB_PREVIOUS :   
	                  e.doit = true;
	                  break;
	           }
	        } });
		cornersComposite.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = CORNER;
			}
		});
		cornersComposite.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = CORNER;
			}
		});

	}
	
	/**
	 * Takes off the four event registrations that addAccessibleListener made, then requests a
	 * redraw of the grid.
	 */
	public void removeAccessibleListener() {
		cornersComposite.removeListener( SWT.Paint, this);
		cornersComposite.removeListener( SWT.FocusIn, this);
		cornersComposite.removeListener( SWT.FocusOut, this);
		cornersComposite.removeListener( SWT.KeyDown, this );
		cornersComposite.redraw();
	}

}
