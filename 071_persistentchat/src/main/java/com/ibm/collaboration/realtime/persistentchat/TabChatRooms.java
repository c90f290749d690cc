/*
 * Builds the chat room tab: a bar holding the toolbar and a quick-find box, above three views of
 * the same chat data stacked in one area (a sortable table, an owner-drawn tree and a pane of
 * status labels). createPage creates the widgets and listeners, then restores the saved view and
 * sort from plugin preferences. Login, logout, connection-error, refresh and chat/folder
 * add/remove callbacks are queued on the UI thread with asyncExec, and decide through
 * checkMessageView and setMessageViewError whether data or a status label is shown.
 * handleTreePaint draws tree rows as right-justified, "|"-separated text, using bold and normal
 * fonts that are cached and released when the font changes or the bar is disposed.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.preferencepages.AdvancedServerPage;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tab that displays the Chat Rooms
 *
 */
public class TabChatRooms extends TabStructuredChat
{
	/**
	 * Used only for FINE and FINEST traces of the tooltip preference and of the root element
	 * counts checked in checkMessageView.
	 */
	private static final Logger logger = Logger.getLogger(TabChatRooms.class.getName());
	
	private static final String PREF_CHATROOMDEFVIEW = "ChatRoomView"; // The default view to display //$NON-NLS-1$	
	private static final String PREF_CHATROOMDEFSORT = "ChatRoomSort"; // The default sort to display //$NON-NLS-1$

	private static final String PREF_CHATROOMTOOLTIP = "showToolTip"; // Whether chat room tooltips are shown //$NON-NLS-1$
	
	// Stuff for various message views
	private static final int MSGVIEW_NEEDLOGIN = 0;
	/**
	 * These ids select a label in setMessageView. MSGVIEW_LOADINPROGRESS (2) is also passed to
	 * showView as a view number, and it is the one view that showView does not save as the startup
	 * default.
	 */
	private static final int MSGVIEW_NOCHATROOMS = 1;
	private static final int MSGVIEW_LOADINPROGRESS = 2;
	private static final int MSGVIEW_BADHOST = 3;
	private static final int MSGVIEW_NOHOST = 4;
	private static final int MSGVIEW_NOLICENSE = 5;
	private static final int MSGVIEW_CONNECTING = 6;

	/**
	 * One sorter instance is set on both the table and the tree, so a sortView call reorders both
	 * viewers.
	 */
	private TabStructuredChatSorter sorter;

	// Columns
	private TableColumn colName;
	/**
	 * These start as null so setColWidths can tell when the columns do not exist yet and return
	 * early.
	 */
	private TableColumn colUnread = null;
	private TableColumn colActive = null;

	// Bar panel
	private Composite cmpBar;
	/**
	 * Created from field initializers with a null device and released by the bar's dispose
	 * listener in createPage. clrFolder is used as the focused selection fill and the folder-name
	 * color. clrActiveFore colors nonzero counters.
	 */
	private Color clrGradTo = new Color(null, 233, 237, 241);
	private Color clrGradFrom = new Color(null, 216, 222, 231);
	private Color clrActiveFore = new Color(null, 233, 107, 5);
	private Color clrFolder = new Color(null, 4, 124, 189);
	private Color clrSelectedUnfocused = new Color(null, 224, 241, 248);
	/**
	 * Cached bold font built lazily by getBoldFont. It is reset by setImHubFont and disposed with
	 * the bar.
	 */
	private Font itsBoldFont = null;

	/** Tooltip */
	private ToolTip itsTT;

	// Message labels
	private Label lblNeedLogin;
	/**
	 * Link widgets, unlike the Label widgets, turn the <a> part of their text into a clickable
	 * link that fires the selection listeners added in createPage.
	 */
	private Link lblBadHost;
	private Link lblNoHost;
	private Label lblNoLicense;
	private Link lblFindChats;
	private Label lblConnecting;

	/**
	 * Set in createPage from an exact, case-insensitive match of the os.name property. isOSX is
	 * only stored and returned by isOSX().
	 */
	private boolean isOSX = false;

	private Font itsNormalFont = null;

	private boolean isLinux = false;
	
