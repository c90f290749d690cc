/*
 * Draws one library item row onto a GC supplied by the owning list and turns mouse, keyboard and
 * focus events into runs of that item's actions. setContent must be called before sizing or
 * painting, since nearly every method reads the content wrapper; registerControl attaches a
 * context menu to the composite and fills both menus. A paint goes background, title, status area
 * (progress text, shared icon or thumbnail), then action links when the item is selected or
 * shared, recording each link's bounds for later hit tests in getSelectedAction. The first
 * selection schedules a UI job that scales the content's cached preview into a small and an
 * expanded thumbnail. Fonts, cursor, non-system colors and thumbnails made here are released in
 * dispose.
 */
package com.ibm.rtc.meetings.library.ui.table;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.appkit.image.CacheImage;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.library.LibraryPlugin;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;
import com.ibm.rtc.meetings.ui.custom.OSFontFactory;
import com.ibm.rtc.meetings.ui.list.model.CustomDrawnListDataContainer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.progress.UIJob;

/**
 * Logical model of a library item and the UI controls for it.
 * It also needs to understand how to draw itself to a given GC.
 */
public class CustomDrawnLibraryItemContainer implements CustomDrawnListDataContainer {
	/**
	 * Left and right inset of the row; also the gap kept between the title and the right-hand
	 * status icon or thumbnail.
	 */
	private static final int HORIZONTAL_MARGIN = 10;
	/**
	 * Horizontal gap between consecutive action links.
	 */
	private static final int HORIZONTAL_SPACING = 18;

	/**
	 * Top inset of the row; computeSize adds it twice to the text height for the collapsed height.
	 */
	private static final int VERTICAL_MARGIN = 7;
	private static final int VERTICAL_SPACING = 10;
	
	/**
	 * Box the small thumbnail is scaled into; the composed thumbnail image is 4 pixels larger in
	 * each direction to hold a two-ring border.
	 */
	private static final int MAXIMUM_THUMBNAIL_WIDTH = 30;
	private static final int MAXIMUM_THUMBNAIL_HEIGHT = 18;
	
	/**
	 * Box the expanded thumbnail is scaled into, with 2 extra pixels added for its one-pixel
	 * border.
	 */
	private int MAXIMUM_EXPANDED_WIDTH = 115;
	private int MAXIMUM_EXPANDED_HEIGHT = 115;
	
	private Font regularFont = null;
	private Font boldFont = null;
	private Font actionLinkFont = null;
	
	private Color selectedColor = null;
	private Color sharedColor = null;
	private Color grayFontColor = null;
	private Color linkFontColor = null;
	private Color thumbnailBackgroundColor = null;
	private Color focusColor = null;
	
	/**
	 * Cached row heights; -1 means not yet measured, and once set they are never recomputed, so
	 * later font changes do not affect them.
	 */
	private int expandedHeight = -1;
	private int baseHeight = -1;
	
	private boolean isSelected = false;
	
	private LibraryContentWrapper contentWrapper = null;
	
	private Image currentSharedImage = null;
	private Image firstPageThumbnail = null;
	private Image expandedThumbnail = null;
	private Image overflowImage = null;
	
	private Color thumbnailBorderColor = null;
	
	/**
	 * Keyboard focus slot: 0 to totalActions-1 indexes the base actions, totalActions means the
	 * overflow link, and -1 means nothing focused.
	 */
	private int focusedAction = -1;
	private int totalActions = 1;
	
	private ActionLink moreActionsLink = null;
	
	private MenuManager moreActionsMenuManager = null;
	private MenuManager rightClickMenuManager = null;
	
	/**
	 * Set true as soon as a thumbnail load is scheduled and reset to false when the load fails, so
	 * the next selection tries again.
	 */
	private boolean loadedThumbnail = false;
	
	/**
	 * Becomes true only after the overflow icon has been painted once, so hit tests ignore
	 * moreActionsLink until its bounds hold a real position.
	 */
	private boolean moreActionsPainted = false;
	
	/**
	 * Where the small thumbnail was last drawn; x and y are -1 whenever the last paint did not
	 * draw it.
	 */
	private Rectangle imageRectangle = null;
	
	private boolean libraryFocused = false;
	private Composite container = null;
	private Cursor handCursor = null;
	
	private static Logger logger = Logger.getLogger(LibraryItem.class.getName());
	
