/*
 * Builds a tabbed panel that lists one community's alerts in two tables and lets the user add,
 * edit, remove and sort them. The global table holds alerts whose place ID is "ALL", and the place
 * table holds the rest. The constructor builds both tabs through createAlertPage and then fills
 * them from the application's alert Hashtable through loadAlerts. Each row carries its ITAlertData
 * as item data. Each table also maps a key from rowKey to its TableItem through table.setData, and
 * add, remove, edit and sort all keep that mapping in step. OK rebuilds the nested Hashtable from
 * the rows, passes it to setAlerts and disposes the shell; Cancel disposes the shell without
 * saving.
 */
package com.ibm.collaboration.realtime.instant.team.alerts;

import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.ITDialogLayout;
import com.swtdesigner.ResourceManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 *	Manages the alerts
 */
public class ITCmpManageAlerts extends Composite {
	private Image imgSoundAlert = ResourceManager.getPluginImage(Activator.getDefault(), "images/megaphone.png");
	private Image imgFlashAlert = ResourceManager.getPluginImage(Activator.getDefault(), "images/window_star.png");
	private Image imgToastAlert = ResourceManager.getPluginImage(Activator.getDefault(), "images/photo_portrait.png");
	private Button cancelButton;
	private Button okButton;
	private MenuItem editMenuItem;
	private MenuItem editMenuItem1;
	private MenuItem newMenuItem;
	private MenuItem newMenuItem_1;
	private MenuItem removeMenuItem;
	private MenuItem removeMenuItem_1;
	
	private Table tblGlobalAlerts;
	private Button removeButton;
	private Button editButton;
	private Button newButton;
	private Button removeButton_1;
	private Button editButton1;
	private Button newButton_1;
	private TableColumn tblColGlobalAlertFlash;
	private TableColumn tblColPlaceAlertName;
	private TableColumn tblColGlobalAlertName;
	private TableColumn tblColPlaceAlertsIcon;
	private TableColumn tblColPlaceName;
	private Table tblPlaceAlerts;
	private TabItem placeAlertsTabItem;
	private Label label_1;
	
	/**
	 * Starts false and is only ever set to true, by a completed add, edit or remove;
	 * hasAlertContentChanged reports it.
	 */
	private boolean isAnyAlertModified = false;
	/**
	 * Replaced by the constructor argument; it is passed to getAlerts, setAlerts and every
	 * add/edit dialog.
	 */
	private String m_StrCommunityID = new String();
	