	/**
	 * Creates the chat room view
	 * @see com.ibm.collaboration.realtime.persistentchat.TabStructuredChat#createPage(Composite)
	 */
	public Composite createPage( Composite composite )
	{
		// The superclass setup runs before anything here touches the inherited newComp, barTool
		// and viewer fields.
		super.createPage(composite);

		// Registers this tab with the plugin. The event overrides near the end of the class react
		// to plugin notifications by updating the status labels and views.
		ExtPersistentChatPlugin.addListener(this);

		this.setOSX(System.getProperty("os.name").equalsIgnoreCase("Mac OS X"));
		// A Linux match makes handleTreePaint skip the custom folder color and the unfocused
		// selection fill.
		this.setLinux(System.getProperty("os.name").equalsIgnoreCase("Linux"));

		// One balloon tooltip is shared by the table and tree hover handlers. It is hidden on
		// mouse move, on drag, on context menu and on double click.
		itsTT = new ToolTip(composite.getShell(), SWT.BALLOON);

		cmpBar = new Composite(newComp, SWT.NULL);
		cmpBar.setBackground(new Color(Display.getCurrent(), 220, 220, 220));
		cmpBar.addDisposeListener(
			new DisposeListener()
		{
				public void widgetDisposed(DisposeEvent e)
				{
					// The colors created in the field initializers and the bold and normal fonts
					// are released when the bar is disposed.
					clrGradTo.dispose();
					clrGradFrom.dispose();
					clrActiveFore.dispose();
					clrFolder.dispose();
					clrSelectedUnfocused.dispose();
					if (itsBoldFont != null)
						itsBoldFont.dispose();
					if (itsNormalFont != null)
						itsNormalFont.dispose();
				}
		});
		createBar(cmpBar);

		// The quick-find box returns STATUS_UNHANDLED for every selection and has searching
		// disabled. Its filter only admits chat room and message results.
		quickFind = new QuickFindWidget(cmpBar, SWT.NONE)
		{
			@Override
			public boolean handleSelection(QuickFindResult result) { return QuickFindWidget.STATUS_UNHANDLED; }
		};
		quickFind.setSearchEnabled(false);

		quickFind.setFilter(new QuickFindFilter() {
			public boolean isAllowable(QuickFindResult result)
			{
				return (result instanceof QFChatRoomResult) || (result instanceof QFMessageResult);
			}
		});
		quickFind.setQuickTextMsg(Messages.QuickFindText);
		
        try
        {
            // The gradient setter is called by reflection. If the widget lacks the method or the
            // call throws, the stack trace is printed and the page is built without the gradient.
            quickFind.getClass().getMethod("setDrawBackgroundGradient", boolean.class).invoke(quickFind, Boolean.TRUE);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

		messageViewer = new Composite( newComp, SWT.NONE );
		messageViewer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		lblNeedLogin = new Label(messageViewer, SWT.WRAP);
		
		String msgText = null;
		String addr=null;
		// The login prompt names the community host when a community exists and its host is
		// non-empty. Otherwise it falls back to the generic LoginNoComm text.
		if (CommunityAdapter.getCommunity() != null)
			addr = CommunityAdapter.getCommunity().getHost();
		if (addr == null || addr.length() == 0)
			msgText = Messages.LoginNoComm;
		else
			msgText = NLS.bind(Messages.LoginWithComm, addr);
		lblNeedLogin.setText(msgText);
		lblNeedLogin.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		lblConnecting = new Label(messageViewer, SWT.WRAP);
		lblConnecting.setText(Messages.ConnectingToServer);
		lblConnecting.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		lblBadHost = new Link(messageViewer, SWT.WRAP);
		// The link text is the message, a blank line, then the link label between <a> tags, so
		// only the second paragraph is clickable.
		msgText = Messages.BadHost+ "\n\n<a>"+Messages.BadHostLink+"</a>";
		lblBadHost.setText(msgText);
		lblBadHost.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// This one listener is shared by the bad-host and no-host links. It opens the advanced
		// server preference page in a later asyncExec run rather than inside the selection event.
		SelectionListener listenerAdvOptions = new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				Display.getDefault().asyncExec(new Runnable(){
					public void run(){
						WorkbenchAdapter.showPreferences( AdvancedServerPage.class.getName() );
					}
				});
			}
		};
		lblBadHost.addSelectionListener(listenerAdvOptions);
		
		

		lblNoHost = new Link(messageViewer, SWT.WRAP);
		msgText = Messages.NoHost + "\n\n<a>"+Messages.NoHostLink+"</a>";
		lblNoHost.setText(msgText);
		lblNoHost.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblNoHost.addSelectionListener(listenerAdvOptions);

