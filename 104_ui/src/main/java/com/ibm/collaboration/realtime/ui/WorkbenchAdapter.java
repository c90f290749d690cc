package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IIdentifier;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceDialog;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;
import org.eclipse.ui.internal.registry.PreferencePageRegistryReader;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The client's way to the workbench: running and closing it, its theme, its preference tree and
 * preference dialog (including pages hidden by policy), and preference nodes by qualifier.
 */
public class WorkbenchAdapter {

	private static final Logger logger = Logger.getLogger(WorkbenchAdapter.class.getPackage().getName());

	/** Preference of the ui plug-in that turns the client's optional UI off. */
	private static final String PREF_UI_DISABLED = "uiDisabled"; //$NON-NLS-1$

	/** Separator of the paths in the workbench's preference tree. */
	private static final char PATH_SEPARATOR = '/';

	private static final WorkbenchAdapter instance = new WorkbenchAdapter();

	/** The preference dialog while it is open. */
	private static PreferenceDialog preferencesDialog = null;

	/** Filtered page id to the node taken out of the tree and the path of its parent. */
	private final Map<String, IPreferenceNode> filteredNodes = new HashMap<String, IPreferenceNode>();
	private final Map<String, String> filteredParents = new HashMap<String, String>();

	private WorkbenchAdapter() {
	}

	public static WorkbenchAdapter getInstance() {
		return instance;
	}

	/** Creates and runs the workbench; returns its return code. */
	public int run(Display display, WorkbenchAdvisor advisor) {
		return PlatformUI.createAndRunWorkbench(display, advisor);
	}

	/** Closes the workbench, which ends the application. */
	public boolean close() {
		if (!PlatformUI.isWorkbenchRunning())
			return false;
		return PlatformUI.getWorkbench().close();
	}

	public static boolean isRunning() {
		return PlatformUI.isWorkbenchRunning();
	}

	/** True when the client runs as its own application rather than inside another. */
	public static boolean isStandalone() {
		return PlatformUtil.isStandalone();
	}

	/** True when the administrator turned the client's optional UI off. */
	public static boolean isUiDisabled() {
		UiPlugin plugin = UiPlugin.getDefault();
		return plugin != null && plugin.getPrefAsBoolean(PREF_UI_DISABLED);
	}

	/** True when an activity the user has not enabled covers contributions of this plug-in. */
	public static boolean isPatternDisabledByActivity(String pluginId) {
		if (pluginId == null || !PlatformUI.isWorkbenchRunning())
			return false;
		IIdentifier id = PlatformUI.getWorkbench().getActivitySupport().getActivityManager()
				.getIdentifier(pluginId + "/" + pluginId); //$NON-NLS-1$
		return !id.isEnabled();
	}

	public IThemeManager getThemeManager() {
		return PlatformUI.getWorkbench().getThemeManager();
	}

