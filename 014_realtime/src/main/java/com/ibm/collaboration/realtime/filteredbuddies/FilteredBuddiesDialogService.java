package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameListener2;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Singleton that owns the quick-view shell, its MultiView and a live-name resolver created on
 * demand. It also receives live-name results so unresolved contacts can be swapped for resolved
 * ones.
 */
public class FilteredBuddiesDialogService implements LiveNameListener, LiveNameListener2{
	private BuddyList buddyList = null;
	// UI Controls
	private Shell _singleShell = null;	
	private ISelectionProvider _selectionProvider;
	private MultiView view;
	private int shellHeight = 400;
    private int shellWidth = 270;
    
    private LiveNameResolver lnResolver;
    
    // List of menu ids that can show up in this dialog
    private final static String[] visible_menu_item_ids = {
    	"com.ibm.collaboration.realtime.imhub.actions.GroupChatActionDelegate",
    	"com.ibm.collaboration.realtime.telephony.ui.actions.GroupTelephonyActionDelegate",
    	"com.ibm.collaboration.realtime.imhub.group.send",
    	"com.ibm.collaboration.realtime.imhub.actions.StartNwayActionDelegate",
    	"com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate",
    	"com.ibm.collaboration.realtime.imhub.send",
    	"com.ibm.collaboration.realtime.alert.wizard.QuickAlertActionDelegate",
    	"com.ibm.collaboration.realtime.alert.wizard.AlertMeWhenActionDelegate",
    	"com.ibm.collaboration.realtime.alert.wizard.RemoveAlertsActionDelegate",
    	"com.ibm.collaboration.realtime.imhub.actions.RefreshPersonInfoActionDelegate",
    	"com.ibm.collaboration.realtime.imhub.actions.ShowBizCardActionDelegate",
    	"com.ibm.collaboration.realtime.matrix.PrimaryBuddiesFilterContextMenu",
    	// Ids from ImhubConstants - can't import - funky dependencies ...
    	"im_add","im_add_contact","im_add_group","im_rename","im_rename0","im_chat",
    	"com.ibm.collaboration.realtime.imhub.actions.StartNwayActionDelegate.oneui",
    	"im_voice_chat","im_send_email","im_send","im_announcement","im_alerts",
    	"com.ibm.collaboration.realtime.imhub.alerts.menu","im_refresh","im_edit",
    	"im_biz_info","im_delete","im_privacy","im_history",
    	"additions","im_online_only","im_group_contents",
    	"com.ibm.collaboration.realtime.imhub.actions.GroupChatActionDelegate.oneui",
    	"im_tools","com.ibm.collaboration.realtime.imhub.group.send.oneui",
    	};
	
	// Singleton
	private static FilteredBuddiesDialogService singleton = null;
	
	/**
	 * Private constructor for singleton
	 * 
	 * This constructor is already private, so there should be no need for additional
	 * synchronization to enforce the one-object-only nature of the singleton. Synchronization
	 * should only be needed if the constructor is public instead.
	 */
	private FilteredBuddiesDialogService ()
	{
		// Default pref selection for all dialogs is 0, so anything other than zero
		// means that the user has changed it and we should use it.
		int sel = FilteredBuddiesPlugin.getDefault().getPreferenceStore().getInt("quickViewWidth");
		// A stored 0 means the preference was never written, so the 270 x 400 defaults stay in
		// place.
		if (sel != 0)
		{
		   shellWidth = sel;
		}
		sel = FilteredBuddiesPlugin.getDefault().getPreferenceStore().getInt("quickViewHeight");
		if (sel != 0)
		{
		   shellHeight = sel;
		}

	}	
	
	/**
	 * Created on first use; the saved size is read once here, and after that only shellClosed
	 * updates the fields.
	 */
	public static FilteredBuddiesDialogService getFilteredBuddiesDialogService() {
		if (singleton == null) {
			singleton = new FilteredBuddiesDialogService();
		}
		return singleton;
	}
	
	/**
	 * Must run on the UI thread; nonUiOpen wraps this for other threads. Name resolution starts
	 * only after the shell is showing.
	 */
	public void open() {
		Shell s = getShell();
		s.open();
		s.forceActive();
		
		resolveLiveNames();
	}
	
	
	/**
	 * buddyList must not be null. The expand-all flag is stored on the list object itself, so it
	 * stays set on that list after the dialog closes.
	 */
	public void setBuddyList(BuddyList buddyList) {
		// for dialog, we want EXPAND_NONE or EXPAND_ALL 
		buddyList.setData(BuddyListView.BL_DATA_EXPAND_ALL, Boolean.TRUE);
		this.buddyList = buddyList;
	}
	
