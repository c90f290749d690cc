/*
 * Builds the right-click menus for a case tree and a topology tree and carries out every command
 * chosen from them. createPopUpMenus tags each MenuItem with a MENU_TYPE integer, plus the
 * caller's type string under FILE_TYPE_KEY, and attaches one shared listener. handleEvent passes
 * the item to processMenuItem, which reads the selections of the static treeViewer and tableViewer
 * and switches on the tag to an action method. Actions work through the case manager and topology
 * manager services fetched once in the static initializer, then refresh the viewers and, for
 * renames and agent changes, the details views. All state is static, so the shell, viewers and
 * views are shared by every menu and must be set before any item is chosen; message boxes are
 * posted asynchronously by dialog().
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.collection.viewer.view.DataCollectionViewer;
import com.ibm.esupport.inventory.ui.viewref.ISoftwareInventory;
import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;
import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.casemgr.CaseAlreadyExistsException;
import com.ibm.esupport.managers.casemgr.CaseException;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.casemgr.ICaseItem;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IDeleteable;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IHasNote;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.casemgr.impl.Note;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.topology.impl.LocalAgent;
import com.ibm.esupport.managers.topology.impl.RMAgentManagerClientProxy;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;
import com.ibm.esupport.managers.viewer.IViewer;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.esupport.sec.accounts.CredentialsUnavailableException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Implements ResourceManagementConstants to use the MENU_* codes and FROM_TOPOLOGY_MANAGER without
 * qualification. Every field and most methods are static; instances are made only because
 * ImportThread, ExportThread and AdministerMenuListener are inner classes that need an enclosing
 * MenuHelper.
 */
public class MenuHelper implements ResourceManagementConstants {
	
	/**
	 * Message for the ServiceInvocationException that getHost throws when a remote artifact has no
	 * node.
	 */
	private static final String UNABLE_TO_DETERMINE_HOST =
			Messages.MenuHelper_UNABLE_TO_DETERMINE_HOST;
	static final String FAILED_TO_AUTHENTICATE = Messages.MenuHelper_FAILED_TO_AUTHENTICATE;
	static final String UNAUTHORIZED = Messages.MenuHelper_UNAUTHORIZED;
	
	static final String LS = System.getProperty("line.separator");
	
	private static final String PKG = MenuHelper.class.getPackage().getName();

	/**
	 * The literal name is passed as the source class to every logp, entering and exiting call, so
	 * each log record carries the same class string.
	 */
	private static final String className = "com.ibm.esupport.managers.ui.MenuHelper";
	static final Logger logger = Logger.getLogger(className);

	/**
	 * Passed as the source method to logp when createViewer fails, so its errors are logged under
	 * findViewerExtension, the method that calls it.
	 */
	private static final String FVE = "findViewerExtension";

	/**
	 * Extension point id read by findViewerExtension: this package's name followed by ".viewer".
	 * The attribute names below are read from it: "class" on each viewer element, "name" and
	 * "priority" on that element's children.
	 */
	private static final String EXT_VIEWER = PKG + ".viewer";
	private static final String ATT_NAME = "name";
	private static final String ATT_CLASS = "class";
	private static final String ATT_PRIORITY = "priority";
	private static final String VAL_HIGH = "high";
	private static final String VAL_MEDIUM = "medium";
	private static final String VAL_LOW = "low";
	
	/**
	 * Order is rank: viewerPriority returns the index, so low is 0, medium 1 and high 2, and
	 * findViewerExtension scans the lists from the last index down so that high-priority viewers
	 * are tried first.
	 */
	private static final String[] VIEWER_PRIORITIES = { VAL_LOW, VAL_MEDIUM, VAL_HIGH };

	/**
	 * Within this class both services are assigned only by the static initializer below.
	 */
	protected static ICaseManagerService cms = null;

	protected static TopologyManagerService tms = null;

	/**
	 * Set by createPopUpMenus on each call; shell parents nearly all dialogs, and where it is null
	 * the workbench display is used to find a display instead.
	 */
	protected static Composite parent = null;

	protected static Shell shell = null;

	protected static Tree caseTree = null;

	protected static Tree topologyTree = null;

	protected static Table topologyTable = null;

	protected static Table caseTable = null;

	protected static Image[] icons;

	/**
	 * rename and refreshAll update these views only when they are non-null, while
	 * administerAgentMenuAction needs tmView to be set.
	 */
	public static CaseManagerView cmView = null;

	public static TopologyManagerView tmView = null;
	
	/**
	 * processMenuItem reads both viewers' selections on every menu event, so both must be assigned
	 * before any item is chosen; treeViewer is set through setTreeViwer.
	 */
	protected static TreeViewer treeViewer = null;
	protected static TableViewer tableViewer = null;

	static MenuItem ratAddTo = null;

	static {
		// Runs once when the class is loaded, before any menu can be built, so every action can
		// use cms and tms directly.
		cms = CaseManagerService.getCaseManagerService();
		tms = TopologyManagerService.getTopologyManagerService();
	}

	/**
	 * One listener instance is attached to every menu item built here, so all commands enter
	 * through handleEvent.
	 */
	static final Listener menuListener = new Listener() {
		public void handleEvent(Event event) {
			MenuHelper.handleEvent(event);
		}

	};

	public static MenuItem atInventory;

	public static Listener getMenuListener() {
		return menuListener;
	}

	/**
	 * Wrapping the raw Event in a SelectionEvent gives its source; the cast assumes the listener
	 * is attached only to MenuItems, as every addListener call in this class does.
	 */
	public static void handleEvent(Event event) {
		final String methodName = "handleEvent";
		logger.entering(className, methodName, event);
		
		processMenuItem((MenuItem) (new SelectionEvent(event).getSource()));

		logger.exiting(className, methodName);
	}
		
		/**
		 * Central dispatcher: reads the first element and the full array of each viewer's
		 * selection once, then switches on the item's MENU_TYPE tag to the matching action. The
		 * first element is null when a viewer has nothing selected, and toArray then gives an
		 * empty array. A null item does nothing but log the exit.
		 */
		public static void processMenuItem(MenuItem menuItem) {

		boolean menuSelection = true;
		Object treeSelection = ((IStructuredSelection) MenuHelper.treeViewer.getSelection()).getFirstElement();
		Object tableSelection = ((IStructuredSelection) MenuHelper.tableViewer.getSelection()).getFirstElement();
		
		Object[] treeSelectionArray = ((IStructuredSelection) MenuHelper.treeViewer.getSelection()).toArray();
		Object[] tableSelectionArray = ((IStructuredSelection) MenuHelper.tableViewer.getSelection()).toArray();
		

		if (menuItem != null) {
			// Every item built in this class carries an Integer under MENU_TYPE; an item without
			// it would fail here when the null is unboxed.
			int menuAction = ((Integer) menuItem.getData("MENU_TYPE")).intValue(); //$NON-NLS-1$

			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER, className, "handleEvent", "menuAction = " + menuAction);
			}

			// At FINER the log also shows the FILE_TYPE_KEY data, the type string given to
			// createPopUpMenus.
			if (logger.isLoggable(Level.FINER)) {
				String LS = System.getProperty("line.separator");
				StringBuffer sb = new StringBuffer();
				sb.append("menuItem = ").append(menuItem).append(LS);
				sb.append("menuItem[FROM_KEY] = ").append(
						menuItem.getData("FILE_TYPE_KEY")).append(LS);
				logger.logp(Level.FINER, className, "handleEvent", sb.toString());
			}

