package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.events.IBookmarkCopyPasteListener;
import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SMenuSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledMenuItemSkin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledMenuSkin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Instances of this class knows how to paint the menu like MenuManger.
 * 
 * 
 * @see SMenuItem
 */
public class SMenu extends Canvas implements StyledWidget {
	/**
	 * "0" for a root menu; a submenu holds its parent's id plus one.
	 */
	private String id;
	Composite parent = null;
	SMenuItem parentMenuItem = null;
	private Image backgroundImage;
	/**
	 * The menu's rectangle within its canvas. height is the visible part, and fullHeight is all
	 * items plus borders and insets. height < fullHeight turns on scrolling.
	 */
	int x, y, width, height, fullHeight;
	private int normalItemsHeight = 0; // Includes only the normal items'
										// heights (omits the top global items)
	private int topGlobalItemsHeight = 0; // height of the top global items
	private boolean inDispose = false;
	private boolean isHoverMenu = false;
	private boolean bShowHotkey = false;

	private int imageWidth = 0; // the width of the widest item image

	private SMenuItem[] items = new SMenuItem[0];
	/**
	 * selectionIndex is the highlighted item. currentSelection is the pointer's item, or the
	 * target of a keyboard move. -1 means none.
	 */
	private int selectionIndex = -1;
	private int currentSelection = -1;
	/**
	 * The range of scrollable items painted, recomputed on every paint.
	 */
	private int firstDisplayedIndex = -1;
	private int lastDisplayedIndex = -1;
	int draggedIndex = -1;
	private int dragOverIndex = -1;

	/**
	 * Layout treats items[0..topGlobalItemsCount-1] as global items, kept at the top and never
	 * scrolled.
	 */
	private int topGlobalItemsCount = 0;
	private ArrayList bookmarkCopyPasteListener = new ArrayList();
	private ArrayList copyPasteKeyListeners = new ArrayList();

	private int prevX = 0;
	private int prevY = 0;
	private boolean bShowCheckMark = false;
	private boolean bShowImage = true;
	private boolean bShowLabel = true;
	private boolean bShowAccel = true;
	private boolean bShowArrow = false;
	private Point itemImageSize = new Point(0, 0);
	private Point itemLabelSize = new Point(0, 0);
	private Point itemAccelTextSize = new Point(0, 0);
	private Point itemControlSize = new Point(0, 0);
	private Shell tipShell;
	private Label tipLabelText;
	private SMenuItem tipItem;

	private Rectangle dropCueRect = null;
	private ArrayList menuListeners = new ArrayList();
	private Listener _menuListener = null;

	KeyListener keyListener;

	private Control scrollUpControl = null;
	private Control scrollDownControl = null;

	private final static int ROOT_MENU_ID = 0;
	private final static int DEFAULT_WIDTH = 150;
	private final static int DEFAULT_HEIGHT = 22;
	/**
	 * Pixels per scroll step; replaced by item heights while scrolling.
	 */
	private int SCROLL_AMOUNT = 20;
	/**
	 * Pixels the normal items are shifted up, kept within 0..fullHeight - height.
	 */
	private int scrollOffset = 0;

	private static final String SWTEX_RESOURCE_BUNDLE = "com.ibm.rcp.swt.swidgets.SWTEXMessages"; //$NON-NLS-1$
	private static final String KEY_VALUE_MENU = "str.rcp.swtex.smenu.accessibility.value_menu";
	private static final String KEY_ACTION_EXECUTE = "str.rcp.swtex.smenu.accessibility.action_execute";
	private static final String KEY_NAME_HASPOPUP = "str.rcp.swtex.smenu.accessibility.name_haspopup";

	// CSS support fields
	private StyledMenuSkin styledSkin = new StyledMenuSkin(getDisplay());
	private StyledMenuItemSkin styledMenuItemSkin = new StyledMenuItemSkin(
			getDisplay());
	private Skin activeSkin = styledSkin;
	private Skin activeItemSkin = styledMenuItemSkin;
	/**
	 * Dirty flag for CSS styling.
	 */
	private boolean updateStyle = true;
	/**
	 * Set by onPaint and cleared by each autoscroll step.
	 */
	private boolean paintDone = true;

	/**
	 * Constructs a new instance of this class given the widget that will be the
	 * parent of the menu.
	 * 
	 * @param parent
	 *            a control which will be the parent of the new instance
	 *            (cannot be null)
	 */
	public SMenu(Control parent) {
		// A popup for a control. Its shell belongs to the control's shell and keeps the control's
		// style bits.
		this(parent.getShell(), parent.getStyle() | SWT.POP_UP);
	}

	/**
	 * Constructs a new instance of this class as a sub-menu of the menu
	 * parameter.
	 * 
	 * @param parent
	 *            a menu which will be the parent of the new instance (cannot be
	 *            null)
	 */
	public SMenu(SMenu parent) {
		this(parent.getShell(), parent.getStyle() | SWT.DROP_DOWN);
	}

	/**
	 * Constructs a new instance of this class as a sub-menu of the menu item
	 * parameter.
	 * 
	 * @param parentMenuItem
	 *            a SMenuItem which will be the parent of the new instance
	 *            (cannot be null)
	 */
	public SMenu(SMenuItem parentMenuItem) {
		this(parentMenuItem.getParent().getShell(), parentMenuItem.getParent()
				.getStyle()
				| SWT.POP_UP);
		this.parentMenuItem = parentMenuItem;
		parentMenuItem.setMenu(this);

		// The menu id is the nesting depth: root "0", its submenus "1", their submenus "2".
		// parseInt throws NumberFormatException if the parent's id was set through setId to a
		// non-number.
		int parentNum = Integer.parseInt(this.parentMenuItem.getParent()
				.getId());
		parentNum += 1;
		this.id = String.valueOf(parentNum);

		if (this.parentMenuItem != null) {
			SMenu sparentMenu = this.parentMenuItem.getParent();
			// Show flags are copied at creation. createItem copies them again when the first item
			// arrives.
			bShowImage = sparentMenu.getShowImage();
			bShowLabel = sparentMenu.getShowLabel();
			bShowAccel = sparentMenu.getShowAccelerator();
			bShowHotkey = sparentMenu.getShowHotkey();
		}
	}

	private static Shell createParent(Composite parent) {
		int style = SWT.NONE;
		// Each menu gets its own borderless tool shell; carbon leaves out ON_TOP. The parent's
		// style bits pass on, such as RIGHT_TO_LEFT, which the mirroring checks read from the
		// shell's style.
		int currentStyle = parent == null ? SWT.NONE : parent.getStyle();

		if (SWT.getPlatform().equalsIgnoreCase("carbon")) {
			style = currentStyle | SWT.NO_TRIM | SWT.TOOL | SWT.NO_BACKGROUND;
		} else {
			style = currentStyle | SWT.NO_TRIM | SWT.TOOL | SWT.NO_BACKGROUND | SWT.ON_TOP;
		}

		// A Shell parent owns the menu shell directly, and any other composite lends its shell.
		// With no parent the shell is top-level on the current display, or on the default display
		// off the UI thread.
		if (parent instanceof Shell)
			return new Shell((Shell) parent, style);
		else if (parent == null) {
			Display display = Display.getCurrent();
			if (display == null)
				display = Display.getDefault();
			return new Shell(display, style);
		} else
			return new Shell(parent.getShell(), style);
	}

