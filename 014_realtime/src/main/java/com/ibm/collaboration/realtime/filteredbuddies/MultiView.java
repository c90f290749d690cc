/*
 * Hosts several buddy list views in one SWT composite, stacking them with a StackLayout so that
 * only one is on top, and applies contact filters to all of them. initViewers builds the views
 * reflectively from BuddyViewerRegistry, and initFilters loads filters from ContactFilterRegistry,
 * pushing the enabled ones into each view's MultiListFilter. createPartControl must run first,
 * because it sets viewParent and stack, which setView, setBlankView and the context menu use.
 * Partner events from the message processor, contact filter events and the showShortNames
 * preference each lead to refreshes. A filter's type 2 event swaps in a blank view with a message,
 * and the current filter's next content event restores the stored view.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.filter.ContactFilter;
import com.ibm.collaboration.realtime.filter.ContactFilterEvent;
import com.ibm.collaboration.realtime.filter.ContactFilterListener;
import com.ibm.collaboration.realtime.filter.ContactFilterRegistry;
import com.ibm.collaboration.realtime.filter.FilterAction;
import com.ibm.collaboration.realtime.filter.FilterConfig;
import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.htmlview.HtmlView;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.INodeFilter;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.NodeUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * MultiView supports multiple view instances of classes that extend BuddyListView
 */
