package com.ibm.rtc.meetings.library.ui.table;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;
import com.ibm.rtc.meetings.ui.custom.OSFontFactory;
import com.ibm.rtc.meetings.ui.list.model.CustomDrawnListDataContainer;

import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ColorRegistry;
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
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

/**
 * Class to draw library table elements
 */
public class ST9CustomDrawnLibraryContainer implements CustomDrawnListDataContainer {
	// Layout Constants 
	private static final int LEFT_MARGIN = 12;
	private static final int TOP_BOTTOM_MARGIN = 8;
	private static final int IMAGE_SIZE = 32;
	private static final int BUTTON_MARGIN = 6;
	
	// Color Constants
	private static final String COLOR_BACKGROUND_ODD = "LibraryColorBackgroundOdd";
	private static final String COLOR_BACKGROUND_EVEN = "LibraryColorBackgroundEven";
	private static final String COLOR_BUTTON_BACKGROUND = "LibraryButtonBackground";
	private static final String COLOR_BUTTON_BACKGROUND_PRESSED = "LibraryButtonBackgroundPressed";
	private static final String COLOR_BUTTON_BORDER = "LibraryButtonBorder";
	private static final String COLOR_BOTTOM_BORDER = "LibraryColorBottomBorder";
	private static final String COLOR_SELECTED_BACKGROUND = "LibraryColorBackgroundSelected";
	private static final String COLOR_TEXT = "LibraryColorText";
	private static final String COLOR_TEXT_SELECTED = "LibraryColorTextSelected";
	
	private LibraryContentWrapper contentWrapper = null;
	
	/** Total number of actions for this ListData element (i.e. links to be shown) */
	private int totalActions = 0;
	
	/** Index of the last action that has focus -- reset to 0 on selection */
	private int focusedAction = -1;
	
	/** MenuManager containing all actions to display in a right-click menu on the content */
	private MenuManager rightClickMenuManager = null;
	
	/** MenuManager containing all actions under the More menu */
	private MenuManager moreActionsMenuManager = null;
	private ActionLink moreActionsLink = null;
	
	/** Image to display */
	private Image descriptionImage = null;
	
	/** The List control that "owns" this content -- saved off on initial binding */
	private Composite container = null;
	
	/** Is this container currently selected? */
	private boolean isSelected = false;
	
	/** Is this container currently focused? */
	private boolean isFocused = false;
	
	/** ActionLink that was last clicked down on.  null if the mouse was down in a space with no action link */
	private ActionLink clickedDownLink = null;
	
	/** State variable to track if the mouse or keyboard is currently holding down anything
	 * used to indicate whether there is anything currently being clicked or pressed 
	 */
	private boolean isMouseOrKeyDown = false;
	
	// Fonts
	private Font titleFont = null;
	private Font detailsFont = null;
	private Cursor handCursor = null;
	
	/** Determines whether to sort by reverse date order or alphabetical */
	private String sortOrder = "LibrarySortByDate"; 	// Sort by date by default
	
	// Static variables are shared amongst all instances
	private static ColorRegistry colorRegistry = null;
	private static boolean colorInitialized = false;
	
	/**
	 * Constructor 
	 */
	public ST9CustomDrawnLibraryContainer() {
		// The color registry is static: the first instance fills it and every later instance
		// reuses it, so the high-contrast check happens only once, not per row.
		if (!colorInitialized) {
			initializeColors();
		}
		createFonts();
		handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	}
	
