/*
 * Static helpers for the resource management trees and menus. Tree items are created with an icon
 * plus data tags (opened and closed images, item kind), and the expand and collapse listeners read
 * those tags back to swap images. Icons are loaded once into the inherited static icons array by
 * initIcons and released by disposeIcons; createTreeItem and getIcon need them loaded. Other
 * helpers attach the context menu matching an entity type, rebuild a nested "add to" menu from the
 * case manager's cases, incidents and folders, and compute a centred dialog position.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Utility methods for the UI
 * 
 */

public class ResourceManagementUIHelper extends MenuHelper implements ResourceManagementConstants {

	private final static String className = ResourceManagementUIHelper.class.getName();
	private final static Logger logger = Logger.getLogger(className);
	protected final static SimpleDateFormat sdf = new SimpleDateFormat();

	/**
	 * Order must match the ICON_*_INT constants: index 0 (case opened) is the open drive image and
	 * index 9 is the note image. The array length sets the size of the icon array.
	 */
	private static final String[] iconsLocations = {
			"icons/icon_OpenDrive.gif", "icons/icon_ClosedDrive.gif",
			"icons/icon_OpenFolder.gif", "icons/icon_ClosedFolder.gif",
			"icons/icon_File.gif", "icons/icon_Incident.gif",
			"icons/icon_Node.gif", "icons/icon_Agent.gif", "icons/icon_RemoteAgent.gif", "icons/icon_Note.gif" };

	/**
	 * Returns its argument unchanged.
	 */
	public static String getNLSText(String string) {
		return string;
	}

	/**
	 * Case and folder items get their closed image now, and both closed and opened images are
	 * stored as data so the tree listeners can swap them. For example, type ICON_FOLDER_TYPE (1)
	 * shows icons[3] and stores icons[2] as the opened image. Any type other than 0, 1 or 2 is
	 * treated as a file. icons must hold at least five entries.
	 */
	public static TreeItem createTreeItem(TreeItem parent, Image[] icons, String name, int type) {
		TreeItem item = new TreeItem(parent, SWT.NULL);
		item.setText(name);
		switch (type) {
		case ICON_FOLDER_TYPE:
			item.setImage(icons[ICON_FOLDER_CLOSED_INT]);
			item.setData(ICON_FOLDER_CLOSED, icons[ICON_FOLDER_CLOSED_INT]);
			item.setData(ICON_FOLDER_OPENED, icons[ICON_FOLDER_OPENED_INT]);
			item.setData(ICON_TYPE, FOLDER);
			break;
		case ICON_CASE_TYPE:
			item.setImage(icons[ICON_CASE_CLOSED_INT]);
			item.setData(ICON_CASE_CLOSED, icons[ICON_CASE_CLOSED_INT]);
			item.setData(ICON_CASE_OPENED, icons[ICON_CASE_OPENED_INT]);
			item.setData(ICON_TYPE, CASE);
			break;
		case ICON_FILE_TYPE:
			item.setImage(icons[ICON_FILE_INT]);
			item.setData(ICON_TYPE, FILE);
			break;
		default:
			item.setImage(icons[ICON_FILE_INT]);
			item.setData(ICON_TYPE, FILE);
		}
		return item;
	}

	/**
	 * Same as the TreeItem overload, but for top-level items; keep both switches in step.
	 */
	public static TreeItem createTreeItem(Tree parent, Image[] icons, String name, int type) {
		TreeItem item = new TreeItem(parent, SWT.NULL);
		item.setText(name);
		switch (type) {
		case ICON_FOLDER_TYPE:
			item.setImage(icons[ICON_FOLDER_CLOSED_INT]);
			item.setData(ICON_FOLDER_CLOSED, icons[ICON_FOLDER_CLOSED_INT]);
			item.setData(ICON_FOLDER_OPENED, icons[ICON_FOLDER_OPENED_INT]);
			item.setData(ICON_TYPE, FOLDER);
			break;
		case ICON_CASE_TYPE:
			item.setImage(icons[ICON_CASE_CLOSED_INT]);
			item.setData(ICON_CASE_CLOSED, icons[ICON_CASE_CLOSED_INT]);
			item.setData(ICON_CASE_OPENED, icons[ICON_CASE_OPENED_INT]);
			item.setData(ICON_TYPE, CASE);
			break;
		case ICON_FILE_TYPE:
			item.setImage(icons[ICON_FILE_INT]);
			item.setData(ICON_TYPE, FILE);
			break;
		default:
			item.setImage(icons[ICON_FILE_INT]);
			item.setData(ICON_TYPE, FILE);
		}
		return item;
	}

