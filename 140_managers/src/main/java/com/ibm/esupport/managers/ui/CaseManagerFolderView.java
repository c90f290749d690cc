/*
 * Builds the case manager's folder pane: a filter text box above a tree of cases, incidents,
 * folders and artifacts. The first constructor lays out the filter row, and createView then puts a
 * JFace TreeViewer over the service's case list, adds the filter, and routes viewer selection
 * through the "CM" wrapped selection provider to the pop-up menu, menu bar and details listeners.
 * Case-created and case-deleted events from the case manager queue a viewer refresh on the display
 * thread. createWidgetView is a plain SWT route that fills the tree through CaseManagerUIHelper
 * and records the selected item itself. setCaseManagerView must be called before createView,
 * because createView builds the details listener from cmViewer and the filter key listener reads
 * cmViewer's files view.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.CaseActionEvent;
import com.ibm.esupport.managers.casemgr.CaseManager;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseListener;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Class for Providing Case Manager Folder Views
 */
public class CaseManagerFolderView extends FolderView {
	/**
	 * Pop-up menus made by createPopUpMenus in createView; index 1 becomes the tree's context
	 * menu, and the whole array goes to updateMenu on each selection change.
	 */
	private Menu menus[] = null;
	/**
	 * First selected item, recorded only by the listener from getWidgetSelectionListner; null
	 * until that listener fires.
	 */
	private TreeItem selectedTreeItem = null;
	/**
	 * Owning view: the details listener is built from it, and the filter box refreshes its files
	 * table.
	 */
	private CaseManagerView cmViewer = null;
	/**
	 * Null until createView runs; the key listener checks it, so typing before then only stores
	 * the filter string.
	 */
	TreeViewer viewer;
	/**
	 * Set only by the single-argument constructor; with the Shell constructor it stays null and
	 * createView adds no filter.
	 */
	ContainsTextFilter filter;

	/**
	 * Builds its own child composite only while the inherited parent field is still null. It uses
	 * a GridLayout with 4 pixel spacing and a starting size of 650 by 500, then adds the filter
	 * row.
	 */
	public CaseManagerFolderView(Composite parent) {

		if (this.parent == null) {
			this.parent = new Composite(parent, SWT.NONE);
			this.parent.setLayoutData(new GridData(GridData.FILL_BOTH));
			this.shell = parent.getShell();
			GridLayout parent_layout = new GridLayout();
			parent_layout.horizontalSpacing = 4;
			parent_layout.verticalSpacing = 4;
			this.parent.setLayout(parent_layout);
			this.parent.setSize(650, 500);

			// The filter row uses a FormLayout: the label is pinned to the left edge, and the text
			// box runs from the label's right edge to 100% of the row width.
			Composite filterComp = new Composite(this.parent, SWT.NONE);
			filterComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
			filterComp.setLayout(new FormLayout());

			filter = ContainsTextFilter.getFilter();

			filterLabel = new Text(filterComp, SWT.NONE);
			filterLabel.setText(UIStrings.FILTER);
			filterLabel.setEditable(false);
			// A read-only Text serves as the label; copying the container's background makes it
			// look like plain text.
			filterLabel.setBackground(filterLabel.getParent().getBackground());
			FormData fd1 = new FormData();
			fd1.left = new FormAttachment(0);
			filterLabel.setLayoutData(fd1);

			filterTextBox = new Text(filterComp, (SWT.LEFT | SWT.BORDER));
			filterTextBox.setEditable(true);

			FormData fd2 = new FormData();
			fd2.left = new FormAttachment(filterLabel);
			fd2.right = new FormAttachment(100);
			fd2.top = new FormAttachment(0);
			filterTextBox.setLayoutData(fd2);
			filterTextBox.addKeyListener(new KeyListener() {

				//This listener will listen to key events and any string entered will be used to filter resources
				public void keyPressed(KeyEvent e) {
					// do nothing
				}

				// Runs on release rather than press so the box already holds the typed character.
				// The text is trimmed, so "  abc " filters as "abc". When createView built the tree,
				// the tree and the files table are refreshed so each reapplies the new filter string.
				public void keyReleased(KeyEvent e) {
					filter.setFilterString(((Text) e.getSource()).getText().trim());
					if (viewer != null) {
						viewer.refresh(false);
						cmViewer.cmFilesView.tableViewer.refresh(false);
					}
				}

			});

		}

	}

