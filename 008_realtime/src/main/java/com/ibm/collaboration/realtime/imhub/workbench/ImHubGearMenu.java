/*
 * Builds and runs the contact list's drop-down gear menu: a small composite holding two image
 * labels that pop up a JFace menu when clicked, or when the composite has focus and Return or
 * Space is pressed. One shared instance comes from getInstance. createGearMenu creates the
 * composite and a fresh top-level menu manager and, outside standalone mode, calls createMenus,
 * which makes the actions, lays out named groups, fills them and adds submenus read from workbench
 * action-set extensions. Each time the menu opens, menuAboutToShow and the menu listeners
 * registered by the actions refresh enabled state, the calling submenu and the screen capture
 * item. Several actions, the menu manager and the calling submenu are static so that static
 * helpers and UI-thread jobs can reach them, and dispose releases the delegates and listeners. The
 * isStandAlone flag changes which items appear and how the cut, copy and paste actions are wired.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.actions.ExitAppAction;
import com.ibm.collaboration.realtime.application.actions.HelpAction;
import com.ibm.collaboration.realtime.application.actions.OpenPreferencesAction;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.CommunityAdapter;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.actions.AddCommunityAction;
import com.ibm.collaboration.realtime.imhub.actions.AddContactAction;
import com.ibm.collaboration.realtime.imhub.actions.AddSubGroupAction;
import com.ibm.collaboration.realtime.imhub.actions.AlertsAction;
import com.ibm.collaboration.realtime.imhub.actions.AlwaysOnTopAction;
import com.ibm.collaboration.realtime.imhub.actions.BuddyScrubActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.CollapseAllActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.EditGroupAction;
import com.ibm.collaboration.realtime.imhub.actions.EditPartnerAction;
import com.ibm.collaboration.realtime.imhub.actions.ExpandAllActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.ExportListAction;
import com.ibm.collaboration.realtime.imhub.actions.GlobalFilterByCommunityAction;
import com.ibm.collaboration.realtime.imhub.actions.GlobalShowOnlineOnlyAction;
import com.ibm.collaboration.realtime.imhub.actions.ImportListAction;
import com.ibm.collaboration.realtime.imhub.actions.InviteToChatAction;
import com.ibm.collaboration.realtime.imhub.actions.OfflineMsgAction;
import com.ibm.collaboration.realtime.imhub.actions.PrivacyListActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.RefreshPersonActionWrapper;
import com.ibm.collaboration.realtime.imhub.actions.RemoveAction;
import com.ibm.collaboration.realtime.imhub.actions.ResetNicknamesActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.ShortNamesAction;
import com.ibm.collaboration.realtime.imhub.actions.ShowChatHistoryActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.ShowCompositeAction;
import com.ibm.collaboration.realtime.imhub.actions.SortContactsAction;
import com.ibm.collaboration.realtime.imhub.actions.SortGroupsAction;
import com.ibm.collaboration.realtime.imhub.actions.TakeScreenshotDelegate;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.topmatter.actions.TopMatterActionDelegate;
import com.ibm.collaboration.realtime.imhub.topmatter.actions.TopMatterActionDelegate2;
import com.ibm.collaboration.realtime.imhub.topmatter.actions.TopMatterActionDelegate3;
import com.ibm.collaboration.realtime.login.action.CancelLoginAction;
import com.ibm.collaboration.realtime.login.action.LoginAction;
import com.ibm.collaboration.realtime.login.action.LogoutAction;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.PluginActionContributionItem;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

public class ImHubGearMenu implements IMenuListener
{
    private static final Logger logger = Logger.getLogger(ImHubGearMenu.class.getName());
    // Predefined groups
    public final static String START = "mainStart";
    public final static String HISTORY = "history";
    public final static String EDIT = "edit";
    public final static String VIEW = "view";
    public final static String LOGIN = "login";
    public final static String PRIVATE = "private";
    public final static String PREFS = "prefs";
    public final static String EXIT = "exit";
    public static final String HELP = "help";
    public static final String CONNECT= "connect";
    public static final String VIEW_START = "viewStart";
    public static final String VIEW_END = "viewEnd";
    public static final String FILTER = "filter";
    public static final String EXPAND = "expand";
    public static final String OFFLINEMSG = "offlinemsg";
    public static final String EXPAND_GROUP= "expandGroup";
    public static final String COMMUNITIES= "communities";
    public static final String ADDITIONS= "additions";
    public static final String EXPAND_MENU= "expandMenu";
    public static final String COPY= "copy";
    public static final String ALERTS= "alerts";
    public static final String CALLING= "calling";
    public static final String CONTACT= "contact";
    public static final String SCREEN_CAPTURE= "screen_capture";
    /**
     * PLUGINS and UPDATE hold the same string, so either constant finds the one UPDATE separator
     * that createMenus adds.
     */
    public static final String PLUGINS= "update";
    public static final String REFRESH= "refresh";
    public static final String PLUGIN= "plugin";
    public static final String BROADCAST= "bcs";
    public static final String CHATROOMS= "chatrooms";
    public static final String UPDATE = "update";
    
    public static final String MEETINGS = "meetings";

    /**
     * Shared markers for some of the top-level groups. createMenus adds each of them once to the
     * current menu manager, while the other groups get new markers or separators built inline.
     */
    static final GroupMarker GM_START= new GroupMarker(START);
    static final GroupMarker GM_LOGIN= new GroupMarker(LOGIN);    
    static final GroupMarker GM_HISTORY = new GroupMarker(HISTORY);
    static final GroupMarker GM_EDIT= new GroupMarker(EDIT);
    static final GroupMarker GM_VIEW= new GroupMarker(VIEW);
    static final GroupMarker GM_PRIVATE= new GroupMarker(PRIVATE);
    static final GroupMarker GM_HELP= new GroupMarker(HELP);
    static final GroupMarker GM_PREFS= new GroupMarker(PREFS);
    static final GroupMarker GM_EXIT= new GroupMarker(EXIT);
    static final GroupMarker GM_BROADCAST = new GroupMarker(BROADCAST);
    static final GroupMarker GM_CHATROOMS = new GroupMarker(CHATROOMS);
    
    /**
     * The action fields below are filled by makeActions. They stay null until createMenus has run,
     * which outside standalone mode happens in createGearMenu.
     */
    private AddContactAction addContactAction;
    private AddSubGroupAction addSubGroupAction;
    private AddCommunityAction addCommunityAction;
    private TopMatterActionDelegate2 communityAction;
    private LoginAction loginAction;
    private LogoutAction logOutAction;
    private LogoutAction singleCommLogoutAction;
    private CancelLoginAction cancelLoginAction;
    private ShowChatHistoryActionDelegate  showHistory;
    private TopMatterActionDelegate2 historyAction;
    private InviteToChatAction inviteToChatAction;
    private EditPartnerAction editPartnerAction;
    private EditGroupAction editGroupAction;
    private RemoveAction removeAction;
    /**
     * Static so that the static enableEditActions can reach them. They hold the retarget actions
     * from the most recent makeActions call, and enableEditActions skips any that are still null.
     */
    private static CutRetargetAction cutAction;
    private static CopyRetargetAction copyAction;
    private static PasteRetargetAction pasteAction;
    private AlwaysOnTopAction alwaysOnTopAction;
    private GlobalShowOnlineOnlyAction  showOnlineOnlyAction;
    private ShortNamesAction shortNamesAction;
    private SortContactsAction sortContactsAction;
    private SortGroupsAction sortGroupsAction;
    private ShowCompositeAction showCompositeAction;
    private GlobalFilterByCommunityAction filterByCommunityAction;

    private OfflineMsgAction offlineMsgAction;
    private OfflineMsgAction singleCommOfflineMsgAction;

    private CollapseAllActionDelegate collapseAllActionDelegate;
    private ExpandAllActionDelegate expandAllActionDelegate;

    private AlertsAction alertsAction;
    private TopMatterActionDelegate buddyScrubAction;
    /**
     * Static for setResetNicknamesActionEnabled. That method and setRefreshPersonActionEnabled can
     * only be called after makeActions has assigned these fields, because neither checks for null.
     */
    private static TopMatterActionDelegate resetNicknamesAction;
    private ImportListAction importListAction;
    private ExportListAction exportListAction;
    private TopMatterActionDelegate2 screenCaptureAction;
    private static RefreshPersonActionWrapper refreshPersonAction;
    private HelpAction helpAction;
    private PrivacyListActionDelegate privateList;
    private PrivateListAction privateListAction;
    private static OpenPreferencesAction preferencesAction;
    private ExitAppAction exit;
    private TopMatterActionDelegate2 exitAction;
    private GearMenuComposite gear;
    /**
     * Lazily created by getInstance and never reset, so every caller shares one menu object across
     * gear rebuilds.
     */
    private static ImHubGearMenu gearMenu = null;
    /**
     * Ensures the login group's actions are registered as menu listeners once per menu manager.
     * createGearMenu resets it whenever it builds a new manager, so the new manager gets its own
     * listeners.
     */
    private boolean addedLoginItemListeners = false;
    /**
     * Static because AddCallingMenuJob checks its visibility and refreshes it. createGearMenu
     * replaces it every time the gear is rebuilt.
     */
    private static TopMatterGearMenuManager menuManager;
    private MenuManager viewMenuMgr;
    private MenuManager toolsMgr;
    private MenuManager helpMenuMgr;
    /**
     * Static target of the calling jobs, which also synchronize on it. fillCallingOptionsMenu
     * replaces it, so a job locks whichever manager is current when it runs.
     */
    private static MenuManager callingMenuMgr;
    /**
     * Created lazily in loadActionSets by the first bcs or chatrooms menu element, and only when
     * advanced features are enabled. Otherwise it stays null.
     */
    private MenuManager bcsMenuMgr;
    private MenuManager chatRoomsMenuMgr;
    private Menu menu;
    /**
     * Read once when the class loads. Every later branch on standalone mode uses this cached
     * value.
     */
    private static boolean isStandAlone = PlatformUtil.isStandalone();
    /**
     * Wrappers created here and in fillMenuManager are collected in these two lists so that
     * dispose can dispose each of them and then clear the lists.
     */
    private List<TopMatterActionDelegate> actionDelegateList = new ArrayList<TopMatterActionDelegate>();
    private List<TopMatterActionDelegate2> actionDelegate2List = new ArrayList<TopMatterActionDelegate2>();
    /**
     * The gear image's height defines the vertical band in which a mouse press opens the menu.
     */
    Image img = ImageCache.getImage("com.ibm.collaboration.realtime.imhub", ImageCache.getPathOfImage(ImageCache.GEAR_BUTTON_IMG));
    Image dropImg = ImageCache.getImage("com.ibm.collaboration.realtime.imhub", "images/ST_dropdown_top.png");

    /**
     * Kept in a field so that dispose can remove the exact listener that fillHelpMenu added to the
     * help submenu.
     */
    private IMenuListener menulistener;
    /**
     * The part service that the cut, copy and paste retarget actions were added to as part
     * listeners. dispose removes them from it and sets this back to null.
     */
    private IPartService editPartService;
    ImHubGearMenu()
    {
    }

    /**
     * Returns the same instance on every call after the first. The constructor is package-private,
     * so outside the package this is the only way to get one.
     */
    public static ImHubGearMenu getInstance() 
    {
        if(gearMenu == null)
        {
            gearMenu = new ImHubGearMenu();
        }
        return gearMenu;
    }
    
    public Composite createGearMenu(Composite parent)
    {
        // The gear is built only when there is none yet or the old one was disposed. A rebuild
        // also replaces the menu manager, so listener registration must start over.
        if (gear == null || gear.isDisposed())
        {
            addedLoginItemListeners = false;
            gear = new GearMenuComposite(parent,SWT.NONE);
            
            menuManager = new TopMatterGearMenuManager("TopMatterGeaMenuManager", "TopMatterGeaMenuManager");
            menuManager.addMenuListener(this);

            // getMenu returns the menu only once it exists. When there is none, or it was
            // disposed, createContextMenu builds it with the gear as its parent.
            menu = menuManager.getMenu();
            if( menu == null || menu.isDisposed() )
            {
                menu = menuManager.createContextMenu(gear);
            }

            // In standalone mode the groups and actions are not built here, so the menu starts
            // empty until createMenus is called elsewhere.
            if( !isStandAlone )
            {
                createMenus();
            }
            
            gear.getLabel().addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent e) {
                    // Only presses inside a band around the vertically centred image count.
                    // Example: a label 30 high and an image 16 high give y_start = (30-16)/2-2 = 5
                    // and y_end = 5+16+4 = 25, so a press at y = 5 to 25 exclusive opens the menu.
                    int y_start = (gear.getLabel().getBounds().height - img.getBounds().height)/2 -2;
                    int y_end = y_start+img.getBounds().height+4;
                    if(e.button==1 && !menu.isVisible() && e.y > y_start && e.y <y_end){
                        // The menu is placed relative to the gear's top-left corner in display
                        // coordinates. Example: a gear at display (200, 50) with a label 30 high
                        // puts the menu at (167, 72).
                        Point parentePoint=gear.getParent().toDisplay(gear.getLocation());

                        menu.setLocation(parentePoint.x-33, parentePoint.y+(gear.getLabel().getBounds().height)-8);
                        // The login group is rebuilt just before showing, so the logout variant
                        // matches the current number of communities.
                        fillInLoginGroup();
                        menu.setVisible(true);				
                    }
                }
                public void mouseUp(MouseEvent e) {
                }
            });  
            
            gear.getDropLabel().addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent e) {
                    // The drop label uses the main label's height for its band. Both labels are
                    // attached to the top and bottom of the composite, so their heights are the
                    // same and the band is too.
                    int y_start = (gear.getLabel().getBounds().height - img.getBounds().height)/2 -2;
                    int y_end = y_start+img.getBounds().height+4;
                    if(e.button==1 && !menu.isVisible() && e.y > y_start && e.y <y_end){
                        Point parentePoint=gear.getParent().toDisplay(gear.getLocation());

                        menu.setLocation(parentePoint.x-33, parentePoint.y+(gear.getLabel().getBounds().height)-8);
                        fillInLoginGroup();
                        menu.setVisible(true);  
                    }
                }
                public void mouseUp(MouseEvent e) {
                }
            });
        }
        return gear;
    }
    
    /**
     * Order matters here. makeActions must run first because the fill methods append its actions,
     * and each group marker or separator must exist before appendToGroup names it, since JFace
     * throws IllegalArgumentException for an unknown group.
     */
    public void createMenus() {
        makeActions();
        
        menuManager.add(GM_START);        
        menuManager.add(new Separator(CONNECT));
        menuManager.add(GM_LOGIN);
        menuManager.add(new Separator(HISTORY));
        menuManager.add(new GroupMarker(SCREEN_CAPTURE));
        menuManager.add(new Separator(ALERTS));
        menuManager.add(GM_PRIVATE);
        // The tools submenu goes into its own group. Its ADDITIONS marker gives loadActionSets a
        // place to add tool contributions.
        menuManager.add(new GroupMarker("tools"));
        toolsMgr = new MenuManager(Messages.toolsMenuItem);
        toolsMgr.add(new GroupMarker(ADDITIONS));
        menuManager.appendToGroup("tools", toolsMgr);
        menuManager.add(new Separator(CONTACT));
        menuManager.add(GM_EDIT);
        menuManager.add(new GroupMarker(MEETINGS));
        menuManager.add(new GroupMarker(CALLING));
        menuManager.add(GM_BROADCAST);
        menuManager.add(GM_CHATROOMS);
        menuManager.add(new Separator(VIEW));
        menuManager.add(new Separator(UPDATE));
        menuManager.add(new Separator(HELP));
        menuManager.add(new Separator(PREFS));
        menuManager.add(GM_PREFS);
        menuManager.add(new GroupMarker(ADDITIONS));

        // The exit group exists only in standalone mode, which matches the appendToGroup of
        // exitAction that follows.
        if( isStandAlone )
        {        
            menuManager.add(new Separator(EXIT));
            menuManager.add(GM_EXIT);
        }

        // Called here after the LOGIN marker exists. The mouse handlers call it again before every
        // showing.
        fillInLoginGroup();

        menuManager.appendToGroup(HISTORY, inviteToChatAction);
        // Registered on the top-level manager so the invite action is told each time the gear menu
        // opens, not only when it is run.
        menuManager.addMenuListener(inviteToChatAction);
        menuManager.appendToGroup(HISTORY, historyAction);

        fillManageContactsMenu();
        fillViewMenu();
        menuManager.appendToGroup(VIEW, viewMenuMgr);
        menuManager.appendToGroup(PRIVATE, privateListAction);
        menuManager.addMenuListener(privateListAction);  

        menuManager.appendToGroup(ALERTS, alertsAction);
        menuManager.addMenuListener(alertsAction);

        fillCallingOptionsMenu();

        menuManager.appendToGroup(SCREEN_CAPTURE, screenCaptureAction);
        fillHelpMenu();

        // Runs after fillManageContactsMenu, fillViewMenu, fillCallingOptionsMenu and
        // fillHelpMenu, because it appends into toolsMgr, callingMenuMgr, helpMenuMgr and the
        // top-level groups those calls create.
        loadActionSets();

        // This only decides the first layout. menuAboutToShow removes and re-adds the calling
        // submenu on every opening, based on isShowCallingMenu.
        if( !PlatformUtil.hideTelephonyUI() )
            menuManager.appendToGroup(CALLING, callingMenuMgr);
        else
            logger.fine("PlatformUtil.hideTelephonyUI() = true");      

        // helpMenuMgr is created only in standalone mode, by fillHelpMenu, so the help submenu is
        // appended only then. The help action is appended in both modes.
        if( isStandAlone )
            menuManager.appendToGroup(HELP, helpMenuMgr);
        
        menuManager.appendToGroup(HELP, helpAction); 

        menuManager.appendToGroup(PREFS, preferencesAction);
        if( isStandAlone )
            menuManager.appendToGroup(EXIT, exitAction);
    }  

    /**
     * Builds the manage-contacts submenu with three groups. The edit, group and remove actions
     * listen on the top-level manager, so they update whenever the gear menu opens. The refresh
     * action listens on this submenu, so it updates only when the submenu itself opens.
     */
    private void fillManageContactsMenu() {
        MenuManager menu = new MenuManager(Messages.manageContactsMenuItem);
        menu.add(new GroupMarker("group1"));
        menu.appendToGroup("group1", editPartnerAction);
        menuManager.addMenuListener(editPartnerAction);
        menu.appendToGroup("group1", editGroupAction);
        menuManager.addMenuListener(editGroupAction);
        menu.appendToGroup("group1", removeAction);
        menuManager.addMenuListener(removeAction);

        menu.add(new Separator("separotor1"));
        menu.add(new GroupMarker("group2"));

        // The initial enabled state follows the login state. The static setters, login and logout
        // change it later.
        resetNicknamesAction.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
        menu.appendToGroup("group2", resetNicknamesAction);
        menu.appendToGroup("group2", refreshPersonAction);
        menu.addMenuListener(refreshPersonAction);
        
        MenuManager editMenu = new MenuManager(Messages.editMenuItem);
        editMenu.add(new GroupMarker(COPY));
              
        // prependToGroup inserts right after the COPY marker, so the three calls run in reverse.
        // Paste first gives [COPY, paste], then copy gives [COPY, copy, paste], then cut gives
        // [COPY, cut, copy, paste].
        editMenu.prependToGroup(COPY, pasteAction);
        editMenu.prependToGroup(COPY, copyAction);
        editMenu.prependToGroup(COPY, cutAction);
        
        menu.appendToGroup("group2", editMenu);

        menu.add(new Separator("separotor2"));
        menu.add(new GroupMarker("group3"));
        menu.appendToGroup("group3", buddyScrubAction);
        menu.appendToGroup("group3", importListAction);
        // exportListAction is created only when the allowExportContactList preference is true, so
        // the export item is otherwise absent.
        if ( exportListAction != null )
            menu.appendToGroup("group3", exportListAction);
        menuManager.appendToGroup(EDIT, menu);
    }

    /**
     * Builds the view submenu. Outside standalone mode it holds the online-only and sort actions,
     * the community filter, the composite toggle and the offline-message item under separate
     * separators, plus an expand and collapse submenu. Standalone mode keeps the composite toggle
     * and the offline-message item under VIEW_START.
     */
    private void fillViewMenu() {
        viewMenuMgr = new MenuManager(Messages.viewMenuItem, VIEW);
        viewMenuMgr.add(new GroupMarker(VIEW_START));

        if( !isStandAlone )
        {
            viewMenuMgr.appendToGroup(VIEW_START, showOnlineOnlyAction);
            viewMenuMgr.appendToGroup(VIEW_START, sortGroupsAction);
            viewMenuMgr.appendToGroup(VIEW_START, sortContactsAction);
            viewMenuMgr.appendToGroup(VIEW_START, shortNamesAction);
        }
        // alwaysOnTopAction is null on macOS because makeActions skips it there.
        if (alwaysOnTopAction != null)
        {
            viewMenuMgr.appendToGroup(VIEW_START, alwaysOnTopAction);
        }
        if( isStandAlone )
        {
            viewMenuMgr.add(new Separator(VIEW_START));
            viewMenuMgr.appendToGroup(VIEW_START, showCompositeAction);
            
            fillInOfflineMsgMenu(viewMenuMgr, VIEW_START);
        }
        else
        {
            viewMenuMgr.appendToGroup(VIEW_START, filterByCommunityAction);
            viewMenuMgr.addMenuListener(filterByCommunityAction);
            viewMenuMgr.add(new Separator(FILTER));
            viewMenuMgr.appendToGroup(FILTER, showCompositeAction);
            viewMenuMgr.add(new Separator(OFFLINEMSG));
            fillInOfflineMsgMenu(viewMenuMgr, OFFLINEMSG);
        }
        // The expand and collapse delegates exist only outside standalone mode, since makeActions
        // creates them only then, so this submenu is guarded by the same condition.
        if( !isStandAlone )
        {
            viewMenuMgr.add(new Separator(EXPAND));                        
            // submenu
            MenuManager expandSubMenuMgr = new MenuManager(ImHub.getDefault().getResourceString("expandCollapseLabel"), EXPAND_MENU);          
            expandSubMenuMgr.add(new GroupMarker(EXPAND_GROUP));           
            expandSubMenuMgr.appendToGroup(EXPAND_GROUP, expandAllActionDelegate);
            expandSubMenuMgr.appendToGroup(EXPAND_GROUP, collapseAllActionDelegate);          
            viewMenuMgr.appendToGroup(EXPAND, expandSubMenuMgr);
        }
    }

    /**
     * Lets other code add a submenu to the view menu. It requires createMenus to have built
     * viewMenuMgr and a group with this id to exist in it, or appendToGroup fails.
     */
    public void fillViewMenu(String groupId, IMenuManager mgr)
    {
        viewMenuMgr.appendToGroup(groupId, mgr);
    }

    /**
     * Replaces the static calling submenu. AddCallingMenuJob appends to the additionsStart marker,
     * while the history and sut separators are groups that action-set contributions can name.
     */
    private void fillCallingOptionsMenu() {
        callingMenuMgr = new MenuManager(Messages.callingOptionsMenuItem); 
        callingMenuMgr.add(new GroupMarker("additionsStart")); 

        // Add separators
        callingMenuMgr.add(new Separator("history")); 
        callingMenuMgr.add(new Separator("sut"));
    } 

    /**
     * Makes sure a group called parentMenu exists in menu, by adding a marker at the end if it is
     * missing. It then finds or creates the submenu menuid in that group and copies the
     * groupMarker and separator children of the extension element into the submenu, skipping names
     * already there. Example: an id of x with the path popup_main/grp adds marker grp, then
     * submenu x.
     */
    private void processActionMenu(String menuid, String text, String parentMenu, IConfigurationElement config, IMenuManager menu)
    {    			
        if(menu.find(parentMenu)==null)
            menu.add(new GroupMarker(parentMenu));          				
        IMenuManager itemMgr=menu.findMenuUsingPath(menuid);

        if(itemMgr==null){
            itemMgr = new MenuManager(text, menuid);    				
            menu.appendToGroup(parentMenu, itemMgr);   								
        }

        IConfigurationElement subElements[]=config.getChildren(); 
        for(int x =0; x< subElements.length; x++) 
        {
            if("groupMarker".equals(subElements[x].getName())){
                String name=subElements[x].getAttribute("name");
                if(itemMgr.find(name)==null){
                    itemMgr.add(new GroupMarker(name));
                }
            }else if("separator".equals(subElements[x].getName())){
                String name=subElements[x].getAttribute("name");
                if(itemMgr.find(name)==null){
                    itemMgr.add(new Separator(name));
                }
            }
        }
    }

    /**
     * Wraps an extension class instance according to its type, checking Action first, then a
     * delegate that is both a window delegate and an IActionDelegate2, then a plain window
     * delegate. Any other object is ignored. Only the last two branches add selection forwarding
     * and record the wrapper for dispose.
     */
    private void fillMenuManager(IMenuManager mgr, String group, Object obj, String text, ImageDescriptor img)
    {
        if( obj instanceof Action )
        {
            TopMatterActionDelegate3 actionDelegate = new TopMatterActionDelegate3(text, (Action)obj);
            addActionToMenuManager(mgr, actionDelegate, group);
        }
        else if( obj instanceof IWorkbenchWindowActionDelegate && obj instanceof IActionDelegate2 )
        {	
            TopMatterActionDelegate2 actionDelegate = new TopMatterActionDelegate2(text, obj, isStandAlone);
            if (img != null)
                actionDelegate.setImageDescriptor(img);
            addActionToMenuManager(mgr, actionDelegate, group);
            handSelection(mgr, (IActionDelegate) obj, actionDelegate);
            actionDelegate2List.add(actionDelegate);
        }
        else if( obj instanceof IWorkbenchWindowActionDelegate )
        {	
            TopMatterActionDelegate actionDelegate = new TopMatterActionDelegate(text, (IWorkbenchWindowActionDelegate) obj, isStandAlone);
            if (img != null)
                actionDelegate.setImageDescriptor(img);
            addActionToMenuManager(mgr, actionDelegate, group);
            handSelection(mgr, (IActionDelegate) obj, actionDelegate);
            actionDelegateList.add(actionDelegate);
            if (mgr != null)
            {
                // In this branch the delegate object itself also gets menu-opening callbacks when
                // it implements IMenuListener.
                if (obj instanceof IMenuListener) mgr.addMenuListener((IMenuListener) obj);
            }
        }
    }

    /**
     * An action set's delegate gets the contact list's selection each time its menu opens, as the
     * workbench hands a window's selection to the delegates of its action sets.
     */
    private void handSelection(IMenuManager mgr, final IActionDelegate delegate, final IAction proxy)
    {
        // A null manager means no target submenu was found, so no selection listener is added.
        if (mgr != null)
            mgr.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                    delegate.selectionChanged(proxy, BuddyListUtil.getSelection());
                }
            });
    }

    /**
     * The same as the five-argument form, with no icon.
     */
    private void fillMenuManager(IMenuManager mgr, String group, Object obj, String text)
    {
        fillMenuManager(mgr, group, obj, text, null);

    }

    /**
     * Does nothing for a null submenu, which happens when findMenuUsingPath found no menu for a
     * three-segment path. Otherwise it makes sure the group exists and appends only when find
     * returns an item for it.
     */
    private void addActionToMenuManager(IMenuManager subMenu, IAction action, String group){
        if(subMenu!=null){						
            processActionMenu(group, subMenu);
            if(subMenu.find(group)!=null)
                subMenu.appendToGroup(group, action); 
        }
    }

    /**
     * Requires createGearMenu to have run, since gear is null before that.
     */
    public CLabel getLabel()
    {
        return gear.getLabel();
    }

    /**
     * Resolves the optional icon attribute against the contributing bundle, taken from the
     * element's namespace identifier. Returns null when the element has no icon, and callers then
     * leave the wrapper's image unset.
     */
    private ImageDescriptor getImageDescriptor(IConfigurationElement subElement) {
        //Get the icon attribute 
        String iconImg = subElement.getAttribute("icon"); //$NON-NLS-1$
        ImageDescriptor img = null;

        if (iconImg != null)
            img = ImageCache.getImageDescriptor(subElement.getNamespaceIdentifier(), iconImg);

        return img;
    }

    /**
     * Walks every registered action set in two passes. The first pass creates submenus and their
     * groups from menu elements, and the second places action elements into them. The order
     * matters because three-segment action paths look up a submenu the first pass must already
     * have created.
     */
    private void loadActionSets(){  
        IActionSetDescriptor sets[]= WorkbenchPlugin.getDefault().getActionSetRegistry().getActionSets();

        for (int i=0; i<sets.length; i++)
        {    				
            IActionSetDescriptor desc= sets[i];
            IConfigurationElement config= desc.getConfigurationElement();

            // Skip the live update action set when live update is completely disabled
            if( desc.getId().equalsIgnoreCase("com.ibm.collaboration.realtime.liveupdate.actions") && PlatformUtil.isLiveUpdateCompleteDisabled() )
                continue;

            // Set by every menu element in the first pass, so by the second pass it holds the id
            // of the set's last menu element, or stays empty if the set has none. The
            // three-segment action branches look up their submenu by this id.
            String menuId="";
            String visible=config.getAttribute("visible");
            // Sets whose visible attribute is false, in any letter case, are skipped entirely,
            // including their actions.
            if(visible!=null && visible.toLowerCase().equals("false"))
                continue;

            IConfigurationElement subElements[]=config.getChildren();  

            //Firs step just focused on menu elements	
            for(int x =0; x< subElements.length; x++) 
            {
                IConfigurationElement subElement=subElements[x];
                if("menu".equals(subElement.getName())){
                    String menuPath=subElement.getAttribute("path");
                    menuId= subElement.getAttribute("id");
                    String text=subElement.getAttribute("label");
                    if(menuPath!=null && menuId!=null){
                        // Splits the path into segments. Example: tools/myGroup gives paths[1] =
                        // myGroup, the group inside the target manager that the submenu is placed
                        // in.
                        String paths[]=menuPath.split("/");

                        //tools submenu, unless the id starts with 'com.ibm.rcp'
                        if( (menuPath.startsWith("popup_tools") || menuPath.startsWith("tools")) && !menuId.startsWith("com.ibm.rcp") )
                        {
                            if(paths.length>=2){
                                processActionMenu(menuId, text, paths[1], subElement, toolsMgr);
                            }
                        }
                        else if(menuPath.startsWith("popup_main")){				    			
                            if(paths.length>=2){
                                processActionMenu(menuId, text, paths[1], subElement, menuManager);
                            }
                        }
                        else if(menuPath.startsWith("popup_calling"))
                        {
                            if(paths.length>=2){
                                processActionMenu(menuId, text, paths[1], subElement, callingMenuMgr);
                            }
                        }
                        else if(menuPath.startsWith("bcs") && PlatformUtil.isAdvancedEnabled())
                        {				    			
                            // Only the first bcs menu element creates bcsMenuMgr, named and
                            // labeled after that element. The processActionMenu call then finds it
                            // by the same id and copies the element's groups into it, while a
                            // later element with another id gets its own submenu in BROADCAST.
                            if( bcsMenuMgr == null )
                            {
                                bcsMenuMgr = new MenuManager(text, menuId);    				
                                menuManager.appendToGroup(BROADCAST, bcsMenuMgr);   								
                            }

                            processActionMenu(menuId, text, BROADCAST, subElement, menuManager);
                        }
                        else if(menuPath.startsWith("chatrooms") && PlatformUtil.isAdvancedEnabled())
                        {                       
                            // Works like the bcs branch. The first chatrooms element creates the
                            // one chatRoomsMenuMgr in the CHATROOMS group.
                            if( chatRoomsMenuMgr == null )
                            {
                                chatRoomsMenuMgr = new MenuManager(text, menuId);                   
                                menuManager.appendToGroup(CHATROOMS, chatRoomsMenuMgr);                                 
                            }

                            processActionMenu(menuId, text, CHATROOMS, subElement, menuManager);
                        }
                    }
                }
            }

            //Second step just focused on action elements
            for(int x =0; x< subElements.length; x++) 
            {
                IConfigurationElement subElement=subElements[x];
                if("action".equals(subElement.getName())){
                    String menuPath=subElement.getAttribute("menubarPath");

                    if(menuPath!=null){

                        // Help actions are accepted only with exactly two segments, and the second
                        // segment names the group in the help submenu.
                        if(menuPath.startsWith("popup_help")){
                            String paths[]=menuPath.split("/");
                            if(paths.length==2){
                                try {
                                    // createExecutableExtension instantiates the class attribute.
                                    // If that throws CoreException, the trace is printed and only
                                    // this action is skipped.
                                    Object obj= subElement.createExecutableExtension("class");
                                    processActionMenu(paths[1], helpMenuMgr);
                                    fillMenuManager(helpMenuMgr, paths[1], obj, subElement.getAttribute("label"));
                                } catch (CoreException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //tools submenu, unless the id starts with 'com.ibm.rcp'
                        else if( (menuPath.startsWith("popup_tools") || menuPath.startsWith("tools")) && !subElement.getAttribute("id").startsWith("com.ibm.rcp") )
                        {
                            String paths[]=menuPath.split("/");			    		
                            // With two segments the action goes into a group of the tools submenu
                            // itself. With three segments, such as tools/sub/grp, it goes into
                            // group grp of the submenu found by menuId.
                            if(paths.length==2){
                                try {
                                    ImageDescriptor img = getImageDescriptor(subElement);
                                    Object obj= subElement.createExecutableExtension("class");
                                    processActionMenu(paths[1], toolsMgr);
                                    fillMenuManager(toolsMgr, paths[1], obj, subElement.getAttribute("label"), img);
                                } catch (CoreException e) {
                                    e.printStackTrace();
                                }
                            }else if(paths.length==3){
                                IMenuManager subMenu=toolsMgr.findMenuUsingPath(menuId);			    			
                                try {
                                    ImageDescriptor img = getImageDescriptor(subElement);
                                    Object obj= subElement.createExecutableExtension("class"); 
                                    fillMenuManager(subMenu, paths[2], obj, subElement.getAttribute("label"), img);
                                    if(subMenu!=null){
                                        toolsMgr.add(subMenu);
                                    }
                                } catch (CoreException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if(menuPath.startsWith("popup_main")){
                            String paths[]=menuPath.split("/");			    		
                            if(paths.length==3){
                                IMenuManager subMenu=menuManager.findMenuUsingPath(menuId);			    			
                                try {
                                    ImageDescriptor img = getImageDescriptor(subElement);
                                    Object obj= subElement.createExecutableExtension("class"); 
                                    fillMenuManager(subMenu, paths[2], obj, subElement.getAttribute("label"), img);
                                    if(subMenu!=null){
                                        menuManager.add(subMenu);
                                    }
                                } catch (CoreException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if(menuPath.startsWith("popup_calling"))
                        {
                            // Calling actions are loaded only outside limited-use mode, and only
                            // when SUT is enabled or the platform is not Linux. addCallingMenu
                            // applies the same test.
                            if(!PlatformUtil.isLimitedUse() && (PlatformUtil.isSutEnabled() || !OSUtils.isLinux()))
                            {
                                String paths[]=menuPath.split("/");			    		
                                if(paths.length==2)
                                {
                                    try {
                                        ImageDescriptor img = getImageDescriptor(subElement);
                                        Object obj= subElement.createExecutableExtension("class");
                                        processActionMenu(paths[1], callingMenuMgr);
                                        fillMenuManager(callingMenuMgr, paths[1], obj, subElement.getAttribute("label"), img);
                                    } catch (CoreException e) {
                                        e.printStackTrace();
                                    }
                                } 
                                else if(paths.length==3)
                                {
                                    IMenuManager subMenu=callingMenuMgr.findMenuUsingPath(menuId);			    			
                                    try {
                                        ImageDescriptor img = getImageDescriptor(subElement);
                                        Object obj= subElement.createExecutableExtension("class"); 
                                        fillMenuManager(subMenu, paths[2], obj, subElement.getAttribute("label"), img);
                                        if(subMenu!=null){
                                            callingMenuMgr.add(subMenu);
                                        }
                                    } catch (CoreException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        else if(menuPath.startsWith("bcs") && PlatformUtil.isAdvancedEnabled())
                        {				    			
                            String paths[]=menuPath.split("/");
                            if(paths.length==2)
                            {
                                try {
                                    ImageDescriptor img = getImageDescriptor(subElement);
                                    Object obj= subElement.createExecutableExtension("class");
                                    processActionMenu(paths[1], bcsMenuMgr);
                                    fillMenuManager(bcsMenuMgr, paths[1], obj, subElement.getAttribute("label"), img);
                                } catch (CoreException e) {
                                    e.printStackTrace();
                                }
                            } 
                        }
                        else if(menuPath.startsWith("chatrooms") && PlatformUtil.isAdvancedEnabled())
                        {                                   
                            String paths[]=menuPath.split("/");
                            if(paths.length==2)
                            {
                                try {
                                    ImageDescriptor img = getImageDescriptor(subElement);
                                    Object obj= subElement.createExecutableExtension("class");
                                    processActionMenu(paths[1], chatRoomsMenuMgr);
                                    fillMenuManager(chatRoomsMenuMgr, paths[1], obj, subElement.getAttribute("label"), img);
                                } catch (CoreException e) {
                                    e.printStackTrace();
                                }
                            } 
                        }
                    }
                }
            }
        }    		
    } 

    /**
     * Adds a marker named menu at the end unless an item with that id already exists and is a
     * marker or separator. Example: the calling menu's existing history separator is left alone,
     * while an unknown name such as extras gets a new marker.
     */
    private void processActionMenu(String menu, IMenuManager menuMgr) {
        IContributionItem item = menuMgr.find(menu);
        if ((item == null)  || ((!(item instanceof GroupMarker)) && (!(item instanceof Separator)))) {
            menuMgr.add(new GroupMarker(menu));
        }
    }

    /**
     * Puts a caller's submenu into the MEETINGS group. It must be called after createMenus has
     * added that marker.
     */
    public void fillSametimeMeetingsMenu(IMenuManager mgr)
    {               
        menuManager.appendToGroup(MEETINGS, mgr);
    }

    /**
     * Removes any earlier offline-message item first, then chooses the variant by community count.
     * Three communities give the multi-community action, and one gives the single-community
     * action. Both actions listen for menu openings regardless of which one is shown.
     */
    private void fillInOfflineMsgMenu(IMenuManager mgr, String group)
    {
        mgr.remove(offlineMsgAction.getId());

        if (CommunityUtil.getAllCommunities().size() > 1)
        {
            mgr.appendToGroup(group, offlineMsgAction);
        }
        else
        {
            mgr.appendToGroup(group, singleCommOfflineMsgAction);
        }
        mgr.addMenuListener(offlineMsgAction);
        mgr.addMenuListener(singleCommOfflineMsgAction);
    }
    
    /**
     * Standalone only. It builds the gear's help submenu and copies the support submenu from the
     * workbench menu bar's help menu into its ADDITIONS group. The cast requires the active
     * workbench window to be a non-null WorkbenchWindow.
     */
    private void fillHelpMenu(){
        if( isStandAlone )
        {	
            helpMenuMgr = new MenuManager(Messages.helpMenuItem, "testhelp");
            // Each time the help menu is shown, add the support menu if it is missing.
            menulistener = (IMenuManager mgr) -> { addMissingSupportMenu(); };
            helpMenuMgr.addMenuListener(menulistener);
            
            helpMenuMgr.add(new GroupMarker("helpStart"));
            helpMenuMgr.add(new Separator("helpContent"));
            helpMenuMgr.add(new GroupMarker(ADDITIONS));
            helpMenuMgr.add(new GroupMarker("helpEnd"));

            IWorkbenchWindow iww = ImHub.getDefault().getWorkbench().getActiveWorkbenchWindow();
            WorkbenchWindow myIww = (WorkbenchWindow) iww;
            IMenuManager myMenuBarManager = myIww.getMenuBarManager(); 
            if(myMenuBarManager != null)
            {
                IMenuManager helpSubMenu = myMenuBarManager.findMenuUsingPath("help");
                if(helpSubMenu != null)
                {
                    IMenuManager supportSubMenu = helpSubMenu.findMenuUsingPath("support");
                    if(supportSubMenu != null)
                    {
                        helpMenuMgr.appendToGroup(ADDITIONS, supportSubMenu);
                    }
                }
            }
        }
    }

    // Sync the Native WindowBarManager's Help ADDITIONS group with our own
    public void addSupportMenuIfMissing(IMenuManager supportMenu)
    {
        // Does nothing outside standalone mode, where helpMenuMgr is never built. It also appends
        // nothing when a support submenu is already present, so the call made on every help-menu
        // opening does not add duplicates.
        if( helpMenuMgr != null ) //check if helpMenuMgr was initialized
        {
            IMenuManager supportSubMenu = helpMenuMgr.findMenuUsingPath("support");
            if (supportSubMenu == null)
            {
                helpMenuMgr.appendToGroup(ADDITIONS, supportMenu);
            }
        }
    }
    
    // Looks up the support submenu in the workbench menu bar's help menu and adds it if missing.
    public void addMissingSupportMenu()
    {
        // Needs an active workbench window that is a WorkbenchWindow. A menu bar without a help or
        // support menu makes this return without changes.
        IWorkbenchWindow iww = ImHub.getDefault().getWorkbench().getActiveWorkbenchWindow();
        WorkbenchWindow myIww = (WorkbenchWindow) iww;
        IMenuManager myMenuBarManager = myIww.getMenuBarManager(); 
        if(myMenuBarManager != null)
        {
            IMenuManager helpSubMenu = myMenuBarManager.findMenuUsingPath("help");
            if(helpSubMenu != null)
            {
                IMenuManager supportSubMenu = helpSubMenu.findMenuUsingPath("support");
                if (supportSubMenu != null)
                    addSupportMenuIfMissing(supportSubMenu);
            }
        }
    }

    /**
     * In standalone mode each action copies its handler's enabled state, but only while the
     * contact list view part is active and a handler is set; otherwise its state is left as it
     * was. Outside standalone mode each action is simply enabled. Actions not yet created are
     * skipped.
     */
    public static void enableEditActions()
    {
        if (cutAction != null)
        {
            if (isStandAlone)
            {
                if (cutAction.getActivePart() instanceof ImHubViewPart && cutAction.getActionHandler()!=null)
                {
                    cutAction.setEnabled(cutAction.getActionHandler().isEnabled());
                }
            }
            else
                cutAction.setEnabled(true);

        }
        if (copyAction != null)
        {
            if (isStandAlone)
            {
                if (copyAction.getActivePart() instanceof ImHubViewPart && copyAction.getActionHandler()!=null)
                {
                    copyAction.setEnabled(copyAction.getActionHandler().isEnabled());
                }
            }
            else
                copyAction.setEnabled(true);
        }
        if (pasteAction != null)
        {
            if (isStandAlone)
            {
                if (pasteAction.getActivePart() instanceof ImHubViewPart && pasteAction.getActionHandler()!=null)
                {
                    pasteAction.setEnabled(pasteAction.getActionHandler().isEnabled());
                }
            }
            else
                pasteAction.setEnabled(true);
        }
    }

    /**
     * Rebuilds the login group on each call. The three removals by id clear the previous entries,
     * and because prependToGroup inserts right after the LOGIN marker, the calls run in reverse to
     * give login, cancel, then the logout variant. More than one community chooses logOutAction,
     * otherwise singleCommLogoutAction is used.
     */
    private void fillInLoginGroup()
    {

        menuManager.remove( logOutAction.getId() );
        menuManager.remove( loginAction.getId() );
        menuManager.remove( cancelLoginAction.getId() );

        if (CommunityUtil.getAllCommunities().size() > 1 )
        {
            menuManager.prependToGroup( LOGIN, logOutAction );
        }
        else
        {
            menuManager.prependToGroup( LOGIN, singleCommLogoutAction );
        }

        menuManager.prependToGroup( LOGIN, cancelLoginAction );
        menuManager.prependToGroup( LOGIN, loginAction );

        // Without this flag, every showing would add another copy of each listener to the same
        // manager.
        if(!addedLoginItemListeners)
        {
            menuManager.addMenuListener(loginAction);
            menuManager.addMenuListener(logOutAction);
            menuManager.addMenuListener(singleCommLogoutAction);
            menuManager.addMenuListener(cancelLoginAction);

            addedLoginItemListeners = true;
        }
    }

    /**
     * Whatever the login state, both branches end with the action's enabled state equal to flag.
     */
    public static void setResetNicknamesActionEnabled(boolean flag)
    {
        if (flag ==false && !CommunityUtil.isAnyCommunityLoggedIn())
        {
            resetNicknamesAction.setEnabled(false);
        }
        else
            resetNicknamesAction.setEnabled(flag);
    }

    /**
     * As with the nickname setter, both branches set the enabled state to flag. It requires
     * makeActions to have assigned refreshPersonAction.
     */
    public static void setRefreshPersonActionEnabled(boolean flag)
    {
        if (flag ==false && !CommunityUtil.isAnyCommunityLoggedIn())
            refreshPersonAction.setEnabled(false);
        else
            refreshPersonAction.setEnabled(flag);
    }


    /**
     * Guarded because a login can be reported before makeActions has run.
     */
    public void login()
    {
        if(resetNicknamesAction != null)
        {
            resetNicknamesAction.setEnabled(true);
        }
    }

    public void logout()
    {
        // Acts only when no community at all is still logged in, so logging out of one of several
        // communities leaves the actions enabled.
        if(!CommunityUtil.isAnyCommunityLoggedIn())
        {
            resetNicknamesAction.setEnabled(false);
            if(!isStandAlone)
            {
                // Disable the Cut, copy and paste actions from the edit menu when
                // we have no communities available.
                if (cutAction != null)  		
                    cutAction.setEnabled( false );
                if (copyAction != null)
                    copyAction.setEnabled( false );
                if (pasteAction != null) 
                    pasteAction.setEnabled( false );
            }

        }
    }
    /**
     * Creates every action and delegate wrapper, registers wrappers for dispose, and wires the
     * cut, copy and paste retarget actions to a part service. createMenus calls it once per build,
     * so a rebuild replaces the static actions too.
     */
    private void makeActions() {  

        addContactAction = new AddContactAction();
        addContactAction.setText(Messages.contactMenuItem );
        addSubGroupAction = new AddSubGroupAction();
        addSubGroupAction.setText(Messages.groupMenuItem );
        addCommunityAction = new AddCommunityAction();
        // The community wrapper's delegate gets a null selection straight away, so its state is
        // set before the menu first opens.
        communityAction = new TopMatterActionDelegate2(ImHub.getDefault().getResourceString("newCommunity"), addCommunityAction, isStandAlone);
        addCommunityAction.selectionChanged(communityAction, null);
        actionDelegate2List.add(communityAction);

        showHistory = new ShowChatHistoryActionDelegate();
        historyAction = new TopMatterActionDelegate2(ImHub.getDefault().getResourceString("chatHistory"), showHistory, isStandAlone);
        actionDelegate2List.add(historyAction);
        inviteToChatAction = new InviteToChatAction();
        loginAction = new LoginAction();
        logOutAction = new LogoutAction();
        singleCommLogoutAction = new LogoutAction(1);
        cancelLoginAction = new CancelLoginAction();
        editPartnerAction = new EditPartnerAction();
        editGroupAction = new EditGroupAction();
        removeAction = new RemoveAction();
        // The retarget actions carry the standard edit command ids, so in standalone mode the key
        // bindings for cut, copy and paste reach them.
        cutAction = new CutRetargetAction("com.ibm.collaboration.realtime.imhub.cut",WorkbenchMessages.Workbench_cut); 
        cutAction.setToolTipText(WorkbenchMessages.Workbench_cutToolTip); 	
        cutAction.setActionDefinitionId("org.eclipse.ui.edit.cut");  
        if (isStandAlone)
        {
            ImHubActionBarAdvisor.getInstance().getWorkBenchWindow().getPartService().addPartListener(cutAction);
            ImHubActionBarAdvisor.getInstance().regist(cutAction);
        }
        	
        copyAction = new CopyRetargetAction("com.ibm.collaboration.realtime.imhub.copy", WorkbenchMessages.Workbench_copy); 
        copyAction.setToolTipText(WorkbenchMessages.Workbench_copyToolTip); 	
        copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
        if (isStandAlone)
        {
            ImHubActionBarAdvisor.getInstance().getWorkBenchWindow().getPartService().addPartListener(copyAction);
            ImHubActionBarAdvisor.getInstance().regist(copyAction);
        }
        	
        pasteAction = new PasteRetargetAction("com.ibm.collaboration.realtime.imhub.paste", WorkbenchMessages.Workbench_paste); 
        pasteAction.setToolTipText(WorkbenchMessages.Workbench_pasteToolTip); 	
        pasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
        if (isStandAlone)
        {
            ImHubActionBarAdvisor.getInstance().getWorkBenchWindow().getPartService().addPartListener(pasteAction);
            ImHubActionBarAdvisor.getInstance().regist(pasteAction);
            // A gear built by the contact list view comes after that view became the active part.
            IPartService partService = ImHubActionBarAdvisor.getInstance().getWorkBenchWindow().getPartService();
            editPartService = partService;
            // A part listener only hears activations that happen after it is added, so each action
            // is given the current active part directly.
            for (RetargetAction action : new RetargetAction[] { cutAction, copyAction, pasteAction })
                if (partService.getActivePart() != null)
                    action.partActivated(partService.getActivePart());
        }
        else
        {
            // The gear sits in the contact list view, whose handlers the edit actions run.
            IPartService partService = ImHub.getDefault().getWorkbench().getActiveWorkbenchWindow().getPartService();
            editPartService = partService;
            for (RetargetAction action : new RetargetAction[] { cutAction, copyAction, pasteAction })
            {
                partService.addPartListener(action);
                if (partService.getActivePart() != null)
                    action.partActivated(partService.getActivePart());
            }
        }
        	
        // No always-on-top toggle is created on macOS, and fillViewMenu checks for null
        // accordingly.
        if( !OSUtils.isMac() )
            alwaysOnTopAction = new AlwaysOnTopAction();
        showOnlineOnlyAction = new GlobalShowOnlineOnlyAction();
        shortNamesAction = new ShortNamesAction();
        sortContactsAction = new SortContactsAction();
        sortGroupsAction = new SortGroupsAction();
        // In standalone mode these view toggles are also registered with the action bar advisor,
        // as the edit actions are above.
        if (isStandAlone)
        {
            ImHubActionBarAdvisor.getInstance().regist(showOnlineOnlyAction);	
            ImHubActionBarAdvisor.getInstance().regist(shortNamesAction);	
            ImHubActionBarAdvisor.getInstance().regist(sortContactsAction);	
            ImHubActionBarAdvisor.getInstance().regist(sortGroupsAction);	
        }
        filterByCommunityAction = new GlobalFilterByCommunityAction();
        if( !isStandAlone )
        {
            collapseAllActionDelegate = new CollapseAllActionDelegate(ImHub.getDefault().getResourceString("collapseLabel"));
            expandAllActionDelegate = new ExpandAllActionDelegate(ImHub.getDefault().getResourceString("expandLabel"));
        }
        showCompositeAction = new ShowCompositeAction();
        offlineMsgAction = new OfflineMsgAction();
        singleCommOfflineMsgAction = new OfflineMsgAction(1);
        privateList = new PrivacyListActionDelegate();
        privateListAction = new PrivateListAction(Messages.privacyLists);
        // Seeds the privacy delegate with a null selection. PrivateListAction reads its enabled
        // state from this delegate from then on.
        privateList.selectionChanged(privateListAction, null);
        // Only init ExportListAction if configured for export
        boolean allowExport = ImHub.getDefault().getPrefAsBoolean("allowExportContactList");

        if (allowExport)
        {
            exportListAction = new ExportListAction();
        }

        importListAction = new ImportListAction();
        alertsAction = new AlertsAction();
        buddyScrubAction = new TopMatterActionDelegate(ImHub.getDefault().getResourceString("cleanContactList"), new BuddyScrubActionDelegate(), isStandAlone);
        actionDelegateList.add(buddyScrubAction);
        resetNicknamesAction = new TopMatterActionDelegate(ImHub.getDefault().getResourceString("resetContactNicknames"), new ResetNicknamesActionDelegate(), isStandAlone);
        resetNicknamesAction.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
        actionDelegateList.add(resetNicknamesAction);
        screenCaptureAction = new TopMatterActionDelegate2(ImHub.getDefault().getResourceString("screen_capture_menu"), new TakeScreenshotDelegate(), isStandAlone, "com.ibm.collaboration.realtime.imhub.actions.TakeScreenshotDelegate");
        actionDelegate2List.add(screenCaptureAction);
        refreshPersonAction = new RefreshPersonActionWrapper();
        helpAction = new HelpAction(ImHub.getDefault().getWorkbench().getActiveWorkbenchWindow());
        // Must follow the creation of helpAction, because the About handler installed here runs
        // that action.
        hookAboutInMacSystemMenu();
        preferencesAction = new OpenPreferencesAction(ImHub.getDefault().getWorkbench().getActiveWorkbenchWindow());
        
        exit = new ExitAppAction();
        // The exit label comes from the main application bundle's resource bundle, not from this
        // plug-in's Messages.
        exitAction = new TopMatterActionDelegate2(Platform.getResourceBundle(RTCMainPlugin.getDefault().getBundle()).getString("exitLabel"), exit, isStandAlone);  
        actionDelegate2List.add(exitAction);
    }

    /**
     * Accepts null, so callers need not check whether an action was ever created.
     */
    private void disposeDelegate(IWorkbenchWindowActionDelegate deleget)
    {
        if( deleget != null )
        {
            deleget.dispose();
        }
    }

    /**
     * Disposes the recorded wrappers and clears both lists, then disposes the listed actions,
     * detaches the help-menu listener and the edit actions' part listeners, and finally the menu
     * manager. It requires createGearMenu to have set menuManager.
     */
    public void dispose(){	
        for (int i=0; i<actionDelegate2List.size(); i++)
        {
            actionDelegate2List.get(i).dispose();
        }
        actionDelegate2List.clear();
        
        for (int i=0; i<actionDelegateList.size(); i++)
        {
            actionDelegateList.get(i).dispose();
        }
        actionDelegateList.clear();
                
        disposeDelegate(addContactAction);
        disposeDelegate(addSubGroupAction);
        cancelLoginAction = new CancelLoginAction();
        disposeDelegate(editPartnerAction);
        disposeDelegate(editGroupAction);

        if( alwaysOnTopAction != null )
        {
            alwaysOnTopAction.dispose();
        }
        if( showOnlineOnlyAction != null )
        {
            showOnlineOnlyAction.dispose();
        }
        if( shortNamesAction != null )
        {
            shortNamesAction.dispose();
        }
        if( sortContactsAction != null )
        {
            sortContactsAction.dispose();
        }
        if( sortGroupsAction != null )
        {
            sortGroupsAction.dispose();
        }
        if( helpAction != null )
        {
            helpAction.dispose();
        }
        if( preferencesAction != null )
        {
            preferencesAction.dispose();
        }
        
        if( helpMenuMgr != null )
        {
            helpMenuMgr.removeMenuListener(menulistener);
        }
        
        // Cleared after removal, so a second dispose does not try to detach the listeners again.
        if( editPartService != null )
        {
            for (RetargetAction action : new RetargetAction[] { cutAction, copyAction, pasteAction })
                editPartService.removePartListener(action);
            editPartService = null;
        }
        
        menuManager.removeMenuListener(this);
        menuManager.dispose();
    }
    
    /**
     * Callers on any thread can use this, because the change is posted to the UI thread with
     * asyncExec. The gating matches loadActionSets, and the job uses whichever calling submenu
     * exists when it runs.
     */
    public static void addCallingMenu(Object obj)
    {
        if(!PlatformUtil.isLimitedUse() && (PlatformUtil.isSutEnabled() || !OSUtils.isLinux()))
        {
            AddCallingMenuJob job=new AddCallingMenuJob(obj);
            Display.getDefault().asyncExec(job);
        }
    }
    
    /**
     * Also deferred to the UI thread. Unlike adding, removal is not gated by platform settings.
     */
    public static void removeCallingMenu(String id, IAction action)
    {
        RemoveCallingMenuJob job=new RemoveCallingMenuJob(id, action);
        Display.getDefault().asyncExec(job);
    }

    /**
     * On macOS in standalone mode, replaces the handler of the workbench About command with one
     * that runs helpAction and is always enabled and handled. In every other case nothing changes.
     */
    void hookAboutInMacSystemMenu() {
        if (isStandAlone && OSUtils.isMac()) {
            ICommandService commandService = ImHub.getDefault().getWorkbench().getService(ICommandService.class);
            Command aboutCommand = commandService.getCommand("org.eclipse.ui.help.aboutAction");
            if (aboutCommand != null) {
                aboutCommand.setHandler(new IHandler() {
                    @Override
                    public void addHandlerListener(IHandlerListener handlerListener) {
                    }

                    @Override
                    public void dispose() {
                    }

                    @Override
                    public Object execute(ExecutionEvent event) throws ExecutionException {
                        helpAction.run();
                        return null;
                    }

                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public boolean isHandled() {
                        return true;
                    }

                    @Override
                    public void removeHandlerListener(IHandlerListener listener) {
                    }
                });
            }
        }
    }


    /**
     * Adds a calling action to the additionsStart group on the UI thread. Non-Action objects are
     * ignored, and an action whose id is already present is not added again.
     */
    static class AddCallingMenuJob implements Runnable
    {
        private Object obj;

        public AddCallingMenuJob(Object obj)
        {
            this.obj=obj;
        }

        public void run()
        {
            synchronized (callingMenuMgr) 
            {
                if(obj instanceof Action){
                    Action action=(Action)obj;
                    if(callingMenuMgr.find(action.getId())==null){			
                        callingMenuMgr.appendToGroup("additionsStart", action);
                        if(obj instanceof IMenuListener){
                            callingMenuMgr.addMenuListener((IMenuListener)obj);							
                        }
                    }

                    // Force the menu to update if it's already opened.
                    if (menuManager.isVisible())
                    {
                        menuManager.updateAll(true);
                    }
                }
            }
        }
    }

    /**
     * Removes the calling submenu item with the given id, if present, and refreshes the submenu.
     * It then unregisters the removed item's action as a menu listener.
     */
    static class RemoveCallingMenuJob implements Runnable
    {
        private IAction action;        
        private String itemId;

        public RemoveCallingMenuJob(String itemId, IAction action)
        {
            this.itemId = itemId;
            this.action = action;
        }
 
        public void run()
        {
            synchronized (callingMenuMgr) 
            {
                IContributionItem item=callingMenuMgr.find(itemId);
                if( item != null )
                {
                    callingMenuMgr.remove(item);
                    callingMenuMgr.update();
                }
                   
                if(item instanceof ActionContributionItem){
                	IAction itemAction=((ActionContributionItem) item).getAction();					
                    if(action instanceof IMenuListener){
                        callingMenuMgr.removeMenuListener((IMenuListener)itemAction);
                    }
                }
            }
        }
    }

    /**
     * Opens the menu from code, with the same placement as the mouse handler but 3 pixels lower: a
     * gear at (200, 50) with a label 30 high gives (167, 75). It does not rebuild the login group
     * first.
     */
    public void showMenu()
    {
        if (menu != null && !menu.isVisible() && !menu.isDisposed())
        {
            Point parentePoint=gear.getParent().toDisplay(gear.getLocation());

            menu.setLocation(parentePoint.x-33, parentePoint.y+(gear.getLabel().getBounds().height)-5);
            menu.setVisible(true);
        }
    }

    @Override
    public void menuAboutToShow(IMenuManager menu) 
    {       
        // A null selection is passed each time, so the history wrapper's state is refreshed on
        // every opening regardless of what is selected.
        showHistory.selectionChanged(historyAction, null);

        // Removing before re-adding keeps exactly one calling submenu at the end of the CALLING
        // group, and drops it entirely when calling is not allowed.
        if(isShowCallingMenu())
        {
            menuManager.remove(callingMenuMgr);
            menuManager.appendToGroup(CALLING, callingMenuMgr);
        }
        else 
        {
            menuManager.remove(callingMenuMgr); 
        }
        
	    // The preference defaults to false, so the screen capture item stays unless the preference
	    // is set. The item is found by the same string that makeActions passed when building
	    // screenCaptureAction.
	    boolean hideScreenCapture = Platform.getPreferencesService().getBoolean(
	            "com.ibm.collaboration.realtime", "hideScreenCapture", false, null);
	    if(hideScreenCapture) {
	        IContributionItem item = menuManager.find("com.ibm.collaboration.realtime.imhub.actions.TakeScreenshotDelegate");
	        if(item != null)
	            item.setVisible(false);
	    }
    }
    
    /**
     * Returns true when the telephony UI is not hidden and at least one of SUT, SUT Lite, allowed
     * telephony or FPCC is on. Example: only telephony allowed gives true, and a hidden telephony
     * UI gives false whatever else is on. The FINE logging checks in a different order but reaches
     * the same show-or-hide decision.
     */
    private boolean isShowCallingMenu()
    {
        if(logger.isLoggable(Level.FINE))
        {
            if( !PlatformUtil.hideTelephonyUI() )
            {
                if( PlatformUtil.isSutEnabled() )    
                    logger.fine("Showing Calling menu because SUT is enabled.");
                else if( PlatformUtil.isFPCCEnabled() )
                    logger.fine("Showing Calling menu because FPCC is enabled.");
                else if( CommunityAdapter.isSutLiteEnabled() )    
                    logger.fine("Showing Calling menu because SUT Lite is enabled.");
                else if( CommunityAdapter.isAllowTelephony() )
                    logger.fine("Showing Calling menu because Telephony is allowed.");
                else
                    logger.fine("Hide Calling menu.");                    
            }
            else
            {
                logger.fine("Hide Calling menu.");
            }
        }
        
        if( !PlatformUtil.isSutEnabled() && !CommunityAdapter.isSutLiteEnabled() && !CommunityAdapter.isAllowTelephony() && !PlatformUtil.isFPCCEnabled() ||
            PlatformUtil.hideTelephonyUI() )
            return false;
            
        return true;
    }

    /**
     * The focusable gear control itself. It paints gradient backgrounds and a focus rectangle,
     * reports itself as a push button to accessibility clients, and reacts to key, focus and
     * traversal events delivered to its parent.
     */
    class GearMenuComposite extends Composite
    {
        /**
         * Set by focus events of the parent and cleared by Escape. The label paint listeners draw
         * the focus rectangle only while it is true.
         */
        boolean isFocused = false;
        private Color clrGradTo = null;
        private Color clrGradFrom = null;
        private final CLabel label = new CLabel(this, 1074003968);
        private final CLabel label_drop = new CLabel(this, 1074003968);

        GearMenuComposite(Composite parent, int style){
            super(parent, style);
            FormLayout layout = new FormLayout();

            Display display = Display.getDefault();
            boolean highContrast = display.getHighContrast();

            setLayout(layout);

            if (clrGradTo == null)
            {
                clrGradTo = ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI");
            }

            if (clrGradFrom == null)
            {
                clrGradFrom = ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI");
            }

            label.setImage(img);           

            // The gradient is skipped in high-contrast mode so the labels keep the system colours.
            // The single 100 percent stop with true makes a vertical gradient from clrGradFrom to
            // clrGradTo.
            if (!highContrast)
            {
                Color[] colors = new Color[2];
                colors[0] = clrGradFrom;
                colors[1] = clrGradTo;
                label.setBackground(colors, new int[]{100}, true);
            }
            label.setToolTipText(Messages.settingsAndOptions);
            FormData fd_label = new FormData();
            fd_label.top = new FormAttachment(0, 0);
            // The main label's right edge sits 4 pixels past the drop label's left edge, so the
            // two labels overlap slightly and the gear image lies to the left of the arrow.
            fd_label.right = new FormAttachment(label_drop, 4);
            fd_label.bottom = new FormAttachment(100, 0);
            label.setLayoutData(fd_label);         
            
            label.addPaintListener(new PaintListener(){
                public void paintControl(final PaintEvent e) {
                    onPaint(e);
                }

                private void onPaint(final PaintEvent e) {
                    if (isFocused)
                    {
                        // The focus rectangle is a fixed 36 by 27 pixels. Example: a paint event
                        // 30 high gives height = (30-16)/2 = 7 and y = e.y + 3.
                        Point size = new Point(36,27);
                        int height=(e.height - 16) / 2;
                        int y = e.y + height - 4;

                        e.gc.drawFocus(e.x, y, size.x, size.y);
                    }
                }});
            
            label_drop.setImage(dropImg);
            
            if (!highContrast)
            {
                Color[] colors = new Color[2];
                colors[0] = clrGradFrom;
                colors[1] = clrGradTo;
                label_drop.setBackground(colors, new int[]{100}, true);
            }
            label_drop.setToolTipText(Messages.settingsAndOptions);
            FormData fd_label_drop = new FormData();
            fd_label_drop.top = new FormAttachment(0, 0);
            fd_label_drop.right = new FormAttachment(100, -4);
            fd_label_drop.bottom = new FormAttachment(100, 0);
            label_drop.setLayoutData(fd_label_drop);   
            
            label_drop.addPaintListener(new PaintListener(){
                public void paintControl(final PaintEvent e) {
                    onPaint(e);
                }

                private void onPaint(final PaintEvent e) {
                    if (isFocused)
                    {
                        // The drop label's focus rectangle is 20 by 27 and starts 11 pixels left
                        // of the event's x, so it reaches back toward the main label's rectangle.
                        Point size = new Point(20,27);
                        int height=(e.height - 16) / 2;
                        int y = e.y + height - 4;
                        int x = e.x -11;

                        e.gc.drawFocus(x, y, size.x, size.y);
                    }
                }}); 

            // Screen readers get the settings text as both name and value, and the push-button
            // role, since the labels themselves carry only images.
            getAccessible().addAccessibleListener(new AccessibleAdapter()
            {
                @Override
                public void getName(AccessibleEvent e)
                {
                    e.result = Messages.settingsAndOptions;
                }
            });

            getAccessible().addAccessibleControlListener(new AccessibleControlAdapter()
            {
                @Override
                public void getValue(AccessibleControlEvent e)
                {
                    e.result = Messages.settingsAndOptions;
                }

                @Override
                public void getRole(AccessibleControlEvent e)
                {
                    e.detail = ACC.ROLE_PUSHBUTTON;
                }
            });	 
            
            // The composite's own background gets the same vertical gradient as the labels:
            // fillGradientRectangle runs from the foreground colour, the FROM colour, to the
            // background colour, the TO colour.
            if (!highContrast)
            {
                addPaintListener(new PaintListener() {
                    public void paintControl(final PaintEvent e_) {
                        e_.gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
                        e_.gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
                        e_.gc.fillGradientRectangle(e_.x, e_.y, e_.width, e_.height, true);
                    }});
            }          
            
            Listener listener = new Listener() {

                @Override
                public void handleEvent(Event e)
                {
                    switch (e.type) {
                    case SWT.Traverse:
                        onTraverse(e);
                        break;
                    case SWT.FocusIn:
                        onFocus(e, true);
                        break;
                    case SWT.FocusOut:
                        onFocus(e, false);
                        break;
                    case SWT.KeyUp:
                        onKeyUp(e);
                        break;
                    case SWT.KeyDown:
                        onKeyDown(e);
                        break;
                    default:
                        break;
                    }

                }};

            // These listeners are added to the parent, not to this composite, so the parent's key,
            // focus and traversal events drive the focus state. They go with this composite, as
            // the parent outlives it.
            final int[] types = {SWT.Traverse, SWT.FocusIn, SWT.FocusOut, SWT.KeyDown, SWT.KeyUp};
            for (int i = 0; i < types.length; i++){
                parent.addListener(types[i], listener);
            }
            // The isDisposed check matters when the parent is disposed first, because calling
            // removeListener on a disposed SWT widget throws an SWTException.
            addListener(SWT.Dispose, e -> { for (int type : types) if (!parent.isDisposed()) parent.removeListener(type, listener); });
        }

        public CLabel getLabel(){
            return label;
        }
        
        public CLabel getDropLabel(){
            return label_drop;
        }

        public boolean isFocused()
        {
            return isFocused;
        }

        /**
         * @param isFocused_ the isFocused to set
         */
        public void setFocusd(boolean isFocused_) {
            isFocused = isFocused_;
        }

        /**
         * Both labels are redrawn so their paint listeners add or remove the focus rectangle. On
         * focus in, accessibility focus moves to the composite itself.
         */
        private void onFocus(Event e, boolean focus)
        {
            isFocused = focus;
            label.redraw();
            label_drop.redraw();
            if (focus)
            {
                getAccessible().setFocus(ACC.CHILDID_SELF);
            }
        }

        private void onTraverse(Event e)
        {
            // Return opens the menu only while the gear shows focus and the menu is not already
            // open. Like showMenu, it does not rebuild the login group.
            if(e.detail == SWT.TRAVERSE_RETURN)
            {
                if (!menu.isVisible() && !menu.isDisposed() && isFocused)
                {
                    Point parentePoint=getParent().toDisplay(getLocation());

                    menu.setLocation(parentePoint.x-33, parentePoint.y+(gear.getLabel().getBounds().height)-8);
                    menu.setVisible(true);  
                }
            }
            else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) 
            {
                // Setting doit to true lets Tab and Shift+Tab move focus away from the gear as
                // normal.
                e.doit = true;
            }
            else if(e.detail == SWT.TRAVERSE_TAB_NEXT) 
            {
                e.doit = true;
            }	
        };

        private void onKeyDown(Event e)
        {
            // Escape only clears the drawn focus state. It does not move keyboard focus.
            if (e.keyCode == SWT.ESC)
            {
                isFocused = false;
                label.redraw();
                label_drop.redraw();
            }
            else if (e.keyCode == SWT.SPACE) 
            {
                // open the menu
                gear.traverse(SWT.TRAVERSE_RETURN, e);
            }
        }

        private void onKeyUp(Event e)
        {
        }           
    }

    /**
     * MenuManager.dispose notifies every remaining contribution item of the dispose. Plug-in
     * action items are removed from the manager first, so they are not disposed along with it.
     */
    class TopMatterGearMenuManager extends MenuManager 
    {
        public TopMatterGearMenuManager(String text, String id){
            super(text, id);
        }

        public void dispose()
        {
            IContributionItem[] items = getItems();
            for( int i=0; i < items.length; i++ )
            {
               if( items[i] instanceof PluginActionContributionItem )
               {
                   remove(items[i]);
               }
            }
            
            super.dispose();
        }
    }  

    /**
     * Adapts the privacy-list delegate as a menu action. The enabled state is read from the
     * delegate on every query, and run passes this action to the delegate.
     */
    class PrivateListAction extends Action implements IMenuListener {
		public PrivateListAction(String s){
			super(s);
		}

		public void run(){
			privateList.run(this);
		}

		public void menuAboutToShow(IMenuManager menu) {
			// Firing ENABLED with null old and new values makes the menu item ask isEnabled again
			// each time the menu opens, picking up any change in the delegate.
			firePropertyChange(IAction.ENABLED, null, null);			
		}	

		@Override
		public boolean isEnabled(){
			return privateList.isEnabled();
		}

		public void selectionChanged(Person p){
			privateList.selectionChanged(this,(ISelection)p);		
		}
	}
}