		lblNoLicense = new Label(messageViewer, SWT.WRAP);
		lblNoLicense.setText(Messages.notLicensed);
		lblNoLicense.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		lblFindChats = new Link(messageViewer, SWT.WRAP);
		lblFindChats.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		msgText = Messages.NoChatRoomsMsg + "\n\n<a>"+Messages.FindChatRoomsLink+"</a>";
		lblFindChats.setText(msgText);
		// Clicking the "find chat rooms" link opens the admin page through PersistentChatWindow,
		// also deferred with asyncExec.
		lblFindChats.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						PersistentChatWindow.openAdminPage();
					}
				});
			}
		});

		
		// *********************************************************
		// Table view
		// *********************************************************
		tableViewer = new TableViewer( newComp, SWT.FULL_SELECTION | SWT.BORDER);
		// Hash lookup lets the viewer map elements to rows without a linear scan. The elements
		// then need consistent equals and hashCode.
		tableViewer.setUseHashlookup(true);
	    tableViewer.getTable().setHeaderVisible(true);

	    TabStructuredChatTableContentProvider cp = new TabStructuredChatTableContentProvider();
	    tableViewer.setContentProvider(cp);
	    // Double clicks are routed to this tab's doubleClick override, which closes any visible
	    // tooltip before the superclass handles the click.
	    tableViewer.addDoubleClickListener(this);

	    // Set the font
	    setImHubFont();
	    
		// setImHubFont has already run above, but its setColWidths call returned early because
		// colUnread was still null. The columns are sized by the setColWidths call below, once all
		// three columns exist.
		colName = new TableColumn( tableViewer.getTable(), SWT.LEFT );
		colName.setText( Messages.TableColName );
		colUnread = new TableColumn( tableViewer.getTable(), SWT.LEFT );
		colUnread.setText( Messages.TableColUnread );
		colActive = new TableColumn( tableViewer.getTable(), SWT.LEFT );
		colActive.setText( Messages.TableColActive );

		setColWidths();
		tableViewer.setLabelProvider(new TabChatRoomsTableLabelProvider());

		// On each resize the name column takes whatever width the fixed Unread and Active columns
		// leave.
		tableViewer.getTable().addControlListener(
				new ControlAdapter(){
					@Override
					public void controlResized(ControlEvent e) {
						setColNameWidth();
					}
				});
		
	    sorter = new TabStructuredChatSorter();
	    tableViewer.setComparator( sorter );
		
		// Sort by Name
		colName.setData(new Integer(2));
		// Each column's data holds the sort id that its header click passes to sortView: 2 for
		// name, 0 for active and 1 for unread, matching the switch cases there.
		listenerTableColumn(colName);

		// Sort by Active
		colActive.setData(new Integer(0));
		listenerTableColumn(colActive);

		// Sort by Unread
		colUnread.setData(new Integer(1));
		listenerTableColumn(colUnread);



		// See if we add a mouse listener (and motion listener) for tooltips
		Boolean showToolTipValue = 
		ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean(PREF_CHATROOMTOOLTIP);
		if (logger.isLoggable(Level.FINEST)){
			logger.log(Level.FINEST, "showToolTipValue preference is " + showToolTipValue);
		}
		// The tooltip preference is read once, when the page is created. If it is false, none of
		// the hover, move or menu listeners are added to the table or the tree.
		if (showToolTipValue){
			tableViewer.getTable().addMouseTrackListener(new MouseTrackAdapter(){
				@Override
				public void mouseHover(MouseEvent e) {
					// Clears the table's own tooltip text so that only the balloon tooltip appears
					// for the hovered row.
					tableViewer.getTable().setToolTipText("");
					TableItem temp = tableViewer.getTable().getItem(new Point(e.x,e.y));
					if(temp != null){
						// The cast assumes every table row holds a PCItemChat.
						PCItemChat tmpData = (PCItemChat)temp.getData();
						showChatRoomTip(tmpData);
					}
				}});

			tableViewer.getTable().addMouseMoveListener(new MouseMoveListener(){
				public void mouseMove(MouseEvent e) {
					itsTT.setVisible(false);
				}});

			tableViewer.getTable().addMenuDetectListener(new MenuDetectListener(){
				public void menuDetected(MenuDetectEvent e) {
					if (itsTT.isVisible())
						itsTT.setVisible(false);						
				}});
		}

		
		// *********************************************************
		// Tree view
		// *********************************************************
		final Tree tree = new Tree( newComp, SWT.FULL_SELECTION );
		// EraseItem, PaintItem and MeasureItem all go to handleTreePaint, which branches on
		// event.type.
		tree.addListener(SWT.EraseItem, new Listener(){
				public void handleEvent(Event event) {
					handleTreePaint(event);
		}});

		tree.addListener(SWT.PaintItem, new Listener(){
				public void handleEvent(Event event) {
					handleTreePaint(event);
		}});
		
		tree.addListener(SWT.MeasureItem, new Listener(){
				public void handleEvent(Event event) {
					handleTreePaint(event);
		}});


		tree.addTreeListener(new TreeAdapter(){
			@Override
			public void treeExpanded(TreeEvent e) { handleTreeExpanded(e, true); }
			
			@Override
			public void treeCollapsed(TreeEvent e) { handleTreeExpanded(e, false); }
		});

		if (showToolTipValue){
			tree.addMouseTrackListener(new MouseTrackAdapter(){
					public void mouseHover(MouseEvent event) {
						
						// isDragging is inherited. While a drag is in progress no tooltip is
						// shown.
						if (isDragging())
							return;
						
						TreeItem item = tree.getItem(new Point(event.x, event.y));
						if (item != null){
							if (item.getData() instanceof PCItemChat){
								PCItemChat chat = (PCItemChat)item.getData();
								showChatRoomTip(chat);
							}
							else if ((item.getData() instanceof PCItemFolder) &&
									 (item.getText().endsWith(Messages.TreeNewActivity)))
							{
								PCItemFolder data = (PCItemFolder)item.getData();
								String text = data.getTitle();
								text = text.replaceAll("&","&&");
								
								itsTT.setText(text);
								itsTT.setMessage(Messages.TipNewActivity);
								itsTT.setVisible(true);
								
							}
						}
					}
				});
	
			tree.addListener(SWT.DragDetect, new Listener(){
					public void handleEvent(Event arg0) {
						itsTT.setVisible(false);
					}});
	
			tree.addMouseMoveListener(new MouseMoveListener(){
					public void mouseMove(MouseEvent e) {
						itsTT.setVisible(false);
					}});
		}

		tree.addKeyListener(new KeyAdapter(){

			@Override
			public void keyReleased(KeyEvent e) {
				// Character 127 is SWT.DEL. The Delete key removes the chat room only when exactly
				// one item is selected and that item is a chat. Folders are ignored.
				if ((e.character == 127) && (tree.getSelectionCount() == 1)){
					TreeItem item = tree.getSelection()[0];
					if (item != null){
						if (item.getData() instanceof PCItemChat){
							PCItemChat chat = (PCItemChat)item.getData();
							TabChatRooms.doRemoveChatRoom(tree.getShell(), chat);
						}
					}
				}
			}
						
		});
			
		treeViewer = new TreeViewer( tree );
		TabStructuredChatTreeContentProvider cpTree = new TabStructuredChatTreeContentProvider();
		treeViewer.setContentProvider(cpTree);
		// The tree label provider takes the viewer itself. The labels it produces are split on "|"
		// when handleTreePaint draws them.
		treeViewer.setLabelProvider(new TabChatRoomTreeLabelProvider(treeViewer));
		treeViewer.addDoubleClickListener(this);
		treeViewer.setComparator( sorter );
		
		// Drag and drop, the hub registration and the context menu come from inherited methods.
		// They run after both viewers exist, because the viewers are what they attach to.
		this.registerDragDrop();

	    this.registerImHub(); // Register with ImHub
		this.createContextMenu();

		// *********************************************************
		// Layout management
		// *********************************************************
		FormLayout newCompLayout = new FormLayout();
		newComp.setLayout(newCompLayout);

		FormLayout cmpBarLayout = new FormLayout();
		cmpBar.setLayout(cmpBarLayout);

		FormData gdatToolbar = new FormData();
		// In standalone mode the toolbar is collapsed to zero size and hidden, and the quick-find
		// box is attached to the top of the bar instead of below the toolbar.
		if (PlatformUtil.isStandalone()) {
			gdatToolbar.height = 0;
			barTool.setVisible(false);
			barTool.setSize(0, 0);
		}
		gdatToolbar.left = new FormAttachment( 0, 3 );
		gdatToolbar.top = new FormAttachment( 0, 0 );
		gdatToolbar.right = new FormAttachment( 100, 0 );
		barTool.setLayoutData(gdatToolbar);

		FormData gdatFilter = new FormData();
		gdatFilter.left = new FormAttachment( 0, 0 );
		gdatFilter.right = new FormAttachment(100, 0);
		if (PlatformUtil.isStandalone()) {
			gdatFilter.top = new FormAttachment(0, 0);
		}
		else {
			gdatFilter.top = new FormAttachment(barTool, 0);
		}
		quickFind.setLayoutData(gdatFilter);

		FormData gdatCmpBar = new FormData();
		gdatCmpBar.left = new FormAttachment( 0, 0 );
		gdatCmpBar.right = new FormAttachment( 100, 0 );
		gdatCmpBar.top = new FormAttachment( 0, 0 );
		cmpBar.setLayoutData(gdatCmpBar);
		
		FormData gdatTable = new FormData();
		// The table, the tree and the message pane all fill the same area under the bar. Which one
		// the user sees is left to showView.
		gdatTable.top = new FormAttachment(cmpBar, 0);
		gdatTable.left = new FormAttachment( 0, 0 );
		gdatTable.right = new FormAttachment( 100, 0 );
		gdatTable.bottom = new FormAttachment( 100, 0 );
		tableViewer.getTable().setLayoutData(gdatTable);


		FormData gdatTree = new FormData();
		gdatTree.top = new FormAttachment(cmpBar, 0);
		gdatTree.left = new FormAttachment( 0, 0 );
		gdatTree.right = new FormAttachment( 100, 0 );
		gdatTree.bottom = new FormAttachment( 100, 0 );
		treeViewer.getTree().setLayoutData(gdatTree);

		FormData gdatMsgViewer = new FormData();
		gdatMsgViewer.top = new FormAttachment(cmpBar, 0);
		gdatMsgViewer.left = new FormAttachment( 0, 0 );
		gdatMsgViewer.right = new FormAttachment( 100, 0 );
		gdatMsgViewer.bottom = new FormAttachment( 100, 0 );
		messageViewer.setLayoutData(gdatMsgViewer);

		FormLayout gdatMsgViewerLayout = new FormLayout();
		gdatMsgViewerLayout.marginWidth = 8;
		gdatMsgViewerLayout.marginHeight = 8;
		messageViewer.setLayout(gdatMsgViewerLayout);

		// Needs Login message
		FormData gdatlblNeedLogin = new FormData();
		// Every status label fills the whole message pane. setMessageView keeps at most one of
		// them visible at a time.
		gdatlblNeedLogin.top = new FormAttachment(0, 0);
		gdatlblNeedLogin.left = new FormAttachment( 0, 0 );
		gdatlblNeedLogin.right = new FormAttachment( 100, 0 );
		gdatlblNeedLogin.bottom = new FormAttachment( 100, 0 );
		lblNeedLogin.setLayoutData(gdatlblNeedLogin);
		
		// Connecting to server message
		FormData gdatlblConnecting = new FormData();
		gdatlblConnecting.top = new FormAttachment(0, 0);
		gdatlblConnecting.left = new FormAttachment( 0, 0 );
		gdatlblConnecting.right = new FormAttachment( 100, 0 );
		gdatlblConnecting.bottom = new FormAttachment( 100, 0 );
		lblConnecting.setLayoutData(gdatlblConnecting);

		// Find Chats message
		FormData gdatlblFindChats = new FormData();
		gdatlblFindChats.top = new FormAttachment(0, 0);
		gdatlblFindChats.left = new FormAttachment( 0, 0 );
		gdatlblFindChats.right = new FormAttachment( 100, 0 );
		gdatlblFindChats.bottom = new FormAttachment( 100, 0 );
		lblFindChats.setLayoutData(gdatlblFindChats);
		
		// The server is not a valid community
		FormData gdatlblBadHost = new FormData();
		gdatlblBadHost.top = new FormAttachment(0, 0);
		gdatlblBadHost.left = new FormAttachment( 0, 0 );
		gdatlblBadHost.right = new FormAttachment( 100, 0 );
		gdatlblBadHost.bottom = new FormAttachment( 100, 0 );
		lblBadHost.setLayoutData(gdatlblBadHost);
		
		// Invalid host
		FormData gdatlblNoHost = new FormData();
		gdatlblNoHost.top = new FormAttachment(0, 0);
		gdatlblNoHost.left = new FormAttachment( 0, 0 );
		gdatlblNoHost.right = new FormAttachment( 100, 0 );
		gdatlblNoHost.bottom = new FormAttachment( 100, 0 );
		lblNoHost.setLayoutData(gdatlblNoHost);

		// Not licensed message
		FormData gdatlblNoLicense = new FormData();
		gdatlblNoLicense.top = new FormAttachment(0, 0);
		gdatlblNoLicense.left = new FormAttachment( 0, 0 );
		gdatlblNoLicense.right = new FormAttachment( 100, 0 );
		gdatlblNoLicense.bottom = new FormAttachment( 100, 0 );
		lblNoLicense.setLayoutData(gdatlblNoLicense);
		
		// Picks the login or error label before any view is shown, so the message pane already has
		// the right text if it is displayed below.
		setMessageViewError();

		// Turn on the correct view
		Preferences pref = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		// Restores the last saved view. An unset preference reads as 0. sortView then applies the
		// saved sort and saves it again.
		showView( pref.getInt(PREF_CHATROOMDEFVIEW));
		
		// Set correct sort
		sortView( pref.getInt(PREF_CHATROOMDEFSORT));
		
		// While logged out, the message view is forced without being saved, so the stored startup
		// view is kept.
		if(!ExtPersistentChatPlugin.isLoggedIn())
		{
			showView( MSGVIEW_LOADINPROGRESS );
		}

		// Set the data
		PersistentChatTree data = ExtPersistentChatPlugin.getDefault().getData();
		// Both viewers share one PersistentChatTree input, so they always show the same chat data.
		tableViewer.setInput( data );
		treeViewer.setInput( data );

		return newComp;
	}


	private void setLinux(boolean isLinux2) {
		isLinux = isLinux2;
	}

	private boolean isLinux() {
		return isLinux;
	}

	/**
	 * Show a tooltip for a chatroom
	 */
	private void showChatRoomTip(PCItemChat chat){
		// The state line has this priority: active, then archived, then disabled. A room that is
		// none of these gets no state. For example, an archived room with an alert gets the
		// message TipArchived, a newline, then TipAlert. A plain room with no alert gets an empty
		// message.
		String tmpText = chat.getTitle();
		String state = null;
		if (chat.isActive())
			state = Messages.TipActive;
		else if (chat.isArchived())
			state = Messages.TipArchived;
		else if (!chat.isEnabled())
			state = Messages.TipDisabled;		

		tmpText = tmpText.replaceAll("&","&&");
		itsTT.setText(tmpText);

		// Add "alert" to the state if this chat is a watch
		if (ExtPersistentChatPlugin.getDefault().getAlertMgr().findAlert(chat.getId()) != null)
		{
			state = (state == null) ? Messages.TipAlert : state + "\n"+Messages.TipAlert;
		}
		itsTT.setMessage(state == null ? "" : state);
		
		itsTT.setVisible(true);	
	}

	/**
	 * View was just changed
	 */
	protected void showView( int viewTo ) {
		// Every view except MSGVIEW_LOADINPROGRESS is written to preferences immediately, so the
		// next createPage starts in it.
		super.showView(viewTo);
		if (viewTo != TabChatRooms.MSGVIEW_LOADINPROGRESS) {
			Preferences pref = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
			pref.setValue(PREF_CHATROOMDEFVIEW, viewTo);
			ExtPersistentChatPlugin.getDefault().savePluginPreferences();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.persistentchat.TabStructuredChat#sortView(int)
	 */
	protected void sortView(int view) {

		// The new direction comes from the table's current direction, not from which column was
		// clicked. UP becomes DOWN, and anything else (including the unset direction of a new
		// table) becomes UP. So restoring a saved sort at startup yields UP, and each later call
		// flips it.
		int lastSort = tableViewer.getTable().getSortDirection();
		switch (view){
			// Each case sets the sorter type and direction and marks the same column and direction
			// in the table header so the sort arrow matches. A view id other than 0, 1 or 2
			// changes nothing here but is still passed on and saved.
			case 2:
				// Name column
				sorter.setSortType(TabStructuredChatSorter.SORT_NAME);
				if (lastSort == SWT.UP){
					sorter.setDir(SWT.DOWN);
					tableViewer.getTable().setSortColumn(colName);
					tableViewer.getTable().setSortDirection(SWT.DOWN);
				}
				else{
					sorter.setDir(SWT.UP);
					tableViewer.getTable().setSortColumn(colName);
					tableViewer.getTable().setSortDirection(SWT.UP);
				}
				break;
				
			case 1:
				// Unread column
				sorter.setSortType(TabStructuredChatSorter.SORT_UNREAD);
				if (lastSort == SWT.UP){
					sorter.setDir(SWT.DOWN);
					tableViewer.getTable().setSortColumn(colUnread);
					tableViewer.getTable().setSortDirection(SWT.DOWN);
				}
				else{
					sorter.setDir(SWT.UP);
					tableViewer.getTable().setSortColumn(colUnread);
					tableViewer.getTable().setSortDirection(SWT.UP);
				}
				break;

			case 0:
				// Active column
				sorter.setSortType(TabStructuredChatSorter.SORT_ACTIVE);
				if (lastSort == SWT.UP){
					sorter.setDir(SWT.DOWN);
					tableViewer.getTable().setSortColumn(colActive);
					tableViewer.getTable().setSortDirection(SWT.DOWN);					
				}
				else{
					sorter.setDir(SWT.UP);
					tableViewer.getTable().setSortColumn(colActive);
					tableViewer.getTable().setSortDirection(SWT.UP);
				}
				break;
		}
		
		// After the superclass handles the sort, the id is saved so createPage can restore it.
		super.sortView(view);
		Preferences pref = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		pref.setValue(PREF_CHATROOMDEFSORT, view);
		ExtPersistentChatPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * For example, with a 300-pixel client area, Unread at 80 and Active at 70, the name column
	 * gets 150. Any result under 40, such as 10 from a 160-pixel area, is replaced by 150.
	 */
	private void setColNameWidth() {
		int width = tableViewer.getTable().getClientArea().width - (colActive.getWidth() + colUnread.getWidth());
		if (width < 40)
			width = 150;
		colName.setWidth(width);
	}
	
	/**
	 * Set the correct width of the columns
	 */
	private void setColWidths() {
		
		// The null checks let this run from setImHubFont before the columns are created.
		if ((tableViewer == null) || (colUnread == null) || (colActive == null)) return;
		
		// Unread
		GC gc = new GC(tableViewer.getTable());
		gc.setFont(tableViewer.getTable().getFont());
		// Each count column gets the wider of two measurements, each plus 25 pixels of padding: a
		// sample cell (four digits for unread, three for active) and the header text. If the
		// sample is 60 pixels and the header 45, the width is max(85, 70) = 85.
		Point pt = gc.textExtent(NLS.bind(Messages.TableLines, "9999"));
		int awidth = pt.x + 25;
		pt = gc.textExtent(Messages.TableColUnread);
		int bwidth = pt.x + 25;
		if (bwidth < awidth)
			bwidth = awidth;
		colUnread.setWidth(bwidth);
		

		// Active
		pt = gc.textExtent(NLS.bind(Messages.TableUsers, "999"));
		awidth = pt.x + 25;
		pt = gc.textExtent(Messages.TableColActive);
		bwidth = pt.x + 25;
		if (bwidth < awidth)
			bwidth = awidth;
		colActive.setWidth(bwidth);

		gc.dispose();

		// The name column is sized last because it takes the space the two count columns leave.
		setColNameWidth();
	}

	/**
	 * Reads the sort id from the column's data at click time, so changing that data changes what
	 * the header sorts by.
	 */
	private void listenerTableColumn(final TableColumn col) {
		col.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected( SelectionEvent event )
			{
				Integer type = (Integer) col.getData();
				int nType = type.intValue();
				sortView(nType);
			}
		});
	}
	/*
	 * Owner drawing of the tree items:
	 * 
	 *  - PaintItem draws the right justified, "|" separated text
	 *    (folder name in bold, counters in the status color)
	 *  - EraseItem paints the selection background
	 *  - MeasureItem sizes the item to the tree's client area
	 */
	private void handleTreePaint(Event event) {

		// PaintItem first centers the image vertically (never above the row top), then shifts the
		// text so it ends 3 pixels before the right edge. With a 200-pixel item and 120-pixel
		// text, event.x moves right by 77.
		if (event.type == SWT.PaintItem){
			TreeItem item = (TreeItem)event.item;
			Image image = item.getImage();
			if (image != null){
				Rectangle imgBounds = image.getBounds();
				int y = (event.height - imgBounds.height) / 2;
				if (y < 0) y = 0;
				event.gc.drawImage(image, event.x, event.y + y);
			}
			String text = item.getText();
			Point pt = event.gc.textExtent(text);

			event.y += (event.height - pt.y)/2;

			// Right justify the text
			int textX = 3;
			int xx = event.width - pt.x;
			xx -= textX;
			event.x += xx;

			// Is this a chat room
			int isChatRoom = 0;
			// Folders widen event.width by the extra width bold text needs.
			// getFolderItemWidthDelta also leaves the GC font bold, and oldFont is captured after
			// that.
			if (item.getData() instanceof PCItemChat){
				isChatRoom = 1;
			}
			else{
				event.width += getFolderItemWidthDelta(event.gc, item);
			}

			// StringTokenizer drops empty pieces, so "||" acts as a single separator. Token index
			// ii drives the styling: a folder's token 0 is its name, and for chat rooms ii 0 and 1
			// are the segments before the unread-colored and active-colored counters.
			StringTokenizer st = new StringTokenizer(text,"|");
			Color oldFg = event.gc.getForeground();
			Font oldFont = event.gc.getFont();

			int ii = 0;
			while (st.hasMoreTokens()){
				String tok = st.nextToken();
				pt = event.gc.textExtent(tok);

				// The folder name uses clrFolder when it is unselected and not in high contrast
				// (except on Linux), white when selected in the focused tree, and the info
				// foreground when selected in an unfocused tree.
				if ((isChatRoom == 0) && (ii == 0)){
					// Folder name, drawn in bold
					if ((event.detail & SWT.SELECTED) != SWT.SELECTED && !SwtUtils.usingHighContrast()) {
						if (!isLinux())
							event.gc.setForeground(clrFolder);
					}
					else if (treeViewer.getTree().isFocusControl())
						event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
					else
						event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_FOREGROUND));

					event.gc.setFont(getBoldFont());
					event.gc.drawText(tok, event.x, event.y, true);
					event.gc.setForeground(oldFg);
					event.gc.setFont(oldFont);
				}
				else{
					// Setup foreground color for a selected item
					if ((event.detail & SWT.SELECTED) == SWT.SELECTED && !SwtUtils.usingHighContrast()){
						// Selected rows draw their other tokens in white when the tree has focus,
						// otherwise in the info foreground. Unselected rows keep whatever
						// foreground the previous separator step left.
						if (treeViewer.getTree().isFocusControl())
							event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
						else
							event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					}

					if (ii != 0){
						event.gc.setFont(getNormalFont());
					}

					pt = event.gc.textExtent(tok);
					event.gc.drawText(tok, event.x, event.y, true);
				}

				event.x += pt.x;

				// Draw pipe symbol?
				if (st.hasMoreTokens())
				{
					// The separator is drawn in the saved foreground. The color set after it
					// applies to the next token. For a chat room, the token after ii 0 is colored
					// only when getUnread() is nonzero, and the token after ii 1 only when
					// getActive() is nonzero. Folder counters are always colored unless the row is
					// selected or high contrast is on.
					event.gc.setForeground(oldFg);
					tok = "|";
					pt = event.gc.textExtent(tok);
					event.gc.drawText(tok, event.x, event.y, true);
					event.x += pt.x;
					int useStatColor = 1;
					
					// Are we using the colored status color?
					if (isChatRoom != 0){
						PCItemChat chat = (PCItemChat)item.getData();
						if (ii == 0){
							if (chat.getUnread() == 0)
								useStatColor = 0;
						}
						else if (ii == 1){
							if (chat.getActive() == 0)
								useStatColor = 0;
						}
					}
					if (((event.detail & SWT.SELECTED) != SWT.SELECTED) && (useStatColor != 0) && !SwtUtils.usingHighContrast())
					{
						event.gc.setForeground(clrActiveFore);
					}
				}
				
				ii++;
			}
			return;
		}
	
		// For selected rows, EraseItem fills a highlight starting at the item's bounds x. Its
		// width works out to text width + bold delta + 6 for folders and text width + bold delta
		// for chats. For a 200-pixel item, 120-pixel text and a delta of 10, that is 136 for a
		// folder and 130 for a chat.
		if (event.type == SWT.EraseItem){
			if ((event.detail & SWT.SELECTED) == SWT.SELECTED){

				TreeItem item = (TreeItem)event.item;
				Image image = item.getImage();
				if (image != null){
					Rectangle imgBounds = image.getBounds();
					int y = (event.height - imgBounds.height) / 2;
					if (y < 0) y = 0;
				}
				String text = item.getText();
				Point pt = event.gc.textExtent(text);

				event.y += (event.height - pt.y)/2;

				// Right justify the text
				int textX = 3;
				int xx = event.width - pt.x;
				xx -= textX;
				event.x += xx;

				if (!(item.getData() instanceof PCItemChat)){
					event.width += getFolderItemWidthDelta(event.gc, item) + textX - xx;
				}
				else{
					pt = event.gc.textExtent(item.getText());
					event.width += getFolderItemWidthDelta(event.gc, item) - (event.width - pt.x);
				}

				Color oldBg = event.gc.getBackground();
				Color oldFg = event.gc.getForeground();

				// With focus the fill is clrFolder. Without focus it is clrSelectedUnfocused,
				// except on Linux, where the GC's existing background is used.
				if (treeViewer.getTree().isFocusControl()) {
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					event.gc.setBackground(clrFolder);
				}
				else {
					if (!isLinux())
						event.gc.setBackground(clrSelectedUnfocused);
				}
				event.gc.fillRectangle(item.getBounds().x, item.getBounds().y, event.width, event.height);
				
				event.gc.setForeground(oldFg);
				event.gc.setBackground(oldBg);

			}
			// The FOREGROUND and SELECTED bits are cleared for every erased row, so native drawing
			// of the selection and text is suppressed and PaintItem draws them.
			event.detail &= ~(SWT.FOREGROUND | SWT.SELECTED);
		}
		else if (event.type == SWT.MeasureItem){
			// Each item is measured as the tree's client width minus 50, regardless of its text.
			event.width = treeViewer.getTree().getClientArea().width - 50;
		}
	}

	/**
	 * Get the number of pixels needed for the extra folder ("name" -- bold) item in a tree.  
	 * 
	 * @gc = Graphics context
	 * @item = the item to draw
	 * @return The width needed for the extra bold text
	 */
	private int getFolderItemWidthDelta(GC gc, TreeItem item) {
		// Returns how much wider the bold form of the title (for a folder) or the item text (for a
		// chat) is than the form drawn in the GC's current font. Any other data gives 0. The GC is
		// left with the bold font set.
		if (item.getData() instanceof PCItemFolder){
			PCItemFolder fld = (PCItemFolder)item.getData();
			Point pt = gc.textExtent(fld.getTitle());
			gc.setFont(getBoldFont());
			Point bptx = gc.textExtent(fld.getTitle());
			return bptx.x-pt.x;
		}
		else if (item.getData() instanceof PCItemChat){
			Point pt = gc.textExtent(item.getText());
			gc.setFont(getBoldFont());
			Point bptx = gc.textExtent(item.getText());
			return bptx.x-pt.x;
		}
		return 0;
	}

	/**
	 * Bold font
	 * @return the Bold font for the current font type height
	 */
	private Font getBoldFont() {
		// Built once from the tree's current font data with the BOLD bit added to every entry. The
		// cached result is reused until setImHubFont clears it. If the GC has no font or no font
		// data, null is returned and the next call tries again.
		if (itsBoldFont == null)
		{
			GC gc = new GC(treeViewer.getTree());
			if (gc.getFont() != null)
			{
				FontData[] fd = gc.getFont().getFontData();

				if (fd != null)
				{
					for(int i = 0; i < fd.length; i++)
					{
						fd[i].setStyle(fd[i].getStyle() | SWT.BOLD);
					}
					itsBoldFont = new Font(null, fd);
				}
			}
			gc.dispose();
		}
		return itsBoldFont;
	}
	
	/**
	 * Creates a separate Font from the tree's current font data, with the styles kept as they are.
	 * It is cached and cleared on the same terms as the bold font.
	 */
	private Font getNormalFont() {
		if (itsNormalFont == null)
		{
			GC gc = new GC(treeViewer.getTree());
			if (gc.getFont() != null)
			{
				FontData[] fd = gc.getFont().getFontData();

				if (fd != null)
				{
					for(int i = 0; i < fd.length; i++)
					{
						fd[i].setStyle(fd[i].getStyle());
					}
					itsNormalFont = new Font(null, fd);
				}
			}
			gc.dispose();
		}

		return itsNormalFont;
	}
	
	/**
	 * Override the ImHub's font method
	 */
	@Override
	protected void setImHubFont()
	{
		// Drops the cached bold and normal fonts so they are rebuilt from the new tree font.
		// setColWidths then re-measures the columns with that font.
		if (itsBoldFont != null)
		{
			// The old fonts are disposed before the references are cleared, so the next paint
			// creates fresh ones from the new tree font.
			itsBoldFont.dispose();
			itsBoldFont = null;
		}
		if (itsNormalFont != null)
		{
			itsNormalFont.dispose();
			itsNormalFont = null;
		}

		super.setImHubFont();
		setColWidths();
	}

	/**
	 * A tree item has expanded (or collapsed)
	 */
	private void handleTreeExpanded(TreeEvent e, boolean bExpand) {
		// Expanding a folder clears its new-activity flag. Both expand and collapse queue an
		// update of the folder's label, so it is redrawn after the tree event has finished.
		if (e.item instanceof TreeItem){
			final TreeItem item = (TreeItem)e.item;
			if (item.getData() instanceof PCItemFolder){
				final PCItemFolder fld = (PCItemFolder)item.getData();
				if (bExpand)
				{
					if (fld.isNewActivity())
					{
						fld.setIsNewActivity(false);
					}
				}
				Display.getCurrent().asyncExec (new Runnable() {
					public void run() {
						treeViewer.update(fld, null);
					}
				});
				
			}
		}
	}


	
	/**
	 * Shows at most one status label and hides the rest. MSGVIEW_LOADINPROGRESS hides all of them,
	 * leaving the pane empty, and an unknown id changes nothing.
	 */
	private void setMessageView(int view)
	{
		switch (view)
		{
		case TabChatRooms.MSGVIEW_NEEDLOGIN:
			lblNeedLogin.setVisible(true);
			lblFindChats.setVisible(false);
			lblBadHost.setVisible(false);
			lblNoHost.setVisible(false);
			lblNoLicense.setVisible(false);
			lblConnecting.setVisible(false);
			break;
		case TabChatRooms.MSGVIEW_NOCHATROOMS:
			lblNeedLogin.setVisible(false);
			lblFindChats.setVisible(true);
			lblBadHost.setVisible(false);
			lblNoHost.setVisible(false);
			lblNoLicense.setVisible(false);
			lblConnecting.setVisible(false);
			break;
		case TabChatRooms.MSGVIEW_LOADINPROGRESS:
			lblNeedLogin.setVisible(false);
			lblFindChats.setVisible(false);
			lblBadHost.setVisible(false);
			lblNoHost.setVisible(false);
			lblNoLicense.setVisible(false);
			lblConnecting.setVisible(false);
			break;
		case TabChatRooms.MSGVIEW_BADHOST:
			lblNeedLogin.setVisible(false);
			lblFindChats.setVisible(false);
			lblBadHost.setVisible(true);
			lblNoHost.setVisible(false);
			lblNoLicense.setVisible(false);
			lblConnecting.setVisible(false);
			break;
		case TabChatRooms.MSGVIEW_NOHOST:
			lblNeedLogin.setVisible(false);
			lblFindChats.setVisible(false);
			lblBadHost.setVisible(false);
			lblNoHost.setVisible(true);
			lblNoLicense.setVisible(false);
			lblConnecting.setVisible(false);
			break;	
		case TabChatRooms.MSGVIEW_NOLICENSE:
			lblNeedLogin.setVisible(false);
			lblFindChats.setVisible(false);
			lblBadHost.setVisible(false);
			lblNoHost.setVisible(false);
			lblNoLicense.setVisible(true);
			lblConnecting.setVisible(false);
			break;
			
		case TabChatRooms.MSGVIEW_CONNECTING:
			lblNeedLogin.setVisible(false);
			lblFindChats.setVisible(false);
			lblBadHost.setVisible(false);
			lblNoHost.setVisible(false);
			lblNoLicense.setVisible(false);
			lblConnecting.setVisible(true);
			break;
		}
	}
	
	/**
	 * After the superclass refresh, both checks run. An empty tree switches to the "no chat rooms"
	 * message, and a loading screen with data returns to the last data view.
	 */
	@Override
	public void persistentChatTreeDataRefresh()
	{
		// See if we need to change the view
		super.persistentChatTreeDataRefresh();
		checkMessageView(true, true);
				
	}

	/**
	 * Login clears all status labels on the UI thread, giving an empty pane while the chat data
	 * loads.
	 */
	public void communityLoginEvent() {
		Display.getDefault().asyncExec(
				new Runnable(){
					public void run(){
						setMessageView(MSGVIEW_LOADINPROGRESS);						
					}
				});
		super.communityLoginEvent();
	}

	/**
	 * The logout check runs with both flags false, so once queued it only reaches the logged-out
	 * branch if the plugin no longer reports a login.
	 */
	public void communityLogoutEvent() {
		checkMessageView(false, false);
		super.communityLogoutEvent();
	}

	/**
	 * The work is queued with asyncExec, so counts and login state are read later on the UI
	 * thread, not when the event arrives. Logged in: bAdd leaves the loading view for the last
	 * data view once at least one root exists, and bRemove switches to "no chat rooms" when none
	 * remain. Logged out: the error or login label is shown.
	 */
	private void checkMessageView(final boolean bAdd, final boolean bRemove)
	{
		Display.getDefault().asyncExec(
			new Runnable(){
				public void run(){
					if (ExtPersistentChatPlugin.isLoggedIn()) {
						PersistentChatTree data = ExtPersistentChatPlugin.getDefault().getData();
						if (logger.isLoggable(Level.FINE)){
							logger.fine("chat data in TabChatRooms is " + data);
						}
						if (bAdd){
							if (logger.isLoggable(Level.FINE)){
								logger.fine("bAdd is " + bAdd);
							}
							if (TabChatRooms.this.itsCurView == TabChatRooms.MSGVIEW_LOADINPROGRESS)
							{
								if (logger.isLoggable(Level.FINE)){
									logger.fine("bAdd data length is " + data.getRootElements().length);
								}
								if (data.getRootElements().length >= 1)
								{
									showView(TabChatRooms.this.itsLastNonMsgView);
								}
							}
						}

						if (bRemove){
							if (logger.isLoggable(Level.FINE)){
								logger.fine("bRemove is " + bRemove);
							}
							if (data.getRootElements().length == 0)				
							{
								if (logger.isLoggable(Level.FINE)){
									logger.fine("bRemove length  is " + data.getRootElements().length);
								}
								setMessageView(TabChatRooms.MSGVIEW_NOCHATROOMS);
								showView(TabChatRooms.MSGVIEW_LOADINPROGRESS);
							}			
						}
					}
					else
					{
						setMessageViewError();
						showView(TabChatRooms.MSGVIEW_LOADINPROGRESS);
					}

				}
			});
	}
	
	/**
	 * Additions can only end an empty or loading state, so only the add check runs here. Removals
	 * below run only the empty check.
	 */
	@Override
	public void persistentChatAddChat(PCItemFolder fld, PCItemChat chat) {
		checkMessageView(true, false);
		super.persistentChatAddChat(fld, chat);
	}

	@Override
	public void persistentChatRemoveChat(PCItemChat chat) {
		checkMessageView(false, true);
		super.persistentChatRemoveChat(chat);
	}

	@Override
	public void persistentChatAddFolder(PCItemFolder parent, PCItemFolder folder) {
		checkMessageView(true, false);
		super.persistentChatAddFolder(parent, folder);
	}

	@Override
	public void persistentChatRemoveFolder(PCItemFolder fld) {
		checkMessageView(false, true);
		super.persistentChatRemoveFolder(fld);
	}

	protected void setOSX(boolean os) {
		isOSX  = os;
	}
	
	/**
	 * The label is chosen from the plugin's stored error state, read when the queued runnable
	 * runs, not from the errorState argument.
	 */
	@Override
	public void errorConnecting(final int errorState)
	{
		Display.getDefault().asyncExec(
				new Runnable(){
					public void run(){
						setMessageViewError();
					}
				});
	}
	
	/**
	 * The plugin error state maps 1 to bad host, 2 to no host and 3 to not licensed. Every other
	 * value shows the login prompt. Only the labels change here, not which view is showing.
	 */
	public void setMessageViewError() {
		int msgView = TabChatRooms.MSGVIEW_NEEDLOGIN;
		int errorState = ExtPersistentChatPlugin.getErrorState();
		if (errorState == 1)
			msgView = TabChatRooms.MSGVIEW_BADHOST;
		else if (errorState == 2)
			msgView = TabChatRooms.MSGVIEW_NOHOST;
		else if (errorState == 3)
			msgView = TabChatRooms.MSGVIEW_NOLICENSE;
		setMessageView(msgView);
	}
	
	/**
	 * Queued on the UI thread, so it can be called from any thread.
	 */
	public void showConnectingMessage() {
		Display.getDefault().asyncExec(
				new Runnable(){
					public void run(){
						setMessageView(MSGVIEW_CONNECTING);
					}
				});
	}
	

	/**
	 * We want to use the call to this function to close a tooltip if
	 * one is showing.  
	 */
	public void doubleClick( DoubleClickEvent event )
	{
		
		// Hides any open tooltip so it does not stay over the window that the double-click opens.
		if (itsTT.isVisible())
			itsTT.setVisible(false);
		super.doubleClick(event);
	}
	
	public boolean isOSX() {
		return isOSX;
	}
}
