/*
 * Builds the persistent chat rooms view and its menu and ribbon actions, and keeps them in step
 * with the community login state. When the part is created, createPartControlFull first removes
 * temporary HTTP accounts (at most once, guarded by a static flag). It then runs createControl,
 * which registers the view as a plugin listener, builds the four menu actions and the TabChatRooms
 * page, and hands that page to the plugin. In standalone mode, addTitleBarMenu adds the ribbon
 * actions next. The login and logout callbacks toggle the menu actions on the UI thread, while the
 * sort and view actions reach the page back through the plugin's getView().
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.imhub.workbench.SametimeViewPartFacade;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionDescriptor;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionsManager;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

public class ExtPersistentChatShelf extends SametimeViewPartFacade implements IPersistentChatPluginListener{
	/**
	 * The chat rooms page, created in createControl and null before that, which is why connecting
	 * checks it first.
	 */
	private TabChatRooms itsCR = null;
	private Action refreshAction = null;
	private Action createAction = null;
	private Action manageAction =null;
	private Action alertAction = null;
	private ViewByChatRoomAction viewByChat;
	private ViewByChatFoldersAction viewByFolder;
	private SortViewAction sortView;
	private RefreshAction refreshToolbarAction;
	private ManageChatRoomAction manageChatAction;
	private static final String VIEW_ID = "com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatShelf";
	private static final Logger logger = Logger.getLogger(ExtPersistentChatShelf.class.getName());
	/**
	 * Static, so it is shared by every instance of the view. It is set before the cleanup runs, so
	 * a later view skips the cleanup even when the first cleanup hit an exception.
	 */
	private static boolean executedClearAccounts = false;
	

	/**
	 * Constructor
	 */
	public ExtPersistentChatShelf() {
		// The message is computed in a static helper because it must be ready before the
		// superclass constructor runs.
		super(getChatShelfLoginMessage(), null);
		
	}
	
	/**
	 * Shortens LoginWithComm to its leading part. If the text has a colon, the result runs up to
	 * and including the first colon, so "Log in: to the community" gives "Log in:". Otherwise the
	 * result is the text before the first newline. The message must contain a colon or a newline,
	 * because with neither, substring(0, -1) throws.
	 */
	private static String getChatShelfLoginMessage() {
		String message="";
		String path = Messages.LoginWithComm;
		String msg=Messages.LoginWithComm;
		if(msg.indexOf(':')>-1)
		{
		     // The +1 keeps the colon itself in the result.
		     path = msg.substring(0,msg.indexOf(':')+1);

		}
		else
		{
			path = msg.substring(0,msg.indexOf('\n'));

		}
		msg= path;
		return msg;
	}
	
    /**
     * Registers the view as a listener before any action exists, which is why the login callbacks
     * null-check each action.
     */
    public void createControl(final Composite parent) {
        ExtPersistentChatPlugin.addListener(this);
        IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();

       // Each menu action overrides isEnabled to read the plugin's login state on every query. Its
       // enablement therefore follows login even without setEnabled; the setEnabled calls in the
       // callbacks serve to fire JFace's enabled-property change so menus refresh.
       alertAction = new Action(Messages.AlertMeWhen) {
            public void run() {
                DlgAlertMeWhen dlg = new DlgAlertMeWhen(parent.getShell());
                dlg.open();                
            }
            public boolean isEnabled() {
                return ExtPersistentChatPlugin.isLoggedIn();
            }
        };
        
        manageAction = new Action(Messages.ManageChatRooms) {
            public void run() {
                PersistentChatWindow.openAdminPage();
            }
            public boolean isEnabled() {
                return ExtPersistentChatPlugin.isLoggedIn();
            }
        };
        createAction = new Action(Messages.CreateNewFolder) {
            public void run() {
                // itsCR is assigned further down in this method, so the action relies on running
                // only after createControl has finished.
                itsCR.doNewFolder(parent.getShell(),null);
            }
            public boolean isEnabled() {
                return ExtPersistentChatPlugin.isLoggedIn();
            }
        };
        
        refreshAction = new Action(Messages.RefreshView) {
            public void run() {
                ExtPersistentChatPlugin.getDefault().getData().getTreeDataFromServer(true);
            }
            public boolean isEnabled() {
                return ExtPersistentChatPlugin.isLoggedIn();
            }
        };
                
        itsCR = new TabChatRooms();
        itsCR.createPage(parent);
		
		 // The ribbon actions are created only when absent, so a repeated createControl reuses the
		 // same instances.
		 if (refreshToolbarAction == null)
		   	
			 refreshToolbarAction = new RefreshAction();
		        
		 if (manageChatAction == null)
			   	 manageChatAction = new ManageChatRoomAction();
		 
		 if(viewByChat == null)
			 viewByChat = new ViewByChatRoomAction(Messages.ViewActivity,Action.AS_RADIO_BUTTON);
		 
		 if(viewByFolder == null)
			  viewByFolder = new ViewByChatFoldersAction(Messages.ViewFolders,Action.AS_RADIO_BUTTON);
		 if(sortView == null)
			 sortView = new SortViewAction(Messages.SortView,Action.AS_DROP_DOWN_MENU);
       ExtPersistentChatPlugin.getDefault().setView(itsCR);
        
       // The listener removes itself after the first showing, so the shelf items are inserted
       // once. Without the removal, each opening of the menu would insert them again.
       menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillShelfMenu(manager);
                manager.removeMenuListener(this);
            }
        });
        
       parent.layout();
       
    }

    public void setFocus() {
    	
    }

	@Override
	public void communityLoginEvent() {
		// The actions and browsers are updated through asyncExec so the SWT work runs on the
		// display thread. It runs later, so the unread-count check below does not wait for it.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(manageAction != null)
					manageAction.setEnabled(true);
				if(refreshAction != null)
					refreshAction.setEnabled(true);
				if(createAction != null)
					createAction.setEnabled(true);
				if(alertAction != null)
					alertAction.setEnabled(true);
				PersistentChatWindow.setAllBrowsersEnabled(true);
			}
		});
		// Unread counts are fetched only when the map is empty, which avoids a server request once
		// the counts are known.
		if(RtcRoomAdapter.noOfUnReadMap.size()==0)
		{
			if(logger.isLoggable(Level.FINEST)){
			logger.finest("no of unread map is null so will retrieve it wiht the getunreadcount method");
			}
			ExtPersistentChatPlugin.getDefault().getUnreadCount("");
		}
	}

	@Override
	public void communityLogoutEvent() {
		// Mirrors communityLoginEvent, disabling the same four actions and the browsers on the
		// display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(manageAction != null)
					manageAction.setEnabled(false);
				if(refreshAction != null)
					refreshAction.setEnabled(false);
				if(createAction != null)
					createAction.setEnabled(false);
				if(alertAction != null)
					alertAction.setEnabled(false);
				PersistentChatWindow.setAllBrowsersEnabled(false);
			}
		});
	}
	
	/**
	 * Initialize the part control.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createPartControlFull(Composite parent) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ExtPersistentChatShelf.class.getName(),
					"createPartControlFull");
		// The lock is on this instance, while the flag it guards is static.
		synchronized(this){
			if(!executedClearAccounts){
				executedClearAccounts=true;
				clearTemporaryHttpAccounts();
			}
		}
		// addTitleBarMenu relies on the ribbon actions that createControl creates. Called earlier,
		// its setPath calls would run on null fields.
		createControl(parent);
		
		if (PlatformUtil.isStandalone()) 
        	addTitleBarMenu();

		if (logger.isLoggable(Level.FINER))
			logger.exiting(ExtPersistentChatShelf.class.getName(),
					"createPartControlFull");
	}

	/**
	 * Connection errors are ignored by this view.
	 */
	@Override
	public void errorConnecting(int value) {
		
	}

	/**
	 * The connecting message is shown only once the page exists; an event that arrives earlier is
	 * dropped.
	 */
	@Override
	public void connecting() {
		if(itsCR!=null)
			itsCR.showConnectingMessage();		
	}
	
    /**
     * Removes each account whose name contains the temporary HTTP marker. Any exception ends the
     * loop, so accounts after the failing one stay, and the exception is printed instead of
     * rethrown.
     */
    private void clearTemporaryHttpAccounts(){
    	try{
    	AccountsManager am = AccountsManagerFactory.getAccountsManager();
    	List<Account> accounts = am.getAllAccounts();
    	for(Account a:accounts){
    		if(a.getName().contains("HttpClientTempAcct")){
    			if(logger.isLoggable(Level.FINEST))
    				logger.finest("Removed temporary account "+a.getName());
    			am.removeAccount(a.getUID());
    		}
    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	

	/**
	 * Puts the shelf actions ahead of the first menu item that has an id, or appends them when no
	 * item has one. For example, with items [unnamed separator, "x"], firstId is 1, so the block
	 * goes before "x" and the separator stays above it.
	 */
	private void fillShelfMenu(IMenuManager manager) {
		int firstId = -1;

		IContributionItem[] items = manager.getItems();

		if (items != null) {

			for (int i = 0; i < items.length; i++) {
				if (items[i].getId() != null) {
					firstId = i;
					break;
				}
			}
		}
		if (firstId != -1) {		
			String id = items[firstId].getId();

			// Each insertBefore places its item directly before the same id, so the items end up
			// in call order: manage, create, separator, refresh, separator, alert, separator.
			manager.insertBefore(id, manageAction);
			manager.insertBefore(id, createAction);
			manager.insertBefore(id, new Separator());
			manager.insertBefore(id, refreshAction);
			manager.insertBefore(id, new Separator());
			manager.insertBefore(id, alertAction);
			manager.insertBefore(id, new Separator());
		} 
		else 
		{				
			manager.add(manageAction);
			manager.add(createAction);
			manager.add(new Separator());
			manager.add(refreshAction);
			manager.add(new Separator());
			manager.add(alertAction);
			manager.add(new Separator());
		}
	}
	
	/**
	 * Adds the view's actions to the title bar, unless they are already there.
	 */
	private void addTitleBarMenu(){
		
		// Registers the ribbon actions for this view with the window's RibbonViewActionsManager.
		// Nothing happens when there is no window or manager.
		IWorkbenchWindow window = getSite().getWorkbenchWindow();
		RibbonViewActionsManager actionsMgr = null;

		if (window != null) {
			actionsMgr = RibbonViewActionsManager.getInstance(window);
		}

		if(actionsMgr != null){
			
			// If a descriptor with id "refresh.chatrooms" is already registered, the method
			// returns at once. Reopening the view therefore adds nothing twice, and it also skips
			// the checked state and the sort menu setup below.
			List actionPaths = actionsMgr.getViewActions(VIEW_ID);
			if(actionPaths != null){
				for(Iterator iter=actionPaths.iterator();iter.hasNext();){
					RibbonViewActionDescriptor action = (RibbonViewActionDescriptor)iter.next();
					if("refresh.chatrooms".equals(action.getId())){
						return;
					}
				}
				
			}
			// The refresh and manage actions each get their own descriptor and group marker.
			RibbonViewActionDescriptor refreshActionDescriptor = new RibbonViewActionDescriptor(refreshToolbarAction, "refresh.chatrooms", "postLogin", false, false);
            RibbonViewActionDescriptor manageActionDescriptor = new RibbonViewActionDescriptor(manageChatAction, "manage.chatrooms", "postLogin", false, false);	
            GroupMarker refreshMarker = new GroupMarker("Refresh Chat Rooms");
            GroupMarker createMarker = new GroupMarker("Manage Chat Rooms");
           
            actionsMgr.addViewPath(VIEW_ID,refreshMarker, false, false);
            actionsMgr.addViewPath(VIEW_ID,createMarker, false, false);
          
            
            actionsMgr.addViewAction(VIEW_ID,refreshActionDescriptor);
            actionsMgr.addViewAction(VIEW_ID,manageActionDescriptor);
            
            // Each path must equal the name of a GroupMarker added above, so that every action
            // lands in its group.
            refreshToolbarAction.setPath("Refresh Chat Rooms");
            manageChatAction.setPath("Manage Chat Rooms");
            
            // The folder view starts as the checked radio choice.
            viewByFolder.setChecked(true);
            SortMenu sortMenu = new SortMenu();
           
            // The drop-down uses SortMenu's lazily built anonymous creator, not the MenuCreator
            // that SortMenu's constructor installs on itself.
            sortView.setMenuCreator(sortMenu.getMenuCreator());
            
            
            
            RibbonViewActionDescriptor viewByChatActionDescriptor = new RibbonViewActionDescriptor(viewByChat, "filter.chatrooms", "postLogin", false, true);
            RibbonViewActionDescriptor viewByFolderActionDescriptor = new RibbonViewActionDescriptor(viewByFolder, "filter.chatrooms", "postLogin", false, true);
           
            RibbonViewActionDescriptor sortViewDescriptor = new RibbonViewActionDescriptor(sortView, "filter.chatrooms.sort", "postLogin", false, true);
            GroupMarker chatGroup = new GroupMarker("Chat Rooms");
            Separator line = new Separator("seperator");
            GroupMarker sortViewGroup = new GroupMarker("Sort View");
            // This second set of paths and descriptors passes true as the first flag, unlike the
            // refresh and manage entries.
            actionsMgr.addViewPath(VIEW_ID,chatGroup, true, false);
            actionsMgr.addViewPath(VIEW_ID,line, true, false);
            actionsMgr.addViewPath(VIEW_ID,sortViewGroup, true, false);
            actionsMgr.addViewAction(VIEW_ID,viewByChatActionDescriptor);
            actionsMgr.addViewAction(VIEW_ID,viewByFolderActionDescriptor);
            actionsMgr.addViewAction(VIEW_ID,sortViewDescriptor);
            viewByChat.setPath("Chat Rooms");
            viewByFolder.setPath("Chat Rooms");
            sortView.setPath("Sort View");
		}
	}
	
	  /**
	   * Holds the sort menu creators. The action is disabled while logged out and while the page's
	   * itsCurView is 2.
	   */
	  private class SortMenu extends BuddyListAction {
			private IMenuCreator creator;
		    private Menu menu = null;
		    public SortMenu(){
		    	setMenuCreator(new MenuCreator());
		    }
		    public boolean isEnabled() {
		        boolean fole = ExtPersistentChatPlugin.getDefault().getView().itsCurView != 2;          
		        return ExtPersistentChatPlugin.isLoggedIn() ? fole : false;
		        
		       
		    }
		    
		    /**
		     * Builds a sort submenu under a parent Menu. getMenu(Control) returns null, so this
		     * creator only serves as a cascade inside another menu.
		     */
		    private class MenuCreator implements IMenuCreator {
				private Menu menu;
				private MenuManager mgr;
				
				/* (non-Javadoc)
				 * @see org.eclipse.jface.action.IMenuCreator#dispose()
				 */
				public void dispose() {
					// Frees both the menu and the manager if either was created.
					if(menu!=null){
						menu.dispose();
					}
					if(mgr!=null){
						mgr.dispose();
					}
					
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
				 */
				public Menu getMenu(Control parent1) {
					return null;
					
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
				 */
				public Menu getMenu(final Menu parent1) {
					// Every call builds a new menu with three radio items, for sort 0, 1 and 2.
					// The one matching itsCurSort is selected, and choosing an item calls sortView
					// with its number.
					menu = new Menu(parent1);
					MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
					menuItem.setText(Messages.SortActivePeople);
					if(ExtPersistentChatPlugin.getDefault().getView().itsCurSort==0){
						menuItem.setSelection(true);
					}
					menuItem.addSelectionListener(new SelectionAdapter() {

						/* (non-Javadoc)
						 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
						 */
						public void widgetSelected(SelectionEvent e) {
							ExtPersistentChatPlugin.getDefault().getView().sortView(0);
						}
						
					});
					
					menuItem = new MenuItem(menu, SWT.RADIO);
					menuItem.setText(Messages.SortUnreadText);
					if(ExtPersistentChatPlugin.getDefault().getView().itsCurSort==1){
						menuItem.setSelection(true);
					}
					menuItem.addSelectionListener(new SelectionAdapter() {

						/* (non-Javadoc)
						 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
						 */
						public void widgetSelected(SelectionEvent e) {
							ExtPersistentChatPlugin.getDefault().getView().sortView(1);
						}
						
					});
					
					menuItem = new MenuItem(menu, SWT.RADIO);
					menuItem.setText(Messages.SortName);
					if(ExtPersistentChatPlugin.getDefault().getView().itsCurSort==2){
						menuItem.setSelection(true);
					}
					menuItem.addSelectionListener(new SelectionAdapter() {

						/* (non-Javadoc)
						 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
						 */
						public void widgetSelected(SelectionEvent e) {
							ExtPersistentChatPlugin.getDefault().getView().sortView(2);
						}
						
					});
					
					
					return menu;
				}
				
				
			}

		
			/**
			 * Creates the creator on the first call and returns that same instance afterwards. Its
			 * getMenu(Control) builds a popup with an untitled radio item, then a "SortView"
			 * cascade whose submenu holds the three sort choices. Its getMenu(Menu) returns null,
			 * and its dispose clears SortMenu's menu field.
			 */
			public IMenuCreator getMenuCreator(){
		        if (creator == null) {
					creator = new IMenuCreator() {

	                    public void dispose() {
		                    	if (menu != null) {
	                            menu.dispose();
	                            menu = null;
	                        }                    
	                    }

	                    public Menu getMenu(Menu arg0) {
	                    	return null;
	                    }

	                    public Menu getMenu(Control c1) {
	                        // Assigns SortMenu's menu field, not the one in MenuCreator, which is
	                        // why dispose above can release it.
	                        menu = new Menu(c1);
	                      
	                        new MenuItem(menu, SWT.RADIO);
	                        MenuItem item1 = new MenuItem(menu, SWT.CASCADE);
	                		item1.setText(Messages.SortView);
	                        item1.setMenu(new Menu(item1));
	                        MenuItem menuItem = new MenuItem(item1.getMenu(), SWT.RADIO);
	                        menuItem.setText(Messages.SortActivePeople);
	                        // The check mark follows the page's current sort: itsCurSort 1, for
	                        // example, selects the unread item.
	                        if(ExtPersistentChatPlugin.getDefault().getView().itsCurSort==0){
	                        	menuItem.setSelection(true);
	                        }
	               		 	menuItem.addSelectionListener(new SelectionAdapter() {

	                				/* (non-Javadoc)
	                				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	                				 */
	                				public void widgetSelected(SelectionEvent e) {
	                					ExtPersistentChatPlugin.getDefault().getView().sortView(0);
	                				}
	                				
	                			});
	                        
	                        menuItem = new MenuItem(item1.getMenu(), SWT.RADIO);
	                        menuItem.setText(Messages.SortUnreadText);
	                        if(ExtPersistentChatPlugin.getDefault().getView().itsCurSort==1){
	                        	menuItem.setSelection(true);
	                        }
	                        menuItem.addSelectionListener(new SelectionAdapter() {

	                				/* (non-Javadoc)
	                				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	                				 */
	                				public void widgetSelected(SelectionEvent e) {
	                					ExtPersistentChatPlugin.getDefault().getView().sortView(1);
	                				}
	                				
	                			});
	                        
	                        menuItem = new MenuItem(item1.getMenu(), SWT.RADIO);
	                        menuItem.setText(Messages.SortName);
	                        if(ExtPersistentChatPlugin.getDefault().getView().itsCurSort==2){
	                        	menuItem.setSelection(true);
	                        }
	                        menuItem.addSelectionListener(new SelectionAdapter() {

	                				/* (non-Javadoc)
	                				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	                				 */
	                				public void widgetSelected(SelectionEvent e) {
	                					ExtPersistentChatPlugin.getDefault().getView().sortView(2);
	                				}
	                				
	                			});
	                        
	                		return menu;
	                        		                    
	                    }
					};
				}
				return creator;
		}
		    
		    /**
		     * The delegate methods are empty; all behaviour comes from the menu creator.
		     */
		    public void run(IAction action) {
		    }

			public void selectionChanged(IAction action, ISelection selection) {
				
			}

			public void init(IViewPart view) {
				
			}
	    
	    
	    
		   
		    
		}
	
	
	
	/**
	 * Ribbon refresh button. It reloads the tree from the server like refreshAction, but isEnabled
	 * always returns true instead of following login. The two image paths are both passed to
	 * PersistentChatWindow.getImageDescriptor.
	 */
	private class RefreshAction extends BuddyListAction implements IRibbonViewActionDelegate{
        public RefreshAction() {
            setImageDescriptor(PersistentChatWindow.getImageDescriptor("images/ST9_MTG_refresh.png","com.ibm.collaboration.realtime.persistentchat_images/ST_Refresh.png"));
            setDisabledImageDescriptor(PersistentChatWindow.getImageDescriptor("images/ST9_MTG_refresh_d.png","com.ibm.collaboration.realtime.persistentchat_images/ST_Refresh.pngDisabled"));
            setToolTipText(Messages.TipRefreshList);
        }
        public void dispose() {
        }
        public void run() {
        
        	ExtPersistentChatPlugin.getDefault().getData().getTreeDataFromServer(true);
            
        }
        public boolean isEnabled(){
        	return true;
        }
    }
	
	
	  /**
	   * Ribbon button that opens the admin page, enabled regardless of login state.
	   */
	  private class ManageChatRoomAction extends BuddyListAction implements IRibbonViewActionDelegate{
	        public ManageChatRoomAction() {
	            setImageDescriptor(PersistentChatWindow.getImageDescriptor("images/ST9_Chat_CreateChat_Rooms_16x16.png","com.ibm.collaboration.realtime.persistentchat_images/Create_New_Chat_Room_18x18.png"));
	            setDisabledImageDescriptor(PersistentChatWindow.getImageDescriptor("images/ST9_Chat_CreateChat_Rooms_16x16_d.png","com.ibm.collaboration.realtime.persistentchat_images/Create_New_Chat_Room_18x18.pngDisabled"));
	            setToolTipText(Messages.TipManageChatRooms);
	        }
	        public void dispose() {
	        }
	        public void run() {
	        
	        	PersistentChatWindow.openAdminPage();
	        	
	            
	        }
	        public boolean isEnabled(){
	        	return true;
	        }
	    }
	  
	  /**
	   * Radio choice that switches the page to view 1.
	   */
	  private class ViewByChatRoomAction extends BuddyListAction implements IRibbonViewActionDelegate{
		  
		  public ViewByChatRoomAction(String name, int type ){
			  super(name,type);
		  }
		  
	   
		  public void dispose() {
	        }
	        public void run() {
	        	
	        	
	            
	        	ExtPersistentChatPlugin.getDefault().getView().showView(1);
	        }
	        public boolean isEnabled(){
	        	return true;
	        }
	    }
	  
	  /**
	   * Radio choice that switches the page to view 0, the one checked at setup.
	   */
	  private class ViewByChatFoldersAction extends BuddyListAction implements IRibbonViewActionDelegate{
		  
		  public ViewByChatFoldersAction(String name,int type){
			  super(name,type);
		  }
		  
	   
		  public void dispose() {
	        }
	        public void run() {
	        	
	        	
	            
	        	ExtPersistentChatPlugin.getDefault().getView().showView(0);
	        }
	        public boolean isEnabled(){
	        	return true;
	        }
	    }
	  
	  /**
	   * run does nothing; the sort choices come from the drop-down menu that its menu creator
	   * builds.
	   */
	  private class SortViewAction extends BuddyListAction implements IRibbonViewActionDelegate{
		  
		  public SortViewAction(String name,int type){
			  super(name,type);
		  }
		  
	   
		  public void dispose() {
	        }
	        public void run() {
	        	        	
	            
	        	
	        }
	        public boolean isEnabled(){
	        	return true;
	        }
	    }

}
