/*
 * Implements a scrollable, single-selection SWT list that stacks ExpandableTableItem rows top to
 * bottom on a canvas inside a ScrolledComposite, painting them through an offscreen image and
 * routing mouse, key, traversal and focus events from the canvas to the items. Each paint first
 * recomputes item bounds with updateItemBounds, and those bounds then drive hit testing, scrolling
 * and page navigation. selectedItem and the per-item focus flag together track the current row:
 * setSelection moves both, scrolls the row into view and notifies SelectionListeners. Keyboard
 * navigation skips ExpandableTableMessageItem rows, and setSelection never makes one the selected
 * item.
 */
package com.ibm.rtc.meetings.shelf.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import com.ibm.rtc.meetings.shelf.ui.ExpandableTableItem.ActionLink;

/**
 * Only child is the ScrolledComposite, which FillLayout stretches over the whole composite; the
 * canvas inside it is sized by resetCanvasSize, and that size sets the scroll range.
 */
public class ExpandableTable extends Composite {
	/**
	 * List order is both paint order (index 0 at the top) and keyboard navigation order.
	 */
	private final List<ExpandableTableItem> items = new ArrayList<ExpandableTableItem>();
	/**
	 * Holds SelectionListener instances only; notifySelected casts each entry to that type.
	 */
	private final ListenerList selectionListeners = new ListenerList();

	/**
	 * At most one selected item; null when the list is empty or after clearAll.
	 */
	private ExpandableTableItem selectedItem;
	/**
	 * Item last marked hovered, so it can be unmarked when the pointer moves to another item or
	 * leaves the items.
	 */
	private ExpandableTableItem prevHovered;

	private boolean showLines = false;

	private ScrolledComposite scrolled;
	private Canvas canvas;

	/**
	 * The offscreen image and GC are created in paint and replaced when the canvas size changes;
	 * offscreenImageSize stores width in x and height in y.
	 */
	private GC offscreenGc;
	private Image offscreenImage;
	private final Rectangle offscreenImageSize = new Rectangle(0, 0, 0, 0);

	private Color highlightColor = null;
	
	protected Color lightBlue  = null;
	
	protected Color selNonFocus = null;
	
	protected Color linkColor  = null;
	
	/**
	 * While false, both redraw methods do nothing and setSelection neither repaints nor scrolls.
	 */
	private boolean redraw = true;
	/**
	 * True while the canvas has keyboard focus; Tab traversal only steps through an item's links
	 * when this is set.
	 */
	private boolean focus = false;
	private Font boldFont = null;
	private Font italicFont = null;
	/**
	 * True until a non-message item has been auto-selected by addItem; deleteItem re-arms it when
	 * the list empties and clearAll re-arms it as well.
	 */
	private boolean autoSelect = true;
	
	public ExpandableTable(Composite parent, int style) {
		super(parent, style);
		highlightColor = new Color(Display.getDefault(), 248, 192, 72);
		lightBlue = new Color(Display.getDefault(), 240, 240, 240);
		linkColor = new Color(Display.getDefault(), 9, 78, 182);

		// turn off in high contrast mode
		if (!Display.getDefault().getHighContrast()) {
			selNonFocus = new Color(Display.getDefault(), 241, 241, 241);
		} else {
			selNonFocus = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		}

		setLayout(new FillLayout());

		setScrolled(new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL));
		getScrolled().setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// With NO_BACKGROUND the canvas is not cleared before painting, so paint fills the whole
		// client area itself.
		setCanvas(new Canvas(getScrolled(), SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND));
		getCanvas().setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		configureCanvasListeners();

