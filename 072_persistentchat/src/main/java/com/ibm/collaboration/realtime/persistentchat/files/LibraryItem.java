package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

/**
 * <p>
 * Canvas item that is set in LibraryList Content of this item vary from A and B type is based on index
 * 
 */
public class LibraryItem extends Item {

  private static final Logger logger = Logger.getLogger(LibraryItem.class.getName());

  /**
   * These colors and fonts are created once on the default display and shared by every item. Item
   * dispose does not free them.
   */
  private static final Color A_BACKGROUND_COLOR = new Color(Display.getDefault(), 241, 241, 241);
  private static final Color B_BACKGROUND_COLOR = new Color(Display.getDefault(), 250, 250, 250);
  private static final Color SELECTED_BACKGROUND_COLOR = new Color(Display.getDefault(), 219, 241, 248);
  private static final Color NAME_COLOR = new Color(Display.getDefault(), 72, 72, 72);
  private static final Font NAME_FONT = new Font(Display.getDefault(), "Arial", 9, SWT.BOLD);
  private static final Color TITLE_COLOR = new Color(Display.getDefault(), 102, 102, 102);
  private static final Font TITLE_FONT = new Font(Display.getDefault(), "Arial", 8, SWT.NORMAL);
  private static final Color BOTTOM_BORDER_COLOR = new Color(Display.getDefault(), 220, 219, 219);
  private static final Color NOT_JOINED_TEXT_COLOR = new Color(Display.getDefault(), 119, 119, 119);
  private static final Font NOT_JOINED_NAME_FONT = new Font(Display.getDefault(), "Arial", 13, SWT.ITALIC);
  private static final Font NOT_JOINED_TITLE_FONT = new Font(Display.getDefault(), "Arial", 11, SWT.ITALIC);
  private static final int LEFT_MARGIN = 8;
  private static final int RIGHT_MARGIN = 12;
  private static final int TOP_MARGIN = 8;
  private static final int NO_PHOTO_TOP_MARGIN = 6;
  private static final int PHOTO_SIZE = 32;
  private static final int PHOTO_TEXT_PADDING = 8;
  /**
   * The type is the row index parity that onPaint passes: even rows use A, odd rows B, giving
   * alternating backgrounds.
   */
  private static final int ITEM_TYPE_A = 0;
  private static final int ITEM_TYPE_B = 1;

  // Constants
  private static final Image noImage = null;

  // Useful References
  private LibraryList parent;

  // Definition
  private FileItem fileDetails;

  // File information
  private Image icon;

  private String imagePath;

  private String titleText;

  // Item Attributes
  private Rectangle g_itemRect = new Rectangle(0, 0, 0, 0); // The item bounds
  private boolean g_bIsSelected; // Indicates whether the item is selected
  private boolean g_bIsFocusOn; // Indicates whether the item should display focus
  private int g_iItemMinWidth; // Minimum item width in the list

  /**
   * Constructor to initialize item with a given item parent and style, appended at the end of the list
   * @param list Item parent
   * @param style Item style
   */
  public LibraryItem(LibraryList list, int style) {
    // Appends at the end: the index equals the current count, e.g. with 3 items the new one goes
    // at index 3.
    this(list, style, ((LibraryList) list).getItemCount());

  }

