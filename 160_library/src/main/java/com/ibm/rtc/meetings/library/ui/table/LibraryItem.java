package com.ibm.rtc.meetings.library.ui.table;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.appkit.image.CacheImage;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.library.LibraryPlugin;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;
import com.ibm.rtc.meetings.ui.custom.OSFontFactory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.progress.UIJob;

/**
 * This class displays a single Library item in either the expanded (when the item is selected or an active share) or
 * contracted (when not selected) view.
 */
public class LibraryItem extends Canvas implements PaintListener, DisposeListener, FocusListener {

	/**
	 * Horizontal margin between the left/right side of the canvas and the content.
	 */
	private final static int HORIZONTAL_MARGIN = 10;

	/**
	 * Horizontal space between items in the link row.
	 */
	private final static int HORIZONTAL_SPACING = 18;

	/**
	 * Vertical margin between the top of the canvas and the content.
	 */
	private final static int VERTICAL_MARGIN = 7;

	/**
	 * Vertical spacing between content name and link row.
	 */
	private final static int VERTICAL_SPACING = 10;

	/**
	 * Maximum thumbnail width.
	 */
	private final static int MAXIMUM_THUMBNAIL_WIDTH = 30;

	/**
	 * Maximum thumbnail height.
	 */
	private final static int MAXIMUM_THUMBNAIL_HEIGHT = 18;

	/**
	 * Maximum Expanded thumbnail width.
	 */
	private int MAXIMUM_EXPANDED_WIDTH = 115;

	/**
	 * Maximum Expanded thumbnail height.
	 */
	private int MAXIMUM_EXPANDED_HEIGHT = 115;

	/**
	 * The regular font (not bold) used for displaying the content name and upload progress.
	 */
	private Font regularFont = null;

	/**
	 * The bold font used for displaying the content name in expanded view and when it's shared.
	 */
	private Font boldFont = null;

	/**
	 * The font used for action links.
	 */
	private Font actionLinkFont = null;

	/**
	 * The color to fill the Canvas with when the item has been selected.
	 */
	private Color selectedColor = null;

	/**
	 * The color to fill the Canvas with when the content is currently shared
	 */
	private Color sharedColor = null;

	/**
	 * The color of the text label when it is gray (e.g. upload progress, upload percentage)
	 */
	private Color grayFontColor = null;

	/**
	 * The color of the text label when it is used as a link (e.g. action links)
	 */
	private Color linkFontColor = null;

	/**
	 * The background color of a thumbnail image.
	 */
	private Color thumbnailBackgroundColor = null;

	/**
	 * The color used to draw focus around details of the library item when it has focus.
	 */
	private Color focusColor = null;

	/**
	 * The calculated height of the canvas in the expanded view.
	 */
	private int expandedHeight = -1;

	/**
	 * The calculated height of the canvas in the base view.
	 */
	private int baseHeight = -1;

	/**
	 * Indicates whether the viewer that this item is contained in is the focus control. False by default. If it is
	 * true, the focus is drawn around the focused link.
	 */
	private boolean libraryFocused = false;

	/**
	 * Indicates whether the item has been selected in the viewer. False by default. If it is true, the Canvas will be
	 * drawn in the expanded view and the link row will be drawn.
	 */
	private boolean isSelected = false;

	/**
	 * The ContentWrapper object for this Item.
	 */
	private LibraryContentWrapper contentWrapper = null;

	/**
	 * Image for current shared element
	 */
	private Image currentSharedImage = null;

	/**
	 * Thumbnail image of the library item.
	 */
	private Image firstPageThumbnail = null;

	/**
	 * Thumbnail image of the library item for expanded viewing.
	 */
	private Image expandedThumbnail = null;

	/**
	 * Image for overflow menu
	 */
	private Image overflowImage = null;

	/**
	 * Color of the border around a thumbnail.
	 */
	private Color thumbnailBorderColor = null;

	/**
	 * Variable that hold the currently focused action
	 */
	private int focusedAction = -1;

	/**
	 * The total number of actions in the link row
	 */
	private int totalActions = 1;

	/**
	 * The ActionLink for the more context menu action
	 */
	private ActionLink moreActionsLink = null;

	/**
	 * A MenuManager to track the overflow action link items
	 */
	private MenuManager moreActionsMenuManager = null;

	/**
	 * A MenuManager to track the right click actions
	 */
	private MenuManager rightClickMenuManager = null;

	/**
	 * A boolean indicating whether the Item has loaded it's thumbnail or not.
	 */
	private boolean loadedThumbnail = false;

	/**
	 * A Rectangle of the image location for use with hovering
	 */
	private Rectangle imageRectangle = null;

	/**
	 * A MouseListener for the thumbnail image
	 */
	private ImageMouseHandler mHandler = null;

	/**
	 * Internal logging class
	 */
	private static Logger logger = Logger.getLogger(LibraryItem.class.getName());

	/**
	 * Constructor for the Library Item
	 * 
	 * @param parent The parent composite to the library item
	 * @param style  The Style Bits to apply to the LibraryItem
	 */
	public LibraryItem(Composite parent, int style, boolean isSelected) {
		super(parent, style);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Creating Library Item");
		}

		// Set the listeners
		addPaintListener(this);
		addDisposeListener(this);
		// The focus listener is on the parent, so libraryFocused follows the viewer's focus;
		// widgetDisposed removes it.
		parent.addFocusListener(this);