			switch (menuAction) {
			case MENU_NEW_INCIDENT:
				createNewIncident(treeSelection);
				break;

			case MENU_NEW_FOLDER:
				createNewFolder(treeSelection);
				break;

			case MENU_NEW_CASE:
				createNewCase();
				break;

			case MENU_IMPORT_CASE:
				importCase();
				break;
			case MENU_EXPORT_CASE:
				// The case is looked up again in the service by its display name and that instance
				// is exported, not the tree's object itself. Nothing happens when the tree
				// selection is not a case.
				if (treeSelection instanceof ICase) {
					exportCase(cms.getCase(((ICase) treeSelection).getDisplayName()));
				}
				break;
			case MENU_NEW_NOTE:
				// Uses the first tree element, so a tree item must be selected; an empty selection
				// gives an empty array and index 0 would throw.
				createNewNote(treeSelectionArray[0]);
				break;

			case MENU_DELETE:
				if (menuSelection) {

					// More than one item in either viewer takes the array path. Example: one case
					// in the tree and three rows in the table go to delete(Object[], Object[]),
					// while one tree item and one row go to the single-item delete, which removes
					// the row from the tree item.
					if ((treeSelectionArray != null && treeSelectionArray.length > 1) || (tableSelectionArray != null && tableSelectionArray.length > 1)) {
						delete(treeSelectionArray, tableSelectionArray);

					} else {
						delete(treeSelection, tableSelection);
					}
				} else {
					notImplementedYet();
				}
				break;

			case MENU_COPY:

				// Same split as delete: a multi-selection in either viewer fills the clipboard's
				// copy items, a single selection stores one object.
				if ((treeSelectionArray != null && treeSelectionArray.length > 1) || (tableSelectionArray != null && tableSelectionArray.length > 1)) {
					copy(treeSelectionArray, tableSelectionArray);
				} else {
					copy(treeSelection, tableSelection);
				}

				break;

			case MENU_PASTE:
				// A non-zero copy-item count means the last copy was a multi-selection, so each
				// stored item is pasted; otherwise the single object from the clipboard's get() is
				// pasted.
				if (CaseManagerClipboard.getClipboard().getCopyItemCount() != 0) {
					multiPaste(treeSelection);
				} else {
					paste(treeSelection);
				}
				break;

			case MENU_RENAME_CASE:
				// renaming from the tree menus ignores the table selection
				tableSelection=null;
			// MENU_RENAME_CASE has no break, so it continues into this case with tableSelection
			// already cleared.
			case MENU_RENAME:
				if (menuSelection) {
					rename(treeSelection, tableSelection);
				} else {
					notImplementedYet();
				}
				break;

			case MENU_IMPORT_ARTIFACT:
					importArtifact(treeSelection);
				break;

				
			case MENU_NEW_ESA_AGENT:
					createNewESAAgent(treeSelection);
				break;

			case MENU_IMPORT_ESA_AGENT_LIST:
				importESAAgentList();
				break;
				
			case MENU_EXPORT_ESA_AGENT_LIST:
				exportESAAgentList();
				break;
					
			case MENU_REMOVE_ESA_AGENT:
				removeESAAgentMenuAction(treeSelection, treeSelectionArray);
				break;

			case MENU_ADMINISTER_AGENT:	
				// For the SWT.CHECK item built in createPopUpMenus, getSelection returns the check
				// state after the click, which becomes the agent's requested administer state.
				administerAgentMenuAction(treeSelection, treeSelectionArray, menuItem.getSelection());
			break;
			
			case MENU_SHOW_INVENTORY:
				showInventory(treeSelection);
				break;
				
			case MENU_OPEN:
				openFile(treeSelection, tableSelection);
				break;

			case MENU_COPY_FILELOC_TO_CLIPBOARD:
				// The table row is cast directly, so these two items expect an ILocalArtifact;
				// openInArchiveViewer returns early on null, while copyFileLocToClipboard needs a
				// row selected.
				copyFileLocToClipboard((ILocalArtifact)tableSelection);
				break;

			case MENU_OPEN_IN_ARCHIVE_VIEWER:
				openInArchiveViewer((ILocalArtifact)tableSelection);
				break;

			case MENU_ADD_TO:	
					addToCase(tableSelectionArray);
				break;
			// The literal label 11 routes to addTo; Java requires it to differ from every MENU_*
			// label in this switch, so none of those constants equals 11.
			case 11:
				addTo();
				break;
				case MENU_REFRESH:
					refreshAll();
							break;
			// Any tag without a case here shows the not-yet-implemented box.
			default:
				notImplementedYet();
				break;
			}
			logger.exiting(className, "handleEvent");
			return;
		}
		
		logger.exiting(className, "handleEvent");
		return;
	}

	/**
	 * Cancelling the file dialog returns null and ends the command; the chosen file is imported
	 * with no name override.
	 */
	public static void importCase() {

		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
		fileDialog.setText(UIStrings.IMPORT_CASE_FROM_FILE);
		fileDialog.setFilterExtensions(new String[] { "*.zip", "*" }); //$NON-NLS-1$ //$NON-NLS-2$

		String file = fileDialog.open();

		if (file == null) {
			return;
		}
		// A null name leaves the case name to the service; within this class a name is passed only
		// on the retry after a clash.
		importCase(new File(file), null);
	}
	
	/**
	 * has a worker thread that will import the case
	 * if case already exists then will prompt the user for replacement name
	 * @param file
	 * @param caseName
	 */
	public static void importCase(File file, String caseName) {
		
		// shell is null until createPopUpMenus runs, so the workbench display is used then.
		Display display = (shell == null) ?
				PlatformUI.getWorkbench().getDisplay() : shell.getDisplay();
		
		// ImportThread is a non-static inner class, so a MenuHelper instance must enclose it.
		// BusyIndicator.showWhile calls its run() on this thread rather than starting it, so the
		// fields read below are final when showWhile returns.
		MenuHelper mh = new MenuHelper();
		MenuHelper.ImportThread importer = mh.new ImportThread(file, caseName);
		BusyIndicator.showWhile(display, importer);
		
		// On a name clash the user is offered the clashing name to edit. Example: importing a file
		// whose case "A" exists opens the dialog with "A", and entering "B" calls importCase(file,
		// "B"), which repeats until the import succeeds, fails some other way, or the dialog is
		// cancelled.
		if (!importer.success) {
			if (importer.status == ImportThread.CASE_EXISTS) {
				RenameDialog dlg = new RenameDialog(shell, UIStrings.CASE_NAME_ALREADY_EXISTS, MessageDialog.WARNING);
				dlg.setOldNameText(importer.importedCasename);
				int result = dlg.open();
				// 1 means the dialog was cancelled
				if (result == 1) {
					return;
				}
				
				importCase(file, dlg.getNewName());
					
			} else {
				// Any other failure shows the message ImportThread built; CaseException is the
				// only type it catches, so other exceptions from the service leave run() and
				// showWhile.
				errorDialog(importer.statusMsg);
			}
			return;
		}
	}
	
	/**
	 * Used as a Runnable only; its fields carry the result back. success and status start as true
	 * and 0 (SUCCESS), and only the catch block changes them.
	 */
	private class ImportThread extends Thread {
		
		static final int FAILED = -1;
		static final int SUCCESS = 0;
		static final int CASE_EXISTS = 1;
		
		File file = null;
		String casename = null;
		String importedCasename = null;
		boolean success = true;
		int status = 0;
		String statusMsg = null;
		
		public ImportThread(File file, String casename) {
			this.file = file;
			this.casename = casename;
		}
		
		public void run() {

			try {
				// refreshTree touches treeViewer, which works here because run() executes on the
				// UI thread inside showWhile.
				ICase importedCase = cms.importCase(file, casename);
				importedCasename = importedCase.getDisplayName();
				refreshTree();
				
				success = true;	
				return;
			}
			catch (CaseException e) {
				success = false;
				
				// Checked first because the subclass arrives through the CaseException catch; it
				// gets CASE_EXISTS and a FINE log rather than FAILED and SEVERE.
				if (e instanceof CaseAlreadyExistsException) {
					status = CASE_EXISTS;
					statusMsg = MessageFormat.format(Messages.MenuHelper_ERROR_IMPORTING_CASE, file.getPath());
					logger.logp(Level.FINE, className, "importCase", statusMsg, e);
					
					CaseAlreadyExistsException ae = (CaseAlreadyExistsException) e;
					// The name the service reported as taken, used by importCase to prefill the
					// rename dialog.
					importedCasename = ae.getCaseName();
					return;
				}
				
				status = FAILED;
				statusMsg = MessageFormat.format(Messages.MenuHelper_ERROR_IMPORTING_CASE, file.getPath());
				logger.logp(Level.SEVERE, className, "importCase", statusMsg, e);
				
				return;
			}
		}
	}
	
	/**
	 * 
	 * @param caze
	 */
	public static void exportCase(ICase caze) {

		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		fileDialog.setFilterExtensions(new String[] { "*.zip" }); //$NON-NLS-1$
		fileDialog.setText(UIStrings.SAVE_AS);

		String filename = fileDialog.open();
		if (filename == null)
			return;

		if (!filename.endsWith(".zip")) { //$NON-NLS-1$
			filename = filename + ".zip"; //$NON-NLS-1$
		}
		
		Display display = (shell == null) ?
				PlatformUI.getWorkbench().getDisplay() : shell.getDisplay();
		
		MenuHelper mh = new MenuHelper();
		// Same pattern as importCase: run() executes synchronously under the busy cursor, so
		// success and the status message are ready on the next line.
		MenuHelper.ExportThread exporter = mh.new ExportThread(caze, filename);
		BusyIndicator.showWhile(display, exporter);
		
		if (exporter.success) {
			// confirm action
			String text = MessageFormat.format("{0}\n{1}\n{2}", UIStrings.CASE_EXPORT_DLG_TEXT, filename, UIStrings.CASE_EXPORT_COPY_TO_CLIPBOARD_QUESTION);
			MessageDialog dlg =
				new MessageDialog(shell, UIStrings.CASE_EXPORT_DLG_TITLE,
						null, text, MessageDialog.QUESTION, new String[] {UIStrings.YES, UIStrings.NO}, 0);
			
			int buttonId = dlg.open();
			
			// Button 0 is the first label, YES, which is also the default button.
			if (buttonId == 0) {
				if (filename == null || filename.trim().length() ==0) {
					return;
				}
				
				// A path containing a space is wrapped in double quotes before copying, so C:\my
				// cases\a.zip is copied with the quotes included.
				if (filename.indexOf(" ") > -1) {
					filename = "\"" + filename + "\"";
				}
				
				copyToClipboard(filename);
			}

			return;
		} else {
			// The message is null when exportCase returned false without throwing, so a generic
			// one is built from the case and file name here.
			String msg = exporter.getStatusMsg();
			if (msg == null) {
				msg = MessageFormat.format(Messages.MenuHelper_ERROR_EXPORTING_CASE, new Object[] { new Object[] { caze, filename } });
			}
			errorDialog(msg);
		}
	}
	
	/**
	 * Runnable carrier for exportCase: success takes the service's boolean result, and a
	 * CaseException sets it false with a logged message.
	 */
	private class ExportThread extends Thread {
		
		ICase caze = null;
		String filename = null;
		boolean success = true;
		private String statusMsg = null;  
		
		public ExportThread(ICase caze, String filename) {
			this.caze = caze;
			this.filename = filename;
		}

		public void run() {

			try {
				success = cms.exportCase(caze, new File(filename));
				return;
			} catch (CaseException e1) {			
				Object[] params = new Object[] { new Object[] { caze, filename } };
				statusMsg = MessageFormat.format(Messages.MenuHelper_ERROR_EXPORTING_CASE, params);
				logger.logp(Level.SEVERE, className, "exportCase", statusMsg, e1);
				success = false;
				return;
			}
		}
		
		public String getStatusMsg() {
			return statusMsg;
		}
		
	}
	

	/**
	 * Rows selected in the table win over the tree; the tree array is used only when the table
	 * selection is empty. The arrays processMenuItem passes come from toArray and are never null.
	 */
	public static void copy(Object[] selection, Object[] selectionTable) {

			if (selectionTable.length == 0) {

				CaseManagerClipboard.getClipboard().setCopyItems(selection);
			} else {

				CaseManagerClipboard.getClipboard().setCopyItems(selectionTable);
			}

			return;

		}

	
	/**
	 * Decides the single copied object: with no table row, the tree element is used; cases are
	 * refused with an error, and for a folder container the service's createCopy result is stored,
	 * not the tree node itself.
	 */
	public static void copy(Object selection, Object selectionTable) {

		if (selectionTable == null) {
			// container or case selected

			if (selection instanceof ICase) {
				errorDialog(UIStrings.CANNOT_COPY_CASES);
				return;
			} else if (selection instanceof IFolderContainer) {
				IFolderContainer container = (IFolderContainer) selection;
				IFolderContainer copy = cms.createCopy(container);
				CaseManagerClipboard.getClipboard().setContainer(copy);
			}
		} else {
			// A table row wins: a Note is duplicated with Note.copyNote, while other INote
			// implementations and artifacts are stored as the same object.
			if (selectionTable instanceof INote) {
				INote note = (INote) selectionTable;

				if (note instanceof Note) {
					note = Note.copyNote(note);
				}

				CaseManagerClipboard.getClipboard().setNote(note);
			} else if (selectionTable instanceof IArtifact) {
				CaseManagerClipboard.getClipboard().setArtifact((IArtifact) selectionTable);
			}
		}

		
	}

	/**
	 * Pastes one clipboard object into the selected tree element, choosing by the object's type.
	 * The target is cast to what that type needs (IFolderContainer for artifacts and containers,
	 * IHasNote for notes), so it must implement it. Local artifacts and notes are saved with their
	 * case and added to the table; containers are copied with cms.copy and only the tree is
	 * refreshed. A clipboard object of any other type does nothing.
	 */
	private static void pasteTemplate(Object selection, Object clipboardObject) {

		if (clipboardObject != null) {

			if (clipboardObject instanceof ILocalArtifact) {
				IFolderContainer pasteTarget = (IFolderContainer) selection;
				ILocalArtifact artifact = (ILocalArtifact) clipboardObject;
				ILocalArtifact copy = cms.copyArtifact(artifact, pasteTarget);

				cms.saveCase(getCaseSelection(selection));
				tableViewer.add(copy);
			} else if (clipboardObject instanceof INote) {
				IHasNote nodeParent = (IHasNote) selection;
				INote pasteTarget = (INote) clipboardObject;

				try {
					// The note is pasted as a new note with the original's title and text, so the
					// copy is a separate note owned by the target.
					INote copy = cms.createNewNote(nodeParent, pasteTarget.getDisplayName(), pasteTarget.getText());
					cms.saveCase(getCaseSelection(selection));

					treeViewer.refresh(cms.listCases());
					tableViewer.add(copy);
				} catch (CaseException ce) {
					String msg = Messages.MenuHelper_FAILED_TO_COPY_PASTE_NOTE;
					logger.logp(Level.INFO, className, "paste", msg, ce);
					errorDialog(msg + ce.getLocalizedMessage());
				}
			} else if (clipboardObject instanceof IFolderContainer) {
				IFolderContainer pasteTarget = (IFolderContainer) selection;
				IFolderContainer copyTarget = (IFolderContainer) clipboardObject;

				try {
				// Argument order is the paste target first, then the copied container.
				cms.copy(pasteTarget, copyTarget);
				treeViewer.refresh(cms.listCases());
				} catch (CaseException ce) {
					String msg = Messages.MenuHelper_FAILED_TO_COPY_PASTE_CONTAINER;
					logger.logp(Level.INFO, className, "paste", msg, ce);
					errorDialog(msg + ce.getLocalizedMessage());
				}
				
				
			}
		} else {
			// A null clipboard object is reported as an empty clipboard.
			messageDialog(Messages.MenuHelper_NO_CASE_OBJECTS_ON_CLIPBOARD);
		}

	}
	/**
	 * Pastes each stored item into the same target in order, using the clipboard's item count as
	 * the loop bound; a failing note or container paste shows its own error and the loop goes on
	 * with the next item.
	 */
	public static void multiPaste(Object selection) {
		Object[] clipboardObject = CaseManagerClipboard.getClipboard().getCopyItems();
		if (clipboardObject != null) {
			for (int i = 0; i < CaseManagerClipboard.getClipboard().getCopyItemCount(); i++)
				pasteTemplate(selection, clipboardObject[i]);
		} else {
			messageDialog(Messages.MenuHelper_NO_CASE_OBJECTS_ON_CLIPBOARD);
		}
	}

	/**
	 * Single-item paste: whatever the clipboard's get() returns, null included, goes through
	 * pasteTemplate.
	 */
	public static void paste(Object selection) {
		pasteTemplate(selection, CaseManagerClipboard.getClipboard().get());
	}

	/**
	 * Renames the table row if one is selected, otherwise the tree element, through the
	 * RenameDialog. The case saved is found from the tree selection even when a row is renamed, so
	 * a row is saved with the case its tree node belongs to. The element chosen must be an
	 * IDisplayable.
	 */
	public static void rename(Object treeSelection, Object tableSelection) {
		Object selection = null;

		Object treeItem = null;

		Object tableItem = null;

		IDisplayable displayable = null;

		if (tableSelection == null) {
			if (treeSelection instanceof IDisplayable) {
				selection = treeSelection;
				displayable = (IDisplayable) selection;
			}
		} else if (tableSelection instanceof IDisplayable) {
			selection = tableSelection;
			displayable = (IDisplayable) selection;
		}

		String oldName = displayable.getDisplayName();

		RenameDialog dialog = new RenameDialog(shell, "", SWT.NONE); //$NON-NLS-1$
		dialog.setOldNameText(oldName);

		int choice = dialog.open();

		// 1 means the dialog was cancelled
		if (choice == 1) {
			return;
		}

		String newName = dialog.getNewName();

		// A null name leaves everything unchanged. After the rename the tree is reloaded, the
		// table is rebuilt from the tree selection, and each open details view redraws the renamed
		// object.
		if (newName != null) {
			displayable.setDisplayName(newName);
			ICase caze = getCaseSelection(treeSelection);
			if (caze != null) {
				cms.saveCase(caze);
			} else {
				// Message comes from the case manager's own bundle key FAILED_TO_SAVE with " null"
				// appended, shown when the tree selection belongs to no case.
				String errMsg = new StringBuilder(com.ibm.esupport.managers.casemgr.internal.nls.Messages.getString("FAILED_TO_SAVE")).append(" null").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				logger.logp(Level.SEVERE, className, "rename", errMsg);
				errorDialog(errMsg);
			}

			treeViewer.refresh(cms.listCases());
			updateTableViewer(tableViewer, treeSelection);

			if (cmView != null) {
				cmView.updateDetailsView(displayable, true);
			}
			if (tmView != null) {
				tmView.updateDetailsView(displayable, true);
			}
		}
	}

	/**
	 * Rebuilds a table's input from one object: its artifacts if it is an IFolderContainer, then
	 * its notes if it is an IHasNote. An object of neither type gives an empty list, which clears
	 * the table. Unlike refreshTable, notes are added even when the object is not a container.
	 */
	public static void updateTableViewer(TableViewer tableViewer, Object selection) {

		List allSubFolders = new ArrayList();

		if (selection instanceof IFolderContainer) {

			allSubFolders.addAll(((IFolderContainer) selection).getArtifacts());
		}

		if (selection instanceof IHasNote) {
			allSubFolders.addAll(((IHasNote) selection).getNotes());
		}

		tableViewer.setInput(allSubFolders);
		tableViewer.refresh();

	}

	/**
	 * Only a selected case supplies a name; for anything else caseName stays null and the case
	 * comes from cms.getCase(null). On success the case is saved, the tree reloaded, the case
	 * expanded and the new incident selected and revealed.
	 */
	public static void createNewIncident(Object selection) {
		ICase iCase = null;
		String caseName = null;
		
		Object treeSelectedObject = selection;
		
		if (selection instanceof ICase) {
			caseName = ((ICase) selection).getDisplayName();
		}

		
		iCase = cms.getCase(caseName);
		
		NewIncidentDialog dialog = new NewIncidentDialog(shell);
		String name = dialog.open(caseName);

		if (name != null) {

			try {
				IIncident newInci = cms.createNewIncident(name, iCase);
				cms.saveCase(iCase);

				treeViewer.refresh(cms.listCases());
				treeViewer.setExpandedState(iCase, true);
				treeViewer.setSelection(new StructuredSelection(newInci), true);
			} catch (CaseException e) {
				logger.logp(Level.WARNING, className, "createNewIncident", e.getMessage(), e);
				errorDialog(e.getLocalizedMessage());
			}
		}

	}

	/**
	 * The selection must be an IFolderContainer, since its name labels the dialog; the owning case
	 * comes from getCaseSelection and is saved after the folder is created, then the container is
	 * expanded and the new folder selected.
	 */
	public static void createNewFolder(Object selection) {
		
		Object treeSelectedObject = selection;
		IFolderContainer container = null;
		ICase caze = null;
		if (selection instanceof IFolderContainer) {
			container = (IFolderContainer) selection;
		}
		caze=getCaseSelection(container);
		NewFolderDialog dialog = new NewFolderDialog(shell);
		dialog.setLabelText(container.getDisplayName());
		String name = dialog.open();

		if (name != null) {

			try {
				IFolder newFolder = cms.createNewFolder(name, container);
				cms.saveCase(caze);

				treeViewer.refresh(cms.listCases());
				treeViewer.setExpandedState(container, true);
				treeViewer.setSelection(new StructuredSelection(newFolder), true);
			} catch (CaseException e) {
				logger.logp(Level.WARNING, className, "createNewFolder", e.getMessage(), e);
				errorDialog(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * A null name from the dialog means cancel. The new case is saved at once, then expanded and
	 * selected in the reloaded tree.
	 */
	public static void createNewCase() {
		ICase caze;
		NewCaseDialog newCaseDialog = new NewCaseDialog(shell);
		String caseName = newCaseDialog.open();
		caze = null;
		if (caseName != null) {

			try {
				caze = cms.createNewCase(caseName);
				cms.saveCase(caze);
				treeViewer.refresh(cms.listCases());
				treeViewer.setExpandedState(caze, true);
				treeViewer.setSelection(new StructuredSelection(caze), true);
			} catch (CaseException e) {
				logger.logp(Level.WARNING, className, "createNewCase", e.getMessage(), e);
				errorDialog(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Returns the host used to ask for remote credentials: an agent node gives its IP address, any
	 * other node its name, and an artifact without a node causes the exception.
	 */
	static String getHost(IRemoteArtifact artifact) throws ServiceInvocationException {
		String host = null;
		INode node = artifact.getNode();

		if (node != null && node instanceof IAgentNode) {
			host = ((IAgentNode) node).getIPAddress();
		} else if (node != null) {
			host = node.getName();
		} else {
			throw new ServiceInvocationException(UNABLE_TO_DETERMINE_HOST);
		}

		return host;
	}

	/**
	 * The selection is cast to both IHasNote and IFolderContainer, so it must implement both; the
	 * container's name labels the dialog. A note is created only when both title and text are
	 * non-null, then saved with its case, added to and refreshed in the table, and the tree
	 * reloaded.
	 */
	public static void createNewNote(Object selection) {
		ICase iCase = null;
		Object treeSelectedObject = null;
		IHasNote container = null;
		String labelText = null;

		treeSelectedObject = selection;

		container = (IHasNote) selection;
		labelText = ((IFolderContainer) selection).getDisplayName();

		iCase = getCaseSelection(container);

		NewNoteDialog newNoteDialog = new NewNoteDialog(shell);
		newNoteDialog.setLabelText(labelText);
		newNoteDialog.open();
		String text = newNoteDialog.getNote();
		String title = newNoteDialog.getTitle();
		INote newNote = null;

		if ((text != null) && (title != null)) {
			try {
				newNote = cms.createNewNote(container, title, text);
				cms.saveCase(iCase);

				tableViewer.add(newNote);

				tableViewer.refresh(newNote, true);

				treeViewer.refresh(cms.listCases());
			} catch (CaseException e) {
				logger.logp(Level.WARNING, className, "createNewNote", e.getLocalizedMessage());
				errorDialog(e.getLocalizedMessage());
			}
		}
	}

	
	/**
	 * Returns true only for Yes; No or closing the box gives false. The name is appended to the
	 * fixed prompt.
	 */
	private static boolean confirmDelete(String name) { 
		MessageBox dialog = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
		dialog.setMessage(UIStrings.CONFIRM_DELETE + name);
		dialog.setText(UIStrings.CONFIRM_DELETE_TITLE);
		int choice = dialog.open();

		if (choice == SWT.YES) {
			 return true;
		} 
		return false;
	}
	
	
	/**
	 * Deletes several items after one confirmation. If table rows are selected they are deleted
	 * from the first tree element, cast to IArtifactContainer; otherwise the tree items themselves
	 * are deleted with no container. Each item is deleted on its own, so one failure shows an
	 * error and the rest continue.
	 */
	public static void delete(Object[] selection, Object[] selectionTable) {
		String name = UIStrings.MenuHelper_MULTIPLE_FILES;
		IArtifactContainer artifactContainer=null;
		MessageBox dialog = null;

		if ((selectionTable!= null) && (selectionTable.length > 0)) {
			if (selection != null && selection.length > 0) {
				artifactContainer = (IArtifactContainer) selection[0];
			}	
				// MULTIPLE_FILES is a MessageFormat pattern filled with the count, so three
				// selected rows give {0} = 3.
				if (confirmDelete(MessageFormat.format(name, new Object[] { new Integer(selectionTable.length) }))) {
					for (int i = 0; i < selectionTable.length; i++) {
						IDeleteable art = (IDeleteable) selectionTable[i];
						try {
							cms.delete(art, artifactContainer);
						} catch (CaseException e) {
							errorDialog(e.getMessage());
							logger.logp(Level.WARNING, className, "delete", e.getLocalizedMessage(), e);
						}

					}
				} else {
					messageDialog((UIStrings.ACTION_CANCELLED));
				}

		} else if (selection != null) {

			// In this branch artifactContainer stays null, so the refreshTable call below gets
			// null and empties the table.
			if (confirmDelete(MessageFormat.format(name, new Object[] { new Integer(selection.length) }))) {
				for (int i = 0; i < selection.length; i++) {
					IDeleteable art = (IDeleteable) selection[i];
					try {
						cms.delete(art, artifactContainer);
					} catch (CaseException e) {
						errorDialog(e.getMessage());
						logger.logp(Level.WARNING, className, "delete", e.getMessage(), e);
					}

				}
			} else {

				 // A cancel here shows a modal box at once, whereas the table branch posts its
				 // notice through messageDialog.
				 dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				dialog.setMessage(UIStrings.ACTION_CANCELLED);
				dialog.open();
			}
		}

		// The tree and table are refreshed whether or not anything was deleted.
		refreshTree();
		refreshTable(artifactContainer);

	}
	
	/**
	 * Single-item delete: a selected table row is deleted from the tree element, which must then
	 * be an IArtifactContainer. With no row, the tree's current first element is read again and
	 * deleted with no container; if it is not IDeleteable, object and name stay null. Tree and
	 * table are refreshed even after a cancel.
	 */
	public static void delete(Object containerSelection, Object selection) {
		IDeleteable selectedObject = null;
		IArtifactContainer container = null;
		String name = null;

		if (selection != null) {
			selectedObject = (IDeleteable) selection;
			if(containerSelection != null)
				container = (IArtifactContainer) containerSelection;
			name = ((IDisplayable) selection).getDisplayName();
		} else {
			Object tableTreeSelectedObject = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
			if (tableTreeSelectedObject instanceof IDeleteable) {
				selectedObject = (IDeleteable) tableTreeSelectedObject;
				name = ((IDisplayable) tableTreeSelectedObject).getDisplayName();
			}

		}

		if (confirmDelete(name)) {
			try {
				cms.delete(selectedObject, container);
			} catch (CaseException e) {
				errorDialog(e.getMessage());
				logger.logp(Level.WARNING, className, "delete", e.getMessage(), e);
			}

		} else {

				messageDialog((UIStrings.ACTION_CANCELLED));
		}

		refreshTree();
		refreshTable(container);
	}
	


	/**
	 * Will attempt to create a new ESA agent at an address that the <em>user</em> will be prompted for.
	 */
	public static void createNewESAAgent(Object rootObj) {
	
		String ipAddress = null;
		int port = 0;
		String description = null;
		
		String pressed = null;

		boolean retry = false;
		// The loop repeats while a confirmed dialog left the host, port or description unset, or
		// while retry is set after the service returned no agent. On a retry the dialog reopens
		// filled with the last values.
		do {
			NewESAAgentDialog nesaad = new NewESAAgentDialog(shell);
			if (retry) {
				pressed = nesaad.open(ipAddress, port, description);
			}
			else {
				pressed = nesaad.open();
			}
			//don't store the cancel.
			if(pressed != null) {
				try {
					ipAddress = nesaad.getIPAddress();
					// A null host from a confirmed dialog breaks out of the loop at once, skipping
					// the remaining checks.
					if (ipAddress == null) {
						break;
					}
					else if (ipAddress.trim().equals("")) { //$NON-NLS-1$
						errorDialog(UIStrings.ENTER_VALID_HOSTNAME);
						ipAddress = null;
						continue;
					}
					else {
						try {
							port = Integer.parseInt(nesaad.getPort());
							// Accepted ports are 2 to 65534: 1 and 65535 are turned into the same
							// NumberFormatException as text that is not a number. The port is then
							// reset to 0 so the loop test asks again.
							if (port <= 1 || port >= 65535) {
								throw new NumberFormatException();
							}
						} catch (NumberFormatException nfe) {
							port = 0;
							errorDialog(UIStrings.ENTER_VALID_PORT_NUMBER);
							continue;
						}
						description = nesaad.getDescription();
						if (description == null || description.equals("")) { //$NON-NLS-1$
							// An empty description becomes a single space, which counts as set for
							// the loop test.
							description = " "; //$NON-NLS-1$
						}
					}
					// A null result means no agent was created at that address; the error lists
					// the values and retry reopens the dialog with them.
					if(tms.createNewESAAgent(ipAddress, port, description) == null) {
						errorDialog(UIStrings.HOST_NOT_FOUND + " \n " + UIStrings.IP_COLON + ipAddress + "\n" + UIStrings.PORT_COLON + port + "\n" + UIStrings.DESCRIPTION_COLON + description);     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						retry = true;
					}
					else {
						retry = false;
					}
				} catch(Exception e) {
					// Any other failure is logged with the values tried and shown; retry keeps its
					// previous value.
					Object[] obj = new Object[] { ipAddress, Integer.toString(port), description }; 
					String errorStatement = MessageFormat.format(Messages.MenuHelper_ERROR_CREATING_NEW_ESA_AGENT, obj); 
					logger.logp(Level.SEVERE, className, "createNewESAAgent", errorStatement, e); //$NON-NLS-1$
					errorDialog(errorStatement);
				}
			}
		} while ((pressed != null && (port == 0 || description == null || ipAddress == null)) || retry);
		
		
		Object[] treeSelectedObject = null;
		List list = null;
		try {
			// A failed listing falls back to local mode: the current mode is saved, local mode
			// switched on for one more listing, and the saved mode restored in the finally block;
			// if that also fails the tree gets an empty list.
			list = tms.listNodes();
		} catch (ServiceInvocationException sie) {
			errorDialog(sie.getMessage());
			boolean localMode = tms.isLocalMode();
			try {
				//fall back to local mode.
				tms.setLocalMode(true);
				list = tms.listNodes();
			}catch (ServiceInvocationException e) {
				list = new ArrayList();
			} finally {
				tms.setLocalMode(localMode);
			}
		}
		treeViewer.setInput(list); 
		

	}

	/**
	 * Imports an agent list from a chosen file and, on success, reloads the tree with the new node
	 * list. File errors get a fixed filesystem message; any other Throwable, including one from
	 * listNodes, shows its own message.
	 */
	public static void importESAAgentList() {
		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
		fileDialog.setFilterExtensions(new String[] { "*" }); //$NON-NLS-1$
		fileDialog.setFilterNames(new String[] { "*.*" }); //$NON-NLS-1$

		String file = fileDialog.open();

		if (file == null) {
			return;
		}
		
		File f = new File(file);
		try {
			tms.importESAAgentList(f);
			List list = tms.listNodes();
			treeViewer.setInput(list);

		} catch (IOException e){
			errorDialog(UIStrings.MenuHelper_FILESYSTEM_ERROR_IMPORT);
		}
		
		catch (Throwable e) {
			errorDialog(e.getLocalizedMessage());
		}
	}

	/**
	 * Exports the agent list to a chosen file. An IOException shows the fixed filesystem message;
	 * any other Throwable shows the formatted export error; both are logged at SEVERE.
	 */
	public static void exportESAAgentList() {
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		// GTK's save dialog cuts the new file's extension from the filter at its last dot, so the
		// filter needs one.
		fileDialog.setFilterExtensions(new String[] { "*.*" }); //$NON-NLS-1$
		fileDialog.setFilterNames(new String[] { "*" }); //$NON-NLS-1$
		fileDialog.setText(UIStrings.SAVE_AS);

		String filename = fileDialog.open();
		if (filename == null)
			return;
		
		File f = new File(filename);
		try {
			tms.exportESAAgentList(f);			
		} catch (IOException e){
			errorDialog(UIStrings.MenuHelper_FILESYSTEM_ERROR_EXPORT);
			String errorStatement = MessageFormat.format(UIStrings.MenuHelper_ERROR_EXPORTING_AGENT_LIST, new Object[] {new Object [] { null, filename }});
			logger.logp(Level.SEVERE, className, "exportESAAgentList", errorStatement, e);			
		}
		catch (Throwable e) {
			String errorStatement = MessageFormat.format(UIStrings.MenuHelper_ERROR_EXPORTING_AGENT_LIST, new Object [] {new Object [] { null, filename }});
			errorDialog(errorStatement);
			logger.logp(Level.SEVERE, className, "exportESAAgentList", errorStatement, e);			
		}
	}

	
	/**
	 * Lists topology nodes on a worker thread, waiting at most 180000 ms, three minutes, for it.
	 * The caller holds the thread's monitor from start() until wait() releases it, so the worker's
	 * notify, which needs the same monitor, cannot run before the caller is waiting. A set cause
	 * on ex after the wait is logged and reported; on timeout the list is returned as it stands.
	 */
	public static List listNodes() {
		// Created before the thread so the inner class can hold it as a final local; its cause is
		// the only channel for worker failures back to the caller.
		final Exception ex = new Exception(); //passed into sub-Thread object to allow inner-thread exception propagation
		final ArrayList nodes = new ArrayList();
		Thread threaded = new Thread() {
			public void run() {
				try {
					try { 
						nodes.addAll(tms.listNodes());
					} catch (ServiceInvocationException e) {
						// errorDialog posts its box asynchronously, so it can be called from this
						// worker thread.
						errorDialog(e.getMessage());
						boolean localMode = tms.isLocalMode();
						try {
							//fall back to local mode.
							tms.setLocalMode(true);
							nodes.addAll(tms.listNodes());
						}catch (ServiceInvocationException e2) {
							// The fallback listing failed too, so anything partly added is
							// discarded.
							nodes.clear();
						} finally {
							tms.setLocalMode(localMode);
						}
					}
				} catch (Throwable t) {
					ex.initCause(t);
				}
				//this is what allows the enclosing code to know they're done.
				synchronized(this) {
					// Inside run, this is the thread object, so this notify wakes the caller
					// waiting on threaded.
					this.notify();
				}
			}
		};
		
		synchronized(threaded) {
			threaded.start();
			try {
			  	  threaded.wait(180000);
			} catch (InterruptedException ie) {
				logger.logp(Level.WARNING, className, "createView", ie.getLocalizedMessage(), ie); //$NON-NLS-1$
				
			}
		}
		
		if (ex.getCause() != null) {
			logger.logp(Level.SEVERE, className, "createView", ex.getCause().getLocalizedMessage(), ex); //$NON-NLS-1$
			errorDialog(Messages.ERROR_WHILE_LISTING_NODES);
		}

		return nodes;
		
	}
	
	/**
	 * Removes ESA agents from the topology after confirmation. With more than one item selected,
	 * one confirmation covers all, and each IAgent is removed unless its agent type equals the CAS
	 * default display name or it is a LocalAgent; refused items and non-agents are collected for
	 * the error boxes. With one item, the same types are refused and an agent is removed through
	 * removeESAAgent(IAgent).
	 */
	public static void removeESAAgentMenuAction(Object selectedObject, Object[] selectedObjectArray) {
		
		
		String name = UIStrings.MenuHelper_CONFIRM_DELETE_AGENT;

		
		boolean success = true;
		boolean notAgent = false;
		
		if(selectedObjectArray != null && selectedObjectArray.length > 1) {
			
			if (confirmDelete(name)) {
				StringBuffer nodelist = new StringBuffer(UIStrings.MenuHelper_AGENT_REMOVED);
				StringBuffer obj = new StringBuffer(UIStrings.MenuHelper_NOT_AGENTS);
				
				for (int i = 0; i < selectedObjectArray.length; i++) {

					
					{
						if (selectedObjectArray[i] instanceof IAgent) {
							IAgent agent = (IAgent)selectedObjectArray[i];
							if(agent.getAgentType().equals(RMAgentManagerClientProxy.CAS_AGENT_DEFAULT_DISPLAY_NAME) || selectedObjectArray[i] instanceof LocalAgent){
								obj.append("\n"); //$NON-NLS-1$
								obj.append(((IAgent)selectedObjectArray[i]).getDisplayName());
								notAgent = true;
							}
							else {
								if(!removeESAAgent(agent, true)) {
									success = false;
									obj.append("\n"); //$NON-NLS-1$
									obj.append(((IAgent)selectedObjectArray[i]).getDisplayName());

								} else {
									nodelist.append("\n"); //$NON-NLS-1$
									nodelist.append(((IAgent)selectedObjectArray[i]).getDisplayName());
								}
								
							} 
						} else {
							notAgent = true;
							obj.append("\n").append(String.valueOf(selectedObjectArray[i])); //$NON-NLS-1$
							
						}
					}
				}
				// The list of removed agents is shown even when nothing was removed, followed by
				// an error if any removal failed.
				messageDialog("" + nodelist.toString()); //$NON-NLS-1$
				if (success == false){
					errorDialog(UIStrings.MenuHelper_ERROR_REMOVING_AGENT);
				}
				// Refused items or non-agents produce two boxes: the general notice and then the
				// collected names.
				if (notAgent == true){
					errorDialog(UIStrings.MenuHelper_NOT_AN_ESA_AGENT);
					errorDialog(obj.toString());
				}
			}
			else {
				return;
			}
		}
		else {
			if(selectedObject instanceof IAgent) {
				IAgent agent = (IAgent)selectedObject;
				if(agent.getAgentType().equals(RMAgentManagerClientProxy.CAS_AGENT_DEFAULT_DISPLAY_NAME) || selectedObject instanceof LocalAgent){
					errorDialog(UIStrings.MenuHelper_NOT_AN_ESA_AGENT);
				}
				else {
					if (confirmDelete(name)) {
							removeESAAgent(agent);
					} else {
						return;
					}
				}
				
			}
			else {
				//ESAAgent cannot be removed because it is not an agent.
				errorDialog(UIStrings.MenuHelper_NOT_AN_AGENT);
				return;
			}
		}

		
	}
	
	/**
	 * Single-agent removal: a successful delete shows the agent's name and reloads the tree; a
	 * refused delete shows an error; a thrown failure is only logged.
	 */
	public static void removeESAAgent(IAgent agent) {
				
		try {
			if(tms.deleteAgent(agent)) {
				messageDialog(UIStrings.MenuHelper_AGENT_REMOVED + agent.getDisplayName());
				treeViewer.setInput(tms.listNodes());
			}
			else{
				errorDialog(UIStrings.MenuHelper_ERROR_REMOVING_AGENT);
			}
		}
		catch (Throwable e) {
			String errorStatement = MessageFormat.format(UIStrings.MenuHelper_ERROR_REMOVING_AGENT, new Object [] { new Object [] { agent } });
			logger.logp(Level.SEVERE, className, "removeESAAgent", errorStatement, e);
		}
		
	}
	
	// return true if the Agent was removed.
	public static boolean removeESAAgent(IAgent agent, boolean multi) {
		
		try {
			if(tms.deleteAgent(agent)) {
				if(!multi)
					messageDialog(UIStrings.MenuHelper_AGENT_REMOVED + agent.getDisplayName());
				treeViewer.setInput(tms.listNodes());
				
				return true;
			}
			else{
				return false;
			}
		}
		catch (Throwable e) {
			String errorStatement = MessageFormat.format(UIStrings.MenuHelper_ERROR_REMOVING_AGENT, new Object [] { new Object [] { agent } });
			logger.logp(Level.SEVERE, className, "removeESAAgent", errorStatement, e);
			return false;
		}
		
	}
	
	/**
	 * Will toggle the Administer state of the agent selected in the Topology Manager
	 * tree. Only one Agent can be selected in the Topology Tree at a time for this menu manipulation to work.
	 */
	public static void administerAgentMenuAction(Object selectedObject, Object[] selectedObjectArray, boolean administerAgent) {
		if (selectedObjectArray.length > 1) {
			errorDialog(UIStrings.MenuHelper_ONE_AGENT);
		}
		else {
			if(selectedObject instanceof IAgent) {
				IAgent agent = (IAgent)selectedObject;
				if(agent.getAgentType().equals(RMAgentManagerClientProxy.CAS_AGENT_DEFAULT_DISPLAY_NAME)) {
					errorDialog(UIStrings.MenuHelper_NOT_AN_ESA_AGENT);
				}
				else {
					administerAgent(agent, administerAgent);
					tmView.updateDetailsView(selectedObject, true);
				} 
				 
				ISelection selection = treeViewer.getSelection(); 
				treeViewer.setSelection(null, true);
				treeViewer.setSelection(selection, true);
			}
			else {
				errorDialog(UIStrings.MenuHelper_NOT_AN_AGENT);
			}
		}
	}
	
	/**
	 * Writes the display-state property on the Properties returned by getProperties:
	 * AdministerDetails when administering, AgentDetails otherwise. AdministerMenuListener reads
	 * the same key to set the check mark. Failures are logged, not shown.
	 */
	public static void administerAgent(IAgent agent, boolean administerAgent) {
			try {
			Properties agentProperties = agent.getProperties();
			if(administerAgent)
				agentProperties.setProperty("com.ibm.esupport.managers.ui.displayState", "AdministerDetails"); //$NON-NLS-1$ //$NON-NLS-2$
			else
				agentProperties.setProperty("com.ibm.esupport.managers.ui.displayState", "AgentDetails"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (Throwable e){
				String errorStatement = MessageFormat.format(UIStrings.MenuHelper_ERROR_ADMINISTER_AGENT, new Object [] { new Object [] { agent } });
				logger.logp(Level.WARNING, className, "administerAgent", errorStatement, e);
			}
		
	}
	
	/**
	 * Opens the software inventory for a running agent and asks it to start a task for the agent's
	 * name, address and port. The view is looked up on the active page of the first workbench
	 * window; if it is not open it is shown first, otherwise its part is brought to the front
	 * after the task is created. The selection must be an IAgent or null.
	 */
	public static void showInventory(Object selection) {
		IAgent agent = (IAgent) selection;
		if (agent == null) {
			logger.logp(Level.FINE, className, "showInventory", "treeSelection is null"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// 5 is the state of an active agent
		if (agent.getState() != IAgent.STATE_RUNNING) {
			errorDialog(Messages.COMMAND_EXCEPTION);
			return;
		}
		ISoftwareInventory siTabView = null;

		// Nothing happens without an active page.
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

		if (page == null) {
			return;
		}
		IViewReference ivr = page.findViewReference("com.ibm.esupport.inventory.ui.views.InventoryTabView");
		if (ivr != null) {
			// getView(true) restores the view if needed; a null result falls through to showView
			// below.
			siTabView = (ISoftwareInventory) ivr.getView(true);
		}

		if (siTabView == null) {
			try {
				siTabView = (ISoftwareInventory) page
						.showView("com.ibm.esupport.inventory.ui.views.InventoryTabView");

				siTabView.createTask(agent.getDisplayName(), agent.getIPAddress(), agent.getPort());
			}

			catch (PartInitException pie) {
				logger.logp(Level.SEVERE, className, "showInventory", pie.toString(), pie);
			}
		}

		else if (ivr != null) {
			IWorkbenchPart part = ivr.getPart(true);
				
			siTabView.createTask(agent.getDisplayName(), agent.getIPAddress(), agent.getPort());

			if (part != null) {
				page.activate(part);
			}
		}
	}
	
	/**
	 * Unlike dialog, this box is modal and opens synchronously on the calling thread.
	 */
	public static void notImplementedYet() {

		MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		dialog.setMessage(UIStrings.NOT_YET_IMPLEMENTED);
		dialog.open();

		return;
	}

	/**
	 * Pops up a message box, asynchronously on the display thread, to inform the user of an
	 * event. The box is parented by the helper's shell or, if that is null, by the first shell
	 * of the workbench display or the active shell.
	 * 
	 * @param title
	 *            the title of the message box
	 * @param errMsg
	 *            the message to display
	 * @param icon
	 *            the SWT style of the message box
	 */
	public static void dialog(String title, String errMsg, int icon) {
		Display display = (shell == null) ? PlatformUI.getWorkbench().getDisplay() : shell.getDisplay();
		final Display displayFinal = display;
		final String title2 = title;
		final String errMsg2 = errMsg;
		final int icon2 = icon;

		// Posted with asyncExec, so the method returns at once and may be called from a non-UI
		// thread such as the worker in listNodes. The parent shell is chosen when the runnable
		// runs, so a shell set after posting is used.
		display.asyncExec(new Runnable() {
			public void run() {

				// Shells are listed from the workbench display, not from the display the box was
				// posted to.
				Shell[] shells = PlatformUI.getWorkbench().getDisplay().getShells();

				if (logger.isLoggable(Level.FINE)) {				
					for (int i = 0; i < shells.length; i++) {
						logger.logp(Level.FINE, "***", "***", "shell[ {0} ] =  {1}", new Object[] { new Integer(i),
								shells[i] });
					}
				}
				
				Shell ashell = null;
				if (shell == null) {
					if (shells.length > 0) {
						ashell = shells[0];
					} else {
						ashell = displayFinal.getActiveShell();
					}
				} else {
					ashell = MenuHelper.shell;
				}
				
				MessageBox dialog = new MessageBox(ashell, icon2);
				dialog.setText(title2);
				dialog.setMessage(errMsg2);
				if (logger.isLoggable(Level.FINE)) {
					final Object[] props = { errMsg2, displayFinal, ashell, dialog };
					logger.logp(Level.FINE, className, "dialog$run",
							"\nerrMsg: {0}\ndisplay: {1}\nshell: {2}\ndialog: {3}", props);
				}

				dialog.open();
			}
		});
	}

	/**
	 * Information box with the shared message title, posted asynchronously like every call to
	 * dialog.
	 */
	public static void messageDialog(String errMsg) {
		dialog(UIStrings.MESSAGE_TITLE, errMsg, SWT.ICON_INFORMATION | SWT.OK);
	}

	/**
	 * Error box with the shared error title; posted asynchronously, so callers continue before the
	 * user sees it.
	 */
	public static void errorDialog(String errMsg) {
		dialog(UIStrings.ERROR_TITLE, errMsg, SWT.ICON_ERROR | SWT.OK);
	}

	/**
	 * Builds a smaller menu with New Case, New Incident and New Folder. The given composite's
	 * shell is only the menu's parent; MenuHelper.shell and parent are not updated, and the items
	 * carry no FILE_TYPE_KEY.
	 */
	public static Menu createCaseFolderWidgetPopUpMenus(Composite parent1) {

		Shell shell = parent1.getShell();

		Menu caseFolderMgrPopUp = new Menu(shell, SWT.POP_UP);
		caseFolderMgrPopUp.setData("type", new Integer(3)); //$NON-NLS-1$
		MenuItem fcMenu = new MenuItem(caseFolderMgrPopUp, SWT.NONE);
		fcMenu.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_CASE));
		fcMenu.setData("MENU_TYPE", new Integer(MENU_NEW_CASE)); //$NON-NLS-1$

		fcMenu.addListener(SWT.Selection, getMenuListener());

		MenuItem icMenu = new MenuItem(caseFolderMgrPopUp, SWT.NONE);
		icMenu.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_INCIDENT));
		icMenu.setData("MENU_TYPE", new Integer(MENU_NEW_INCIDENT)); //$NON-NLS-1$
		icMenu.addListener(SWT.Selection, getMenuListener());

		MenuItem ffMenu = new MenuItem(caseFolderMgrPopUp, SWT.NONE);
		ffMenu.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_FOLDER));
		ffMenu.setData("MENU_TYPE", new Integer(MENU_NEW_FOLDER)); //$NON-NLS-1$
		ffMenu.addListener(SWT.Selection, getMenuListener());

		return caseFolderMgrPopUp;
	}

	/**
	 * Builds twelve popup menus for one view and returns them; every item shares the one listener,
	 * and each menu's "type" data equals its slot index, except that slots 0 and 1 hold the same
	 * root menu with type 0. Each call also replaces the static parent and shell, so dialogs use
	 * the shell of the most recent caller. A null composite is rejected with a RuntimeException.
	 */
	public static Menu[] createPopUpMenus(Composite parent, String type) {

		Menu[] menus = null;

		if (parent == null) {
			throw new RuntimeException(Messages.COMPOSITE_IS_NULL);
		}

		menus = new Menu[12];

		MenuHelper.parent = parent;
		Shell shell = parent.getShell();
		MenuHelper.shell = shell;

		/** Tree Root Menu **/
		Menu rootPopUpMenu = new Menu(shell, SWT.POP_UP);
		rootPopUpMenu.setData("type", new Integer(0)); //$NON-NLS-1$
		MenuItem menuItem = new MenuItem(rootPopUpMenu, SWT.NONE);
		menuItem.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_CASE));
		menuItem.setData("MENU_TYPE", new Integer(MENU_NEW_CASE)); //$NON-NLS-1$
		// FILE_TYPE_KEY carries the caller's type string; processMenuItem only logs it, while the
		// menus' content depends on it through FROM_TOPOLOGY_MANAGER below.
		menuItem.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		menuItem.addListener(SWT.Selection, getMenuListener());

		MenuItem importMenuItem = new MenuItem(rootPopUpMenu, SWT.NONE);
		importMenuItem.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_CASE));
		importMenuItem.setData("MENU_TYPE", new Integer(MENU_IMPORT_CASE)); //$NON-NLS-1$
		importMenuItem.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		importMenuItem.addListener(SWT.Selection, getMenuListener());
		
		// Slots 0 and 1 refer to the same Menu object.
		menus[0] = rootPopUpMenu;
		menus[1] = rootPopUpMenu;

		/** Case Root Menu **/
		Menu casePopUp = new Menu(shell, SWT.POP_UP);
		casePopUp.setData("type", new Integer(3)); //$NON-NLS-1$

		MenuItem fc = new MenuItem(casePopUp, SWT.NONE);
		fc.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_CASE));
		fc.setData("MENU_TYPE", new Integer(MENU_NEW_CASE)); //$NON-NLS-1$
		fc.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		fc.addListener(SWT.Selection, getMenuListener());

		MenuItem ic = new MenuItem(casePopUp, SWT.NONE);
		ic.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_CASE));
		ic.setData("MENU_TYPE", new Integer(MENU_IMPORT_CASE)); //$NON-NLS-1$
		ic.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ic.addListener(SWT.Selection, getMenuListener());

		new MenuItem(casePopUp, SWT.SEPARATOR);

		MenuItem cPMenu = new MenuItem(casePopUp, SWT.NONE);
		cPMenu.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_INCIDENT));
		cPMenu.setData("MENU_TYPE", new Integer(MENU_NEW_INCIDENT)); //$NON-NLS-1$
		cPMenu.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cPMenu.addListener(SWT.Selection, getMenuListener());

		MenuItem cPff = new MenuItem(casePopUp, SWT.NONE);
		cPff.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_FOLDER));
		cPff.setData("MENU_TYPE", new Integer(MENU_NEW_FOLDER)); //$NON-NLS-1$
		cPff.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cPff.addListener(SWT.Selection, getMenuListener());

		MenuItem ni = new MenuItem(casePopUp, SWT.NONE);
		ni.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_NOTE));
		ni.setData("MENU_TYPE", new Integer(MENU_NEW_NOTE)); //$NON-NLS-1$
		ni.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ni.addListener(SWT.Selection, getMenuListener());

		MenuItem caseMenuImportArtifact = new MenuItem(casePopUp,
				SWT.NONE);
		caseMenuImportArtifact.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_ARTIFACT));
		caseMenuImportArtifact.setData("MENU_TYPE", new Integer(MENU_IMPORT_ARTIFACT)); //$NON-NLS-1$
		caseMenuImportArtifact.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		caseMenuImportArtifact.addListener(SWT.Selection, getMenuListener());

		MenuItem caseExport = new MenuItem(casePopUp, SWT.NONE);
		caseExport.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_EXPORT_CASE));
		caseExport.setData("MENU_TYPE", new Integer(MENU_EXPORT_CASE)); //$NON-NLS-1$
		caseExport.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		caseExport.addListener(SWT.Selection, getMenuListener());

		new MenuItem(casePopUp, SWT.SEPARATOR);

		MenuItem copy = new MenuItem(casePopUp, SWT.NONE);
		copy.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_COPY));
		copy.setData("MENU_TYPE", new Integer(MENU_COPY)); //$NON-NLS-1$
		copy.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		copy.addListener(SWT.Selection, getMenuListener());

		MenuItem paste = new MenuItem(casePopUp, SWT.NONE);
		paste.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_PASTE));
		paste.setData("MENU_TYPE", new Integer(MENU_PASTE)); //$NON-NLS-1$
		paste.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		paste.addListener(SWT.Selection, getMenuListener());

		MenuItem crename = new MenuItem(casePopUp, SWT.NONE);
		crename.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_RENAME));
		// The case menu's rename sends MENU_RENAME_CASE, which makes processMenuItem ignore the
		// table selection; the folder, container and artifact menus send MENU_RENAME.
		crename.setData("MENU_TYPE", new Integer(MENU_RENAME_CASE)); //$NON-NLS-1$
		crename.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		crename.addListener(SWT.Selection, getMenuListener());

		MenuItem cdelete = new MenuItem(casePopUp, SWT.NONE);
		cdelete.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_DELETE));
		cdelete.setData("MENU_TYPE", new Integer(MENU_DELETE)); //$NON-NLS-1$
		cdelete.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cdelete.addListener(SWT.Selection, getMenuListener());

		menus[3] = casePopUp;

		/** Folder Root Menu **/
		Menu folderPopUp = new Menu(shell, SWT.POP_UP);
		folderPopUp.setData("type", new Integer(4)); //$NON-NLS-1$

		MenuItem cfc = new MenuItem(folderPopUp, SWT.NONE);
		cfc.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_CASE));
		cfc.setData("MENU_TYPE", new Integer(MENU_NEW_CASE)); //$NON-NLS-1$
		cfc.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cfc.addListener(SWT.Selection, getMenuListener());

		MenuItem cic = new MenuItem(folderPopUp, SWT.NONE);
		cic.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_CASE));
		cic.setData("MENU_TYPE", new Integer(MENU_IMPORT_CASE)); //$NON-NLS-1$
		cic.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cic.addListener(SWT.Selection, getMenuListener());

		new MenuItem(folderPopUp, SWT.SEPARATOR);

		MenuItem cfff = new MenuItem(folderPopUp, SWT.NONE);
		cfff.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_FOLDER));
		cfff.setData("MENU_TYPE", new Integer(MENU_NEW_FOLDER)); //$NON-NLS-1$
		cfff.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cfff.addListener(SWT.Selection, getMenuListener());

		MenuItem nnote = new MenuItem(folderPopUp, SWT.NONE);
		nnote.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_NOTE));
		nnote.setData("MENU_TYPE", new Integer(MENU_NEW_NOTE)); //$NON-NLS-1$
		nnote.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		nnote.addListener(SWT.Selection, getMenuListener());

		MenuItem folderMenuImportArtifact = new MenuItem(folderPopUp, SWT.NONE);
		folderMenuImportArtifact.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_ARTIFACT));
		folderMenuImportArtifact.setData("MENU_TYPE", new Integer(MENU_IMPORT_ARTIFACT)); //$NON-NLS-1$
		folderMenuImportArtifact.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		folderMenuImportArtifact.addListener(SWT.Selection, getMenuListener());

		new MenuItem(folderPopUp, SWT.SEPARATOR);

		MenuItem fcopy = new MenuItem(folderPopUp, SWT.NONE);
		fcopy.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_COPY));
		fcopy.setData("MENU_TYPE", new Integer(MENU_COPY)); //$NON-NLS-1$
		fcopy.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		fcopy.addListener(SWT.Selection, getMenuListener());

		MenuItem fpaste = new MenuItem(folderPopUp, SWT.NONE);
		fpaste.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_PASTE));
		fpaste.setData("MENU_TYPE", new Integer(MENU_PASTE)); //$NON-NLS-1$
		fpaste.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		fpaste.addListener(SWT.Selection, getMenuListener());

		MenuItem frename = new MenuItem(folderPopUp, SWT.NONE);
		frename.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_RENAME));
		frename.setData("MENU_TYPE", new Integer(MENU_RENAME)); //$NON-NLS-1$
		frename.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		frename.addListener(SWT.Selection, getMenuListener());

		MenuItem fdelete = new MenuItem(folderPopUp, SWT.NONE);
		fdelete.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_DELETE));
		fdelete.setData("MENU_TYPE", new Integer(MENU_DELETE)); //$NON-NLS-1$
		fdelete.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		fdelete.addListener(SWT.Selection, getMenuListener());

		menus[4] = folderPopUp;

		/** Container Menu **/
		Menu containerPopUp = new Menu(shell, SWT.POP_UP);
		containerPopUp.setData("type", new Integer(5)); //$NON-NLS-1$

		MenuItem ccfc = new MenuItem(containerPopUp, SWT.NONE);
		ccfc.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_CASE));
		ccfc.setData("MENU_TYPE", new Integer(MENU_NEW_CASE)); //$NON-NLS-1$
		ccfc.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ccfc.addListener(SWT.Selection, getMenuListener());

		MenuItem ccic = new MenuItem(containerPopUp, SWT.NONE);
		ccic.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_CASE));
		ccic.setData("MENU_TYPE", new Integer(MENU_IMPORT_CASE)); //$NON-NLS-1$
		ccic.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ccic.addListener(SWT.Selection, getMenuListener());

		new MenuItem(containerPopUp, SWT.SEPARATOR);

		MenuItem ffff = new MenuItem(containerPopUp, SWT.NONE);
		ffff.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_FOLDER));
		ffff.setData("MENU_TYPE", new Integer(MENU_NEW_FOLDER)); //$NON-NLS-1$
		ffff.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ffff.addListener(SWT.Selection, getMenuListener());

		MenuItem nphni = new MenuItem(containerPopUp, SWT.NONE);
		nphni.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_NEW_NOTE));
		nphni.setData("MENU_TYPE", new Integer(MENU_NEW_NOTE)); //$NON-NLS-1$
		nphni.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		nphni.addListener(SWT.Selection, getMenuListener());

		MenuItem containerMenuImportArtifact = new MenuItem(containerPopUp, SWT.NONE);
		containerMenuImportArtifact.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_ARTIFACT));
		containerMenuImportArtifact.setData("MENU_TYPE", new Integer(MENU_IMPORT_ARTIFACT)); //$NON-NLS-1$
		containerMenuImportArtifact.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		containerMenuImportArtifact.addListener(SWT.Selection, getMenuListener());

		new MenuItem(containerPopUp, SWT.SEPARATOR);

		MenuItem ccopy = new MenuItem(containerPopUp, SWT.NONE);
		ccopy.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_COPY));
		ccopy.setData("MENU_TYPE", new Integer(MENU_COPY)); //$NON-NLS-1$
		ccopy.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ccopy.addListener(SWT.Selection, getMenuListener());

		MenuItem cpaste = new MenuItem(containerPopUp, SWT.NONE);
		cpaste.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_PASTE));
		cpaste.setData("MENU_TYPE", new Integer(MENU_PASTE)); //$NON-NLS-1$
		cpaste.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cpaste.addListener(SWT.Selection, getMenuListener());

		MenuItem ccrename = new MenuItem(containerPopUp, SWT.NONE);
		ccrename.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_RENAME));
		ccrename.setData("MENU_TYPE", new Integer(MENU_RENAME)); //$NON-NLS-1$
		ccrename.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ccrename.addListener(SWT.Selection, getMenuListener());

		MenuItem cofc = new MenuItem(containerPopUp, SWT.NONE);
		cofc.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_DELETE));
		cofc.setData("MENU_TYPE", new Integer(MENU_DELETE)); //$NON-NLS-1$
		cofc.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		cofc.addListener(SWT.Selection, getMenuListener());

		menus[5] = containerPopUp;

		/** Artifact Menu **/
		Menu ratPopUp = new Menu(shell, SWT.POP_UP);
		ratPopUp.setData("type", new Integer(6)); //$NON-NLS-1$

		MenuItem fopen = new MenuItem(ratPopUp, SWT.NONE);
		fopen.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_OPEN));
		fopen.setData("MENU_TYPE", new Integer(MENU_OPEN)); //$NON-NLS-1$
		fopen.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		fopen.addListener(SWT.Selection, getMenuListener());

		MenuItem copyFileLoc = new MenuItem(ratPopUp, SWT.NONE);
		// These two items use their UIStrings text directly, without getNLSText.
		copyFileLoc.setText(UIStrings.MENU_COPY_FILELOC_TO_CLIPBOARD); 
		copyFileLoc.setData("MENU_TYPE", new Integer(MENU_COPY_FILELOC_TO_CLIPBOARD)); //$NON-NLS-1$
		copyFileLoc.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		copyFileLoc.addListener(SWT.Selection, getMenuListener());

		MenuItem openInArchiveViewer = new MenuItem(ratPopUp, SWT.NONE);
		openInArchiveViewer.setText(UIStrings.MENU_OPEN_IN_ARCHIVE_VIEWER);
		openInArchiveViewer.setData("MENU_TYPE", new Integer(MENU_OPEN_IN_ARCHIVE_VIEWER)); //$NON-NLS-1$
		openInArchiveViewer.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		openInArchiveViewer.addListener(SWT.Selection, getMenuListener());

		MenuItem ratcopy = new MenuItem(ratPopUp, SWT.NONE);
		ratcopy.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_COPY));
		ratcopy.setData("MENU_TYPE", new Integer(MENU_COPY)); //$NON-NLS-1$
		ratcopy.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ratcopy.addListener(SWT.Selection, getMenuListener());

		MenuItem ratRename = new MenuItem(ratPopUp, SWT.NONE);
		ratRename.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_RENAME));
		ratRename.setData("MENU_TYPE", new Integer(MENU_RENAME)); //$NON-NLS-1$
		ratRename.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ratRename.addListener(SWT.Selection, getMenuListener());

		MenuItem rat = new MenuItem(ratPopUp, SWT.NONE);
		rat.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_DELETE));
		rat.setData("MENU_TYPE", new Integer(MENU_DELETE)); //$NON-NLS-1$
		rat.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		rat.addListener(SWT.Selection, getMenuListener());

		menus[6] = ratPopUp;

		/** Delete Menu **/
		Menu ratDelPopUp = new Menu(shell, SWT.POP_UP);
		ratDelPopUp.setData("type", new Integer(7)); //$NON-NLS-1$

		MenuItem delMenuItem = new MenuItem(ratDelPopUp, SWT.NONE);
		delMenuItem.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_DELETE));
		delMenuItem.setData("MENU_TYPE", new Integer(MENU_DELETE)); //$NON-NLS-1$
		delMenuItem.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		delMenuItem.addListener(SWT.Selection, getMenuListener());

		MenuItem rratRename = new MenuItem(ratDelPopUp, SWT.NONE);
		rratRename.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_RENAME));
		rratRename.setData("MENU_TYPE", new Integer(MENU_RENAME)); //$NON-NLS-1$
		rratRename.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		rratRename.addListener(SWT.Selection, getMenuListener());

		MenuItem rratcopy = new MenuItem(ratDelPopUp, SWT.NONE);
		rratcopy.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_COPY));
		rratcopy.setData("MENU_TYPE", new Integer(MENU_COPY)); //$NON-NLS-1$
		rratcopy.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		rratcopy.addListener(SWT.Selection, getMenuListener());

		menus[7] = ratDelPopUp;

		/** Refresh Menu **/
		Menu ratrPopUp = new Menu(shell, SWT.POP_UP);
		ratrPopUp.setData("type", new Integer(2)); //$NON-NLS-1$

		// In the topology manager this is the root's menu, which adds, imports and exports agents.
		if (FROM_TOPOLOGY_MANAGER.equals(type)) {
			createAgentListItems(ratrPopUp, type);
		}

		MenuItem ratrefresh = new MenuItem(ratrPopUp, SWT.NONE);
		ratrefresh.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_REFRESH));
		ratrefresh.setData("MENU_TYPE", new Integer(MENU_REFRESH)); //$NON-NLS-1$
		ratrefresh.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ratrefresh.addListener(SWT.Selection, getMenuListener());

		menus[2] = ratrPopUp;

		/** Top Level Refresh Menu **/
		Menu ratTLRefreshPopUp = new Menu(shell, SWT.POP_UP);
		ratTLRefreshPopUp.setData("type", new Integer(8)); //$NON-NLS-1$

		// The top-level refresh menu gets the agent-list items regardless of the type string.
		createAgentListItems(ratTLRefreshPopUp, type);

		MenuItem ratTLrefresh = new MenuItem(ratTLRefreshPopUp, SWT.NONE);
		ratTLrefresh.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_REFRESH));
		ratTLrefresh.setData("MENU_TYPE", new Integer(MENU_REFRESH)); //$NON-NLS-1$
		ratTLrefresh.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		ratTLrefresh.addListener(SWT.Selection, getMenuListener());

		menus[8] = ratTLRefreshPopUp;

		/** Software Inventory Menu **/
		Menu tmESAAgentLiveMenu = new Menu(shell,SWT.POP_UP);
		tmESAAgentLiveMenu.setData("type",new Integer(9)); //$NON-NLS-1$

		// Kept in a public static field; each call to createPopUpMenus replaces it with the item
		// of the newest menu.
		atInventory = new MenuItem(tmESAAgentLiveMenu,SWT.NONE);
		atInventory.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_SHOW_SOFTWARE_INVENTORY));
		atInventory.setData("MENU_TYPE", new Integer(MENU_SHOW_INVENTORY)); //$NON-NLS-1$
		atInventory.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		atInventory.addListener(SWT.Selection, getMenuListener());

		MenuItem refreshItem = new MenuItem(tmESAAgentLiveMenu, SWT.NONE);
		refreshItem.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_REFRESH));
		refreshItem.setData("MENU_TYPE", new Integer(MENU_REFRESH)); //$NON-NLS-1$
		refreshItem.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		refreshItem.addListener(SWT.Selection, getMenuListener());

		new MenuItem(tmESAAgentLiveMenu, SWT.SEPARATOR);

		// A check item: its checked state is what processMenuItem passes to
		// administerAgentMenuAction.
		MenuItem atAdminister = new MenuItem(tmESAAgentLiveMenu, SWT.CHECK);
		atAdminister.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_ADMINISTER_AGENT));
		atAdminister.setData("MENU_TYPE", new Integer(MENU_ADMINISTER_AGENT)); //$NON-NLS-1$
		atAdminister.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		atAdminister.addListener(SWT.Selection, getMenuListener());
		// The check mark shows the selected agent's display state each time the menu opens.
		tmESAAgentLiveMenu.addMenuListener(new MenuHelper().new AdministerMenuListener(atAdminister));

		MenuItem atRemove = new MenuItem(tmESAAgentLiveMenu, SWT.NONE);
		atRemove.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_REMOVE_ESA_AGENT));
		atRemove.setData("MENU_TYPE", new Integer(MENU_REMOVE_ESA_AGENT)); //$NON-NLS-1$
		atRemove.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		atRemove.addListener(SWT.Selection, getMenuListener());
		menus[9] = tmESAAgentLiveMenu; 
		
		
		Menu tmESAAgentRefreshMenu = new Menu(shell,SWT.POP_UP);
		tmESAAgentRefreshMenu.setData("type",new Integer(10)); //$NON-NLS-1$

		MenuItem refreshSWInventoryItem = new MenuItem(tmESAAgentRefreshMenu,SWT.NONE);
		refreshSWInventoryItem.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_REFRESH));
		refreshSWInventoryItem.setData("MENU_TYPE", new Integer(MENU_REFRESH)); //$NON-NLS-1$
		refreshSWInventoryItem.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		refreshSWInventoryItem.addListener(SWT.Selection, getMenuListener());

		menus[10] = tmESAAgentRefreshMenu;

		/** Add To Menu **/
		Menu tmRefreshMenu = new Menu(shell, SWT.POP_UP);
		tmRefreshMenu.setData("type", new Integer(11)); //$NON-NLS-1$
		
		// Push item sending MENU_ADD_TO, which copies the selected table rows into a case
		// container the user picks.
		MenuItem tmAddTo = new MenuItem(tmRefreshMenu, SWT.PUSH);
		tmAddTo.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_ADD_TO));
		tmAddTo.setData("MENU_TYPE", new Integer(MENU_ADD_TO)); //$NON-NLS-1$
		tmAddTo.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		tmAddTo.addListener(SWT.Selection, getMenuListener());
		
		menus[11] = tmRefreshMenu;
		
		// The root menu becomes the default menu of both the shell and the composite.
		shell.setMenu(menus[0]);
		parent.setMenu(menus[0]);

		return menus;
	}

	/**
	 * Adds New Agent, Import Agent List and Export Agent List, then a separator, to a topology
	 * menu.
	 */
	private static void createAgentListItems(Menu menu, String type) {
		MenuItem newAgent = new MenuItem(menu, SWT.NONE);
		newAgent.setText(ResourceManagementUIHelper.getNLSText(UIStrings.NEW_ESA_AGENT));
		newAgent.setData("MENU_TYPE", new Integer(MENU_NEW_ESA_AGENT)); //$NON-NLS-1$
		newAgent.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		newAgent.addListener(SWT.Selection, getMenuListener());

		MenuItem importList = new MenuItem(menu, SWT.NONE);
		importList.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_IMPORT_ESA_AGENT_LIST));
		importList.setData("MENU_TYPE", new Integer(MENU_IMPORT_ESA_AGENT_LIST)); //$NON-NLS-1$
		importList.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		importList.addListener(SWT.Selection, getMenuListener());

		MenuItem exportList = new MenuItem(menu, SWT.NONE);
		exportList.setText(ResourceManagementUIHelper.getNLSText(UIStrings.MENU_EXPORT_ESA_AGENT_LIST));
		exportList.setData("MENU_TYPE", new Integer(MENU_EXPORT_ESA_AGENT_LIST)); //$NON-NLS-1$
		exportList.setData("FILE_TYPE_KEY", type); //$NON-NLS-1$
		exportList.addListener(SWT.Selection, getMenuListener());

		// The separator keeps these three items apart from the refresh item the callers add after
		// them.
		new MenuItem(menu, SWT.SEPARATOR);
	}

	/**
	 * Lets the user browse for remote files and copies each chosen IRemoteArtifact into the
	 * selected folder container through a background FileTransferJob. A transfer needs a path, a
	 * container target and an owning case; otherwise the item is skipped. Credentials are
	 * requested only when the artifact's node differs from the local node.
	 */
	public static void importArtifact(Object cmRootObject) {

		final RemoteBrowseDialog remoteBrowseDialog = new RemoteBrowseDialog(shell);
		remoteBrowseDialog.open();
		List selectedConentList = new ArrayList();
		String remotePath = null;
		IFolderContainer container = null;
		Object region = null;
		ICase parentCase = null;

		List remoteArtifactList = remoteBrowseDialog.getRemoteArtifacts();
		if (remoteArtifactList != null) {
			for (Iterator it = remoteArtifactList.iterator(); it.hasNext();) {

				Object object = it.next();
				if (object instanceof IRemoteArtifact) {
					IRemoteArtifact selectedContent = (IRemoteArtifact) object;

					if (selectedContent != null) {
						remotePath = selectedContent.getPath();
					}

					if (cmRootObject instanceof IFolderContainer) {
						container = (IFolderContainer) cmRootObject;
						

					}

					parentCase = getCaseSelection(cmRootObject);

					if ((remotePath != null) && (container != null) && (parentCase != null)) {

						try {

							Credentials credentials = null;

							if (!tms.getLocalNode().equals(selectedContent.getNode())) {

								credentials = AccountsProxy.getCredentials(
										"Operating System", getHost(selectedContent), null, //$NON-NLS-1$
										1);
							}
							// The job is a user job at SHORT priority, given the tree's display;
							// schedule returns at once and the copy runs in the background.
							FileTransferJob job = new FileTransferJob(UIStrings.ResourceManagementUIHelper_TRANSFERRING_ARTIFACTS, credentials);
							job.setUser(true);
							job.setRemoteArtifact(selectedContent);
							job.setContainer(container);
							job.setPriority(Job.SHORT);
							job.setDisplay(treeViewer.getTree().getDisplay());
							job.schedule();

						} catch (CredentialsUnavailableException e) {

							//user canceled, no further processing.
							continue;
						}

						catch (Exception e) {

							String errStatement = MessageFormat.format(Messages.MenuHelper_FAILED_TO_TRANSFER_FILE,
									selectedContent == null ? UIStrings.MenuHelper_28 : selectedContent.getDisplayName());
							errorDialog(errStatement);
							logger.logp(Level.WARNING, className, "importArtifact", errStatement);

						}

						// The case is saved and the views refreshed right after scheduling, and
						// also after a non-credential failure; a cancelled credentials prompt
						// skips this through continue.
						cms.saveCase(parentCase);
						refreshTree();
						refreshTable(container);
					}
				}
			}
		}

		return;

	}

	/**
	 * Opens the case manager dialog and only logs the chosen object at FINEST; nothing is added to
	 * a case here.
	 */
	public static void addTo() {
		
		CaseManagerWidgetDialog cmw = new CaseManagerWidgetDialog(shell);
		cmw.open();
		Object selection = cmw.getSelectedDataObject();
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, className, "addTo", "item selected from the MenuHelper point of view: " + selection); //$NON-NLS-1$ //$NON-NLS-2$
		}
	
	}
	
	/**
	 * Opens a case artifact: first with a viewer contributed through the extension point, else a
	 * ZIP dialog for zip types, where obj must be an IArtifactDirectory, or a text viewer of the
	 * local file. After open returns, the table is rebuilt from obj. Anything that is not an
	 * ICaseArtifact is ignored.
	 */
	public static void openFile(Object obj, Object elementToOpen) {
		
		if (!(elementToOpen instanceof ICaseArtifact)){
			return;
		}

		ICaseArtifact artifact = ((ICaseArtifact) elementToOpen);

		Dialog dialog  = findViewerExtension(obj, artifact);
		if (dialog == null) {
			if (artifact.getType().equals(ICaseArtifact.FILE_TYPE_ZIP)) {
				dialog =
					new ZIPFileDialog(shell, (IArtifactDirectory)obj, artifact.getLocalFile());
			} 
			else {
				dialog = new TextViewDialog(shell, ((ILocalArtifact) elementToOpen).getLocalFile(), artifact.getDisplayName());
			}
		}
		dialog.open();
		updateTableViewer(tableViewer, obj);
	}
	
	/**
	 * Puts the artifact's absolute local path on the system clipboard; a missing file or a blank
	 * path copies nothing. Unlike exportCase, paths with spaces are not quoted.
	 */
	public static void copyFileLocToClipboard(ILocalArtifact artifact) {
		
		File file = artifact.getLocalFile();
		String filespec =  (file == null) ? null : file.getAbsolutePath(); 

		if (filespec == null || filespec.trim().length() == 0) {
			return;
		}
		
		copyToClipboard(filespec);
	}

	/**
	 * Shows the artifact's local file in the data collection viewer, reusing an open view or
	 * showing it first, the same way showInventory finds the inventory view. Nothing happens for a
	 * null artifact or without an active page.
	 */
	public static void openInArchiveViewer(ILocalArtifact artifact) {
		
		final String methodName = "openInArchiveViewer"; //$NON-NLS-1$
		if (artifact == null) {
			logger.logp(Level.FINE, className, methodName, "artifact is null"); //$NON-NLS-1$
			return;
		}
		DataCollectionViewer dcViewer = null;

		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

		if (page == null) {
			return;
		}

		IViewReference ivr = page.findViewReference("com.ibm.esupport.collection.viewer.ui.DataCollectionViewer"); //$NON-NLS-1$
		if (ivr != null) {
			dcViewer = (DataCollectionViewer)ivr.getView(true);
		}

		if (dcViewer == null) {
			try {
				dcViewer = (DataCollectionViewer) page.showView("com.ibm.esupport.collection.viewer.ui.DataCollectionViewer"); //$NON-NLS-1$
				dcViewer.initialize(artifact.getLocalFile());
			}

			catch (PartInitException pie) {
				logger.logp(Level.SEVERE, className, methodName, pie.toString(), pie);
			}
		}

		else if (ivr != null) {
			IWorkbenchPart part = ivr.getPart(true);
			dcViewer.initialize(artifact.getLocalFile());
			if (part != null) {
				page.activate(part);
			}
		}
	}
	
	/**
	 * Copies trimmed text to the system clipboard as plain text; the SWT Clipboard holds native
	 * resources and is disposed right after use.
	 */
	private static void copyToClipboard(String string) {
		Display display = (shell == null) ?
				PlatformUI.getWorkbench().getDisplay() : shell.getDisplay();
		
		Clipboard cb = new Clipboard(display);
		String option = string.trim();
		
		Object[] objs = { option };
		Transfer[] tfs = { TextTransfer.getInstance() };
		
		cb.setContents(objs, tfs);
		cb.dispose();
	}
	
	/**
	 * Finds a contributed viewer for the artifact's type. In each extension, every viewer element
	 * with a class attribute is checked for children whose name equals the type; matches are filed
	 * into low, medium or high lists, and the lists are tried from high to low, returning the
	 * first dialog createViewer produces. Without the extension point, or with no match, the
	 * result is null.
	 */
	private static Dialog findViewerExtension(Object obj, ICaseArtifact artifact) {
		String type = artifact.getType();
		IExtensionPoint point = 
			Platform.getExtensionRegistry().getExtensionPoint(EXT_VIEWER);
		Dialog viewerDialog = null;
		if (point == null) {
			return(null);
		}
		IExtension[] extension = point.getExtensions();


		/* create new priority list(s). */
		@SuppressWarnings("unchecked")
		ArrayList [] priorities = new ArrayList[VIEWER_PRIORITIES.length];
		for (int j = 0; j < VIEWER_PRIORITIES.length; j++) {
			priorities[j] = new ArrayList();
		}
		for (int i = 0; i < extension.length; i++) {
			IConfigurationElement[] viewer =
				extension[i].getConfigurationElements();
			// The priority is kept per extension, across all its viewer elements. Example: viewers
			// A with "low" and B with "high" for the same type in one extension: A is filed under
			// low, then B raises the priority, A is removed from the low list and B filed under
			// high.
			int priority = -1;
			for (int j = 0; j < viewer.length; j++) {
				IConfigurationElement viewer0 = viewer[j];
				if (viewer0.getAttribute(ATT_CLASS) != null) {
					IConfigurationElement[] typeList = viewer0.getChildren();
					for (int k = 0; k < typeList.length; k++) {
						IConfigurationElement typeElement = typeList[k];
						if (type.equals(typeElement.getAttribute(ATT_NAME))) {
							int curPriority =
								viewerPriority(typeElement.getAttribute(ATT_PRIORITY));
							/* only valid viewer priorities are taken into account */
							if (curPriority != -1) {
								/* if this is the first priority, seed the list. */
								if (priority == -1) {
									// The first valid match of an extension is filed under its own
									// priority.
									priorities[curPriority].add(viewer0);
								}
								else if (priority < curPriority) {
									/* The priority has been raised so the old one needs to be
									 * removed and the new one needs to be added
									 */
									priorities[priority].remove(priorities[priority].size() - 1);
									// A raised priority drops the last entry of the old list
									// before the new viewer is filed, so the extension is not
									// listed twice.
									priorities[curPriority].add(viewer0);
								}
								/* Save the current priority */
								priority = curPriority;
							}
						}
					}
				}
			}
		}
		/* Run through the high priority elements first and find a match */
		for (int i = VIEWER_PRIORITIES.length - 1; i > -1; i--) {
			/* run through all the supported viewers */
			ArrayList viewerList = priorities[i];
			int length = viewerList.size();
			// A viewer that fails or returns null is skipped and the next one tried, so one broken
			// contribution does not block lower-ranked ones.
			for (int j = 0; j < length; j++) {
				viewerDialog = createViewer(obj, artifact, (IConfigurationElement)
						viewerList.get(j));
				/* if a viewer was found on this element, return dialog. */
				if (viewerDialog != null) {
					return viewerDialog;
				}
			}
		}
		return(viewerDialog);
	}

	/**
	 * Instantiates the element's class as an IViewer and asks it for a dialog. CoreException and
	 * runtime failures, including a ClassCastException for a class that is not an IViewer, are
	 * logged and give null.
	 */
	private static Dialog createViewer(Object element, ICaseArtifact artifact, IConfigurationElement viewer) {
		try {	
			IViewer viewwer = (IViewer) viewer.createExecutableExtension(ATT_CLASS);
			Dialog viewerDialog = viewwer.getViewer(shell, artifact, element);
			return(viewerDialog);
		}
		catch (CoreException e) {
			logger.logp(Level.SEVERE, className, FVE, Messages.ViewerCoreException, e);
		}
		catch (RuntimeException e) {
			logger.logp(Level.SEVERE, className, FVE, Messages.ViewerRuntimeException, e);
		}
		return(null);
	}
	
	/**
	 * Maps a priority string to its index in VIEWER_PRIORITIES by exact, case-sensitive match:
	 * "low" gives 0 and "high" 2, while "High", null or a missing attribute give -1.
	 */
	private static int viewerPriority(String text) {
		
		int pri = -1;

		/* find priority level. */
		for (pri = 0; pri < VIEWER_PRIORITIES.length && 
		! VIEWER_PRIORITIES[pri].equals(text);
		pri++);
		/* if no match found it is an error */
		if (pri == VIEWER_PRIORITIES.length) {
			pri = -1;
		}

		return(pri);
	}
	
	/**
	 * Copies the selected remote table rows into a container chosen in CaseSelectionDialog, one
	 * background FileTransferJob each; an empty selection is an error and a cancelled dialog does
	 * nothing. Rows that are not IRemoteArtifacts are skipped. The container's case is saved once
	 * after all jobs are scheduled.
	 */
	public static void addToCase(Object[] selectionTable) {		
		if (selectionTable == null || selectionTable.length < 1) {
			errorDialog(UIStrings.NO_FILES_SELECTED);
			return;
		}	
	 	
		IFolderContainer container = null;
		CaseSelectionDialog cs = new CaseSelectionDialog(shell);
		cs.open();
		container = cs.getContainer();
		if (container == null) {
			return;
		}
		if (selectionTable.length > 0) {
			for (int i = 0; i < selectionTable.length; i++) {
				if (selectionTable[i] instanceof IRemoteArtifact) {
					IRemoteArtifact artifact = (IRemoteArtifact)selectionTable[i];

					try {
						
						Credentials credentials = null; 
						
						// Credentials are asked for only for artifacts on another node, with the
						// host from getHost; a cancelled prompt silently skips that row.
						if (!tms.getLocalNode().equals(artifact.getNode())) {
							
							credentials = 
								AccountsProxy.getCredentials(
										"Operating System", //$NON-NLS-1$
										getHost(artifact), null, 1);
						}
						
						FileTransferJob job = new FileTransferJob(UIStrings.ResourceManagementUIHelper_TRANSFERRING_ARTIFACTS, credentials );
						job.setUser(true);
						job.setRemoteArtifact(artifact);
						job.setContainer(container);
						job.setPriority(Job.SHORT);
						job.setDisplay(treeViewer.getTree().getDisplay());

						job.schedule();
					} 

					catch (CredentialsUnavailableException e) {
						// user cancelled, no further processing.
					} catch (Exception e) {

						final String errStatement = Messages.ResourceManagementUIHelper_ERROR_DURING_ARTIFACT_XFER;
								
						logger.logp(Level.WARNING, className, "update", errStatement, e);//$NON-NLS-1$

						errorDialog(errStatement);

					}

				}

			}
			
				
			
		}	
		cms.saveCase(getCaseSelection(container));

		return;
		
	}
	
	/**
	 * Determines <code>ICase</code> instance for the object in the tree
	 * that is currently selected.
	 */
	public static ICase getCaseSelection(Object treeItem) {
				
		// Walks from an object to its case: a case is its own case, incidents, folders and other
		// case items report theirs, and anything else, null included, gives null. Incidents and
		// folders are checked before the general ICaseItem branch.
		if (treeItem instanceof ICase) {
			return((ICase) treeItem);
		}
		else if (treeItem instanceof IIncident) {
			return(((IIncident) treeItem).getCase());
		}
		else if (treeItem instanceof IFolder) {
			return(((IFolder) treeItem).getCase());
		}
		else if (treeItem instanceof ICaseItem) {
			return( ((ICaseItem)(treeItem) ).getCase());
		}
		return null;
	}	
	
	/**
	 * topologyTable and caseTable are only stored and returned by these accessors.
	 */
	public static Table getTopologyTable() {

		return topologyTable;
	}

	
	
	public static void setTopologyTable(Table tableParam) {

		topologyTable = tableParam;
		return;

	}

	/**
	 * @return the caseTable
	 */
	public static Table getCaseTable() {
		return caseTable;
	}

	/**
	 * @param caseTableParam the caseTable to set
	 */
	public static void setCaseTable(Table caseTableParam) {
		caseTable = caseTableParam;
		return;
	}

	
	protected TreeItem[] getFolderContents(Tree tree, int icon, Image[] images) {
		
		return (new TreeItem[0]);
	}
	
	
	/**
	 * An instance method that writes the static field, so calling it on any instance changes the
	 * tree viewer used by every static action.
	 */
	public void setTreeViwer(TreeViewer treeviewer) {
		treeViewer = treeviewer;
		
		return;
	}
	


	
	
	/**
	 * Refreshes the tree from the service's case list element; treeViewer must be set.
	 */
	public static void refreshTree() {

		treeViewer.refresh(cms.listCases());

	}
	/**
	 * Rebuilds the table input from a container's artifacts and, if it also holds notes, its
	 * notes. For null or any non-container the input becomes an empty list, clearing the table;
	 * delete relies on this when it has no container.
	 */
	public static void refreshTable(Object item) {

		List allArtifacts = new ArrayList();
		if (item instanceof IFolderContainer) {

			allArtifacts.addAll(((IFolderContainer) item).getArtifacts());

			if (item instanceof IHasNote) {

				allArtifacts.addAll(((IHasNote) item).getNotes());
			}

		}

		tableViewer.setInput(allArtifacts);

	}
	
	private static class Mutex {
		// lock object
		boolean done = false;
		
	}
	/**
	 * Resets both trees on the UI thread under a busy cursor. Each tree has its expanded top-level
	 * items collapsed and its content reloaded; if something is selected and it is not the first
	 * top-level element, the first one is selected instead. A failed node listing is logged and
	 * leaves the topology tree's input as it was.
	 */
	public static void refreshAll() {
		final String methodName = "refreshAll"; //$NON-NLS-1$
		logger.entering(className, methodName);

		final Display display = 
			(shell == null) ? 
				PlatformUI.getWorkbench().getDisplay() : shell.getDisplay();
		
		Runnable runnable = new Runnable() {

			public void run() {
				/*
				 * Refresh Topology Tree
				 */
				if (tmView != null) {
					Tree tree = (Tree) tmView.getTreeViewer().getControl();
					Object treeSelection = null;

					Object[] expandedItems = tree.getItems();
					for (int i = 0; i < expandedItems.length; i++) {

						TreeItem item = (TreeItem) expandedItems[i];
						if (item.getExpanded())
							tmView.getTreeViewer().setExpandedState(item.getData(), false);
					}

					List tempList = null;
					try {
						tempList = tms.listNodes();
					} catch (ServiceInvocationException e) {
						logger.logp(Level.WARNING, className, methodName, e.getLocalizedMessage(), e);
					}

					// An empty or missing listing leaves the old input and no first node to
					// select.
					if (tempList != null && !tempList.isEmpty()) {
						treeSelection = tempList.get(0);
						// the new listing, with the agents registered since the last one
						tmView.getTreeViewer().setInput(tempList);
					}

					Object selection = ((IStructuredSelection) tmView.getTreeViewer().getSelection()).getFirstElement();
					// Example: with three agents and the second selected, the tree is collapsed
					// and the first agent selected; with nothing selected, the selection stays
					// empty.
					if (treeSelection != null && selection != null && !selection.equals(treeSelection)) {

						Object[] obj = new Object[] { treeSelection };
						tmView.getTreeViewer().expandToLevel(treeSelection, 0);
						tmView.getTreeViewer().collapseAll();
						tmView.getTreeViewer().setSelection(new StructuredSelection(obj));
					}
					tmView.getTreeViewer().refresh(true);
				}

				
				/*
				 * Refresh Case Tree
				 */
				if (cmView != null) {
					Tree tree = (Tree) cmView.getTreeViewer().getControl();
					// The case tree is refreshed from the service before its expanded items are
					// collapsed.
					refreshTree();
				
					Object[] expandedItems = tree.getItems();
					for (int i = 0; i < expandedItems.length; i++) {

						TreeItem item = (TreeItem) expandedItems[i];
						if (item.getExpanded())
							cmView.getTreeViewer().setExpandedState(item.getData(), false);
					}

					Object treeSelection = null;
					// listCases is held as an Object here, so the first case is taken only when it
					// is a non-empty List.
					Object model = cms.listCases();
					if (model instanceof List && !((List) model).isEmpty()) {
						treeSelection = ((List) model).get(0);
					}

					Object selection = ((IStructuredSelection) cmView.getTreeViewer().getSelection()).getFirstElement();
					if (treeSelection != null && selection != null && !selection.equals(treeSelection)) {

						Object[] obj = new Object[] { treeSelection };
						cmView.getTreeViewer().expandToLevel(treeSelection, 0);
						cmView.getTreeViewer().collapseAll();
						cmView.getTreeViewer().setSelection(new StructuredSelection(obj));
					}
					cmView.getTreeViewer().refresh(true);
				}
			}
		};
		
		BusyIndicator.showWhile(display, runnable);
		
		logger.exiting(className, methodName);
	}
	
	/**
	 * Re-reads a remote directory and shows its artifacts in the table, then refreshes that tree
	 * node and the table; for other objects only the two refreshes happen.
	 */
	public static void refreshRemoteFileSystem(Object rootResourceObject, Object[] rremote) {
		
		if (rootResourceObject instanceof IRemoteDirectory) {
			IRemoteDirectory remote = (IRemoteDirectory) rootResourceObject;
				remote.refresh();
				tableViewer.setInput(remote.getArtifacts());
				
		}

			treeViewer.refresh(rootResourceObject);


			tableViewer.refresh();
	}
	
	/**
	 * Keeps the administer check item in step with the selected agent each time its menu opens or
	 * closes. Both handlers find the item by its index in the menu and set its check mark from the
	 * agent's display-state property; failures are logged.
	 */
	class AdministerMenuListener implements MenuListener {
		MenuItem atAdmin = null;

		AdministerMenuListener(MenuItem a) {
			atAdmin = a;
		}

		public void menuHidden(MenuEvent e) {
			boolean enabled = false;
			if (e.getSource() instanceof Menu) {
				Menu m = (Menu) e.getSource();
				int index = m.indexOf(atAdmin);
				Object root = ((IStructuredSelection) treeViewer.getSelection())
						.getFirstElement();
				try {
					
					if ( root instanceof IAgent ) {
						Properties agentProperties = ((IAgent) root).getProperties();
						// Checked only when the property is present and equals AdministerDetails;
						// a missing property or any other value leaves it unchecked.
						enabled = ((agentProperties.getProperty("com.ibm.esupport.managers.ui.displayState") != null) && //$NON-NLS-1$
										agentProperties.getProperty("com.ibm.esupport.managers.ui.displayState").equals("AdministerDetails")) ? true :	false; //$NON-NLS-1$ //$NON-NLS-2$
						m.getItem(index).setSelection(enabled);
					}

				} catch (Throwable t) {
					Object[] obj = new Object[] { new Object[] { m, "AdministerMenuHidden", //$NON-NLS-1$
							new Boolean(enabled) } };
					String errorStatement = MessageFormat.format(UIStrings.MenuHelper_ERROR_ADMINISTER_AGENT, obj); 
					logger.logp(Level.WARNING, className, "menuHidden", errorStatement, t); //$NON-NLS-1$
				}
			}
		}

		public void menuShown(MenuEvent e) {
			boolean enabled = false;
			if (e.getSource() instanceof Menu) {
				Menu m = (Menu) e.getSource();
				int index = m.indexOf(atAdmin);
				Object root = ((IStructuredSelection) treeViewer.getSelection())
						.getFirstElement();
				try {
					// The check mark is left untouched when the first tree element is not an
					// agent.
					if (root instanceof IAgent) {
						Properties agentProperties = ((IAgent) root).getProperties();
						enabled = ((agentProperties.getProperty("com.ibm.esupport.managers.ui.displayState") != null) && //$NON-NLS-1$
										agentProperties.getProperty("com.ibm.esupport.managers.ui.displayState").equals("AdministerDetails")) ? true : false; //$NON-NLS-1$ //$NON-NLS-2$

						m.getItem(index).setSelection(enabled);
					}
				}

				catch (Throwable t) {

					Object[] obj = new Object[] { new Object[] { m, "AdministerMenuShown", //$NON-NLS-1$
							new Boolean(enabled) } };
					String errorStatement = MessageFormat.format(UIStrings.MenuHelper_ERROR_ADMINISTER_AGENT, obj);
					logger.logp(Level.WARNING, className, "menuShown", errorStatement, t); //$NON-NLS-1$
				}
			}
		}
	}
}