  /**
   * Constructor to initialize item with a given list, style and index
   * @param list Item parent
   * @param style Item style
   * @param index Position of the item in the list
   */
  public LibraryItem(LibraryList list, int style, int index) {

    // Initialize
    super(list, style);
    parent = (LibraryList) list;
    // The item registers itself with the list during construction. The list owns its position.
    parent.addItem(this, index);

  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.swt.widgets.Widget#dispose()
   */
  @Override
  public void dispose() {

    // The icon is the image cache's shared image for the file type, and the static colors and
    // fonts are shared too: all stay alive for other items.
    super.dispose();

  }

  /**
   * Helper function which draws the item background
   * @param graphicsContext Graphics context
   * @param type Item type
   */
  private void drawBackground(GC graphicsContext, int type) {
    // Draw selection or item's background color
    if (!isSelected()) {

      // Draw item background
      if (type == ITEM_TYPE_A) {
        graphicsContext.setBackground(A_BACKGROUND_COLOR);
      } else {

        graphicsContext.setBackground(B_BACKGROUND_COLOR);
      }
    } else {
      graphicsContext.setBackground(SELECTED_BACKGROUND_COLOR);
    }
    // The item bottom area.
    graphicsContext.fillRectangle(g_itemRect);
  }

  /**
   * Helper function which draws the item bottom Border
   * @param graphicsContext Graphics context
   */
  private void drawBottomBorder(GC graphicsContext) {

    // Draw the bottom border of each item
    graphicsContext.setForeground(BOTTOM_BORDER_COLOR);
    // Drawn at y + height - 1 so the line stays inside this item. For y=40 and height 48 it lands
    // on row 87, not on the next item's first row.
    graphicsContext.drawLine(g_itemRect.x, (g_itemRect.y + g_itemRect.height) - 1, g_itemRect.x + g_itemRect.width, (g_itemRect.y + g_itemRect.height) - 1);

  }

  /**
   * Helper function which draws the focus rectangle
   * @param graphicsContext Graphics context
   */
  private void drawFocus(GC graphicsContext) {

    // Draw focus
    graphicsContext.drawFocus(g_itemRect.x + 2, g_itemRect.y + 2, g_itemRect.width - 4, g_itemRect.height - 4);

  }

  /**
   * Helper function which draws the item photo
   * @param graphicsContext Graphics context
   */
  private void drawPhoto(GC graphicsContext) {

    // Draw photo
    if (icon == null) {
      // The icon is fetched on first paint and then cached. A FileItem must have been set through
      // setData before the first paint, or fileDetails is null.
      icon = getFileIcon();
    }

    Rectangle bounds = icon.getBounds();
    // The whole source image is scaled into a 32x32 square, whatever its size, 8 px from the left
    // edge.
    graphicsContext.drawImage(icon, 0, 0, bounds.width, bounds.height, g_itemRect.x + LEFT_MARGIN, g_itemRect.y + getTopMargin(), PHOTO_SIZE, PHOTO_SIZE);

  }

  /**
   * Helper function which draws the item text
   * @param graphicsContext Graphics context
   */
  private void drawText(GC graphicsContext) {

    // Compute item's text bounds
    int textWidth = g_itemRect.width - (LEFT_MARGIN + PHOTO_SIZE + PHOTO_TEXT_PADDING + RIGHT_MARGIN);

    // Draw text
    String name = getText();
    graphicsContext.setForeground(NAME_COLOR);
    graphicsContext.setFont(NAME_FONT);
    // Text width is the item width minus 8+32+8+12 = 60. A 300 px item leaves 240 px, and the name
    // is cut to fit that.
    name = SwtUtils.cutText(graphicsContext, name, textWidth);

    Point nameExtent = graphicsContext.textExtent(name);
    // Text starts at x + 48: the 8 px margin, the 32 px photo and 8 px of padding.
    graphicsContext.drawText(name, g_itemRect.x + LEFT_MARGIN + PHOTO_SIZE + PHOTO_TEXT_PADDING, g_itemRect.y + getTopMargin());

    // The base getFileDetails always returns a concatenated string. This check only matters for
    // overrides.
    String title = getFileDetails();
    if (title != null) {
      graphicsContext.setForeground(TITLE_COLOR);
      graphicsContext.setFont(TITLE_FONT);

      // The detail line sits directly under the name, offset by the name height measured in
      // NAME_FONT.
      graphicsContext.drawText(SwtUtils.cutText(graphicsContext, title, textWidth), g_itemRect.x + LEFT_MARGIN + PHOTO_SIZE + PHOTO_TEXT_PADDING, g_itemRect.y + getTopMargin() + nameExtent.y);

      Point titleExtent = graphicsContext.textExtent(title);
    }

  }

  /**
   * Extract x,y (the coordinate relative to the list box) width and height of item.
   * @return a rectangle represents the item
   */
  public Rectangle getBounds() {
    // Return copy of item rectangle
    checkWidget();
    // Returns a copy, so callers cannot move the item by editing it. setBounds, unlike this, keeps
    // the caller's rectangle itself.
    return new Rectangle(g_itemRect.x, g_itemRect.y, g_itemRect.width, g_itemRect.height);

  }

  /**
   * Return Item minimum width in list
   * @return Item minimum width
   */
  int getItemMinWidth() {

    return g_iItemMinWidth;
  }

  private Image getFileIcon() {
    return fileDetails.getIcon();

  }

  protected String getFileDetails() {
    // Formatted as "timestamp | size". Needs a FileItem set through setData first.
    return fileDetails.timestamp + " | " + fileDetails.getSize();
  }

  /**
   * Helper function to get the top margin
   * @return top margin
   */
  private int getTopMargin() {

    // Determine the specific top margin
    return TOP_MARGIN;

  }

  /**
   * Determines if this item is selected.
   * @return boolean indicates if this item is selected or not.
   */
  public boolean isSelected() {

    // Return selection state
    return g_bIsSelected;
  }

  /**
   * Draws the item to the graphics context.
   * @param graphicsContext Graphics context
   */
  void onPaint(GC graphicsContext) {

    // Draw item background
    drawBackground(graphicsContext, parent.indexOf(this) % 2);

    // Draw item photo
    drawPhoto(graphicsContext);

    // Draw item name and file details
    drawText(graphicsContext);

    // Draw the bottom border of each item
    drawBottomBorder(graphicsContext);

    // Draw focus rectangle
    if (g_bIsFocusOn) {
      // Focus is drawn last so it sits on top of the background, photo, text and border.
      drawFocus(graphicsContext);
    }
  }

  /**
   * Helper function which redraw the item.
   */
  void redraw() {

    // Redraw the area of the item.
    if ((parent != null) && (!parent.isDisposed())) {
      // Repaints only this item's area, and only while the list is still alive.
      parent.redraw(g_itemRect.x, g_itemRect.y, g_itemRect.width, g_itemRect.height, false);
    }
  }

  /**
   * Sets item bounds.
   * @param bounds Item bounds
   */
  void setBounds(Rectangle bounds) {

    // Keep item rectangle
    g_itemRect = bounds;

  }

  /**
   * SetData for Items A simple type of object to be associated with each item
   * @param data a Object type
   */
  @Override
  public void setData(Object data) {
    super.setData(data);
    // Only FileItem data replaces fileDetails. Other data leaves the previous FileItem in place.
    if (data instanceof FileItem) {
      if (data != fileDetails) {
        icon = null;
      }
      fileDetails = (FileItem) getData();
    }
  }

  /**
   * Sets item focus state.
   * @param bNewFocusValue Indicates whether the item should display focus or not
   */
  void setFocus(boolean bNewFocusValue) {

    // Keep focus state
    g_bIsFocusOn = bNewFocusValue;

    // Redraw the item
    redraw();
  }

  /**
   * Sets item selection state.
   * @param bNewSelectValue Indicates whether the item should be selected or not
   */
  void setSelected(boolean bNewSelectValue) {

    // Keep selection state
    g_bIsSelected = bNewSelectValue;

    // Redraw the item
    redraw();
  }
}
