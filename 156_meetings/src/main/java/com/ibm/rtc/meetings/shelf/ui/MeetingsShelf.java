/*
 * Builds and drives a workbench view that lists meeting rooms and calendar meetings, stacking a
 * message page, a connect-prompt page, a rooms table and a meetings table in one FormLayout and
 * showing one at a time. A feed request goes through displayFeed, which posts a command to a
 * dispatcher. showFeed then loads data from the calendar, the recent-rooms storage or the server
 * reader, often in background jobs, into synchronized lists. The results go to the UI thread,
 * where insertContent fills an ExpandableTable and setView switches the visible panel. Login
 * outcomes flow through SessionLoginListener and showShelfView into setInitMsg and setView, and
 * enableToolbar derives one logged-in flag for the toolbar, actions and registered listeners.
 * createPartControlFull must run first, because nearly every other method dereferences the
 * widgets, lists and dispatcher it creates.
 */
package com.ibm.rtc.meetings.shelf.ui;

import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.imhub.workbench.SametimeViewPartFacade;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.swt.swidgets.SViewForm;
import com.ibm.rtc.meetings.integration.actions.InvitePeopleActionUtils;
import com.ibm.rtc.meetings.policy.IPolicyListener;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtc.meetings.shelf.JsonReader;
import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.MultipleServerPolicyController;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.RecentRoomsStorage;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.calendar.CalendarController;
import com.ibm.rtc.meetings.shelf.calendar.LocalCalendarException;
import com.ibm.rtc.meetings.shelf.jobs.CreateRoomResponseJob;
import com.ibm.rtc.meetings.shelf.jobs.FindableJob;
import com.ibm.rtc.meetings.shelf.jobs.LoadDefaultAVServiceProviderJob;
import com.ibm.rtc.meetings.shelf.recordings.ViewRecordingsDialog;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.actions.InvitePersonAction;
import com.ibm.rtc.meetings.shelf.ui.actions.ShelfStatusListener;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgCreateRoom;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgMeetingInvite;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgMeetingLocation;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgRoomInformation;
import com.ibm.rtc.meetings.shelf.ui.dialogs.EditRoomInfoDialog;
import com.ibm.rtc.meetings.shelf.ui.sidebar.MeetingRoomSort;
import com.ibm.rtc.meetings.shelf.ui.sidebar.ShelfMenu;
import com.ibm.rtc.meetings.shelf.ui.sidebar.ShelfMenuListener;
import com.ibm.rtc.meetings.shelf.ui.sidebar.ShelfToolbar;
import com.ibm.rtc.meetings.shelf.utilities.IServerReadinessListener;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.MeetingIDUtils;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.internal.ViewSite;
import org.eclipse.ui.progress.UIJob;

/**
 * Also listens to the instant-messaging hub's preferences through propertyChange, so a
 * default-font change is re-applied to every shelf control. Most widget work must happen on the UI
 * thread, so methods reached from jobs or listeners post it through Display.asyncExec, syncExec or
 * a UIJob.
 */
@SuppressWarnings("restriction")
public class MeetingsShelf extends SametimeViewPartFacade implements Preferences.IPropertyChangeListener {
	// feed'ish type actions
	public static final int FEED_REFRESH = 1;
	/**
	 * Feed ids are compared with lastFeed and stored in the meetings.initshelfview preference.
	 * showFeed replaces FEED_REFRESH with lastFeed before using it, so the remaining ids name a
	 * concrete list to show.
	 */
	public static final int FEED_NOTESMEETINGS = 2;
	public static final int FEED_MYROOMS = 4;
	public static final int FEED_SELECTEDCONTACTROOMS = 5;
	public static final int FEED_SEARCH = 6;
	public static final int FEED_RECENTROOMS = 7;
	// the various sorts
	public static final int SORT_NAME = 0;
	/**
	 * Stored in lastSort and handed to MeetingRoomSort as m_sortType. insertContent applies it
	 * only while the feed is my rooms, a selected contact's rooms or search.
	 */
	public static final int SORT_ACTIVEUSERS = 1;
	public static final int SORT_LASTACCESSED = 2;
	// the various things we can view
	private static final int VIEW_INITMSG = 0;
	/**
	 * Each value passed to setView selects which stacked panel is visible. VIEW_SEARCHMESSAGE and
	 * VIEW_SEARCHROOMS also set searchShowing and allow the search area.
	 */
	private static final int VIEW_LOADINGVIEWMSG = 1;
	private static final int VIEW_ROOMS = 2;
	private static final int VIEW_MEETINGS = 3;
	private static final int VIEW_SEARCHMESSAGE = 4;
	private static final int VIEW_SEARCHROOMS = 5;
	// the various things we can do in the initmsgview
	private static final int INITMSG_LOGONSAMETIME = 0;
	/**
	 * Modes for setInitMsg. LOGONSAMETIME, ADDSERVER and BADCONFIG show only prompt text. CONNECT
	 * adds the server label, the server combo when several servers exist, and the connect button.
	 * CANCELCONNECT shows the host being contacted together with a cancel button.
	 */
	private static final int INITMSG_ADDSERVER = 1;
	private static final int INITMSG_CONNECT = 2;
	private static final int INITMSG_CANCELCONNECT = 3;
	private static final int INITMSG_BADCONFIG = 4;
	
	public static String DELETE_ROOM = "DeleteRoom";
	public static String EDIT_ROOM = "EditRoom";
	public static String ROOM_INFORMATION = "RoomInformation";
	
	/** Keeps track of whether the temporary Http Accounts in Accounts View has been cleared. */
	private static boolean executedClearAccounts = false;

	/** The logger */
	private static final Logger logger = Logger.getLogger(MeetingsShelf.class.getName());
	
	/** Reference to the singleton shelf instance */
	private static MeetingsShelf shelfInstance = null;
	
	/** The command dispatcher that we use to manage changing view type and launching rooms */
	private CommandDispatcher commandDispatcher = null;
	
	/** The Meeting Reader */
	private JsonReader sametimeMeetingsReader = null;
	
	/** The instance of the Meeting Shelf Menu Handler */
	private ShelfMenu shelfMenu = null;
	
	/** The instance of the Meeting Shelf Toolbar Handler */
	private ShelfToolbar shelfToolbar = null;
	
	/** The instance of the Meeting Shelf Search Page Handler */
	private SearchArea searchArea = null;

	/**
	 * Code-entry panel that replaces searchArea as the top anchor when the session's server is a
	 * cloud environment. setView, setInitMsg and handlePolicyAvailable switch it on and off.
	 */
	private JoinMeetingArea joinArea = null;
	
	/** New Meeting Menu Item **/
	private Action  newRoomAction = null;
	
	/** Refresh Menu Item **/
	private Action refreshAction = null;
	
	/** Help View Menu Item **/
	private Action helpAction = null;
	
	/** Preferences Menu Item **/
	private Action prefAction = null;
	
	/** The currently selected Buddy (Person) **/
	private Person selectedPerson = null;
	
	/**
	 * Root of every shelf control. Its dispose listeners release the colors and fonts created
	 * here, the view menu, and the hub preference listener.
	 */
	private Composite parentComposite;
	/**
	 * A single rooms table serves my rooms, recent rooms, a selected contact's rooms and search
	 * results. Its context menu, menuRooms, is rebuilt on each of those loads, so the menu's items
	 * match the feed that is current at load time.
	 */
	private ExpandableTableViewer tblRoomsViewer;
	private ExpandableTable tblRooms;
	/**
	 * Today's meetings, a tomorrow header and tomorrow's meetings all share this one table. The
	 * sibling composite and label below it hold the no-meetings text.
	 */
	private ExpandableTableViewer todaysMeetingsTableViewer;
	private ExpandableTable todaysMeetingsTable;
	
	// the todays and tomorrow table container
	private Composite todaysMeetingsComposite;
	private Label todaysMeetingsLabel;	
	
	/**
	 * Scrolled page for loading, empty-result and error messages. setMessageHeadView fills its
	 * header and body, and VIEW_SEARCHMESSAGE hides the header so the body moves to the top.
	 */
	private ScrolledPage messageScrolledPage;
	private Composite messageComposite;
	private Composite messageHeaderComposite;
	private Label messageHeaderLabel;
	private Composite messageMainComposite;
	private Text messageMainLabel;
	
	/**
	 * Connect-prompt page. setInitMsg decides which of its prompt, server label, combo and buttons
	 * are visible and how they are laid out.
	 */
	private ScrolledPage initMessageScrolledPage;	
	private Composite initMessageComposite;
	private Label lblInitMsgPrompt;
	private Label lblInitMsgServer;
	private Combo cboInitMsgServers;
	private Button btnInitMsgConnect;
	private Button btnInitMsgCancel;
	
	/**
	 * Synchronized lists, because background jobs clear and fill them while the UI thread reads
	 * them. insertContent holds each list's lock while iterating, as Collections.synchronizedList
	 * requires.
	 */
	private List<ShelfMeeting> collRooms;
	private List<ShelfMeeting> collMtgToday;
	private List<ShelfMeeting> collMtgTomorrow;

	/**
	 * The four colors are created only when high contrast is off, and stay null otherwise. The two
	 * fonts are rebuilt by setImHubFont and setViewsFont, each disposing its previous instance
	 * first. All six are released by the parent composite's dispose listener.
	 */
	private Color clrHeadBack = null;
	private Color clrHeadFore = null;
	private Font boldFont = null;
	private Font currentFont = null;
	private Color clrOneUIbg = null;
	private Color clrOneUIfg = null;
	
	// the last feed shown (initialized from the preferences)
	private int lastFeed;
	/**
	 * The feed to return to when a search is left or reset. It is overwritten only while lastFeed
	 * is not already FEED_SEARCH, so a run of searches keeps the feed from before the first one.
	 */
	private int lastFeedBeforeSearch;

	// which sort is current
	private int lastSort = SORT_NAME;
	
	// context menu
	private Menu menuRooms = null;
	
	// registered once; it disposes whichever view menu is current
	private DisposeListener shelfMenuDisposeListener = null;
	
	// whether to currently show a search message with the results (or just the results)
	private boolean searchShowing = false;
	
	// remember the current set of meetings as these are the contents of the view
	private List<ShelfMeeting> curMeetingRooms = null;

	/** Whether we are busy switching views */
	private boolean busyLoading = false;

	/**
	 * Created in createPartControlFull. setFocus treats a null value as a sign that the controls
	 * do not exist yet.
	 */
	private List<ShelfStatusListener> registeredShelfListeners = null;
	
	/**
	 * The last value enableActions pushed out. registerAction replays it to each new listener, so
	 * a late registrant starts in the current state.
	 */
	private boolean lastLoggedInState = false;
	
	public static final String ACTIVITY_SC_AV_ID = "com.ibm.rtc.spaces.video";
	
	/**
	 * Set when loadMyRooms finds no rooms while logged in. From then on, setView keeps the search
	 * area enabled on every view outside the cloud environment, because nothing in this class
	 * clears it.
	 */
	private boolean showSearch = false;
	
	/**
	 * Constructor
	 */
	public MeetingsShelf() {
		super();
	}

	/**
	 * Returns the singleton instance of the Meetings Shelf.
	 * @return the instance
	 */
	public static MeetingsShelf getInstance() {
		// Null until createPartControlFull has run on some instance.
		return shelfInstance;
	}
	
	/**
	 * Refreshes the toolbar state once the view has been set up.
	 */
	public void setFocus() {
		// enableToolbar reads widgets and actions that only exist after createPartControlFull,
		// which is also what creates this list.
		if (registeredShelfListeners != null)
			enableToolbar();
	}

	/**
	 * Both accessors go to the controller singleton on every call instead of caching it, so they
	 * always reflect the controller's current session.
	 */
	protected ShelfSession getShelfSession() {
		return MeetingShelfController.getDefault().getShelfSession();
	}
	
	protected MeetingShelfController getShelfController() {
		return MeetingShelfController.getDefault();
	}
	
	/**
	 * Clears the temporary http user accounts for this view
	 */
	@SuppressWarnings("unchecked")
	private void clearTemporaryHttpAccounts() {
		String prefix = "HttpClientTempAcct";
		AccountsManager accountsManager;
		try {
			accountsManager = AccountsManagerFactory.getAccountsManager();
			// The double cast turns the raw list returned by getAllAccounts into a typed list. It
			// copies nothing.
			List<Account> allAccounts = (List<Account>) (List<?>) accountsManager.getAllAccounts();
	
			for (Account account : allAccounts) {
				// The prefix may appear anywhere in the account name, not only at its start, for
				// the account to be removed.
				if(account.getName().contains(prefix)){
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Removed temporary account "+account.getName());
					}
					accountsManager.removeAccount(account.getUID());
				}
			}
		} catch (Exception e) {
			// Any failure, including one from a single removal, ends the loop. The accounts not
			// yet reached stay in place and the error is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Create the actual view - we can't call it createPartControl because we use a different base class with the same signature
	 * @param parent the parent composite
	 */
	public void createPartControlFull(Composite parent) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"createPartControlFull");
		
		// Clears all existing temporary Http accounts once per session
		synchronized(this){
			// executedClearAccounts is static, so the clearing runs once per class load, not once
			// for each view instance.
			if(!executedClearAccounts){
				executedClearAccounts = true;
				clearTemporaryHttpAccounts();
			}
		}

		// remember this in the property so others can reach it
		MeetingsShelf.shelfInstance = this;

		// Strips the part's own toolbar before any child control is created. See
		// removeEclipseToolbars.
		removeEclipseToolbars(parent);

		// create the list of registered listeners
		registeredShelfListeners = new ArrayList<ShelfStatusListener>();
		
