package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SButtonSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SViewFormSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledButtonSkin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledViewFormSkin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Instances of this class implement a Composite that displays views with a title bar.
 * <p>
 * The view form has a content area. The title bar shows an optional icon and title,
 * a "view menu" button and minimize, restore and maximize buttons.
 * <p>
 * The size of the title bar is defined when it is being shown.<p>
 * The layout of this Composite overrides the setLayout() method so that the caller cannot 
 * change the layout of this view.<p>
 * One or two of the following style bits may be specified:
 * <dl>
 * <dt><b>Styles:</b></dt>
 * <dd>SWT#BORDER, SWT#FLAT</dd>
 * </dl>
 */

public class SViewForm extends Canvas implements StyledWidget{

	private static final int INDENT = 3;
	
	/**
	 * The marginWidth specifies the number of pixels of horizontal margin
	 * that will be placed along the left and right edges of the layout.
	 * 
	 * The default value is 0.
	 */
	public int marginWidth = 0;
	
	/**
	 * The marginHeight specifies the number of pixels of vertical margin
	 * that will be placed along the top and bottom edges of the layout.
	 * 
	 * The default value is 0.
	 */
	public int marginHeight = 0;
	
	/**
	 * The horizontalSpacing specifies the number of pixels between the right edge of one cell
	 * and the left edge of its neighboring cell to the right.
	 * 
	 * The default value is 2.
	 */
	public int horizontalSpacing = 2;
	
	/**
	 * The verticalSpacing specifies the number of pixels between the bottom edge of one cell
	 * and the top edge of its neighboring cell underneath.
	 * 
	 * The default value is 2.
	 */
	public int verticalSpacing = 2;
	
	public static RGB borderInsideRGB = new RGB(132, 130, 132);
	public static RGB borderMiddleRGB = new RGB(143, 141, 138);
	public static RGB borderOutsideRGB = new RGB(171, 168, 165);
	
	private static String ELLIPSIS = "..."; //$NON-NLS-1$
	Control content;
	Control toolbar;
	private Image iconImage;
	private String title;
	
	// item fields
	TitlebarItem gripperItem;
	TitlebarItem iconItem;
	TitlebarItem titleItem;
	TitlebarItem dropDownItem;
	TitlebarItem collapseItem;
	TitlebarItem restoreItem;
	TitlebarItem maximizeItem;
	boolean disableMaximizeItem;
	boolean hideCollapseItem;
	
	int gripperWidth = 5;
	int leadingWidth = 2;
	
	private ArrayList items = new ArrayList();
	private TitlebarItem mouseHoverItem;
	private TitlebarItem mouseDownItem;

	// flag that indicates whether a outside borderline is drawn.
	boolean showBorder = false; 

	// states of every part of the title bar
	private int dropDownState;
	private int collapseState;
	private int restoreState;
	private int maximizeState;
	private int titleState;
	private int titlebarState;

	//internal values
	int separator = -1;
	int borderTop = 0, borderBottom = 0, borderLeft = 0;
	int borderRight = 0, highlight = 0;
	Point oldSize;
	Color selectionBackground;
	/**
	 * Used with zero size to park a replaced content or toolbar control out of view.
	 */
	static final int OFFSCREEN = -200;
	static final int SELECTION_BACKGROUND = 25;
	static final int SNAP_WIDTH = 70;
	
	// styles
	private boolean showTitlebar = true;
	private boolean showDropdownButton = true;
	private boolean showCollapseButton = true;
	private boolean isCollapsed;
	private boolean isMaximized;
	
	// skin info
	private StyledViewFormSkin styledSkin;
	private StyledViewFormSkin styledThinModeSkin;
	private Skin activeSkin;
	private boolean updateStyle = true;
	private static final String SWTEX_RESOURCE_BUNDLE = "com.ibm.rcp.swt.swidgets.SWTEXMessages"; //$NON-NLS-1$
	private StyledButtonSkin styledMenuButtonSkin = new StyledButtonSkin(getDisplay());
	private StyledButtonSkin styledMinimizeButtonSkin = new StyledButtonSkin(getDisplay());
	private StyledButtonSkin styledRestoreButtonSkin = new StyledButtonSkin(getDisplay());
	private StyledButtonSkin styledMaximizeButtonSkin = new StyledButtonSkin(getDisplay());
	
	private static final String MENU_BUTTON_CSS_CLASS = "menuButton"; //$NON-NLS-1$
	private static final String MINIMIZE_BUTTON_CSS_CLASS = "minimizeButton"; //$NON-NLS-1$
	private static final String RESTORE_BUTTON_CSS_CLASS = "restoreButton"; //$NON-NLS-1$
	private static final String MAXIMIZE_BUTTON_CSS_CLASS = "maximizeButton"; //$NON-NLS-1$
	private static final String TITLEBAR_CSS_CLASS = "title"; //$NON-NLS-1$
	private static final String THIN_MODE_CSS_CLASS = "thinMode"; //$NON-NLS-1$

	// tool tip
	private boolean tipVisible;
	private TitlebarItem lastToolTipItem;
	
	// whether the maximize button is available
	private boolean maximizeEnabled = true;	
	
	// accessibility
	private Object currentItem = null;

	// for internationalize
	private ResourceBundle bundle;
	
	// flag for showing tracker
	private boolean _isShowTracker = false;

