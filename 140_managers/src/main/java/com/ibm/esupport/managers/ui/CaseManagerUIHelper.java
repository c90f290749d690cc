/*
 * Turns case manager data into SWT widgets: tree items for cases, incidents and folders, and table
 * rows for a folder's artifacts and notes. Each item stores its model object under "object", an
 * Integer kind under "type" and "TYPE_CASE_MANAGER" under "FILE_TYPE_KEY", which menu code reads
 * back. getFolderContents walks each case's folder containers recursively through fillInSubTree
 * and classifies each one. addNewCaseInTree builds a case from its incidents and folders listed
 * directly.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseItem;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IHasNote;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.impl.LocalArtifact;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Case Manager view control implementation
 */
public class CaseManagerUIHelper extends ResourceManagementUIHelper {
	/**
	 * Fetched once at construction and used only by getFolderContents.
	 */
	private final ICaseManagerService cms;

	public CaseManagerUIHelper() {
		cms = CaseManagerService.getCaseManagerService();
	}

	protected TreeItem[] getFolderContents(Tree tree, int style, Image[] icons) {

		List<ICase> cases = cms.listCases();

		// The case list stays locked while the array is sized and the cases are walked, so the
		// array length matches the cases visited as long as writers lock the same list.
		synchronized (cases) {
			TreeItem[] items = new TreeItem[cases.size()];
			int i = 0;
			for (ICase currentCase : cases) {
				// i counts the cases, so three cases fill items[0] to items[2], one root item
				// each.
				items[i] = createTreeItem(tree, icons, currentCase.getDisplayName(), ICON_CASE_TYPE);
				items[i].setData("object", currentCase);
				items[i].setData("type", new Integer(TYPE_CASE));
				items[i].setData("FILE_TYPE_KEY", "TYPE_CASE_MANAGER"); //$NON-NLS-1$ //$NON-NLS-2$
				List<ICaseItem> objects = currentCase.getCaseItems();
				for (ICaseItem obj : objects) {
					// Only case items that are folder containers get a subtree; other case items
					// add no node.
					if (obj instanceof IFolderContainer) {
						fillInSubTree(items[i], style, (IFolderContainer) obj, icons);
					}
				}

				i++;
			}
			return items;
		}

	}

	/**
	 * Incidents use the folder icon but are marked TYPE_INCIDENT, so menus can tell them apart
	 * from plain folders.
	 */
	public TreeItem createNewIncidentInTree(TreeItem treeItem, IIncident incident) {
		TreeItem currentItem = createTreeItem(treeItem, getIcons(), incident.getDisplayName(), ICON_FOLDER_TYPE);
		currentItem.setData("type", new Integer(TYPE_INCIDENT));
		currentItem.setData("object", incident);
		currentItem.setData("FILE_TYPE_KEY", "TYPE_CASE_MANAGER"); //$NON-NLS-1$ //$NON-NLS-2$
		return currentItem;
	}

	public TreeItem createNewFolderInTree(TreeItem treeItem, IFolderContainer folder) {
		TreeItem currentItem = createTreeItem(treeItem, getIcons(), folder.getDisplayName(), ICON_FOLDER_TYPE);
		currentItem.setData("type", new Integer(TYPE_LOCAL_FOLDER));
		currentItem.setData("object", folder);
		currentItem.setData("FILE_TYPE_KEY", "TYPE_CASE_MANAGER"); //$NON-NLS-1$ //$NON-NLS-2$
		return currentItem;
	}

	public TreeItem createNewCaseInTree(Tree tree, ICase c) {
		TreeItem treeItem = createTreeItem(tree, getIcons(), c.getDisplayName(), ICON_CASE_TYPE);
		treeItem.setData("type", new Integer(TYPE_CASE));
		treeItem.setData("object", c);
		treeItem.setData("FILE_TYPE_KEY", "TYPE_CASE_MANAGER"); //$NON-NLS-1$ //$NON-NLS-2$
		return treeItem;
	}

	/**
	 * Incidents are added first, each with its nested folders, and then the case's direct folders,
	 * so incidents appear above folders under the case.
	 */
	public void addNewCaseInTree(Tree tree, ICase c) {
		TreeItem treeItem = createNewCaseInTree(tree, c);
		List<IIncident> incidents = c.getIncidents();
		for (IIncident incident : incidents) {
			TreeItem currentItem = createNewIncidentInTree(treeItem, incident);
			//Since the IIncident interface also extends the same interface then we should call the same code to deal with folders
			List<IFolder> folders = incident.getFolders();
			for (IFolder folder : folders) {
				addNewFolderInTree(currentItem, folder);
			}
		}
		List<IFolder> folders = c.getFolders();
		for (IFolder folder : folders) {
			addNewFolderInTree(treeItem, folder);
		}
	}

