/*
 * Wraps a JFace TableViewer around an SWT Table and adds several features to it: per-cell images
 * read from item data under the key "image" plus the column index, rubber-band drag selection, a
 * TableCursor for cell-by-cell keyboard navigation, keyboard column resizing, and extensions that
 * contribute columns, label providers and cell listeners. createControl must run first, because it
 * builds the viewer, registers every listener and then creates any extensions added before it.
 * Clicks on the table, and Enter, space or a mouse press on the cursor, are turned into an Event
 * and sent to the TableCellSelectionListeners registered for that column. The KeyDown and KeyUp
 * listeners share the resizing, selectedColumn and lastEventPoint fields to run one resize
 * session. When the table is disposed, dispose() runs, which removes the rubber-band listener and
 * disposes the extensions' label providers.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This is a TableViewer wrapper enhanced to support cell editors and other widgets from any
 * plug-in.
 *
 */
public class ModifiedDynamicTable {
	
	/**
	 * Data key under which addColumn and createExtension store a column's id with setData, when an
	 * id is given.
	 */
	public static final String ID_DATA = "id";
	/**
	 * Created only by createControl; nearly every method dereferences it, so they must not be
	 * called before createControl (addExtension is the one that checks for null).
	 */
	private TableViewer stableViewer;
	/**
	 * Extensions in the order they were added; getColumn and getColumnIndex rely on this order to
	 * work out where each extension's columns start.
	 */
	private ArrayList extensions;
	/**
	 * Every registered cell listener, unfiltered; getCellListeners picks out the ones whose column
	 * index matches a clicked column.
	 */
	private ArrayList cellListeners;
	/**
	 * Highlights a single cell; it is hidden until the user enters cell mode with Left or Right,
	 * and it is hidden again when navigation runs past the first or last column.
	 */
	private TableCursor cursor;
	/**
	 * Kept in a field so setEnablePaintListeners can detach and reattach the same instance when
	 * the table is disabled and enabled.
	 */
	private Listener paintListener = null;
	/**
	 * Kept in a field so dispose can remove it from the table and its parent.
	 */
	private Listener selectionPaintListener = null;


	/**
	 * Column that keyboard resizing acts on; it starts at 0, ALT+Left and ALT+Right move it, and
	 * it is never reset, so a new resize session starts on the column used last.
	 */
	private int selectedColumn = 0;
	/**
	 * Display coordinates computed by postEventAtColumn; originalStartX..originalEndY are the
	 * marker positions computed by drawColumnLine.
	 */
	private int originalX = 0;
	private int originalStartX=0;
	private int originalStartY=0;
	private int originalEndX=0;
	private int originalEndY=0;
	private int originalY = 0;

	/**
	 * Width in pixels of the column markers, and the distance they sit to the left of each column
	 * edge.
	 */
	final static int MOVEOFFSET = 3;
	/**
	 * Point the pointer is sent back to when ALT is released; postEventAtColumn sets it to the
	 * column middle, one header height lower.
	 */
	private final Point lastEventPoint = new Point(0, 0);

	/**
	 * True from the first ALT KeyDown until an Up or Down KeyUp; while it is true, Left and Right
	 * change column widths instead of entering cell mode.
	 */
	private boolean resizing = false;
	/**
	 * Cursor column seen at the previous key release; it is set to -1 whenever cell mode is
	 * entered, so the first arrow press after entering never hides the cursor.
	 */
	private int preCursor = -1;


