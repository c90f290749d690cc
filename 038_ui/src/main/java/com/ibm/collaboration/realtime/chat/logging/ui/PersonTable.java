/*
 * Shows chat histories (IChatPersonHistory) in a JFace TableViewer: one row per contact, plus rows
 * whose contact ID is "[multi-way]" or ChatHistoryViewer.AllChatsView. It also tracks which Person
 * is selected. setModel passes the array to the viewer as input and, when live names are on,
 * creates a SubscribeManager with this table. Persons registered through addPersonEventListener
 * send property events here; these are handed to the UI thread, which refreshes the table or
 * updates the matching row. Rows sort by the supplied comparator, or else special rows come first
 * and the rest follow by collated display name. When the table widget is disposed, its font, theme
 * colors and subscription manager are released.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

public class PersonTable implements PropertyChangeListener {

	/**
	 * Icon column width in pixels when live names and extended status are both on.
	 */
	private static final int FIRSTCOLUMNWIDTH = 35;
	
	private TableViewer tableViewer;
	/**
	 * Viewer input, also searched by getHistory; null until setModel and after dispose.
	 */
	IChatPersonHistory[] model;
	/**
	 * Exists only while a non-null model is set and live names are on; replaced on each setModel
	 * call.
	 */
	private SubscribeManager subscribeManager;
	/**
	 * May be null, in which case the sorter falls back to the private compare method.
	 */
	private final Comparator<Object> comparator;

	/**
	 * Person of the selected row; null for special rows, for non-history selections and for empty
	 * selections.
	 */
	private Person selection;

	/**
	 * These colors are created only under the OneUI theme and stay null otherwise. EraseItem
	 * painting and dispose use them only under that same theme check.
	 */
	private Color selected_and_fucos_to;
	private Color selected_and_fucos_from;
	private Color selected_not_fucos;
	private Color selected_not_fucos_fg;
	private Color lineColor;
	private Color topBorderColor;
	private Color bottomBorderColor;
	/**
	 * Applied to the control unless high contrast is on, and used for the SUSE Linux background
	 * fills.
	 */
	private final Color clrBackground = ColorCache.getColor("HISTORY_LEFT_PANEL_BKGRD");

	private final Font		fntActive;
	/**
	 * Kept by the Linux-only listener so that both the old and the new selected row are
	 * relabelled.
	 */
	private Object previousSelection = null;
	/**
	 * Read once when the class loads: true unless the noPersonListLiveNames preference is set. It
	 * decides icon width, status images and subscriptions.
	 */
	private static boolean useLiveNames = !ChatHistoryPlugin.getDefault().getPrefAsBoolean("noPersonListLiveNames");; 

	public static boolean isUsingLiveNames()
	{
		return useLiveNames;
	}
	
	/*
	 * <p>Counts the post selection changed events from the viewer, so it
	 * can be told whether there has been more than one.</p>
	 */
	private int selectedCounter = 0;

	/*
	 * <p>If the scrollbar has ever been moved (dragged or clicked), make
	 * this flag true.</p>
	 */
	private boolean isScrolled = false;
	
	/**
	 * comp may be null. fntActive and the OneUI foreground color must exist before
	 * setLabelProvider, which receives both.
	 */
	public PersonTable(Composite parent, int style, Comparator<Object> comp) {

		comparator = comp;

		if (ColorCache.isOneUITheme()) {
			selected_and_fucos_to	 	= new Color(null, 4, 124, 189);
			selected_and_fucos_from 	= new Color(null, 255, 123, 168);
			selected_not_fucos		 	= new Color(null, 4, 124, 189);
			selected_not_fucos_fg	 	= new Color(null, 255, 255, 255);
			topBorderColor				= new Color (null, 3, 101, 153);
			bottomBorderColor			= new Color (null, 60,  60,  60);
			lineColor					= new Color (null, 68,  68,  68);
		}
		tableViewer = new TableViewer(parent, 	SWT.SINGLE           | 
												SWT.V_SCROLL         |											
												SWT.FULL_SELECTION);
		// Hash lookup maps elements to rows through equals and hashCode, which update, remove and
		// setSelection rely on.
		tableViewer.setUseHashlookup(true);
		// addPersonEventListener treats a count of exactly one, with no scrolling yet, as the
		// first selection.
		tableViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectedCounter++;
			}
		}
		);
		
		// The first scrollbar event sets isScrolled and removes this listener, so the flag only
		// ever goes from false to true.
		tableViewer.getTable().getVerticalBar().addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent arg0) {
				isScrolled = true;
				tableViewer.getTable().getVerticalBar().removeSelectionListener(this);
			}

			public void widgetSelected(SelectionEvent arg0) {
				widgetDefaultSelected(arg0);
			}
			
		}
		);
		
		if (OSUtils.isSUSELinux() && !SwtUtils.usingHighContrast()) {

			// We have to handle background colors on SUSE Linux, including
			// the area of the table below the last table item.
			//
			tableViewer.getControl().addListener(SWT.Paint, new Listener()
			{
				public void handleEvent(Event event) {
					event.gc.setBackground(clrBackground);
					// If getItemHeight returns 30 and there are 10 items, marker is 330. The fill
					// then starts 327 below event.y, with height event.height minus 330.
					int marker = tableViewer.getTable().getItemHeight() * (tableViewer.getTable().getItemCount()+1);
					event.gc.fillRectangle(0, event.y+(marker-3), event.width, event.height-marker);				
				}
			});
		}

		tableViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public Object[] getElements(Object inputElement) {
				// The input is the array given to setModel, returned as the elements; any other
				// input type fails the cast.
				return (IChatPersonHistory[])inputElement;
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		
		// On Linux, getForeground in the label provider returns null for the selected row, so the
		// new and previous selections are both relabelled.
		if(OSUtils.isLinux()){
			tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
				
				public void selectionChanged(SelectionChangedEvent event){
					StructuredSelection selection = (StructuredSelection)event.getSelection();
					try{
						if(previousSelection != null){
							// A null property list forces a full label update of each element.
							tableViewer.update(new Object[]{selection.getFirstElement(), previousSelection}, null);
						} else {
							tableViewer.update(selection.getFirstElement(), null);
						}
					} catch (RuntimeException e){
						// ignored, e.g. the widget may already be disposed
					}
					previousSelection = selection.getFirstElement();
				}
			});
		}

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				Person person = null;
				if (selection.getFirstElement() instanceof IChatPersonHistory) {

					IChatPersonHistory history = (IChatPersonHistory)selection.getFirstElement();

					String contactId = ((IChatPersonHistory)selection.getFirstElement()).getContactID();

					// Special rows map to no Person, so selecting them clears selection.
					if (!contactId.equals("[multi-way]") && !contactId.equals(ChatHistoryViewer.AllChatsView) ) {
						person = history.getPerson();
					}
				}
				PersonTable.this.selection = person;
			}
		});

		tableViewer.getTable().addListener(SWT.MeasureItem, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Every row gets a fixed height of 30 pixels.
				event.height = 30;				
			}
		});

		// Under OneUI without high contrast, the selected row's fill, borders and arrow are
		// painted here.
		if (ColorCache.isOneUITheme() && !SwtUtils.usingHighContrast()) {
			tableViewer.getTable().addListener (SWT.EraseItem, new Listener () {
				public void handleEvent (Event event) {

					int clientWidth = tableViewer.getTable().getClientArea().width;

					// Clearing HOT suppresses the native hover highlight.
					event.detail &= ~SWT.HOT;

					GC gc = event.gc;
					Color oldBackground = gc.getBackground();
					Color oldForeground = gc.getForeground();

					// For SUSE/Linux platforms, paint the background to our
					// secondary color.
					
					if (OSUtils.isSUSELinux()) {
						gc.setBackground(clrBackground);
						gc.fillRectangle(0, event.y, clientWidth, event.height);
						gc.setBackground(oldBackground);
					}
					

					// Paint the separator line after each item.

					gc.setForeground(lineColor);
					gc.setLineWidth(2);
					// Drawn before the selected check, so every row gets the two-pixel separator
					// at its bottom edge.
					gc.drawLine(0, event.y + event.height, clientWidth, event.y + event.height);
					gc.setBackground(oldBackground);
					gc.setForeground(oldForeground);

					// For un-selected items, we can just return.
					if ((event.detail & SWT.SELECTED) == 0) return;

					gc.setForeground(ColorCache.getColor("HISTORY_CONTACT_OFFLINE"));

					// For selected items, we have to do more painting
					if (tableViewer.getTable().isFocusControl()) {
						gc.setBackground(selected_and_fucos_to);
						gc.fillRectangle(0, event.y, clientWidth, event.height);
						gc.setForeground(selected_not_fucos_fg);
					}
					else {
						gc.setBackground(selected_not_fucos);
						gc.fillRectangle(0, event.y, clientWidth, event.height);
						gc.setForeground(selected_not_fucos_fg);
					}

					int right = clientWidth;
					int arw_end = 8;
					int arw_out = 8;

					// A triangle at the right edge pointing left: its tip is 8 pixels in at
					// mid-height and its base spans 8 pixels above and below. For a 30-pixel row
					// at y=60 in a 200-pixel-wide area the points are (192,75), (200,67) and
					// (200,83).
					int points[] = new int[]{ right-arw_end, event.y + event.height/2, right, event.y + event.height/2 - arw_out, right, event.y + event.height/2 + arw_out };
					gc.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
					gc.fillPolygon(points);

					// Saved and restored around the one-pixel borders, so the GC keeps the
					// foreground chosen for the selected row.
					int linewidth = gc.getLineWidth();
					Color linecolor = gc.getForeground();

					gc.setLineWidth(1);
					gc.setForeground(topBorderColor);
					gc.drawLine(event.x, event.y, event.x + event.width, event.y);
					gc.setForeground(bottomBorderColor);
					gc.drawLine(event.x, event.y + event.height, event.x + event.width, event.y + event.height);

					gc.setLineWidth(linewidth);
					gc.setForeground(linecolor);
					gc.setBackground(oldBackground);

					// Clearing SELECTED stops SWT from painting its own selection over this one.
					event.detail &= ~SWT.SELECTED;
				}
			});
		}

		// On Mac only the first font data entry is shrunk by one point and set to normal before
		// the font is built.
		FontData[] fd = tableViewer.getControl().getFont().getFontData();

		// On Mac the font is too big
		if (OSUtils.isMac() && fd != null) {
			fd[0].setHeight(fd[0].getHeight() - 1);
			fd[0].setStyle(SWT.NORMAL);
		}

		// Owned by this table and disposed in dispose; the label provider builds its italic font
		// from it.
		fntActive		= new Font (null, fd);

		tableViewer.setLabelProvider(new PersonTableLabelProvider(this, selected_not_fucos_fg, fntActive));

		tableViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object elem1, Object elem2) {
				int ret = 0;
				if (comparator != null) {
					ret = comparator.compare(elem1, elem2);
				}
				else {
					ret = PersonTable.this.compare(elem1, elem2);
				}

				return ret;
			}
		});

		// Disposing the widget releases the fonts, colors and subscriptions together with it.
		tableViewer.getTable().addListener(SWT.Dispose, new Listener() {

			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				dispose();
			}
		});

		TableColumn icons = new TableColumn(tableViewer.getTable(), SWT.LEFT);
		TableColumn names = new TableColumn(tableViewer.getTable(), SWT.LEFT);
		// Without live names the icon column is 1 pixel wide. With them it is 35 under extended
		// status, else 23 on Mac and 20 elsewhere. The names column fills the rest, or is 270 when
		// the client area is under 100 pixels wide; for example, width 300 with extended status
		// gives 35 and 265.
		tableViewer.getControl().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				Rectangle area = tableViewer.getTable().getClientArea();
				int iconWidth = 1;
				if (useLiveNames)
				{
					if (PlatformUtil.isExtendedStatusEnabled()) {
						iconWidth = FIRSTCOLUMNWIDTH;
					} else {
						iconWidth = OSUtils.isMac() ? 23 : 20;
					}
				}
				icons.setWidth(iconWidth);

				if (area.width < 100)
					names.setWidth(270);
				else
					names.setWidth(area.width - iconWidth);
			}
		});

		// Under high contrast the system background is kept.
		if (!SwtUtils.usingHighContrast()) {
			tableViewer.getControl().setBackground(clrBackground);
		}

	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * Any previous manager is disposed first, so at most one exists. A null model or disabled live
	 * names leaves none.
	 */
	public void setModel(IChatPersonHistory[] inModel) {
		if (subscribeManager != null) {
			subscribeManager.dispose();
			subscribeManager = null;
		}
		if (inModel!=null && useLiveNames) {
			subscribeManager = new SubscribeManager(this);
		}
		this.model = inModel;
		tableViewer.setInput(model);
	}

	/**
	 * The subscription manager is disposed under the same condition setModel used to create it.
	 * Theme colors are disposed under the theme check that created them.
	 */
	public void dispose() {
		if (model!=null && useLiveNames) {
			subscribeManager.dispose();
		}
		model = null;
		fntActive.dispose();
		if (ColorCache.isOneUITheme()) {
			selected_and_fucos_to.dispose();
			selected_and_fucos_from.dispose();
			selected_not_fucos.dispose();
			selected_not_fucos_fg.dispose();
			lineColor.dispose();
			bottomBorderColor.dispose();
			topBorderColor.dispose();
		}
	}

	/**
	 * May be called off the UI thread, so the work is posted with asyncExec. A displayName change
	 * refreshes and re-sorts the whole viewer. Status, alerts and statusImgKey changes relabel
	 * only that person's row. Persons without a row are ignored.
	 */
	public void propertyChange(final java.beans.PropertyChangeEvent event) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String prop = event.getPropertyName();
				if (prop.compareTo("displayName") == 0) {
					Object obj = event.getSource();
					if (obj instanceof Person) {
						if(getHistory((Person)obj)!=null) {
							tableViewer.refresh();
						}
					}
				}

				if (prop.compareTo("status") == 0 || prop.compareTo("alerts") == 0 || prop.compareTo("statusImgKey") == 0) {
					Object obj = event.getSource();
					if (obj instanceof Person) {
						IChatPersonHistory item = getHistory((Person)obj);
						if (item != null) {
							tableViewer.update(item, null);
						}
					}
				}
			}
		});
	}

	/**
	 * The person is stored even if no row matches. The viewer selection changes only when a
	 * history with the same contact ID exists, and that fires the listener which sets selection
	 * again.
	 */
	public void setSelectedPerson(Person person) {
		selection = person;
		IChatPersonHistory h = getHistory(person);
		if (h!=null) {
			tableViewer.setSelection(new StructuredSelection(h));
		}
	}

	/**
	 * Returns the history's own result, or false for null. If no transcripts remain, the row is
	 * dropped and the same index is reselected, clamped to the last row: removing row 4 of 5
	 * leaves 4 rows and selects index 3. Nothing is selected while search results show, when the
	 * table is empty, or when nothing was selected before.
	 */
	protected boolean removeTranscript(IChatPersonHistory person, IChatTranscript transcript) {
		boolean removed = false;
		if (person!=null) {
			removed = person.removeTranscript(transcript);
			IChatTranscript[] allTxs = person.getAllTranscripts();
			if (allTxs==null || allTxs.length==0) {
				int selectHere = tableViewer.getTable().getSelectionIndex();
				tableViewer.remove(person);
				if (selectHere >= tableViewer.getTable().getItemCount()) {
					selectHere = tableViewer.getTable().getItemCount()-1;
				}
				if (selectHere>-1 && !ChatHistoryViewer.getInstance().isShowingSearchResults()) {
					tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(selectHere)));
				}
			}
		}					
		return removed;
	}

	/**
	 * Linear search for the first history whose contact ID equals the person's. Returns null for a
	 * null model, a null person or a null contact ID.
	 */
	private IChatPersonHistory getHistory(Person person) {

		IChatPersonHistory res = null;
		if (model==null || person==null){
			return null;
		}
		for (IChatPersonHistory p : model) {
			if (person.getContactId()!=null && person.getContactId().equals(p.getContactID())) {
				res = p;
				break;
			}
		}

		return res;
	}
	
	/**
	 * When compared with each other, the all-chats row sorts before multi-way, and either sorts
	 * before any ordinary row. Ordinary rows compare by collated display-name keys. Any throwable,
	 * such as a failed cast or a null contact ID, falls back to comparing hash codes.
	 */
	private int compare(Object elem1, Object elem2) {
		int defaultResult = 0;

		try {
			// compare person items by alpha order
			IChatPersonHistory p1 = (IChatPersonHistory)elem1;
			IChatPersonHistory p2 = (IChatPersonHistory)elem2;

			if (p1.getContactID().equals("[multi-way]") && p2.getContactID().equals(ChatHistoryViewer.AllChatsView)) {
				defaultResult = 1;
			}
			else if (p2.getContactID().equals("[multi-way]") && p1.getContactID().equals(ChatHistoryViewer.AllChatsView)) {
				defaultResult = -1;
			}
			else if (p1.getContactID().equals("[multi-way]") || p1.getContactID().equals(ChatHistoryViewer.AllChatsView)) {
				defaultResult = -1;
			}
			else if (p2.getContactID().equals("[multi-way]") || p2.getContactID().equals(ChatHistoryViewer.AllChatsView)){
				defaultResult = 1;
			}

			if (defaultResult == 0) {

				// Keys cut the name at the first '/', or else '@', or else '=', so "Ann Lee/Org"
				// compares by "Ann Lee".
				String itemName1 = PersonTableLabelProvider.getPersonDisplayNameForCompare(p1);
				String itemName2 = PersonTableLabelProvider.getPersonDisplayNameForCompare(p2);
				
				defaultResult = OSUtils.getCollator().compare(itemName1, itemName2);
			}
		}
		catch (Throwable t) {
			defaultResult = Integer.valueOf(elem1.hashCode()).compareTo(Integer.valueOf(elem2.hashCode()));
		}

		return defaultResult;
	}
	
	public Person getSelectedPerson() {
		return selection;
	}

	/**
	 * When the person has a row, the viewer refreshes. Just after the first selection with no
	 * scrolling, labels are updated and the selection revealed; otherwise a plain refresh is done.
	 */
	public void addPersonEventListener(Person person) {
		if (person!=null) {
			person.addPropertyChangeListener(this);
			if(getHistory(person)!=null) {
				if (selectedCounter == 1 && !isScrolled) {
					tableViewer.refresh(true, true);
				}
				else {
					tableViewer.refresh();
				}
			}
		}
	}
	
	/**
	 * The counterpart to addPersonEventListener, but it does not refresh.
	 */
	public void removePersonEventListener(Person person) {
		if (person!=null) {
			person.removePropertyChangeListener(this);
		}
	}
}
