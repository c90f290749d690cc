/*
 * Workbench view part that builds the filtered contact list and wires it into menus, selection and
 * drag and drop. createPartControlFull records this instance statically, tracks shell activation,
 * schedules a background job to load the local buddy list, lays out a container, creates the
 * MultiView inside it and registers it with the plug-in. It then places sorted filter actions and
 * the views submenu either in the view menu (Notes, or no shelf) or as ribbon title-menu actions.
 * The view field stays null until that method runs, and most other methods use it. As a drop
 * target it adds dropped person ids to the selected view's filter.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.filter.ContactFilter;
import com.ibm.collaboration.realtime.filter.FilterAction;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubWorkbenchWindowAdvisorShelf;
import com.ibm.collaboration.realtime.imhub.workbench.SametimeViewPartFacade;
import com.ibm.collaboration.realtime.imhub.workbench.SelectionProviderProxy;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.ui.dnd.DropTargetViewListener;
import com.ibm.collaboration.realtime.ui.dnd.PersonIdTransfer;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionDescriptor;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionsManager;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Shelf facade implementation for IM Hub Workbench.
 */
public class FilteredBuddiesShelf extends SametimeViewPartFacade implements DropTargetViewListener {

	/**
	 * Id of the view-menu item before which filter entries are inserted when no better anchor is
	 * found.
	 */
	private final static String	FIRST_ACTION_ID								= "FLOAT_ACTION";
	private final static String	EMBEDDED_SAMETIME_VIEW_MENU_SLOT3_ID		= "slot3";
	private final static String	ALTERNATE_VIEW_MENU_ID						= "sametime.alternate.view.menu";
	private final static String	EMBEDDED_ALTERNATE_SLOT_ID					= "alternate_slot";
	private final static String	TITLE_MENU_TOP_SLOT_ID						= "filter/titlemenu/top";
	private final static String	TITLE_MENU_BOTTOM_SLOT_ID					= "filter/titlemenu/end";
	private final static String	VIEW_ID										= "com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesShelf"; //$NON-NLS-1$

	/**
	 * Gap in pixels between the top of the parent and the contact list container.
	 */
	private final static int	CONTENT_TOP_MARGIN							= 6;	

	private MultiView			view;

	/**
	 * Last instance whose createPartControlFull ran; getDefault and setNewPartName go through it.
	 */
	private static FilteredBuddiesShelf	shelf;

	@Override
	public void createPartControlFacade(Composite parent) {
		super.createPartControlFacade( parent);
		registerSelectionProviderProxy( );
	}

