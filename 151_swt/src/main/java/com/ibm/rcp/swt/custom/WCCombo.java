/*
 * Implements a drop-down picker. Its closed face is a bordered CLabel that shows the chosen item's
 * text and image, with an arrow Button on top at the right edge. Its list is a borderless popup
 * Shell holding an inner ItemPicker of CLabel rows inside a ScrolledComposite. One Listener routes
 * events from the popup, the label, the arrow and the combo to popupEvent, textEvent, arrowEvent
 * and comboEvent. Clicking the label or arrow, or pressing Alt+Up/Down, calls dropDown to size the
 * popup and place it below or above the combo; deactivation, Escape, Return and moves hide it.
 * ItemPicker keeps a highlighted index and a committed index, and hideItemsList puts the highlight
 * back on the committed row. Index changes are reported through the optional IndexChangeListener.
 */
package com.ibm.rcp.swt.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public final class WCCombo extends Composite {

	/**
	 * Face of the combo: shows the committed row's text and image, and is where keyboard focus is
	 * parked whenever the combo itself is focused.
	 */
	private CLabel text;
	private ItemPicker ip;
	/**
	 * Separate shell parented to the combo's shell, not to the combo; its visibility is the only
	 * state isDropped looks at.
	 */
	private Shell popup;
	private Button arrow;
	/**
	 * Set by the first FocusIn from the label or arrow. Cleared only after a deferred check finds
	 * focus outside the parts, so moving between label, arrow and list gives listeners one
	 * FocusIn/FocusOut pair.
	 */
	private boolean hasFocus;
	private MouseAdapter adapter;
	private MouseTrackListener track;
	private MouseMoveListener move;
	/**
	 * Set when the popup was deactivated by a press on the arrow (or, below, the label). The
	 * MouseUp that follows then only clears the flag instead of reopening the list, so clicking
	 * the arrow of an open list closes it.
	 */
	private boolean isArrowPopup = false;
	private boolean isTextPopup = false;

	/**
	 * Set when Escape or Return closes the list, so the popup's Deactivate handler skips the
	 * cursor check and leaves both click flags cleared.
	 */
	private boolean isKeyEvent = false;

	private int index;
	/**
	 * Source of the accessible name; a '&' marks the mnemonic character, which is dropped from the
	 * reported name and used as the keyboard shortcut.
	 */
	private String name;
	/**
	 * Optional; while null, ItemPicker.selectionChanged does nothing.
	 */
	private IndexChangeListener indexChangeListener = null;
	
	public void setName(String name) {
		this.name = name;
	}



	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Starts true and is cleared by the first focus into the combo or the first drop-down;
	 * resetItemsComposite rebuilds the rows only once it is false.
	 */
	private boolean flag = true;


	public WCCombo(Composite parent, int style) {
		this(parent,style,null);
	}

	public WCCombo(Composite parent, int style, Locale locale) {
		super(parent,checkStyle(style));
		
		int style2 = checkStyle(style);
		int textStyle, listStyle, arrowStyle;
		textStyle = SWT.SINGLE;
		if((style2 & SWT.READ_ONLY) != 0) textStyle |= SWT.READ_ONLY;
		if((style2 & SWT.FLAT) != 0) textStyle |= SWT.FLAT;
		// The label is created left aligned with a border; initText then clears its text and
		// image.
		text = new CLabel(this, SWT.LEFT | SWT.BORDER);
		setBackForegroundColors(text, false);
		initText();
		popup = new Shell(getShell(), SWT.NO_TRIM);
		listStyle = SWT.SINGLE;
		if ((style2 & SWT.FLAT) != 0) listStyle |= SWT.FLAT;
		if ((style2 & SWT.RIGHT_TO_LEFT) != 0) listStyle |= SWT.RIGHT_TO_LEFT;
		if ((style2 & SWT.LEFT_TO_RIGHT) != 0) listStyle |= SWT.LEFT_TO_RIGHT;
		// ItemPicker builds its scrolled list inside the popup and writes each committed row into
		// this label.
		ip = new ItemPicker(this.popup, text);
		arrowStyle = SWT.ARROW | SWT.DOWN;
		if ((style2 & SWT.FLAT) != 0) arrowStyle |= SWT.FLAT;
		arrow = new Button(this, arrowStyle);


		// One listener serves every part and dispatches by event.widget; events from a widget that
		// matches none of the four branches are ignored.
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				if (popup == event.widget) {
					popupEvent(event);
					return;
				}
				if (text == event.widget) {
					textEvent(event);
					return;
				}
				if (arrow == event.widget) {
					arrowEvent(event);
					return;
				}
				if (WCCombo.this == event.widget) {
					comboEvent(event);
					return;
				}
			}
		};



		int comboEvents[] =
			{	SWT.Dispose, 
				SWT.Move, 
				SWT.Resize,
				SWT.FocusIn,
				SWT.FocusOut,
				SWT.Traverse };

		for (int i = 0; i < comboEvents.length; i++) {
			addListener(comboEvents[i], listener);
		}


		// On the popup, Deactivate closes the list, Close is vetoed, and Activate re-highlights
		// the current row and focuses the list.
		int listEvents[] =
			{	SWT.Close, 
				SWT.Paint, 
				SWT.Deactivate, 
				SWT.Activate, 
				SWT.FocusIn,
				SWT.FocusOut,
				SWT.MouseDown };

		for (int i = 0; i < listEvents.length; i++) {
			popup.addListener(listEvents[i], listener);
		}


		int textEvents[] =
		{	SWT.Paint,
			SWT.KeyDown,
			SWT.KeyUp,
			SWT.Modify,
			SWT.MouseDown,
			SWT.MouseUp,
			SWT.Traverse,
			SWT.FocusIn,
			SWT.FocusOut };

		for (int i = 0; i < textEvents.length; i++) {
			text.addListener(textEvents[i], listener);
		}


		/*
		 * ItemPicker.composite listener().
		 */
		int compositeEvents[] =
		{   SWT.MouseUp,
			SWT.Selection, 
			SWT.Traverse, 
			SWT.KeyDown,
			SWT.KeyUp, 
			SWT.FocusIn,
			SWT.FocusOut};

		for (int i = 0; i < comboEvents.length; i++) {
			ip.composite.addListener(compositeEvents[i], listener);
		}


		int arrowEvents[] =
		{	SWT.Selection, 
			SWT.FocusIn, 
			SWT.FocusOut, 
			SWT.MouseUp, 
			SWT.MouseDown };

		for (int i = 0; i < arrowEvents.length; i++) {
			arrow.addListener(arrowEvents[i], listener);
		}		


		initAccessible();
	}




	/**
	 * Example: SWT.BORDER | SWT.V_SCROLL returns SWT.BORDER alone, since V_SCROLL is outside the
	 * mask.
	 */
	static int checkStyle(int style) {
		int mask =
			SWT.LEFT_TO_RIGHT | 
			SWT.RIGHT_TO_LEFT | 
			SWT.READ_ONLY |
			SWT.BORDER | 
			SWT.FLAT;
		return style & mask;
	}

	/**
	 * Hooks the same name, shortcut, help and value handlers onto both the combo and its label, so
	 * a screen reader gets the same answers from either. The shared control adapter exposes the
	 * rows as children numbered by list position.
	 */
	void initAccessible() {
		Accessible accessible = getAccessible();
		accessible.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				  String s = null;
				  int acc_index = getMnemonicIndex(name);
				  if (acc_index < 0)
					 s= name;
				  else {
					 if (acc_index==0)
						s=name.substring(acc_index + 1);
					 else {
						s=name.substring(0, acc_index);
						s += name.substring(acc_index + 1);
					 }
				  }
				  e.result = s;
			}
			
			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
				// getMnemonicIndex never returns the last position, so charAt(acc_index + 1) stays
				// in range; the result is null when there is no mnemonic.
				String s = null;
				int acc_index = getMnemonicIndex(name);
				if (acc_index >= 0) {
					s = "Alt+"+ name.charAt(acc_index + 1);
				}
				e.result = s;
			}
			
			@Override
			public void getHelp(AccessibleEvent e) {
				e.result = getToolTipText();
			}

			public void getValue(AccessibleEvent e) {
				e.result = getText();
			}
		});

		// Same handlers as above, so focus landing on the inner label does not change what is
		// reported.
		text.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				  String s = null;
				  int acc_index = getMnemonicIndex(name);
				  if (acc_index < 0)
					 s= name;
				  else {
					 if (acc_index==0)
						s=name.substring(acc_index + 1);
					 else {
						s=name.substring(0, acc_index);
						s += name.substring(acc_index + 1);
					 }
				  }
				  e.result = s;
			}
			
			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
				String s = null;
				int acc_index = getMnemonicIndex(name);
				if (acc_index >= 0) {
					s = "Alt+"+ name.charAt(acc_index + 1);
				}
				e.result = s;
			}
			
			@Override
			public void getHelp(AccessibleEvent e) {
				e.result = getToolTipText();
			}

			public void getValue(AccessibleEvent e) {
				e.result = getText();
			}
		});
		
		// Registered on both the combo and the label below, so either reports the same children,
		// role and state.
		AccessibleControlAdapter controlAdapter = new AccessibleControlAdapter() {
			@Override
			public void getChildAtPoint(AccessibleControlEvent e) {
				// Hit-tests row bounds in list order and reports the first match's index. If none
				// matches, a point inside the combo bounds, shortened by the client-area height,
				// counts as the combo itself.
				Point pt = toControl(new Point(e.x, e.y));
				int childID = ACC.CHILDID_NONE;
				List l;
				l = getItems();
				for (int i = 0; i < l.size(); i++) {
					Rectangle rect = ((CLabel)l.get(i)).getBounds();
					if (rect.contains(pt)) {
						childID = i;
						break;
					}
				}
				if (childID == ACC.CHILDID_NONE) {
					Rectangle rect = getBounds();
					// For a combo 24 px tall with a 20 px client area, only a 4 px high strip of
					// the bounds rectangle remains.
					rect.height -= getClientArea().height;
					if (rect.contains(pt)) {
						childID = ACC.CHILDID_SELF;
					}
				}
				e.childID = childID;
			}
			
			@Override
			public void getLocation(AccessibleControlEvent e) {
				// Reports the label's rectangle mapped to display coordinates as the combo's
				// location.
				Rectangle rect = text.getBounds();
				Point pt = toDisplay(new Point(rect.x, rect.y));
				e.x = pt.x;
				e.y = pt.y;
				e.width = rect.width;
				e.height = rect.height;
			}
			
			@Override
			public void getChildCount(AccessibleControlEvent e) {
				e.detail = ip.getLabelList().size();
			}
			
			@Override
			public void getRole(AccessibleControlEvent e) {
				// Only CHILDID_SELF is a combo box; every other child id is reported as text.
				int role = 0;
				if (e.childID == ACC.CHILDID_SELF) 
					role = ACC.ROLE_COMBOBOX;
				else
					role = ACC.ROLE_TEXT;
				e.detail = role;
			}
			
			@Override
			public void getSelection(AccessibleControlEvent e) {
				// ItemPicker uses -1 for no highlighted row, which maps to CHILDID_NONE.
				int selection = getSelectionIndex();
				e.childID = selection == -1 ? ACC.CHILDID_NONE : selection;
			}
			
			@Override
			public void getState(AccessibleControlEvent e) {
				int state = 0;
				switch (e.childID) {
					case ACC.CHILDID_NONE :
						break;
					case ACC.CHILDID_SELF :
						if ((getStyle() & SWT.NO_FOCUS) == 0)
							state |= ACC.STATE_FOCUSABLE;
						if (isFocusControl())
							state |= ACC.STATE_FOCUSED;
						break;
					default :
						// Rows in range are selectable. Focus flags follow the combo's focus, and
						// SELECTED and FOCUSED go only to the highlighted row's index.
						if (e.childID >= 0 && e.childID < getItems().size()) {
							state = ACC.STATE_SELECTABLE;
							if (isFocusControl())
								state |= ACC.STATE_FOCUSABLE;
							if (getSelectionIndex() == e.childID) {
								state |= ACC.STATE_SELECTED;
								if (isFocusControl())
									state |= ACC.STATE_FOCUSED;
							}
						}
						
				}
				e.detail = state;
			}
			
			@Override
			public void getChildren(AccessibleControlEvent e) {
				// Children are the Integer ids 0 to n-1, matching list positions.
				int n = getItems().size();
				Object[] children = new Object[n];
				for (int i = 0; i < n; i++)
					children[i] = new Integer(i);
				e.children = children;
			}
			
			@Override
			public void getValue(AccessibleControlEvent e) {
				e.result = getText();
			}	
		};
		accessible.addAccessibleControlListener(controlAdapter);
		text.getAccessible().addAccessibleControlListener(controlAdapter);

	}



	/**
	 * Returns the index of the first '&' that has a character after it, or -1. E.g. "Fo&nt" gives
	 * 2, so the name reads "Font" and the shortcut "Alt+n". A null string gives -1.
	 */
	private int getMnemonicIndex(String string) {
		if (string == null)
			return -1;
		int index = -1;
		boolean check=false;
		int length = string.length();
		for (int i = 0; i < length - 1; i++) {
			  if (string.charAt(i) == '&') {
				index = i;
				check=true;
				break;
			  }
		}
		if(check==false){
			index = -1;
		}
		return index;
	}

	/**
	 * Goes straight onto the label, so it receives the label's own KeyDown events rather than the
	 * copies textEvent re-sends from the combo.
	 */
	public void addTabKeyListener(Listener listener){
	    text.addListener(SWT.KeyDown, listener);
	}

	void arrowEvent(Event event) {
		switch (event.type) {

			case SWT.MouseUp : {
				// If this press just closed the popup, the MouseUp only consumes that flag;
				// otherwise focus moves to the label and the list opens.
				if (isArrowPopup == false) {
					text.forceFocus();
					dropDown(true);
				}else {
					isArrowPopup = false;
				}
				break;
			}

			// Focus entering a part paints the label in selection colours; hasFocus stops the
			// combo's own FocusIn from repeating when focus moves between parts.
			case SWT.FocusIn : {
				setBackForegroundColors(text, true);
				if (hasFocus)
					return;
				hasFocus = true;
				Event e = new Event();
				e.time = event.time;
				notifyListeners(SWT.FocusIn, e);
				break;
			}
			


			case SWT.FocusOut : {
				setBackForegroundColors(text, false);
				// While the list is shown, focus is pushed into the scrolled list instead of
				// counting as leaving the combo.
				if(isDropped()){
					ip.composite.setFocus();
					return;
				}
				// Deferred so getFocusControl reports where focus actually went. FocusOut is sent
				// only when focus lands outside the arrow, list and label.
				event.display.asyncExec(new Runnable(){
					public void run(){
						// The combo may be disposed before the deferred runnable runs.
						if (isDisposed())
							return;
						Control focusControl = getDisplay().getFocusControl();
						if (focusControl == arrow
								|| focusControl == ip.composite
								|| focusControl == text) {
							return;
						}
						hasFocus = false;
						Event e = new Event();
						notifyListeners(SWT.FocusOut, e);
					}
				});
				break;
			}
		}
	}

	void comboEvent(Event event) {
		switch (event.type) {
			case SWT.Dispose: {
				// The popup is a child of the parent shell, not of the combo, so it is disposed
				// explicitly here. Nulling the parts makes setBackground, setForeground and
				// setEnabled skip them afterwards.
				if (popup != null && !popup.isDisposed()) {
					popup.dispose();
				}
				popup = null;
				text = null;
				ip = null;
				arrow = null;
				break;
			}
			case SWT.Move: {
				// The popup's position was computed from the old location, so moving the combo
				// closes it.
				dropDown(false);
				break;
			}
			case SWT.Resize: {
				internalLayout();
				break;
			}

			// Focus given to the composite is forwarded to the label at once, which raises
			// textEvent's FocusIn.
			case SWT.FocusIn: {
				if(flag==true){
					flag=false;
				}
				text.forceFocus();
				break;
			}
			case SWT.Traverse: {
				// These four traversals are allowed through the combo.
				switch (event.detail) {
					case SWT.TRAVERSE_ESCAPE:
					case SWT.TRAVERSE_RETURN:
					case SWT.TRAVERSE_TAB_PREVIOUS:
					case SWT.TRAVERSE_TAB_NEXT: event.doit = true;
				}
				break;
			}

		}
	}

	/**
	 * Width is the largest of the hint, label plus arrow plus two borders, and list width plus 2.
	 * With wHint DEFAULT (-1), label 80, arrow 16, border 1 and list 120, that is max(-1, max(98,
	 * 122)) = 122. Height is the taller of label and arrow plus two borders, or hHint if larger.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int wChild = 0, hChild = 0;		
		Point textSize = text.computeSize(wHint, SWT.DEFAULT, changed);
		Point arrowSize = arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		
		Point listSize = ip.composite.computeSize(wHint, SWT.DEFAULT, changed);
		int borderWidth = getBorderWidth();
		int height = Math.max(hHint, Math.max(textSize.y, arrowSize.y) + 2 * borderWidth);
		int width = Math.max(wHint, Math.max(textSize.x + arrowSize.x + 2 * borderWidth, listSize.x + 2));
		return new Point(width, height);
	}

	/**
	 * Does nothing when the list is already in the requested state. Closing goes through
	 * hideItemsList, so an uncommitted highlight is reverted before focus returns to the combo.
	 */
	void dropDown(boolean drop) {
		if (drop == isDropped())
			return;
		if (!drop) {
			ip.hideItemsList();
			forceFocus();
			return;
		}
		if(flag==true){
			flag=false;
		}

		Display display = getDisplay();
		Rectangle listRect = ip.composite.getBounds();

		// The content is sized to its preferred height at the current list width. The visible
		// height is capped by the scrolled composite's height from internalLayout, so 300 px of
		// rows in a 104 px viewport gives popH 104.
		Point sizePopupList = ip.getComposite().computeSize(listRect.width, SWT.DEFAULT);
		ip.getComposite().setSize(sizePopupList);
		int popH =  Math.min(sizePopupList.y, listRect.height);
		listRect = new Rectangle(listRect.x, listRect.y, listRect.width, popH);

		ip.composite.setBounds(listRect);
		// Maps the combo's bounds from its parent to display coordinates, so the popup shell can
		// be placed directly below it.
		Rectangle displayRect = display.map(getParent(), null, getBounds());
		Point size = getSize();
		Rectangle clientArea = getMonitor().getClientArea();
		int popupWidth = Math.max(size.x, listRect.width + 2);
		int popupHeight = listRect.height + 2;
		int popupX = displayRect.x;
		int popupY = displayRect.y + size.y;
		// Flips above the combo when the bottom would pass the monitor's client area. Example:
		// combo at y 900, 24 high, popup 106, client bottom 1000: 924 + 106 = 1030 > 1000, so
		// popupY = 900 - 106 = 794.
		if ((popupY + popupHeight) > (clientArea.y + clientArea.height))
			popupY = displayRect.y - popupHeight;
		popup.setBounds(popupX, popupY, popupWidth + 1, popupHeight + 1);
		
		Color backGroundcolor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		popup.setBackground(backGroundcolor);
		
		
		// Activating the popup raises its Activate event, which scrolls to the highlighted row,
		// and lets a later click elsewhere raise the Deactivate that closes it.
		popup.setVisible(true);
		popup.setActive();

	}

	/**
	 * Hides the label and arrow from callers by reporting no children.
	 */
	public Control[] getChildren() {
		checkWidget();
		return new Control[0];
	}

	/**
	 * Reports the label's enabled state.
	 */
	public boolean getEditable() {
		checkWidget();
		return text.getEnabled();
	}

	/**
	 * Clearing and then setting READ_ONLY means the reported style always includes READ_ONLY.
	 */
	public int getStyle() {
		int style = super.getStyle();
		style &= ~SWT.READ_ONLY;
		style |= SWT.READ_ONLY;
		return style;
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	/**
	 * The temporary GC is disposed before returning the font height.
	 */
	public int getTextHeight() {
		checkWidget();
		GC gc = new GC(text);
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		return height;
	}

	public int getTextLimit() {
		checkWidget();
		return text.getAlignment();
	}

	boolean isDropped() {
		return popup.getVisible();
	}

	/**
	 * Counts as focused when any of the label, arrow or popup holds focus.
	 */
	public boolean isFocusControl() {
		checkWidget();
		if (text.isFocusControl() || arrow.isFocusControl() || popup.isFocusControl()) {
			return true;
		}
		return super.isFocusControl();
	}

	/**
	 * Closes the list first because its placement depends on the old size. The label fills the
	 * client area, and the arrow sits on top at the right, inset 1 px. The scrolled list gets the
	 * combo's width and its height plus 80, which dropDown uses as the maximum visible list
	 * height. Example: a 150x24 client area with a 16 px arrow puts the arrow at x 133.
	 */
	void internalLayout() {
		if (isDropped())
			dropDown(false);
		Rectangle rect = getClientArea();
		int width = rect.width;
		int height = rect.height;
		Point arrowSize = arrow.computeSize(SWT.DEFAULT, height);
		text.setBounds(0, 0, width, height);
		// Keeps the arrow drawn over the label it overlaps.
		arrow.moveAbove(text);
		arrow.setBounds(width - arrowSize.x - 1, 1, arrowSize.x, arrowSize.y - 2);
		Point onSize = getSize();
		ip.composite.setBounds(1, 1, onSize.x, onSize.y+80);
	}

	void popupEvent(Event event) {
		switch (event.type) {
			case SWT.Deactivate:
				// Records whether the mouse is over the arrow or label, so the MouseUp that ends
				// that press does not reopen the list just closed. Keyboard closes skip this and
				// only clear isKeyEvent.
				isArrowPopup = false;
				isTextPopup = false;
				if (isKeyEvent == false) {
					Control focus = Display.getDefault().getCursorControl();
					if(focus == arrow) isArrowPopup = true;
					if(focus == text)  isTextPopup = true;
				}else {
					isKeyEvent = false;
				}
				dropDown(false);
				break;
			case SWT.Paint:
				// Outlines the list area in black on the popup.
				Rectangle listRect = ip.composite.getBounds();
				Color black = getDisplay().getSystemColor(SWT.COLOR_BLACK);
				event.gc.setForeground(black);
				event.gc.drawRectangle(0, 0, listRect.width + 1, listRect.height + 1);
				break;

			case SWT.Close:
				// The popup is hidden rather than disposed, so the same shell and rows are reused
				// on the next drop-down.
				event.doit = false;
				dropDown(false);
				break;

			case SWT.Activate:
				ip.setSelColorTop();
				ip.composite.setFocus();
				break;

		}
	}


	/**
	 * Also repaints the list, but only while it is shown.
	 */
	public void redraw() {
		super.redraw();
		arrow.redraw();
		text.redraw();
		if (popup.isVisible())
			ip.composite.redraw();
	}

	/**
	 * Passes true for all, so children inside the region are repainted as well.
	 */
	public void redraw(int x, int y, int width, int height, boolean all) {
		super.redraw(x, y, width, height, true);
	}



	/**
	 * The null checks let this run after disposal has nulled the parts.
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		if (text != null) {
			text.setBackground(color);
		}
		if (ip != null) {
			ip.composite.setBackground(color);
		}
		if (arrow != null) {
			arrow.setBackground(color);
		}
	}

	public void setEditable(boolean editable) {
		checkWidget();
	}

	/**
	 * Always hides the list. Disabled uses green on black in high contrast and shadow on widget
	 * background otherwise; enabling restores the unfocused list colours.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (popup != null)
			popup.setVisible(false);
		if (text != null) {
			text.setEnabled(enabled);
			if(enabled) {
				setBackForegroundColors(text, false);
			}else {
				if(Display.getDefault().getHighContrast()){
					text.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
				}else {
					text.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				}
			}
		}

		if (arrow != null)
			arrow.setEnabled(enabled);
	}

	
	/**
	 * Focus always goes to the label, and true is returned regardless.
	 */
	public boolean setFocus() {
		checkWidget();
		text.forceFocus();
		return true;
	}

	/**
	 * Re-layout because the arrow's size is computed from the client height.
	 */
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		internalLayout();
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		if (text != null) {
			text.setForeground(color);
		}
	}

	public void setSelection(Point selection) {
		checkWidget();
		if (selection == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		text.setLocation(selection.x, selection.y);
	}

	/**
	 * A null string raises ERROR_NULL_ARGUMENT before the label is touched.
	 */
	public void setText(String string) {
		checkWidget();
		if (string == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		text.setText(string);
	}

	public void setTextLimit(int limit) {
		checkWidget();
	}

	/**
	 * Shared by the combo, arrow and label, so hovering any part shows it.
	 */
	public void setToolTipText(String string) {
		checkWidget();
		super.setToolTipText(string);
		arrow.setToolTipText(string);
		text.setToolTipText(string);
	}

	/**
	 * The popup is a separate shell, so hiding the combo has to hide it explicitly.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible)
			popup.setVisible(false);
	}

	void textEvent(Event event) {
		
		switch (event.type) {
			case SWT.FocusIn : {
				setBackForegroundColors(text, true);
				if (hasFocus)
					return;
				hasFocus = true;
				Event e = new Event();
				e.time = event.time;
				notifyListeners(SWT.FocusIn, e);
				break;
			}
			case SWT.FocusOut : {
				setBackForegroundColors(text, false);
				if (isDropped()) {
					ip.composite.setFocus();
					return;
					
				}
				event.display.asyncExec(new Runnable(){
					public void run(){
						if (isDisposed())
							return;
						Control focusControl = getDisplay().getFocusControl();
						if (focusControl == arrow
								|| focusControl == ip.composite
								|| focusControl == text ) {
							return;
						}
						hasFocus = false;
						Event e = new Event();
						notifyListeners(SWT.FocusOut, e);
					}
				});
				break;
			}
			case SWT.KeyDown : {

			     // Escape and Return set isKeyEvent before hiding, so the following Deactivate
			     // does not set the click flags. Return also raises DefaultSelection on the combo.
			     if (event.character==SWT.ESC) {
						isKeyEvent = true;
						ip.hideItemsList();
					}

				if ((event.character == SWT.CR)) {
					isKeyEvent = true;
					ip.hideItemsList();
					Event e = new Event();
					e.time = event.time;
					e.stateMask = event.stateMask;
					notifyListeners(SWT.DefaultSelection,e);
				}
				// A DefaultSelection listener may dispose the combo, so stop before touching it
				// further.
				if (isDisposed())
					break;
				if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
					// Alt+Up or Alt+Down toggles the list, focusing the label first when opening.
					if ((event.stateMask & SWT.ALT) != 0) {
						boolean dropped = isDropped();
						if (!dropped) setFocus();
						dropDown(!dropped);
						break;
					}
					// Without Alt, Up calls selectDown, which moves the committed row one place
					// toward the top, and Down calls selectUp, which moves it toward the bottom.
					// Both update the label at once without opening the list.
					if (event.keyCode == SWT.ARROW_UP)
						ip.selectDown();
					else
						ip.selectUp();
					if (isDisposed())
						break;
				}
				// The key is re-sent with the combo as source, so listeners registered on the
				// combo see it.
				Event keyEvent = new Event();
				keyEvent.time = event.time;
				keyEvent.character = event.character;
				keyEvent.keyCode = event.keyCode;
				keyEvent.stateMask = event.stateMask;
				notifyListeners(SWT.KeyDown, keyEvent);
				break;

				
			}
			case SWT.KeyUp: {
				Event keyEvent = new Event();
				keyEvent.time = event.time;
				keyEvent.character = event.character;
				keyEvent.keyCode = event.keyCode;
				keyEvent.stateMask = event.stateMask;
				notifyListeners(SWT.KeyUp, keyEvent);
				break;
			}
			
			case SWT.MouseUp :{
				// Only the left button opens the list.
				if (event.button != 1) return;

				if (!isDropped()) setFocus();

				// Same click-toggle handling as the arrow's MouseUp.
				if (isTextPopup == false) {
					dropDown(true);
				}else {
					isTextPopup = false;
				}
				break;
			}

			case SWT.Modify: {
				Event e = new Event();
				e.time = event.time;
				notifyListeners(SWT.Modify, e);
				break;
			}

			case SWT.Traverse: {
				// Return and arrow traversals are cancelled so those keys reach KeyDown handling.
				// Combo listeners may still change doit, and their answer is copied back to the
				// original event.
				switch (event.detail) {
					case SWT.TRAVERSE_RETURN:
					case SWT.TRAVERSE_ARROW_PREVIOUS:
					case SWT.TRAVERSE_ARROW_NEXT:
							event.doit = false;
						break;
				}
				Event e = new Event();
				e.time = event.time;
				e.detail = event.detail;
				e.doit = event.doit;
				e.keyCode = event.keyCode;
				notifyListeners(SWT.Traverse, e);
				event.doit = e.doit;
				break;	
			}
			// Outlines the label in black, using the combo's bounds rectangle.
			case SWT.Paint:
				Rectangle rect = getBounds();
				Color black = getDisplay().getSystemColor(SWT.COLOR_BLACK);
				event.gc.setForeground(black);
				event.gc.drawRectangle(rect);
				break;
		}
	}

	/**
	 * Used for the label and every row. The focused or highlighted state gets the list selection
	 * background, with selection text in high contrast and white otherwise. The normal state gets
	 * the list background, with list foreground in high contrast and black otherwise.
	 */
	public static void setBackForegroundColors(Control control, boolean hasFocus) {
		if (hasFocus){
			if(Display.getDefault().getHighContrast()){
				control.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
				control.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));


			}else{
				control.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
				control.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			}
		}
		else{


			if(Display.getDefault().getHighContrast()){
				control.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				control.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));


			}else{
				control.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				control.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			}

		}
	}
	public CLabel getCLabel() {
		return text;
	}
	public Composite getPopupShell() {
		return popup;
	}
	public ItemPicker getItemPicker() {
		return ip;
	}
	/**
	 * Returns ItemPicker's own list field, not a copy.
	 */
	public List getLabelList() {
		return ip.getLabelList();
	}
	/**
	 * Overloads, not overrides, Control.addMouseListener(MouseListener), so it is picked only for
	 * a MouseAdapter-typed argument. It reaches only the rows that exist now; rows added later get
	 * just ItemPicker's own adapter.
	 */
	public void addMouseListener(MouseAdapter adapter){
		this.adapter = adapter;
		int i = ip.getLabelList().size();
		for(int j = 0; j < i; j++){
			ip.getLabel(j).addMouseListener(adapter);
		}
	}
	/**
	 * Removes only from the current rows, not from the combo itself.
	 */
	public void removeMouseListener(MouseListener listener){
		int i = ip.getLabelList().size();
		for(int j = 0; j < i; j++){
			ip.getLabel(j).removeMouseListener(listener);
		}
	}
	public CLabel getItem(int index){
		return ip.getLabel(index);
	}
	public int getItemCount(){
		return ip.getLabelList().size();
	}
	public List getItems(){
		return ip.getLabelList();	
	}
	public void setRedraw(boolean redrawn) {
		if (redrawn) {
			text.redraw();
			ip.getShell().redraw();
		}
		
	}
	public void select(int index) {		
		ip.setSelection(index);		
	}
	public int getSelectionIndex(){
		return ip.getSelectionIndex();
	}
	/**
	 * Disposes every row and its image but leaves the disposed labels in ItemPicker's list.
	 */
	public void disposeItemPicker() {
		int count = ip.getLabelList().size();
		for(int i = 0; i < count; i++){
			ip.getLabel(i).getImage().dispose();
			ip.getLabel(i).dispose();
		}
	}
	/**
	 * Like addMouseListener, these reach only rows that already exist.
	 */
	public void addMouseTrackListener(MouseTrackListener listener) {
		int i = ip.getLabelList().size();
		for(int j = 0; j < i; j++){
			ip.getLabel(j).addMouseTrackListener(listener);
		}
	}
	public void removeMouseTrackListener(MouseTrackListener listener) {
		int i = ip.getLabelList().size();
		for(int j = 0; j < i; j++){
			ip.getLabel(j).removeMouseTrackListener(listener);
		}
	}
	public void addMouseMoveListener(MouseMoveListener listener) {
		int i = ip.getLabelList().size();
		for(int j = 0; j < i; j++){
			ip.getLabel(j).addMouseMoveListener(listener);
		}
	}
	public void removeMouseMoveListener(MouseMoveListener listener) {
		int i = ip.getLabelList().size();
		for(int j = 0; j < i; j++){
			ip.getLabel(j).removeMouseMoveListener(listener);
		}
	}
	 
	/**
	 * Starts a fresh empty row list on the content composite and clears both indices.
	 */
	public void setItems() {
		ip.initItemsCombo(ip.getComposite());
	}
	
	public void initText(){
	 resetClabel();
	}
	
	public void reset(){
	 resetItemsComposite();
	 resetClabel();
	}
	public void remove(int index) {
		ip.remove(ip.getComposite(),index);
	}
	public void add(String string, Image image) {
		ip.add(ip.getComposite(),string, image);
	}
	
	/**
	 * Runs only after the first focus or drop-down. The old key listener is removed before
	 * initListener creates new listener objects; otherwise it would stay on the content and handle
	 * keys twice. initItemsCombo then attaches the new one to an empty list.
	 */
	public void resetItemsComposite(){
	 if(flag==false){
		 ip.disposeItemPicker();
		 ip.getComposite().removeKeyListener(ip.keyListener);
		 ip.initListener();
		 setItems();
		}
	}
	
	public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
	this.indexChangeListener = indexChangeListener;
		}
		
	public void resetClabel(){
		text.setText("");
		text.setImage(null);
	}

	/**
	 * Owns the rows: a vertical FillLayout content composite inside a ScrolledComposite in the
	 * popup. selectionIndex follows hover and keys inside the list, while currentSelection changes
	 * on commits. hideItemsList brings the first back to the second.
	 */
	class ItemPicker{
		/**
		 * The same label object as WCCombo's face, so committed rows are shown there directly.
		 */
		private CLabel text;
		private Composite content;
		private List labels = null;
		private Shell popupShell;

		private MouseAdapter adapter;
		private MouseMoveListener move;
		private MouseTrackListener track;
		private KeyListener keyListener;
		/**
		 * Scrolled viewport; WCCombo sizes, focuses and registers listeners on it directly.
		 */
		public ScrolledComposite composite;
		private AccessibleAdapter accessibleAdapter;
		private AccessibleControlAdapter accessibleControlAdapter;
	
		/**
		 * Committed row; -1 means none.
		 */
		private int currentSelection = -1;
		/**
		 * Highlighted row; -1 means none.
		 */
		private int selectionIndex = -1;
		/**
		 * Average row height from computeHeight; used for scroll steps and centring.
		 */
		private int itemHeight = 0;


		public ItemPicker(Shell popupShell, CLabel text){
			this.text = text;
			this.popupShell = popupShell;


			popupShell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));


			composite = new ScrolledComposite(popupShell,SWT.V_SCROLL);
			// Scroll step of 10 until the first add replaces it with the row height.
			composite.getVerticalBar().setIncrement(10);
			composite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			content = new Composite(composite,SWT.SINGLE);
			content.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			composite.setContent(content);
		    FillLayout fillLayout = new FillLayout();
		    fillLayout.type = SWT.VERTICAL;
		    content.setLayout(fillLayout);
			
			// Must run before initItemsCombo, which attaches keyListener to the content.
			initListener();
			initItemsCombo(content);			
		}
		
		/**
		 * Does not dispose existing labels; resetItemsComposite calls disposeItemPicker before
		 * this.
		 */
		public void initItemsCombo(Composite parent) {
			labels = new ArrayList();
			selectionIndex = -1;
			currentSelection = -1;
			parent.addKeyListener(keyListener);
			Point size = content.computeSize(-1,-1);
			content.setSize(size);
		}		


		public void add(Composite parent, String s, Image image) {
			FillLayout fillLayout=new FillLayout();
			fillLayout.type=SWT.VERTICAL;
			parent.setLayout(fillLayout);
			CLabel label=new CLabel(parent,SWT.NULL);
			label.setText(s);
			label.setImage(image);
			label.setSize(-1,-1);
			// The data holds the row's list position, which the mouse listeners read back; remove
			// renumbers it.
			label.setData(new Integer(labels.size()));
			setBackForegroundColors(label, false);
			label.addMouseListener(adapter);
			label.addMouseMoveListener(move);
			label.addMouseTrackListener(track);
			label.getAccessible().addAccessibleListener(accessibleAdapter);
			label.getAccessible().addAccessibleControlListener(accessibleControlAdapter);
			labels.add(label);
			Point size = content.computeSize(-1,-1);
			content.setSize(size);
			// Recomputed after each add, since the average row height and scroll step depend on
			// the row count.
			computeHeight(size);
		}
		
		/**
		 * Later rows' stored positions are shifted down by one first, so they match the list after
		 * removal.
		 */
		public void remove(Composite parent, int index) {
			if (labels == null)
				return;
			for (int i = index + 1; i < labels.size(); i++) {
				CLabel l = (CLabel) labels.get(i);
				l.setData(new Integer(i - 1));
			}
			CLabel label = (CLabel) labels.get(index);
			label.removeMouseListener(adapter);
			label.removeMouseTrackListener(track);
			label.removeMouseMoveListener(move);
			label.getAccessible().removeAccessibleListener(accessibleAdapter);
			label.getAccessible().removeAccessibleControlListener(accessibleControlAdapter);
			label.dispose();
			labels.remove(index);
			label = null;	
			Point size = content.computeSize(-1, -1);
			content.setSize(size);
			// Removing the highlighted row clears the label and both indices. Example: with four
			// rows, currentSelection 3 and removal of row 1, the last row is renumbered 2,
			// currentSelection becomes 2, and the listener gets 2.
			if (index == this.selectionIndex) {
				resetClabel();
				this.selectionIndex = -1;
				this.currentSelection = -1;
			}
			if (index < this.selectionIndex)
				this.selectionIndex--;
			if (index < this.currentSelection) {
				this.currentSelection--;
				selectionChanged(this.currentSelection);
			}
			computeHeight(size);
		}

		/**
		 * The old image is disposed before the new one is set.
		 */
		public void modify(int index, String s, Image image) {
			if (labels == null)
				return;
			CLabel label = (CLabel) labels.get(index);
			label.setText("");
			label.getImage().dispose();
			label.setImage(image);
			label.setText(s);
			label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			Point size = content.computeSize(-1, -1);
			content.setSize(size);
		}
		
		/**
		 * Example: 5 rows in 100 px of content give itemHeight 20 and a scroll step of 20. With no
		 * rows the step falls back to 1.
		 */
		private void computeHeight(Point size) {
			this.itemHeight = labels.size() > 0 ? size.y/labels.size() : 0;
			int increment = this.itemHeight > 0 ? this.itemHeight : 1;
			composite.getVerticalBar().setIncrement(increment);
		}		
		
	    @SuppressWarnings("unused")
		private void drawFocusRect(CLabel label){
            Rectangle rect = label.getBounds();
            label.toDisplay(rect.x, rect.y);
            GC gc = new GC(Display.getDefault());
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
            gc.drawFocus(rect.x-2, rect.y-2, rect.width+2, rect.height+2);	
            gc.dispose();	
        }

		/**
		 * The previous highlight is cleared only when its index is in range. The new row is then
		 * committed and copied to the label.
		 */
		public void setSelection(int index) {
			if (labels != null) { 
				if (selectionIndex >= 0 && selectionIndex <= labels.size() - 1) {
					setBackForegroundColors((CLabel) labels.get(selectionIndex), false);
				}
				setBackForegroundColors((CLabel) labels.get(index), true);
			}
			selectionIndex = index;
			setSelection(true);
		}

		/**
		 * Always copies the row into the label. With notify false currentSelection is left alone,
		 * so arrow keys in the open list can still be reverted by Escape.
		 */
		private void setSelection(boolean notify) {
			CLabel label = (CLabel) labels.get(selectionIndex);
			text.setText(label.getText());
			text.setImage(label.getImage());
			setBackForegroundColors(label, true);
			if (notify) {
				currentSelection = selectionIndex;
				selectionChanged(currentSelection);
			}
		}

		public Composite getComposite(){
			return content;
		}

		public CLabel getCLabel(){
			return text;
		}

		public Shell getShell(){
			return popupShell;
		}

		/**
		 * Creates new listener objects on each call; only rows added afterwards receive them.
		 */
		public void initListener(){

			adapter = new MouseAdapter(){
				public void mouseUp(MouseEvent mouseevent){

					// A click commits the row by its stored position, then focus moves back to the
					// combo.
					int index = ((Integer) ((CLabel) mouseevent.getSource()).getData()).intValue();
					selectionIndex = index;
					setSelection(true);
					WCCombo.this.forceFocus();
				}
			};

			track = new MouseTrackListener(){

				// Hover only highlights: every row except the entered one is reset, and nothing is
				// committed.
				public void mouseEnter(MouseEvent mouseevent){
					CLabel label = (CLabel) mouseevent.getSource();
					selectionIndex = ((Integer) label.getData()).intValue();
					for (int i = 0; i < labels.size(); i++) {
						if (i == selectionIndex) {
							setBackForegroundColors((CLabel) labels.get(i), true);
						} else {
							setBackForegroundColors((CLabel) labels.get(i), false);
						}
					}
				}

				public void mouseExit(MouseEvent mouseevent){

				}
				public void mouseHover(MouseEvent mouseevent){

				}
			};

			move = new MouseMoveListener(){
				// Recolours just the previous and the current row instead of scanning the whole
				// list.
				public void mouseMove(MouseEvent mouseevent){
					if (selectionIndex >= 0 && selectionIndex < labels.size())
						setBackForegroundColors((CLabel) labels.get(selectionIndex), false);
					CLabel label = (CLabel) mouseevent.getSource();
					selectionIndex = ((Integer) label.getData()).intValue();
					setBackForegroundColors(label, true);
				}

			};


			keyListener = new KeyListener(){

				public void keyPressed(KeyEvent key) {

					// Moves the highlight up one row and scrolls so the row's top is visible. The
					// label and listener are updated, but currentSelection is not.
					if (key.keyCode == SWT.ARROW_UP && selectionIndex > 0) {
						setBackForegroundColors((CLabel)labels.get(selectionIndex), false);
						CLabel label = (CLabel)labels.get(selectionIndex - 1);
						setBackForegroundColors(label, true);
						int originY = composite.getOrigin().y;
						int scrollC = label.getLocation().y;
						if (scrollC < originY)
							composite.setOrigin(0, scrollC);
						selectionIndex--;
						setSelection(false);
						selectionChanged(selectionIndex);
						label.getAccessible().setFocus(ACC.CHILDID_SELF);
					}
					if (key.keyCode == SWT.ARROW_DOWN && selectionIndex < labels.size() - 1) {
						setBackForegroundColors((CLabel)labels.get(selectionIndex), false);
						CLabel label = (CLabel)labels.get(selectionIndex + 1);
						setBackForegroundColors(label, true);
						int originY = composite.getOrigin().y;
						int hList = composite.getClientArea().height;
						// Keeps a 5 px margin below the row. Example: a row at y 200, 20 px high,
						// gives 225; with origin 0 and a 104 px viewport, the origin becomes 121.
						int sChild = label.getLocation().y + label.getBounds().height+5;
						if (sChild > originY + hList)
							composite.setOrigin(0, sChild - hList);
						selectionIndex++;
						setSelection(false);
						selectionChanged(selectionIndex);
						label.getAccessible().setFocus(ACC.CHILDID_SELF);
					}


				// Return commits the highlighted row. isKeyEvent makes the popup's Deactivate skip
				// the click flags.
				if (key.keyCode == SWT.CR) {
					if (selectionIndex >= 0)
						setSelection(true);
					isKeyEvent = true;
					popupShell.setVisible(false);
					WCCombo.this.forceFocus();
				}
				// Escape uncolours the highlight; hideItemsList then restores the committed row.
				if (key.keyCode == SWT.ESC) {
					if (selectionIndex >= 0)
						setBackForegroundColors((CLabel)labels.get(selectionIndex), false);
					isKeyEvent = true;
					hideItemsList();
					WCCombo.this.forceFocus();
				}

			}

			public void keyReleased(KeyEvent keyevent){

			}

		};

				accessibleAdapter = new AccessibleAdapter() {
					public void getValue(AccessibleEvent e) {
						e.result = null;
					}
				};
				
				// Location is always that of the highlighted row, whichever row is asked.
				accessibleControlAdapter = new AccessibleControlAdapter() {

					@Override
					public void getLocation(AccessibleControlEvent e) {


						int i = ip.getSelectionIndex();
						if (i < 0)
							return;
						Rectangle bounds = ip.getItemByIndex(i).getBounds();
						Point tp = ip.getComposite().toDisplay(new Point(bounds.x, bounds.y));
						e.x = tp.x;
						e.y = tp.y;
						e.width = bounds.width;
						e.height = bounds.height;
					}
					
							@Override
					public void getRole(AccessibleControlEvent e) {
						e.detail = ACC.ROLE_LISTITEM;
					}
					
							@Override
					public void getSelection(AccessibleControlEvent e) {
						int i = getSelectionIndex();
						e.childID = i == -1 ? ACC.CHILDID_NONE : i;
					}
					
							// isEnabled here is the combo's, so all four flags follow whether the
							// combo is enabled.
							@Override
					public void getState(AccessibleControlEvent e) {
						int state = 0;
						if (isEnabled())
							state |= ACC.STATE_SELECTABLE | ACC.STATE_FOCUSABLE | ACC.STATE_FOCUSED | ACC.STATE_SELECTED;
						e.detail = state;
					}
					
							@Override
					public void getValue(AccessibleControlEvent e) {
						e.result = null;
					}	
				};

		}

		public CLabel getLabel(int index) {
			return (CLabel)labels.get(index);
		}
		public List getLabelList() {
			return labels;
		}

		public int getSelectionIndex(){
			return selectionIndex;
		}

		/**
		 * Removes listeners and disposes the rows but leaves them in the list; initItemsCombo
		 * replaces the list afterwards.
		 */
		public void disposeItemPicker(){
			int num = labels.size();
			for(int i = 0; i < num; i++){
				CLabel label = (CLabel)labels.get(i);
				label.removeMouseListener(adapter);
				label.removeMouseTrackListener(track);
				label.removeMouseMoveListener(move);
				label.dispose();
			}

		}
		private void selectionChanged(int index) {
			if (indexChangeListener != null) 
				indexChangeListener.changeIndex(index);
		}
		
		/**
		 * Hides the outer popup, then reverts an uncommitted highlight. Example: committed 2,
		 * hovered 5: row 5 is uncoloured, row 2 is re-highlighted and shown in the label, and the
		 * listener gets 2. With nothing committed the highlight just becomes -1.
		 */
		public void hideItemsList() {
			popup.setVisible(false);

			if(labels.size() == 0)
				return;
			if (selectionIndex != -1 && currentSelection != selectionIndex) {					
				setBackForegroundColors((CLabel) labels.get(selectionIndex), false);
				this.selectionIndex = currentSelection;
				if (selectionIndex == -1)
					return;
				CLabel label = (CLabel) labels.get(selectionIndex);
				setBackForegroundColors(label, true);
				text.setImage(label.getImage());
				text.setText(label.getText());
				selectionChanged(currentSelection);
			}
		}				

		/**
		 * Commits the next row down right away, then scrolls so the row's top, offset by half of
		 * itemHeight minus its height, is at the top. Example: y 60, height 18, itemHeight 20
		 * gives origin 61.
		 */
		public void selectUp() {
			if (currentSelection < labels.size() - 1) {
				if (currentSelection >= 0)
					setBackForegroundColors((CLabel) labels.get(currentSelection), false);
				currentSelection++;
				CLabel label = (CLabel) labels.get(currentSelection);
				selectionChanged(currentSelection);
				text.setText(label.getText());
				text.setImage(label.getImage());
				text.forceFocus();
				this.selectionIndex = currentSelection;
				setBackForegroundColors(label, true);
				int o = label.getLocation().y;
				int h = label.getBounds().height;
				int n = this.itemHeight;
				int m = (n - h) / 2;
				o += m;
				composite.setOrigin(0, o);
				
			}
		}					
			

		/**
		 * Commits the previous row; does nothing at row 0 or with no committed row. Scrolling
		 * works as in selectUp.
		 */
		public void selectDown() {
			if (currentSelection > 0) {
				setBackForegroundColors((CLabel) labels.get(currentSelection), false);
				currentSelection--;

				CLabel label = (CLabel) labels.get(currentSelection);

				selectionChanged(currentSelection);
				text.setText(label.getText());
				text.setImage(label.getImage());
				text.forceFocus();
				this.selectionIndex = currentSelection;
				setBackForegroundColors(label, true);
				int o = label.getLocation().y;
				int h = label.getBounds().height;
				int n = this.itemHeight;
				int m = (n - h) / 2;
				o += m;
				composite.setOrigin(0, o);
				
			}
		}				

		/**
		 * Called when the popup activates: re-highlights the highlighted row and scrolls it to the
		 * top, as selectUp does.
		 */
		private void setSelColorTop(){
			if (selectionIndex < 0 || selectionIndex > labels.size() - 1)
				return;
			CLabel label = (CLabel) labels.get(selectionIndex);
			setBackForegroundColors(label, true);
			int o = label.getLocation().y;
			int h = label.getBounds().height;
			int n = this.itemHeight;
			int m = (n - h) / 2;
			o += m;
			composite.setOrigin(0, o);

		}

		private CLabel getItemByIndex(int index){
			return (CLabel)labels.get(index);
		}

	}
}