		// Key and mouse listeners live on the canvas, so focus given to the composite is passed on
		// to it.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				getCanvas().setFocus();
			}
		});

		getScrolled().setContent(getCanvas());
		addControlListener(new ControlAdapter() { //Resize listener
			public void controlResized(ControlEvent event) {
				// Deferred with asyncExec so the canvas is resized on a later turn of the event
				// loop, after the current resize event has been handled.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						resetCanvasSize();
					}
				});
			}
		});

		//accessibility
		getAccessible().addAccessibleListener(new AccessibleListener() {
			@Override
			public void getDescription(AccessibleEvent e) {
			}

			@Override
			public void getHelp(AccessibleEvent e) {
			}

			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
			}

			// Names the action link last chosen inside the selected item when there is one,
			// otherwise the item itself; with nothing selected the result is left unchanged.
			@Override
			public void getName(AccessibleEvent e) {
				if (selectedItem != null) {
					ActionLink link = selectedItem.getLastSelectedAction();
					if (link != null) {
						e.result = link.text;
					} else {
						e.result = selectedItem.getAccessibleName();
					}
				}
			}
		});

		getAccessible().addAccessibleControlListener(new AccessibleControlListener() {
			@Override
			public void getChild(AccessibleControlEvent e) {
			}

			@Override
			public void getChildAtPoint(AccessibleControlEvent e) {
			}

			@Override
			public void getChildCount(AccessibleControlEvent e) {
				// Counts every item, message items included.
				e.detail = items.size();
			}

			@Override
			public void getChildren(AccessibleControlEvent e) {
			}

			@Override
			public void getDefaultAction(AccessibleControlEvent e) {
			}

			@Override
			public void getFocus(AccessibleControlEvent e) {
			}

			@Override
			public void getLocation(AccessibleControlEvent e) {
			}

			@Override
			public void getRole(AccessibleControlEvent e) {
				// A selected item with a chosen action link is a push button, a selected item
				// without one is a list item, and with no selection the control reports itself as
				// a list.
				if (selectedItem != null) {
					if (selectedItem.getLastSelectedAction() != null) {
						e.detail = ACC.ROLE_PUSHBUTTON;
					} else {
						e.detail = ACC.ROLE_LISTITEM;
					}
				} else {
					e.detail = ACC.ROLE_LIST;
				}
			}

			@Override
			public void getSelection(AccessibleControlEvent e) {
			}

			@Override
			public void getState(AccessibleControlEvent e) {
				// The selected state is added on every query, whatever the selection is.
				e.detail |= ACC.STATE_SELECTED;
			}

			@Override
			public void getValue(AccessibleControlEvent e) {
			}
		});
		// No items exist yet at this point, so getHeight yields 0 and the canvas starts with zero
		// height.
		getCanvas().setSize(getCanvas().computeSize(SWT.DEFAULT, getHeight()));
	}

	/**
	 * Every input listener is attached to the canvas rather than the composite, because the canvas
	 * covers the visible area and receives the events.
	 */
	private void configureCanvasListeners() {
		// Frees the offscreen buffer, the colors made in the constructor and the lazily made
		// fonts; each is nulled so a second disposal is skipped.
		getCanvas().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (offscreenGc != null && !offscreenGc.isDisposed()) {
					offscreenGc.dispose();
					offscreenGc = null;
				}
				if (offscreenImage != null && !offscreenImage.isDisposed()) {
					offscreenImage.dispose();
					offscreenImage = null;
				}
				if (highlightColor != null && !highlightColor.isDisposed()) {
					highlightColor.dispose();
					highlightColor = null;
				}
				if (boldFont != null && !boldFont.isDisposed()) {
					boldFont.dispose();
					boldFont = null;
				}
				if (italicFont != null && !italicFont.isDisposed()) {
					italicFont.dispose();
					italicFont = null;
				}
				if (lightBlue != null && !lightBlue.isDisposed()) {
					lightBlue.dispose();
					lightBlue = null;
				}
				// in high contrast mode selNonFocus is a system color and must not be disposed
				if (!Display.getDefault().getHighContrast() && selNonFocus != null && !selNonFocus.isDisposed()) {
					selNonFocus.dispose();
					selNonFocus = null;
				}
				if (linkColor != null && !linkColor.isDisposed()) {
					linkColor.dispose();
					linkColor = null;
				}
			}
		});

		// Escape and page traversal are allowed to leave the widget; Return releases the focused
		// item as a key-up does; Tab moves between links inside the focused item and only lets
		// focus leave when tabNext or tabPrev reports no further link.
		getCanvas().addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				boolean signalAccessibility = false;
				switch (e.detail) {
					case SWT.TRAVERSE_ESCAPE:
					case SWT.TRAVERSE_PAGE_PREVIOUS:
					case SWT.TRAVERSE_PAGE_NEXT:
						e.doit = true;
						break;
					case SWT.TRAVERSE_RETURN: {
						ExpandableTableItem item = getFocusedItem();
						if (item != null) {
							item.keyUp();
						}
						break;
					}
					case SWT.TRAVERSE_TAB_NEXT:
						if (focus) {
							ExpandableTableItem item = getFocusedItem();
							if (item != null) {
								if(!item.tabNext()){
									e.doit = true;
								}
								else{
									signalAccessibility = true;
								}
							}
						}
						break;
					case SWT.TRAVERSE_TAB_PREVIOUS:
						if (focus) {
							ExpandableTableItem item = getFocusedItem();
							if (item != null) {
								if(!item.tabPrev()){
									e.doit = true;
								}
								else{
									signalAccessibility = true;
								}
							}
						}
						break;
					case SWT.TRAVERSE_ARROW_NEXT:
					case SWT.TRAVERSE_ARROW_PREVIOUS:
						break;
				}
				// Sending focus to CHILDID_SELF prompts assistive technology to read the name and
				// role again from the accessible listeners above.
				if(signalAccessibility){
					getAccessible().setFocus(ACC.CHILDID_SELF);
				}
			}
		});

		getCanvas().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The stateMask equality means Shift alone; Shift+F10 with any further modifier
				// does nothing.
				if (e.keyCode == SWT.F10 && e.stateMask == SWT.SHIFT) {
					if (getMenu() != null)
						getMenu().setVisible(true);
				}
			}
		});

		// Arrow, Home, End and Page keys move the selection; space presses the focused item, and
		// the KeyUp listener below releases it with keyUp.
		getCanvas().addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				boolean signalAccessibility = false;
				if (e.keyCode == SWT.ARROW_DOWN) {
					selectNext();
					signalAccessibility = true;
				} else if (e.keyCode == SWT.ARROW_UP) {
					selectPrev();
					signalAccessibility = true;
				} else if (e.keyCode == SWT.HOME) {
					selectFirst();
					signalAccessibility = true;
				} else if (e.keyCode == SWT.END) {
					selectLast();
					signalAccessibility = true;
				} else if (e.keyCode == SWT.PAGE_UP) {
					selectPageUp();
					signalAccessibility = true;
				} else if (e.keyCode == SWT.PAGE_DOWN) {
					selectPageDown();
					signalAccessibility = true;
				} else if (e.character == ' ') {
					ExpandableTableItem item = getFocusedItem();
					if (item != null) {
						item.keyDown();
					}
				}
				if(signalAccessibility){
					getAccessible().setFocus(ACC.CHILDID_SELF);
				}
			}
		});

		getCanvas().addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event e) {
				if (e.character == ' ') {
					ExpandableTableItem item = getFocusedItem();
					if (item != null) {
						item.keyUp();
					}
				}
			}
		});

		getCanvas().addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});

		getCanvas().addMouseListener(new MouseAdapter() {
			// A double click goes to the item under the pointer; the doubleClicked flag that
			// mouseUp tests is cleared in mouseDown.
			public void mouseDoubleClick(MouseEvent e) {
				ExpandableTableItem item = getItem(e.x, e.y);
				if (item != null) {
					item.doubleClick();
				}
			}

			// Right button selects the item under the pointer and shows the context menu; other
			// buttons mark the action link under the pointer as pressed and repaint just that
			// item.
			public void mouseDown(MouseEvent e) {
				ExpandableTableItem item = getItem(e.x, e.y);
				if (e.button == 3) { // right click 
					if (item != null)
						setSelection(item);
					if (getMenu() != null)
						getMenu().setVisible(true);
				} else {
					if (item != null) {
						item.doubleClicked = false;
						ActionLink action = item.getSelectedAction(e.x, e.y);
						if (action != null) {
							action.selected = true;
							ExpandableTable.this.redraw(item.getBounds().x, item.getBounds().y, item.getBounds().width, item.getBounds().height, true);
						}
					}
				}
			}

			// Handles a click on release, in this priority: an action link with an action runs it;
			// else an unselected item becomes selected; else a hit on the twistie toggles
			// expandedMore; else the canvas is refreshed. Clicking the twistie of an unselected
			// row therefore selects it first, and only a second click toggles it.
			public void mouseUp(MouseEvent e) {
				if (e.button != 3) {
					ExpandableTableItem item = getItem(e.x, e.y);
					if (item != null) {
						if (!item.doubleClicked) {
							ActionLink action = item.getSelectedAction(e.x, e.y);
							if (action != null && action.action != null) {
								// The pressed state is cleared and the row repainted before the
								// action runs.
								action.selected = false;
								ExpandableTable.this.redraw(item.getBounds().x, item.getBounds().y, item.getBounds().width, item.getBounds().height, true);
								action.action.run();
							} else {
								if (!item.isSelected()) {
									setSelection(item);
								} else if ((item.getTwistieRect() != null) && (item.getTwistieRect().contains(e.x, e.y))) {
									item.setExpandedMore(!item.isExpandedMore());
								} else {
									if (getSelectedItem() != null) {
										if (!getSelectedItem().equals(item))
											item.setSelected(!item.isSelected());
									}
									getCanvas().redraw();
									resetCanvasSize();
									layout();
								}
							}
						}
					}
				}
			}
		});

		// Keeps exactly one item marked hovered and shows the hand cursor over action links and
		// twisties.
		getCanvas().addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				ExpandableTableItem item = getItem(e.x, e.y);
				if (item != null) {
					if (prevHovered != null && !prevHovered.equals(item)) {
						prevHovered.setHovered(false);
					}
					item.setHovered(true);
					prevHovered = item;
					if (item.getSelectedAction(e.x, e.y) != null || ((item.getTwistieRect() != null) && (item.getTwistieRect().contains(e.x, e.y)))) {
						setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
					} else {
						setCursor(null);
					}
				} else {
					setCursor(null);
					if (prevHovered != null) {
						prevHovered.setHovered(false);
						prevHovered = null;
					}
				}
			}
		});

		// Leaving the canvas clears both the cursor and the hover mark, since no mouseMove arrives
		// after the pointer has left.
		getCanvas().addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				setCursor(null);
				if (prevHovered != null) {
					prevHovered.setHovered(false);
					prevHovered = null;
				}
			}
		});

		getCanvas().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// The selected item, or else the first item, receives the focus flag that keyboard
				// navigation searches for; an empty list gives null from getItem(0) and nothing is
				// focused.
				focus = true;
				ExpandableTableItem item = getSelectedItem();
				if (item != null) {
					item.setFocus(true);
					redraw();
				} else {
					item = getItem(0);
					if (item != null) {
						item.setFocus(true);
						redraw();
					}
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				focus = false;
				ExpandableTableItem item = getSelectedItem();
				if (item != null) {
					item.setFocus(false);
					redraw();
				}
			}
		});
	}

	/**
	 * The menu is also set on the canvas, since the canvas covers the composite and receives the
	 * mouse events.
	 */
	public void setMenu(Menu menu) {
		super.setMenu(menu);
		getCanvas().setMenu(menu);
	}

	/**
	 * The canvas is null while the superclass constructor runs and until setCanvas is called, so
	 * listeners added then go to the composite only; later ones go to both.
	 */
	public void addListener(int eventType, Listener listener) {
		super.addListener(eventType, listener);
		if (getCanvas() != null)
			getCanvas().addListener(eventType, listener);
	}

	/**
	 * The loop only tests the newly appended last entry, so while autoSelect is set the added item
	 * is selected unless it is a message item. Example: adding a message item and then A leaves
	 * the first add unselected and selects A; later adds are not auto-selected. Listeners are
	 * notified on a later event-loop turn via asyncExec.
	 */
	protected void addItem(ExpandableTableItem item) {
		items.add(item);
		if (autoSelect) {
			boolean selected = false;
			for (int i = 0; i < items.size(); i++) {
				if (!(items.get(i) instanceof ExpandableTableMessageItem)) {
					if (i == items.size() - 1) {
						selected = true;
						selectedItem = item;
						item.setSelected(true);
					}
				}
			}
			if (selected) {
				autoSelect = false;
				getCanvas().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						notifySelected();
					}

				});
			}
		}
	}

	/**
	 * Null or unknown items are ignored. If the removed item was focused or selected, the item now
	 * at its index is selected, or the new last item when it was at the end. Example: in [A, B,
	 * C], deleting focused C gives index 2 == size 2, so B is selected; deleting a sole item gives
	 * index -1 and only a repaint.
	 */
	public void deleteItem(ExpandableTableItem item) {
		if (item == null) {
			return;
		}
		int indexRemoved = items.indexOf(item);
		if (indexRemoved == -1) {
			return;
		}
		items.remove(indexRemoved);
		if (items.size() == 0) {
			selectedItem = null;
			autoSelect = true;
		}
		if (item.isFocus() || item == selectedItem) {
			if (indexRemoved == items.size()) { //item is at the end of the list
				indexRemoved--;
			}
			if (indexRemoved >= 0) {
				setSelection(items.get(indexRemoved));
			} else {
				redraw();
			}
		} else {
			redraw();
		}
	}

	/**
	 * Scrolls back to the top and re-arms auto-selection, but makes no repaint call itself.
	 */
	public void clearAll() {
		items.clear();
		getScrolled().setOrigin(0, 0);
		selectedItem = null;
		autoSelect = true;
	}

	/**
	 * Takes canvas coordinates and returns the first item whose bounds, as of the last
	 * updateItemBounds, contain the point.
	 */
	public ExpandableTableItem getItem(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem item = items.get(i);
			if (item.getBounds().contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	private void paint(GC originalGc) {
		GC gc = originalGc;
		Rectangle bounds = getCanvas().getClientArea();
		try {
			// The offscreen image and its GC are rebuilt only when the recorded size differs from
			// the one just read and that size is not empty.
			if ((offscreenImageSize.x != bounds.width || offscreenImageSize.y != bounds.height) && bounds.width > 0 && bounds.height > 0) {
				if (offscreenImage != null) {
					offscreenImage.dispose();
					offscreenImage = null;
				}
				if (offscreenGc != null) {
					offscreenGc.dispose();
					offscreenGc = null;
				}
				PaletteData palette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
				ImageData imageData = new ImageData(bounds.width, bounds.height, 32, palette);
				imageData.type = SWT.IMAGE_BMP;
				offscreenImage = new Image(null, imageData);
				offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation()); // set the Gc orientation same as Window's
				offscreenImageSize.x = bounds.width;
				offscreenImageSize.y = bounds.height;
			}
		} finally {
			// Runs whether or not the buffer was rebuilt: an existing buffer takes the canvas GC's
			// colors and font and is cleared to the background. If no buffer was ever made because
			// the size was empty, drawing goes straight to the canvas GC.
			if (offscreenGc != null) {
				offscreenGc.setForeground(originalGc.getForeground());
				offscreenGc.setBackground(originalGc.getBackground());
				offscreenGc.setFont(originalGc.getFont());
				offscreenGc.fillRectangle(0, 0, bounds.width, bounds.height);
				gc = offscreenGc;
			}
		}

		// Bounds are recomputed before every paint, so the hit tests that follow use the current
		// widths and expansion states.
		updateItemBounds();

		// The clip is the viewport in canvas coordinates. Example: origin y 300 and viewport
		// height 200 paint only items overlapping y 300 to 500.
		Rectangle clip = getScrolled().getClientArea();
		clip.x = getScrolled().getOrigin().x;
		clip.y = getScrolled().getOrigin().y;

		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem item = items.get(i);
			Rectangle itemRect = item.getBounds();
			if (itemRect.intersects(clip)) {
				item.paint(gc, itemRect);
			}
		}

		// The finished buffer is copied to the canvas in one draw.
		if (gc == offscreenGc) {
			originalGc.drawImage(offscreenImage, 0, 0);
		}
	}

	/**
	 * Stacks items with no gaps at the composite's client width, less the vertical scrollbar width
	 * when that bar is visible. Example: width 400, bar 17, heights 40 and 60 put items at y 0 and
	 * 40, each 383 wide.
	 */
	private void updateItemBounds() {
		Rectangle clientArea = getClientArea();
		if (getScrolled().getVerticalBar().isVisible()) {
			clientArea.width -= getScrolled().getVerticalBar().getSize().x;
		}
		Rectangle bounds = new Rectangle(clientArea.x, clientArea.y, clientArea.width, -1);
		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem item = items.get(i);
			bounds.height = item.getHeight(bounds.width);
			item.setBounds(bounds);
			bounds = new Rectangle(clientArea.x, bounds.y + item.getHeight(clientArea.width), clientArea.width, -1);
		}
	}

	public ExpandableTableItem[] getItems() {
		return items.toArray(new ExpandableTableItem[items.size()]);
	}

	public ExpandableTableItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Total content height at the same width updateItemBounds uses; resetCanvasSize sizes the
	 * canvas from it.
	 */
	private int getHeight() {
		int height = 0;
		int width = getClientArea().width;
		if (getScrolled().getVerticalBar().isVisible()) {
			width -= getScrolled().getVerticalBar().getSize().x;
		}
		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem item = items.get(i);
			height += item.getHeight(width);
		}
		return height;
	}

	/**
	 * Also resizes the canvas, because a change that needs a repaint can also change the content
	 * height.
	 */
	public void redraw() {
		if (redraw) {
			if (getCanvas() != null) {
				getCanvas().redraw();
				resetCanvasSize();
			}
		}
	}

	public void redraw(int x, int y, int width, int height, boolean all) {
		if (redraw) {
			if (getCanvas() != null) {
				getCanvas().redraw(x, y, width, height, all);
				resetCanvasSize();
			}
		}
	}

	protected Color getHighlightColor() {
		return highlightColor;
	}

	public void setLinesVisible(boolean value) {
		showLines = value;
	}

	public boolean getLinesVisible() {
		return showLines;
	}

	/**
	 * Replaces Control.setRedraw without calling it, so only this class's redraw methods and the
	 * scrolling in setSelection are gated by the flag.
	 */
	public void setRedraw(boolean value) {
		redraw = value;
	}

	protected boolean getRedraw() {
		return redraw;
	}

	public void redrawItem(ExpandableTableItem item) {
		if (item != null)
			item.redrawItem();
	}

	/**
	 * Item must be non-null. A message item is never made selected or focused, but it still causes
	 * a repaint and is scrolled into view. Bounds are refreshed before the scroll check so the
	 * check uses current geometry.
	 */
	public void setSelection(ExpandableTableItem item) {
		if (!(item instanceof ExpandableTableMessageItem)) {
			if (selectedItem != null) {
				selectedItem.setSelected(false);
				selectedItem.setFocus(false);
			}
			item.setSelected(true);
			item.setFocus(true);

			updateItemBounds();
			selectedItem = item;
		}
		if (redraw) {
			getCanvas().redraw();
			layout();
			//Keep the whole selected item in view if it is visible, or scroll to the top of the item
			Point origin = getScrolled().getOrigin();
			int horizontalHeight = 0;
			if (getScrolled().getHorizontalBar().isVisible()) {
				horizontalHeight = getScrolled().getHorizontalBar().getSize().y;
			}
			// Example: viewport height 200, no horizontal bar, origin 0, item at y 350 with height
			// 50: 400 > 200, so the origin becomes 350 - (200 - 50) = 200 and the item's bottom
			// lines up with the viewport bottom. An item above the origin is scrolled to the top
			// instead.
			if (item.getBounds().y + item.getBounds().height > origin.y + getScrolled().getClientArea().height + horizontalHeight) {
				int yValue = item.getBounds().y - ((getScrolled().getClientArea().height + horizontalHeight) - item.getBounds().height);
				getScrolled().setOrigin(item.getBounds().x, yValue);
			} else if (item.getBounds().y < origin.y) {
				getScrolled().setOrigin(item.getBounds().x, item.getBounds().y);
			}
		}
		if (!(item instanceof ExpandableTableMessageItem))
			notifySelected();
	}

	public int getSelectionCount() {
		return 0;
	}

	/**
	 * Counts the items whose isSelected is true.
	 */
	public int getExpandedCount() {
		int numExpanded = 0;
		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem item = items.get(i);
			if (item.isSelected()) {
				numExpanded++;
			}
		}
		return numExpanded;
	}

	/**
	 * Derived on first use from the first FontData of the current font; setFont and canvas
	 * disposal dispose it.
	 */
	protected Font getBoldFont() {
		if (boldFont == null) {
			FontData fd = getFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			boldFont = new Font(getDisplay(), fd);
		}
		return boldFont;
	}

	protected Font getItalicFont() {
		if (italicFont == null) {
			FontData fd = getFont().getFontData()[0];
			fd.setStyle(SWT.ITALIC);
			italicFont = new Font(getDisplay(), fd);
		}
		return italicFont;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Indices at or past the end give null.
	 */
	public ExpandableTableItem getItem(int i) {
		if (i < getItemCount()) {
			return items.get(i);
		}
		return null;
	}

	/**
	 * Acts on the focused item unless it is the first. If the scroll origin lies inside that item,
	 * the target point moves up by a viewport height less 10 pixels, clamped at 0. The scan upward
	 * selects the first non-message item at or above the item containing the point; if no item
	 * contains it, the scan ends on, and selects, the first item.
	 */
	private void selectPageUp() {
		for (int i = items.size() - 1; i >= 0; i--) {
			ExpandableTableItem currItem = items.get(i);
			if (currItem.isFocus() && i > 0) {
				Point orig = getScrolled().getOrigin();
				ExpandableTableItem item = null;
				boolean top = false;
				if (currItem.getBounds().contains(orig)) {
					Rectangle viewArea = getScrolled().getClientArea();
					orig.y = orig.y - viewArea.height + 10;
					if (orig.y < 0) {
						orig.y = 0;
					}
				}
				for (int j = i - 1; j >= 0; j--) {
					item = items.get(j);
					if (item.getBounds().contains(orig)) {
						top = true;
					}
					if (top && !(item instanceof ExpandableTableMessageItem))
						break;
				}
				if (item != null) {
					setSelection(item);
				} else {
					setSelection(currItem);
				}
				break;
			}
		}
	}

	/**
	 * The target point is the origin plus the viewport height less 10, clamped to just inside the
	 * last item. A focused item taller than the viewport that still contains the point pushes it
	 * one more page down. Example: origin 0, viewport 300 targets y 290. The focused last item
	 * causes no change.
	 */
	private void selectPageDown() {
		for (int i = items.size() - 1; i >= 0; i--) {
			ExpandableTableItem currItem = items.get(i);
			if (currItem.isFocus()) {
				if (i < items.size() - 1) {
					Rectangle viewArea = getScrolled().getClientArea();
					Point orig = getScrolled().getOrigin();
					ExpandableTableItem item = null;
					orig.y = (orig.y + viewArea.height) - 10;
					Rectangle lastItemBounds = items.get(items.size() - 1).getBounds();
					if (orig.y > (lastItemBounds.y + lastItemBounds.height - 1)) {
						orig.y = lastItemBounds.y + 1;
					}
					if (currItem.getBounds().contains(orig)) {
						orig.y = (orig.y + viewArea.height) - 10;
						if (orig.y > (lastItemBounds.y + lastItemBounds.height - 1)) {
							orig.y = lastItemBounds.y + 1;
						}
					}
					boolean top = false;
					for (int j = i + 1; j < items.size(); j++) {
						item = items.get(j);
						if (item.getBounds().contains(orig)) {
							top = true;
						}
						if (top && !(item instanceof ExpandableTableMessageItem))
							break;
					}
					if (item != null) {
						setSelection(item);
					} else {
						setSelection(currItem);
					}
				}
				break;
			}
		}
	}

	/**
	 * When the first entry is a message item, selecting it only scrolls to the top. Then the first
	 * non-message item is selected if another item holds focus. Example: in [Msg, A, B] with B
	 * focused, Msg is scrolled into view and then A is selected.
	 */
	private void selectFirst() {
		ExpandableTableItem existingTopItem = null;

		if (items != null) {
			for (int idx = 0; idx < items.size(); idx++) {
				if (!(items.get(idx) instanceof ExpandableTableMessageItem)) {
					existingTopItem = items.get(idx);
					break;
				}
			}

			if (!items.isEmpty() && existingTopItem != items.get(0)) {
				setSelection(items.get(0));
			}
		}

		if (existingTopItem != null && !existingTopItem.isFocus()) {
			for (int idx = 0; idx < items.size(); idx++) {
				if (items.get(idx).isFocus()) {
					setSelection(existingTopItem);
					break;
				}
			}

		}
	}

	/**
	 * Mirrors selectFirst: a trailing message item is scrolled into view, then the last
	 * non-message item takes the selection from whichever item holds focus.
	 */
	private void selectLast() {
		ExpandableTableItem existingLastItem = null;

		if (items != null) {
			for (int idx = (items.size() - 1); idx >= 0; idx--) {
				if (!(items.get(idx) instanceof ExpandableTableMessageItem)) {
					existingLastItem = items.get(idx);
					break;
				}
			}

			if (!items.isEmpty() && existingLastItem != items.get(items.size() - 1)) {
				setSelection(items.get(items.size() - 1));
			}
		}

		if (existingLastItem != null && !existingLastItem.isFocus()) {
			for (int idx = 0; idx < items.size(); idx++) {
				if (items.get(idx).isFocus()) {
					setSelection(existingLastItem);
					break;
				}
			}
		}
	}

	/**
	 * Moves from the topmost focused item to the next non-message item below it; with none below,
	 * nothing changes.
	 */
	private void selectNext() {
		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem currItem = items.get(i);
			if (currItem.isFocus()) {
				for (int j = i + 1; j < items.size(); j++) {
					if (!(items.get(j) instanceof ExpandableTableMessageItem)) {
						setSelection(items.get(j));
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Index 0 is accepted even when it is a message item, in which case setSelection only scrolls
	 * to the top. Example: in [Msg, A] with A focused, the view scrolls up and A stays selected.
	 */
	private void selectPrev() {
		for (int i = items.size() - 1; i >= 0; i--) {
			ExpandableTableItem currItem = items.get(i);
			if (currItem.isFocus()) {
				for (int j = i - 1; j >= 0; j--) {
					if (j == 0 || !(items.get(j) instanceof ExpandableTableMessageItem)) {
						setSelection(items.get(j));
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * The focus flag is set by setSelection and the canvas focus handler; the topmost flagged item
	 * is returned.
	 */
	private ExpandableTableItem getFocusedItem() {
		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem item = items.get(i);
			if (item.isFocus()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The canvas width is the client width, less the scrollbar width when content is taller than
	 * the client area, so rows fit beside the bar. The size is only set when it changes. A page
	 * step is the viewport height less 10 and a line step is the mean item height, for example 500
	 * / 5 = 100; with no items the bars are left unchanged.
	 */
	private void resetCanvasSize() {
		int height = getHeight();
		int width = getClientArea().width;
		if (height > getClientArea().height) {
			width = width - getScrolled().getVerticalBar().getSize().x;
		}
		Point size = getCanvas().getSize();
		if (size.x != width || size.y != height) {
			getCanvas().setSize(width, height);
		}
		if (items.size() > 0) {
			getScrolled().getVerticalBar().setPageIncrement(getClientArea().height - 10);
			getScrolled().getVerticalBar().setIncrement(height / items.size());
		}
	}

	/**
	 * A selected item must exist, since its data is read. A fresh Event is built for each
	 * listener, carrying the item, its data and this widget.
	 */
	private void notifySelected() {
		if (selectionListeners != null) {
			ExpandableTableItem item = getSelectedItem();
			Object[] listenerList = selectionListeners.getListeners();
			for (int i = 0; i < selectionListeners.size(); i++) {
				SelectionListener listener = (SelectionListener) listenerList[i];
				Event event = new Event();
				event.item = item;
				event.data = item.getData();
				event.widget = this;
				listener.widgetSelected(new SelectionEvent(event));
			}
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * Cached bold and italic fonts are dropped so they are rebuilt from the new font, which is
	 * also set on the canvas where painting takes place.
	 */
	public void setFont(Font f) {
		super.setFont(f);
		if (boldFont != null) {
			if (!boldFont.isDisposed()) {
				boldFont.dispose();
			}
			boldFont = null;
		}
		if (italicFont != null) {
			if (!italicFont.isDisposed()) {
				italicFont.dispose();
			}
			italicFont = null;
		}
		getCanvas().setFont(f);
	}

	/**
	 * Records only the last value passed to setAllExpanded.
	 */
	private boolean allExpanded = false;
	/**
	 * Expanding affects every item; collapsing spares selected, highlighted and pending items.
	 * Repaints are held off during the loop, then one repaint follows, and the redraw flag is left
	 * true whatever its earlier value.
	 */
	public void setAllExpanded(boolean expanded){
		allExpanded = expanded;
		setRedraw(false);
		for (int i = 0; i < items.size(); i++) {
			ExpandableTableItem item = items.get(i);
			if(!expanded){
				if(!item.isSelected() &&(!item.isHighlighted() )&& !item.isPendingState()){
					item.setExpanded(expanded);
				}
			}else{
				item.setExpanded(expanded);
			}
		}
		setRedraw(true);
		redraw();
	}
	
	public boolean isAllExpanded(){
		return allExpanded;
	}
	
	protected void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	protected Canvas getCanvas() {
		return canvas;
	}

	protected void setScrolled(ScrolledComposite scrolled) {
		this.scrolled = scrolled;
	}

	public ScrolledComposite getScrolled() {
		return scrolled;
	}
}
