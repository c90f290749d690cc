package com.ibm.collaboration.realtime.ui.prefs;

import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page listing, in a tree, the entries other parts add to it through the preference
 * list extension point (targetId = the page's id). Selecting an entry shows its controls below
 * the tree; OK stores the values of every entry shown, Defaults resets them.
 */
public class PreferenceListTableTreePage extends PreferencePage implements IWorkbenchPreferencePage {

	private final String pageId;

	private boolean useScrollPage = true;

	private ITableLabelProvider labelProvider;

	private TreeViewer viewer;

	private PreferenceListExtension[] extensions;

	private Composite details;

	private final Map<PreferenceListExtension, Composite> shown = new HashMap<PreferenceListExtension, Composite>();

	public PreferenceListTableTreePage(String pageId, String title) {
		super(title);
		this.pageId = pageId;
	}

	public void init(IWorkbench workbench) {
	}

	/** Whether the controls of the selected entry sit in a scrolled area. */
	protected void setUseScrollPage(boolean useScrollPage) {
		this.useScrollPage = useScrollPage;
	}

	/** The columns' text and images of the entries. */
	protected void setLabelProvider(ITableLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/** The visible entries contributed to this page, made on first use. */
	public PreferenceListExtension[] getPreferenceExtensions() {
		if (extensions == null) {
			List<PreferenceListExtension> list = new ArrayList<PreferenceListExtension>();
			PreferenceListDescriptor[] descs = PreferenceListManager.getExtensionsForPlugin(pageId);
			for (int i = 0; i < descs.length; i++) {
				PreferenceListExtension ext = descs[i].createObject();
				if (ext != null && ext.isVisible()) {
					attach(ext);
					list.add(ext);
				}
			}
			extensions = list.toArray(new PreferenceListExtension[list.size()]);
		}
		return extensions;
	}

	private void attach(PreferenceListExtension ext) {
		ext.setPrefPage(this);
		if (ext instanceof PreferenceListChild) {
			((PreferenceListChild) ext).setParentPreferencePage(this);
		}
		PreferenceListExtension[] children = getChildren(ext);
		for (int i = 0; i < children.length; i++) {
			attach(children[i]);
		}
	}

	/** The entries beneath this one; a node answers null when it has none. */
	private static PreferenceListExtension[] getChildren(Object ext) {
		PreferenceListExtension[] children = ext instanceof PreferenceListNode ? ((PreferenceListNode) ext).getChildren() : null;
		return children != null ? children : new PreferenceListExtension[0];
	}

	protected Control createContents(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		area.setLayout(layout);

		viewer = new TreeViewer(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		new TreeColumn(viewer.getTree(), SWT.NONE).setWidth(250);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getPreferenceExtensions();
			}

			public Object[] getChildren(Object element) {
				return PreferenceListTableTreePage.getChildren(element);
			}

			public Object getParent(Object element) {
				return element instanceof PreferenceListNode ? ((PreferenceListNode) element).getParent() : null;
			}

			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		if (labelProvider != null) {
			viewer.setLabelProvider(labelProvider);
		}
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (selected instanceof PreferenceListExtension) {
					show((PreferenceListExtension) selected);
				}
			}
		});

		Composite holder = area;
		if (useScrollPage) {
			ScrolledPage page = new ScrolledPage(area);
			page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			holder = page.getBody();
			holder.setLayout(new GridLayout());
		}
		details = new Composite(holder, SWT.NONE);
		details.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		details.setLayout(new StackLayout());
		viewer.setInput(pageId);
		viewer.expandAll();
		return area;
	}

	/** Shows the controls of the entry, made and filled the first time. */
	private void show(PreferenceListExtension ext) {
		Composite composite = shown.get(ext);
		if (composite == null) {
			composite = new Composite(details, SWT.NONE);
			composite.setLayout(new GridLayout());
			ext.createControls(composite);
			ext.initializeValues();
			shown.put(ext, composite);
		}
		((StackLayout) details.getLayout()).topControl = composite;
		details.layout(true, true);
		// the scrolled pages around the details (this page's and the one a subclass puts it in)
		// take the height of the controls now shown
		for (Control c = details; c != null; c = c.getParent()) {
			if (c instanceof ScrolledPage) {
				((ScrolledPage) c).reflow(true);
				((ScrolledPage) c).getBody().layout(true, true);
			}
		}
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/** The tree of the entries; null before the page's controls are made. */
	public Control getTableControl() {
		return viewer != null ? viewer.getTree() : null;
	}

	/** The row of the entry; null when it is not in the tree. */
	public TreeItem getTreeItem(PreferenceListExtension ext) {
		return viewer != null ? (TreeItem) viewer.testFindItem(ext) : null;
	}

	public void refreshTableItems() {
		if (viewer != null) {
			viewer.refresh();
			viewer.expandAll();
		}
	}

	public void refreshTableItem(PreferenceListExtension ext) {
		if (viewer != null) {
			viewer.update(ext, null);
		}
	}

	/** Stores the values of every entry whose controls were shown. */
	protected void savePreferenceValues() {
		for (PreferenceListExtension ext : shown.keySet()) {
			ext.saveValues();
		}
	}

	/** Puts the defaults in the controls of every entry shown. */
	protected void restoreDefaultPrefs() {
		for (PreferenceListExtension ext : shown.keySet()) {
			ext.resetDefaults();
		}
	}

	public boolean performOk() {
		savePreferenceValues();
		return true;
	}

	protected void performDefaults() {
		restoreDefaultPrefs();
		super.performDefaults();
	}
}