	/**
	 * Recurses once per nesting level, marking every container as TYPE_LOCAL_FOLDER whatever its
	 * actual kind.
	 */
	public void addNewFolderInTree(TreeItem treeItem, IFolderContainer folderContainer) {
		TreeItem currentItem = createNewFolderInTree(treeItem, folderContainer);
		List<IFolder> folders = folderContainer.getFolders();
		for (IFolder folder : folders) {
			addNewFolderInTree(currentItem, folder);
		}
	}

	private void fillInSubTree(TreeItem treeItem, int style, IFolderContainer folderContainer, Image[] icons) {
		TreeItem currentItem = createTreeItem(treeItem, icons, folderContainer.getDisplayName(), ICON_FOLDER_TYPE);
		currentItem.setData("object", folderContainer);
		currentItem.setData("FILE_TYPE_KEY", "TYPE_CASE_MANAGER"); //$NON-NLS-1$ //$NON-NLS-2$

		// IIncident is checked first, so an incident that is also an IFolder is marked
		// TYPE_INCIDENT; a container matching none of the checks gets TYPE_UNKNOWN_CASE.
		if (folderContainer instanceof IIncident) {
			currentItem.setData("type", new Integer(TYPE_INCIDENT));
		} else if (folderContainer instanceof IFolder) {
			currentItem.setData("type", new Integer(TYPE_LOCAL_FOLDER));
		} else if (folderContainer instanceof ILocalArtifact) {
			currentItem.setData("type", new Integer(TYPE_LOCAL_ARTIFACT));
		} else {
			currentItem.setData("type", new Integer(TYPE_UNKNOWN_CASE));
		}

		List<IFolder> folders = folderContainer.getFolders();
		for (IFolder folder : folders) {
			fillInSubTree(currentItem, style, folder, icons);
		}
	}

	/**
	 * Clears the table, then adds one row per artifact followed by one row per note, each with
	 * name, size and modified time. An argument that is not an IArtifactContainer throws
	 * IllegalArgumentException after the table has been cleared, leaving it empty.
	 */
	TableItem[] getFileContents(Table table, int style, Object folder) {
		table.removeAll();
		if (folder instanceof IArtifactContainer) {
			TableItem[] folderItems = null;
			synchronized (folder) {
				List<IArtifact> artifacts = ((IArtifactContainer) folder).getArtifacts();
				folderItems = new TableItem[artifacts.size()];
				int i = 0;
				for (IArtifact artifact : artifacts) {
					folderItems[i] = new TableItem(table, style);
					if (artifact instanceof LocalArtifact) {
						LocalArtifact lArtifact = (LocalArtifact) artifact;
						Date d = new Date(lArtifact.getLocalFile().lastModified());
						String modifiedTime = sdf.format(d);
						// Size is the file length in bytes with locale grouping, for example
						// 1234567 shown as "1,234,567" in a US locale; the time uses the inherited
						// sdf format.
						String size = NumberFormat.getNumberInstance().format(lArtifact.getLocalFile().length());
						folderItems[i].setText(new String[] { lArtifact.getDisplayName(), size, modifiedTime });
					} else {
						// Artifacts that are not local files show UNKNOWN for both size and time.
						folderItems[i].setText(new String[] { artifact.getDisplayName(), UNKNOWN, UNKNOWN });
					}
					folderItems[i].setData("type", new Integer(TYPE_LOCAL_ARTIFACT));
					folderItems[i].setData("object", artifact); /* store File object in TableItem */
					folderItems[i].setData("FILE_TYPE_KEY", "TYPE_CASE_MANAGER"); //$NON-NLS-1$//$NON-NLS-2$
					i++;
				}
			}
			if (folder instanceof IHasNote) {
				List<INote> notes = ((IHasNote) folder).getNotes();
				if (notes.size() > 0) {
					// For example, 2 artifacts and 3 notes give an array of 5 with the notes at
					// indices 2 to 4. A note's size is its text length in characters.
					TableItem[] newFolderItems = new TableItem[folderItems.length + notes.size()];
					System.arraycopy(folderItems, 0, newFolderItems, 0, folderItems.length);
					int i = folderItems.length;
					for (INote note : notes) {
						newFolderItems[i] = new TableItem(table, style);
						String size = NumberFormat.getNumberInstance().format(note.getText().length());
						String modifiedTime = sdf.format(note.getLastModified());
						newFolderItems[i].setText(new String[] { note.getDisplayName(), size, modifiedTime });
						newFolderItems[i].setData("type", new Integer(TYPE_NOTE));
						newFolderItems[i].setData("object", note);
						newFolderItems[i].setData("FILE_TYPE_KEY", "TYPE_CASE_MANAGER"); //$NON-NLS-1$//$NON-NLS-2$
						i++;
					}
					folderItems = newFolderItems;
				}
			}
			return folderItems;
		} else {
			throw new IllegalArgumentException();
		}
	}
}
