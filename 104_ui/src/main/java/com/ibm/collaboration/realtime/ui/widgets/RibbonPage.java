/*
 * Builds a workbench window's ribbon: a row of push buttons made from ribbonActions extensions and
 * sorted by display order, above a column of shelves, each hosting a view part that is created
 * when its shelf is first expanded. A static map keyed by window lets other code find the page,
 * and a dispose listener disposes the shelves' parts and drops that entry. restoreState clears the
 * shelves and rebuilds them from a memento, then appends the declared shelf views; saveState
 * writes the same structure back. Each shelf's title bar holds the view's own tool bar plus a
 * second bar that fillActionBar refills from RibbonViewActionsManager whenever
 * updateRibbonActionBar is called.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionDescriptor;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.services.IServiceLocator;

/**
 * The ribbon of a window: a strip of buttons (RibbonActions, contributed to
 * com.ibm.collaboration.realtime.ui.ribbonActions) above a column of shelves, each showing one
 * view (org.eclipse.ui.views) under a title bar with the view's ribbon actions. The shelves come
 * from the saved state and from com.ibm.rcp.ui.shelfViews; a shelf can be collapsed to its title
 * bar, and removed shelves are remembered so that they stay away.
 */
public class RibbonPage {

	private static final Logger logger = Logger.getLogger(RibbonPage.class.getPackage().getName());

	public static final String RIBBON_ACTIONS_EXTENSION_POINT = UiPlugin.PLUGIN_ID + ".ribbonActions"; //$NON-NLS-1$
	public static final String SHELF_VIEWS_EXTENSION_POINT = "com.ibm.rcp.ui.shelfViews"; //$NON-NLS-1$

	/**
	 * These child names are shared by saveState and restoreState; renaming one stops previously
	 * saved state from being read.
	 */
	private static final String SIDEBAR_STATE = "SidebarState"; //$NON-NLS-1$
	private static final String SHELF_STATE = "ShelfState"; //$NON-NLS-1$
	private static final String REMOVED_SHELF_STATE = "RemovedShelfState"; //$NON-NLS-1$
	/**
	 * Only "width" is measured here (in saveState); the other two are read from saved state and
	 * written back unchanged.
	 */
	private static final String[] WIDTH_KEYS = { "width", "LAYOUT_WIDTH_DATA", "PREVIOUS_WIDTH_DATA" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * One ribbon per window: a later page for the same window replaces the earlier entry. The map
	 * is static, so every access is synchronized on it.
	 */
	private static final Map<IWorkbenchWindow, RibbonPage> instances = new HashMap<IWorkbenchWindow, RibbonPage>();

	private final String id;
	private final IWorkbenchWindow window;
	private final Composite control;
	private final ToolBar ribbonBar;
	private final Composite shelfArea;
	private final LocalResourceManager resources;
	/**
	 * Kept sorted by display order after loading; ribbonButtons maps each of these actions to its
	 * tool item.
	 */
	private final List<RibbonAction> ribbonActions = new ArrayList<RibbonAction>();
	private final Map<RibbonAction, ToolItem> ribbonButtons = new HashMap<RibbonAction, ToolItem>();
	/**
	 * List order is the on-screen order and is saved as each shelf's "index".
	 */
	private final List<Shelf> shelves = new ArrayList<Shelf>();
	/**
	 * Shelf id to saved title, which may be null; insertion order is kept so saveState writes
	 * removed shelves in the order they were read.
	 */
	private final Map<String, String> removedShelves = new LinkedHashMap<String, String>();
	/**
	 * Values may be null after restoreState; saveState skips null entries.
	 */
	private final Map<String, Integer> widths = new HashMap<String, Integer>();

	/** One shelf: a view under its title bar. */
	private class Shelf {
		final String shelfId;
		final String viewId;
		boolean collapsed;
		/**
		 * Not used for layout here; it is only carried from restoreState to saveState.
		 */
		String ratio;
		Composite composite;
		Label title;
		/**
		 * Holds the ribbon view actions and the title menu drop-down; fillActionBar rebuilds it.
		 */
		ToolBarManager barManager;
		/**
		 * Given to the view through ShelfActionBars, so the view's own tool bar items appear in
		 * the title bar.
		 */
		ToolBarManager partBarManager;
		Composite body;
		/**
		 * Null until createPart succeeds, and again after disposePart.
		 */
		IViewPart part;

		Shelf(String shelfId, String viewId) {
			this.shelfId = shelfId;
			this.viewId = viewId;
		}
	}

	/**
	 * @param id the side of the window the ribbon stands on; names its saved state
	 */
	public RibbonPage(String id, Composite parent, IWorkbenchWindow window) {
		this.id = id;
		this.window = window;
		control = new Composite(parent, SWT.NONE);
		// No gap between the button row and the shelf area; shelfArea below uses a 1 pixel gap
		// between shelves.
		control.setLayout(gridLayout(0));
		// Tied to control, so the button images created in refreshRibbonButtons are freed when the
		// ribbon is disposed.
		resources = new LocalResourceManager(JFaceResources.getResources(), control);
		ribbonBar = new ToolBar(control, SWT.FLAT | SWT.RIGHT);
		ribbonBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		shelfArea = new Composite(control, SWT.NONE);
		shelfArea.setLayout(gridLayout(1));
		shelfArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		synchronized (instances) {
			instances.put(window, this);
		}
		// Parts are disposed explicitly because disposing their composites does not call
		// IViewPart.dispose.
		control.addListener(SWT.Dispose, e -> {
			for (Shelf s : shelves) {
				disposePart(s);
			}
			synchronized (instances) {
				// The entry is removed only if it still points to this page, so a newer page
				// registered for the same window is kept.
				if (instances.get(window) == this) {
					instances.remove(window);
				}
			}
		});
		// Runs last because it needs ribbonBar and resources already made.
		loadRibbonActions();
	}

	/** The ribbon of the window, or null when it has none. */
	public static RibbonPage getInstance(IWorkbenchWindow window) {
		synchronized (instances) {
			return instances.get(window);
		}
	}

	public Control getControl() {
		return control;
	}

	private static GridLayout gridLayout(int spacing) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = spacing;
		return layout;
	}