	private CLabel lblDesc;
	private TabFolder tabFolder;
	private CLabel lblHeader;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 * @param community
	 */
	public ITCmpManageAlerts(Composite parent, int style, String community) {
		// The order of these steps matters: tabFolder must exist before createAlertPage adds tabs
		// to it, and both table fields must be assigned before loadAlerts fills them.
		super(parent, style);
		m_StrCommunityID = community;
		GridLayout mainGridLayout = new GridLayout(1, false);
		mainGridLayout.marginWidth = 0;
		mainGridLayout.marginHeight = 0;
		mainGridLayout.verticalSpacing = 0;
		setLayout(mainGridLayout);
		
		ITDialogLayout.header(
				this,
				"Manage alerts",
				"Monitor keywords and people across all open rooms, or create alerts for a specific room.");
		
		tabFolder = new TabFolder(this, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalIndent = 8;
		gd.verticalIndent = 8;
		tabFolder.setLayoutData(gd);
		
		// The flag picks the column layout: the global table has Name and Actions, while the place
		// table has Name, Place and Actions. This makes the place name column index 1 in the place
		// table.
		tblGlobalAlerts = createAlertPage("Global Alerts", true);
		tblPlaceAlerts = createAlertPage("Place Based Alerts", false);
		
		// The handlers ignore their event argument, so passing null from the footer callbacks is
		// enough.
		ITDialogLayout.footer(
				this,
				() -> do_okButton_widgetSelected(null),
				() -> do_cancelButton_widgetSelected(null));
		
		loadAlerts();
	}

	/**
	 * Builds one tab with its table, columns, resize and tooltip behaviour, side buttons and
	 * context menu, and returns the table. The global flag decides the column set and which table
	 * every action targets.
	 */
	private Table createAlertPage(String title, boolean global) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(title);
		
		Composite content = new Composite(tabFolder, SWT.NONE);
		GridLayout contentLayout = new GridLayout(2, false);
		contentLayout.marginWidth = 6;
		contentLayout.marginHeight = 6;
		content.setLayout(contentLayout);
		tabItem.setControl(content);
		
		Table table = new Table(content, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText("Name");
		// These are only starting widths; the resize listener below recomputes the Name and Place
		// widths from the table's client area.
		nameColumn.setWidth(global ? 170 : 100);
		nameColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (global) {
					do_tblColGlobalAlertName_widgetSelected(e);
				} else {
					do_tblColPlaceAlertName_widgetSelected(e);
				}
			}
		});
		
		// Only the place table gets this column, which is why updateAlertRow writes three texts
		// for place rows and the place-column sort reads column 1.
		if (!global) {
			tblColPlaceName = new TableColumn(table, SWT.NONE);
			tblColPlaceName.setText("Place");
			tblColPlaceName.setWidth(100);
			tblColPlaceName.addSelectionListener(new TblColPlaceNameSelectionListener());
		}
		
		TableColumn actionsColumn = new TableColumn(table, SWT.NONE);
		actionsColumn.setText("Actions");
		actionsColumn.setWidth(130);
		
		// Actions keeps its width, and the rest (floored at 0) goes to Name in the global table or
		// is split in the place table. For example, a client width of 500 leaves 370: the global
		// Name gets 370, while the place Name gets 230 and Place gets 140. Each column is kept at
		// least 70 wide.
		table.addListener(SWT.Resize, e -> {
			int width = Math.max(0, table.getClientArea().width - actionsColumn.getWidth());
			nameColumn.setWidth(Math.max(70, global ? width : width - 140));
			if (!global) {
				table.getColumn(1).setWidth(Math.max(70, width - nameColumn.getWidth()));
			}
		});
		
		// Double-click edits the selected row, or the first row if none is selected, because of
		// modifyAlert's fallback.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				modifyAlert(global);
			}
		});
		
		// The tooltip is rebuilt on each mouse move from the row under the pointer, and is cleared
		// when the pointer is over no row. The cast relies on every row carrying ITAlertData,
		// which updateAlertRow and the sort both set.
		table.addListener(SWT.MouseMove, e -> {
			TableItem item = table.getItem(new Point(e.x, e.y));
			if (item == null) {
				table.setToolTipText(null);
				return;
			}
			// The tooltip lists the name, the place (in the place table only) and the same action
			// summary as the Actions column.
			ITAlertData alertData = (ITAlertData) item.getData();
			String tooltip = alertData.getAlertName();
			if (!global) {
				tooltip += "\nPlace: " + alertData.getPlaceName();
			}
			tooltip += "\nActions: " + notificationSummary(alertData);
			table.setToolTipText(tooltip);
		});
		
		Composite buttonPanel = new Composite(content, SWT.NONE);
		buttonPanel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		GridLayout panelLayout = new GridLayout(1, false);
		panelLayout.marginWidth = 0;
		panelLayout.marginHeight = 0;
		buttonPanel.setLayout(panelLayout);
		
		// Each action is followed by updateAlertSelection, because an add or edit can put its
		// result in either table, so both tables' buttons may need refreshing.
		addActionButton(buttonPanel, "New...", () -> addAlert(global));
		Button editActionButton = addActionButton(buttonPanel, "Edit...", () -> modifyAlert(global));
		Button removeActionButton = addActionButton(buttonPanel, "Remove", () -> removeAlert(global));
		
		Menu menu = new Menu(table);
		table.setMenu(menu);
		addActionMenu(menu, "New...", () -> addAlert(global));
		MenuItem editAction = addActionMenu(menu, "Edit...", () -> modifyAlert(global));
		MenuItem removeAction = addActionMenu(menu, "Remove", () -> removeAlert(global));
		
		// Edit and remove are only available while a row is selected
		Runnable updateSelection = () -> {
			boolean selected = table.getSelectionCount() > 0;
			editActionButton.setEnabled(selected);
			removeActionButton.setEnabled(selected);
			editAction.setEnabled(selected);
			removeAction.setEnabled(selected);
		};
		// SWT sends Selection only for user clicks, not for select or setSelection calls made from
		// code. That is why the actions and updateAlertRow also run this refresh themselves.
		table.addListener(SWT.Selection, e -> updateSelection.run());
		// Re-checks the selection just before the context menu opens, so its Edit and Remove items
		// match the current selection.
		menu.addListener(SWT.Show, e -> updateSelection.run());
		// Stored under the key "updateSelection" so updateAlertSelection can find it from the
		// table alone. This key shares the table's data map with the row keys.
		table.setData("updateSelection", updateSelection);
		// Runs once now, while the table is empty, so Edit and Remove start out disabled.
		updateSelection.run();
		
		return table;
	}

	/**
	 * Creates a fixed 80x26 push button and returns it so the caller can enable or disable it with
	 * the selection.
	 */
	private Button addActionButton(Composite parent, String label, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		data.widthHint = 80;
		data.heightHint = 26;
		button.setLayoutData(data);
		button.addListener(SWT.Selection, e -> {
			action.run();
			updateAlertSelection();
		});
		return button;
	}
	
	/**
	 * Works like addActionButton, but adds an entry to the table's context menu instead of a
	 * button.
	 */
	private MenuItem addActionMenu(Menu menu, String label, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(label);
		item.addListener(SWT.Selection, e -> {
			action.run();
			updateAlertSelection();
		});
		return item;
	}
	
	/**
	 * Skips a table that is not assigned yet or is already disposed, then runs the enablement
	 * refresh that createAlertPage stored on it.
	 */
	private void updateAlertSelection() {
		for (Table table : new Table[] { tblGlobalAlerts, tblPlaceAlerts }) {
			if (table != null && !table.isDisposed()) {
				Runnable updateSelection = (Runnable) table.getData("updateSelection");
				updateSelection.run();
			}
		}
	}
	
	/**
	 * Lists the enabled actions in a fixed order and joins them with ", "; for example, flash plus
	 * highlight gives "Flash, Highlight", and no enabled action gives "None".
	 */
	private String notificationSummary(ITAlertData alertData) {
		List<String> notifications = new ArrayList<>();
		if (alertData.isFlash()) {
			notifications.add("Flash");
		}
		if (alertData.isPlaySound()) {
			notifications.add("Sound");
		}
		if (alertData.isShowNotification()) {
			notifications.add("Popup");
		}
		if (alertData.isBringFocus()) {
			notifications.add("Focus");
		}
		if (alertData.isHighlight()) {
			notifications.add("Highlight");
		}
		return notifications.isEmpty() ? "None" : String.join(", ", notifications);
	}
	
	/**
	 * The source Hashtable maps "ALL" or a place ID to an inner Hashtable of ITAlertData. Each
	 * alert goes through addUpdate, so a key that is already present overwrites its row instead of
	 * adding a second one. Row order follows Hashtable enumeration, which is unordered. Any
	 * exception ends loading, and the rows added up to that point stay in place.
	 */
	public void loadAlerts() {
		try {
			Hashtable alerts = Activator.getDefault().getITManageApplication().getAlerts(m_StrCommunityID);
			if (alerts.size() > 0) {
				for (Enumeration e = alerts.keys(); e.hasMoreElements();) {
					String AlertName = (String) e.nextElement();
					// The "ALL" bucket fills the global table; every other key is treated as a
					// place ID and fills the place table.
					if (AlertName.equals("ALL")) {
						Hashtable glb = (Hashtable) alerts.get(AlertName);
						if (glb.size() > 0) {
							for (Enumeration e1 = glb.elements(); e1.hasMoreElements();) {
								addUpdateGlobalAlert((ITAlertData) e1.nextElement());
							}
						}
					} else {
						Hashtable pb = (Hashtable) alerts.get(AlertName);
						if (pb.size() > 0) {
							for (Enumeration e1 = pb.elements(); e1.hasMoreElements();) {
								addUpdatePlaceAlerts((ITAlertData) e1.nextElement());
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Dispose the composite
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	public boolean hasAlertContentChanged() {
		return isAnyAlertModified;
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private class NewButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_newButton_widgetSelected(e);
		}
	}

	private class NewButton_1SelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_newButton_1_widgetSelected(e);
		}
	}

	private class CancelButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_cancelButton_widgetSelected(e);
		}
	}

	private class RemoveButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_removeButton_widgetSelected(e);
		}
	}

	private class EditButton1SelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_editButton1_widgetSelected(e);
		}
	}

	private class EditButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_editButton_widgetSelected(e);
		}
	}

	private class RemoveButton_1SelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_removeButton_1_widgetSelected(e);
		}
	}

	private class OkButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_okButton_widgetSelected(e);
		}
	}

	/**
	 * Modify an existing Alert
	 * @param global if to modify a global alert
	 */
	private void modifyAlert(boolean global) {
		// On an empty table it does nothing; otherwise it edits the selected row, or selects the
		// first row if none is selected. A null result from the dialog leaves everything
		// unchanged. Otherwise the old row is removed first, so a renamed alert leaves no stale
		// row key. The result then goes to the table that matches its place ID, so an edit can
		// move an alert between the two tables.
		try {
			if (global) {
				if (tblGlobalAlerts.getItemCount() > 0) {
					if (tblGlobalAlerts.getSelectionIndex() == -1)
						tblGlobalAlerts.select(0);
					ITDlgAddEditAlert dlg = new ITDlgAddEditAlert(getShell());
					dlg.setCommunity(m_StrCommunityID);
					// The dialog is seeded with the row's own ITAlertData.
					dlg.setAlertData((ITAlertData) tblGlobalAlerts.getItem(tblGlobalAlerts.getSelectionIndex()).getData());
					ITAlertData modifiedAlert = dlg.open();
					if (modifiedAlert != null) {
						removeAlert(global);
						isAnyAlertModified = true;
						if (modifiedAlert.getPlaceID().equals("ALL")) {
							addUpdateGlobalAlert(modifiedAlert);
						} else {
							addUpdatePlaceAlerts(modifiedAlert);
						}
					}
				}
			} else {
				if (tblPlaceAlerts.getItemCount() > 0) {
					if (tblPlaceAlerts.getSelectionIndex() == -1)
						tblPlaceAlerts.select(0);
					ITDlgAddEditAlert dlg = new ITDlgAddEditAlert(getShell());
					dlg.setCommunity(m_StrCommunityID);
					dlg.setAlertData((ITAlertData) tblPlaceAlerts.getItem(tblPlaceAlerts.getSelectionIndex()).getData());
					ITAlertData modifiedAlert = dlg.open();
					if (modifiedAlert != null) {
						removeAlert(global);
						isAnyAlertModified = true;
						if (!modifiedAlert.getPlaceID().equals("ALL")) {
							addUpdatePlaceAlerts(modifiedAlert);
						} else {
							addUpdateGlobalAlert(modifiedAlert);
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Remove an existing Alert
	 * @param global if to remove a global alert
	 */
	private void removeAlert(boolean global) {
		// Removes the selected row, or the first row if none is selected. The key mapping is
		// cleared before the row is disposed so that duplicate checks and updateAlertRow no longer
		// find it. The first remaining row is then selected, so the next Edit or Remove has a
		// target.
		try {
			if (global) {
				if (tblGlobalAlerts.getItemCount() > 0) {
					if (tblGlobalAlerts.getSelectionIndex() == -1)
						tblGlobalAlerts.select(0);
					ITAlertData item = (ITAlertData) tblGlobalAlerts.getItem(tblGlobalAlerts.getSelectionIndex()).getData();
					// In the global table the row key is the alert name, which is what rowKey
					// returns for that table.
					tblGlobalAlerts.setData(item.getAlertName(), null);
					tblGlobalAlerts.getItem(tblGlobalAlerts.getSelectionIndex()).dispose();
					isAnyAlertModified = true;
					if (tblGlobalAlerts.getItemCount() > 0)
						tblGlobalAlerts.select(0);
				}
			} else {
				if (tblPlaceAlerts.getItemCount() > 0) {
					if (tblPlaceAlerts.getSelectionIndex() == -1)
						tblPlaceAlerts.select(0);
					ITAlertData item = (ITAlertData) tblPlaceAlerts.getItem(tblPlaceAlerts.getSelectionIndex()).getData();
					tblPlaceAlerts.setData(rowKey(tblPlaceAlerts, item), null);
					tblPlaceAlerts.getItem(tblPlaceAlerts.getSelectionIndex()).dispose();
					isAnyAlertModified = true;
					if (tblPlaceAlerts.getItemCount() > 0)
						tblPlaceAlerts.select(0);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Add a new Alert
	 * @param global if to add a global alert
	 */
	private void addAlert(boolean global) {
		// The dialog receives both tables and the global flag. Where a returned alert goes depends
		// on its place ID, not on which tab opened the dialog. A null result means nothing is
		// added.
		try {
			ITDlgAddEditAlert dlg = new ITDlgAddEditAlert(getShell());
			dlg.setCommunity(m_StrCommunityID);
			dlg.setTables(tblGlobalAlerts, tblPlaceAlerts);
			dlg.createGlobalAlert(global);
			ITAlertData addedAlert = dlg.open();
			if (addedAlert != null) {
				if (addedAlert.getPlaceID().equals("ALL")) {
					// A duplicate key shows a message and selects the existing row; nothing is
					// added and the modified flag stays unchanged.
					if (tblGlobalAlerts.getData(addedAlert.getAlertName()) != null) {
						MessageBox mb = new MessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
						mb.setText("Instant TeamSessions");
						mb.setMessage("Alert with specified name already exists.");
						mb.open();
						tblGlobalAlerts.setSelection((TableItem) tblGlobalAlerts.getData(addedAlert.getAlertName()));
					} else {
						isAnyAlertModified = true;
						addUpdateGlobalAlert(addedAlert);
					}
				} else {
					// Place keys include the place ID, so the same name is accepted in another
					// place but is rejected a second time within the same place.
					if (tblPlaceAlerts.getData(rowKey(tblPlaceAlerts, addedAlert)) != null) {
						MessageBox mb = new MessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
						mb.setText("Instant TeamSessions");
						mb.setMessage("Alert with specified name already exists.");
						mb.open();
						tblPlaceAlerts.setSelection((TableItem) tblPlaceAlerts.getData(rowKey(tblPlaceAlerts, addedAlert)));
					} else {
						isAnyAlertModified = true;
						addUpdatePlaceAlerts(addedAlert);
					}
				}
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Add/update a place  based alert into the table
	 * @param alert
	 */
	private void addUpdatePlaceAlerts(final ITAlertData alert) {
		updateAlertRow(tblPlaceAlerts, alert, false);
	}
	
	/**
	 * Add/update a global alert into the table
	 * @param alert
	 */
	private void addUpdateGlobalAlert(final ITAlertData alert) {
		updateAlertRow(tblGlobalAlerts, alert, true);
	}
	
	/**
	 * Each table maps a row key to its row through table.setData(key, item). The key is the alert
	 * name in the global table and the place ID with the name in the place table, so names are
	 * unique within the global table and within each place. An existing, undisposed row for the
	 * key is reused and overwritten, so adding an alert whose key is already present replaces that
	 * row instead of adding a second one.
	 */
	private void updateAlertRow(Table table, final ITAlertData alert, boolean global) {
		// Looks up the row through the table-level key map instead of scanning the rows; a
		// disposed row counts as missing.
		TableItem item = (TableItem) table.getData(rowKey(table, alert));
		if (item == null || item.isDisposed()) {
			item = new TableItem(table, SWT.NONE);
			table.setData(rowKey(table, alert), item);
		}
		// Item data carries the alert object itself, which tooltips, edit, remove, sort and OK
		// read back.
		item.setData(alert);
		item.setText(global ? new String[] { alert.getAlertName(), notificationSummary(alert) }
				: new String[] { alert.getAlertName(), alert.getPlaceName(), notificationSummary(alert) });
		// Selects the changed row and refreshes the buttons itself, because setSelection sends no
		// Selection event.
		table.setSelection(item);
		updateAlertSelection();
	}
	
	/**
	 * Uses identity to pick the global table; any other table gets the place key. For example, an
	 * alert "Build" in place "P1" gets the key "P1\nBuild".
	 */
	private String rowKey(Table table, ITAlertData alert) {
		if (table == tblGlobalAlerts) {
			return alert.getAlertName();
		}
		return alert.getPlaceID() + "\n" + alert.getAlertName();
	}
	
	/**
	 * These handlers pass true to act on the global table and false for the place table, ignoring
	 * the event.
	 */
	protected void do_newButton_widgetSelected(SelectionEvent e) {
		try {
			addAlert(true);
		} catch (Exception ex) {
		}
	}
	
	protected void do_newButton_1_widgetSelected(SelectionEvent e) {
		try {
			addAlert(false);
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Closes without calling setAlerts, so edits made in the tables are dropped.
	 */
	protected void do_cancelButton_widgetSelected(SelectionEvent e) {
		try {
			getShell().dispose();
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_editButton1_widgetSelected(SelectionEvent e) {
		try {
			modifyAlert(false);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_removeButton_widgetSelected(SelectionEvent e) {
		try {
			removeAlert(true);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_editButton_widgetSelected(SelectionEvent e) {
		try {
			modifyAlert(true);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_removeButton_1_widgetSelected(SelectionEvent e) {
		try {
			removeAlert(false);
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Rebuilds the same nested shape that loadAlerts reads. Global rows go into one Hashtable
	 * under "ALL", keyed by alert name, and place rows are grouped into a Hashtable per place ID.
	 * A table with no rows adds no entry, so with no alerts an empty Hashtable is saved.
	 */
	protected void do_okButton_widgetSelected(SelectionEvent e) {
		try {
			Hashtable alerts = new Hashtable();
			if (tblGlobalAlerts.getItemCount() > 0) {
				Hashtable glb = new Hashtable();
				for (int k = 0; k < tblGlobalAlerts.getItemCount(); k++) {
					ITAlertData alertData = (ITAlertData) tblGlobalAlerts.getItem(k).getData(); 
					glb.put(alertData.getAlertName(), alertData);
				}
				alerts.put("ALL", glb);
			}
		
			if (tblPlaceAlerts.getItemCount() > 0)  {
				for (int k = 0; k < tblPlaceAlerts.getItemCount(); k++) {
					ITAlertData alertData = (ITAlertData) tblPlaceAlerts.getItem(k).getData();
					if (alerts.containsKey(alertData.getPlaceID())) {
						Hashtable pb = (Hashtable) alerts.get(alertData.getPlaceID());
						pb.put(alertData.getAlertName(), alertData);
						// Re-stores the same inner Hashtable under its place ID, so the map ends
						// with one entry per place.
						alerts.remove(alertData.getPlaceID());
						alerts.put(alertData.getPlaceID(), pb);
					} else {
						Hashtable pb = new Hashtable();
						pb.put(alertData.getAlertName(), alertData);
						alerts.put(alertData.getPlaceID(), pb);						
					}	
				}
			}
			
			// The shell is disposed only after setAlerts returns; if saving throws, the catch
			// leaves the dialog open.
			Activator.getDefault().getITManageApplication().setAlerts(alerts, m_StrCommunityID);
			getShell().dispose();
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * The context-menu handlers reuse the same actions as the buttons.
	 */
	protected void do_newMenuItem_widgetSelected(SelectionEvent e) {
		try {
			addAlert(true);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_editMenuItem_widgetSelected(SelectionEvent e) {
		try {
			modifyAlert(true);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_removeMenuItem_widgetSelected(SelectionEvent e) {
		try {
			removeAlert(true);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_newMenuItem_1_widgetSelected(SelectionEvent e) {
		try {
			addAlert(false);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_removeMenuItem_1_widgetSelected(SelectionEvent e) {
		try {
			removeAlert(false);
		} catch (Exception ex) {
			
		}
	}
	
	protected void do_editMenuItem1_widgetSelected(SelectionEvent e) {
		try {
			modifyAlert(false);
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * The double-click handlers edit the selected row of their table.
	 */
	protected void do_tblGlobalAlerts_mouseDoubleClick(MouseEvent e) {
		try {
			modifyAlert(true);
		} catch (Exception ex) {
			
		}
	}
	
	@SuppressWarnings("unused")
	private class TblGlobalAlertsMouseListener extends MouseAdapter {
		public void mouseDoubleClick(MouseEvent e) {
			do_tblGlobalAlerts_mouseDoubleClick(e);
		}
	}
	
	protected void do_tblPlaceAlerts_mouseDoubleClick(MouseEvent e) {
		try {
			modifyAlert(false);
		} catch (Exception ex) {
			
		}
	}
	
	@SuppressWarnings("unused")
	private class TblPlaceAlertsMouseListener extends MouseAdapter {
		public void mouseDoubleClick(MouseEvent e) {
			do_tblPlaceAlerts_mouseDoubleClick(e);
		}
	}
	
	/**
	 * Sorts the global table by column 0. On the first click, a null sort column is set with
	 * direction UP, which then leads to an ascending sort with the indicator set to DOWN. A second
	 * click on the same column sorts descending and sets UP. A click on a different column sorts
	 * ascending and sets DOWN.
	 */
	protected void do_tblColGlobalAlertName_widgetSelected(SelectionEvent e) {
		try {
			/* When the sort column is null sort by the column that was clicked */
			if (tblGlobalAlerts.getSortColumn() == null) {
				tblGlobalAlerts.setSortColumn((TableColumn) e.widget);
				tblGlobalAlerts.setSortDirection(SWT.UP);
			}
	
			/*
			 * If the event column was clicked the next time reverse the sort order otherwise sort ascending
			 */
			if (tblGlobalAlerts.getSortColumn().equals((TableColumn) e.widget))
				if (tblGlobalAlerts.getSortDirection() == SWT.DOWN) {
					sortStringTableColumn(tblGlobalAlerts, (TableColumn) e.widget, 0, false);
					tblGlobalAlerts.setSortColumn((TableColumn) e.widget);
					tblGlobalAlerts.setSortDirection(SWT.UP);
				} else {
					sortStringTableColumn(tblGlobalAlerts, (TableColumn) e.widget, 0, true);
					tblGlobalAlerts.setSortColumn((TableColumn) e.widget);
					tblGlobalAlerts.setSortDirection(SWT.DOWN);
				}
			else {
				sortStringTableColumn(tblGlobalAlerts, (TableColumn) e.widget, 0, true);
				tblGlobalAlerts.setSortColumn((TableColumn) e.widget);
				tblGlobalAlerts.setSortDirection(SWT.DOWN);
			}
		} catch (Exception ex) {
			
		}
			
	}

	private class TblColPlaceNameSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_tblColPlaceName_widgetSelected(e);
		}
	}

	@SuppressWarnings("unused")
	private class TblColGlobalAlertNameSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_tblColGlobalAlertName_widgetSelected(e);
		}
	}

	/**
	 * Works the same way as the global name sort, but on the place table's Name column (index 0).
	 */
	protected void do_tblColPlaceAlertName_widgetSelected(SelectionEvent e) {
		try {
			/* When the sort column is null sort by the column that was clicked */
			if (tblPlaceAlerts.getSortColumn() == null) {
				tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
				tblPlaceAlerts.setSortDirection(SWT.UP);
			}
	
			/*
			 * If the event column was clicked the next time reverse the sort order otherwise sort ascending
			 */
			if (tblPlaceAlerts.getSortColumn().equals((TableColumn) e.widget))
				if (tblPlaceAlerts.getSortDirection() == SWT.DOWN) {
					sortStringTableColumn(tblPlaceAlerts, (TableColumn) e.widget, 0, false);
					tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
					tblPlaceAlerts.setSortDirection(SWT.UP);
				} else {
					sortStringTableColumn(tblPlaceAlerts, (TableColumn) e.widget, 0, true);
					tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
					tblPlaceAlerts.setSortDirection(SWT.DOWN);
				}
			else {
				sortStringTableColumn(tblPlaceAlerts, (TableColumn) e.widget, 0, true);
				tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
				tblPlaceAlerts.setSortDirection(SWT.DOWN);
			}
		} catch (Exception ex) {
			
		}
			
	}
	

	/**
	 * Works the same way, but sorts the place table by its Place column (index 1).
	 */
	protected void do_tblColPlaceName_widgetSelected(SelectionEvent e) {
		try {
			/* When the sort column is null sort by the column that was clicked */
			if (tblPlaceAlerts.getSortColumn() == null) {
				tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
				tblPlaceAlerts.setSortDirection(SWT.UP);
			}
	
			/*
			 * If the event column was clicked the next time reverse the sort order otherwise sort ascending
			 */
			if (tblPlaceAlerts.getSortColumn().equals((TableColumn) e.widget))
				if (tblPlaceAlerts.getSortDirection() == SWT.DOWN) {
					sortStringTableColumn(tblPlaceAlerts, (TableColumn) e.widget, 1, false);
					tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
					tblPlaceAlerts.setSortDirection(SWT.UP);
				} else {
					sortStringTableColumn(tblPlaceAlerts, (TableColumn) e.widget, 1, true);
					tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
					tblPlaceAlerts.setSortDirection(SWT.DOWN);
				}
			else {
				sortStringTableColumn(tblPlaceAlerts, (TableColumn) e.widget, 1, true);
				tblPlaceAlerts.setSortColumn((TableColumn) e.widget);
				tblPlaceAlerts.setSortDirection(SWT.DOWN);
			}
		} catch (Exception ex) {
			
		}
	}

	@SuppressWarnings("unused")
	private class TblColPlaceAlertNameSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_tblColPlaceAlertName_widgetSelected(e);
		}
	}

	/**
	 * Compares all of the columns in the given column index with the first value and bubble sorts them so that the entire
	 * table is sorted ascending or descending based on the passed in colIndex
	 * @param table
	 * @param column
	 * @param colIndex
	 * @param ascending
	 */
	private void sortStringTableColumn(Table table, TableColumn column, int colIndex, boolean ascending) {
		// Performs an insertion sort in place on the rows' text in column colIndex. Each row i is
		// compared with the earlier rows, which are already sorted. At the first earlier row j
		// that it should come before, row i is disposed and re-created at index j. For example,
		// "b","c","a" ascending: "c" stays, and "a" is moved before "b", giving "a","b","c". Equal
		// texts do not move, so their order is kept.
		try {
			Activator.getDefault().log(Level.INFO, "ITCmpManageAlerts: sortStringTableColumn(): entered");
			
			TableItem[] itemArr = table.getItems();
			int i, j, idx;
			String s1, s2;
			Boolean higher;
	
			// Compares with the default locale's collation rules, not raw string order.
			Collator collator = Collator.getInstance(Locale.getDefault());
	
			idx = colIndex;
	
			i = 1;
			while (i < itemArr.length) {
				s1 = itemArr[i].getText(idx);
	
				j = 0;
				while (j < i) {
					s2 = itemArr[j].getText(idx);
	
					// When ascending, a move happens only if s1 is strictly less than s2; when
					// descending, only if it is strictly greater.
					higher = ascending ? collator.compare(s1, s2) < 0 : collator.compare(s1, s2) > 0;
	
					if (higher) {
						ITAlertData itm = (ITAlertData) itemArr[i].getData();
						// The key is cleared before dispose and then pointed at the new row, so
						// the addUpdate call below finds and fills that row instead of creating a
						// second one.
						table.setData(rowKey(table, itm), null);
						itemArr[i].dispose();
						TableItem tableItem = new TableItem(table, SWT.BORDER, j);
						table.setData(rowKey(table, itm), tableItem);
						tableItem.setData(itm);
						// The re-created row has no text yet; addUpdate writes its texts and
						// selects it.
						if (itm.getPlaceID().equals("ALL")) {
							addUpdateGlobalAlert(itm);
						} else {
							addUpdatePlaceAlerts(itm);
						}
	
						// Disposing and inserting shift the row indexes, so the array is read
						// again.
						itemArr = table.getItems();
						// Setting j to i, followed by j++, ends the inner loop for this row.
						j = i;
					}
					j++;
				}
				i++;
			}
			Activator.getDefault().log(Level.INFO, "ITCmpManageAlerts: sortStringTableColumn(): exited");
		} catch (Exception ex) {
			// A failure is logged with its message, and the table stays in whatever order it had
			// reached.
			Activator.getDefault().log(Level.SEVERE, "ITCmpManageAlerts: sortStringTableColumn(): " + ex.getMessage());
		}
	}
}