		Display display = parent.getDisplay();
		// In high contrast only system colors are used, and widgetDisposed must not dispose them.
		// Any color allocated in the other branch has to be disposed there under the same check.
		if (display.getHighContrast()) { // Use default values if requested.
			thumbnailBorderColor = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			selectedColor = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			sharedColor = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			grayFontColor = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
			linkFontColor = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
			thumbnailBackgroundColor = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			focusColor = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		} else { // Use colors defined in the UI template
			thumbnailBorderColor = new Color(display, 107, 107, 107); // 6B6B6B
			selectedColor = new Color(display, 222, 222, 222); // DEDEDE
			sharedColor = new Color(display, 221, 232, 248); // DDE8F8
			grayFontColor = new Color(display, 124, 124, 124); // 7C7C7C
			linkFontColor = new Color(display, 9, 78, 182); // 094EB6
			thumbnailBackgroundColor = new Color(display, 255, 255, 255); // FFFFFF
			focusColor = new Color(display, 139, 192, 233); // 8BC0E9
		}

		// One FontData object is changed in steps. Its height goes up by one, it is fitted for the
		// link font, its height is set to the link font height plus one for the regular font, and
		// it is then made bold for the bold font.
		FontData defaultFont = display.getSystemFont().getFontData()[0];
		defaultFont.setHeight(defaultFont.getHeight() + 1);

		// Create fonts for share link and title
		FontData actionLinkFontData = OSFontFactory.getBestFitFont(defaultFont, 15);
		actionLinkFont = new Font(display, actionLinkFontData);

		defaultFont.setHeight(actionLinkFontData.getHeight() + 1);
		regularFont = new Font(display, defaultFont);
		// The bold style must be set after regularFont is created, or the regular font would come
		// out bold too.
		defaultFont.setStyle(SWT.BOLD);
		boldFont = new Font(display, defaultFont);

		// Pull in the static, non-changing display images
		currentSharedImage = LibraryPlugin.getDefault().getImage("ImageCurrentlyShared");

		// Pull in More Actions images
		overflowImage = LibraryPlugin.getDefault().getImage("ImageOverflow");

		// Initialize the link to the More Actions menu
		moreActionsLink = new ActionLink();
		moreActionsLink.setText(Messages.library_accessible_moreactionsextended);
		moreActionsLink.action = new Action() {
			public void run() {
				showMoreMenuAction();
			}
		};

		// Width and height come from the overflow image; paintActionLinks fills in x and y on each
		// paint.
		if (overflowImage != null && !overflowImage.isDisposed()) {
			moreActionsLink.bounds = new Rectangle(0, 0, overflowImage.getBounds().width,
					overflowImage.getBounds().height);
		}

		// Create the MenuManager for Right Click Actions
		rightClickMenuManager = new MenuManager();

		// The context menu is created once; its entries are rebuilt each time it is about to show.
		this.setMenu(rightClickMenuManager.createContextMenu(this));

