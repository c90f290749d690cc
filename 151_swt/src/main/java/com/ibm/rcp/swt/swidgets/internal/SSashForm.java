/*
 * Lays out the visible non-sash children along one axis as an optional leading first control, an
 * optional trailing last control and the center controls between them. Each group boundary gets
 * two Sash pieces with an SButton between them. SashFormLayout, installed by the constructor,
 * computes all bounds and creates the sashes and buttons the first time it needs them. Sash
 * Selection events go through sashListener to onDragSash, which rewrites bounds, LAYOUT_WIDTH_DATA
 * and SashFormData weights. Collapse buttons call setCollapsed or setCenterCollapsed. setMode must
 * assign the first and last roles before layout can treat those controls specially, and CSS
 * styling is applied once through updateStyle before the first non-empty sizing.
 */
package com.ibm.rcp.swt.swidgets.internal;

import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * A composite that lays out its children side by side with sashes between
 * them. The first and the last child can be collapsed and expanded at the
 * edges of the form, and the center controls can be collapsed as well. Each
 * group of sashes carries a collapse button.
 * <p>
 * The following extra styles are supported:
 * BORDER
 * </p>
 * 
 */
public class SSashForm extends Composite implements StyledWidget {

	/**
	 * <code>MODE_FIRST</code>
	 */
	public static final int MODE_FIRST = 1;
	
	/**
	 * <code>MODE_LAST</code>
	 */
	public static final int MODE_LAST = 2;
	
	/**
	 * Bundle name looked up on every createSashes and createCollapseButton call to fetch the sash
	 * and collapse button tooltip texts.
	 */
	private static final String SWTEX_RESOURCE_BUNDLE = "com.ibm.rcp.swt.swidgets.SWTEXMessages"; //$NON-NLS-1$

	/**
	 * Base "class" value of a new collapse button, and the one the layout gives the expanded
	 * center button in a vertical form.
	 */
	private static final String COLLAPSE_BUTTON_CSS_CLASS = "CollapseButton"; //$NON-NLS-1$
	/**
	 * Given to the center button in a vertical form while the center is collapsed.
	 */
	private static final String COLLAPSE_BUTTON_UP_CSS_CLASS = "CollapseButtonUp"; //$NON-NLS-1$
	/**
	 * Right and Left are swapped by the layout between collapsed and expanded states, and swapped
	 * again when isBidi is set.
	 */
	private static final String COLLAPSE_BUTTON_RIGHT_CSS_CLASS = "CollapseButtonRight"; //$NON-NLS-1$
	private static final String COLLAPSE_BUTTON_LEFT_CSS_CLASS = "CollapseButtonLeft"; //$NON-NLS-1$
	/**
	 * CSS class set on every sash piece and used as the class of the "sash" styled element, so
	 * sash styles reach all pieces.
	 */
	private static final String PREVIEW_CSS_CLASS = "Preview"; //$NON-NLS-1$
	
	/**
	 * TODO: make those constants public
	 */
	private static final String LAYOUT_WIDTH_DATA = "LAYOUT_WIDTH_DATA"; //$NON-NLS-1$
	/**
	 * Key under which setCollapsed keeps the last LAYOUT_WIDTH_DATA wider than SNAP_WIDTH, so
	 * expandChildControl can restore that width after the live value is lost.
	 */
	private static final String PREVIOUS_WIDTH_DATA = "PREVIOUS_WIDTH_DATA"; //$NON-NLS-1$
	
	/**
	 * Default width of the sashes
	 */
	private static final int SASH_WIDTH = 4;
	
	/**
	 * Width of buttons for collapse the controls in the sides
	 */
	private static final int COLLAPSE_BAR_WIDTH 	= 72;
	/**
	 * Width an edge control reopens to when neither stored width exceeds SNAP_WIDTH.
	 */
	private static final int DEFAULT_WIDTH 		= 186;
	
	/**
	 * Threshold for edge controls: a width of 1..70 is drawn at SKINNY_WIDTH, a button click at 70
	 * or less collapses fully, and a drag ending within 70 px of the form edge holds the sash in
	 * place.
	 */
	private static final int SNAP_WIDTH 			= 70;
	/**
	 * Width of a snapped edge control; onDragSash shrinks to the same 35 through
	 * controlSmallWidth.
	 */
	private static final int SKINNY_WIDTH 		= 35;
	/**
	 * Edge width at or below which the layout treats the control as collapsed and flips its button
	 * class.
	 */
	private static final int COLLAPSED_WIDTH 		= 0;

	/**
	 * True only while the animated branch of expandChildControl runs; layout returns at once and
	 * another expand request is ignored until it clears.
	 */
	private boolean inAnimationProcess = false;
	
    /**
     * Read by getOrientation and getStyle; setOrientation replaces only the orientation bits and
     * keeps SMOOTH.
     */
    int          sashStyle;									// orientation and SMOOTH bit
    /**
     * Raised to 6 by the constructor when BORDER is given; used as the thickness of every sash and
     * button.
     */
    int          sashwidth        = SASH_WIDTH;				// width of sash borders, in pixels
    /**
     * x and y are leading insets and width and height are trailing insets, all subtracted in
     * getClientArea; setMargins replaces the object without relayout.
     */
    Rectangle    padding          = new Rectangle(0, 0, 0, 0); // a bit like
                                                                // Composite's
                                                                // margin/padding

    Sash[]      middleSashes         = new Sash[0];			// the sashes between the center controls
    /**
     * Created lazily with a null control, so its listener toggles the center collapse state
     * instead of an edge control.
     */
    SButton middleCollapseButton = null;
    
    /**
     * Empty until the layout first sees firstControl as the first visible child, then two pieces
     * placed above and below firstCollapseButton.
     */
    Sash[]      firstSashes = new Sash[0];
    SButton firstCollapseButton = null;
    
    /**
     * Mirror of firstSashes for lastControl at the trailing edge.
     */
    Sash[]      lastSashes = new Sash[0];
    SButton lastCollapseButton = null;
    
    /**
     * Snapshot of visible children taken by the last layout; onDragSash indexes it to find the
     * controls on both sides of a sash.
     */
    Control[]    controls         = new Control[0];    		// visible children of the last layout
    
    //SSashForm-specific
    Control[] middleControls = new Control[0];
    
    /**
     * Non-null means the center is collapsed: isCollapsed reads only this field, and the layout
     * gives this control the whole center span.
     */
    Control maxControl = null;
    /**
     * Assigned by setMode; the layout treats it specially only while it is the first visible
     * child, and likewise lastControl only while it is the last.
     */
    Control firstControl = null;
    Control lastControl = null;
    
    /**
     * Registered for SWT.Selection on every sash by createSashes.
     */
    Listener     sashListener;
    /**
     * Lower bound for drag clamping; at 0 only negative widths trigger the clamps in onDragSash.
     */
    static final int   DRAG_MINIMUM     = 0;
    
    //SSashForm-specific
    boolean wasCollapsed = false;
    boolean wasDragged = false;
    
    /**
     * Last positive width of a center control hidden while another is maximized; prevHeightData
     * plays the same role in a vertical form.
     */
    private int prevWidthData = -1;
    private int prevHeightData = -1;
    /**
     * Set by the "sash" styled element and read by createSashes, so sashes created later pick it
     * up.
     */
    private Color sashBackground;
    private Color sashForeground;
    /**
     * Line color for BorderPaintListener; when null the form's foreground is used.
     */
    private Color borderColor;
    /**
     * Set from the BORDER style; when true every new sash and collapse button gets a
     * BorderPaintListener.
     */
    private boolean hasSashBorder = false;
    /**
     * Static, so the first antialias failure in any instance stops further attempts in all of
     * them.
     */
    private static boolean hasAntiAlias = true;
	private static boolean hasTextAntiAlias = true;
	/**
	 * Taken from the RIGHT_TO_LEFT bit; flips every Left/Right collapse button class the layout
	 * chooses.
	 */
	private boolean isBidi = false;
	/**
	 * Starts true so the first sizing applies CSS, and setData raises it again when "class" or
	 * "id" changes.
	 */
	private boolean updateStyle = true;
    
    /**
     * Draws two edge lines on a sash piece or collapse button when the BORDER style is in effect.
     */
    private class BorderPaintListener implements PaintListener {
		private Control listenerControl;
		
		public BorderPaintListener(Control listenerControl) {
			this.listenerControl = listenerControl;
			// Redrawing on every move and resize keeps the lines at the control's current edges,
			// since they are computed from the bounds at paint time.
			this.listenerControl.addControlListener(new ControlListener() {
				public void controlMoved(ControlEvent e) {
					BorderPaintListener.this.listenerControl.redraw();
				}
				public void controlResized(ControlEvent e) {
					BorderPaintListener.this.listenerControl.redraw();
				}});
		}
		