public class MultiView 
implements ContactFilterListener, MessageProcessorListener {
	/**
	 * Preference key read as a boolean in both constructors to set the initial photo mode.
	 */
	public static String SHOW_PHOTOS = "showPhotos";
	/**
	 * Preference key holding the key of the view to show; written on first startup in
	 * createPartControl and read by getSelectedView and by the blank-view recovery in
	 * handleContactFilterEvent.
	 */
	public static String SELECTED_VIEW = "selectedView";
	public static String REMOVE_PRIMARY_MENU_ITEM  = 
			Messages.removePrimbuds;
	/**
	 * Static placeholder returned by getRootNode until resetRootNode supplies a real root, so
	 * every MultiView shares this same instance.
	 */
	public static final Node DUMMY_ROOT_NODE = new Node();
	
	private static Logger logger =
			Logger.getLogger(MultiView.class.getPackage().getName());

	private BuddyViewerRegistry viewRegistry = null;
	private ContactFilterRegistry filterRegistry = null;
	/**
	 * Views keyed by their registry key; a view is stored only after all of its setup in
	 * initViewers succeeded, and Hashtable enumeration order is unspecified.
	 */
	private final Hashtable<String, BuddyListView> viewers = new Hashtable<String, BuddyListView>();
	/**
	 * Filters keyed by registry filter name, filled by initFilters; addFilter(String) and
	 * removeFilter(String) expect their key to be present here.
	 */
	private final Hashtable<String, ContactFilter> filters = new Hashtable<String, ContactFilter>();
	private Composite viewParent;
	private StackLayout stack;
	private boolean showPhotos;
	private MultiViewMouseListener listener;
	/**
	 * Null until the first successful setView; while null, refresh and partner updates go to every
	 * view instead.
	 */
	private BuddyListView curView;
	private BlankBuddyListView blankView;
	private final MessageEventMgr msgEventMgr = new MessageEventMgr();
	private PreferenceAdapter prefAdapter;
	/**
	 * Key of the filter most recently added by key; only one is tracked even if several are added,
	 * and removeFilter(String) clears it whatever key it removes.
	 */
	private String currFilterKey;
	/**
	 * True from setBlankView until the next setView; a content event from the current filter uses
	 * it to restore the stored view.
	 */
	private boolean isBlankViewActive;
	private ISelectionProvider liveNameSelProvider = null; 
	/**
	 * Stays null until getRootNode or resetRootNode sets it; removeFilter(INodeFilter) and
	 * resetRootNode pass it to NodeUtil.
	 */
	private Node rootNode;
	/**
	 * Single selection provider handed out to callers; it switches delegates by view key as views
	 * change.
	 */
	private MultiViewSelectionProviderProxy selProviderProxy;

	/**
	 * @return the BuddyList constructed by the selected filter
	 */
	public BuddyList getBuddyListData() {
		// Null when no filter has been added by key, or after removeFilter(String) cleared the
		// current key.
		BuddyList buddyList = null;
		ContactFilter filter = getCurrentFilter();
		if(filter != null) {
			buddyList = filter.getBuddyList();
		}
		return buddyList;
	}
	
	/**
	 * When non-null, only the tree view is built with its two-argument constructor, which takes
	 * this key.
	 */
	private String newKey = null;
    public MultiView(String key)
    {
    	newKey = key;
        // Registries are created here because initViewers and initFilters read the fields directly
        // rather than through these getters.
        getBuddyViewerRegistry();
        getContactFilterRegistry();
        showPhotos = FilteredBuddiesPlugin.getDefault().getPrefAsBoolean(SHOW_PHOTOS);
        selProviderProxy = new MultiViewSelectionProviderProxy();
    }

	public MultiView()
	{
		getBuddyViewerRegistry();
		getContactFilterRegistry();
		showPhotos = FilteredBuddiesPlugin.getDefault().getPrefAsBoolean(SHOW_PHOTOS);
	    selProviderProxy = new MultiViewSelectionProviderProxy();
	}

	/**
	 * Registration on the processor is deferred until the processor reports that it has started.
	 */
	private void registerMagicCarpetListener() {
		if (MessageProcessor.isStarted()) {
			doRegisterMagicCarpetListener();
		} else {
			MessageProcessor.addMessageProcessorListener(this);
		}
	}

	public void handleMessageProcessorEvent(MessageProcessorEvent e) {
        // type 1: the message processor has started
        if(1 == e.getType()) {
            // Removing this listener first means the four event registrations happen only once.
            MessageProcessor.removeMessageProcessorListener(this);
            doRegisterMagicCarpetListener();
        }
    }

	/**
	 * All four event types go to the one msgEventMgr, which sends each to
	 * handlePartnerStatusUpdate; dispose deregisters the same four.
	 */
	private void doRegisterMagicCarpetListener() {
	    MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PartnerStatusUpdate,
	                                                           msgEventMgr);
	    MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PartnerContactIdChanged,
	            msgEventMgr);
	    MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PartnerDisplayNameChanged,
	            msgEventMgr);
	    MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged,
	            msgEventMgr);
	}

	/**
	 * Create the MultiView with all of the registered BuddyViewers and ContactFilters
	 * @param parent the composite that hosts the views
	 */
	public void createPartControl(Composite parent, boolean initFilters) {
		// viewParent must be set before createTableContextMenu, which registers the menu on it,
		// and the StackLayout must be on the parent before the views add their controls.
		viewParent = parent;
		stack = new StackLayout();
		parent.setLayout(stack);
		listener = new MultiViewMouseListener(this);
		createTableContextMenu();
		initViewers(parent);
		if (initFilters) {
			initFilters();
		}
		String viewKey =
		        FilteredBuddiesPlugin.getDefault().getPref(SELECTED_VIEW);
        // An empty preference means first startup: the first key the Hashtable yields is chosen
        // and saved, so this needs at least one view, or nextElement throws
        // NoSuchElementException.
        if (viewKey.length() == 0)
        { // first startup
            Enumeration e = viewers.keys();
            viewKey = (String)e.nextElement();
            FilteredBuddiesPlugin.getDefault().getPreferenceStore().setValue(SELECTED_VIEW, viewKey);
            FilteredBuddiesPlugin.getDefault().savePluginPreferences();
            setView(viewKey);
        }
        else
            setView(viewKey);

		prefAdapter = new PreferenceAdapter();
		// Added after the views exist, because its callback refreshes them.
		ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
		registerMagicCarpetListener();
		// Tying dispose to the parent's disposal releases the views and the message and preference
		// listeners along with the widget.
		viewParent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}});
	}
	
	public void firstView() {
	}

    /**
     * builds the menu listing the available views
     */
    public MenuManager getMenuOfViews()
    {
        // The menu is emptied and rebuilt on each show so it lists the current viewers; it is also
        // filled once here, so it has items before it is first shown.
        final MenuManager menu = new MenuManager(Messages.contactList);
        menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				menu.removeAll();
				initViewsMenu(menu);
			}    	
        });
        initViewsMenu(menu);
        return menu;
    }

    public void initViewsMenu(MenuManager menu)
    {
		// Items are sorted by view key, not by display name; a key without a registry config is
		// used as its own label.
		Vector v = new Vector(viewers.keySet());
		Collections.sort(v);
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String value = key;
            ViewerConfig config = viewRegistry.getViewers().get(key);
            if (config != null)
                value = config.getName();
       		menu.add(new BuddyViewAction(value, 8, key));
        }
    }
    
    /**
     * return name of current view
     */
    public String getNameOfCurrentView()
    {
    	// Stays empty when there is no current view or the matching key has no registry config,
    	// since equals against a null current view is false.
    	String name = ""; //$NON-NLS-1$
		Vector v = new Vector(viewers.keySet());
		Collections.sort(v);
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            if (viewers.get(key).equals(getCurrentView()))
            {
	            ViewerConfig config = viewRegistry.getViewers().get(key);
	            if (config != null)
	            {
	            	name = config.getName();
	            	break;
	            }
            }
        }
    	
    	return name;
    }

    /*
     * Registry for the BuddyViewers
	 */
	private BuddyViewerRegistry getBuddyViewerRegistry() {
		// Lazily creates the registry once; later calls return the same instance.
		if ( this.viewRegistry == null ) {
			this.viewRegistry = new BuddyViewerRegistry();
		}
		return this.viewRegistry;
	}
	
	/*
	 * Create the BuddyViewers as controls on the parent
	 */
	public void initViewers(Composite parent) {
		Hashtable configs = this.viewRegistry.getViewers();
        for( Enumeration<String> e = viewRegistry.getViewers().keys(); e.hasMoreElements(); ) {
            String name = e.nextElement();  

            try {
            	BuddyListView viewer=null;
            	
            	// Only the tree view key gets the key-taking constructor, and only when newKey is
            	// set; every other view is built with the constructor that takes this MultiView
            	// alone.
            	if(name.equalsIgnoreCase("com.ibm.collaboration.realtime.tree.ImHubMultiViewTree"))
            	{
                	if (newKey == null){
                        viewer = ((ViewerConfig)configs.get(name)).getViewerClass().getConstructor(MultiView.class).newInstance(this);
                	}
                	else{
                        viewer = ((ViewerConfig)configs.get(name)).getViewerClass()
                        	.getConstructor(MultiView.class, String.class).newInstance(this, newKey);
                	}
            	}
            	else {
        			viewer = ((ViewerConfig)configs.get(name)).getViewerClass().getConstructor(MultiView.class).newInstance(this);
        		}
            	// A config typed "html" is handed to the view, which is cast to HtmlView; any
            	// exception here or in the steps below is caught and logged, and that view is
            	// skipped.
            	if((((ViewerConfig)configs.get(name)).getType()!= null) && (((ViewerConfig)configs.get(name)).getType().equals("html")))
            	{
            		((HtmlView) viewer).setViewerConfig((ViewerConfig)configs.get(name));
            	}
            	
            	// The control must exist before the mouse listener can be added to it; each view
            	// gets its own MultiListFilter, which addFilter(INodeFilter) later fills.
            	viewer.createPartControl(parent);
           		viewer.addFilter(new MultiListFilter());
        		viewer.getControl().addMouseListener(listener);
                ISelectionProvider spvider = viewer.getSelectionProvider();
                // A NullSelectionProvider stands in, so the proxy has a delegate for every view
                // key that setView may select.
                if (spvider == null)
                    spvider = new NullSelectionProvider();
                selProviderProxy.addSelectionProviderDelegate(name, spvider);
        		// Stored last, so a view whose setup threw never appears in viewers or in the
        		// views menu.
        		this.viewers.put(name, viewer);
        	}
            catch (Exception ex) {
            	if (logger.isLoggable(Level.WARNING)) {
    				logger.log(Level.WARNING, ex.getMessage(), ex);
    			}
            }
        }
        // The blank view is kept outside viewers, so the filter, refresh, dispose and menu loops
        // skip it; its resize refreshes the current view.
        blankView = new BlankBuddyListView(this);
        blankView.createPartControl(parent);
        blankView.addFilter(new MultiListFilter());
        blankView.getControl().addMouseListener(listener);
        blankView.getControl().addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}
			public void controlResized(ControlEvent e)
			{
				refresh();
			}});
        // This key must match the one setBlankView selects.
        selProviderProxy.addSelectionProviderDelegate("com.ibm.collaboration.realtime.filteredbuddies.BlankBuddyListView", new NullSelectionProvider());
	}


    /**
     * Each filter gets this object as its listener and is stored; those whose
     * FilterAction.PREF_PREFIX plus id preference is true are added. Each addFilter(String)
     * overwrites currFilterKey, so the last enabled filter enumerated becomes current, and a
     * failing filter is logged without stopping the loop.
     */
    public void initFilters() {
        Hashtable filterConfigs = filterRegistry.getFilters();
        Enumeration e = filterConfigs.keys();
        while (e.hasMoreElements()) {
            String filterName = (String)e.nextElement();
            try {
            	ContactFilter filter = ((FilterConfig)filterConfigs.get(filterName)).getContactFilter();
            	filter.addContactFilterListener(this);
            	this.filters.put(filterName, filter);
            	/*
            	 * add filter to active filters
            	 */
            	if(FilteredBuddiesPlugin.getDefault().getPreferenceStore().getBoolean(FilterAction.PREF_PREFIX + filter.getId())) {
            		this.addFilter(filterName);
            	}
	        }
            catch (Exception ex) {
            	if (logger.isLoggable(Level.WARNING)) {
    				logger.log(Level.WARNING, ex.getMessage(), ex);
    			}
            }
        }
    }

    public ISelectionProvider getSelectionProvider() {
        return this.selProviderProxy;
    }

	/**
	 * Set the view as the 'current view'
	 * @param key is the class name of the BuddyListView subclass to set as the
	 * current view
	 */
	public void setView(final String key) {
		// An unknown key only logs a warning: curView, the top control and the blank-view flag all
		// stay as they were.
		BuddyListView view = this.viewers.get(key);
		if(view != null) {
			if(this.curView != null) {
				// The outgoing view is cleared before the swap; the incoming one is refreshed and
				// the parent laid out so the new top control shows.
				this.curView.clear();
			}
			this.curView = view;
			stack.topControl = view.getControl();
			isBlankViewActive = false;
			selProviderProxy.setCurrentSelectionProviderDelegate(key);
			view.refresh();
			viewParent.layout();			
		}
		else {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(LogMessages.noSuchView, key));
			}
		}
	}
	
	public BuddyListView getCurrentView() {
		return this.curView;
	}
	
	/**
	 * Looks the view up by the saved preference rather than curView, and returns null when that
	 * key has no view.
	 */
	public BuddyListView getSelectedView() {
		BuddyListView view = null;
		String key = FilteredBuddiesPlugin.getDefault().getPref(SELECTED_VIEW);
		view = this.viewers.get(key);
		return view;
	}
	
	/**
	 * curView is left unchanged, so refresh still targets the hidden view; the selection is set to
	 * empty so the proxy reports nothing while the blank view is up.
	 */
	private void setBlankView(final String txtMessage) {
		blankView.setText(txtMessage, true);
		stack.topControl = blankView.getControl();
		selProviderProxy.setCurrentSelectionProviderDelegate("com.ibm.collaboration.realtime.filteredbuddies.BlankBuddyListView");
		selProviderProxy.setSelection(StructuredSelection.EMPTY);
		viewParent.layout();
		isBlankViewActive = true;
	}

	private ContactFilterRegistry getContactFilterRegistry() {
		if (this.filterRegistry == null) {
			this.filterRegistry = new ContactFilterRegistry();
		}
		return this.filterRegistry;
	}
	
	/**
	 * @return the ContactFilter or null, if no such ContactFilter has been created
	 */
	public ContactFilter getCurrentFilter() {
		ContactFilter filter = null;
		if( currFilterKey != null ) {
			filter = this.filters.get(currFilterKey);
		}
		return filter;
	}

	/**
	 * Add the ContactFilter named to the BuddyListView subclass
	 * @param key
	 */
	public void addFilter(String key) {
		// The key must be in filters: the node filter is installed into every view before the
		// filter is activated and made current.
		ContactFilter contactFilter = filters.get(key);
		addFilter(contactFilter);
		contactFilter.activate();
		currFilterKey = key;
		String name = contactFilter.getDisplayName();
		if (name!=null)
		    name = name.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
		FilteredBuddiesShelf.getDefault().setNewPartName(name);
    	if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.filterAdded, key));
		}
	}
	
	/**
	 * Add the ContactFilter named to the BuddyListView subclass
	 * @param filter
	 */
	public void addFilter(INodeFilter filter) {
		// Views without a MultiListFilter are skipped; the blank view is not in viewers and never
		// receives the filter.
		for (Enumeration e = viewers.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			MultiListFilter f = viewers.get(key).getFilter();
			if (f != null)
				f.addNodeFilter(filter);
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.filterAdded, filter.getClass().getName()));
		}
	}

	
	/**
	 * Remove the ContactFilter named from the BuddyListView subclass
	 * @param key
	 */
	public void removeFilter(String key) {
		// currFilterKey is cleared even when key was not the current filter.
		ContactFilter contactFilter = filters.get(key);
		removeFilter(contactFilter);
		contactFilter.deactivate();
		currFilterKey = null;
		
    	if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.filterRemoved, key));
		}
	}

	/**
	 * Remove the ContactFilter from the BuddyListView subclass
	 * @param filter
	 */
	public void removeFilter(INodeFilter filter) {
		for (Enumeration e = viewers.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			MultiListFilter f = viewers.get(key).getFilter();
			if (f != null)
				f.removeNodeFilter(filter);
		}
		// Besides leaving every view's filter chain, the filter is also taken off the current root
		// node's groups.
		NodeUtil.applyOrRemoveGroupFilter(filter, rootNode, false);
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.filterRemoved, filter.getClass().getName()));
		}
	}

	/**
	 * Dispose of the filter and its view
	 */
	public void dispose() {
		// Each view's filter is disposed before the view itself; the message processor listeners
		// are then removed whether or not they were ever registered.
		for( Enumeration e = viewers.keys(); e.hasMoreElements(); ) {
			String filterName = (String)e.nextElement();
			viewers.get(filterName).getFilter().dispose();
			viewers.get(filterName).dispose();
		}
	    MessageProcessor.removeMessageProcessorListener(this);
	    MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PartnerStatusUpdate,
	                                                             msgEventMgr);
	    MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PartnerContactIdChanged,
                msgEventMgr);
	    MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PartnerDisplayNameChanged,
                msgEventMgr);
	    MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PolicyChanged,
                msgEventMgr);
	    if (prefAdapter != null) {
	        ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
	    }
	}

	/**
	 * Refresh the current view, or all views if there is no current view
	 */
	public void refresh() {
		// With no current view yet, every view is refreshed; otherwise only the one on top, even
		// while the blank view covers it.
		if( null == this.getCurrentView() ) {
			// call refresh on all views
			for (Enumeration e = viewers.keys(); e.hasMoreElements();) {
				String filterName = (String)e.nextElement();
				viewers.get(filterName).refresh();
			}
		}
		else {
			this.getCurrentView().refresh();
		}
		
	}

    public void setShowPhotos(boolean b)
    {
    	// The flag is stored before refresh, so views that read showPhotos() during the refresh
    	// see the new value.
    	showPhotos = b;
    	refresh();
    }

    public boolean showPhotos()
    {
        return showPhotos;
    }
    
    /**
     * @return a Map containing all of the registered contact filters
     */
    public Hashtable<String, ContactFilter> getFilters() {
    	return this.filters;
    }
    
    public Node getRootNode() {
    	// Returns the shared DUMMY_ROOT_NODE until resetRootNode supplies a real root.
    	if(this.rootNode == null) {
    		this.rootNode = DUMMY_ROOT_NODE;
    	}
		return this.rootNode;
	}
    
	public void resetRootNode(Node rootNode) {
		// The current filter's group filter is removed from the old root and applied to the new
		// one, then the old root's group children are removed.
		Node oldRootNode = this.rootNode;
		this.rootNode = rootNode;
		
		// Apply group filter to the new rootNode
		ContactFilter filter = getCurrentFilter();
		if(filter != null) {
			NodeUtil.applyOrRemoveGroupFilter(filter, oldRootNode, false);
			NodeUtil.applyGroupFilter(filter, this.rootNode);
		}
		deactivateRootNode(oldRootNode);
	}
	
	/**
	 * Deactivate all children of the specified root node if they are GroupNodes
	 * @param rootNode
	 */
	private static void deactivateRootNode(Node rootNode) {
		// A null root, e.g. the first resetRootNode call before any root was set, is skipped.
		if(rootNode == null) {
			return;
		}
		
		Node[] childNodes = rootNode.getChildren();
		for(int i=0; i < childNodes.length; i++) {
			Node childNode = childNodes[i];
			if(childNode instanceof GroupNode) {
				((GroupNode)childNode).remove();
			}
		}
	}
	
	/**
	 * Uses viewParent, so it must run after createPartControl sets it; the menu is disposed with
	 * the parent.
	 */
	private void createTableContextMenu()
	{
	    // context menu
	    LiveNameService liveNameService = LiveNameServiceUtil.getLiveNameService();
	    liveNameSelProvider = LiveNameUtil.getSelectionProvider();
	    final LiveNameContextMenu liveNamesCtxMenu = liveNameService
			.createLiveNameContextMenu();
	    liveNamesCtxMenu.registerContextMenu(getClass().getName(), viewParent,
				liveNameSelProvider);
		viewParent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				liveNamesCtxMenu.dispose();
			} });
		
	}
	
	protected void resetContextMenuSelection() {
		if(null != liveNameSelProvider) {
			ISelection selection = liveNameSelProvider.getSelection();
			// Reference comparison: only a selection that is not the EMPTY instance itself is
			// replaced.
			if(StructuredSelection.EMPTY != selection) { // Is the selection not the empty selection?
				liveNameSelProvider.setSelection(StructuredSelection.EMPTY);
			}
		}
	}
	
	protected void handleRightClick() {
	    // Override in sub class
	}
	
    public boolean hasCustomSort() {
        MultiListFilter mlf;
        // False when there is no current view or it has no MultiListFilter.
        if (null != getCurrentView()) {
            if (null != (mlf = getCurrentView().getFilter())) {
                return mlf.hasComparatorFilter();
            }
        }
        return false;
    }
    
    /**
     * Needs a current view; with no filter on it, 0 is returned, so every pair compares as equal.
     */
    public int compareUsingFilter(Object o1, Object o2) {
        int ret = 0;
        MultiListFilter mlf = getCurrentView().getFilter();
        if (mlf != null) {
            ret = mlf.compare(o1, o2);
        }
        return ret;
    }    
    
    public IMenuManager[] getContextMenus()
    {
        // One entry per view in Hashtable enumeration order, which need not match the sorted views
        // menu.
        IMenuManager cm[] = new IMenuManager[viewers.size()];
        int i = 0;
        for (Enumeration e = viewers.keys(); e.hasMoreElements();) {
            String filterName = (String)e.nextElement();
            cm[i++] = viewers.get(filterName).getContextMenu();
        }
        return cm;
    }
    
    public void addListenerToViews(int eventId, Listener listener)
    {
        for (Enumeration e = viewers.keys(); e.hasMoreElements();) {
            String filterName = (String)e.nextElement();
            // Adds the listener to every view's content; the blank view is not included.
            viewers.get(filterName).getContent().addListener(eventId, listener);
        }
    }
    
	/**
	 * Update the view with the new Contact data model
	 */
	private class MessageEventMgr extends MessageEventAdapter {
		/**
		 * Returns true for the four registered event types and false for any other; all four lead
		 * to the same person refresh.
		 */
		public boolean handleMessageEvent(MessageEvent nf) {
			boolean stopNotification = false;
			
			if (nf.matches(MessageEventConstants.PartnerStatusUpdate)) {
				handlePartnerStatusUpdate(nf);
				stopNotification = true;
			} else if (nf.matches(MessageEventConstants.PartnerContactIdChanged)) {
				handlePartnerStatusUpdate(nf);
				stopNotification = true;
			} else if (nf.matches(MessageEventConstants.PartnerDisplayNameChanged)) {
				handlePartnerStatusUpdate(nf);
				stopNotification = true;
			} else if (nf.matches(MessageEventConstants.PolicyChanged)) {
				handlePartnerStatusUpdate(nf);
				stopNotification = true;
			}
			
			return stopNotification;
		}
	}
	
	private void handlePartnerStatusUpdate(MessageEvent nf)
	{
    	// An event without a resolvable person does nothing.
    	final Person person = getPersonByMessageEvent(nf);
        
        if (person != null) {
            // The refresh is queued on the workbench display with asyncExec, so it runs later on
            // the UI thread rather than on the caller's thread.
            getDisplay().asyncExec(new Runnable()
      		{
                public void run()
                {
                    if (null == getCurrentView()) {
                        // call refresh on all views
                        for (Enumeration e = viewers.keys(); e.hasMoreElements();) {
                            String filterName = (String)e.nextElement();
                            viewers.get(filterName).refreshPerson(person);
                        }
                    }
                    else {
                        getCurrentView().refreshPerson(person);
                    }
                }
      		});
        }
	}
	
	/**
	 * Look up the person whose id is carried by the message event
	 * @param nf
	 */
	private Person getPersonByMessageEvent(MessageEvent nf) {
		Person person = null;
		// A missing partnerUID property leaves the result null, and no lookup is made.
		String targetIdString = (String)nf.getProperty("partnerUID");
		/*
		 * if we received the id of the updated contact refresh that contact
		 */
		if(targetIdString != (String)null) {
			person = PeopleUtil.getPersonById(targetIdString);
		}
		return person;
	}
	
	private Display getDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}
	
	/**
	 * Respond to contact filtering events
	 * We only want to honor filtering events that pertain to the current ContactFilter
	 */
	public synchronized void handleContactFilterEvent(ContactFilterEvent event) {
		// type 1: filter contents changed, type 2: show the blank view
		if(1 == event.getType()) {
			// With no current filter every type 1 event is accepted; otherwise events from any
			// other filter instance are ignored.
			boolean isCurrentFilterEvent = true;

			ContactFilter currentFilter = getCurrentFilter();
			if(currentFilter == null) {
				isCurrentFilterEvent = true; // no filter - therefore allow refresh
			}
			else {
				ContactFilter eventFilter = event.getContactFilter();
				if(eventFilter != currentFilter) {
					isCurrentFilterEvent = false;
					if(logger.isLoggable(Level.FINER)) {
						logger.finer(NLS.bind(LogMessages.ignoringContactFilterEvent, eventFilter.getId()));
					}
				}
			}
			
			if(isCurrentFilterEvent) {
				if(isBlankViewActive) {
					// Restoring the stored view is queued on the display, while the refresh below
					// runs at once on the calling thread, before the queued setView.
					getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							String currentCookie = FilteredBuddiesPlugin.getDefault().getPref(MultiView.SELECTED_VIEW);
							setView(currentCookie);
						}
					});
				}
				refresh();
			}
		}
		else if(2 == event.getType()) {
			final String msg = event.getMessage();
			// Type 2 events without a message are ignored; the blank view is shown from a UIJob
			// scheduled at priority 20, the value of Job.SHORT.
			if(msg != null) {
				UIJob job = new UIJob("updateBlankViewJob") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						setBlankView(msg);
						return Status.OK_STATUS;
					}				
				};
				job.setPriority(20);
				job.schedule();
			}
		}
	}

	private class PreferenceAdapter implements IPropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			// Only the showShortNames preference triggers a refresh, queued on the display thread;
			// every other property change is ignored.
			if (event.getProperty().equals("showShortNames")) { //$NON-NLS-1$
			    getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
					    refresh();	
					}});
			}
		}
	}
}
