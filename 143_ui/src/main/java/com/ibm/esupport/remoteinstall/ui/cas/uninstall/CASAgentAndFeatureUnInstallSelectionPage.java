/*
 * Builds a wizard page where the user checks agents, brands and features in a filterable tree to
 * choose what to uninstall. Each check change is mapped onto the owning agent's selected feature
 * set, so that set, and not the tree's own check marks, is what canFlipToNextPage reads to enable
 * Next. A text field narrows the tree through a shared TreeFilter. A popup menu checks or unchecks
 * items by label text, starts the uninstall of an agent, or selects and deselects everything. The
 * check listener must exist before any menu handler runs, because those handlers call it directly
 * to keep the feature sets in step.
 */
package com.ibm.esupport.remoteinstall.ui.cas.uninstall;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.cas.RIContainerCheckedTreeViewer;
import com.ibm.esupport.remoteinstall.ui.cas.TreeFilter;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree.CASUnInstallLabelProviderImpl;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree.CASUnInstallTreeContentProvider;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree.CASUnInstallViewSorter;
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

public class CASAgentAndFeatureUnInstallSelectionPage extends CASUnInstallBannerImage {

    private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.uninstall.CASAgentAndFeatureUnInstallSelectionPage";

    private static final Logger xlogger = Logger.getLogger(className);

    /**
     * One instance is shared by the filter text field, which updates its text on every edit, and
     * the tree viewer, which applies it on refresh.
     */
    private final TreeFilter filter = new TreeFilter();

    /**
     * Stays null until createContents runs createTreeViewer; every listener in this class assumes
     * it has been created.
     */
    RIContainerCheckedTreeViewer treeViewer;

    /**
     * Kept so that find and the select-all items can call it themselves: check changes made in
     * code through a JFace viewer do not notify check-state listeners.
     */
    private ICheckStateListener checkStateListener;

    /**
     * Shows the description of the last feature the check listener visited, or an empty string
     * when that feature has none.
     */
    private ScrolledFormText descLabel;

    private final CASUninstallInstallFeaturesWizard casInstallWizard;

    /**
     * The same set object the wizard returns; it is the tree's input and is passed to the
     * uninstall work, so changes made there show up in this tree.
     */
    private final TreeSet<CASAgent> agentList;

    /**
     * Filled in creation order: 0 enable, 1 disable, 2 separator, 3 brand select, 4 brand
     * deselect, 5 separator, 6 uninstall, 7 separator, 8 select all, 9 deselect all.
     */
    private final MenuItem[] menuItems = new MenuItem[10];

    /**
     * Label used when no brand is selected; "-" stands in the place where a brand name would go.
     */
    final String menu_item_brand_select = Messages.getString("Remoteinstall.menu.brand.select", new Object[] { "-" });

    final String menu_item_brand_deselect = Messages.getString("Remoteinstall.menu.brand.deselect", new Object[] { "-" });

    public CASAgentAndFeatureUnInstallSelectionPage(String pageName,
            CASUninstallInstallFeaturesWizard uninstallFeaturesWizard) {
        super(pageName, "XXX", "uninstall_wiz.gif");
        this.casInstallWizard = uninstallFeaturesWizard;
        // Read once here; canFlipToNextPage asks the wizard for the set again on each call.
        this.agentList = casInstallWizard.getNewInstallFeatureSet();
        setBannerVisible(true);
        setTitle(Messages.getString("CASUnInstallAgentSelection.title"));
        setDescription(Messages.getString("CASUnInstallAgentSelection.description"));

    }