	/**
	 * Builds the viewer and wires everything in a fixed order: content and label providers, table
	 * mouse and paint listeners, rubber band, cursor and its listeners, focus and dispose
	 * handling, keyboard resizing, and finally any pending extensions, whose columns are appended
	 * after the columns that exist at that point.
	 */
	public void createControl(Composite parent, int style) {
		// create the underlying table
		stableViewer = new TableViewer(parent, style);
		
		stableViewer.setContentProvider( new IStructuredContentProvider()
        {
            public void dispose()
            {
            }

            /**
             * Return the ArrayList as an array of Objects.
             */
            public Object[] getElements( Object inputElement )
            {
                // Only an ArrayList input yields rows, converted to an array; any other input type
                // returns null.
                if ( inputElement instanceof ArrayList )
                {
                    return( ( ArrayList ) inputElement ).toArray();
                }
                
                return null;
            }

            public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
            {
            }
        } );

		// set the default label provider
		stableViewer.setLabelProvider(new ModifiedDynamicTableProvider(this));

		// add a mouse listener for cell selections
		stableViewer.getTable().addMouseListener(new MouseAdapter() {
			// Searches the first selected row for the column whose cell bounds contain the click.
			// It builds an Event with the mouse button, the column index in detail, the cell's
			// top-left corner in display coordinates and the row element in data, then passes it
			// to that column's listeners. For example, a click inside column 2's bounds gives
			// e.detail = 2.
			public void mouseUp(MouseEvent event) {
				//When a mouse click event occurs, hide the cell selection you had
				//previouly - as clicking a table item will deselect it, and when you
				//click anywhere on the table, the last column cell will be "stuck"
				cursor.setVisible(false);
				
				Table stable = stableViewer.getTable();

				// Only the first selected row is examined, even when several rows are selected.
				if (stable.getSelection() != null  && stable.getSelection().length > 0) {
					TableItem item = stable.getSelection()[0];	// TODO support selection of multiple items
					if (item != null) {
						for (int i = 0; i < stable.getColumnCount(); i++) {
							if (item.getBounds(i).contains(event.x, event.y)) {
								Point pt = stable.toDisplay(item.getBounds(i).x, item.getBounds(i).y);

								// process listeners
								TableCellSelectionListener[] listeners = getCellListeners(i);
								// If the hit column has no listeners, the loop just moves on and
								// no event is fired; it returns after the first column whose
								// listeners were notified.
								if (listeners != null) {
									Event e = new Event();
									e.button = event.button;
									e.item = item;
									e.widget = stable;
									e.detail = i;
									e.x = pt.x;
									e.y = pt.y;
									e.height = item.getBounds(i).height;
									Object data = item.getData();
									e.data = data;

									// give the listeners the actual row data
									for (int l = 0; l < listeners.length; l++) {
										listeners[l].handleEvent(e);
									}
									return;
								}
							}
						}
					}
				}
			}
		});

		// add a listener to draw images in table items
		paintListener = new Listener() {
			// Draws the optional image stored on each item under the key "image" plus the column
			// index; MeasureItem makes room for it, PaintItem draws it, and on Windows EraseItem
			// paints the focused selection.
			public void handleEvent(Event event) {
				switch (event.type) {
				// Widens the cell by the image width and makes the row at least 2 pixels taller
				// than the image; for example, a 20-pixel image with an 18-pixel default row gives
				// a height of max(18, 22) = 22.
				case SWT.MeasureItem: {
					TableItem item = (TableItem)event.item;
					int index = event.index;
					Image im = (Image)item.getData("image"+index);

					if (im != null) {
						Rectangle rect = im.getBounds();
						event.width += rect.width;
						event.height = Math.max(event.height, rect.height + 2);
					}
					break;
				}
				// The image is centred vertically. In a left-aligned column it is drawn at the
				// cell's x; in any other alignment it is centred on the column width, so a
				// 16-pixel image in a 100-pixel column gets xoffset (100 - 16) / 2 = 42.
				case SWT.PaintItem: {
					int x = event.x;
					TableItem item = (TableItem)event.item;
					int index = event.index;
					Image im = (Image)item.getData("image"+index);

					TableColumn col = stableViewer.getTable().getColumn(index);
					if (im != null) {
						Rectangle rect = im.getBounds();
						int offset = Math.max(0, (event.height - rect.height)/2);
						int xoffset = 0;
						if (col.getAlignment() == SWT.LEFT) {
							xoffset = 0;
						} else {
							xoffset = Math.max(0, (col.getWidth() - rect.width)/2);
						}
						event.gc.drawImage(im, x + xoffset, event.y + offset);
					}
					break;
				}
				// Acts only for selected rows while the table has focus; unfocused or unselected
				// rows keep the default erase.
				case SWT.EraseItem: {
					// paint the selection background of focused selected rows
					if ((event.detail & SWT.SELECTED) != 0 && stableViewer.getTable().isFocusControl()) {
						GC gc = event.gc;
						Rectangle area = stableViewer.getTable().getClientArea();
						int columnCount = stableViewer.getTable().getColumnCount();

						// for the last column, extend the clipping to the right edge of the table
						if (event.index == columnCount -1 || columnCount == 0) {
							int width = area.x + area.width - event.x;
							if (width > 0) {
								// The Region is disposed as soon as it has been applied, because
								// it holds an operating-system resource.
								Region region = new Region();
								gc.getClipping(region);
								region.add(event.x, event.y, width, event.height);
								gc.setClipping(region);
								region.dispose();
							}
						}
						Rectangle rect  = event.getBounds();

						// set the colors
						Color fore = gc.getForeground();
						Color back = gc.getBackground();

						if (stableViewer.getTable().isFocusControl()) {
							// system selected item
							gc.setForeground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
							gc.setBackground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
						}

						// draw selection & reset colours
						gc.fillRectangle(0, rect.y, area.width, rect.height);
						gc.setForeground(fore);
						gc.setBackground(back);
					}
					break;
				}


				}
			}
		};

		// MeasureItem and PaintItem are registered on every platform; EraseItem is added only when
		// OSUtils reports Win32.
		stableViewer.getTable().addListener(SWT.MeasureItem, paintListener);
		stableViewer.getTable().addListener(SWT.PaintItem, paintListener);
		// the erase listener is only needed on windows
		if(OSUtils.isWin32())
		stableViewer.getTable().addListener(SWT.EraseItem, paintListener);

		// add a tool tip when hovering over a column
		stableViewer.getTable().addMouseTrackListener(new MouseTrackAdapter() {
			// Sets the table's tooltip from the label provider's text for the column under the
			// pointer; this happens only when the label provider is a
			// ModifiedDynamicTableProvider, and otherwise the previous tooltip stays.
			public void mouseHover(MouseEvent event) {
				TableItem item = stableViewer.getTable().getItem(new Point(event.x, event.y));
				if (item != null) {
					for (int i = 0; i < stableViewer.getTable().getColumnCount(); i++) {
						if (item.getBounds(i).contains(event.x, event.y)) {
							IBaseLabelProvider provider = getTableViewer().getLabelProvider();
							if (provider instanceof ModifiedDynamicTableProvider) {
								ModifiedDynamicTableProvider labelProv = (ModifiedDynamicTableProvider)provider;
								stableViewer.getTable().setToolTipText(labelProv.getColumnToolTipText(item.getData(), i));
								return;
							}
						}
					}
				}
			}
		});

		//Add "rubber band" selection support.
		//This is not supported natively by the SWT Table widget.
		selectionPaintListener = new Listener() {
			// Drag state shared by all event types: whether a drag is active, which button started
			// it, the rectangle in table coordinates, and the selection as it was at mouse down.
			private boolean mouseDown = false;
			private int mouseButtonDown = 0;
			private org.eclipse.swt.graphics.Rectangle mouseSelectionRect;
			private TableItem[] currSelectionItems;
			
			public void handleEvent(Event evt) {
				switch (evt.type) {
					// Ends the drag and redraws so the rectangle outline is erased; this case also
					// receives MouseUp events from the parent composite.
					case SWT.MouseUp: {
						// clear the selection rectangle
						mouseSelectionRect = null;
						mouseDown = false;
						currSelectionItems = null;
						stableViewer.getTable().redraw();
						break;
					}
					// The rectangle starts as a 1x1 box at the press point, and the current
					// selection is saved so it can be restored or combined with during the drag.
					case SWT.MouseDown: {
						// create selection rectangle
						mouseSelectionRect = new org.eclipse.swt.graphics.Rectangle(evt.x, evt.y, 1, 1);
						mouseDown = true;
						mouseButtonDown = evt.button;
						currSelectionItems = stableViewer.getTable().getSelection();
						break;
					}
					case SWT.MouseMove: {
						// Only a drag with the left button (button 1) changes the selection; any
						// other button is ignored.
						if (!mouseDown || mouseButtonDown != 1) {
							return;
						}
						
						// keep the rectangle within bounds
						int heightOffset = 20;
						if (evt.x > 0 && evt.x < stableViewer.getTable().getClientArea().width) 
							mouseSelectionRect.width = evt.x - mouseSelectionRect.x;
						if (evt.y > heightOffset && evt.y < stableViewer.getTable().getClientArea().height)
							mouseSelectionRect.height = evt.y - mouseSelectionRect.y;
						
						//do hit-test to determine which TableItems are there in the selected box.
						ArrayList testResults = hitTest(mouseSelectionRect);
						//we will add the corresponding row data for our final selection
						ArrayList newSelections = new ArrayList();
						// When the rectangle covers no rows, the selection reverts to the rows
						// that were selected at mouse down.
						if (testResults.size() <= 0) {
							//no rows are being 'rubberbanded' - simply keep the current selected items
							List currSels = Arrays.asList(currSelectionItems);								
							Iterator iter = currSels.iterator();
							while (iter.hasNext()) {
								TableItem it = (TableItem)iter.next();
								newSelections.add(it.getData());
							}
							StructuredSelection sels = new StructuredSelection(newSelections);
						    stableViewer.setSelection(sels, true);
						} else {						    
							//If the control key is pressed, combine the hit-test results with the
							//already selected items - to emulate the native non-rubberbanding
							//selection functionality
							boolean ctrl = (evt.stateMask & SWT.CTRL) > 0;
							// With Ctrl held, the result is the symmetric difference: for example,
							// a saved selection {A, B} with hits {B, C} gives the union {A, B, C},
							// and removing B, which is in both, leaves {A, C}.
							if (ctrl) {
								
								//Take the union of both sets, then remove the items that were
								//already selected and are also hit.
								List currSels = Arrays.asList(currSelectionItems);
								// Building the result through a HashSet means the order of the
								// resulting selection is not defined.
								HashSet tmpSelections = new HashSet();
								tmpSelections.addAll(testResults);
								tmpSelections.addAll(currSels);								
								Iterator iter = testResults.iterator();
								while (iter.hasNext()) {
									TableItem sel = (TableItem)iter.next();
									if (currSels.contains(sel)) 
										tmpSelections.remove(sel);
								}
								Iterator iter1 = tmpSelections.iterator();
								while (iter1.hasNext()) {
									TableItem it = (TableItem)iter1.next();
									newSelections.add(it.getData());
								}
							} else {
								Iterator iter = testResults.iterator();
								while (iter.hasNext()) {
									TableItem it = (TableItem)iter.next();
									newSelections.add(it.getData());
								}
							}
							
							StructuredSelection sels = new StructuredSelection(newSelections);
						    stableViewer.setSelection(sels, true);
						}
						
					    // The redraw triggers the Paint case, which draws the rectangle at its new
					    // size.
					    stableViewer.getTable().redraw();
						break;
					}
					// Leaving the table cancels the drag the same way a mouse release does.
					case SWT.MouseExit: {
						mouseSelectionRect = null;
						mouseDown = false;
						currSelectionItems = null;
						stableViewer.getTable().redraw();
						break;
					}
					// Draws the rectangle outline in black, but only while a drag is in progress.
					case SWT.Paint: {
						if (!mouseDown || mouseSelectionRect == null) {
							return;
						}
						Table sTable = stableViewer.getTable();
						evt.gc.setForeground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_BLACK));
						evt.gc.drawRectangle(mouseSelectionRect);
						break;
					}
				}
			}			
		};
		// MouseUp is also registered on the parent composite, so a release delivered there clears
		// the drag state as well.
		stableViewer.getTable().addListener(SWT.MouseDown, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.MouseUp, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.MouseMove, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.Paint, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.MouseDown, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.MouseExit, selectionPaintListener);
		stableViewer.getTable().getParent().addListener(SWT.MouseUp, selectionPaintListener);

		// add the table cursor which will be shown when a cell is clicked
		cursor = new TableCursor(stableViewer.getTable(), SWT.NONE);
		cursor.setBackground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		cursor.setForeground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		// for images
		cursor.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// The cursor draws the cell's image centred both horizontally and vertically,
				// whatever the column's alignment.
				Image im = (Image)cursor.getRow().getData("image"+cursor.getColumn());
				if (im != null) {
					Rectangle rect = im.getBounds();
					int offset = Math.max(0, (event.height - rect.height)/2);
					int xoffset = Math.max(0, (event.width - rect.width)/2);
					event.gc.drawImage(im, event.x + xoffset, event.y + offset);
				}

			}
		});

		// Moving the cursor selects the row's element in the viewer; default selection (such as
		// Enter) notifies the cell listeners.
		cursor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection sel = new StructuredSelection(cursor.getRow().getData());
				stableViewer.setSelection(sel,true);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleCellSelection(e);
			}
		});

		cursor.addMouseListener(new MouseAdapter() {
			// Passes the viewer's current selection to handleDoubleClick, which does nothing in
			// this class.
			public void mouseDoubleClick(MouseEvent event) {
				IStructuredSelection sel = (IStructuredSelection)stableViewer.getSelection();
				handleDoubleClick(sel);
			}
			// A mouse press on the cursor notifies the listeners of the cursor's column.
			public void mouseDown(MouseEvent event) {
				handleCellSelection(event);
			}
		});

		cursor.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent event) {
			}

			// Space notifies the cell listeners for the cursor cell; other keys only go through
			// the edge check below.
			public void keyReleased(KeyEvent e) {				
					if(e.character == ' '){
						handleCellSelection(e);
						return;
					}

				//When the cursor stays on the first or last column and left or right is pressed
				//again, the end of the columns has been reached and the cursor is hidden.
				if(preCursor == cursor.getColumn()){
					if(cursor.getColumn() == 0 && e.keyCode == SWT.ARROW_LEFT){
						cursor.setVisible(false);
					}else if(cursor.getColumn() == stableViewer.getTable().getColumnCount()-1 && e.keyCode == SWT.ARROW_RIGHT){
						cursor.setVisible(false);
					}
				}
				preCursor = cursor.getColumn();
			}

		});

		// add a tool tip when hovering over a column
		cursor.addMouseTrackListener(new MouseTrackAdapter() {
			// Same tooltip lookup as the table's, but it uses the cursor's row because the cursor
			// covers the table under the pointer.
			public void mouseHover(MouseEvent event) {
				TableItem item = cursor.getRow();
				if (item != null) {
					for (int i = 0; i < stableViewer.getTable().getColumnCount(); i++) {
						if (item.getBounds(i).contains(event.x, event.y)) {
							IBaseLabelProvider provider = getTableViewer().getLabelProvider();
							if (provider instanceof ModifiedDynamicTableProvider) {
								ModifiedDynamicTableProvider labelProv = (ModifiedDynamicTableProvider)provider;
								stableViewer.getTable().setToolTipText(labelProv.getColumnToolTipText(item.getData(), i));
								return;
							}
						}
					}
				}
			}
		});


		// the cursor stays hidden until a cell is navigated to
		cursor.setVisible(false);
		stableViewer.getTable().addFocusListener(new FocusListener(){

			// When focus arrives with nothing selected, the first row's element is selected; an
			// existing selection is left as it is.
			public void focusGained(FocusEvent event) {
				if (stableViewer.getTable().getSelectionCount() > 0) {
					// Select the existing item
					if (stableViewer.getTable().getSelectionCount() == 1) {
						@SuppressWarnings("unused")
						TableItem item = stableViewer.getTable().getSelection()[0];
					}

				}	else if (stableViewer.getTable().getItemCount() > 0) {
					// Select the data object of the first item
					StructuredSelection sel = new StructuredSelection(stableViewer.getTable().getItem(0).getData());
					stableViewer.setSelection(sel);

				}
			}

			// Redraws so the focus-only selection painting from EraseItem is removed.
			public void focusLost(FocusEvent event) {
				stableViewer.getTable().redraw();
			}
		});

		// Ties cleanup to the table's lifetime, so dispose runs once the table is disposed.
		stableViewer.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});