	/**
	 * Constructs a new instance of this class given its parent (which must be a
	 * <code>Composite</code>) and a style value describing its behavior and
	 * appearance.
	 * 
	 * @param parent
	 *            the composite whose shell owns the new menu shell
	 * @param style
	 *            the style of control to construct
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the parent</li>
	 *                </ul>
	 * 
	 */
	public SMenu(Composite parent, int style) {
		// DOUBLE_BUFFERED is always added.
		super(createParent(parent), style | SWT.DOUBLE_BUFFERED);
		this.parent = parent;
		this.id = String.valueOf(ROOT_MENU_ID);
		// The vertical FillLayout makes the menu canvas fill its shell.
		FillLayout layout = new FillLayout();
		layout.type = SWT.VERTICAL;
		getShell().setLayout(layout);
		initAccessible();

		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Dispose:
					onDispose();
					break;
				case SWT.Paint:
					onPaint(e);
					break;
				case SWT.MouseUp:
					onMouseUp(e);
					break;
				case SWT.MouseDown:
					onMouseDown(e);
					break;
				case SWT.MouseMove:
					onMouseMove(e);
					break;
				case SWT.FocusIn:
					onFocus(e);
					break;
				case SWT.FocusOut:
					onFocus(e);
					break;
				case SWT.MouseExit:
					onMouseExit(e);
					break;
				case SWT.MouseHover:
					onMouseHover(e);
					break;
				case SWT.MouseDoubleClick:
					onMouseDoubleClick(e);
					break;
				case SWT.Traverse:
					onTraverse(e);
					break;
				case SWT.KeyDown:
					onKeyDown(e);
					break;
				case SWT.Resize:
					onResize(e);
					break;
				case SWT.Activate:
					onActivate(e);
					break;
				case SWT.Deactivate:
					onDeactivate();
					break;
				case SWT.Settings:
					onSettings();
					break;
				}
			}
		};

		// One listener serves every event. FocusIn and FocusOut both reach onFocus.
		int[] events = new int[] { SWT.Dispose, SWT.Paint, SWT.FocusIn,
				SWT.FocusOut, SWT.MouseExit, SWT.MouseDoubleClick,
				SWT.MouseHover, SWT.MouseDown, SWT.MouseUp, SWT.MouseMove,
				SWT.Resize, SWT.Traverse, SWT.KeyDown, SWT.Activate,
				SWT.Deactivate, SWT.Settings };
		for (int i = 0; i < events.length; i++)
			addListener(events[i], listener);

		// init tool tip shell
		Display display = getDisplay();
		// The tooltip is a separate ON_TOP shell owned by the menu's shell. On gtk it gets two
		// columns and a 4 px margin.
		tipShell = new Shell(getShell(), SWT.ON_TOP);
		GridLayout gridLayout = new GridLayout();
		if (SWT.getPlatform().equalsIgnoreCase("gtk")) {
			gridLayout.numColumns = 2;
			gridLayout.marginHeight = 4;
		} else {
			gridLayout.numColumns = 1;
			gridLayout.marginHeight = 2;
		}
		gridLayout.marginWidth = 2;
		tipShell.setLayout(gridLayout);
		tipShell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		tipLabelText = new Label(tipShell, SWT.NONE);
		tipLabelText.setForeground(display
				.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		tipLabelText.setBackground(display
				.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		tipLabelText.setLayoutData(new GridData(260));
		// Child controls such as the scrollers inherit the menu background.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	public void setData(String key, Object value) {
		super.setData(key, value);
		// A changed CSS class or id marks styling as dirty, so the next updateStyle styles the
		// menu again.
		if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) {
			updateStyle = true;
		}
	}

	void initAccessible() {
		Accessible accessible = getAccessible();

		accessible.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				String name = null;
				int id = e.childID;
				if (id >= 0 && id < items.length) {

					if ((items[id].getStyle() & SWT.SEPARATOR) == 0) {
						name = items[id].getText();
						/* Strip mnemonic */
						int index = name.indexOf('&');
						if (index >= 0 && index < name.length() - 1) {
							if (index == 0) {
								name = name.substring(1);
							} else {
								name = name.substring(0, index)
										+ name.substring(index + 1);
							}
						}
						// The accelerator follows the name after a tab.
						String accel = items[id].getAcceleratorText();
						if (accel != null && accel.compareTo("") != 0) {
							name += '\t';
							name += accel;
						}

						if ((items[id].getStyle() & SWT.CASCADE) != 0) {
							// Cascade menu
							ResourceBundle bundle = ResourceBundle
									.getBundle(SWTEX_RESOURCE_BUNDLE);
							// A missing key throws MissingResourceException here; only getValue
							// falls back to "".
							String pattern = bundle.getString(KEY_NAME_HASPOPUP);
							Object[] arguments = { name };
							name = MessageFormat.format(pattern, arguments);
						}
					}
				}
				e.result = name;
			}

			public void getKeyboardShortcut(AccessibleEvent e) {
				/*
				 * IAccessible specifies that kbd shortcuts should use the
				 * defined mnemonic, like File|Exit, or, if none then an
				 * accelerator enclosed parens, like (Ctrl-S)
				 */
				String shortcut = ""; //$NON-NLS-1$
				int id = e.childID;
				if (id >= 0 && id < items.length) {
					String text = items[id].getText();
					if (text != null) {
						char mnemonic = '\0';
						int index = text.indexOf('&');
						// The mnemonic character wins. The accelerator text is used only when
						// there is no mnemonic.
						if (index >= 0 && index < text.length() - 1) {
							mnemonic = text.charAt(index + 1);
							shortcut = String.valueOf(mnemonic);

						} else {
							String accel = items[id].getAcceleratorText();
							if (accel != null) {
								shortcut = accel;
							}
						}
					}
				}
				e.result = shortcut;
			}

			public void getHelp(AccessibleEvent e) {
				String help = null;
				int id = e.childID;
				if (id == ACC.CHILDID_SELF) {
					help = getToolTipText();
				} else {
					if (id >= 0 && id < items.length) {
						help = items[id].getToolTipText();
					}
				}
				e.result = help;
			}
		});

		accessible.addAccessibleControlListener(new AccessibleControlAdapter() {

			public void getChildAtPoint(AccessibleControlEvent e) {
				Point pt = toControl(new Point(e.x, e.y));
				int childID = ACC.CHILDID_NONE;
				for (int i = 0; i < items.length; i++) {
					Rectangle bounds = items[i].getBounds();
					if (bounds.contains(pt)) {
						childID = i;
						break;
					}
				}
				if (childID == ACC.CHILDID_NONE) {
					Rectangle bounds = SMenu.this.getBounds();
					bounds.height -= SMenu.this.getClientArea().height;
					if (bounds.contains(pt)) {
						childID = ACC.CHILDID_SELF;
					}
				}
				e.childID = childID;
			}

			public void getLocation(AccessibleControlEvent e) {
				Rectangle rect = null;
				int id = e.childID;
				if (id == ACC.CHILDID_SELF) {
					rect = SMenu.this.getBounds();
				}
				if (id >= 0 && id < items.length) {
					rect = items[id].getBounds();
				}
				if (rect != null) {
					Point pt = toDisplay(new Point(rect.x, rect.y));
					e.x = pt.x;
					e.y = pt.y;
					e.width = rect.width;
					e.height = rect.height;
				}
			}

			public void getChildCount(AccessibleControlEvent e) {
				e.detail = 0;
				int id = e.childID;
				if (id >= 0 && id < items.length) {
					// A cascade item reports one child, its submenu.
					if ((items[id].getStyle() & SWT.CASCADE) != 0) {
						e.detail = 1;
					}
				}
			}

			public void getDefaultAction(AccessibleControlEvent e) {
				String action = null;
				int id = e.childID;
				if (id >= 0 && id < items.length) {
					if ((items[id].getStyle() & SWT.SEPARATOR) == 0) {
						if ((items[id].getStyle() & SWT.CASCADE) != 0) {
							// Cascade
							if (items[id].menu != null
									&& items[id].menu.isVisible()) {
								action = SWT.getMessage("SWT_Close"); //$NON-NLS-1$
							} else {
								action = SWT.getMessage("SWT_Open"); //$NON-NLS-1$
							}
						} else {
							if (items[id].getEnabled()) {
								ResourceBundle bundle = ResourceBundle
										.getBundle(SWTEX_RESOURCE_BUNDLE);
								action = bundle.getString(KEY_ACTION_EXECUTE);
							}
						}
					}
				}
				e.result = action;
			}

			public void getFocus(AccessibleControlEvent e) {
				int childID = ACC.CHILDID_NONE;
				if (isFocusControl()) {
					if (selectionIndex == -1) {
						childID = ACC.CHILDID_SELF;
					} else {
						childID = selectionIndex;
					}
				}
				e.childID = childID;
			}

			public void getRole(AccessibleControlEvent e) {
				int role = 0;
				int id = e.childID;
				if (id == ACC.CHILDID_SELF) {
					role = ACC.ROLE_MENU;
				} else if (id >= 0 && id < items.length) {
					if ((items[id].getStyle() & SWT.SEPARATOR) != 0) {
						role = ACC.ROLE_SEPARATOR;
					} else {
						role = ACC.ROLE_MENUITEM;
					}
				}
				e.detail = role;
			}

			public void getSelection(AccessibleControlEvent e) {
				int selectionIdx = getSelectionIndex();
				if (selectionIdx == -1) {
					selectionIdx = ACC.CHILDID_NONE;
				}
				e.childID = selectionIdx;
			}

			public void getState(AccessibleControlEvent e) {
				int state = ACC.STATE_NORMAL;
				int id = e.childID;
				if (id == ACC.CHILDID_SELF) {
					state = ACC.STATE_NORMAL;
				} else if (id >= 0 && id < items.length) {
					if (selectionIndex == id) {
						// The selected item is reported as both hot-tracked and focused.
						state |= ACC.STATE_HOTTRACKED | ACC.STATE_FOCUSED;
					}
					/*
					 * Check, push and radio items report whether they can be
					 * selected; checked check items report CHECKED.
					 */
					if ((((items[id].getStyle() & SWT.CHECK) != 0)
							|| ((items[id].getStyle() & SWT.PUSH) != 0) || (items[id]
								.getStyle() & SWT.RADIO) != 0)) {

						if (items[id].getEnabled()) {
							state |= ACC.STATE_SELECTABLE;
						} else {
							state |= ACC.STATE_DISABLED;
						}
						if ((items[id].getStyle() & SWT.CHECK) != 0
								&& items[id].getSelection()) {
							state |= ACC.STATE_CHECKED;
						}
					}
				}
				e.detail = state;
			}

			public void getChildren(AccessibleControlEvent e) {
				int length = getItemCount();
				Object[] children = new Object[length];
				for (int i = 0; i < length; i++) {
					children[i] = new Integer(i);
				}
				e.children = children;
			}

			public void getValue(AccessibleControlEvent e) {
				String value = null;
				if (e.childID == ACC.CHILDID_SELF) {
					try {
						ResourceBundle bundle = ResourceBundle
								.getBundle(SWTEX_RESOURCE_BUNDLE);
						value = bundle.getString(KEY_VALUE_MENU);
					} catch (MissingResourceException ex) {
						value = "";
					}
				}
				e.result = value;
			}
		});

		// Keeps accessible focus on the selected item, or on the menu itself when nothing is
		// selected.
		addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (isFocusControl()) {
					if (selectionIndex == -1) {
						accessible.setFocus(ACC.CHILDID_SELF);
					} else {
						accessible.setFocus(selectionIndex);
					}
				}
			}
		});

		addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				if (selectionIndex == -1) {
					accessible.setFocus(ACC.CHILDID_SELF);
				} else {
					accessible.setFocus(selectionIndex);
				}
			}
		});

	}

	/**
	 * Adds the listener to receive Help events for the widget.
	 * <code>helpRequested</code> is called when F1 is pressed.
	 * 
	 * @param listener
	 *            the listener which should be notified
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * 
	 * @see HelpListener
	 * @see #removeHelpListener
	 */
	public void addHelpListener(HelpListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		addListener(SWT.Help, new TypedListener(listener));
	}

	/**
	 * A customized version of the runtime <code>addListener()</code>
	 * method.
	 * 
	 * @param listener
	 *            <code>MenuListener</code> which will receives the method
	 *            calls.
	 * 
	 * 
	 */
	public void addMenuListener(MenuListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);

		// One shared Listener forwards both Show and Hide to every MenuListener. It is registered
		// once and removed when the list empties.
		if (_menuListener == null) {

			_menuListener = new Listener() {
				public void handleEvent(Event event) {

					// A disposed scroller sets menuListeners to null; events after that are
					// dropped.
					if (menuListeners == null)
						return;
					if (menuListeners.size() < 1)
						return;

					MenuEvent newEvent = new MenuEvent(event);

					for (Iterator iter = menuListeners.iterator(); iter
							.hasNext();) {
						MenuListener listener = (MenuListener) iter.next();

						if (listener == null)
							continue;
						if (event.type == SWT.Show)
							listener.menuShown(newEvent);
						else if (event.type == SWT.Hide)
							listener.menuHidden(newEvent);
					}
				}
			};
			// make sure that if either is called, we always have both
			addListener(SWT.Show, _menuListener);
			addListener(SWT.Hide, _menuListener);
		}
		// Duplicates are allowed, and each copy is called.
		menuListeners.add(listener);
	}

	/**
	 * A customized version of the runtime <code>removeListener()</code>
	 * method.
	 * 
	 * @param listener
	 *            <code>MenuListener</code> which will receives the method
	 *            calls.
	 * 
	 * 
	 */
	public void removeMenuListener(MenuListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);

		if (menuListeners.size() == 0)
			return;

		// remove all instances
		while (menuListeners.contains(listener)) {
			int index = menuListeners.indexOf(listener);
			menuListeners.remove(index);
		}

		// if the array is now empty, remove the listener
		if (menuListeners.size() == 0) {
			removeListener(SWT.Show, _menuListener);
			removeListener(SWT.Hide, _menuListener);
			_menuListener = null;
		}
	}

	/**
	 * The rectangle in which the drop cue should be drawn.
	 * 
	 * @param r
	 *            The drop cue's rectangle
	 */
	public void setDropCueBounds(Rectangle r) {
		dropCueRect = r;
	}

	/**
	 * Lets client set if the scrollers should draw a drop cue
	 * 
	 * 
	 * @param scroller
	 *            scroller to be set
	 * @param show
	 *            boolean to turn off/on the drawing of a drop cue
	 */
	public void setScrollerDrawDropCue(int scroller, boolean show) {
		// Any value other than SCROLLER_ARROW_UP targets the down scroller. Nothing happens before
		// that scroller exists.
		if (scroller == SMenuScroller.SCROLLER_ARROW_UP) {
			if (scrollUpControl != null)
				((SMenuScroller) scrollUpControl).setDragOver(show);
		} else {
			if (scrollDownControl != null)
				((SMenuScroller) scrollDownControl).setDragOver(show);
		}
	}

	void createItem(SMenuItem item, int index) {
		// index may equal the item count, which appends the item.
		if (!(0 <= index && index <= this.getItemCount())) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}

		// The first item added to a submenu copies the parent's show flags again. The parent's
		// getShowImage returns false while the parent has no items, so the copy made in the
		// constructor can be out of date.
		if (items.length == 0 && parentMenuItem != null) {
			SMenu sparentMenu = parentMenuItem.getParent();
			bShowImage = sparentMenu.getShowImage();
			bShowLabel = sparentMenu.getShowLabel();
			bShowAccel = sparentMenu.getShowAccelerator();
			bShowHotkey = sparentMenu.getShowHotkey();
		}

		SMenuItem[] newItems = new SMenuItem[this.items.length + 1];
		System.arraycopy(this.items, 0, newItems, 0, index);
		newItems[index] = item;
		System.arraycopy(this.items, index, newItems, index + 1,
				this.items.length - index);
		this.items = newItems;
		item.parent = this;
		// Indices at or after the insert point move up by one; -1 stays -1. Example: selection 2
		// with an insert at 1 becomes 3.
		if (selectionIndex >= index)
			selectionIndex++;
		if (firstDisplayedIndex >= index)
			firstDisplayedIndex++;
		if (lastDisplayedIndex >= index)
			lastDisplayedIndex++;
		if (draggedIndex >= index)
			draggedIndex++;
		if (dragOverIndex >= index)
			dragOverIndex++;
		// refresh all index
		for (int i = 0; i < items.length; i++) {
			items[i].setIndex(i);
		}
	}

	void destroyItem(SMenuItem item) {
		// Set by onDispose, so items disposed in its loop leave the array alone while it is
		// iterated.
		if (inDispose)
			return;

		// get index
		int index = indexOf(item);
		if (index == -1)
			return;

		// Indices after the removed item move down. An index on the removed item moves to the one
		// before it, or stays 0. Example: removing 3 with selection 3 gives 2; removing 0 with
		// selection 0 keeps 0.
		if (this.items.length != 1) {
			SMenuItem[] newItems = new SMenuItem[this.items.length - 1];
			System.arraycopy(this.items, 0, newItems, 0, index);
			System.arraycopy(this.items, index + 1, newItems, index,
					this.items.length - index - 1);
			this.items = newItems;
			if (selectionIndex >= index)
				selectionIndex = Math.max(0, --selectionIndex);
			// The pointer's item is always forgotten; the next mouse move sets it again.
			currentSelection = -1;
			if (firstDisplayedIndex >= index)
				firstDisplayedIndex = Math.max(0, --firstDisplayedIndex);
			if (lastDisplayedIndex >= index)
				lastDisplayedIndex = Math.max(0, --lastDisplayedIndex);
			if (draggedIndex >= index)
				draggedIndex = Math.max(0, --draggedIndex);
			if (dragOverIndex >= index)
				dragOverIndex = Math.max(0, --dragOverIndex);
			for (int i = 0; i < items.length; i++) {
				items[i].setIndex(i);
			}
		} else {
			// Removing the last item puts every index back to -1.
			this.items = new SMenuItem[0];
			selectionIndex = -1;
			currentSelection = -1;
			firstDisplayedIndex = -1;
			lastDisplayedIndex = -1;
			draggedIndex = -1;
			dragOverIndex = -1;
		}
	}

	void onDispose() {
		inDispose = true;
		Event event = new Event();
		event.widget = this;
		event.x = x;
		event.y = y;
		// Hide goes out first, while the scrollers, skins and items still exist.
		notifyListeners(SWT.Hide, event);

		if (tipShell != null && !tipShell.isDisposed()) {
			tipShell.dispose();
			tipShell = null;
		}

		if (scrollUpControl != null) {
			scrollUpControl.dispose();
			scrollUpControl = null;
		}

		if (scrollDownControl != null) {
			scrollDownControl.dispose();
			scrollDownControl = null;
		}

		styledSkin.dispose();
		styledMenuItemSkin.dispose();

		if (backgroundImage != null && !backgroundImage.isDisposed()) {
			backgroundImage.dispose();
			backgroundImage = null;
		}

		for (int i = 0, length = items.length; i < length; i++) {
			if (items[i] != null)
				items[i].dispose();
		}
		parent = null;
		parentMenuItem = null;
		final Shell shell = getShell();
		if (shell != null) {
			// setSize gave the shell this region.
			Region region = shell.getRegion();
			if (region != null)
				region.dispose();
			// The shell is disposed later from the event loop, after this Dispose event returns.
			// The isDisposed check covers a shell that is gone by then.
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!shell.isDisposed())
						shell.dispose();
				}
			});
		}
	}

	void onMouseExit(Event event) {
		try {
			for (int i = 0; i < items.length; i++) {
				// On exit every item except the pointer's last one goes back to normal and loses
				// its open submenu. That item keeps its highlight and its submenu is opened.
				if (i != currentSelection) {
					SMenuItem item = items[i];
					SMenu menu = item.menu;
					if (menu != null && menu.isVisible())
						menu.setVisible(false);

					item.setState(SWT.NORMAL);
					Rectangle rect = item.getBounds();
					redraw(rect.x, rect.y, rect.width, rect.height, false);
				}
			}

			final SMenuItem item = items[currentSelection];
			if ((item.getStyle() & SWT.CASCADE) != 0) {
				// If the menu is visible then just return.  Otherwise,
				// show it.
				SMenu menu = item.menu;
				if (menu != null && !menu.isVisible()) {
					showSubMenu(item, false);
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	void onMouseDoubleClick(Event event) {
		onMouseUp(event);
	}

	void onMouseHover(Event event) {
		// An empty menu switches to the hover look on any mouse event.
		if (items == null || items.length == 0) {
			isHoverMenu = true;
			redraw();
			return;
		}

		hideToolTip();
		Point pt = new Point(event.x, event.y);
		if (contains(pt)) {
			try {
				SMenuItem item = getItem(pt);
				// show the tooltips when hover
				if (item == null)
					return;
				// Hover opens the submenu or tooltip only for the item onMouseMove already
				// selected.
				if (selectionIndex == item.getIndex()) {
					onMouseHandleCascadeItem(item);
					getAccessible().setFocus(selectionIndex);
				}
			} catch (Exception ex) {
			}
		}
	}

	void onMouseDown(Event event) {
		if (items == null || items.length == 0) {
			isHoverMenu = true;
			redraw();
			return;
		}

		hideToolTip();
		// Only a plain left press counts. Arm goes only to enabled items with no submenu, and
		// items holding a control keep the selection unchanged.
		if ((event.button != 1) || ((event.stateMask & SWT.BUTTON2) != 0)
				|| ((event.stateMask & SWT.BUTTON3) != 0))
			return;
		Point pt = new Point(event.x, event.y);
		if (contains(pt)) {
			try {
				final Event e = new Event();
				e.item = getItem(pt);
				if (e.item == null || !(e.item instanceof SMenuItem))
					return;
				// the mouse is insides the button's rectangle.
				SMenuItem item = (SMenuItem) e.item;
				if (item.getControl() == null) {
					selectionIndex = item.getIndex();
					if (item.menu == null) {
						if (item.getEnabled()) {
							e.item.notifyListeners(SWT.Arm, e);
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	void onMouseUp(Event event) {
		if (items == null || items.length == 0) {
			isHoverMenu = true;
			redraw();
			return;
		}

		Point pt = new Point(event.x, event.y);
		if (contains(pt)) {
			final SMenuItem item = getItem(pt);
			if (item == null || item.getControl() != null) {
				// do nothing
			} else if (item.menu != null) {
				onMouseHandleCascadeItem(item);
			} else {
				// Do not fire selection event if the item is disabled
				if (!item.getEnabled())
					return;
				// The selection changes for any button, but Selection fires only for button 1.
				this.setSelection(item.getIndex());
				SMenu parentMenu = getRootMenu(item.getParent());

				if (event.button == 1) {
					try {
						// hide all menus before firing the selection
						parentMenu.setVisible(false);
						final Event e = new Event();
						e.item = item;
						if (e.item != null)
							e.item.notifyListeners(SWT.Selection, e);

					} catch (Exception ex) {
					}
				}
			}
		}
	}

	void onMouseMove(Event event) {
		if (items == null || items.length == 0) {
			isHoverMenu = true;
			redraw();
			return;
		}

		Point pt = new Point(event.x, event.y);
		try {
			if (contains(pt)) {
				SMenuItem item = getItem(pt);
				if (item == null) {
					selectionIndex = -1;
					return;
				}
				currentSelection = item.getIndex();
				// Nothing changes while the pointer stays on the selected item, which avoids
				// repeated redraws.
				if (currentSelection == selectionIndex)
					return;
				// Moving to another item closes the submenus of all the others.
				for (int i = 0; i < items.length; i++) {
					if (i != currentSelection) {
						SMenu menu = items[i].menu;
						if (menu != null && menu.isVisible())
							menu.setVisible(false);
					}

				}
				if (selectionIndex >= 0 && selectionIndex < items.length) {
					hideToolTip();
					SMenuItem lastItem = items[selectionIndex];
					lastItem.setState(SWT.NORMAL);
					Rectangle rect = lastItem.getBounds();
					redraw(rect.x, rect.y, rect.width, rect.height, false);
				}

				if (item.getControl() != null) {
					item.getControl().setFocus();
					selectionIndex = currentSelection;
					return;
				}

				// 8 is the hover state of an item
				item.setState(8);
				selectionIndex = currentSelection;
				Rectangle rect = item.getBounds();
				redraw(rect.x, rect.y, rect.width, rect.height, false);
			}
		} catch (Exception ex) {
		}
	}

	void onTraverse(Event event) {
		switch (event.character) {
		// Return activates the selected item. A cascade opens its submenu with the first item
		// selected. An enabled leaf closes the tree and then fires Selection.
		case SWT.CR:
			SMenu parentMenu = getRootMenu(this);
			if (selectionIndex < 0 || selectionIndex >= items.length)
				break;
			try {
				SMenuItem item = items[selectionIndex];
				if (item.getControl() != null)
					break; // can't enter the handled item
				if ((item.getStyle() & SWT.CASCADE) != 0) {
					showSubMenu(item, true);
				} else
					if (item.getEnabled()) {
						Event e = new Event();
						e.item = item;
						parentMenu.setVisible(false);
						item.notifyListeners(SWT.Selection, e);
					}
			} catch (Exception ex) {
			}
		}
	}

	void onKeyDown(Event event) {
		boolean isMirrored = (this.getStyle() & (SWT.RIGHT_TO_LEFT | SWT.MIRRORED)) != 0;
		boolean doKeyFire = false;

		// SET THE FLAGS FOR SHIFT, ALT, CTRL, ETC.
		boolean shift = (event.stateMask & SWT.SHIFT) != 0;
		boolean ctrl = (event.stateMask & SWT.CTRL) != 0;
		boolean alt = (event.stateMask & SWT.ALT) != 0;

		// Navigation keys act only without Shift, Ctrl or Alt. With a modifier only accelerators
		// are looked up, in the else branch.
		if (!shift && !ctrl && !alt) {
			switch (event.keyCode) {

			case SWT.ESC:
				event.doit = false;
				setVisible(false);
				break;
			case SWT.ARROW_UP:
				if (this.getItemCount() > 0) {
					if ((selectionIndex < 0)
							|| (selectionIndex > items.length - 1)) {
						// With no valid selection, up starts at the last item without skipping
						// separators.
						this.currentSelection = this.getItemCount() - 1;
					} else {
						SMenuItem lastItem = items[selectionIndex];
						if (lastItem.menu != null && lastItem.menu.isVisible())
							lastItem.menu.setVisible(false);
						lastItem.setState(SWT.NORMAL);
						Rectangle r = lastItem.getBounds();
						redraw(r.x, r.y, r.width, r.height, false);
						this.currentSelection = this.selectionIndex;
						// move up, wrapping around and skipping separators
						do {
							if (--currentSelection < 0)
								currentSelection = this.getItemCount() - 1;
						} while (items[currentSelection].getStyle() == SWT.SEPARATOR);
					}
					// An item with an embedded control takes focus instead of the hover state.
					// Scrolling, the tooltip and accessible focus are skipped for it.
					if (items[currentSelection].getControl() != null) {
						items[currentSelection].getControl().setFocus();
						selectionIndex = currentSelection;
						return;
					}

					items[currentSelection].setState(8);
					selectionIndex = currentSelection;
					Rectangle r = items[currentSelection].getBounds();
					// Global items are always visible, so they are only redrawn. A normal item
					// whose top-left corner lies outside the display area is scrolled into view.
					if (items[currentSelection].isGlobalItem())
						redraw(r.x, r.y, r.width, r.height, false);
					else if (!getNormalItemsDisplayRect().contains(r.x, r.y))
						doScrollToItem(currentSelection);
					else
						redraw(r.x, r.y, r.width, r.height, false);
					getAccessible().setFocus(currentSelection);
					showToolTip(items[currentSelection]);
				}
				break;
			case SWT.ARROW_DOWN:
				if (this.getItemCount() > 0) {
					if (selectionIndex < 0 || selectionIndex > items.length - 1) {
						this.currentSelection = 0;
					} else {
						SMenuItem lastItem = items[selectionIndex];
						if (lastItem.menu != null && lastItem.menu.isVisible())
							lastItem.menu.setVisible(false);
						lastItem.setState(SWT.NORMAL);
						Rectangle r = lastItem.getBounds();
						redraw(r.x, r.y, r.width, r.height, false);
						this.currentSelection = this.selectionIndex;
						// move down, wrapping around and skipping separators
						do {
							if (++currentSelection == this.getItemCount())
								currentSelection = 0;
						} while (items[currentSelection].getStyle() == SWT.SEPARATOR);

					}
					if (items[currentSelection].getControl() != null) {
						items[currentSelection].getControl().setFocus();
						selectionIndex = currentSelection;
						return;
					}

					items[currentSelection].setState(8);

					selectionIndex = currentSelection;
					Rectangle r = items[currentSelection].getBounds();
					// Down checks the item's bottom pixel row, so an item cut off at the bottom
					// scrolls.
					if (items[currentSelection].isGlobalItem())
						redraw(r.x, r.y, r.width, r.height, false);
					else if (!getNormalItemsDisplayRect().contains(r.x,
							r.y + r.height - 1))
						doScrollToItem(currentSelection);
					else
						redraw(r.x, r.y, r.width, r.height, false);
					getAccessible().setFocus(currentSelection);
					showToolTip(items[currentSelection]);
				}
				break;
			case SWT.ARROW_LEFT:
				// When the right to left is switched, the Right and Left arrow
				// keys
				// have their functions switched.
				if (isMirrored) {
					if (selectionIndex >= 0 && selectionIndex < items.length)
						showSubMenu(items[selectionIndex], true);
				} else {
					// Left closes only a submenu; a root menu stays open.
					if (parentMenuItem != null)
						setVisible(false);
				}
				break;

			case SWT.ARROW_RIGHT:
				// When the right to left is switched, the Right and Left arrow
				// keys
				// have their functions switched.
				if (isMirrored) {
					if (parentMenuItem != null)
						setVisible(false);
				} else {
					if (selectionIndex >= 0 && selectionIndex < items.length)
						showSubMenu(items[selectionIndex], true);
				}
				break;

			case SWT.PAGE_UP:
				if (this.getItemCount() > 0) {

					// From item 0, or with no selection, page up goes straight to item 0.
					if ((selectionIndex > 0)
							&& (selectionIndex < items.length)) {
						SMenuItem lastItem = items[selectionIndex];
						// we want to hide any submenu that is currently
						// showing
						if (lastItem.menu != null && lastItem.menu.isVisible())
							lastItem.menu.setVisible(false);

						lastItem.setState(SWT.NORMAL);
						Rectangle u = lastItem.getBounds();
						redraw(u.x, u.y, u.width, u.height, false);

						currentSelection = selectionIndex;

						// move up by at most one visible page of items
						int currentHeight = items[currentSelection].height;
						int displayHeight = getNormalItemsDisplayRect().height;
						while (currentSelection > 0) {
							if (currentHeight
									+ items[currentSelection - 1].height <= displayHeight) {
								currentSelection--;
								currentHeight += items[currentSelection].height;
							} else
								break;
						}
						

						// Then steps up past separators. If only separators lie above, it ends at
						// item 0.
						do {
							if (items[currentSelection].getStyle() != SWT.SEPARATOR)
								break;
						} while (--currentSelection >= 0);

						if (currentSelection < 0) {
							currentSelection = 0;
						}
					} else {
						currentSelection = 0;
					}

					Rectangle r = items[currentSelection].getBounds();
					if (items[currentSelection].isGlobalItem()) {
						// A page up that lands in the fixed top part also scrolls the normal items
						// back to their start when the old selection was below topGlobalItemsCount
						// + 1.
						if(selectionIndex>topGlobalItemsCount+1)
							doScrollToItem(topGlobalItemsCount + 1);						
						redraw(r.x, r.y, r.width, r.height, false);
					} else {
						if (!getNormalItemsDisplayRect().contains(r.x, r.y))
							doScrollToItem(currentSelection);
						else
							redraw(r.x, r.y, r.width, r.height, false);
					}

					if (items[currentSelection].getControl() != null) {
						items[currentSelection].getControl().setFocus();
						selectionIndex = currentSelection;
						return;
					}

					items[currentSelection].setState(8);
					selectionIndex = currentSelection;
					getAccessible().setFocus(currentSelection);
					showToolTip(items[currentSelection]);
				}
				break;
			case SWT.PAGE_DOWN:
				if (this.getItemCount() > 0) {

					// With no selection, page down goes to the last item.
					if ((selectionIndex >= 0)
							&& (selectionIndex < items.length)) {
						SMenuItem lastItem = items[selectionIndex];
						// we want to hide any submenu that is currently
						// showing
						if (lastItem.menu != null && lastItem.menu.isVisible())
							lastItem.menu.setVisible(false);

						lastItem.setState(SWT.NORMAL);
						Rectangle u = lastItem.getBounds();
						redraw(u.x, u.y, u.width, u.height, false);

						currentSelection = selectionIndex;

						// Only items after topGlobalItemsCount add to the page height. Example: 20
						// px items and a 100 px display move 5 items.
						int maxHeight = 0;
						int displayHeight = getNormalItemsDisplayRect().height;
						int lastIdx = items.length - 1;

						while ((currentSelection < lastIdx)
								&& (maxHeight + items[currentSelection + 1].height <= displayHeight)) {
							currentSelection++;
							// only count the scroller items
							if (currentSelection > topGlobalItemsCount)
								maxHeight += items[currentSelection].height;
						}

						// Then steps forward past separators, clamped to the last item.
						do {
							if (items[currentSelection].getStyle() != SWT.SEPARATOR)
								break;
						} while (++currentSelection < this.getItemCount());

						if (currentSelection == this.getItemCount()) {
							currentSelection = this.getItemCount() - 1;
						}
					} else {
						currentSelection = this.getItemCount() - 1;
					}

					if (items[currentSelection].getControl() != null) {
						items[currentSelection].getControl().setFocus();
						selectionIndex = currentSelection;
						return;
					}

					items[currentSelection].setState(8);
					selectionIndex = currentSelection;

					Rectangle r = items[currentSelection].getBounds();
					if (!getNormalItemsDisplayRect().contains(r.x,
							r.y + r.height - 1)) {
						doScrollToItem(currentSelection);
					} else {
						redraw(r.x, r.y, r.width, r.height, false);
					}
					getAccessible().setFocus(currentSelection);
					showToolTip(items[currentSelection]);
				}
				break;
			case SWT.HOME:
				if (this.topGlobalItemsCount < this.items.length) {
					// With global items the first scrollable item is topGlobalItemsCount + 1,
					// since items[topGlobalItemsCount] sits fixed with them. For example, with 2
					// global items HOME selects item 3.
					int scrollTo = (this.topGlobalItemsCount == 0 ? 0
							: Math.min(this.topGlobalItemsCount + 1, this.items.length - 1));
					doScrollToItem(scrollTo);
					setSelection(scrollTo);
				}
				break;
			case SWT.END:
				// END acts only when normal items exist.
				if (this.topGlobalItemsCount < this.items.length) {
					doScrollToItem(this.items.length - 1);
					setSelection(this.items.length - 1);
				}
				break;
			default:
				// Accelerators are tried first. Hotkeys are tried only when bShowHotkey is set.
				SMenuItem foundItem = findShortcutKeyItem(event, true);

				if (foundItem == null && bShowHotkey) {
					// With ALT added, only hotkeys whose value includes the ALT bit can match. The
					// change to stateMask stays on the event.
					event.stateMask |= SWT.ALT;
					foundItem = findShortcutKeyItem(event, false);
				}

				if (foundItem != null) {
					// A cascade item is scrolled to (unless it is global), selected and opened
					// with its first item selected. The tree stays open.
					if ((foundItem.getStyle() & SWT.CASCADE) != 0) {
						if (foundItem.isGlobalItem() == false)
							doScrollToItem(foundItem.getIndex());
						setSelection(foundItem.getIndex());
						showSubMenu(foundItem, true);

					} else {
						if (!foundItem.getEnabled()) {
							return;
						}

						final Event e = new Event();
						e.item = foundItem;
						e.widget = this;
						e.time = event.time;
						// The original key event goes along as data for selection listeners.
						e.data = event;

						foundItem.notifyListeners(SWT.Selection, e);
						doKeyFire = true;
					}
				} else {
					// select the next item whose text starts with the typed
					// character
					if (!isMirrored) {
						// Type-ahead matches an item's first character, skipping a leading '&'. It
						// is not used in mirrored menus.
						char keyCode = event.character;
						int[] possibleItemList = new int[0];
						for (int i = 0; i < items.length; i++) {
							String itemText = items[i].getText();
							if (itemText == null || itemText.length() <= 0)
								continue;
							char tempKey = itemText.charAt(0);
							if (tempKey == '&')
								tempKey = itemText.charAt(1);
							if (Character.toUpperCase(keyCode) == Character
									.toUpperCase(tempKey)) {
								int[] newList = new int[possibleItemList.length + 1];
								System.arraycopy(possibleItemList, 0, newList,
										0, possibleItemList.length);
								newList[possibleItemList.length] = i;
								possibleItemList = newList;
							}
						}

						int size = possibleItemList.length;
						if (size > 0) {
							int moveToItem = -1;
							if (size == 1) {
								moveToItem = possibleItemList[0];
							} else {
								for (int i = 0; i < size; i++) {
									// Several matches cycle to the next one after the selection
									// and wrap around. Example: "Open", "&Options", "Print" with
									// selection 0: 'o' selects 1, and pressing it again selects 0.
									if (possibleItemList[i] > selectionIndex) {
										moveToItem = possibleItemList[i];
										break;
									}
								}
								if (moveToItem == -1) {
									moveToItem = possibleItemList[0];
								}
							}

							if (items[moveToItem].isGlobalItem() == false) {
								doScrollToItem(moveToItem);
							}
							setSelection(moveToItem);
						}
					}
				}
				break;
			}
		} else {
			try {
				SMenuItem item = findShortcutKeyItem(event, true);
				if (item == null || !item.getEnabled())
					return;
				final Event e = new Event();
				e.item = item;
				e.widget = this;
				e.time = event.time;
				e.data = event;
				item.notifyListeners(SWT.Selection, e);
				doKeyFire = true;
			} catch (Exception ex) {
			}
		}

		// A key-fired selection closes the whole tree after the listeners run. A mouse release
		// closes it before firing.
		if (doKeyFire) {
			SMenu rootMenu = getRootMenu(this);
			rootMenu.setVisible(false);
		}
	}

	/**
	 * For SWT.Settings event.
	 */
	void onSettings() {
		Display display = getDisplay();
		if (display.getHighContrast()) {
			this.setNative(false);
		}
	}

	private void onMouseHandleCascadeItem(SMenuItem item) {
		for (int i = 0; i < items.length; i++) {
			if (i != currentSelection) {
				SMenu menu = items[i].menu;
				// hide the sub menus of the other items
				if (menu != null && menu.isVisible()) {
					menu.setVisible(false);
				}
			}
		}
		if (item.getControl() != null) {
			item.getControl().setFocus();
			return;
		}
		if ((item.getStyle() & SWT.CASCADE) == 0) {
			showToolTip(item);
			return;
		}

		SMenu menu = item.menu;
		// If the menu is visible then just return.  Otherwise,
		// show it.
		if (menu != null && !menu.isDisposed() && !menu.isVisible())
			showSubMenu(item, false);
	}

	private void showSubMenu(SMenuItem item, boolean doKeyFire) {
		if (item == null)
			return;
		if ((item.getStyle() & SWT.CASCADE) == 0)
			return;
		try {
			// Get the sub menu
			SMenu menu = item.menu;

			// Check if null or if visible, then nothing to do
			if (menu == null || menu.isVisible())
				return;

			// Make sure the parent is present
			SMenu parent = item.getParent();
			if (parent != null) {
				// Compute the top left corner offset
				Point point = new Point(0, 0);
				// The submenu is moved up by the skin size and rect offsets so its first item
				// lines up with the cascading item. x is the item's right edge less 2 px, in
				// display coordinates.
				Skin skin = getSkin();
				if (skin != null) {
					AbstractSkinInfo skinInfo = new SMenuSkinInfo();
					skinInfo.part = 5;
					point.y += skin.getSize(skinInfo).y;
					skinInfo.part = 9;
					point.y += skin.getRect(skinInfo).y;
				}

				Rectangle bounds = item.getBounds();
				point = parent.toDisplay(new Point(bounds.width - 2, bounds.y
						- point.y));
				menu.setLocation(point.x, point.y);
				menu.setVisible(true);
				// Opened from the keyboard, the submenu selects its first item. An empty submenu
				// shows the hover look.
				if (doKeyFire) {
					if (menu.getItemCount() > 0) {
						menu.setSelection(0);
						menu.showToolTip(menu.items[0]);
					} else {
						menu.isHoverMenu = true;
						menu.redraw();
					}
				}
			}
		} catch (Exception ex) {
			// Any failure while placing or showing the submenu becomes ERROR_CANNOT_SET_MENU.
			SWT.error(SWT.ERROR_CANNOT_SET_MENU);// can not let other op go
		}
	}

	void onFocus(Event e) {
	}

	void onActivate(Event event) {
		setFocus();
		SMenu rootMenu = getRootMenu(this);
		// From here on a deactivation counts again; see onDeactivate.
		rootMenu.setData("ignoreDeactivateEvent", Boolean.FALSE);
	}

	/**
	 * Two checks. A deferred one closes the whole tree once the display has no active shell, such
	 * as when focus goes to another application. An immediate one follows flags kept in the root
	 * menu's data.
	 */
	void onDeactivate() {
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Runs after the current event is handled; a menu disposed in the meantime is left
				// alone.
				if (SMenu.this == null || SMenu.this.isDisposed()
						|| getDisplay().getActiveShell() != null)
					return;
				SMenu rootMenu = getRootMenu(SMenu.this);
				rootMenu.setVisible(false);
				return;
			}
		});

		// Check to see if the ignore deactivate flag was reset and if the
		// cursor is not over this menu.
		SMenu rootMenu = getRootMenu(this);

		// A root whose hasMenuManager data is TRUE is never closed by the immediate check; only
		// the deferred one applies to it.
		if (rootMenu.getData("hasMenuManager") != null
				&& rootMenu.getData("hasMenuManager").equals(Boolean.TRUE))
			return;

		// setVisible sets ignoreDeactivateEvent to TRUE around its own shell changes, and
		// onActivate sets it back to FALSE. A deactivation caused by showing or hiding a menu in
		// the tree therefore keeps the tree open. Otherwise the tree closes unless the cursor is
		// over it.
		if (rootMenu.getData("ignoreDeactivateEvent") == null
				|| rootMenu.getData("ignoreDeactivateEvent").equals(
						Boolean.FALSE)) {
			if (rootMenu.isMenuGetFocus() == false)
				rootMenu.setVisible(false);
		}
	}

	private void showToolTip(SMenuItem item) {
		// The same item again leaves its tooltip as it is.
		if (item == null || item == tipItem)
			return;
		if (tipItem != null)
			hideToolTip();

		String itemToolTiptext = item.getToolTipText();
		if (itemToolTiptext == null || itemToolTiptext.length() == 0)
			return;
		tipLabelText.setText(itemToolTiptext);
		tipShell.pack();
		Point location = new Point(0, 0);
		Point size = tipShell.getSize();

		Point cursorLocation = getDisplay().getCursorLocation();
		int style = this.getStyle();
		boolean isMirrored = (style & (SWT.RIGHT_TO_LEFT | SWT.MIRRORED)) != 0;

		Monitor monitor = getMonitor();
		Rectangle monitorRect = monitor.getBounds();

		Rectangle rect = item.getBounds();
		Point ptemp = toDisplay(rect.x, rect.y);
		Rectangle rect1 = null;
		if (!isMirrored)
			rect1 = new Rectangle(ptemp.x, ptemp.y, rect.width, rect.height);
		else
			rect1 = new Rectangle(ptemp.x - rect.width, ptemp.y, rect.width,
					rect.height);
		// With the cursor over the item, the tip goes 23 px below the cursor. It is clamped to the
		// monitor horizontally and flipped above the cursor at the bottom edge.
		if (rect1.contains(cursorLocation)) {
			location = new Point(cursorLocation.x, cursorLocation.y
					+ 21 + 2);
			location.x = Math.max(location.x, monitorRect.x);
			if (location.x + size.x > monitorRect.x + monitorRect.width) {
				location.x = (monitorRect.x + monitorRect.width) - size.x;
			}
			if (location.y + size.y > monitorRect.y + monitorRect.height) {
				location.y = cursorLocation.y - 2 - size.y;
			}
		} else {
			Point toolTipZone = null;
			int newX = 0;

			// Reached from the keyboard, the tip goes below the item, a quarter of the way in.
			// Example: an item at x 100 with width 200 gives x 150; mirrored menus use the
			// three-quarter point less the tip width.
			if (!isMirrored)
				newX = rect1.x + rect1.width / 4;
			else
				newX = rect1.x + (rect1.width * 3) / 4 - size.x;

			toolTipZone = new Point(newX, rect1.y + rect.height);

			toolTipZone.x = Math.max(toolTipZone.x, monitorRect.x);
			if (toolTipZone.x + size.x > monitorRect.x + monitorRect.width) {
				toolTipZone.x = (monitorRect.x + monitorRect.width) - size.x;
			}
			if (toolTipZone.y + size.y > monitorRect.y + monitorRect.height) {
				// At the monitor bottom the tip goes above the item.
				toolTipZone.y = rect1.y - size.y;
			}
			location = toolTipZone;
		}

		tipShell.setLocation(location);
		tipShell.setVisible(true);
		tipItem = item;
	}

	private void hideToolTip() {
		if (tipShell !=null && !tipShell.isDisposed() && tipShell.getVisible())
			tipShell.setVisible(false);
		tipItem = null;
	}

	/**
	 * Selects the item at the given zero-relative index in the receiver's list
	 * and deselects the previously selected item. An index of -1 clears the
	 * selection.
	 * 
	 * @param index
	 *            the index of the item to select
	 */
	void setSelection(int index) {
		if (items == null)
			return;
		// The same index returns early, so a repeated call neither redraws nor moves focus. An
		// index of -1 clears the selection.
		if ((selectionIndex >= 0) && (selectionIndex <= (items.length - 1))) {
			if (index == selectionIndex)
				return;
			SMenuItem lastItem = items[selectionIndex];
			lastItem.setState(SWT.NORMAL);
			Rectangle rect = lastItem.getBounds();
			redraw(rect.x, rect.y, rect.width, rect.height, false);
		}

		this.currentSelection = index;
		this.selectionIndex = index;
		if (currentSelection > -1) {
			SMenuItem item = items[currentSelection];
			item.setState(8);
			Rectangle rect = item.getBounds();
			redraw(rect.x, rect.y, rect.width, rect.height, false);
			// A control item takes keyboard focus; any other item moves accessible focus.
			if (item.getControl() != null) {
				item.getControl().setFocus();
			} else {

				getAccessible().setFocus(currentSelection);
			}
		}
	}

	/**
	 * Sets the id of this menu.
	 * 
	 * @param id
	 *            that want to set to the menu
	 */
	void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the menu's id that is set by setId function,
	 * 
	 * @return id of this menu
	 */
	String getId() {
		return id;
	}

	/**
	 * Returns a rectangle describing the receiver's size and location.
	 * 
	 * @return the receiver's bounding rectangle
	 */
	public Rectangle getBounds() {
		// Returns the menu's own x, y, width and height fields, not the control's bounds. Paint,
		// hit testing and accessibility all use it.
		return getDisplayBounds();
	}

	/**
	 * Returns the first item of the menu.
	 * 
	 * @return the first item or null if the menu has no items
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public SMenuItem getDefaultItem() {
		checkWidget();
		if (items.length > 0)
			return items[0];
		return null;
	}

	Rectangle getDisplayBounds() {
		return new Rectangle(x, y, width, height);
	}

	public boolean getEnabled() {
		checkWidget();
		return true;
	}

	/**
	 * Returns the parent composite of the receiver.
	 * 
	 * 
	 * @return the parent composite
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public Composite getParent() {
		checkWidget();
		return parent;
	}

	/**
	 * Returns the item from which the receiver is cascading.
	 * 
	 * @return the item from which the receiver is cascading.
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public SMenuItem getParentItem() {
		checkWidget();
		return parentMenuItem;
	}

	/**
	 * Returns the receiver's parent, which must be a <code>Menu</code> or null
	 * when the receiver is a root.
	 * 
	 * @return the receiver's parent menu
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public SMenu getParentMenu() {
		checkWidget();
		return parentMenuItem == null ? null : parentMenuItem.parent;
	}

	/**
	 * Returns the receiver's shell. For all controls other than shells, this
	 * simply returns the control's nearest ancestor shell. Shells return
	 * themselves, even if they are children of other shells.
	 * 
	 * @return the receiver's shell
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public Shell getShell() {
		checkWidget();
		return super.getShell();
	}

	public SMenuItem findItemById(String id) {
		checkWidget();
		if (items.length == 0)
			return null;
		for (int i = 0; i < items.length; i++) {
			SMenuItem smenuItem = items[i].findItemById(id);
			if (smenuItem != null)
				return smenuItem;
		}
		return null;
	}

	/**
	 * Returns the item at the given point in the receiver or null if no such
	 * item exists. The point is in the coordinate system of the receiver.
	 * 
	 * @param point
	 *            the point used to locate the item
	 * @return the item at the given point, or null if the point is not in a
	 *         selectable item
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public SMenuItem getItem(Point point) {
		checkWidget();
		if (items.length == 0)
			return null;
		for (int i = 0; i < items.length; i++) {
			SMenuItem item = items[i];
			if (item.getBounds().contains(point)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the item at the given zero-relative index in the receiver.
	 * Throws an exception if the index is out of range.
	 * 
	 * @param index
	 *            the index of the item to return
	 * @return the item at the given index
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public SMenuItem getItem(int index) {
		checkWidget();
		if (!(0 <= index && index < items.length))
			SWT.error(SWT.ERROR_INVALID_RANGE);
		return items[index];
	}

	/**
	 * Searches the receiver's list starting at the first item (index 0) until
	 * an item is found that is equal to the argument, and returns the index of
	 * that item. If no item is found, returns -1.
	 * 
	 * @param item
	 * @return the index of the item
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the tool item is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public int indexOf(SMenuItem item) {
		checkWidget();
		if (item == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		for (int i = 0; i < items.length; i++) {
			if (items[i] == item)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the number of items contained in the receiver list.
	 * 
	 * @return the number of items
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public int getItemCount() {
		checkWidget();
		return items.length;
	}

	/**
	 * Returns a (possibly empty) array of <code>SMenuItem</code>s which are the
	 * items in the receiver.
	 * 
	 * @return the items in the receiver's list
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public SMenuItem[] getItems() {
		checkWidget();
		// This is the internal array itself, not a copy.
		return items;
	}

	/**
	 * Returns the zero-relative index of the item which is currently selected
	 * in the receiver, or -1 if no item is selected.
	 * 
	 * @return the index of the selected item
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public int getSelectionIndex() {
		checkWidget();
		return selectionIndex;
	}

	/**
	 * Gets the location of the menu's shell.
	 * 
	 * @return the shell location, or (0, 0) if there is no shell
	 * @see org.eclipse.swt.widgets.Control#setLocation(org.eclipse.swt.graphics.Point)
	 */
	public Point getLocation() {
		Shell shell = getShell();
		if (shell != null) {
			return shell.getLocation();
		} else {
			return new Point(0, 0);
		}
	}

	/**
	 * Sets the location of the menu's shell to the point specified by the
	 * arguments, shifting it left by the shell width for mirrored menus that
	 * are already visible.
	 * 
	 * @param x
	 *            the new x coordinate for the top left corner of the shell
	 * @param y
	 *            the new y coordinate for the top left corner of the shell
	 * 
	 * @see Control#getLocation
	 * @see #setSize(Point)
	 * @see Shell#getLocation
	 */
	public void setLocation(int x, int y) {
		Shell shell = getShell();
		if (shell != null) {
			// Kept for setDisplayLocation, which places the shell again from these values every
			// time the menu is measured.
			prevX = x;
			prevY = y;
			Point origSize = shell.getSize();
			int style1 = shell.getStyle();
			boolean shellMirrored = (style1 & (SWT.RIGHT_TO_LEFT | SWT.MIRRORED)) != 0;
			int style = this.getStyle();
			boolean currentMirrored = (style & (SWT.RIGHT_TO_LEFT | SWT.MIRRORED)) != 0;
			boolean isChild = parentMenuItem == null ? false : true;
			int newX = x;
			if (shell.isVisible()) {
				// The four cases reduce to: mirrored shell and not a child, or mirrored shell and
				// mirrored menu, or a mirrored child of a non-mirrored shell. In those cases x is
				// the right edge and the shell moves left by its width. This applies only to a
				// shell already visible; setDisplayLocation handles hidden ones.
				if (((!shellMirrored) && currentMirrored && isChild)
						|| (shellMirrored && (!currentMirrored) && (!isChild))
						|| (shellMirrored && currentMirrored && (!isChild))
						|| (shellMirrored && currentMirrored && (isChild))) {
					newX = x - origSize.x;
				}
			}
			shell.setLocation(newX, y);
		}
	}

	/**
	 * Sets the location of the menu's shell to the given point.
	 * 
	 * @param pt
	 * @see org.eclipse.swt.widgets.Control#setLocation(org.eclipse.swt.graphics.Point)
	 */
	public void setLocation(Point pt) {
		setLocation(pt.x, pt.y);
	}

	/**
	 * Returns <code>true</code> if the receiver is visible, and
	 * <code>false</code> otherwise.
	 * <p>
	 * If one of the receiver's ancestors is not visible or some other condition
	 * makes the receiver not visible, this method may still indicate that it is
	 * considered visible even though it may not actually be showing.
	 * </p>
	 * 
	 * @return the receiver's visibility state
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * 
	 */
	public boolean getVisible() {
		checkWidget();
		return getShell().getVisible();
	}

	/**
	 * Returns <code>true</code> if the receiver is visible and all
	 * ancestors up to and including the receiver's nearest ancestor top level
	 * shell are visible. Otherwise, <code>false</code> is returned.
	 * 
	 * @return the receiver's visibility state
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 */
	public boolean isVisible() {
		checkWidget();
		return getShell().isVisible();
	}

	public boolean isEnabled() {
		checkWidget();
		SMenu parentMenu = getParentMenu();
		if (parentMenu == null) {
			return getEnabled();
		}
		// SMenu's getEnabled always returns true.
		return ((getEnabled() && parentMenu.isEnabled()) ? true : false);
	}

	boolean getShowCheckMark() {
		return bShowCheckMark;
	}

	boolean getShowImage() {
		// An empty menu reports false; createItem relies on this.
		if (items == null || items.length == 0)
			return false;
		return bShowImage;
	}

	boolean getShowLabel() {
		return bShowLabel;
	}

	boolean getShowAccelerator() {
		return bShowAccel;
	}

	boolean getShowHotkey() {
		return bShowHotkey;
	}

	boolean getShowArrow() {
		return bShowArrow;
	}

	Point getItemImageSize() {
		return itemImageSize;
	}

	Point getItemLabelSize() {
		return itemLabelSize;
	}

	Point getItemAccelTextSize() {
		return itemAccelTextSize;
	}

	/**
	 * Removes the listener from the collection of listeners who will be
	 * notified when help events are generated for the control.
	 * 
	 * @param listener
	 *            the listener which should no longer be notified
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * @see HelpListener
	 * @see #addHelpListener
	 * 
	 */
	public void removeHelpListener(HelpListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Help, listener);
	}

	/**
	 * Sets the receiver's default item.
	 * 
	 * @param item
	 *            the default item
	 * 
	 */
	public void setDefaultItem(SMenuItem item) {
		checkWidget();
		if (item == null) {
			setSelection(-1);
		} else {
			for (int i = 0; i < getItemCount(); i++) {
				if (item == items[i]) {
					setSelection(i);
					return;
				}
			}
		}
	}

	/**
	 * Enables the receiver if the argument is <code>true</code>, and disables
	 * it otherwise.
	 * <p>
	 * A disabled control is typically not selectable from the user interface
	 * and draws with an inactive or "grayed" look.
	 * </p>
	 * 
	 * @param enabled
	 *            the new enabled state
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * @see #isEnabled
	 * 
	 * 
	 */
	public void setEnabled(boolean enabled) {
		checkWidget();
		super.setEnabled(enabled);
	}

	public void setShowImage(boolean val) {
		bShowImage = val;
	}

	public void setShowLabel(boolean val) {
		bShowLabel = val;
	}

	public void setShowAccelerator(boolean val) {
		bShowAccel = val;
	}

	public void setShowHotkey(boolean val) {
		bShowHotkey = val;
	}

	void onResize(Event event) {
		updateBackground();
	}

	void onPaint(Event event) {
		// Tells a running autoscroll that a paint happened.
		paintDone = true;
		updateStyle();
		Rectangle rect = getBounds();
		if (rect.width == 0 || rect.height == 0)
			return;

		Skin skin = getSkin();
		if (skin == null)
			return;

		// fix up the up scroller
		if (scrollOffset > 0) {
			setUpScroller();
			if (!scrollUpControl.isVisible()) {
				scrollUpControl.setVisible(true);
			}

			if (dropCueRect != null) {
				scrollUpControl.redraw();
			}

		} else {
			if (scrollUpControl != null) {
				((SMenuScroller) scrollUpControl).setDragOver(false);
				scrollUpControl.setVisible(false);
			}
		}

		// fix up the down scroller
		if (rect.height < fullHeight && scrollOffset < fullHeight - height) {
			setDownScroller();
			if (!scrollDownControl.isVisible()) {
				scrollDownControl.setVisible(true);
			}

			// On carbon the down scroller is redrawn only when marked dirty.
			if(SWT.getPlatform().equalsIgnoreCase("carbon")){
				if (((SMenuScroller) scrollDownControl).isDirty()) {
					scrollDownControl.redraw();
				}
			} else {
				scrollDownControl.redraw();
			}
			
		} else {
			if (scrollDownControl != null) {
				((SMenuScroller) scrollDownControl).setDragOver(false);
				scrollDownControl.setVisible(false);
			}
		}

		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		skinInfo.state = 0; // reset skin state for painting skin
		skinInfo.part = 5;
		int borderWidth = skin.getSize(skinInfo).x;
		Rectangle borderRect = new Rectangle(x, y, rect.width - borderWidth,
				rect.height - borderWidth);

		// draw the border of whole menu
		skinInfo.part = 5;
		skin.drawBorder(event.gc, borderRect, skinInfo);

		drawBody(event.gc);
	}

	public void setVisible(boolean visible) {
		Shell shell = getShell();
		if (shell == null)
			return;
		if (visible) {

			// Marks the focus change this show causes so onDeactivate, which reads the flag from
			// the root, does not close the tree.
			if (!isFocusControl()) {
				SMenu rootMenu = getRootMenu(this);
				rootMenu.setData("ignoreDeactivateEvent", Boolean.TRUE);
			}
			// Show listeners run before the menu is measured, so items they add are included.
			Event event = new Event();
			event.widget = this;
			event.x = x;
			event.y = y;
			notifyListeners(SWT.Show, event);

			// Measuring positions the shell and may clip height to the monitor.
			setSize(computeSize(-1, -1));
			shell.setVisible(visible);
			ArrayList menus = new ArrayList();
			SMenu current = this;
			do {
				menus.add(current.getShell());
				current = current.getParentMenu();
			} while (current != null);
			// Shells are raised root first and this menu last, so each submenu stays above its
			// parent.
			for (int i = menus.size() - 1; i >= 0; i--) {
				Shell shell1 = (Shell) menus.get(i);
				shell1.moveAbove(null);
			}
			try {
				setFocus();
			} catch (Exception ex) {
				SWT.error(SWT.ERROR_CANNOT_SET_MENU);// can not let other op go
			}
		} else if (!visible) {
			if (isFocusControl()) {
				// Hiding the focused menu deactivates its shell; the flag keeps that from closing
				// the rest of the tree.
				SMenu rootMenu = getRootMenu(this);
				rootMenu.setData("ignoreDeactivateEvent", Boolean.TRUE);
			}

			SMenu activeMenu = this;
			// The open submenu closes first; its own setVisible(false) continues down the chain.
			if ((activeMenu.currentSelection != -1)
					&& (activeMenu.items.length > 0)
					&& (activeMenu.currentSelection < activeMenu.items.length)) {
				SMenuItem currentItem = activeMenu.items[activeMenu.currentSelection];
				if (currentItem != null) {
					SMenu subMenu = currentItem.menu;
					if (subMenu != null && subMenu.isVisible()) {
						subMenu.setVisible(false);
					}
				}
			}
			// Hide fires only for a visible shell, so hiding twice sends a single Hide.
			if (shell.isVisible()) {
				Event event = new Event();
				event.widget = this;
				event.x = x;
				event.y = y;
				notifyListeners(SWT.Hide, event);
				hideToolTip();
				this.setSelection(-1);
				shell.setVisible(visible);
			}
		}
	}

	/**
	 * Hides this menu and all it's parents.
	 */
	public void hideAll() {
		SMenu rootMenu = getRootMenu(this);
		rootMenu.setVisible(false);
	}

	/**
	 * Sets the size of the menu's shell and, except on Mac OS X, gives the
	 * shell a region with cut-off corners.
	 * <p>
	 * @param width the new width of the receiver
	 * @param height the new height of the receiver
	 * 
	 * @see org.eclipse.swt.widgets.Control#setSize(org.eclipse.swt.graphics.Point)
	 */
	public void setSize(int width, int height) {
    // Styling is skipped for a zero or negative size.
    if (width > 0 && height > 0) {
      updateStyle();
    }
		Shell shell = getShell();
		Point size = shell.getSize();
		// Only a real size change touches the shell, so an unchanged size keeps its region. Except
		// on Mac OS X, each corner loses three pixels, a 2×1 and a 1×2 block. Top-left that is
		// (0,0), (1,0) and (0,1).
		if (size.x != width || size.y != height) {
			shell.setSize(new Point(width, height));
			String os = System.getProperty("os.name");
			if (os != null && !os.equalsIgnoreCase("Mac OS X")) {
				// The previous region is disposed before the new one is set.
				Region oldRegion = shell.getRegion();
				if (oldRegion != null) {
					oldRegion.dispose();
					shell.setRegion(null);
				}
				Region region = new Region();
				region.add(0, 0, width, height);
				region.subtract(0, 0, 2, 1);
				region.subtract(0, 0, 1, 2);
				region.subtract(0, height - 1, 2, 1);
				region.subtract(0, height - 2, 1, 2);
				region.subtract(width - 2, 0, 2, 1);
				region.subtract(width - 1, 0, 1, 2);
				region.subtract(width - 2, height - 1, 2, 1);
				region.subtract(width - 1, height - 2, 1, 2);
				shell.setRegion(region);
			}
		}
	}

	/**
	 * Sets the size of the receiver to the point specified by the arguments.
	 * 
	 * @param size the new size for the receiver
	 */
	public void setSize(Point size) {
		setSize(size.x, size.y);
	}

	/**
	 * Sets the receiver's location and size to the rectangle specified by the
	 * arguments. The <code>x</code> and <code>y</code> arguments are relative
	 * to the receiver's parent (or its display if its parent is null). Unless
	 * the parent is the receiver's display in which case, the arguments are
	 * relative to the display.
	 * <p>
	 * Note: Attempting to set the width or height of the receiver to a negative
	 * number will cause them to be set to zero instead.
	 * </p>
	 * 
	 * @param x
	 *            the new x coordinate for the receiver
	 * @param y
	 *            the new y coordinate for the receiver
	 * @param width
	 *            the new width for the receiver
	 * @param height
	 *            the new height for the receiver
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * 
	 */
	public void setBounds(int x, int y, int width, int height) {
    // & on booleans gives the same result as && here; both sides are evaluated.
    if (width > 0 & height > 0) {
      updateStyle();
    }
		super.setBounds(x, y, width, height);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		updateStyle();
		return super.computeSize(wHint, hHint, changed);
	}

	/**
	 * Lays out the items and returns a point describing the receiver's size.
	 * The x coordinate of the result is the width of the receiver. The y
	 * coordinate of the result is the height of the receiver.
	 * 
	 * @return the receiver's size
	 */
	public Point computeSize(int wHint, int hHint) {
		// The hints are ignored. The result is the clipped visible height, not fullHeight.
		updateStyle();
		updateItems();
		return new Point(width, height);
	}

	/**
	 * Measures every item, sets width and fullHeight, positions the shell (which may clip height),
	 * sizes the items, resizes the shell and places the items. The order matters. setItemSize
	 * needs the final width, and setOnScreenItemLocation clamps scrollOffset against the clipped
	 * height.
	 */
	private void updateItems() {
		if (items == null || items.length == 0) {
			// set the default size
			if (parentMenuItem == null) {
				width = DEFAULT_WIDTH;
				fullHeight = DEFAULT_HEIGHT;
			} else {
				width = DEFAULT_WIDTH;
				fullHeight = parentMenuItem.getBounds().height;
			}
			setDisplayLocation();
			setItemSize();
			setSize(new Point(width, height));
			setOnScreenItemLocation();
			return;
		}

		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();

		bShowCheckMark = false;
		bShowArrow = false;
		itemImageSize = new Point(0, 0);
		itemLabelSize = new Point(0, 0);
		itemAccelTextSize = new Point(0, 0);
		itemControlSize = new Point(0, 0);

		width = 0;
		height = 0;
		fullHeight = 0;
		topGlobalItemsCount = 0;

		// check and get the size of each part
		for (int i = 0; i < items.length; i++) {
			SMenuItem item = items[i];

			// find check mark
			if (bShowCheckMark == false)
				bShowCheckMark = (item.getStyle() & SWT.CHECK) != SWT.NONE ? true
						: false;

			// find image size
			if (getShowImage() && item.getImage() != null) {
				itemImageSize.x = Math.max(itemImageSize.x, item.getImageSize().x);
				itemImageSize.y = Math.max(itemImageSize.y, item.getImageSize().y);
			}

			// find label size
			if (getShowLabel() && item.getText() != null
					&& item.getText().length() > 0) {
				itemLabelSize.x = Math.max(itemLabelSize.x, item.getLabelSize().x);
				itemLabelSize.y = Math.max(itemLabelSize.y, item.getLabelSize().y);
			}

			// find accel text size
			if (getShowAccelerator() && item.getAcceleratorText() != null) {
				itemAccelTextSize.x = Math.max(itemAccelTextSize.x, item
						.getAccelTextSize().x);
				itemAccelTextSize.y = Math.max(itemAccelTextSize.y, item
						.getAccelTextSize().y);
			}

			// find arrow
			if (bShowArrow == false)
				bShowArrow = (item.getStyle() & SWT.CASCADE) != SWT.NONE ? true
						: false;

			// checker to see if it is a global item
			if (item.isGlobalItem())
				topGlobalItemsCount++;

			// get control size
			if (item.getControl() != null) {

				itemControlSize.x = Math.max(itemControlSize.x, item
						.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x);
				itemControlSize.y = Math.max(itemControlSize.y, item
						.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y);
			}
		}

		// if any of the parts is present, use the computed size.
		// otherwise use the default size
		if (itemImageSize.x > 0 && itemImageSize.y > 0) {
			// These flags are only ever set to true here; items without images or labels do not
			// clear them.
			bShowImage = true;
			imageWidth = itemImageSize.x;
		}
		if (itemLabelSize.x > 0 && itemLabelSize.y > 0) {
			bShowLabel = true;
		}
		if (itemAccelTextSize.x > 0 && itemAccelTextSize.y > 0) {
			bShowAccel = true;
		}

		// find largest item width
		width = 0;
		for (int i = 0; i < items.length; i++) {
			// Separators never widen the menu.
			if ((items[i].getStyle() & SWT.SEPARATOR) != SWT.SEPARATOR) {// Separators
				// should not
				// affect width
				// calculations.
				if (items[i].getControl() != null) {
					// A control item's width adds x, the inset twice and the image column, so the
					// control sits right of the image column.
					skinInfo.part = 9;
					Rectangle rect = skin.getRect(skinInfo);
					skinInfo.part = 11;
					int _image = Math.max(imageWidth, itemImageSize.x);
					width = Math
							.max(width, items[i].computeSize(SWT.DEFAULT,
									SWT.DEFAULT, false).x
									+ x
									+ rect.x + _image + rect.x);

					itemControlSize.x += x + _image;
				} else {
					width = Math.max(width, items[i].computeSize(SWT.DEFAULT,
							SWT.DEFAULT, false).x);
				}
			}
		}

		// find menu height
		for (int i = 0; i < items.length; i++) {
			// fullHeight is the sum of item heights plus the border twice and both insets.
			// Example: 3 items of 22 with border 1 and insets 2 give 66 + 2 + 4 = 72.
			SMenuItem item = items[i];
			fullHeight += item.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y;
		}

		// add the border on both sides
		skinInfo.part = 5;
		Point border = skin.getSize(skinInfo);

		width += border.x * 2;
		fullHeight += border.y * 2;

		skinInfo.part = 9;
		Rectangle rect = skin.getRect(skinInfo);
		fullHeight += rect.y;
		fullHeight += rect.height;

		setDisplayLocation();
		setItemSize();
		setSize(new Point(width, height));
		setOnScreenItemLocation();
	}

	/**
	 * Gives every item the menu width minus both borders and caches each item's height. It splits
	 * the total into topGlobalItemsHeight and normalItemsHeight. Returns true only if an item
	 * width changed; height changes are not reported.
	 */
	private boolean setItemSize() {
		boolean isChanged = false;
		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		skinInfo.part = 5;
		Point pt = skin.getSize(skinInfo);
		skinInfo.part = 9;
		Rectangle rect = skin.getRect(skinInfo);

		normalItemsHeight = 0;
		topGlobalItemsHeight = 0;

		if (items == null || items.length == 0) {
			// when the menu empty, use default
			// height

			int height = fullHeight - pt.y * 2 - rect.y - rect.height;

			// In an empty menu the body is fullHeight without borders and insets. Example: 22 -
			// 2×1 - 2 - 2 = 16.
			if (normalItemsHeight != height) {
				normalItemsHeight = height;
				isChanged = true;
			}

			return isChanged;
		}

		int itemWidth = width - 2 * pt.x;
		int i = 0;
		if (topGlobalItemsCount > 0) {
			// loop - set all global items to width/height *BEFORE* normal items
			for (i = 0; i < topGlobalItemsCount; i++) {
				if (items[i] != null) {
					SMenuItem item = items[i];
					item.height = item.computeSize(SWT.DEFAULT, SWT.DEFAULT,
							false).y;
					if (item.width != itemWidth) {
						item.width = itemWidth;
						isChanged = true;
					}
					topGlobalItemsHeight += item.height;
				}
			}

			if (topGlobalItemsCount == items.length)
				return isChanged;

			// get the first normal item
			if (topGlobalItemsCount < items.length
					&& items[topGlobalItemsCount] != null) {
				// The first normal item is sized along with the global items and its height goes
				// into topGlobalItemsHeight, so it stays fixed under them while the rest scroll.
				SMenuItem item = items[topGlobalItemsCount];
				item.height = item.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y;
				if (item.width != itemWidth) {
					item.width = itemWidth;
					isChanged = true;
				}

				topGlobalItemsHeight += item.height;
			}
		}

		// now, loop - normal items
		i = (topGlobalItemsCount > 0 ? topGlobalItemsCount + 1 : 0);
		for (; i < items.length; i++) {
			SMenuItem item = items[i];
			item.height = item.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y;
			if (item.width != itemWidth) {
				item.width = itemWidth;
				isChanged = true;
			}

			normalItemsHeight += item.height;
		}

		return isChanged;
	}

	/**
	 * Sets the locations of the on screen items given the location of the menu
	 * and the height of the top global items + components. This needs to be
	 * called to reset the positions during scroller activity.
	 */
	private boolean setOnScreenItemLocation() {
		if (items == null || items.length == 0) {
			return false;
		}
		boolean isChanged = false;

		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		int imageRectX = 0;
		int imageRectY = 0;

		skinInfo.part = 5;
		Point border = skin.getSize(skinInfo);

		int newX = x + border.x;
		int newY = y + border.y;

		skinInfo.part = 9;
		Rectangle rect = skin.getRect(skinInfo);
		newY += rect.y;

		if (topGlobalItemsCount > 0) {
			// loop - set all global items to location *BEFORE* normal items
			for (int i = 0; i < topGlobalItemsCount; i++) {
				if (items[i] != null) {
					SMenuItem item = items[i];
					// set up item control if it is present
					if (item.getControl() != null) {
						Point point = item.getControl().getLocation();
						if (point.x != newX) {
							skinInfo.part = 10;
							Rectangle itemRect = skin.getRect(skinInfo);

							skinInfo.part = 11;
							// A control is placed after the left inset, the widest item image and
							// a second inset.
							point.x = newX + itemRect.x + getItemImageSize().x
									+ itemRect.x;
							item.x = point.x;
							isChanged = true;
						}
						if (point.y != newY) {
							point.y = newY;
							item.y = newY;
							isChanged = true;
						}
						item.getControl().setLocation(point);
						newY += item.height;
					} else {
						if (item.x != newX) {
							item.x = newX;
							isChanged = true;
						}
						if (item.y != newY) {
							item.y = newY;
							isChanged = true;
						}

						newY += item.height;
					}
				}
			}

			if (topGlobalItemsCount == items.length)
				return isChanged;

			// get the first normal item
			if (topGlobalItemsCount < items.length
					&& items[topGlobalItemsCount] != null) {
				SMenuItem item = items[topGlobalItemsCount];
				if (item.x != newX) {
					item.x = newX;
					isChanged = true;
				}
				if (item.y != newY) {
					item.y = newY;
					isChanged = true;
				}
				newY += item.height;
			}
		}

		// fix up scroll location
		if (scrollOffset > fullHeight - height) {
			// Keeps scrollOffset at most fullHeight - height after the menu shrinks. It stays
			// non-negative because setDisplayLocation never makes height exceed fullHeight.
			// Example: offset 250 with fullHeight 600 and height 400 becomes 200.
			scrollOffset = fullHeight - height;
		}

		// now, loop - normal items
		newY -= scrollOffset;
		// With global items, scrolling starts after items[topGlobalItemsCount], because that first
		// normal item is placed with the global items above and never takes scrollOffset. Without
		// global items every item scrolls.
		int i = (topGlobalItemsCount > 0 ? topGlobalItemsCount + 1 : 0);

		for (; i < items.length; i++) {
			SMenuItem item = items[i];

			if (item.x != newX) {
				item.x = newX;
				isChanged = true;
			}
			if (item.y != newY) {
				item.y = newY;
				isChanged = true;
			}

			newY += item.height;
		}

		return isChanged;
	}

	private void setDisplayLocation() {
		Monitor monitor = getMonitor();
		Rectangle monitorBounds = monitor.getClientArea();
		Shell shell = getShell();
		Point _location = shell.getLocation();
		int style1 = shell.getStyle();
		boolean shellMirrored = (style1 & (SWT.RIGHT_TO_LEFT | SWT.MIRRORED)) != 0;
		int style = this.getStyle();
		boolean currentMirrored = (style & (SWT.RIGHT_TO_LEFT | SWT.MIRRORED)) != 0;
		boolean isChild = parentMenuItem == null ? false : true;
		// Same mirroring cases as setLocation. A hidden shell shifts from its current location. A
		// visible one shifts from the stored prevX, since its location may already have been
		// shifted once.
		if (!shell.isVisible()) {
			if (((!shellMirrored) && currentMirrored && isChild)
					|| (shellMirrored && (!currentMirrored) && (!isChild))
					|| (shellMirrored && currentMirrored && (!isChild))
					|| (shellMirrored && currentMirrored && (isChild))) {
				_location.x -= width;
			}
		} else {
			if (((!shellMirrored) && currentMirrored && isChild)
					|| (shellMirrored && (!currentMirrored) && (!isChild))
					|| (shellMirrored && currentMirrored && (!isChild))
					|| (shellMirrored && currentMirrored && (isChild))) {
				_location.x = prevX - width;
			}
			if (isChild) {
				Point parentLocation = parentMenuItem.getParent().toDisplay(
						parentMenuItem.getBounds().x,
						parentMenuItem.getBounds().y);
				// A non-mirrored child that would start left of its parent item is moved so its
				// right edge overlaps the item's left edge by 5 px.
				if (!currentMirrored && parentLocation.x > _location.x) {
					_location.x = parentLocation.x - width + 5;
				}
			}
		}
		// Past the monitor's left edge a root menu is clamped. A submenu jumps to the other side
		// of its parent item, overlapping by 5 px. Example: width 150 and parent item width 180
		// move x right by 325.
		if (_location.x < monitorBounds.x) {
			if (parentMenuItem == null) {
				_location.x = monitorBounds.x;
			} else {
				_location.x += width;
				_location.x += parentMenuItem.width;
				_location.x -= 5;
			}
		}

		// Past the right edge a submenu flips to the parent item's left, overlapping by 5 px. It
		// is clamped to the left edge if even that does not fit.
		if (_location.x + width > monitorBounds.x + monitorBounds.width) {
			if (parentMenuItem == null) {
				_location.x = monitorBounds.x + monitorBounds.width - width;
			} else {
				_location.x -= parentMenuItem.width;
				_location.x -= width;
				_location.x += 5;
				if (_location.x < monitorBounds.x)
					_location.x = monitorBounds.x;
			}
		}

		// see if the actual height is less than screen height
		height = fullHeight;
		_location.y = prevY;
		if (_location.y + fullHeight > monitorBounds.y + monitorBounds.height) {
			if (parentMenuItem == null) {
				// we want to check our Y location - if there is more room above
				// the track thumb
				// we will set height = location.y, and loc.y = y... if not, we
				// will set height to
				// be as big as possible, and loc.y to show the bottom of the
				// window
				if ((_location.y - fullHeight) < monitorBounds.y) {
					// The menu fits neither below nor above the point. In the lower half of the
					// monitor it takes the room above the point and starts near the top. Otherwise
					// it takes the room below. Example: monitor 0..1000, y 700 and fullHeight 900
					// give height 700.
					if (_location.y > monitorBounds.y + monitorBounds.height
							/ 2) {
						height = _location.y - monitorBounds.y;
						_location.y = monitorBounds.y;
						if (items.length > 0) {
							SMenuItem item = items[items.length - 1];
							_location.y += item.computeSize(SWT.DEFAULT,
									SWT.DEFAULT, false).y;
						}
						AbstractSkinInfo info = new SMenuSkinInfo();
						info.part = 5;
						_location.y += getSkin().getSize(info).y;
					} else {
						height = (monitorBounds.y + monitorBounds.height)
								- _location.y;
					}
				} else {
					// The menu fits above, so it moves up by fullHeight and then down by the last
					// item's height and the border, keeping the last item near the original point.
					// Example: y 900, fullHeight 300, last item 22 and border 1 give y 623.
					_location.y -= fullHeight;
					if (items.length > 0) {
						SMenuItem item = items[items.length - 1];
						_location.y += item.computeSize(SWT.DEFAULT,
								SWT.DEFAULT, false).y;
					}
					AbstractSkinInfo info = new SMenuSkinInfo();
					info.part = 5;
					_location.y += getSkin().getSize(info).y;
				}
			} else {
				// A submenu taller than the monitor starts at the top and is clipped to the
				// monitor height. Otherwise its bottom is aligned with the monitor's bottom.
				if (fullHeight > monitorBounds.height) {
					_location.y = monitorBounds.y; // start at the top of the
					// monitor
					height = monitorBounds.height;
				} else {
					_location.y = monitorBounds.y + monitorBounds.height
							- fullHeight; // start where it fully fit
				}
			}
		}

		shell.setLocation(_location.x, _location.y);
	}

	private void updateBackground() {
		Rectangle rect = getBounds();
		if (rect.width == 0 || rect.height == 0)
			return;

		// The background image is rebuilt on every resize, and the old one is disposed first.
		Image oldImage = getBackgroundImage();
		if (oldImage != null)
			oldImage.dispose();

		// Create master image buffer
		backgroundImage = new Image(null, rect.width, rect.height);
		GC gc = new GC(backgroundImage);

		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		if (skin == null)
			return;

		skinInfo.part = 5;
		int borderWidth = skin.getSize(skinInfo).x;

		skinInfo.part = 9;
		Rectangle rect2 = skin.getRect(skinInfo);

		int rectY = rect2.y;
		int rectHeight = rect2.height;

		Rectangle topSurface = new Rectangle(x + borderWidth, y + borderWidth,
				width - borderWidth * 2, rectY + topGlobalItemsHeight);
		Rectangle bottomSurface = new Rectangle(x + borderWidth, y
				+ borderWidth + rectY + topGlobalItemsHeight, width
				- borderWidth * 2, normalItemsHeight + rectHeight);

		skinInfo.part = 18;
		skin.drawBackground(gc, topSurface, skinInfo);

		skinInfo.part = 16;
		skin.drawBackground(gc, bottomSurface, skinInfo);

		setBackgroundImage(backgroundImage);
		gc.dispose();
	}

	private void drawBody(GC gc) {
		Rectangle rect = getBounds();
		if (rect.width == 0 || rect.height == 0)
			return;

		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		if (skin == null)
			return;

		skinInfo.part = 5;
		int borderWidth = skin.getSize(skinInfo).x;

		skinInfo.part = 9;
		Rectangle rect2 = skin.getRect(skinInfo);

		int rectY = rect2.y;
		int rectHeight = rect2.height;

		Rectangle topSurface = new Rectangle(x + borderWidth, y + borderWidth,
				width - borderWidth * 2, rectY + topGlobalItemsHeight);
		Rectangle bottomSurface = new Rectangle(x + borderWidth, y
				+ borderWidth + rectY + topGlobalItemsHeight, width
				- borderWidth * 2, normalItemsHeight + rectHeight);

		skinInfo.part = 18;
		skin.drawBackground(gc, topSurface, skinInfo);

		skinInfo.part = 16;
		skin.drawBackground(gc, bottomSurface, skinInfo);

		// An empty menu paints its body with the hover look once isHoverMenu is set. A pending
		// drop cue becomes the top inset rectangle.
		if (items == null || items.length == 0) {
			if (this.isHoverMenu) {
				skinInfo.state = 8;
			}

			skinInfo.part = 16;
			Rectangle bodySurface = new Rectangle(x, y + rectY, width, height
					- rectY - rectHeight);
			skin.drawBackground(gc, bodySurface, skinInfo);

			if (dropCueRect != null)
				dropCueRect = getTopInsetRect();

		} else {
			skinInfo.part = 10;
			Rectangle imageRect = skin.getRect(skinInfo);
			// The image column spans the full height. It shifts right by the check mark width when
			// any item is a check item.
			if (getShowImage() && itemImageSize.x > 0) {
				int _x = x + imageRect.x;
				skinInfo.part = 11;
				int imageBorderWidth = skin.getRect(skinInfo).x;

				int _width = itemImageSize.x + 2 * imageBorderWidth;

				// make space for check mark
				if (bShowCheckMark) {
					skinInfo.part = 14;
					int skinWidth = skin.getSize(skinInfo).x;

					_x = _x + imageBorderWidth + skinWidth + imageBorderWidth;
				}

				Rectangle imageSurface = new Rectangle(_x, y + borderWidth, _width, rect.height
						- borderWidth * 2);
				skinInfo.part = 8;
				skin.drawBackground(gc, imageSurface, skinInfo);
			}

			// draw top global items (if present)
			if(topGlobalItemsCount > 0){
				for (int i = 0; i < topGlobalItemsCount; i++) {
					SMenuItem item = items[i];
					if (item != null){
						item.setShowHotkey(bShowHotkey);
						item.onPaint(gc);
					}
				}

				// draw the first regular item after the top global items
				if(topGlobalItemsCount < items.length && items[topGlobalItemsCount] != null){
	        SMenuItem firstShowMenuItem = items[topGlobalItemsCount];
	        if (firstShowMenuItem != null){
	        	firstShowMenuItem.setShowHotkey(bShowHotkey);
	          firstShowMenuItem.onPaint(gc);
	        }
				}
			}

			// Must follow item placement; the range it sets is painted below.
			updateDisplayItemIndex();

			if(topGlobalItemsCount < items.length){				
				for (int i = firstDisplayedIndex; i <= lastDisplayedIndex; i++) {
					SMenuItem item = getItem(i);
					item.setShowHotkey(bShowHotkey);
					item.onPaint(gc);
				}
			}
		}

		if (dropCueRect != null) {
			skinInfo.part = 21;
			styledSkin.drawDecoration(gc, dropCueRect, skinInfo);
		}
	}

	// This fx will return the correct rectangle within which the normal items may
	// be displayed.
	// Never will a normal item be painted outside this rect.
	private Rectangle getNormalItemsDisplayRect() {
		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();

		skinInfo.part = 5;
		Point pt = skin.getSize(skinInfo);

		skinInfo.part = 9;
		Rectangle rect = skin.getRect(skinInfo);

		int nx = x;
		int ny = y;

		Rectangle rect1 = getBounds();
		// Example: bounds height 400, border 1, inset 2 and global height 44 give y = y + 47 and
		// height 400 - 44 - 6 = 350. That height is then reduced by each visible scroller.
		Rectangle normalDisplayRect = new Rectangle(
			nx + pt.x,              // x
			ny + pt.y + rect.y + topGlobalItemsHeight,  // y
			rect1.width - (pt.x*2), // width
			rect1.height - topGlobalItemsHeight - ((pt.y+rect.y)*2));	// height

		// Same conditions under which onPaint shows each scroller.
		if(scrollOffset > 0 && scrollUpControl != null){
			normalDisplayRect.y += scrollUpControl.getSize().y;
			normalDisplayRect.height -= scrollUpControl.getSize().y;
		}

		if (rect1.height < fullHeight && scrollOffset < fullHeight - height
				&& scrollDownControl != null) {
			normalDisplayRect.height -= scrollDownControl.getSize().y;
		}

		return normalDisplayRect;
	}

	/**
	 * Picks the first item whose top is at or below the display top, widened by the up scroller's
	 * height, and the last item whose top is at or above the display bottom. Partly hidden items
	 * at either end are therefore painted. Both indices keep their old values when no item
	 * matches.
	 */
	private void updateDisplayItemIndex() {
		Rectangle displayRect = getNormalItemsDisplayRect();
		Rectangle rect = null;
		int displayTop = displayRect.y;

		if(scrollOffset > 0 && scrollUpControl != null){
			displayTop -= scrollUpControl.getSize().y;
		}

		// Skips the global items and the fixed first normal item; only later items can scroll out
		// of view.
		int startIdx =
			(topGlobalItemsCount == 0 ? 0 : topGlobalItemsCount + 1);

		for (int i = startIdx; i < items.length; i++) {
			rect = items[i].getBounds();
			if (displayTop <= rect.y) {
				firstDisplayedIndex = i;
				break;
			}
		}

		for (int i = items.length - 1; i >= startIdx; i--) {
			rect = items[i].getBounds();
			if (displayRect.y + displayRect.height >= rect.y) {
				lastDisplayedIndex = i;
				break;
			}
		}
	}

	private void setUpScroller() {
		if (scrollOffset <= 0) {
			return;
		}

		scrollUpControl = getScrollUpControl();
		Point tempSize = scrollUpControl.computeSize(width, SWT.DEFAULT);
		int newX = x;
		int newY = y + topGlobalItemsHeight;
		int newWidth = width;
		int newHeight = tempSize.y;

		if (scrollUpControl.getSize().x != newWidth || scrollUpControl.getSize().y != newHeight) {
			scrollUpControl.setSize(newWidth, newHeight);
			((SMenuScroller) scrollUpControl).setDirty(true);
		}
		if (scrollUpControl.getBounds().x != newX
				|| scrollUpControl.getBounds().y != newY
				|| scrollUpControl.getBounds().width != newWidth
				|| scrollUpControl.getBounds().height != newHeight) {
				scrollUpControl.setBounds(newX, newY, newWidth, newHeight);
				((SMenuScroller) scrollUpControl).setDirty(true);
		}

	}

	private void setDownScroller() {
		if (this.height >= this.fullHeight) {
			return;
		}

		scrollDownControl = getScrollDownControl();
		Point tempSize = scrollDownControl.computeSize(width, SWT.DEFAULT);

		int newX = x;
		int newY = y + height - tempSize.y;
		int newWidth = width;
		int newHeight = tempSize.y;
		// conditionally apply to avoid un-necessary
		// resize in setBounds

		if (scrollDownControl.getSize().x != newWidth || scrollDownControl.getSize().y != newHeight) {
			scrollDownControl.setSize(newWidth, newHeight);
			((SMenuScroller) scrollDownControl).setDirty(true);
		}

		if (scrollDownControl.getBounds().x != newX
				|| scrollDownControl.getBounds().y != newY
				|| scrollDownControl.getBounds().width != newWidth
				|| scrollDownControl.getBounds().height != newHeight) {
				scrollDownControl.setBounds(newX, newY, newWidth, newHeight);
				((SMenuScroller) scrollDownControl).setDirty(true);
		}

	}

	/**
	 * The first item in order whose accelerator (or hotkey, when issAccelerator is false) matches
	 * wins. Only this menu's own items are searched. Any exception is reported as
	 * ERROR_CANNOT_GET_ITEM.
	 */
	private SMenuItem findShortcutKeyItem(Event event, boolean issAccelerator) {
		SMenuItem item = null;
		try {
			for (int i = 0; i < items.length; i++) {
				if (isShortcutKey(event, issAccelerator ? items[i].getAccelerator()
						: items[i].getHotkey())) {
					item = items[i];
					return item;
				}
			}
		} catch (Exception ex) {
			SWT.error(SWT.ERROR_CANNOT_GET_ITEM);
		}
		return item;
	}

	/**
	 * An accelerator holds modifier bits plus a key. The event's modifiers must share a bit with
	 * it and are then subtracted. Example: SWT.CTRL | 'S' with stateMask CTRL leaves 'S', which
	 * matches keyCode 's'. With no modifiers the value is compared as is.
	 */
	private boolean isShortcutKey(Event event, int character) {

		boolean result = false;
		int currentCharacter = character;
		if (event.stateMask != 0) {
			if ((event.stateMask & character) == 0) {
				return result;
			}
			currentCharacter = currentCharacter - event.stateMask;
		}

		// Letters compare case-insensitively; any other key needs an exact keyCode match.
		if (Character.isLetter((char) event.keyCode)
				&& Character.isLetter((char) currentCharacter)) {
			if (Character.toUpperCase((char) event.keyCode) == Character
					.toUpperCase((char) currentCharacter)) {
				result = true;
			}
		} else {
			if (event.keyCode == currentCharacter) {
				result = true;
			}
		}
		return result;
	}

	private boolean contains(Point pt) {
		Skin skin = getSkin();

		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		skinInfo.part = 5;
		int border = skin.getSize(skinInfo).x;

		skinInfo.part = 9;
		Rectangle rect = skin.getRect(skinInfo);
		int rectY = rect.y;
		int rectHeight = rect.height;

		// The border and insets are excluded, so presses there hit nothing. Example: width 150 and
		// border 1 give x from x + 1 with width 148.
		Rectangle menuRect = new Rectangle(x + border, y + border + rectY,
				width - 2 * border, height - 2 * border - rectY - rectHeight);
		return menuRect.contains(pt);
	}

	/**
	 * This function returns the top inset rectangle of the menu, used as the
	 * drop cue area of an empty menu.
	 *
	 * @return		The top inset rectangle.
	 */
	private Rectangle getTopInsetRect() {
		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();

		skinInfo.part = 5;
		int border = skin.getSize(skinInfo).x;
		skinInfo.part = 9;
		int rectY = skin.getRect(skinInfo).y;

		return new Rectangle(x + border, y + border, width - 2 * border, rectY);
	}

	/**
	 * Clears the selected item of this menu and hides its sub menu.
	 */
	private void resetMenu() {
		// Used when the pointer enters a scroller; it closes the selected item's submenu too.
		if ((selectionIndex >= 0) && (selectionIndex <= (items.length - 1))) {
			try {
				// Hide the tooltip and redraw the selected item as unselected
				hideToolTip();
				SMenuItem currentItem = items[selectionIndex];
				currentItem.setState(SWT.NORMAL);
				currentSelection = -1;
				selectionIndex = -1;
				Rectangle r = currentItem.getBounds();
				redraw(r.x, r.y, r.width, r.height, false);

				// In case a submenu is active, go ahead
				// and reset it as well
				SMenu subMenu = currentItem.getMenu();
				if (subMenu != null) {
					if (subMenu.isVisible())
						subMenu.setVisible(false);
				}
			} catch (Exception ex) {}
		}
	}

	public SMenu getRootMenu(SMenu input) {
		SMenu result = input;
		// Only menus created from an SMenuItem have a parentMenuItem. Menus built from a Control
		// or an SMenu are their own root.
		while (result.parentMenuItem != null) {
			result = result.parentMenuItem.getParent();
		}

		return result;
	}

	/**
	 * Checks whether the cursor is over this menu or one of its sub menus.
	 * @return	true if the cursor is over this menu or one of its sub menus
	 */
	public boolean isMenuGetFocus() {
		boolean isFocus = false;
		// True when the cursor is over this canvas or any item reports its submenu focused.
		if(Display.getDefault().getCursorControl() != this){
			for (int i = 0, length = items.length; i < length; i++){
				if(items[i] != null){
					isFocus = items[i].isSubmenuGetFocus();
					if(isFocus)
						break;
				}
			}
		}
		else
			isFocus = true;

		return isFocus;
	}

	/**
	 * Internal method to get the scroller control created at Paint time
	 */
	public Control getScrollUpControl() {
		if(scrollUpControl == null){
			scrollUpControl = new SMenuScroller(SMenu.this, SMenuScroller.SCROLLER_ARROW_UP);
		}
		return scrollUpControl;
	}

	/**
	 * Internal method to get the scroller control created at Paint time
	 */
	public Control  getScrollDownControl() {
		if(scrollDownControl == null){
			scrollDownControl = new SMenuScroller(SMenu.this, SMenuScroller.SCROLLER_ARROW_DOWN);
		}
		return scrollDownControl;
	}

	/**
	 * Use the SCROLL_AMOUNT to determine how many pixels to scroll
	 * each time the user holds down the up scroller button.  When
	 * the scroll goes to its final resting place (complete), return
	 * true.  Return false if there is room to scroll some more.
	 *
	 * @return boolean
	 * 			 true if there is no scrolling left to be done, false otherwise.
	 */
	public boolean doScrollDown() {
		// Called by the up-arrow scroller. It lowers scrollOffset so earlier items come back into
		// view. Each step is the height of the item just above the first displayed one, so one
		// item appears per step. Otherwise the previous SCROLL_AMOUNT (20 at first) is kept.
		// Example: offset 30 and step 22 give 8, then 0, and then the method returns true.
		boolean isComplete = true;
		int scrollPx = 0;

		int idx = firstDisplayedIndex - 1;
		// idx > 0, so item 0's height is never used as the step.
		if ( (items.length > idx) && (idx > 0)) {
			// internal scroll amount is the height of the item above the first displayed one
			SCROLL_AMOUNT = items[idx].getBounds().height;
		}

		// now make the scrollPx equal to the pixel amount
		if(scrollOffset > 0){
			scrollPx = Math.min(SCROLL_AMOUNT, scrollOffset);
		}

		if(scrollPx != 0){
			isComplete = false;
			doScroll(-scrollPx);
		}

		return isComplete;
	}

	/**
	 * Use the SCROLL_AMOUNT to determine how many pixels to scroll
	 * each time the user holds down the down scroller button. When
	 * the scroll goes to its final resting place (complete), return
	 * true.  Return false if there is room to scroll some more.
	 *
	 * @return boolean
	 *			  true if there is no scrolling left to be done, false otherwise.
	 */
	public boolean doScrollUp() {
		// Called by the down-arrow scroller. It raises scrollOffset toward fullHeight - height.
		// Example: fullHeight 600, height 400, offset 190 and step 22 move only 10, to 200, and
		// the next call returns true.
		boolean isComplete = true;
		int scrollPx = 0;
		int fullScroller = fullHeight - height;

		if ( (items.length > firstDisplayedIndex) && (firstDisplayedIndex > 0)) {
			// internal scroll amount is first displayed index's height
			SCROLL_AMOUNT = items[firstDisplayedIndex].getBounds().height;
		}

		// now make the scrollPx equal to the pixel amount
		if(scrollOffset < fullScroller){
			scrollPx = Math.min(SCROLL_AMOUNT, fullScroller - scrollOffset);
		}

		if(scrollPx != 0){
			isComplete = false;
			doScroll(scrollPx);
		}

		return isComplete;
	}

	/**
	 * Scroll only if the item is not already displayed. For this case we will
	 * only displayed the item.
	 *
	 * @param item
	 */
	private void doScrollToItem(int item) {
		// Scrolls by the least amount that shows the whole item, kept within 0..fullHeight -
		// height. Example: display bottom 300 and item bottom 340 scroll by 40.
		Rectangle r = getNormalItemsDisplayRect();
		int displayBottom = r.y + r.height;
		int itemBottom = items[item].y + items[item].height;

		if ( displayBottom < itemBottom) {
			int scrollPx = itemBottom - displayBottom;
			int fullScroller = fullHeight - height;

			if (scrollOffset + scrollPx > fullScroller) {
				scrollPx = fullScroller - scrollOffset;
			}
			doScroll(scrollPx);
		} else {
			// not out of bounds below.. maybe it's above us
			if(r.y > items[item].y){
				int scrollPx = r.y - items[item].y;

				if(scrollOffset - scrollPx < 0){
					scrollPx = scrollOffset;
				}

				doScroll(-scrollPx);
			}
		}
	}

	/**
	 * Scrolls the normal items by the given number of pixels and repaints.
	 *
	 * @param scrollPx	the pixels to scroll; negative values scroll back
	 */
	private void doScroll(int scrollPx) {
		// add the scroll amount
		scrollOffset += scrollPx;
		// Items must be repositioned before the repaint, since paint and hit testing read item
		// bounds.
		setOnScreenItemLocation();
		redraw();
	}

	/**
	 * This class knows how to draw the scroller control that will scroll the menu
	 * up or down.
	 *
	 */
	class SMenuScroller extends Canvas {
		private SMenu menu;
		private int direction;
		private PaintListener paintListener;
		private MouseTrackListener mouseTrackListener;
		private boolean bScrolling = false;
		private boolean isDragOver = false;
		// delays (in ms) before the first and the following scroll steps
		private int INITIAL_SCROLL_DELAY = 1;
		private int SCROLL_DELAY = 0;

		public static final int SCROLLER_ARROW_UP = 1;
		public static final int SCROLLER_ARROW_DOWN = 2;
		private boolean isDirty = true;

		/**
		 * Constructor - this is called from the parent paint function when the scroller
		 * needs to be set up to paint the scroller and listen on the
		 * up and down arrow buttons
		 *
		 * @param smenuInput	The parent menu which contains the scroller
		 * @param currentDirection	The direction with which we should call the paint of the arrows
		 */
		public SMenuScroller(SMenu smenuInput, int currentDirection) {
			// NO_FOCUS keeps the scroller from taking focus away from the menu.
			super(smenuInput, SWT.NO_FOCUS | SWT.DOUBLE_BUFFERED);

			this.menu = smenuInput;
			this.direction = currentDirection;

			initListener();
		}

		/**
		 * This function handles the initialization of all the required listeners for the control.
		 * Currently: Paint, MouseTrack
		 */
		void initListener() {

			paintListener = new PaintListener() {
				public void paintControl(PaintEvent event) {
					isDirty = false;
					Point sizetemp = getSize();
					if (sizetemp.x == 0 || sizetemp.y == 0)
						return;

					GC gc = event.gc;
					Skin skin = menu.getSkin();
					AbstractSkinInfo skinInfo = new SMenuSkinInfo();
					if (skin == null)
						return;

					Rectangle controlRect = new Rectangle(0, 0, sizetemp.x, sizetemp.y);
					skinInfo.part = 16;
					skin.drawBackground(gc, controlRect, skinInfo);

					skinInfo.part = 15;
					Point arrowDimension = skin.getSize(skinInfo);
					int midPoint = sizetemp.x / 2;
					int centered = midPoint - (arrowDimension.x / 2);

					skinInfo.part = 9;
					int upPoint = 0 + skin.getRect(skinInfo).y;
					Rectangle arrowRect = new Rectangle(centered, upPoint, arrowDimension.x, arrowDimension.y);

					if (direction == SCROLLER_ARROW_UP) {
						skinInfo.part = 15;
						((SMenuSkinInfo) skinInfo).direction = 19;
						skin.drawDecoration(gc, arrowRect, skinInfo);
					} else {
						skinInfo.part = 15;
						((SMenuSkinInfo) skinInfo).direction = 20;
						skin.drawDecoration(gc, arrowRect, skinInfo);
					}

					if (isDragOver) {
						drawDragLine(gc, controlRect);
					}
				}

			};

			addPaintListener(paintListener);

			mouseTrackListener = new MouseTrackListener() {
				public void mouseEnter(MouseEvent e) {
					menu.hideToolTip();
					// Clears the selection and closes its submenu before scrolling starts, so no
					// highlighted item is moved away.
					menu.resetMenu();
					bScrolling = true;
					doAutoScroll(INITIAL_SCROLL_DELAY);
				}

				public void mouseExit(MouseEvent e) {
					bScrolling = false;
				}

				public void mouseHover(MouseEvent e) {
				}
			};
			addMouseTrackListener(mouseTrackListener);
		}

		public void setDragOver(boolean isDragOver) {
			this.isDragOver = isDragOver;
		}

		/* (non-Javadoc)
		* @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
		*/
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Skin skin = menu.getSkin();
			AbstractSkinInfo skinInfo = new SMenuSkinInfo();

			skinInfo.part = 15;
			int skinHeight = skin.getSize(skinInfo).y;

			skinInfo.part = 9;
			Rectangle pt = skin.getRect(skinInfo);

			// The height is the arrow size plus both insets; the width hint passes through.
			return super.computeSize(wHint, skinHeight + pt.y + pt.height, changed);
		}

		/**
		 * This function is used to automatically scroll the menu when the user
		 * has the scroller arrow locked.
		 */
		void doAutoScroll(int delay) {
			boolean noMoreScrolling = true;

			if (direction == SCROLLER_ARROW_UP) {
				noMoreScrolling = menu.doScrollDown();
			} else if (direction == SCROLLER_ARROW_DOWN) {
				noMoreScrolling = menu.doScrollUp();
			}

			// Runs the event loop until onPaint sets paintDone, so a step is painted before the
			// next is scheduled. Leaving the scroller ends the wait.
			while( !noMoreScrolling && !paintDone && bScrolling) {
		        if (!getDisplay().readAndDispatch()) getDisplay().sleep();
		    }

			// After the first step each one is rescheduled with SCROLL_DELAY (0 ms). The chain
			// stops once the pointer leaves or nothing is left to scroll.
			if (!noMoreScrolling && bScrolling) {
				Display.getCurrent().timerExec(delay,
					new Runnable() {
						public void run() {
							doAutoScroll(SCROLL_DELAY);
							// Cleared only after the nested call returns, so the next step waits
							// for a paint that happens after this point.
							paintDone = false;
						}
					});
			}
		}

		void drawDragLine(GC gc, Rectangle rect) {
			// need to draw under the top menu item
			Skin skin = menu.getSkin();
			AbstractSkinInfo skinInfo = new SMenuSkinInfo();
			if (skin == null)
				return;

			skinInfo.part = 21;

			// init to 1 px on each side
			int leftX = rect.x + 1;
			int rightX = rect.x + rect.width - 1;

			// The drop line is 4 px tall, inset 1 px on each side, drawn at the menu's y.
			Rectangle dropCueRect = new Rectangle(leftX, SMenu.this.y, rightX - leftX, 4);
			skin.drawDecoration(gc, dropCueRect, skinInfo);
		}

		public void dispose() {
			removePaintListener(paintListener);
			removeMouseTrackListener(mouseTrackListener);

			menuListeners = null;

			super.dispose();
		}

		public boolean isDirty() {
			return isDirty;
		}

		public void setDirty(boolean bool) {
			isDirty = bool;
		}
	}

	// CSS support functions
	public StyledElement[] getStyledElements() {

		String skinClasses = DefaultStyledElement.getElementClassFromWidget(this);
		String skinId = DefaultStyledElement.getElementIdFromWidget(this);
		DefaultStyledElement menuElement = new DefaultStyledElement("menu", null, skinClasses, null, skinId, styledSkin, this);
		DefaultStyledElement menuHoverElement = new DefaultStyledElement("menu", null, skinClasses, "hover", skinId, styledSkin, this);
		return new StyledElement[] {
				menuElement,
				menuHoverElement,
				new DefaultStyledElement(menuElement, "menuitem", null, null, null, skinId, styledMenuItemSkin, this),
				new DefaultStyledElement(menuElement, "menuitem", null, null, "hover", skinId, styledMenuItemSkin, this),
				new DefaultStyledElement(menuElement, "menuitem", null, null, "disabled", skinId, styledMenuItemSkin, this) };
	}

	public void setNative(boolean native0) {}

	private void updateStyle() {
		if (updateStyle) {
			// The flag is cleared before styling, so getSkin or computeSize called during styling
			// returns at once. Styling happens only when a StyleService is stored in the display's
			// data under its class name.
			updateStyle = false;

      StyleService styleService = (StyleService)getDisplay().getData(StyleService.class.getName());
      if (styleService != null) {
        styleService.style(this, false, true); 
      }
		}
	}	

	Skin getSkin() {
		updateStyle();
		return activeSkin;
	}
	
	Skin getItemSkin() {
		updateStyle();
		return activeItemSkin;
	}

	/**
	 * Gets the size needed by the controls embedded in the items.
	 * @return Point
	 */
	public Point getItemControlSize() {
		return itemControlSize;
	}
	
	public void setCopyPasteSupport(IBookmarkCopyPasteListener listener){
  	checkWidget();
    if (listener == null) 
    	SWT.error(SWT.ERROR_NULL_ARGUMENT);
    
  	// Ctrl+C copies and Ctrl+V pastes; the key is compared case-insensitively.
  	keyListener = new KeyListener(){
  		public void keyPressed(KeyEvent event){
  			boolean ctrl = (event.stateMask & SWT.CTRL) != 0;
        if(ctrl){
        	char eventKey = (char)event.keyCode;
        	if(String.valueOf(eventKey).equalsIgnoreCase("C"))
        		listener.copyData(event);
          if(String.valueOf(eventKey).equalsIgnoreCase("V"))
        		listener.pasteData(event);
        }
  		}
  		public void keyReleased(KeyEvent event){
  		}
  	};
    
    addKeyListener(keyListener);
    bookmarkCopyPasteListener.add(listener);
    copyPasteKeyListeners.add(keyListener);
	}

	public void clearCopyPasteSupport(IBookmarkCopyPasteListener listener){
		checkWidget();
    if (listener == null) 
      SWT.error(SWT.ERROR_NULL_ARGUMENT);
    
    if (bookmarkCopyPasteListener.size() == 0)
      return;
    
    // Every copy of the listener is removed.
    while (bookmarkCopyPasteListener.contains(listener)){
      int index = bookmarkCopyPasteListener.indexOf(listener);
      bookmarkCopyPasteListener.remove(index);
      removeKeyListener((KeyListener) copyPasteKeyListeners.remove(index));
    }
	}

}