    @Override
    protected Control createContents(Composite parent) {
        xlogger.entering(className, "createContents", parent);
        Composite container = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        // Two columns, with the filter field spanning both so it sits alone on the first row above
        // the sash.
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        container.setLayout(gridLayout);

        final Text text = new Text(container, SWT.BORDER);
        final String defaultFilterText = Messages.getString("Wizard.default.filterText");
        // Set before the modify listener is added, so this call does not reach treeViewer, which
        // is still null at this point.
        text.setText(defaultFilterText);
        text.setToolTipText(Messages.getString("Wizard.filterText.tooltip"));
        // Selecting the prompt lets the first keystroke replace it.
        text.selectAll();
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        text.setLayoutData(gd);
        text.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                String narrowingText = text.getText();
                // The filter gets the raw text, including the default prompt when focusLost
                // restores it; refresh then filters the whole tree again.
                filter.setFilterText(narrowingText);
                treeViewer.refresh();

            }
        });
        text.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                // Selects only the untouched prompt, so text the user typed keeps its caret
                // position.
                if (text.getText().equals(defaultFilterText))
                    text.selectAll();
            }

            public void focusLost(FocusEvent e) {
                // Blank or whitespace-only text brings back the prompt, and that setText also
                // fires modifyText, which resets the filter to the prompt text.
                if (text.getText().trim().equals("")) {
                    text.setText(defaultFilterText);
                    text.selectAll();
                }
            }

        });
        // Created after the field so the sash lands on the second grid row.
        createTreeViewer(container);

        setControl(container);
        Dialog.applyDialogFont(parent);

        xlogger.exiting(className, "createContents", container);
        return container;
    }

    /**
     * Adds the description pane as the second sash child. It must run after the tree viewer
     * exists, because SashForm.setWeights needs one weight per child. Weights 10:2 give the tree
     * about 83% (10 of 12) of the height.
     */
    private void createDescriptionViewer(Composite container, SashForm sash) {
        descLabel = new ScrolledFormText(sash, true);
        descLabel.setText("");
        descLabel.setBackground(container.getBackground());
        HyperlinkSettings settings = new HyperlinkSettings(container.getDisplay());
        descLabel.getFormText().setHyperlinkSettings(settings);
        GridData descGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        descGD.horizontalSpan = 1;
        descLabel.setLayoutData(descGD);
        sash.setWeights(new int[] { 10, 2 });
    }

    /**
     * Depth-first search for the first item whose displayed text equals token, starting at
     * treeItem. On a match it checks or unchecks that item's whole subtree, fires the check
     * listener for it, and returns true without searching further. Callers loop over every root,
     * so at most one match per root is changed: a feature name shown under two agents is handled
     * once under each.
     */
    public boolean find(TreeItem treeItem, String token, boolean checked) {
        if (treeItem.getText().equals(token)) {
            treeViewer.setSubtreeChecked(treeItem.getData(), checked);
            // setSubtreeChecked does not notify listeners, so the agent's selected feature set is
            // updated by this explicit call.
            checkStateListener.checkStateChanged(new CheckStateChangedEvent(treeViewer, treeItem.getData(), checked));
            return true;
        }
        // Children of a collapsed item may not exist as TreeItems yet, so only expanded items are
        // searched; the menu handlers call expandAll first for this reason.
        if (treeItem.getExpanded()) {
            int count = treeItem.getItemCount();
            for (int i = 0; i < count; i++) {

                if (find(treeItem.getItem(i), token, checked)) {
                    return true;
                }
            }
        }
        return false;

    }

    private void createTreeViewer(final Composite container) {

        SashForm sash = new SashForm(container, SWT.VERTICAL);
        GridData grid = new GridData(GridData.FILL_BOTH);
        // Size hints keep the tree visible even when the page is laid out smaller than its
        // preferred size.
        grid.widthHint = 250;
        grid.heightHint = 100;

        sash.setLayoutData(grid);

        treeViewer = new RIContainerCheckedTreeViewer(sash, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        final Tree tree = treeViewer.getTree();
        GridData gd = new GridData(GridData.FILL_BOTH);
        tree.setLayoutData(gd);

        treeViewer.setContentProvider(new CASUnInstallTreeContentProvider());
        treeViewer.setLabelProvider(new CASUnInstallLabelProviderImpl());
        // The content provider turns the agent set into agents, brands and features; a filter and
        // a sorter are then added on top.
        treeViewer.setInput(agentList);
        treeViewer.addFilter(filter);
        treeViewer.setSorter(new CASUnInstallViewSorter());

        // Finds the element's kind by trying casts in turn: an agent gives every feature of all
        // its brands, a brand gives its features and its parent agent, and a feature gives itself
        // and its grandparent agent. The collected features are then added to or removed from that
        // agent's selected set.
        treeViewer.addCheckStateListener(checkStateListener = new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object element = event.getElement();
                // The comparator orders the collected features and drops duplicates before they
                // are merged into the agent's set.
                TreeSet<IISAFeature> featureSet = new TreeSet<IISAFeature>(new IISAFeatureComparator());
                CASAgent agent = null;
                try {
                    // A failed cast is not an error here; it sends control on to the brand
                    // attempt, then to the feature attempt.
                    agent = (CASAgent) element;
                    Iterator<CASFeatureBrand> brandIter = agent.getBrandsList().iterator();
                    while (brandIter.hasNext()) {
                        CASFeatureBrand featureBrand = brandIter.next();
                        TreeSet<CASFeature> _featureSet = featureBrand.getFeatureSet();
                        Iterator<CASFeature> _featureIter = _featureSet.iterator();
                        while (_featureIter.hasNext()) {
                            IISAFeature feature = _featureIter.next().getFeature();
                            featureSet.add(feature);
                            String desc = feature.getDescription();
                            if (desc == null) {
                                desc = "";
                            }
                            // Set once per feature, so the pane ends up showing the description of
                            // the last feature the loops visited.
                            descLabel.setText(desc);

                        }
                    }
                } catch (ClassCastException cce) {
                    try {
                        CASFeatureBrand featureBrand = (CASFeatureBrand) element;
                        TreeSet<CASFeature> _featureSet = featureBrand.getFeatureSet();
                        Iterator<CASFeature> _featureIter = _featureSet.iterator();
                        while (_featureIter.hasNext()) {
                            IISAFeature feature = _featureIter.next().getFeature();
                            featureSet.add(feature);
                            String desc = feature.getDescription();
                            if (desc == null) {
                                desc = "";
                            }
                            descLabel.setText(desc);
                        }
                        // Set only after the brand's features are collected; if the cast fails,
                        // agent stays null.
                        agent = featureBrand.getParent();
                    } catch (ClassCastException cce1) {
                        try {
                            CASFeature feature = (CASFeature) element;
                            IISAFeature _feature = feature.getFeature();
                            featureSet.add(_feature);
                            String desc = _feature.getDescription();
                            if (desc == null) {
                                desc = "";
                            }
                            descLabel.setText(desc);
                            // A feature's parent is its brand and the brand's parent is the agent.
                            agent = feature.getParent().getParent();
                        } catch (ClassCastException cce2) {

                        }
                    }

                }
                // An element that is none of the three kinds leaves agent null; nothing is changed
                // and a severe message is logged.
                if (null != agent) {
                    if (event.getChecked()) {
                        agent.getSelectedFeatureSet().addAll(featureSet);
                    } else {
                        agent.getSelectedFeatureSet().removeAll(featureSet);
                    }
                } else {
                    if (xlogger.isLoggable(Level.SEVERE)) {
                        xlogger.log(Level.SEVERE, "CAS Agent was null");
                    }

                }

                // Makes the wizard call canFlipToNextPage again, so Next follows the feature sets
                // just changed.
                getWizard().getContainer().updateButtons();

            }

        });
        // Called after the tree viewer is added, so the sash children are tree then description,
        // matching the 10:2 weights.
        createDescriptionViewer(container, sash);

        tree.setMenu(createPopUpMenu(container));

    }

    private Menu createPopUpMenu(final Composite container) {

        // The popup belongs to the container's shell and is attached to the tree as its context
        // menu.
        final Menu menu = new Menu(container.getShell(), SWT.POP_UP);
        // Recomputes enablement and brand labels each time the menu opens, based on what is
        // selected in the tree at that moment.
        menu.addListener(SWT.Show, new Listener() {

            public void handleEvent(Event event) {

                MenuItem[] __menuItems = menu.getItems();
                TreeItem[] selection = treeViewer.getTree().getSelection();
                // The menu has ten items, so this disables indices 0 to 6; separator 7 and the
                // select-all and deselect-all items stay enabled.
                for (int i = 0; i < __menuItems.length - 3; i++) {
                    __menuItems[i].setEnabled(false);
                }

                // With several items selected, each one enables its own entries, so enablement is
                // the union; when kinds are mixed, the brand labels come from the last item
                // processed.
                for (int i = 0; i < selection.length; i++) {
                    TreeItem treeItem = selection[i];
                    // A feature enables the enable and disable entries and resets the brand
                    // entries to their "-" labels.
                    if (treeItem.getData() instanceof CASFeature) {
                        __menuItems[0].setEnabled(true);
                        __menuItems[1].setEnabled(true);
                        __menuItems[3].setText(menu_item_brand_select);
                        __menuItems[4].setText(menu_item_brand_deselect);

                    } else if (treeItem.getData() instanceof CASFeatureBrand) {

                        __menuItems[3].setEnabled(true);

                        CASFeatureBrand brand = (CASFeatureBrand) treeItem.getData();
                        String brandName = brand.getBrandName();
                        // The brand entries name the selected brand, for example select and
                        // deselect of that brand's name.
                        __menuItems[3].setText(Messages.getString("Remoteinstall.menu.brand.select",
                                new Object[] { brandName }));
                        __menuItems[4].setEnabled(true);

                        __menuItems[4].setText(Messages.getString("Remoteinstall.menu.brand.deselect",
                                new Object[] { brandName }));
                    } else if (treeItem.getData() instanceof CASAgent) {
                        // Only an agent in the selection enables the uninstall entry.
                        __menuItems[6].setEnabled(true);
                        __menuItems[3].setText(menu_item_brand_select);
                        __menuItems[4].setText(menu_item_brand_deselect);
                    }
                }

            }
        });

        // Enable menu item
        MenuItem enableItem = new MenuItem(menu, SWT.PUSH);
        enableItem.setText(Messages.getString("Remoteinstall.menu"));
        menuItems[0] = enableItem;
        enableItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Only the first selected element is used, even when several items are selected.
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                // Saved so the finally block can restore the user's expansion state after
                // expandAll, even when the cast below fails.
                TreePath[] paths = treeViewer.getExpandedTreePaths();
                try {
                    // A first element that is not a feature throws here; the exception is caught
                    // below and nothing is checked.
                    CASFeature feature = (CASFeature) selection.getFirstElement();
                    // Expands everything so find can reach items that are collapsed.
                    treeViewer.expandAll();
                    Tree tree = treeViewer.getTree();
                    int count = tree.getItemCount();
                    for (int counter = 0; counter < count; counter++) {
                        try {

                            TreeItem treeItem = tree.getItem(counter);
                            // Checks every subtree whose item text equals the feature's name, one
                            // match per root.
                            find(treeItem, feature.getFeature().getName(), true);

                        } catch (ClassCastException cce) {
                            if (xlogger.isLoggable(Level.FINEST)) {
                                xlogger.log(Level.SEVERE, "Exception", cce);
                            }
                        }
                    }

                } catch (ClassCastException cce) {
                    if (xlogger.isLoggable(Level.FINEST)) {
                        xlogger.log(Level.SEVERE, "Exception", cce);
                    }
                } finally {
                    treeViewer.setExpandedTreePaths(paths);

                }

            }

        });

        // Disable menu item
        MenuItem disableItem = new MenuItem(menu, SWT.PUSH);
        disableItem.setText(Messages.getString("Remoteinstall.menu.disable"));
        menuItems[1] = disableItem;

        disableItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                TreePath[] paths = treeViewer.getExpandedTreePaths();
                try {
                    // Same flow as the enable item, but it unchecks the matches and removes their
                    // features from the agent sets.
                    CASFeature feature = (CASFeature) selection.getFirstElement();
                    treeViewer.expandAll();
                    Tree tree = treeViewer.getTree();
                    int count = tree.getItemCount();
                    for (int counter = 0; counter < count; counter++) {
                        try {

                            TreeItem treeItem = tree.getItem(counter);
                            find(treeItem, feature.getFeature().getName(), false);

                        } catch (ClassCastException cce) {
                            if (xlogger.isLoggable(Level.FINEST)) {
                                xlogger.log(Level.SEVERE, "Exception", cce);
                            }
                        }
                    }

                } catch (ClassCastException cce) {
                    if (xlogger.isLoggable(Level.FINEST)) {
                        xlogger.log(Level.SEVERE, "Exception", cce);
                    }
                } finally {
                    treeViewer.setExpandedTreePaths(paths);

                }

            }

        });
        MenuItem s1 = new MenuItem(menu, SWT.SEPARATOR);
        menuItems[2] = s1;
        // Brand specific selection
        MenuItem brandsItem = new MenuItem(menu, SWT.PUSH);
        brandsItem.setText(menu_item_brand_select);
        menuItems[3] = brandsItem;

        brandsItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                TreePath[] paths = treeViewer.getExpandedTreePaths();
                try {
                    // The first element must be a brand; matching is done on the brand name shown
                    // in the tree.
                    CASFeatureBrand feature = (CASFeatureBrand) selection.getFirstElement();
                    treeViewer.expandAll();
                    Tree tree = treeViewer.getTree();
                    int count = tree.getItemCount();
                    for (int counter = 0; counter < count; counter++) {
                        try {

                            TreeItem treeItem = tree.getItem(counter);
                            // Checks the matching brand subtree in each root, which adds all of
                            // that brand's features to its agent.
                            find(treeItem, feature.getBrandName(), true);

                        } catch (ClassCastException cce) {
                            if (xlogger.isLoggable(Level.FINEST)) {
                                xlogger.log(Level.SEVERE, "Exception", cce);
                            }
                        }
                    }

                } catch (ClassCastException cce) {
                    if (xlogger.isLoggable(Level.FINEST)) {
                        xlogger.log(Level.SEVERE, "Exception", cce);
                    }
                } finally {
                    treeViewer.setExpandedTreePaths(paths);

                }

            }

        });

        MenuItem disableBrandItem = new MenuItem(menu, SWT.PUSH);
        disableBrandItem.setText(menu_item_brand_deselect);
        menuItems[4] = disableBrandItem;
        disableBrandItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                TreePath[] paths = treeViewer.getExpandedTreePaths();
                try {
                    // The tree is expanded here before the cast, so a non-brand selection expands
                    // it briefly before finally restores the saved paths.
                    treeViewer.expandAll();
                    CASFeatureBrand feature = (CASFeatureBrand) selection.getFirstElement();
                    Tree tree = treeViewer.getTree();
                    int count = tree.getItemCount();
                    for (int counter = 0; counter < count; counter++) {
                        try {

                            TreeItem treeItem = tree.getItem(counter);
                            // Unchecks the matching brand subtree in each root, which removes its
                            // features from the agent's set.
                            find(treeItem, feature.getBrandName(), false);

                        } catch (ClassCastException cce) {
                            if (xlogger.isLoggable(Level.FINEST)) {
                                xlogger.log(Level.SEVERE, "Exception", cce);
                            }
                        }
                    }

                } catch (ClassCastException cce) {
                    if (xlogger.isLoggable(Level.FINEST)) {
                        xlogger.log(Level.SEVERE, "Exception", cce);
                    }
                } finally {
                    treeViewer.setExpandedTreePaths(paths);

                }

            }

        });

        MenuItem s1_0 = new MenuItem(menu, SWT.SEPARATOR);
        menuItems[5] = s1_0;

        // Uninstall menu item

        MenuItem uninstallAgentItem = new MenuItem(menu, SWT.PUSH);
        uninstallAgentItem.setText(Messages.getString("Remoteinstall.menu.node.uninstall"));
        menuItems[6] = uninstallAgentItem;

        uninstallAgentItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                Display display = Display.getDefault();
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                // The first selected element is cast to an agent; the Show listener enables this
                // entry only when an agent is among the selected items.
                CASAgent feature = (CASAgent) selection.getFirstElement();
                UninstallWork __executable = new UninstallWork(feature, treeViewer, agentList);
                BusyIndicatorWorker worker = new BusyIndicatorWorker(__executable, display, new Shell(display));
                // The work object and its worker hold references to each other before the work
                // starts.
                __executable.setBusyIndicator(worker);

                // BusyIndicator.showWhile runs the worker synchronously on the UI thread and shows
                // a busy cursor until it returns.
                BusyIndicator.showWhile(display, worker);

            }
        });

        MenuItem s2 = new MenuItem(menu, SWT.SEPARATOR);
        menuItems[7] = s2;

        MenuItem selectAllItem = new MenuItem(menu, SWT.PUSH);
        selectAllItem.setText(Messages.getString("CASAgentAndFeatureInstallSelectionPage.0"));
        menuItems[8] = selectAllItem;
        selectAllItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                // Firing the listener for each root agent adds all of that agent's features, since
                // an agent event collects every brand and feature under it.
                treeViewer.setAllChecked(true);
                for (TreeItem item : treeViewer.getTree().getItems()) {
                    // getItems returns only the root items that are currently shown, so agents
                    // hidden by the filter keep their selected sets unchanged.
                    checkStateListener.checkStateChanged(new CheckStateChangedEvent(treeViewer, item.getData(), true));
                }

            }

        });

        MenuItem deSelectAllItem = new MenuItem(menu, SWT.PUSH);
        deSelectAllItem.setText(Messages.getString("CASAgentAndFeatureInstallSelectionPage.1"));
        menuItems[9] = deSelectAllItem;
        deSelectAllItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                // Clears the check marks, then fires an unchecked event for each root shown so
                // those agents' selected sets are emptied.
                treeViewer.setAllChecked(false);
                for (TreeItem item : treeViewer.getTree().getItems()) {
                    checkStateListener.checkStateChanged(new CheckStateChangedEvent(treeViewer, item.getData(), false));
                }

            }

        });

        return menu;
    }

    @Override
    public boolean canFlipToNextPage() {
        // Reads the wizard's set each time; an empty set, or agents with no selected features,
        // leaves the result false.
        TreeSet<CASAgent> __agentList = casInstallWizard.getNewInstallFeatureSet();
        boolean canFlipNextPage = false;
        Iterator<CASAgent> __agentListIter = __agentList.iterator();
        while (__agentListIter.hasNext()) {
            CASAgent agent = __agentListIter.next();
            // One agent with at least one selected feature is enough to enable Next, so the loop
            // stops there.
            if (!agent.getSelectedFeatureSet().isEmpty()) {
                canFlipNextPage = true;
                break;
            }
        }

        return canFlipNextPage;
    }

}