	/**
	 * Only items with an image stored under the folder keys change. A file or case item under this
	 * listener keeps its current image because the lookup returns null.
	 */
	public static TreeAdapter createFolderTreeActionListener() {
		return new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				TreeItem item = (TreeItem) e.item;
				Image image = (Image) item.getData(ICON_FOLDER_OPENED);
				if (image != null)
					item.setImage(image);
			}

			public void treeCollapsed(TreeEvent e) {
				TreeItem item = (TreeItem) e.item;
				Image image = (Image) item.getData(ICON_FOLDER_CLOSED);
				if (image != null)
					item.setImage(image);
			}
		};
	}

	/**
	 * Mirrors the folder listener, using the case image keys instead.
	 */
	public static TreeAdapter createCaseTreeActionListener() {
		return new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				TreeItem item = (TreeItem) e.item;
				Image image = (Image) item.getData(ICON_CASE_OPENED);
				if (image != null)
					item.setImage(image);
			}

			public void treeCollapsed(TreeEvent e) {
				TreeItem item = (TreeItem) e.item;
				Image image = (Image) item.getData(ICON_CASE_CLOSED);
				if (image != null)
					item.setImage(image);
			}
		};
	}

	/**
	 * Each listed type code selects the menu at the same index, so menus needs at least 12
	 * entries. For TYPE_UNKNOWN or any unlisted value, menu stays null and the menu is removed
	 * from the shell and both views.
	 */
	public static void updateMenu(Menu[] menus, int type, Shell shell, Composite view1, Composite view2) {

		Menu menu = null;
		switch (type) {
		case TYPE_UNKNOWN_CASE:
			menu = menus[TYPE_UNKNOWN_CASE];
			break;
		case TYPE_UNKNOWN_TOPOLOGY:
			menu = menus[TYPE_UNKNOWN_TOPOLOGY];
			break;
		case TYPE_CASE:
			menu = menus[TYPE_CASE];
			break;
		case TYPE_INCIDENT:
			menu = menus[TYPE_INCIDENT];
			break;
		case TYPE_LOCAL_FOLDER:
			menu = menus[TYPE_LOCAL_FOLDER];
			break;
		case TYPE_LOCAL_ARTIFACT:
			menu = menus[TYPE_LOCAL_ARTIFACT];
			break;
		case TYPE_NOTE:
			menu = menus[TYPE_NOTE];
			break;
		case TYPE_NODE:
			menu = menus[TYPE_NODE];
			break;
		case TYPE_AGENT:
			menu = menus[TYPE_AGENT];
			break;
		case TYPE_REMOTE_FOLDER:
			menu = menus[TYPE_REMOTE_FOLDER];
			break;
		case TYPE_REMOTE_ARTIFACT:
			menu = menus[TYPE_REMOTE_ARTIFACT];
			break;
		}

		shell.setMenu(menu);
		view1.setMenu(menu);
		view2.setMenu(menu);
	}

	public static void initIcons(Display display) {
		// Loads icons only when none are loaded, so repeated calls are no-ops until disposeIcons
		// runs.
		if (icons == null) {
			icons = new Image[iconsLocations.length];
			for (int index = 0; index < iconsLocations.length; index++) {
				String location = iconsLocations[index];
				ImageDescriptor imageDescriptor = TopologyManagerPlugin.getImageDescriptor(location);
				Image image = imageDescriptor.createImage();
				if (image == null) {
					// Disposes the images loaded so far and resets icons to null before throwing,
					// so a later call starts again from nothing.
					disposeIcons();
					throw new IllegalStateException(getNLSText(Messages.COULD_NOT_LOAD_ICONS));
				}
				icons[index] = image;
			}
		}
	}

	/**
	 * Slots may be null when loading stopped partway, hence the per-slot check. Setting icons to
	 * null lets initIcons reload them.
	 */
	public static void disposeIcons() {
		if (icons != null) {
			for (int index = 0; index < icons.length; index++) {
				Image icon = icons[index];
				if (icon != null)
					icon.dispose();
			}
			icons = null;
		}
	}

	public static Image[] getIcons() {
		// Returns the shared array itself; changing it changes what every caller sees.
		return icons;
	}

	public static Image getIcon(int type) {
		// Valid indexes are 0 to icons.length - 1 (0 to 9 with the current paths). initIcons must
		// have run first, or icons.length throws NullPointerException.
		if (type < icons.length && type >= 0)
			return icons[type];
		else
			throw new IndexOutOfBoundsException();
	}

	/**
	 * Builds a submenu under menuItem with one entry per folder. A folder that has subfolders gets
	 * a cascade item and recursion, so the menu depth follows the folder nesting. Each entry's
	 * listener receives the viewer, that folder and the inherited shell.
	 */
	private static void updateAddToMenuItemFromFolderData(MenuItem menuItem, IFolderContainer folderContainer,
			Viewer viewer) {
		if (logger.isLoggable(Level.FINER)) {
			final String methodName = "updateAddToMenuItemFromFolderData";
			logger.entering(className, methodName, new Object[] { menuItem, folderContainer, viewer });
		}

		Menu menu = new Menu(menuItem);
		menuItem.setMenu(menu);

		for (IFolder folder : (List<IFolder>) folderContainer.getFolders()) {
			if (folder.getFolders().size() > 0) {
				MenuItem itemMenuItem = new MenuItem(menu, SWT.CASCADE);
				itemMenuItem.setText(folder.getDisplayName());
				itemMenuItem.addSelectionListener(new MenuAddToSelectionListener(viewer, folder, shell));

				updateAddToMenuItemFromFolderData(itemMenuItem, folder, viewer);
			} else {
				MenuItem itemMenuItem = new MenuItem(menu, SWT.NONE);
				itemMenuItem.setText(folder.getDisplayName());
				itemMenuItem.addSelectionListener(new MenuAddToSelectionListener(viewer, folder, shell));
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, className, "updateAddToMenuItemFromFolderData", "added folder: {0}",
							folder);
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			final String methodName = "updateAddToMenuItemFromFolderData";
			logger.exiting(className, methodName);
		}
	}

	/**
	 * Rebuilds the whole "add to" menu from the current case list. A case with no incidents and no
	 * folders is a plain item. Otherwise it becomes a cascade listing incidents first, then
	 * folders, and any of those with subfolders cascades further through
	 * updateAddToMenuItemFromFolderData. For example, a case with two incidents, one of them
	 * holding folders, plus one folder gives a three-entry submenu in which only the first
	 * incident cascades.
	 */
	public static void updateAddToMenuItemFromCaseData(MenuItem menuItem, Viewer viewer) {
		if (logger.isLoggable(Level.FINER)) {
			final String methodName = "updateAddToMenuItemFromCaseData";
			logger.entering(className, methodName, new Object[] { menuItem, viewer });
		}

		List<ICase> listCases = CaseManagerService.getCaseManagerService().listCases();
		Menu menu = new Menu(menuItem);
		for (ICase c1 : listCases) {
			if ((c1.getIncidents().size() + c1.getFolders().size()) < 1) {
				MenuItem item = new MenuItem(menu, SWT.NONE);
				item.setText(c1.getDisplayName());
				item.addSelectionListener(new MenuAddToSelectionListener(viewer, c1, shell));
			} else {
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				item.setText(c1.getDisplayName());
				item.addSelectionListener(new MenuAddToSelectionListener(viewer, c1, shell));

				Menu menu2 = new Menu(item);
				item.setMenu(menu2);

				for (IIncident incident : (List<IIncident>) c1.getIncidents()) {
					if (incident.getFolders().size() > 0) {
						MenuItem itemMenuItem = new MenuItem(menu2, SWT.CASCADE);
						itemMenuItem.setText(incident.getDisplayName());
						itemMenuItem.addSelectionListener(new MenuAddToSelectionListener(viewer, incident, shell));

						updateAddToMenuItemFromFolderData(itemMenuItem, incident, viewer);
					} else {
						MenuItem itemMenuItem = new MenuItem(menu2, SWT.PUSH);
						itemMenuItem.setText(incident.getDisplayName());
						itemMenuItem.addSelectionListener(new MenuAddToSelectionListener(viewer, incident, shell));
					}
				}

				for (IFolder folder : (List<IFolder>) c1.getFolders()) {
					if (folder.getFolders().size() > 0) {
						MenuItem itemMenuItem = new MenuItem(menu2, SWT.CASCADE);
						itemMenuItem.setText(folder.getDisplayName());
						itemMenuItem.addSelectionListener(new MenuAddToSelectionListener(viewer, folder, shell));
						updateAddToMenuItemFromFolderData(itemMenuItem, folder, viewer);
					} else {
						MenuItem itemMenuItem = new MenuItem(menu2, SWT.PUSH);
						itemMenuItem.setText(folder.getDisplayName());
						itemMenuItem.addSelectionListener(new MenuAddToSelectionListener(viewer, folder, shell));
					}
				}
			}
		}
		// The new menu is attached before the old one is disposed, so menuItem always has a menu.
		// The checks avoid disposing the new menu or disposing twice.
		Menu oldMenu = menuItem.getMenu();
		menuItem.setMenu(menu);
		if (oldMenu != null && oldMenu != menu && !oldMenu.isDisposed())
			oldMenu.dispose();

		if (logger.isLoggable(Level.FINER)) {
			final String methodName = "updateAddToMenuItemFromCaseData";
			logger.exiting(className, methodName);
		}
	}

	/**
	 * Tries to calculate a correct dialog position based on the inboundPoint
	 * and the dialog size
	 * 
	 * @param inboundPoint
	 * @param dialogSize
	 * @return the calculated position, or (100, 100) if it cannot be calculated
	 */
	public static Point calculatePosition(Point inboundPoint, Point dialogSize) {
		// A null point or size gives the fixed position (100, 100).
		if (inboundPoint == null) {
			logger.logp(Level.FINER, className, "calculatePosition", "inboundPoint == null");
			return new Point(100, 100);
		}

		if (dialogSize == null) {
			logger.logp(Level.FINER, className, "calculatePosition", "dialogSize == null");
			return new Point(100, 100);
		}

		/*
		 * Put position in the center if possible otherwise revert to default
		 * positioning.
		 */
		Point outPoint = null;
		int x = inboundPoint.x;
		int y = inboundPoint.y;

		int dialogX = dialogSize.x;
		int dialogY = dialogSize.y;

		try {
			// Only sizes are used, so the result is relative to the origin. For example, a parent
			// of 1000x800 and a dialog of 400x400 give (500 - 200, 400 - 200) = (300, 200). A
			// dialog larger than the parent gives negative values: a width of 300 against 400
			// gives 150 - 200 = -50.
			int middlePointX = x / 2;
			int middlePointY = y / 2;
			int newX = middlePointX - (dialogX / 2);
			int newY = middlePointY - (dialogY / 2);
			outPoint = new Point(newX, newY);

		} catch (Exception e) {
			logger.logp(Level.FINER, className, "calculatePosition", "calculation exception", e);
			outPoint = new Point(100, 100);
		}

		return outPoint;
	}
}