	/** The workbench's current theme, or null while no workbench runs. */
	public ITheme getCurrentTheme() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
	}

	public IEclipsePreferences getEclipsePreferences(String qualifier) {
		return getEclipsePreferences(qualifier, false);
	}

	/** The instance preferences of the qualifier, or its defaults. */
	public IEclipsePreferences getEclipsePreferences(String qualifier, boolean defaults) {
		return defaults ? DefaultScope.INSTANCE.getNode(qualifier) : InstanceScope.INSTANCE.getNode(qualifier);
	}

	/** Stores the value and writes the node out. */
	public void setEclipsePreference(IEclipsePreferences preferences, String key, boolean value) {
		preferences.putBoolean(key, value);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			logger.log(Level.WARNING, "Could not save preference " + key, e); //$NON-NLS-1$
		}
	}

	public PreferenceManager getPreferenceManager() {
		return PlatformUI.getWorkbench().getPreferenceManager();
	}

	/** The node with this id anywhere in the preference tree (filtered pages not included). */
	public IPreferenceNode getPreferenceNode(String id) {
		for (Object o : getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
			IPreferenceNode node = (IPreferenceNode) o;
			if (node.getId().equals(id))
				return node;
		}
		return null;
	}

	/** Takes the page out of the preference tree until it is unfiltered. */
	public synchronized void filterPreferencePage(String id) {
		if (id == null || filteredNodes.containsKey(id) || !PlatformUI.isWorkbenchRunning())
			return;
		PreferenceManager pm = getPreferenceManager();
		String path = findPath(pm, id);
		if (path == null)
			return;
		IPreferenceNode node = pm.remove(path);
		if (node != null) {
			filteredNodes.put(id, node);
			int slash = path.lastIndexOf(PATH_SEPARATOR);
			filteredParents.put(id, slash < 0 ? null : path.substring(0, slash));
			refreshPreferenceDialogTree();
		}
	}

	/** Puts a filtered page back where it was. */
	public synchronized void unfilterPreferencePage(String id) {
		IPreferenceNode node = filteredNodes.remove(id);
		String parent = filteredParents.remove(id);
		if (node == null && PlatformUI.isWorkbenchRunning() && findPath(getPreferenceManager(), id) == null) {
			// A page taken out of the tree by other means (the application's start filters some)
			// comes back from its registration, under its category.
			WorkbenchPreferenceNode registered = getRegisteredNode(id);
			node = registered;
			parent = registered != null ? registered.getCategory() : null;
		}
		if (node == null)
			return;
		PreferenceManager pm = getPreferenceManager();
		if (parent == null || pm.find(parent) == null)
			pm.addToRoot(node);
		else
			pm.addTo(parent, node);
		refreshPreferenceDialogTree();
	}

	private static WorkbenchPreferenceNode getRegisteredNode(String id) {
		IConfigurationElement[] pages = Platform.getExtensionRegistry().getConfigurationElementsFor(PlatformUI.PLUGIN_ID, "preferencePages"); //$NON-NLS-1$
		for (IConfigurationElement element : pages)
			if (id.equals(element.getAttribute("id"))) //$NON-NLS-1$
				return addRegisteredSubNodes(PreferencePageRegistryReader.createNode(element), pages);
		return null;
	}

	/** Gives the node its registered sub-pages: those whose category path ends with its id. */
	private static WorkbenchPreferenceNode addRegisteredSubNodes(WorkbenchPreferenceNode node, IConfigurationElement[] pages) {
		for (IConfigurationElement element : pages) {
			String category = element.getAttribute("category"); //$NON-NLS-1$
			if (node != null && category != null && (category.equals(node.getId()) || category.endsWith(PATH_SEPARATOR + node.getId()))) {
				WorkbenchPreferenceNode sub = addRegisteredSubNodes(PreferencePageRegistryReader.createNode(element), pages);
				if (sub != null)
					node.add(sub);
			}
		}
		return node;
	}

	public synchronized boolean isPreferencePageFiltered(String id) {
		return filteredNodes.containsKey(id);
	}

	private static String findPath(PreferenceManager pm, String id) {
		for (IPreferenceNode root : pm.getRootSubNodes()) {
			String path = findPath(root, id, root.getId());
			if (path != null)
				return path;
		}
		return null;
	}

	private static String findPath(IPreferenceNode node, String id, String path) {
		if (node.getId().equals(id))
			return path;
		for (IPreferenceNode child : node.getSubNodes()) {
			String p = findPath(child, id, path + PATH_SEPARATOR + child.getId());
			if (p != null)
				return p;
		}
		return null;
	}

	/** The preference dialog while it is open, else null. */
	public static PreferenceDialog getPreferencesDialog() {
		return preferencesDialog;
	}

	/** The open dialog when it is the workbench's own preference dialog, else null. */
	public static WorkbenchPreferenceDialog getNotesPreferenceDialog() {
		return preferencesDialog instanceof WorkbenchPreferenceDialog ? (WorkbenchPreferenceDialog) preferencesDialog : null;
	}

	/** Redraws the page tree of the open preference dialog. */
	public static void refreshPreferenceDialogTree() {
		refresh(preferencesDialog);
	}

	/** Redraws the page tree of the preference dialog that holds this page control. */
	public static void refreshPreferenceDialogTree(Composite parent) {
		Object dialog = parent == null || parent.isDisposed() ? null : parent.getShell().getData();
		refresh(dialog instanceof PreferenceDialog ? (PreferenceDialog) dialog : preferencesDialog);
	}

	private static void refresh(PreferenceDialog dialog) {
		if (dialog != null && dialog.getTreeViewer() != null && !dialog.getTreeViewer().getControl().isDisposed())
			dialog.getTreeViewer().refresh();
	}

	public static void showPreferences() {
		showPreferences(null, (Shell) null, null);
	}

	public static void showPreferences(String pageId) {
		showPreferences(pageId, (Shell) null, null);
	}

	public static void showPreferences(String pageId, Shell shell) {
		showPreferences(pageId, shell, null);
	}

	/** Opens the page and hands it the data (for a page that takes data, e.g. "ADD_MODE"). */
	public static void showPreferences(String pageId, Object data) {
		showPreferences(pageId, (Shell) null, data);
	}

	/**
	 * Opens the preference dialog on the page; when it is open already, selects the page in it.
	 */
	private static void showPreferences(String pageId, Shell shell, Object data) {
		if (preferencesDialog != null && preferencesDialog.getShell() != null && !preferencesDialog.getShell().isDisposed()) {
			if (pageId != null) {
				IPreferenceNode node = getInstance().getPreferenceNode(pageId);
				if (node != null)
					preferencesDialog.getTreeViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(node), true);
			}
			preferencesDialog.getShell().setActive();
			return;
		}
		if (shell == null)
			shell = DisplayLoop.getDisplay().getActiveShell();
		final NonmodalPreferenceDialog dialog = new NonmodalPreferenceDialog(shell, PlatformUI.getWorkbench().getPreferenceManager());
		if (pageId != null)
			dialog.setSelectedNode(pageId);
		dialog.setPageData(data);
		preferencesDialog = dialog;
		dialog.create();
		dialog.getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (preferencesDialog == dialog)
					preferencesDialog = null;
			}
		});
		dialog.open();
	}
}
