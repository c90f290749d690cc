/*
 * Builds a wizard page where the user checks agents, their feature brands and their features in a
 * filterable tree, and records the choice as IISAFeatures in each agent's selected feature set.
 * Typing in the filter box updates a shared TreeFilter and refreshes the tree. Every check change
 * goes to one listener, whether it comes from a click or is fired by the context menu actions.
 * That listener collects the features under the checked element and adds them to, or removes them
 * from, the owning agent's set. After each change the wizard buttons are refreshed, and
 * canFlipToNextPage allows Next once any agent has a selected feature.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallLabelProviderImpl;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallTreeContentProvider;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallViewSorter;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class CASAgentAndFeatureInstallSelectionPage extends CASInstallBannerImage {

	private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.CASAgentAndFeatureInstallSelectionPage"; //$NON-NLS-1$
	private static final Logger xlogger = Logger.getLogger(className);
	
	/**
	 * Holds the current filter text; the modify listener of the filter box updates it and the
	 * viewer applies it on every refresh.
	 */
	private final TreeFilter filter;
	/**
	 * Created in createTreeViewer, which createContents calls, so the filter and menu handlers
	 * need createContents to have run first.
	 */
	RIContainerCheckedTreeViewer treeViewer;
	/**
	 * Kept in a field so find and the check-all items can call it directly, because JFace
	 * setChecked and setAllChecked change only the check marks and fire no check events.
	 */
	private ICheckStateListener checkStateListener;
	private ScrolledFormText descLabel;
	private final CASInstallFeaturesWizard casInstallWizard;
	/**
	 * Tree input and the set handed to each node install Work; the agents in it carry the selected
	 * feature sets that the check listener edits.
	 */
	private final TreeSet<CASAgent> agentList;
	
	public CASAgentAndFeatureInstallSelectionPage(String pageName, CASInstallFeaturesWizard casInstallWizard) {
		// The banner image name depends on the wizard's update flag.
		super(pageName,"XXX", casInstallWizard.update?"update_wiz.gif":"install_wiz.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		this.casInstallWizard = casInstallWizard;
		this.agentList = this.casInstallWizard.getNewInstallFeatureSet();
		setBannerVisible(true);
		setTitle(Messages.getString("CASInstallAgentSelection.title")); //$NON-NLS-1$
		setDescription(Messages.getString("CASInstallAgentSelection.description")); //$NON-NLS-1$
		filter = new TreeFilter();
	}

	@Override
	protected Control createContents(Composite parent) {
		xlogger.entering(className, "createContents", parent);

		// Two-column grid: the filter box spans both columns and the sash holding the tree and the
		// description pane sits below it.
		final Composite container = new Composite(parent, SWT.NONE);
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 2;
		containerLayout.marginWidth = 0;
		containerLayout.marginHeight = 0;
		container.setLayout(containerLayout);
		
		
		final Text text = new Text(container, SWT.BORDER);
		final String filterDefaultMessage = Messages.getString("Wizard.default.filterText"); //$NON-NLS-1$
		text.setText(filterDefaultMessage);
		text.setToolTipText(Messages.getString("Wizard.filterText.tooltip")); //$NON-NLS-1$
		// Selecting the prompt text means the first keystroke replaces it instead of appending to
		// it.
		text.selectAll();
		GridData textLayoutData = new GridData();
		textLayoutData.horizontalSpan = 2;
		text.setLayoutData(textLayoutData);
		text.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				String filterText = text.getText();
				filter.setFilterText(filterText);
				treeViewer.refresh();
			}
		});
		text.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Blank or whitespace-only text counts as empty and is replaced by the prompt
				// again.
				boolean filterTextNull = text.getText().trim().equals(""); //$NON-NLS-1$
				if (filterTextNull) {
					text.setText(filterDefaultMessage);
					text.selectAll();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Only the prompt is auto-selected on focus, so real filter text the user typed is
				// left as is.
				if (text.getText().equals(filterDefaultMessage)) {
					text.selectAll();
				}
			}
		});
		
		createTreeViewer(container);
		
		setControl(container);
		Dialog.applyDialogFont(parent);
		xlogger.exiting(className, "createContents", container);
		return container;
	}

	/**
	 * Must run after the tree viewer is added to the sash, because SashForm.setWeights needs
	 * exactly one weight per child; weights 10 and 2 give the tree 10/12 of the height and the
	 * description 2/12.
	 */
	private void createDescriptionViewer(final Composite parent, SashForm sashForm) {
		// add the description field
		descLabel = new ScrolledFormText(sashForm, true);
		descLabel.setText(""); //$NON-NLS-1$
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings hyperlinkSettings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(hyperlinkSettings);
		GridData descriptionGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		descriptionGridData.horizontalSpan = 1;
		descLabel.setLayoutData(descriptionGridData);
		sashForm.setWeights(new int[] {10, 2});
	}
	
	/**
	 * Depth-first search by item label that descends only into expanded items, which is why the
	 * menu handlers call expandAll first. On a match it checks the item and its direct children,
	 * then fires the check listener with the matched element so the agent's selected set is
	 * updated as for a click, and returns true to stop searching under this root. Example: brand
	 * label X found under an agent checks that brand and its features and adds all of the brand's
	 * features to the agent.
	 */
	public boolean find(TreeItem root, String name, boolean checkState) {
		if (root.getText().equals(name)) {
			// apply the check state to the item and its direct children
			treeViewer.setChecked(root.getData(), checkState);
			TreeItem children[] = root.getItems();
			for (int j = root.getItemCount(); --j >= 0; )
				treeViewer.setChecked(children[j].getData(), checkState);			
			checkStateListener.checkStateChanged(new CheckStateChangedEvent(treeViewer, root.getData(), checkState));
			return true;
		}
		if (!root.getExpanded())
			return false;
		for (int i = 0, len = root.getItemCount(); i < len; i++)
			if (find(root.getItem(i), name, checkState))
				return true;
		return false;
	}
	
	/**
	 * Builds the checked tree over agentList with filter, sorter and check listener, then the
	 * description pane and the context menu in the same sash.
	 */
	private void createTreeViewer(Composite parent) {
		final SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		GridData sashGridData = new GridData(GridData.FILL_BOTH);
		sashGridData.widthHint = 250;
		sashGridData.heightHint = 100;
		sashForm.setLayoutData(sashGridData);
		treeViewer = new RIContainerCheckedTreeViewer(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		final Tree tree = treeViewer.getTree();
		GridData gd = new GridData(GridData.FILL_BOTH);
		tree.setLayoutData(gd);
		treeViewer.setContentProvider(new CASInstallTreeContentProvider());
		treeViewer.setLabelProvider(new CASInstallLabelProviderImpl());
		treeViewer.setInput(agentList);
		treeViewer.addFilter(filter);
		treeViewer.setSorter(new CASInstallViewSorter());
		treeViewer.addCheckStateListener(checkStateListener = new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object checkedObject = event.getElement();
				// Features are collected in a set ordered by IISAFeatureComparator, so features
				// that comparator treats as equal are kept once.
				TreeSet<IISAFeature> featureIISASet = new TreeSet<IISAFeature>(new IISAFeatureComparator());
				CASAgent agent = null;
				// The element type is found by trying casts in turn: agent, then brand, then
				// feature; an element of any other type leaves agent null and is only logged.
				try {
					CASAgent checkedAgent = (CASAgent) checkedObject;
					Iterator iterator = checkedAgent.getBrandsList().iterator();
					while (iterator.hasNext()) {
						CASFeatureBrand featureBrand = (CASFeatureBrand) iterator.next();
						for (CASFeature feature : featureBrand.getFeatureSet()) {
							IISAFeature iisaFeature = feature.getFeature();
							featureIISASet.add(iisaFeature);
							String description = iisaFeature.getDescription();
							String text = (description != null) ? description : ""; //$NON-NLS-1$
							// Overwritten for each feature, so the pane ends up showing the
							// description of the last feature visited.
							descLabel.setText(text);
						}
					}
					agent = checkedAgent;
				}
				catch (ClassCastException e) {
					try {
						CASFeatureBrand brand = (CASFeatureBrand)checkedObject;
						for (CASFeature feature : brand.getFeatureSet()) {
							IISAFeature iisaFeature = feature.getFeature();
							featureIISASet.add(iisaFeature);
							String description = iisaFeature.getDescription();
							String text = (description != null) ? description : ""; //$NON-NLS-1$
							descLabel.setText(text);
						}
						// A brand's parent is the agent whose selected set must change.
						agent = brand.getParent();
					} catch (ClassCastException e1) {
						try {
							CASFeature feature = (CASFeature)checkedObject;
							IISAFeature iisaFeature = feature.getFeature();
							featureIISASet.add(iisaFeature);
							String description = iisaFeature.getDescription();
							String text = (description != null) ? description : ""; //$NON-NLS-1$
							descLabel.setText(text);
							// A feature's parent is its brand, whose parent is the agent.
							agent = feature.getParent().getParent();
						} catch (ClassCastException e2) {
						}
					}
				}
				if (agent != null) {
					// Unchecking removes exactly the collected features, so unchecking an agent
					// clears every feature of all its brands from its selected set.
					if (event.getChecked()) {
						agent.getSelectedFeatureSet().addAll(featureIISASet);
					} else {
						agent.getSelectedFeatureSet().removeAll(featureIISASet);
					}
				} else {
					if (xlogger.isLoggable(Level.SEVERE)) {
						xlogger.log(Level.SEVERE, "CAS Agent was null"); //$NON-NLS-1$
					}
				}
				// Makes the wizard container ask canFlipToNextPage again, so Next follows the new
				// selection.
				getWizard().getContainer().updateButtons();
			}
		});
		createDescriptionViewer(parent, sashForm);
		Menu popUpMenu = createPopUpMenu(parent);
		tree.setMenu(popUpMenu);

	}
	
	/**
	 * Items are added in a fixed order that the show listener relies on by index: 0 and 1 feature
	 * select and deselect, 2 separator, 3 and 4 brand select and deselect, 5 separator, 6 node
	 * install or update, 7 separator, 8 and 9 check all and uncheck all.
	 */
	private Menu createPopUpMenu(final Composite parent) {
		Menu contextMenu = new Menu(parent.getShell(), SWT.POP_UP);
		contextMenu.addListener(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				MenuItem[] items = contextMenu.getItems();
				Tree tree = treeViewer.getTree();
				TreeItem[] selections = tree.getSelection();
				// With 10 items the loop disables indices 0 through 6 on every show; the separator
				// at 7 and the check-all items at 8 and 9 stay enabled, and an empty selection
				// leaves 0 through 6 disabled.
				for (int i = 0; i < items.length - 3; i++)
					items[i].setEnabled(false);
				// Each selected item enables the entries for its type, so a mixed selection
				// enables the union, and the brand labels follow the last brand or non-brand item
				// in the loop.
				for (int i = 0, len = selections.length; i < len; i++) {
					TreeItem item = selections[i];
					if (item.getData() instanceof CASFeature) {
						items[0].setEnabled(true);
						items[1].setEnabled(true);
						// A feature or agent selection resets the brand labels to the "-"
						// placeholder text.
						items[3].setText(menu_item_brand_select);
						items[4].setText(menu_item_brand_deselect);
					} else if (item.getData() instanceof CASFeatureBrand) {
						items[3].setEnabled(true);
						CASFeatureBrand data = (CASFeatureBrand) item.getData();
						items[3].setText(Messages.getString("Remoteinstall.menu.brand.select", new Object[] {data.getBrandName()})); //$NON-NLS-1$
						items[4].setEnabled(true);
						items[4].setText(Messages.getString("Remoteinstall.menu.brand.deselect", new Object[] {data.getBrandName()})); //$NON-NLS-1$
					} else if (item.getData() instanceof CASAgent) {
						items[6].setEnabled(true);
						items[3].setText(menu_item_brand_select);
						items[4].setText(menu_item_brand_deselect);
					}
				}
			}
		});

		MenuItem selectItem = new MenuItem(contextMenu, SWT.PUSH);
		selectItem.setText(Messages.getString("Remoteinstall.menu")); //$NON-NLS-1$
		menuItems[0] = selectItem;
		selectItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// If the first selected element is not a CASFeature the cast throws and only the
				// finally block runs. Otherwise the expanded paths are saved, the whole tree is
				// expanded so find can reach every item, each root is searched by feature name,
				// and the saved expansion is restored. Since find stops at its first match, at
				// most one item per root is changed.
				TreeSelection selection = (TreeSelection) treeViewer.getSelection();
				TreePath[] expanded = treeViewer.getExpandedTreePaths();
				try {
					
					CASFeature data = (CASFeature) selection.getFirstElement();
					treeViewer.expandAll();
					Tree tree = treeViewer.getTree();
					int m = tree.getItemCount();
					for (int i = 0; i < m; i++) {
						int j = i;
						try {
							TreeItem root = tree.getItem(j);
							find(root, data.getFeature().getName(), true);
						} catch (ClassCastException e1) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", e1); //$NON-NLS-1$
							}
						}
					}
				} catch (ClassCastException e2) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", e2); //$NON-NLS-1$
					}
				} finally {
					treeViewer.setExpandedTreePaths(expanded);
				}
			}
		});

		MenuItem deselectItem = new MenuItem(contextMenu, SWT.PUSH);
		deselectItem.setText(Messages.getString("Remoteinstall.menu.disable")); //$NON-NLS-1$
		menuItems[1] = deselectItem;
		deselectItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same steps as the select entry, but unchecks and removes the matching feature.
				TreeSelection selection = (TreeSelection) treeViewer.getSelection();
				TreePath[] expanded = treeViewer.getExpandedTreePaths();
				try {
					CASFeature data = (CASFeature) selection.getFirstElement();
					treeViewer.expandAll();
					Tree tree = treeViewer.getTree();
					int m = tree.getItemCount();
					for (int i = 0; i < m; i++) {
						int j = i;
						try {
							TreeItem root = tree.getItem(j);
							find(root, data.getFeature().getName() , false);
						} catch (ClassCastException e1) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", e1); //$NON-NLS-1$
							}
						}
					}
				} catch (ClassCastException e2) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", e2); //$NON-NLS-1$
					}
				} finally {
					treeViewer.setExpandedTreePaths(expanded);
				}
			}
		});

		menuItems[2] = new MenuItem(contextMenu, SWT.SEPARATOR);

		MenuItem brandSelectItem = new MenuItem(contextMenu, SWT.PUSH);
		brandSelectItem.setText(menu_item_brand_select);
		menuItems[3] = brandSelectItem;
		brandSelectItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same steps as the feature entries, matching items by brand name, so the brand
				// and its features are checked and added to the agent.
				TreeSelection selection = (TreeSelection) treeViewer.getSelection();
				TreePath[] expanded = treeViewer.getExpandedTreePaths();
				try {
					CASFeatureBrand data = (CASFeatureBrand) selection.getFirstElement();
					treeViewer.expandAll();
					Tree tree = treeViewer.getTree();
					int m = tree.getItemCount();
					for (int i = 0; i < m; i++) {
						int j = i;
						try {
							TreeItem root = tree.getItem(j);
							find(root, data.getBrandName(), true);
						} catch (ClassCastException e1) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", e1); //$NON-NLS-1$
							}
						}
					}
				} catch (ClassCastException e2) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", e2); //$NON-NLS-1$
					}
				} finally {
					treeViewer.setExpandedTreePaths(expanded);
				}
			}
		});

		MenuItem brandDeselectItem = new MenuItem(contextMenu, SWT.PUSH);
		brandDeselectItem.setText(menu_item_brand_deselect);
		menuItems[4] = brandDeselectItem;
		brandDeselectItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Unchecks the brand found by name; here expandAll runs before the cast, and the
				// saved expansion is restored either way.
				TreeSelection selection = (TreeSelection) treeViewer.getSelection();
				TreePath[] expanded = treeViewer.getExpandedTreePaths();
				try {
					treeViewer.expandAll();
					CASFeatureBrand data = (CASFeatureBrand) selection.getFirstElement();
					Tree tree = treeViewer.getTree();
					int m = tree.getItemCount();
					for (int i = 0; i < m; i++) {
						int j = i;
						try {
							TreeItem root = tree.getItem(j);
							find(root, data.getBrandName(), false);
						} catch (ClassCastException e1) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", e1); //$NON-NLS-1$
							}
						}
					}
				} catch (ClassCastException e2) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", e2); //$NON-NLS-1$
					}
				} finally {
					treeViewer.setExpandedTreePaths(expanded);
				}
			}
		});

		menuItems[5] = new MenuItem(contextMenu, SWT.SEPARATOR);
		
		MenuItem nodeInstallItem = new MenuItem(contextMenu, SWT.PUSH);
		if (casInstallWizard.update) {
			nodeInstallItem.setText(Messages.getString("Remoteinstall.menu.node.update")); //$NON-NLS-1$
		} else {
			nodeInstallItem.setText(Messages.getString("Remoteinstall.menu.node.install")); //$NON-NLS-1$
		}
		menuItems[6] = nodeInstallItem;
		nodeInstallItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final Display display = Display.getDefault();
				
				// Acts on the first selected element, which the show listener only enables this
				// entry for when an agent is selected.
				TreeSelection selection = (TreeSelection) treeViewer.getSelection();
				CASAgent data = (CASAgent) selection.getFirstElement();
				
				// The Work and its BusyIndicatorWorker reference each other, so the worker is
				// handed back to the Work before showWhile runs it.
				Work work = new Work(casInstallWizard.update, data, treeViewer, agentList);
				BusyIndicatorWorker busyIndicatorWorker = new BusyIndicatorWorker(work, display, new Shell(display));
				
				work.setBusyIndicator(busyIndicatorWorker);
				
				// Runs the worker on the calling UI thread and shows a busy cursor until it
				// returns.
				BusyIndicator.showWhile(display, busyIndicatorWorker);
			}
		});

		menuItems[7] = new MenuItem(contextMenu, SWT.SEPARATOR);
		
		MenuItem checkAllItem = new MenuItem(contextMenu, SWT.PUSH);
		checkAllItem.setText(Messages.getString("CASAgentAndFeatureInstallSelectionPage.0")); //$NON-NLS-1$
		menuItems[8] = checkAllItem;
		checkAllItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only top-level items are passed to the listener; for an agent element it
				// collects the features of all its brands, so each agent's selected set gets every
				// feature.
				treeViewer.setAllChecked(true);
				for (TreeItem item : treeViewer.getTree().getItems())
					checkStateListener.checkStateChanged(new CheckStateChangedEvent(treeViewer, item.getData(), true));
			}
		});

		MenuItem uncheckAllItem = new MenuItem(contextMenu, SWT.PUSH);
		uncheckAllItem.setText(Messages.getString("CASAgentAndFeatureInstallSelectionPage.1")); //$NON-NLS-1$
		menuItems[9] = uncheckAllItem;
		uncheckAllItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				treeViewer.setAllChecked(false);
				for (TreeItem item : treeViewer.getTree().getItems())
					checkStateListener.checkStateChanged(new CheckStateChangedEvent(treeViewer, item.getData(), false));
			}
		});
		return contextMenu;
	}
	/**
	 * Filled by createPopUpMenu in creation order, so each index matches the menu position listed
	 * there.
	 */
	private final MenuItem[] menuItems = new MenuItem[10];
	/**
	 * Brand labels with "-" in place of a name, shown whenever the selection is not a brand.
	 */
	final String menu_item_brand_select = Messages.getString("Remoteinstall.menu.brand.select", new Object[] { "-" }); //$NON-NLS-1$ //$NON-NLS-2$
	final String menu_item_brand_deselect = Messages.getString("Remoteinstall.menu.brand.deselect", new Object[] { "-" }); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Example: two agents, one with an empty selected set and one with one feature, returns true;
	 * no agents, or only empty sets, returns false.
	 */
	public boolean canFlipToNextPage() {
		boolean ret = false;
		TreeSet<CASAgent> newInstallFeatureSet = this.casInstallWizard.getNewInstallFeatureSet();
		for (CASAgent agent : newInstallFeatureSet) {
			if (!agent.getSelectedFeatureSet().isEmpty()) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