	protected void createPartControlFull(Composite parent) {
		
		// Set first, so getDefault returns this shelf even if a later step throws.
		shelf = this;
		
		parent.getShell().setData("SHELLCONTENT", "com.ibm.collaboration.realtime");
		
		final Shell shell = parent.getShell();
		// On every activation the plug-in's current view is reset to this shelf's view, so the
		// plug-in follows the most recently activated window. An activation before the MultiView
		// is created stores null.
		final ShellAdapter shellListener = new ShellAdapter() {
			public void shellActivated(ShellEvent event) {
				FilteredBuddiesPlugin.getDefault().setView(view);
				
				
			}
		};
		shell.addShellListener(shellListener);
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// SWT methods on a disposed widget throw, so the listener is removed only while
				// the shell is still alive.
				if (!shell.isDisposed()) {
					shell.removeShellListener(shellListener);
				}
			}
		});
		
		//
		// Preload the buddy list in the background if a buddy list manager exists
		//
		try {
			// The preload runs only when a manager instance exists. Any exception here is logged
			// at WARNING and does not stop the view from being built.
			final BuddyListMgr blMgr = BuddyListMgr.getInstance();
			if ( blMgr != null) {
				
				Job loadBlSvc = new Job("Load BuddyList Job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						blMgr.loadLocalBuddyList();
						return Status.OK_STATUS;
					}
				};
				// A system job is hidden from the progress UI; the list loads off the UI thread
				// while the view is built.
				loadBlSvc.setSystem(true);
				loadBlSvc.schedule();
			}
		}
		catch (Exception ex) {
			if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.WARNING)) {
				FilteredBuddiesPlugin.getLogger().log(Level.WARNING, LogMessages.warn_exLoadingBlSvc, ex);
			}
		}

		parent.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		Composite accountlistContainer = layoutWidgets(parent);

		// Set the view part if it hasn't been already
		if (PeoplePlugin.getDefault().getViewPart()==null)
		{
			PeoplePlugin.getDefault().setViewPart(this);
		}

		// Created only after the container exists, since createPartControl builds into it.
		this.view = new MultiView();
		FilteredBuddiesPlugin.getDefault().setView(this.view);
		
		this.view.createPartControl(accountlistContainer,true);
		
		
		// Lays out the parent again so the newly added children are sized.
		parent.layout();
		
		ImHubWorkbenchWindowAdvisorShelf.getSametimeWindow();

		// Only the shelf window shows title menus; in any other window the view menu holds them.
		if(PlatformUtil.isNotes() || !ImHubView.isUsingShelf) {
			// set up the filter and view menu items in the view menu
			IMenuManager viewMenuMgr = getViewSite().getActionBars().getMenuManager();
			// The anchor starts as the FIRST_ACTION_ID item and is replaced by the first menu item
			// when that item has an id. For a menu [A(id "x"), FLOAT_ACTION], filters are inserted
			// before A, at the top.
			IContributionItem afterItem = viewMenuMgr.find(FIRST_ACTION_ID);
			if(viewMenuMgr.getItems().length > 0) {
				if(viewMenuMgr.getItems().length > 0 && viewMenuMgr.getItems()[0] != null && viewMenuMgr.getItems()[0].getId() != null) {
					afterItem = viewMenuMgr.getItems()[0];	
				}
			}
			
			// Keys are sorted so the menu order is stable. The raw Vector relies on every key
			// being a String for the cast below.
			Vector filterKeys = new Vector(this.view.getFilters().keySet());
			Collections.sort(filterKeys);
			Enumeration filterSet = filterKeys.elements();
			while (filterSet.hasMoreElements()) {
				String filterKey = (String) filterSet.nextElement();
				ContactFilter filterItem = this.view.getFilters().get(filterKey);
				// insertBefore places each item right before the anchor, so sorted order is kept:
				// keys "a" then "b" before X give a, b, X. With no anchor, items are appended
				// instead.
				if(afterItem == null) {
					viewMenuMgr.add(new FilterAction(filterKey, filterItem.getButtonType(), filterItem.getName(), filterItem.getId()));
				}
				else { 
					viewMenuMgr.insertBefore(afterItem.getId(), new FilterAction(filterKey, filterItem.getButtonType(), filterItem.getName(), filterItem.getId()));
				}
			}
			
			// When appending, only a leading separator is added. Before an anchor, separators
			// surround the views submenu so it stays apart from the items that follow.
			if(afterItem == null) {
				viewMenuMgr.add(new Separator());
				viewMenuMgr.add(this.view.getMenuOfViews());
			}
			else { // afterItem != null
				viewMenuMgr.insertBefore(afterItem.getId(), new Separator());
				viewMenuMgr.insertBefore(afterItem.getId(), this.view.getMenuOfViews());
				viewMenuMgr.insertBefore(afterItem.getId(), new Separator());
			}
			// The part may be showing already (it is built at sign-in): show its menu now.
			getViewSite().getActionBars().updateActionBars();
		}
		
		// register global selection for filteredbuddies selection
		IWorkbenchPartSite site = getSite();
		// The site can be null; selection registration is skipped then.
		if( site != null) {
			registerSelectionProvider( site);
		}

		// Ribbon view actions are used only outside Notes; in Notes the view menu built above is
		// the only place for filters.
		if (!PlatformUtil.isNotes()) {
			addViewActions();
		}
	}

	/**
	 * Registers this view's ribbon actions: sorted filter actions in the title-menu top slot, then
	 * a BuddyViewsAction in the bottom slot. It then copies the imhub view's non-title actions,
	 * its action bar paths and its secondary menu paths under VIEW_ID. Nothing happens when there
	 * is no workbench window.
	 */
	private void addViewActions() {

		RibbonViewActionsManager viewActionsMgr = getRibbonViewActionsMgr();
		if( viewActionsMgr != null) {

			// Check if we've already added it
			List actions = viewActionsMgr.getViewActions( VIEW_ID);

			if( actions != null) {
				for (Iterator iter = actions.iterator(); iter.hasNext();) {
					RibbonViewActionDescriptor actionDesc = (RibbonViewActionDescriptor) iter.next();
					// The BuddyViewsAction id serves as a marker: if it is already registered, the
					// whole set was added before and is not duplicated.
					if( BuddyViewsAction.class.getName().equals(actionDesc.getId())) {
						return;
					}
				}
			}
			
			// Add the actions for each of the people filters that are selectable
			Vector filterKeys = new Vector(this.view.getFilters().keySet());
			Collections.sort(filterKeys);
			Enumeration filterSet = filterKeys.elements();
			while (filterSet.hasMoreElements()) {
				String filterKey = (String) filterSet.nextElement();
				ContactFilter filterItem = this.view.getFilters().get(filterKey);
				
				FilterAction nextDivider = new FilterAction(filterKey, filterItem.getButtonType(), filterItem.getName(), filterItem.getId());
				nextDivider.setPath(TITLE_MENU_TOP_SLOT_ID);
				
				// Each descriptor id is "filter." plus the key, so key "online" gives
				// "filter.online".
				viewActionsMgr.addViewAction( VIEW_ID,
					new RibbonViewActionDescriptor(
							nextDivider, //
							"filter." + filterKey,
							"postLogin", //
							false, //requiresConnect,
							true)); //isTitleMenu
			}

			BuddyViewsAction changeViewAction = new BuddyViewsAction();
			changeViewAction.setPath(TITLE_MENU_BOTTOM_SLOT_ID);
			changeViewAction.setText(Messages.contactList);
			viewActionsMgr.addViewAction( VIEW_ID, new RibbonViewActionDescriptor(
					changeViewAction, //
					BuddyViewsAction.class.getName(),
					 "postLogin", //
					false, //requiresConnect,
					true)); //isTitleMenu
			
			
			List alternateViewActions = viewActionsMgr.getViewActions( "com.ibm.collaboration.realtime.imhub");
			// The null check sits in the loop condition, so a missing list simply skips the copy.
			for (int i = 0; alternateViewActions != null && i < alternateViewActions.size(); i++) {
				RibbonViewActionDescriptor viewActionDesc = (RibbonViewActionDescriptor) alternateViewActions.get( i);
				// Skip the title menu actions since we're not going to be using them
				if( !viewActionDesc.isTitleMenu()) {
					viewActionsMgr.addViewAction( VIEW_ID, viewActionDesc);
				}
			}
			
			List alternateViewPaths = viewActionsMgr.getActionBarPaths( "com.ibm.collaboration.realtime.imhub");
			for (int i = 0; alternateViewPaths != null && i < alternateViewPaths.size(); i++) {
				ContributionItem viewContributionItem = (ContributionItem) alternateViewPaths.get( i);

				viewActionsMgr.addViewPath( VIEW_ID, viewContributionItem, false, false);
			}
			
			// Now for the title menu paths.
			List alternateTitleMenuPaths = viewActionsMgr.getSecondaryMenuPaths( "com.ibm.collaboration.realtime.imhub");
			for (int i = 0; alternateTitleMenuPaths != null && i < alternateTitleMenuPaths.size(); i++) {
				ContributionItem viewContributionItem = (ContributionItem) alternateTitleMenuPaths.get( i);

				// Title-menu paths are registered with the last flag true, unlike the action bar
				// paths above, which pass false.
				viewActionsMgr.addViewPath( VIEW_ID, viewContributionItem, false, true);
			}
		}

	}
	
	
	private RibbonViewActionsManager getRibbonViewActionsMgr() {
		IWorkbenchWindow workbenchWindow = getSite().getWorkbenchWindow();
		if( workbenchWindow != null) {
			return RibbonViewActionsManager.getInstance(workbenchWindow);
		}
		return null;
	}

	/**
	 * Needs the MultiView to exist, since its selection provider is the delegate; it is called
	 * only after the view is created.
	 */
	protected void registerSelectionProvider( IWorkbenchPartSite site) {
		// Delegate to the facade's selection provider proxy if there is one,
		// otherwise register the view's selection provider on the site.

		ISelectionProvider delegate = view.getSelectionProvider();
		SelectionProviderProxy proxy = getSelectionProviderProxy();
		if( proxy != null) {
			proxy.setSelectionProviderDelegate( delegate);
		}
		else {
			site.setSelectionProvider( delegate);
		}
	}

	/**
	 * The container is attached to all four edges of the parent. Only the top edge has an offset
	 * (CONTENT_TOP_MARGIN, 6 px), so the list fills the rest.
	 */
	private Composite layoutWidgets(Composite parent) {
		parent.setLayout(new FormLayout());

		//
		// insert main filtered buddy list container
		//

		// panel container
		final Composite accountlistContainer = new Composite(parent, SWT.NONE);
		FormData accountlistContainerFormData = new FormData();
		accountlistContainerFormData.left = new FormAttachment(0, 0);
		accountlistContainerFormData.top = new FormAttachment(0, CONTENT_TOP_MARGIN);
		accountlistContainerFormData.right = new FormAttachment( 100, 0);
		accountlistContainerFormData.bottom = new FormAttachment( 100, 0);

		accountlistContainer.setLayoutData(accountlistContainerFormData);
		return accountlistContainer;
	}

	/**
	 * Returns true when the item wraps a menu manager, whether the views menu is added now or was
	 * already there. Returns false for any other item, so the caller knows nothing was placed.
	 */
	protected boolean initEmbeddedAlternateViewMenu(IContributionItem embeddedMenuManager) {

		if( embeddedMenuManager instanceof SubContributionItem) {
			IContributionItem actionIContributionItem = ((SubContributionItem)embeddedMenuManager).getInnerItem();
			if( actionIContributionItem instanceof IMenuManager) {
				IMenuManager parentMenuMgr = (IMenuManager)actionIContributionItem;

				// Make sure this menu hasn't already been added
				if( parentMenuMgr.find(ALTERNATE_VIEW_MENU_ID) != null) {
					return true;
				}

				// Put the menu before the slot3 item and preceded by a separator
				parentMenuMgr.insertBefore( EMBEDDED_SAMETIME_VIEW_MENU_SLOT3_ID, new Separator( EMBEDDED_ALTERNATE_SLOT_ID));
				parentMenuMgr.insertBefore( EMBEDDED_SAMETIME_VIEW_MENU_SLOT3_ID, getViewMenuContribution());
				return true;
			}
		}
		return false;
	}
	
	public void setFocus() {
	}
	
	public static FilteredBuddiesShelf getDefault() {
		return shelf;
	}
	
    /**
     * Renames the last created shelf through the static field, not necessarily the instance this
     * is called on.
     */
    public void setNewPartName(String new_part_name) {
    	FilteredBuddiesShelf.getDefault().setPartName(new_part_name);
    }
	
	public MultiView getMultiView() {
		return view;
	}

	/**
	 * Builds the views submenu: filled once now, then cleared and rebuilt each time it is about to
	 * show, so later changes to the filters appear. Without the removeAll, every opening would
	 * append duplicate entries.
	 */
	private MenuManager getViewMenuContribution() {

		MenuManager viewMenuMgr = new MenuManager(Messages.views, ALTERNATE_VIEW_MENU_ID);

		// Rebuild the filter entries each time the menu is about to show
		viewMenuMgr.addMenuListener(new IMenuListener(){

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				viewMenuMgr.removeAll();
				
				// Add the actions for each of the people filters that are selectable
				Vector filterKeys = new Vector(FilteredBuddiesShelf.this.view.getFilters().keySet());
				Collections.sort(filterKeys);
				Enumeration filterSet = filterKeys.elements();
				
				while (filterSet.hasMoreElements()) {
					String filterKey = (String) filterSet.nextElement();
					ContactFilter filterItem = FilteredBuddiesShelf.this.view.getFilters().get(filterKey);
					viewMenuMgr.add(new FilterAction(filterKey, filterItem.getButtonType(), filterItem.getName(), filterItem.getId()));
				}
				
				viewMenuMgr.add(new Separator());
				viewMenuMgr.add(FilteredBuddiesShelf.this.view.getMenuOfViews());
			}

		});

		
		// Add the actions for each of the people filters that are selectable
		Vector filterKeys = new Vector(this.view.getFilters().keySet());
		Collections.sort(filterKeys);
		Enumeration filterSet = filterKeys.elements();
		
		while (filterSet.hasMoreElements()) {
			String filterKey = (String) filterSet.nextElement();
			ContactFilter filterItem = this.view.getFilters().get(filterKey);
			viewMenuMgr.add(new FilterAction(filterKey, filterItem.getButtonType(), filterItem.getName(), filterItem.getId()));
			}
	      
		viewMenuMgr.add(new Separator());
		viewMenuMgr.add(this.view.getMenuOfViews());
			
		return viewMenuMgr;
		
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	public boolean isSupportedType( DropTargetEvent event) {
		if( view != null && 
				view.getSelectedView().getFilter().supportsDragAndDrop() &&
				PersonIdTransfer.getInstance().isSupportedType( event.currentDataType)) {
			return true;
		}
		return false;
	}
	
	public boolean drop(DropTargetEvent event) {
		// The data is read as newline-separated person ids, trimmed. For " id1 \nid2\nid1" this
		// gives id1 and id2; unknown ids are dropped and the set removes duplicates. If no id
		// resolves, an empty array is still passed on and true is returned.
		if( isSupportedType( event) && event.data instanceof String) {
			// Pull out personIds
			String personIds = (String)event.data;
			Set newContacts = new HashSet();
			StringTokenizer tokenizer = new StringTokenizer( personIds, "\n");
			while( tokenizer.hasMoreTokens()) {
				String nextId = tokenizer.nextToken().trim();
				PersonInternal person = PeopleUtil.getPersonById( nextId);
				if( person != null) {
					newContacts.add( person);
				}
			}
			
			// Add them to the current view
			view.getSelectedView().getFilter().addPersons( (Person[])newContacts.toArray( new Person[newContacts.size()]));

			return true;
		}
		return false;
	}
	
}