	/**
	 * Without an extension registry this yields an empty array, so every loader below simply finds
	 * nothing.
	 */
	private static IConfigurationElement[] elements(String point) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		return registry == null ? new IConfigurationElement[0] : registry.getConfigurationElementsFor(point);
	}

	// -- the ribbon buttons --

	private void loadRibbonActions() {
		for (IConfigurationElement element : elements(RIBBON_ACTIONS_EXTENSION_POINT)) {
			try {
				// A class that is not a RibbonAction throws ClassCastException, which the catch
				// logs before skipping that entry.
				RibbonAction action = (RibbonAction) element.createExecutableExtension("class"); //$NON-NLS-1$
				// Extension attributes only fill in what the action has not set itself.
				if (action.getId() == null) {
					action.setId(element.getAttribute("id")); //$NON-NLS-1$
				}
				if (action.getImageDescriptor() == null && element.getAttribute("icon") != null) { //$NON-NLS-1$
					action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(element.getNamespaceIdentifier(),
							element.getAttribute("icon"))); //$NON-NLS-1$
				}
				if (action.getToolTipText() == null) {
					action.setToolTipText(element.getAttribute("tooltip")); //$NON-NLS-1$
				}
				action.setPage(this);
				ribbonActions.add(action);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to load the ribbon action " + element.getAttribute("id"), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// List.sort is stable, so actions with equal display order keep the registry's order.
		ribbonActions.sort(Comparator.comparingInt(RibbonAction::getDisplayOrder));
		for (final RibbonAction action : ribbonActions) {
			ToolItem item = new ToolItem(ribbonBar, SWT.PUSH);
			item.addListener(SWT.Selection, e -> {
				// Checked again because the button's enabled state is only synchronized when
				// refreshRibbonButtons runs.
				if (action.isEnabled()) {
					action.run();
				}
			});
			ribbonButtons.put(action, item);
		}
		((GridData) ribbonBar.getLayoutData()).exclude = ribbonActions.isEmpty();
		// With no actions the bar is hidden and excluded from layout, so no empty row is left
		// above the shelves.
		ribbonBar.setVisible(!ribbonActions.isEmpty());
		refreshRibbonButtons();
	}

	/** Shows each button's current image, tooltip and enabled state. */
	public void refreshRibbonButtons() {
		// Callers may reach this after the window closes; the check avoids touching disposed
		// widgets.
		if (ribbonBar.isDisposed()) {
			return;
		}
		for (RibbonAction action : ribbonActions) {
			ToolItem item = ribbonButtons.get(action);
			ImageDescriptor image = action.getImageDescriptor();
			// A button shows either its image or its text, never both; with neither an image nor
			// text it falls back to the action id.
			if (image != null) {
				item.setImage(resources.createImage(image));
				if (action.getDisabledImageDescriptor() != null) {
					item.setDisabledImage(resources.createImage(action.getDisabledImageDescriptor()));
				}
			} else {
				item.setText(action.getText() != null ? action.getText() : action.getId());
			}
			item.setToolTipText(action.getToolTipText());
			item.setEnabled(action.isEnabled());
		}
		// Packing and relaying out the whole ribbon lets buttons grow or shrink when their text or
		// image changes.
		ribbonBar.pack();
		control.layout(true, true);
	}

	// -- the shelves --

	/** The view a shelf shows: the "view" of its shelfViews entry, or the shelf id itself. */
	private static String viewOf(String shelfId) {
		// The first entry with this id and a "view" attribute wins; for example, shelf "a"
		// declared with view "b" gives "b", while an undeclared "a" gives "a".
		for (IConfigurationElement element : elements(SHELF_VIEWS_EXTENSION_POINT)) {
			if (shelfId.equals(element.getAttribute("id")) && element.getAttribute("view") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				return element.getAttribute("view"); //$NON-NLS-1$
			}
		}
		return shelfId;
	}

	private static IConfigurationElement viewElement(String viewId) {
		// Only "view" elements count, so categories and other children of org.eclipse.ui.views are
		// ignored.
		for (IConfigurationElement element : elements("org.eclipse.ui.views")) { //$NON-NLS-1$
			if ("view".equals(element.getName()) && viewId.equals(element.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
				return element;
			}
		}
		return null;
	}

	private Shelf find(String viewId) {
		for (Shelf s : shelves) {
			// Matches either id, so callers may pass a view id or a shelf id; the first shelf in
			// display order wins.
			if (s.viewId.equals(viewId) || s.shelfId.equals(viewId)) {
				return s;
			}
		}
		return null;
	}

	private Shelf addShelf(String shelfId, boolean collapsed, String ratio) {
		final Shelf s = new Shelf(shelfId, viewOf(shelfId));
		s.ratio = ratio;
		s.composite = new Composite(shelfArea, SWT.BORDER);
		s.composite.setLayout(gridLayout(0));
		Composite header = new Composite(s.composite, SWT.NONE);
		// Three columns: the title, the view's own tool bar, then the ribbon action bar.
		GridLayout headerLayout = new GridLayout(3, false);
		headerLayout.marginHeight = 1;
		header.setLayout(headerLayout);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		s.title = new Label(header, SWT.NONE);
		s.title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		IConfigurationElement view = viewElement(s.viewId);
		s.title.setText(view != null && view.getAttribute("name") != null ? view.getAttribute("name") : shelfId); //$NON-NLS-1$ //$NON-NLS-2$
		// Clicking the title toggles the shelf between collapsed and expanded.
		s.title.addListener(SWT.MouseDown, e -> setCollapsed(s, !s.collapsed));
		s.partBarManager = new ToolBarManager(new ToolBar(header, SWT.FLAT));
		s.barManager = new ToolBarManager(new ToolBar(header, SWT.FLAT));
		s.body = new Composite(s.composite, SWT.NONE);
		s.body.setLayout(new org.eclipse.swt.layout.FillLayout());
		s.body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shelves.add(s);
		fillActionBar(s);
		// Runs last: expanding creates the view, which needs body and partBarManager in place.
		setCollapsed(s, collapsed);
		return s;
	}

	/** A collapsed shelf shows its title bar only; an expanded one creates its view if needed. */
	private void setCollapsed(Shelf s, boolean collapsed) {
		s.collapsed = collapsed;
		if (!collapsed) {
			// The part is created before the body is shown, so an expanded shelf never shows an
			// empty body when the view can be made.
			createPart(s);
		}
		((GridData) s.body.getLayoutData()).exclude = collapsed;
		s.body.setVisible(!collapsed);
		// Only expanded shelves grab vertical space, so they share whatever height the collapsed
		// title bars leave.
		GridData data = new GridData(SWT.FILL, collapsed ? SWT.TOP : SWT.FILL, true, !collapsed);
		s.composite.setLayoutData(data);
		shelfArea.layout(true, true);
	}

	private void createPart(Shelf s) {
		// Makes repeated expansion cheap: an existing part is reused.
		if (s.part != null) {
			return;
		}
		IConfigurationElement view = viewElement(s.viewId);
		// A shelf whose view is not declared stays empty; creation is tried again on each
		// expansion.
		if (view == null) {
			logger.fine("No view " + s.viewId + " for the shelf " + s.shelfId); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		try {
			IViewPart part = (IViewPart) view.createExecutableExtension("class"); //$NON-NLS-1$
			// The site must be given before createPartControl, per the IViewPart life cycle.
			part.init(new ShelfSite(s, view, part));
			part.createPartControl(s.body);
			// Set only after success, so a failed creation leaves part null and is retried later.
			s.part = part;
			// Shows tool bar items the view contributed during init and createPartControl.
			s.partBarManager.update(true);
			s.body.layout(true, true);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to create the view " + s.viewId, e); //$NON-NLS-1$
		}
	}

	private void disposePart(Shelf s) {
		if (s.part != null) {
			try {
				s.part.dispose();
			} catch (RuntimeException e) {
				logger.log(Level.FINE, "Failed to dispose the view " + s.viewId, e); //$NON-NLS-1$
			}
			// Cleared even when dispose throws, so the part is never disposed twice.
			s.part = null;
		}
	}

	/** True when a shelf of the ribbon shows the view (or has the shelf id). */
	public boolean containsView(String viewId) {
		return find(viewId) != null;
	}

	/**
	 * Expands the shelf of the view, adding it (also when it had been removed) when the view is
	 * declared, and gives the view the focus.
	 */
	public void showView(String viewId) {
		Shelf s = find(viewId);
		if (s == null) {
			String shelfId = viewId;
			// A removed shelf is restored when its id or the view it shows matches; for example,
			// removed shelf "x" declared with view "v" comes back for showView("v").
			for (String removed : removedShelves.keySet()) {
				if (removed.equals(viewId) || viewOf(removed).equals(viewId)) {
					shelfId = removed;
					break;
				}
			}
			// Only an undeclared view stops here; nothing is added.
			if (viewElement(viewOf(shelfId)) == null) {
				logger.fine("No view " + viewId + " to show in the ribbon"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// Dropped from the removed list so saveState no longer keeps it away.
			removedShelves.remove(shelfId);
			// A restored or new shelf goes at the end of the column.
			s = addShelf(shelfId, false, null);
		}
		setCollapsed(s, false);
		// part stays null when the view could not be created.
		if (s.part != null) {
			s.part.setFocus();
		}
	}

	// -- the view actions --

	/** Rebuilds every shelf's action bar and title menu from the window's view actions. */
	public void updateRibbonActionBar() {
		for (Shelf s : shelves) {
			fillActionBar(s);
		}
	}

	private static boolean isLoggedIn() {
		return CommunityUtil.isAnyCommunityLoggedIn();
	}

	/**
	 * Action bar groups first, then the actions into their group (or at the end); title menu
	 * actions go into a drop-down menu at the end of the bar. Actions shown after login, or that
	 * need a connection, wait for a community to be logged in.
	 */
	private void fillActionBar(Shelf s) {
		// The bar's control goes with the shelf; a disposed shelf is skipped.
		if (s.barManager.getControl() == null || s.barManager.getControl().isDisposed()) {
			return;
		}
		RibbonViewActionsManager mgr = RibbonViewActionsManager.getInstance(window);
		// The old drop-down's menu manager is disposed before removeAll drops the item that holds
		// it.
		for (IContributionItem old : s.barManager.getItems()) {
			if (old instanceof ActionContributionItem && ((ActionContributionItem) old).getAction() instanceof TitleMenuAction) {
				((TitleMenuAction) ((ActionContributionItem) old).getAction()).dispose();
			}
		}
		s.barManager.removeAll();
		MenuManager titleMenu = new MenuManager();
		// Group paths come first so the actions below can be appended into their groups.
		for (IContributionItem item : mgr.getActionBarPaths(s.viewId)) {
			s.barManager.add(item);
		}
		for (IContributionItem item : mgr.getTitleMenuPaths(s.viewId)) {
			titleMenu.add(item);
		}
		for (IContributionItem item : mgr.getSecondaryMenuPaths(s.viewId)) {
			titleMenu.add(item);
		}
		// Read once per fill; call updateRibbonActionBar after a login or logout to show or hide
		// such actions.
		boolean loggedIn = isLoggedIn();
		boolean hasTitleMenu = false;
		for (RibbonViewActionDescriptor descriptor : mgr.getViewActions(s.viewId)) {
			if (!loggedIn && (descriptor.requiresConnect()
					|| RibbonViewActionDescriptor.DISPLAY_STAGE_POST_LOGIN.equals(descriptor.getDisplayStage()))) {
				continue;
			}
			// Skips descriptors that yield no action.
			Action action = descriptor.getViewAction(true);
			if (action == null) {
				continue;
			}
			String path = action instanceof IRibbonViewActionDelegate ? ((IRibbonViewActionDelegate) action).getPath() : null;
			IContributionManager target = descriptor.isTitleMenu() ? titleMenu : s.barManager;
			// Actions whose group is missing, or that name none, go at the end of their target.
			if (path != null && target.find(path) != null) {
				target.appendToGroup(path, action);
			} else {
				target.add(action);
			}
			hasTitleMenu |= descriptor.isTitleMenu();
		}
		if (hasTitleMenu) {
			// The drop-down is added only when some action went to the title menu, and always last
			// on the bar.
			s.barManager.add(new TitleMenuAction(titleMenu, s.barManager.getControl()));
		}
		s.barManager.update(true);
		// Relays out the title bar because the action bar's width may have changed.
		s.barManager.getControl().getParent().layout(true);
	}

	/** The drop-down button of a shelf's title menu. */
	private static class TitleMenuAction extends Action implements IMenuCreator {
		private final MenuManager menuManager;
		private final ToolBar bar;

		TitleMenuAction(MenuManager menuManager, ToolBar bar) {
			// AS_DROP_DOWN_MENU makes the tool item show an arrow that opens getMenu(Control).
			super("", AS_DROP_DOWN_MENU); //$NON-NLS-1$
			this.menuManager = menuManager;
			this.bar = bar;
			setMenuCreator(this);
		}

		/**
		 * Clicking the button itself opens the same menu at the mouse pointer, building a fresh
		 * context menu each time.
		 */
		public void run() {
			Menu menu = getMenu(bar);
			menu.setLocation(Display.getCurrent().getCursorLocation());
			menu.setVisible(true);
		}

		public Menu getMenu(Control parent) {
			return menuManager.createContextMenu(parent);
		}

		public Menu getMenu(Menu parent) {
			// No cascading form: the menu is only offered as a drop-down.
			return null;
		}

		public void dispose() {
			menuManager.dispose();
		}
	}

	// -- saved state --

	/**
	 * Writes a SidebarState child: this ribbon's id and widths, a ShelfState per shelf in order
	 * (id, collapsed, expanded, index, ratio) and a RemovedShelfState per removed shelf.
	 */
	public void saveState(IMemento memento) {
		IMemento sidebar = memento.createChild(SIDEBAR_STATE);
		sidebar.putString("id", id); //$NON-NLS-1$
		// The width is measured only while the ribbon is shown with a positive width; otherwise
		// the restored value is kept.
		if (!control.isDisposed() && control.getSize().x > 0) {
			widths.put("width", control.getSize().x); //$NON-NLS-1$
		}
		for (String key : WIDTH_KEYS) {
			if (widths.get(key) != null) {
				sidebar.putInteger(key, widths.get(key));
			}
		}
		for (int i = 0; i < shelves.size(); i++) {
			Shelf s = shelves.get(i);
			IMemento state = sidebar.createChild(SHELF_STATE);
			state.putString("id", s.shelfId); //$NON-NLS-1$
			// Both flags are written; restoreState prefers "collapsed" and reads "expanded" only
			// when it is missing.
			state.putString("collapsed", Boolean.toString(s.collapsed)); //$NON-NLS-1$
			state.putString("expanded", Boolean.toString(!s.collapsed)); //$NON-NLS-1$
			// The list position, which restoreState sorts on to rebuild the same order.
			state.putInteger("index", i); //$NON-NLS-1$
			if (s.ratio != null) {
				state.putString("ratio", s.ratio); //$NON-NLS-1$
			}
		}
		for (Map.Entry<String, String> removed : removedShelves.entrySet()) {
			IMemento state = sidebar.createChild(REMOVED_SHELF_STATE);
			state.putString("id", removed.getKey()); //$NON-NLS-1$
			if (removed.getValue() != null) {
				state.putString("title", removed.getValue()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Rebuilds the shelves from this ribbon's SidebarState (by index), then adds, collapsed, each
	 * declared shelf view that is neither there nor removed.
	 */
	public void restoreState(IMemento memento) {
		IMemento sidebar = null;
		for (IMemento m : memento.getChildren(SIDEBAR_STATE)) {
			// The first SidebarState with this ribbon's id or with no id at all is used.
			if (m.getString("id") == null || id.equals(m.getString("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
				sidebar = m;
				break;
			}
		}
		// Existing shelves are dropped even when no saved state matches, so the declared shelf
		// views are re-added fresh below.
		for (Shelf s : shelves) {
			disposePart(s);
			s.composite.dispose();
		}
		shelves.clear();
		removedShelves.clear();
		if (sidebar != null) {
			for (String key : WIDTH_KEYS) {
				// Keys missing from the state store null, which saveState then skips.
				widths.put(key, sidebar.getInteger(key));
			}
			for (IMemento removed : sidebar.getChildren(REMOVED_SHELF_STATE)) {
				removedShelves.put(removed.getString("id"), removed.getString("title")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			IMemento[] states = sidebar.getChildren(SHELF_STATE);
			// States without an index sort last; Arrays.sort on objects is stable, so ties keep
			// their saved order.
			Arrays.sort(states, Comparator.comparingInt(m -> m.getInteger("index") != null ? m.getInteger("index") : Integer.MAX_VALUE)); //$NON-NLS-1$ //$NON-NLS-2$
			for (IMemento state : states) {
				String shelfId = state.getString("id"); //$NON-NLS-1$
				// Skips states without an id, removed shelves and duplicates of a shelf already
				// added.
				if (shelfId == null || removedShelves.containsKey(shelfId) || find(shelfId) != null) {
					continue;
				}
				// For example, no "collapsed" and "expanded" = "true" gives expanded; when both
				// are missing, parseBoolean(null) is false, so the shelf starts collapsed.
				boolean collapsed = state.getString("collapsed") != null ? Boolean.parseBoolean(state.getString("collapsed")) //$NON-NLS-1$ //$NON-NLS-2$
						: !Boolean.parseBoolean(state.getString("expanded")); //$NON-NLS-1$
				addShelf(shelfId, collapsed, state.getString("ratio")); //$NON-NLS-1$
			}
		}
		// Declared shelf views not yet present are appended collapsed, so their views are only
		// created when first opened.
		for (IConfigurationElement element : elements(SHELF_VIEWS_EXTENSION_POINT)) {
			String shelfId = element.getAttribute("id"); //$NON-NLS-1$
			if (shelfId != null && !removedShelves.containsKey(shelfId) && find(shelfId) == null) {
				addShelf(shelfId, true, null);
			}
		}
		control.layout(true, true);
	}

	// -- the site of a view in a shelf --

	private class ShelfSite implements IViewSite {
		private final Shelf shelf;
		private final IConfigurationElement view;
		private final IViewPart part;
		private final ShelfActionBars actionBars;
		private ISelectionProvider selectionProvider;

		ShelfSite(Shelf shelf, IConfigurationElement view, IViewPart part) {
			this.shelf = shelf;
			this.view = view;
			this.part = part;
			// The view's tool bar contributions go to the shelf's partBarManager in the title bar.
			this.actionBars = new ShelfActionBars(shelf.partBarManager);
		}

		public IActionBars getActionBars() {
			return actionBars;
		}

		public String getSecondaryId() {
			// Shelves host one instance per view id, so there is no secondary id.
			return null;
		}

		public String getId() {
			return shelf.viewId;
		}

		public String getPluginId() {
			return view.getNamespaceIdentifier();
		}

		public String getRegisteredName() {
			return view.getAttribute("name"); //$NON-NLS-1$
		}

		public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider provider) {
			// the ribbon has no object contributions for its views' menus
		}

		public void registerContextMenu(MenuManager menuManager, ISelectionProvider provider) {
			// the ribbon has no object contributions for its views' menus
		}

		@SuppressWarnings("deprecation")
		public IKeyBindingService getKeyBindingService() {
			// Views get no key binding service from a shelf.
			return null;
		}

		public IWorkbenchPart getPart() {
			return part;
		}

		public IWorkbenchPage getPage() {
			// The window's active page, which does not hold this view as one of its parts.
			return window != null ? window.getActivePage() : null;
		}

		public ISelectionProvider getSelectionProvider() {
			return selectionProvider;
		}

		public void setSelectionProvider(ISelectionProvider provider) {
			selectionProvider = provider;
		}

		public Shell getShell() {
			return control.getShell();
		}

		public IWorkbenchWindow getWorkbenchWindow() {
			return window;
		}

		public <T> T getAdapter(Class<T> adapter) {
			// Adapting the site is not supported; every request yields null.
			return null;
		}

		public <T> T getService(Class<T> api) {
			// Services come from the window, so views see the same services as in the workbench.
			return window != null ? window.getService(api) : null;
		}

		public boolean hasService(Class<?> api) {
			return window != null && window.hasService(api);
		}
	}

	/** The action bars of a view in a shelf: its tool bar sits in the shelf's title bar. */
	private class ShelfActionBars implements IActionBars {
		private final ToolBarManager toolBarManager;
		/**
		 * Neither this menu manager nor the status line is given a control in this class, so their
		 * contributions are not shown.
		 */
		private final MenuManager menuManager = new MenuManager();
		private final StatusLineManager statusLineManager = new StatusLineManager();
		/**
		 * Handlers are only stored for getGlobalActionHandler; nothing here runs them.
		 */
		private final Map<String, org.eclipse.jface.action.IAction> handlers = new HashMap<String, org.eclipse.jface.action.IAction>();

		ShelfActionBars(ToolBarManager toolBarManager) {
			this.toolBarManager = toolBarManager;
		}

		public void clearGlobalActionHandlers() {
			handlers.clear();
		}

		public org.eclipse.jface.action.IAction getGlobalActionHandler(String actionId) {
			return handlers.get(actionId);
		}

		public IMenuManager getMenuManager() {
			return menuManager;
		}

		public IServiceLocator getServiceLocator() {
			// The window serves as the service locator.
			return window;
		}

		public IStatusLineManager getStatusLineManager() {
			return statusLineManager;
		}

		public IToolBarManager getToolBarManager() {
			return toolBarManager;
		}

		public void setGlobalActionHandler(String actionId, org.eclipse.jface.action.IAction handler) {
			handlers.put(actionId, handler);
		}

		public void updateActionBars() {
			toolBarManager.update(true);
			// The control may be gone once the shelf is disposed; otherwise the title bar is
			// relaid out to fit the new items.
			if (toolBarManager.getControl() != null && !toolBarManager.getControl().isDisposed()) {
				toolBarManager.getControl().getParent().layout(true);
			}
		}
	}
}