//      Handling resize on key events:
//		Pressing ALT starts resizing the selected column. While resizing, the left and
//		right arrow keys shrink or grow the column in 3 pixel increments, and ALT together
//		with an arrow key moves to the neighbouring column. Up or down ends the resizing.
        stableViewer.getTable().addListener(SWT.KeyUp, new Listener() {
        	// Releasing ALT only removes the visual cue: in high contrast a redraw erases the
        	// markers, otherwise a MouseMove is posted to lastEventPoint. It does not clear
        	// resizing; only an Up or Down release does that, and until then Left and Right do not
        	// enter cell mode.
        	public void handleEvent(Event e) {
        		if (e.keyCode == SWT.ALT) {
        			if(SwtUtils.usingHighContrast()) {
        				stableViewer.getTable().redraw();
        			} else {
        				// move the mouse back to the last posted position
        				Event event = new Event();
        				event.type = SWT.MouseMove;
        				event.x = lastEventPoint.x;
        				event.y = lastEventPoint.y;
        				Display.getCurrent().post(event);        				
        			}
	        	}	else if (!resizing) {
	        		// Right enters cell mode at the first column of the first selected row, and
	        		// Left enters it at the last column.
	        		if (e.keyCode==SWT.ARROW_RIGHT && stableViewer.getTable().getSelectionCount() > 0) {
	        			TableItem item = stableViewer.getTable().getSelection()[0];
	        			cursor.setSelection(item,0);
	        			cursor.setVisible(true);
	        			cursor.setFocus();
	        			//Reset the precursor column position.
	        			preCursor = -1;

	        		} else if (e.keyCode==SWT.ARROW_LEFT && stableViewer.getTable().getSelectionCount() > 0) {
	        			TableItem item = stableViewer.getTable().getSelection()[0];
	        			cursor.setSelection(item, stableViewer.getTable().getColumnCount()-1);
	        			cursor.setVisible(true);
	        			cursor.setFocus();
	        			//Reset the precursor column position.
	        			preCursor = -1;	        			
	        		}
	        	}  else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
        			resizing = false;
        		}
        	}
        });

        // Resizes the selected column 3 pixels per key press while a resize session is active.
        stableViewer.getTable().addListener(SWT.KeyDown, new Listener() {
        	public void handleEvent(Event e) {
        		//Resize column in 3 pixel increments
        		int scrollbarOffset = 0;
        		if (stableViewer.getTable().getHorizontalBar().getVisible()) {
        			scrollbarOffset = stableViewer.getTable().getHorizontalBar().getSelection();
		        }
        		int columnCount = stableViewer.getTable().getColumnCount();

        		// The first ALT press starts a session and marks the selected column, with drawn
        		// markers in high contrast or by moving the pointer to the column middle
        		// otherwise; repeated ALT presses while resizing do nothing here.
        		if(e.keyCode == SWT.ALT && !resizing) {
        			//Begin resize operation
        			resizing = true;
        			if(SwtUtils.usingHighContrast()) {
        				drawColumnLine(selectedColumn);
        			} else {
        				postEventAtColumn(selectedColumn);
        			}
        		}

	        	if (resizing) {
		        	if (e.keyCode == SWT.ARROW_LEFT) {
		        		// ALT+Left moves to the previous column, but stops at column 0.
		        		if (((e.stateMask & SWT.ALT) != 0) && selectedColumn > 0) {
		        			// Moving focus to a column to the left
		        			selectedColumn--;

		        			if(SwtUtils.usingHighContrast()) {
		        				stableViewer.getTable().redraw(); //erase with paint
		        				// The markers are drawn through asyncExec, after the current
		        				// event; drawing them immediately could leave them under the
		        				// repaint requested by redraw.
		        				Display.getCurrent().asyncExec( new Runnable(){
									public void run() {
					        			drawColumnLine(selectedColumn);
								}});
		        			} else {
		        				postEventAtColumn(selectedColumn);					
		        			}
		        		} else {
			        		// reduce the width of the column
		        			if(selectedColumn == 0 && stableViewer.getTable().getHorizontalBar().isVisible() && scrollbarOffset == 0 ||
		        					selectedColumn == columnCount - 1 && stableViewer.getTable().getHorizontalBar().isVisible()){
		        				e.doit = false;
		        			}

		        			stableViewer.getTable().getColumn(selectedColumn).setWidth(stableViewer.getTable().getColumn(selectedColumn).getWidth()-3);
		        		}
		        	}

		        	if (e.keyCode == SWT.ARROW_RIGHT) {
		        		// ALT+Right moves to the next column, but stops at the last column.
		        		if (((e.stateMask & SWT.ALT) != 0) && selectedColumn < columnCount -1) {
		        			// Moving focus to a column to the right
		        			selectedColumn++;

		        			if(SwtUtils.usingHighContrast()) {
		        				stableViewer.getTable().redraw(); //redraw with paint path
		        				Display.getCurrent().asyncExec( new Runnable(){
									public void run() {
					        			drawColumnLine(selectedColumn);
								}});
		        			}else {
		        				postEventAtColumn(selectedColumn);
		        			}
		        		} else {
			        		// increase the width of the column
		        			if(selectedColumn == 0 && stableViewer.getTable().getHorizontalBar().isVisible()){
		        				e.doit = false;
		        			}

		        			stableViewer.getTable().getColumn(selectedColumn).setWidth(stableViewer.getTable().getColumn(selectedColumn).getWidth()+3);
		        		}
		        	}
	        	}
        	}
        });

        // add extensions (cell editors) if they exist
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                ModifiedDynamicTableExtension ext = (ModifiedDynamicTableExtension)extensions.get(i);
                createExtension(ext);
            }
        }
	}

	/**
	 * Returns the visible rows whose full-row bounds intersect the rectangle. A negative extent is
	 * normalised first, so x = 100 with width -40 becomes x = 60 with width 40. The scan starts at
	 * the top visible index, and rows below the view are excluded by the client-area test.
	 */
	protected ArrayList hitTest(Rectangle mouseSelectionRect) {
		//we need a copy or the rectangle will	be manipulated!
		Rectangle absSelectionRect = new Rectangle(mouseSelectionRect.x, mouseSelectionRect.y, mouseSelectionRect.width, mouseSelectionRect.height);
		ArrayList ret = new ArrayList();
		
		if (absSelectionRect.width < 0) {
			absSelectionRect.x += absSelectionRect.width;
			absSelectionRect.width = Math.abs(absSelectionRect.width);
		}
		if (absSelectionRect.height < 0) {
			absSelectionRect.y += absSelectionRect.height;
			absSelectionRect.height = Math.abs(absSelectionRect.height);
		}

		Rectangle clientArea = stableViewer.getTable().getClientArea();
		int topIndex = stableViewer.getTable().getTopIndex();
		int totalLines = stableViewer.getTable().getItemCount();
		TableItem[] items = stableViewer.getTable().getItems();
		int columns = stableViewer.getTable().getColumnCount();
		for(int i=topIndex; i<totalLines; i++) {
			Rectangle itemRect = items[i].getBounds(0);
			
			//union the bounds of all columns to get the bounds of the whole row
			for(int j=1;j<columns; j++) {
				Rectangle itemColRect = items[i].getBounds(j);
				itemRect = itemRect.union(itemColRect);					
			}
			if (itemRect.intersects(clientArea)) {
				//the row is visible, check whether it is in the rubberbanding rectangle
				boolean intersection = itemRect.intersects(absSelectionRect);
				if (intersection) {
					ret.add(items[i]);						
				}
			}
		}
		return ret;
	}

	/**
	 * Draws two narrow rectangles directly on the table with a temporary GC, outside the paint
	 * cycle, so any later redraw erases them. Both markers are as tall as the whole table, and the
	 * column's left edge is found by summing the widths of the columns before it, minus the
	 * horizontal scroll.
	 */
	public void drawColumnLine(int currentColumn) {
		int tableBorderWidth = stableViewer.getTable().getBorderWidth();

		// if scrollbar visible, then we are offseting by how much the bar is scrolled
		int scrollbarOffset = 0;
		if(stableViewer.getTable().getHorizontalBar().getVisible()){
			scrollbarOffset = stableViewer.getTable().getHorizontalBar().getSelection();
		}
		int columnOffset = 0;

		// this position should be relative to the beginning of the current column.
		if(currentColumn > 0){
			for(int i=0; i<currentColumn; i++){
				columnOffset = columnOffset + stableViewer.getTable().getColumn(i).getWidth();
			}
		}
		int currentColumnWidth = stableViewer.getTable().getColumn(currentColumn).getWidth();

		// Places 3-pixel-wide markers just left of the column's start and end. For example, border
		// 2, preceding columns 200, no scroll: the start is 2+200-0-3=199, and
		// with width 100 the end is 299.
		originalStartX = tableBorderWidth+columnOffset-scrollbarOffset-MOVEOFFSET;
		originalStartY = tableBorderWidth;

		originalEndX = tableBorderWidth+columnOffset+currentColumnWidth-scrollbarOffset-MOVEOFFSET;
		originalEndY = tableBorderWidth;

		// The GC is disposed right after drawing to release its graphics resource.
		GC gc = new GC(stableViewer.getTable(),0);
		gc.drawRectangle(originalStartX, originalStartY, MOVEOFFSET, stableViewer.getTable().getBounds().height);
		gc.drawRectangle(originalEndX, originalEndY, MOVEOFFSET, stableViewer.getTable().getBounds().height);
		gc.dispose();

	}

	/**
	 * Climbs the parent chain and adds each parent's location to incPoint until the parent is a
	 * Shell; incPoint is changed in place and returned. For example, a table at (5, 10) inside a
	 * composite at (20, 30) that sits directly in the shell gives (25, 40).
	 */
	public org.eclipse.swt.graphics.Point getAbsolutePoint(Control control, org.eclipse.swt.graphics.Point incPoint){

		if(!(control.getParent() instanceof Shell)){
			incPoint.x +=control.getParent().getLocation().x;
			incPoint.y +=control.getParent().getLocation().y;
			return getAbsolutePoint(control.getParent(), incPoint);
		}else{
			return incPoint;
		}
	}


	/**
	 * Moves the real mouse pointer to the middle of the given column by posting a synthetic
	 * MouseMove in display coordinates. It also stores the pointer position that a later ALT
	 * release returns to.
	 */
	public void postEventAtColumn(int currentColumn) {

		Shell shell = stableViewer.getTable().getParent().getShell();
		org.eclipse.swt.graphics.Point shellPoint = shell.getLocation();
		org.eclipse.swt.graphics.Point miniSize = shell.getMinimumSize();
		org.eclipse.swt.graphics.Point tablePoint = getAbsolutePoint(stableViewer.getTable(),stableViewer.getTable().getLocation());
		int shellBorderWidth = shell.getBorderWidth();
		int tableBorderWidth = stableViewer.getTable().getBorderWidth();

		int columnOffset = 0;

		int scrollbarOffset = 0;
		if(stableViewer.getTable().getHorizontalBar().getVisible()){
			scrollbarOffset = stableViewer.getTable().getHorizontalBar().getSelection();
		}

		if(currentColumn > 0){
			for(int i=0; i<currentColumn; i++){
				columnOffset = columnOffset + stableViewer.getTable().getColumn(i).getWidth();
			}
		}

		int currentColumnWidth = stableViewer.getTable().getColumn(currentColumn).getWidth();

		// the middle of the current column in display coordinates
		originalX = shellPoint.x+shellBorderWidth+tableBorderWidth+tablePoint.x +columnOffset+currentColumnWidth/2-scrollbarOffset;
		// The y coordinate adds the shell's minimum height as a vertical offset.
		originalY = shellPoint.y+shellBorderWidth+tableBorderWidth+miniSize.y + tablePoint.y;

		lastEventPoint.x = originalX;
		lastEventPoint.y = originalY + stableViewer.getTable().getHeaderHeight();

		Event event = new Event();
		event.type = SWT.MouseMove;
		event.x = originalX;
		event.y = originalY;
		Display.getCurrent().post(event);
	}

	/**
	 * Appends a column with the given text, alignment style and width; it returns null only if the
	 * viewer has no table.
	 */
	public TableColumn addColumn(String label, int index, int alignment, int width) {
		Table table = stableViewer.getTable();
		if (table != null) {
			TableColumn column = new TableColumn(table, alignment);
			column.setText(label);
			column.setWidth(width);
			return column;
		}
		return null;
	}

	/**
	 * Builds a column from a descriptor; label, image, tooltip and id are applied only when they
	 * are non-null, and the id is stored under ID_DATA.
	 */
	public TableColumn addColumn(DynamicTableColumn col) {
		Table table = stableViewer.getTable();
		if (table != null) {
			TableColumn column = new TableColumn(table, col.alignment);
			if (col.label != null) {
				column.setText(col.label);
			}
			if (col.image != null) {
				column.setImage(col.image);
			}
			if (col.tooltip != null) {
				column.setToolTipText(col.tooltip);
			}
			if (col.id != null) {
				column.setData(ID_DATA, col.id);
			}

			column.setWidth(col.width);
			return column;
		}
		return null;
	}

	/**
	 * Extensions are always recorded. If the viewer already exists the extension is created at
	 * once; otherwise createControl creates it later.
	 */
	public void addExtension(ModifiedDynamicTableExtension ext) {
		if (extensions == null) {
			extensions = new ArrayList(5);
		}
		extensions.add(ext);

		// if the ext is added after the viewer is created
		if (stableViewer != null) {
			// create the ext
			createExtension(ext);
		}
	}

	/**
	 * Adds the extension's columns and listeners to the live table; it is called only once the
	 * viewer exists.
	 */
	private void createExtension(ModifiedDynamicTableExtension ext) {
		// save number of columns
		int existingColumns = ((stableViewer != null) ? stableViewer.getTable().getColumnCount() : 0);

		// set the dynamic table in the label provider
		if (ext.getLabelProvider() != null) {
			ext.getLabelProvider().setTable(this, ext);
		}

		// add extra columns if provided
		if (ext.getExtraColumns() != null) {
			for (int i = 0; i < ext.getExtraColumns().length; i++) {
				TableColumn column = new TableColumn(stableViewer.getTable(), ext.getExtraColumns()[i].alignment);
				String id = ext.getExtraColumns()[i].id;
				if (id != null) {
					column.setData(ID_DATA, id);
				}
				String label = ext.getExtraColumns()[i].label;
				if (label != null) {
					column.setText(label);
				}
				Image im = ext.getExtraColumns()[i].image;
				if (im != null) {
					column.setImage(im);
				}
				column.setWidth(ext.getExtraColumns()[i].width);
				String tooltip = ext.getExtraColumns()[i].tooltip;
				if (tooltip != null) {
					column.setToolTipText(tooltip);
				}
			}
		}

		// add listeners if provided
		if (ext.getTableCellListeners() != null) {
			for (int i = 0; i < ext.getTableCellListeners().length; i++){
				TableCellSelectionListener listener = ext.getTableCellListeners()[i];

				// if the index has not been updated, offset it
				if (!listener.isReindexed()) {

					listener.setColumnIndex(existingColumns + listener.getColumnIndex());
					listener.setReindexed(true);
				}
				addTableCellListener(listener);
			}
		}
	}

	/**
	 * Duplicates are allowed; each copy is notified separately when its column is clicked.
	 */
	public void addTableCellListener(TableCellSelectionListener listener){
		if (cellListeners == null) {
			cellListeners = new ArrayList(5);
		}
		cellListeners.add(listener);
	}

	/**
	 * Removes one occurrence of the listener; calling it before any listener was added does
	 * nothing.
	 */
	public void removeTableCellListener(TableCellSelectionListener listener){
		if(cellListeners == null){
			return;
		}
		cellListeners.remove(listener);
	}


	/**
	 * Appends a single element to the viewer.
	 */
	public void add(Object object) {
		stableViewer.add(object);
	}


	/**
	 * Returns null, not an empty array, when no listener was ever registered.
	 */
	public TableCellSelectionListener[] getCellSelectionListeners(){
		if (cellListeners == null) {
			return null;
		} else {
			return (TableCellSelectionListener[])cellListeners.toArray(
					new TableCellSelectionListener[cellListeners.size()]
			);
		}
	}

	/**
	 * Sum of the current widths of all columns, or -1 when the viewer has no table.
	 */
	public int getWidth() {
		Table stable = stableViewer.getTable();
		if (stable != null) {
			int total = 0;
			for (int i = 0; i < stable.getColumnCount(); i++) {
				TableColumn col = stable.getColumn(i);
				total+=col.getWidth();
			}
			return total;
		}
		return -1;
	}

	public TableViewer getTableViewer() {
		return stableViewer;
	}

	public Table getTable() {
		return stableViewer.getTable();
	}

	/**
	 * Treats each extension's columns as a block that starts at the total getColumnCount of the
	 * extensions before it; columns added through addColumn are not counted. For example, with E1
	 * owning 2 columns and E2 owning 3, E2's relative index 1 gives column 3. It returns null when
	 * ext is not found or the index is past the table's last column.
	 */
	public TableColumn getColumn(ModifiedDynamicTableExtension ext, int relativeIndex) {
		ModifiedDynamicTableExtension [] extensions = getExtensions();

		int count = 0;
		for (int i = 0; i < extensions.length; i++) {
			ModifiedDynamicTableExtension extension = extensions[i];
			if (ext == extension) {
				int index = count + relativeIndex;
				if (index < getTable().getColumnCount()) {
					return getTable().getColumn(index);
				}
			}
			count += extension.getColumnCount();
		}
		return null;
	}

	/**
	 * Uses the same offset calculation as getColumn, but falls back to returning relativeIndex
	 * unchanged when no match is found.
	 */
	public int getColumnIndex(ModifiedDynamicTableExtension ext, int relativeIndex) {
		ModifiedDynamicTableExtension [] extensions = getExtensions();

		int count = 0;
		for (int i = 0; i < extensions.length; i++) {
			ModifiedDynamicTableExtension extension = extensions[i];
			if (ext == extension) {
				int index = count + relativeIndex;
				if (index < getTable().getColumnCount()) {
					return index;
				}
			}
			count += extension.getColumnCount();
		}
		return relativeIndex;
	}

	/**
	 * Returns the listeners whose column index equals columnIndex, or null rather than an empty
	 * array when none match.
	 */
	public TableCellSelectionListener [] getCellListeners(int columnIndex) {
		if (cellListeners != null) {
			ArrayList temp = new ArrayList(5);
			for(Iterator iter = cellListeners.iterator(); iter.hasNext(); ) {
				TableCellSelectionListener listener = (TableCellSelectionListener)iter.next();
				if (columnIndex == listener.getColumnIndex()) {
					temp.add(listener);
				}
			}
			if (temp.size() > 0) {
				TableCellSelectionListener[] listeners = (TableCellSelectionListener[])
					temp.toArray( new TableCellSelectionListener[temp.size()] );
				temp = null;
				return listeners;
			}
			temp = null;
		}
		return null;
	}

	/**
	 * Returns null when no extension was ever added, otherwise a new array in the order the
	 * extensions were added.
	 */
	public ModifiedDynamicTableExtension [] getExtensions() {
		if (extensions == null) {
			return null;
		} else {
			return (ModifiedDynamicTableExtension [])extensions.toArray(
					new ModifiedDynamicTableExtension [extensions.size()] );
		}
	}

	/**
	 * Removes the rubber-band listener from the table and its parent, then disposes every
	 * extension's label provider; the other listeners go away with the table itself.
	 */
	public void dispose() {
		stableViewer.getTable().removeListener(SWT.MouseDown, selectionPaintListener);
		stableViewer.getTable().removeListener(SWT.MouseUp, selectionPaintListener);
		stableViewer.getTable().removeListener(SWT.MouseMove, selectionPaintListener);
		stableViewer.getTable().removeListener(SWT.Paint, selectionPaintListener);
		stableViewer.getTable().removeListener(SWT.MouseDown, selectionPaintListener);
		stableViewer.getTable().removeListener(SWT.MouseExit, selectionPaintListener);
		stableViewer.getTable().getParent().removeListener(SWT.MouseUp, selectionPaintListener);
		
		// dispose of all the label providers which are also cell editors
		if (extensions != null) {
			for (int i = 0; i < extensions.size(); i++) {
				ModifiedDynamicTableExtension ext = (ModifiedDynamicTableExtension) extensions.get(i);
				if (ext.getLabelProvider() != null) {
					ext.getLabelProvider().dispose();
				}
			}
		}
	}

	/**
	 * Extension point that does nothing here; it receives the viewer selection when the cursor is
	 * double-clicked.
	 */
	protected void handleDoubleClick(IStructuredSelection sel) {
	}

	/**
	 * Uses the first selected row and the cursor's current column, not the event's position;
	 * unlike a table click, it leaves the button field of the Event unset. It expects at least one
	 * row to be selected.
	 */
	protected void handleCellSelection(TypedEvent event) {
		TableItem item = stableViewer.getTable().getSelection()[0];	// TODO support selection of multiple items
		int i = cursor.getColumn();
		Point pt = stableViewer.getTable().toDisplay(item.getBounds(i).x, item.getBounds(i).y);

		// process listeners
		TableCellSelectionListener[] listeners = getCellListeners(i);
		if (listeners != null) {
			Event e = new Event();
			e.item = item;
			e.widget = stableViewer.getTable();
			e.detail = i;
			e.x = pt.x;
			e.y = pt.y;
			e.height = item.getBounds(i).height;
			Object data = item.getData();
			e.data = data;

			// give the listeners the actual row data
			for (int l = 0; l < listeners.length; l++) {
				listeners[l].handleEvent(e);
			}
			return;
		}
	}

	/**
	 * Gives access to the cell cursor created by createControl.
	 */
	public TableCursor getTableCursor() {
		return cursor;
	}

	/**
	 * On disable, EraseItem is removed on every platform; SWT ignores the removal of a listener
	 * that was never added, so this is harmless off Windows.
	 */
	private void setEnablePaintListeners(boolean enable) {
		if (enable) {
			stableViewer.getTable().addListener(SWT.MeasureItem, paintListener);
			stableViewer.getTable().addListener(SWT.PaintItem, paintListener);
			// the erase listener is only needed on windows
			if(OSUtils.isWin32())
			stableViewer.getTable().addListener(SWT.EraseItem, paintListener);
		} else {
			stableViewer.getTable().removeListener(SWT.MeasureItem, paintListener);
			stableViewer.getTable().removeListener(SWT.PaintItem, paintListener);
			stableViewer.getTable().removeListener(SWT.EraseItem, paintListener);
		}
	}

	/**
	 * Table background saved when the table is disabled, and put back when it is enabled again.
	 */
	private Color previousColor = null;
	/**
	 * Disabling detaches image painting and greys the background. Enabling restores the background
	 * and the painting only if the table is currently disabled, so enabling an already enabled
	 * table changes nothing but the enabled flag.
	 */
	public void setEnabled(boolean enabled) {
		if (!enabled) {
			// clear the paint listener
			setEnablePaintListeners(false);
			// The background is saved only when disabling, and restored only when a disabled
			// table is enabled.
			previousColor = stableViewer.getTable().getBackground();
			stableViewer.getTable().setBackground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else if (!stableViewer.getTable().getEnabled()) {
			stableViewer.getTable().setBackground(previousColor);
			setEnablePaintListeners(true);
		}

		stableViewer.getTable().setEnabled(enabled);
	}

	/**
	 * Selects the element at the given row index; an index at or past the row count is ignored.
	 */
	public void select(int index) {
		if (stableViewer.getTable().getItemCount() > index) {
			TableItem item = stableViewer.getTable().getItem(index);

			StructuredSelection sel = new StructuredSelection(item.getData());
			stableViewer.setSelection(sel);
		}
	}
	
	/**
	 * Sorting is delegated to the viewer.
	 */
	public void setComparator(ViewerComparator comparator) {
		stableViewer.setComparator(comparator);
	}

}
