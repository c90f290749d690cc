/*
 * Wizard page for picking what to roll back: a checkbox tree of agents, their brands and their
 * features, with a filter box above and a description pane below. The tree's input is the agent
 * set taken from the wizard. When the user checks or unchecks a node, the check listener turns it
 * into a set of features and adds them to, or removes them from, the owning agent's selected
 * feature set. canFlipToNextPage reads those sets to decide whether Next is enabled. A pop-up menu
 * enables its items by the type of the selected nodes. Those items check nodes by label through
 * find, start a rollback of an agent, or check or clear the whole tree.
 */
package com.ibm.esupport.remoteinstall.ui.cas.rollback;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.cas.RIContainerCheckedTreeViewer;
import com.ibm.esupport.remoteinstall.ui.cas.TreeFilter;
import com.ibm.esupport.remoteinstall.ui.cas.rollback.tree.CASRollbackLabelProviderImpl;
import com.ibm.esupport.remoteinstall.ui.cas.rollback.tree.CASRollbackTreeContentProvider;
import com.ibm.esupport.remoteinstall.ui.cas.rollback.tree.CASRollbackViewSorter;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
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

/**
 * This page displays a set of check boxes that allow the user to select an agent
 * nodes and brand nodes and/or feature nodes. When a feature is selected
 * the feature description is displayed in the pane below the tree.
 * 
 */
@SuppressWarnings( { "nls", "rawtypes" })
public class CASAgentAndFeatureRollbackSelectionPage extends CASRollbackBannerImage {

	// Class name used as the source name in the entering and exiting trace calls.
	private static final String		     className	          = CASAgentAndFeatureRollbackSelectionPage.class.getName();
	private static final Logger	     xlogger	              = Logger.getLogger(className);

	// Shared by the filter text box and the tree viewer: the modify listener pushes the typed text
	// in and then refreshes the viewer so the filter is applied again.
	private final TreeFilter	         filter	              = new TreeFilter();

	// Assigned in createTreeViewer, after the filter box is built; the box's listeners use it, so
	// it is set before any user event reaches them.
	RIContainerCheckedTreeViewer	     treeViewer;

	// Created in createDescriptionViewer after the check listener is registered, but before any
	// click can fire that listener.
	private ScrolledFormText	         descLabel;
	private final CASRollbackFeaturesWizard casInstallWizard;

	// The same set is the tree's input and is passed to the rollback work, so both work on the
	// agents' selected feature sets.
	private final TreeSet<CASAgent>	     agentList;

	// Filled in creation order in createPopUpMenu, so slot i is the i-th item of the menu; the
	// Show listener's indices rely on this order.
	private final MenuItem[]	         menuItems	          = new MenuItem[10];

	// Brand item labels with "-" in place of a brand name, used whenever the selection is not a
	// brand.
	final String                         menu_item_brand_select   = Messages.getString("Remoteinstall.menu.brand.select",     new Object[] { "-" });
	final String                         menu_item_brand_deselect = Messages.getString("Remoteinstall.menu.brand.deselect",   new Object[] { "-" });

	/**
	 * Constructor
	 * 
	 * @param pageName
	 * @param icai
	 */
	public CASAgentAndFeatureRollbackSelectionPage(final String pageName, final CASRollbackFeaturesWizard icai) {

		super(pageName, "XXX", "uninstall_wiz.gif");

		this.casInstallWizard = icai;
		// Read once here; the tree shows this set and the check listener changes the agents inside
		// it.
		this.agentList=casInstallWizard.getNewInstallFeatureSet();
		
		setBannerVisible(true);
		setTitle(Messages.getString("CASRollbackAgentSelection.title"));
		setDescription(Messages.getString("CASRollbackAgentSelection.description"));
	}