	public CustomDrawnLibraryItemContainer() {
		
		if ( logger.isLoggable(Level.FINE) ) {
			logger.fine("Creating Library Item");
		}
	
		Display display = Display.getDefault();
		
		handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

		// High-contrast mode takes system colors, which belong to the Display; dispose skips those
		// in this mode for that reason.
		if ( display.getHighContrast() ) {
			thumbnailBorderColor = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			selectedColor = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			sharedColor = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			grayFontColor = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
			linkFontColor = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
			thumbnailBackgroundColor = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			focusColor = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		} else {
			thumbnailBorderColor = new Color(display, 0x6B, 0x6B, 0x6B); //dk gray, controls thumbnail border
			selectedColor = new Color(display, 0xDE, 0xDE, 0xDE); //light gray, used for selected item background
			sharedColor = new Color(display, 0xDD, 0xE8, 0xF8); //light blue, used for shared item background
			grayFontColor = new Color(display, 0x7C, 0x7C, 0x7C);
			linkFontColor = new Color(display, 0x09, 0x4E, 0xB6); //action links
			thumbnailBackgroundColor = new Color(display, 0xFF, 0xFF, 0xFF); //slides thumbnails
			focusColor = new Color(display, 0x8b, 0xC0, 0xe9);
		}
		
		//Font data
		FontData systemFontData = display.getSystemFont().getFontData()[0];
		// Start one size above the system font; OSFontFactory then adjusts it for the link font,
		// and the title fonts are one size above that result.
		systemFontData.setHeight(systemFontData.getHeight()+1);
		
		//action links
		FontData adjustedSystemFontData = OSFontFactory.getBestFitFont(systemFontData, 15);
		actionLinkFont = new Font(display,adjustedSystemFontData);
		
		//name
		systemFontData.setHeight( adjustedSystemFontData.getHeight() + 1);
		regularFont = new Font(display, systemFontData);
		
		// The bold font shares the regular font's height, so shared or selected titles differ only
		// in weight.
		systemFontData.setStyle(SWT.BOLD);
		boldFont = new Font(display,systemFontData);
		
		//other misc resources
		currentSharedImage = LibraryPlugin.getDefault().getImage("ImageCurrentlyShared");
		overflowImage = LibraryPlugin.getDefault().getImage("ImageOverflow");
		
		//more actions (opens the overflow menu)
		moreActionsLink = new ActionLink();
		moreActionsLink.setText(Messages.library_accessible_moreactionsextended);
		// The overflow link's action pops up the "more" menu at the icon's painted position.
		moreActionsLink.action = new Action() {
			public void run() {
					showMoreMenuAction();
				}
			};

		// Only the overflow icon's size is fixed here; paintActionLinks sets its x and y on each
		// paint.
		if ( overflowImage != null && !overflowImage.isDisposed() ) {
			moreActionsLink.bounds = new Rectangle(
					0,
					0,
					overflowImage.getBounds().width,
					overflowImage.getBounds().height);
		} 
		moreActionsMenuManager = new MenuManager();

		// Starts as an empty rectangle so paintStatusArea can assign x and y without a null check.
		imageRectangle = new Rectangle(0,0,0,0);
	}

	/**
	 * Set or update the Content VM this Item controls
	 * @param contentWrapper
	 */
	public void setContent(LibraryContentWrapper contentWrapper ) {
		if ( logger.isLoggable(Level.FINE) ) {
			logger.fine("Setting Content (" + contentWrapper.getContent().getId() + ")" );
		}
	
		// Only the action count is reset; the focused slot, cached heights and thumbnails stay as
		// they were.
		this.contentWrapper = contentWrapper;
		totalActions = this.contentWrapper.getBaseActionCount();
	}
	

