package com.ibm.collaboration.realtime.matrixlist;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddy;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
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
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * This class is responsible for painting Matrix List items.<br>
 * In Matrix mode, it is a tiled mosaic of pictures.<br>
 * In List mode, it is a list of text labels.<br>
 * It depends on MatrixList for management/calculation of final scroll position. <br>
 */
public class MatrixListCanvas extends Canvas
{

	/**
	 * Reference to the parent container.
	 */
	private final MatrixList scParent;

	/**
	 * Collection of items to be displayed.
	 */
	private ArrayList<MatrixListItem> itsItems = new ArrayList<MatrixListItem>();

	/**
	 * Current picture width in pixels. Used when drawing and invalidating images. This is the visible size that the picture will be displayed in.
	 */
	private int itsCurPictWidth = 48;

	/**
	 * Current picture height in pixels. Used when drawing and invalidating images. This is the visible size that the picture will be displayed in.
	 */
	private int itsCurPictHeight = 48;

	/**
	 * Number of columns that will be displayed. Determined by size of Matrixlist container and size of pictures.
	 */
	private int itsColumns = 2;

	/**
	 * Index of the cursor, which is the selection that is always on display. When the control loses focus, the selection disappears, and sometimes even the cursor
	 * is hard to see.
	 */
	private int itsCursor = -1;

	/**
	 * Index of anchor point for shift selections. -1 means no anchor point currently selected.
	 */
	private int itsAnchor = -1;

	/**
	 * Anchor point for selection with tracking rectangle.
	 */
	private Point itsTrackAnchor = new Point(-1, -1);

	/**
	 * Current location of tracking rectangle in selection process.
	 */
	private final Rectangle itsTrackRect = new Rectangle(0, 0, 0, 0);

	/**
	 * When the down button is pressed on an object that was already selected before the MouseDown, we process the MouseUp. We need the index of this item, or -1 to
	 * say that we are not in this condition.
	 */
	private int itsProcessMouseUpIndex = -1;

	/**
	 * Font to use for representing bold Labels.
	 */
	private Font itsBoldFont = null;

	/**
	 * Font to use for representing italic Labels.
	 */
	private Font itsItalicFont = null;

	/**
	 * Callback for MatrixList event notifications.
	 */
	private IMatrixListListener itsListener = null;

	/**
	 * Calculated from largest image and text in list mode.
	 */
	private int itsListItemHeight = 0;

	/**
	 * Calculated from largest image in list mode.
	 */
	private int itsListImgHeight = 0;

	/**
	 * Calculated from largest image in list mode.
	 */
	private int itsListImgWidth = 0;

	/**
	 * Calculated from largest text in list mode.
	 */
	private int itsListTextHeight = 0;

	/**
	 * Calculated from largest text in list mode.
	 */
	private int itsListTextWidth = 0;

	/**
	 * View type value that the parent MatrixList reports while in list mode.
	 */
	private static final int LIST_TYPE = 2;

	/**
	 * Constants to alter painting behavior
	 */
	private final static int CANVASINDENT = 5;

	private final static int ITEMGAP = 15;
	private final static int SELWIDTH = 3;
	private static final int TEXTHEIGHTADJ = 4;
	private static final int TEXTINDENT = 4;
	private static final String DOTS = "..."; //$NON-NLS-1$