	private void initializeColors() {
		colorInitialized = true;
		colorRegistry = new ColorRegistry();
		
		if (Display.getDefault().getHighContrast()) {
			colorRegistry.put(COLOR_BACKGROUND_ODD, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BACKGROUND_EVEN, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BOTTOM_BORDER, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			
			colorRegistry.put(COLOR_BUTTON_BACKGROUND, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BUTTON_BACKGROUND_PRESSED, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BUTTON_BORDER, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BORDER).getRGB());
			
			colorRegistry.put(COLOR_SELECTED_BACKGROUND, Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB());
			colorRegistry.put(COLOR_TEXT, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			colorRegistry.put(COLOR_TEXT_SELECTED, Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB());
		
		} else {
			colorRegistry.put(COLOR_BACKGROUND_ODD, new RGB(241, 241, 241));
			colorRegistry.put(COLOR_BACKGROUND_EVEN, new RGB(250, 250, 250));
			colorRegistry.put(COLOR_BOTTOM_BORDER, new RGB(220, 219, 219));
			
			colorRegistry.put(COLOR_BUTTON_BACKGROUND, new RGB(226, 226, 226));
			colorRegistry.put(COLOR_BUTTON_BACKGROUND_PRESSED, new RGB(160, 160, 160));
			colorRegistry.put(COLOR_BUTTON_BORDER, new RGB(113, 112, 112));
					
			colorRegistry.put(COLOR_SELECTED_BACKGROUND, new RGB(219, 241, 248));
			colorRegistry.put(COLOR_TEXT, new RGB(72, 72, 72));
			colorRegistry.put(COLOR_TEXT_SELECTED, new RGB(72, 72, 72));
		}
	}
	
	private void createFonts() {
		if (Display.getDefault().getHighContrast()) {
			titleFont = new Font(Display.getDefault(), Display.getDefault().getSystemFont().getFontData()[0]);
			detailsFont = new Font(Display.getDefault(), Display.getDefault().getSystemFont().getFontData()[0]);
		} else if (OSUtils.isWin32()) {
			FontData bestFontData = OSFontFactory.getBestFitFont(14);
			bestFontData.setStyle(SWT.BOLD);
			titleFont = new Font(Display.getDefault(), bestFontData);
			
			bestFontData = OSFontFactory.getBestFitFont(13);
			detailsFont = new Font(Display.getDefault(), bestFontData);
		} else {
			FontData bestFontData = OSFontFactory.getBestFitFont(13);
			bestFontData.setStyle(SWT.BOLD);
			titleFont = new Font(Display.getDefault(), bestFontData);
			
			bestFontData = OSFontFactory.getBestFitFont(12);
			detailsFont = new Font(Display.getDefault(), bestFontData);
		}
	}
	
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public void setContent(LibraryContentWrapper contentWrapper) {
		this.contentWrapper = contentWrapper;
		
		createDescriptionImage();
		createMoreActionsLink();
		// Focus indexes run from 0 to totalActions inclusive. 0..totalActions-1 are the base
		// action buttons and totalActions itself is the More link; with 3 base actions, focus 3
		// means More.
		totalActions = this.contentWrapper.getBaseActionCount();
	}
	
	private void createDescriptionImage() {
		// Use the thumbnail as the description image
		Object imageObj = contentWrapper.getContent().getThumbnailImage();
		// A thumbnail that is not an Image leaves descriptionImage unchanged, so no image is drawn
		// for a new container.
		if (imageObj instanceof Image) {
			createDescriptionImageFromCacheImage((Image)imageObj);
		}
	}

	private void createDescriptionImageFromCacheImage(Image standardImage) {
		// Description image is a standard image, so just set it
		descriptionImage = standardImage;
	}
	
	public int compareTo(Object other) {
		int compareResult = 0;
		if (other instanceof ST9CustomDrawnLibraryContainer) {
			ST9CustomDrawnLibraryContainer containerOther = (ST9CustomDrawnLibraryContainer)other;
			
			if (sortOrder == "LibrarySortAlpha") {
				String myName = this.getContent().getContent().getName();
				String otherName = containerOther.getContent().getContent().getName();
				// Collator uses the default locale's rules rather than raw character order.
				compareResult = Collator.getInstance().compare(myName, otherName);
			} else if (sortOrder == "LibrarySortByDate") {
				long myDate = getContent().getContent().getUploadDateTime();
				long otherDate = containerOther.getContent().getContent().getUploadDateTime();
				// Newer uploads sort first. An earlier date returns 1, so a row uploaded at 1000
				// is placed after one uploaded at 2000.
				if (myDate < otherDate) {
					compareResult = 1;
				} else if (myDate > otherDate) {
					compareResult = -1;
				} else {
					compareResult = 0;
				}
			}
		}
		
		return compareResult;
	}

	public LibraryContentWrapper getContent() {
		return contentWrapper;
	}

	/** 
	 * Called on initial binding for this element -- store off our container 
	 * control object to redraw it
	 */
	public void registerControl(Composite control) {
		this.container = control;
		
		rightClickMenuManager = new MenuManager();
		moreActionsMenuManager = new MenuManager();
		
		// Setup the context menu
		control.setMenu(rightClickMenuManager.createContextMenu(control));
		
		rightClickMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The menu is cleared and refilled each time it is about to show, so it lists the
				// wrapper's current actions without piling up duplicates.
				rightClickMenuManager.removeAll();
				addRightClickActions();
			}
		});
		
		moreActionsMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				moreActionsMenuManager.removeAll();
				addMoreMenuActions();
			}
		});
	}
	
	/** 
	 * Add the various actions into the right-click MenuManager
	 */
	private void addRightClickActions() {
		List<ActionLink> rightClickActions = contentWrapper.getRightClickActions();
		int linkCount = rightClickActions.size();
		
		for (int i = 0; i < linkCount; i++) {
			ActionLink link = rightClickActions.get(i);
			if (link.isSeparator) {
				rightClickMenuManager.add(new Separator());
			} else {
				// Content actions are refreshed each time the menu is built, just before they are
				// added.
				if (link.action instanceof AbstractContentAction) {
					((AbstractContentAction)link.action).refresh();
				}
				
				rightClickMenuManager.add(link.action);
			}
		}
	}
	
	private void addMoreMenuActions() {
		List<ActionLink> moreActions = contentWrapper.getMoreActions();
		int linkCount = moreActions.size();
		
		for (int i = 0; i < linkCount; i++) {
			ActionLink link = moreActions.get(i); 
			moreActionsMenuManager.add(link.action);
		}
	}
	
	/**
	 * Called to "undo" the control set in registerControl
	 */
	public void deRegisterControl(Composite control) {
		// nothing to do
	}

	/** 
	 * @return The name of the item, which is the asset name
	 */
	public String getName() {
		return contentWrapper.getContent().getName();
	}

	/**
	 * Returns the computed size of this control given the widthHint passed in
	 */
	public Point computeSize(Composite control, int widthHint, int heightHint) {
		Point size = new Point(widthHint, 0);
		
		// Minimum height of 48
		size.y = 48;
		
		GC gc = new GC(control);
		gc.setFont(titleFont);
		
		// Top margin (8) + Bottom Margin (8) + Name Bounds (height * 2 [two lines]) + Spacing (4)
		int suggestedHeight = TOP_BOTTOM_MARGIN * 2 + (gc.getFontMetrics().getHeight() * 2) + 4;
		if (suggestedHeight > size.y) {
			size.y = suggestedHeight;
		}
		
		if (isSelected) {
			// Get the height of the ActionButton
			Point actionButtonSize = new ActionButton().computeSize(gc, detailsFont, "test");
			size.y += actionButtonSize.y + BUTTON_MARGIN;
		}
		
		gc.dispose();

		return size;
	}
	
	
	// Accessibility - begin
	
	public String getAccessibleName() {
		String showName = getContent().getContent().getName();
		
		return showName;
	}
	
	public String getAccessibleDescription() {
		String showDescription = null;
		
		// Add Hint for current action button
		ActionLink link = getFocusedAction();
		
		if (link != null) {
			showDescription = link.getText();
		}
		
		return showDescription;
	}
	
	// Accessibility - end
	
	public void paint(Composite c, GC gc, boolean isEvenRow) {
		gc.setAdvanced(true);
		gc.setInterpolation(SWT.HIGH);
		
		// Top to bottom rendering
		drawBackground(gc, isEvenRow);
		drawThumbnailImage(gc);
		Point titleSize = drawTitle(c, gc);
		drawStatusLine(gc, titleSize);
		if (isSelected) {
			drawActionButtons(gc, c);
		}
		drawBorder(gc);
	}
	
	private void drawBackground(GC gc, boolean isEvenRow) {
		Rectangle rect = container.getClientArea();
		if (isSelected) {
			gc.setBackground(colorRegistry.get(COLOR_SELECTED_BACKGROUND));
		} else if (isEvenRow) {
			gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_EVEN));
		} else {
			gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_ODD));
		}
		gc.fillRectangle(rect);
	}
	
	private void drawThumbnailImage(GC gc) {
		if (descriptionImage != null) {
			// Top margin (8)
			gc.drawImage(descriptionImage, LEFT_MARGIN, TOP_BOTTOM_MARGIN);
		}
	}
	
	private Point drawTitle(Composite container, GC gc) {
		String name = contentWrapper.getContent().getName();
		
		if (isSelected) {
			gc.setForeground(colorRegistry.get(COLOR_TEXT_SELECTED));
		} else {
			gc.setForeground(colorRegistry.get(COLOR_TEXT));
		}
		
		gc.setFont(titleFont);
		// The title starts after the image plus a 5 pixel gap and keeps LEFT_MARGIN free on the
		// right. A 300 pixel wide row leaves 300 - 12 - 12 - 32 - 5 = 239 pixels.
		String displayTitle = truncateString(gc, name, container.getClientArea().width - LEFT_MARGIN - LEFT_MARGIN - IMAGE_SIZE - 5);
		
		// Top margin (8)
		gc.drawString(displayTitle, LEFT_MARGIN + IMAGE_SIZE + 5, TOP_BOTTOM_MARGIN);
		
		return gc.stringExtent(displayTitle);
	}
	
	/**
	 * Drops one character at a time until the text plus ellipsis fits. If even the ellipsis is
	 * wider than maxWidth, the loop stops at the empty string and only the ellipsis is returned.
	 */
	private String truncateString(GC gc, String originalString, int maxWidth)
	{
		String truncatedString = originalString;
		
		Point stringSize = gc.stringExtent(truncatedString);
		
		if (stringSize.x <= maxWidth)
		{
			return truncatedString;
		}
		
		int width = maxWidth - gc.stringExtent(Messages.item_ellipsis).x;
		int i = truncatedString.length();
		
		while (stringSize.x > width && i > 0)
		{
			truncatedString = truncatedString.substring(0, --i);
			stringSize = gc.stringExtent(truncatedString);
		}
		
		return truncatedString + Messages.item_ellipsis;
	}
	
	/**
	 * Draw the second line (starts with Status) beneath the Title
	 */
	private void drawStatusLine(GC gc, Point titleSize) {
		Content content = contentWrapper.getContent();
		
		if (isSelected) {
			gc.setForeground(colorRegistry.get(COLOR_TEXT_SELECTED));
		} else {
			gc.setForeground(colorRegistry.get(COLOR_TEXT));
		}
		
		gc.setFont(detailsFont);
		
		int startX = LEFT_MARGIN + IMAGE_SIZE + 5;
		int startY = TOP_BOTTOM_MARGIN + titleSize.y + 4;
		
		// Progress values are fractions where 1 means done. Upload is checked first, then export,
		// then slides. The cast truncates, so 0.456 shows as 45.
		if (content.getUploadProgress() < 1) {
			// Uploading
			int progressPct = (int)(content.getUploadProgress() * 100);
			gc.drawString(NLS
					.bind(
							Messages.item_upload_percentage,
							progressPct), startX, startY);
		} else if (content.getExportProgress() < 1) {
			// Exporting
			int progressPct = (int)(content.getExportProgress() * 100);
			gc.drawString(NLS
					.bind(
							Messages.item_export_percentage,
							progressPct), startX, startY);
		} else if(content.getSlidesProgress() < 1 && content.getSlidesProgress() > 0) {
			// Converting
			gc.drawString(Messages.item_converting,	startX, startY);
		} else {
			
			//Display upload date and file size as "<date> | <size>"
			long date = contentWrapper.getContent().getUploadDateTime();
			String textDisplay = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(date));
	
			String size = contentWrapper.getContent().getFormattedSize();
			if (size!=null) {
				textDisplay = textDisplay + " | ";
				textDisplay = textDisplay + size;
			}
			
			gc.drawString(textDisplay, LEFT_MARGIN + IMAGE_SIZE + 5, TOP_BOTTOM_MARGIN + titleSize.y + 4);
		}
	}
	
	private void drawActionButtons(GC gc, Composite container) {
		gc.setFont(detailsFont);
		
		int startX = LEFT_MARGIN;
		// -1 means not yet known. The first button's height fixes one y for the whole strip, so
		// the strip sits TOP_BOTTOM_MARGIN above the bottom edge. A 100 pixel row with 22 pixel
		// buttons puts it at 70.
		int startY = -1;
		
		ActionButton actionButton = new ActionButton();
		List<ActionLink> actions = contentWrapper.getBaseActions();
		
		int index = 0;
		List<ActionLink> allLinks = new ArrayList<ActionLink>();
		allLinks.addAll(actions);
		
		if (moreActionsLink != null) {
			allLinks.add(moreActionsLink);
		}
		
		for (ActionLink nextAction : allLinks) {
			// Calculate the needed size of the actionButton,given the link text
			Point actionButtonSize = actionButton.computeSize(gc, detailsFont, nextAction.getText());
			
			if (startY == -1) {
				// Bottom align, so that the Y should be higher
				startY = container.getClientArea().height - TOP_BOTTOM_MARGIN - actionButtonSize.y;
			}
			
			// These bounds are the ones hit testing uses later. Until the row has been painted
			// while selected they stay null, and clicks find no link.
			nextAction.bounds = new Rectangle(startX, startY, actionButtonSize.x, actionButtonSize.y);
			
			Color bgColor = colorRegistry.get(COLOR_BUTTON_BACKGROUND);
			if (isMouseOrKeyDown && nextAction == clickedDownLink) {
				// If mouse is down, fill it in differently
				bgColor = colorRegistry.get(COLOR_BUTTON_BACKGROUND_PRESSED);
			}
			actionButton.paint(nextAction, gc, bgColor, colorRegistry.get(COLOR_BUTTON_BORDER), colorRegistry.get(COLOR_TEXT), detailsFont);
			
			// Next X is the width of the button, plus the margin
			startX += actionButtonSize.x + 8;
			
			// The More link is the last entry in allLinks, so its index equals totalActions,
			// matching the focus numbering.
			if (index == focusedAction && isFocused) {
				// Draw focus box
				drawFocusBox(gc, nextAction.bounds);
			}
			
			index++;
		}
	}
	
	private void drawFocusBox(GC gc, Rectangle bounds) {
		if (OSUtils.isMac()) {
			// On Mac the focus ring is drawn just outside the button; elsewhere it is inset 2
			// pixels inside it.
			gc.drawFocus(bounds.x - 2, bounds.y - 2, bounds.width + 5, bounds.height + 5);
		} else {
			gc.drawFocus(bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height - 4);
		}
	}
	
	/**
	 * Draws a border line at the bottom of the Document cell
	 */
	private void drawBorder(GC gc) {
		Rectangle clientArea = container.getClientArea();

		gc.setForeground(colorRegistry.get(COLOR_BOTTOM_BORDER));
		// The line sits on the last pixel row (height - 1) so it stays inside the client area.
		gc.drawLine(0, clientArea.height - 1, clientArea.width - 1, clientArea.height - 1);
	}
	
	/**
	 * Mark this container as selected or not.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
		// Any change of selection puts keyboard focus back on the first button.
		focusedAction = 0;
	}
	
	public boolean isSelected() {
		return this.isSelected;
	}
	
	public void keyUp(Event e) {
		isMouseOrKeyDown = false;
		// Releasing any key runs the focused link. Clearing the down flag first means the next
		// paint shows the normal button color again.
		if (focusedAction >= 0 && focusedAction < totalActions) {
			ActionLink link = contentWrapper.getBaseActions().get(focusedAction);
			link.action.run();
		} else if (focusedAction == totalActions) {
			moreActionsLink.action.run();
		}
	}
	
	public void keyDown(Event e) {
		// Set the fact that the mouse or keyboard is "down"
		isMouseOrKeyDown = true;
	}

	public boolean tabPrevious() {
		boolean requestConsumed = true;
		
		// Returns false at the first button so the caller can move focus out of this row. The row
		// is redrawn either way.
		if (focusedAction > 0) {
			focusedAction--;
		} else {
			requestConsumed = false;
		}
		
		container.redraw();
		
		return requestConsumed;
	}

	public boolean tabNext() {
		boolean requestConsumed = true;
		
		// Focus can step onto totalActions, which is the More link.
		if (focusedAction < totalActions) {
			focusedAction++;
		} else {
			requestConsumed = false;
		}
		
		container.redraw();
		
		return requestConsumed;
	}

	public void doubleClick() {
		if (contentWrapper != null && contentWrapper.getBaseActions().size() > 0) {
			ActionLink link = contentWrapper.getBaseActions().get(0);
			link.action.run();
		}
	}

	public boolean mouseUp(MouseEvent e) {
		isMouseOrKeyDown = false;
		boolean requestConsumed = false;
		
		ActionLink link = getSelectedAction(e.x, e.y);
		// A release of mouse button 3 never runs an action, leaving right-clicks to the context
		// menu.
		if (link != null && e.button != 3) {
			link.action.run();
			requestConsumed = true;
			container.redraw();
		}
		
		return requestConsumed;
	}

	public boolean mouseDown(MouseEvent e) {
		isMouseOrKeyDown = true;
		ActionLink link = getSelectedAction(e.x, e.y);
		if (link != null) {
			clickedDownLink = link;
			container.redraw();
		} else {
			clickedDownLink = null;
		}
		
		// A press is always reported as handled, even outside any link.
		return true;
	}

	public void mouseMove(MouseEvent e) {
		// Update the cursor -- show a Hand only if you can click on anything
		if (getSelectedAction(e.x, e.y) != null) {
			container.setCursor(handCursor);
		} else {
			// A null cursor puts back the control's default cursor.
			container.setCursor(null);
		}
	}
	
	public ActionLink getFocusedAction() {
		ActionLink actionLink = null;
		if (focusedAction >= 0 && focusedAction < totalActions) {
			actionLink = contentWrapper.getBaseActions().get(focusedAction);
		} else if (focusedAction == totalActions) {
			actionLink = moreActionsLink;
		}
		
		return actionLink;
	}
	
	/**
	 * Return the ActionLink (if any) located at the x,y coordinates passed in
	 * relative to the client area of the table row.  This also updates the focusedAction
	 * number, so a click should also give focus to this link
	 */
	public ActionLink getSelectedAction(int x, int y) {
		ActionLink selectedAction = null;
		
		// Hit testing also moves keyboard focus to the link that was hit.
		if (contentWrapper.getBaseActions().size() > 0) {
			List<ActionLink> actions = contentWrapper.getBaseActions();
			
			for (int i = 0; i < actions.size(); i++) {
				ActionLink action = actions.get(i);
				if (action.bounds != null && action.bounds.contains(x, y)) {
					focusedAction = i;
					selectedAction = action;
					break;
				}
			}
		}
		
		// The More link is checked only after no base action matched.
		if (selectedAction == null && moreActionsLink.bounds != null && moreActionsLink.bounds.contains(x, y)) {
			focusedAction = totalActions;
			selectedAction = moreActionsLink;
		}
		
		return selectedAction;
	}
	
	/** 
	 * Create the "more" action link.  We need to save this off to be able to draw it
	 * and execute the menu.
	 */
	private void createMoreActionsLink() {
		moreActionsLink = new ActionLink();
		moreActionsLink.setText(Messages.action_text_more);
		moreActionsLink.action = new MoreAction();
	}
	
	private class MoreAction extends Action {
		@Override
		public void run() {
			showMoreMenuAction();
		}
	}
	
	private void showMoreMenuAction() {
		// A new menu is created from the manager each time; its listener refills the items before
		// it shows.
		Menu menu = this.moreActionsMenuManager.createContextMenu(this.container);
		// The menu opens under the More button's bottom-left corner, converted from row
		// coordinates to display coordinates.
		menu.setLocation(this.container.toDisplay(this.moreActionsLink.bounds.x, this.moreActionsLink.bounds.y + this.moreActionsLink.bounds.height));
		menu.setVisible(true);
	}

	public void focusGained(FocusEvent e) {
		isFocused = true;
	}

	public void focusLost(FocusEvent e) {
		isFocused = false;
	}
	
	/**
	 * The thumbnail is not disposed here; it is taken from the content, not created by this class.
	 * The shared color registry is left alone too.
	 */
	public void dispose() {
		titleFont.dispose();
		detailsFont.dispose();
		
		if (handCursor != null) {
			handCursor.dispose();
		}
	}
}
