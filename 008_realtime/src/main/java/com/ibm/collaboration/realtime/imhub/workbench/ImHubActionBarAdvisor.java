/*
 * Builds the workbench window's menu bar and holds shared menu and action state for the instant
 * messaging hub. The constructor stores itself in a static field, so getInstance and the static
 * getters expose the most recently built advisor to the rest of the program. fillMenuBar adds only
 * a help menu, which holds one additions group marker. getSendMenuListener supplies a listener
 * that refreshes the enabled state of the Send menu's actions from the current buddy selection
 * each time that menu opens.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ImHubActionBarAdvisor extends ActionBarAdvisor implements IMenuListener {

	// Name of group constants

	public static final String FILE_START = "fileStart"; //$NON-NLS-1$
	/**
	 * These strings are ids for menu groups and markers; within this class only ADDITIONS is used,
	 * as the help menu's group marker.
	 */
	public static final String FILE_END = "fileEnd"; //$NON-NLS-1$
	public static final String OPEN = "open"; //$NON-NLS-1$
	public static final String CONNECT = "connect"; //$NON-NLS-1$
	public static final String MANAGE = "manage";  //$NON-NLS-1$
	public static final String IMPORT = "import"; //$NON-NLS-1$
	public static final String UPDATE = "update";  //$NON-NLS-1$
	public static final String PREFS = "preferences"; //$NON-NLS-1$
	public static final String ADDITIONS = "additions"; //$NON-NLS-1$
	public static final String EDIT_START = "editStart"; //$NON-NLS-1$
	public static final String EDIT_END = "editEnd";//$NON-NLS-1$
	public static final String COPY = "copy"; //$NON-NLS-1$
	public static final String VIEW_START = "viewStart"; //$NON-NLS-1$
	public static final String VIEW_END = "viewEnd"; //$NON-NLS-1$
	public static final String FILTER = "filter"; //$NON-NLS-1$
	public static final String EXPAND = "expand";  //$NON-NLS-1$
	public static final String COMMUNITIES = "communities"; //$NON-NLS-1$
	public static final String TOOLS_START = "toolsStart";  //$NON-NLS-1$
	public static final String TOOLS_END = "toolsEnd";  //$NON-NLS-1$
	public static final String EDIT = "edit";  //$NON-NLS-1$
	public static final String CHAT_ACTIONS = "chat_actions";  //$NON-NLS-1$
	public static final String VOICE_ACTIONS = "voice_actions";  //$NON-NLS-1$ 
	public static final String MEETING_ACTIONS = "meeting_actions";  //$NON-NLS-1$
	public static final String ACTIONS = "actions"; //$NON-NLS-1$
	public static final String REFRESH = "refresh"; //$NON-NLS-1$
	public static final String SEND = "send";   //$NON-NLS-1$
	public static final String ALERTS = "alerts";    //$NON-NLS-1$
	public static final String MEETINGS = "meetings"; //$NON-NLS-1$
	public static final String M_TOOLS = "tools";  //$NON-NLS-1$
	public static final String M_VIEW = "view";    //$NON-NLS-1$ 
	public static final String UI_TOOLS = "toolsUI"; //$NON-NLS-1$
	public static final String EXPAND_GROUP = "expandGroup";  //$NON-NLS-1$
	public static final String SEND_MENU = "send_menu";  //$NON-NLS-1$
	public static final String EXPAND_MENU="expandMenu";  //$NON-NLS-1$
	public static final String SLOT1 = "slot1"; //$NON-NLS-1$
	public static final String SLOT2 = "slot2"; //$NON-NLS-1$
	public static final String SLOT3 = "slot3"; //$NON-NLS-1$
	public static final String SLOT4 = "slot4"; //$NON-NLS-1$	  
	
	// Actions
	
	protected static CutRetargetAction cutAction;
	protected static CopyRetargetAction copyAction;
	/**
	 * Static so other classes can reach it without an advisor; ImHubViewPart enables it when the
	 * quick find text box gains focus, after checking it for null.
	 */
	protected static PasteRetargetAction pasteAction;
	
	// Menus
	private static MenuManager toolsMenuMgr;
	/**
	 * Replaced by a new manager on every fillMenuBar call, so getHelpsMenuManager returns the
	 * manager from the latest call, or null before any call.
	 */
	private static MenuManager helpMenuMgr;
	
	private IWorkbenchWindow window;

	/**
	 * Holds the advisor built most recently; getInstance returns null until the first constructor
	 * call.
	 */
	private static ImHubActionBarAdvisor instance;

	/**
	 * Constructor
	 * 
	 * @param configurer
	 */
	public ImHubActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		instance = this;
		// The window is read from the configurer here and again in fillMenuBar, so the field
		// follows the configurer's current window.
		window = getActionBarConfigurer().getWindowConfigurer().getWindow();
	}

	public void regist(IAction a) {
		// Exposes the protected register of ActionBarAdvisor, so code outside this class can
		// register an action with this advisor.
		this.register(a);
	}

	public static ImHubActionBarAdvisor getInstance() {
		return instance;
	}

	protected void makeActions(final IWorkbenchWindow window) {
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		window = getActionBarConfigurer().getWindowConfigurer().getWindow();

		helpMenuMgr = new MenuManager(Messages.helpMenuItem, "help");//$NON-NLS-1$
		helpMenuMgr.add(new GroupMarker(ADDITIONS));
		
		menuBar.add(helpMenuMgr);
	}
 
	/**
	 * This class never assigns this private field, so the result is null.
	 */
	public static MenuManager getToolsMenuManager() {
		return toolsMenuMgr;
	}

	public static MenuManager getHelpsMenuManager() {
		return helpMenuMgr;
	}

	public IWorkbenchWindow getWorkBenchWindow() {
		// Fills the field lazily if it was not set earlier.
		if (window == null) {
			window = getActionBarConfigurer().getWindowConfigurer().getWindow();
		}
		return window;
	}

	/**
	 * Empty, so registering this advisor as a menu listener changes nothing.
	 */
	public void menuAboutToShow(IMenuManager menu) {
	}

	/**
	 * Empty stub; does nothing in this class.
	 */
	public static void enableEditActions() {
	}

	/**
	 * This menu listener is used to update the Send menu with the available actions for
	 * the selected buddy(s).
	 */
	public static IMenuListener getSendMenuListener() {
		// Returns a new anonymous listener on each call; it reads no advisor state, so it works
		// without an instance.
		return new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				
				// update the action so it can be enabled or disabled
				Object o = manager.find("com.ibm.collaboration.realtime.notification.actions.SendNotificationAction"); //$NON-NLS-1$
				// find returns null or another item type when the id is missing; such ids are
				// skipped, so the menu may hold any subset of the four actions.
				if (o instanceof ActionContributionItem) {
					// setEnabled takes the enabled state from the buddy list's group action with
					// the same id; update("enabled") then redraws the menu item to match.
					ImHubUtil.setEnabled((((ActionContributionItem) o).getAction()), BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.notification.actions.SendNotificationAction")); //$NON-NLS-1$
					((ActionContributionItem) o).update("enabled");		 //$NON-NLS-1$
				}

				// The two file transfer entries use the person action, not the group action, as
				// their source of enabled state.
				o = manager.find("com.ibm.collaboration.realtime.filetransfer.personAction2"); //$NON-NLS-1$
				if (o instanceof ActionContributionItem) {
					ImHubUtil.setEnabled((((ActionContributionItem) o).getAction()), BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.filetransfer.personAction2")); //$NON-NLS-1$
					((ActionContributionItem) o).update("enabled");		 //$NON-NLS-1$
				}
				o = manager.find("com.ibm.collaboration.realtime.filetransfer.personFolderAction"); //$NON-NLS-1$
				if (o instanceof ActionContributionItem) {
					ImHubUtil.setEnabled((((ActionContributionItem) o).getAction()), BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.filetransfer.personFolderAction")); //$NON-NLS-1$
					((ActionContributionItem) o).update("enabled");		 //$NON-NLS-1$
				}

				o = manager.find("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction"); //$NON-NLS-1$
				if (o instanceof ActionContributionItem) {
					ImHubUtil.setEnabled((((ActionContributionItem) o).getAction()), BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction")); //$NON-NLS-1$
					((ActionContributionItem) o).update("enabled");		 //$NON-NLS-1$
				}

			}
		   
		};
	}
	  
}