		/**
		 * In a horizontal form the pieces stand upright, so the left and right edges get lines; in
		 * a vertical form the top and bottom edges get them.
		 */
		public void paintControl(PaintEvent e) {
			GC gc = e.gc;
			Rectangle bounds = listenerControl.getBounds();
			
			// paint top and bottom border
			if (SSashForm.this.borderColor != null) {
				gc.setForeground(SSashForm.this.borderColor);
			} else {
				gc.setForeground(SSashForm.this.getForeground());
			}
        	
			if (SSashForm.this.getOrientation() == SWT.HORIZONTAL) {
				// Coordinates are relative to the control; width - 1 and height - 1 keep the lines
				// on the last pixel row or column inside the control.
				gc.drawLine(0, 0, 0, bounds.height - 1);
				gc.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height - 1);
			} else if (!listenerControl.isFocusControl()){ // no painting needed if it is focus control
				gc.drawLine(0, 0, bounds.width - 1, 0);										
				gc.drawLine(0, bounds.height - 1, bounds.width - 1, bounds.height - 1);
			}
		}
		
	}
    
    /**
     * Bound to one collapse button; a null control means the center button, otherwise the edge
     * control the button belongs to.
     */
    private class CollapseButtonSelectionListener implements SelectionListener {

    	Control control;
    	
    	public CollapseButtonSelectionListener (Control control) {
    		this.control = control;
    	}
    	
    	public void widgetDefaultSelected(SelectionEvent e) {
			//Do nothing here
		}

		/**
		 * For an edge control, clicks cycle: width 186 is cut to 70, which the layout draws as 35;
		 * the next click sees 35 <= 70 and collapses to 0; the next click finds it collapsed and
		 * expands it.
		 */
		public void widgetSelected(SelectionEvent e) {
			if(control == null) {
				if (isCollapsed()) {
					setCenterCollapsed(false);
				} else {
					setCenterCollapsed(true);
				}
				
			} else {
				if (getCollapsed(control)) {
					setCollapsed(control, false);
				} else {
					if(control.getSize().x <= SNAP_WIDTH) {
						setCollapsed(control, true);
					} else {
						control.setSize(SNAP_WIDTH, control.getSize().y);
					}
				}
			}
			
			// The layout rereads the changed sizes, so it must run after the size or collapse
			// change.
			redraw();
			layout(true);
		}
    	
    }
    
    /**
     * Create a <code>SSashForm</code>; the orientation is taken from the style.
     * @param parent - a widget which will be the parent of the new instance (cannot be null)
     * @param style - the style of widget to construct
     */
	public SSashForm(Composite parent, int style) {
		super(parent, checkStyle(style));
		
		// Goes to super because this class's setLayout ignores every call.
		super.setLayout(new SashFormLayout());
		
		// interpret passed in orientation before styles
        sashStyle = (style & SWT.VERTICAL) == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL;
        
        // BORDER enables painted sash borders and widens sashes from 4 to 6 pixels.
        if ((style & SWT.BORDER) != 0) {
            hasSashBorder = true;
            sashwidth = 6;
        }
        if ((style & SWT.SMOOTH) != 0) {
        	sashStyle |= SWT.SMOOTH;
        }
        sashListener = new Listener() {
            public void handleEvent(Event e) {
                onDragSash(e);
            }
        };
        
        isBidi = (getStyle() & SWT.RIGHT_TO_LEFT) != 0;
	}

    /**
     * A change of "class" or "id" makes the cached style stale, so the next sizing or computeSize
     * restyles the form.
     */
    public void setData(String key, Object value) {
		super.setData(key,value);
		if("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) { //$NON-NLS-1$ //$NON-NLS-2$
			updateStyle = true;
		}
	}
	
	/**
	 * Strips every bit except LEFT_TO_RIGHT and RIGHT_TO_LEFT.
	 */
	static int checkStyle(int style) {
        style = style & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT);
		
        return style;
	}

	/**
     * Returns the orientation of the SSashForm.
     * 
     * @return SWT.VERTICAL or SWT.HORIZONTAL
     */
    public int getOrientation() {
        // Any style without the VERTICAL bit reports HORIZONTAL.
        return (sashStyle & SWT.VERTICAL) == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL;
    }

    /**
     * Returns the SSashForm's margins or padding. a bit like a Composite's
     * margins expect the client area remains a dependent of size changes, and
     * not the otherway around.
     * 
     * @return a rectangle that indicates the SSashForm's current insets for
     *         showing background equal to the parent's
     */
    public Rectangle getClientArea() {
        // The origin is offset by padding.x and padding.y. The width shrinks by padding.x +
        // padding.width and the height by padding.y + padding.height.
        Rectangle r = getBounds();
        // Built from getBounds rather than the native client area, so only padding is removed;
        // bounds 400x300 with padding (5,5,5,5) give (5,5,390,290).
        return new Rectangle(padding.x, padding.y, r.width - padding.x
                - padding.width, r.height - padding.y - padding.height);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#getStyle()
     */
    public int getStyle () {
    	int style = super.getStyle() | (getOrientation() == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL);
    	if ((sashStyle & SWT.SMOOTH) != 0) {
    		style |= SWT.SMOOTH;
    	}
    	// A BORDER bit seen here also switches on sash border painting for sashes and buttons
    	// created afterwards.
    	if((style & SWT.BORDER) != 0) {
    		hasSashBorder = true;
    		style |= ~SWT.BORDER;
    	}
    	return style;
    }
    
    /**
     * Return the currently maximized control for this SSashForm or null
     * 
     * @return The current maximized control for this SSashForm
     */
    public Control getMaximizedControl() {
    	return this.maxControl;
    }
    
    /**
     * Check if the center of SSashForm is collapsed
     * @return True if the center part is Collapsed
     */
    public boolean isCollapsed() {
    	// Any non-null maximized control counts, including one set directly through
    	// setMaximizedControl.
    	if(getMaximizedControl() == null) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Check if the control is collapsed
     * @param control - The control to check if it is collapsed
     * @return True if the control is collapsed
     */
    public boolean getCollapsed(Control control) {
    	// Only the x size is checked, so a hidden control or one with zero or negative width
    	// counts as collapsed.
    	if((control.getSize().x > 0) && control.getVisible()) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Return the array of Sash connected to control
     * @param control - Control that is expected of SSashForm
     * @return The array of connected Sash
     */
    public Sash[] getSashes(Control control) {
    	//We made a list to know how many Sashes are on array
    	int index = 0;
		// For firstControl or lastControl only the upper piece of its own group is returned; for
		// other controls one upper piece per group is returned, in first, middle, last order.
		if(firstControl != null) {
			if(firstSashes.length > 0) {
				index++;
				if(control.equals(firstControl)) {
					Sash [] sashes = new Sash[1];
					sashes[0] = firstSashes[0];
					return sashes;	
				}
			}
		}
		if(lastControl != null) {
			if(lastSashes.length > 0) {
				index++;
				if(control.equals(lastControl)) {
					Sash [] sashes = new Sash[1];
					sashes[0] = lastSashes[0];
					return sashes;	
				}
			}
		}
		// The middle group is counted and filled whenever its array is non-empty, even if the
		// center is collapsed.
		if(middleSashes.length > 0) index++;
		Sash [] sashes = new Sash[index];
		index = 0;
		//Now we pass the references to array
		if(firstSashes.length > 0) {
			sashes[index] = firstSashes[0];
			index++;
		}
		if(middleSashes.length > 0) {
			sashes[index] = middleSashes[0];
			index++;
		}
		if(lastSashes.length > 0) {
			sashes[index] = lastSashes[0];
		}
		
    	return sashes;
    }
    
    /**
     * Thickness of each sash piece and collapse button, set by the BORDER style or setSashWidth.
     */
    public int getSashWidth() {
        checkWidget();
        return this.sashwidth;
    }

    /**
     * Return the columns/rows weights in % of 1000
     * 
     * @return an array of integers between 0 and 1000 that describes how
     *         width/height of client area are allocated to child controls.
     *         1000 allocates the whole client area to one child.
     */
    public int[] getWeights() {
        checkWidget();
        Control[] children = getControls(false);
        int[] weightsArray = new int[children.length];
        for (int ix = 0; ix < children.length; ix++) {
            Object data = children[ix].getLayoutData();
            if (data != null && data instanceof SashFormData) {
                // Weights are 16.16 fixed-point fractions; the default 0x3334 (13108) gives 13108
                // * 1000 >> 16 = 200, matching the 200 reported for children without data.
                weightsArray[ix] = (int) (((SashFormData) data).weight * 1000l >> 16);
            } else {
            	//SSashForm-specific
            	weightsArray[ix] = 200;
            }
        }
        return weightsArray;
    }

    /**
     * Return the SSashForm's children other than its sashes and collapse buttons
     * @param ignoreSashs - If true only the visible children are returned
     * @return The copy of SSashForm's children
     */
	public Control[] getControls(boolean ignoreSashs) {
		// Keeps everything but Sash and SButton in getChildren order; with true, hidden children
		// are dropped too. The result grows by one copied array per accepted child.
		Control[] children = getChildren();
		Control[] result = new Control[0];
		
        for (int ix = result.length; ix < children.length; ix++) {
            if (!(children[ix] instanceof Sash) && !(children[ix] instanceof SButton)) { 
            	if ( !ignoreSashs || children[ix].getVisible() ) {
            		Control[] tempResult = new Control[result.length + 1];
            		System.arraycopy(result, 0, tempResult, 0, result.length);
            		tempResult[result.length] = children[ix];
            		result = tempResult;
                }
            }
        }
        
        return result;
	}
	
	/**
	 * Same filter as getControls, but also excluding firstControl and lastControl, which gives the
	 * center controls.
	 */
	private Control[] getCenterControls(boolean ignoreSashs) {
		Control[] children = getChildren();
		Control[] result = new Control[0];
		
        for (int ix = result.length; ix < children.length; ix++) {
            if (!(children[ix] instanceof Sash) && !(children[ix] instanceof SButton)) {
            	if ( !ignoreSashs || children[ix].getVisible() ) {
            		if((firstControl == null || !children[ix].equals(firstControl)) && (lastControl == null || !children[ix].equals(lastControl))) {
	            		Control[] tempResult = new Control[result.length + 1];
	            		System.arraycopy(result, 0, tempResult, 0, result.length);
	            		tempResult[result.length] = children[ix];
	            		result = tempResult;
            		}
                }
            }
        }
        
        return result;
	}
	
	/**
	 * The animated expand path is taken only on the win32 platform.
	 */
	private boolean getAnimationEnabled() {
		if("win32".equals(SWT.getPlatform())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Takes effect at the next layout, because getClientArea reads padding each time.
	 */
	public void setMargins(Rectangle margins) {
		this.padding = margins;
	}
	
	/* ----------------------------------------------------------------
	 * Listeners
	 * ----------------------------------------------------------------
	 */

    void onDragSash(Event event) {
        // Named for the sashes: a horizontal form has upright sashes, so this flag selects the x
        // axis.
        boolean vertical = this.getOrientation() == SWT.VERTICAL ? false
                : true;
        Sash sash = (Sash) event.widget;
        
        //Find the sash in lists
        Sash [] actual_array = new Sash[0];
        SButton actual_button = null;
        int ix = -1;
        
        // The groups are searched in first, middle, last order; ix becomes the index in controls
        // of the control before the sash, so controls[ix + 1] is the one after it.
        for (int i = 0; i < firstSashes.length; i++) {
            if (firstSashes[i].equals(sash)) {
            	actual_array = firstSashes;
            	actual_button = firstCollapseButton;
            	ix = 0; //control at the left of DragSash
                break;
            }
        }
        
        if(ix == -1) {
	        for (int i = 0; i < middleSashes.length; i++) {
	            if (middleSashes[i].equals(sash)) {
	            	actual_array = middleSashes;
	            	actual_button = middleCollapseButton;
	            	if (firstControl == null) {
	            		ix = 0; //control at the left of DragSash
	            	} else {
	            		ix = 1;
	            	}
	                break;
	            }
	        }
        }
        
        if(ix == -1) {
	        for (int i = 0; i < lastSashes.length; i++) {
	            if (lastSashes[i].equals(sash)) {
	            	actual_array = lastSashes;
	            	actual_button = lastCollapseButton;
	            	// The last group sits between the last two visible controls, so its left
	            	// control is at length - 2.
	            	ix = getControls(true).length - 2; //control at the left of DragSash
	                break;
	            }
	        }
        }
        
        // Taken from the snapshot of the last layout, so the order must match what
        // getControls(true) returned then.
        Control c1 = controls[ix];
        Control c2 = controls[ix + 1];
        
        // While an edge sash is being dragged only the feedback position is clamped; nothing is
        // resized until the final non-DRAG event.
        if( event.detail == SWT.DRAG ) { //We are trying detect snap mode BEFORE collapse
	        
            if (c1 == firstControl || c2 == firstControl) {
            	// Dragging within 70 px of the first control's left edge holds the feedback at its
            	// right edge; a control at x 0 and 186 wide keeps the sash at 186 when dragged to
            	// 50.
            	if( event.x <= c1.getBounds().x + SNAP_WIDTH ) { //Snapped!
            		event.x = c1.getBounds().x + c1.getBounds().width; //We keep the same lenght as before
            	}
            	
            	Rectangle clientArea = getClientArea();
        		// Clamps the feedback to the range 0 to client width.
        		event.x = Math.min(Math.max(DRAG_MINIMUM, event.x), (clientArea.width - DRAG_MINIMUM));
            	
            	return;
            }
	        
            if (c1 == lastControl || c2 == lastControl) {
            	// Dragging within 70 px of the right edge holds the feedback at the last
            	// control's current sash position.
            	if( event.x >= getClientArea().x + getClientArea().width - SNAP_WIDTH ) { //Snapped!
            		// The last control's current sash position is its left edge minus one sash
            		// width.
            		event.x = c2.getBounds().x - sashwidth; //We keep the same lenght as before
            	}
            	
        		// Keeps the whole sash inside the client area: at most client width minus the
        		// sash's own width.
        		event.x = Math.max(Math.min((getClientArea().width - (DRAG_MINIMUM + sash.getBounds().width) + DRAG_MINIMUM), event.x), DRAG_MINIMUM);
            	
            	return;
            }
        }
        
        Rectangle c1Bounds = c1.getBounds();
        Rectangle c2Bounds = c2.getBounds();
        Rectangle sashBounds = sash.getBounds();

        // true if one of the controls was already smaller than the minimum
        boolean forceResize = false;
        Rectangle clientArea = getClientArea();
        
            if (vertical) {
            	forceResize = c1Bounds.width < DRAG_MINIMUM
                        || c2Bounds.width < DRAG_MINIMUM;
                // Span from the left edge of c1 to the right edge of c2, used to rebuild both
                // widths when a clamp fires.
                int totalWidth = c2Bounds.x + c2Bounds.width - c1Bounds.x;
                // The sash moved by delta: sash at 200 and event.x at 250 give delta 50, so c1
                // grows by 50 and c2 shrinks by 50.
                int delta = event.x - sashBounds.x;
                c1Bounds.width = c1Bounds.width + delta;
                c2Bounds.width = c2Bounds.width - delta;
                
            	// Same value as SKINNY_WIDTH, so a snapped drag produces the width the layout
            	// draws for snapped controls.
            	int controlSmallWidth = 35;
        		
                // On a middle sash, widening a collapsed center reopens it without relayout and
                // places c2 just after the sash; shrinking c2 to zero collapses the center.
                if (actual_array.equals(middleSashes)) {
                	//Special case of middle controls
                	if (isCollapsed() && (c2Bounds.width > DRAG_MINIMUM)) {
                		this.setCenterCollapsed(false,false);
                		
                		c2Bounds.x = sashBounds.x + sashBounds.width;
                		c2Bounds.y = c1Bounds.y;
                		c2Bounds.height = c1Bounds.height;
                	} else if (!isCollapsed() && (c2Bounds.width <= DRAG_MINIMUM)) { //small width			
                		this.setCenterCollapsed(true,false);
                	}
                }
                
                // Moves c2's left edge with the sash so its right edge stays where it was.
                c2Bounds.x = c2Bounds.x + delta;
                
            	// Snap rule for the first control: width 50 (above 70 / 4 = 17) gives aux 15, so
            	// c1 ends at 35 and c2 starts 15 px earlier; width 10 gives aux 10 and c1 ends at
            	// 0.
            	if(actual_array == firstSashes) {
                    for (int i = 0; i < firstSashes.length; i++) {
                    	if( c1Bounds.width <= SNAP_WIDTH ) { //Snap!!
                    		int aux = 0;
                    		if( c1Bounds.width > SNAP_WIDTH / 4) {
                    			aux = c1Bounds.width - controlSmallWidth;
                    		} else {
                    			aux = c1Bounds.width - DRAG_MINIMUM;
                    		}
                    		
                    		c1Bounds.width -= aux;
                    		c2Bounds.x -= aux;
                    		c2Bounds.width += aux;
                        } else if( c1Bounds.width > DRAG_MINIMUM ){
                        	// Wider, unsnapped results are stored so the layout keeps this width
                        	// and a later expand can restore it.
                        	c1.setData(LAYOUT_WIDTH_DATA, new Integer(c1Bounds.width));
                        }
                        
                        Rectangle sashOldBounds = firstSashes[i].getBounds();
            			// The sash follows c1's right edge after any snap adjustment.
            			event.x = c1Bounds.x + c1Bounds.width;
                        
                        firstSashes[i].setBounds(event.x, sashOldBounds.y, sashOldBounds.width, sashOldBounds.height); 
                    }
            	} else if(actual_array == lastSashes) {
                    for (int i = 0; i < lastSashes.length; i++) { 
                        // Mirror of the first-group snap: c2 shrinks toward 35 or 0 and its left
                        // edge moves right by the same amount.
                        if( c2Bounds.width <= SNAP_WIDTH ) { //Snap!!
                        	int aux = 0;
                    		if( c2Bounds.width > SNAP_WIDTH / 4) {
                    			aux = c2Bounds.width - controlSmallWidth;
                    		} else {
                    			aux = c2Bounds.width - DRAG_MINIMUM;
                    		}
                        	
                    		c2Bounds.width -= aux;
                    		c2Bounds.x += aux;
                    		c1Bounds.width += aux;
                        } else if( c2Bounds.width > DRAG_MINIMUM ){
                            c2.setData(LAYOUT_WIDTH_DATA, new Integer(c2Bounds.width));
                        }
                        
                        Rectangle sashOldBounds = lastSashes[i].getBounds();
            			// The last group's sash sits one sash width left of c2.
            			event.x = c2Bounds.x - sashwidth;
                        
                        lastSashes[i].setBounds(event.x, sashOldBounds.y, sashOldBounds.width, sashOldBounds.height);
                    }                        
            	}
                // A negative c1 is clamped to 0, and c2 takes the rest of totalWidth; doit = false
                // tells SWT not to accept the requested sash position.
                if (c1Bounds.width < 0) {
                    c1Bounds.width = DRAG_MINIMUM;
                    c2Bounds.x = c1Bounds.x + c1Bounds.width + sashBounds.width;
                    c2Bounds.width = totalWidth - c2Bounds.x;
                    event.x = c1Bounds.x + c1Bounds.width;
                    event.doit = false;
                }
                // A negative c2 is clamped to 0 and c1 takes the span minus the sash.
                if (c2Bounds.width < 0) {
                    c1Bounds.width = totalWidth - DRAG_MINIMUM - sashBounds.width;
                    c2Bounds.x = c1Bounds.x + c1Bounds.width + sashBounds.width;
                    c2Bounds.width = DRAG_MINIMUM;
                    event.x = c1Bounds.x + c1Bounds.width;
                    event.doit = false;
                }
                // Both controls get a SashFormData if missing, and their weights are recomputed as
                // ceiling(size * 65536 / client width); 300 of 1000 px gives (19660800 + 999) /
                // 1000 = 19661.
                Object data = c1.getLayoutData();
                if (data == null || !(data instanceof SashFormData)) {
                	data = new SashFormData();
                    c1.setLayoutData(data);
                }

                Object data2 = c2.getLayoutData();
                if (data2 == null || !(data2 instanceof SashFormData)) {
                	data2 = new SashFormData();
                    c2.setLayoutData(data2);
                }

                //data.weightX shared cached value
                ((SashFormData) data).weight = (((long) c1Bounds.width << 16)
                        + clientArea.width - 1) / clientArea.width;
                ((SashFormData) data2).weight = (((long) c2Bounds.width << 16)
                        + clientArea.width - 1) / clientArea.width;
            } else {
                // Vertical form: the same steps along y with heights; edge groups get no snap
                // handling here because the layout positions them only in a horizontal form.
                forceResize = c1Bounds.height < DRAG_MINIMUM
                        || c2Bounds.height < DRAG_MINIMUM;
                int totalHeight = c2Bounds.y + c2Bounds.height - c1Bounds.y;
                int delta = event.y - sashBounds.y;
                c1Bounds.height = c1Bounds.height + delta;
                c2Bounds.height = c2Bounds.height - delta;
                
                // Same center collapse and reopen rules as the x case, measured on c2's height.
                if (actual_array.equals(middleSashes)) {
                	//Special case of middle controls
                	if (isCollapsed() && (c2Bounds.height > DRAG_MINIMUM)) {
                		this.setCenterCollapsed(false,false);
                		
                		c2Bounds.x = c1Bounds.x;
                		c2Bounds.y = sashBounds.y + sashBounds.height;
                		c2Bounds.width = c1Bounds.width;
                	} else if (!isCollapsed() && (c2Bounds.height <= DRAG_MINIMUM)) { //small height
                		this.setCenterCollapsed(true,false);
                	}
                }
                
                c2Bounds.y = c2Bounds.y + delta;
                // Same clamping as the x case, applied to heights and event.y.
                if (c1Bounds.height < 0) {
                    c1Bounds.height = DRAG_MINIMUM;
                    c2Bounds.y = c1Bounds.y + c1Bounds.height + sashBounds.height;
                    c2Bounds.height = totalHeight - c2Bounds.y;
                    event.y = c1Bounds.y + c1Bounds.height;
                    event.doit = false;
                }
                if (c2Bounds.height < 0) {
                    c1Bounds.height = totalHeight - DRAG_MINIMUM
                            - sashBounds.height;
                    c2Bounds.y = c1Bounds.y + c1Bounds.height + sashBounds.height;
                    c2Bounds.height = DRAG_MINIMUM;
                    event.y = c1Bounds.y + c1Bounds.height;
                    event.doit = false;
                }
                // Weights are recomputed from heights with the same ceiling division by the client
                // height.
                Object data = c1.getLayoutData();
                if (data == null || !(data instanceof SashFormData)) {
                    data = new SashFormData();
                    c1.setLayoutData(data);
                }
                Object data2 = c2.getLayoutData();
                if (data2 == null || !(data2 instanceof SashFormData)) {
                    data2 = new SashFormData();
                    c2.setLayoutData(data2);
                }
                
                //data.weightY shared cached value
                ((SashFormData) data).weight = (((long) c1Bounds.height << 16)
                        + clientArea.height - 1) / clientArea.height;
                ((SashFormData) data2).weight = (((long) c2Bounds.height << 16)
                        + clientArea.height - 1) / clientArea.height;
            }

            // Bounds change only on a forced resize or an accepted final event, so during middle
            // DRAG feedback just the weights move.
            if (forceResize || (event.doit && event.detail != SWT.DRAG)) {
                // c1 is resized first, then the button and both sash pieces move to the event
                // position, then c2 takes its new bounds.
                c1.setBounds(c1Bounds);
                if (!vertical) {
                    // Horizontal sashes in a vertical form move along y and keep their x.
                    actual_button.setBounds(actual_button.getBounds().x, event.y, actual_button.getBounds().width, actual_button.getBounds().height);
                	for(int i = 0; i < actual_array.length; i++) {
                		actual_array[i].setBounds(actual_array[i].getBounds().x, event.y, actual_array[i].getBounds().width, actual_array[i].getBounds().height);
                	}
                } else {
                    actual_button.setBounds(event.x, actual_button.getBounds().y, actual_button.getBounds().width, actual_button.getBounds().height);
                	for(int i = 0; i < actual_array.length; i++) {
                		actual_array[i].setBounds(event.x, actual_array[i].getBounds().y, actual_array[i].getBounds().width, actual_array[i].getBounds().height);
                	}
                }
                c2.setBounds(c2Bounds);
            }
        }  

    /**
     * Change the orientation of the SSashForm 
     * This causes the SSashForm to be laid out from top to bottom or left to
     * right respectively. This also determines the position of the MIDDLE sashes
     * 
     * @param orientation
     *           new orientation, either SWT.VERTICAL or SWT.HORIZONTAL
     * 
     * @exception org.eclipse.swt.SWTException
     *                <ul>
     *                <li>ERROR_INVALID_ARGUMENT - if it is not HORIZONTAL or
     *                VERTICAL</li>
     */
    public void setOrientation(int orientation) {
    	// Throws ERROR_INVALID_ARGUMENT for any value other than VERTICAL or HORIZONTAL, unless it
    	// already equals the current orientation.
    	checkWidget();

    	if (getOrientation() == orientation)
    		return;
    	if (orientation != SWT.VERTICAL && orientation != SWT.HORIZONTAL) {
    		SWT.error(SWT.ERROR_INVALID_ARGUMENT);
    	}
    	// Replaces only the orientation bits, so SMOOTH survives.
    	sashStyle = (sashStyle & ~(SWT.VERTICAL | SWT.HORIZONTAL))
    	| (orientation == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL);
    	// createSashes takes the sash style from the new orientation, so the middle pair is
    	// recreated even if none existed before; edge groups are left as they are.
    	if (middleSashes != null) {
    		for (int i = 0; i < middleSashes.length; i++) {
    			middleSashes[i].dispose();
    		}
    		middleSashes = createSashes(this);
    	}
    	// The center button is recreated only if one already existed.
    	if (middleCollapseButton != null) {
    		middleCollapseButton.dispose();
    		middleCollapseButton = createCollapseButton(this, null);
    	}
    	
    	layout(false);
    }
    
    /**
     * Besides the form, only the two middle sash pieces get the new foreground.
     */
    public void setForeground(Color color) {
    	super.setForeground(color);
    	if(middleSashes.length > 0 && middleSashes[0] != null) {
    		middleSashes[0].setForeground(color);
    	}
    	if(middleSashes.length > 1 && middleSashes[1] != null) {
    		middleSashes[1].setForeground(color);
    	}
    }
    
    /**
     * Overriding layout operations is done via (LayoutData) for this
     * custom Composite
     * Note: any calls to this method will just be ignored.
     */
    public void setLayout(Layout layout) {
        // Calls are ignored; the constructor installs SashFormLayout through super.setLayout.
        checkWidget();
        return;
    }
    
    /**
     * Set which Control sit in which Mode in order to define expansion modes on it
     * @param control - The Control that expected be in a MODE
     * @param mode - A int MODE_[SOMETHING]
     */
    public void setMode(final Control control, int mode) {
    	// Mode values other than MODE_FIRST and MODE_LAST assign no role, yet the Expand listener
    	// is still added, and each call adds another listener.
    	if(mode == MODE_FIRST) {
    		this.firstControl = control;
    	} else if(mode == MODE_LAST) {
    		this.lastControl = control;
    	}
    	
    	//We must restore the control to the state before it be collapsed
    	control.addListener(SWT.Expand, new Listener() {
			// An SWT.Expand event fired on the control expands it through the same path as
			// setCollapsed(control, false).
			public void handleEvent(Event event) {
				expandChildControl(control, getAnimationEnabled());
			}
		});
    }
    
    /**
     * Set the maximized center control, or null to restore the center controls
     * 
     * @param maxControl 
     *           control to be layed out by the SSashForm   
     */
    public void setMaximizedControl(Control maxControl) {
        // Clearing relays out only if a control was maximized; setting always relays out with
        // flush, even for the same control.
        checkWidget();
        if (maxControl == null) {
        	if(this.maxControl != null) {
    			this.maxControl = null;
        		layout(false);
        	}
        	return;
    	}
        // The layout honors this only for a live control that is neither firstControl nor
        // lastControl.
        this.maxControl = maxControl;
        layout(true);
    }
    
    /**
     * Collapses or uncollapses the center control
     * @param collapse - true to collapse the center controls
     * @param uncollapseLayout - true to reset missing weights and lay out again
     */
    private void setCenterCollapsed(boolean collapse, boolean uncollapseLayout) {
    	// Requests for the current state return before any event is fired.
    	if((isCollapsed() && collapse) || (!isCollapsed() && !collapse)) {
    		return;
    	}
    	
    	// The cache is filled here only when empty; each layout refreshes it.
    	if(middleControls.length == 0) {
    		middleControls = getCenterControls(true);
    	}
    	
    	if(middleControls.length > 0) {
    		if(collapse) {
    			// Collapsing maximizes the first center control; the layout then gives it the
    			// whole center span and parks the others.
    			setMaximizedControl(middleControls[0]);
    		} else {
    			if(uncollapseLayout) {
	    			//We restore the Layout from the default
		    		boolean resetLayout = false;
		    		// When reopening with relayout, one center control without data or with weight
		    		// 0 resets every center weight to 0x3334, so they share the space evenly
		    		// again.
		    		for(int i=0;i<middleControls.length;i++) {
		    			Object data = middleControls[i].getLayoutData();
		    			if(data == null || !(data instanceof SashFormData)) {
		    				resetLayout = true;
		    				break;
		    			} else if(((SashFormData)data).weight == 0) {
		    				resetLayout = true;
		    				break;
		    			}
		    		}
		    		if(resetLayout) {
		    			for(int i=0;i<middleControls.length;i++) {
		    				Object dataN = middleControls[i].getLayoutData();
		    				if(dataN == null || !(dataN instanceof SashFormData)) {
		    					dataN = new SashFormData();
		    					middleControls[i].setLayoutData(dataN);
		    				}
		    				((SashFormData)dataN).weight = 0x3334;
		    			}
		    		}
    			}
	    		// Clearing maxControl also lays out without flushing, unless the center was
	    		// already open.
	    		setMaximizedControl(null);
    		}
    		
    		// onDragSash passes false because it sets the bounds itself right after.
    		if(uncollapseLayout) {
    			layout(true);
    		}
    	}
    	
    	redraw();
    	
    	// SWT.Collapse is fired with the form as widget on every real state change, including when
    	// there are no center controls.
    	Event e = new Event();
		e.widget = this;
    	notifyListeners(SWT.Collapse, e);
    }
    
    /**
     * Public variant that always relays out after the change.
     */
    public void setCenterCollapsed(boolean collapse) {
    	setCenterCollapsed(collapse, true);
    }
    
    /**
     * Set the control Collapse state
     * @param control - control to set collapsed state
     * @param collapsed - Collapsed State
     */
    public void setCollapsed(Control control, boolean collapsed) {
    	//TODO: Need check control valid (MODE first or last)
    	
    	if(collapsed) { //Collapse
    		// Only widths above SNAP_WIDTH are saved, so a snapped control keeps its earlier saved
    		// width.
    		Object data = control.getData(LAYOUT_WIDTH_DATA);
    		
    		if(data != null && ((Integer)data).intValue() > SNAP_WIDTH) {
    			control.setData(PREVIOUS_WIDTH_DATA, data);
    		}
    		
    		// Width 0 makes the next layout treat the control as collapsed.
    		control.setSize(COLLAPSED_WIDTH, control.getSize().y);
    	} else { //Expand
    		this.expandChildControl(control, this.getAnimationEnabled());
    	}
    	
    	// Runs after the collapse or the non-animated expand so the sashes and button follow the
    	// new width.
    	this.layout(true);
    }
    
    /**
     * Relays out only when the width actually changes.
     */
    public void setSashWidth(int width) {
        checkWidget();
        if (sashwidth != width) {
        	sashwidth = width;
            layout(false);
        }
    }
    
    /**
     * @param weightsArray
     *           an array of integers representing the relative size of the
     *           width/heights of the children. Each integer should be between
     *           0 and 1000. 1000 allocates the whole client area to one child.
     */
    public void setWeights(int[] weightsArray) {
        // The array must match all non-sash children, hidden ones included, and must have no
        // negative entry and a positive total; otherwise ERROR_INVALID_ARGUMENT.
        checkWidget();
        Control[] children = getControls(false);

        if (weightsArray == null || weightsArray.length != children.length) {
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
        }

        int total = 0;
        for (int ix = 0; ix < weightsArray.length; ix++) {
            if (weightsArray[ix] < 0) {
                SWT.error(SWT.ERROR_INVALID_ARGUMENT);
            }
            total = total + weightsArray[ix];
        }
        if (total == 0) {
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
        }
        // Each weight becomes ceiling(w * 65536 / total); [200, 600, 200] gives 13108 (0x3334),
        // 39322 and 13108.
        for (int ix = 0; ix < children.length; ix++) {
            Object data = children[ix].getLayoutData();
            if (data == null || !(data instanceof SashFormData)) {
	            data = new SashFormData();
	            children[ix].setLayoutData(data);
            }
            ((SashFormData) data).weight = (((long) weightsArray[ix] << 16)
                    + total - 1) / total;
        }
        layout(false);
    }
    
    /**
     * Expand the collapsed child if exist
     * @param control - The Chid Control that expected on layout manager
     * @param animated - True if animate the expand operation
     */
    private void expandChildControl(final Control control, boolean animated) {
    	// Only firstControl and lastControl can be expanded; other controls are ignored.
    	if(!control.equals(this.firstControl) &&
    			!control.equals(this.lastControl)) {
    		return;
    	}
    	
    	// A second request during an animation is dropped.
    	if(inAnimationProcess) {
    		return ;
    	}
    	
    	// Everything other than firstControl reaching here is lastControl, which grows leftward
    	// from the right edge.
    	final boolean isRight = !control.equals(this.firstControl);
    	
    	Control childExtended = control;
		Object data = childExtended.getData(LAYOUT_WIDTH_DATA);
		
		final int endWidth;
		// The target width is LAYOUT_WIDTH_DATA if above 70, otherwise PREVIOUS_WIDTH_DATA if
		// above 70, otherwise 186.
		if(data != null && ((Integer)data).intValue() > SNAP_WIDTH) {
			endWidth = ((Integer)data).intValue();
		} else {
			Object prevWidthDataVal = childExtended.getData(PREVIOUS_WIDTH_DATA);
			if(prevWidthDataVal != null && ((Integer)prevWidthDataVal).intValue() > SNAP_WIDTH) {
				endWidth = ((Integer)prevWidthDataVal).intValue();
			} else {
				endWidth = DEFAULT_WIDTH;
			}
		}
		
		// The stored width matters because the layout uses LAYOUT_WIDTH_DATA, not the control's
		// size, for widths above SNAP_WIDTH.
		if(!animated) {
			childExtended.setData(LAYOUT_WIDTH_DATA, new Integer(endWidth));
			childExtended.setSize(endWidth, getSize().y);
			layout(true);
		} else {
			inAnimationProcess = true;
			final int baseEndWidth = endWidth;
			
			if(isRight) {
				// The last control is brought to the top of the z-order while it grows so it
				// paints over its neighbors.
				childExtended.moveAbove(null);
			}
			
			// Step size is the target width minus the control's preferred width.
			final int increase = baseEndWidth - childExtended.computeSize(-1,-1).x;
			Thread t = new Thread() {
				public void run() {
					// Grows by one step, shifting a last control left by the step so its right
					// edge stays put, then sets the final width.
					Point sizeControl = control.getSize();
					
					if(sizeControl.x < baseEndWidth) {
						int newValue = sizeControl.x + increase;
						
						control.setSize(newValue, control.getSize().y);
						Rectangle controlBounds = control.getBounds();
						if(isRight) {
							controlBounds.x -= increase;
						}
						control.setBounds(controlBounds.x, controlBounds.y, newValue, controlBounds.height);
						getDisplay().update();
					}
					
					control.setData(LAYOUT_WIDTH_DATA, new Integer(baseEndWidth));
					control.setSize(baseEndWidth, SSashForm.this.getSize().y);
					
					if(isRight) {
						control.setRedraw(false);
						// Moving it back to the bottom puts it at the end of getChildren order,
						// which the layout needs to recognize it as the last control.
						control.moveBelow(null);
						control.setRedraw(true);
					}
					
					// The flag is cleared before layout so that the layout call is not skipped.
					SSashForm.this.inAnimationProcess = false;
					layout(true);
					setLayoutDeferred(false);
					update();
				}
			};
			
			t.setPriority(Thread.MAX_PRIORITY);
			// run() executes the body on the calling thread, so the SWT calls stay on the UI
			// thread and the method returns only after the expand is complete.
			t.run();
		}
    }
    
    private Sash[] createSashes(final SSashForm sashForm) {
    	// Every group uses exactly two pieces, placed above and below or left and right of its
    	// collapse button.
    	Sash[] multiSashes = new Sash[2];
    	
    	// Sashes run across the form axis: a vertical form gets horizontal sashes.
    	int style = (this.getOrientation() == SWT.VERTICAL) ? SWT.HORIZONTAL : SWT.VERTICAL;
    	for (int i = 0; i < multiSashes.length; i++) {
    		multiSashes[i] = new Sash(sashForm, style | SWT.SMOOTH);
    		multiSashes[i].setData("class", PREVIEW_CSS_CLASS); //$NON-NLS-1$
    		
    		// ResourceBundle.getBundle throws MissingResourceException when the bundle or key is
    		// missing.
    		String toolTip = ResourceBundle.getBundle(SWTEX_RESOURCE_BUNDLE).getString(
			"str.rcp.swtex.ssashform.sash.tooltip"); //$NON-NLS-1$
    	
    		multiSashes[i].setToolTipText(toolTip);
    		
    		// A styled sash background wins; otherwise the form's background is copied.
    		if(this.sashBackground != null) {
    			multiSashes[i].setBackground(this.sashBackground);
    		} else {
    			multiSashes[i].setBackground(this.getBackground());
    		}
    		multiSashes[i].addListener(SWT.Selection, this.sashListener);
    		if (hasSashBorder) {
    			multiSashes[i].addPaintListener(new BorderPaintListener(multiSashes[i]));
    		}
    		
    		multiSashes[i].addControlListener(new ControlListener() {

				// Each sash move is re-fired on the form as SWT.Move, with the moved sash in
				// event.data.
				public void controlMoved(ControlEvent e) {
					Event event = new Event();
					event.data = e.widget;
					
					notifyListeners(SWT.Move, event);
				}

				public void controlResized(ControlEvent e) {
					
				}});
		}
    	
    	return multiSashes;
    }
    
    private SButton createCollapseButton(final SSashForm sashForm, final Control rControl) {
    	//Collapse Button
		SButton newButton = new SButton(sashForm, SWT.NO_FOCUS);
		// Starts with the base class; the layout then switches it to the class for the current
		// state.
		newButton.setData("class",COLLAPSE_BUTTON_CSS_CLASS); //$NON-NLS-1$
		String accessibleName = null;
		
		String toolTip = ResourceBundle.getBundle(SWTEX_RESOURCE_BUNDLE).getString(
				"str.rcp.swtex.ssashform.collapsebutton.tooltip"); //$NON-NLS-1$
		String titleControl = null;
		// An edge button's title is the control's tooltip, or its "title" data when there is no
		// tooltip.
		if(rControl != null) {
			titleControl = rControl.getToolTipText();
			if(titleControl == null) {
				Object data = rControl.getData("title"); //$NON-NLS-1$
				if(data != null) {
					titleControl = (String) data;
				}
			}
		} else { 
			// The center button takes the tooltip of the second center control when there are two
			// or more.
			Control[] rControls = getCenterControls(true);
			if(rControls.length > 1) {
				titleControl = rControls[1].getToolTipText();
			}
		}
		if(titleControl == null) titleControl = ""; //$NON-NLS-1$
		
		// The bundle text is a MessageFormat pattern with the title as argument 0; trim removes
		// blanks left at either end when the title is empty.
		accessibleName = MessageFormat.format(toolTip, new String[] {titleControl}).trim();
		
		newButton.setToolTipText(accessibleName);
		final String n = accessibleName;
		// Screen readers get the same text as the tooltip.
		newButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = n;
			}
		});
		newButton.setAlignment(SWT.CENTER);
		// A null rControl makes the listener toggle the center collapse state instead of an edge
		// control.
		newButton.addSelectionListener(new CollapseButtonSelectionListener(rControl));
		if (hasSashBorder) {
			newButton.addPaintListener(new BorderPaintListener(newButton));
		}
		
		return newButton;
    }
    
    /**
     * Lays out the first, last and center controls together with their
     * sashes and collapse buttons.
     */
    class SashFormLayout extends Layout {
		/**
		 * Styling is applied first so that size computations see the styled state.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, 
				boolean flushCache) {
			
			updateStyle();
			
			SSashForm c = (SSashForm)composite;
			Control[] children = c.getControls(true);
			int width = 0;
			int height = 0;
			// With no visible children the size is the given hints, or 0 for each default hint.
			if (children.length == 0) {
				if (wHint != SWT.DEFAULT)
					width = wHint;
				if (hHint != SWT.DEFAULT)
					height = hHint;
				return new Point(width,height);
			}
			boolean horizontal = c.getOrientation() == SWT.HORIZONTAL;
			long totalWeight = 0;
			int maxIndex = 0;
			int maxSize = 0;
			// Horizontal: width is the widest child and the tallest child sets maxSize and
			// maxIndex; vertical uses the swapped axes.
			for (int i = 0; i < children.length; i++) {
				if (horizontal) {
					Point size = children[i].computeSize(wHint, SWT.DEFAULT, flushCache);
					if (size.y > maxSize) {
						maxSize = size.y;
						maxIndex = i;
					}
					width = Math.max(width, size.x);
				} else {
					Point size = children[i].computeSize(SWT.DEFAULT, hHint, flushCache);
					if (size.x > maxSize) {
						maxSize = size.x;
						maxIndex = i;
					}
					height = Math.max(height, size.y);
				}
			}
			long[] weights = new long[children.length];
			for (int i = 0; i < children.length; i++) {
				Object data = children[i].getLayoutData();
				if (data != null && data instanceof SashFormData) {
					weights[i] = ((SashFormData)data).weight;
				} else {
					data = new SashFormData();
					children[i].setLayoutData(data);
					// Children without data get the default 0x3334 stored on them here, so later
					// passes read the same weight.
					weights[i] = ((SashFormData)data).weight = 0x3334;
				}
				totalWeight += weights[i];
			}
			// Scales the largest child by total weight over its own weight, plus one sash per gap;
			// two equal children with a tallest of 100 give 200 + 4.
			if (weights[maxIndex] > 0) {
				if (horizontal) {
					height += (int)(totalWeight * maxSize / weights[maxIndex]) + (children.length -1) * c.sashwidth;
				} else {
					width += (int)(totalWeight * maxSize / weights[maxIndex]) + (children.length -1) * c.sashwidth;
				}
			}
			
			// Border is added on both sides, then explicit hints override the computed values.
			width += c.getBorderWidth() * 2;
			height += c.getBorderWidth() * 2;
			if (wHint != SWT.DEFAULT)
				width = wHint;
			if (hHint != SWT.DEFAULT)
				height = hHint;
			
			return new Point(width, height);
		}
		
		/**
		 * Cached sizes are always discarded.
		 */
		protected boolean flushCache(Control control) {
			return true;
		}
		
		protected void layout(Composite composite, boolean flushCache) {
			// Layout calls are ignored while an animated expand is running.
			if(inAnimationProcess) { //for now we don't support layout modifications in animation process
				return;
			}
			SSashForm c = (SSashForm)composite;		
			Rectangle area = c.getClientArea();
			// A client area of 1 pixel or less in either dimension skips layout.
			if (area.width <= 1 || area.height <= 1)
				return;
			Control[] children = c.getControls(true);
			if (c.controls.length == 0 && children.length == 0) {
				return;
			}
			// Stored for onDragSash, which indexes controls by their order in this snapshot.
			c.controls = children;
			children = c.controls;
			if (children.length == 0) return;
			
			// x1 and x2 close in from both ends as the edge groups take space; the center gets
			// what remains between them.
			int x1 = area.x;
			int x2 = area.x + area.width;
			int y1 = area.y;
			int y2 = area.y + area.height;
			
			// LEFT COLLAPSED
			if (firstControl != null && children[0].equals(firstControl)) {
				if(firstSashes.length == 0) {
					firstSashes = createSashes(c);
				}
				
				if(firstCollapseButton == null) {
					firstCollapseButton = createCollapseButton(c, firstControl);
					firstCollapseButton.redraw();
				}
				
				if (c.getOrientation() == SWT.HORIZONTAL) {
					//Data vars
					int sashwidthAux = sashwidth;
					int btnHeight = COLLAPSE_BAR_WIDTH;
					
					int width = 0;
					int currentX = x1;
					
					int width_select = firstControl.getSize().x;
					// A collapsed control's button gets the class pointing toward reopening, which
					// is Right in left-to-right and Left in bidi; expanded states get the
					// opposite.
					if (width_select <= COLLAPSED_WIDTH) {
						Object currentAux = firstCollapseButton.getData("class"); //$NON-NLS-1$
						if(isBidi) {
							if (!COLLAPSE_BUTTON_LEFT_CSS_CLASS.equals(currentAux)) {
								firstCollapseButton.setData("class",COLLAPSE_BUTTON_LEFT_CSS_CLASS); //$NON-NLS-1$
							}
						} else {
							if (!COLLAPSE_BUTTON_RIGHT_CSS_CLASS.equals(currentAux)) {
								firstCollapseButton.setData("class",COLLAPSE_BUTTON_RIGHT_CSS_CLASS); //$NON-NLS-1$
							}
						}
					} else {
						Object currentAux = firstCollapseButton.getData("class"); //$NON-NLS-1$
						if(isBidi) {
							if (!COLLAPSE_BUTTON_RIGHT_CSS_CLASS.equals(currentAux)) {
								firstCollapseButton.setData("class",COLLAPSE_BUTTON_RIGHT_CSS_CLASS); //$NON-NLS-1$
							}
						} else {
							if (!COLLAPSE_BUTTON_LEFT_CSS_CLASS.equals(currentAux)) {
								firstCollapseButton.setData("class",COLLAPSE_BUTTON_LEFT_CSS_CLASS); //$NON-NLS-1$
							}
						}
						Integer sizeData = (Integer) firstControl.getData(LAYOUT_WIDTH_DATA);
						// Widths 1..70 are drawn at 35; wider controls use LAYOUT_WIDTH_DATA, or a
						// quarter of the client width when none is stored (800 gives 200), which
						// is stored back.
						if(width_select <= SNAP_WIDTH && width_select > COLLAPSED_WIDTH) {
							width_select = SKINNY_WIDTH;  //Snapped
						} else {
							width_select = sizeData == null ? (int) (area.width * 0.25f) : sizeData.intValue();
							firstControl.setData(LAYOUT_WIDTH_DATA, new Integer(width_select));
						}
					}
					
					if (firstControl.getVisible()) {
						firstControl.setBounds(area.x, area.y, width_select, area.height);
						// The button is centered on the sash line: a 400 px height gives a 164 px
						// upper piece, the 72 px button from 164 to 236, and a lower piece from
						// 236.
						int sash_height = (area.height - btnHeight) / 2;
						firstSashes[0].setBounds(currentX + width_select, y1, sashwidthAux, sash_height);
						firstSashes[1].setBounds(currentX + width_select, y1 + sash_height + btnHeight, sashwidthAux, sash_height);
					    firstCollapseButton.setBounds(currentX + width_select, area.y+sash_height, sashwidthAux, btnHeight);
						// The center span starts after the control and its sash.
						x1 = currentX + width_select + sashwidth;
						
						firstSashes[0].redraw();
						firstSashes[1].redraw();
						firstCollapseButton.redraw();
					}
				}
			}
			
			//RIGHT COLLAPSED
			if (lastControl != null && children[children.length - 1].equals(lastControl)) {
				if(lastSashes.length == 0) {
					lastSashes = createSashes(c);
				}
				
				if(lastCollapseButton == null) {
					lastCollapseButton = createCollapseButton(c, lastControl);
					lastCollapseButton.redraw();
				}
				
				if (c.getOrientation() == SWT.HORIZONTAL) {
					//Data vars
					int sashwidthAux = sashwidth;
					int btnHeight = COLLAPSE_BAR_WIDTH;
					
					int width = 0;
					int currentX = x2;
					
					int width_select = lastControl.getSize().x;
					// The class mapping is the reverse of the first group's, because the last
					// control opens leftward.
					if (width_select <= COLLAPSED_WIDTH) {
						Object currentAux = lastCollapseButton.getData("class"); //$NON-NLS-1$
						if(isBidi) {
							if (!COLLAPSE_BUTTON_RIGHT_CSS_CLASS.equals(currentAux)) {
								lastCollapseButton.setData("class",COLLAPSE_BUTTON_RIGHT_CSS_CLASS); //$NON-NLS-1$
							}
						} else {
							if (!COLLAPSE_BUTTON_LEFT_CSS_CLASS.equals(currentAux)) {
								lastCollapseButton.setData("class",COLLAPSE_BUTTON_LEFT_CSS_CLASS); //$NON-NLS-1$
							}
						}
					} else {
						Object currentAux = lastCollapseButton.getData("class"); //$NON-NLS-1$
						if(isBidi) {
							if (!COLLAPSE_BUTTON_LEFT_CSS_CLASS.equals(currentAux)) {
								lastCollapseButton.setData("class",COLLAPSE_BUTTON_LEFT_CSS_CLASS); //$NON-NLS-1$
							}
						} else {
							if (!COLLAPSE_BUTTON_RIGHT_CSS_CLASS.equals(currentAux)) {
								lastCollapseButton.setData("class",COLLAPSE_BUTTON_RIGHT_CSS_CLASS); //$NON-NLS-1$
							}
						}
						Integer sizeData = (Integer) lastControl.getData(LAYOUT_WIDTH_DATA);
						if(width_select <= SNAP_WIDTH && width_select > COLLAPSED_WIDTH) {
							width_select = SKINNY_WIDTH;  //Snapped
						} else {
							width_select = sizeData == null ? (int) (area.width * 0.25f) : sizeData.intValue();
							lastControl.setData(LAYOUT_WIDTH_DATA, new Integer(width_select));
						}
					}

					if (lastControl.getVisible()) {
						// With area x 0, width 800 and a 200 px control, the control starts at
						// 600, the sash at 596, and x2 becomes 596.
						lastControl.setBounds(currentX-width_select, area.y, width_select, area.height);
						int sash_height = (area.height - btnHeight) / 2;
						lastSashes[0].setBounds(currentX - sashwidth + - width_select, y1, sashwidthAux, sash_height);
						// The lower piece is aligned to the bottom edge y2 rather than offset from
						// the button.
						lastSashes[1].setBounds(currentX - sashwidth + - width_select, y2 - sash_height, sashwidthAux, sash_height);
					    lastCollapseButton.setBounds(currentX - sashwidth + - width_select, area.y + sash_height, sashwidthAux, btnHeight);
						x2 = currentX - sashwidth + - width_select;
						
					    lastSashes[0].redraw();
					    lastSashes[1].redraw();
					    lastCollapseButton.redraw();
					}
				}
			}
			
			// Space left for the center controls after the edge groups.
			int width2 = x2 - x1;
			int height2 = y2 - y1;
			
			middleControls = c.getCenterControls(true);
			// Collapsed center: the maximized control fills the span minus one sash width, the
			// group sits at the trailing end, and the other center controls are parked off-screen
			// at size 0.
			if(c.maxControl != null && !c.maxControl.isDisposed() && c.maxControl != firstControl && c.maxControl != lastControl) {
				if(c.getOrientation() == SWT.HORIZONTAL) {
					for(int i = 0; i < middleControls.length; i++) {
						if(middleControls[i] == c.maxControl) {
							middleControls[i].setBounds(x1, y1, width2 - sashwidth, height2);
							
							if(middleSashes.length == 0) {
								middleSashes = createSashes(c);
							}
							
							if(middleCollapseButton == null) {
								middleCollapseButton = createCollapseButton(c, null);
								middleCollapseButton.redraw();
							}
							
							if (middleControls.length == 0) return;
							
							//Data vars
							int btnHeight = COLLAPSE_BAR_WIDTH;
							int sash_height = (height2 - btnHeight) / 2;
							middleSashes[0].setBounds(x2 - sashwidth, y1, sashwidth, sash_height);
							
							// A collapsed center button points back toward reopening: Left in
							// left-to-right, Right in bidi.
							Object currentAux = middleCollapseButton.getData("class"); //$NON-NLS-1$
							if(isBidi) {
								if (!COLLAPSE_BUTTON_RIGHT_CSS_CLASS.equals(currentAux)) {
									middleCollapseButton.setData("class",COLLAPSE_BUTTON_RIGHT_CSS_CLASS); //$NON-NLS-1$
								}
							} else {
								if (!COLLAPSE_BUTTON_LEFT_CSS_CLASS.equals(currentAux)) {
									middleCollapseButton.setData("class",COLLAPSE_BUTTON_LEFT_CSS_CLASS); //$NON-NLS-1$
								}
							}
							
						    middleCollapseButton.setBounds(x2 - sashwidth, y1 + sash_height, sashwidth, btnHeight);
						    
						    middleSashes[1].setBounds(x2 - sashwidth, y1 + (height2 + btnHeight) / 2, sashwidth, sash_height);
						} else {
							// The last positive width of a control being hidden is recorded before
							// it is parked.
							if(middleControls[i].getBounds().width > 0) {
								c.prevWidthData = middleControls[i].getBounds().width;
							}
							
							middleControls[i].setBounds(-200, -200, 0, 0);
						}
					}
				} else { //SWT.VERTICAL
					for(int i = 0; i < middleControls.length; i++) {
						if(middleControls[i] == c.maxControl) {
							middleControls[i].setBounds(x1, y1, width2, height2 - sashwidth);
							
							if(middleSashes.length == 0) {
								middleSashes = createSashes(c);
							}
							
							if(middleCollapseButton == null) {
								middleCollapseButton = createCollapseButton(c, null);
								middleCollapseButton.redraw();
							}
							
							//Data vars
							int btnHeight = COLLAPSE_BAR_WIDTH;
							int sash_width = (width2 - btnHeight) / 2;
							// In a vertical form the group runs along the bottom, with the button
							// centered and given the Up class.
							middleSashes[0].setBounds(area.x, y2 - sashwidth, sash_width, sashwidth);
							
							Object currentAux = middleCollapseButton.getData("class"); //$NON-NLS-1$
							if (!COLLAPSE_BUTTON_UP_CSS_CLASS.equals(currentAux)) {
								middleCollapseButton.setData("class",COLLAPSE_BUTTON_UP_CSS_CLASS); //$NON-NLS-1$
							}
							
						    middleCollapseButton.setBounds(x1 + sash_width, y2 - sashwidth, btnHeight, sashwidth);
						    
						    middleSashes[1].setBounds(x1 + (width2 + btnHeight) / 2, y2 - sashwidth, sash_width, sashwidth);
					    } else {
					    	if(middleControls[i].getBounds().height > 0) {
					    		c.prevHeightData = middleControls[i].getBounds().height;
					    	}
					    	
							middleControls[i].setBounds(-200, -200, 0, 0);
						}
					}
				}
				return;
			}
			
			// A single center control fills the span, and no middle group is created for it.
			if (middleControls.length == 1) {
				middleControls[0].setBounds(x1, y1, width2, height2);
				return;
			}		
			if (middleControls.length > 1) {
				if(middleSashes.length == 0) {
					middleSashes = createSashes(c);
				}
				
				if(middleCollapseButton == null) {
					middleCollapseButton = createCollapseButton(c, null);
					middleCollapseButton.redraw();
				}
				
				// Missing data gets the default 0x3334, as in computeSize.
				long[] weights = new long[middleControls.length];
				long totalWeight = 0;
				
				for (int i = 0; i < middleControls.length; i++) {
					Object data = middleControls[i].getLayoutData();
					if (data != null && data instanceof SashFormData) {
						weights[i] = ((SashFormData)data).weight;
					} else {
						data = new SashFormData();
						middleControls[i].setLayoutData(data);
						weights[i] = ((SashFormData)data).weight = 0x3334;
					}
					totalWeight += weights[i];
				}
				// The sash thickness includes the sash's own border on both sides.
				int sashSize = middleSashes[0] != null 
					? c.sashwidth + c.middleSashes[0].getBorderWidth() * 2 : c.sashwidth;
				if (c.getOrientation() == SWT.HORIZONTAL) {
					// The first control gets weights[0] / totalWeight of the span minus the sash;
					// equal weights over 604 px with a 4 px sash give 300. The second control
					// fills the rest up to x2.
					int width = middleSashes[0] != null ? (int)(weights[0] * (width2 - sashSize) / totalWeight) : (int)(weights[0] * width2 / totalWeight);
					middleControls[0].setBounds(x1, area.y, width, area.height);
					x1= x1 + width;
					
					if(middleControls.length > 1) {
						//Data vars
						int btnHeight = COLLAPSE_BAR_WIDTH;
						
						int sash_height = (area.height - btnHeight) / 2;
						middleSashes[0].setBounds(x1, area.y, sashSize, sash_height);
						
						Object currentAux = middleCollapseButton.getData("class"); //$NON-NLS-1$
						// An expanded center button gets the class opposite to its collapsed one:
						// Right in left-to-right, Left in bidi.
						if(isBidi) {
							if (!COLLAPSE_BUTTON_LEFT_CSS_CLASS.equals(currentAux)) {
								middleCollapseButton.setData("class",COLLAPSE_BUTTON_LEFT_CSS_CLASS); //$NON-NLS-1$
							}
						} else {
							if (!COLLAPSE_BUTTON_RIGHT_CSS_CLASS.equals(currentAux)) {
								middleCollapseButton.setData("class",COLLAPSE_BUTTON_RIGHT_CSS_CLASS); //$NON-NLS-1$
							}
						}
						
					    middleCollapseButton.setBounds(x1, area.y + sash_height, sashSize, btnHeight);
					    middleSashes[1].setBounds(x1, area.y + (area.height + btnHeight) / 2, sashSize, sash_height);
					    x1+=sashSize;
					    
					    middleControls[1].setBounds(x1, y1 , x2 - x1, area.height);
					}
				} else { /* VERTICAL */
					int height = middleSashes[0] != null ? (int)(weights[0] * (height2 - sashSize) / totalWeight) : (int)(weights[0] * height2 / totalWeight);
					middleControls[0].setBounds(area.x, y1, area.width, height);
					y1= y1 + height;
					
					if(middleControls.length > 1) {
						//Data vars
						int btnHeight = COLLAPSE_BAR_WIDTH;
						
						int sash_width = (area.width - btnHeight) / 2;
						middleSashes[0].setBounds(area.x, y1, sash_width, sashSize);
						
						Object currentAux = middleCollapseButton.getData("class"); //$NON-NLS-1$
						// A vertical expanded center uses the base class; the collapsed state uses
						// Up.
						if (!COLLAPSE_BUTTON_CSS_CLASS.equals(currentAux)) {
							middleCollapseButton.setData("class",COLLAPSE_BUTTON_CSS_CLASS); //$NON-NLS-1$
						}
						
					    middleCollapseButton.setBounds(area.x + sash_width, y1, btnHeight, sashSize);
						middleSashes[1].setBounds(area.x + (area.width + btnHeight) / 2, y1, sash_width, sashSize);
						y1+=sashSize;
						
						middleControls[1].setBounds(area.x, y1 , area.width, y2 - y1);
					}
				}
			}
		}
    }
    
    /**
     * Layout data holding the relative weight of a child control.
     */
    class SashFormData {
        /**
         * A 16.16 fixed-point fraction of the client extent, where 65536 is the whole and 0x3334
         * is about one fifth.
         */
        long weight;

        /**
         * Answer the simple name of this class.
         * 
         * @return the class name without its package
         */
        String getName() {
            // Drops the package part of the runtime class name; a name without a dot is returned
            // as it is.
            String string = getClass().getName();
            int index = string.lastIndexOf('.');
            if (index == -1)
                return string;
            return string.substring(index + 1, string.length());
        }

        /**
         * Answer a string containing suitable field name/value pairs.
         * 
         * @return String representation of this object
         */
        public String toString() {
            // Shows the raw fixed-point weight, not the 0..1000 value from getWeights.
            return getName() + " {weight=" + weight + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }    	
    }

	/**
	 * Returns a form element that carries the widget's class and id and styles the background,
	 * plus a sash element that carries sash colors.
	 */
	public StyledElement[] getStyledElements() {
		final String SASHFORM_TAG = "sashform";
		final String SASH_TAG = "sash";
		
		String cssClass = DefaultStyledElement.getElementClassFromWidget(this);
		String elementName = DefaultStyledElement.getElementIdFromWidget(this);
		
		StyledElement seForm = new DefaultStyledElement(SASHFORM_TAG, null, cssClass, null, elementName, null, this) {
			public void setStyles(Map styles) {
				// A null style map passes null, which SWT takes as a reset to the default
				// background.
				Color bColor = styles == null ? null : (Color)styles.get("BACKGROUND_COLOR_PROPERTY"); //$NON-NLS-1$
				SSashForm.this.setBackground(bColor);
			}
		};
		
		StyledElement sashElement = new DefaultStyledElement(SASH_TAG, null, PREVIEW_CSS_CLASS, null, null, null, this) {
			public void setStyles(Map styles) {
				Color bColor = styles == null ? null : (Color)styles.get("BACKGROUND_COLOR_PROPERTY"); //$NON-NLS-1$
				// Existing middle sashes are recolored at once; sashes created later get the color
				// through createSashes, while existing edge sashes keep theirs.
				SSashForm.this.sashBackground = bColor;
				if (SSashForm.this.middleSashes != null) {
					for (int i = 0; i < SSashForm.this.middleSashes.length; i++) {
						SSashForm.this.middleSashes[i].setBackground(SSashForm.this.sashBackground);
					}
				}
				Color fColor = styles == null ? null : (Color)styles.get("COLOR_PROPERTY"); //$NON-NLS-1$
				SSashForm.this.sashForeground = fColor;
				// The top border color becomes the line color for BorderPaintListener.
				Color borderColorActual = styles == null ? null : (Color)styles.get("TOP_BORDER_COLOR_PROPERTY"); //$NON-NLS-1$
				SSashForm.this.borderColor = borderColorActual;
			}
		};
		
		return new StyledElement[] {seForm, sashElement};
	}

	/**
	 * Accepted and ignored.
	 */
	public void setNative(boolean nativeFlag) {
		//Ignore
	}
	
	/**
	 * Update the Sash Style if anything are changed
	 */
	private void updateStyle() {
		// The flag is cleared before the lookup, so without a StyleService on the display the form
		// is not restyled until "class" or "id" changes.
		if(updateStyle) {
			updateStyle = false;
			StyleService service = (StyleService) getDisplay().getData(StyleService.class.getName());
			if(service != null) {
				service.style(SSashForm.this, false, true);
			}
		}
	}
	
	protected void initGc(GC gc) {
		// Requests antialiasing on every GC initialized for this form.
		safeSetAntialias(gc, SWT.ON);
	}
	
	/**
	 * Returns the mode in effect before the change; after the first exception all instances skip
	 * the attempt and report SWT.OFF.
	 */
	protected int safeSetAntialias(GC gc, int wanted) {
		int antialias;
		if (hasAntiAlias) {
			try {
				antialias = gc.getAntialias();
				if (antialias != wanted) {
					gc.setAntialias(wanted);
				}
			} catch (Exception e) {
				hasAntiAlias = false;
				antialias = SWT.OFF;
			}
		} else {
			antialias = SWT.OFF;
		}
				
		return antialias;
	}
	
	public void setBounds(int x, int y, int width, int height) {
		// Style is applied before the first non-empty sizing so the layout triggered by the resize
		// sees the styled colors.
		if(width > 0 && height > 0) {
			updateStyle();
		}
		super.setBounds(x, y, width, height);
	}
	
	public void setSize(int width, int height) {
		// Same rule as setBounds: empty sizes do not trigger styling.
		if(width > 0 && height > 0) {
			updateStyle();
		}
		super.setSize(width, height);
	}
	
}
