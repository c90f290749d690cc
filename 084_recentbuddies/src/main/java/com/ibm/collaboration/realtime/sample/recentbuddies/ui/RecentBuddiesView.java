package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import com.ibm.collaboration.realtime.messages.BuddySelectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImMessage;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.sample.recentbuddies.IRecentBuddyListener;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddiesPlugin;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddyList;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * An Eclipse View containing a table of the Recent Buddy List and its recent buddies.
 * The most recently created view instance is kept as a singleton.
 */
public class RecentBuddiesView extends ViewPart implements IRecentBuddyListener {

	// The viewer of the table
	private TableViewer buddiesTableViewer;
	
	// The table control, created by the table viewer
	private Table buddiesTableCtl;
	
	// Singleton enforcement
	private static RecentBuddiesView INSTANCE;
	
	// A filter that hides excluded and unconnected recents, based on filter flags.
	private RecentBuddyListViewerFilter recentBuddyListViewerFilter;

	// A sorter that sorts the table entries.
	private RecentBuddyListViewSorter recentBuddyListViewSorter;


	// Column header text labels 
	private static String[] columnHeaders = new String[4];
	
	// Setting for Show Persona property for this plug-in. This value is saved in the plug-in's preference store,
	// such that we can start up with the setting from the prior run. Default is medium pictures. 
	private int showPersona = 3;
	
	// Setting for Show Online Only property for this plug-in. This value is saved in the plug-in's preference store,
	// such that we can start up with the setting from the prior run. 
	private boolean showOnlineOnly = false;

	// Context-menu actions that are instances of toggle actions (i.e., not a one-time operation like add buddy).
	private Action[] setPersonaActions = new Action[5];	
	
	/**
	 * The local class that paints the images and status indicators for the table entries.
	 */
	private class BuddiesTablePaintListener implements Listener {
		/**
		 * Draws the picture and status icon in column 0 on each PaintItem, on top of the default
		 * image the label provider puts there.
		 */
		public void handleEvent(Event e) {	
			// Only process the Paint event if is for a table entry (item), while a buddy entry is passed as the item data, 
			// at the index of the table column for the image & status indicators.
            if (e.type == SWT.PaintItem && e.item != null 
            		&& e.item.getData() != null && e.index == 0) {
            	RecentBuddy recentBuddy = (RecentBuddy) e.item.getData();
                   	
            	// Resize the image from the raw image dimensions to the intended size, as set to fit the row height.
            	Rectangle cellBounds = getDefaultPersonaImage().getBounds();
            	
            	// Determine if the profile picture is to be shown for this row
            	if (showPersona != 4) {
            		// Setting 4 means no pictures. Any other setting draws the buddy picture, or
            		// the default picture for the current size when the buddy has none.
            		Image buddyImage = recentBuddy.getImage();
            		if (buddyImage == null) buddyImage = getDefaultPersonaImage();
                	Rectangle buddyImageBounds = buddyImage.getBounds();
                	
                	// Darken image for a disabled or excluded RecentBuddy...                	
                	if (recentBuddy.isExcluded()) {
                		// A new image is made on every paint and disposed right after drawing,
                		// because SWT images hold native resources until disposed.
                		Image disabledImage = new Image(e.display, buddyImage, SWT.IMAGE_DISABLE);
                		e.gc.drawImage(disabledImage, 
                				0, 0, buddyImageBounds.width, buddyImageBounds.height,
                				e.x, e.y, cellBounds.width, cellBounds.height);
                	
                		disabledImage.dispose();
                	// Gray the image if the buddy is not connected (i.e., offline)
                	} else if (recentBuddy.getPerson().getStatus() <= 0) {
                		// A status of zero or below is drawn as offline.
                		Image grayImage = new Image(e.display, buddyImage, SWT.IMAGE_GRAY);
                		e.gc.drawImage(grayImage, 
                				0, 0, buddyImageBounds.width, buddyImageBounds.height,
                				e.x, e.y, cellBounds.width, cellBounds.height);
                	
                		grayImage.dispose();
                	} else {            		
                		// Scale the image from its original size to the cell size.
                    	e.gc.drawImage(buddyImage,
        					0,	0,	buddyImageBounds.width,	buddyImageBounds.height,
        					e.x,  e.y, cellBounds.width, cellBounds.height);
                    }
            	} else {
                	// Even without a picture, the default image's bounds give the cell height used
                	// to place the status icon.
                	cellBounds = getDefaultPersonaImage().getBounds();
            	}
            	
            	// Get the status image (on top of the profile picture). This image is based on the current connection
            	// state and availability.
            	Image statusImage = recentBuddy.getPerson().getStatusImage();
            	if (statusImage != null)  {
    				// The icon's top is e.y + cell height - icon height + 1. For example, a
    				// 32-pixel cell and a 16-pixel icon put it at e.y + 17.
    				Rectangle statusImgBounds = statusImage.getBounds();
    				int width = statusImgBounds.width;
    				int height = statusImgBounds.height;
    				
    				// If using a small profile size, down-scale the status image
    				if (showPersona == 1) {
    					// Small pictures (setting 1) halve the icon, so 16x16 draws at 8x8.
    					// Integer division rounds odd sizes down.
    					width /= 2;
    					height /= 2;
    				}
    				
    				// Draw the status image with the scaled dimensions in the lower-left corner
    				// (aligned with the bottom edge of the table row).
    				e.gc.drawImage(statusImage,		
    					0,	0,	statusImgBounds.width, statusImgBounds.height,
    					e.x, e.y + cellBounds.height - height + 1,
    		        	width, height);
    			}    			 		
            }
		}
	}
	
