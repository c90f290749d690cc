package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A gear button with a drop arrow, built from two labels over a vertical gradient. Return opens
 * the composite's menu beside it, and the focus ring is drawn by hand in onPaint.
 */
class GearMenuComposite extends Composite 
{
	
	public CLabel getLabel() {
		return label;
	}

	private boolean isFocused = false;       // has focus
	private final CLabel label;    // label for menu button
	private final CLabel label_drop;    // drop arrow for button

	GearMenuComposite (Composite parent, int style) {
		super (parent, style);
		this.label = new CLabel(this, 1074003968);
		this.label_drop = new CLabel(this, 1074003968);
		setLayout (new FormLayout());


		Color gradientToColor = ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI");
		Color gradientFromColor = ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI");
		Image nemuButtonImage = ImageCache.getImage ("com.ibm.collaboration.realtime.imhub",
				ImageCache.getPathOfImage(ImageCache.GEAR_BUTTON_IMG));




		// label for gear shape
		label.setImage(nemuButtonImage);
		// Gradient backgrounds are skipped in high contrast mode, here and in onPaint.
		if(!SwtUtils.usingHighContrast()){
			label.setBackground(new Color[] { gradientFromColor,
					gradientToColor }, new int[] { 100 }, true);
		}
		label.setToolTipText(Messages.settingsAndOptions);

		// The composite and the gear label report the same name, value and push-button role, so
		// either one is announced as the settings button.
		getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e){
				e.result = Messages.settingsAndOptions ;
			}

		});

		getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = Messages.settingsAndOptions;
			}

			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
		});

		FormData data = new FormData ();
		data.top = data.left = new FormAttachment (0, 2);
		// The gear label's right edge is attached to the drop arrow. The arrow therefore keeps its
		// own right and bottom attachments to the composite.
		data.right = new FormAttachment (label_drop,  4);
		data.bottom = new FormAttachment (100, -2);
		label.setLayoutData(data);

		label.getAccessible().addAccessibleListener(new AccessibleAdapter() {
	        public void getName(AccessibleEvent e) {
	            e.result = Messages.settingsAndOptions;
	        }
	    });

	    label.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
	        public void getValue(AccessibleControlEvent e) {
	            e.result = Messages.settingsAndOptions;
	        }
	        public void getRole(AccessibleControlEvent e) {
	            e.detail = ACC.ROLE_PUSHBUTTON;
	        }
	    });
		
		Image dropdownImage = ImageCache.getImage ("com.ibm.collaboration.realtime.imhub", "images/ST_dropdown_top.png");
		

		// label for drop arrow
		label_drop.setImage(dropdownImage);
		if(!SwtUtils.usingHighContrast()){
			label_drop.setBackground(new Color[] { gradientFromColor,
					gradientToColor }, new int[] { 100 }, true);
			label_drop.setToolTipText(Messages.settingsAndOptions);
		}
		
		// Align with gear shape, but 1 pixel higher	
		data = new FormData ();
		data.top = new FormAttachment (label, -1, SWT.TOP);
		data.right = data.bottom = new FormAttachment (100, -1);
		label_drop.setLayoutData(data);


		// listener for panel events
		Listener listener = new Listener () {
			public void handleEvent (Event event) {
				switch (event.type) {
				case SWT.Traverse: onTraverse(event);
				break;
				case SWT.FocusIn: onFocus(event, true);
				break;
				case SWT.FocusOut: onFocus(event, false);
				break;
				case SWT.KeyDown: onKeyDown(event);
				break;  
				case SWT.Paint: onPaint(event);
				break;
				}
			}
		};

		int[] eventTypes = new int[] {
				SWT.Traverse,
				SWT.FocusIn,
				SWT.FocusOut,
				SWT.KeyDown,
				SWT.KeyUp,
				SWT.Paint
		};

		for (int i = 0; i < eventTypes.length; i++) {
			addListener (eventTypes[i], listener);
		}

	}

	/**
	 * Process focus changes.
	 * @param event
	 * @param inOut
	 */
	private void onFocus(Event event, boolean inOut) {
		isFocused = inOut;
		redraw();
	}

	/**
	 * Process traverse events; the return key opens the menu.
	 * @param event
	 */
	private void onTraverse(Event event) {

		if (event.detail == SWT.TRAVERSE_RETURN) {
			// getLocation is relative to the parent, so it is converted to display coordinates for
			// the menu.
			Point p = getParent().toDisplay(getLocation());

			// The menu opens only while it is hidden and the button has focus. For a button at
			// (100, 200), the menu is placed at (113, 237).
			if ((!getMenu().isDisposed()) && !getMenu().isVisible() && isFocused) {
				getMenu().setLocation(p.x+13, p.y+37);
				getMenu().setVisible(true);
				
			}
		
		}
		// Traversal still proceeds after the menu opens.
		event.doit = true;
	}


	/**
	 * Process key down events
	 * @param event
	 */
	private void onKeyDown(Event event) {

		// Escape clears the drawn focus ring but leaves keyboard focus where it is.
		if (event.keyCode == SWT.ESC) {
			isFocused = false;
			redraw();
		}
	}

	/**
	 * Paint the menu button.
	 * @param event
	 */
	private void onPaint(Event event) {

		if(!SwtUtils.usingHighContrast()){
			event.gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
			event.gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
			event.gc.fillGradientRectangle (event.x, event.y, event.width, event.height, true);
		}

		if (isFocused){
			// Accessible focus is reported on every repaint while focused.
			getAccessible().setFocus(ACC.CHILDID_SELF);
			event.gc.drawFocus(event.x, event.y, event.width, event.height);
		}
	}

	
	public CLabel getDropLabel(){
		return this.label_drop;
	}
}
