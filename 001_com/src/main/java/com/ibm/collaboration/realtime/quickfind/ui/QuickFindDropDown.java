/*
 * Shows a borderless popup under the quick-find text box that lists search results as drawable
 * items, optionally followed by a separator and a search or progress entry. populate turns a
 * window of the results array, from startIndex to endIndex and capped by maxDisplayableItems and
 * the screen height, into uiItems. drop sizes, paints and places the shell, and paint
 * double-buffers the items and scroll arrows into backBuffer. Selection lives in each item's
 * selected flag and moves by mouse position or by the next/previous methods, while scrollUp and
 * scrollDown repopulate from a shifted start index. close hides the shell and hands cached people
 * and groups back to their services, and dispose frees the colours, fonts and back buffer this
 * class created.
 */
package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.quickfind.QuickFindGroupResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindMessageHandlerAdapter;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.QuickFinder;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class QuickFindDropDown {

	/**
	 * Cap on result rows in the visible window; the constructor lowers it to 10 when the display
	 * is in high contrast mode.
	 */
	private int maxDisplayableItems = 20;
	protected Color backgroundColor;
	private Color borderColor;
	private Shell shell;
	private final QuickFindWidget parent;
	private final QuickFindDropListener listener;

	/**
	 * Horizontal inset passed to every drawItem call; drop adds it on both sides of the widest
	 * item.
	 */
	private static final int padding = 2;
	/**
	 * Popup and back-buffer size, set by drop and read by paint to size the image and border.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * Percentage from updateProgress; a value above 0 makes populate build a progress entry
	 * instead of the search-for entry.
	 */
	private int searchProgress = 0;
	private String searchString = "";
	/**
	 * Window into results: startIndex is inclusive, endIndex exclusive, both set by populate.
	 */
	private int startIndex = 0;
	private int endIndex = 0;
	/**
	 * Set by paint when the matching arrow is drawn, and read by the hover tests and scroll
	 * methods.
	 */
	private boolean downScrollEnabled = false;
	private boolean upScrollEnabled = false;
	/**
	 * Constructor switch for the search entries; isSearchEnabled combines it with the text length
	 * on each populate.
	 */
	private final boolean searchEnabled;

	private QuickFindScrollDownDropItem scrollDownItem = null;
	private QuickFindScrollUpDropItem scrollUpItem = null;

	private QuickFindResult[] results;
	private QuickFindDropItem[] uiItems;

	private final int FIRSTFOCUS = 1;
	private final int NOTFOCUS = 2;
	private final int ONEMORETFOCUS = 3;
	/**
	 * Advances from NOTFOCUS to FIRSTFOCUS to ONEMORETFOCUS on successive selections, and populate
	 * resets it to NOTFOCUS.
	 */
	private int isFirstFocus ;
	private Menu menu = null;
	private ISelectionProvider selProvider = null;
	private IMenuManager contextMenuMgr = null;
	protected Font normalFont;
	protected Font boldFont;
	protected Color highlightTextColor;
	protected Color textColor;
	protected Color seperatorColor;
	/**
	 * Recreated on every paint and freed by dispose.
	 */
	Image backBuffer;
	GC backGc;
	
	/** 
	 * We use pattern to match the search string 
	 */
	protected Pattern pattern; 
	
	protected HoverBusinessCard card = null;
	private boolean isSearchEnabled;
	/**
	 * Read once per instance, so later changes to the plugin minimum do not reach an existing
	 * dropdown.
	 */
	private int min4search = QuickfindPlugin.getDefault().getMinChars4Search();
	protected QuickFindMessageHandlerAdapter adapter;
	private static final Logger logger = Logger.getLogger(QuickFindDropDown.class
			.getPackage().getName());
	/**
	 * When this system property is set, the IME input mode is copied between the popup and parent
	 * shells on show and hide.
	 */
	private static final String prop = System.getProperty("swt.setImeInputMode");
	
  
  public QuickFindDropDown(QuickFindWidget parent, QuickFindResult[] results, boolean searchEnabled){
    this.parent = parent;
    
    this.searchEnabled = searchEnabled;
    this.listener = new QuickFindDropListener(this);
    
    // getShell creates the popup shell on first call, so the shell exists before any listener is
    // attached to it.
    backgroundColor = new Color(getShell().getDisplay(), getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
    borderColor = new Color(getShell().getDisplay(), getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
    seperatorColor = new Color(Display.getDefault(), 196, 196, 196);
    Color lt = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
    // The highlight colour differs from the selection text colour by one step of blue, e.g. 255
    // becomes 254 and 0 becomes 1.
    int blue = lt.getBlue();
    // Ensure that the color sent to high contrast is not the same
    // as SWT.COLOR_LIST_SELECTION_TEXT
    if (blue == 255) {
      blue = 254;
    }else{
      blue = blue+1;
    }
    highlightTextColor = new Color(Display.getCurrent(), lt.getRed(), lt.getGreen(), blue);

    // change color of all text based on high contrast or not
    if (Display.getCurrent().getHighContrast()) {
    	// System colours are not created here, so dispose leaves textColor alone.
    	textColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		this.maxDisplayableItems = 10;
    } else {
    	textColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK); // (black)
    }

    // The bold font copies the first FontData of the system font, while normalFont copies all of
    // it; both are new Font objects owned and freed by this class.
    FontData fData = Display.getCurrent().getSystemFont().getFontData()[0];
    fData.setStyle(SWT.BOLD);

    normalFont = new Font(Display.getCurrent(),Display.getCurrent().getSystemFont().getFontData());
    boldFont = new Font(Display.getCurrent(),fData);
    
    // One listener object receives the shell's mouse moves, paint events, clicks and enter/exit
    // events.
    this.getShell().addMouseMoveListener(listener);
    this.getShell().addPaintListener(listener);
    this.getShell().addMouseListener(listener);
    this.getShell().addMouseTrackListener(listener);
    createTableContextMenu();
    
    scrollUpItem = new QuickFindScrollUpDropItem(this);
    scrollDownItem = new QuickFindScrollDownDropItem(this);
    
    // Remove the dropdown when the parent shell is disposed
    parent.getShell().addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			// The shell check keeps a second parent disposal from repeating close and dispose.
			if (shell != null && !shell.isDisposed()) {
				close();
				dispose();
			}
		}
	});
    
	// Runs last because it builds drop items against this object and reads the parent's text box.
	populate(results);
  }
  
  /**
   * Frees only resources this class created; each field is checked and set to null, so a second
   * call does nothing. The shell and uiItems are not released here.
   */
  private void dispose() {
  	if (borderColor != null && !borderColor.isDisposed()) {
	  	borderColor.dispose();
	  	borderColor = null;
  	}
  	if (backgroundColor != null && !backgroundColor.isDisposed()) {
	  	backgroundColor.dispose();
	  	backgroundColor = null;
  	}
	
  	if (highlightTextColor != null && !highlightTextColor.isDisposed()) {
	  	highlightTextColor.dispose();
	  	highlightTextColor = null;
  	}
  	
  	if (seperatorColor != null && !seperatorColor.isDisposed()) {
	  	seperatorColor.dispose();
	  	seperatorColor = null;
  	}
	
  	if (normalFont != null && !normalFont.isDisposed()) {
	  	normalFont.dispose();
	  	normalFont = null;
  	}
  	if (boldFont != null && !boldFont.isDisposed()) {
	  	boldFont.dispose();
	  	boldFont = null;
  	}
  	
  	if (backGc != null && ! backGc.isDisposed()) {
  		backGc.dispose();
  		backGc = null;
  	}
  	
  	if (backBuffer != null && ! backBuffer.isDisposed()) {
  		backBuffer.dispose();
  		backBuffer = null;
  	}
  	
  	if (scrollUpItem != null) {
  		scrollUpItem.dispose();
  		scrollUpItem = null;
  	}
  	
  	if (scrollDownItem != null) {
  		scrollDownItem.dispose();
  		scrollDownItem = null;
  	}
  }
  
  /**
   * Called at the start of each populate before uiItems is replaced.
   */
  private void disposeUiItems() {
  	if (uiItems != null) {
  		for (int i=0; i < uiItems.length; i++) {
  			uiItems[i].dispose();
  		}
  	}
  }
  
  public boolean isGetFocus(){
  	return this.parent.isGetFocus();
  }
    
  public void populate(QuickFindResult[] results){
  	populate(results, 0);
  }
  private int itemHeight =0;
  /**
   * Measures the default font through a throwaway 1x1 image GC; e.g. a 15 pixel font height gives
   * 21. The value is cached in itemHeight after the first call.
   */
  private int computeHeight(){
		// Routine to compute item height, measured once and cached
  	if (itemHeight == 0){
  		Image img = new Image(null, 1,1);
  		GC gc = new GC(img);
  		itemHeight = 6 + gc.getFontMetrics().getHeight();
  		gc.dispose();
  		img.dispose();
  	}
  	return itemHeight;
  }
  	  
  /**
   * Estimates the popup at a width of 100 and a uniform row height, finds where it would be
   * placed, and if its bottom plus 10 would pass the display client height, counts the rows that
   * fit. E.g. y 700, row height 20, display 800: line grows 730, 750, 770, 790, 810 and returns 3.
   */
  private int checkMaxItems( int itemCount){
  	int itemH = computeHeight();
  	int dropHeight = itemH * itemCount;
  	int dropWidth = 100;
		// TODO Should use optimum width
  	Point lnPoint = parent.toDisplay(parent.getTextBox().getLocation());
  	Point dropLocation = calculateOptimumPopUpLocation(new Rectangle(
  	        lnPoint.x, lnPoint.y, parent.getTextBox().getSize().x,
  	        parent.getTextBox().getSize().y), new Point(dropWidth, dropHeight));

  	Rectangle displayBounds = getShell().getDisplay().getClientArea();
  	if(dropLocation.y + dropHeight+10 > displayBounds.height) {
    // If it runs out of the screen, then reduce the number of items that emerge.
  		int line = dropLocation.y + 10; 
  		for(int i=0; i < itemCount; i++){
  			line = line + itemH;
  			if(line > displayBounds.height){
  				return i - 1;
  			}
  		}
  	}
  	
  	return itemCount;
  }
    
  /**
   * Rebuilds uiItems for the results starting at indexInResults; selection and focus state are
   * reset first.
   */
  private void populate(QuickFindResult[] quickResults, int indexInResults){
    isFirstFocus = NOTFOCUS;
    deselectAll();
    disposeUiItems();
    
    // A finished search with no hits is replaced by one message result that names the query.
    if ( QuickfindPlugin.getFinder().getSearchState() == QuickFinder.DONE_SEARCHING 
    		&& quickResults.length == 0){
    	quickResults = new QuickFindResult[1];
    	quickResults[0] = new QuickFindResult(NLS.bind(Messages.noResults, QuickfindPlugin.getFinder().getQuery())) ;
    }

    results = quickResults;
    if ( results != null && results.length > 0) { 
	    // The highlight pattern comes from the first result's search string with regex
	    // metacharacters backslash-escaped, e.g. "a.b" becomes "a\.b", matched case-insensitively.
	    String str = results[0].getSearchString();
	    if(str == null){
	    	pattern = Pattern.compile("" , Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	    } else {
	    	String patternStr = str.replaceAll("([\\{\\}\\[\\]\\'\\<\\>\\(\\)\\!\\$\\^\\&\\+\\|\\,\\?\\*\\.\\\\])", "\\\\$1");
	    	pattern = Pattern.compile("" + patternStr, Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	    }
    }
    // pattern keeps its previous value across populates, so this fallback to the text box contents
    // applies only until a first pattern exists; any failure gives an empty pattern.
    if (pattern == null) {
    	try {
	    	pattern = Pattern.compile("" + parent.getTextBox().getText().replaceAll("([\\{\\}\\[\\]\\'\\<\\>\\(\\)\\!\\$\\^\\&\\+\\|\\,\\?\\*\\.\\\\])", "\\\\$1"), Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    	} catch (Throwable t){
    		pattern = Pattern.compile("" , Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    	}
    }

		// getMaxItems gives the smaller of results.length and maxDisplayableItems, and the
		// screen-fit check runs only above 2 rows.
		int maxItemsToDisplay = getMaxItems();
		if(maxItemsToDisplay > 2){
			// this is the place to find number of items to be displayed. 
			maxItemsToDisplay = checkMaxItems(maxItemsToDisplay);		
		}
		// The start is pulled back so the window stays full: e.g. 30 results, 20 rows and a
		// requested start of 15 give startIndex 10 and endIndex 30.
		startIndex = indexInResults > (results.length-maxItemsToDisplay)?(results.length-maxItemsToDisplay):indexInResults;
		if (startIndex < 0) startIndex = 0;
		endIndex = startIndex + maxItemsToDisplay; // endIndex is exclusive 
		
		// The search entries appear only when enabled and the typed text has at least min4search
		// characters.
		isSearchEnabled = searchEnabled && parent.getTextBox().getText().length() >= min4search;
	
		// Two extra slots hold the separator at index maxItemsToDisplay and the search or progress
		// entry after it.
		if(isSearchEnabled) uiItems = new QuickFindDropItem[maxItemsToDisplay + 2];
		else uiItems = new QuickFindDropItem[maxItemsToDisplay];
		
		int j = 0;
		
		for(int i = startIndex ; i < endIndex ; i++){
			// Exact class name comparison, so subclasses of these result types go through the
			// registry lookup below.
			if(results[i].getClass().getName().equals(QuickFindPersonResult.class.getName())){
				uiItems[j] = new QuickFindPersonDropItem(this, results[i]);
			}else if(results[i].getClass().getName().equals(QuickFindGroupResult.class.getName())){
				uiItems[j] = new QuickFindGroupDropItem(this, results[i]);
			}else{
				// Registered UI types are built through a public constructor taking this runtime
				// class and QuickFindResult; getConstructor matches parameter types exactly. When
				// no type is registered or construction fails, an item with no image is used.
				Class<?> uinameClass = getUIType(results[i]);
				if(uinameClass != null){
					try {
						// Create UI Item with the passed-in QuickFindResult
						Constructor<?> cons = uinameClass.getConstructor(this.getClass(), QuickFindResult.class);
						uiItems[j] = (QuickFindDropItem)cons.newInstance(new Object[]{this, results[i]});
					} catch (Exception e) {
						if(logger.isLoggable(Level.WARNING)){
							logger.log(Level.WARNING, e.getMessage(), e);
						}
						
						uiItems[j] = new QuickFindDropItem(this, results[i]){
							protected Image getImage() {
								return null;
							}
						};
					}
				}else{
					uiItems[j] = new QuickFindDropItem(this, results[i]){
						protected Image getImage() {
							return null;
						}
					};
				}
			}
			j++;
		}
	
    	if(isSearchEnabled){
    		uiItems[maxItemsToDisplay] = new QuickFindSeperatorDropItem(this);
    		// The language code "tr" puts the percent sign before the number, e.g. "%40" instead
    		// of "40%".
    		if (searchProgress > 0) {
    			   String language = Locale.getDefault().getLanguage();
					if("tr".equalsIgnoreCase(language)){
						searchString = Messages.searching + " %"+searchProgress; //$NON-NLS-1$
					}else{
						searchString = Messages.searching + " "+searchProgress+"%"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					QuickFindResult result = new QuickFindResult(searchString);
					result.setServiceName(Messages.cancelSearch);
					uiItems[maxItemsToDisplay + 1] = new QuickFindSearchingDropItem(this, result);
    		} else {
    			String notifyStr = null;
    			// The plural or singular wording depends on how many search services the finder
    			// has, and the typed text is bound into the message.
    			if (QuickfindPlugin.getFinder().getNumOfServices() > 1) {
    				notifyStr = Messages.searchForPlural;
    			} else {
    				notifyStr = Messages.searchForSingular;
    			}
    			searchString = NLS.bind(notifyStr, parent.getTextBox().getText()); 
    			QuickFindResult result = new QuickFindResult(searchString);
    			result.setServiceName(Messages.search);
    			uiItems[maxItemsToDisplay + 1] = new QuickFindSearchingDropItem(this, result);    			
    		}

    	}
  }
    
  public String getSearchTipStr(){
  	return searchString;
  }
    
  /**
   * One string per item in display order, including the separator and search entries when present.
   */
  public String[] getItemStrings(){
    String[] out = new String[uiItems.length];
  
    for(int i = 0 ; i < uiItems.length ; i++){
      out[i] = uiItems[i].getMainText();
    }
    
    return out;
  }
  
  private Class<?> getUIType(Object obj){
	return QuickfindPlugin.getUITypeRegistry().getUIType(obj);
  }
  
  /**
   * Replaces the last uiItems slot in place, which populate reserves for the search entry when
   * search is enabled; with 0 or less only searchProgress changes, so the next populate shows the
   * search-for entry again.
   */
  public void updateProgress(int percentComplete){
  	//search string defined by product currently
  	String language = java.util.Locale.getDefault().getLanguage();
  
    searchProgress = percentComplete;
    if (searchProgress > 0) {
			QuickFindResult result ;
			
			if("tr".equalsIgnoreCase(language)){
				result = new QuickFindResult(Messages.searching + " %"+searchProgress); //$NON-NLS-1$
			}else{
				result = new QuickFindResult(Messages.searching + " "+searchProgress+"%"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			result.setServiceName(Messages.cancelSearch);
			uiItems[uiItems.length - 1] = new QuickFindSearchingDropItem(this, result);
    }
  }
  
  /**
   * Resetting progress to 0 before clearing the parent lets the next populate show the search-for
   * entry instead of a stale percentage.
   */
  public void cancel(){
    QuickfindPlugin.getFinder().cancel();
    updateProgress(0);
    parent.clear(); 
  }
    
  /***************************************************************************
   * The following methods manage the Java Shell that displays the results
   **************************************************************************/
      
  public boolean isVisible(){
    return getShell().isVisible();
  }
    
  /**
   * Width comes from getGreatestItemWidth, which also flags repeated entries for alternate display
   * before measuring; height is the sum of item heights plus one pixel each.
   */
  public void drop(){
    getGreatestItemWidth();
  	getHeight();
		imageHeight = getHeight();
		imageWidth = getGreatestItemWidth() + 2 * padding;

    getShell().setSize(imageWidth, imageHeight);

    // Zero height means there are no items, so the popup is hidden and the IME mode handed back to
    // the parent.
    if(imageHeight==0){
	      int inputMode = this.getShell().getImeInputMode();
	      this.getShell().setVisible(false);
	      if (prop != null) {
	    	  parent.getShell().setImeInputMode(inputMode);
	      }
	      return;
    } else{
        // On Windows the popup is painted at once through a GC carrying the window orientation;
        // elsewhere redraw leads to the paint listener.
        if (OSUtils.isWin32()) { // use a GC with the window orientation for the drawing only on windows
      	  GC rcaGC = new GC(getShell(), Window.getDefaultOrientation());
      	  paint(rcaGC);
      	  rcaGC.dispose();
        } else {
      	  getShell().redraw();
        }
    }

    Point lnPoint = parent.toDisplay(parent.getTextBox().getLocation());
    Point dropLocation = calculateOptimumPopUpLocation(new Rectangle(
            lnPoint.x, lnPoint.y, parent.getTextBox().getSize().x,
            parent.getTextBox().getSize().y), new Point(imageWidth, imageHeight));

    // In right-to-left layouts the popup is shifted left by its own width when that keeps x
    // positive.
    if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT){
    	// text box is right-aligned in field, so need to reposition the drop location
    	if (dropLocation.x > imageWidth ) dropLocation.x -= imageWidth;
    }
    getShell().setLocation(dropLocation);
    // The popup is shown only while the parent has focus, above the parent shell.
    if( parent.isGetFocus()){
      getShell().setFocus();
      getShell().moveAbove(parent.getShell());
      if (prop != null) {
          int mode = parent.getShell().getImeInputMode();
    	  getShell().setVisible(true);
    	  getShell().setImeInputMode(mode);
    	  parent.getShell().setImeInputMode(mode);
      } else {
    	  getShell().setVisible(true);
      }
	}
    
		// One adapter per showing; close deregisters it and clears the field.
		if (adapter == null) {
			adapter = new QuickFindMessageHandlerAdapter(this);
		}
	  
   }
  
  /**
   * Draws everything into a fresh back buffer and copies it to rcaGC in one call. Rows stack from
   * a 1 pixel top margin with a 1 pixel gap, matching getHeight.
   */
  public void paint(GC rcaGC) {
    	
	    if (backBuffer != null) {
	    	backBuffer.dispose();
	    }
	    if (backGc != null) {
	    	backGc.dispose();
	    }
	
	    backBuffer = new Image(Display.getDefault(), imageWidth, imageHeight);
	    backGc = new GC(backBuffer, Window.getDefaultOrientation());
	    backGc.setBackground(backgroundColor);
	    final int margin = 1;
	    backGc.fillRectangle(margin, margin, imageWidth - 2*margin, imageHeight - 2*margin);
	    int nextTop = margin; // top margin
	    Object data, prevData;
	    for(int i = 0 ; i < uiItems.length ; i++){
	    	if (i > 0) {
	    		data = uiItems[i].getQuickFindResult().getData();
	    		prevData = uiItems[i-1].getQuickFindResult().getData();
	    		// A row whose data equals the previous row's data is drawn in its alternate form.
	    		if (data != null && prevData != null && prevData.equals(data))
	    			uiItems[i].setUseAlternateDisplay(true);
	    	}
	    	uiItems[i].drawItem(backGc, imageWidth, nextTop, padding);
	    	nextTop += uiItems[i].getHeight() + margin; // bottom margin
	    }
	    
	    // The up arrow overlays the top of the first row while earlier results exist.
	    if (startIndex > 0) {
	    	scrollUpItem.drawItem(backGc, imageWidth, 0, padding);
	    	upScrollEnabled=true;
	    } else {
	    	upScrollEnabled=false;
	    }
	    // The down arrow is drawn 9 pixels above the last row's bottom, lifted above the separator
	    // and search entry when they are present.
	    if (endIndex < results.length){
	    	int y = nextTop-9;
	    	if ( isSearchEnabled) y-=uiItems[uiItems.length-1].getHeight()+uiItems[uiItems.length-2].getHeight();
	    	scrollDownItem.drawItem(backGc, imageWidth, y, padding);
	    	downScrollEnabled = true;
	    }else {
	    	downScrollEnabled = false;
	    }
	    // change color of dropdown shell based on high contrast or not
	    if (Display.getDefault().getHighContrast()) {
	    	backGc.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK));
		} else {
			backGc.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));	
		}
	    backGc.setForeground(borderColor);
	    // A one pixel border is drawn last so rows cannot paint over it.
	    backGc.drawLine(0,0, imageWidth-margin, 0);
	    backGc.drawLine(0,0, 0, imageHeight-margin);	    
	    backGc.drawLine(imageWidth-margin, 0, imageWidth-margin, imageHeight-margin);
	    backGc.drawLine(0, imageHeight-margin, imageWidth-margin, imageHeight-margin);
 	    
    	rcaGC.drawImage(backBuffer, 0, 0);
   
  }
  
  /**
   * Hot zone is the 10 pixels ending at the bottom of the result rows, excluding the two search
   * rows; e.g. height 200 with search rows of 22 each gives p 156 and a zone of y 146 to 156.
   */
  public boolean isDownScrollActive(int yHover){
  	int p = getHeight();
   	if ( isSearchEnabled) p-=uiItems[uiItems.length-1].getHeight()+uiItems[uiItems.length-2].getHeight();
  	if (downScrollEnabled && yHover >= p-10 && yHover <= p) return true;
  	return false;
  	
  }
  
  /**
   * Hot zone is the top 10 pixels, and only while the up arrow is shown.
   */
  public boolean isUpScrollActive(int yhover){
  	if (upScrollEnabled && yhover <= 10) return true;
  	return false;
  }
  
  /**
   * The timer is stopped once the down arrow was not drawn on the last paint. After shifting the
   * window by one, the last result row, at index endIndex - startIndex - 1, is selected, searching
   * downward if it is not selectable.
   */
  public void scrollDown(){
  	if (!downScrollEnabled && timer != null) {
  		timer.cancel();
  		timer= null;
  	}
  	populate(results, startIndex+1);
   	selectItem(endIndex - startIndex - 1, 1);
  	drop();
  }
  public void scrollUp(){
  	if (!upScrollEnabled && timer != null) {
  		timer.cancel();
  		timer= null;
  	}
  	// The start never goes below 0, and the first row is selected, searching downward when needed.
  	populate(results, (startIndex==0)?startIndex:startIndex-1);
  	selectItem(0, -1);
    drop();
  }
  
  /**
   * Only cancelled and cleared in this class, by the scroll methods.
   */
  Timer timer = null;

  /**
   * Creates the popup lazily as a trimless, always-on-top tool child of the parent shell that does
   * not take focus; a disposed shell is replaced by a new one on the next call.
   */
  private Shell getShell(){
    if(shell == null){
      //get parent to gain full control of window properties
      this.shell = new Shell(parent.getShell(), SWT.NO_TRIM | SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS | Window.getDefaultOrientation());
      shell.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e) {
					QuickFindDropDown.this.paint(e.gc);
				}
      });
       
    }else if(shell.isDisposed()){
    	shell = null;
    	return getShell();
    }
    
    return shell;
  }
  
  /**
   * Hides the popup and releases cached people and groups. The hover card stays open while the
   * cursor is over it.
   */
  public void close(){
    if(card != null && !card.isDisposed()){
    	Point p = Display.getDefault().getCursorLocation();
    	if(!card.getShell().getBounds().contains(p)) {
    		card.dispose();
    	}
    }
      //find the people and groups that need to be removed from LiveName cache
      //this information is stored in 'data' members
      //with the exception of the currently selected item
      ArrayList<Person> people = new ArrayList<Person>(results.length);
      ArrayList<Group> groups = new ArrayList<Group>(results.length);
      // The selected result's data is kept out of the release lists, so the person or group being
      // acted on stays cached.
      QuickFindResult currResult = getCurrentlySelectedItem();
      for(int i = 0 ; i < results.length ; i++){
	Object data = results[i].getData();
	if(data != null && (currResult == null || !data.equals(currResult.getData()))){
	  if(data instanceof Person){
	    people.add((Person) data);
	  }else if(data instanceof Group){
	    groups.add((Group) data);
	  }
      }
    }
	  
	  // call the delayed remove
		Person[] p = people.toArray(new Person[people.size()]);
		// People are removed with delay, and removePersonDataAfterLookup decides whether their
		// data is dropped too; groups are ignored.
		PeopleUtil.getPeopleService().remove(p, true, QuickfindPlugin.removePersonDataAfterLookup());
		Group[] g = groups.toArray(new Group[groups.size()]);
		GroupUtil.getGroupService().ignore(g, true);

          
   int inputMode = this.getShell().getImeInputMode();
   this.getShell().setVisible(false);

   if (prop != null) {
	   this.parent.getShell().setImeInputMode(inputMode);
   }
   if (adapter != null) {
	   adapter.deregister();
	   adapter=null;
   }
  }
  
  /**
   * True only after exactly one selection since the last populate.
   */
  public boolean isFirstFocus(){
  	if (isFirstFocus==FIRSTFOCUS)
  	 	return true;
  	return false;
  }
  
  /**
   * 1-based position of the selected row in the full results array, e.g. startIndex 10 and row 2
   * give 13; 0 when nothing is selected.
   */
  public int getIndexInResult(){
  	if(uiItems==null)
  		return 0;
  	for(int i=0; i< uiItems.length; i++)
  	{
  		if(uiItems[i].selected)
  			return 1+i+startIndex; //begin with 1
  	}
  	return 0;
  }
  
  public int getResultNumber(){
  	return results.length;
  }
  private int getMaxItems(){
  	if (results.length> maxDisplayableItems) return maxDisplayableItems;
  	return results.length;
    }
  public int getMenuWidth(){
    return imageWidth;
  }
    
  /***************************************************************************
   * Calculates the height that the window needs to be based on how many
   * items were added to the uiItems list.
   **************************************************************************/
  private int getHeight(){
    int out = 0;
    
    for(int i = 0 ; i < uiItems.length ; i++){
      out += uiItems[i].getHeight() + 1;
    }
    
    return out;
  }
  
  /**
   * Also sets alternate display on rows repeating the previous row's data, so widths are measured
   * in the form they will be drawn.
   */
  private int getGreatestItemWidth(){
    int greatest = 0;
    
    Object data, prevData;
    for(int i = 0 ; i < uiItems.length ; i++){
    	// For items with the same data, second item is alternative 
    	if (i > 0) {
    		data = uiItems[i].getQuickFindResult().getData();
    		prevData = uiItems[i-1].getQuickFindResult().getData();
    		if (data != null && prevData != null && prevData.equals(data))
    			uiItems[i].setUseAlternateDisplay(true);
    	}
      if(uiItems[i].getWidth() > greatest){
	greatest = uiItems[i].getWidth();
      }
    }
    
    return greatest;
  }

  
  /***************************************************************************
   * The following methods manage which item is highlighted
   **************************************************************************/
  public void selectItemAt(int y){
    deselectAll();
    int currY = 0;
    for(int i = 0 ; i < uiItems.length ; i++){
      currY += uiItems[i].getHeight() + 1;
      
      if(currY > y){
	if(uiItems[i].isSelectable()){
	  uiItems[i].select();
	  if(isFirstFocus==NOTFOCUS)
	  	isFirstFocus=FIRSTFOCUS;
	  else if(isFirstFocus==FIRSTFOCUS)
	  	isFirstFocus=ONEMORETFOCUS;
	}
	return;
      }
    }
  }
  
  // step is the increment, either 1 or -1 so that the item can search either
  // downwards, or upwards.
  private void selectItem(int index, int step){
    if( index >= uiItems.length || index <0 ) {
    	return;
    }

    if(uiItems[index].isSelectable()){
      deselectAll();
      uiItems[index].select();
      if(isFirstFocus==NOTFOCUS)
  	isFirstFocus=FIRSTFOCUS;
      else if(isFirstFocus==FIRSTFOCUS)
  	isFirstFocus=ONEMORETFOCUS;
    }else{
      selectItem(index + step, step);
    }
  }
  
  /**
   * With nothing selected the search starts at row 0; from the last row it runs off the end and
   * nothing changes.
   */
  public void selectNextItem(){
    int currentItem = 0;
    for(int i = 0 ; i < uiItems.length ; i++){
      if(uiItems[i].selected){
	currentItem = i + 1;
      }
    }
    selectItem(currentItem, 1);
  }
  
  /**
   * Scanning from the bottom, the topmost selected row decides the start; from row 0 the index is
   * -1 and nothing changes.
   */
  public void selectPrevItem(){
    int currentItem = 0;
    for(int i = uiItems.length -1 ; i >=0  ; i--){
      if(uiItems[i].selected){
	currentItem = i - 1;
      }
    }
    
    selectItem(currentItem, -1);
  }
  
  public void selectLastItem(){
  	//will not work if the last item is not selectable
  	selectItem(uiItems.length - 1, 1);
  }
  
  /** @return whether the selected item is the search item */
  public boolean isSelectedSearchItem() {
	  // Null until the first populate has run.
	  if (uiItems == null) {
		  return false;
	  }
	  
	  for (int i = 0; i < uiItems.length; i++) {
	      if (uiItems[i].selected) {
	    	  return uiItems[i] instanceof QuickFindSearchingDropItem;
	      }
	  }
	  
	  return false;
  }
  
  /** @return the QuickFindResult currently selected result in the dropdown. */
  public QuickFindResult getCurrentlySelectedItem() {
	  if (uiItems == null) {
		  return null;
	  }
	  
	  for (int i = 0; i < uiItems.length; i++) {
	      if (uiItems[i].selected) {
	    	  return uiItems[i].getQuickFindResult();
	      }
	  }
	  
	  return null;
  }
  
  private void deselectAll(){
    if(uiItems == null){
      return;
    }
    
    for(int i = 0 ; i < uiItems.length ; i++){
      uiItems[i].deselect();
    }
  }

  /**
   * Unlike selectItemAt, a non-selectable row at y passes on to the next selectable row below it,
   * e.g. the separator yields the search entry.
   */
  public QuickFindResult getItemAt(int y){
    int currY = 0;
    for(int i = 0 ; i < uiItems.length; i++){
      currY += uiItems[i].getHeight() + 1;
      
      if(currY > y){
	if(uiItems[i].isSelectable()){
	  return uiItems[i].getQuickFindResult();
	}
      }
    }
    return null;
  }
  
  /**
   * Tries four placements with a 1 pixel gap: below left-aligned, below right-aligned, above
   * left-aligned and above right-aligned, and returns the corner of the one showing the most area
   * on screen.
   */
  private Point calculateOptimumPopUpLocation(Rectangle pointRect,Point dimension){
    
    Rectangle displayBounds = getShell().getDisplay().getClientArea();
    
    Rectangle r1 = new Rectangle(pointRect.x, pointRect.y
	        + pointRect.height + 1, dimension.x, dimension.y);
    Rectangle r2 = new Rectangle(pointRect.x + pointRect.width - dimension.x,
	        pointRect.y + pointRect.height + 1, dimension.x, dimension.y);
    Rectangle r3 = new Rectangle(
	        pointRect.x, pointRect.y - 1 - dimension.y,
	        dimension.x, dimension.y);
    Rectangle r4 = new Rectangle(pointRect.x + pointRect.width
	        - dimension.x, pointRect.y - 1 - dimension.y, dimension.x,
	        dimension.y);
    
    Rectangle[] rects = {r1, r2, r3, r4};
    
    Rectangle maxIntersection = findRectWithMaximumIntesection(displayBounds, rects);
    
    return new Point(maxIntersection.x, maxIntersection.y);
    
  }
  
  private int areaOfRectangle(Rectangle rect){
    return rect.height * rect.width;
  }
  
  /**
   * Strict comparison keeps the earlier rectangle on ties, so below left-aligned wins by default,
   * including when none intersects the display.
   */
  private Rectangle findRectWithMaximumIntesection(Rectangle displayBounds, Rectangle[] rectArray){
    int index = 0;
    int maxIntersection = 0;
    int currIntersection = 0;
    
    for(int i = 0; i < rectArray.length; i++){
      currIntersection = areaOfRectangle(displayBounds.intersection(rectArray[i]));
      if(currIntersection > maxIntersection){
        maxIntersection = currIntersection;
        index = i;
      }
    }
    
    return rectArray[index];
  }
  
  /**
   * The parent's handler runs first; only when it returns false does the default handling run.
   */
  protected void managedHandleSelection(QuickFindResult result){
    if (!parent.handleSelection(result)) {
    	parent.defaultHandleSelection(result);
    }
    
  }
  /**
   * Registers a live-name context menu on the popup shell, keyed by this class's name and fed by
   * the shared selection provider; the menu is disposed with the shell.
   */
  private void createTableContextMenu() {
		
		LiveNameService liveNamesService = LiveNameServiceUtil.getLiveNameService();
		selProvider = LiveNameUtil.getSelectionProvider();
		
			
		final LiveNameContextMenu liveNamesCtxMenu = liveNamesService.createLiveNameContextMenu();
		contextMenuMgr =liveNamesCtxMenu.registerContextMenu(this.getClass().getName(), getShell(), selProvider);
		getShell().addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				liveNamesCtxMenu.dispose();
			}
			
		});
		
			
	}
	
	/**
	 * Compares by reference with the EMPTY instance, so any other selection object is replaced.
	 */
	protected void resetContextMenuSelection() {
		if(selProvider!=null){
			ISelection selection = selProvider.getSelection();
	  	    if (StructuredSelection.EMPTY != selection) {
	  	  	  selProvider.setSelection(StructuredSelection.EMPTY);
	        }
		}
	}
	
	
	/**
	 * isSended places the menu 5 pixels inside the popup's top-right corner; otherwise it opens at
	 * the cursor. People and groups set the live-name selection and open the shared menu, and any
	 * other result runs its own right-click action.
	 */
	protected void handleRightClick(QuickFindResult result, boolean isSended) {
		// adjust the location of contextMenu
		
			
		if (result == null)
			return;
		if (!this.isVisible())
			return;

		Point location;
		if (isSended) {
			int width, hight;
			width = getShell().getLocation().x + getShell().getSize().x - 5;
			hight = getShell().getLocation().y + 5;
			location = new Point(width, hight);
		} else {
			location = DisplayLoop.getDisplay().getCursorLocation();
		}

		Object obj = result.getData();

		if (obj instanceof Person) {
			Person p = (Person) obj;
			// The person is cached before being selected, so the menu actions can find it while
			// the dropdown is open.
			PeopleUtil.getPeopleService().cachePerson(p);
			IStructuredSelection sel = LiveNameUtil.getStructuredSelection(new Person[]{(Person) obj}, "QuickFind");
	   	    selProvider.setSelection(sel);

		} else if (obj instanceof Group) {
			Group g = (Group) obj;
			IStructuredSelection sel = LiveNameUtil.getStructuredSelection(new Group[]{g}, "QuickFind");
     	    selProvider.setSelection(sel);
		} else {
		   result.performRightClickAction(parent, location);
		   return;
		}
		menu = null ;
		if (contextMenuMgr instanceof MenuManager) {
			menu = ((MenuManager) contextMenuMgr).getMenu();
			if (menu != null && !menu.isDisposed()) {
				menu.addDisposeListener(new DisposeListener() {
	
					public void widgetDisposed(DisposeEvent e) {
						parent.clear();
						
					}
				});
				// The menu is pulled up so its bottom stays on screen, and its disposal clears the
				// parent.
				if(location.y +menu.getShell().getSize().y >Display.getDefault().getBounds().height){
					location.y = Display.getDefault().getBounds().height - menu.getShell().getSize().y;
				}
				menu.setLocation(location);
				menu.setVisible(true);
				// Focus goes back to the text box so typing continues while the menu is open.
				this.parent.getTextBox().setFocus();
			}
		}
	}

	
	/**
	 * Progress 1 makes populate build the progress entry instead of the search-for entry before
	 * the parent starts the search.
	 */
	protected void searchAll() {
			updateProgress(1); // to reflect that search visible
			// Update the UI item with the UI type
			populate(results);
			if(! QuickfindPlugin.isUseArrowKeyForQuickfind()){
				selectItemAt(0); // select the first item
			}
			drop(); 
			parent.searchAll();
			
	}
		/**
		 * Replaces any open card with one for p, placed 20 pixels right of the cursor, or 20
		 * pixels left of it when the card would pass the right edge, e.g. display 1920, card 300,
		 * cursor x 1700 gives x 1380.
		 */
		public void showHoverCard(final Person p) {
			if (!isVisible())
				return;

			if (p != null) {
				if (card != null && !card.isDisposed())
					card.dispose();

				card = new HoverBusinessCard(getShell().getParent().getShell(), p, "");
				Point point = Display.getDefault().getCursorLocation();
				if(point.x + 20 +  card.getShell().getBounds().width > Display.getDefault().getBounds().width ){
					point.x = Display.getDefault().getCursorLocation().x - card.getShell().getBounds().width - 20;
				}else{
					point.x += 20;
				}
				setHoverCardLocation(card.getShell(), getShell().getBounds(), point);
				card.show();
				card.getShell().moveAbove(getShell());
			}
		}

	/**
	 * Clamps the shell inside the display, 16 pixels below the start point, e.g. y 900, height
	 * 200, display 1000 gives 800.
	 */
	private void setHoverLocation(final Shell shell, final Point startPosition) {
		final Rectangle dspBounds = shell.getDisplay().getBounds();
		final Rectangle hBounds = shell.getBounds();
		hBounds.x = Math.max(Math.min(startPosition.x, dspBounds.width - hBounds.width), 0);
		hBounds.y = Math.max(Math.min((startPosition.y + 16), dspBounds.height - hBounds.height), 0);
		shell.setBounds(hBounds);
	}

	/**
	 * With popup bounds the card goes exactly at posLoc; only null bounds fall back to the clamped
	 * placement.
	 */
	private void setHoverCardLocation(final Shell shell, Rectangle drcBounds, Point posLoc) {
		if (drcBounds != null){
			Rectangle b = shell.getBounds();		
			b.y = posLoc.y;
			b.x = posLoc.x;
			shell.setBounds(b);	
		}
		else setHoverLocation(shell, posLoc) ;
	}
	public HoverBusinessCard getHoverCard() {
		return card;
	}
	
	/**
	 * Clearing the field lets close and showHoverCard skip an already released card.
	 */
	public void disposeCard(){
		if(card != null){
			if (!card.isDisposed()) card.dispose();
			card = null;
		}
	}
}