	/**
	 * The local content provider for the RecentBuddy table viewer 
	 */
	private class BuddiesTableContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			// The viewer input must be a RecentBuddyList. A new array is built on each refresh,
			// before the filter and sorter apply.
			return ((RecentBuddyList) inputElement).getRecentBuddies().toArray();
		}
	}	

	/**
	 * The local label provider of column string values for a row in the RecentBuddy table viewer.
	 */
	private class BuddiesTableLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				// The default image gives column 0 the picture's size. The real picture and status
				// icon are painted over it by the paint listener.
				return getDefaultPersonaImage();
			} else {
				return null;
			}
		}

		public String getColumnText(Object element, int columnIndex) {
			RecentBuddy buddy = (RecentBuddy) element;

			if (columnIndex == 1) {
				
				// An asterisk after the nickname marks the primary entry.
				if (buddy.isPrimary()) 
					return buddy.getNickname() + "*";
				else
					return buddy.getNickname();
			} else if(columnIndex == 2) {	
				// A last chat time of 0 shows as blank. Other values are read as milliseconds and
				// formatted in the default locale.
				if (buddy.getLastChatTime() == 0) 
					return "";
				else {
					return DateFormat.getInstance().format(new Date(buddy.getLastChatTime()));
				}
			} else if (columnIndex == 3) {
				return Integer.toString(buddy.getChatCount());
			} else {
				return null;
			}
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			// All text properties are labels
			return true;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}

	/*
	 * Returns the singleton RecentBuddiesView.
	 */
	public static RecentBuddiesView getInstance() {
		return INSTANCE;
	}
	
	public RecentBuddiesView() {
		// Each new view replaces the static instance, so getInstance returns only the most
		// recently constructed view.
		INSTANCE = this;
	}

	/**
	 * Handles View updates for changes in an Instant Messenger connection.
	 * @param imMsg a connection-state change message
	 * @param connected true when connected
	 */
	public static void handleConnectionStatusChange(ImMessage imMsg, boolean connected)  {
		RecentBuddiesView newView = RecentBuddiesView.getInstance();
		// Before any view is created there is nothing to refresh.
		if (newView == null) return;
		
		// Only the online-only setting depends on connection state, so other settings need no
		// refresh.
		if ( newView.getShowOnlineOnly() ) {
			newView.refreshTable();
		}
	}
	
	/**
	 * Forces the currently displayed table to be repainted (invoked when changes 
	 * occur that might need to be reflected in the table rows).
	 */
    private void refreshTable() {
    	// Paint the table in its original thread (from which the viewer is created).
    	if (buddiesTableCtl != null && !buddiesTableCtl.isDisposed())
    	{
    		// asyncExec lets any thread ask for a refresh. The work runs later on the display's UI
    		// thread.
    		buddiesTableViewer.getControl().getDisplay().asyncExec(new Runnable() { 
    			public void run() { 
    				// Checked again because the table can be disposed between scheduling and
    				// running.
    				if (!buddiesTableCtl.isDisposed()) {
		    			// Redraw is off during refresh so rows are repainted once, not row by row.
		    			buddiesTableCtl.setRedraw(false);
		    			buddiesTableViewer.refresh();
		    			buddiesTableCtl.setRedraw(true);
    				}
    			}
    		});
    	}   	
    }

    /**
     * Required Eclipse view method called to create the table as the main view control. 
     */
	public void createPartControl(Composite parent) {		
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FormLayout());
		
		createTable(container);
	}

	/**
	 * Creates the table control and its binding to the table viewer object as content provider.
	 * <br/>Used in creating views or when a user action indicates to change views. Thus, if a table
	 * already exists, it is disposed of before creating the new one.
	 * @param parent The parent Composite container for the table
	 */
	private void createTable(Composite parent) {	
		// Free resources for any existing table.
		if (buddiesTableCtl != null) buddiesTableCtl.dispose();
		
		// MULTI allows several rows to be selected, which a double click turns into an n-way
		// invite.
		buddiesTableViewer = new TableViewer(parent, SWT.MULTI|SWT.FULL_SELECTION|SWT.V_SCROLL);
		buddiesTableCtl = buddiesTableViewer.getTable();
				
		// Columns must exist before updateSortIndicator indexes them, and createTableHelpers must
		// create the sorter it reads.
		createTableColumns();
		
		createTableContextMenu();

		createTableHelpers();
		
		setTableLayout();
		
		addTableListeners();
		
		updateSortIndicator();
		
		// Input is set last, so the filter, sorter and providers are in place before rows are
		// first fetched.
		buddiesTableViewer.setInput(RecentBuddyList.getInstance());
		
		// Lays out the new table control (to show for the first time).
		parent.layout();
	}

	/**
	 * Creates the table viewer's data binding manager
	 */
	private void createTableHelpers() {
		// Instantiate a view filter to provide the table the stream of recents 
		if (recentBuddyListViewerFilter == null) recentBuddyListViewerFilter = new RecentBuddyListViewerFilter();
		
		buddiesTableViewer.addFilter(recentBuddyListViewerFilter);
		
		// Instantiate a sorter to sort the table
		if (recentBuddyListViewSorter == null) recentBuddyListViewSorter = new RecentBuddyListViewSorter();
		buddiesTableViewer.setSorter(recentBuddyListViewSorter);
		
		buddiesTableViewer.setContentProvider(new BuddiesTableContentProvider());
		buddiesTableViewer.setLabelProvider(new BuddiesTableLabelProvider());
	}

	/**
	 * Sets any listeners to the table.
	 */
	private void addTableListeners() {
		// Add the double-click action for the table
		buddiesTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(final DoubleClickEvent event) {
				
				RecentBuddy[] recentBuddies = getSelectedRecentBuddies();
				Person[] people = new Person[recentBuddies.length];
				for (int i = 0; i < people.length; i++) {
					people[i] = recentBuddies[i].getPerson();
				}
				try {
					PeopleService peopleService = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
					// Several people open an n-way invite, and a single person opens a
					// conversation.
					if (people.length > 1) {
						peopleService.createNwayInvite(people);
					} else {
						peopleService.createConversation(people[0]);
					}
				} catch (ServiceException se) {
					se.printStackTrace();
				}			
			}
		});
		
		// Add the action to publish the selected recent buddy, once the selected item changes.
		buddiesTableCtl.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.item != null) 
				{
					// Publishes the buddy of the item that triggered the event, which with a
					// multi-selection need not be every selected row.
					RecentBuddy buddy = (RecentBuddy) e.item.getData();
					BuddySelectedMessage msg = new BuddySelectedMessage();
					msg.setPersonId(buddy.getPerson().getId());
					msg.post();
				}
			}
		});

		// Add the action to remove the currently selected recent buddies on delete
		// from the keyboard.
		buddiesTableViewer.getControl().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				// The selection is captured before the confirm dialog, so only the rows selected
				// when the key was released are removed.
				RecentBuddy[] recentBuddies = getSelectedRecentBuddies();
				// 0x7f is the delete key char
				if (recentBuddies.length > 0 && event.keyCode == 0x7f) {
					// Ask the user to confirm the removal
					boolean result = MessageDialog.openConfirm( null, "Confirm", "Remove buddies?");
					if (!result) return;
					
					// Remove all buddies from table, if confirmed
					for (int i = 0; i < recentBuddies.length; i++) {
						// Removal goes through the shared list, not the table.
						RecentBuddyList.getInstance().removeRecentBuddy(recentBuddies[i]);
					}
				}
			}
		});

		// Add the action to paint the pictures and status indicators in the first column.
		BuddiesTablePaintListener paintHandler = new BuddiesTablePaintListener();
		buddiesTableCtl.addListener(SWT.PaintItem, paintHandler);		
	}

	/**
	 * Sets the layout of the table control (itself) within its containing view component.
	 */
	private void setTableLayout() {		
		FormData data = new FormData();
		// Attached to all four edges so the table fills its container.
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		buddiesTableCtl.setLayoutData(data);

		// Define size of the columns
		TableLayout layout = new TableLayout();
		// Columns are given in creation order. Status is fixed at 60 px and not resizable, and
		// Chats is 60 px and resizable. Name and Last Chat split the remaining width 80:32, each
		// at least 100 px.
		layout.addColumnData(new ColumnPixelData(60, false, true));
		layout.addColumnData(new ColumnWeightData(80, 100, true));
		layout.addColumnData(new ColumnWeightData(32, 100, true));
		layout.addColumnData(new ColumnPixelData(60, true, true));		
		buddiesTableCtl.setLayout(layout);				
	}

	/**
	 * Used on view initialization, to set the table header texts and create a column object.
	 * <br/>Each table column is given a sorting order. A listener reference is passed to each column object, 
	 * so that when the user clicks on the column's title, the table is sorted accordingly.
	 */
	private void createTableColumns() {

		// The static headers let updateSortIndicator restore plain titles before marking the sort
		// column.
		columnHeaders[0] = "Status";
		columnHeaders[1] = "Name";
		columnHeaders[2] = "Last Chat";
		columnHeaders[3] = "Chats";
		
		buddiesTableCtl.setHeaderVisible(true);

		// Used by each TableColumn to know immediately how to sort the table
		SelectionListener headerListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				TableColumn column = (TableColumn) e.widget;
				// Each column's data is its index, which is also the sort order given to the
				// sorter.
				Integer idx = (Integer) column.getData();
				handleSortChange(column, idx);
			}
		};

		// Add 1st column (which display status or user profile/person image).
		TableColumn column = new TableColumn(buddiesTableCtl, SWT.NONE);
		column.setText(columnHeaders[0]);
		column.setAlignment(SWT.CENTER);
		// This index must match the column numbers used by the label provider and the paint
		// listener.
		column.setData(new Integer(0));
		column.addSelectionListener(headerListener);

		// Add 2nd column (Name, left-justified)
		TableColumn column2 = new TableColumn(buddiesTableCtl, SWT.NONE);
		column2.setText(columnHeaders[1]);
		column2.setAlignment(SWT.LEFT);
		column2.setData(new Integer(1));
		column2.addSelectionListener(headerListener);

		// Add 3rd column  (Last Chat, left-justified)
		TableColumn column3 = new TableColumn(buddiesTableCtl, SWT.NONE);
		column3.setText(columnHeaders[2]);
		column3.setAlignment(SWT.LEFT);
		column3.setData(new Integer(2));
		column3.addSelectionListener(headerListener);

		// Add 4th column  (Chats, right-justified)
		TableColumn column4 = new TableColumn(buddiesTableCtl, SWT.NONE);
		column4.setText(columnHeaders[3]);
		column4.setAlignment(SWT.RIGHT);
		column4.setData(new Integer(3));
		column4.addSelectionListener(headerListener);
	}

	/**
	 * When user selection changes a column on which to sort the table, add a visual indicator as to how the
	 * table is now currently sorted, for any change to the table sorting.
	 * @param column the selected column
	 * @param idx the new sort order
	 */
	private void handleSortChange(TableColumn column, int idx) {
		recentBuddyListViewSorter.setSortOrder(idx);
		updateSortIndicator();
		// The table is refreshed so rows are re-sorted. The header asterisk is already updated
		// synchronously.
		refreshTable();
	}

	/**
	 * Updates the visual indicator on the table column header showing how the table is currently sorted
	 */
	private void updateSortIndicator() {
		
		final int sortIdx = recentBuddyListViewSorter.getSortOrder();
		
		TableColumn[] columns = buddiesTableCtl.getColumns();
		
		// Remove asterisk from existing column header names.
		for (int i = 0; i < columnHeaders.length; i++) {
			// Assumes the table has exactly as many columns as there are headers.
			columns[i].setText(columnHeaders[i]);
		}
		
		// Append an asterisk to the header that indicate this column is the one used for sorting.
		columns[sortIdx].setText(columnHeaders[sortIdx] + "*");
	}
	
	/**
	 * Read preferences for setting profile picture size and filtering by only showing online users.
	 * Also registers with RecentBuddy as a listener for recent buddy property changes.
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		IPreferenceStore recentBuddyPrefs = RecentBuddiesPlugin.getDefault().getPreferenceStore();
		
		// getInt returns 0 when nothing is stored, which is not a valid setting, so it falls back
		// to 3. Valid settings are 1 to 4.
		showPersona = recentBuddyPrefs.getInt("showPersona");
		if (showPersona == 0) // no stored setting yet
			showPersona = 3;
		
		showOnlineOnly = recentBuddyPrefs.getBoolean("onlineOnly");
		// From here on every buddy property change refreshes this view.
		RecentBuddy.addPropertyChangeListener(this);
		
		super.init(site);
	}	
	
	/**
	 * Registers the live names context menu for this viewer and adds the profile settings to a display submenu.
	 */
	private void createTableContextMenu()
	{		
		try {
			final LiveNameContextMenu liveNamesMenu = 
				((LiveNameService)(ServiceHub.getService(LiveNameService.SERVICE_TYPE))).createLiveNameContextMenu();
			
			// The menu is registered on the current table. A rebuilt table gets a new registration
			// from createTable.
			IMenuManager menuManager = liveNamesMenu.registerContextMenu(
			        buddiesTableViewer.getTable(), buddiesTableViewer, getSite());
			       
			// The live-name menu is disposed with its table, so rebuilding the table does not
			// leave the old menu behind.
			buddiesTableViewer.getTable().addDisposeListener(new DisposeListener()
			{
			    public void widgetDisposed(DisposeEvent e)
			    {
			    	liveNamesMenu.dispose();
			    }
			});
			
			// Hook the menu addition to the context-menu popup of the table
		    menuManager.addMenuListener(new IMenuListener() {
		        public void menuAboutToShow(IMenuManager manager)
		        {
		        	// The submenu is rebuilt each time the menu opens, so its check marks follow
		        	// the current settings.
		        	RecentBuddiesView.this.fillTableContextMenu(manager);
		        }
		      });		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	
	/**
	 * Called when the context menu of the table is about to show.
	 * @param menuMgr the context menu
	 */
	private void fillTableContextMenu(IMenuManager menuMgr)
	{
		MenuManager showPersonaSubmenu = new MenuManager("Recent Buddies");
		menuMgr.add(showPersonaSubmenu);		
		showPersonaSubmenu.add(new Separator());
		
		// Create each of the Show Persona submenu items as an instance of a toggle action.
		// This way each item in the submenu is actually displayed as a check box,
		// and only the current setting is checked. 
		setPersonaActions[1] = 
			new ToggleShowPersonaAction(this, "Small Pictures", 1);
		setPersonaActions[2] = 
			new ToggleShowPersonaAction(this, "Medium Pictures", 2);
		setPersonaActions[3] = 
			new ToggleShowPersonaAction(this, "Large Pictures", 3);
		setPersonaActions[4] = 
			new ToggleShowPersonaAction(this, "No Pictures", 4);
		
		// Slot i holds the action for setting i (1 to 4) and slot 0 is never filled. showPersona
		// must therefore be 1 to 4 when it indexes the array below.
		showPersonaSubmenu.add(setPersonaActions[1]);
		showPersonaSubmenu.add(setPersonaActions[2]);
		showPersonaSubmenu.add(setPersonaActions[3]);
		showPersonaSubmenu.add(setPersonaActions[4]);

		// Check (set) which Show Persona item is selected
		setPersonaActions[getShowPersona()].setChecked(true);
				
		showPersonaSubmenu.add(new Separator());

		ToggleShowOnlineOnlyAction showOnlineAction = new ToggleShowOnlineOnlyAction(this);
		showOnlineAction.setChecked(getShowOnlineOnly());
		showPersonaSubmenu.add(showOnlineAction);
		
		// Offer showing excluded buddies if any exist.
		if ( RecentBuddyList.getInstance().getExcludedCount() > 0 ) {
			// Shown only while the list has excluded buddies. The check mark mirrors the filter's
			// current flag.
			ShowExcludedBuddyAction showExcludedBudAction = new ShowExcludedBuddyAction(this);
			showExcludedBudAction.setChecked(recentBuddyListViewerFilter.isShowingExcluded());
			showPersonaSubmenu.add(showExcludedBudAction);
			
			showPersonaSubmenu.add(new Separator());
		}
	}	
	/**
	 * Returns the current Show Persona setting of this view.
	 * @return the Show Persona setting
	 */
	public int getShowPersona() {
		return showPersona;
	}	

	/**
	 * Redraws any table items that reflect property changes
	 * @param buddy the changed buddy
	 * @param propertyName the changed property
	 */
	public void handleBuddyPropertyChange(RecentBuddy buddy, String propertyName)
	{
		refreshTable();
	}

	/**
	 * Returns the selected recent buddies in the table
	 * @return selected recent buddies, if any.
	 */
	private RecentBuddy[] getSelectedRecentBuddies()
	{
		IStructuredSelection itemsSel = (IStructuredSelection) buddiesTableViewer.getSelection();	
		RecentBuddy[] recentBuddies = new RecentBuddy[itemsSel.size()];
		System.arraycopy(itemsSel.toArray(), 0, recentBuddies, 0, recentBuddies.length);
		return recentBuddies;
	}
	
	/**
	 * Toggles whether excluded buddies are shown, if any.
	 * @param showExcluded if true, show excluded buddies
	 */
	public void showExcludedBuddies(boolean showExcluded)
	{
		// Changes only the filter's flag. The refresh re-applies the filter to all rows.
		recentBuddyListViewerFilter.setShowExcluded(showExcluded);
		refreshTable();
	}
		
	/**
	 * Saves a new value of the "Show Persona" setting in the plug-in preferences.
	 * @param newShowPersonaValue for the value to save 
	 */
	public void showPersona(int newShowPersonaValue) {
		// Determines if this setting was changed and if so recreates the table.
		if (newShowPersonaValue == showPersona) return;
		
		// The setting is saved immediately, so the next view starts with it.
		showPersona = newShowPersonaValue;
		
		// Save the setting to preferences
		RecentBuddiesPlugin.getDefault().getPreferenceStore().setValue("showPersona", showPersona);
				
		// Make sure only the checked item is still checked
		for (int i = 1; i < setPersonaActions.length; i++) {
			// Starts at 1 because slot 0 is never filled.
			setPersonaActions[i].setChecked(i == showPersona);
		}		
		
		// The table is rebuilt so rows take the new picture size. The parent is read before
		// createTable disposes the old control.
		createTable(buddiesTableCtl.getParent());
	}
	
	/**
	 * Saves a new value of the "Show Online Only" setting in the plug-in preferences.
	 * @param showOnline if true, filter for only showing buddies that are currently online
	 */
	public void showOnlineOnly(boolean showOnline) {
		if ( showOnline == showOnlineOnly ) return;
		
		// The view's flag and the stored preference are updated together.
		showOnlineOnly = showOnline;
		
		// Save the setting to preferences
		RecentBuddiesPlugin.getDefault().getPreferenceStore().setValue("onlineOnly", showOnline);
		
		refreshTable();
	}
	
	public boolean getShowOnlineOnly() {
		return showOnlineOnly;
	}

	/**
	 * Returns the default picture for the current Show Persona setting.
	 * @return the default image to display in a row
	 */
	private Image getDefaultPersonaImage()
	{		
		// showPersona indexes the plug-in's default images directly, so that array needs an entry
		// for each setting from 1 to 4.
		return RecentBuddiesPlugin.defaultPersonaImage[showPersona];
	}
	
	/**
	 * Sets the focus on the table control.
	 */
	public void setFocus() {
		buddiesTableCtl.setFocus();
	}

}