		// create the command dispatcher
		commandDispatcher = new DefaultCommandDispatcher(MeetingsShelf.class.getName());
		
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO,LogMessages.createViewPartControl);
		
		// The four actions must exist before fillShelfMenu adds them and before enableToolbar sets
		// whether they are enabled.
		prepShelfMenu();
		
		// Filled once, now: the workbench shows a view menu only when it holds items.
		// fillShelfMenu only adds items, so running it again would duplicate them.
		fillShelfMenu(getViewSite().getActionBars().getMenuManager());
		// The part may be showing already (it is built at sign-in): show its menu now.
		getViewSite().getActionBars().updateActionBars();
		
		// main composite
		parentComposite = new Composite(parent,SWT.NONE);
		
		// Only the shelf window's ribbon holds the shelf's actions; any other window shows the toolbar.
		if (PlatformUtil.isNotes() || !ImHubView.isUsingShelf) {		
			// create the toolbar
			createToolbar(parentComposite);
		}

		// create the search page
		createSearchArea(parentComposite);
		
		// create the join area
		createJoinArea(parentComposite);

		// Anchor for the panels below the top area: the join panel in a cloud environment,
		// otherwise the search panel. If the environment check throws, the search panel is kept.
		// This local shadows the field of the same name, so this.searchArea is used wherever the
		// search widget itself is meant.
		Composite searchArea = this.searchArea;
		try {
			if (MultipleServerPolicyController.getController().isCloudEnv(
				getShelfSession().getHttpClientManager().getFullyQualifiedServerUrl(), getShelfSession().getCurrentServerUserName())) 
				searchArea = joinArea;
		}
		catch (Exception e) {
			;
		}
		
		// construct shelf views

		tblRooms = new ExpandableTable(parentComposite,SWT.NONE);
		tblRoomsViewer = new ExpandableTableViewer(tblRooms);
		// initialize the collection
		collRooms = Collections.synchronizedList(new ArrayList<ShelfMeeting>());

		// The meetings table and todaysMeetingsComposite sit in the same slot under the top area.
		// setView always shows or hides them together.
		todaysMeetingsTable = new ExpandableTable(parentComposite,SWT.NONE);
		todaysMeetingsComposite = new Composite(parentComposite,SWT.NONE);
		todaysMeetingsLabel = new Label(todaysMeetingsComposite,SWT.WRAP);
		todaysMeetingsLabel.setText(Messages.noMeetingsToday);
		todaysMeetingsTableViewer = new ExpandableTableViewer(todaysMeetingsTable);
		// initialize the collection
		collMtgToday = Collections.synchronizedList(new ArrayList<ShelfMeeting>());
		collMtgTomorrow = Collections.synchronizedList(new ArrayList<ShelfMeeting>());
		
		// create the context menu stuff for the first table
		createMeetingsContextMenu(todaysMeetingsTableViewer);
		
		messageScrolledPage = new ScrolledPage(parentComposite);
		messageComposite = messageScrolledPage.getBody();

		// header area
		messageHeaderComposite = new Composite(messageComposite,SWT.NONE);
		messageHeaderLabel = new Label(messageHeaderComposite,SWT.WRAP);
		
		// main area
		messageMainComposite = new Composite(messageComposite,SWT.NONE);
		messageMainLabel = new Text(messageMainComposite,SWT.WRAP | SWT.READ_ONLY);

		initMessageScrolledPage = new ScrolledPage(parentComposite);
		// Makes the page scroll so that a focused connect or cancel button stays in view.
		initMessageScrolledPage.setShowFocusedControl(true);
		initMessageComposite = initMessageScrolledPage.getBody();
		
		// prompt
		lblInitMsgPrompt = new Label(initMessageComposite,SWT.WRAP);
		// server prompt
		lblInitMsgServer = new Label(initMessageComposite,SWT.NONE);
		// server combo
		cboInitMsgServers = new Combo(initMessageComposite,SWT.DROP_DOWN | SWT.READ_ONLY);
		// connect button
		btnInitMsgConnect = new Button(initMessageComposite, SWT.PUSH);
		btnInitMsgConnect.setText(Messages.btnInitMsgConnect);
		// cancel button
		btnInitMsgCancel = new Button(initMessageComposite, SWT.PUSH);
		btnInitMsgCancel.setText(Messages.btnInitMsgCancel);

		// In high contrast mode no custom colors are created, so system colors apply and the
		// dispose listener later finds null fields. clrBridge is a system color, so it is never
		// disposed here.
		if (!SwtUtils.usingHighContrast()) {
			Color clrBridge = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

			// The two dark colors are used for the message header only when ColorCache reports
			// that theme. Otherwise the header uses clrHeadBack and clrHeadFore.
			clrOneUIbg = new Color(Display.getDefault(),94,94,94);
			clrOneUIfg = new Color(Display.getDefault(),255,255,255);
			
			clrHeadBack = new Color(null,217,222,231);
			clrHeadFore = new Color(null,57,87,122);
			
			// the backgrounds for messages
			messageHeaderComposite.setBackground(clrHeadBack);
			messageMainComposite.setBackground(clrBridge);
			parentComposite.setBackground(clrBridge);

			WorkbenchAdapter.getInstance().getCurrentTheme();
			if (ColorCache.isOneUITheme()) {
				messageHeaderLabel.setForeground(clrOneUIfg);
				messageHeaderLabel.setBackground(clrOneUIbg);
				messageHeaderComposite.setBackground(clrOneUIbg);				
			} 
			else {
				messageHeaderLabel.setForeground(clrHeadFore);
				messageHeaderLabel.setBackground(clrHeadBack);				
				messageHeaderComposite.setBackground(clrHeadBack);
			}
			
			messageComposite.setBackground(clrBridge);

			messageMainLabel.setBackground(clrBridge);
			
			// the backgrounds for the init message view
			initMessageComposite.setBackground(clrBridge);
			lblInitMsgPrompt.setBackground(clrBridge);
			lblInitMsgServer.setBackground(clrBridge);
				
			// the backgrounds for the meeting table view
			todaysMeetingsLabel.setBackground(clrBridge);
			todaysMeetingsComposite.setBackground(clrBridge);
		}
		
		FormLayout parentLayout = new FormLayout();
		parentComposite.setLayout(parentLayout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		// The GridData is applied only when the part's parent uses a GridLayout, because SWT
		// layouts expect layout data of their own type.
		if (parentComposite.getParent().getLayout() instanceof GridLayout)
			parentComposite.setLayoutData(gridData);

		// When a toolbar exists it is pinned to the top edge across the full width. The search and
		// join panels then attach beneath its container, or to the top edge when there is no
		// toolbar.
		if (shelfToolbar != null) {	
			FormData dataToolbar = new FormData();		
			dataToolbar.left = new FormAttachment(0, 0);
			dataToolbar.top = new FormAttachment(0, 0);
			dataToolbar.right = new FormAttachment(100, 0);
			shelfToolbar.setLayoutData(dataToolbar);
		}
		
		FormData dataSearch = new FormData();
		dataSearch.left = new FormAttachment(0, 0);
		if (shelfToolbar != null)
			dataSearch.top = new FormAttachment(shelfToolbar.getToolbarContainer(), 0);
		else
			dataSearch.top = new FormAttachment(0, 0);
		dataSearch.right = new FormAttachment(100, 0);
		this.searchArea.setLayoutData(dataSearch);
		// Both top panels start disabled. setView enables whichever one applies once a view has
		// been chosen.
		this.searchArea.handleAllowSearch(false);
		
		FormData dataJoin = new FormData();
		dataJoin.left = new FormAttachment(0, 0);
		if (shelfToolbar != null)
			dataJoin.top = new FormAttachment(shelfToolbar.getToolbarContainer(), 0);
		else
			dataJoin.top = new FormAttachment(0, 0);
		dataJoin.right = new FormAttachment(100, 0);
		joinArea.setLayoutData(dataJoin);
		joinArea.handleAllowJoin(false);
		
		// Margins of 8 pixels, shared by todaysMeetingsComposite and initMessageComposite.
		FormLayout innerLayout = new FormLayout();
		innerLayout.marginLeft = 8;
		innerLayout.marginRight = 8;
		innerLayout.marginTop = 8;
		innerLayout.marginBottom = 8;

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(searchArea, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		tblRooms.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(searchArea, 0);
		data.right = new FormAttachment(100, 0);
		todaysMeetingsTable.setLayoutData(data);
		// This FormData object is shared by the table and the composite. The table is given its
		// own data below, with a bottom attachment, so the composite keeps data without a bottom
		// edge and sizes to its label.
		todaysMeetingsComposite.setLayoutData(data);
		todaysMeetingsComposite.setLayout(innerLayout);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		todaysMeetingsLabel.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(searchArea, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		todaysMeetingsTable.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(searchArea, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		messageScrolledPage.setLayoutData(data);
	
		// Margins of 4 pixels, shared by the message header composite and the message main
		// composite.
		FormLayout messageLayout = new FormLayout();		
		messageLayout.marginLeft = 4;
		messageLayout.marginRight = 4;
		messageLayout.marginTop = 4;
		messageLayout.marginBottom = 4;

		// main composite within the scrolled composite
		messageComposite.setLayout(new FormLayout());
		
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		messageComposite.setLayoutData(data);

		// header area within the main composite
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		messageHeaderComposite.setLayoutData(data);
		messageHeaderComposite.setLayout(messageLayout);
		
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		messageHeaderLabel.setLayoutData(data);

		// main area within the main composite
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(messageHeaderComposite, 0);
		data.right = new FormAttachment(100, 0);
		messageMainComposite.setLayoutData(data);
		messageMainComposite.setLayout(messageLayout);
		
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// A width hint of 200 lets the wrapping read-only text compute a wrapped height, instead
		// of asking for the width of its whole unwrapped line.
		data.width = 200;
		messageMainLabel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(searchArea, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		initMessageScrolledPage.setLayoutData(data);

		initMessageComposite.setLayout(innerLayout);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		initMessageComposite.setLayoutData(data);

		// Fonts and created colors are native SWT resources that must be disposed explicitly. The
		// fonts are also set to null, so a later setImHubFont does not dispose them a second time.
		parentComposite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				if (clrHeadFore != null)
					clrHeadFore.dispose();
				if (clrHeadBack != null)
					clrHeadBack.dispose();
				if (boldFont != null) {
					boldFont.dispose();
					boldFont = null;
				}
				if (currentFont != null) {
					currentFont.dispose();
					currentFont = null;
				}
				if (clrOneUIfg != null)
					clrOneUIfg.dispose();
				if (clrOneUIbg != null)
					clrOneUIbg.dispose();
			}
		});
		
		// Pressing Delete on a selected room runs the same confirmation and server delete as the
		// context menu's remove item.
		tblRooms.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == SWT.DEL) {
					ExpandableTableItem eti = tblRooms.getSelectedItem();
					if (eti != null) {
						ShelfMeeting m = (ShelfMeeting)eti.getData();
						if (m != null)
							deleteRoomRequest(m);
					}
				}
			}
		});
		
		tblRooms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// don't wait for someone else to properly handle context menu state
				enableToolbar();
			}
		});
		
		// Attaches menuRooms to the rooms table only while something is selected. The first
		// selected element becomes the menu's data, which every menu item handler casts to
		// ShelfMeeting.
		ISelectionChangedListener tvListener = new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelection();
				tblRooms.setMenu(null);
				if (sel instanceof StructuredSelection) {
					StructuredSelection ssel = (StructuredSelection) sel;
					Object element = null;
					if (ssel.size() > 0) {
						element = ssel.getFirstElement();
					}
					if (element != null) {
						menuRooms.setData(element);
						tblRooms.setMenu(menuRooms);
					}
				}
			}
		};
		tblRoomsViewer.addSelectionChangedListener(tvListener);		

		todaysMeetingsTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// don't wait for someone else to properly handle context menu state
				enableToolbar();
			}
		});
		
		btnInitMsgConnect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doConnectPressed();
			}
		});

		// Cancels the jobs that removeAllFindableJobs matches, logs out in a system job off the UI
		// thread, and switches to the connect prompt at once, without waiting for the logout to
		// finish.
		btnInitMsgCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAllFindableJobs();
				Job j = new Job("logout server job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						getShelfController().logoutServer(true);
						return Status.OK_STATUS;
					}
				};
				j.setSystem(true);
				j.schedule();
				
				// Only the prompt controls change. The init panel is already visible, because
				// CANCELCONNECT is set only by loadFromServer, which also calls
				// setView(VIEW_INITMSG).
				setInitMsg(INITMSG_CONNECT,null);
			}
		});		
		
		// register the imhub
		registerImHub();
		
		// register for drop functionality
		registerDragDrop(tblRooms);
		
		// get some scope for the preference store
		IPreferenceStore pref = MeetingsPlugin.getDefault().getPreferenceStore();
		
		// setup defaults for the properties
		pref.setDefault("meetings.initshelfview",FEED_MYROOMS);
		
		// get the last feed type
		lastFeed = pref.getInt("meetings.initshelfview");
		
		// for starters - set the buttons
		enableToolbar();
		
		// create the view menu
		createViewMenu();
		
		// The layout runs after every control exists. Only then is this view handed to the
		// controller and the first login attempted.
		parent.layout();
		MeetingShelfController.getDefault().setMeetingsShelf(this);
		// bForce true skips the already-logged-in test in loginShelfSession, so a newly built view
		// always picks a server and ends up showing a panel.
		loginShelfSession(null, true);

		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"createPartControlFull");		
	}
	
	/**
	 * Reaches the part model through the internal ViewSite. If the view's SViewForm holds a
	 * toolbar, the toolbar is detached and the form is laid out again; otherwise the model's
	 * toolbar is hidden. Sites that are not ViewSite instances are left alone.
	 */
	private void removeEclipseToolbars(Composite composite)
	{
		IWorkbenchPartSite site = getSite();

		if (site instanceof ViewSite) {
			ViewSite viewSite = (ViewSite)site;
			MPart mpartToBeClosed = viewSite.getModel();
			
			if (mpartToBeClosed != null) {
				SViewForm viewForm = SwtUtils.getSViewForm(composite, viewSite);
				if (viewForm != null && viewForm.getToolBar() != null) {
					viewForm.setToolBar(null);
					viewForm.getParent().layout(true);
				}
				else {					
					mpartToBeClosed.getToolbar().setVisible(false);
				}
			}
		}
	}	

	/**
	 * May be called from any thread. On the UI thread it recomputes control enablement and
	 * replaces the view menu with a fresh one.
	 */
	public void meetingServerUsable(boolean bUsable) {
		// refresh the toolbar and the view menu on the ui thread
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				enableToolbar();
				createViewMenu();
			}
		});
	}
	
	/**
	 * Membership uses List.contains, so it follows the listener's equals.
	 */
	public boolean isActionRegistered(ShelfStatusListener listener) {
		boolean registered = false;
		if (registeredShelfListeners.contains(listener))
			registered = true;
		return(registered);
	}
	
	/**
	 * A listener already in the list is ignored. A new one is told the last logged-in state at
	 * once, so it starts correct without waiting for the next enableToolbar.
	 */
	public void registerAction(ShelfStatusListener listener) {
		if (!registeredShelfListeners.contains(listener)) {
			registeredShelfListeners.add(listener);
			listener.shelfLoggedIn(lastLoggedInState);
		}
	}
	
	private void createSearchArea(Composite parent) {
		searchArea = new SearchArea(parent, SWT.NONE);
		searchArea.setMeetingsShelf(this);
	}
	
	private void createJoinArea(Composite parent) {
		joinArea = new JoinMeetingArea(parent, SWT.NONE);
		joinArea.setMeetingsShelf(this);
	}
	
	@Override
	public void propertyChange(Preferences.PropertyChangeEvent event) {
		// Only the hub's default-font property is handled. The event may arrive off the UI thread,
		// so the font work is posted to the display.
		if (event.getProperty().equals(ImHub.PROP_FONT_DEFAULT)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					setImHubFont();
				}
			});
		}
	}
	
	private void registerImHub() {
		// set the font to what the im hub has currently
		setImHubFont();
		
		// The preferences object is captured here, so the same object this view registered with is
		// the one it unregisters from when the parent composite is disposed.
		if (ImHub.getDefault() != null) {
			// register for changes to the properties so we can update the ui
			ImHub.getDefault().getPluginPreferences().addPropertyChangeListener(this);
			final Preferences imHubPrefs = ImHub.getDefault().getPluginPreferences();
			parentComposite.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					imHubPrefs.removePropertyChangeListener(MeetingsShelf.this);
				}
			});
		}
	}
	
	/**
	 * Font choice goes in order: the hub's text font (its first FontData), then its current font
	 * data, then its default font data. With no hub, or no data from any of them, the views keep
	 * their present font.
	 */
	private void setImHubFont() {
		if (ImHub.getDefault()!=null) {
			FontData data = null;
			// use the text font first to be consistent
			if (ImHub.getDefault().getTextFont() != null) {
				Font font = ImHub.getDefault().getTextFont();
				if (font != null)
					data = font.getFontData()[0];
			}
			if (data == null) {
				data = ImHub.getDefault().getCurrentFontData();
				if (data == null)
					data = ImHub.getDefault().getDefaultFontData();
			}
			if (data != null) {
				// The previous font is disposed only once a replacement's data is known. Every
				// view is then switched to the new font.
				if (currentFont != null) {
					currentFont.dispose();
					currentFont = null;
				}
				currentFont = new Font(null,data);
				setViewsFont(currentFont);
			}
		}
	}
	
	/**
	 * Sets the base font on every text-bearing control. It then derives a bold variant from the
	 * font the header label reports through a GC and applies that to the header.
	 */
	private void setViewsFont(Font newFont) {
		// first the views
		tblRooms.setFont(newFont);
		todaysMeetingsTable.setFont(newFont);
		messageMainLabel.setFont(newFont);
		searchArea.setSearchFont(newFont);
		joinArea.setJoinFont(newFont);
		// then the 'bold' constructions
		messageHeaderLabel.setFont(newFont);
		
		// try and get a bold the same way the table does
		GC gc = new GC(messageHeaderLabel);
		if (gc.getFont() != null) {
			FontData[] fontData = gc.getFont().getFontData();
			if (fontData != null) {
				for (int i = 0;i<fontData.length;i++) {
					int style = fontData[i].getStyle();
					// Style 1 is SWT.BOLD, and OR-ing it in keeps any other style bits. Example:
					// an italic font (style 2) becomes 3, which is bold italic.
					style |= 1; /*bold*/
					fontData[i].setStyle(style);
				}
				// The old bold font is disposed only after its replacement's FontData is ready.
				// The header label is switched to the new font straight away.
				if (boldFont != null) {
					boldFont.dispose();
					boldFont = null;
				}
				boldFont = new Font(null,fontData);
				messageHeaderLabel.setFont(boldFont);
			}
		}
		// The GC wraps a native resource, so it must be disposed even though only its font was
		// read.
		gc.dispose();
		
		// Font changes alter control sizes, so the whole shelf is laid out again.
		parentComposite.layout();
	}
	
	/** Returns the text to be placed on the clipboard for a room
	 * 
	 * @param m - the meeting to build the room information from 
	 * @param forRichText - whether we want to have it formatted for display
	 * @return the created string
	 */
	private String getRoomData(ShelfMeeting m,boolean forRichText) {
		// Builds the room, password and conferencing text. In rich text "\n" becomes "<br>" and a
		// tab becomes two "&nbsp;".
		StringBuffer s = new StringBuffer();
		
		// Text order is: title, blank line, room name with URL, password line, blank line,
		// conferencing title, blank line, then the conferencing details.
		s.append(Messages.dragMeetingTitle);
		s.append("\n");
		s.append("\n");
		s.append(NLS.bind(Messages.dragCreatedRoom,m.getRoomName(),m.getMeetingURL()));
		s.append(" ");
		s.append("\n");
		if ((m.hasPassword())) {
			s.append(Messages.passwordRequired);
		} else {
			s.append(Messages.noPasswordRequired);
		}
		s.append("\n");
		s.append("\n");
		s.append(Messages.conferencingTitle);
		s.append("\n");
		s.append("\n");		
					
		// Conferencing info takes precedence over raw call data, and a none message is used when
		// both are empty. The provider id is looked up under ServiceProviderId first, and under id
		// when that gives null or an empty string.
		if (m.getConferencingInfo() != null && m.getConferencingInfo().length() > 0) {
			String providerId = null;
            providerId = ConferencingDataController.getInstance().getConferencingString(
            		"ServiceProviderId", m
					.getConferencingInfo());

			if (providerId == null || providerId.length() == 0) {
				providerId = ConferencingDataController.getInstance().getConferencingString(
						"id", m
						.getConferencingInfo());
			}
            
            // Call-in numbers are appended unless a provider is found that lacks tel URI support.
            // When no provider matches the id, no provider line is written, but the numbers are
            // still added.
            boolean bCallIn = true;
			
            ServiceProvider provider = ShelfUtils.getServiceProviderForId(providerId);
            if (provider != null)
            {
            	if (provider.isTelUriSupported())
				{
					if (m.allowsVideo())
						s.append(Messages.conferencingIntVideo);
					else
						s.append(Messages.conferencingIntNoVideo);
					
					s.append("\n");
	            }
	            else
	            {
	            	if (m.allowsVideo())
						s.append(Messages.conferencingSAVVideo);
					else
						s.append(Messages.conferencingSAVNoVideo);
	            	
	            	// no call-in numbers for this provider
	            	bCallIn = false;
	            }
            }
            
            if (bCallIn) {
				// note:  this is used by both the "text" and "html" version
				String numbers = ConferencingDataController.getInstance()
						.getConferencingCallInInfo(m.getConferencingInfo());
				if (numbers != null && numbers.length() > 0)
					s.append(numbers);
            }

		} else if (m.getCallData() != null && m.getCallData().length() > 0) {
			s.append(m.getCallData());
		} else {
			s.append(Messages.conferencingNone);
		}
		//string building done...
		if (s.length() > 0) {
			String ret = s.toString();
			if (forRichText) {
				// Example: "A\n\tB" becomes "A<br>&nbsp;&nbsp;B".
				ret = ret.replaceAll("\n","<br>");
				ret = ret.replaceAll("\t","&nbsp;&nbsp;");
			}
			return(ret);
		}
		return(null);
	}

	private void registerDragDrop(final ExpandableTable tbl) {
		// register the drag functionality
	    DragSource source = new DragSource(tbl, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
	    Transfer[] types = new Transfer[] {TextTransfer.getInstance(),HTMLTransfer.getInstance()};
	    source.setTransfer(types);
	    source.addDragListener(new DragSourceAdapter() {
	    	@Override
	        public void dragStart(DragSourceEvent event) {
	    		// we know by default that we're not going to do it but the decision happens down below and not up here
	    		event.doit = false;
	    		// only if there is a room
				ExpandableTableItem eti = tbl.getSelectedItem();
	    		// only drag it if the room is known
				if (eti != null && eti.getData() instanceof ShelfMeeting) {
					ShelfMeeting m = (ShelfMeeting)eti.getData();
					MeetingServerConfig config = PreferencesUtil.getServerConfigByServerName(m.getServerName());
					// only drag it if the server config of the room has a server url
					if (config.getFullyQualifiedServerUrl() != null)
						event.doit = true;
				}
	        }
	        @Override
	        public void dragSetData(DragSourceEvent event) {
	    		// HTML is tested first. The rich form turns newlines into <br> tags, while the
	    		// text form keeps them as they are.
	    		if (HTMLTransfer.getInstance().isSupportedType(event.dataType)) {
					// get the item and work through it
					ExpandableTableItem eti = tbl.getSelectedItem();
					if (eti.getData() instanceof ShelfMeeting) {
						ShelfMeeting m = (ShelfMeeting)eti.getData();
			        	// We have the room identifier
	    				event.data = getRoomData(m,true);
					}
	        	}
	        	else if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					// get the item and work through it
					ExpandableTableItem eti = tbl.getSelectedItem();
					if (eti.getData() instanceof ShelfMeeting) {
						ShelfMeeting m = (ShelfMeeting)eti.getData();
	    				event.data = getRoomData(m,false);
					}
	        	}
	        }
	    });
	}
	
	/**
	 * bRoomInformation chooses the full room text over the bare URL. bForceServerSync first fills
	 * a missing server URL from the current session. Nothing is copied when the meeting URL is
	 * null.
	 */
	private void putMeetingLinkInClipboard(ShelfMeeting m,boolean bRoomInformation,boolean bForceServerSync) {
		if (bForceServerSync && (m.getServerURL() == null || m.getServerURL().length() == 0))
		{
			// backfill when we don't have the server url for the server the room resides on
			m.setServerURL(ShelfSession.getShelfSession().getCurrentServerURL());
		}
		if (m.getMeetingURL() != null) {
			Clipboard clip = new Clipboard(this.parentComposite.getDisplay());
			TextTransfer transText = TextTransfer.getInstance();
			if (bRoomInformation)
				clip.setContents(new Object[]{getRoomData(m,false)},new Transfer[]{transText});
			else
				clip.setContents(new Object[]{m.getMeetingURL()},new Transfer[]{transText});
			// A new Clipboard is created for each copy and disposed right after setContents, since
			// it holds a native resource.
			clip.dispose();
		}
	}
	
	/** Fills in the context menu for the currently selected item */
	public void fillSelectedContextMenu(Menu parent) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"fillSelectedContextMenu");
		}
		// Reads the selection from the table the current feed uses: the meetings table for
		// FEED_NOTESMEETINGS, the rooms table otherwise. A selection is read only when a toolbar
		// exists and its refresh item is enabled. Otherwise a single disabled placeholder item is
		// added.
		ShelfMeeting m = null;
		if (shelfToolbar != null && shelfToolbar.isRefreshItemEnabled()) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("ti.Refresh is Enabled");
			}
			if (lastFeed==FEED_NOTESMEETINGS)
				m = getSelectedItem(todaysMeetingsTable);
			else
				m = getSelectedItem(tblRooms);
		}
		if (m==null) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Selected Meeting was null, setting to <nothing selected>");
			}
			MenuItem mi = new MenuItem(parent,SWT.PUSH);
			mi.setText(Messages.menuNothingSelected);
			mi.setEnabled(false);
		} else {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Selected Meeting exists, populating menu");
			}
			// The meeting is set as menu data before filling, because every item's handler reads
			// it back through parent.getData.
			parent.setData(m);
			if (lastFeed==FEED_NOTESMEETINGS) {
				// autoEnable false makes the fill compute enablement once, from the current table
				// selection, instead of on each showing.
				fillMeetingsContextMenu(parent,false);
			} else {
				fillRoomsContextMenu(parent,false);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"fillSelectedContextMenu");
		}
	}
	
	/**
	 * Construct a context menu for a my meetings item
	 * @param parent the parent menu
	 * @param autoEnable whether enablement of this menu tracks enablement of other elements 
	 */
	private void fillRoomsContextMenu(final Menu parent,boolean autoEnable) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"fillRoomsContextMenu",autoEnable);
		}
		// on shown for one item is on always (all levels)
		parent.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				if (parent.getData()!=null && parent.getData() instanceof ShelfMeeting) {
					ShelfMeeting m = (ShelfMeeting)parent.getData();
					if (m != null) {
						MeetingShelfController.getDefault().getMeetingMetaData(m);
					}
				}
			}
		});	
		
		// Every handler reads the room from the menu's data when it is clicked, not at build time,
		// so one menu serves whichever row was selected last.
		final MenuItem miJoinRoom = new MenuItem(parent,SWT.PUSH);
		miJoinRoom.setText(Messages.menuEnterRoom);
		miJoinRoom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ShelfMeeting m = (ShelfMeeting)parent.getData();
				getShelfController().launchShelfMeeting(m,false);
			}
		});
		
		new MenuItem(parent,SWT.SEPARATOR);
		
		final MenuItem miURLClip = new MenuItem(parent,SWT.PUSH);
		miURLClip.setText(Messages.menuCopyLink);
		miURLClip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ShelfMeeting m = (ShelfMeeting)parent.getData();
				putMeetingLinkInClipboard(m,false,false);
			}
		});
		
		final MenuItem miRoomClip = new MenuItem(parent,SWT.PUSH);
		miRoomClip.setText(Messages.menuCopyRoom);
		miRoomClip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ShelfMeeting m = (ShelfMeeting)parent.getData();
				putMeetingLinkInClipboard(m,true,false);
			}
		});

		MenuItem miInviteTemp = new MenuItem(parent,SWT.PUSH);
		miInviteTemp.setText(Messages.menuInvite);
		miInviteTemp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ShelfMeeting m = (ShelfMeeting)parent.getData();
				inviteToMeeting(m);
			}
		});
		final MenuItem miInvite = miInviteTemp;
		
		final MenuItem miLocation = new MenuItem(parent,SWT.PUSH);
		miLocation.setText(Messages.menuViewMeetingRoomInfo);
		miLocation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				doRoomInformation((ShelfMeeting)parent.getData());
			}
		});

		// The recordings item exists only when server recordings are allowed by policy. recordItem
		// may therefore be null, and each later use checks for that.
		MenuItem miRecordingsTemp = null;
		// if we allow server side recording, add a menu item
		if (PolicyController.getDefault().getAllowServerRecordings()) {
			miRecordingsTemp = new MenuItem(parent, SWT.PUSH);
			miRecordingsTemp.setText(Messages.room_list_view_recording);
			miRecordingsTemp.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					doViewRecordings((ShelfMeeting)parent.getData());
				}
			});
		}
		final MenuItem recordItem = miRecordingsTemp;
		
		new MenuItem(parent,SWT.SEPARATOR);
		
		MenuItem createMenuEdit = new MenuItem(parent,SWT.PUSH);
		createMenuEdit.setText(Messages.menuEditRoom);
		createMenuEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				doEditRoom((ShelfMeeting)parent.getData());
			}
		});
		final MenuItem miEdit = createMenuEdit;
		
		MenuItem createMenuDelete = null;
		createMenuDelete = new MenuItem(parent,SWT.PUSH);
		createMenuDelete.setText(Messages.menuRemoveRoom);
		createMenuDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				deleteRoomRequest((ShelfMeeting)parent.getData());
			}
		});
		final MenuItem miDelete = createMenuDelete;

		// The remove-from-recent item is added only when the menu is built while the recent-rooms
		// feed is current. menuRooms is rebuilt on every load, so the item follows the feed.
		if (lastFeed == FEED_RECENTROOMS) {
			MenuItem createMenuRemoveRecentRooms = new MenuItem(parent,SWT.PUSH);
			createMenuRemoveRecentRooms.setText(Messages.menuRemoveRecentRoom);
			createMenuRemoveRecentRooms.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					removeRoom((ShelfMeeting)parent.getData());
				}
			});
		}
		
		// Each showing first disables every item, then enables items from the menu's current data.
		// This clears the state left behind by the previously shown room.
		if (autoEnable) {
			// use when we want the menu to autoset it's state based on the menu item for which the context menu was invoked
			parent.addMenuListener(new MenuAdapter() {
				@Override
				public void menuShown(MenuEvent e) {
					// first turn off all the menu items
					miJoinRoom.setEnabled(false);
					if (miInvite != null)
						miInvite.setEnabled(false);
					miLocation.setEnabled(false);
					miURLClip.setEnabled(false);
					miRoomClip.setEnabled(false);
					miEdit.setEnabled(false);
					if (miDelete != null)
						miDelete.setEnabled(false);
					if (recordItem != null)
						recordItem.setEnabled(false);
					// then enable/disable them based on the state of the item we're looking at
					if (parent.getData() instanceof ShelfMeeting) {
						ShelfMeeting m = (ShelfMeeting)parent.getData();

						// Join, invite and room information need only a room. Edit needs
						// canEditOrDelete for the session user, and delete additionally needs a
						// room outside the cloud. Both copy items need a meeting URL. Recordings
						// need the creator on cloud rooms and are open to anyone elsewhere.
						String strLoggedInUserName = getShelfSession().getCurrentServerUserName();
	    				miJoinRoom.setEnabled(true);
						if (miInvite != null)
							miInvite.setEnabled(true);
	    				miLocation.setEnabled(true);
	    				
	    				if (m.canEditOrDelete(strLoggedInUserName)) {
		    				miEdit.setEnabled(true);
	    					if (miDelete != null) {
	    						if (!m.isCloudMeeting()) // On Cloud, room delete is not allowed
	    							miDelete.setEnabled(true);
	    					}
	    				}
					    if (m.getMeetingURL() != null) {
		    				miURLClip.setEnabled(true);
		    				miRoomClip.setEnabled(true);
					    }
	    				// on Cloud only the creator can view recordings, otherwise anyone can
	    				if (recordItem != null) {
	    					if (m.isCloudMeeting()) {
		    					if (m.isCreator(strLoggedInUserName))
		    						recordItem.setEnabled(true);
	    					}
	    					else
	    					{
		    					recordItem.setEnabled(true);
	    					}
	    				}
					}
				}
			});
		} else {
			// use when we want to base the result on the "current" table selection
			miURLClip.setEnabled(false);
			miRoomClip.setEnabled(false);
			miEdit.setEnabled(false);
			if (miInvite != null)
				miInvite.setEnabled(false);
			if (miDelete != null)
				miDelete.setEnabled(false);
			if (recordItem != null) {
				recordItem.setEnabled(false);
			}
			// Applies the same rules as the showing listener, read once from the rooms table
			// selection at fill time. Join and room information were never disabled in this
			// branch, so they stay enabled.
			ShelfMeeting m = getSelectedItem(tblRooms);
			if (m != null) {
				String strLoggedInUserName = getShelfSession().getCurrentServerUserName();
				if (m.canEditOrDelete(strLoggedInUserName)) {
    				miEdit.setEnabled(true);
					if (miDelete != null) {
						if (!m.isCloudMeeting()) // On Cloud, room delete is not allowed
							miDelete.setEnabled(true);
					}
				}
				if (miInvite != null)
					miInvite.setEnabled(true);

			    if (m.getMeetingURL() != null) {
    				miURLClip.setEnabled(true);
    				miRoomClip.setEnabled(true);
			    }
				// on Cloud only the creator can view recordings, otherwise anyone can
				if (recordItem != null) {
					if (m.isCloudMeeting()) {
						if (m.isCreator(strLoggedInUserName))
							recordItem.setEnabled(true);
					}
					else {
						recordItem.setEnabled(true);
					}
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"fillRoomsContextMenu",autoEnable);
		}
	}

	/**
	 * Create and perform the setup of the my rooms context menu
	 */
	private void createRoomsContextMenu() {
		// The old menu is detached from the table before it is disposed, so the table never holds
		// a disposed menu. The new menu stays detached until the selection listener attaches it.
		if (menuRooms != null) {
			tblRooms.setMenu(null);
			menuRooms.dispose();
			menuRooms = null;
		}
		menuRooms = new Menu(this.parentComposite);
		fillRoomsContextMenu(menuRooms,true);
	}
	
	/*
	 * Create a context menu based on the meetings feed table
	 */
	private void fillMeetingsContextMenu(final Menu parent,boolean autoEnable) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"fillMeetingsContextMenu",autoEnable);
		}
		
		// The second argument to launchShelfMeeting is true when the meeting has no body URL, the
		// same choice the table row's main link makes.
		final MenuItem miEnterMeeting = new MenuItem(parent,SWT.PUSH);
		miEnterMeeting.setText(Messages.menuMeetingRoom);
		miEnterMeeting.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ShelfMeeting m = (ShelfMeeting)parent.getData();
				getShelfController().launchShelfMeeting(m,!m.hasBodyURL());
			}
		});
		
		new MenuItem(parent,SWT.SEPARATOR);
		
		final MenuItem miURLClip = new MenuItem(parent,SWT.PUSH);
		miURLClip.setText(Messages.menuCopyLink);
		miURLClip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				final ShelfMeeting mtg = (ShelfMeeting)parent.getData();
				// With no URL yet, the copy is wrapped in a UI job and handed to the controller's
				// resolveChairError. The forced server sync in putMeetingLinkInClipboard then
				// backfills the server URL before copying.
				if (mtg.getMeetingURL() == null) {
					// the meeting url is not populated yet; resolve the chair first and then copy the link
					Job j = new Job("resolve chair job") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							UIJob uij = new UIJob("add link to clipboard") {
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									putMeetingLinkInClipboard(mtg,false,true);
									return(Status.OK_STATUS);
								}
							};
							uij.setSystem(true);
							getShelfController().resolveChairError(mtg, Messages.errCopyLinkTitle, uij);
							return Status.OK_STATUS;
						}
					};
					j.setSystem(true);
					j.schedule();
				}
				else
					putMeetingLinkInClipboard(mtg,false,true);
			}
		});
		
		final MenuItem miRoomClip = new MenuItem(parent,SWT.PUSH);
		miRoomClip.setText(Messages.menuCopyMeetingRoom);
		miRoomClip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				final ShelfMeeting meeting = (ShelfMeeting)parent.getData();
				// Three jobs nest here. An outer job off the UI thread hands a second job to
				// resolveChairError. That job fetches the meeting details and, if they are found,
				// schedules a UI job to copy the full room text; otherwise it reports that the
				// meeting does not exist.
				Job j = new Job("see if meeting exists job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						Job j2 = new Job("resolve chair") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								if (!getShelfController().fillMeetingInformation(
										getShelfController().getShelfSession(), meeting)) {
									getShelfController().showErrorMessage(Messages.inviteMeetingTitle2, Messages.inviteMeetingFailureNotExists);
								}
								else {
									Job j3 = new UIJob("show meeting invite dialog") {
										@Override
										public IStatus runInUIThread(IProgressMonitor monitor) {
											putMeetingLinkInClipboard(meeting,true,false);
											return Status.OK_STATUS;
										}
									};
									j3.setSystem(true);
									j3.schedule();
								}
								return(Status.OK_STATUS);
							}
						};
						j2.setSystem(true);
						getShelfController().resolveChairError(meeting, Messages.errCopyLinkTitle, j2);
						return Status.OK_STATUS;
					}
				};
				j.setSystem(true);
				j.schedule();		
			}
		});		
		
		// Uses the same three-job nesting as the copy item. The final UI job opens the invite
		// dialog with the meeting's invitees, chair and chair contact id, and sends invitations
		// only when the dialog returns OK.
		final MenuItem miInviteP = new MenuItem(parent,SWT.PUSH);
		miInviteP.setText(Messages.menuInviteParticipants);
		miInviteP.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				final ShelfMeeting meeting = (ShelfMeeting)parent.getData();
				
				Job j = new Job("see if meeting exists job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						Job j2 = new Job("resolve chair") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								if (!getShelfController().fillMeetingInformation(
										getShelfController().getShelfSession(), meeting)) {
									getShelfController().showErrorMessage(Messages.inviteMeetingTitle2, Messages.inviteMeetingFailureNotExists);
								}
								else {
									Job j3 = new UIJob("show meeting invite dialog") {
										@Override
										public IStatus runInUIThread(IProgressMonitor monitor) {
											DlgMeetingInvite inviteDialog = new DlgMeetingInvite(Display.getDefault().getActiveShell(), false);
											inviteDialog.setInvitees(meeting.getInvitees(), meeting.getChair(), meeting.getChairContactId());
											boolean bOK = (inviteDialog.open()==IDialogConstants.OK_ID);
											if (bOK)
												getShelfController().inviteToMeeting(meeting, inviteDialog.getInviteesChecked());
											return Status.OK_STATUS;
										}
									};
									j3.setSystem(true);
									j3.schedule();	
								}
								return(Status.OK_STATUS);
							}
						};
						j2.setSystem(true);
						getShelfController().resolveChairError(meeting, Messages.errCopyLinkTitle, j2);
						return Status.OK_STATUS;
					}
				};
				j.setSystem(true);
				j.schedule();		
			}
		});
		
		final MenuItem miLocation = new MenuItem(parent,SWT.PUSH);
		miLocation.setText(Messages.menuMeetingLocation);
		miLocation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				doMeetingLocation((ShelfMeeting)parent.getData());
			}
		});
		
		// Metadata is requested once, at fill time, for a meeting already set as data. Menus built
		// by createMeetingsContextMenu have no data yet, so nothing is requested for them.
		ShelfMeeting m = (ShelfMeeting)parent.getData();
		if ((m != null) && (m instanceof ShelfMeeting))
		{
			MeetingShelfController.getDefault().getMeetingMetaData(m);
		}
		
		if (autoEnable) {
			// use when we want the menu to autoset it's state based on the menu item
			parent.addMenuListener(new MenuAdapter() {
				@Override
				public void menuShown(MenuEvent e) {
					// Invite participants needs a non-empty invitee list and a room maximum other
					// than zero.
					miInviteP.setEnabled(false);
					ShelfMeeting m = (ShelfMeeting)parent.getData();
					if (m != null) {
						String[] asInvitees = m.getInvitees();
						if (asInvitees!=null && asInvitees.length > 0) {
							// invites are disabled when room creation is disabled by policy
							if (PolicyController.getDefault().getMaxNumberOfRooms()!=0) {
								miInviteP.setEnabled(true);
							}
						}
					}
				}
			});
		} else {
			// use when we want to autoset it's state based on the currently selected menu item
			miInviteP.setEnabled(false);
			ShelfMeeting selected = getSelectedItem(todaysMeetingsTable);
			if (selected != null) {
				String[] asInvitees = selected.getInvitees();
				if (asInvitees!=null && asInvitees.length > 0) {
					// invites are disabled when room creation is disabled by policy
					if (PolicyController.getDefault().getMaxNumberOfRooms()!=0) {
						miInviteP.setEnabled(true);
					}
				}
			}			
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"fillMeetingsContextMenu");
		}
	}
	
	/**
	 * Built once for the meetings table and never rebuilt, unlike the rooms menu. The selection
	 * listener attaches the menu to the table while a row is selected and detaches it when none
	 * is.
	 */
	private void createMeetingsContextMenu(final ExpandableTableViewer viewer) {
		final Menu menuMeetings = new Menu(this.parentComposite);
		
		fillMeetingsContextMenu(menuMeetings,true);
	
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelection();
				viewer.getTable().setMenu(null);
				if (sel instanceof StructuredSelection) {
					StructuredSelection ssel = (StructuredSelection) sel;
					Object element = null;
					if (ssel.size() > 0) {
						element = ssel.getFirstElement();
					}
					if (element != null) {
						menuMeetings.setData(element);
						viewer.getTable().setMenu(menuMeetings);
					}
				}
			}
		});		
	}
	
	/**
	 * Creates the four view-menu actions. enableToolbar sets their enablement later, and the
	 * refresh action re-shows the last feed with a login first.
	 */
	private void prepShelfMenu() {
		newRoomAction = new Action(Messages.menuNewRoom) {
			@Override
			public void run() {
				doNewMeeting();
			}
		};

		refreshAction = new Action(Messages.menuRefreshView) {
			@Override
			public void run() {
				displayFeed(FEED_REFRESH, true);
			}
		};
		
		helpAction = new Action(Messages.menuHelpTopics) {
			@Override
			public void run() {
				HelpContentsAction.getShell();
			}
		};
		
		prefAction = new Action(Messages.menuPreferences) {
			@Override
			public void run() {
				WorkbenchAdapter.showPreferences("com.ibm.rtc.meetings.mainServerPreferencesPage");
			}
		};		
	}
	
	private void fillShelfMenu(IMenuManager manager) {
        // Finds the first existing contribution that has an id and inserts the new-room, refresh
        // and help actions before it, so items contributed by others stay below them. With no such
        // item the actions are appended instead.
        int insert = -1;
		IContributionItem[] items = manager.getItems();
        if (items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                IContributionItem item = items[i];
                if (item.getId() != null)
                {
                        insert = i;
                        break;
                }
            }
        }
        
        if (insert != -1) {
            String id = items[insert].getId();
            manager.insertBefore(id, newRoomAction);
            manager.insertBefore(id, refreshAction);
            manager.insertBefore(id, new Separator());
            manager.insertBefore(id, helpAction);
            manager.insertBefore(id, new Separator());
        }
        else {
            manager.add(newRoomAction);
            manager.add(refreshAction);
            manager.add(new Separator());
            manager.add(helpAction);        	
        }
        
        // Whichever branch ran, preferences always end the menu, after a separator.
        manager.add(new Separator());
        manager.add(prefAction);
	}
	
	/**
	 * A null meeting only writes a log entry. Pressing OK in the dialog enters the room.
	 */
	private void showRoomInfoDialog(ShelfMeeting shelfMeeting) {
		DlgRoomInformation roomInformation = new DlgRoomInformation(parentComposite.getShell());
		roomInformation.setShelfMeeting(shelfMeeting);
		if (shelfMeeting != null)
		{
			if (roomInformation.open() == IDialogConstants.OK_ID)
				getShelfController().launchShelfMeeting(shelfMeeting,false);
		}
		else
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine("In ShowRoomInfoDialog, the ShelfMeeting was null!");
		}
	}
	
	/**
	 * The dialog opens only after the room's server session is ready. That callback may run off
	 * the UI thread, so opening is posted to the display. A failed login does nothing.
	 */
	private void doRoomInformation(final ShelfMeeting mtg) {
		authenticateToMeetingServer(mtg, new IServerReadinessListener() {
			@Override
			public void serverLoginCompleted(ShelfSession session) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						showRoomInfoDialog(mtg);
					}
				});
			}
			@Override
			public void serverLoginFailed(ShelfSession session) {
			}
		});
	}
	
	/**
	 * The owner flag passed to the dialog comes from isManager for the session user, not from
	 * isCreator.
	 */
	private void doViewRecordings(ShelfMeeting m) {
		boolean isRoomOwner = false;
		String loggedInUserName = getShelfSession().getCurrentServerUserName();
		if (m.isManager(loggedInUserName))
			isRoomOwner = true;
		ViewRecordingsDialog dlg = new ViewRecordingsDialog(parentComposite.getShell());
		dlg.configureRecordingInfo(getShelfSession().getHttpClientManager(), m.getMeetingId(), m.getRoomName(), isRoomOwner);
		dlg.open();
	}
	
	private void doEditRoom(final ShelfMeeting m) {
		EditRoomInfoDialog dlg = new EditRoomInfoDialog(this.parentComposite.getShell());
		dlg.setMeetingInfo(m);
		
		// A managed-access override of "1" makes managed rooms mandatory in the dialog. Any other
		// value leaves the choice to the user.
		if (PolicyController.getDefault().isPolicyDefined("meeting.managedAccess.override"))
		{
			Policy p = PolicyController.getDefault().getPolicy("meeting.managedAccess.override");
			if (p.getValue().equals("1"))
			{
				//the policies say that managed rooms are mandatory
				dlg.setIsRoomManagedMandatory(true);
			}
			//else the admin empowers unified clients to decide whether they would like to create managed rooms or not
		}
		
		// Hidden-room mode "1" or "2" turns enforcement on, "0" turns it off, and any other value
		// leaves the dialog's default.
		if (PolicyController.getDefault().isPolicyDefined("meetingroomcenter.hiddenRoomMode"))
		{
			// Forcing or banning hidden rooms by policy
			Policy p = PolicyController.getDefault().getPolicy("meetingroomcenter.hiddenRoomMode");
			if (p.getValue().equals("1") || p.getValue().equals("2"))
			{
				dlg.setEnforceHiddenRooms(true);
			}
			else if (p.getValue().equals("0"))
			{
				dlg.setEnforceHiddenRooms(false);
			}
		}
		
		// The server is updated only when the dialog returns OK and reports a non-null change set,
		// and only after authenticating to the room's server.
		int iRet = dlg.open();
		if (iRet == IDialogConstants.OK_ID) {
			final MeetingRoomDataContainer updatedMeetingData = dlg.getRoomChanges();
			if ((updatedMeetingData != null)) {
				// we have a final data structure if data has been changed...
				authenticateToMeetingServer(m, new IServerReadinessListener() {
					@Override
					public void serverLoginCompleted(ShelfSession session) {
						doServerEditRoom(session, updatedMeetingData);
					}
					@Override
					public void serverLoginFailed(ShelfSession session) { }
				});
			}
		}
	}
	
	/**
	 * UpdateUIAfterEditJob reads the statusCode and statusData job properties when it runs. It is
	 * handed to updateRoom together with the change set.
	 */
	private void doServerEditRoom(final ShelfSession session, final MeetingRoomDataContainer updatedMeetingData) {
		UIJob updateUIJob = new UpdateUIAfterEditJob(updatedMeetingData);
		updateUIJob.setSystem(true);

		getShelfController().updateRoom (session, updatedMeetingData,
				updateUIJob);
	}
	
	/**
	 * UI-thread follow-up to an edit request. It reacts to the status code stored on the job and
	 * either redraws the view or shows an error.
	 */
	private class UpdateUIAfterEditJob extends UIJob
	{
		private MeetingRoomDataContainer updatedMeetingData;
		
		public UpdateUIAfterEditJob(MeetingRoomDataContainer updatedMeetingData)
		{
			super("update UI After Edit Job");
			this.updatedMeetingData = updatedMeetingData;
		}
		
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor)
		{
		    // A missing statusCode is only logged. statusData is optional, and a failed cast
		    // leaves it null.
		    Integer statusCode = (Integer) this
				    .getProperty(new QualifiedName(null, "statusCode"));
			JSONObject statusData = null;
			try
			{
					statusData = (JSONObject) this.getProperty(new QualifiedName(null,
							"statusData"));
			}
			catch (Exception e)
			{
				;//nothing
			}
		    if (statusCode != null) {
		    	// Example: renaming a room while lastSort is SORT_NAME on FEED_MYROOMS refreshes
		    	// the whole feed so the list re-sorts. The same rename on FEED_RECENTROOMS
		    	// rewrites only the selected row from the updated meeting.
		    	if (statusCode.intValue() == 200) {
		    		if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "Edit room succeeded.  Server updated.");
					}
		    		// a name change with the name sort (outside recent rooms) requires a full refresh to resort the list,
		    		// otherwise only the selected item is updated
		    		RecentRoomsStorage.updateRoomNow(updatedMeetingData.getShelfMeeting());
		    		if (updatedMeetingData.getMeetingName() != null && lastSort == SORT_NAME && lastFeed != FEED_RECENTROOMS)
		    		{
		    			displayFeed(FEED_REFRESH, true);
		    		}
		    		else
		    		{
				    	ExpandableTableItem selectedItem = tblRooms.getSelectedItem();
				    	if (selectedItem != null)
				    		populateTableItem (tblRooms, selectedItem, updatedMeetingData.getShelfMeeting()); 
		    		}
		    	}
		    	else if (statusCode.intValue() == 989) {
		    		if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "Edit room failed - password required");
					}
		    		MessageDialog.openError(parentComposite.getShell(), 
		    				Messages.MsgTitlePswrdReq, 
		    				Messages.MsgPswrdReq);
		    	}
		    	else if (!CreateRoomResponseJob.processErrorMessage(statusCode, statusData, Messages.MsgTitleEditFailed,null))
		    	{
		    		if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "Edit room failed statusCode="+statusCode.intValue());
					}
		    		MessageDialog.openError(parentComposite.getShell(), 
		    				Messages.MsgTitleEditFailed, 
		    				Messages.MsgEditFailed);
		    	}
		    }
		    else {
	    		if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "Edit room failed statusCode=null");
				}
		    }
		    return Status.OK_STATUS;
		}
	}
	
	/**
	 * Computes which panels are visible for the mode and picks the top anchor (the join panel in a
	 * cloud environment, else the search panel). It then re-attaches the rooms table and message
	 * page under that anchor, applies visibility and lays everything out.
	 */
	@SuppressWarnings("unused")
	private void setView(int viewToUse) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"setView",viewToUse);
		
		boolean infoVisible = false;
		boolean initMsgVisible = false;
		boolean themVisible = false;
		boolean usVisible = false;
		// default to not allowing any search
		int bAllowSearch = 0;
		// by default show the fixed message header
		boolean headerVisible = true;
		// by default search isn't showing
		searchShowing = false;
		
		switch (viewToUse) {
		case VIEW_INITMSG:
			// init/tally message
			initMsgVisible = true;
			break;
		case VIEW_LOADINGVIEWMSG:
			// loading
			infoVisible = true;
			break;
		case VIEW_ROOMS:
			// my rooms
			themVisible = true;
			break;
		case VIEW_MEETINGS:
			// meetings
			usVisible = true;
			break;
		case VIEW_SEARCHMESSAGE:
			// search (loading, no results, or error on results)
			infoVisible = true;
			bAllowSearch = 1;
			headerVisible = false;
			searchShowing = true;
			break;
		case VIEW_SEARCHROOMS:
			// search
			themVisible = true;
			bAllowSearch = 1;
			searchShowing = true;
			break;
		}

		// Both top panels are disabled first, so only the one chosen below ends up enabled.
		joinArea.handleAllowJoin(false);
		searchArea.handleAllowSearch(false);
		
		Composite topViewArea = searchArea;
		// In a cloud environment, the join panel is enabled only for the rooms or meetings views.
		// Elsewhere, search is enabled for those views, for both search modes, or once showSearch
		// is set. If the environment check throws, search is enabled only for rooms or meetings.
		try {
			if (MultipleServerPolicyController.getController().isCloudEnv(
					getShelfSession().getHttpClientManager().getFullyQualifiedServerUrl(), getShelfSession().getCurrentServerUserName())) {
				topViewArea = joinArea;
				if (usVisible || themVisible)
					joinArea.handleAllowJoin(true);
			}
			else {
				if (usVisible || themVisible || bAllowSearch != 0 || showSearch)
					searchArea.handleAllowSearch(true);
			}
		}
		catch (Exception e) {
			if (usVisible || themVisible)
				searchArea.handleAllowSearch(true);
		}		
		
		if (viewToUse == VIEW_SEARCHROOMS) {
			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(topViewArea, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			tblRooms.setLayoutData(data);
		} else {
			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(topViewArea, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			tblRooms.setLayoutData(data);
		}

		// The search message view has no header, so the message body attaches to the top of the
		// page. Every other view re-attaches the body under the header composite.
		if (viewToUse == VIEW_SEARCHMESSAGE) {
			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(topViewArea, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			messageScrolledPage.setLayoutData(data);

			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			messageMainComposite.setLayoutData(data);
		} else {
			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(topViewArea, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			messageScrolledPage.setLayoutData(data);

			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(messageHeaderComposite, 0);
			data.right = new FormAttachment(100, 0);
			messageMainComposite.setLayoutData(data);
		}
		
		tblRooms.setVisible(themVisible);
		todaysMeetingsTable.setVisible(usVisible);
		todaysMeetingsComposite.setVisible(usVisible);
		// Visibility is set on both the scrolled page and its body, and likewise for the init
		// page.
		messageComposite.setVisible(infoVisible);
		messageScrolledPage.setVisible(infoVisible);
		messageHeaderComposite.setVisible(headerVisible);
		initMessageComposite.setVisible(initMsgVisible);
		initMessageScrolledPage.setVisible(initMsgVisible);
		
		parentComposite.layout();
		// reflow recomputes the scrolled page's content size after the text and layout changes
		// above.
		messageScrolledPage.reflow(true);
		// enableToolbar reads whether the init panel is visible, so it must run after visibility
		// has been applied.
		enableToolbar();
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"setView");		
	}

	/**
	 * Configures the init panel's controls for one mode but does not show the panel. Callers
	 * follow with setView(VIEW_INITMSG) when the panel is not already showing.
	 */
	private void setInitMsg(int view, String strInfo) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"setInitMsg",new String[]{String.valueOf(view),strInfo});
		
		// Both top panels stay disabled while a prompt is shown.
		searchArea.handleAllowSearch(false);
		joinArea.handleAllowJoin(false);
		
		boolean bPrompt = false;

		// hide everything...
		lblInitMsgServer.setVisible(false);
		cboInitMsgServers.setVisible(false);
		btnInitMsgConnect.setVisible(false);
		btnInitMsgCancel.setVisible(false);
		
		switch (view) {
		case INITMSG_LOGONSAMETIME:
			bPrompt = true;
			lblInitMsgPrompt.setText(Messages.loginSametimeMsg);
			break;
		case INITMSG_ADDSERVER:
			bPrompt = true;
			lblInitMsgPrompt.setText(Messages.addServerMessage);
			break;
		case INITMSG_CONNECT:
			lblInitMsgServer.setVisible(true);
			// connect button - allow users to try to reconnect
			btnInitMsgConnect.setVisible(true);
			
			// With more than one configured server, the combo lists the hosts whose community is
			// logged in and preselects the last active host. With a single server, that host name
			// is shown as a label instead.
			Map<String, MeetingServerConfig> serverCommunities = PreferencesUtil.getServerCommunities();
			if (serverCommunities.size() > 1) {
				cboInitMsgServers.setVisible(true);
				lblInitMsgPrompt.setText(Messages.prmptInitMsgSelectServer);
				lblInitMsgServer.setText(Messages.prmptInitMsgServerPrompt);
				
				// reset server list
				cboInitMsgServers.removeAll();
				
				// populate server combo box
				MeetingServerConfig econfig;
				for (String key : serverCommunities.keySet()) {
					econfig = serverCommunities.get(key);
					if (ShelfUtils.isServerCommunityLoggedIn(key)) {
						cboInitMsgServers.add(econfig.getHostName());
					}
				}
				// try and select the last active server if in the list of servers
				MeetingServerConfig activeConfig = PreferencesUtil.getLastActiveServerConfig();
				// Example: with combo entries a and b and last active host b, index 1 is selected.
				// If the last active host is absent or unknown, indexOf gives -1 and entry 0 is
				// selected.
				int i = activeConfig != null ? cboInitMsgServers.indexOf(activeConfig.getHostName()) : -1;
				if (i == -1)
					cboInitMsgServers.select(0);
				else
					cboInitMsgServers.select(i);
			}
			else {
				lblInitMsgPrompt.setText(Messages.prmptInitMsgSingleServer);
				lblInitMsgServer.setText(PreferencesUtil.getLastActiveServerConfig().getHostName());
			}
			break;
		case INITMSG_CANCELCONNECT:
			btnInitMsgCancel.setVisible(true);
			lblInitMsgServer.setVisible(true);
			lblInitMsgPrompt.setText(Messages.prmptInitMsgConnecting);
			lblInitMsgServer.setText(strInfo);
			break;
		case INITMSG_BADCONFIG:
			bPrompt = true;
			lblInitMsgPrompt.setText(Messages.shelf_server_config_bad_error);
			break;
		}
		
		// Prompt-only modes clear the other controls' layout data, so attachments left from an
		// earlier connect mode no longer apply.
		if (bPrompt) {
			FormData dataPrompt = new FormData();
			dataPrompt.left = new FormAttachment(0, 0);
			dataPrompt.top = new FormAttachment(0, 0);
			dataPrompt.right = new FormAttachment(100, 0);
			dataPrompt.width = 200;
			lblInitMsgPrompt.setLayoutData(dataPrompt);
			// wipe out anything that could be lingering
			lblInitMsgServer.setLayoutData(null);
			cboInitMsgServers.setLayoutData(null);
			btnInitMsgConnect.setLayoutData(null);
			btnInitMsgCancel.setLayoutData(null);
		}
		else {
			FormData dataPrompt = new FormData();
			dataPrompt.left = new FormAttachment(0, 0);
			dataPrompt.top = new FormAttachment(0, 0);
			dataPrompt.right = new FormAttachment(100, 0);
			dataPrompt.width = 200;
			lblInitMsgPrompt.setLayoutData(dataPrompt);
			
			FormData dataServer = new FormData();
			dataServer.left = new FormAttachment(0, 0);
			// The server label sits 12 pixels under the prompt, and the combo 10 pixels under it,
			// to the right of the label. Both buttons share one slot 10 pixels under the label,
			// since no mode shows both.
			dataServer.top = new FormAttachment(lblInitMsgPrompt, 12);
			lblInitMsgServer.setLayoutData(dataServer);
			
			FormData dataCombo = new FormData();
			dataCombo.left = new FormAttachment(lblInitMsgServer, 5);
			dataCombo.top = new FormAttachment(lblInitMsgPrompt, 10);
			dataCombo.right = new FormAttachment(100, 0);
			cboInitMsgServers.setLayoutData(dataCombo);
			
			FormData dataButton = new FormData();
			dataButton.left = new FormAttachment(0, 0);
			dataButton.top = new FormAttachment(lblInitMsgServer, 10);
			btnInitMsgConnect.setLayoutData(dataButton);

			dataButton = new FormData();
			dataButton.left = new FormAttachment(0, 0);
			dataButton.top = new FormAttachment(lblInitMsgServer, 10);
			btnInitMsgCancel.setLayoutData(dataButton);
		}
		
		initMessageComposite.layout();
		initMessageScrolledPage.reflow(true);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"setInitMsg");		
	}
	
	/**
	 * The combo is visible only in multi-server connect mode, and then its selected host name
	 * picks the config. Otherwise the last active server's config is used.
	 */
	private void doConnectPressed() {
		MeetingServerConfig mrsConfig = null;
		String strServer = null;
		
		if (cboInitMsgServers.isVisible()) {
			strServer = cboInitMsgServers.getText();			
			mrsConfig = PreferencesUtil.getServerConfigByServerName(strServer);
		}
		else
		{
			mrsConfig = PreferencesUtil.getLastActiveServerConfig();		
		}
		
		if (logger.isLoggable(Level.FINE))
			logger.fine("Connect Button Pressed, Loading Server Config: " + mrsConfig.getFullyQualifiedServerUrl());

		loadFromServer(mrsConfig);				
	}
	
	/**
	 * Runs synchronously on the UI thread, so a caller on a job thread waits until the message is
	 * shown. A null argument keeps the current header or body text. Always switches to the message
	 * view.
	 */
	private void setMessageHeadView(final String strHead,final String strMsg) {
		Display.getDefault().syncExec(new Runnable() {
            @Override
        	public void run() {
            	if (strHead != null) {
               		messageHeaderLabel.setText(strHead);
            	}
            	if (strMsg != null) {
               		messageMainLabel.setText(strMsg);
            	}
        		setView(VIEW_LOADINGVIEWMSG);
            }
		});
	}
	
	/**
	 * invite contacts - callable both from the toolbar, context menu, and possibly from other places... 
	 */
	public void inviteContacts() {
		// Only the rooms table selection counts, and only while that table is visible. With no
		// meeting chosen, inviteToMeeting does nothing.
		ShelfMeeting selmeeting = null;
		if (tblRooms.isVisible())
			selmeeting = getSelectedItem(tblRooms);
		inviteToMeeting(selmeeting);
	}
	
	/** Displays the view menu
	 * 
	 * @param pt - the point to display the menu at 
	 */
	public void showChangeViewMenu(Point pt) {
		// Recreates the view menu if it is missing, then pops it up at the given display point.
		if (shelfMenu == null) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,"View menu is unexpectantly null");
			createViewMenu();
		}
		if (shelfMenu != null) {
			shelfMenu.getMenu().setLocation(pt);
			shelfMenu.getMenu().setVisible(true);
		}
	}
	
	/**
	 * Menu Handler for creating a new meeting
	 */
	public void doNewMeeting() {
		// Applies server and policy settings to the dialog, and on OK sends the filled container
		// to the controller. No view refresh happens here.
		DlgCreateRoom d = new DlgCreateRoom(parentComposite.getShell());

		// A server policy requiring meeting passwords maps to setPolicyPassword(false). No such
		// requirement maps to true.
		if (MultipleServerPolicyController.getController().getRequirePasswordForMeetings(getShelfSession().getCurrentServerURL(), getShelfSession().getCurrentServerUserName()))
		{
			d.setPolicyPassword(false);
		}
		else
		{
			d.setPolicyPassword(true);
		}
		d.setMeetingServerId(getShelfSession().getCurrentServerID());
		
		// Support for creating Managed rooms.
		if (PolicyController.getDefault().isPolicyDefined("meeting.managedAccess.override"))
		{
			Policy p = PolicyController.getDefault().getPolicy("meeting.managedAccess.override");
			if (p.getValue().equals("1"))
			{
				//the policies say that managed rooms are mandatory
				d.setManagedRoomMandatory(true);
			}
			//else the admin empowers unified clients to decide whether they would like to create managed rooms or not
		}
		
		// Support for hidden rooms
		if (PolicyController.getDefault().isPolicyDefined("meetingroomcenter.hiddenRoomMode"))
		{
			// Forcing or banning hidden rooms by policy
			Policy p = PolicyController.getDefault().getPolicy("meetingroomcenter.hiddenRoomMode");
			// Unlike doEditRoom, the hidden-room mode number 0, 1 or 2 is passed to the dialog as
			// it is. Other values leave the dialog's default.
			if (p.getValue().equals("0"))
			{
				d.setEnforceHiddenRooms(0);
			}
			else if (p.getValue().equals("1"))
			{
				d.setEnforceHiddenRooms(1);
			}
			else if (p.getValue().equals("2"))
			{
				d.setEnforceHiddenRooms(2);
			}
		}
		
		int result = d.open();
		if (result == IDialogConstants.OK_ID) {
			// fill the meeting data container...
			MeetingRoomDataContainer mrdc = new MeetingRoomDataContainer();
			mrdc.setServerId(d.getServer());
			mrdc.setMeetingName(d.getName());
			mrdc.setMeetingPassword(d.getPassword());
			// The VM room name is stored with the community id followed by a space.
			mrdc.setVMroomName(d.getCommunityId() + " ", d.getVMRoomName());
			// The hidden, video and managed flags are set only when true, so the container keeps
			// its defaults otherwise.
			if (d.isDoNotList())
				mrdc.setMeetingHidden(d.isDoNotList());
			mrdc.setConferencingName(d.getConferencing());
			if (d.isMeetingAllowVideo()) {
				mrdc.setVideoAllowed(d.isMeetingAllowVideo());				
			}
			if (d.isRoomManagedAccess())
				mrdc.setRoomManaged(d.isRoomManagedAccess());
			MeetingShelfController.getDefault().newMeetingPost(mrdc);
		}
	}

	/**
	 * The dialog holds the meeting in its public m_mtg field. On OK, the launch uses d.m_mtg as it
	 * then stands, but takes the body-URL choice from the meeting passed in.
	 */
	private void doMeetingLocation(ShelfMeeting m) {
		DlgMeetingLocation d = new DlgMeetingLocation(this.parentComposite.getShell());
		d.m_mtg = m;
		
		int result = d.open();
		if (result == IDialogConstants.OK_ID) {
			getShelfController().launchShelfMeeting(d.m_mtg,!m.hasBodyURL());
		}
	}	
	
	private void createToolbar(Composite parent) {
		shelfToolbar = new ShelfToolbar(this,parent);
	}
	
	/**
	 * Each call disposes and rebuilds the popup menu, wiring its listener to this view's
	 * displayFeed, displaySort and loadFromServer. The dispose listener on the parent is added
	 * only on the first call.
	 */
	private void createViewMenu() {
		// get rid of what is there 
		if (shelfMenu != null) {
			shelfMenu.dispose();
			shelfMenu = null;
		}
		
		// create a new copy of the object
		shelfMenu = new ShelfMenu(parentComposite.getShell(),SWT.POP_UP);
		
		ShelfMenuListener listener = new ShelfMenuListener() {
			@Override
			public void displayFeed(int feed,boolean bReloadServerInformation) {
				MeetingsShelf.this.displayFeed(feed,bReloadServerInformation);
			}
			@Override
			public void displaySort(int sort) {
				MeetingsShelf.this.displaySort(sort);				
			}
			@Override
			public void loadFromServer(MeetingServerConfig config, boolean bLogon) {
				MeetingsShelf.this.loadFromServer(config);
			}
		};
		shelfMenu.setShelfMenuListener(listener);
		
		if (shelfMenuDisposeListener == null) {
			shelfMenuDisposeListener = new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (shelfMenu != null)
						shelfMenu.dispose();
				}
			};
			parentComposite.addDisposeListener(shelfMenuDisposeListener);
		}
	}

	/**
	 * Derives one logged-in flag. It is false while the init panel is visible, when the last
	 * active server's community is not logged in, when no servers are configured, or while a load
	 * is busy. That flag drives the toolbar, the registered listeners, the new-room and refresh
	 * actions, and the view menu's ancillary items.
	 */
	public void enableToolbar() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"enableToolbar");
		}
		
		boolean bLoggedIn = false;
		
		if (initMessageComposite.isVisible()) {
			// the init message view is showing, nothing is enabled
			bLoggedIn = false;
		}
		else {
			bLoggedIn = ShelfUtils.isCommunityServerForLastActiveMeetingServerLoggedIn();
			if (bLoggedIn)
			{
				// we are logged in but if no servers are configured, we don't want to enable anything
				if (PreferencesUtil.getServerCommunities().size() == 0)
				{
					bLoggedIn = false;
				}
				else if (isBusyLoading())
				{
					// while loading, treat as not logged in so that all
					// menu items and buttons will update properly
					bLoggedIn = false;
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("bLoggedIn State: "+bLoggedIn);
		}
		
		if (shelfToolbar != null) {
			shelfToolbar.enableToolbar(bLoggedIn);
		}
		enableActions(bLoggedIn);
		
		newRoomAction.setEnabled(bLoggedIn);
		refreshAction.setEnabled(bLoggedIn);
		
		boolean bEnableInvite = false;
		
		if (bLoggedIn) {
			// New room is also disabled once the user's room count reaches the policy maximum.
			// Example: a maximum of 5 with 5 rooms disables it, and a maximum of 0 disables it for
			// any non-negative count.
			if (getShelfController().getNumberOfRoomsForUser() >= PolicyController.getDefault().getMaxNumberOfRooms())
				newRoomAction.setEnabled(false);
			
			// room creation may be disabled entirely by policy
			boolean bAllowedCreate = true;
			// Creation counts as allowed unless the room maximum is 0 and non-persistent rooms are
			// also disallowed.
			if (PolicyController.getDefault().getMaxNumberOfRooms() == 0 && !PolicyController.getDefault().getAllowCreateNonPersistantRooms()) {
				bAllowedCreate = false;				
			}
			// only enable invites when a room is selected in the visible rooms table
			if (tblRooms.isVisible() && getSelectedItem(tblRooms) != null && bAllowedCreate) {
				bEnableInvite = true;				
			}
		}
		
		if (shelfToolbar != null) {
			shelfToolbar.enableInviteContacts(bEnableInvite);
		}
		
		if (shelfMenu != null) {
			shelfMenu.enableAncillaryMenuItems(bLoggedIn);
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"enableToolbar");
		}
	}
	
	/**
	 * Stores the flag for registerAction to replay, then notifies each registered listener in list
	 * order.
	 */
	private void enableActions(boolean bLoggedIn) {
		lastLoggedInState = bLoggedIn;
		for (ShelfStatusListener l: registeredShelfListeners) {
			l.shelfLoggedIn(bLoggedIn);
		}
	}
	
	/**
	 * Synchronized, because jobs and the UI thread both set and read the flag. While it is set,
	 * enableToolbar treats the shelf as logged out.
	 */
	private synchronized void setBusyLoading(boolean bBusy) {
		busyLoading = bBusy;
	}
	
	private synchronized boolean isBusyLoading() {
		return busyLoading;
	}
	
	/**
	 * Opens the people picker titled with the room name. On OK it sends an invite carrying the
	 * room's identifiers, server address, link and call data.
	 */
	private void inviteToMeeting(ShelfMeeting m) {
		if (m != null) {
		    BasicInviteDialog bid = InvitePeopleActionUtils.createPeoplePickerDialog(m.getRoomName());
		    if (bid.open() == IDialogConstants.OK_ID)
			    InvitePeopleActionUtils.sendMeetingInvite(m.getChairMeetingServerId(),m.getPermanentRoomIdentifier(),m.getMeetingId(), m.getRoomName(), m.getServerURL(),m.getServerName(),m.getServerPort(),bid.getParticipants(), m.getMeetingURL(), m.getCallData(), true);
		}
	}
	
	public void handleMeetingServerChanged(int changeType) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"handleCommunityChanged",changeType);
		}
		if (shelfMenu != null) {
			// always update the server menu
			shelfMenu.createAvailableServersMenu();
		}
		// Change type 0 loads the current config when exactly one server is configured. Type 1
		// refreshes the current feed. Type 2 forces the init view when no servers remain and
		// refreshes otherwise. Other values only rebuild the server menu. After the switch, the
		// control state is recomputed only when two or more server configs exist.
		switch (changeType) {
		case 0:
			if (PreferencesUtil.getServerCommunities().size() == 1) {
				MeetingServerConfig defaultConfig = PreferencesUtil.getCurrentConfig();				
				if (defaultConfig != null) {
					loadFromServer(defaultConfig);
				}
			}
		break;
		case 1:
			// refresh the current view
			displayFeed(lastFeed,false);
		break;
		case 2:
			// if this were the last server, redirect to the add server message
			if (PreferencesUtil.getServerCommunities().size() == 0) {
				// pop up the empty view
				showShelfView(true);
			} else {
				// refresh the current view
				displayFeed(lastFeed,false);
			}
		break;
		}

		// check and see if we can enable toolbar - if we have more than one server
		if (PreferencesUtil.getMeetingServerConfigCount() >= 2) {
			// let's reset which menu items and toolbar items we can enable
			this.enableToolbar();
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"handleCommunityChanged");				
		}
	}
	
	/**
	 * Chooses the panel from the login state. When logged in, it shows the connect prompt unless
	 * forced or the host policy allows auto-connect, and otherwise shows lastFeed. When not logged
	 * in, it picks the add-server, log-on or bad-configuration prompt.
	 */
	private void showShelfView(boolean bForce) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"showShelfView",String.valueOf(bForce));
		}
		if (ShelfUtils.isCommunityServerForLastActiveMeetingServerLoggedIn())
		{
		    String strServerHostname = PreferencesUtil.getLastActiveServerConfig().getHostName();
			if (!bForce && !PolicyController.getAllowAutoConnectWhenConnecting(strServerHostname))
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine("Redirecting to Re-Connect View because of bForce || PolicyController setting");
				
				setInitMsg(INITMSG_CONNECT, null);
				setView(VIEW_INITMSG);
			}
			else
			{
				// re-map the my rooms and selected contact room views when room creation is disabled by policy
				if ((lastFeed == FEED_MYROOMS || lastFeed == FEED_SELECTEDCONTACTROOMS) && PolicyController.getDefault().getMaxNumberOfRooms() == 0) {
					if (PolicyController.getDefault().getAllowScheduledMeetingsView())
						lastFeed = FEED_NOTESMEETINGS;
					else
						lastFeed = FEED_RECENTROOMS;
				}
				// we are logged in, reset the current view
				displayFeed(lastFeed,false);
			}
		}
		else
		{	// have any servers been configured - no and communities currently set up?  then we want the add server view...
			// The add-server prompt here requires both no configured servers and some logged-in
			// community.
			if (PreferencesUtil.getServerCommunities().size() == 0 && CommunityUtil.isAnyCommunityLoggedIn()) {
				// no community servers, send a message to add server
				if (logger.isLoggable(Level.FINE))
					logger.fine("No meeting servers are configured and community is logged in, redirecting to add server message");
				
				setInitMsg(INITMSG_ADDSERVER, null);
			} else {
				// is there original entry for user preferences (e.g. lastactiveserver)
				MeetingServerConfig lastConfig = PreferencesUtil.getLastActiveServerConfig();
				
				boolean bCommunityExists = false;
				if (lastConfig != null) {
					bCommunityExists = ShelfUtils.doesCommunityForServerExist(lastConfig);
				}
				
				if (logger.isLoggable(Level.FINE))
					logger.fine("Community Exists result: "+bCommunityExists+", lastConfig != null result: "+(lastConfig!=null));
						
				// Decision order: no last config leads to add server; an existing community for it
				// leads to log on; custom credentials also lead to log on; anything else leads to
				// bad configuration.
				if (lastConfig == null) {
					// no community servers/servers, send a message to add server
					setInitMsg(INITMSG_ADDSERVER, null);
				} else if (bCommunityExists) {
					if (logger.isLoggable(Level.FINE))
						logger.fine("Redirecting to Log On To Sametime View");
	
					setInitMsg(INITMSG_LOGONSAMETIME,null);
				} else if (lastConfig.useCustomCredentials()) {
					if (logger.isLoggable(Level.FINE))
						logger.fine("Using custom credentials but no community server is logged in yet, redirecting to login server page");
					
					setInitMsg(INITMSG_LOGONSAMETIME,null);
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.fine("Last config wasn't null but communityExists was, redirecting to bad server configuration");
					setInitMsg(INITMSG_BADCONFIG,null);
				}
			}
			setView(VIEW_INITMSG);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"showShelfView");				
		}		
	}

	/** Called upon refreshing the managerships for a room
	 * 
	 * @param mtg
	 */
	public void managersListRefreshed(final ShelfMeeting mtg) {
		// On the UI thread, and only if the rooms menu exists, applies the same edit, delete and
		// recordings rules as fillRoomsContextMenu. Items are found by comparing their labels with
		// the message strings.
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Managers refreshed for room -- "+mtg.getRoomName());
		}
		
		// update the context menu for the room
 		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				String loggedInUserName = getShelfSession().getCurrentServerUserName();
				if (menuRooms != null) {
					MenuItem menuItems[] = menuRooms.getItems();
					
					// When the session user may edit the room, invite-person listeners receive
					// shelfLoggedIn(true) and the toolbar's invite button is enabled.
					if (mtg.canEditOrDelete(getShelfSession().getCurrentServerUserName())) {
		 				for (final ShelfStatusListener listener: registeredShelfListeners) {
		 					if (listener instanceof InvitePersonAction) {
		 						listener.shelfLoggedIn(true);
		 					}
		 				}

						if (shelfToolbar != null)
							shelfToolbar.enableInviteContacts(true);
					}
					
					for (int i = 0; i<menuItems.length; i++) {
						if (menuItems[i].getText().equals(Messages.menuEditRoom)) {
							if (mtg.canEditOrDelete(loggedInUserName)) {
								menuItems[i].setEnabled(true);
							} 
							else {
								menuItems[i].setEnabled(false);
							}
						}
						
						if (menuItems[i].getText().equals(Messages.menuRemoveRoom)) {
							if (mtg.canEditOrDelete(loggedInUserName)) {
								if (!mtg.isCloudMeeting()) // On Cloud, room delete is not allowed
									menuItems[i].setEnabled(true);
								else
									menuItems[i].setEnabled(false);
							} 
							else {
								menuItems[i].setEnabled(false);
							}
						}
						if (menuItems[i].getText().equals(Messages.room_list_view_recording)) {
							if (mtg.isCloudMeeting()) {
								if (mtg.isCreator(loggedInUserName)) {
									menuItems[i].setEnabled(true);
								} 
								else {
									menuItems[i].setEnabled(false);
								}
							}
							else {
								menuItems[i].setEnabled(true);
							}
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * Acts only when the last active server's community is no longer logged in. A missing
	 * community configuration leads to the bad-configuration prompt, and an existing one to the
	 * log-on prompt, both posted to the UI thread.
	 */
	public void handleDisconnected() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"handleDisconnected");				
		}
		
		if (!ShelfUtils.isCommunityServerForLastActiveMeetingServerLoggedIn())
		{
			MeetingServerConfig lastConfig = PreferencesUtil.getLastActiveServerConfig();
			
			if (!ShelfUtils.doesCommunityForServerExist(lastConfig)) {
				if (logger.isLoggable(Level.FINE)) {
					String strLastConfig = null;
					if (lastConfig != null)
						strLastConfig = lastConfig.getFullyQualifiedServerUrl();
					logger.fine("No Community Configuration Exists for Config ("+strLastConfig+"), Redirecting to Bad Configuration View");
				}
				
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						setInitMsg(INITMSG_BADCONFIG,null);
						setView(VIEW_INITMSG);
					}
				});
			}
			else
			{
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("A Community Configuration Exists, Redirecting to Connect To Sametime View");
				}
				
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						setInitMsg(INITMSG_LOGONSAMETIME,null);
						setView(VIEW_INITMSG);
					}
				});
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"handleDisconnected");				
		}
	}
	
	private void loginShelfSession(String communityName, boolean bForce) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"loginShelfSession",new String[]{communityName,Boolean.toString(bForce)});
		}
		// if we aren't logged in or we've been requested to logout and log back in,
		// let's do it...
		if (!getShelfController().isLoggedIn() && getShelfController().getMeetingsShelf()!=null || bForce) {
			// && binds tighter than ||, so this block runs when forced, or when the controller is
			// not logged in and already holds a shelf.
			MeetingServerConfig config = PreferencesUtil.getLastActiveServerConfig();
			// Server choice: the last active config if its community is logged in, and no config
			// otherwise. With no last config at all, the config for the named community is used.
			// With neither, the first configured server whose community is logged in.
			if (config != null)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("Last Active Server Config was not null, attempting to use it");
				}
				
				// if the community server for the last active server isn't logged in, wait for it
				if (!ShelfUtils.isServerCommunityLoggedIn(config.getMeetingServerId()))
				{
					if (logger.isLoggable(Level.FINE))
					{
						logger.fine("Last Active Server's Community Server is not logged in yet, waiting");
					}
					
					config = null;
				}
			}
			else if (config == null && communityName != null)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("Looking up config by community server name");
				}
			
				config = PreferencesUtil.getMeetingServerConfigByCommunityName(communityName);
			}
			else
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("Iterating through meeting server/community server pairs");
				}
				
				// The first match in the map's key order wins.
				for (Object meetingServerId : PreferencesUtil.getServerCommunities().keySet())
				{
					MeetingServerConfig meetingServerConfig = PreferencesUtil.getServerById((String) meetingServerId);

					if (ShelfUtils.isServerCommunityLoggedIn(meetingServerConfig
							.getMeetingServerId()))
					{
						config = meetingServerConfig;
						break;
					}
				}
			}
			
			final MeetingServerConfig configFinal = config;
			if (config != null) {
				config.getLoginUserName();
			}
			
			// Completion is always posted to the UI thread, even with no config found, so that
			// some panel ends up shown.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					finishLoginShelfSession(configFinal);
				}
			});
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"loginShelfSession");
		}
	}
	
	/**
	 * With a config whose host policy allows auto-connect, loading starts and the login path sets
	 * the view later. Otherwise showShelfView runs, forced when no config was found. Example: a
	 * config with auto-connect disallowed leads to showShelfView(false), which shows the connect
	 * prompt if logged in.
	 */
	private void finishLoginShelfSession(MeetingServerConfig config) {
		if (logger.isLoggable(Level.FINER)) {
			String configString = null;
			if (config != null)
				configString = config.getFullyQualifiedServerUrl();
			logger.entering(MeetingsShelf.class.getName(),"finishLoginShelfSession",configString);
		}
		
		boolean bViewSet = false;
		boolean bForce = true;
		
		if (config != null) 
		{
			bForce = PolicyController.getAllowAutoConnectWhenConnecting(config.getHostName());
			if (bForce)
			{
				loadFromServer(config);
				bViewSet = true;				
			}
		}
		
		// when the server is loaded automatically, the login sets the view
		if (!bViewSet) {
			showShelfView(bForce);
		}
		
		// update the server menu in the toolbar 
		if (shelfMenu != null) {
			shelfMenu.createAvailableServersMenu();
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"finishLoginShelfSession");
		}
	}
	
	/**
	 * Not forced, so it acts only while the controller is not logged in and already holds a shelf.
	 */
	public void handleConnected(String communityName) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"handleConnected",communityName);
		}
		loginShelfSession(communityName,false);
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"handleConnected");			
		}
	}
	
	public void handleBuddySelected(final Person person) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				String cidNew = null;
				if (person != null)
					cidNew = person.getContactId();
				
				// Compares contact ids rather than objects. Any switch between different ids
				// counts as a change, including from a person to none, since equals(null) is
				// false, and from none to a person. Two nulls do not.
				boolean bDiff = false;
				if (selectedPerson != null && !selectedPerson.getContactId().equals(cidNew) || selectedPerson == null && cidNew != null)
					bDiff = true;
				
				selectedPerson = person;
				
				if (bDiff && lastFeed==FEED_SELECTEDCONTACTROOMS) {
					// update the meeting list view
					displayFeed(FEED_SELECTEDCONTACTROOMS,false);
				}
			}
		});
	}
	
	/**
	 * Returns the currently selected meeting according to the specified table.
	 * @param clt - The control to parse for the selected meeting.
	 * @return The currently selected meeting.  Returns null if none selected.
	 */
	private ShelfMeeting getSelectedItem(ExpandableTable clt)
	{
		ShelfMeeting rc = null;
		
		if (clt != null)
		{
			ExpandableTableItem eti = clt.getSelectedItem();
			if (eti != null)
			{
				// Rows whose data is not a ShelfMeeting, or an empty selection, yield null.
				if (eti.getData() instanceof ShelfMeeting)
					rc = (ShelfMeeting) eti.getData();
			}
		}
		
		return rc;
	}
	
	/**
	 * Created on first use with the session returned at that time, then reused for every later
	 * read.
	 */
	private JsonReader getSametimeMeetingsReader()
	{
		if (sametimeMeetingsReader == null)
			sametimeMeetingsReader = new JsonReader(this.getShelfSession());
		return sametimeMeetingsReader;
	}
	
	/**
	 * Re-sort and re-display the previous table.  No network connection is necessary for this 
	 * display refresh.
	 * @param iSort
	 */
	public void displaySort(int iSort) {
		// store off the sort type
		lastSort = iSort;
		
	    // Redraws the rooms table from curMeetingRooms. insertContent re-sorts only for the
	    // my-rooms, selected-contact and search feeds, so other feeds redraw in their stored
	    // order.
	    insertContent(tblRooms, curMeetingRooms, null);
	}

	/**
	 * Posts a command that shows the given feed.
	 * @param iFeed the feed type to use
	 * @param bLogin whether we should log in to the server first
	 */
	public void displayFeed(final int iFeed, final boolean bLogin) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"displayFeed",new String[]{String.valueOf(iFeed),String.valueOf(bLogin)});
		
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO,LogMessages.handleDisplayFeed+"="+iFeed+" login="+bLogin);
		
		// create a command that will show the correct view
		if (commandDispatcher != null) {
			// Nothing is posted before createPartControlFull creates the dispatcher. The feed is
			// resolved later, in showFeed, when the command is processed.
			commandDispatcher.postCommand(new AbstractCommand() {
				@Override
				public void process() {
					if (logger.isLoggable(Level.FINER))
						logger.finer("From displayFeed, executing command:  showFeed ("+iFeed+","+bLogin+")");
					showFeed(iFeed,bLogin);
				}				
			});
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"displayFeed");				
	}
	
	/**
	 * This shows the refreshed list of meetings
	 * @param iFeed the number of the feed to show
	 * @param bLogin whether we should log in to the server first
	 */
	@SuppressWarnings("unchecked")
	private void showFeed(int iFeed, boolean bLogin) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingsShelf.class.getName(),"showFeed",new String[]{String.valueOf(iFeed),String.valueOf(bLogin)});
		}
	
		// the view may have been destroyed out from underneath us...
		if (parentComposite.isDisposed())
			return;
		
		// we invoke different feeds if we are refreshing
		int iFeedToUse = iFeed;
		// as early as possible, we need to use the last feed properly
		if (iFeed == FEED_REFRESH) {
			iFeedToUse = lastFeed;
		}
		
		IPreferenceStore pref = MeetingsPlugin.getDefault().getPreferenceStore();
		Collection meetings = null;
		try {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO,LogMessages.handleRunnerDisplayFeed+iFeedToUse);
			}
			
			// cloud mode does not support search - re-map it
			try {
				// Example: FEED_SEARCH or FEED_SELECTEDCONTACTROOMS under a cloud policy becomes
				// FEED_MYROOMS. If the policy check throws, the feed is kept.
				if (PolicyController.getDefault().isCloud() && (iFeedToUse == FEED_SEARCH || iFeedToUse == FEED_SELECTEDCONTACTROOMS))
					iFeedToUse = FEED_MYROOMS;
			}
			catch (Exception e) {
				;
			}
			
			// The busy flag is raised only around the loading message. The server login path
			// raises it separately in loadFromServer.
			setBusyLoading(true);
			
			showLoadingFeed(iFeedToUse);
			
			setBusyLoading(false);
			
			if (iFeedToUse == FEED_NOTESMEETINGS) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,LogMessages.showingMyMeetings);
				}
				
				// don't change this too soon
				lastFeed = iFeedToUse;
				String strErrorMsg = "";
				try {
					// get the calendar entries for today
					meetings = CalendarController.getDefault().getMeetings();
					Date today = new Date();
					// Both days are filtered from one calendar fetch. Tomorrow is today plus one
					// calendar day, so month ends roll over; for example, the 31st of a month
					// gives the 1st of the next.
					List<ShelfMeeting> filteredMeetings = MeetingShelfController.getMeetingsForDate(meetings,today);
					collMtgToday.clear();
					collMtgToday.addAll(filteredMeetings);
					
					// tomorrows meetings are tacked on to the end
					GregorianCalendar gregCalendar = new GregorianCalendar();
					gregCalendar.setTimeInMillis(today.getTime());
					gregCalendar.add(Calendar.DAY_OF_MONTH, 1);
					Date tomorrow = gregCalendar.getTime();
					List<ShelfMeeting> tomorrowMeetings = MeetingShelfController.getMeetingsForDate(meetings,tomorrow);
					collMtgTomorrow.clear();
					collMtgTomorrow.addAll(tomorrowMeetings);
					
					// now drop in the information using the same table
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							messageHeaderLabel.setText(Messages.viewTitleTodaysMeetings);
							
							insertContent(todaysMeetingsTable, collMtgToday,collMtgTomorrow);
		            		// now show the main view (table)
		            		setView(VIEW_MEETINGS);
							
						}
					});
			    	
		    		// need to remember that that they did this
		    		pref.setValue("meetings.initshelfview", FEED_NOTESMEETINGS);

				}
				catch (LocalCalendarException e) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,"Exception in MeetingShelf::showFeed - " + e.getMessage() +
								", error code: " + e.getErrorCode(), e);
					}
					// Codes 1 and 2 show the exception's own message, 4 a calendar plug-in-missing
					// text, 100 a generic calendar error, and any other code the localized
					// message.
					switch (e.getErrorCode()) {
						case 1:
							// fall through							
						case 2:
							strErrorMsg = e.getMessage();
							break;
						case 4:
							strErrorMsg = Messages.calendarPluginNotFound;							
							break;
						case 100:
							strErrorMsg = Messages.calendarPluginException;
							if (logger.isLoggable(Level.FINE)) {
								logger.fine("OTHER CALENDAR EXCEPTION: Setting error message to be:" + strErrorMsg);
							}
							break;
						default:
							strErrorMsg = e.getLocalizedMessage();
							if (logger.isLoggable(Level.FINE)) {
								logger.fine("Falling to default, setting error message to be localized message: " + strErrorMsg);
							}
							break;
					}
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Setting strErrorMsg to be " + strErrorMsg);
					}
		    		
		    		// After a calendar failure the preference is not updated, so the next start
		    		// does not reopen a feed that just failed.
		    		meetings = new ArrayList<ShelfMeeting>();
					
		    		StringBuffer strBfr = new StringBuffer();
		    		strBfr.append(Messages.failureMeetingsLoad);
					if (strErrorMsg.length() > 0) {
						strBfr.append("\n");
						strBfr.append("\n");
						strBfr.append(strErrorMsg);
					}
		    		
		    		setMessageHeadView(null, strBfr.toString());
				}
			}
			else if (iFeedToUse == FEED_RECENTROOMS) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,LogMessages.showingRecentRooms);
				}
				
				// Loaded on this thread. A null or empty result shows the no-recent-rooms message
				// instead of the table, and the preference is stored either way.
				meetings = RecentRoomsStorage.loadRecentRoomsList(true);

				// don't change this too soon
				lastFeed = iFeedToUse;
				// as early as possible clear and add everything from the results
				collRooms.clear();
				if (meetings != null && !meetings.isEmpty()) {
					collRooms.addAll(meetings);

					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// add the context menu for the rooms table
							createRoomsContextMenu();

							insertContent(tblRooms, collRooms,null);

							setView(VIEW_ROOMS);
						}
					});
				} else {
		    		// we have no results
		    		setMessageHeadView(null, Messages.noRecentMeetingsFound);
				}
	    		// need to remember that that they did this
	    		pref.setValue("meetings.initshelfview", FEED_RECENTROOMS);
			}
			else if (iFeedToUse == FEED_SELECTEDCONTACTROOMS) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,LogMessages.showingSelectedContacts);
				}
				
				// The title is built now and captured by the job that later shows the results, so
				// it names the person selected at this moment.
				final StringBuffer strTitle = new StringBuffer();
				if (selectedPerson!=null) {
					strTitle.append(NLS.bind(Messages.selectedNameSuffix,selectedPerson.getDisplayName()));
				} else {
					strTitle.append(Messages.viewSelectedRoomsTitle);
				}

				// don't change this too soon
				lastFeed = iFeedToUse;
				// With no login requested, or nobody selected, the rooms load at once. Otherwise
				// the load waits for a login; when loginServer returns false, it runs directly
				// here instead of from the listener.
				if (!bLogin || selectedPerson==null) {
					// currently logged in session should be valid...
					loadSelectedContactsRooms(strTitle);
				} else {
					IShelfSessionLoginListener sll = new IShelfSessionLoginListener() {
						@Override
						public void login(boolean bLoggedIn) {
							if (bLoggedIn) {
								loadSelectedContactsRooms(strTitle);
							}
						}
					};

					MeetingServerConfig mrsConfig = PreferencesUtil.getServerConfigByServerName(ShelfSession.getShelfSession().getCurrentServerName());
					if (!getShelfController().loginServer(false, mrsConfig, sll))
						loadSelectedContactsRooms(strTitle);
				}
				
	    		// need to remember that that they did this
	    		pref.setValue("meetings.initshelfview", FEED_SELECTEDCONTACTROOMS);
			}
			else if (iFeedToUse == FEED_MYROOMS) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,LogMessages.showingMyRooms);
				}
				// don't change this too soon
				lastFeed = iFeedToUse;

				if (bLogin)
				{
					IShelfSessionLoginListener sll = new IShelfSessionLoginListener() {
						@Override
						public void login(boolean bLoggedIn) {
							if (bLoggedIn)
								loadMyRooms();
						}
					};

					MeetingServerConfig mrsConfig = PreferencesUtil.getServerConfigByServerName(ShelfSession.getShelfSession().getCurrentServerName());
					if (!getShelfController().loginServer(false, mrsConfig, sll))
						loadMyRooms();
					
				}
				else
				{
					// Without a login request, rooms load only if the session is already logged
					// in. Otherwise the connect prompt is shown.
					if (getShelfController().isLoggedIn())
					{
						// no login, currently logged in session should be valid...
						loadMyRooms();
					}
					else
					{
						if (logger.isLoggable(Level.FINE))
						{
							logger.fine("Feed was MY_ROOMS, login failed so redirecting to Re-Connect View");
						}
						
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								setInitMsg(INITMSG_CONNECT,null);
							    setView(VIEW_INITMSG);
							}
						});
					}
				}
	    		// need to remember that that they did this
	    		pref.setValue("meetings.initshelfview", FEED_MYROOMS);
			} else if (iFeedToUse == FEED_SEARCH) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,LogMessages.showingSearch);
				}
				
				// A refresh while search is showing reruns the current query. Any other request
				// toggles: if search is showing, it returns to the earlier feed with a login;
				// otherwise it records the feed and opens an empty search page.
				if (searchShowing && iFeed==FEED_REFRESH) {
					// if we are being asked to refresh and we have search showing...
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							reloadSearch();
						}
					});
				} else {
					if (!searchShowing && lastFeed != FEED_SEARCH) {
						// remember it only if the search page isn't showing
						lastFeedBeforeSearch = lastFeed;
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// leave the search page if it is showing, otherwise go to it
							if (searchShowing) {
								displayFeed(lastFeedBeforeSearch, true);
							} else {
								messageMainLabel.setText("");
								setView(VIEW_SEARCHMESSAGE);
								// get keyboard focus where we want it
								searchArea.resetSearchState();
							}
						}
					});
				}
				// Set after the branches, so the lastFeedBeforeSearch captured above holds the
				// feed from before the search. FEED_SEARCH is never written to the preference.
				lastFeed = iFeedToUse;
			}
			
			if (logger.isLoggable(Level.FINE)) {
				if (meetings != null && !meetings.isEmpty()) {
					logger.log(Level.FINE,LogMessages.meetingsNotEmpty);
				} else {
					logger.log(Level.FINE,LogMessages.meetingsEmpty);
				}
			}
    	} 
		catch (Exception e) {
    		// Any exception while loading ends in the message view, showing its text or a generic
    		// error.
    		if (logger.isLoggable(Level.SEVERE)) {
    			logger.log(Level.SEVERE,LogMessages.throwableCaught,e);
    		}
    		
    		StringBuffer strBfr = new StringBuffer();
    		if (e.getMessage()!=null) {
    			strBfr.append(e.getMessage());
    		} else {
    			strBfr.append(Messages.errException);
    		}
    		setMessageHeadView(null, strBfr.toString());
    	}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"showFeed");				
	}

	/**
	 * Show a loading feed based on the feed we are going to show  
	 * @param feedToShow the id of the feed
	 */
	private void showLoadingFeed(int feedToShow) {
		// Shows a titled loading message before data is fetched. FEED_SEARCH has no case and
		// leaves the view unchanged.
		switch (feedToShow) {
		case FEED_NOTESMEETINGS:
    		setMessageHeadView(Messages.viewTitleMyMeetings, Messages.viewLoadingMeetings);
            break;
		case FEED_MYROOMS:
	    	setMessageHeadView(Messages.viewMyRoomsTitle, Messages.viewLoadingMeetings);
	    	break;
		case FEED_SELECTEDCONTACTROOMS:
			StringBuffer strTitle = new StringBuffer();
			if (selectedPerson!=null) {
				strTitle.append(NLS.bind(Messages.selectedNameSuffix,selectedPerson.getDisplayName()));
			} else {
				strTitle.append(Messages.viewSelectedRoomsTitle);
			}
			setMessageHeadView(strTitle.toString(),Messages.viewLoadingMeetings);
			break;
		case FEED_RECENTROOMS:
			setMessageHeadView(Messages.viewRecentRoomsTitle,Messages.viewLoadingMeetings);
			break;
		}
	}
	
	/**
	 * Loads the view of My Rooms
	 */
	@SuppressWarnings("unchecked")
	private void loadMyRooms() {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"loadRooms");				
		
		// Reads the user's rooms through the reader when logged in, and uses an empty list
		// otherwise. A read error shows its message and returns before the table is touched.
		Collection rooms = null;
		
		if (getShelfController().isLoggedIn()) {
			try {
				rooms = getSametimeMeetingsReader().getMyMeetings();
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,e.getMessage(),e);
				}
				setMessageHeadView(null, e.getMessage() != null ? e.getMessage() : Messages.errException);
				return;
			}
		} else {
			rooms = new ArrayList();
		}
		
		collRooms.clear();
		if (rooms != null)
			collRooms.addAll(rooms);

		// syncExec builds and shows the table before the empty check below, which may then replace
		// it with a message or the init view.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// add the context menu for the rooms table
				createRoomsContextMenu();

				insertContent(tblRooms, collRooms,null);

				setView(VIEW_ROOMS);
			}
		});
		
		// Empty while logged out leads to the init view through showShelfView(false). Empty while
		// logged in enables search and shows the no-rooms message.
		if ((rooms!=null) && !rooms.isEmpty()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,LogMessages.meetingsNotEmpty);
			}
		} else {

			if (!getShelfController().isLoggedIn()) {
				// not logged in, show the appropriate init view
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						showShelfView(false);
					}
				});
			}
			else
			{
				// allow search so the user can find other rooms
				showSearch = true;
				
				setMessageHeadView(null, Messages.noMyRoomsFound);
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,LogMessages.meetingsEmpty);
			}
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"loadRooms");				
	}
	
	/**
	 * Looks the selected person up again by contact and community id and reads MailAddress from
	 * the directory info. Returns null when nobody is selected, the person is not found, or there
	 * is no directory info.
	 */
	private String getSelectedContactMailID()
	{
		String primary = null;
		if (selectedPerson != null) {
			Person p = PeopleUtil.getPerson(selectedPerson.getContactId(), selectedPerson.getCommunityId(), false);
			if (p!=null && p.getDirectoryInfo() != null) {
				primary = (String)p.getDirectoryInfo().get("MailAddress");
			}
		}
		return(primary);
	}
	
	private void loadSelectedContactsRooms(final StringBuffer strTitle) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"loadSelectedContactsRooms");				
		
		// we might be updating this collection in a job; test appropriately for empty
		collRooms.clear();
		
		// collRooms is cleared above before either branch, so a job still running for a previous
		// selection starts from an empty list.
		if (selectedPerson != null) {
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine("Selected Person != null, loading job");
			}
			
			// only one of these jobs should run at a time
			removeAllFindableJobs();

			// The job waits 2 seconds, then asks the controller to resolve the contact's server id
			// and run GetMeetingServerIdJob. A later call first cancels the jobs that
			// removeAllFindableJobs matches.
			FindableJob job = new FindableJob() {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (logger.isLoggable(Level.FINE))
					{
						logger.fine("In loadSelectedContactsRooms, executing FindableJob");
					}
					
					try {
						GetMeetingServerIdJob strMtgSvrIdJob = new GetMeetingServerIdJob(strTitle);
						strMtgSvrIdJob.setSystem(true);

						getShelfController().resolveSametimeIDtoMeetingServerID(
								selectedPerson, null, null, strMtgSvrIdJob);
					} 
					catch (Exception e) {
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE,e.getMessage(),e);
						}
					}
	
					return Status.OK_STATUS;
				}
			};
			job.schedule(2000);
		} else {
			collRooms.clear();
			
			setMessageHeadView(null, Messages.noSelectedPersonRoomsFound);
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,LogMessages.meetingsEmpty);
			}
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"loadSelectedContactsRooms");				
	}
	
	/**
	 * Adds the selected contact's rooms, looked up by mail address, to collRooms. A logged-out
	 * session, a missing address, a lookup failure or an empty result ends in the no-rooms
	 * message; otherwise the table is shown with the saved title.
	 */
	private class GetMeetingServerIdJob extends Job
	{
		private StringBuffer strTitle = null;
		
		public GetMeetingServerIdJob(StringBuffer strTitle) {
			super("GetMeetingServerId Job");
			
			this.strTitle = strTitle;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			if (getShelfController().isLoggedIn()) {
				try {
					if (getSelectedContactMailID() != null) {
						List<ShelfMeeting> rooms = getSametimeMeetingsReader()
							.getOwnerMeetings(getSelectedContactMailID());
						collRooms.addAll(rooms);
					}
				} 
				catch (Exception e) {
				    if (logger.isLoggable(Level.SEVERE))
					    logger.log(Level.SEVERE,e.getMessage(),e);
				}
			}

			
			if (collRooms.isEmpty()) {
				// don't show them a table
					setMessageHeadView(null, Messages.noSelectedPersonRoomsFound);
					
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,LogMessages.meetingsEmpty);
					}
			} 
			else {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// add the context menu for the rooms table
						createRoomsContextMenu();

						insertContent(tblRooms, collRooms,null);
						messageHeaderLabel.setText(strTitle.toString());
						setView(VIEW_ROOMS);
					}
				});
			}
			
			return Status.OK_STATUS;
		}
	}

	private void loadSearchRooms(String strSearch, boolean bIncludeHidden) {
		SearchRoomsJob job = new SearchRoomsJob(strSearch, bIncludeHidden);
		job.setSystem(true);
		job.schedule();
	}

	private class SearchRoomsJob extends Job {
		private String strSearch;
		private boolean bHidden;
		
		public SearchRoomsJob(String strSearch, boolean bIncludeHidden) {
			super("Search Rooms Job");

			this.strSearch = strSearch;
			this.bHidden = bIncludeHidden;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			// Runs off the UI thread. An empty result only swaps the searching text for the
			// no-results text and keeps the search message view. Otherwise the results table is
			// shown. Either way, focus returns to the search text.
			List<ShelfMeeting> meetings = null;
			if (getShelfController().isLoggedIn()) {
				meetings = getSametimeMeetingsReader().searchMeetings(strSearch, bHidden);
			} else {
				meetings = new ArrayList<ShelfMeeting>();
			}
			
			collRooms.clear();
			collRooms.addAll(meetings);
			
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (collRooms.isEmpty()) {
						messageMainLabel.setText(Messages.noMeetingsFound);
					} else {
						// add the context menu for the rooms table
						createRoomsContextMenu();
						insertContent(tblRooms, collRooms,null);
						setView(VIEW_SEARCHROOMS);
					}
					searchArea.setFocusOnSearchText();
				}
			});
			
			return Status.OK_STATUS;
		}		
	}
	
	public void handleSearchPressed(final String searchString, final boolean searchHidden) {
		// Example: on FEED_MYROOMS, searching "abc" records FEED_MYROOMS as the return feed, shows
		// the searching message, logs in and loads the results. A blank string returns to
		// FEED_MYROOMS instead.
		if (lastFeed != FEED_SEARCH) {
			// remember it only if the search page isn't showing
			lastFeedBeforeSearch = lastFeed;
		}
		lastFeed = FEED_SEARCH;

		if (searchString.trim().equals("")) {
			// an empty search would list everything, so go back to the previous feed instead
			handleSearchReset();
			return;
		} else {
			if (searchHidden) {
				messageMainLabel.setText(Messages.viewSearchingHiddenMsg);
			} else {
				messageMainLabel.setText(Messages.viewSearchingMsg);
			}
			setView(VIEW_SEARCHMESSAGE);
			
			// Results load either from this listener, posted to the UI thread, or directly when
			// loginServer returns false.
			IShelfSessionLoginListener sll = new IShelfSessionLoginListener() {
				@Override
				public void login(boolean bLoggedIn) {
					if (bLoggedIn) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								loadSearchRooms(searchString, searchHidden);
							}
						});
					}
				}
			};

			MeetingServerConfig mrsConfig = PreferencesUtil.getServerConfigByServerName(ShelfSession.getShelfSession().getCurrentServerName());
			if (!getShelfController().loginServer(false, mrsConfig, sll))
				loadSearchRooms(searchString, searchHidden);
		}
		parentComposite.layout();
	}
	
	/**
	 * Normalises the entered code and asks the session for rooms whose origin is "ll-meeting" with
	 * that code. Exactly one match is filled from the session's current server and launched; any
	 * other count shows a not-available error.
	 */
	public void handleJoinPressed(final String idStr)	
	{
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				String code = MeetingIDUtils.normalizeAccessCode(idStr);
				ShelfMeeting mtg = new ShelfMeeting();
				ShelfSession session = MeetingsShelf.this.getShelfSession();
				JSONArray mtgs = session.getRoomByOrigin("ll-meeting", code);
				if (mtgs.size() == 1) {
					JSONObject meeting = (JSONObject) mtgs.get(0);
					if (meeting.containsKey("id")) {
						JsonReader.fillMeeting(mtg, meeting, session.getCurrentServerID(), session.getCurrentServerName(), session.getCurrentServerPort(), session.getCurrentServerURL(), session.getCurrentServerUserName());
					}
					MeetingsShelf.this.getShelfController().launchShelfMeeting(mtg, false);
				}
				else {
					UIJob j = new UIJob("Meeting Room not available") {

						@Override
						public IStatus runInUIThread(IProgressMonitor arg0) {
							MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.errMtgsNotAvailableTitle, Messages.errMtgsNotAvailable);
							return Status.OK_STATUS;
						}
						
					};
					j.setSystem(true);
					j.schedule();			
				}
			}
			
		});
		
		// The entry field is reset at once, before the posted lookup runs.
		joinArea.resetMeetingIDTextState();
	}

	/**
	 * Enables or disables the meeting video activity.
	 * @param bHide whether to hide the activity
	 */
	@SuppressWarnings({ "unchecked", "restriction" })
	private void hideMeetingSCUI(boolean bHide) {
		// Copies the enabled activity ids into a new set, removes or adds the video activity, and
		// writes the whole set back to the workbench.
		IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI
			.getWorkbench().getActivitySupport();
		IActivityManager activityManager = workbenchActivitySupport
			.getActivityManager();
		Set identifiers = new HashSet(activityManager.getEnabledActivityIds());
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Hide SC UI Setting: " + bHide);
		}
		if (bHide) {
			identifiers.remove(ACTIVITY_SC_AV_ID);
		} else {
			identifiers.add(ACTIVITY_SC_AV_ID);
		}
		workbenchActivitySupport.setEnabledActivityIds(identifiers);		
	}
	
	/**
	 * Reruns the query currently in the search area, in the same way as handleSearchPressed. The
	 * login listener rereads the fields when it fires, so edits made in the meantime are used.
	 */
	private void reloadSearch() {
		if (lastFeed != FEED_SEARCH)
			lastFeedBeforeSearch = lastFeed;
		
		final String searchString = searchArea.getSearchText();
		final boolean searchHidden = searchArea.getSearchHidden();

		lastFeed = FEED_SEARCH;

		if (searchString.trim().equals("")) {
			// an empty search would list everything, so go back to the previous feed instead
			handleSearchReset();
			return;
		} else {
			if (searchHidden) {
				messageMainLabel.setText(Messages.viewSearchingHiddenMsg);
			} else {
				messageMainLabel.setText(Messages.viewSearchingMsg);
			}
			setView(VIEW_SEARCHMESSAGE);
			
			IShelfSessionLoginListener sll = new IShelfSessionLoginListener() {
				@Override
				public void login(boolean bLoggedIn) {
					if (bLoggedIn) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
								public void run() {
								loadSearchRooms(searchArea.getSearchText(), searchArea.getSearchHidden());
							}
						});
					}
				}
			};

			MeetingServerConfig mrsConfig = PreferencesUtil.getServerConfigByServerName(ShelfSession.getShelfSession().getCurrentServerName());
			if (!getShelfController().loginServer(false, mrsConfig, sll))
				loadSearchRooms(searchString, searchHidden);
		}
		parentComposite.layout();		
	}

	/**
	 * Returns to the feed saved before searching, with a login first.
	 */
	private void handleSearchReset() {
		displayFeed(lastFeedBeforeSearch,true);
	}
	
	/**
	 * Action carrying a table and a meeting for a row's links. Its own run does nothing, and the
	 * row links override it.
	 */
	class MeetingRunnable extends Action {
		public ExpandableTable m_table;
		public ShelfMeeting m_mtg;
		
		@Override
		public void run() {
		}
	}
	
    /**
	 * Writes the specified meeting to the specified table item.  
	 * @param clt The table to write to.
	 * @param eti The table item to write to.
	 * @param mtg The meeting used as the source.
	 */
	private void populateTableItem(final ExpandableTable clt, final ExpandableTableItem eti, final ShelfMeeting mtg) {
		// this tracks whether we're today or not; we use "today at time" for 
		// "last accessed" but for todays meetings it's the time
        GregorianCalendar todayCalendar = new GregorianCalendar();
		// dayCalendar is local midnight today, and an access after it counts as today. Example: a
		// last access at 09:15 today prints the time variant, while one at 23:00 yesterday prints
		// the short date.
		GregorianCalendar dayCalendar = new GregorianCalendar(todayCalendar.get(GregorianCalendar.YEAR),todayCalendar.get(GregorianCalendar.MONTH),todayCalendar.get(GregorianCalendar.DAY_OF_MONTH));
		// build the title based on the time
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		DateFormat dftime = DateFormat.getTimeInstance(DateFormat.SHORT);
		eti.setData(mtg);

		String strLink1 = null;

		// Rooms-table rows get a join link, owner and access details. Any other table is treated
		// as the meetings table, with start time, name and chair.
		if (clt.equals(tblRooms)) {
			strLink1 = Messages.itemLinkJoin;
			
			String meetingRoomName = null;
			String unqualifiedMeetingName = mtg.getRoomName();
			meetingRoomName = unqualifiedMeetingName;
			// Cloud rooms display their origin id as the name.
			if (mtg.isCloudMeeting())
			{
				//On Cloud, we will display Title
				meetingRoomName = mtg.getOriginId();
			}
			
			// append the owner when the room doesn't belong to the user (or the selected contact)
			String smtpEmail = getSelectedContactMailID();

			// The owner text is appended for search results, for a selected contact's room not
			// chaired by that contact, and for my-rooms entries the session user does not chair.
			// On cloud rooms the chair's name is used, elsewhere the chair's id.
			if (lastFeed == FEED_SEARCH ||
				lastFeed == FEED_SELECTEDCONTACTROOMS && smtpEmail != null && !mtg.getChairMeetingServerId().equals(smtpEmail) ||
				lastFeed == FEED_MYROOMS && !mtg.getChairMeetingServerId().equals(getShelfSession().getCurrentServerUserName())) 
			{
				if (mtg.isCloudMeeting())
					meetingRoomName += " " + NLS.bind (Messages.roomOwnerPrefixParens, mtg.getChairMeetingServerName());
				else
					meetingRoomName += " " + NLS.bind (Messages.roomOwnerPrefixParens, mtg.getChairMeetingServerId());
			}
			
			eti.setText(meetingRoomName);
			
			String roomInfo = "";
			// Recent rooms show only an owner line, and none on cloud. Other feeds show the
			// active-user count and the last access, where 0 means never accessed.
			if (lastFeed == FEED_RECENTROOMS) {
				if (!mtg.isCloudMeeting())
					roomInfo = NLS.bind(Messages.roomOwnerPrefix, mtg.getChairMeetingServerId());
			} else {
				String strActiveUsers = NLS.bind(Messages.roomActive,mtg.getActiveUserCount());
				if (mtg.getLastAccessedDate() == 0L) {
					// no last access
					String strAccessed = Messages.neverAccessed; 
					roomInfo = strActiveUsers+" | "+NLS.bind(Messages.roomLastAccessed,strAccessed);
				} else {
					Date dateLastAccessed = new Date(mtg.getLastAccessedDate());
					String strAccessed = null;
					// determine whether this is a today or not day
					if (dayCalendar.getTimeInMillis() < mtg.getLastAccessedDate()) {
						// use the time variant
						strAccessed = NLS.bind(Messages.roomAccessedToday,dftime.format(dateLastAccessed));					
					} else {
						strAccessed = df.format(dateLastAccessed);
					}
					roomInfo = strActiveUsers+" | "+NLS.bind(Messages.roomLastAccessed,strAccessed);
				}
			}
			
			// The hidden and password flags add a second line. Both together read as hidden |
			// password.
			if (mtg.isUnlisted()) {
				roomInfo += "\n"+Messages.roomHiddenRoom;
			}
			
			if (mtg.hasPassword()) {
				if (mtg.isUnlisted()) {
					roomInfo += " | ";
				} else {
					roomInfo += "\n";
				}
				roomInfo += Messages.roomPasswordRequired;
			}
			eti.setExpandedText(roomInfo);
		} 
		else {
			// Meeting rows show the short start time and the meeting name, and expand to show the
			// chair's contact id.
			strLink1 = Messages.itemLinkMeetingRoom;
			String timeString = dftime.format(new Date(mtg.getStartTimeEpoch()));
			String strText = timeString+" - "+mtg.getMeetingName();
			eti.setText(strText);
			eti.setExpandedText(NLS.bind(Messages.roomChairPrefix, PeopleUtil.beautifyContactId(mtg.getChair())));
		}

		// The launch is posted to the UI thread and runs after the action returns. Rooms launch
		// plainly, and meetings pass true when they have no body URL.
		MeetingRunnable mrnON = new MeetingRunnable() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (clt.equals(tblRooms)) {
							getShelfController().launchShelfMeeting(m_mtg,false);
						}
						else
						{
							// use the body for meetings without a body URL
							getShelfController().launchShelfMeeting(m_mtg,!m_mtg.hasBodyURL());
						}
					}
				});
			}
		};
		// Links are cleared first, so repopulating a row after an edit does not add them twice.
		eti.clearActionLinks();
		mrnON.m_mtg = mtg;
		mrnON.m_table = clt;
		eti.addActionLink(strLink1,mrnON);
		
		// The More link opens whatever menu the table holds at click time, which the selection
		// listeners keep set to the selected row's menu.
		MeetingRunnable mrnEO = new MeetingRunnable() {
			@Override
			public void run() {
				if (m_table.getMenu() != null) {
					m_table.getMenu().setVisible(true);
				}
			}
		};
		mrnEO.m_mtg = mtg;
		mrnEO.m_table = clt;
		eti.addActionLink(Messages.itemLinkMore,mrnEO);
	}
	
	/**
	 * Redraw the table for the content
	 */
	private void insertContent(final ExpandableTable clt,final List<ShelfMeeting> meetings,final List<ShelfMeeting> tomorrowMeetings) {
		// Kept so that displaySort can redraw the same list without reloading it.
		this.curMeetingRooms = meetings;
		
		// Sorting happens in place on the shared list.
		if (lastFeed == FEED_MYROOMS || lastFeed == FEED_SELECTEDCONTACTROOMS || lastFeed == FEED_SEARCH) {
			// sort the rooms by the current sort type
			MeetingRoomSort comparable = new MeetingRoomSort();
			comparable.m_sortType = lastSort;
			Collections.sort(meetings,comparable);
		}
		// Redraw is suspended while all rows are rebuilt, and restored at the end.
		clt.setRedraw(false);
		clt.clearAll();			
		// by default we add back the header label if we are not searching
		if (lastFeed != FEED_SEARCH) {
			// Outside search, a bold first row copies the message header's text and colors, so the
			// header text must already be set when this runs.
			ExpandableTableMessageItem eti = new ExpandableTableMessageItem(clt, SWT.NONE);
			eti.setBackground(messageHeaderLabel.getBackground());
			eti.setForeground(messageHeaderLabel.getForeground());
			eti.setUseBoldFont(true);
			eti.setText(messageHeaderLabel.getText());
		}
		if (meetings.size()!=0) {
			// Iterating a synchronizedList requires holding its lock, because jobs may modify the
			// list concurrently.
			synchronized (meetings) {
	        Iterator iterator = meetings.iterator();
	        while (iterator.hasNext()) {
	        	ShelfMeeting meeting = (ShelfMeeting)iterator.next();
	        	ExpandableTableItem eti = new ExpandableTableItem(clt, SWT.NONE);        	
	        	populateTableItem(clt,eti,meeting);
	        }
			}
		} else {
			// Only the meetings table shows placeholders for empty days.
			if (clt == todaysMeetingsTable) {
				ExpandableTableMessageItem eti = new ExpandableTableMessageItem(clt, SWT.NONE);            	
				eti.setText(Messages.noMeetingsToday);
			}
		}
        // Tomorrow's meetings follow in the same table under their own header, with a placeholder
        // when there are none.
        if (tomorrowMeetings != null) {
	        // tomorrow's meetings are appended to the same table, with a header for the meetings table
			if (clt == todaysMeetingsTable) {
				ExpandableTableMessageItem eti = new ExpandableTableMessageItem(clt, SWT.NONE);
				eti.setBackground(messageHeaderLabel.getBackground());
				eti.setForeground(messageHeaderLabel.getForeground());
				eti.setUseBoldFont(true);
				eti.setText(Messages.tommorrowsMeetingsTitle);
			}
			if (tomorrowMeetings.size()!=0) {
				synchronized (tomorrowMeetings) {
		        Iterator iterator = tomorrowMeetings.iterator();
		        while (iterator.hasNext()) {
		        	ShelfMeeting meeting = (ShelfMeeting)iterator.next();
		        	ExpandableTableItem eti = new ExpandableTableItem(clt, SWT.NONE);        	
		        	populateTableItem(clt,eti,meeting);
		        }
				}
			} else {
				if (clt == todaysMeetingsTable) {
					ExpandableTableMessageItem eti = new ExpandableTableMessageItem(clt, SWT.NONE);            	
					eti.setText(Messages.noMeetingsTomorrow);
				}
			}
        }
		clt.setRedraw(true);
		clt.redraw();
	}
	
	/**
	 * Delete has succeeded, finish it
	 * @param m
	 */
	private void finishDelete(final ShelfMeeting m) {
		// we deleted it...
		RecentRoomsStorage.removeRoomNow(m);
		
		// Removes the selected row on the UI thread. In non-search feeds the first row is the
		// header, so a count of 1 means no rooms remain and the feed is reloaded. In search, which
		// has no header row, the same count reruns the query.
		UIJob jobRefreshDisplay = new UIJob("refreshDisplay") {
            @Override
        	public IStatus runInUIThread(IProgressMonitor monitor) {
            	// grab the selected ExpandableTableItem from the tblRooms and...
            	ExpandableTableItem eti = tblRooms.getSelectedItem();
        		tblRooms.deleteItem(eti);
        		
        		if (tblRooms.getItemCount() == 1) {
        			if (lastFeed==FEED_SEARCH) {
        				// we deleted the last item, force someone else to show there was nothing to show
        				reloadSearch();
        			} else {
        				// we deleted the last item, force someone else to show there was nothing to show
        				displayFeed(lastFeed,true);        				
        			}
        		}
            	return Status.OK_STATUS;
            }
		};
		jobRefreshDisplay.setSystem(true);
		jobRefreshDisplay.schedule();
	}
	
	/**
	 * After confirmation and server readiness, a 200 from deleteRoom finishes the delete, and any
	 * other code is only logged. finishDelete does its widget work in a UIJob.
	 */
	private void deleteRoomRequest(final ShelfMeeting m) {
		if (showDeleteConfirmationDialog(m)) {
			authenticateToMeetingServer(m,new IServerReadinessListener() {
				@Override
				public void serverLoginCompleted(ShelfSession session) {
			    	if(getShelfController().deleteRoom(session, m) == 200) {
			    		finishDelete(m);
			    	} else {
						if (logger.isLoggable(Level.FINER))
							logger.finer("Deletion of room failed");			    		
			    	}
				}
				@Override
				public void serverLoginFailed(ShelfSession session) { }
			});
		}		
	}
	
   /**
     * Displays the delete confirmation dialog.  
     * @param mtg - The meeting to delete.
     * @return True if the confirmation dialog was acknowledged.  False if rejected.
     */
    private boolean showDeleteConfirmationDialog(ShelfMeeting mtg)
    {
	    // Example: 3 active users produce the active-users prefix bound to 3, a blank line, then
	    // the prompt naming the room.
	    boolean rc = false;

	    StringBuffer sb = new StringBuffer();
	    if (mtg.getActiveUserCount() > 0)
	    {
	    	sb.append(NLS.bind(Messages.msgDeleteRoomPrefix, mtg.getActiveUserCount()));
	    	sb.append("\n");
	    	sb.append("\n");
	    }
	    sb.append(NLS.bind(Messages.msgDeleteRoom, mtg.getRoomName()));

	    rc = MessageDialog.openConfirm(parentComposite.getShell(),
		    Messages.titleDeleteRoom, sb.toString());

	    return rc;
    }

    /**
     * Posted through the same dispatcher as feed changes, so the server preparation is queued with
     * them.
     */
    private void authenticateToMeetingServer(final ShelfMeeting mtg, final IServerReadinessListener finalized) {
    	PrepServerCommand r = new PrepServerCommand(mtg,finalized);
    	commandDispatcher.postCommand(r);
    }
    
    /**
     * A room on a different, named host logs in to that alternate server, clears the meeting id,
     * refetches the meeting from the alternate session and completes with that session. Otherwise
     * it completes at once with the main session. A failed alternate login calls neither listener
     * method.
     */
    private void loginToSelectedServer(final ShelfMeeting mtg, final IServerReadinessListener finalized) {
		String altServerHostname = mtg.getServerName();
		
	    final String currentServerHostname = PreferencesUtil.getLastActiveServerConfig().getHostName();
		ShelfSession aSession = null;
		if (altServerHostname != null && altServerHostname.length() > 0 && !currentServerHostname.equals(altServerHostname)) {
			getShelfController().loginAltServer(altServerHostname,mtg.getServerURL(),mtg.getServerPort(),new IShelfSessionLoginListener() {
				@Override
				public void login(boolean bLoggedIn) {
					if (bLoggedIn) {
						// reset the meeting id so it is filled in from the alternate server
						mtg.setMeetingId(null);
						ShelfSession s = getShelfController().getAltShelfSession();
						
						getShelfController().fillMeetingInformation(s, mtg);
						finalized.serverLoginCompleted(s);
					}
				}
				
			});
		} else {
			// established room on an established server...
			aSession = getShelfController().getShelfSession();
			finalized.serverLoginCompleted(aSession);
		}    	
    }
    
    /**
     * A command class to remember information about what to do when trying to do something for a meeting.
     * If the meeting's server differs from the last active server, the user is logged in to that alternate server.  Otherwise
     * the current session is used.
     *
     */
	private class PrepServerCommand extends AbstractCommand {
		private ShelfMeeting mtg = null;
		private IServerReadinessListener finalized = null;
		
		public PrepServerCommand(ShelfMeeting mtg, IServerReadinessListener finalized) {
			this.mtg = mtg;
			this.finalized = finalized;
		}
		
		@Override
		public void process() {
			loginToSelectedServer(mtg, finalized);
		}
	}
    
	/**
	 * Confirms, starts the recent-storage removal as a job and drops the selected row immediately.
	 * When only the header row is left, the feed reloads once the job is done.
	 */
	private void removeRoom(final ShelfMeeting m) {
		if (MessageDialog.openConfirm(parentComposite.getShell(), Messages.titleRemoveRecentRoom,
				NLS.bind(Messages.msgRemoveRecentRoom,m.getRoomName()))) {
			Job jobRemoveRoom = RecentRoomsStorage.removeRoom(m);
			// we removed it, remove the rooms table item 
			ExpandableTableItem eti = tblRooms.getSelectedItem();
			tblRooms.deleteItem(eti);
			if (tblRooms.getItemCount() == 1) {
				// The lock and one-element array make the refresh run only once, whether the
				// listener fires from the job or from the direct call below.
				final boolean[] refreshed = new boolean[1];
				JobChangeAdapter refreshListener = new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						synchronized (refreshed) {
							if (refreshed[0])
								return;
							refreshed[0] = true;
						}
						displayFeed(lastFeed, false);
					}
				};
				jobRemoveRoom.addJobChangeListener(refreshListener);
				// the job may already have finished before the listener was attached
				if (jobRemoveRoom.getResult() != null)
					refreshListener.done(null);
			}
		}
	}
	
	/**
	 * Logs in to the given server and loads its view.
	 * @param config
	 */
	public void loadFromServer(final MeetingServerConfig config) {
		if (logger.isLoggable(Level.FINER)) {
			String configString = null;
			if (config != null)
				configString = config.getFullyQualifiedServerUrl();
			logger.entering(MeetingsShelf.class.getName(),"loadFromServer",configString);				
		}
		
		// Marks the shelf busy and recomputes control state first, so controls read as logged out
		// during the load.
		setBusyLoading(true);
		enableToolbar();
		if (config != null) {
			// tell the menu we're about to load...
			String strMenuItemText = NLS.bind(Messages.menuViewMeetingsOnServer,config.getHostName());
        	shelfMenu.setCurrentServerMenuItemText(strMenuItemText);
        	shelfMenu.selectMenuItem(config.getMeetingServerId());
			// notification on the server name
			if (shelfToolbar != null) {
				shelfToolbar.setCurrentServerConfig(config);
			}			
			
			setInitMsg(INITMSG_CANCELCONNECT,config.getHostName());
			setView(VIEW_INITMSG);
		}
		else
		{
			if (lastFeed == FEED_MYROOMS || lastFeed == FEED_SELECTEDCONTACTROOMS)
				showLoadingFeed(lastFeed);
		}
		// The login runs in a system job. A null config still goes through it, so the reconnect
		// prompt is shown.
		LoginServerJob loginserver = new LoginServerJob(config);
		loginserver.setSystem(true);
		loginserver.schedule();
		
		// The default AV provider job starts 3 seconds later, independent of the login's outcome.
		LoadDefaultAVServiceProviderJob defaultAVServiceProviderJob = new LoadDefaultAVServiceProviderJob("AV job to load default provider");
		defaultAVServiceProviderJob.schedule(3000);
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingsShelf.class.getName(),"loadFromServer");				
		}
	}
	
	/** called when we can configure specific aspects of the server
	 *  called as a policy is made available
	 */
	private void handlePolicyAvailable(final Map policies) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"handlePolicyAvailable");

		// Example: with the environment policy marking the hosted environment, an ms.14 value of
		// true still gives no search, hidden search is off and joining is allowed. With no
		// environment policy, ms.14 false turns off both search and hidden search. Without ms.14
		// the search setting is left as it is.
		boolean bAllow = true;
		boolean bIsLotusLive = false;
		
		if (policies.containsKey("customEnvironment")) {
			Policy envPolicy = (Policy) policies.get("customEnvironment");
            bIsLotusLive = "lotuslive".equalsIgnoreCase(envPolicy.getValue());
			bAllow = !bIsLotusLive && bAllow;
		}
		
		// first set the search options appropriately
		// search is never allowed on Lotus Live
		if (policies.containsKey("ms.14")) {
			Policy searchPolicy = (Policy)policies.get("ms.14");
			boolean bSearchAllowed = Boolean.parseBoolean(searchPolicy.getValue());
			bAllow = (!bIsLotusLive && bSearchAllowed);
			handleAllowSearch(bAllow);
		}

		// then set the hidden search appropriately
		if (policies.containsKey("ms.13")) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Policy contains ALLOW_SEARCH_HIDDEN_ROOMS");
			Policy searchPolicy = (Policy)policies.get("ms.13");
			boolean bSearchAllowed = Boolean.parseBoolean(searchPolicy.getValue());
			// now override by the default
			if (bIsLotusLive) {
				bSearchAllowed = false;				
			}
			bSearchAllowed = bSearchAllowed && bAllow;
			handleHiddenSearchAllowed(bSearchAllowed);
		}

		// the join area is only enabled on Lotus Live
		handleAllowJoin(bIsLotusLive);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"handlePolicyAvailable");			
	}
	
	/**
	 * These three post the change to the UI thread, since policies can arrive off it.
	 */
	private void handleHiddenSearchAllowed(final boolean searchAllowed) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingsShelf.class.getName(),"handleHiddenSearchAllowed",searchAllowed);			
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				searchArea.handleHiddenSearchAllowed(searchAllowed);
			}
		});
		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingsShelf.class.getName(),"handleHiddenSearchAllowed");			
	}
	
	private void handleAllowSearch(final boolean searchAllowed) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				searchArea.handleAllowSearch(searchAllowed);
			}
		});
	}
	
	private void handleAllowJoin(final boolean joinAllowed) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				joinArea.handleAllowJoin(joinAllowed);
			}
		});		
	}
	
	/**
	 * Entry points for toolbar or menu callers. Refresh re-shows the last feed with a login first.
	 */
	public void handleRefreshView() {
		displayFeed(FEED_REFRESH,true);
	}
	
	public void handleNewRoom() {
		doNewMeeting();
	}
	
	public void handleInvitePersons() {
		inviteContacts();
	}
	
	/**
	 * One-shot listener. On its first answer or failure it unregisters itself under the url and
	 * user it was added with, then applies any policies received.
	 */
	private class PolicyHandler implements IPolicyListener
	{
		private String serverUrl;
		private String userId;

		public PolicyHandler(String serverUrl, String userId) {
			super();
			this.serverUrl = serverUrl;
			this.userId = userId;
		}
		
		@Override
		public void policiesAvailable(String serverUrl, Map allPolicies) {
			PolicyUtil.getPolicyService().removePolicyListener(this.serverUrl, this.userId, this);
			handlePolicyAvailable(allPolicies);
		}
		@Override
		public void policyQueryFailed(String serverUrl) {
			PolicyUtil.getPolicyService().removePolicyListener(this.serverUrl, this.userId, this);
		}
	}
	/**
	 * Registers for policies before logging in. loginServer returning false means no listener
	 * callback will drive the view, so this job clears the busy flag and shows the view itself.
	 * Otherwise SessionLoginListener finishes the work.
	 */
	private class LoginServerJob extends FindableJob {
		MeetingServerConfig config;
		public LoginServerJob(MeetingServerConfig config) {
			this.config = config;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingsShelf.class.getName(),"loginServerJob::run");
			}
			if (config == null) {
				// no server to log in to: clear the busy flag and show the reconnect prompt
				new SessionLoginListener().login(false);
				return Status.OK_STATUS;
			}
			String originalUsername = config.getMeetingServerUserId();
			PolicyHandler handler = new PolicyHandler(config.getFullyQualifiedServerUrl(), config.getMeetingServerUserId());
			PolicyUtil.getPolicyService().addPolicyListener(config.getFullyQualifiedServerUrl(), config.getMeetingServerUserId(), handler);
			boolean bShowView = getShelfController().loginServer(false, config, new SessionLoginListener());
			String loginUsername = config.getMeetingServerUserId();
			// Example: if login changes the config's user id from a to b, the policy listener is
			// moved from a to b and a policy refresh is requested for b.
			if (!loginUsername.equals(originalUsername)) {
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("The original name did not match the login name: [" + originalUsername + "]->[" + loginUsername + "]");
				}
				
				PolicyUtil.getPolicyService().removePolicyListener(config.getFullyQualifiedServerUrl(), originalUsername, handler);
				PolicyHandler policyHandler = new PolicyHandler(config.getFullyQualifiedServerUrl(), loginUsername);
				PolicyUtil.getPolicyService().addPolicyListener(config.getFullyQualifiedServerUrl(), loginUsername, policyHandler);
				PolicyUtil.getPolicyService().refreshListeners(config.getFullyQualifiedServerUrl(), loginUsername);
			}
			
			if (!bShowView) {
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("In LoginServerJob, loginServer() returned that we're logged in, calling showShelfView");
				}
				
				setBusyLoading(false);
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// query the policies for this server again
						PolicyUtil.getPolicyService().refreshListeners(config.getFullyQualifiedServerUrl(), config.getMeetingServerUserId());
						
						showShelfView(true);						
					}
					
				});
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingsShelf.class.getName(),"loginServerJob::run");
			}
			
			return Status.OK_STATUS;
		}		
	}

	/**
	 * Cancels all findable jobs - call this if the subsequent job is required to run alone
	 */
	public void removeAllFindableJobs() {
		// Job.find matches jobs whose belongsTo accepts the family object, so which jobs are
		// cancelled depends on FindableJob's own rule.
		Job[] allJobs = Job.getJobManager().find(new FindableJob());
		if (allJobs!=null) {
			for (int i = 0;i<allJobs.length;i++) {
				allJobs[i].cancel();
			}
		}
	}

	/**
	 * Clears the busy flag first, then on the UI thread shows the chosen view after a successful
	 * login, or the connect prompt after a failed one.
	 */
	class SessionLoginListener implements IShelfSessionLoginListener {
		@Override
		public void login(boolean loggedIn) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingsShelf.class.getName(), "SessionLoginListener::login", String.valueOf(loggedIn));
			}
			setBusyLoading(false);
			if (loggedIn) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						showShelfView(true);
					}
				});
			} else {
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("Session Login Failed, Redirecting to Re-Connect View");
				}
				
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// the server config is known, only the session is not connected
						setInitMsg(INITMSG_CONNECT,null);
						setView(VIEW_INITMSG);
					}
				});
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingsShelf.class.getName(), "SessionLoginListener::login");				
			}
		}
	}
}