	/**
	 * create the control for this page.
	 * 
	 */
	@Override
	protected Control createContents(final Composite aparent) {

		xlogger.entering(className, "createContents", aparent);

		// Create the compsite to hold the top level check box state tree and the
		// feature description.
		final Composite parent = new Composite(aparent, SWT.NONE);
		// Two columns with no margins; the filter box spans both columns and the sash fills the
		// space below it.
		final GridLayout httpTableLayout = new GridLayout();
		httpTableLayout.numColumns = 2;
		httpTableLayout.marginWidth = 0;
		httpTableLayout.marginHeight = 0;
		parent.setLayout(httpTableLayout);

		// Text box used to enter a filter to filter the tree view by node name.
		final Text text = new Text(parent, SWT.BORDER);
		final String defaultFilterText = Messages.getString("Wizard.default.filterText");

		// The prompt is set and selected before the modify listener is added, so this first
		// setText does not change the filter.
		text.setText(defaultFilterText);
		text.setToolTipText(Messages.getString("Wizard.filterText.tooltip"));
		text.selectAll();
		final GridData fgd = new GridData();
		fgd.horizontalSpan = 2;
		text.setLayoutData(fgd);
		text.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent ae) {

				// Runs on every edit. It also runs when focusLost puts the prompt back, so the
				// filter then receives the prompt text.
				final String filterString=text.getText();
				filter.setFilterText(filterString);
				treeViewer.refresh();
			}

		});

		text.addFocusListener(new FocusListener() {

			public void focusGained(final FocusEvent e) {

				// Selecting the prompt means the first keystroke replaces it instead of adding to
				// it.
				if (text.getText().equals(defaultFilterText)) {
					text.selectAll();
				}
			}

			public void focusLost(final FocusEvent e) {

				// Text made only of blanks counts as empty and is replaced by the prompt.
				if (text.getText().trim().equals("")) {
					text.setText(defaultFilterText);
					text.selectAll();
				}
			}
		});

		// Create the check state tree.
		createTreeViewer(parent);

		// Registers the composite as the page control before the dialog font is applied to the
		// whole parent.
		setControl(parent);
		Dialog.applyDialogFont(aparent);

		xlogger.exiting(className, "createContents", parent);

		return parent;
	}

	/**
	 * Create a label that displays the value of a feature's description.
	 * When the user selects a feature in the check box list, the feature's
	 * description is displayed in this box.
	 * 
	 * @param parent
	 * @param mainSashForm
	 */
	private void createDescriptionViewer(final Composite parent, final SashForm mainSashForm) {
		// Becomes the second child of the sash, after the tree viewer.
		descLabel = new ScrolledFormText(mainSashForm, true);
		descLabel.setText("");
		descLabel.setBackground(parent.getBackground());
		final HyperlinkSettings settings= new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(settings);
		final GridData desct = new GridData(SWT.FILL, SWT.FILL, true, true);
		desct.horizontalSpan = 1;
		descLabel.setLayoutData(desct);
		// SashForm needs one weight per child, so this call must run after both the tree and the
		// description pane exist. With 10 and 2, the tree gets about 10/12, roughly 83%, of the
		// height.
		mainSashForm.setWeights(new int[] { 10, 2 });
	}

	/**
	 * Recursive function that searches all the expanded child nodes of the parameter item
	 * and if it finds a node with the name specified by the name parameter sets the
	 * checked state of that node and its direct children.
	 * 
	 * @param item
	 * @param name
	 * @param selectIt
	 * @return true if a node with the given name was found
	 */
	public boolean find(final TreeItem item, final String name, final boolean selectIt) {
		// Compares the label shown in the tree, not the data object, so a match depends on the
		// label provider's text. The search is depth-first, and the first match ends it.
		if (item.getText().equals(name)) {
			// We found the node so we are going to enable
			// or disable it depending on if select it is set.
			treeViewer.setChecked(item.getData(), selectIt);
			// Only the direct children are set, not deeper levels. Matching a brand with three
			// features sets four nodes; matching a leaf feature sets just that node.
			final TreeItem[] items = item.getItems();
			for (int i = item.getItemCount(); --i >=0;) {
				treeViewer.setChecked(items[i].getData(), selectIt);
			}

			return true;
		}

		// Collapsed nodes are not searched, which is why the menu actions call expandAll before
		// calling find.
		if (!item.getExpanded()){ 
			return false;
		}
		final int ic = item.getItemCount();
		for (int i = 0; i < ic; i++) {
			if (find(item.getItem(i), name, selectIt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Create a check list view of the agents and features.
	 * 
	 * @param parent
	 */
	private void createTreeViewer(final Composite parent) {
		// Build the check list tree for the agents, brands, and features; the input is the agent list.

		final SashForm mainSashForm = new SashForm(parent, SWT.VERTICAL);
		final GridData gcl = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
		gcl.widthHint = 250;
		gcl.heightHint = 100;
		mainSashForm.setLayoutData(gcl);

		// First child of the sash, so it takes the first weight given in createDescriptionViewer.
		treeViewer = new RIContainerCheckedTreeViewer(mainSashForm, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		final Tree tree = treeViewer.getTree();

		final GridData tgd = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
		tree.setLayoutData(tgd);
		treeViewer.setContentProvider(new CASRollbackTreeContentProvider());
		treeViewer.setLabelProvider(new CASRollbackLabelProviderImpl());
		// The content provider turns the agent set into agents, brands and features. The filter
		// and sorter added next act on these nodes.
		treeViewer.setInput(agentList);
		treeViewer.addFilter(filter);
		treeViewer.setSorter(new CASRollbackViewSorter());

		// Listen for state changes in the tree view by the user.
		treeViewer.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(final CheckStateChangedEvent csce) {

				final Object element = csce.getElement();
				// Ordered by IISAFeatureComparator; features that the comparator finds equal are
				// kept only once.
				final TreeSet<IISAFeature> features = new TreeSet<IISAFeature>(new IISAFeatureComparator());
				CASAgent casAgent = null;
				// The user could have selected one of three elements in the tree: agent, brand, or feature			
				try {
					// The element's kind is found by trying casts in turn: an agent gives all
					// features of all its brands, a brand gives its own features, and a feature
					// gives itself. Each case also finds the owning agent.
					casAgent = (CASAgent) element;
					// Loop over the brands
					final Iterator bi = (casAgent).getBrandsList().iterator();
					while(bi.hasNext()) {
						final CASFeatureBrand casFeatureBrand = (CASFeatureBrand)bi.next();
						// Loop over the features
						final Iterator fi = casFeatureBrand.getFeatureSet().iterator();
						while(fi.hasNext())  {
							final CASFeature casFeature=(CASFeature)fi.next();
							final IISAFeature feature=casFeature.getFeature();
							features.add(feature);
							final String desc = feature.getDescription();
							// The pane ends up showing the description of the last feature
							// visited, and a null description shows as empty.
							descLabel.setText(desc == null ? "" : desc);
						}
					}
				} catch (final ClassCastException cce_fb) {
					try {
						final CASFeatureBrand casFeatureBrand=(CASFeatureBrand) element;
						// Loop over the features
						final Iterator fi = casFeatureBrand.getFeatureSet().iterator();
						while(fi.hasNext())  {
							final CASFeature casFeature=(CASFeature)fi.next();
							final IISAFeature feature=casFeature.getFeature();
							features.add(feature);
							final String desc = feature.getDescription();
							descLabel.setText(desc == null ? "" : desc);
						}
						// A brand's parent is its agent.
						casAgent = casFeatureBrand.getParent();
					} catch (final ClassCastException cce_f) {
						try {
							final CASFeature casFeature=(CASFeature) element;
							final IISAFeature iisaFeature=casFeature.getFeature();
							features.add(iisaFeature);
							final String desc = iisaFeature.getDescription();
							descLabel.setText(desc == null ? "" : desc);
							// A feature's agent is two levels up: feature to brand to agent.
							casAgent = casFeature.getParent().getParent();
						} catch (final ClassCastException cce_a) {
							// Nothing to do in this case.
						}
					}
				}

				// Stays null only when the element is none of the three node types; nothing is
				// changed then, and a severe message is logged.
				if (casAgent != null) {

					// Unchecking a brand removes all of its features from the agent's set;
					// checking an agent adds every feature under it.
					if (csce.getChecked()) {
						casAgent.getSelectedFeatureSet().addAll(features);
					} else {
						casAgent.getSelectedFeatureSet().removeAll(features);
					}

				} else {

					if (xlogger.isLoggable(Level.SEVERE)) {
						xlogger.log(Level.SEVERE, "CAS Agent was null");
					}
				}

				// Asks the wizard to refresh its buttons, which calls canFlipToNextPage again with
				// the changed sets.
				getWizard().getContainer().updateButtons();
			}
		});

		createDescriptionViewer(parent, mainSashForm);
		tree.setMenu(createPopUpMenu(parent));
	}

	private Menu createPopUpMenu(final Composite parent) {

		final Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
		// Recomputed each time the menu opens. Every item except the last three is disabled first:
		// with 10 items, indices 0 to 6 are disabled, and the separator and the check-all and
		// clear-all items are left enabled. Each selected node then enables the items for its
		// type.
		menu.addListener(SWT.Show, new Listener() {

			public void handleEvent(final Event e) {

				final MenuItem[] menuitems = menu.getItems();
				final TreeItem[] selection = treeViewer.getTree().getSelection();

				for (int i=0;i< menuitems.length - 3;i++) {
					menuitems[i].setEnabled(false);
				}

				for (int i = 0; i < selection.length; i++) {
					final TreeItem ti=selection[i];

					if (ti.getData() instanceof CASFeature) {

						// A feature enables its check and uncheck items and puts the brand labels
						// back to "-". With several nodes selected, the last one of them decides
						// the brand labels.
						menuitems[0].setEnabled(true);
						menuitems[1].setEnabled(true);
						menuitems[3].setText(menu_item_brand_select);
						menuitems[4].setText(menu_item_brand_deselect);

					} else if (ti.getData() instanceof CASFeatureBrand) {

						menuitems[3].setEnabled(true);
						final CASFeatureBrand cfb=(CASFeatureBrand) ti.getData();
						// Shows the selected brand's name in the select and deselect labels.
						menuitems[3].setText(Messages.getString("Remoteinstall.menu.brand.select", new Object[] { cfb.getBrandName() }));
						menuitems[4].setEnabled(true);
						menuitems[4].setText(Messages.getString("Remoteinstall.menu.brand.deselect", new Object[] { cfb.getBrandName() }));

					} else if (ti.getData() instanceof CASAgent) {

						// Only an agent selection enables the rollback item at index 6.
						menuitems[6].setEnabled(true);
						menuitems[3].setText(menu_item_brand_select);
						menuitems[4].setText(menu_item_brand_deselect);

					}
				}
			}
		});

		MenuItem menuitem = new MenuItem(menu, SWT.PUSH);
		menuitem.setText(Messages.getString("Remoteinstall.menu"));
		menuItems[0] = menuitem;
		// Checks every node whose label matches the first selected feature's name. The tree is
		// expanded fully so find can reach every node, and the expanded state saved just before is
		// restored in finally. If the first selection is not a feature, the cast fails and the
		// failure is logged only when FINEST logging is on.
		menuitem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent ae) {

				final TreeSelection ss = (TreeSelection) treeViewer.getSelection();
				final TreePath[] expandedPaths = treeViewer.getExpandedTreePaths();
				try {

					final CASFeature feature = (CASFeature) ss.getFirstElement();
					treeViewer.expandAll();

					final Tree tree = treeViewer.getTree();
					final TreeItem[] items = tree.getItems();
					final int ic = tree.getItemCount();
					for (int i = 0; i < ic; i++) {
						try{
							final TreeItem item = items[i];
							// find is called once per top-level node and stops at its first match,
							// so at most one match is set under each top-level node.
							find(item, feature.getFeature().getName(), true);

						} catch (final ClassCastException cce) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", cce);
							}
						}
					}
				} catch (final ClassCastException cce) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", cce);
					}
				} finally {
					treeViewer.setExpandedTreePaths(expandedPaths);
				}
			}
		});

		menuitem = new MenuItem(menu, SWT.PUSH);
		menuitem.setText(Messages.getString("Remoteinstall.menu.disable"));
		menuItems[1] = menuitem;
		// Same as the item above, but unchecks the matching nodes.
		menuitem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent ae) {

				final TreeSelection ss = (TreeSelection) treeViewer.getSelection();
				final TreePath[] expandedPaths = treeViewer.getExpandedTreePaths();
				try {

					final CASFeature feature = (CASFeature) ss.getFirstElement();
					treeViewer.expandAll();

					final Tree tree = treeViewer.getTree();
					final TreeItem[] items = tree.getItems();
					final int ic = tree.getItemCount();
					for (int i = 0; i < ic; i++) {

						try{

							final TreeItem ti=items[i];
							find(ti, feature.getFeature().getName(), false);

						} catch (final ClassCastException cce) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", cce);
							}
						}
					}
				} catch (final ClassCastException cce) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", cce);
					}
				} finally {
					treeViewer.setExpandedTreePaths(expandedPaths);
				}
			}
		});

		menuItems[2]=new MenuItem(menu, SWT.SEPARATOR);

		menuitem = new MenuItem(menu, SWT.PUSH);
		menuitem.setText(menu_item_brand_select);
		menuItems[3] = menuitem;
		// Checks the first selected brand node that is found by label, together with its features,
		// under each top-level node.
		menuitem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent ae) {

				final TreeSelection ss = (TreeSelection) treeViewer.getSelection();
				final TreePath[] expandedPaths = treeViewer.getExpandedTreePaths();
				try {

					final CASFeatureBrand fbrand = (CASFeatureBrand)ss.getFirstElement();
					treeViewer.expandAll();

					final Tree tree = treeViewer.getTree();
					final TreeItem[] items = tree.getItems();
					final int ic = tree.getItemCount();
					for (int i = 0; i < ic; i++) {

						try{

							final TreeItem item = items[i];
							find(item, fbrand.getBrandName(), true);

						} catch (final ClassCastException cce) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", cce);
							}
						}
					}
				} catch (final ClassCastException cce) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", cce);
					}
				} finally {
					treeViewer.setExpandedTreePaths(expandedPaths);
				}
			}
		});

		menuitem = new MenuItem(menu, SWT.PUSH);
		menuitem.setText(menu_item_brand_deselect);
		menuItems[4] = menuitem;
		menuitem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent ae) {

				final TreeSelection ss = (TreeSelection) treeViewer.getSelection();
				// Here the tree is expanded before the cast. If the cast fails, the finally block
				// still puts the saved expansion back.
				final TreePath[] path = treeViewer.getExpandedTreePaths();
				try {

					treeViewer.expandAll();
					final CASFeatureBrand fbrand = (CASFeatureBrand)ss.getFirstElement();

					final Tree tree = treeViewer.getTree();
					final TreeItem[] items = tree.getItems();
					final int ic = tree.getItemCount();
					for (int i = 0; i < ic; i++) {

						try{
							final TreeItem item = items[i];
							find(item, fbrand.getBrandName(), false);

						} catch (final ClassCastException cce) {
							if (xlogger.isLoggable(Level.FINEST)) {
								xlogger.log(Level.SEVERE, "Exception", cce);
							}
						}
					}
				} catch (final ClassCastException cce) {
					if (xlogger.isLoggable(Level.FINEST)) {
						xlogger.log(Level.SEVERE, "Exception", cce);
					}
				} finally {

					treeViewer.setExpandedTreePaths(path);
				}
			}
		});

		menuItems[5]=new MenuItem(menu, SWT.SEPARATOR);
		menuitem = new MenuItem(menu, SWT.PUSH);
		menuitem.setText(Messages.getString("Remoteinstall.menu.node.rollback"));
		menuItems[6] = menuitem;
		menuitem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent ae) {

				final Display display= Display.getDefault();

				final TreeSelection ss = (TreeSelection) treeViewer.getSelection();
				// Expects the first selected node to be an agent; the Show listener enables this
				// item only when an agent is selected.
				final CASAgent agent=(CASAgent)ss.getFirstElement();
				
				final RollbackWork iw=new RollbackWork(agent,treeViewer,agentList);
				
				final BusyIndicatorWorker blw=new BusyIndicatorWorker(iw,display,new Shell(display));
				// The work gets its busy-indicator worker before showWhile runs it. showWhile runs
				// the worker on the calling UI thread and shows a busy cursor meanwhile.
				iw.setBusyIndicator(blw);
				BusyIndicator.showWhile(display,blw);
			}
		});

		menuItems[7]=new MenuItem(menu, SWT.SEPARATOR);

		menuitem = new MenuItem(menu, SWT.PUSH);
		menuitem.setText(Messages.getString("CASAgentAndFeatureInstallSelectionPage.0"));
		menuItems[8] = menuitem;
		menuitem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent ae) {

				// Checks every node in the tree.
				treeViewer.setAllChecked(true);
			}
		});

		menuitem = new MenuItem(menu, SWT.PUSH);
		menuitem.setText(Messages.getString("CASAgentAndFeatureInstallSelectionPage.1"));
		menuItems[9] = menuitem;
		menuitem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent ae) {

				// Clears the check mark from every node in the tree.
				treeViewer.setAllChecked(false);
			}
		});

		return menu;
	}

	/**
	 * Can this page flip to the next page in the wizard.
	 */
	@Override
	public boolean canFlipToNextPage() {

		// Returns true as soon as any agent has a non-empty selected feature set, and false for an
		// empty agent set or when no features are selected.
		final TreeSet<CASAgent> casAgents=casInstallWizard.getNewInstallFeatureSet();
		final Iterator<CASAgent> iter=casAgents.iterator();
		boolean flip=false;
		// Once we find an agent with some selected features we set the flag and break the loop to flip the page.
		while(iter.hasNext()) {
			final CASAgent agent=iter.next();
			// If the selected feature set of the agent is not empty then the user has selected features.
			if(!agent.getSelectedFeatureSet().isEmpty()) { 
				flip=true;
				break;
			}
		}

		return flip; 
	}
}
