package com.ibm.collaboration.realtime.ui.prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page listing, in a table, the entries other parts add through the preference list
 * extension point (targetId = the page's id). With check boxes, an entry's check turns it on or
 * off ({@link PreferenceListExtension#setEnabled(boolean)}). Selecting an entry shows its
 * controls in the group below the table; OK stores the values of every entry, Defaults resets
 * them.
 */
public class PreferenceListPage extends PreferencePage implements IWorkbenchPreferencePage {

	private final String pageId;

	private final String header;

	private final boolean checkable;

	/** The text above the table. */
	protected Text directions;

	/** The table of the entries; each item's data is its descriptor's id. */
	protected Table prefTable;

	/** The group holding the controls of the selected entry; its text is the entry's label. */
	protected Group groupLabel;

	/** The contributions shown, in table order. */
	protected PreferenceListDescriptor[] descs = new PreferenceListDescriptor[0];

	/** The entry selected; null while none is. */
	protected PreferenceListExtension currentPref;

	private final Map<String, PreferenceListExtension> extensions = new HashMap<String, PreferenceListExtension>();

	private final Map<PreferenceListExtension, Composite> shown = new HashMap<PreferenceListExtension, Composite>();

	private Composite details;

	/**
	 * @param pageId the targetId the entries name
	 * @param header the text above the table
	 * @param checkable whether each entry has a check box that turns it on or off
	 */
	public PreferenceListPage(String pageId, String header, boolean checkable) {
		this.pageId = pageId;
		this.header = header;
		this.checkable = checkable;
	}

	public void init(IWorkbench workbench) {
	}

	/** Makes the entry of a contribution and hands it this page; null when it can't be made. */
	protected PreferenceListExtension createPreferenceExtension(PreferenceListDescriptor descriptor) {
		PreferenceListExtension ext = descriptor.createObject();
		if (ext != null)
			ext.setPrefPage(this);
		return ext;
	}

	/** The label of an entry in the table. */
	protected String getLabel(PreferenceListExtension pref, PreferenceListDescriptor desc) {
		return pref != null ? pref.getLabel() : desc.getLabel();
	}

	protected Control createContents(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new FormLayout());

		directions = new Text(area, SWT.WRAP | SWT.READ_ONLY);
		directions.setText(header != null ? header : ""); //$NON-NLS-1$
		directions.setBackground(area.getBackground());
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 4);
		fd.left = new FormAttachment(0, 4);
		fd.right = new FormAttachment(100, -4);
		directions.setLayoutData(fd);

		prefTable = new Table(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | (checkable ? SWT.CHECK : 0));
		fd = new FormData();
		fd.top = new FormAttachment(directions, 8);
		fd.left = new FormAttachment(0, 4);
		fd.right = new FormAttachment(100, -4);
		prefTable.setLayoutData(fd);

		groupLabel = new Group(area, SWT.NONE);
		groupLabel.setLayout(new GridLayout());
		fd = new FormData();
		fd.top = new FormAttachment(prefTable, 8);
		fd.left = new FormAttachment(0, 4);
		fd.right = new FormAttachment(100, -4);
		fd.bottom = new FormAttachment(100, -4);
		groupLabel.setLayoutData(fd);
		details = new Composite(groupLabel, SWT.NONE);
		details.setLayout(new StackLayout());

		List<PreferenceListDescriptor> list = new ArrayList<PreferenceListDescriptor>();
		PreferenceListDescriptor[] all = PreferenceListManager.getExtensionsForPlugin(pageId);
		for (int i = 0; i < all.length; i++) {
			PreferenceListExtension ext = createPreferenceExtension(all[i]);
			if (ext == null || !ext.isVisible())
				continue;
			extensions.put(all[i].getId(), ext);
			list.add(all[i]);
			TableItem item = new TableItem(prefTable, SWT.NONE);
			item.setData(all[i].getId());
			item.setText(String.valueOf(getLabel(ext, all[i])));
			if (checkable)
				item.setChecked(ext.isEnabled());
		}
		descs = list.toArray(new PreferenceListDescriptor[list.size()]);

		prefTable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				PreferenceListExtension ext = extensions.get(item.getData());
				if (ext == null)
					return;
				if (event.detail == SWT.CHECK) {
					show(ext);
					ext.setEnabled(item.getChecked());
				}
				if (prefTable.getSelectionCount() > 0 && item.equals(prefTable.getSelection()[0]))
					select(ext);
			}
		});
		if (descs.length > 0) {
			prefTable.select(0);
			select(extensions.get(descs[0].getId()));
		}
		return area;
	}

	private void select(PreferenceListExtension ext) {
		currentPref = ext;
		groupLabel.setText(String.valueOf(ext.getLabel()));
		((StackLayout) details.getLayout()).topControl = show(ext);
		groupLabel.layout(true, true);
	}

	/** The controls of the entry, made and filled the first time. */
	private Composite show(PreferenceListExtension ext) {
		Composite composite = shown.get(ext);
		if (composite == null) {
			composite = new Composite(details, SWT.NONE);
			composite.setLayout(new GridLayout());
			ext.createControls(composite);
			ext.initializeValues();
			shown.put(ext, composite);
			TableItem item = getItem(ext);
			ext.setEnabled(item != null && checkable ? item.getChecked() : ext.isEnabled());
		}
		return composite;
	}

	private TableItem getItem(PreferenceListExtension ext) {
		TableItem[] items = prefTable.getItems();
		for (int i = 0; i < items.length; i++) {
			if (extensions.get(items[i].getData()) == ext)
				return items[i];
		}
		return null;
	}

	/** Puts the entry's check box back to the value given, as when its setting is locked. */
	public void setChecked(PreferenceListExtension ext, boolean checked) {
		TableItem item = prefTable != null ? getItem(ext) : null;
		if (item != null)
			item.setChecked(checked);
	}

	/** The table of the entries. */
	public Table getTableControl() {
		return prefTable;
	}

	public boolean performOk() {
		for (PreferenceListExtension ext : extensions.values())
			ext.saveValues();
		return true;
	}

	protected void performDefaults() {
		for (PreferenceListExtension ext : extensions.values()) {
			boolean enabled = ext.resetDefaults();
			TableItem item = getItem(ext);
			if (item != null && checkable)
				item.setChecked(enabled);
			if (shown.containsKey(ext))
				ext.setEnabled(enabled);
		}
		super.performDefaults();
	}
}
