/*
 * Builds the archive navigation pane: a tag filter combo above a single-selection tree of the
 * archive's contents. initalizeArchiveTree parses the file under a visible root node through
 * ZipArchiveCache, fills the combo with the tag cloud, puts a node filter on the tree and keeps an
 * entry filter. Selecting a node clears the details panel and hands the entry and details parents,
 * plus the entry filter, to that node to fill. Choosing a tag resets both filters to that tag and
 * returns the tree to its root. setSelection and refresh use the viewer created during
 * initialisation, so that call must come first.
 */
package com.ibm.esupport.collection.viewer.view;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.collection.viewer.type.ArchiveEntryFilter;
import com.ibm.esupport.collection.viewer.type.ArchiveNode;
import com.ibm.esupport.collection.viewer.type.ArchiveNodeFilter;
import com.ibm.esupport.collection.viewer.type.ArchiveTreeContentProvider;
import com.ibm.esupport.collection.viewer.type.ArchiveTreeLabelProvider;
import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.collection.viewer.zipprovider.ZipArchiveCache;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;

/**
 * A singleton class for the the archive tree.
 * 
 */
public class ArchiveTree {

	/**
	 * Eager singleton: the viewer, filters and parent composites are stored here, so it serves one
	 * tree at a time.
	 */
	private static ArchiveTree instance = new ArchiveTree();

	private TreeViewer tv = null;
	private Tree tree = null;
	/**
	 * nodeFilter prunes the tree itself; entryFilter is never installed on the tree but passed to
	 * each selected node for its entry list. The combo listener keeps both holding the same single
	 * tag.
	 */
	ArchiveNodeFilter nodeFilter = null;
	ArchiveEntryFilter entryFilter = null;
	private ZipArchiveCache zipCache = null;
	/**
	 * The node the selection listener last handled, compared by node type to decide whether its
	 * entry detail must be disposed.
	 */
	private IArchiveNode currentSelection = null;
	private Combo cloudCombo = null;

	/**
	 * Private constructor, singleton
	 */
	private ArchiveTree() {

	}

	/**
	 * Gets the instance of the ArchiveTree
	 * 
	 * @return the single instance
	 */
	public static ArchiveTree getInstance() {
		return instance;
	}

	/**
	 * Stored so the selection listener can pass them to IArchiveNode.selected and to
	 * HelpInformation.
	 */
	private Composite detailsParent = null;
	private Composite entryParent = null;