	/**
	 * Constructor

	 * @param scParent The MatrixList container on which MatrixListCanvas is displayed.
	 * @param style The SWT style that applies to this canvas.
	 */
	public MatrixListCanvas(final MatrixList scParent, int style)
	{
		// NO_REDRAW_RESIZE stops a resize from invalidating the whole canvas. controlResized
		// repaints only when the column count changes.
		super(scParent, style | SWT.NO_REDRAW_RESIZE);

		this.scParent = scParent;

		this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		this.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));

		this.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				MatrixListCanvas.this.paintControl(e);
			}
		});

		this.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(org.eclipse.swt.events.KeyEvent e)
			{
				MatrixListCanvas.this.keyPressed(e);
			}
		});

		this.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				MatrixListCanvas.this.controlResized(e);
			}
		});

		this.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				MatrixListCanvas.this.mouseDown(e);
			}

			public void mouseUp(MouseEvent e)
			{
				MatrixListCanvas.this.mouseUp(e);
			}
		});

		this.addMouseMoveListener(new MouseMoveListener()
		{
			public void mouseMove(MouseEvent e)
			{
				MatrixListCanvas.this.mouseMove(e);
			}
		});

		this.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				MatrixListCanvas.this.focusLost(e);
			}

			public void focusGained(FocusEvent e)
			{
				MatrixListCanvas.this.focusGained(e);
			}
		});

		this.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				MatrixListCanvas.this.widgetDisposed(e);
			}
		});

		this.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(TraverseEvent e)
			{
				MatrixListCanvas.this.keyTraversed(e);
			}
		});

		if (getAccessible() != null)
		{
			this.getAccessible().addAccessibleControlListener(new MatrixListAccessible(this));

			this.getAccessible().addAccessibleListener(new AccessibleAdapter()
			{
				@Override
				public void getName(AccessibleEvent e) 
				{
					if (e.childID == ACC.CHILDID_SELF) 
					{

					}
					else if ((e.childID >= 0) && (e.childID < getItems().size())) 
					{
						// childID is a hidden index into all items, invisible ones included.
						final MatrixListItem item = getItems().get(e.childID);
						String stat = ""; //$NON-NLS-1$
						final Object obj = item.getData();
						
						if (obj instanceof PrimaryBuddy)
						{
							final PrimaryBuddy pl = (PrimaryBuddy)obj;
							
							// Builds "name, status, message, hover text" for screen readers.
							// Status parts are added only for PrimaryBuddy data.
							stat = ", "+PeopleUtil.getStatusText(pl.getPerson().getStatus());
							
							if (pl.getPerson().getStatusMessage() != null)
							{
								stat = stat+", "+pl.getPerson().getStatusMessage();
							}
						}
						
						if (item.getHoverText() != null)
						{
							e.result = item.getText()+stat+", "+item.getHoverText();
						}
						else
						{
							e.result = item.getText()+stat;
						}
					}
				}
			});
		}
	}

	/**
	 * Set the image size to use for drawing. Should only be set when the ViewType is changed.
	 * 
	 * @param d The image dimensions as picture width, picture height, where picture width and picture height are in pixels
	 */
	public void setImageDims(final Point d)
	{
		// The column count is not recomputed here. Call layoutChange afterwards.
		itsCurPictWidth = d.x;
		itsCurPictHeight = d.y;
	}

	/**
	 * Get the image dimensions that this class uses for drawing.
	 * 
	 * @return Point that has image width in pixels on x, image height in pixels on y.
	 */
	public Point getImageDims()
	{
		return new Point(itsCurPictWidth, itsCurPictHeight);
	}

	/**
	 * Set internal values that determine the layout of the control. Should be called as a result of viewtype changes and size changes of image instances.
	 */
	public void layoutChange()
	{
		calculateListDims();
		itsColumns = getPaintCols();
	}

	/**
	 * Return an ArrayList that contains the items to be displayed.
	 * 
	 * @return ArrayList that contains the items to be displayed. The ArrayList is not a copy.
	 */
	public ArrayList<MatrixListItem> getItems()
	{
		// This is the live list. Changing it directly skips the copy and the redraw done by
		// addItem and insertItem.
		return itsItems;
	}

	/**
	 * Add an item to the end of the current list of items and display it.
	 * 
	 * Item is copied. If item is null, this method does nothing and returns -1.
	 * 
	 * @param item
	 *            The item to be added.
	 * @return The index at which the item was added.
	 */
	public int addItem(MatrixListItem item)
	{
		// Check args, if bad, return -1 and do not do anything
		int result;
		if (item == null)
		{
			result = -1;
		}
		else
		{
			// A copy is stored, so later changes to the caller's object do not show. The returned
			// value is a hidden index.
			itsItems.add(new MatrixListItem(item));
			result = itsItems.size() - 1;
			redraw();
		}

		return result;
	}

	/**
	 * Insert an item at the supplied index and display it.
	 * 
	 * Item is copied. If item is null or the index is out of range, this method does nothing and returns -1.
	 * 
	 * @param item
	 *            The item to be added.
	 * @param index
	 *            The index to use for the inserted item.
	 * @return The index at which the item was added.
	 */
	public int insertItem(MatrixListItem item, int index)
	{
		// Check args, if bad, return -1 and do not do anything
		int result = -1;

		// index equal to the size appends.
		if (item != null && index >= 0 && index <= itsItems.size())
		{
			itsItems.add(index, new MatrixListItem(item));
			result = index;
			redraw();
		}

		return result;
	}

	/**
	 * Remove an item from the list.<br>
	 * If list is empty, or index out of range, then no removal is performed, and the method returns -1..
	 * 
	 * @param index
	 *            The index of the item to be removed
	 * 
	 * @return The index from which the item was removed
	 */
	public int removeItem(int index)
	{
		int result = -1;

		if (index >= 0 && index < itsItems.size())
		{
			itsItems.remove(index);
			result = index;
			redraw();
		}

		return result;
	}

	/**
	 * Remove all items from the MatrixList
	 */
	public void removeAll()
	{

		for (int i = 0; i < itsItems.size(); i++)
		{

			itsItems.get(i).dispose();
		}

		// Items are disposed and the list is replaced, not cleared. A list obtained earlier from
		// getItems keeps the old, disposed items. No redraw is issued here.
		itsItems = new ArrayList<MatrixListItem>();
	}

	/**
	 * Force a repaint of the item labeled with supplied index.
	 * 
	 * @param index
	 *            The index of the item to be invalidated.
	 */
	public void invalidateItem(final int index)
	{
		// syncExec runs the redraw on the UI thread and blocks the caller until it is queued, so
		// this can be called from other threads.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {		
				final Rectangle dims = getItemRect(index, true);
				redraw(dims.x, dims.y, dims.width, dims.height, false);
			}
		});
	}

	/**
	 * Get the rectangle that an item occupies, expressed as x and y of upper left corner, and width and height. Rectangle is zero-based, not on screen.
	 * 
	 * @param index The index of the item in MatrixListCanvas.itsItems.
	 * @param withMargin If true, rectangle returned will include the area required to paint focus information.


	 * @return Rect containing rectangle the item occupies
	 */
	public Rectangle getItemRect(final int index, boolean withMargin)
	{
		Rectangle result;

		// Positions come from the visible index, so invisible items leave no gap in the layout. A
		// negative result (out of range, or no visible item up to this one) gives an empty
		// rectangle, which callers test with isEmpty.
		final int index2 = this.getVisibleIndex(index);

		if (index2 < 0)
		{
			result = new Rectangle(0, 0, 0, 0);
		}
		else if (scParent.getType() != LIST_TYPE)
		{
			// Matrix view sizing behavior

			result = new Rectangle(0, 0, 0, 0);

			if (itsColumns > 0)
			{
				// Example with 48 px pictures, gap 15 and 3 columns: visible index 4 is column 1,
				// row 1, so x = y = 5 + 63 = 68. With margin the rectangle grows to 63,63,58,58.
				final int x = CANVASINDENT + (index2 % itsColumns) * (itsCurPictWidth + ITEMGAP);
				final int y = CANVASINDENT + (index2 / itsColumns) * (itsCurPictHeight + ITEMGAP);

				result = new Rectangle(x, y, itsCurPictWidth, itsCurPictHeight);

				// The 5 px margin covers the selection outline, which is drawn up to 4 px outside
				// the picture. invalidateItem uses the margin rectangle, so the outline is erased
				// with the item.
				if (withMargin)
				{
					result.x = result.x - CANVASINDENT;
					result.y = result.y - CANVASINDENT;
					result.width = result.width + CANVASINDENT * 2;
					result.height = result.height + CANVASINDENT * 2;
				}
			}

		}

		else
		{

			// calculate rectangle for list format

			final Rectangle client = this.getClientArea();

			// y must be multiplied by number of preceeding
			// items and then line offsets
			int y = index2 * this.itsListItemHeight;

			// all rows start at x 0 and span the client width
			return new Rectangle(0, y, client.width, itsListItemHeight);
		}

		return result;

	}

	/**
	 * Get the PICT (physical as in actual row,col rather than logical as in matrix view) rectangle that an item in list view occupies, expressed as x and y of upper
	 * left corner, and width and height. Rectangle is zero-based, not on screen.
	 * 
	 * @param The
	 *            index of the item in MatrixListCanvas.itsItems.
	 * @return Rect containing rectangle the item occupies
	 */
	public Rectangle getItemRectPhys(int index, boolean withMargin)
	{
		final int type = scParent.getType();

		final Rectangle result = this.getItemRect(index, withMargin);

		if (type == LIST_TYPE && !result.isEmpty())
		{

			final MatrixListItem item = itsItems.get(index);
			// A GC is created for every call. hitTest with usePhys does this once per item.
			GC gc = new GC(this);
			
			if (item.isUseBoldFont())
			{
				// Same font precedence as paintList (bold before italic), so the measured width
				// matches the painted text.
				gc.setFont(this.getBoldFont());
			}
			else if (item.isUseItalicFont())
			{
				gc.setFont(this.getItalicFont());
			}
			else
			{
				gc.setFont(this.getFont());
			}
			
			final String text = item.getText();
			
			if (text != null && text.length() > 0)
			{
				// Narrows the hit area to what is drawn. Example: image column 16, indent 4, text
				// 80 gives width 100. Empty text leaves the full row width.
				result.width = itsListImgWidth + TEXTINDENT + gc.stringExtent(text).x;
			}
			
			gc.dispose();
		}

		return result;
	}
	
	/**
	 * Get the PICT (physical as in actual row,col rather than logical as in matrix view) rectangle that an item in list view occupies, expressed as x and y of upper
	 * left corner, and width and height. Rectangle is zero-based, not on screen.
	 * 
	 * @param The index of the item in MatrixListCanvas.itsItems.
	 * @return Rect containing rectangle the secondary item occupies
	 */
	public Rectangle getSecondaryItemRectPhys(int index, boolean withMargin)
	{
		final int type = scParent.getType();
		Rectangle result = this.getItemRect(index, withMargin);

		if (type == LIST_TYPE && !result.isEmpty())
		{
			
			final MatrixListItem item = itsItems.get(index);
			GC gc = new GC(this);
			
			if (item.isUseBoldFont())
			{
				gc.setFont(this.getBoldFont());
			}
			else if (item.isUseItalicFont())
			{
				gc.setFont(this.getItalicFont());
			}
			else
			{
				gc.setFont(this.getFont());
			}
			
			final String text = item.getSecondaryText();
			
			if (text != null && text.length() > 0)
			{
				// rect.x is 0 in list mode, so the width doubles as the right edge. Example: row
				// 300, text 60 gives x 236, width 60, which matches where paintList draws it. With
				// no secondary text the whole row is returned.
				result.x = result.width - TEXTINDENT - gc.stringExtent(text).x;
				result.width = gc.stringExtent(text).x;
			}
			
			gc.dispose();
		}

		return result;
	}

	/**
	 * Set the selection to the items specified.
	 * 
	 * @param indexes
	 *            The indexes of the items to be selected.
	 */
	public void setSelection(final int[] indexes)
	{
		// Process all items, and
		boolean selChange = false;
		boolean selected = false;
		boolean update = false;

		// indexes are hidden indices. Every item not listed is deselected, null clears everything,
		// and duplicates or out-of-range values have no effect. Only items whose state changed are
		// repainted, and accessibility is told once.
		for (int i = 0; i < itsItems.size(); i++)
		{
			final MatrixListItem item = itsItems.get(i);
			selected = false;

			if (indexes != null)
			{
				for (int j = 0; j < indexes.length; j++)
				{
					if (indexes[j] == i)
					{
						selected = true;
						break;
					}
				}
			}

			update = false;

			if (selected)
			{
				if (!item.isSelected())
				{
					item.setIsSelected(true);
					update = true;
				}
			}
			else
			{
				if (item.isSelected())
				{
					item.setIsSelected(false);
					update = true;
				}
			}

			if (update)
			{
				selChange = true;
				invalidateItem(i);
			}
		}

		// Notify accessibility that selection has changed
		if (selChange)
		{
			getAccessible().selectionChanged();
		}

	}

	/**
	 * Get the indices of the currently selected items.
	 * 
	 * @return int[] The indices of the currently selected items.
	 */
	public int[] getSelection()
	{
		final ArrayList<Integer> list = new ArrayList<Integer>();

		for (int i = 0; i < itsItems.size(); i++)
		{
			if (itsItems.get(i).isSelected())
			{
				list.add(new Integer(i));
			}
		}

		// Returns null rather than an empty array when nothing is selected. focusGained tests for
		// null.
		int[] result = null;

		if (list.size() > 0)
		{
			result = new int[list.size()];

			for (int i = 0; i < list.size(); i++)
			{
				result[i] = list.get(i).intValue();
			}

		}

		return result;
	}

	/**
	 * indicate whether the control can select all its VISIBLE items.

	 * @return boolean true if at least one item is visible.
	 */
	public boolean canSelectAll()
	{
		boolean result = false;

		for (MatrixListItem item : itsItems)
		{
			if (item.isVisible())
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Select all items in the control that are currently displayed.
	 */
	public void selectAll()
	{
		for (MatrixListItem item : itsItems)
		{
			if (item.isVisible())
			{
				item.setIsSelected(true);
			}
		}

		redraw();
	}

	/**
	 * Gets the index of the item that is the CURRENT cursor item.

	 * @return The index of the item that is the current cursor item, or -1 if there is no cursor.
	 */
	public int getCursorIndex()
	{

		// itsCursor holds a visible index and is converted back to a hidden one here.
		return getHiddenIndex(itsCursor);
	}

	/**
	 * Move the cursor into position of the indicated item.

	 * @param index
	 *            The index of the item to which we should move the cursor position.
	 */
	public void setCursor(int index)
	{

		final int cur = itsCursor;

		// Takes a hidden index and stores the visible one. Accessibility receives the hidden
		// index, matching the childID numbering used in getName. The listener is told only when
		// the cursor lands on an item.
		itsCursor = this.getVisibleIndex(index);

		if (cur != itsCursor)
		{
			if (getAccessible() != null)
			{
				if (index == -1)
				{
					getAccessible().setFocus(-1);
				}
				else
				{
					getAccessible().setFocus(index);
				}
			}

			if (itsCursor != -1 && itsListener != null)
			{
				itsListener.mlCursorMove();
			}

		}

	}

	/**
	 * Get the Nominal width of the MatrixListCanvas for scrollbars etc.

	 * @return Point containing MatrixListCanvas dimensions in x and y.
	 */
	public Point getPaintDims()
	{
		Point result = new Point(0, 0);

		final int numItems = getVisibleItemCount();

		// List metrics are recomputed here so that scrollbar sizing reflects the current items and
		// fonts.
		this.calculateListDims();

		if (scParent.getType() == LIST_TYPE)
		{
			// Example: 10 rows of 20 px gives 202, the extra 2 for the focus lines.
			result.y = numItems * itsListItemHeight + 2; // covers double 1
			// pixel of top/bottom
			// focus line
			result.x = itsListImgWidth + TEXTINDENT + itsListTextWidth;
		}
		else
		{
			final int cols = getPaintCols();
			// Example: 3 columns of 48 px, no border gives 5 + 3*63 = 194.
			result.x = CANVASINDENT + cols * (itsCurPictWidth + ITEMGAP) + getBorderWidth() * 2;

			// Rounds up. Example: 7 items in 3 columns gives 3 rows, and a height of 10 + 3*63 -
			// 15 = 184 with no border. The trailing gap is removed.
			int rows = numItems / cols;
			if ((numItems % cols) > 0)
			{
				rows++;
			}

			result.y = CANVASINDENT * 2 + rows * (itsCurPictHeight + ITEMGAP) - ITEMGAP + getBorderWidth() * 2;
		}

		return result;
	}

	/**
	 * Get the effective height of items in the current type of list.
	 * 
	 * @return The effective height of items in the current type of list.
	 */
	public int getItemHeight()
	{
		int result;

		if (scParent.getType() == LIST_TYPE)
		{
			result = itsListItemHeight;
		}
		else
		{
			result = itsCurPictHeight + ITEMGAP;
		}

		return result;
	}

	/**
	 * Draw a line immediately following the item indexed with supplied index, as an indicator that drop operation will place the object at that location.
	 * 
	 * @param index
	 *            The index of the item after which any dropped object will be inserted. indexed value takes effect regardless of whether the currently selected position
	 *            holds multiple selections.
	 * @param redrawOnly
	 *            Set to true to erase the marker by redrawing its area. Set to false to paint the marker.
	 */
	public void drawInsertionMark(final int index, final boolean redrawOnly)
	{
		// index passed in is "visible" index
		int row = 0;
		int col = 0;

		// Java keeps the sign on remainder, so -1 % n is -1. A negative visible index is caught by
		// the col check below, even though its row works out to 0.
		col = getColumn(getVisibleIndex(index));
		row = getRow(getVisibleIndex(index));
		if (row == -1 || col == -1)
		{
			return;
		}

		// do not allow insertion mark past last cell
		if (row * itsColumns + col >= getVisibleItemCount())
		{
			return;
		}

		// convert from visible index to hidden index
		final Rectangle theRect = getItemRect(getHiddenIndex(row * itsColumns + col), false);

		if (scParent.getType() == LIST_TYPE)
		{

			// Erasing invalidates exactly the three rectangles the painting branch fills. Keep
			// both branches in step, because the marker is drawn straight onto a GC and only a
			// repaint removes it.
			if (redrawOnly)
			{
				// vertical bar on left
				redraw(2, theRect.y + theRect.height - SELWIDTH + 1, 2, 4, false);
				// vertical bar on right
				redraw(theRect.width - 4, theRect.y + theRect.height - SELWIDTH + 1, 2, 4, false);
				// horizontal bar
				redraw(2, theRect.y + theRect.height - SELWIDTH + 2, theRect.width - 6, 2, false);
			}
			else
			{
				GC gc = new GC(this);
				final Color oldBkgnd = gc.getBackground();
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				// vertical bar on left
				gc.fillRectangle(2, theRect.y + theRect.height - SELWIDTH + 1, 2, 4);
				// vertical bar on right
				gc.fillRectangle(theRect.width - 4, theRect.y + theRect.height - SELWIDTH + 1, 2, 4);
				// horizontal bar
				gc.fillRectangle(2, theRect.y + theRect.height - SELWIDTH + 2, theRect.width - 6, 2);
				gc.setBackground(oldBkgnd);
				gc.dispose();
			}

		}
		else
		{

			// insertion "T" is 6 wide on top and bottom, 2 wide stem

			// calculate top bar corner point
			final Point topCorner = new Point(theRect.x + theRect.width + ITEMGAP / 2, theRect.y + 3);
			// calculate bottom bar corner point
			final Point botCorner = new Point(topCorner.x, theRect.y + theRect.height - 3);

			// The "T" is centred in the gap to the right of the item. Example: item at x 68, width
			// 48, gap 15 gives a stem at x 122..123 and bars spanning 120..125, inset 3 px from
			// the item's top and bottom.
			if (redrawOnly)
			{

				// top bar
				redraw(topCorner.x - 3, topCorner.y, 6, 2, false);
				// stem bar
				redraw(topCorner.x - 1, topCorner.y, 2, botCorner.y - topCorner.y, false);
				// bottom bar
				redraw(botCorner.x - 3, botCorner.y, 6, 2, false);
			}
			else
			{

				GC gc = new GC(this);
				final Color oldBkgnd = gc.getBackground();
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				// top bar
				gc.fillRectangle(topCorner.x - 3, topCorner.y, 6, 2);
				// stem bar
				gc.fillRectangle(topCorner.x - 1, topCorner.y, 2, botCorner.y - topCorner.y);
				// bottom bar
				gc.fillRectangle(botCorner.x - 3, botCorner.y, 6, 2);
				gc.setBackground(oldBkgnd);
				gc.dispose();
			}
		}

	}

	/**
	 * Hit test the item with supplied coordinates.<br>
	 * If PHYS is true the for hit test will assume items list is in PHYS (as in row,col) format rather than the logical (as in MATRIX view) format.
	 * 
	 * @param x
	 *            The x coordinate of the item.
	 * @param y
	 *            The y coordinate of the item.
	 * @param usePhys
	 *            Boolean to reflect whether we should be using a row,col layout as is used in LIST mode.
	 * @return int The index of the item hit.
	 */
	public int hitTest(int x, int y, final boolean usePhys)
	{
		// Returns the hidden index of the first match. An invisible item shares a rectangle with
		// the visible item before it, and the earlier, visible index is found first.
		int result = -1;

		final int numItems = itsItems.size();

		for (int i = 0; i < numItems; i++)
		{
			// Get the rect associated with the item, and use that to see if the
			// point is contained in it.
			Rectangle rect;
			if (usePhys)
			{
				rect = this.getItemRectPhys(i, false);
			}
			else
			{
				rect = this.getItemRect(i, false);
			}

			if (rect.contains(x, y))
			{
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Hit test the item with supplied coordinates.<br>
	 * Specifically tests for "secondary" area of list rectangle, which is on right side and can be different color and be independent of selection area of list.
	 * The secondary area is limited to the width of the secondary text, or to the whole list item if there is not secondary text. There is a four pixel margin
	 * between text and edge of item.<br>
	 * If PHYS is true the for hit test will assume items list is in PHYS (as in row,col) format rather than the logical (as in MATRIX view) format.
	 * 
	 * @param x
	 *            The x coordinate of the item.
	 * @param y
	 *            The y coordinate of the item.
	 * @param usePhys
	 *            Boolean to reflect whether we should be using a row,col layout as is used in LIST mode.
	 * @return int The index of the item hit.
	 */
	public int hitSecondaryTest(int x, int y, final boolean usePhys)
	{
		int result = -1;

		final int numItems = itsItems.size();

		for (int i = 0; i < numItems; i++)
		{
			// Get the phys rect associated with the item, and use that to see if the
			// point is contained in it.
			Rectangle rect;
			if (usePhys)
			{
				rect = this.getSecondaryItemRectPhys(i, false);
			}
			else
			{
				rect = this.getItemRect(i, false);
			}

			if (rect.contains(x, y))
			{
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * If item is not visible, scrolls so that it is.
	 * 
	 * @param index
	 *            The index of the item to be visible.
	 */
	public void ensureVisible(final int index)
	{
		// If not visible, change origin to make visible
		final Rectangle r = this.getItemRect(index, true);
		// The parent's client area is the viewport and its origin the scroll offset. Scrolls just
		// enough: example, origin 100, viewport 200, item at 320 with height 20 gives origin 140.
		// An item taller than the viewport ends up bottom-aligned, because the second test wins.
		final Rectangle client = this.getParent().getClientArea();
		final Point origin = scParent.getOrigin();

		r.y = r.y + getBorderWidth();

		if (origin.y > r.y)
		{
			origin.y = r.y;
		}

		if ((origin.y + client.height) < (r.y + r.height))
		{
			origin.y = (r.y + r.height) - client.height;
		}

		scParent.setOrigin(origin);

	}

	/**
	 * Get the number of VISIBLE items that are in the ArrayList

	 * @return The number of Visible items.
	 */
	public int getVisibleItemCount()
	{
		int result = 0;

		for (MatrixListItem item : itsItems)
		{
			if (item.isVisible())
			{
				result++;
			}
		}

		return result;
	}

	// ===========================================================================
	//
	// PRIVATE METHODS
	//
	// ===========================================================================

	/**
	 * PaintListener for MatrixListCanvas.
	 * 
	 * @param e
	 *            The PaintEvent that I pass in to the paint method.
	 */

	private void paintControl(PaintEvent e)
	{
		final GC gc = e.gc;
		final int type = scParent.getType();
		final boolean isFocused = this.isFocusControl();
		Rectangle rect;

		// Iterate through all items in the list.
		for (int i = 0; i < itsItems.size(); i++)
		{
			// Only paint visible items that intersect the paint area
			if (itsItems.get(i).isVisible())
			{
				// The margin rectangle is tested so that outlines in the margin are repainted too.
				rect = getItemRect(i, true);
				if (rect.intersects(e.x, e.y, e.width, e.height))
				{

					if (type != LIST_TYPE)
					{
						paintImage(gc, i);
					}
					else
					{
						paintList(gc, i);
					}

				}
			}
		}

		// Handle situation where there are no items
		if (isFocused && itsItems.size() == 0)
		{
			final Rectangle control = getBounds();
			// With no items, the focus indication is drawn around the whole control.
			gc.drawFocus(control.x, control.y, control.width, control.height);
		}

	}

	/**
	 * Paint a single item while in MATRIX mode.
	 * 
	 * @param gc
	 *            The substitute graphic device that I am using to do the painting. gc is passed in for speed, so I don't have to keep creating it in my handlers
	 *            while I am iterating through items.
	 * @param index
	 *            The index of the item to be drawn.
	 */
	private void paintImage(GC gc, final int index)
	{
		final MatrixListItem item = itsItems.get(index);
		final Rectangle rect = getItemRect(index, false);
		Image img, smallImg;

		boolean labelPaint = true;

		// Draw the image that comes from either the item itself, or possibly
		// it uses a different one
		if (item.isUseGreyImage())
		{
			img = item.getGreyedImage();
		}
		else
		{
			img = item.getImage();
		}

		if (img != null)
		{
			try
			{

				// A scaled copy is made and disposed on every paint. If scaling returns null, the
				// original is stretched into the cell by drawImage. The text label is painted only
				// when there is no image or drawing it threw.
				smallImg = PeopleUtil.scaleImage(img, rect.width, rect.height);
				final Rectangle bounds;

				if (smallImg != null)
				{

					bounds = smallImg.getBounds();

					gc.drawImage(smallImg, 0, 0, bounds.width, bounds.height, rect.x, rect.y, rect.width, rect.height);

					smallImg.dispose();
				}
				else
				{

					bounds = img.getBounds();

					gc.drawImage(img, 0, 0, bounds.width, bounds.height, rect.x, rect.y, rect.width, rect.height);
				}
				labelPaint = false;
			}
			catch (Exception e)
			{

			}

			// If no image, paint label instead
		}
		if (labelPaint)
		{
			// Clipping keeps the label text inside the picture cell. Passing null removes the clip
			// for the drawing that follows.
			gc.setClipping(rect);
			gc.drawString(item.getText(), rect.x, rect.y);
			gc.setClipping((Rectangle) null);

		}

		// paint the augmentation image over the lower right corner
		// of the primary image. If it is at least half the primary
		// image height, it is stretched to 60% of the primary image size.

		img = item.getAugImg();

		if (img != null)
		{
			try
			{

				final Rectangle bounds = img.getBounds();

				// if augimg height is smaller than 50% of primary
				// image height, then paint at actual size
				if ((itsCurPictHeight / 2) > bounds.height)
				{
					int imgY = rect.y + rect.height - bounds.height + 3;

					gc.drawImage(img, rect.x + rect.width - bounds.width + 2, imgY);

				}
				else
				{

					// stretch aug image to be 60% of primary image.
					int imgHeight = (new Double(itsCurPictHeight * .6).intValue());
					int imgWidth = (new Double(itsCurPictWidth * .6).intValue());

					// The +3 and +1 offsets push the badge slightly past the picture's lower right
					// corner into the margin.
					int imgY = rect.y + rect.height - imgHeight + 3;
					int imgX = rect.x + rect.width - imgWidth + 1;

					gc.drawImage(img, 0, 0, bounds.width, bounds.height, imgX, imgY, imgWidth, imgHeight);
				}
			}
			catch (Exception e)
			{

			}
		}

		// Draw outline around selection or cursor
		Color old = null;

		if (item.isSelected())
		{
			old = gc.getForeground();

			// without focus the selection outline is gray
			if (!this.isFocusControl() && !SwtUtils.usingHighContrast())
			{
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			}
			else
			{
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			}

			// Three nested outlines 2 to 4 px outside the picture. They stay inside the
			// CANVASINDENT margin of getItemRect, which is what lets invalidateItem and
			// paintControl repaint them.
			for (int j = 0; j < SELWIDTH; j++)
			{
				gc.drawRectangle(rect.x - 2 - j, rect.y - 2 - j, rect.width + 3 + (j * 2), rect.height + 3 + (j * 2));
			}

			gc.setForeground(old);
		}
		else if (getHiddenIndex(itsCursor) == index && this.isFocusControl())
		{

			// paint cursor just outside of picture
			gc.drawFocus(rect.x - 2, rect.y - 2, rect.width + 4, rect.height + 4);

		}

	}

	/**
	 * Paint a single item while in List/LIST mode.
	 * 
	 * @param gc
	 *            The substitute graphic device that I am using to do the painting. gc is passed in for speed, so I don't have to keep creating it in my handlers
	 *            while I am iterating through items.
	 * @param index
	 *            The index of the item to be drawn.
	 */
	private void paintList(GC gc, int index)
	{
		Color saveBkColor = null;
		final MatrixListItem item = itsItems.get(index);
		final Rectangle rect = this.getItemRect(index, true);

		// On Linux no custom selection background or text colour is painted.
		if (item.isSelected() && !OSUtils.isLinux())
		{
			saveBkColor = gc.getBackground();
			if (!this.isFocusControl() && !SwtUtils.usingHighContrast())
			{
				gc.setBackground(ColorCache.getColor("SELECTED_NOT_FOCUS_BACKGROUND"));
				gc.fillRectangle(rect);
			}
			else
			{
			
				gc.setBackground(ColorCache.getColor("SELECTED_AND_FOCUS_BACKGROUND"));
				gc.setForeground(ColorCache.getColor("SELECTED_AND_FOCUS_FOREGROUND"));
				// A vertical gradient from the foreground colour to the background colour.
				gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);
			}

			gc.setBackground(saveBkColor);
		}

		Image augImg = item.getAugImg();
		if (augImg != null)
		{
			try
			{
				final Rectangle bounds = augImg.getBounds();
				// right-align the augmentation image within the image column, vertically centered
				int imgY = rect.y + ((itsListItemHeight - bounds.height) / 2);
				// Right-aligns the badge in the image column and centres it vertically. Example:
				// column 16, badge 12, row 20 gives x + 4, y + 4.
				int imgX = rect.x - bounds.width + itsListImgWidth;
				// draw augmentation image at actual size.

				gc.drawImage(augImg, imgX, imgY);

			}
			catch (Exception e)
			{

			}
		}

		// draw text in list mode

		final Font startFont = this.getFont();

		if (item.isUseBoldFont())
		{
			gc.setFont(this.getBoldFont());
		}
		else if (item.isUseItalicFont())
		{
			gc.setFont(this.getItalicFont());
		}

		final MatrixListItem lItem = item;
		Color startFGColor = gc.getForeground();
		Color newFGColor = null;

		if (item.isSelected() && !OSUtils.isLinux())
		{
			if (!this.isFocusControl() && !SwtUtils.usingHighContrast())
			{
				gc.setForeground(startFGColor);
			}
			else
			{
				gc.setForeground(ColorCache.getColor("SELECTED_AND_FOCUS_FONT"));
			}
		}
		// the item's foreColor is only used when it is not selected
		else if (lItem.getForeColor() != null)
		{
			// The item's colour is allocated per paint and disposed once the text is drawn.
			newFGColor = new Color(this.getDisplay(), lItem.getForeColor());
			gc.setForeground(newFGColor);
		}

		// calculateListDims always sets itsListItemHeight equal to itsListTextHeight, so the
		// centring term is 0 and the text sits 2 px below the row top.
		final int x = rect.x + itsListImgWidth + TEXTINDENT;
		final int y = rect.y + (itsListItemHeight - itsListTextHeight) / 2 + 2;
		// Space left for the primary text after the secondary text and the cursor inset. Example:
		// row 300, secondary text 60, x 20 gives 300 - 5 - 3 - 60 - 20 = 212.
		int maxTextLen = 0;
		// maxTextLen is max width of primary text - secondary text

		maxTextLen = rect.width - CANVASINDENT - 3 // inset of cursor rect
				- gc.textExtent(item.getSecondaryText() == null ? "" : item.getSecondaryText(), SWT.DRAW_TRANSPARENT).x - x; //$NON-NLS-1$
		final int wholeTextWidth = gc.textExtent(item.getText()).x;

		// trim text down if it is wider than rect allows.
		if (wholeTextWidth > maxTextLen)
		{

			gc.drawString(computeListString(item.getText(), gc, maxTextLen), x, y, true);
		}
		else
		{
			gc.drawString(lItem.getText(), x, y, true);
		}

		gc.setForeground(startFGColor);
		gc.setFont(startFont);
		if (newFGColor != null)
		{
			newFGColor.dispose();
		}

		// Draw focus rectangle
		if (getHiddenIndex(itsCursor) == index && this.isFocusControl())
		{
			// Drawn only for the cursor item while the control has focus.
			gc.drawFocus(rect.x, rect.y, rect.width + 1, rect.height);
		}

		// draw any secondary text. secondary text is right
		// justified to the rectangle. secondary text can
		// be any color

		if (item.getSecondaryText() != null && !item.getSecondaryText().equals(""))//$NON-NLS-1$
		{
			Color secondaryColor = null;

			// Selected secondary text uses the system selection text colour on every platform.
			if (item.isSelected())
			{
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			}
			else if (item.getSecondaryColor() != null)
			{
				secondaryColor = new Color(getDisplay(), item.getSecondaryColor());
				gc.setForeground(secondaryColor);
			}

			// Same formula as getSecondaryItemRectPhys, so the secondary hit area matches the
			// painted text.
			final int secondaryX = rect.width - TEXTINDENT
					- gc.textExtent(item.getSecondaryText() == null ? "" : item.getSecondaryText(), SWT.DRAW_TRANSPARENT).x; //$NON-NLS-1$
			gc.drawString(item.getSecondaryText(), secondaryX, y, true);
			gc.setForeground(startFGColor);

			if (secondaryColor != null)
			{
				secondaryColor.dispose();
			}
		}

	}

	/**
	 * compute string to paint in list mode. Will recursively shorten string until string plus dots fit inside visibility width.
	 * 
	 * @param baseStg
	 *            full text string of item to paint
	 * @param gc
	 *            graphics device to be used for calculating width of characters
	 * @param maxTextLen
	 *            available space in which to paint string
	 * @return string that fits in available space
	 */
	private String computeListString(final String baseStg, final GC gc, final int maxTextLen)
	{

		final String stg;

		// Drops two characters per step until the text plus dots fits or the text is empty. An odd
		// length ends at "" through Math.max. The result always ends in DOTS, and when even DOTS
		// does not fit it may still overflow maxTextLen.
		if ((gc.textExtent(baseStg + DOTS).x) > maxTextLen && baseStg.length() > 0)
		{
			stg = computeListString(baseStg.substring(0, Math.max(0, baseStg.length() - 2)), gc, maxTextLen);
		}
		else
		{
			stg = (baseStg + DOTS);
		}
		return stg;

	}

	/**
	 * Convert from "hidden index" (position among all items) to "visible index" (position among visible items).
	 * 
	 * @param index
	 *            Hidden index
	 * @return Visible index
	 */
	private int getVisibleIndex(int index)
	{
		int result = -1;

		if (index >= itsItems.size())
		{
			return -1;
		}

		// For an invisible item this returns the visible position of the nearest visible item
		// before it, or -1 if there is none, so an invisible item shares that item's rectangle.
		// Indexes at or past the end, and negative ones, give -1.
		for (int i = 0; i <= index; i++)
		{
			if (itsItems.get(i).isVisible())
			{
				result++;
			}
		}

		return result;
	}

	/**
	 * Convert from "visible index" (position among visible items) to "hidden index" (position among all items).
	 * 
	 * @param index
	 *            visible index
	 * @return hidden index
	 */
	private int getHiddenIndex(int index)
	{
		// Example: with visibility [no, yes, no, yes], visible index 1 maps to hidden index 3. A
		// visible index past the last visible item gives -1.
		if (index <= -1)
		{
			return -1;
		}

		int result = -1;
		int count = -1;

		for (int i = 0; i < itsItems.size(); i++)
		{
			if ((itsItems.get(i).isVisible()))
			{
				count++;
			}

			if (count == index)
			{
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Recalculates internal variables that are used only if list style is list/LIST
	 */
	private void calculateListDims()
	{
		// Values are reset first, so outside list mode they all read 0 and the list-mode layout
		// contributes nothing.
		itsListItemHeight = 0;
		itsListImgHeight = 0;
		itsListImgWidth = 0;
		itsListTextHeight = 0;
		itsListTextWidth = 0;

		// don't bother if not in LIST view
		if (scParent.getType() != LIST_TYPE)
		{
			return;
		}

		final GC gc = new GC(this);
		Image img;

		// Process all items and pick largest image size and largest text width.

		for (MatrixListItem item : itsItems)
		{
			// if invisible, don't process
			if (!item.isVisible())
			{
				continue;
			}

			final String str = item.getText();

			if (str != null && str.length() > 0)
			{

				if (item.isUseBoldFont() && getBoldFont() != null)
				{
					gc.setFont(this.getBoldFont());
				}
				else if (item.isUseItalicFont() && getItalicFont() != null)
				{
					gc.setFont(this.getItalicFont());
				}
				else
				{
					gc.setFont(this.getFont());
				}

				// Get width of string
				final int w = gc.stringExtent(str).x;
				// If greater than any existing, use as max width
				if (w > itsListTextWidth)
				{
					itsListTextWidth = w;
				}
			}

			// Only augmentation images size the image column. The main picture plays no part in
			// list mode.
			img = item.getAugImg();

			// Process the item's image, if it has one
			if (item.getAugImg() != null)
			{
				final Rectangle bounds = img.getBounds();

				if (itsListImgWidth < bounds.width)
				{
					itsListImgWidth = bounds.width;
				}
				if (itsListImgHeight < bounds.height)
				{
					itsListImgHeight = bounds.height;
				}
			}
		}

		// Text height includes 4 pixels of padding.

		itsListTextHeight = gc.getFontMetrics().getHeight() + 4;

		// The text height was read from the GC's font at the end of the loop. That is the font of
		// the last visible item with text, or the GC default if there is none.
		gc.dispose();

		// The item height is the text height in either case.
		if (itsListTextHeight > itsListImgHeight)
		{
			itsListItemHeight = itsListTextHeight;
		}
		else
		{
			itsListItemHeight = itsListTextHeight;
		}
	}

	/**
	 * Calculates the number of displayable columns to use for drawing items. Based on supplied image size and pane size.

	 * @return Number of columns to display
	 */
	private int getPaintCols()
	{

		// don't bother if list is being displayed
		if (scParent.getType() == LIST_TYPE)
		{
			return 1;
		}

		final Rectangle view = this.getParent().getClientArea();

		// Use the supplied image size to determine
		// how many columns will all paint into the view

		int cols = (view.width - (CANVASINDENT + getBorderWidth() * 2)) / (itsCurPictWidth + ITEMGAP);
		if (cols < 1)
		{
			cols = 1;
		}

		return cols;
	}

	/**
	 * Calculates the number of displayable rows to use for drawing items. Based on supplied label size and pane size.

	 * @return Number of rows to display
	 */
	private int getPaintRows()
	{

		int rows;
		final Rectangle view = this.getParent().getClientArea();

		if (scParent.getType() == LIST_TYPE)
		{
			// Rows per viewport, used for Page Up and Page Down. Example: 200 px / 20 px rows =
			// 10.
			rows = view.height / itsListItemHeight;
		}
		else
		{
			// Use the supplied imagedims to determine
			// how many rows will all paint into the view.
			rows = (view.height - (CANVASINDENT + getBorderWidth() * 2)) / (itsCurPictHeight + ITEMGAP);
		}

		return rows;
	}

	/**
	 * Handle control resize event.

	 * @param e
	 *            Passed in by controlResized notification
	 */
	private void controlResized(final ControlEvent e)
	{
		// Check to see if the new number of columns is different
		// from what we are currently using. If so use the new
		// column count and invalidate the whole pane.
		final int cols = getPaintCols();
		// A full redraw is needed only when the column count changes, because the style bit
		// suppresses resize repaints. With the same column count the existing cells stay where
		// they are.
		if (cols != itsColumns)
		{
			itsColumns = cols;
			this.redraw();
		}
	}

	/**
	 * When focus is lost, aborts any tracking rectangle that may be in progress, and invalidates the visual representation of whatever was last selected by means
	 * of repaint.
	 * 
	 * @param e
	 *            Event information is passed in from an anonymous class, and not used in this implementation.
	 */
	private void focusLost(FocusEvent e)
	{

		// Releases the mouse and ends any tracking rectangle before repainting. endTrack also
		// notifies the parent.
		this.setCapture(false);
		this.endTrack();

		// Canvas has lost focus, so invalidate last
		if (itsCursor != -1)
		{
			this.invalidateItem(getHiddenIndex(itsCursor));
		}
		else
		{
			redraw();
		}

	}

	/**
	 * When focus is returned to this control, repaint the cursor or move the cursor onto the first item, and notify accessibility and the parent.
	 * 
	 * @param e
	 *            Event information is passed in from an anonymous class, and not used in this implementation.
	 */
	private void focusGained(final FocusEvent e)
	{

		// With no selection the stale cursor is dropped, so focus lands on the first item.
		if (this.getSelection() == null)
		{
			itsCursor = -1;
		}

		if (itsCursor != -1)
		{
			this.invalidateItem(getHiddenIndex(itsCursor));
		}
		// Items exist but there is no cursor.
		// invalidate first item
		else if (itsItems != null && itsItems.size() > 0)
		{

			int[] selection = this.getSelection();

			// There is a selection but no cursor, so only a repaint is needed.
			if (selection != null && selection.length > 0)
			{
				// cursor has not yet been set to represent position
				// of first selected item, but there is an item selected.
				// just paint and return.
				redraw();
				return;
			}

			final MatrixListItem item = itsItems.get(0);

			if (item != null && !item.isSelected())
			{
				// Visible index 0 with no modifiers: cursor and selection move to the first
				// visible item.
				moveCursorSelection(0, 0, false);
			}
		}

		else
		{
			redraw();
		}

		// Notify accessible objects that we have a new focus
		if (getAccessible() != null)
		{

			final int cursorIndex = getCursorIndex();

			if (cursorIndex == -1)
			{
				getAccessible().setFocus(-1);
			}
			else
			{
				getAccessible().setFocus(cursorIndex);
			}
		}

		// notify callback that we selected something
		scParent.notifySelected();

	}

	/**
	 * Dispose of any resources that we allocated and still own.
	 * 
	 * @param e
	 *            Not used in this implementation.
	 */
	private void widgetDisposed(DisposeEvent e)
	{
		removeAll();

		// The bold and italic fonts were created here, so they are disposed here. Items are
		// disposed through removeAll.
		if (itsBoldFont != null)
		{
			itsBoldFont.dispose();
		}
		if (itsItalicFont != null)
		{
			itsItalicFont.dispose();
		}

	}

	/**
	 * Calculate the column for the current position of cursor.

	 * @param index
	 *            The index of the current cursor position.
	 * @return The column number. -1 if no cursor
	 */
	private int getColumn(int index)
	{
		int result = -1;

		result = index % itsColumns;

		return result;
	}

	/**
	 * Calculate the row for the current position of cursor.

	 * @param index
	 *            The index of the current cursor position.
	 * @return The row number.
	 */
	private int getRow(int index)
	{
		int result = -1;

		result = index / itsColumns;

		return result;
	}

	/**
	 * Get the index at the supplied row, col coordinates.

	 * @param row
	 *            The row to use for the calculation.
	 * @param col
	 *            The col to use for the calculation.
	 * @return The index of the position, or -1 if there is no item there.
	 */

	private int getIndex(int row, int col)
	{
		int result = -1;

		if (row < 0 || col < 0)
		{
			return result;
		}

		// Expose when someone has gone past the right edge. Ignored
		// and will always act like the point is within the right
		// edge. This prevents remembering a column over a succession of
		// lines.
		if (col >= itsColumns)
		{
			return result;
		}

		// Calculate the index based on row and columns
		result = (row * itsColumns) + col;

		// If calculated index is past the last visible item, there is no item there.
		if (result >= getVisibleItemCount())
		{
			result = -1;
		}

		return result;
	}

	/**
	 * Normally called when direct selections are made. Adds a specific item index to the set of selected items.

	 * @param index
	 *            Item index to append to the list of selections
	 * @param noDeselect
	 *            If true, toggles the selection state of the item. If false, only selects the item.
	 */
	private void addSelection(int index, boolean noDeselect)
	{

		// Test and apply any cursor changes

		final int hiddenIndex = getHiddenIndex(index);

		// index is visible. When noDeselect is true the item is toggled, otherwise it is only
		// selected. The parent is notified whenever the index is valid.
		if (hiddenIndex > -1 && hiddenIndex < itsItems.size())
		{
			final MatrixListItem item = itsItems.get(hiddenIndex);

			// Changing selected from set to unset or
			// unset to set. Redraw item.
			if (noDeselect)
			{
				if (item.isSelected())
				{
					item.setIsSelected(false);
				}
				else
				{
					item.setIsSelected(true);
				}
				invalidateItem(hiddenIndex);

			}
			else
			{
				if (!item.isSelected())
				{
					item.setIsSelected(true);
					invalidateItem(hiddenIndex);
				}
			}

			// notify callback that we selected something
			scParent.notifySelected();
		}
	}

	/**
	 * Move the cursor (and possible selection) to the supplied indexed position.

	 * @param index
	 *            The index of the position to which we move the cursor.
	 * @param stateMask
	 *            The mask passed in by incoming event.
	 */
	private void moveCursorSelection(int index, int stateMask, boolean noDeselect)
	{
		// Normally called when keys move cursor throughout
		// the list. If selection does not exist it should
		// be set and cursor should be synched to selection.

		// Do not advance to or select the same item.
		// but take action when dragging multiple items
		// (on windows) and trying to advance position.
		if (index != itsCursor)
		{
			// Save old cursor information just in case it is
			// changed as a result of api calls
			int oldcur = itsCursor;
			final int hiddenIndex = getHiddenIndex(index);
			// moveCursorSelection works in visible indices, setCursor in hidden ones. With no
			// previous cursor, the invalidate below redraws an empty rectangle.
			setCursor(hiddenIndex);

			// Invalidate old location
			this.invalidateItem(getHiddenIndex(oldcur));

			// Test and apply any cursor changes
			// Negative value has same effect as leaving cursor
			// at current position

			if (index != -1)
			{
				this.invalidateItem(hiddenIndex);
				this.ensureVisible(hiddenIndex);
			}

			// Handle state changes (sticky bits).
			// Ctrl toggles the item, shift causes a continuous
			// selection from the anchor point to the newly moved to object

			if (stateMask == SWT.CTRL)
			{
				// Ctrl with the keyboard (noDeselect false) moves only the cursor and leaves the
				// selection alone. Ctrl-click toggles the item.
				if (noDeselect)
				{
					addSelection(index, true);
				}

			}
			else
			{

				int[] sel = null;
				int i, j;
				// stateMask is compared exactly, so Ctrl+Shift counts as a plain move.
				if (stateMask == SWT.SHIFT)
				{
					// If there is no anchor point, must have been
					// caused by keypad movement. Set the current
					// point as the anchor.

					if (itsAnchor == -1)
					{
						itsAnchor = oldcur;
					}

					// If there is an anchor point, select
					// all objects between the anchor point
					// and the newly selected cursor position.
					// The current item index is always "open".

					if (itsAnchor != -1)
					{
						if (itsAnchor > index)
						{
							// current item is before anchor
							sel = new int[itsAnchor - index + 1];

							// Example: anchor 5, index 2 selects visible 2..5, converted to hidden
							// indices for setSelection.
							for (i = 0, j = index; j <= itsAnchor; i++, j++)
							{
								sel[i] = getHiddenIndex(j);
							}

						}
						else
						{
							// current item is at or after anchor
							sel = new int[index - itsAnchor + 1];

							for (i = 0, j = itsAnchor; j <= index; i++, j++)
							{
								sel[i] = getHiddenIndex(j);
							}

						}
					}
				}

				// if there was not a shift click, then
				// must have just be a regular click as part
				// of a mouseup, just select the item at index.
				if (sel == null)
				{
					sel = new int[1];
					// set selection to hiddenIndex, not index.
					sel[0] = getHiddenIndex(index);
					// A plain move drops the anchor, so the next Shift move starts from here.
					itsAnchor = -1;
				}

				this.setSelection(sel);
			}

			// notify callback that we selected something
			scParent.notifySelected();
		}
		else if (stateMask == SWT.CTRL && noDeselect)
		{
			// Ctrl-clicking the item that already holds the cursor toggles it.
			addSelection(index, true);

		}
		// notify callback that we selected something
		scParent.notifySelected();
	}

	/**
	 * Performs the traversal for tab key traverse events.

	 * @param e
	 *            Passed in from traverse event.
	 */
	private void keyTraversed(TraverseEvent e)
	{
		if (e.keyCode == SWT.TAB)
		{
			// Tab traversal passes focus on using the event's traversal detail.
			traverse(e.detail);
		}
	}

	/**
	 * Handle event related to selection that must move. Also handles selection moves from mouse.

	 * @param e
	 *            KeyPress event information is passed to this method.
	 */
	private void selKeyPressed(KeyEvent e)
	{
		// Keyboard movement of selection

		int i = itsCursor;
		int row, col;
		int cols;

		// When cursor is -1, move it to the first item if there is one.
		if (itsCursor == -1)
		{
			// If list has items in it, set position to 0
			if (itsItems.size() > 0)
			{
				// With no cursor, any navigation key lands on the first visible item.
				i = 0;
			}
		}
		else
		{
			col = getColumn(itsCursor);
			row = getRow(itsCursor);

			// cols holds the number of rows that fit in the viewport, used as the page size.
			cols = getPaintRows();

			switch (e.keyCode)
			{
			case SWT.ARROW_UP:
				i = getIndex(row - 1, col);
				break;
			case SWT.ARROW_DOWN:
				i = getIndex(row + 1, col);
				break;

			case SWT.ARROW_LEFT:
				// In right-to-left orientation the left and right arrows swap direction.
				if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT)
				{
					i = getIndex(row, col + 1);
				}
				else
				{
					i = getIndex(row, col - 1);
				}
				break;

			case SWT.ARROW_RIGHT:
				if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT)
				{
					i = getIndex(row, col - 1);
				}
				else
				{
					i = getIndex(row, col + 1);
				}
				break;

			case SWT.PAGE_UP:
				i = getIndex(row - cols, col);
				// Example: page of 4 rows, cursor at row 2 gives row -2, which is out of range, so
				// the cursor goes to row 0 in the same column.
				if (i == -1)
				{
					i = getIndex(0, col);
				}
				break;

			case SWT.PAGE_DOWN:
				i = getIndex(row + cols, col);
				if (i == -1)
				{
					// A page down past the end stops on the last visible item.
					i = getVisibleItemCount() - 1;
				}
				break;

			case SWT.HOME:
				if (this.getVisibleItemCount() > 0)
				{
					i = 0;
				}
				break;

			case SWT.END:
				i = this.getVisibleItemCount() - 1;
				break;

			default:
				break;
			}

			// If there is no item at the calculated index, keep the
			// cursor where it is
			if (i == -1)
			{
				i = itsCursor;
			}

		}

		// noDeselect false: Shift extends the range, Ctrl moves only the cursor, and no modifier
		// selects just the target.
		this.moveCursorSelection(i, e.stateMask, false);

	}

	/**
	 * Handles keys that are in use in this control: Escape, Space, Ctrl-A (Cmd-A on Mac) and the navigation keys.
	 * 
	 * @param e
	 *            KeyPress event information is passed to this method.
	 */
	private void keyPressed(org.eclipse.swt.events.KeyEvent e)
	{
		switch (e.keyCode)
		{
		// Escape cancels any tracking rectangle
		case SWT.ESC:
			setCapture(false);
			// Escape clears the selection only while a tracking rectangle is active.
			if (itsTrackAnchor.x != -1)
			{
				this.endTrack();
				setSelection(null);
			}
			break;
		case 'a':
			// Enable Ctrl-A or Cmd-A select-all
			if (OSUtils.isMac())
			{
				// The state mask must match exactly, so extra modifiers disable select-all.
				if (e.stateMask == SWT.COMMAND)
				{
					selectAll();
				}
			}
			else if (e.stateMask == SWT.CTRL)
			{
				selectAll();
			}
			break;
		case ' ':
			// Space only selects the cursor item and never deselects it.
			this.addSelection(itsCursor, false);
			break;

		case SWT.HOME:
		case SWT.END:
		case SWT.PAGE_DOWN:
		case SWT.PAGE_UP:
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
		case SWT.ARROW_RIGHT:
		case SWT.ARROW_LEFT:

			// stateMask reflects state at time of keypress
			this.selKeyPressed(e);

			break;
		default:
			break;
		}

	}

	/**
	 * When the tracking rectangle is ended, reset state and redraw
	 */
	private void endTrack()
	{
		// itsTrackAnchor.x of -1 means no tracking. The parent is notified even when none was
		// active, and every mouseUp comes through here.
		if (itsTrackAnchor.x != -1)
		{
			itsTrackAnchor.x = -1;
			this.setCapture(false);
			eraseTrack(null);
		}

		// notify callback that we selected something
		scParent.notifySelected();
	}

	/**
	 * Handles the mousedown event, which can result in the selection of a new object, but which also produces a tracking rectangle that produces selection when not
	 * on an item.

	 * @param e
	 *            MouseDown event information is passed to this method.
	 */
	private void mouseDown(MouseEvent e)
	{
		int index;
		MatrixListItem item;

		itsProcessMouseUpIndex = -1;

		// Handles the left button, except Ctrl-click on Mac, and the right button only on
		// platforms other than Mac and Linux.
		if ((e.button == 1 && (!OSUtils.isMac() || e.stateMask != SWT.CTRL)) || (e.button == 3 && !OSUtils.isMac() && !OSUtils.isLinux()))
		{
			index = this.hitTest(e.x, e.y, false);

			// A miss clears the cursor and starts a tracking rectangle at the press point. Capture
			// keeps mouse moves reported outside the canvas. The selection is then cleared.
			if (index == -1)
			{
				// There was no direct hit on a selectable item.
				// Clear the cursor.
				moveCursorSelection(-1, e.stateMask, true);

				// Initiate drag selection code only if there was an hit test failure
				itsTrackAnchor = new Point(e.x, e.y);
				this.setCapture(true);

				//Clear selection so we don't have to deal with any potential hidden objects
				this.setSelection(null);
			}
			else
			{
				item = itsItems.get(index);
				// An unselected item is selected at once. A press on a selected item is deferred
				// to mouseUp, which keeps an existing multi-selection intact while the button is
				// down.
				if (!item.isSelected())
				{
					moveCursorSelection(this.getVisibleIndex(index), e.stateMask, true);
				}
				else
				{
					// Process left click only on MouseUp
					if (e.button == 1)
					{
						itsProcessMouseUpIndex = index;
					}
				}
			}
		}
	}

	/**
	 * Handles the mouseup event, which ends any tracking rectangle and completes a click on an already selected item.
	 * 
	 * @param e
	 *            MouseUp event information is passed to this method.
	 */
	private void mouseUp(MouseEvent e)
	{
		this.endTrack();
		if (itsProcessMouseUpIndex != -1)
		{
			// With no modifier this is a plain select, reducing the selection to this item. The
			// button bit of a mouse up is masked off, as moveCursorSelection compares the keys exactly.
			this.moveCursorSelection(this.getVisibleIndex(this.itsProcessMouseUpIndex), e.stateMask & SWT.MODIFIER_MASK, true);
		}
	}

	/**
	 * Handle mouse movement resulting in drawing of tracking rectangle. If rectangle is not being tracked, this method does nothing.
	 * 
	 * @param e
	 *            MouseMove event information is passed to this method.
	 */
	private void mouseMove(MouseEvent e)
	{
		if (itsTrackAnchor.x != -1)
		{
			drawTrack(e);
		}
	}

	/**
	 * Erase tracking rectangle, throwing up additional redraw events
	 * 
	 * @param newRect
	 *            The new rectangle to be used for the tracking rectangle. Relevant only if rectangles have a common side or have regions in common. Otherwise needed
	 *            only for comparison.
	 */
	private void eraseTrack(Rectangle newRect)
	{
		if (newRect != null)
		{
			// Invalidate top
			if (newRect.y != itsTrackRect.y)
			{
				// Only the edges that changed are invalidated, one pixel thick. Right and bottom
				// edges get +1 because drawRectangle covers width+1 by height+1 pixels.
				redraw(itsTrackRect.x, itsTrackRect.y, itsTrackRect.width, 1, false);
			}
			else if (newRect.x > itsTrackRect.x)
			{
				// invalidate left
				redraw(itsTrackRect.x, itsTrackRect.y, newRect.x - itsTrackRect.x, 1, false);
			}
			else if (newRect.x + newRect.width < itsTrackRect.x + itsTrackRect.width)
			{
				// invalidate right
				int rem = (itsTrackRect.x + itsTrackRect.width) - (newRect.x + newRect.width);
				redraw(newRect.x + newRect.width, itsTrackRect.y, rem, 1, false);
			}

			// Invalidate left

			if (newRect.x != itsTrackRect.x)
			{
				// invalidate left
				redraw(itsTrackRect.x, itsTrackRect.y, 1, itsTrackRect.height, false);
			}
			else if (newRect.y > itsTrackRect.y)
			{
				// invalidate top
				redraw(itsTrackRect.x, itsTrackRect.y, 1, newRect.y - itsTrackRect.y, false);
			}
			else if (newRect.y + newRect.height < itsTrackRect.y + itsTrackRect.height)
			{
				// invalidate bottom
				int rem = (itsTrackRect.y + itsTrackRect.height) - (newRect.y + newRect.height);
				redraw(itsTrackRect.x, newRect.y + newRect.height, 1, rem, false);
			}

			// Invalidate right

			if ((newRect.x + newRect.width) != (itsTrackRect.x + itsTrackRect.width))
			{
				// invalidate right
				redraw(itsTrackRect.x + itsTrackRect.width, itsTrackRect.y, 1, itsTrackRect.height + 1, false);
			}
			else if (newRect.y > itsTrackRect.y)
			{
				// invalidate top
				redraw(itsTrackRect.x + itsTrackRect.width, itsTrackRect.y, 1, newRect.y - itsTrackRect.y, false);
			}
			else if (newRect.y + newRect.height < itsTrackRect.y + itsTrackRect.height)
			{
				// invalidate bottom
				int rem = (itsTrackRect.y + itsTrackRect.height) - (newRect.y + newRect.height);
				redraw(itsTrackRect.x + itsTrackRect.width, itsTrackRect.y + itsTrackRect.height - rem, 1, rem, false);
			}

			// Invalidate bottom
			if ((newRect.y + newRect.height) != (itsTrackRect.y + itsTrackRect.height))
			{
				// invalidate bottom
				redraw(itsTrackRect.x, itsTrackRect.y + itsTrackRect.height, itsTrackRect.width + 1, 1, false);
			}
			else if (newRect.x > itsTrackRect.x)
			{
				// invalid left
				redraw(itsTrackRect.x, itsTrackRect.y + itsTrackRect.height, newRect.x - itsTrackRect.x, 1, false);
			}
			else if (newRect.x + newRect.width < itsTrackRect.x + itsTrackRect.width)
			{
				// invalidate right
				int rem = (itsTrackRect.x + itsTrackRect.width) - (newRect.x + newRect.width);
				redraw(itsTrackRect.x + itsTrackRect.width - rem, itsTrackRect.y + itsTrackRect.height, rem, 1, false);
			}

		}
		else
		{
			//Invalidate track rectangle completely
			//Invalidate top
			redraw(itsTrackRect.x, itsTrackRect.y, itsTrackRect.width, 1, false);
			//Invalidate left
			redraw(itsTrackRect.x, itsTrackRect.y, 1, itsTrackRect.height, false);
			//Invalidate right
			redraw(itsTrackRect.x + itsTrackRect.width, itsTrackRect.y, 1, itsTrackRect.height + 1, false);
			//Invalidate bottom
			redraw(itsTrackRect.x, itsTrackRect.y + itsTrackRect.height, itsTrackRect.width + 1, 1, false);
		}

		// Flushing the paint here removes the old outline before drawTrack draws the new one
		// directly.
		this.update();
	}

	/**
	 * Draws the tracking rectangle, if the rectangle is being tracked.

	 * @param e
	 *            MouseMove event information is passed to this method.
	 */
	private void drawTrack(MouseEvent e)
	{

		// If start point is the same as end point, do not draw tracking rect
		if (itsTrackAnchor.x != e.x && itsTrackAnchor.y != e.y)
		{

			Rectangle client = this.getBounds();
			Rectangle clientParent = this.getParent().getClientArea();
			Rectangle newtrect = new Rectangle(0, 0, 0, 0);
			Point origin = scParent.getOrigin();

			// Tracking start point to the left of e
			if (itsTrackAnchor.x < e.x)
			{
				newtrect.x = itsTrackAnchor.x;
				newtrect.width = e.x - itsTrackAnchor.x;
			}
			else
			{
				newtrect.x = e.x;
				newtrect.width = itsTrackAnchor.x - e.x;
			}

			// dont allow track rect to go off left of window
			if (newtrect.x < 0)
			{
				newtrect.x = 0;
				newtrect.width = itsTrackAnchor.x;
			}

			// Don't allow track rect to go off right of window
			if (newtrect.x + newtrect.width > client.width)
			{
				// The -1 keeps the outline's right line, which drawRectangle places at x + width,
				// inside the canvas.
				newtrect.width = client.width - newtrect.x - 1;
			}

			if (itsTrackAnchor.y < e.y)
			{
				// Tracking start point above e
				newtrect.y = itsTrackAnchor.y;
				newtrect.height = e.y - itsTrackAnchor.y;
			}
			else
			{
				newtrect.y = e.y;
				newtrect.height = itsTrackAnchor.y - e.y;
			}

			// if user is above top of current viewing area, scroll
			// list up
			if (e.y < origin.y && origin.y > 0)
			{
				// Autoscrolls one picture height per move without going above 0. Example: origin
				// 30 and 48 px pictures scroll by 30 to 0. The rectangle is extended upward by the
				// same amount.
				int scrollDist = this.itsCurPictHeight;
				if (origin.y - scrollDist < 0)
				{
					scrollDist = origin.y;
				}
				origin.y = origin.y - (scrollDist);
				scParent.setOrigin(origin);

				newtrect.y -= (scrollDist);
				newtrect.height += scrollDist;
			}

			// if user is below bottom of current viewing area, scroll
			// list down
			else if (e.y > origin.y + clientParent.height)
			{
				// Scrolls down one picture height per move and extends the rectangle to match.
				origin.y += this.itsCurPictHeight;
				scParent.setOrigin(origin);

				newtrect.height += this.itsCurPictHeight;
			}

			if (newtrect.y + newtrect.height > client.height)
			{
				newtrect.height = client.height - newtrect.y - 1;
			}

			if (newtrect.y < 0)
			{
				newtrect.y = 0;
				newtrect.height = itsTrackAnchor.y;
			}

			//Draw only if necessary
			if (!newtrect.equals(itsTrackRect))
			{
				// Erase the original rect and replace
				// it with the new one
				eraseTrack(newtrect);

				//Upate old tracking rectangle with this one
				itsTrackRect.x = newtrect.x;
				itsTrackRect.y = newtrect.y;
				itsTrackRect.width = newtrect.width;
				itsTrackRect.height = newtrect.height;

				// Set the selection to the objects that intersect
				// the tracking rectangle

				ArrayList<Integer> list = new ArrayList<Integer>();

				// The selection is recomputed from every visible item whose rectangle meets the
				// tracking rectangle. These are hidden indices.
				for (int i = 0; i < itsItems.size(); i++)
				{
					if (itsItems.get(i).isVisible() && this.getItemRect(i, false).intersects(itsTrackRect))
					{
						list.add(new Integer(i));
					}
				}

				int[] indexes = null;

				if (list.size() > 0)
				{
					indexes = new int[list.size()];

					for (int i = 0; i < list.size(); i++)
					{
						indexes[i] = list.get(i).intValue();
					}
				}

				this.setSelection(indexes);

				// Paint synchronously so item tracks mouse
				this.update();
				// The outline is drawn straight onto a GC and not in paintControl, so any repaint
				// of its pixels erases it. eraseTrack relies on this.
				GC gc = new GC(this);
				gc.drawRectangle(newtrect.x, newtrect.y, newtrect.width, newtrect.height);
				gc.dispose();
			}

		}

	}

	/**
	 * Get the Bold Font to be used to represent bold labels. Bold Font is cached.

	 * @return Font to be used for bold labels.
	 */
	private Font getBoldFont()
	{
		if (itsBoldFont == null)
		{
			final GC gc = new GC(this);
			// The variant is derived lazily from the font a new GC on this control starts with,
			// and cached. It stays null when that font has no data. It is disposed in setFont and
			// widgetDisposed.
			if (gc.getFont() != null)
			{
				FontData[] fontData = gc.getFont().getFontData();

				if (fontData != null)
				{
					for (int i = 0; i < fontData.length; i++)
					{
						fontData[i].setStyle(fontData[i].getStyle() | SWT.BOLD);
					}
					itsBoldFont = new Font(null, fontData);
				}
			}
			gc.dispose();
		}

		return itsBoldFont;
	}

	/**
	 * Get the Italic Font to be used to represent italic labels. Italic Font is cached.

	 * @return Font to be used for italic labels.
	 */
	private Font getItalicFont()
	{
		if (itsItalicFont == null)
		{
			final GC gc = new GC(this);
			if (gc.getFont() != null)
			{
				FontData[] fontData = gc.getFont().getFontData();

				if (fontData != null)
				{
					for (int i = 0; i < fontData.length; i++)
					{
						fontData[i].setStyle(fontData[i].getStyle() | SWT.ITALIC);
					}
					itsItalicFont = new Font(null, fontData);
				}
			}
			gc.dispose();
		}

		return itsItalicFont;
	}

	/**
	 * Set the MatrixListCanvas font and flush the cached bold and italic fonts.
	 * 
	 * @param i
	 *            The font
	 */
	@Override
	public void setFont(final Font i)
	{
		// The cached variants are flushed after the new font is set, so the next request derives
		// them from it. getFont does not return this font but ImHub's text font.
		super.setFont(i);

		// Flush bold and italic fonts so that they will
		// be regenerated using the new font
		if (itsBoldFont != null)
		{
			itsBoldFont.dispose();
			itsBoldFont = null;
		}
		if (itsItalicFont != null)
		{
			itsItalicFont.dispose();
			itsItalicFont = null;
		}
	}

	/**
	 * Get the font being used for text painting.
	 */
	public Font getFont()
	{
		return ImHub.getDefault().getTextFont();
	}

	/**
	 * Get the callback for this instance.
	 * 
	 * @return The callback for this instance.
	 */
	public IMatrixListListener getListener()
	{
		return itsListener;
	}

	/**
	 * Set the callback for this instance.
	 * 
	 * @param listener
	 *            The callback for this instance.
	 */
	public void setListener(IMatrixListListener listener)
	{
		itsListener = listener;
	}

}