	public Shell getShell() {
    	if (_singleShell == null) {
    		// The shell is built once and reused until it is disposed. The dispose listener nulls
    		// it, so the next call builds a fresh shell, view and menu bar.
    		_singleShell = new Shell(Display.getDefault(), SWT.SHELL_TRIM | Window.getDefaultOrientation() | SWT.RESIZE);
    		_singleShell.setImages(Window.getDefaultImages());    		

    		// When the user closes the dialog, give the shared shell that displays
    		// this thing a chance to get rid of it's resources ...
    		_singleShell.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    _singleShell = null;
                    // Nulling the view makes getView create a new MultiView for the next shell.
                    view.dispose();
                    view = null;
                    
                    synchronized (FilteredBuddiesDialogService.this) {
                    if(lnResolver != null) {
                    	lnResolver.dispose();
                    	lnResolver = null;
                    }
                    }
                }
    		});
    		

    		// Activate/deactivate listener to handle switching selection provider
    		_singleShell.addShellListener(new ShellAdapter() {

				private ISelectionProvider oldProvider;

				// While this shell is active, the global buddy-list selection provider points at
				// the dialog, so actions work on the dialog's selection. The previous provider is
				// restored on deactivate and close.
				public void shellActivated(ShellEvent e) {
					oldProvider = BuddyListUtil.getSelectionProvider();
					BuddyListUtil.setSelectionProvider(getSelectionProvider());
					FilteredBuddiesPlugin.getDefault().setView(getView());
				}

				public void shellClosed(ShellEvent e) {
					// The size is saved at close so the next shell opens at the same size, both in
					// this session and after a restart.
					shellWidth = _singleShell.getSize().x;
		    		shellHeight = _singleShell.getSize().y;
		    		FilteredBuddiesPlugin.getDefault().getPreferenceStore().setValue("quickViewWidth", shellWidth);
		    		FilteredBuddiesPlugin.getDefault().getPreferenceStore().setValue("quickViewHeight", shellHeight);		
					
					if(oldProvider != null) {
						BuddyListUtil.setSelectionProvider(oldProvider);
						// buddyList is cleared only when a previous provider was saved, which
						// means the shell had been activated at least once.
						buddyList = null;
					}
				}

				public void shellDeactivated(ShellEvent e) {
					if(oldProvider != null) {
						BuddyListUtil.setSelectionProvider(oldProvider);
						// Leave buddy list around so that we re able to display it when 
						// another shell window gets the focus.
					}
				}
    			
    		});

    	    // Set up the Multi view, have it create it's controls in our new shell
    	    getView().createPartControl(_singleShell, false /*not a view*/);
    	    
    	    // Let the view configure its context menus to not show
    	    // anything unsupported
			for(IMenuManager page : getView().getContextMenus()) {
				// Filtering runs each time a menu is about to show, so items contributed later are
				// hidden as well.
				customizeContextMenu(page);
			}
			 	    
    	    // Add a traverse listener to make the dialog go away
    	    // if someone presses Escape in the outline
        	getView().addListenerToViews(SWT.Traverse, new Listener(){
				public void handleEvent(Event e) {
					if (e.detail == SWT.TRAVERSE_ESCAPE ) {
						// Escape will cause the dialog to close.
						_singleShell.close(); 
					}
				}
    	    });
        	
        	// Insert a menu in the shell. Copy the existing menu from the imhub workbench window.
        	FilteredBuddiesMenuManager menuManager = new FilteredBuddiesMenuManager(this);
        	// Copying action items calls getCurrentView(), so the menu bar is built after the
        	// view's controls exist.
        	Menu menu = menuManager.getMenuFromImHub();
        	_singleShell.setMenuBar(menu);
  
        	// Carry out the request to resize to our previous size
        	_singleShell.setSize(shellWidth, shellHeight);
        	
        	// Also carry out the request to recenter on screen
        	SwtUtils.centerShell(_singleShell);
        	
        	_singleShell.setText(Messages.sametimeQuickview);
    	}
    	return _singleShell;
	}
	
	private void customizeContextMenu(IMenuManager root) {
		if(root == null) {
			return;
		}
		
		root.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				for (IContributionItem item : manager.getItems()) {
					if(!isValidItem(item)) {
						item.setVisible(false);
					}
				}
			}
		});
	}
	
	
	/**
	 * Separators are always kept. Any other item needs its id in visible_menu_item_ids.
	 */
	protected boolean isValidItem(IContributionItem item) {
		if(item instanceof Separator) {
			return true;
		}
		return FilteredBuddiesUtil.getInstance().isInVisibleList(item.getId(),visible_menu_item_ids);
	}
	
	
	public void openFilteredBuddiesDialog() {
		open();
	}

	public void nonUiOpen() {
		// Queues open on the UI thread, so this can be called from any thread and returns before
		// the dialog appears.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				open();
			}
		});
	}
	
	/**
	 * Only persons whose "validID" flag is false and who have a lookupname are resolved; a missing
	 * flag counts as valid. The scan and the request run in a short-priority system job, off the
	 * UI thread.
	 */
	private void resolveLiveNames() {
		final BuddyList list = buddyList;
		if (list != null)
		{
			Job job = new Job("resolveNamesJob") {
				public IStatus run(IProgressMonitor monitor) {
					ArrayList<String> namesToResolve = new ArrayList<String>();
					
					Person[] persons = list.getAllPersons(true);
					for (int i = 0; i < persons.length; i++)
					{
						if (persons[i] instanceof PersonImpl)
						{
							Boolean ok = (Boolean)((PersonImpl)persons[i]).getData("validID");
							if (ok != null && !ok.booleanValue()) {
								String lookupName = (String)((PersonImpl)persons[i]).getData("lookupname"); //$NON-NLS-1$
								if(lookupName != null) {
									namesToResolve.add(lookupName);
								}
							}
						}
					}
					
					if(namesToResolve.size() > 0) {
						// One resolver is shared by later resolves and is disposed together with
						// the shell.
						synchronized (FilteredBuddiesDialogService.this) {
						if(_singleShell == null) {
							return Status.OK_STATUS;
						}
						if(lnResolver == null) {
							lnResolver = LiveNameServiceUtil.getLiveNameService().getLiveNameResolver();
							lnResolver.setRebroadcastStatus(true);
							lnResolver.addLiveNameListener(FilteredBuddiesDialogService.this);
						}
						// copy from arraylist to array of String for the resolve method
						String[] resolveME = new String[namesToResolve.size()];
						namesToResolve.toArray(resolveME);
						lnResolver.resolve(resolveME);
						}
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.setPriority(Job.SHORT);
			job.schedule();
		}
	}

	public void refresh() {
		if (view != null)
		{
			// The refresh is queued on the UI thread. With no view yet there is nothing to
			// refresh, so the call does nothing.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					view.refresh();
				}
			});
		}
	}	
	
	public BuddyListView getCurrentView() {
		return getView().getCurrentView();
	}

    private MultiView getView() {
    	if(view == null) {
    		view = new MultiView("FilteredBuddies") { //$NON-NLS-1$
    			public BuddyList getBuddyListData() {
    				return buddyList;
    			}
    		};
    	}
    	return view;
    }
    
    public ISelectionProvider getSelectionProvider()
    {
    	if(_selectionProvider == null) {
    		// Read-only adapter: getSelection forwards to the current view's provider and returns
    		// null when there is no view or provider. Listener registration and setSelection are
    		// ignored.
    		_selectionProvider = new ISelectionProvider() {
    			public void addSelectionChangedListener(ISelectionChangedListener listener) {
    			}

    			public ISelection getSelection() {
    				BuddyListView view = getCurrentView();
    				if (view != null) {
    					ISelection selection = null;
    					ISelectionProvider provider = view.getSelectionProvider();
    					if (provider != null) {
    						selection = provider.getSelection();
    					}
    					return selection;
    				} else {
    					return null;
    				}
    			}

    			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    			}

    			public void setSelection(ISelection selection) {
    			}
    		};
    	}
    	return _selectionProvider;
    }

	public void resolveFailed(String lookupName, String errorDescription) {
	}

	/**
	 * A null liveName changes nothing.
	 */
	public void statusChanged(String lookupName, LiveName liveName) {
		if(liveName != null) {
			// Found the current name for this contact in the LiveNames network,
			Person resolvedPerson = PeopleUtil.getPerson(liveName.getContactId(), liveName.getCommunityId());
			resolvedPerson.setDisplayName(liveName.getDisplayName());
			
			// If present in buddylist (invalid), find it and remove it and 
			// add the newly resolved person.
			if(buddyList != null) {
     			Group[] groups = buddyList.getAllGroups();
     			PersonImpl testMe = null;
     			for (int i = 0; i < groups.length; i++) {
     				Person[] persons = groups[i].getPersons();
     				for (int j = 0; j < persons.length; j++) {
     					// Every group member is cast to PersonImpl.
     					testMe = (PersonImpl)persons[j];
     					// should only be invalid from non-public groups
     					String lookupNameFound = (String)testMe.getData("lookupname");
     					// Only private groups have the unresolved entry replaced by the resolved
     					// person; other groups keep it.
     					if(lookupNameFound != null && lookupName != null && 
     							lookupNameFound.equals(lookupName) &&
     							groups[i].getType() == "private") {
     						((PrivateGroup)groups[i]).removePerson(testMe);
     						((PrivateGroup)groups[i]).addPerson(resolvedPerson);
     					}
     				}
     			}
     			getCurrentView().refresh();
			}
		}
	}

	public void evictedFromWatchList(String lookupName, LiveName liveName) {
	}

}