	/**
	 * Wraps an existing composite without adding a filter row or filter; a null parent is rejected
	 * with a RuntimeException.
	 */
	public CaseManagerFolderView(Shell shell, Composite parent) {
		if (parent == null) {
			throw new RuntimeException(Messages.COMPOSITE_NOT_SET);
		} else {
			this.parent = parent;
			this.shell = shell;
		}
	}

	public void setCaseManagerView(CaseManagerView cmViewer) {
		this.cmViewer = cmViewer;
	}

	/**
	 * Builds a single-selection SWT tree without a viewer, so no filter or selection provider
	 * applies. Icons are loaded before getFolderContents, which needs them for each item.
	 */
	public void createWidgetView() {

		Composite parentFolder = new Composite(parent, SWT.NONE);

		icons = ResourceManagementUIHelper.getIcons();

		tree = new Tree(parentFolder, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout treeLayout = new GridLayout();
		treeLayout.numColumns = 1;
		parentFolder.setLayout(treeLayout);

		GridData gdata1 = new GridData(GridData.FILL_BOTH);
		gdata1.horizontalSpan = 1;
		parentFolder.setLayoutData(gdata1);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// add a listener to the tree
		TreeListener folderTreeListener1 = ResourceManagementUIHelper.createFolderTreeActionListener();
		tree.addTreeListener(folderTreeListener1);

		TreeListener caseTreeListener1 = ResourceManagementUIHelper.createCaseTreeActionListener();
		tree.addTreeListener(caseTreeListener1);

		SelectionListener selection_listener_widget = getWidgetSelectionListner(tree);
		tree.addSelectionListener(selection_listener_widget);

		// The helper fetches the case manager service and adds one root item per case, each with a
		// subtree of its folder containers.
		CaseManagerUIHelper stats = new CaseManagerUIHelper();
		stats.getFolderContents(tree, SWT.NONE, icons);

	}

	/**
	 * Requires a parent composite; builds a multi-selection tree with a TreeViewer and wires
	 * selection, focus, mouse, double-click and case-event listeners.
	 */
	public void createView(IWorkbenchPartSite site) {

		if (parent == null) {
			throw new RuntimeException(Messages.COMPOSITE_NOT_SET);
		}
		Composite parentFolder = new Composite(parent, SWT.NONE);

		// Icons loaded earlier by createWidgetView are reused.
		if (icons == null) {
			icons = ResourceManagementUIHelper.getIcons();
		}

		tree = new Tree(parentFolder, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		menus = ResourceManagementUIHelper.createPopUpMenus(parentFolder, "TYPE_CASE_MANAGER");

		GridLayout treeLayout = new GridLayout();
		treeLayout.numColumns = 1;
		parentFolder.setLayout(treeLayout);

		GridData gdata1 = new GridData(GridData.FILL_BOTH);
		gdata1.horizontalSpan = 1;
		parentFolder.setLayoutData(gdata1);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));

		// generate tree items in the tree with viewers
		ICaseManagerService tsf = CaseManagerService.getCaseManagerService();
		// The returned case list becomes the viewer's root input, and CaseFolderContentProvider
		// derives the children from it.
		List<ICase> cases = tsf.listCases();

		viewer = new TreeViewer(tree);

		viewer.setLabelProvider(new CaseFolderLabelProvider());
		viewer.setContentProvider(new CaseFolderContentProvider());
		//the list of cases is the root input of the viewer
		viewer.setInput(cases);

		//select and reveal the default case
		ICase defaultCase = tsf.getDefaultCase();
		// The true flag scrolls the default case into view. This selection is set before the
		// wrapped provider is added as a viewer listener, so the provider's listeners don't see it
		// until a later selection, focus or mouse event.
		viewer.setSelection(new StructuredSelection(defaultCase), true);

		viewer.addTreeListener(new TreeViewListener());

		// Listeners added to this provider only hear about viewer selections once the provider
		// itself is added as a viewer listener below.
		WrappedSelectionProvider SelectionProvider = WrappedSelectionProvider.getInstance("CM"); //$NON-NLS-1$
		
		//add listener to update the pop-up menu for the selected element
		SelectionProvider.addSelectionChangedListener(new TreeViewerSelectionListener());
		
		//add a selection listener to handle menu bar selection
		SelectionProvider.addSelectionChangedListener(new SelectionListenerHandler());
		
		//add a selection changed listener to update the details view
		SelectionProvider.addSelectionChangedListener(new DetailsViewListener(this.cmViewer));
		
		//forward selection changes of the viewer to the wrapped provider
		viewer.addSelectionChangedListener(SelectionProvider);
		
		viewer.addDoubleClickListener(new TreeDoubleClickListener());

		// Setting the current selection again makes the viewer notify the "CM" provider, so the
		// menus and details catch up with this tree when it regains focus.
		tree.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				//invoke a selection change event explicitly 
				viewer.setSelection(viewer.getSelection());
			}
		});
		
		if (filter != null)
			viewer.addFilter(filter);

		// Display.getCurrent returns null off the UI thread, so the site's shell display is used
		// instead; the result is captured as final for the listener.
		Display d = Display.getCurrent();
		if (d == null) {
			d = site.getShell().getDisplay();
		}
		final Display fd = d;
		CaseManager.getCaseManager().registerCaseListener(new ICaseListener() {

			public void fireCaseEvent(CaseActionEvent event, ICase modifiedCase) {
				// Only case creation and the end of a case deletion cause a refresh; other events
				// are ignored. asyncExec queues the refresh on the display's UI thread, whichever
				// thread sent the event.
				if (event.equals(CaseActionEvent.NEW_CASE_CREATED) || event.equals(CaseActionEvent.CASE_OBJECT_DELETE_ENDED)) {
					Display f = fd;
					if (f == null)
						f = Display.getDefault();
					if (f != null) {
						f.asyncExec(new Runnable() {
							public void run() {
								CaseManagerFolderView.this.viewer.refresh();

							}
						});
					}
				}

			}

		});

		// Points the helper's static viewer field at this viewer, which the selection listener
		// sets again on each change.
		ResourceManagementUIHelper.treeViewer = viewer;

		this.tree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				//invoke a selection change event explicitly 
				viewer.setSelection(viewer.getSelection());
			}
		});
		
		//finally register the selection with provider
		site.setSelectionProvider(SelectionProvider);
		// Requires createPopUpMenus to return at least two menus.
		viewer.getTree().setMenu(menus[1]);
	}

	/**
	 * widgetSelected records the first selected item. widgetDefaultSelected toggles that item's
	 * expansion and swaps its icon between open and closed when its "ICON_TYPE" data is "CASE" or
	 * "FOLDER"; other types keep their icon. Each item must carry String "ICON_TYPE" data.
	 */
	public SelectionListener getWidgetSelectionListner(final Tree tree)
	{
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] _items = tree.getSelection();

				if (_items == null || _items.length == 0)
					return;
				// The tree from createWidgetView is SWT.SINGLE, so the first item is the only one.
				TreeItem item = _items[0];  

				setSelectedTreeItem(item);
				return;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				TreeItem[] _items = tree.getSelection();

				if (_items == null || _items.length == 0)
					return;

				TreeItem item = _items[0];

				// For example, an expanded item whose type is "CASE" collapses and gets the
				// closed-case icon; a collapsed "FOLDER" item expands and gets the open-folder
				// icon.
				if (item.getExpanded()) {
					item.setExpanded(false);
					String fileType = (String) item.getData("ICON_TYPE");
					if (fileType.equals("CASE")) {
						item.setImage(icons[ResourceManagementConstants.ICON_CASE_CLOSED_INT]);
					} else if (fileType.equals("FOLDER")) {
						item.setImage(icons[ResourceManagementConstants.ICON_FOLDER_CLOSED_INT]);
					}

				} else {
					item.setExpanded(true);
					String fileType = (String) item.getData("ICON_TYPE");
					if (fileType.equals("CASE")) {
						item.setImage(icons[ResourceManagementConstants.ICON_CASE_OPENED_INT]);
					} else if (fileType.equals("FOLDER")) {
						item.setImage(icons[ResourceManagementConstants.ICON_FOLDER_OPENED_INT]);
					}

					return;
				}
			}
		};
	}

	private void setSelectedTreeItem(TreeItem item) {
		this.selectedTreeItem = item;
	}

	public TreeItem getSelectedTreeItem() {
		return this.selectedTreeItem;
	}

	/**
	 * Acts like getWidgetSelectionListner, but instead of recording the item it rebuilds the
	 * pop-up menus from the item's "type" data; a default selection toggles the item first and
	 * then updates the menus.
	 */
	public SelectionListener getSelectionListner(final Tree tree) {
		SelectionListener selection_listener = null;

		return new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				TreeItem[] _items = tree.getSelection();

				if (_items == null || _items.length == 0)
					return;

				TreeItem item = _items[0];

				setNewMenu(item);
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				TreeItem[] _items = tree.getSelection();

				if (_items == null || _items.length == 0)
					return;

				TreeItem item = _items[0];

				if (item.getExpanded()) {
					item.setExpanded(false);
					String fileType = (String) item.getData("ICON_TYPE");
					if (fileType.equals("CASE")) {
						item.setImage(icons[ResourceManagementConstants.ICON_CASE_CLOSED_INT]);
					} else if (fileType.equals("FOLDER")) {
						item.setImage(icons[ResourceManagementConstants.ICON_FOLDER_CLOSED_INT]);
					}

				} else {
					item.setExpanded(true);
					String fileType = (String) item.getData("ICON_TYPE");
					if (fileType.equals("CASE")) {
						item.setImage(icons[ResourceManagementConstants.ICON_CASE_OPENED_INT]);
					} else if (fileType.equals("FOLDER")) {
						item.setImage(icons[ResourceManagementConstants.ICON_FOLDER_OPENED_INT]);
					}

				}

				setNewMenu(item);
			}

			private void setNewMenu(TreeItem item) {
				// "type" must be an Integer, as CaseManagerUIHelper stores it on each item (for
				// example TYPE_CASE).
				int type = ((Integer)item.getData("type")).intValue();
				ResourceManagementUIHelper.updateMenu(menus, type, shell, viewer.getTree(), parent);
			}

		};
	}

	public void setFilesView(FilesView view) {
		this.filesView = view;
	}

	class TreeViewListener implements ITreeViewerListener {

		public void treeCollapsed(TreeExpansionEvent event) {
		}

		public void treeExpanded(TreeExpansionEvent event) {
		}
	}

	class TreeViewerSelectionListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			// map the selected element to its menu type
			int menuType = 1;
			// The first element decides the type, and the checks run in order, so an object that
			// is both an IFolder and an ILocalArtifact gets 5. An empty selection has a null first
			// element and keeps 1.
			IStructuredSelection sel1 = ((IStructuredSelection) event.getSelection());
			if (sel1.getFirstElement() instanceof ICase) {
				menuType = 3;
			} else if (sel1.getFirstElement() instanceof IIncident) {
				menuType = 4;
			} else if (sel1.getFirstElement() instanceof IFolder) {
				menuType = 5;
			} else if (sel1.getFirstElement() instanceof ILocalArtifact) {
				menuType = 6;
			}
			ResourceManagementUIHelper.updateMenu(menus, menuType, shell, viewer.getTree(), parent);
			// Set again on every selection so the helper's static reference holds the viewer whose
			// selection changed last.
			ResourceManagementUIHelper.treeViewer = viewer;
		}

	}

}