	/** 
	 * Create a ViewForm Constructor
	 */
	public SViewForm(Composite parent, int style) {
		// Only FLAT and the direction bits reach Canvas, and DOUBLE_BUFFERED is always added.
		// SWT.BORDER is dropped here and read from the raw style by setBorderVisible below.
		super(parent, checkStyle (style));
		
		// Loaded before initAccessible and the button setup, both of which read it.
		bundle = ResourceBundle.getBundle( SWTEX_RESOURCE_BUNDLE );
		
		// Initializing the super's layout as an indication we are a compound widget
		super.setLayout(null);

		styledSkin = new StyledViewFormSkin(getDisplay());
		styledThinModeSkin = new StyledViewFormSkin(getDisplay());
		activeSkin = styledSkin;
	
		// internal variable
		setBorderVisible((style & SWT.BORDER) != 0);

		// accessibility
		initAccessible();
		
		// set listener
		initializeListener();

		//external listener
		addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				int traverseDetail = event.detail;
			}
		});
		
		// init items state
		initializeStates();
		// create title items
		setDropDownControl();
		// Together with setDropDownControl above, these append in order, so menu, collapse,
		// restore and maximize hold items indexes 0 to 3. Title, icon and gripper are appended
		// later. The index is the accessible child ID, and items order is also the hit-test and
		// traversal order. initializeStates must run first because each button copies its state
		// field.
		setCollapseControl(); 
		setRestoreButton(); 
		setMaximizeButton();
		
	}

	/**
	 * set data.
	 * Overrides this method in order to determine if the theme may have change.
	 * 
	 * @param key
	 * @param value
	 */
	public void setData(String key, Object value){
		super.setData(key, value);
		// Matching is case-insensitive. A new class or id only marks the style dirty; it is
		// reapplied by updateStyle on the next paint, size change or computeSize.
		if("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)){ //$NON-NLS-1$ //$NON-NLS-2$
			updateStyle = true;
		}
	}

	
	/**
	 * Accessibility
	 */
	private void initAccessible() {
		Accessible accessible = getAccessible();
		
		// This is called to specify values for the name property of the IAccessible COM interface in response the GetAccName message sent by the client.
		accessible.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				
				String name = null;
				
				int childID = e.childID;
				if (childID >= 0 && childID < items.size()) {
					name = ((TitlebarItem) items.get(childID)).getToolTipText();

					int i = name == null ? -1 : name.indexOf('&');
					// Only an '&' after the first character is removed, so "Op&en" reads "Open".
					if (i > 0) {
						name = name.substring(0, i) + name.substring(i + 1);
					}					
				}
				
				String titleName;
				
				// Avoids "T: T" when the item's tooltip is the title itself, as for the title
				// item.
				if ((name != null) && !name.equalsIgnoreCase(getTitle())) {
					titleName = getTitle() + ": " + name; //$NON-NLS-1$
				} else {
					titleName = getTitle();
				}

				Object [] params = new Object[] {titleName};					
				
				
				if (getParent() instanceof SViewStack) {					
					// Inside an SViewStack the name is wrapped in a bundle message with the title
					// text as argument 0.
					e.result = MessageFormat.format(bundle.getString("str.rcp.swtex.sviewform.sidebarpanel"),params); //$NON-NLS-1$
				} else {
					e.result = titleName;
				}			
					
			}

			/**
			 * This is called to specify values for the help property of the IAccessible 
			 * COM interface in response the GetAccHelp message sent by the client.
			 */	
			public void getHelp(AccessibleEvent e) {
				e.result = getToolTipText();
			}
			
			public void getKeyboardShortcut(AccessibleEvent e) {
			}
		});

		accessible.addAccessibleControlListener(new AccessibleControlAdapter() {
			/**
			 * This is called to return the ID of the IAccessible COM interface of the child 
			 * located at the specified point in screen coordinates.
			 */
			public void getChildAtPoint(AccessibleControlEvent e) {
				// Converts from screen coordinates. The first item in items order containing the
				// point wins. Hidden items have empty bounds and never match.
				Point pt = toControl(new Point(e.x, e.y));
				int childID = ACC.CHILDID_NONE;
				for (int i = 0; i < items.size(); i++) {
					if (((TitlebarItem) items.get(i)).getBounds().contains(pt)) {
						childID = i;
						break;
					}
				}
				e.childID = childID;
			}

			/**
			 * This is called to specify the current location of the IAccessible COM interface of the specified 
			 * child in screen coordinates in response to the get_AccLocation message sent by 
			 * the client.
			 */
			public void getLocation(AccessibleControlEvent e) {
				// getBounds is in parent coordinates, hence the mapping from the parent. The whole
				// form is reported for every child.
				Rectangle rect = getDisplay().map(getParent(), null, getBounds());
				e.x = rect.x;
				e.y = rect.y;
				e.width = rect.width;
				e.height = rect.height;
			}

			/**
			 * This is called to return the number of children in this IAccessible COM 
			 * interface in response the get_AccChildCount message sent by the client.
			 */
			public void getChildCount(AccessibleControlEvent e) {
				int count = 0;
				for (int i = 0; i < items.size(); i++) {
					if((items.get(i) instanceof TitlebarItem) && (((TitlebarItem) items.get(i)).isVisible())){
						count++;
					}
				}
				e.detail = count;
			}

			/**
			 * This is called to specify the role of this IAccessible COM interface in response 
			 * to the get_AccRole message sent by the client.
			 */
			public void getRole(AccessibleControlEvent e) {
				// A collapsed or thin form is reported as a push button, otherwise as a label.
				if (isCollapsed() || isThin()) {
					e.detail = ACC.ROLE_PUSHBUTTON;
				} else {
					e.detail = ACC.ROLE_LABEL;					
				}
			}

			/**
			 * This is called to specify the current state of the IAccessible COM interface in 
			 * response the get_AccState message sent by the client.
			 */
			public void getState(AccessibleControlEvent e) {
				// Children report no state bits; the form itself reports read-only.
				if (e.childID != ACC.CHILDID_SELF && e.childID != ACC.CHILDID_NONE) {
					e.detail = 0;
				} else {
					e.detail = ACC.STATE_READONLY;
				}
			}

			/**
			 * This is called to specify the child ID of the IAccessible COM interface that 
			 * should now have the client focus, in response the get_AccFocus message sent 
			 * by the client.
			 */
			public void getFocus(AccessibleControlEvent e) {
				// Child focus follows the hovered item rather than the keyboard focus item.
				int childID = ACC.CHILDID_NONE;				
				if (isFocusControl()) {
					int childFocus = -1;
					if (mouseHoverItem != null) {
						for (int i = 0; i < items.size(); i++) {
							if ((items.get(i)).equals(mouseHoverItem)) {
								childFocus = i;
							}							
						}
					}
					if (childFocus != -1) {
						childID = childFocus;
					}
				}
				e.childID = childID;
			}

			/**
			 * This is called to return the IDs of the children in this IAccessible COM 
			 * interface in response the GetAccChildren message sent by the client.
			 */
			public void getChildren(AccessibleControlEvent e) {
				// Child IDs are indexes into items, so hidden items leave gaps, for example [0, 2,
				// 3].
				ArrayList childList = new ArrayList();
				for (int i = 0; i < items.size(); i++) {
					if ((items.get(i) instanceof TitlebarItem)
							&& ((TitlebarItem) items.get(i)).isVisible()) {
						childList.add(Integer.valueOf(i));
					}
				}
				Object[] children = new Object[childList.size()];
				for (int i = 0; i < childList.size(); i++) {
					children[i] = childList.get(i);
				}
				e.children = children;
			}			
		});
	}

	/**
	 * Returns the character after the first single '&'. A doubled "&&" is a literal and is
	 * skipped. Returns '\0' when there is none or '&' ends the string. Example: "Save &&As &Now"
	 * gives 'N'.
	 */
	private char getMnemonic (String string) {
		int index = 0;
		int length = string.length ();
		do {
			while ((index < length) && (string.charAt (index) != '&')) index++;
			if (++index >= length) return '\0';
			if (string.charAt (index) != '&') return string.charAt (index);
			index++;
		} while (index < length);
		return '\0';
	}
	
	private void initializeListener() {
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Dispose: onDispose(); break;
				case SWT.MouseDown: onMouseDown(event); break;
				case SWT.MouseUp: onMouseUp(event); break;
				case SWT.MouseEnter: onMouseEnter(event); break;
				case SWT.MouseExit: onMouseExit(event); break;
				case SWT.MouseMove: onMouseMove(event); break;
				case SWT.MouseHover: onMouseHover(event); break;
				case SWT.Paint: onPaint(event.gc); break;
				case SWT.Resize: onResize(); break;
				case SWT.Traverse: onTraverse(event); break;
				case SWT.FocusIn: onFocusIn(event); break;
				case SWT.FocusOut: onFocusOut(event); break;
				case SWT.KeyDown : onKeyDown(event); break;
				}
			}
			
		};
        // Every type handled in the switch above must also be registered here.
        final int[] EVENTS = {
        		SWT.Dispose, 
				SWT.MouseDown, 
				SWT.MouseUp, 
				SWT.MouseEnter, 
				SWT.MouseExit, 
				SWT.MouseMove, 
				SWT.MouseHover,
				SWT.Paint, 
				SWT.Resize, 
				SWT.Traverse, 
				SWT.FocusIn, 
				SWT.FocusOut, 
				SWT.KeyDown
				};
        for (int i = 0; i< EVENTS.length; i++) {
            addListener(EVENTS[i], listener);
        }
	}
	
	/**
	 * Initializes states.
	 */
	private void initializeStates(){
    	dropDownState = 0;
    	collapseState = 0;
    	restoreState = 0;
    	titleState = 0;
    	titlebarState = 0;
    	maximizeState = 0;
	}
		
    /**
     * Checks if the style. 
     * 
     * @param style
     * @return the valid style 
     */
	static int checkStyle (int style) {
		// Example: SWT.BORDER | SWT.FLAT yields SWT.FLAT | SWT.DOUBLE_BUFFERED.
		return style & (SWT.FLAT | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT)
						| SWT.DOUBLE_BUFFERED;
	}

	/**
	 * Example with a border and no FLAT: borders 1 and highlight 2 give x - 3, y - 3, width + 6,
	 * height + 6.
	 */
	public Rectangle computeTrim (int x, int y, int width, int height) {
		checkWidget ();
		int trimX = x - borderLeft - highlight;
		int trimY = y - borderTop - highlight;
		int trimWidth = width + borderLeft + borderRight + 2 * highlight;
		int trimHeight = height + borderTop + borderBottom + 2 * highlight;
		return new Rectangle (trimX, trimY, trimWidth, trimHeight);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		updateStyle();
		Skin skin = getSkin();
		Item iconItem = this.iconItem;
		Item titleItem = this.titleItem;
		TitlebarItem dropDownItem = this.dropDownItem;
		
		Point gripperSize = new Point(0,0);
		if(iconItem!=null){
			gripperSize.x = this.gripperWidth;
			gripperSize.y = iconItem.getImage().getBounds().height;
		}
		Point imageSize= new Point(0,0);
		if(iconItem!=null){
			imageSize.x = iconItem.getImage().getBounds().width;
			imageSize.y = iconItem.getImage().getBounds().height;
		}
		Point titleSize = new Point(0,0);
		if(titleItem!=null)	{
			GC gc = new GC(this);
			advanceGC(gc);
			titleSize = skin.textExtent(gc, titleItem.getText());
			titleSize.y += 6;
			gc.dispose();
		}
			
		Point size = new Point(0,0);
		// When the hint is narrower than one row, the title wraps below the icon and buttons.
		// Width becomes the wider of the two rows.
		if(wHint!=SWT.DEFAULT && 
				imageSize.x + titleSize.x + this.dropDownItem.getSize().x + 
				this.collapseItem.getSize().x + this.maximizeItem.getSize().x > wHint){
			size.x = imageSize.x + this.dropDownItem.getSize().x +
						this.collapseItem.getSize().x + this.maximizeItem.getSize().x;
			if(imageSize.x>0 && this.dropDownItem.getSize().x > 0){
				size.x += this.horizontalSpacing;
			}				
			size.x = Math.max(titleSize.x, size.x);
			size.y = Math.max(imageSize.y, titleSize.y);
			if(titleItem != null){
				size.y += titleSize.y;
				if(iconItem!=null || dropDownItem!=null){
					size.y += this.verticalSpacing;
				}
			}
		}else{
			size.x = 
				leadingWidth + gripperSize.x +
				imageSize.x + titleSize.x +
				this.dropDownItem.getSize().x + this.collapseItem.getSize().x + this.maximizeItem.getSize().x;				

			// Starts at -1 so n non-empty parts get n - 1 gaps. Example: image, title, menu and
			// collapse all present give 3 * 2 = 6 px.
			int times = -1;
			if(imageSize.x>0){
				times++;
			}
			if(titleSize.x>0){
				times++;
			}
			
			if(this.dropDownItem.getSize().x > 0){
				times ++;
			}
			if(this.collapseItem.getSize().x > 0) {
				times ++;
			}
			if(times>0){
				size.x += times * this.horizontalSpacing;
			}
			size.y = Math.max(imageSize.y, Math.max(titleSize.y, this.dropDownItem.getSize().y));
		}
		if(content!=null){
			if(iconItem!=null||dropDownItem!=null || titleItem != null){
				size.y ++;
			}
			Point contentSize = new Point(0,0);
			contentSize = content.computeSize(SWT.DEFAULT,SWT.DEFAULT, changed);			
			size.x = Math.max(size.x,contentSize.x);
			size.y = size.y + contentSize.y;
			if(size.y>contentSize.y){
				size.y += this.verticalSpacing;
			}
		}

		size.x += marginWidth * 2;
		size.y += marginHeight * 2;
		size.y = Math.max(size.y, getTitlebarHeight());

		// A given hint always wins over the computed value.
		if (wHint != SWT.DEFAULT) size.x = wHint;
		if (hHint != SWT.DEFAULT) size.y = hHint;
		
		return size;
	}
	
	/**
	 * Styling is skipped for zero or negative sizes, so empty layout passes do not consume the
	 * dirty flag.
	 */
	public void setBounds(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			updateStyle();
		}
		super.setBounds(x, y, width, height);
	}
	
	public void setSize(int width, int height) {
		if (width > 0 && height > 0) {
			updateStyle();
		}
		super.setSize(width, height);
	}
	
	/**
	 * Returns a rectangle describing the receiver's content area.
	 *
	 * @return a rectangle describing the receiver's content area
	 */
	public Rectangle getClientArea () {
		// Client area is the part below the title bar and inside the border. Example: 200x100,
		// border 1, title bar 22 gives (1, 23, 198, 76).
		checkWidget ();
		Rectangle clientArea = super.getClientArea();
		int heightOfTitlebar = getTitlebarHeight();
		clientArea.x += borderLeft;
		clientArea.y += borderTop + heightOfTitlebar;
		clientArea.width -= borderLeft + borderRight;
		clientArea.height -= borderTop + borderBottom + heightOfTitlebar;
		return clientArea;
	}

	/**
	 * Returns the Control that was set as the content area
	 * of the view.
	 */
	public Control getContent() {
		return content;
	}
	
	/**
	 * Returns the Control that was set as the tool bar
	 * of the view.
	 */
	public Control getToolBar() {
		return toolbar;
	}
	
	/**
	 * Returns the image.
	 * @return image
	 */
	public Image getIcon() {
		if (this.iconImage != null && !this.iconImage.isDisposed()) 
			return this.iconImage;
		else 
			return null;		
	}
		
	/**
	 * Returns the Control that was set as the top center
	 * of the view.
	 */
	public Control getTitleControl () {
		checkWidget ();
		return null;
	}
	
	/**
	 * Returns the text.
	 * @return text
	 */
	public String getTitle(){
		return this.title;
	}

	/**
	 * Returns a rectangle describing the receiver's menu button bounds.
	 * @return bounds
	 */
	public Rectangle getMenuBounds(){
		return getDisplay().map(this,null,this.dropDownItem.getBounds());
	}

	/**
	 * Returns a rectangle describing the receiver's title bounds.
	 * return bounds
	 */
	Rectangle getDraggerBounds(){
		if(titleItem!=null){
			return titleItem.getBounds();
		}
		return new Rectangle(0,0,0,0);
	}

	/**
	 * Returns a rectangle describing the receiver's collapse button bounds.
	 * return bounds
	 */
	Rectangle getCollapseButtonBounds(){
		if(collapseItem!=null)
		{
			return collapseItem.getBounds();
		}
		return new Rectangle(0,0,0,0);
	}
	
	/**
	 * Returns a rectangle describing the receiver's drop down button bounds.
	 * return bounds
	 */
	Rectangle getDropDownButtonBounds(){
		if(dropDownItem != null){
			return dropDownItem.getBounds();
		}
		return new Rectangle(0,0,0,0);
	}

	/**
	 * Get height of titlebar.
	 * @return height of titlebar
	 */
	public int getTitlebarHeight(){
		
	    int imageHeight = 0;
	    int textHeight = 0;
	    int buttonHeight = 0;
	    
	    // A hidden title bar reports 0 unless the form is visible and collapsed. An invisible form
	    // always reports 0.
	    if(!showTitlebar){
	        if(getVisible()){
	            if(!isCollapsed()){ 
	                return 0; 
	            }
	        } else {
	            return 0;
	        }
	    }    
		
		// get image height
		if (this.iconImage != null && !this.iconImage.isDisposed())
			imageHeight = this.iconImage.getBounds().height;
		
		// get title height
		if (title != null){
			Skin skin = getSkin();
			GC gc = new GC(this);
			advanceGC(gc);
			textHeight = skin.textExtent(gc, title).y;
			// The same 6 px text padding is added in computeSize; the two must agree.
			textHeight += 6;
			gc.dispose();
		}
		
		// get button height
		if(this.dropDownItem != null || this.collapseItem != null){
			// Button height always comes from the menu button's skin size.
			buttonHeight = this.dropDownItem.getSize().y;
		}

		// Example: icon 16, text 14 + 6 = 20, button 18 gives 20 + 2 = 22.
		return Math.max(imageHeight, Math.max(textHeight, buttonHeight)) + verticalSpacing;
	}	
	
	/**
	 * Returns <code>true</code> if the receiver is collapsed and false
	 * otherwise.
	 * @return whether collapsed
	 */
	public boolean isCollapsed(){
		return isCollapsed;
	}
	
	/**
	 * Returns <code>true</code> if the receiver is maximized and false
	 * otherwise.
	 * @return whether maximized
	 */
	public boolean isMaximized(){
		return isMaximized;
	}
	
	/**
	 * Thin means narrower than SNAP_WIDTH (70 px) while an icon is set. Thin mode swaps in
	 * styledThinModeSkin and hides the title and buttons.
	 */
	private boolean isThin(){
		if(this.getSize().x < SNAP_WIDTH && iconItem!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the minimized state of the receiver.	
	 * @param collapse set or not set minimized
	 */
	public void setCollapsed(boolean collapse){
		internalSetCollapsed(collapse, true);
		layout();
	}
	
	/**
	 * Collapsed and maximized are mutually exclusive; setting one clears the other. Nothing fires
	 * when the state is unchanged. event.doit carries send to the listeners.
	 */
	void internalSetCollapsed(boolean collapse, boolean send) {
		if (isCollapsed == collapse) return;
		isCollapsed = collapse;
		if (isCollapsed) {
			isMaximized = false;
		}
		
		Event event = new Event();
		event.data = this;
		event.doit = send;
		if (isCollapsed) {
			notifyListeners(SWT.Collapse, event);
		} else {
			event.detail = 128;
			notifyListeners(SWT.Show, event);
		}
		// A Resize notification follows each change. This form's own Resize listener runs
		// onResize, which relayouts.
		notifyListeners(SWT.Resize, event);
	}
	
	/**
	 * Restores the viewform.
	 */
	public void restore(){
		// Unlike the setters, restore always notifies, even when neither collapsed nor maximized.
		// The detail matches the value internalSetCollapsed or internalSetMaximized uses when
		// leaving the previous state. No Resize is sent.
		boolean collapsed = isCollapsed;
		isCollapsed = false;
		isMaximized = false;
		
		Event event = new Event();
		event.data = this;
		if (collapsed) {
			event.detail = 128;
		}else{
			event.detail = 1024;
		}			
		notifyListeners(SWT.Show, event);
		
		layout();
	}
	
	/**
	 * set the maximized state of the receiver.
	 * @param maximize set or not set maximized
	 */
	public void setMaximized(boolean maximize){
		internalSetMaximized(maximize, true);
		layout();
	}
	
	void internalSetMaximized(boolean maximize, boolean send) {
		if (isMaximized == maximize) return;
		isMaximized = maximize;
		if (isMaximized) {
			isCollapsed = false;
		}
		
		Event event = new Event();
		event.data = this;
		event.doit = send;
		if (isMaximized) {
			notifyListeners(SWT.Expand, event);
		}else{
			event.detail = 1024;
			notifyListeners(SWT.Show, event);
		}
		notifyListeners(SWT.Resize, event);
	}
	
	private boolean isMaximizeEnabled(){
		return this.maximizeEnabled;
	}
	
	/**
	 * Returns <code>true</code> if the collapse button is visible
	 * and false otherwise.
	 * @return whether collapse button visible
	 */
	public boolean getCollapseable(){
		return showCollapseButton;
	}
	
	/**
	 * Returns <code>true</code> if the menu button is visible
	 * and false otherwise.
	 * @return whether menu button visible
	 */
	public boolean getDropDownVisible() {
		return showDropdownButton;
	}
	
	/**
	 * the titlebarVisible determine wether the title bar will be shown
	 * @return
	 */
	public boolean getTitlebarVisible(){
		return showTitlebar;
	}
	
	/**
	 * get focus controls
	 * @return focus object
	 */
	private Object getFocusItem(){
		return this.currentItem;
	}
	
	void onDispose(){
		if(iconItem != null){
			iconItem.dispose();
			iconItem = null;
		}
		if(titleItem != null){
			titleItem.dispose();
			titleItem = null;			
		}
		if(dropDownItem != null){
			dropDownItem.dispose();
			dropDownItem = null;				
		}
		if(collapseItem != null){
			collapseItem.dispose();
			collapseItem = null;
		}
		oldSize = null;
		selectionBackground = null;
	}
	
	/**
	 * Positions title bar items. Gripper and icon go left to right from leadingWidth. The buttons
	 * go right to left from r1, in the order maximize, restore, collapse, menu. The title takes
	 * what is left between them. Each button slot is its skin width plus 2 * horizontalSpacing.
	 * Example: width 300 with l = 0 gives r1 = 299; a 16 px maximize button gets x = 299 - 16 - 4
	 * = 279 and width 20, and r1 becomes 279.
	 */
	public void layout(boolean changed) {
		Rectangle r = getClientArea();
		// getClientArea starts below the title bar, so subtracting its height puts t back at the
		// top edge of the title bar, just inside borderTop.
		r.y -= getTitlebarHeight();
		
		int width = getSize().x;
		
		int l = r.x;
		int t = r.y;
		int dragHeight = 0;
		int r1 = width - l  - 1;
		int bw = 0;
		
		dragHeight = getTitlebarHeight();
		l += leadingWidth;
		
		// Layout the moving item separately
		if(gripperItem != null){
			Rectangle rect = new Rectangle(l, t, gripperWidth + (horizontalSpacing)*2, dragHeight);
			gripperItem.setBounds(rect);
			l += gripperItem.getBounds().width;
		}
		
		if (iconItem != null && !this.iconImage.isDisposed()) {
			Rectangle rect = new Rectangle(l, t, iconImage.getBounds().width + (horizontalSpacing)*2, dragHeight);
			iconItem.setBounds(rect);
			l += iconItem.getBounds().width;
		}
		
		if(!isThin()){
			// Maximize is shown while not maximized. It also stays while maximized once
			// setDisabledMaximizeButton has been called. It is never shown when maximize is
			// disabled.
			if(this.isMaximizeEnabled() && (!this.isMaximized() || (this.isMaximized() && this.disableMaximizeItem))){
				bw = maximizeItem.getSize().x;
				Rectangle rect = new Rectangle(r1 - bw - (horizontalSpacing) * 2, t, bw + (horizontalSpacing) * 2, dragHeight);
				maximizeItem.setBounds(rect);
				r1 -= maximizeItem.getBounds().width;
			}else{
				// A hidden item gets exactly (0,0,0,0). isVisible, findItem, the accessibility
				// callbacks and traverseItem all treat that rectangle as absent, so a hidden item
				// must be given this value.
				maximizeItem.setBounds(new Rectangle(0,0,0,0));
			}
			
			// Restore appears only when there is a state to leave: maximized with maximize
			// enabled, or collapsed while collapsible.
			if((this.isMaximizeEnabled() && this.isMaximized) 
					|| (this.getCollapseable() && this.isCollapsed)){
				bw = restoreItem.getSize().x;
				Rectangle rect = new Rectangle(r1 - bw - (horizontalSpacing) * 2, t, bw + (horizontalSpacing) * 2, dragHeight);
				restoreItem.setBounds(rect);
				r1 -= restoreItem.getBounds().width;
			}else{
				restoreItem.setBounds(new Rectangle(0,0,0,0));
			}
			
			// Collapse is hidden while collapsed. It is also hidden while maximized if
			// setDisabledMaximizeButton has been called.
			if(this.getCollapseable() && !this.isCollapsed && !(this.isMaximized() && this.hideCollapseItem)){
				bw = collapseItem.getSize().x;
				Rectangle rect = new Rectangle(r1 - bw - (horizontalSpacing)* 2, t, bw + (horizontalSpacing) * 2, dragHeight);
				collapseItem.setBounds(rect);
				r1 -= collapseItem.getBounds().width;
			}else{
				collapseItem.setBounds(new Rectangle(0,0,0,0));
			}
			
			if(this.getDropDownVisible()){
				bw = dropDownItem.getSize().x;
				Rectangle rect = new Rectangle(r1 - bw - (horizontalSpacing)* 2, t, bw + (horizontalSpacing) * 2, dragHeight);
				dropDownItem.setBounds(rect);
				r1 -= dropDownItem.getBounds().width;
			}else{
				dropDownItem.setBounds(new Rectangle(0,0,0,0));
				}
			
			// Title width is the gap left between the leading items and the leftmost button,
			// inclusive of both ends.
			int w = r1 - l + 1;
			
			if(titleItem!=null && w > 0){
				Rectangle rect = new Rectangle(l + (horizontalSpacing)* 2, t, w - (horizontalSpacing * 2), dragHeight);
				titleItem.setBounds(rect);
			}
			
			
			// Content is only positioned when it is a direct child of this form. It fills
			// getClientArea, which lies below the title bar and inside the border.
			if (content != null && !content.isDisposed() && content.getParent() == this) {
				content.setBounds(this.getClientArea());				
			}
		}else{
			// Thin mode zeroes the title, menu and collapse bounds. Restore and maximize keep
			// their last bounds, and onPaint skips all five in thin mode.
			Rectangle rect = new Rectangle(0, 0, 0, 0);
			if(titleItem != null){
				titleItem.setBounds(rect);				
			}
			if(dropDownItem != null){
				dropDownItem.setBounds(rect);				
			}
			if(collapseItem != null){
				collapseItem.setBounds(rect);				
			}
		}
		redraw();
	}
	
	public void showTracker(boolean b) {
		_isShowTracker = b;
		redraw();
	}

	
	/**
	 * Draws the tracker
	 * @param gc
	 * @param rect
	 */
	private void drawTracker(GC gc, Rectangle rect) {
		gc.setAdvanced(false);
		gc.setXORMode(true);		
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_DOT);

		for (int i = 0; i < 3; i++)
			gc.drawRectangle(rect.x+i, rect.y+i, rect.width-2*i, rect.height-2*i);
	}
	
	void onPaint(GC gc) {
		updateStyle();
		Point size = this.getSize();
		boolean isThinMode = isThin();
		if(isThinMode){
			// The skin is chosen before getTitlebarHeight runs, because that method measures the
			// title with getSkin, which returns activeSkin.
			activeSkin = styledThinModeSkin;
		}else{
			activeSkin = styledSkin;
		}
		int heightOfActualTitlebar = getTitlebarHeight();

		Rectangle r = new Rectangle(0, 0, size.x, size.y);
		
		
		if (size.y > heightOfActualTitlebar) {
			Rectangle br = new Rectangle(r.x, heightOfActualTitlebar, size.x, size.y - heightOfActualTitlebar);
			gc.setBackground(Display.getCurrent().getSystemColor(SELECTION_BACKGROUND));	
			gc.fillRectangle(br);						
		} 		
	
		// Get the current skin 
	    final Skin skin = getSkin();
	    
	    AbstractSkinInfo skinInfo = new SViewFormSkinInfo();
	    skinInfo.state = titlebarState;
	    
	    if (skin != null) {
		    skinInfo.part = 25;
		    
		    final Rectangle titleRect = new Rectangle(r.x, r.y, r.width, heightOfActualTitlebar);
		    if(heightOfActualTitlebar>0)
		    {
		    	gc.setBackground(getShell().getBackground());
		    	skin.drawBackground(gc, titleRect, skinInfo);		    	
		    }else{
		    	// With no title bar height, the top 20 px are still filled with the shell
		    	// background instead of skin drawing.
		    	int defaultTitleHeight = 20;
		    	gc.setBackground(getShell().getBackground());
		    	gc.fillRectangle(new Rectangle(r.x, r.y, r.width, defaultTitleHeight));
		    }
	
		    int size2 = items.size();
		    for (int i = 0; i < size2; i++) { // draw CB button
		    	TitlebarItem item = ((TitlebarItem) items.get(i));
		    	// The maximize item is painted only while maximize is enabled. Every other item is
		    	// painted unless thin mode hides it.
		    	if(!item.equals(maximizeItem) || isMaximizeEnabled()){   	
			    	if (isThinMode && 
			    			( item.equals(titleItem) || item.equals(dropDownItem) ||
			    			item.equals(collapseItem) || item.equals(restoreItem) ||
			    			item.equals(maximizeItem)) )
			    	{
				    	// title and buttons are hidden in thin mode
			    	}else{
			    		((TitlebarItem) items.get(i)).onPaint(gc, skinInfo);
			    	}
		    	}
		    }
	
		    // draw surrounding border
		    if(showBorder || isThinMode){
		    	skinInfo.part = 5;
			    skinInfo.state = 0;
			    skin.drawBorder(gc, r, skinInfo);
		    }
		    
		    // draw button focus
		    if(isFocusControl()){
			    skinInfo.part = 2;		    
			    Rectangle rc;
			    // The focus ring covers the whole title bar when the form itself has keyboard
			    // focus, and otherwise only the bounds of the focused item.
			    if(this.currentItem.equals(this)){
			    	rc = new Rectangle(titleRect.x + 1, titleRect.y + 1, titleRect.width - 2, titleRect.height - 1);
			    }else{
				    Rectangle bounds = ((TitlebarItem)this.currentItem).getBounds();
				    rc = new Rectangle(bounds.x + 1, bounds.y + 1, bounds.width, bounds.height - 1);
			    }

			    skin.drawDecoration(gc, rc, skinInfo);
		    }
	
		    // draw separator
		    if (separator > -1) {
		    	skinInfo.part = 1;
			    skin.drawDecoration(gc, new Rectangle(borderLeft, 0, getClientArea().width, separator), skinInfo);
		    }		    
		    
		    // redraw tracker if it should be seen
		    if (_isShowTracker)
		    	drawTracker(gc, new Rectangle(0, 0,  size.x, heightOfActualTitlebar  - 1));
		}
	}

	void onResize() {
		oldSize = this.getSize();
		layout(true);		
	}

	/**
	 * The previous content is parked off screen at OFFSCREEN with zero size, not disposed. The new
	 * control is placed on the next layout.
	 */
	public void setContent(Control c) {
		checkWidget();
		if (this.content != null && !this.content.isDisposed()) this.content.setBounds(OFFSCREEN, OFFSCREEN, 0, 0);
		this.content = c;
	}
	
	public void setToolBar(Control c) {
		checkWidget();
		if (this.toolbar != null && !this.toolbar.isDisposed()) this.toolbar.setBounds(OFFSCREEN, OFFSCREEN, 0, 0);
		this.toolbar = c;
	}

	/**
	 * Sets the moveable attribute.
	 * @param moveable set moveable attribute
	 */
	public void setMoveable(boolean moveable){
		// Only true has an effect. Each call appends another gripper after the buttons.
		if(moveable){
			gripperItem = new TitlebarItem(this, SWT.NONE);
			gripperItem.setPaintPart(4);
			items.add(gripperItem);
		}
	}
	
    /**
     * The argument is ignored, so the layout set in the constructor stays fixed.
     */
    public void setLayout (Layout layout) {
		checkWidget ();		
	}

	/**
	 * Set viewform's border width. When the argument is true, viewform
	 * has outside frame.
	 */
	public void setBorderVisible (boolean show) {
		checkWidget ();
		if (showBorder == show) return;
		showBorder = show;
	    if (showBorder) {
		    borderBottom = borderRight  = borderTop = borderLeft = 1;
		    // With a border, each side takes 1 px, plus a 2 px highlight unless SWT.FLAT.
		    highlight = (getStyle() & SWT.FLAT) != 0 ? 0 : 2;
	    } else {
		    borderBottom = borderRight  = borderTop = borderLeft = highlight = 0; 	    	
	    }
		redraw ();
	}

	/**
	 * Sets the selection background color of the viewform to the color 
	 * specified by the argument, or to the default
	 * system color for the control if the argument is null.
	 */
	void setSelectionBackground (Color color) {
		checkWidget ();
		// Compared by identity. Null falls back to system color SELECTION_BACKGROUND.
		if (selectionBackground == color) return;
		if (color == null) color = getDisplay ().getSystemColor (SELECTION_BACKGROUND);
		selectionBackground = color;
		redraw ();
	}
	

	protected void onMouseDown(Event event){

		// Only the first mouse button starts a press.
		if (event.button != 1) return;
		
		TitlebarItem item = findItem(event.x, event.y);
		if(item != null){
			item.onMouseDown(event);
			mouseDownItem = item;
		}
	}
	
	protected void onMouseUp(Event event){

		TitlebarItem item = findItem(event.x, event.y);
		// A click completes only when the button is released over the item it was pressed on.
		if(item != null && item == mouseDownItem){
			this.setFocus();
			if(item.equals(iconItem)){
				onMouseUpIcon(event);
			}
			else if(item.equals(titleItem)){
				onMouseUpTitle(event);
			}
			else if(item.equals(dropDownItem)){
				onMouseUpDropDown(event);
			}
			else if(item.equals(collapseItem)){
				setCollapsed(true);
			}
			else if(item.equals(restoreItem)){
				restore();
			}
			else if(item.equals(maximizeItem)){
				setMaximized(true);
			}
			item.onMouseUp(event);
			mouseDownItem = null;
			redraw();
		}
		else if(mouseDownItem != null && 	//in case mouse down happen on this item but up
				item != null){				//occur off this item
			this.setFocus();
			item.setState(8);
		}
	}

	/**
	 * on mouse enter event handler
	 * @param event
	 */
	protected void onMouseEnter(Event event){

		TitlebarItem item = findItem(event.x, event.y);
		if(item != null){
			item.onMouseEnter(event);
			mouseHoverItem = item;
		}
	}

	/**
	 * on mouse move event handler
	 * @param event
	 */
	protected void onMouseMove(Event event){

		TitlebarItem item = findItem(event.x, event.y);
		if(item != null){
			// Moving within the same item neither re-notifies it nor redraws.
			if(mouseHoverItem == item){ 	//same hit item ,just return
				return; 
			}
			if (mouseHoverItem != item && mouseHoverItem != null){
				mouseHoverItem.onMouseExit(event);
			}
			item.onMouseEnter(event);
			mouseHoverItem = item;
		}else{								// not hit item
			if(mouseHoverItem != null){
				mouseHoverItem.onMouseExit(event);
				mouseHoverItem = null;
			}
		}
		redraw();
	}

	protected void onMouseExit(Event event){
		if (mouseHoverItem != null){
			mouseHoverItem.onMouseExit(event);
			mouseHoverItem = null;
		}
	}
	
	protected void onMouseHover(Event event){
		TitlebarItem item = findItem(event.x, event.y);
		if (item != null){
			item.onMouseHover(event);
		}
	}
	
	/**
	 * Accepts tab and mnemonic traversal. Other details keep their default.
	 */
	private void onTraverse(Event event){
		switch (event.detail) {
			case SWT.TRAVERSE_TAB_PREVIOUS:
				event.doit = true;
				break;
			case SWT.TRAVERSE_TAB_NEXT:
				event.doit = true;
				break;
			case SWT.TRAVERSE_MNEMONIC:
				event.doit = true;
				break;
		}
	}
		
	private void onFocusIn(Event event) {
		this.currentItem = this;
		this.getAccessible().setFocus(ACC.CHILDID_SELF);
		redraw();
	}
	
	/**
	 * Returns false without taking focus while the title bar is hidden.
	 */
	public boolean forceFocus(){
		if (!showTitlebar) return false;
		return super.forceFocus();
	}
	
	private void onFocusOut(Event event) {		
		redraw();
	}
	
	/**
	 * Space or Enter activates the focused item as a click would. When the form itself holds
	 * focus, it acts like an icon click. Down arrow opens the menu only when the menu button has
	 * focus.
	 */
	private void onKeyDown(Event event) {
		if(event.character == ' ' || event.character == SWT.CR){
			Object item = getFocusItem();
			
			if (item.equals(iconItem)) {
				onMouseUpIcon(event);
			} else if (item.equals(titleItem)) {
				onMouseUpTitle(event);
			} else if (item.equals(dropDownItem)) {
				onMouseUpDropDown(event);
			} else if (item.equals(collapseItem)) {
				setCollapsed(true);
			} else if (item.equals(restoreItem)) {
				restore();
			} else if (item.equals(maximizeItem)) {
				setMaximized(true);
			} else {
				onMouseUpIcon(event);
			}
	
			this.redraw();
			this.layout (true);
		}else if (event.keyCode == SWT.ARROW_DOWN && getFocusItem().equals(dropDownItem)){
			onMouseUpDropDown(event);
		}else if (event.keyCode == SWT.ARROW_RIGHT) traverseItem(true);
		else if (event.keyCode == SWT.ARROW_LEFT) traverseItem(false);
	}

	/**
	 * Traverse item
	 * @param next
	 * @return true or false;
	 */
	private boolean traverseItem(boolean next){
		// The cycle order is the form itself, then every visible item except icon and title, in
		// items order. Collapse drops out when not collapsible or while maximized. Both ends wrap
		// around. Example: [form, menu, collapse, maximize]; right from maximize goes to the form.
		// If currentItem is not in the list, nothing moves.
		if (!showTitlebar) return false;
		
		ArrayList traverseList = new ArrayList();
		traverseList.add(this);
		for (int i = 0; i < this.items.size(); i++) {
			if(items.get(i) != null){
				if(items.get(i) instanceof TitlebarItem) {
					TitlebarItem item = ((TitlebarItem) items.get(i));
					if(!(item.equals(iconItem) || item.equals(titleItem))){
						if(!item.equals(collapseItem) || (getCollapseable() && !isMaximized())){
							if(item.isVisible()){
								traverseList.add(items.get(i));
							}
						}
					}
				}
			}
		}
		if(next){
			for (int i = 0; i < traverseList.size(); i++) {
				if(this.currentItem.equals(traverseList.get(traverseList.size() - 1))){
					this.currentItem = traverseList.get(0);
					break;
				}
				if(this.currentItem.equals(traverseList.get(i))){
					this.currentItem = traverseList.get(i + 1);
					break;
				}
			}
		}else{
			for (int i = 0; i < traverseList.size(); i++) {
				if(this.currentItem.equals(traverseList.get(0))){
					this.currentItem = traverseList.get(traverseList.size() - 1);
					break;
				}
				if(this.currentItem.equals(traverseList.get(i))){
					this.currentItem = traverseList.get(i-1);
					break;
				}
			}
		}

		// Index -1 (ACC.CHILDID_SELF) reports focus on the form itself. Otherwise the index in
		// items is used, matching the accessible child IDs.
		int currentIndex = -1;
		if (!this.currentItem.equals(this)) {
			currentIndex = this.items.indexOf(this.currentItem);
		}
		this.getAccessible().setFocus(currentIndex);
		redraw();
		// Always returns false, whatever the outcome.
		return false;
	
	}

	void onMnemonic(TraverseEvent event){
		// The "&" prefix makes the title's first character the mnemonic unless the title itself
		// starts with '&'. Example: "Files" gives 'F', but "&Files" becomes "&&Files" and gives
		// '\0'.
		char mnemonic = getMnemonic("&" + this.title);
		if (mnemonic == '\0') return;
		if (Character.toLowerCase(event.character) != Character.toLowerCase(mnemonic))
			return;
		Composite parent = this.getParent();
		
		if (parent == null){
			return;
		}
		Control[] children = parent.getChildren();
		int index = 0;
		while (index < children.length) {
			if (children[index] == this) break;
			index++;
		}
		// The event is consumed only when the next sibling in the parent accepts focus.
		if (++index < children.length) {
			if (children[index].setFocus()) {
				this.setFocus();
				event.doit = true;
				event.detail = SWT.TRAVERSE_NONE;
			}
		}		
	}
	
	/**
	 * on mouse up icon
	 * @param event
	 */
	private void onMouseUpIcon(Event event){
		// Sets the flags directly instead of using internalSetMaximized. It therefore notifies
		// even when already maximized, uses detail 1 and sends no Resize.
		this.isMaximized = true;
		this.isCollapsed = false;
		
		Event e = new Event();
		e.data = this;
		e.detail = 1;
		notifyListeners(SWT.Expand, e);
		
		this.layout();
	}
	
	/**
	 * on mouse up title
	 * @param event
	 */
	private void onMouseUpTitle(Event event){
		if(isMaximized){
			setMaximized(false);
		}else{
			setMaximized(true);
		}
		if (getContent() != null)
			getContent().setFocus();
	}
	
	/**
	 * on mouse up drop down button
	 * @param event
	 */
	private void onMouseUpDropDown(Event event){
		// A menu request surfaces only as SWT.MenuDetect with data set to this form.
		redraw();

		Event e = new Event();
		e.data = this;
		notifyListeners(SWT.MenuDetect,e);
		
	}
	
	/**
	 * toggleCollapse
	 *
	 */
	public void toggleCollapse() {
		if(isCollapsed()){
			this.setCollapsed(false);
		}else{
			this.setCollapsed(true);
		}
	}

	/**
	 * toggleMaximize
	 * 
	 */
	public void toggleMaximize() {
		if(this.isMaximized()){
			this.setMaximized(false);
		}else{
			this.setMaximized(true);
		}
	}
	
	/**
	 * find item
	 * 
	 * @param x
	 * @param y
	 * @return item
	 */
	private TitlebarItem findItem(int x, int y){
		// Returns the first item in items order whose bounds contain the point, or null.
		TitlebarItem item = null;
		for(int i = 0; i < items.size(); i ++){
			if(((TitlebarItem) items.get(i)).getBounds().contains(x, y)){
				item = (TitlebarItem) items.get(i);
				break;
			}
		}
		return item;
	}

	/**
	 * Sets the image.
	 * @param image sets image
	 */
	public void setIcon(Image image){
		if (image == null || image.isDisposed()){
			if(iconItem != null){
				items.remove(iconItem);
				iconItem.dispose();
			}
			iconItem = null;
			this.iconImage = null;
			redraw();
			return;
		}
		// The same image returns before any redraw.
		if(this.iconImage == image){
			return;
		}
		this.iconImage = image;
		if(iconItem == null){
			iconItem = new TitlebarItem(this, SWT.NONE);
		}
		iconItem.setImage(iconImage);
		Rectangle rect = iconImage.getBounds();
		iconItem.setBounds(rect);
		iconItem.setPaintPart(8);
		// The icon tooltip copies the title only here, so it reflects the title set before this
		// call.
		if(title!=null && !title.equals("")){
		    iconItem.setToolTipText(title);
		}
		if(!items.contains(iconItem)){
			items.add(iconItem);
		}
		redraw();
	}

	/**
	 * Sets the string.
	 * @param string sets the text
	 */
	public void setTitle(String string){
		if(string == null || string.equals("") ){
			if(titleItem != null){
				items.remove(titleItem);
				titleItem.dispose();
			}
			titleItem = null;
			this.title = null;
			redraw();
			return;
		}

		if(titleItem == null){
			titleItem = new TitlebarItem(this, SWT.NONE);
		}
		this.title = string;
		titleItem.setText(title);
		titleItem.setPaintPart(6);
		titleItem.setToolTipText(title);
		titleItem.setState(titleState);
		if(!items.contains(titleItem)){
			items.add(titleItem);
		}
		redraw();
	}

	/**
	 * set drop down control
	 *
	 */
	private void setDropDownControl(){
		// Paint parts 28, 29, 30 and 32 select the button skins in TitlebarItem.getSkin; keep both
		// in sync.
		this.dropDownItem = new TitlebarItem(this, SWT.NONE);
		this.dropDownItem.setPaintPart(28);
		
		ResourceBundle bundle = ResourceBundle.getBundle( SWTEX_RESOURCE_BUNDLE );
		String menuTip = bundle.getString( "str.rcp.swtex.sviewform.panelmenu.tooltip");
		this.dropDownItem.setToolTipText(menuTip);
		this.dropDownItem.setState(dropDownState);
		this.items.add(dropDownItem);
	}

	/**
	 * set collapse control
	 *
	 */
	private void setCollapseControl() {
		this.collapseItem = new TitlebarItem(this, SWT.NONE);
		this.collapseItem.setPaintPart(29);
		this.collapseItem.setState(this.collapseState);
		this.collapseItem.setToolTipText(bundle.getString("str.rcp.swtex.sviewform.minimize.tooltip")); //$NON-NLS-1$
		this.items.add(this.collapseItem);
	}

	/**
	 * set restore button
	 *
	 */
	private void setRestoreButton() {
		this.restoreItem = new TitlebarItem(this, SWT.NONE);
		this.restoreItem.setPaintPart(30);
		this.restoreItem.setState(restoreState);
		this.restoreItem.setToolTipText(SWT.getMessage("SWT_Restore")); //$NON-NLS-1$ 
		this.items.add(restoreItem);
	}

	/**
	 * set maximize button
	 *
	 */
	private void setMaximizeButton() {
		this.maximizeItem = new TitlebarItem(this, SWT.NONE);
		this.maximizeItem.setPaintPart(32);
		this.maximizeItem.setState(maximizeState);
		this.maximizeItem.setToolTipText(SWT.getMessage("SWT_Maximize")); //$NON-NLS-1$ 
		this.items.add(maximizeItem);
	}
	
	/**
	 * Sets the collapse state.
	 * @param show set show collapse button
	 */
	public void setCollapseable(boolean show){
		if(showCollapseButton == show)
			return;
		else
			showCollapseButton = show;
		// Relayout happens only on a real change.
		layout(true);
	}

	/**
	 * Sets the drop down control state.
	 * @param show set show drop down control
	 */
	public void setDropDownVisible(boolean show){
		if(showDropdownButton == show)
			return;
		else
			showDropdownButton = show;
		layout(true);
	}
	
	/**
	 * Sets whether the maximize button is enabled.
	 */
	public void setMaximizeEnabled(boolean enabled){
		// No relayout here; the change shows on the next layout and paint.
		this.maximizeEnabled = enabled;
	}

	/**
	 * Keeps the maximize button shown and hides the collapse button while maximized.
	 */
	void setDisabledMaximizeButton() {
		disableMaximizeItem = true;
		hideCollapseItem = true;
	}	
	/**
	 * Set true to show titlebar
	 * @param show
	 */
	public void setTitlebarVisible(boolean show){
	    if (this.showTitlebar == show) return;
	    this.showTitlebar = show;
	    layout(true);	    
	}
	
	/**
	 * Get skin to draw background
	 * @return <code>skin</code>
	 */
	Skin getSkin(){
		return this.activeSkin;
	}	

	/**
	 * Every state variant of a part shares that part's skin object. Thin-mode variants target
	 * styledThinModeSkin, which onPaint swaps in below SNAP_WIDTH.
	 */
	public StyledElement[] getStyledElements() {
		String widgetClass = DefaultStyledElement.getElementClassFromWidget(this);
		String widgetId = DefaultStyledElement.getElementIdFromWidget(this);
		DefaultStyledElement rootParent = new DefaultStyledElement("viewform", null, widgetClass, null, widgetId, styledSkin, this);
		DefaultStyledElement title = new DefaultStyledElement(rootParent, TITLEBAR_CSS_CLASS, null, widgetClass, null, widgetId, styledSkin, this);
		DefaultStyledElement hoveredTitle = new DefaultStyledElement(rootParent, TITLEBAR_CSS_CLASS, null, widgetClass, "hover", widgetId,
				this.styledSkin, this);
		DefaultStyledElement clickedTitle = new DefaultStyledElement(rootParent, TITLEBAR_CSS_CLASS, null, widgetClass, "pressed", widgetId,
				this.styledSkin, this);
		DefaultStyledElement disabledTitle = new DefaultStyledElement(rootParent, TITLEBAR_CSS_CLASS, null, widgetClass, "selected", widgetId,
				this.styledSkin, this);
		DefaultStyledElement thinMode = new DefaultStyledElement(rootParent, THIN_MODE_CSS_CLASS, null, widgetClass, null, widgetId,
				this.styledThinModeSkin, this);
		DefaultStyledElement hoveredThinMode = new DefaultStyledElement(rootParent, THIN_MODE_CSS_CLASS, null, widgetClass, "hover", widgetId,
				this.styledThinModeSkin, this);
		DefaultStyledElement clickedThinMode = new DefaultStyledElement(rootParent, THIN_MODE_CSS_CLASS, null, widgetClass, "pressed", widgetId,
				this.styledThinModeSkin, this);

		DefaultStyledElement menuButtonNormal = new DefaultStyledElement(title, MENU_BUTTON_CSS_CLASS, null, null, "normal", widgetId, this.styledMenuButtonSkin,
				this);
		DefaultStyledElement menuButtonHovered = new DefaultStyledElement(title, MENU_BUTTON_CSS_CLASS, null, null, "hover", widgetId, this.styledMenuButtonSkin,
				this);
		DefaultStyledElement menuButtonClicked = new DefaultStyledElement(title, MENU_BUTTON_CSS_CLASS, null, null, "pressed", widgetId, this.styledMenuButtonSkin,
				this);

		DefaultStyledElement minimizeButtonNormal = new DefaultStyledElement(title, MINIMIZE_BUTTON_CSS_CLASS, null, widgetClass, null, widgetId, this.styledMinimizeButtonSkin,
				this);
		DefaultStyledElement minimizeButtonHovered = new DefaultStyledElement(title, MINIMIZE_BUTTON_CSS_CLASS, null, widgetClass, "hover", widgetId,
				this.styledMinimizeButtonSkin, this);
		DefaultStyledElement minimizeButtonClicked = new DefaultStyledElement(title, MINIMIZE_BUTTON_CSS_CLASS, null, widgetClass, "pressed", widgetId,
				this.styledMinimizeButtonSkin, this);

		DefaultStyledElement restoreButtonNormal = new DefaultStyledElement(title, RESTORE_BUTTON_CSS_CLASS, null, widgetClass, null, widgetId, this.styledRestoreButtonSkin, this);
		DefaultStyledElement restoreButtonHovered = new DefaultStyledElement(title, RESTORE_BUTTON_CSS_CLASS, null, widgetClass, "hover", widgetId,
				this.styledRestoreButtonSkin, this);
		DefaultStyledElement restoreButtonClicked = new DefaultStyledElement(title, RESTORE_BUTTON_CSS_CLASS, null, widgetClass, "pressed", widgetId,
				this.styledRestoreButtonSkin, this);

		DefaultStyledElement maximizeButtonNormal = new DefaultStyledElement(title, MAXIMIZE_BUTTON_CSS_CLASS, null, widgetClass, null, widgetId, this.styledMaximizeButtonSkin, this);
		DefaultStyledElement maximizeButtonHovered = new DefaultStyledElement(title, MAXIMIZE_BUTTON_CSS_CLASS, null, widgetClass, "hover", widgetId,
				this.styledMaximizeButtonSkin, this);
		DefaultStyledElement maximizeButtonDisable = new DefaultStyledElement(title, MAXIMIZE_BUTTON_CSS_CLASS, null, widgetClass, "disabled", widgetId,
				this.styledMaximizeButtonSkin, this);
		DefaultStyledElement maximizeButtonClicked = new DefaultStyledElement(title, MAXIMIZE_BUTTON_CSS_CLASS, null, widgetClass, "pressed", widgetId,
				this.styledMaximizeButtonSkin, this);

		return new StyledElement[] {rootParent,

		title, hoveredTitle, clickedTitle, disabledTitle, thinMode, hoveredThinMode, clickedThinMode,

		menuButtonNormal, menuButtonHovered, menuButtonClicked,

		minimizeButtonNormal, minimizeButtonHovered, minimizeButtonClicked,

		restoreButtonNormal, restoreButtonHovered, restoreButtonClicked,

		maximizeButtonNormal, maximizeButtonHovered, maximizeButtonDisable, maximizeButtonClicked

		};
	}

	public void setNative(boolean isNative){
		
	}
	
	/**
	 * The flag is cleared before styling, so setBounds, setSize or computeSize called during
	 * style() do not start a second pass. Without a StyleService in the display data, nothing is
	 * styled and the flag stays cleared.
	 */
	private void updateStyle() {
		if (updateStyle) {
			updateStyle = false;
			StyleService styleService = (StyleService) getDisplay().getData(StyleService.class.getName());
			if (styleService != null) {
				styleService.style(this, false, true);
			}
		}
	}
	
	/**
	 * The tooltip shell closes on exit, press, drag or dispose. It also closes on move or hover
	 * once no item with a tooltip is under the pointer.
	 */
	void showToolTip(int x, int y){
		final Shell tip = new Shell (getShell(), SWT.ON_TOP);
		final Label label = new Label(tip, SWT.CENTER);
		Display display = tip.getDisplay();
		label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		if(!updateToolTip(x,y,label)){
			tip.dispose();
			return;
		}
		
		final int[] EVENTS = {
				SWT.MouseExit, SWT.MouseHover, SWT.MouseMove,
				SWT.MouseDown, SWT.DragDetect, 
				SWT.Dispose	
				};
		// A one-element array lets the listener remove itself.
		final Listener[] listener = new Listener[1];		
		
		listener[0] = new Listener () {	
			public void handleEvent (Event event) {
				switch (event.type) {
					case SWT.MouseMove :	
					case SWT.MouseHover:
						// When no update is possible, control falls through to default and closes
						// the tip.
						if(updateToolTip(event.x, event.y, label)){
							break; 
						}
					default:
						for (int i = 0; i < EVENTS.length; i++)
							removeListener(EVENTS[i], listener[0]);
						tip.dispose();
						tipVisible = false;
				}
			}
		};
		
		for (int i = 0; i < EVENTS.length; i++)
			addListener(EVENTS[i], listener[0]);		
		tipVisible = true;
		tip.setVisible(true);
	}

	/**
	 * set tooltip to the label
	 * @param label
	 */
	boolean updateToolTip(int x, int y, Label label){
		String newText = null;
		
		if (!tipVisible){
			lastToolTipItem = null;
		}
		
		TitlebarItem item = findItem(x, y);
		if (item == null) {
			lastToolTipItem = null;
			return false;
		} else {
			newText = item.getToolTipText();
			if (newText == null) {
				lastToolTipItem = null;
				return false;
			} else if (lastToolTipItem == item && newText.equals(label.getText())) {
				return true;
			} else {
				lastToolTipItem = item;
			}
		}
		
		Shell tip = label.getShell();
		label.setText(newText);
		Point widgetSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		widgetSize.x += 2;
		widgetSize.y += 2;
		label.setSize(widgetSize);
		tip.pack();
		
		Rectangle clientArea = tip.getClientArea();
		label.setSize(clientArea.width, clientArea.height);
		Point pt = getDisplay().getCursorLocation();
		int yOffset =21;
		
		Point size = tip.getSize();
		Rectangle area = getMonitor().getBounds();
		// Placed 23 px below the cursor (21 + 2) and clamped to the monitor horizontally.
		Point location = new Point(pt.x, pt.y + yOffset + 2);
		location.x = Math.max(location.x, area.x);
		if (location.x + size.x > area.x + area.width) {
			location.x = area.x + area.width - size.x;
		}
		// show the tip above the cursor if it does not fit below
		if (location.y + size.y > area.y + area.height) {
			location.y = pt.y - 2 - size.y;
		}
		tip.setLocation(location);

		return true;
	}

	/**
	 * Gets truncated text
	 * @param gc
	 * @param input
	 * @param width
	 * @return new string
	 */
	private String getTruncatedText(GC gc, String input, int width){
		// Returns input when it fits. Otherwise it keeps the longest prefix whose width plus "..."
		// fits. If none fits, the result is "...". Null gc or input gives "".
		Skin skin = getSkin();

		if(gc == null || input == null){
			return ""; //$NON-NLS-1$
		}

		String returnString = ""; //$NON-NLS-1$

		if (skin.textExtent(gc, input).x <= width) {
			return input;
		}

		int shortLength = skin.textExtent(gc, ELLIPSIS).x;

		for (int i = input.length(); i >= 0; i--) {
			returnString = input.substring(0, i);
			if (skin.textExtent(gc, returnString).x + shortLength <= width) {
				break;
			}
		}
		returnString = returnString + ELLIPSIS;
		return returnString;
	}


	/**
	 * Lightweight title bar part with its own bounds. Empty bounds mean hidden, and paintPart
	 * selects its drawing and button skin.
	 */
	private class TitlebarItem extends Item{

		Rectangle itemBounds = new Rectangle(0, 0, 0, 0);
		int paintPart = -1;
		int state = -1;
		int type = -1;
		Skin parentSkin = null;
		StyledButtonSkin skin = null;
		String toolTip;

		public TitlebarItem(Widget parent, int style) {
			super(parent, style);
			
			initAccessible();
		}
		
		/**
		 * Cached after the first lookup. Parts without a case in the switch get null, so getSize
		 * only applies to the four buttons.
		 */
		StyledButtonSkin getSkin(){
			updateStyle();
			
			if(this.skin == null){
				switch(this.paintPart){
				case 28:
					skin = styledMenuButtonSkin;
					break;
				case 29:
					skin = styledMinimizeButtonSkin;
					break;
				case 30:
					skin = styledRestoreButtonSkin;
					break;
				case 32:
					skin = styledMaximizeButtonSkin;
					break;
				}
			}
			return skin;
		}
		
		Skin getParentSkin(){
			updateStyle();
			
			if(parentSkin == null){
				parentSkin = SViewForm.this.getSkin();
			}
			return parentSkin;			
		}
		
		Point getSize(){
			AbstractSkinInfo info = new SButtonSkinInfo();
		    	info.part = 1;
			return getSkin().getSize(info);
		}
		
		public Rectangle getBounds(){
			return itemBounds;
		}
		
		public String getToolTipText(){
			return this.toolTip;
		}
		
		public boolean isVisible(){
			Rectangle empty = new Rectangle(0, 0, 0, 0);
			if(!getBounds().equals(empty)){
				return true;
			}else{
				return false;
			}
		}
		
		void onPaint(GC gc, AbstractSkinInfo info){
			if(paintPart > -1){
				info.part = paintPart;
			}

			switch(info.part){
			case 8:
				drawImage(gc, info);
				break;
			case 6:
				drawText(gc, info);
				break;
			case 28:
				drawDropDown(gc, info);
				break;
			case 29:
				drawCollapse(gc, info);
				break;
			case 30:
				drawRestore(gc, info);
				break;
			case 32:
				drawMaximize(gc, info);
				break;
			case 4:
				drawGripper(gc, info);
				break;
			}
		}
		
		/**
		 * Draw gripper item
		 * @param gc
		 */
		private void drawGripper(GC gc, AbstractSkinInfo info) {
			boolean enabled = true;
			if(enabled){
				info.part = 4;
				getParentSkin().drawDecoration(gc, this.itemBounds, info);
			}
		}
		
		/**
		 * Draws the image.
		 * @param gc graphics context
		 */
		private void drawImage(GC gc, AbstractSkinInfo info){
			if (iconImage == null || iconImage.isDisposed()) {
				return;
			}
			info.part = 8;
			getParentSkin().drawImage(gc, this.itemBounds, SViewForm.this.iconImage, info);
		}

		/**
		 * draws the text
		 * @param gc
		 * @param info
		 */
		private void drawText(GC gc, AbstractSkinInfo info) {
		    if (title == null) return;
			// onPaint passes one skinInfo to every item, so the state is saved here and restored
			// below to avoid leaking this item's changes into the next item.
			int infoState = info.state;
			info.state = 0;
			info.part = 6;
			Skin parentSkin = getParentSkin();
			
			gc.setFont(parentSkin.getFont(info));
			FontMetrics fm = parentSkin.getFontMetrics(gc);
			
			int x = this.itemBounds.x;
			int y = this.itemBounds.y;
			int width = this.itemBounds.width;
			int height = fm.getAscent();
			
			// center text vertically in the title bar
			int newY = y + (((getTitlebarHeight()) - height) / 2) - 1;
			
			Rectangle bounds = new Rectangle(x, newY, width, height);
			bounds.y -= fm.getLeading();						
			info.part = 6;
			parentSkin.drawText(gc, bounds, getTruncatedText(gc, title, this.itemBounds.width), 1, info);
			bounds.y += fm.getLeading();
			
			info.state = infoState;
		}

		/**
		 * Draw drop down button.
		 * @param gc
		 */
		private void drawDropDown(GC gc, AbstractSkinInfo info){
			if(showDropdownButton){
				info.part = 1;
				info.state = state;
				
				Rectangle bounds = getImageRect();
				getSkin().drawDecoration(gc, bounds, info);
			}
		}

		/**
		 * Draw collapse button.
		 * @param gc
		 */
		private void drawCollapse(GC gc, AbstractSkinInfo info){
			if(showCollapseButton){
				if(getBounds().width>0 && getBounds().height>0){
					info.part = 1;
					info.state = state;
					
					Rectangle bounds = getImageRect();
					getSkin().drawDecoration(gc, bounds, info);
				}
			}

		}

		/**
		 * Draw restore button
		 * @param gc
		 * @param info
		 */
		private void drawRestore(GC gc, AbstractSkinInfo info){
			if(showCollapseButton || (isMaximizeEnabled() && isMaximized())){
				if(getBounds().width>0 && getBounds().height>0){
					info.part = 1;
					info.state = state;

					Rectangle bounds = getImageRect();
					getSkin().drawDecoration(gc, bounds, info);
				}
			}

		}

		/**
		 * Draw maximize button
		 * @param gc
		 * @param info
		 */
		private void drawMaximize(GC gc, AbstractSkinInfo info){
			if(getBounds().width>0 && getBounds().height>0){
				info.part = 1;
				info.state = state;				
				// While maximized the button is drawn in state 1 regardless of hover.
				if(isMaximized()){
					info.state = 1;
				}

				Rectangle bounds = getImageRect();
				getSkin().drawDecoration(gc, bounds, info);
			}

		}

		/**
		 * Gets image's rectangle.
		 */
		private Rectangle getImageRect(){
			// Centers the button image in its slot, shifted 1 px right. Example: slot 20x22, image
			// 16x16 gives an offset of (3, 3).
			Rectangle bounds = this.itemBounds;
				Point size = this.getSize();
			return new Rectangle(
					bounds.x + (bounds.width - size.x) / 2 + 1, 
					bounds.y + (bounds.height - size.y) / 2, 
					size.x, 
					size.y
					);
		}

		public void setBounds(Rectangle rect){
			this.itemBounds = rect;
		}

		/**
		 * Sets the paint part.
		 * @param part set paint part
		 */
		void setPaintPart(int part){
			this.paintPart = part;
		}

		/**
		 * Sets the state.
		 * @param state set state
		 */
		void setState(int state){
			this.state = state;
		}	

		void setType(int type){
			this.type = type;
		}
		
		void setToolTipText(String string){
			this.toolTip = string;
		}
		
		/**
		 * Item handlers also set the form's titlebarState, which onPaint passes to the title bar
		 * background.
		 */
		void onMouseDown(Event event){
			titlebarState = 2;
			this.setState(2);
			redraw();
		}
		
		void onMouseUp(Event event){
			titlebarState = 8;
			this.setState(8);
			redraw();
		}
	
		void onMouseEnter(Event event){
			if(paintPart == 4){
				setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEALL));
			}

			titlebarState = 8;
			this.setState(8);
			redraw();
		}
		
		void onMouseExit(Event event){
			if(paintPart == 4){
				Cursor cursor = getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
				setCursor(cursor);
			}
			
			titlebarState = 0;
			this.setState(0);
			redraw();
		}

		void onMouseHover(Event event){
			// Hover moves accessible focus to this item's index. No new tip opens while one is
			// shown.
			int currentIndex = items.indexOf(this);
			SViewForm.this.getAccessible().setFocus(currentIndex);
			
			// tool tip logic
			if (tipVisible){
				return;
			}
			showToolTip(event.x,event.y);
		}		
	}

	/**
	 * Lets the skin prepare the GC so measured text matches drawn text.
	 */
	private void advanceGC(GC gc){
		getSkin().checkGC(gc);
	}

	public String toString () {
		// Falls back to the default text when the title is null or empty.
		return getTitle()==null||getTitle().equals("")?super.toString():getTitle(); //$NON-NLS-1$
	}

}
