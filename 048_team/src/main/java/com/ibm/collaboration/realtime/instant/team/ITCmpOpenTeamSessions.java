/*
 * Builds a two-tab panel for choosing team-session places in one community. One tab lists
 * favorites read from saved settings and, when the server list is non-empty, matched against it.
 * The other tab lists every place the server reports. Each table row holds its ITOPlace as item
 * data, and the sort, open and favorite actions read that object rather than the displayed text.
 * Opening checks isEnterPlaceAllowded for each place, asks for a password where the place has one,
 * passes the admitted places to openPlaces in one call, and reports refused names afterwards in a
 * queued message. Adding or removing favorites saves the list at once, while OK opens the
 * selection on both tabs, saves, and disposes the shell.
 */
package com.ibm.collaboration.realtime.instant.team;

import com.ibm.collaboration.realtime.instant.team.settings.ITSUrlData;
import com.swtdesigner.ResourceManager;

import java.text.Collator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ITCmpOpenTeamSessions extends Composite {
	//private members
	private String m_StrCommunityID = new String();
	/**
	 * Together with m_StrCommunityID, this selects which favorites readMyPlaces loads and
	 * saveMyPlaces writes, so both must be set before any load or save runs.
	 */
	private String m_StrUsername = new String();
	
	//Generated members
	private TabFolder tabFolder;
	/**
	 * Favorites table. Column 0 holds only the lock image, column 1 the place name and column 2
	 * the last-activity date. Each row's data is its ITOPlace.
	 */
	private Table tblMyPlaces;
	/**
	 * Server places table, with the same column layout and row data as tblMyPlaces so that the
	 * shared sort, open and persist code works on either table.
	 */
	private Table tblAllPlaces;
	private Button openButton;
	private Button RemoveButton;
	private Button openallButton;
	private Button cancelButton;
	private Button okButton;
	private TableColumn tblColPasswordStatus;
	private TableColumn tblColPlaceName;
	private TableColumn tblColPlaceDate;
	private TableColumn tblColMyPlaceName;
	private TableColumn tblColMyPlaceDate;
	private TabItem allTeamsessionsTabItem;
	/**
	 * The Open and Open-all buttons of the all-places tab are hidden in the constructor. Their
	 * actions stay reachable through double-click and the context menu.
	 */
	private Button openButton_1;
	private Button subscribeButton;
	private Button openallButton_1;

	/**
	 * Permits subclassing of the SWT Composite.
	*/	
	protected void checkSubclass() {
	}

	/**
	 * Lays out the header, the tab folder and the OK/Cancel row with FormLayout, then fills both
	 * tables. The community ID and user name are stored before loadAllPlaces and loadMyPlaces run
	 * because both key their settings lookups on them.
	 */
	public ITCmpOpenTeamSessions(Composite parent, int style, String strCommunityId, String strUsername) {
		super(parent, style);
		setLayout(new FormLayout());
		m_StrCommunityID = strCommunityId;
		m_StrUsername = strUsername;
		
		lblHeader = new CLabel(this, SWT.SHADOW_OUT);
		lblHeader.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "images/ITS.png"));
		lblHeader.setText("Open a Team Session from the list of available rooms\nYou may also add frequently used rooms to your favorites");
		lblHeader.setLeftMargin(14);
		lblHeader.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		FormData fd_lblHeader = new FormData();
		// The header is pinned to the top edge and given a fixed 50-pixel height, because its
		// bottom is attached at offset 50 from the 0% position.
		fd_lblHeader.bottom = new FormAttachment( 0, 50 );
		fd_lblHeader.right = new FormAttachment( 100, 0 );
		fd_lblHeader.top = new FormAttachment( 0, 0 );
		fd_lblHeader.left = new FormAttachment( 0, 0 );
		lblHeader.setLayoutData(fd_lblHeader);

		
		tabFolder = new TabFolder(this, SWT.NONE);
		FormData fd_tabFolder = new FormData();
		// The tab folder fills the space from 5 pixels below the header down to a 54-pixel strip
		// at the bottom that holds OK and Cancel.
		fd_tabFolder.bottom = new FormAttachment(100, -54);
		fd_tabFolder.right = new FormAttachment(100, -10);
		fd_tabFolder.left = new FormAttachment( 0, 5);
		fd_tabFolder.top = new FormAttachment(lblHeader, 5, SWT.BOTTOM);
		tabFolder.setLayoutData(fd_tabFolder);

		final TabItem myTeamSessionTab = new TabItem(tabFolder, SWT.NONE);
		myTeamSessionTab.setText("My Favorites");

		Composite myTeamSessionsTab = new Composite(tabFolder, SWT.NONE);
		myTeamSessionsTab.setLayout(new FormLayout());
		myTeamSessionTab.setControl(myTeamSessionsTab);

		// MULTI lets several favorites be opened or removed at once, and FULL_SELECTION makes a
		// click anywhere in a row select it. The table's right edge leaves 157 pixels: the
		// 146-pixel buttons plus their 5-pixel right margin, which leaves a 6-pixel gap.
		tblMyPlaces = new Table(myTeamSessionsTab, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		tblMyPlaces.addMouseListener(new TblMyPlacesMouseListener());
		final FormData fd_roomsList = new FormData();
		fd_roomsList.right = new FormAttachment(100, -157);
		fd_roomsList.bottom = new FormAttachment(100, -5);
		fd_roomsList.top = new FormAttachment(0, 5);
		fd_roomsList.left = new FormAttachment(0, 5);
		tblMyPlaces.setLayoutData(fd_roomsList);
		tblMyPlaces.setHeaderVisible(true);
		// This unlabelled 25-pixel column 0 only ever receives the lock image.
		// updateRoomColumnWidths assumes this fixed width when it splits the remaining space.
		new TableColumn(tblMyPlaces, SWT.NONE).setWidth(25);

		tblColMyPlaceName = new TableColumn(tblMyPlaces, SWT.NONE);
		tblColMyPlaceName.addSelectionListener(new TblColMyPlaceNameSelectionListener());
		tblColMyPlaceName.setWidth(420);
		tblColMyPlaceName.setText("Name");

		tblColMyPlaceDate = new TableColumn(tblMyPlaces, SWT.NONE);
		tblColMyPlaceDate.addSelectionListener(new TblColMyPlaceDateSelectionListener());
		
		tblColMyPlaceDate.setWidth(220);
		tblColMyPlaceDate.setText("Last Activity");

		// The favorites context menu offers Open, Remove and Open all, matching the side buttons.
		Menu menu = new Menu(tblMyPlaces);
		tblMyPlaces.setMenu(menu);

		openMenuItem = new MenuItem(menu, SWT.NONE);
		openMenuItem.addSelectionListener(new OpenMenuItemSelectionListener());
		openMenuItem.setText("&Open");

		removeMenuItem = new MenuItem(menu, SWT.NONE);
		removeMenuItem.addSelectionListener(new RemoveMenuItemSelectionListener());
		removeMenuItem.setText("&Remove");
		
		openallMenuItem = new MenuItem(menu, SWT.NONE);
		openallMenuItem.addSelectionListener(new OpenallMenuItemSelectionListener());
		openallMenuItem.setText("Open &all places");

		openButton = new Button(myTeamSessionsTab, SWT.NONE);
		// The favorites Open button is never shown. Opening selected favorites happens through
		// double-click, the context menu or OK.
		openButton.setVisible(false);
		openButton.addSelectionListener(new OpenButtonSelectionListener());
		FormData fd_openButton = new FormData();
		fd_openButton.left = new FormAttachment(tblMyPlaces, 6);
		fd_openButton.width = 146;
		fd_openButton.height = 32;
		openButton.setLayoutData(fd_openButton);
		openButton.setText("&Open");

		openallButton = new Button(myTeamSessionsTab, SWT.NONE);
		openallButton.addSelectionListener(new OpenallButtonSelectionListener());
		final FormData fd_openallButton = new FormData();
		fd_openallButton.right = new FormAttachment(100, -5);
		fd_openallButton.top = new FormAttachment(0, 5);
		fd_openallButton.width = 146;
		fd_openallButton.height = 32;
		openallButton.setLayoutData(fd_openallButton);
		openallButton.setText("Open &all places");

		RemoveButton = new Button(myTeamSessionsTab, SWT.NONE);
		// Open's top edge is attached here, once RemoveButton exists, which places the hidden Open
		// button 4 pixels below Remove.
		fd_openButton.top = new FormAttachment(RemoveButton, 4);
		RemoveButton.addSelectionListener(new RemoveButtonSelectionListener());
		final FormData fd_unsubscribeButton = new FormData();
		fd_unsubscribeButton.width = 146;
		fd_unsubscribeButton.height = 32;
		fd_unsubscribeButton.right = new FormAttachment(100, -5);
		fd_unsubscribeButton.top = new FormAttachment(openallButton, 6);
		RemoveButton.setLayoutData(fd_unsubscribeButton);
		RemoveButton.setText("&Remove");

		allTeamsessionsTabItem = new TabItem(tabFolder, SWT.NONE);
		allTeamsessionsTabItem.setText("All Team Sessions");
	
		// Keyboard traversal on this tab goes table, Open all, Remove, and leaves out the hidden
		// Open button.
		myTeamSessionsTab.setTabList( new Control[] {tblMyPlaces, openallButton, RemoveButton } );
		
		// Composite for the second tab, holding the all-places table and its Add to Favorites and
		// Refresh buttons.
		Composite castawaysTab = new Composite(tabFolder, SWT.NONE);
		castawaysTab.setLayout(new FormLayout());
		allTeamsessionsTabItem.setControl(castawaysTab);
		

		tblAllPlaces = new Table( castawaysTab, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		tblAllPlaces.addMouseListener(new TblAllPlacesMouseListener());
		FormData fd_roomsList_ct = new FormData();
		fd_roomsList_ct.right = new FormAttachment(100, -157);
		fd_roomsList_ct.bottom = new FormAttachment(100, -5);
		fd_roomsList_ct.top = new FormAttachment(0, 5);
		fd_roomsList_ct.left = new FormAttachment( 0, 5);
		tblAllPlaces.setLayoutData(fd_roomsList_ct);
		tblAllPlaces.setHeaderVisible(true);

		// Lock column for the all-places table. It has no text and no sort listener.
		tblColPasswordStatus = new TableColumn(tblAllPlaces, SWT.NONE);
		tblColPasswordStatus.setWidth(25);

		tblColPlaceName = new TableColumn(tblAllPlaces, SWT.NONE);
		tblColPlaceName.addSelectionListener(new TblColPlaceNameSelectionListener());
		tblColPlaceName.setWidth(420);
		tblColPlaceName.setText("Name");
		
		tblColPlaceDate = new TableColumn(tblAllPlaces, SWT.NONE);
		tblColPlaceDate.setText("Last Activity");
		tblColPlaceDate.setWidth(220);
		// Date header toggle. blnSortBy is false only when the table is already sorted by date
		// ascending, so the first click sorts ascending and a second click descending. The sort
		// column and arrow are set after sorting, so the next click sees the new state.
		tblColPlaceDate.addListener(SWT.Selection, event->{
			boolean blnSortBy = !(tblAllPlaces.getSortColumn() == tblColPlaceDate && tblAllPlaces.getSortDirection() == SWT.UP);
			sortDateTableColumn(tblAllPlaces, tblColPlaceDate , 2, blnSortBy);							
			tblAllPlaces.setSortColumn(tblColPlaceDate);
			tblAllPlaces.setSortDirection(blnSortBy ? SWT.UP : SWT.DOWN);			
		});
		// Both tables share one name-column width, so a resize of either table recalculates the
		// name columns of both.
		tblAllPlaces.addListener(SWT.Resize, event -> { updateRoomColumnWidths(); });
		tblMyPlaces.addListener(SWT.Resize, event -> { updateRoomColumnWidths(); });


		// The variable menu is reused for the second table's context menu. The first Menu stays
		// attached to tblMyPlaces.
		menu = new Menu(tblAllPlaces);
		tblAllPlaces.setMenu(menu);

		openMenuItem_1 = new MenuItem(menu, SWT.NONE);
		openMenuItem_1.addSelectionListener(new OpenMenuItem_1SelectionListener());
		openMenuItem_1.setText("&Open");

		addToFavoritesMenuItem = new MenuItem(menu, SWT.NONE);
		addToFavoritesMenuItem.addSelectionListener(new AddToFavoritesMenuItemSelectionListener());
		addToFavoritesMenuItem.setText("&Add to Favorites");

		openallMenuItem_1 = new MenuItem(menu, SWT.NONE);
		openallMenuItem_1.addSelectionListener(new OpenallMenuItem_1SelectionListener());
		openallMenuItem_1.setText("Open &all places");

		openButton_1 = new Button(castawaysTab, SWT.NONE);
		// Hidden, like the favorites Open button. The all-places Open action is reachable through
		// double-click and the context menu.
		openButton_1.setVisible(false);
		openButton_1.addSelectionListener(new OpenButton_1SelectionListener());
		final FormData fd_openButton_1 = new FormData();
		fd_openButton_1.top = new FormAttachment(0, 55);
		openButton_1.setLayoutData(fd_openButton_1);
		openButton_1.setText("&Open");

		subscribeButton = new Button(castawaysTab, SWT.NONE);
		subscribeButton.addSelectionListener(new SubscribeButtonSelectionListener());
		final FormData fd_subscribeButton = new FormData();
		fd_subscribeButton.top = new FormAttachment(0, 5);
		fd_subscribeButton.right = new FormAttachment(100, -5);
		fd_subscribeButton.width = 148;
		fd_subscribeButton.height = 32;
		subscribeButton.setLayoutData(fd_subscribeButton);
		subscribeButton.setText("&Add to Favorites");

		openallButton_1 = new Button(castawaysTab, SWT.NONE);
		fd_openButton_1.right = new FormAttachment(100, -35);
		openallButton_1.setVisible(false);
		openallButton_1.addSelectionListener(new OpenallButton_1SelectionListener());
		final FormData fd_openallButton_1 = new FormData();
		fd_openallButton_1.right = new FormAttachment(0, 472);
		fd_openallButton_1.left = new FormAttachment(0, 375);
		fd_openallButton_1.bottom = new FormAttachment(0, 100);
		fd_openallButton_1.top = new FormAttachment(0, 80);
		openallButton_1.setLayoutData(fd_openallButton_1);
		openallButton_1.setText("Open &all places");

		// Refresh refetches the server list and rebuilds only the all-places table (see
		// do_refreshButton_widgetSelected).
		refreshButton = new Button(castawaysTab, SWT.NONE);
		refreshButton.addSelectionListener(new RefreshButtonSelectionListener());
		final FormData fd_refreshButton = new FormData();
		fd_refreshButton.top = new FormAttachment(subscribeButton, 6);
		fd_refreshButton.right = new FormAttachment(100, -5);
		fd_refreshButton.width = 148;
		fd_refreshButton.height = 32;
		refreshButton.setLayoutData(fd_refreshButton);
		refreshButton.setText("&Refresh");
		
		// The list includes openallButton_1 even though that button was made invisible above.
		castawaysTab.setTabList(new Control[]{tblAllPlaces, openallButton_1, subscribeButton, refreshButton});

		cancelButton = new Button(this, SWT.NONE);
		cancelButton.addSelectionListener(new CancelButtonSelectionListener());
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.right = new FormAttachment(100, -10);
		fd_cancelButton.bottom = new FormAttachment( 100, -12);
		fd_cancelButton.width = 120;
		fd_cancelButton.height = 32;
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");

		okButton = new Button(this, SWT.NONE);
		okButton.addSelectionListener(new OkButtonSelectionListener());
		FormData fd_okButton = new FormData();
		// OK is aligned with Cancel's top and sits 6 pixels to its left, so both stay anchored to
		// the bottom-right corner.
		fd_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_okButton.right = new FormAttachment(cancelButton, -6);
		fd_okButton.width = 120;
		fd_okButton.height = 32;
		okButton.setLayoutData(fd_okButton);
		okButton.setText("O&K");

		layout();
		
		//Populate places in allPlaces table
		loadAllPlaces();
		//Populate places in myplaces table
		loadMyPlaces();
		// Sets the name widths once after filling, in addition to the resize listeners registered
		// above.
		updateRoomColumnWidths();
		setTabList(new Control[]{lblHeader, tabFolder, okButton, cancelButton});
	}
	
	/**
	 * Appends one row per server place in Hashtable enumeration order, then sorts by name
	 * ascending and marks the name column with an up arrow. It never clears the table first, so
	 * any reload must call removeAll beforehand, as the refresh handler does. Any exception is
	 * logged at SEVERE and leaves whatever rows were already added.
	 */
	public void loadAllPlaces()
	{
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: loadAllPlaces(): entered");
			
			// If this returns null, places.size() throws and the catch below logs it, leaving the
			// table empty.
			Hashtable places = Activator.getDefault().getITCSettings().ServerPlaces(m_StrCommunityID);
			
			//if server places are available
			if ( places.size() > 0){
				Enumeration enumPlacesKeys = places.elements();
				while (enumPlacesKeys.hasMoreElements()){
					ITOPlace place = (ITOPlace) enumPlacesKeys.nextElement();
					//Add Place to table
					final TableItem itemEach = new TableItem( tblAllPlaces, SWT.BORDER );
					// The ITOPlace stored here is what every sort, open and favorite action reads
					// back. The displayed text is derived from it and rebuilt from it.
					itemEach.setData(place);
					itemEach.setText(1, place.PlaceName());
					
					// A server place without a date borrows the saved favorite's date. For
					// example, a server place with a null date whose favorite was last opened
					// yesterday shows yesterday. The server ITOPlace itself is modified, not just
					// the row text.
					Hashtable localPlaces = Activator.getDefault().getITCSettings().LocalPlaces(m_StrCommunityID);
					ITOPlace p = localPlaces == null ? null : (ITOPlace)localPlaces.get(place.PlaceID());
					if(place.LastAccessed() == null && p != null)
						place.LastAccessed(p.LastAccessed());
					// Column 2 stays blank when neither source has a date. compareActivity then
					// puts the row first in ascending date order.
					if(place.LastAccessed() != null)
						itemEach.setText(2, place.LastAccessed().toString());
					if(place.PlacePassword()!=null) 
						itemEach.setImage( 0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));
				}
			}
			
			// Sorting after all rows are appended gives a name-ascending first view whatever the
			// Hashtable order was.
			sortStringTableColumn(tblAllPlaces, tblColPlaceName, 1, true );			//Sorting the data for first time
			
			tblAllPlaces.setSortColumn(tblColPlaceName);
			tblAllPlaces.setSortDirection(SWT.UP);
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: loadAllPlaces(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: loadAllPlaces(): " + e.getMessage());

		}
	}
	
	/**
	 * Loads the saved favorites for this community and user, then shows them. When the server list
	 * is non-empty, a favorite is shown only if its PlaceID appears there, and the row holds the
	 * server's ITOPlace with the saved date copied onto it. With no server places, the saved
	 * ITOPlace objects are shown unchanged. Example: favorites {A, B} and server {A, C} show only
	 * A, while an empty server list shows both A and B.
	 */
	public void loadMyPlaces(){
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: loadMyPlaces(): entered");

			//load my rooms
			Activator.getDefault().getITCSettings().readMyPlaces(m_StrCommunityID, m_StrUsername);
			
			Hashtable localPlaces = Activator.getDefault().getITCSettings().LocalPlaces(m_StrCommunityID);
			Hashtable serverPlaces = Activator.getDefault().getITCSettings().ServerPlaces(m_StrCommunityID);
			
			if( localPlaces.size() > 0 ){
				Enumeration enumPlacesKeys = localPlaces.elements();
				while (enumPlacesKeys.hasMoreElements()) {
					ITOPlace place = (ITOPlace)enumPlacesKeys.nextElement();
					// The choice depends on the whole server table, not on each place, so either
					// every row comes from server objects or every row comes from saved objects.
					if( serverPlaces != null && serverPlaces.size() > 0){
						if( serverPlaces.containsKey(place.PlaceID())){
							ITOPlace p = (ITOPlace)serverPlaces.get(place.PlaceID());
							// The saved date overwrites the server place's date even when the
							// saved date is null.
							p.LastAccessed(place.LastAccessed());
							//Add Place to table
							final TableItem itemEach = new TableItem( tblMyPlaces, SWT.BORDER );
							itemEach.setData(p);
							itemEach.setText(1, p.PlaceName());
							if( p.PlacePassword()!=null ) 
								itemEach.setImage( 0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));
							if( p.LastAccessed() != null ) 
								itemEach.setText(2, p.LastAccessed().toString());
						}
					}
					else
					{
						final TableItem itemEach = new TableItem( tblMyPlaces, SWT.BORDER );
						itemEach.setData(place);
						itemEach.setText(1, place.PlaceName());
						if( place.PlacePassword()!=null ) 
							itemEach.setImage( 0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));						
						
						if( place.LastAccessed() != null ) 
							itemEach.setText(2, place.LastAccessed().toString());
					}
				}
			}
			
			// The favorites start sorted by name ascending, so the first click on the name header
			// sorts them descending.
			sortStringTableColumn(tblMyPlaces, tblColMyPlaceName, 1, true );	//Sorting the data for first time				
			
			tblMyPlaces.setSortColumn(tblColMyPlaceName);
			tblMyPlaces.setSortDirection(SWT.UP);
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: loadMyPlaces(): exited");
		} 
		catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: loadMyPlaces(): " + e.getMessage());
		}
	}

	/**
	 * Gives both name columns the width left after the 25-pixel lock column and the 220-pixel date
	 * column, based on the wider of the two tables' client areas and never less than 120. Example:
	 * a client width of 700 gives 700 - 25 - 220 = 455, while a width of 300 gives 55, which is
	 * raised to 120.
	 */
	private void updateRoomColumnWidths(){
		// Guard: bail if widgets not yet initialized
		if(tblAllPlaces == null || tblColPlaceDate == null) return;
		// fixed date column width
		int dateW = 220;
		int minName = 120;
		// compute available width from the wider of the two tables
		int parentW = Math.max(tblMyPlaces.getClientArea().width, tblAllPlaces.getClientArea().width);
		// subtract the lock icon column which is fixed at width 25
		int checked = 25;
		int nameW = Math.max(minName, parentW - checked - dateW);
		tblColMyPlaceName.setWidth(nameW);
		tblColPlaceName.setWidth(nameW);
		tblColMyPlaceDate.setWidth(dateW);
		tblColPlaceDate.setWidth(dateW);
	}

	/**
	 * Null-safe comparison of LastAccessed dates. A missing date ranks before any real date and
	 * two missing dates are equal, so ascending order lists undated places first. Example: (null,
	 * d) gives -1, (d, null) gives 1 and (null, null) gives 0.
	 */
	private int compareActivity(Date date1, Date date2){
		if( date1 == null )
			return date2 == null ? 0 : -1;
		return date2 == null ? 1 : date1.compareTo( date2 );		
	}
	
	/**
	 * OK handler. It opens the places selected on both tabs, then saves favorites so that the
	 * dates openAllSelectedPlaces stamped on opened favorites are written, and only then disposes
	 * the shell. An exception thrown by persistFavorites or by the dispose is logged, and the
	 * shell is not disposed.
	 */
	protected void do_okButton_widgetSelected(SelectionEvent e) {

		try 
		{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_okButton_widgetSelected(): entered");
			
			openAllSelectedPlaces();			
			persistFavorites();
			
			getShell().dispose();
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_okButton_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_okButton_widgetSelected(): " + e2.getMessage());
		}
	}
	/**
	 * Sorts the rows of a table by the text of a column.
	 * @param tableToSort table to be sorted
	 * @param col column being sorted
	 * @param colIndex index of the column to be sorted on
	 * @param Asc true for ascending order
	 */
	private void sortStringTableColumn( Table tableToSort, TableColumn col, int colIndex, boolean Asc){
		// Insertion sort by moving rows. For each row i it scans rows 0..i-1 and, at the first j
		// where row i belongs in front under the collator and the chosen direction, disposes row i
		// and recreates it at index j from its ITOPlace. Rows before i are already ordered, so one
		// move per row is enough. Example, ascending on b, c, a: c stays after b, then a moves to
		// index 0, giving a, b, c.
		try{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: sortStringTableColumn(): entered");
			
			
			TableItem[] itms = tableToSort.getItems();
			
			// A Collator for the default locale orders names by locale rules rather than by raw
			// character codes.
			Collator myCollator = java.text.Collator.getInstance( java.util.Locale.getDefault() );
			int iColIndex = colIndex;

			for (int i = 1; i < itms.length; i++) {
				String str1 = itms[i].getText(iColIndex);

				for (int j = 0; j < i; j++) {
					String str2 = itms[j].getText(iColIndex);

					if (Asc) {
						if (myCollator.compare(str1, str2) < 0) {
							// The ITOPlace is read before dispose because a disposed TableItem can
							// no longer be queried.
							ITOPlace p = (ITOPlace)itms[i].getData();
							itms[i].dispose();
							TableItem item = new TableItem(tableToSort, SWT.NONE, j);
							item.setData( p );
							
							// A recreated row gets only the data, name, lock image and date that
							// the loaders set. Its selection and any other state of the old row
							// are not carried over.
							item.setText( 1, p.PlaceName() );
							if( p.PlacePassword()!=null )
								item.setImage( 0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));
							// The date text is filled only for three-column tables, and both
							// tables here have three columns.
							if( tableToSort.getColumnCount() == 3)
								if( p.LastAccessed() != null ) 
									item.setText(2, p.LastAccessed().toString());										
							// itms is refreshed because every index after j has shifted by one.
							// The break ends the scan since row i now sits in its place, and the
							// next outer pass re-reads its string from the refreshed array.
							itms = tableToSort.getItems();
							break;
						}
					} else {
						// Descending mirrors the ascending case: row i moves in front of the first
						// earlier row that it collates after.
						if (myCollator.compare(str1, str2) > 0) {
							ITOPlace p = (ITOPlace)itms[i].getData();
							itms[i].dispose();
							TableItem item = new TableItem(tableToSort, SWT.NONE, j);
							item.setData( p );
							item.setText( 1, p.PlaceName() );

							if( p.PlacePassword()!=null )
								item.setImage( 0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));																		
							if( tableToSort.getColumnCount() == 3)
								if( p.LastAccessed() != null ) 
									item.setText(2, p.LastAccessed().toString());							
							itms = tableToSort.getItems();
							break;
						}
					}
				}
			}
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: sortStringTableColumn(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: sortStringTableColumn(): " + e.getMessage());
		}
	}
	
	private void sortDateTableColumn(Table tableToSort, TableColumn col, int colIndex, boolean Asc){
		// Same move-based insertion sort as sortStringTableColumn, but keyed on each row's
		// ITOPlace LastAccessed through compareActivity rather than on the displayed text. Row
		// order therefore does not depend on how Date.toString formats the date. Undated rows come
		// first when ascending and last when descending.
		try{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: sortDateTableColumn(): entered");
			
			TableItem[] itms = tableToSort.getItems();
			Date dtStr1,dtStr2;
			
			for (int i = 1; i < itms.length; i++) 
			{
				// The outer key is re-read from data for each i, and itms is replaced after every
				// move, so a moved row is never compared again in that pass.
				dtStr1 = ((ITOPlace)itms[i].getData()).LastAccessed();

				for (int j = 0; j < i; j++) {
					dtStr2 = ((ITOPlace)itms[j].getData()).LastAccessed();

					if (Asc) {
						if (compareActivity(dtStr1, dtStr2) < 0 ) {
							ITOPlace p = (ITOPlace)itms[i].getData();
							itms[i].dispose();
							TableItem item = new TableItem(tableToSort, SWT.NONE, j);
							item.setData( p );
							
							item.setText( 1, p.PlaceName() );
							if( p.PlacePassword()!=null )
								item.setImage( 0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));
							if( tableToSort.getColumnCount()==3)
								if( p.LastAccessed() != null ) 
									item.setText(2, p.LastAccessed().toString());								
							itms = tableToSort.getItems();
							break;
						}
					} else {
						if (compareActivity(dtStr1, dtStr2) >0) {
							ITOPlace p = (ITOPlace)itms[i].getData();
							itms[i].dispose();
							TableItem item = new TableItem(tableToSort, SWT.NONE, j);
							item.setData(p);
							
							item.setText(1, p.PlaceName());
							if( p.PlacePassword()!=null )
								item.setImage(0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));
							if( tableToSort.getColumnCount() == 3)
								if( p.LastAccessed() != null ) 
									item.setText(2, p.LastAccessed().toString());							
							itms = tableToSort.getItems();
							break;
						}
					}
				}
			}
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: sortDateTableColumn(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: sortDateTableColumn(): " + e.getMessage());
		}
	}

	/**
	 * Toggles name sorting on the all-places table. With no sort column yet, the clicked column is
	 * first marked as sorted DOWN, so the code below treats the click as a repeat and sorts
	 * ascending. Clicking the current sort column flips the direction, and clicking it after a
	 * date sort starts ascending. Example: after loadAllPlaces (name, UP), one click sorts
	 * descending.
	 */
	protected void do_tblColPlaceName_widgetSelected(SelectionEvent e) {
		
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblColPlaceName_widgetSelected(): entered");
			
			if( tblAllPlaces.getSortColumn() == null ){
				tblAllPlaces.setSortColumn((TableColumn)e.widget);
				tblAllPlaces.setSortDirection(SWT.DOWN);
			}
			
			if( tblAllPlaces.getSortColumn().equals((TableColumn)e.widget) ){
				if( tblAllPlaces.getSortDirection() == SWT.UP){
					sortStringTableColumn(tblAllPlaces, (TableColumn)e.widget , 1, false );
					tblAllPlaces.setSortColumn((TableColumn)e.widget);
					tblAllPlaces.setSortDirection(SWT.DOWN);
				} else{
					sortStringTableColumn(tblAllPlaces, (TableColumn)e.widget, 1, true );
					tblAllPlaces.setSortColumn((TableColumn)e.widget);
					tblAllPlaces.setSortDirection(SWT.UP);
				}
			}
			else
			{
				sortStringTableColumn(tblAllPlaces, (TableColumn)e.widget, 1, true );
				tblAllPlaces.setSortColumn((TableColumn)e.widget);
				tblAllPlaces.setSortDirection(SWT.UP);
			}
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblColPlaceName_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_tblColPlaceName_widgetSelected(): " + e2.getMessage());
		}
	}	
	
	/**
	 * Reports whether a favorite already has the given name, ignoring case. It compares names, not
	 * PlaceIDs. Any exception prints a stack trace and reports false.
	 */
	private boolean isPlaceSubscribed( String strPlaceName ){
		try{
			for (int i=0 ; i<tblMyPlaces.getItemCount(); i++) {
				TableItem item=tblMyPlaces.getItem(i);
				ITOPlace p=(ITOPlace)item.getData();
				if(p.PlaceName().equalsIgnoreCase(strPlaceName)) {
					return true;
				}
			}
			return false;
		}
		catch(Exception ex){
			ex.printStackTrace();	
			return false;
		}
	}
	
	/**
	 * Copies the selected all-places rows into favorites, skipping names already present, then
	 * saves favorites when anything was selected. A new favorite gets the current time as
	 * LastAccessed. The same ITOPlace object backs both rows, so the all-places row's data changes
	 * too while its displayed text does not. New rows are appended at the end without re-sorting.
	 */
	private void subscribePlaces(){
		try 		
		{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: subscribePlaces(): entered");
			
			if( tblAllPlaces.getSelectionCount()>0){
				TableItem[] selection = tblAllPlaces.getSelection();
				
				for (int i=0 ; i<tblAllPlaces.getSelectionCount(); i++) {
					
					//Check if Selected place is already Subscribed
					ITOPlace place=(ITOPlace)selection[i].getData();
					// A name match counts as already subscribed, so a second place with the same
					// name in another case is not added.
					if (!isPlaceSubscribed(place.PlaceName())) {
						place.LastAccessed(new Date() );
						
						final TableItem itemEach = new TableItem( tblMyPlaces, SWT.BORDER );
						itemEach.setData( place );
						itemEach.setText( 1, place.PlaceName() );
						if( place.PlacePassword()!=null ) 
							itemEach.setImage( 0, ResourceManager.getPluginImage(Activator.getDefault(), "images/lock.gif"));
						itemEach.setText( 2, place.LastAccessed().toString());	
					} else {
						//Report already subscribed place
						System.out.println("Selected Place already Subscribed :"+place.PlaceName());
					}
				}
			}
						
			// Saving happens whenever the selection is non-empty, even if every selected place was
			// already a favorite and nothing changed.
			if( tblAllPlaces.getSelectionCount() > 0 )
				persistFavorites();
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: subscribePlaces(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: subscribePlaces(): " + e.getMessage());

		}
		
	}
	
	/**
	 * Rebuilds the favorites map from the current rows of tblMyPlaces, keyed by PlaceID so that
	 * repeated IDs collapse to the last row. It hands the map to LocalPlaces for this community
	 * and then writes it with saveMyPlaces. There is no try block, so a failure reaches the catch
	 * in subscribePlaces, unsubscribePlaces or the OK handler, whichever called it.
	 */
	private void persistFavorites(){
		//Save Favorites
		Hashtable places = new Hashtable();
		TableItem[] items = tblMyPlaces.getItems();
		ITOPlace place=null;
		for (TableItem eachItem : items) {
			place=(ITOPlace)eachItem.getData();
			places.put(place.PlaceID(), place);
		}
		
		Activator.getDefault().getITCSettings().LocalPlaces( places, m_StrCommunityID );
		//persist Favorites
		Activator.getDefault().getITCSettings().saveMyPlaces(m_StrCommunityID, m_StrUsername);
	}
	
	/**
	 * Disposes the selected favorite rows, last first, and saves the remaining list only when at
	 * least one row was selected. The selection array is taken once before any dispose, so
	 * removing earlier items does not change which items are removed.
	 */
	private void unsubscribePlaces(){
		//Remove the selected places from my list
		try 
		{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: unsubscribePlaces(): entered");
			
			TableItem[] selection = tblMyPlaces.getSelection();
			for (int i=selection.length-1 ; i>-1; i--) 
				selection[i].dispose();
			
			if( selection.length > 0 )
				persistFavorites();
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: unsubscribePlaces(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: unsubscribePlaces(): " + e.getMessage());
		}
	}

	/**
	 * Used by OK to gather the selected rows of both tables into one list, and nothing removes
	 * duplicates, so a place selected on both tabs is added twice. A favorite that passes
	 * isEnterPlaceAllowded gets LastAccessed set to now and its date text updated before the
	 * password check, whereas all-places rows are not stamped. A password place is added only if
	 * ITDlgPlacePassword.open returns non-null, and a dialog exception skips just that place.
	 */
	private void openAllSelectedPlaces() {
		System.err.println("openAllSelectedPlaces---------------------");
		try 
		{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: openAllSelectedPlaces(): entered");
			
		Vector arrPlaces = new Vector();
		// isAllAuth turns false at the first refused place, and failedPlaces accumulates names as
		// "A, B, " for the closing message.
		boolean isAllAuth = true;
		StringBuilder failedPlaces = new StringBuilder();

			if( tblMyPlaces.getSelectionCount() > 0 ) 
			{
				for (int i=0 ; i<tblMyPlaces.getSelectionCount(); i++) {
					// getSelection() is called again for each use. The index i stays valid only as
					// long as the selection does not change while the loop runs.
					ITOPlace p = (ITOPlace)tblMyPlaces.getSelection()[i].getData();

					if( p != null){
						if(Activator.getDefault().getITManageApplication().isEnterPlaceAllowded(p.PlaceID(),m_StrCommunityID )){											
							p.LastAccessed(new Date());
							tblMyPlaces.getSelection()[i].setData(p);
							tblMyPlaces.getSelection()[i].setText(2, p.LastAccessed().toString());
							
							if( p.PlacePassword() != null ){
								//Open the dialog with password
								ITDlgPlacePassword placePasswordDlg;
								try {
									Activator.getDefault().log(Level.INFO, "Open Place password dialog 1");

									placePasswordDlg = new ITDlgPlacePassword( getShell());
									placePasswordDlg.setPlaceValues( p.PlacePassword(), p.PlaceName() );
									Object result = placePasswordDlg.open();
									
									if( result != null ){
										Activator.getDefault().log(Level.INFO, "Open Place password dialog 2");

										// The place is re-read from the row rather than taken from
										// p, but it is the same object the row holds.
										arrPlaces.add( (ITOPlace)tblMyPlaces.getSelection()[i].getData() );
									}
								} catch (Exception e2) {
									Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: openAllSelectedPlaces() " +
										"Open Place password dialog 1 : " + e2.toString() + " : " + e2.toString());
								}
							} else					
								arrPlaces.add( (ITOPlace)tblMyPlaces.getSelection()[i].getData() );
						}
						else
						{
							isAllAuth = false;
							failedPlaces.append(p.PlaceName()).append(", ");
							
						}
					}
				}					
			}			
			// The all-places selection is processed after the favorites selection, and its
			// admitted places join the same arrPlaces so that openPlaces runs once.
			if( tblAllPlaces.getSelectionCount() > 0 ) {
				for (int i=0 ; i<tblAllPlaces.getSelectionCount(); i++) {
					ITOPlace p = (ITOPlace)tblAllPlaces.getSelection()[i].getData();

					if( p != null){
						if(Activator.getDefault().getITManageApplication().isEnterPlaceAllowded(p.PlaceID(), m_StrCommunityID )){						
							if( p.PlacePassword() != null ){
								//Open the dialog with password
								ITDlgPlacePassword placePasswordDlg;
								try {
									Activator.getDefault().log(Level.INFO, "Open Place password dialog 3");

									placePasswordDlg = new ITDlgPlacePassword( getShell());
									placePasswordDlg.setPlaceValues( p.PlacePassword(), p.PlaceName() );
									Object result = placePasswordDlg.open();
									
									if( result != null ){
										Activator.getDefault().log(Level.INFO, "Open Place password dialog 4");

										arrPlaces.add( (ITOPlace)tblAllPlaces.getSelection()[i].getData() );
									} 
								} catch (Exception e2) {
									Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: openAllSelectedPlaces() " +
										"Open Place password dialog  3 : " + e2.toString() + " : " + e2.toString());
								}
							} else					
								arrPlaces.add( (ITOPlace)tblAllPlaces.getSelection()[i].getData() );
						}
						else
						{
							isAllAuth = false;
							failedPlaces.append(p.PlaceName()).append(", ");
							
						}
					}
				}				
			}			
			//Open places
			if( arrPlaces.size() > 0 )
				Activator.getDefault().getITManageApplication().openPlaces(arrPlaces, m_StrCommunityID );
			
			// Refusals are reported through asyncExec, so the message appears after this handler
			// and any openPlaces work have finished.
			try
			{
				if(!isAllAuth)
				{
					System.out.println("You are not authorized to access this place.");				
					
					final Display theDisplay = getDisplay();
					theDisplay.asyncExec(new Runnable() {
						public void run() {
							
							// Drops the trailing separator. Cutting "A, B, " at its last comma
							// gives "A, B", and trim then removes any leftover edge spaces.
							String openingUnauthorizeRoom = failedPlaces.toString();
							if (openingUnauthorizeRoom.contains(","))
								openingUnauthorizeRoom = openingUnauthorizeRoom.substring(0, openingUnauthorizeRoom.lastIndexOf(","));
							// A new parentless Shell is used because the OK handler disposes this
							// panel's shell before the queued runnable runs. The finally block
							// disposes the temporary shell even if the message box throws.
							Shell msgShell = new Shell();
							try {
								MessageDialog.openInformation(msgShell, "Instant TeamSessions", "You are not authorized to access: "+openingUnauthorizeRoom.trim());
							} finally {
								msgShell.dispose();
							}
						    
						}
					});
				}
			}
			catch(Exception e)
			{
				Activator.getDefault().log(Level.SEVERE, "Exception not authorized : "+e.getMessage());

				e.printStackTrace();
			}
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: openAllSelectedPlaces(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: openAllSelectedPlaces(): " + e2.toString());
		}
	}

	/**
	 * Opens the selected rows of one table. It is used by double-click, the Open context-menu
	 * items and the hidden Open buttons. The admission steps match openAllSelectedPlaces:
	 * authorization check, password dialog where one is needed, a single openPlaces call for the
	 * admitted places, and a queued message naming the refused places.
	 */
	private void openSelectedPlaces( final Table table  ) {
		System.err.println("openSelectedPlaces---------------------");
		try 
		{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: openSelectedPlaces(): entered");
			boolean isAllAuth = true;									//flag for unauthorized rooms
			StringBuilder failedPlaces = new StringBuilder();			//names of the unauthorized rooms
			//If opening Favrorites
			if( table == tblMyPlaces )
			{				
				// For favorites, the LastAccessed update is queued with asyncExec, so it runs
				// after this method and uses the selection as it is at that time. Nothing is saved
				// here, so the new dates reach storage only at the next persistFavorites call.
				Display.getDefault().asyncExec( new Runnable(){
					public void run() 
					{
						//Refresh the last activity date of the selected favorites
						if( tblMyPlaces.getSelectionCount() > 0 ) 
						{
							for (int i=0 ; i<tblMyPlaces.getSelectionCount(); i++) {
								ITOPlace p = (ITOPlace)tblMyPlaces.getSelection()[i].getData();
								if( p != null){
									if(Activator.getDefault().getITManageApplication().isEnterPlaceAllowded(p.PlaceID(), m_StrCommunityID )){								
										p.LastAccessed(new Date());
										tblMyPlaces.getSelection()[i].setData(p);
										tblMyPlaces.getSelection()[i].setText(2, p.LastAccessed().toString());
									}										
								}
							}					
						}
					}});
			}
			
			//to open places from favorites and all places
			if( table.getSelectionCount() > 0 ) 
			{
				// arrPlaces collects the admitted places so that openPlaces is called once for the
				// whole batch.
				Vector arrPlaces = new Vector();
				
				for (int i=0 ; i<table.getSelectionCount(); i++) {
					ITOPlace p = (ITOPlace)table.getSelection()[i].getData();
								
					if( p != null){
						if(Activator.getDefault().getITManageApplication().isEnterPlaceAllowded(p.PlaceID(), m_StrCommunityID )){						
							if( p.PlacePassword() != null ){
								//Open the dialog with password
								ITDlgPlacePassword placePasswordDlg;
								try {
									Activator.getDefault().log(Level.INFO, "Open Place password dialog 5");

									placePasswordDlg = new ITDlgPlacePassword( getShell());
									placePasswordDlg.setPlaceValues( p.PlacePassword(), p.PlaceName() );
									// The dialog receives the place's password and name. A null
									// result leaves the place out but does not add it to the
									// refused names.
									Object result = placePasswordDlg.open();
									
									if( result != null ){
										Activator.getDefault().log(Level.INFO, "Open Place password dialog 6");

										arrPlaces.add( (ITOPlace)table.getSelection()[i].getData() );
									}
								} catch (Exception e2) {
									Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: openSelectedPlaces() " +
										"Open Place password dialog 5 : " + e2.toString() + " : " + e2.toString());
								}
							}
							else
								arrPlaces.add( (ITOPlace)table.getSelection()[i].getData() );
						} 
						else {
							// Only authorization failures go into the message. Password refusals
							// and dialog errors are left out of it.
							isAllAuth = false;
							failedPlaces.append(p.PlaceName()).append(", ");
						}
					}
				}					
				
				//open places authorized
				if( arrPlaces.size() > 0 )
					Activator.getDefault().getITManageApplication().openPlaces(arrPlaces, m_StrCommunityID );
				
				try {
					if( !isAllAuth )
					{
						System.out.println("You are not authorized to access this place.");				
						
						Display theDisplay = getDisplay();
						theDisplay.asyncExec(new Runnable() {
							public void run() {
								String openingUnauthorizeRoom = failedPlaces.toString();
								if (openingUnauthorizeRoom.contains(","))
									openingUnauthorizeRoom = openingUnauthorizeRoom.substring(0, openingUnauthorizeRoom.lastIndexOf(","));
								Shell msgShell = new Shell();
								try {
									MessageDialog.openInformation(msgShell, "Instant TeamSessions", "You are not authorized to access: "+openingUnauthorizeRoom.trim());
								} finally {
									msgShell.dispose();
								}
						    }
						});
					}
				}
				catch(Exception e)
				{
					Activator.getDefault().log(Level.SEVERE, "Exception not authorized : "+e.getMessage());

					e.printStackTrace();
				}
			}
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: openSelectedPlaces(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: openSelectedPlaces(): " + e2.toString());
		}
	}
	
	/**
	 * Like openSelectedPlaces, but over every row of the given table regardless of selection. For
	 * favorites, the date stamp is applied immediately inside the loop. An empty table shows a
	 * "Table is empty." message instead of opening anything.
	 */
	private void openAllPlaces( Table table ) {
		try 
		{
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: openAllPlaces(): entered");
			
			boolean isAllAuth = true;
			StringBuilder failedPlaces = new StringBuilder();

			if( table.getItemCount() > 0 ) 
			{
				Vector arrPlaces = new Vector();
				
				for (int i=0 ; i<table.getItemCount(); i++) {
					ITOPlace p = (ITOPlace)table.getItems()[i].getData();
					
					if( p != null){
						//check if end user is authorized
						if(Activator.getDefault().getITManageApplication().isEnterPlaceAllowded(p.PlaceID(), m_StrCommunityID ))
						{
							// Only favorites get a new LastAccessed and updated date text, and
							// only when authorized. Server rows keep their dates.
							if( table == tblMyPlaces )
							{								
								p.LastAccessed(new Date());
								table.getItems()[i].setData(p);
								table.getItems()[i].setText(2, p.LastAccessed().toString());
							}
							if( p.PlacePassword() != null ){
								//Open the dialog with password
								ITDlgPlacePassword placePasswordDlg;
								try {
									Activator.getDefault().log(Level.INFO, "Open Place password dialog 7");
									placePasswordDlg = new ITDlgPlacePassword( getShell());
									placePasswordDlg.setPlaceValues( p.PlacePassword(), p.PlaceName() );
									Object result = placePasswordDlg.open();
									
									if( result != null ){
										Activator.getDefault().log(Level.INFO, "Open Place password dialog 8");

										arrPlaces.add( (ITOPlace)table.getItems()[i].getData() );
									}
								} catch (Exception e2) {
									Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: openSelectedPlaces() " +
										"Open Place password dialog 7 : " + e2.toString() + " : " + e2.toString());
								}
							}
							else
								arrPlaces.add( (ITOPlace)table.getItems()[i].getData() );
						} 
						else {
							isAllAuth = false;
							failedPlaces.append(p.PlaceName()).append(", ");
						}
					}
				}					
				//Open places
				if( arrPlaces.size() > 0 )
					Activator.getDefault().getITManageApplication().openPlaces(arrPlaces, m_StrCommunityID );
				try {
					if( !isAllAuth )
					{
						System.out.println("You are not authorized to access this place.");				
						
						Display theDisplay = getDisplay();
						theDisplay.asyncExec(new Runnable() {							
							public void run() {
								String openingUnauthorizeRoom = failedPlaces.toString();
								if (openingUnauthorizeRoom.contains(","))
									openingUnauthorizeRoom = openingUnauthorizeRoom.substring(0, openingUnauthorizeRoom.lastIndexOf(","));
								Shell msgShell = new Shell();
								try {
									MessageDialog.openInformation(msgShell, "Instant TeamSessions", "You are not authorized to access: "+openingUnauthorizeRoom.trim());
								} finally {
									msgShell.dispose();
								}
							}
						});
					}
				}
				catch(Exception e)
				{
					Activator.getDefault().log(Level.SEVERE, "Exception not authorized : "+e.getMessage());

					e.printStackTrace();
				}
			}
			else
				MessageDialog.openInformation(this.getShell(), "Instant TeamSessions", "Table is empty.");
			
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: openAllPlaces(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: openAllPlaces(): " + e2.toString());
		}
	}

	/**
	 * Each SelectionListener class below forwards to a protected do_ method, which wraps the
	 * action with entry and exit logging and catches its exceptions.
	 */
	private  class OkButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_okButton_widgetSelected(e);
		}
	}


	private class OpenButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openButton_widgetSelected(e);
		}
	}

	/**
	 * Handler for the hidden Open button on the favorites tab. It opens only the selected
	 * favorites.
	 */
	protected void do_openButton_widgetSelected(SelectionEvent e) {
		
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openButton_widgetSelected(): entered");
			openSelectedPlaces(tblMyPlaces);
			//tblMyPlaces- has places from favorites
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openButton_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openButton_widgetSelected(): " + e2.getMessage());
		}
	}

	private class RemoveButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_removeButton_widgetSelected(e);
		}
	}

	/**
	 * Removal from the Remove button. It shares unsubscribePlaces with the Remove menu item, so
	 * both save immediately.
	 */
	protected void do_removeButton_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_removeButton_widgetSelected(): entered");
			unsubscribePlaces();
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_removeButton_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_removeButton_widgetSelected(): " + e2.getMessage());
		}
	}
	private class OpenallButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openallButton_widgetSelected(e);
		}
	}

	/**
	 * Opens every favorite, not just the selected ones, stamping each authorized one with the
	 * current date.
	 */
	protected void do_openallButton_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallButton_widgetSelected(): entered");
			openAllPlaces(tblMyPlaces);
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallButton_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openallButton_widgetSelected(): " + e2.getMessage());
		}
	}
	private class TblColPlaceNameSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_tblColPlaceName_widgetSelected(e);
		}
	}

	private class OpenButton_1SelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openButton_1_widgetSelected(e);
		}
	}

	/**
	 * Opens the selected server places. Their dates are not stamped because the table is not
	 * tblMyPlaces.
	 */
	protected void do_openButton_1_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openButton_1_widgetSelected(): entered");
			openSelectedPlaces(tblAllPlaces);
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openButton_1_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openButton_1_widgetSelected(): " + e2.getMessage());
		}
	}

	private class SubscribeButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_subscribeButton_widgetSelected(e);
		}
	}

	/**
	 * Add to Favorites button. It goes through subscribePlaces, which saves right away.
	 */
	protected void do_subscribeButton_widgetSelected(SelectionEvent e) {
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_subscribeButton_widgetSelected(): entered");
			subscribePlaces();
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_subscribeButton_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_subscribeButton_widgetSelected(): " + e2.getMessage());
		}
	}

	private class OpenallButton_1SelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openallButton_1_widgetSelected(e);
		}
	}

	/**
	 * Opens every place the server listed, subject to the same authorization and password checks.
	 */
	protected void do_openallButton_1_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallButton_1_widgetSelected(): entered");
			openAllPlaces(tblAllPlaces );
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallButton_1_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openallButton_1_widgetSelected(): " + e2.getMessage());
		}
	}
	private class TblColMyPlaceNameSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_tblColMyPlaceName_widgetSelected(e);
		}
	}

	/**
	 * Same toggle as do_tblColPlaceName_widgetSelected, applied to the favorites name column.
	 * Example: right after loadMyPlaces (name, UP), one click sorts names descending.
	 */
	protected void do_tblColMyPlaceName_widgetSelected(SelectionEvent e) {
		
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblColMyPlaceName_widgetSelected(): entered");
			
			if( tblMyPlaces.getSortColumn() == null ){
				tblMyPlaces.setSortColumn((TableColumn)e.widget);
				tblMyPlaces.setSortDirection(SWT.DOWN);
			}
			
			if( tblMyPlaces.getSortColumn().equals((TableColumn)e.widget) ){
				if( tblMyPlaces.getSortDirection() == SWT.UP){
					sortStringTableColumn(tblMyPlaces, (TableColumn)e.widget , 1, false );
					tblMyPlaces.setSortColumn((TableColumn)e.widget);
					tblMyPlaces.setSortDirection(SWT.DOWN);
				} else{
					sortStringTableColumn(tblMyPlaces, (TableColumn)e.widget, 1, true );
					tblMyPlaces.setSortColumn((TableColumn)e.widget);
					tblMyPlaces.setSortDirection(SWT.UP);
				}
			}
			else
			{
				sortStringTableColumn(tblMyPlaces, (TableColumn)e.widget, 1, true );
				tblMyPlaces.setSortColumn((TableColumn)e.widget);
				tblMyPlaces.setSortDirection(SWT.UP);
			}
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblColMyPlaceName_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_tblColMyPlaceName_widgetSelected(): " + e2.getMessage());
		}
		
	}
	private class TblColMyPlaceDateSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_tblColMyPlaceDate_widgetSelected(e);
		}
	}

	/**
	 * Date toggle for favorites. It uses the same pattern as the name toggle but calls
	 * sortDateTableColumn on column 2. Example: while sorted by name, a click on Last Activity
	 * sorts oldest first with undated rows at the top, and a second click reverses that.
	 */
	protected void do_tblColMyPlaceDate_widgetSelected(SelectionEvent e) {
		
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblColMyPlaceDate_widgetSelected(): entered");
			
			if( tblMyPlaces.getSortColumn() == null ){
				tblMyPlaces.setSortColumn((TableColumn)e.widget);
				tblMyPlaces.setSortDirection(SWT.DOWN);
			}
			
			if( tblMyPlaces.getSortColumn().equals((TableColumn)e.widget) ){
				if( tblMyPlaces.getSortDirection() == SWT.UP){
					sortDateTableColumn(tblMyPlaces, (TableColumn)e.widget , 2, false );
					tblMyPlaces.setSortColumn((TableColumn)e.widget);
					tblMyPlaces.setSortDirection(SWT.DOWN);
				} else{
					sortDateTableColumn(tblMyPlaces, (TableColumn)e.widget, 2, true );
					tblMyPlaces.setSortColumn((TableColumn)e.widget);
					tblMyPlaces.setSortDirection(SWT.UP);
				}
			}
			else
			{
				sortDateTableColumn(tblMyPlaces, (TableColumn)e.widget, 2, true );
				tblMyPlaces.setSortColumn((TableColumn)e.widget);
				tblMyPlaces.setSortDirection(SWT.UP);
			}
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblColMyPlaceDate_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_tblColMyPlaceDate_widgetSelected(): " + e2.getMessage());
		}
	}
	private class CancelButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_cancelButton_widgetSelected(e);
		}
	}

	/**
	 * Closes without saving. Favorites added or removed earlier were already saved, but date
	 * stamps from Open actions since the last save are not written.
	 */
	protected void do_cancelButton_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_cancelButton_widgetSelected(): entered");
			getShell().dispose();
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_cancelButton_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_cancelButton_widgetSelected(): " + e2.getMessage());
		}
	}

	private class AddToFavoritesMenuItemSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_addToFavoritesMenuItem_widgetSelected(e);
		}
	}

	/**
	 * Context-menu twin of the Add to Favorites button, with the same duplicate check and
	 * immediate save.
	 */
	protected void do_addToFavoritesMenuItem_widgetSelected(SelectionEvent e) {
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_addToFavoritesMenuItem_widgetSelected(): entered");
			subscribePlaces();
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_addToFavoritesMenuItem_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_addToFavoritesMenuItem_widgetSelected(): " + e2.getMessage());
		}
	}

	private class RemoveMenuItemSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_removeMenuItem_widgetSelected(e);
		}
	}

	protected void do_removeMenuItem_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_removeMenuItem_widgetSelected(): entered");
			unsubscribePlaces();
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_removeMenuItem_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_removeMenuItem_widgetSelected(): " + e2.getMessage());
		}

	}

	private class OpenMenuItemSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openMenuItem_widgetSelected(e);
		}
	}

	/**
	 * Context-menu Open on favorites. It goes through openSelectedPlaces, so the date refresh is
	 * queued and not saved.
	 */
	protected void do_openMenuItem_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openMenuItem_widgetSelected(): entered");
			openSelectedPlaces(tblMyPlaces);
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openMenuItem_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openMenuItem_widgetSelected(): " + e2.getMessage());
		}
	}

	private class OpenMenuItem_1SelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openMenuItem_1_widgetSelected(e);
		}
	}
	
	/**
	 * Context-menu Open on server places.
	 */
	protected void do_openMenuItem_1_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openMenuItem_1_widgetSelected(): entered");
			openSelectedPlaces(tblAllPlaces);
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openMenuItem_1_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openMenuItem_1_widgetSelected(): " + e2.getMessage());
		}
	}

	private class OpenallMenuItemSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openallMenuItem_widgetSelected(e);
		}
	}

	/**
	 * Context-menu Open all on favorites, the same as the Open all places button.
	 */
	protected void do_openallMenuItem_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallMenuItem_widgetSelected(): entered");
			openAllPlaces( tblMyPlaces );
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallMenuItem_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openallMenuItem_widgetSelected(): " + e2.getMessage());
		}
	}

	private class OpenallMenuItem_1SelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_openallMenuItem_1_widgetSelected(e);
		}
	}
	/**
	 * Context-menu Open all on server places. It is the visible route to this action, since
	 * openallButton_1 is hidden.
	 */
	protected void do_openallMenuItem_1_widgetSelected(SelectionEvent e) {
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallMenuItem_1_widgetSelected(): entered");
			openAllPlaces( tblAllPlaces );
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_openallMenuItem_1_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_openallMenuItem_1_widgetSelected(): " + e2.getMessage());
		}
	}
	private class TblMyPlacesMouseListener extends MouseAdapter {

		public void mouseDoubleClick(MouseEvent e) {
			do_tblMyPlaces_mouseDoubleClick(e);
		}
	}

	/**
	 * Double-click opens the whole current selection, which with MULTI selection can be several
	 * rows, not only the row that was clicked.
	 */
	protected void do_tblMyPlaces_mouseDoubleClick(MouseEvent e) {
		
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblMyPlaces_mouseDoubleClick(): entered");

			openSelectedPlaces(tblMyPlaces);

			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblMyPlaces_mouseDoubleClick(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_tblMyPlaces_mouseDoubleClick(): " + e2.getMessage());
		}
	}
	private class TblAllPlacesMouseListener extends MouseAdapter {

		public void mouseDoubleClick(MouseEvent e) {
			do_tblAllPlaces_mouseDoubleClick(e);
		}
	}

	/**
	 * Double-click on the server list opens the selected server places, with no date stamping.
	 */
	protected void do_tblAllPlaces_mouseDoubleClick(MouseEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblAllPlaces_mouseDoubleClick(): entered");
			openSelectedPlaces( tblAllPlaces );
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_tblAllPlaces_mouseDoubleClick(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_tblAllPlaces_mouseDoubleClick(): " + e2.getMessage());
		}
	}
	/**
	 * These widgets are declared after the methods but are assigned in the constructor before any
	 * listener can fire.
	 */
	private Button refreshButton;
	private CLabel lblHeader;
	private MenuItem openallMenuItem_1;
	private MenuItem openallMenuItem;
	private MenuItem openMenuItem_1;
	private MenuItem openMenuItem;
	private MenuItem removeMenuItem;
	private MenuItem addToFavoritesMenuItem;
	private class RefreshButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			do_refreshButton_widgetSelected(e);
		}
	}

	/**
	 * Queues the refresh with asyncExec, so this handler returns at once and the fetch runs in a
	 * later UI event on the same thread. The stored server URL data for this community supplies
	 * the URL, user name and password, and nothing happens when none is stored. After the fetch,
	 * the all-places table is cleared and reloaded, which resets its sort to name ascending. The
	 * favorites table is not reloaded.
	 */
	protected void do_refreshButton_widgetSelected(SelectionEvent e) {

		try {
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_refreshButton_widgetSelected(): entered");
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					try {
						ITSUrlData d = (ITSUrlData)Activator.getDefault().getITCSettings().ServerURLs().get(m_StrCommunityID);
						if( d != null){
							Activator.getDefault().getITCSettings().fetchServerPlaces( d.getServerURL().toString().trim(), 
								d.getUserName().toString().trim(), d.getPassword().toString().trim(), false, m_StrCommunityID);
							// removeAll must come first because loadAllPlaces only appends rows.
							tblAllPlaces.removeAll();
							loadAllPlaces();
						}
					} catch (Exception e) {
						// Failures are printed rather than logged through Activator. If the fetch
						// throws, removeAll is never reached and the old rows stay.
						e.printStackTrace();
					}					
				}});
			Activator.getDefault().log(Level.INFO, "ITCmpOpenTeamSessions: do_refreshButton_widgetSelected(): exited");
		} catch (Exception e2) {
			Activator.getDefault().log(Level.SEVERE, "ITCmpOpenTeamSessions: do_refreshButton_widgetSelected(): " + e2.toString());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