	/**
	 * Open the archive tree with the given file
	 * 
	 * @param treeParent
	 * @param entryParent
	 * @param detailsParent
	 * @param file
	 */
	public void initalizeArchiveTree(Composite treeParent, Composite entryParent, Composite detailsParent, File file) {

		this.detailsParent = detailsParent;
		this.entryParent = entryParent;

		// The combo row is created before the tree so it sits above the tree in treeParent's
		// layout.
		createCombo(treeParent);
		tree = new Tree(treeParent, SWT.SINGLE | SWT.H_SCROLL);
		tv = new TreeViewer(tree);

		GridData treeData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tree.setLayoutData(treeData);
		GridLayout treeLayout = new GridLayout();
		treeLayout.marginHeight = 0;
		treeLayout.marginWidth = 0;
		treeLayout.verticalSpacing = 0;
		treeLayout.horizontalSpacing = 0;
		tree.setLayout(treeLayout);
		tree.setBackground(treeParent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		tv.setContentProvider(new ArchiveTreeContentProvider());
		tv.setLabelProvider(new ArchiveTreeLabelProvider());

		// Process the zip
		IArchiveNode hiddenRoot = new ArchiveNode("", "");
		final ArchiveNode zipRoot = new ArchiveNode(UIStrings.COLLECTION_CONTENTS, "firstNode"); //$NON-NLS-1$
		zipRoot.setImage(CollectionViewerUIPlugin.getDefault().getImage("ZIP_FILE")); //$NON-NLS-1$
		hiddenRoot.addChild(zipRoot);

		// A null result brings up an error dialog naming the file, but the method still goes on to
		// build the tree, combo and filters.
		if (ZipArchiveCache.processZip(file, zipRoot) == null) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), UIStrings.INVALID_ARCHIVE_TITLE, UIStrings.bind(UIStrings.INVALID_ARCHIVE_MSG, file.getName()));
		}

		// set the root of the tree to the hidden root node
		tv.setInput(hiddenRoot);

		tv.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		tv.getControl().setBackground(treeParent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// This selection is made before initEntryListeners adds the listener, so it does not call
		// selected() on zipRoot.
		tv.setSelection(new StructuredSelection(zipRoot), true);

		initEntryListeners();

		// Moves "any" to the front. For example, tags [logs, any, config] become [logs, config]
		// and then [any, logs, config], and select(0) makes "any" the initial filter tag.
		List tags = ZipArchiveCache.getTagCloud();
		tags.remove("any");
		tags.add(0, "any");
		String[] tagCloud = (String[]) tags.toArray(new String[tags.size()]);
		cloudCombo.setItems(tagCloud);
		cloudCombo.select(0);

		entryFilter = new ArchiveEntryFilter();
		entryFilter.addTagToFilter(cloudCombo.getText());
		nodeFilter = new ArchiveNodeFilter();
		nodeFilter.addTagToFilter(cloudCombo.getText());
		// Only nodeFilter is set on the tree; entryFilter reaches the entry list through
		// IArchiveNode.selected.
		tv.setFilters(new ViewerFilter[] { nodeFilter });
		tv.refresh();

		cloudCombo.addSelectionListener(new SelectionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected
			 * (org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionListener#widgetSelected(
			 * org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {

				// Each filter is cleared before the new tag is added, so each one holds only the
				// tag just chosen.
				nodeFilter.clearTags();
				nodeFilter.addTagToFilter(cloudCombo.getText());

				entryFilter.clearTags();
				entryFilter.addTagToFilter(cloudCombo.getText());
				
				// After refiltering, the tree goes back to the view shown after opening:
				// collapsed, root selected, two levels expanded.
				tv.collapseAll();
				tv.refresh();
				tv.setSelection(new StructuredSelection(zipRoot), true);
				tv.expandToLevel(2);
			}
		});
		// A programmatic select does not fire widgetSelected, so this only shows the first item;
		// the filters were already set from it above.
		cloudCombo.select(0);
	}

	/**
	 * Builds a row that fills the available width, holding a label and a combo with a 150-pixel
	 * width hint.
	 */
	public void createCombo(Composite parent) {

		Composite cloudComp = new Composite(parent, SWT.NONE);
		GridLayout cloudLayout = new GridLayout();
		cloudLayout.numColumns = 2;
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		cloudComp.setLayout(cloudLayout);
		cloudComp.setLayoutData(layoutData);

		Label filterLabel = new Label(cloudComp, SWT.NONE);
		filterLabel.setText(UIStrings.FILTER);
		cloudCombo = new Combo(cloudComp, SWT.NONE);
		GridData comboData = new GridData();
		comboData.widthHint = 150;
		cloudCombo.setLayoutData(comboData);
		cloudCombo.setToolTipText(UIStrings.FILTER_HOVER);

	}

	/**
	 * Registers the selection listener of the tree and expands it to the
	 * second level.
	 */
	protected void initEntryListeners() {

		// Add a selection listener that fires a SelectionEvent when the
		// viewer's selection changes.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			@SuppressWarnings("boxing")
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();

				// Pick out the selected node
				IArchiveNode entry = (IArchiveNode) selection.getFirstElement();

				// An empty selection gives a null first element and is ignored, so the current
				// panels stay as they are.
				if (entry != null) {
					// The previous node's entry detail is disposed only when the node type
					// changes; for a node of the same type it is kept.
					if (currentSelection != null)
						if (!currentSelection.getNodeType().equals(entry.getNodeType()))
							currentSelection.disposeEntryDetail();

					// The file details panel is cleared on every selection before the new node
					// fills the parents.
					ArchiveDetails.getInstance().dispose();

					entry.selected(entryParent, detailsParent, entryFilter);

					currentSelection = entry;

					// The root node also gets the help panel; dispose before create makes sure a
					// new one replaces any earlier panel.
					if (currentSelection.getNodeType().equals("firstNode")) {
						HelpInformation.getInstance().dispose();
						HelpInformation.getInstance().create(detailsParent);
						detailsParent.layout();
					}
				}
			}
		});

		// Expands two levels below the input so the root node is open and its direct children are
		// visible.
		tv.expandToLevel(2);
	}

	/**
	 * Selecting a node this way fires the selection listener above, as a user click would.
	 */
	public void setSelection(IArchiveNode node) {
		tv.setSelection(new StructuredSelection(node), true);
	}

	public void refresh() {
		tv.refresh();
	}
}
