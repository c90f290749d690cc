/*
 * Builds the contact-list view and controls its lifetime. The constructor starts loading the buddy
 * list in the background. createPartControl then builds, in order, the quick-find field, the
 * status area, the tree viewer and the toolbars, chains them top to bottom with FormLayout
 * attachments, applies the saved show/hide preferences and schedules deferred jobs. Disposing the
 * parent composite runs destroyWindow, which tears the widgets down again. Two static flags decide
 * whether this view builds its own status and top area or uses the shelf's, and each show/hide
 * toggle collapses a control by setting its FormData height to 0.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.chatwindow.ImChatController;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubGearMenu;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubWorkbenchWindowAdvisorShelf;
import com.ibm.collaboration.realtime.imhub.workbench.SametimeShelfPresentation;
import com.ibm.collaboration.realtime.imhub.workbench.ShelfViewPart;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.miniapp.ui.MiniAppArea;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindEmptyWidget;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.RtcUIView;
import com.ibm.collaboration.realtime.ui.STBrandingControl;
import com.ibm.collaboration.realtime.ui.StatusComposite;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.jface.action.SToolBarManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class ImHubView extends RtcUIView {

	@Deprecated
	protected static final String TOOLBAR_PATH_BUDDYLIST_CHAT_INTERNAL = "buddylist/chat_internal"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_CHAT = "buddylist/chat"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_CONTACT = "buddylist/contact"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_CALL = "buddylist/call"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_CALLCOMPUTER = "buddylist/callcomputer"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_VIDEO = "buddylist/video"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_CALLOPTIONS = "buddylist/calloptions"; //$NON-NLS-1$
	@Deprecated
	public static final String TOOLBAR_PATH_BUDDYLIST_TRANSFER = "buddylist/transfer"; //$NON-NLS-1$
	@Deprecated
	public static final String TOOLBAR_PATH_BUDDYLIST_BROADCAST = "buddylist/broadcast"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_MEETINGS = "buddylist/meetings"; //$NON-NLS-1$
	@Deprecated
	protected static final String TOOLBAR_PATH_BUDDYLIST_ACTIONS_INTERNAL = "buddylist/actions_internal"; //$NON-NLS-1$
	@Deprecated
	public static final String TOOLBAR_PATH_BUDDYLIST_ACTIONS = "buddylist/actions"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_ADDITIONS = "buddylist/additions"; //$NON-NLS-1$
	protected static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY = "buddylist/secondary"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_START = "buddylist/secondary/start"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_TRANSFER = "buddylist/secondary/transfer"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_OFFLINEMSGVIEWER = "buddylist/secondary/offlinemsg_viewer"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_ANNOUNCEMENT = "buddylist/secondary/announcement"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_TRANSCRIPT = "buddylist/secondary/transcript"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_CAPTURE = "buddylist/secondary/capture"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_LEGACY_MEETING = "buddylist/secondary/legacy_meeting"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_INSTANT_SHARE = "buddylist/secondary/instant_share"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_ADDITIONS = "buddylist/secondary/additions"; //$NON-NLS-1$
	public static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY_SEND = "buddylist/secondary/send"; //$NON-NLS-1$

	/**
	 * System property that loadLocalBuddyList sets to the current theme id when the OneUI theme is
	 * active.
	 */
	private static final String PROP_THEME = "current_theme"; //$NON-NLS-1$
	/**
	 * Gap in pixels between the top of the tree viewer composite and the tree control inside it.
	 */
	private static final int TREE_TOP_MARGIN = 6;

	public boolean showVoiceJamOverlay;

	/**
	 * Each show* flag records whether its control is currently shown. A toggle passes the flag to
	 * toggleControl and then inverts it, so the flag and the control's layout height must change
	 * together.
	 */
	private boolean showActionToolBar;
	private boolean showStatusToolBar;
	private boolean showContactList;
	private boolean showQuickFind;
	private boolean showStatusBar;

	private ImHubCommunityStatusAdapter communityListener;

	private CTabFolder _conciergeTab;
	private ToolBar _toolBar;
	private Composite _conciergeCompositeBar;
	private StatusComposite _statusComposite;

	/**
	 * Action events keyed by name, sorted by US-English collation rather than by raw char codes.
	 * Keys that the collator ranks equal share a single entry.
	 */
	private final TreeMap<String, MessageEvent> personActionMap = new TreeMap<String, MessageEvent>(
			Collator.getInstance(Locale.US));
	private final TreeMap<String, MessageEvent> groupActionMap = new TreeMap<String, MessageEvent>(
			Collator.getInstance(Locale.US));

	/**
	 * Set only when the tree manager's controller is a StructuredViewer. Otherwise it stays null,
	 * and the null-checked add/remove selection listener methods do nothing.
	 */
	private StructuredViewer treeViewer;
	private ImHubQuickFindWidget _quickChatComposite;
	/**
	 * Placeholder shown in the quick-find slot while quick find is hidden. It is given the same
	 * FormData as the quick-find widget, so the two occupy the same area.
	 */
	private QuickFindEmptyWidget quickFindEmpty = null;
	private Composite _statusToolComposite;
	private Composite _toolsComposite;
	private Composite _treeViewerComposite;
	private MiniAppArea _miniAppArea;
	private SToolBarManager _actionToolbarManager;
	private SToolBarManager _statusToolbarManager;
	private WindowUtils windowUtils;
	private ShellAdapter shellAdapter;
	private StatusCard _statusCard;

	/**
	 * Static, so every instance of the view shares it. isStandalone returns this value.
	 */
	public static boolean isUsingShelf = false;
	/**
	 * Decides whether this view creates and reports its own StatusComposite (see createStatusLabel
	 * and getStatusComposite) instead of taking the shelf advisor's.
	 */
	static boolean isStandaloneView = false;

	/**
	 * True while keydownFilter is registered on the display. shellActivated and layoutWidgets
	 * check it so the filter is added at most once, and shellDeactivated clears it after removing
	 * the filter.
	 */
	private boolean addFilter = false;
	/**
	 * Mac-only overlay built next to the tree; enableShield moves it above or below the tree.
	 */
	private Composite shieldComp;

	private static final Logger logger = Logger.getLogger(ImHubView.class.getPackage().getName());

	/**
	 * View properties are initialised before the buddy-list load starts, so that load can rely on
	 * them.
	 */
	public ImHubView() {
		ImHub.getDefault().initViewProperties(getDisplay());
		loadLocalBuddyList();
	}

	/**
	 * Group providers are registered synchronously on the calling thread, and the buddy-list load
	 * is handed to a background job. The try/catch covers only this setup. An exception thrown
	 * later inside the job is not caught here, because the job runs afterwards on another thread.
	 */
	private void loadLocalBuddyList() {
		if (ColorCache.isOneUITheme()) {
			System.setProperty(PROP_THEME, WorkbenchAdapter.getInstance().getCurrentTheme().getId());
		}

		try {

			// Only registers the group providers here; the list itself is loaded below
			BuddyListMgr.getInstance().registerGroupSubscriptionManager();

			// Load the BuddyList in a thread outside of the UI thread
			Job job = new Job("Load BuddyList Job") {  //$NON-NLS-1$
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							// Runs on a worker thread, so this load must not touch SWT widgets
							// directly.
							BuddyListMgr.getInstance().loadLocalBuddyList();

							return Status.OK_STATUS;
						}
					};
			// A system job is left out of the progress UI. Scheduling without a delay queues the
			// job to run as soon as possible.
			job.setSystem(true);
			job.schedule();

		} catch (Exception e) {
			logger.log(Level.WARNING, LogMessages.warn_exLoadingBlSvc, e);
		}
	}

	/**
	 * Finds out whether the platform was started as the RCP application and then picks the
	 * workbench window's shell or the part's own shell.
	 */
	@Override
	public Shell getShell() {

		String[] args = Platform.getCommandLineArgs();
		boolean isRcp = false;
		// When "-application" is seen, the index is stepped onto its value and the value is
		// compared with the RCP application id. The value is then skipped by the loop, so it is
		// never treated as an option name.
		for (int i = 0; i < args.length; i++) {
			if (args[i].compareTo("-application") == 0) { //$NON-NLS-1$
				i++;
				if (args[i].compareTo("com.ibm.rcp.platform.RCPApplication") == 0) { //$NON-NLS-1$
					isRcp = true;
				}
			}
		}

		// Uses the part's shell when neither an RCP launch nor a running workbench is detected, or
		// when there is no active workbench window. For example, with "-application
		// com.ibm.rcp.platform.RCPApplication" and an open window, the active window's shell is
		// returned.
		if ((!isRcp && !PlatformUI.isWorkbenchRunning())
				|| PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
			return super.getShell();
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	protected RtcUIPlugin getPlugin() {
		return ImHub.getDefault();
	}

	/**
	 * Applies any buddy list changes that may have occurred as a result of preference changes
	 */
	public void applyDisplayChanges() {
		// Display changes are applied before the model is refreshed, so the refresh picks up the
		// new preference values.
		BuddyListMgr.getInstance().getImHubTreeMgr().applyDisplayChanges();
		BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
	}

	public void setAlwaysOnTop(boolean onTop) {
		WindowUtils utils = getWindowUtils();
		if (utils != null)
			utils.setOnTop(onTop);
	}

	/**
	 * Created lazily from the shell found on the first call and cached. A later change of shell
	 * does not update the cached instance.
	 */
	private WindowUtils getWindowUtils() {
		if (windowUtils == null)
			windowUtils = new WindowUtils(getShell());
		return windowUtils;
	}

	protected SToolBarManager getStatusToolbarManager() {
		return _statusToolbarManager;
	}

	protected boolean hasPersonActions() {
		return !personActionMap.isEmpty();
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers alter this view's action set.
	 */
	protected Map<String, MessageEvent> getPersonActions() {
		return personActionMap;
	}

	protected TreeMap<String, MessageEvent> getGroupActions() {
		return groupActionMap;
	}

	protected boolean hasGroupActions() {
		return !groupActionMap.isEmpty();
	}

	
	public void createPartControl(final Composite parent) {
		// Guards against building the widgets twice when the part is already alive.
		if (isAlive())
			return;

		// Every child of the parent is placed through FormData attachments, which layoutWidgets
		// sets.
		parent.setLayout(new FormLayout());

		final Shell shell = getShell();

		if (shell != null) {
			// The listeners registered here share addFilter with layoutWidgets to keep the Notes
			// key filter registered exactly once while this shell is active.
			shellAdapter = new ShellAdapter() {
				@Override
				public void shellClosed(ShellEvent e) {
					// The key filter is removed before the configuration is saved, so no Alt+S
					// handling is left on the display after the shell closes.
					if (PlatformUtil.isNotes())
						shell.getDisplay().removeFilter(SWT.KeyDown,
								keydownFilter);

					ImHub.getDefault().saveConfig();
				}

				@Override
				public void shellIconified(ShellEvent e) {

					// Minimising closes the shell only on Windows, when the hideWhenMinimized
					// preference is set and the platform runs standalone. Otherwise minimising
					// behaves normally.
					if (OSUtils.isWin32()
							&& ImHub.getDefault().getPrefAsBoolean(
									"hideWhenMinimized") //$NON-NLS-1$
							&& PlatformUtil.isStandalone()) {
						if (e.getSource() instanceof Shell) {
							((Shell) e.getSource()).close();
						}
					}
				}

				public void shellActivated(ShellEvent e) {
					// If we're running in Notes, we want to know when a
					// keystroke comes in so we can check for Alt+S to
					// bring up the gear menu.
					if (PlatformUtil.isNotes() && !addFilter) {
						shell.getDisplay().addFilter(SWT.KeyDown,
								keydownFilter);
						// Prevents a second registration when the shell is activated again.
						// Display.addFilter would otherwise add the same listener once more, and
						// the menu would open twice per key press.
						addFilter = true;
					}
				}

				public void shellDeactivated(ShellEvent e) {
					if (PlatformUtil.isNotes()) {
						shell.getDisplay().removeFilter(SWT.KeyDown,
								keydownFilter);
						// Cleared so the next activation registers the filter again.
						addFilter = false;
					}
				}
			};
			shell.addShellListener(shellAdapter);

			if (OSUtils.isMac()) {
				// On the Mac, activating this shell also clears the first blinking chat window
				// (see blinkingshellListener).
				shell.addShellListener(blinkingshellListener);
			}

			shell.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					// Removes the filter without checking addFilter. Removing a filter that is not
					// registered has no effect.
					if (PlatformUtil.isNotes())
						shell.getDisplay().removeFilter(SWT.KeyDown,
								keydownFilter);
				}

			});
		}

		// Created before the tree and the toolbars because layoutWidgets attaches the quick-find
		// widget and the gear menu to it.
		_quickChatComposite = QuickFindHelper.getInstance()
				.createQuickFindWidget(parent);
		// When the filterQuickFind preference is false, the widget is set as its own filter.
		if (!ImHub.getDefault().getPreferenceStore()
				.getBoolean("filterQuickFind")) {
			_quickChatComposite.setFilter(_quickChatComposite);
		}

		createStatusLabel(parent);

		// The tree must exist before hookupSelectionListeners and layoutWidgets use treeViewer and
		// _treeViewerComposite.
		initializeTreeManager(parent);

		// When isStandalone is false, the status card and both toolbar managers are filled by
		// ImHub, and the card itself becomes _statusToolComposite. Otherwise a separate status
		// toolbar is built in the parent.
		if (!isStandalone())
			ImHub.getDefault().createStatusCard(parent);
		_statusCard = ImHub.getDefault().createStatusCard();
		_statusToolbarManager = ImHub.getDefault().createStatusToolbarManager();
		_actionToolbarManager = ImHub.getDefault().createActionToolbarManager();

		if (!isStandalone())
			ImHub.getDefault().fillToolbars(_statusToolbarManager,
					_actionToolbarManager);

		if (!isStandalone())
			_statusToolComposite = _statusCard;
		else
			_statusToolComposite = ImHub.getDefault().createStatusToolBar(
					parent);

		_toolsComposite = ImHub.getDefault().createActionToolBar(parent);

		StatusComposite statusComposite = getStatusComposite();
		// The adapter is registered once the toolbar manager and status composite exist. The
		// immediate update then shows the current multi-community state without waiting for the
		// next status change.
		communityListener = ImHub.getDefault()
				.registerCommunityStatusAdapter(_statusToolbarManager,
						statusComposite);
		communityListener.updateMultiCommunityStatus();

		hookupSelectionListeners();

		// Runs after every composite above has been created, because the form attachments refer to
		// them.
		layoutWidgets(parent);

		parent.layout();

		loadShellPositionInformation();

		parent.setVisible(true);

		// Keyboard traversal goes from the action tools to the tree and skips the other children.
		parent.setTabList(new Control[] { _toolsComposite,
				_treeViewerComposite });

		// Must follow layoutWidgets. toggleControl casts the control's layout data to FormData,
		// which is only present after layout.
		initToggleState();

		// initialise always on top setting
		boolean alwaysOnTop = ImHub.getDefault().getPrefAsBoolean(
				"alwaysOnTop"); //$NON-NLS-1$

		// Calls setAlwaysOnTop only when the preference is on, so no WindowUtils is created when
		// the window stays at normal level.
		if (alwaysOnTop)
			setAlwaysOnTop(alwaysOnTop);

		// The shell listener is detached before destroyWindow so no shell event reaches this view
		// after its widgets are gone.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (getShell() != null) {
					getShell().removeShellListener(shellAdapter);
				}
				shellAdapter = null;
				destroyWindow();
			}
		});

		// Unregisters the community status adapter together with the composite it writes to.
		_statusToolComposite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				ImHub.getDefault().unRegisterCommunityStatusAdapter();
			}

		});

		// Tells other plugins the view exists, once the message processor is available.
		notifyImHubViewCreated();

		// Deferred UI-thread job that focuses the tree and ensures something is selected. It
		// checks for disposal first, because the view may have closed during the delay.
		UIJob buddyListSelectionJob = new UIJob("initBuddyListSelection") { //$NON-NLS-1$
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if (_treeViewerComposite != null && !_treeViewerComposite.isDisposed()) {
							_treeViewerComposite.setFocus();
							
							// In the case the previous selection of the tree viewer is empty, select the first found element
							if(treeViewer.getSelection().isEmpty() && treeViewer instanceof TreeViewer) {
								// Only a TreeViewer can be asked for its first root item. When the
								// tree has items, the data of the first one is selected.
								TreeViewer v = (TreeViewer) treeViewer;
								TreeItem[] root = v.getTree().getItems();
								if(root !=null && root.length> 0) {
									TreeItem firstRoot = v.getTree().getItem(0);
									if(firstRoot!=null) {
										v.setSelection(new StructuredSelection(firstRoot.getData()));
									}
								}else if(treeViewer.getSelection()!= null) {
									treeViewer.setSelection(treeViewer.getSelection());
								}
							}
							return Status.OK_STATUS;
						}		
						return Status.OK_STATUS;
					}
				};
		// Runs 5000 ms after creation, giving the background buddy-list load time to fill the
		// tree.
		buddyListSelectionJob.schedule(5000);

	}

	/**
	 * Removes the first window from the blink list when the shell of this view
	 * becomes the active shell.
	 */
	private ShellListener blinkingshellListener = new ShellAdapter() {
		@Override
		public void shellActivated(ShellEvent e) {
			// Acts only when the activated shell is this view's shell, as reported by the display.
			Shell curShell = Display.getDefault().getActiveShell();
			if (curShell != null && curShell.equals(getShell())) {
				removeBlinkWindowJob(new StringBuilder(
						"shellActivated.removeWindow ").append(getShell().getText()).toString()); //$NON-NLS-1$
			}
		}

		private void removeBlinkWindowJob(String message) {
			ImChatController.BlinkWindowJob blinkJob = ImChatPlugin.getDefault()
					.getImChatController().getBlinkWindowJob();
			if (blinkJob != null) {
				// Copies the blinking-window list into an array and removes only its first entry.
				// An empty list or a missing blink job leaves everything unchanged.
				ArrayList blinkWindowList = blinkJob.getBlinkingWindows();
				ImChatWindowHandler[] windows = (ImChatWindowHandler[]) blinkWindowList
						.toArray(new ImChatWindowHandler[blinkWindowList.size()]);
				if (windows != null && windows.length > 0) {
					if (logger.isLoggable(Level.FINEST) && message != null) {
						logger.finest(message);
					}
					blinkJob.removeWindow(windows[0]);
				}
			}
		}
	};
	
	/**
	 * Uses this view's own composite when the standalone-view flag is set, and otherwise the shelf
	 * advisor's. The result is null when neither exists.
	 */
	private StatusComposite getStatusComposite() {
		StatusComposite sc = null;
		if (isStandaloneView()) {
			sc = _statusComposite;
		} else {
			ImHubWorkbenchWindowAdvisorShelf rtvp = ImHubWorkbenchWindowAdvisorShelf.getInstance();
			if (rtvp != null) {
				sc = rtvp.getStatusComposite();
			}
		}

		return sc;
	}

	private void hookupSelectionListeners() {

		// Connects the tree viewer's selection to ImHub's listeners before the toolbar actions are
		// appended.
		ImHub.getDefault().hookupSelectionListeners(treeViewer);

		// Works on an array copy of the registered view actions.
		BuddyListActionDescriptor[] actionDescriptors = ImHub.getDefault().getViewActions().toArray(new BuddyListActionDescriptor[0]);

		for (BuddyListActionDescriptor actionDescriptor : actionDescriptors) {
			try {
				// Descriptors whose action is not loaded are skipped. Only actions that are
				// BuddyListActions and report themselves visible are appended.
				if (!actionDescriptor.isActionLoaded())
					continue;

				Action action = actionDescriptor.getToolBarAction();
				if (action instanceof BuddyListAction) {
					BuddyListAction bla = (BuddyListAction) action;
					if (bla.isVisible())
						ImHub.getDefault().appendBuddyListAction(
								actionDescriptor, bla);
				}
			} catch (Throwable e) {
				// Catches Throwable for each descriptor, so one failing action is logged and the
				// remaining actions are still processed.
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(
							Level.WARNING,
							new StringBuilder(
									"Error loading BuddyListAction: ").append(e.getMessage()).toString(), e); //$NON-NLS-1$
				}
			}
		}
	}

	protected void removeSelectionChangedListener(
			ISelectionChangedListener selectionChangedListener) {
		if (treeViewer != null)
			treeViewer.removeSelectionChangedListener(selectionChangedListener);
	}

	protected void addSelectionChangedListener(
			ISelectionChangedListener selectionChangedListener) {
		if (treeViewer != null)
			treeViewer.addSelectionChangedListener(selectionChangedListener);
	}

	/**
	 * If the message processor is already running, the notice is sent after 2000 ms. Otherwise the
	 * job waits as a listener for the processor's start event.
	 */
	private void notifyImHubViewCreated() {
		NotifyImHubViewCreatedJob job = new NotifyImHubViewCreatedJob();
		if (MessageProcessor.isStarted()) {
			long maxWait = 2000;
			job.schedule(maxWait);
		} else
			MessageProcessor.addMessageProcessorListener(job);
	}

	/**
	 * Serves both as the background job that sends the view-created notices and as the listener
	 * that schedules itself once the message processor starts.
	 */
	private class NotifyImHubViewCreatedJob extends Job implements
			MessageProcessorListener {

		NotifyImHubViewCreatedJob() {
				super("NotifyImHubViewCreatedJob"); //$NON-NLS-1$
			setSystem(true);
		}

		/**
		 * Notifies ImHub event listeners first and then posts the ImHubViewCreated message event
		 * through this view.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			// Send an event to plugins
			ImHubEvent ev = new ImHubEvent(this, ImHubEvent.TYPE_IM_HUB_VIEW_CREATED);
			ImHub.getDefault().notifyImHubEventListeners(ev);

			MessageEvent mev = new MessageEvent(
					MessageEventConstants.ImHubViewCreated);
			ImHubView.this.postMessageEvent(mev);

			return Status.OK_STATUS;
		}

		public void handleMessageProcessorEvent(MessageProcessorEvent event) {
			switch (event.getType()) {
			case MessageProcessorEvent.TYPE_MSG_PROCESSOR_STARTED: // message processor started
				// The listener removes itself before scheduling, so a later start event cannot
				// schedule the job a second time.
				MessageProcessor.removeMessageProcessorListener(this);
				long maxWait = 2000;
				schedule(maxWait);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every flag starts as shown, and each control whose preference is false is then collapsed
	 * once by its toggle. showStatusBar takes its preference value directly and is not toggled
	 * here.
	 */
	private void initToggleState() {
		// Initialize the toggle state
		showActionToolBar = true;
		showStatusToolBar = true;
		showContactList = true;
		showQuickFind = true;
		showStatusBar = ImHub.getDefault().getPrefAsBoolean("showStatusBar");

		if (!ImHub.getDefault().getPrefAsBoolean(
				"showActionToolBar")) //$NON-NLS-1$
			toggleShowActionBar();

		if (!ImHub.getDefault().getPrefAsBoolean(
				"showStatusToolBar")) //$NON-NLS-1$
			toggleShowStatusToolBar();

		if (!ImHub.getDefault().getPrefAsBoolean(
				"showContactList")) //$NON-NLS-1$
			toggleShowContactList();

		if (!ImHub.getDefault().getPrefAsBoolean(
				"showQuickFind")) //$NON-NLS-1$
			toggleShowQuickFind();
	}

	protected void initWindow() {
	}
	
	/**
	 * Selection listeners are unhooked before the tree is disposed, so none of them is left
	 * attached to a disposed viewer. The status bar, the status composite, the tree and the
	 * concierge are torn down after that.
	 */
	protected void destroyWindow() {
		
		// Remove the selection listeners first
		ImHub.getDefault().unhookSelectionListeners(treeViewer);

		if (_toolBar != null) {
			_toolBar.dispose();
			_toolBar = null;
		}
		
		disposeStatusBar();
		disposeQuickChat();
		
		// Clean up after ourselves...
		if (_statusComposite != null) {
			_statusComposite.dispose();
			_statusComposite = null;
		}

		disposeTreeViewer();

		disposeConcierge();
	}

	/**
	 * The tree manager's controller is disposed before its composite. This assumes
	 * initializeTreeManager has created _treeViewerComposite.
	 */
	private void disposeTreeViewer() {
		BuddyListMgr.getInstance().getImHubTreeMgr().disposeController();
		_treeViewerComposite.dispose();
	}

	private void disposeQuickChat() {
	}

	private void disposeStatusBar() {
		// Don't need to dispose of any of these if we're standalone
		if (PlatformUtil.isStandalone()) {
			// Checks the platform-wide standalone setting, not this view's isStandalone flag.
			return;
		}

		if (_statusToolComposite != null
				&& !_statusToolComposite.isDisposed()) {
			_statusToolComposite.dispose();
			_statusToolComposite = null;
		}

		if (_statusToolbarManager != null) {
			_statusToolbarManager.dispose();
			_statusToolbarManager = null;
		}

		if (_actionToolbarManager != null) {
			_actionToolbarManager.dispose();
			_actionToolbarManager = null;
		}

		if (_toolsComposite != null && !_toolsComposite.isDisposed()) {
			// When the tools composite has exactly two children, the second one is disposed
			// explicitly before the composite itself.
			if (_toolsComposite.getChildren().length == 2)
				_toolsComposite.getChildren()[1].dispose();

			_toolsComposite.dispose();
			_toolsComposite = null;
		}
	}

	private void disposeConcierge() {
		if (_conciergeTab != null) {
			if (_conciergeTab.getChildren() != null) {
				// Walks the children from last to first and reads a fresh child array on each
				// pass, so the indices stay valid while children are disposed.
				for (int ii = _conciergeTab.getChildren().length - 1; ii >= 0; ii--) {
					_conciergeTab.getChildren()[ii].dispose();
				}
				_conciergeTab.dispose();
				_conciergeTab = null;
			}
		}
		if (_conciergeCompositeBar != null) {
			_conciergeCompositeBar.dispose();
			_conciergeCompositeBar = null;
		}
	}

	/** The shelf window builds the top matter when there is one; otherwise this view does. */
	@Override
	public boolean isStandalone() {
		// Returns the shelf flag, isUsingShelf.
		return isUsingShelf;
	}

	public static boolean isStandaloneView() {
		return isStandaloneView;
	}

	/**
	 * Static setter; it affects every view created afterwards, because createStatusLabel checks
	 * the flag during createPartControl.
	 */
	public static void setStandaloneView(boolean isStandaloneView) {
		ImHubView.isStandaloneView = isStandaloneView;
	}

	public QuickFindWidget getQuickFindWidget() {
		return _quickChatComposite;
	}

	/**
	 * Moves focus to the text box only when the widget exists, is not disposed, and is both
	 * enabled and visible.
	 */
	public void focusQuickChat() {
		if (_quickChatComposite != null && !_quickChatComposite.isDisposed() && _quickChatComposite.isEnabled()
				&& _quickChatComposite.isVisible())
			_quickChatComposite.getTextBox().setFocus();
	}

	/****************************************************************************************************************
	 * Status Area Group
	 ****************************************************************************************************************/
	private void createStatusLabel(Composite parent) {
		// The status composite is created only for a standalone view. Otherwise getStatusComposite
		// takes the shelf's.
		if (isStandaloneView()) {
			_statusComposite = new StatusComposite(parent, SWT.NONE);
		}
	}

	/**
	 * Initializes the BuddyList treeViewer
	 * 
	 * @param parent
	 */
	private void initializeTreeManager(Composite parent) {

		ImHubTreeMgr treeMgr = BuddyListMgr.getInstance().getImHubTreeMgr();

		_treeViewerComposite = new Composite(parent, SWT.NONE);
		_treeViewerComposite.setBackground(parent.getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));
		_treeViewerComposite.setLayout(new FormLayout());
		// The tree allows multiple selection and highlights whole rows.
		treeMgr.initTreeViewer(_treeViewerComposite, SWT.MULTI | SWT.FULL_SELECTION);

		if (treeMgr.getController() instanceof StructuredViewer)
			treeViewer = (StructuredViewer) treeMgr.getController();

		// Mac only: adds a shield composite next to the tree
		createShieldComposite();
	}

	/**
	 * Does nothing except on the Mac. Expects the tree to be the first child of the tree viewer
	 * composite and logs a warning when it is not.
	 */
	@Tested
	private void createShieldComposite() {
		if (!OSUtils.isMac())
			return;

		Control[] controls = _treeViewerComposite.getChildren();
		if (controls.length > 0 && controls[0] instanceof Tree) {
			Tree tree = (Tree) controls[0];
			createShieldComposite(tree);
		} else {
			logger.warning("The first child of _treeViewerComposite is not a Tree. Can't create shield for it."); //$NON-NLS-1$
		}
	}

	private void createShieldComposite(Tree tree) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Create shield Composite."); //$NON-NLS-1$
		}

		// Transparent and without a background, so while raised it shows only the wait cursor over
		// the tree area beneath it.
		shieldComp = new Composite(_treeViewerComposite, SWT.NO_BACKGROUND
				| SWT.TRANSPARENT);
		shieldComp.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		FormData fd = new FormData();
		// Anchored to the left edge and stretched over the full height of the tree composite.
		fd.left = new FormAttachment(0, 0);

		// The width of the shield composite comes from a preference.
		fd.width = ImHub.getDefault().getPrefAsInt(
				ImHub.PREF_SHIELD_COMPOSITE_WIDTH);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);

		// Created below the tree in z-order, so it stays hidden until enableShield raises it.
		shieldComp.setLayoutData(fd);

		// Place the shield composite below the tree.
		shieldComp.moveBelow(tree);
	}

	/**
	 * Moves the shield composite above or below its siblings.
	 */
	@Tested
	public void enableShield(boolean enable) {
		// Sanity check
		if (shieldComp == null || shieldComp.isDisposed()) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("shieldComp is not available: " + shieldComp + ". Just ignore."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// moveAbove(null) puts the shield on top of all its siblings and moveBelow(null) under all
		// of them. The redraw makes the change visible at once.
		if (enable) {
			shieldComp.moveAbove(null);
		} else {
			shieldComp.moveBelow(null);
		}

		shieldComp.getParent().redraw();
	}
	
	// Alt+S opens the gear menu
	private final Listener keydownFilter = new Listener() {
		// Acts only on Alt with a lowercase 's' keyCode, and only while the gear menu's label is
		// visible.
		public void handleEvent(Event e) {
			if ((e.stateMask & SWT.ALT) != 0 && e.keyCode == 's'
					&& ImHubGearMenu.getInstance().getLabel().isVisible())
				ImHubGearMenu.getInstance().showMenu();
		}
	};
	// shelf presentations added through addShelfStack
	SametimeShelfPresentation[] shelves;

	/**
	 * Reuses the existing placeholder unless it is missing or disposed, so repeated layouts do not
	 * pile up widgets.
	 */
	private QuickFindEmptyWidget createQuickFindEmptyWidget(Composite parent) {
		if (quickFindEmpty == null || quickFindEmpty.isDisposed()) {
			quickFindEmpty = new QuickFindEmptyWidget(parent, SWT.NONE);
			quickFindEmpty.setBackgroundGradientColor();
			quickFindEmpty.setDrawBackgroundGradient(true, true);
		}
		return quickFindEmpty;
	}

	
	/**
	 * Attaches each control's top to the control placed before it, tracked in
	 * lastControlBeforeTree, and finally hangs the tree composite below the last of them.
	 */
	private void layoutWidgets(Composite parent) {
		Control lastControlBeforeTree = null;

		FormData gd = new FormData();
		if (isStandalone()) {

			gd.top = new FormAttachment(0, 0);

			gd.left = new FormAttachment(0, 0);
			gd.right = new FormAttachment(100, 0);
			// In shelf mode the tools composite sits at the top with zero height and becomes the
			// anchor for the tree.
			gd.height = 0;
			_toolsComposite.setLayoutData(gd);
			lastControlBeforeTree = _toolsComposite;
		}
			
			// The branding in use for this window (preference stbranding), as the shelf window has
			// it: at the top, or at the bottom under the tree.
			Composite bottomBranding = null;
			// The branding is added only when isStandalone is false. If it is top-aligned it
			// becomes the anchor for what follows; otherwise it sits at the bottom and the tree's
			// bottom edge is tied to it.
			STBrandingControl branding = UiPlugin.getDefault().getBranding(-1, -1, "com.ibm.collaboration.realtime.imhub"); //$NON-NLS-1$
			if (!isStandalone() && branding != null) {
				Composite brandingComposite = new Composite(parent, SWT.NONE);
				brandingComposite.setLayout(new FillLayout());
				branding.createControl(brandingComposite);
				FormData brandingFormData = new FormData();
				brandingFormData.left = new FormAttachment(0, 0);
				brandingFormData.right = new FormAttachment(100, 0);
				brandingFormData.height = branding.getHeight();
				if (branding.getVAlignment() == SWT.TOP) {
					brandingFormData.top = new FormAttachment(0, 0);
					lastControlBeforeTree = brandingComposite;
				} else {
					brandingFormData.bottom = new FormAttachment(100, 0);
					bottomBranding = brandingComposite;
				}
				brandingComposite.setLayoutData(brandingFormData);
			}

			if (!isStandalone()) {

				if (_quickChatComposite != null) {
					quickFindEmpty = createQuickFindEmptyWidget(parent);
					Composite _gearMenu = ImHubGearMenu.getInstance()
							.createGearMenu(parent);
					// Stand-alone, the gear leaves its menus to the window that built it: here, this view.
					if (PlatformUtil.isStandalone())
						ImHubGearMenu.getInstance().createMenus();

					// The quick-find area spans from the left edge to the gear menu, below the top
					// branding if there is one.
					FormData quickFindFormData = new FormData();
					quickFindFormData.top = lastControlBeforeTree == null ? new FormAttachment(0, 0) : new FormAttachment(lastControlBeforeTree, 0);
					quickFindFormData.left = new FormAttachment(0, 0);
					quickFindFormData.right = new FormAttachment(_gearMenu, 0);

					// Grows the field on Windows for high DPI and large fonts. At 96 dpi,
					// adjustMargin = ceil(4 * 96 / 96) = 4, and a line height of 15 gives 15 + 4 +
					// 16 = 35, so the height stays 40. At 144 dpi the adjustment is 6, and a line
					// height of 23 gives 45, so the height becomes 45 and the text box's top
					// margin is set to -1.
					if (OSUtils.isWin32()) {
						int dpiY = Display.getDefault().getDPI().y;
						int adjustMargin = (int) Math.ceil(4 * dpiY / 96.0);
						int textHeight = _quickChatComposite.getTextBox().getLineHeight();
						int margin = textHeight + adjustMargin + 16;
						if (margin > 40) {
							_quickChatComposite.getTextBox().setTopMargin(-1);
							quickFindFormData.height = margin;
						} else {
							quickFindFormData.height = 40;
						}
					} else {
						quickFindFormData.height = 40;
					}

					_quickChatComposite.setLayoutData(quickFindFormData);
					// Both widgets share one FormData object and therefore one slot. Only one of
					// them is shown at a time.
					quickFindEmpty.setLayoutData(quickFindFormData);

					quickFindEmpty.setVisible(false);

					// The gear is 40 px wide at the right edge, with its top matching the
					// quick-find area and its bottom attached to the quick-find composite.
					FormData gearData = new FormData();
					gearData.width = 40;
					gearData.top = lastControlBeforeTree == null ? new FormAttachment(0, 0) : new FormAttachment(lastControlBeforeTree, 0);
					gearData.right = new FormAttachment(100, 0);
					gearData.bottom = new FormAttachment(_quickChatComposite, 0, 1024);
					_gearMenu.setLayoutData(gearData);

					lastControlBeforeTree = _quickChatComposite;

	                // The Notes key filter can be registered here before any shell activation. The
	                // addFilter flag keeps shellActivated from registering it again.
	                if (PlatformUtil.isNotes() && !addFilter) {
	                    getShell().getDisplay().addFilter(SWT.KeyDown, keydownFilter);
	                    addFilter = true;
	                }
	            }

	            // A 3 px coloured line under the quick-find area. It is moved above the previous
	            // anchor in z-order.
	            Composite blueline = new Composite(parent, SWT.NONE);
	            blueline.setLayout(new FormLayout());
	            FormData blFormData = new FormData();
	            blFormData.top = new FormAttachment(lastControlBeforeTree, 0);
	            blFormData.left = new FormAttachment(0, 0);
	            blFormData.right = new FormAttachment(100, 0);
	            blFormData.height = 3;
	            blueline.setBackground(ColorCache
	                    .getColor("QUICKFIND_BLUE_LINE"));
	            blueline.setLayoutData(blFormData);
	            blueline.moveAbove(lastControlBeforeTree);
	            lastControlBeforeTree = blueline;

	            // No height is given, so the status tool composite takes its computed size.
	            // refreshStatusToolBar and toggleControl later change it.
	            FormData statusToolComposite = new FormData();
	            statusToolComposite.top = new FormAttachment(lastControlBeforeTree, 0);
	            statusToolComposite.left = new FormAttachment(0, 0);
	            statusToolComposite.right = new FormAttachment(100, 0);
	            _statusToolComposite.setLayoutData(statusToolComposite);
	            lastControlBeforeTree = _statusToolComposite;

	            // A 1 px separator between the status tools and the action tools.
	            Composite separy = new Composite(parent, SWT.NONE);
	            separy.setBackground(ColorCache
	                    .getColor("SEPARATOR_BACKGROUND"));
	            FormData s1gd = new FormData();
	            s1gd.top = new FormAttachment(lastControlBeforeTree, 0);
	            s1gd.left = new FormAttachment(0, 0);
	            s1gd.right = new FormAttachment(100, 0);
	            s1gd.height = 1;
	            separy.setLayoutData(s1gd);
	            lastControlBeforeTree = separy;

	            gd = new FormData();
	            gd.top = new FormAttachment(lastControlBeforeTree, 0);
	            gd.left = new FormAttachment(0, 0);
	            gd.right = new FormAttachment(100, 0);
	            // Outside Notes ImHub builds no action tool bar in it: empty, it takes no room.
	            if (_toolsComposite.getChildren().length == 0)
	                gd.height = 0;
	            _toolsComposite.setLayoutData(gd);
	            lastControlBeforeTree = _toolsComposite;
	        } else {
	            // In shelf mode the status tool composite is only moved to the bottom of the
	            // z-order and receives no attachments here.
	            _statusToolComposite.moveBelow(null);
	        }

	        FormData treeFormData = new FormData();
	        // The tree fills its composite, apart from the TREE_TOP_MARGIN gap at the top.
	        treeFormData.top = new FormAttachment(0, TREE_TOP_MARGIN);
	        treeFormData.left = new FormAttachment(0, 0);
	        treeFormData.right = new FormAttachment(100, 0);
	        treeFormData.bottom = new FormAttachment(100, 0);
	        getTreeControl().setLayoutData(treeFormData);

	        FormData treeViewerCompositeFormData = new FormData();
	        treeViewerCompositeFormData.left = new FormAttachment(0, 0);
	        treeViewerCompositeFormData.top = new FormAttachment(lastControlBeforeTree, 0);
	        treeViewerCompositeFormData.right = new FormAttachment(100, 0);
	        // The tree's bottom edge goes to the mini app area when both it and a status composite
	        // exist, to the bottom branding otherwise, and to the parent's bottom edge as a last
	        // resort.
	        if (_statusComposite != null && _miniAppArea != null)
	            treeViewerCompositeFormData.bottom = new FormAttachment(_miniAppArea, 0);
	        else if (bottomBranding != null)
	            treeViewerCompositeFormData.bottom = new FormAttachment(bottomBranding, 0);
	        else
	            treeViewerCompositeFormData.bottom = new FormAttachment(100, 0);
	        _treeViewerComposite.setLayoutData(treeViewerCompositeFormData);

	        if (_miniAppArea != null) {
	            FormData miniCompositeFormData = new FormData();
	            miniCompositeFormData.left = new FormAttachment(0, 0);
	            miniCompositeFormData.right = new FormAttachment(100, 0);
	            // With a status composite the mini app area sits above it at 135 px. Without one
	            // it sits at the bottom with zero height.
	            if (_statusComposite != null) {
	                miniCompositeFormData.bottom = new FormAttachment(_statusComposite, 0);
	                miniCompositeFormData.height = 135; // default height
	            } else {
	                miniCompositeFormData.bottom = new FormAttachment(100, 0);
	                miniCompositeFormData.height = 0;
	            }
	            _miniAppArea.setLayoutData(miniCompositeFormData);
	        }

	        // The status composite is an 18 px strip along the bottom edge.
	        if (_statusComposite != null) {
	            FormData gd2 = new FormData();
	            gd2.left = new FormAttachment(0, 0);
	            gd2.right = new FormAttachment(100, 0);
	            gd2.bottom = new FormAttachment(100, 0);
	            gd2.height = 18;
	            _statusComposite.setLayoutData(gd2);
	        }
	}

	/**
	 * The tree control comes from the shared tree manager, not from the tree viewer composite's
	 * children.
	 */
	private Control getTreeControl() {
		return BuddyListMgr.getInstance().getImHubTreeMgr().getControl();
	}

	public void setStatusText(String text) {
		setStatusText(text, -1);
	}

	/**
	 * Passes the text to the community status adapter. The one-argument form passes -1 as the
	 * duration.
	 */
	public void setStatusText(String text, long duration) {
		communityListener.setStatusText(text, duration);
	}

	protected void miniAppDelete(String clsName) {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO,
					new StringBuilder("IMHUB: Deleting tab: ").append(clsName).toString()); //$NON-NLS-1$

		// The lookup matches a tab whose data equals the class name. Nothing happens when no tab
		// matches.
		CTabItem item = getMiniAppTab(clsName);
		if (item != null)
			item.dispose();
	}

	private CTabItem getMiniAppTab(String clsName) {
		if (clsName == null)
			return null;

		// Returns null when there is no concierge tab folder or it has been disposed.
		if (_conciergeTab == null || _conciergeTab.isDisposed() || _conciergeTab.getItems() == null) {
			return null;
		}

		CTabItem[] items = _conciergeTab.getItems();
		for (CTabItem item : items) {
			if (item.getData() != null && clsName.equals(item.getData()) && !item.isDisposed())
				return item;
		}
		return null;
	}

	protected void miniAppAdd(String cls, String defName, Control control) {

	}

	/**
	 * Sends "visible", "maximize" and "collapse" to the shelf advisor, using active as the new
	 * state for the last two. Other update types and a null class name are ignored.
	 */
	protected void miniAppUpdate(String cls, String updateType, boolean active) {
		if (cls != null) {
			if ("visible".compareTo(updateType) == 0) //$NON-NLS-1$
				ImHubWorkbenchWindowAdvisorShelf.getInstance()
						.toggleShelfVisibility(cls);
			else if ("maximize".compareTo(updateType) == 0) //$NON-NLS-1$
				ImHubWorkbenchWindowAdvisorShelf.getInstance()
						.setShelfMaximized(cls, active);
			else if ("collapse".compareTo(updateType) == 0) //$NON-NLS-1$
				ImHubWorkbenchWindowAdvisorShelf.getInstance()
						.setShelfCollapsed(cls, active);
		}
	}

	/**
	 * Grows the array by one on each call by copying it, so stacks keep the order in which they
	 * were added.
	 */
	public void addShelfStack(SametimeShelfPresentation galileoSametimeShelfPresentation) {
		if (shelves == null) {
			shelves = new SametimeShelfPresentation[1];
			shelves[0] = galileoSametimeShelfPresentation;
		} else {
			SametimeShelfPresentation[] temp = new SametimeShelfPresentation[shelves.length + 1];
			System.arraycopy(shelves, 0, temp, 0, shelves.length);
			temp[temp.length - 1] = galileoSametimeShelfPresentation;
			shelves = temp;
		}
	}

	/**
	 * Returns the internal array itself, or null before the first addShelfStack call.
	 */
	public SametimeShelfPresentation[] getShelfStacks() {
		return shelves;
	}
	
	/**
	 * Reads the stored property with Boolean.valueOf. Only "true", in any case, gives true, and a
	 * missing property gives false.
	 */
	public boolean getTrigger() {
		boolean triggerState = false;
		if (ImHub.getDefault().getProperty("conciergeOpen") != null) {
			triggerState = Boolean.valueOf(
					ImHub.getDefault().getProperty("conciergeOpen"))
					.booleanValue();
		}
		return triggerState;
	}
	
	/**
	 * gets the height if explicitly set from earlier settings
	 */
	public int getConciergeHeight() {
		// Returns 0 when the property is absent. A stored value that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		int height = 0;
		if (ImHub.getDefault().getProperty("conciergeHeight") != null) {
			height = Integer.parseInt(ImHub.getDefault().getProperty(
					"conciergeHeight"));
		}
		return height;
	}
	
	/**
	 * saves the concierge height
	 */
	public void setConciergeHeight(int i) {
		// Stored as a decimal string, for example 120 becomes "120", which getConciergeHeight
		// parses back.
		ImHub.getDefault().setProperty("conciergeHeight",
				new StringBuilder().append(i).toString());
	}

	public void setTrigger(boolean triggerState) {
		ImHub.getDefault().setProperty("conciergeOpen",
			    new StringBuilder().append(triggerState).toString());
	}
	

	
 
	/**
	 * A shown toolbar is collapsed to height 0 and a hidden one is restored to -1, FormData's
	 * computed size. The flag is inverted afterwards.
	 */
	public void toggleShowActionBar() {
		toggleControl(_toolsComposite, showActionToolBar, -1);
		showActionToolBar = !showActionToolBar;
	}
	
	public void toggleShowStatusToolBar() {
		toggleControl(_statusToolComposite, showStatusToolBar, -1);
		showStatusToolBar = !showStatusToolBar;
	}

	/**
	 * Resets the height to the computed size and lays out the parent with all of its descendants,
	 * so the bar can resize after its contents change. Nothing happens while the bar is hidden.
	 */
	public void refreshStatusToolBar(){
		if(showStatusToolBar) {
			((FormData) _statusToolComposite.getLayoutData()).height = -1;
			_statusToolComposite.getParent().layout(true, true);			
		}
	}
	
	public void updateToolbarAction(String actionId) {
		ImHub.getDefault().updateToolbarAction(actionId);
	}
	
	public void updateStatusToolbarAction(String actionId) {
		
	}
	
	

	/**
	 * Showing the contacts is skipped while hideContactsWhenOffline is set and no community is
	 * logged in. The flag is inverted in both cases, so it holds the requested state rather than
	 * the tree's visibility.
	 */
	public void toggleShowContactList() {
		if (showContactList) {
			hideContacts();
		} else {
			// check preference first
			if (!ImHub.getDefault().getPrefAsBoolean(
					"hideContactsWhenOffline") //$NON-NLS-1$
					|| CommunityUtil.isAnyCommunityLoggedIn()) {
				showContacts();
			}
		}

		showContactList = !showContactList;
	}

	public void toggleShowQuickFind() {

		if (_quickChatComposite != null) {
			if (isStandalone()) {
				// In shelf mode the placeholder is found among the quick-find widget's siblings,
				// because this view did not create one. The two widgets swap visibility and
				// z-order.
				Control[] children = _quickChatComposite.getParent().getChildren();
				if (children != null && children.length > 0) {
					for (int i = 0; i < children.length; i++) {
						Control c = children[i];
						if (children[i] instanceof QuickFindEmptyWidget) {
							if (showQuickFind) {
								_quickChatComposite.setVisible(false);
								c.setVisible(true);
								c.moveAbove(null);
								if (logger.isLoggable(Level.FINER))
									logger.finer("Hide quick find");
							} else {
								_quickChatComposite.setVisible(true);
								c.setVisible(false);
								_quickChatComposite.moveAbove(null);
								if (logger.isLoggable(Level.FINER))
									logger.finer("Show quick find");
							}
							break;
						}
					}
				}
			} else if (quickFindEmpty != null) {
				if (showQuickFind) {
					_quickChatComposite.setVisible(false);
					quickFindEmpty.setVisible(true);
					quickFindEmpty.moveAbove(null);
					if (logger.isLoggable(Level.FINER))
						logger.finer("Hide quick find");
				} else {
					_quickChatComposite.setVisible(true);
					quickFindEmpty.setVisible(false);
					_quickChatComposite.moveAbove(null);
					if (logger.isLoggable(Level.FINER))
						logger.finer("Show quick find");
				}
			}
		}
		// The flag is inverted even when no widget could be swapped.
		showQuickFind = !showQuickFind;
	}

	/**
	 * Collapses or restores this view's own status composite, or the shelf's when this view has
	 * none.
	 */
	public void toggleShowStatusBar() {

		if (_statusComposite != null)
			toggleControl(_statusComposite, showStatusBar, -1);
		else {

			ShelfViewPart shelf = ShelfViewPart.getInstance();
			if (shelf != null && shelf.getStatusComposite() != null)
				toggleControl(shelf.getStatusComposite(), showStatusBar, -1);
		}
		showStatusBar = !showStatusBar;
	}

	/**
	 * Hides only the tree control. The composite keeps its place in the layout.
	 */
	public void hideContacts() {
		// Tree Viewer composite
		if (_treeViewerComposite != null) {
			getTreeControl().setVisible(false);
		}
	}

	public void showContacts() {
		if (_treeViewerComposite != null) {
			getTreeControl().setVisible(true);
		}
	}

	/**
	 * When toggle is true the height is set to 0, otherwise to the given height. layout(true,
	 * true) then recomputes the sizes of every descendant of the parent, not only the changed
	 * control.
	 */
	private void toggleControl(Control control, boolean toggle, int height) {
		FormData fd = (FormData) control.getLayoutData();
		fd.height = toggle ? 0 : height;
		control.getParent().layout(true, true);
	}


	
}