	/**
	 * Requires setContent first, since both menus are filled from the content wrapper right away.
	 */
	public void registerControl(Composite container) {
		this.container = container;

		rightClickMenuManager = new MenuManager();
		container.setMenu(rightClickMenuManager.createContextMenu(container));

		// The context menu is emptied and refilled every time it is about to show, so actions with
		// changing text or enablement are current.
		rightClickMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				rightClickMenuManager.removeAll();
				addRightClickActions();
			}
		});
		
		//perform initial setup of context menus
		
		rightClickMenuManager.removeAll();
		addRightClickActions();
		moreActionsMenuManager.removeAll();
		addMoreMenuActions();
	}
	
	public void deRegisterControl(Composite parent) {
	}
	
	/**
	 * A new Menu is created on each call and placed at the overflow icon's last painted position,
	 * converted from container to display coordinates.
	 */
	private void showMoreMenuAction() {
		Menu m = moreActionsMenuManager.createContextMenu(container);
		m.setLocation( container.toDisplay(moreActionsLink.bounds.x, moreActionsLink.bounds.y) );
		m.setVisible(true);
	}
	
	/**
	 * Returns the content wrapper for this item
	 * 
	 * @return LibraryContentWrapper
	 */
	public LibraryContentWrapper getContent() {
		return this.contentWrapper;
	}

	public void refreshContent() {
		if ( logger.isLoggable(Level.FINE) ) {
			logger.fine("Refreshing Content (" + contentWrapper.getContent().getId() + ")" );
		}
	
		
		// Re-reads the action count and rebuilds both menus so they match the current content.
		totalActions = contentWrapper.getBaseActionCount();
		contentWrapper.getContent().getExportProgress();
		rightClickMenuManager.removeAll();
		addRightClickActions();
		moreActionsMenuManager.removeAll();
		addMoreMenuActions();
	}

	private void addRightClickActions() {
		//get right click actions in case they have dyn content
		List<ActionLink> actions = contentWrapper.getRightClickActions();
				
		int size = actions.size();

		for ( int i=0; i< size; i++ ) {
			ActionLink actionLink = actions.get(i);
			// Separator entries become menu separators; every other entry contributes its action.
			if ( actionLink.isSeparator ) {
				rightClickMenuManager.add(new Separator());
			} else {
				// Content actions are refreshed before being added so the menu shows their current
				// state.
				if ( actionLink.action instanceof AbstractContentAction ) {
					((AbstractContentAction)actionLink.action).refresh();
				}
				rightClickMenuManager.add(actionLink.action);
			}
		}
	}
	
	/**
	 * Unlike the context menu, entries here are added directly with no separator handling.
	 */
	private void addMoreMenuActions() {
		List<ActionLink> actions = contentWrapper.getMoreActions();
		int size = actions.size();

		for ( int i=0; i< size; i++ ) {
			ActionLink actionLink = actions.get(i);
			moreActionsMenuManager.add(actionLink.action);
		}
	}

	private void updateThumbnail() {
		// The image work runs later on the UI thread, after a 100 ms delay, as a system job hidden
		// from progress views.
		UIJob job = new UIJob("CacheImageCreator"){
			public IStatus runInUIThread(IProgressMonitor monitor) {

				// The row may have been disposed during the delay; in that case nothing is built.
				if ( container.isDisposed() ) {
					return Status.OK_STATUS;
				}
				
				
				Object preview = contentWrapper.getContent().getThumbnailImage();
				
				// Any preview that is not a CacheImage leaves the flag false, so a later selection
				// schedules another attempt.
				if ( (preview != null) && (preview instanceof CacheImage) ) {
					try {
					CacheImage cacheImage = (CacheImage)preview;
					buildThumbnailImage(cacheImage);
					} catch ( Exception e ) {
						e.printStackTrace();
						loadedThumbnail = false;
					}
				} else {
					loadedThumbnail = false;
				}
				return Status.OK_STATUS;
			};
		};
		job.setSystem(true);
		job.setPriority(UIJob.SHORT);
		job.schedule(100);
		
		// Marks the load as started; the job clears the flag if it fails.
		loadedThumbnail = true;
	}
	
	private void buildThumbnailImage(CacheImage preview) {
		if (container.isDisposed()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Widget was disposed before building thumbnail image");
			}
			return;
		}

		// Any Throwable from getImage is caught, the caches are cleared, and the finally block
		// then returns because sourceImage is still null.
		Image sourceImage = null;
		try {
			sourceImage = (Image)preview.getImage();
		} catch ( Throwable e ) {
			preview.clearImageCaches();
		} finally {
			if ( sourceImage == null ) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("CacheImage's image was null, is resetting isThumbnailLoaded needed?");
				}
				loadedThumbnail = false;
				return;
			}
		}
			
		Point size = new Point(0, 0);
		Rectangle r = sourceImage.getBounds();

		size.x = r.width;
		size.y = r.height;

		// Scale by whichever side is tighter so the whole image fits. Example: a 300x100 source
		// gives widthScale 0.1 and heightScale 0.18, so size becomes 30x10.
		double widthScale = MAXIMUM_THUMBNAIL_WIDTH / (double) size.x;
		double heightScale = MAXIMUM_THUMBNAIL_HEIGHT / (double) size.y;
		if (widthScale < heightScale) {
			size.y = (int) Math.round(size.y * widthScale);
			size.x = MAXIMUM_THUMBNAIL_WIDTH;
		} else {
			size.x = (int) Math.round(size.x * heightScale);
			size.y = MAXIMUM_THUMBNAIL_HEIGHT;
		}

		//TODO: deal with removing thumbnails ad expandedThumbnails...
		if ( firstPageThumbnail != null && firstPageThumbnail.isDisposed() == false ) {
			firstPageThumbnail.dispose();
			firstPageThumbnail = null;
		}
		if ( expandedThumbnail != null && expandedThumbnail.isDisposed() == false ) {
			expandedThumbnail.dispose();
			expandedThumbnail = null;
		}
		
		// A 34x22 canvas: a border ring at the outer pixel, a background-colored ring inside it,
		// and the 30x18 image area starting at (2,2).
		firstPageThumbnail = new Image(Display.getDefault(), MAXIMUM_THUMBNAIL_WIDTH+4, MAXIMUM_THUMBNAIL_HEIGHT+4);
				
		GC compositorGC = new GC(firstPageThumbnail);
		//draw border
		compositorGC.setForeground(thumbnailBorderColor);
		compositorGC.drawRectangle(0,0,MAXIMUM_THUMBNAIL_WIDTH+3, MAXIMUM_THUMBNAIL_HEIGHT + 3);
		//draw background
		compositorGC.setForeground(thumbnailBackgroundColor);
		compositorGC.drawRectangle(1,1,MAXIMUM_THUMBNAIL_WIDTH+1, MAXIMUM_THUMBNAIL_HEIGHT + 1);
		//draw image
		compositorGC.setInterpolation(SWT.HIGH);
		
		Point destPos = new Point(0, 0);
		
		// Center the scaled image in the box. The division is integer division, so for the 30x10
		// example destPos.y is (18-10)/2 = 4, then 6 after the border offset below.
		if (size.x < MAXIMUM_THUMBNAIL_WIDTH) {
			destPos.x = Math.round((MAXIMUM_THUMBNAIL_WIDTH - size.x) / 2);
		}
		if (size.y < MAXIMUM_THUMBNAIL_HEIGHT) {
			destPos.y = Math.round((MAXIMUM_THUMBNAIL_HEIGHT - size.y) / 2);
		}

		//Offset from (0,0) for border
		destPos.x += 2;
		destPos.y += 2;
		
		compositorGC.drawImage(sourceImage, 0, 0, r.width, r.height,
				destPos.x, destPos.y, size.x, size.y);
		compositorGC.dispose();

		// Size is kept here, while x and y stay -1 until paintStatusArea actually draws the
		// thumbnail.
		imageRectangle = new Rectangle(-1,-1,firstPageThumbnail.getBounds().width, firstPageThumbnail.getBounds().height);
		
		//next, let's build an expanded version of the thumbnail
		buildExpandedThumbnail(sourceImage);
		
		// Both thumbnails are built from sourceImage before the cache is cleared; the redraw then
		// shows the new thumbnail.
		preview.clearImageCaches();
		
		container.redraw();
	}
	
	/**
	 * Scales the source into the 115x115 box with the same rule as the small thumbnail. Example:
	 * 300x100 gives widthScale about 0.383, so the image is 115x38 inside a 117x40 canvas with a
	 * one-pixel border.
	 */
	private void buildExpandedThumbnail(Image image) {
		Point size = new Point(0,0);
		Rectangle r = image.getBounds();
		
		size.x = r.width;
		size.y = r.height;
		
		double widthScale = (MAXIMUM_EXPANDED_WIDTH) / (double)size.x;
		double heightScale = (MAXIMUM_EXPANDED_HEIGHT) / (double)size.y;
		if ( widthScale < heightScale) {
			size.y = (int)Math.round(size.y * widthScale);
			size.x = MAXIMUM_EXPANDED_WIDTH;
		} else {
			size.x = (int)Math.round(size. x * heightScale);
			size.y = MAXIMUM_EXPANDED_HEIGHT;
		}
		
		expandedThumbnail = new Image(container.getDisplay(), size.x+2,size.y+2); //+2 for borders
		
		GC eGC = new GC(expandedThumbnail);
		eGC.setForeground(thumbnailBorderColor);
		eGC.drawRectangle(0,0,size.x+1,size.y+1); //+1 to create a 1 pixel border
		
		eGC.setInterpolation(SWT.HIGH);
		eGC.drawImage(image, 0, 0, r.width, r.height, 1, 1, size.x, size.y);
		
		eGC.dispose();
	}
	
	/**
	 * Height depends only on state: selected or shared rows get two lines, others one. Width is
	 * the name's width plus 2*10 + 2*18 + 30 = 86, but that width is returned only in
	 * high-contrast mode; otherwise wHint is passed back unchanged.
	 */
	public Point computeSize (Composite parent, int wHint, int hHint) {
		int width = 0;
		int height = 0;
		
		GC gc = new GC (parent);
		
		if ( isSelected || contentWrapper.getContent().isActive() ) {
			Font f = gc.getFont();
			gc.setFont(boldFont);
			
			Point textSize = gc.stringExtent(contentWrapper.getContent().getName());
			
			gc.setFont(f);

			if ( expandedHeight < 0 ) {
				// Two lines of bold title height plus margins and spacing. Example: a 15-pixel
				// text height gives 7+15+10+15+7 = 54.
				expandedHeight = VERTICAL_MARGIN + textSize.y + VERTICAL_SPACING + textSize.y + VERTICAL_MARGIN;
			}
			
			width += textSize.x;
			height = expandedHeight;
		} else {
			Font f = gc.getFont();
			gc.setFont(regularFont);
			
			Point textSize = gc.stringExtent(contentWrapper.getContent().getName());
			
			gc.setFont(f);
			
			if ( baseHeight < 0 ) {
				// Example: a 15-pixel text height gives 15 + 14 = 29.
				baseHeight = textSize.y + VERTICAL_MARGIN * 2;
			}
			
			width += textSize.x;
			height = baseHeight;
		}
		
		
		//TODO: update this to produce sizess that make sense
		//TODO: change width to be calculated based on (title width + action width + thumbnail width)
		width += HORIZONTAL_MARGIN * 2 + HORIZONTAL_SPACING * 2 + MAXIMUM_THUMBNAIL_WIDTH;
		
		if ( Display.getDefault().getHighContrast() ) {
			wHint = width;
		}
		
		Point result = new Point(wHint, height);
		gc.dispose();
		return result;
	}

	/**
	 * Steps through the slots up to and including totalActions, the overflow link. With two base
	 * actions the slot goes 0, 1, 2, then returns false so focus can leave the row. It always
	 * redraws.
	 */
	public boolean tabNext() {
		boolean nextAvailable = true;
		if (focusedAction < totalActions) {
			++focusedAction;
		} else {
			nextAvailable = false;
		}
		container.redraw();
		return nextAvailable;
	}
	
	/**
	 * Stops at slot 0, so backward tabbing never returns to the unfocused -1 state.
	 */
	public boolean tabPrevious() {
		boolean previousAvailable = true;
		if (focusedAction > 0) {
			--focusedAction;
		} else {
			previousAvailable = false;
		}
		container.redraw();
		return previousAvailable;
	}
	
	/**
	 * Runs the focused slot's action on any key release; the overflow slot opens the "more" menu.
	 */
	public void keyUp(Event e) {
		if (focusedAction >= 0 && focusedAction < totalActions) {
			contentWrapper.getBaseActions().get(focusedAction).action.run();
		} else if (focusedAction == totalActions) {
			moreActionsLink.action.run();
		}
	}
	
	public void keyDown(Event e) {		
	}
	
	/**
	 * Runs the first base action, if there is one.
	 */
	public void doubleClick() {
		if (contentWrapper != null && contentWrapper.getBaseActions().size() > 0) {
			contentWrapper.getBaseActions().get(0).action.run();
		}
	}
	
	/**
	 * Uses the same slot mapping as keyUp, returning null for -1 or any slot past the overflow
	 * link.
	 */
	public ActionLink getFocusedAction() {
		ActionLink focused = null;
		if (focusedAction >= 0 && focusedAction < totalActions) {
			focused = contentWrapper.getBaseActions().get(focusedAction);
		} else if (focusedAction == totalActions) {
			focused = moreActionsLink;
		}
			
		return focused;
	}

	/**
	 * Hit test against the bounds saved by the last paint; links never painted have null bounds
	 * and are skipped. A hit also moves focusedAction, so hovering in mouseMove shifts the
	 * keyboard focus too. Base links are checked before the overflow icon.
	 */
	public ActionLink getSelectedAction(int x, int y) {

		ActionLink returnVal = null;
		
		if ( contentWrapper.getBaseActions().size() > 0 ) {
			List<ActionLink> actions = contentWrapper.getBaseActions();
			for ( int i =0; i < actions.size(); ++i) {
				ActionLink action = actions.get(i);
				if (action.bounds != null && action.bounds.contains(x, y) ) {
					returnVal = action;
					focusedAction = i;
					break;
				}
			}
			
			if (returnVal == null && moreActionsPainted && moreActionsLink.bounds != null && moreActionsLink.bounds.contains(x, y) ) {
				returnVal = moreActionsLink;
				focusedAction = totalActions;
			}
		} else if ( moreActionsPainted && moreActionsLink.bounds != null && moreActionsLink.bounds.contains(x, y) ) {
			returnVal = moreActionsLink;
			focusedAction = totalActions;
		}

		return returnVal;
	}
	
	public void setIsSelected( boolean selected ) {
		this.isSelected = selected;
		// Every selection change returns focus to the first action.
		this.focusedAction = 0;

		// The thumbnail is loaded lazily, on the first selection only.
		if ( loadedThumbnail == false && this.isSelected) {
			loadedThumbnail = true;
			updateThumbnail();
		}
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public boolean isContentShared() {
		return contentWrapper.getContent().isActive();
	}

	public void paint( Composite parent, GC gc, boolean overrideSelected) { 
	
		// Falls back to the paint parent when registerControl was never called, so container is
		// usable during paint.
		if ( this.container == null ) {
			this.container = parent;
		}
		
		// Drawing follows the container's client area, not any rectangle the caller passes.
		Rectangle clientArea = this.container.getClientArea();
		paintBackground(clientArea, gc);

		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));

		int x = clientArea.x + HORIZONTAL_MARGIN;
		int y = clientArea.y + VERTICAL_MARGIN;

		Font originalFont = gc.getFont();

		paintTitle(gc, clientArea.width, x, y);

		paintStatusArea(gc, clientArea, x, y);

		// Action links appear only for selected or shared items, matching the two-line height from
		// computeSize.
		if ( isSelected || contentWrapper.getContent().isActive() ) {
			paintActionLinks(gc, x, y);
		} 
		
		gc.setFont(originalFont);
	}
	
	/**
	 * Only one indicator is drawn, chosen in this order: upload progress, export progress, slide
	 * conversion in progress, the shared icon, then the thumbnail when selected. Text is
	 * right-aligned at width minus text width minus 10.
	 */
	private void paintStatusArea(GC gc, Rectangle clientRect, int x, int y) {
		Content item = contentWrapper.getContent();
		imageRectangle.x = -1;
		imageRectangle.y = -1;
		//Paint the thumbnail area
		if ( item.getUploadProgress() < 1 ) {

			gc.setFont(regularFont);
			gc.setForeground(grayFontColor);
			// Truncated to a whole percent. Example: 0.456 becomes 45.
			int uploadProgressInteger = (int)(item.getUploadProgress() * 100);

			String progressString = NLS.bind(Messages.item_upload_percentage, uploadProgressInteger);
			Point size = gc.stringExtent(progressString);
			gc.drawString(progressString, clientRect.width - size.x - HORIZONTAL_MARGIN, y);
		} else if ( item.getExportProgress() < 1 ) {			
			gc.setFont(regularFont);
			gc.setForeground(grayFontColor);
			
			// Export progress is shown with the same message as upload progress.
			int uploadProgressInteger = (int)(item.getExportProgress() * 100);
			String progressString = NLS.bind(Messages.item_upload_percentage, uploadProgressInteger);
			Point size = gc.stringExtent(progressString);
			gc.drawString(progressString, clientRect.width - size.x  - HORIZONTAL_MARGIN, y);
		} else if ( item.getSlidesProgress() < 1 && item.getSlidesProgress() > 0){
			gc.setFont(regularFont);
			gc.setForeground(grayFontColor);
			
			Point size = gc.stringExtent(Messages.item_converting);
			int sx = clientRect.width - size.x - HORIZONTAL_MARGIN; 
			gc.drawString(Messages.item_converting, sx, y);
		} else if ( item.isActive() ) {
			Rectangle bounds = currentSharedImage.getBounds();
			int symbolX = (clientRect.width - bounds.width - HORIZONTAL_MARGIN);
			gc.drawImage(currentSharedImage, symbolX, y);
		} else {
			if ( firstPageThumbnail != null && isSelected ) {
				Rectangle bounds = firstPageThumbnail.getBounds();
				int thumbnailX = (clientRect.width - bounds.width - HORIZONTAL_MARGIN);
				gc.drawImage(firstPageThumbnail, thumbnailX, y); 
				imageRectangle.x = thumbnailX;
				imageRectangle.y = y;
			}
		}
	}

	private void paintTitle(GC gc, int areaWidth, int x, int y) {
		boolean oldGCAdvanced = gc.getAdvanced();
		
		// Advanced graphics are turned off while drawing the title and restored at the end.
		gc.setAdvanced(false);

		if ( container.getDisplay().getHighContrast() ) {
			gc.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		}
		
		Content item = contentWrapper.getContent();
		if ( item.isActive() ) {
			gc.setFont(boldFont);
		} else {
			gc.setFont(regularFont);
		}
		
		// Titles still uploading are grayed.
		if ( item.getUploadProgress() < 1 ) {
			gc.setForeground(grayFontColor);
		}

		int maxLength = calculateMaxStringWidth(areaWidth);

		boolean showFileExtension = false;
		// Only Attachment and Slides items keep their extension visible when the name is
		// truncated.
		if ( item.getType().equals("Attachment") || item.getType().equals("Slides")) {

			showFileExtension = true;
		}
		String adjustedString = adjustString(gc, contentWrapper.getContent().getName(), maxLength, showFileExtension);

		// The tooltip shows the full name only when the drawn title was shortened.
		if (adjustedString.equals(contentWrapper.getContent().getName())) {
			container.setToolTipText(null);
		} else {
			container.setToolTipText(contentWrapper.getContent().getName());
		}

		if ( logger.isLoggable(Level.FINEST) ) {
			logger.finest("Calling gc.drawString() on " + adjustedString + " at (" + x + "," + y + ")");
		}
		

		//Right-to-left containers: render the title into an offscreen image first
		boolean direction = ((container.getStyle() & SWT.RIGHT_TO_LEFT) != 0);
		// In right-to-left containers the title is drawn into a left-to-right offscreen image,
		// then copied onto the row, so the text itself is not mirrored. The image is created and
		// disposed on every paint.
		if (direction) {
			Point preferredSize = gc.stringExtent(adjustedString);
			Image textImage = new Image(Display.getDefault(), preferredSize.x, preferredSize.y);
			GC pgc = new GC(textImage, SWT.LEFT_TO_RIGHT);
			pgc.setBackground(container.getBackground());
			pgc.setAdvanced(true);
			pgc.setFont(gc.getFont());
			pgc.fillRectangle(0, 0, preferredSize.x, preferredSize.y);
			pgc.drawString(adjustedString, 0, 0, true);
			pgc.dispose();
			gc.drawImage(textImage, x, y);
			textImage.dispose();
		} else {
			gc.drawString(adjustedString, x, y, true);
		}

		gc.setAdvanced(oldGCAdvanced);
	}

	/**
	 * Space left for the title. Example: a 300-pixel cell gives 280, then 280 - (34 + 10) = 236
	 * when the thumbnail is shown. Otherwise the shared icon's width plus 10 is reserved even if
	 * the item is not shared.
	 */
	private int calculateMaxStringWidth(int widthOfCell) {
		int returnValue = 0;
		//Breathing room between separator and shared symbol: 10 pixels
		//Breathing room between title and shared symbol: 10 pixels
		
		returnValue = widthOfCell - HORIZONTAL_MARGIN*2; 

		if ( isSelected && firstPageThumbnail != null ) {
			returnValue = returnValue - (firstPageThumbnail.getBounds().width + HORIZONTAL_MARGIN);
		} else {
			returnValue = returnValue - (currentSharedImage.getBounds().width + HORIZONTAL_MARGIN);
		}
		
		return returnValue;
	}

	private String adjustString(GC gc, String incomingString, int maxLength, boolean showFileExtension) {
		final String FUNC_NAME = "adjustString";
		if ( logger.isLoggable(Level.FINEST) ) {
			logger.entering(LibraryItem.class.getName(), FUNC_NAME, incomingString);
		}

		String returnValue = incomingString;
		
		Point size = gc.stringExtent(returnValue);
		
		if ( logger.isLoggable(Level.FINEST) ) {
			logger.finest("Reported String width is " + size.x + ", maxWidth is " + maxLength);
		}
		
		// Names that already fit are returned unchanged, which paintTitle relies on to clear the
		// tooltip.
		if ( size.x <= maxLength ) {
			if ( logger.isLoggable(Level.FINEST) ) {
				logger.exiting(LibraryItem.class.getName(), FUNC_NAME, returnValue);
			}
			
			return incomingString;
		}

		int periodOffset = incomingString.lastIndexOf(".");
		
		String extension = null;
		String baseName = null;
		
		// No split when there is no period, when the only period is the first character, when the
		// name ends with a period, or when extensions are not shown. Otherwise the extension
		// excludes the period.
		if ( periodOffset <= 0 || periodOffset == incomingString.length() - 1 || !showFileExtension ) {
			extension = "";
			baseName = incomingString;
		} else {
			extension = incomingString.substring(periodOffset + 1);
			baseName = incomingString.substring(0,periodOffset);
		}

		int ellipsisStringLength = gc.stringExtent(Messages.item_ellipsis).x;
		int extensionLength = gc.stringExtent(extension).x;
		int baseNameLength = gc.stringExtent(baseName).x;

		// Calculate how much space is available for the base string once
		// accounting for the length of the extension and ellipsis.
		final int availableLength = maxLength
			- (extensionLength + ellipsisStringLength);

		int length = baseName.length();
		// Removes one character at a time until the base name, ellipsis and extension fit. The
		// base can shrink to empty, and the result can still be too wide if the ellipsis and
		// extension alone exceed maxLength.
		while (baseNameLength > availableLength && length > 0) {
			length--;
			baseName = baseName.substring(0, length);
			baseNameLength = gc.stringExtent(baseName).x;
		}
	
		returnValue = baseName + Messages.item_ellipsis + extension;
		if ( logger.isLoggable(Level.FINEST) ) {
			logger.exiting(LibraryItem.class.getName(), FUNC_NAME, returnValue);
		}
		
		return returnValue;
	}

	private void paintBackground(Rectangle clientArea, GC gc) {

		// The shared color takes precedence over the selected color. The composite's background is
		// set as well as the GC's, so areas outside this fill match.
		if ( contentWrapper.getContent().isActive() ) {
			container.setBackground(sharedColor);
			gc.setBackground(sharedColor);
		} else {
			if ( isSelected ) {
				container.setBackground(selectedColor);
				gc.setBackground(selectedColor);
			} else {
				if ( container.getDisplay().getHighContrast() ) {
					container.setBackground(container.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					gc.setBackground(container.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				} else {
					container.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
					gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
				}
			}
		}

		gc.fillRectangle(clientArea);
	}

	private void paintActionLinks(GC gc, int x, int y) { 
		gc.setFont(actionLinkFont);
		
		Point titleSize = gc.stringExtent(contentWrapper.getContent().getName());
		
		// The links go on a second line, one title height (measured in the link font) plus 10
		// pixels below the title.
		y += titleSize.y + VERTICAL_SPACING;
		
		gc.setForeground(linkFontColor);
		List<ActionLink> actions = contentWrapper.getBaseActions(); 
		int size = actions.size();
		
		Point actionSize = titleSize;
		
		//Draw action links
		for ( int i=0; i< size; i++ ) {
			ActionLink actionLink = actions.get(i);

			String bakedActionString = actionLink.getText();
			actionSize = gc.stringExtent(bakedActionString);
			
			// Bounds are rewritten on every paint; getSelectedAction and the focus rectangle
			// depend on them.
			actionLink.bounds = new Rectangle(x,y,actionSize.x, actionSize.y);
			
			gc.drawString(bakedActionString, x, y, true);

			// The focus indicator appears only when this row is selected and the library has
			// focus. On the Mac it is a colored rectangle; elsewhere it is the platform focus
			// rectangle.
			if ( focusedAction == i && isSelected && libraryFocused == true ) {
				if ( OSUtils.isMac() ) {
					gc.setForeground(focusColor);
					gc.drawRectangle(actionLink.bounds.x-2,
							actionLink.bounds.y,
							actionLink.bounds.width+2,
							actionLink.bounds.height);
					gc.setForeground(linkFontColor);
				} else {					
					gc.drawFocus(actionLink.bounds.x,
							actionLink.bounds.y,
							actionLink.bounds.width,
							actionLink.bounds.height);
				}
			}
			
			x += actionSize.x + HORIZONTAL_SPACING;
		}
	
		// The overflow icon follows the last link. Its top is shifted by the last text height
		// minus the icon height, so their bottoms line up; with no base links the title size is
		// used instead.
		if ( contentWrapper.getMoreActions().size() > 0 ) {
			Rectangle imageBounds = overflowImage.getBounds();
			y += (actionSize.y/*I.e. last size we've gotten */ - imageBounds.height);
			gc.drawImage(overflowImage, x, y); 

			if ( focusedAction == totalActions && isSelected && libraryFocused == true ) {
				if ( OSUtils.isMac() ) {
					gc.setForeground(focusColor);
					gc.drawRectangle(x,
							y,
							imageBounds.width,
							imageBounds.height);
					gc.setForeground(linkFontColor);
				} else {					
					gc.drawFocus(x,
							y,
							imageBounds.width,
							imageBounds.height);
				}
			}
			
			// Only the position changes here; the width and height set in the constructor remain.
			moreActionsLink.bounds.x = x;
			moreActionsLink.bounds.y = y;
			moreActionsPainted = true;
		}
	}

	public void dispose() {
		if ( logger.isLoggable(Level.FINE) ) {
			logger.fine("Widget Disposed");
		}
		regularFont.dispose();
		boldFont.dispose();
		handCursor.dispose();

		// In high-contrast mode the colors came from the Display's system colors and must not be
		// disposed here.
		if ( container.getDisplay().getHighContrast() == false ) {
			selectedColor.dispose();
			sharedColor.dispose();
			grayFontColor.dispose();
			linkFontColor.dispose();
			thumbnailBorderColor.dispose();
			thumbnailBackgroundColor.dispose();
			focusColor.dispose();
		}
		
		actionLinkFont.dispose();
		
		if ( firstPageThumbnail != null ) {
			firstPageThumbnail.dispose();
		}
		
		if ( expandedThumbnail != null ) {
			expandedThumbnail.dispose();
		}
	}

	/**
	 * Orders rows by name, ignoring case; any object of another type compares as equal.
	 */
	public int compareTo(Object arg0) {
		int returnVal = 0;
		
		if ( arg0 instanceof CustomDrawnLibraryItemContainer ) {
			CustomDrawnLibraryItemContainer otherItem = (CustomDrawnLibraryItemContainer)arg0;

			returnVal = getContent().getContent().getName().compareToIgnoreCase(otherItem.getContent().getContent().getName());
		}
		return returnVal;
	}
	
	public String getName() {
		return contentWrapper.getContent().getName();
	}
	
	public String getAccessibleDescription() {
		return getContent().getContent().getName();
	}
	
	/**
	 * Reports the focused link's text, or null when no slot is focused.
	 */
	public String getAccessibleName() {
		String name = null;
		ActionLink actionLink = getFocusedAction();
		
		if ( actionLink != null ) {
			name = actionLink.getText();
		}
		
		return name;
	}
	
	public boolean mouseDown(MouseEvent e) {
		//Let this column (at least) participate in mouse selection?
		return true;
	}
	
	public boolean mouseUp(MouseEvent e) {
		//If they clicked on a action link, then perform the action
		boolean returnVal = false;
		ActionLink actionLink = getSelectedAction(e.x, e.y);
	
		//TODO: add more cursors (probably a good idea to do it first)
		
		if ( actionLink  != null && e.button != 3) {
			actionLink.action.run();
			returnVal = true;
			container.redraw();
		}

		return returnVal;
	}

	public void mouseMove(MouseEvent e) {
		//If the mouse is hovering over an action link, show the hand cursor
		ActionLink actionLink = getSelectedAction(e.x, e.y); 
		if ( actionLink != null ) {
			container.setCursor(handCursor);
		} else {
			container.setCursor(null); //restore default 
		}
	}
	/**
	 * This flag gates drawing of the focus indicator in paintActionLinks.
	 */
	public void focusGained(FocusEvent e) {
		libraryFocused = true;
	}
	
	public void focusLost(FocusEvent e) {
		libraryFocused = false;
	}
}
