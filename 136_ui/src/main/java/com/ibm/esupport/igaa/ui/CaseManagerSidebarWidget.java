/*
 * Shows the case list as a tree above the selected case's history table, split 70/30 by a vertical
 * sash. On construction it fetches the case manager service, takes the service's current case as
 * the first history input, and registers a case listener with the case manager. Selecting a case
 * in the tree swaps the history table's input. Case update and creation events refresh the tree,
 * and history update events refresh the table, both through the display's async queue.
 */
package com.ibm.esupport.igaa.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.casemgr.CaseActionEvent;
import com.ibm.esupport.managers.casemgr.CaseManager;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseListener;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.ui.CaseFolderContentProvider;
import com.ibm.esupport.managers.ui.CaseFolderLabelProvider;
import com.ibm.esupport.managers.ui.ResourceManagementUIHelper;
import com.ibm.esupport.managers.ui.details.CaseHistoryContentProvider;
import com.ibm.esupport.managers.ui.details.CaseHistoryEventViewerSorter;
import com.ibm.esupport.managers.ui.details.CaseHistoryTableLabelProvider;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;

/**
 * Case & Folder Management Widget for sidebars
 * based on CaseFolderManagerView
 * 
 */
public final class CaseManagerSidebarWidget extends Composite {
	
	private SashForm sashForm;
	
	private Tree tree;
	
	private TreeViewer treeViewer;
	
	private TableViewer historyViewer;
	
	/**
	 * Static, so every instance shares it, and each initialize call reassigns it from the service
	 * lookup.
	 */
	private static ICaseManagerService cms;
		
	/**
	 * Last folder container picked in the tree; only the selection listener sets it.
	 */
	IFolderContainer container;
	
	/**
	 * Built while the fields initialize, before the constructor body runs, so initialize can
	 * register it.
	 */
	final ICaseListener caseListener = createCaseListener();
	
	/**
	 * Case whose history the table shows; it starts as the service's current case and then follows
	 * tree selection.
	 */
	private ICase currCase;

	public CaseManagerSidebarWidget(Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	
	/**
	 * Order matters here. The service and current case must be fetched before createTree and
	 * createHistory use them, and setWeights needs both sash children to exist, because SashForm
	 * requires one weight per child.
	 */
	public void initialize() {

		this.setLayout(new FillLayout(SWT.VERTICAL));
		sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.SASH_WIDTH = 5;

		cms = CaseManagerService.getCaseManagerService();
		currCase = cms.getCurrentCase(); 
						
		ResourceManagementUIHelper.initIcons(getDisplay());
		
		CaseManager.getCaseManager().registerCaseListener(caseListener);
		
		createTree();
		createHistory();
		sashForm.setWeights(new int[] {70, 30});
		
	}
	
	private void createHistory() {
		historyViewer = new TableViewer(sashForm, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
		TableLayout tableLayout = new TableLayout();
		// One column with weight 35, a minimum width of 100 pixels and resizing allowed; as the
		// only column, it takes the whole table width.
		tableLayout.addColumnData(new ColumnWeightData(35, 100, true));
		historyViewer.getTable().setLayout(tableLayout);
		historyViewer.getTable().setLinesVisible(true);
		historyViewer.getTable().setHeaderVisible(true);
		historyViewer.getTable().getHorizontalBar().setVisible(true);
		historyViewer.getTable().getVerticalBar().setVisible(true);
		TableColumn column;		
		column = new TableColumn(historyViewer.getTable(), SWT.LEFT);
		column.setText("Case History Events");
		historyViewer.setContentProvider(new CaseHistoryContentProvider());
		CaseHistoryTableLabelProvider labelProvider = new CaseHistoryTableLabelProvider();
		labelProvider.setColumnShift(1);
		labelProvider.setShowComponentName(false);
		historyViewer.setLabelProvider(labelProvider);
		historyViewer.setSorter(new CaseHistoryEventViewerSorter());
		// The table starts on the current case's history, so this expects the service to have
		// returned a current case.
		historyViewer.setInput(currCase.getCaseHistory());
	}

	private void createTree() {
		// define a Tree control and associated TreeViewer
		tree = new Tree(sashForm, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI
				| SWT.BORDER);

		treeViewer = new TreeViewer(tree);
				
		CaseFolderContentProvider cfcp = new CaseFolderContentProvider();
		cfcp.enableShowFiles();
		cfcp.enableShowNotes();
		treeViewer.setContentProvider(cfcp);
		treeViewer.setLabelProvider(new CaseFolderLabelProvider());
		
		treeViewer
				.addSelectionChangedListener(new TreeViewerSelectionListener());
		
		// The tree's root input is the full case list from the service, and expandAll below opens
		// every level.
		treeViewer.setInput(cms.listCases());
		Menu[] contextMenus = ResourceManagementUIHelper.createPopUpMenus(
				sashForm, "TYPE_CASE_MANAGER");
		// Uses the second of the menus the helper returns for the case manager type.
		treeViewer.getTree().setMenu(contextMenus[1]);
		treeViewer.expandAll();
	}
	
		
	private class TreeViewerSelectionListener implements
			ISelectionChangedListener {

		/**
		 * Only the first selected element counts, so a multi-selection acts like selecting its
		 * first item.
		 */
		public void selectionChanged(SelectionChangedEvent arg0) {
			IStructuredSelection sel = (IStructuredSelection) arg0
					.getSelection();
			Object selection = sel.getFirstElement();
			sel.toArray();
			
			if (selection instanceof ICase) {
				currCase = (ICase) selection;
				// Replacing the input and then queueing a refresh keeps the table on the newly
				// selected case's events.
				historyViewer.setInput(currCase.getCaseHistory());
				refreshHistory();
				LoggerUI.logger.finest(">>> Case Selected: " + currCase.getDisplayName());				
			} else if (selection instanceof IFolderContainer) {
				container = (IFolderContainer) selection;
			} else if (selection instanceof INote) {
			} else if (selection instanceof IArtifact) {
			}
		}
	}
	
	private ICaseListener createCaseListener() {
		
		return new ICaseListener() {
			
			// Events other than the three checked here are ignored. A case update re-reads the
			// whole tree rather than a single node.
			public void fireCaseEvent(final CaseActionEvent event, ICase aCase) {

				if (CaseActionEvent.CASE_UPDATED.equals(event) || CaseActionEvent.NEW_CASE_CREATED.equals(event) ) {
					LoggerUI.logger.finest("Case event: " + event.getEventType());
					
					//go back to the viewer thread to update the views
					try{
												
						treeViewer.getTree().getDisplay().asyncExec(new Runnable() {
							
							public void run() {
								treeViewer.refresh();
							}
						});
					}catch(SWTException swte) {
						// asyncExec throws SWTException when the display is already disposed, and
						// in that case the event is only logged.
						LoggerUI.logger.warning("Error in Case Update: " + swte.getMessage());
					}
				}
				
				if (CaseActionEvent.CASE_HISTORY_UPDATED.equals(event)) {
					refreshHistory();
				}
				
			}
		};
	}

	/**
	 * Queues the refresh on the table's display thread, so it can be called from listener threads.
	 * The refresh runs later, not before this method returns.
	 */
	private void refreshHistory() {
		try {
			
			historyViewer.getTable().getDisplay().asyncExec(new Runnable() {
				
				public void run() {
					historyViewer.refresh();
				}
			});
		} catch(SWTException swte) {
			LoggerUI.logger.warning("Error in History Update: " + swte.getMessage());
		}	
	}

}