		// Add a menu listener to update the actions on each click
		rightClickMenuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// The menu is cleared before refilling, so repeated openings don't pile up
				// duplicate entries.
				rightClickMenuManager.removeAll();
				addRightClickActions();
			}
		});

		// Create a MenuManager for the More Actions context menu
		moreActionsMenuManager = new MenuManager();

		// Create the Rectangle for the location of the Image
		imageRectangle = new Rectangle(0, 0, 0, 0);

		// Create the mouse Handler
		mHandler = new ImageMouseHandler();
		addMouseTrackListener(mHandler);
	}

	public void focusGained(FocusEvent e) {
		libraryFocused = true;

		// The listener stays on the parent, and redraw on a disposed widget throws.
		if (!isDisposed()) {
			redraw();
		}
	}

	public void focusLost(FocusEvent e) {
		libraryFocused = false;

		if (!isDisposed()) {
			redraw();
		}
	}

	/**
	 * Show the More Actions drop down menu anchored to the the More Actions link
	 */
	private void showMoreMenuAction() {
		Menu menu = moreActionsMenuManager.createContextMenu(this);

		// The link bounds are in canvas coordinates and are turned into display coordinates for
		// the menu.
		Point location = toDisplay(moreActionsLink.bounds.x, moreActionsLink.bounds.y);
		menu.setLocation(location);

		menu.setVisible(true);
	}

	/**
	 * Return the ContentWrapper object that is being used by the LibraryItem
	 * 
	 * @return The ContentWrapper object
	 */
	public LibraryContentWrapper getContent() {
		return contentWrapper;
	}

	/**
	 * Refresh the content that is displayed (and the actions)
	 */
	public void refreshContent() {
		// contentWrapper is used without a null check, so setContent must have been called first.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Refreshing Content (" + contentWrapper.getContent().getId() + ")");
		}
		// Focus indices 0 to totalActions - 1 are the base links; the index totalActions is the
		// More link.
		totalActions = contentWrapper.getBaseActionCount();

		Content content = contentWrapper.getContent();
		content.getExportProgress();

		// Populate the context actions
		rightClickMenuManager.removeAll();
		addRightClickActions();

		// Populate the more context actions menu
		moreActionsMenuManager.removeAll();
		addMoreMenuActions();
	}

	/**
	 * Set the ContentWrapper object that this LibraryItem should display
	 * 
	 * @param contentWrapper The ContentWrapper for the item
	 */
	public void setContent(LibraryContentWrapper contentWrapper) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Setting Content (" + contentWrapper.getContent().getId() + ")");
		}

		this.contentWrapper = contentWrapper;
		totalActions = this.contentWrapper.getBaseActionCount();

		// Populate the context actions
		rightClickMenuManager.removeAll();
		// The menus are cleared first so no actions from the previous content remain.
		addRightClickActions();

		// Populate the more context actions menu
		moreActionsMenuManager.removeAll();
		addMoreMenuActions();
	}

	/**
	 * Add the actions for the right click context menu
	 */
	private void addRightClickActions() {
		List<ActionLink> actions = contentWrapper.getRightClickActions();

		int numActions = actions.size();

		for (int i = 0; i < numActions; i++) {
			ActionLink actionLink = actions.get(i);

			if (actionLink.isSeparator) {
				rightClickMenuManager.add(new Separator());
			} else {
				IAction action = actionLink.action;
				// Only AbstractContentAction instances are refreshed; other actions are added
				// unchanged.
				if (action instanceof AbstractContentAction)
					((AbstractContentAction) action).refresh();
				rightClickMenuManager.add(actionLink.action);
			}
		}
	}

	/**
	 * Add the actions for the more menu action list
	 */
	private void addMoreMenuActions() {
		List<ActionLink> actions = contentWrapper.getMoreActions();

		int numActions = actions.size();

		for (int i = 0; i < numActions; i++) {
			ActionLink actionLink = actions.get(i);
			moreActionsMenuManager.add(actionLink.action);
		}
	}

	/**
	 * Create the thumbnail image and expanded thumbnail image for this item. These images are created in a delayed UI
	 * job.
	 */
	private void updateThumbnail() {

		// A UIJob runs on the UI thread, so Images and GCs can be created in it. The widget may be
		// disposed during the 100 ms delay, hence the check.
		UIJob job = new UIJob("CacheImageCreator") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (isDisposed()) {
					return Status.OK_STATUS;
				}

				Content content = contentWrapper.getContent();
				Object thumbnail = content.getThumbnailImage();

				if (thumbnail != null && thumbnail instanceof CacheImage) {
					try {
						buildThumbnailImage((CacheImage) thumbnail);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // No thumbnail, reset variable invoke update...
					// With no thumbnail, the flag is cleared so that selecting the item later
					// tries again.
					loadedThumbnail = false;
				}
				return Status.OK_STATUS;
			}
		};

		// A system job is not shown in the progress views.
		job.setSystem(true);
		job.setPriority(Job.SHORT);
		job.schedule(100);

		// Set the boolean indicating we will start loading (we don't want to start loading again.)
		// Note that if building the thumbnail fails, it will not be attempted again when the item
		// is selected later.
		loadedThumbnail = true;
	}

	/**
	 * Generate an image of the resource
	 */
	private void buildThumbnailImage(CacheImage ci) {

		if (isDisposed()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Widget was disposed before building thumbnail image");
			}
			return;
		}

		Image image = null;

		// We don't own this image and shouldn't dispose it!
		try {
			// The image belongs to the CacheImage and is never disposed here. The caches are
			// cleared only after both thumbnails have been drawn from it.
			image = (Image) ci.getImage();
		} catch (Throwable e) {
			// Ignore errors while retrieving the cached thumbnail data and clear the cache
			// for the potentially bad image.
			ci.clearImageCaches();
		} finally {
			// If an error occurred or there is no image, stop here.
			if (null == image) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("CacheImage's image was null, is resetting isThumbnailLoaded needed?");
				}
				return;
			}
		}

		// Fit the image inside 30x18 while keeping its aspect ratio; the smaller ratio wins. For a
		// 300x200 image the ratios are 0.1 and 0.09, so the height ratio is used and the result is
		// 27x18.
		Point stepTwoDataSize = new Point(0, 0);
		Rectangle bound = image.getBounds();
		stepTwoDataSize.x = bound.width;
		stepTwoDataSize.y = bound.height;

		// Determine the scaled size of the thumbnail image
		double widthRatio = (MAXIMUM_THUMBNAIL_WIDTH) / (double) stepTwoDataSize.x;
		double heightRatio = (MAXIMUM_THUMBNAIL_HEIGHT) / (double) stepTwoDataSize.y;

		// Determine whether we should focus on the horizontal or vertical size.
		if (widthRatio < heightRatio) {
			// Use widthRatio for both (i.e. scale vertical by width ratio)
			stepTwoDataSize.y = (int) Math.round(stepTwoDataSize.y * widthRatio);
			stepTwoDataSize.x = MAXIMUM_THUMBNAIL_WIDTH;
		} else {
			// Scale horizontal by heightRatio
			stepTwoDataSize.x = (int) Math.round(stepTwoDataSize.x * heightRatio);
			stepTwoDataSize.y = MAXIMUM_THUMBNAIL_HEIGHT;
		}

		// Old thumbnails are disposed before new ones are allocated, so a rebuild leaks nothing.
		if (firstPageThumbnail != null && !firstPageThumbnail.isDisposed()) {
			firstPageThumbnail.dispose();
			firstPageThumbnail = null;
		}

		if (expandedThumbnail != null && !expandedThumbnail.isDisposed()) {
			expandedThumbnail.dispose();
			expandedThumbnail = null;
		}

		// 34x22 pixels: a one-pixel border, a one-pixel background ring and a 30x18 image area
		// starting at (2, 2).
		firstPageThumbnail = new Image(Display.getDefault(), MAXIMUM_THUMBNAIL_WIDTH + 4, MAXIMUM_THUMBNAIL_HEIGHT + 4);
		GC gc = new GC(firstPageThumbnail);
		// First draw the border rectangle, then an inner rectangle in the thumbnail background color.
		gc.setForeground(thumbnailBorderColor);
		// SWT drawRectangle covers width + 1 pixels, so (0, 0, 33, 21) outlines the image's outer
		// edge. The inner ring covers pixels 1 to 32 and 1 to 20.
		gc.drawRectangle(0, 0, MAXIMUM_THUMBNAIL_WIDTH + 3, MAXIMUM_THUMBNAIL_HEIGHT + 3);
		gc.setForeground(thumbnailBackgroundColor);
		gc.drawRectangle(1, 1, MAXIMUM_THUMBNAIL_WIDTH + 1, MAXIMUM_THUMBNAIL_HEIGHT + 1);

		gc.setInterpolation(SWT.HIGH);
		Point imageOffset = new Point(0, 0);

		if (stepTwoDataSize.x < MAXIMUM_THUMBNAIL_WIDTH) {
			// The integer division happens before Math.round, so odd leftovers are cut off. With a
			// width of 27: (30 - 27) / 2 = 1.
			imageOffset.x = Math.round((MAXIMUM_THUMBNAIL_WIDTH - stepTwoDataSize.x) / 2);
		}

		if (stepTwoDataSize.y < MAXIMUM_THUMBNAIL_HEIGHT) {
			imageOffset.y = Math.round((MAXIMUM_THUMBNAIL_HEIGHT - stepTwoDataSize.y) / 2);
		}

		// To account for the border
		imageOffset.x += 2;
		// Shift past the one-pixel border and the one-pixel background ring. The 27x18 example is
		// drawn at (3, 2).
		imageOffset.y += 2;

		gc.drawImage(image, 0, 0, bound.width, bound.height, imageOffset.x, imageOffset.y, stepTwoDataSize.x,
				stepTwoDataSize.y);
		gc.dispose();

		// Update the image rectangle as we now know the size
		imageRectangle = new Rectangle(-1, -1, MAXIMUM_THUMBNAIL_WIDTH + 4, MAXIMUM_THUMBNAIL_HEIGHT + 4);

		// Now build the expanded view
		buildExpandedThumbnail(image);

		// Clear the cached images
		ci.clearImageCaches();

		// Redraw with the new thumbnail
		redraw();
	}

	/**
	 * Create an expanded thumbnail image from the passed in image
	 * 
	 * @param image The full resolution image
	 */
	private void buildExpandedThumbnail(Image image) {
		// Fit inside 115x115 keeping the aspect ratio. For a 300x200 image the width ratio (about
		// 0.383) is the smaller, giving 115x77; with the border the image is 117x79.
		Point stepTwoDataSize = new Point(0, 0);
		Rectangle bound = image.getBounds();
		stepTwoDataSize.x = bound.width;
		stepTwoDataSize.y = bound.height;

		// Determine the scaled size of the expanded thumbnail image
		double widthRatio = MAXIMUM_EXPANDED_WIDTH / (double) stepTwoDataSize.x;
		double heightRatio = MAXIMUM_EXPANDED_HEIGHT / (double) stepTwoDataSize.y;

		// Determine whether we should focus on the horizontal or vertical size.
		if (widthRatio < heightRatio) {
			// Use widthRatio for both (i.e. scale vertical by width ratio)
			stepTwoDataSize.y = (int) Math.round(stepTwoDataSize.y * widthRatio);
			stepTwoDataSize.x = MAXIMUM_EXPANDED_WIDTH;
		} else {
			// Scale horizontal by heightRatio
			stepTwoDataSize.x = (int) Math.round(stepTwoDataSize.x * heightRatio);
			stepTwoDataSize.y = MAXIMUM_EXPANDED_HEIGHT;
		}

		// Set the border around the image
		expandedThumbnail = new Image(getDisplay(), stepTwoDataSize.x + 2, stepTwoDataSize.y + 2);
		// The previous expandedThumbnail is not disposed here. buildThumbnailImage disposes it
		// before calling this method.
		GC gc = new GC(expandedThumbnail);
		gc.setForeground(thumbnailBorderColor);
		// This covers the full outer edge of the image; the scaled picture is drawn at (1, 1)
		// inside it.
		gc.drawRectangle(0, 0, stepTwoDataSize.x + 1, stepTwoDataSize.y + 1);

		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, bound.width, bound.height, 1, 1, stepTwoDataSize.x, stepTwoDataSize.y);
		gc.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int)
	 */
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int calculatedHeight;

		// Need to calculate the width
		int calculatedWidth = 0;

		// This GC is disposed just before returning. Every path through the method must reach that
		// dispose.
		GC gc = new GC(this);

		// Same test as paintControl uses for drawing the link row, so the reserved height always
		// matches what is painted.
		if (isSelected || contentWrapper.getContent().isActive()) {
			Font origFont = gc.getFont();
			gc.setFont(boldFont);
			Point size = gc.stringExtent(contentWrapper.getContent().getName());
			gc.setFont(origFont);

			// Handle the height (title row plus link row)
			if (expandedHeight < 0) {
				// Two rows of bold text, 14 pixels of padding and VERTICAL_SPACING. With a text
				// height of 16: 16 + 16 + 14 + 10 = 56. The value is computed once and kept, even
				// if the font or name changes later.
				expandedHeight = size.y + size.y + 14 + VERTICAL_SPACING;
			}

			calculatedWidth += size.x;
			calculatedHeight = expandedHeight;
		} else {
			// Get the regular font metric height
			Font origFont = gc.getFont();
			gc.setFont(regularFont);
			Point size = gc.stringExtent(contentWrapper.getContent().getName());
			gc.setFont(origFont);

			// Handle the height
			if (baseHeight < 0) {
				// One row of regular text plus 14 pixels of padding; a text height of 16 gives 30.
				// Cached on the first call, like expandedHeight.
				baseHeight = size.y + 14;
			}

			calculatedWidth += size.x;
			calculatedHeight = baseHeight;
		}

		// Reserve space for the margins and the status area to the right of the title
		calculatedWidth += 86;

		if (Display.getDefault().getHighContrast()) {
			wHint = calculatedWidth;
		}
		// hHint is ignored. The height is always the cached base or expanded height.
		Point computedSize = super.computeSize(wHint, calculatedHeight, true);

		gc.dispose();
		return computedSize;
	}

	/**
	 * Get the focus to the next link (or more actions button). This method returns true if focus could shift to the
	 * next item, or false if this is the last item and it has be moved to the last link.
	 * 
	 * @return true if focus could shift to the next item, or false if this is the last item
	 */
	public boolean tabNext() {

		boolean nextItem = true;
		// focusedAction runs from -1 (nothing focused) to totalActions. At totalActions the index
		// stays put and false tells the caller to move to the next item.
		if (focusedAction < totalActions) {
			focusedAction++;
		} else {
			// We were at the last action link, the next Item should get
			// the focus.
			nextItem = false;
		}
		redraw();
		return nextItem;
	}

	/**
	 * Get the focus to the previous link (or more actions button). This method returns true if focus could shift to the
	 * previous item, or false if this is the first item and it has be moved to the first link.
	 * 
	 * @return true if focus could shift to the previous item, or false if this is the first item
	 */
	public boolean tabPrevious() {

		boolean previousItem = true;
		// At 0 or -1 the index stays put and false is returned.
		if (focusedAction > 0) {
			focusedAction--;
		} else {
			// We were at the first action link, the previous Item should get
			// the focus.
			previousItem = false;
		}
		redraw();
		return previousItem;
	}

	/**
	 * Handle when the Key Up is received and the item is in focus.
	 */
	public void keyUp() {

		// At -1 nothing runs.
		if (focusedAction >= 0 && focusedAction < totalActions) {
			ActionLink actionLink = contentWrapper.getBaseActions().get(focusedAction);
			actionLink.action.run();
		} else if (focusedAction == totalActions) {
			moreActionsLink.action.run();
		}
	}

	/**
	 * Handle when the Key Down is received and the item is in focus.
	 */
	public void keyDown() {
		// currently nothing to do here
	}

	/**
	 * Handle when the item is double clicked and the item is in focus.
	 */
	public void doubleClick() {

		// Run the first action in the list as a convience for the user
		// if there are actions
		if (contentWrapper != null && contentWrapper.getBaseActions().size() > 0) {

			ActionLink actionLink = contentWrapper.getBaseActions().get(0);
			actionLink.action.run();
		}
	}

	/**
	 * Get the ActionLink related to the focused item.
	 * 
	 * @return The ActionLink that has focus
	 */
	public ActionLink getFocusedAction() {

		ActionLink actionLink = null;
		// Indices 0 to totalActions - 1 map to base actions, totalActions maps to the More link, and
		// anything else gives null.
		if (focusedAction >= 0 && focusedAction < totalActions) {
			actionLink = contentWrapper.getBaseActions().get(focusedAction);
		} else if (focusedAction == totalActions) {
			actionLink = moreActionsLink;
		}

		return actionLink;
	}

	/**
	 * Check the passed in coordinates to see if they correspond to an ActionLink. If there is a match, the matching
	 * link becomes the focused action and is returned.
	 * 
	 * @param x The x mouse coordinate to check
	 * @param y The y mouse coordinate to check
	 * 
	 * @return The ActionLink that the coordinates matched with a bound or null if there is no match.
	 */
	public ActionLink getSelectedAction(int x, int y) {
		ActionLink selectedAction = null;

		// Matching uses the bounds recorded by the last paintActionLinks. A match also moves
		// keyboard focus to that link.
		if (contentWrapper.getBaseActions().size() > 0) {

			List<ActionLink> actions = contentWrapper.getBaseActions();
			for (int i = 0; i < actions.size(); i++) {
				ActionLink actionLink = actions.get(i);
				if (actionLink.bounds != null && actionLink.bounds.contains(x, y)) {
					// Found the location matching the bounds, set and break
					selectedAction = actionLink;
					focusedAction = i;
					break;
				}
			}

			// If there was no match and there is a more actions link present
			if (selectedAction == null && moreActionsLink.bounds != null && moreActionsLink.bounds.contains(x, y)) {
				selectedAction = moreActionsLink;
				focusedAction = totalActions;
			}
		} else {
			if (moreActionsLink.bounds != null && moreActionsLink.bounds.contains(x, y)) {
				selectedAction = moreActionsLink;
				focusedAction = totalActions;
			}
		}

		return selectedAction;
	}

	/**
	 * Set the flag indicating the item has been selected. This can change the display from the base view to expanded
	 * view.
	 * 
	 * @param selected The new value for the selected state of the Canvas. Should be true on selection, false on
	 *                 deselection
	 */
	public void setIsSelected(boolean selected) {
		this.isSelected = selected;
		// Every selection change moves focus back to the first link.
		this.focusedAction = 0; // always reset the focus

		// If we are already loaded, no big deal. Otherwise, initiate the thumbnail loading
		if (!loadedThumbnail && this.isSelected) {
			// Load the thumbnail from the Content Object
			// Note: We want this UI element to update asynchronously.
			loadedThumbnail = true;
			// The flag is set before the job starts so repeated selections don't schedule it
			// again.
			updateThumbnail();
		}
	}

	/**
	 * Check whether the LibraryItem is selected.
	 * 
	 * @return false if not selected (base view), true if selected (expanded view).
	 */
	public boolean isSelected() {
		return this.isSelected;
	}

	/**
	 * Check whether the Library item that this canvas is displaying is shared.
	 * 
	 * @return The current shared state of the content
	 */
	public boolean isContentShared() {
		return contentWrapper.getContent().isActive();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public void paintControl(PaintEvent e) {
		// Setup the GC
		GC gc = e.gc;
		Rectangle r = this.getClientArea();

		// Paint the background of the Canvas as needed. Either the "Non-shared" selected, or the "Shared"
		// color
		paintBackground(r, gc);

		// Setup the default font color
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));

		// Define the origin for where we want to start painting
		int currentX = r.x + HORIZONTAL_MARGIN;
		int currentY = r.y + VERTICAL_MARGIN;

		// Need to save the font for later use. No need to save the foreground colors, as they can change
		// based on the state of the Library Item
		Font savedFont = gc.getFont();

		// Paint the title based on the current settings
		paintTitle(gc, r.width, currentX, currentY);

		paintStatusArea(gc, r, currentX, currentY);

		// Now paint the row of link actions if we are not in base view mode.
		if (isSelected || contentWrapper.getContent().isActive()) {
			// Paint the selected or INSIDE view here
			paintActionLinks(gc, currentX, currentY);
		}

		// Always reset the font back to the saved font
		gc.setFont(savedFont);
	}

	/**
	 * Paint the status area on the right side: the upload / export progress, the shared image or the thumbnail.
	 * 
	 * @param gc The GraphicsContext to write to
	 * @param r  The client Area of the Canvas
	 */
	private void paintStatusArea(GC gc, Rectangle r, int currentX, int currentY) {

		// Get the Content that this item is displaying
		Content content = contentWrapper.getContent();
		int compX = 0;

		// Reset the hover location of the thumbnail
		imageRectangle.x = -1;
		// The hover area is reset on every paint. mouseHover only reacts while x is 0 or more,
		// which happens only when the thumbnail was drawn in this paint.
		imageRectangle.y = -1;

		// Precedence: upload progress, then export progress, then the shared icon, then the
		// thumbnail, which is shown only while selected. A value below 1.0 means the transfer is
		// still running.
		if (content.getUploadProgress() < 1.0) {
			gc.setFont(regularFont);
			gc.setForeground(grayFontColor);

			// The percentage is truncated, not rounded: 0.456 becomes 45.
			int percentage = (int) (content.getUploadProgress() * 100);
			String message = NLS.bind(Messages.item_upload_percentage, percentage);
			Point sizeOfText = gc.stringExtent(message);
			compX = r.width - sizeOfText.x - HORIZONTAL_MARGIN;

			gc.drawString(message, compX, currentY);
		} else if (content.getExportProgress() < 1.0) {
			gc.setFont(regularFont);
			gc.setForeground(grayFontColor);

			// Export progress is shown with the same upload message.
			int percentage = (int) (content.getExportProgress() * 100);
			String message = NLS.bind(Messages.item_upload_percentage, percentage);
			Point sizeOfText = gc.stringExtent(message);
			compX = r.width - sizeOfText.x - HORIZONTAL_MARGIN;

			gc.drawString(message, compX, currentY);
		}
		// If it's the active share, paint the "visible" element
		else if (content.isActive()) {
			Rectangle squareBounds = currentSharedImage.getBounds();
			compX = r.width - squareBounds.width - HORIZONTAL_MARGIN;
			gc.drawImage(currentSharedImage, compX, currentY);
		}
		// Check to see if we have a valid thumbnail
		else if (firstPageThumbnail != null && isSelected) {
			Rectangle thumbnailBounds = firstPageThumbnail.getBounds();
			compX = r.width - thumbnailBounds.width - HORIZONTAL_MARGIN;

			gc.drawImage(firstPageThumbnail, compX, currentY);

			// Setup a rectangle for hover processing
			imageRectangle.x = compX;
			imageRectangle.y = currentY;
		}
	}

	/**
	 * Paint the title of the item
	 * 
	 * @param gc           The GraphicsContext to write content to
	 * @param nominalCompX The width of the client area
	 */
	private void paintTitle(GC gc, int nominalCompX, int currentX, int currentY) {
		// Save the advanced setting and turn it off while drawing the title
		boolean advanced = gc.getAdvanced();
		// Advanced graphics is turned off for the title and the caller's setting is restored at
		// the end.
		gc.setAdvanced(false);

		if (getDisplay().getHighContrast()) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		}

		// Setup the display based on state of item (i.e. shared or not)
		Content content = contentWrapper.getContent();
		if (content.isActive()) {
			gc.setFont(boldFont);
		} else {
			gc.setFont(regularFont);
		}

		// Check to see if we are currently uploading to change the grayFontColor while we
		// are uploading
		if (content.getUploadProgress() < 1.0) {
			// During an upload, gray replaces the default or high-contrast title color.
			gc.setForeground(grayFontColor);
		}

		int maxLabelW = calculateMaxStringWidth(nominalCompX);

		// Need to modify the name prior to drawing it if the text is too wide.
		boolean considerFileExtension = false;
		// Only these two types keep their extension when the name is shortened.
		if (content.getType().equals("Attachment") || content.getType().equals("Slides")) //$NON-NLS-1$ //$NON-NLS-2$
			considerFileExtension = true;
		String name = adjustString(gc, contentWrapper.getContent().getName(), maxLabelW, considerFileExtension);

		// Ensure a tooltip for hovering over the item displays the full string
		if (name.equals(contentWrapper.getContent().getName())) {
			setToolTipText(null);
		} else {
			setToolTipText(contentWrapper.getContent().getName());
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Calling gc.drawString() on " + name + " at (" + currentX + "," + currentY + ")");
		}

		// Check whether we are currently mirroring
		boolean mirrored = (getStyle() & SWT.MIRRORED) != 0;
		// When mirrored, the name is drawn into a temporary right-to-left image filled with the
		// widget background. That image is then copied and disposed on every paint.
		if (mirrored) {

			Point tuple = gc.stringExtent(name);
			Image mirroredImage = new Image(Display.getDefault(), tuple.x, tuple.y);
			GC imageGraphicsContext = new GC(mirroredImage, SWT.RIGHT_TO_LEFT);
			imageGraphicsContext.setBackground(getBackground());
			imageGraphicsContext.setAdvanced(true);
			imageGraphicsContext.setFont(gc.getFont());
			imageGraphicsContext.fillRectangle(0, 0, tuple.x, tuple.y);
			imageGraphicsContext.drawString(name, 0, 0, true);
			imageGraphicsContext.dispose();

			gc.drawImage(mirroredImage, currentX, currentY);
			mirroredImage.dispose();
		} else {
			gc.drawString(name, currentX, currentY, true);
		}

		// Reset back to original Advanced attribute
		gc.setAdvanced(advanced);
	}

	// Calculates the width available to the title, leaving room for the image to its right.
	private int calculateMaxStringWidth(int nominalCompX) {

		// Apply Horizontal Margin around both side plus a margin between the text
		// and the decoration to the right
		int widthCalculation = nominalCompX - 2 * HORIZONTAL_MARGIN;
		// Reserve the thumbnail width when it is shown, otherwise the shared-icon width. For a
		// 300-pixel client area: 300 - 20 = 280, and with a 34-pixel thumbnail 280 - 44 = 236.
		if (isSelected && firstPageThumbnail != null) {
			widthCalculation = widthCalculation - (firstPageThumbnail.getBounds().width + HORIZONTAL_MARGIN);
		} else {
			// The shared image is measured even when it isn't drawn, so it must have been loaded.
			widthCalculation = widthCalculation - (currentSharedImage.getBounds().width + HORIZONTAL_MARGIN);
		}

		return widthCalculation;
	}

	/**
	 * Take the original string and reduce it to fit into the maxLabelW passed in. The string is truncated and an
	 * ellipsis is appended; if considerFileExtension is set and the name has an extension, the extension is kept after
	 * the ellipsis (ex. "LocalizedTestVersion.txt" becomes "LocalizedTestV...txt").
	 * 
	 * @param gc                    The GraphicsContext to determine the width of a string
	 * @param name                  The original string
	 * @param maxLabelW             The maximum width that can be accepted before truncation is required
	 * @param considerFileExtension Flag whether we should consider file name and extension
	 * 
	 * @return The string that is equal in width or less than (very rarely) the maxLabelW
	 */
	private String adjustString(GC gc, String name, int maxLabelW, boolean considerFileExtension) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(LibraryItem.class.getName(), "adjustString", name);
		}

		String adjustedStr = null;
		Point tuple = gc.stringExtent(name);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Reported String width is " + tuple.x + ", maxWidth is " + maxLabelW);
		}

		// A name that fits is returned as the same string, so the equals check in paintTitle
		// clears the tooltip.
		if (tuple.x <= maxLabelW) {
			// No need to ellipsize this string.
			adjustedStr = name;
		} else { // maxLabelW < tuple.x
			// Shortened the string until we can reasonably fit it.
			String title = null, extension = null;
			int lastDotIndex = name.lastIndexOf("."); //$NON-NLS-1$
			// A dot at index 0 (".profile"), a trailing dot ("name.") or no dot (-1) counts as
			// having no extension, so the whole name is treated as the title.
			if (lastDotIndex <= 0 || lastDotIndex == name.length() - 1 || !considerFileExtension) {
				// If it is First Index / Last Index, it is not a valid file extension, so just initialize the file name
				// string.
				extension = ""; //$NON-NLS-1$
				title = name;
			} else {
				extension = name.substring(lastDotIndex + 1);
				// For "report.txt" lastDotIndex is 6, so the extension is "txt" and the title is
				// "report": only the dot is dropped.
				title = name.substring(0, lastDotIndex);
			}

			// Reserve certain area for extension and ellipsis
			int testTargetWidth = maxLabelW - (gc.stringExtent(extension).x + gc.stringExtent(Messages.item_ellipsis).x);
			int orginalWholeNameWidth = gc.stringExtent(title).x;
			int orginalWholeNameLength = title.length();

			// One character is cut from the end per pass and the rest is measured again. The
			// length guard ends the loop once the title is empty.
			while (orginalWholeNameWidth > testTargetWidth && orginalWholeNameLength > 0) {
				title = title.substring(0, --orginalWholeNameLength);
				orginalWholeNameWidth = gc.stringExtent(title).x;
			}
			adjustedStr = title + Messages.item_ellipsis + extension;
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(LibraryItem.class.getName(), "adjustString", adjustedStr);
		}

		return adjustedStr;
	}

	/**
	 * Paint the background, if the item is not currently a shared item and isSelected is false, then use the system
	 * default.
	 * 
	 * @param r  The Rectangle that is the area to paint inside of.
	 * @param gc The GraphicsContext to write content to
	 */
	private void paintBackground(Rectangle r, GC gc) {
		// Fill the background
		// Need to check whether we are actively shared (uses different background long term)
		if (contentWrapper.getContent().isActive()) {
			// The widget background is set as well as the GC background. The mirrored title image
			// is filled with getBackground(), so this must run before paintTitle.
			setBackground(sharedColor);
			gc.setBackground(sharedColor);
		} else if (isSelected) {
			setBackground(selectedColor);
			gc.setBackground(selectedColor);
		} else { // System Default
			if (getDisplay().getHighContrast()) {
				setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			} else {
				setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
				gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
			}
		}
		gc.fillRectangle(r);
	}

	/**
	 * Paint the available actions for this LibraryItem
	 * 
	 * @param gc             GraphicsContext to use for drawing
	 * @param nominalOriginX X position to start drawing on
	 * @param originY        Y position of the title row
	 */
	private void paintActionLinks(GC gc, int nominalOriginX, int originY) {
		// Setup the font for the action links
		gc.setFont(actionLinkFont);

		// The row height is measured with the link font. The link row starts below the title by
		// that height plus VERTICAL_SPACING.
		Point tuple = gc.stringExtent(contentWrapper.getContent().getName());

		// Setup the y point of paint origin
		int commonOriginY = originY + tuple.y + VERTICAL_SPACING;
		int currentX = nominalOriginX;

		// Setup the color of the link
		gc.setForeground(linkFontColor);

		List<ActionLink> actions = contentWrapper.getBaseActions();
		int numActions = actions.size();

		for (int i = 0; i < numActions; i++) {
			ActionLink actionLink = actions.get(i);
			tuple = gc.stringExtent(actionLink.getText());
			// The bounds are stored on every paint for getSelectedAction.
			actionLink.bounds = new Rectangle(currentX, commonOriginY, tuple.x, tuple.y);

			gc.drawString(actionLink.getText(), currentX, commonOriginY, true);

			// Draw focus if this is the focused action item
			if (focusedAction == i && isSelected && libraryFocused) {
				// OSes differ in how they would draw the focus in their themes
				// so, it's necessary to decide the drawing method based on the OS
				// which its runtime is working on.
				if (OSUtils.isMac()) {
					// Draw a rectangle in the color of focus on Mac
					gc.setForeground(focusColor);
					// On Mac the rectangle starts 2 pixels left of the text and is 2 pixels wider.
					gc.drawRectangle(actionLink.bounds.x - 2, actionLink.bounds.y, actionLink.bounds.width + 2,
							actionLink.bounds.height);
					// Reset back the color for drawing links.
					gc.setForeground(linkFontColor);
				} else {
					gc.drawFocus(actionLink.bounds.x, actionLink.bounds.y, actionLink.bounds.width,
							actionLink.bounds.height);
				}
			}

			currentX += tuple.x + HORIZONTAL_SPACING;
		}

		// Draw the More link if needed
		if (contentWrapper.getMoreActions().size() > 0) {
			Rectangle squareBounds = overflowImage.getBounds();
			// tuple holds the last link measured, or the name if there are no base actions. This
			// lines up the bottom of the image with the bottom of that text; 15 minus 12 gives 3.
			int heightAdjustment = (tuple.y - squareBounds.height);

			int commonCurrentY = commonOriginY + heightAdjustment;
			gc.drawImage(overflowImage, currentX, commonCurrentY);

			// Draw focus if this is the focused action item
			if (focusedAction == totalActions && isSelected && libraryFocused) {
				if (OSUtils.isMac()) {
					gc.setForeground(focusColor);
					gc.drawRectangle(currentX, commonCurrentY, squareBounds.width, squareBounds.height);
					// Reset back the color for drawing links.
					gc.setForeground(linkFontColor);
				} else {
					gc.drawFocus(currentX, commonCurrentY, squareBounds.width, squareBounds.height);
				}
			}

			// Only the position changes here; the size was set in the constructor.
			moreActionsLink.bounds.x = currentX;
			moreActionsLink.bounds.y = commonCurrentY;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Widget Disposed");
		}

		// Dispose of the resources that we created (fonts / colors / images)
		regularFont.dispose();
		boldFont.dispose();

		// we don't create any colors in "High Contrast" mode, but use default value.
		if (!getDisplay().getHighContrast()) {
			// This mirrors the high-contrast branch in the constructor: only colors created with
			// new Color are disposed here.
			selectedColor.dispose();
			sharedColor.dispose();
			grayFontColor.dispose();
			linkFontColor.dispose();
			thumbnailBorderColor.dispose();
			thumbnailBackgroundColor.dispose();
			focusColor.dispose();
		}

		actionLinkFont.dispose();

		// The thumbnails exist only if a build has run.
		if (firstPageThumbnail != null) {
			firstPageThumbnail.dispose();
		}
		if (expandedThumbnail != null) {
			expandedThumbnail.dispose();
		}

		if (getParent() != null && !getParent().isDisposed()) {
			getParent().removeFocusListener(this);
		}
	}

	/**
	 * Class to handle showing a hover with a larger thumbnail. Handles the tracking of mouse to show the hover.
	 */
	private class ImageMouseHandler extends MouseTrackAdapter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.MouseTrackAdapter#mouseHover(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseHover(MouseEvent e) {

			if (imageRectangle.x >= 0 && imageRectangle.contains(e.x, e.y)) {

				Point mouseLoc = new Point(0, 0);

				// The center of the small thumbnail, converted to display coordinates.
				mouseLoc.x = imageRectangle.x + (imageRectangle.width / 2);
				mouseLoc.y = imageRectangle.y + (imageRectangle.height / 2);

				// Convert to location to display
				Point locToDisplay = toDisplay(mouseLoc);

				ExpandedThumbnail exThumbnail = new ExpandedThumbnail(expandedThumbnail, locToDisplay.x, locToDisplay.y);
				exThumbnail.open();
			}
		}

	}

}
