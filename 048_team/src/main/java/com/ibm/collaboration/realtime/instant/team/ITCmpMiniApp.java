/*
 * SWT panel showing a tree with "Server Places" and "Local Places" roots and a context menu for
 * entering or leaving a place. It registers itself as a listener on the plug-in's shared
 * ITCSettings and unregisters when disposed. serverPlacesRetrieved() adds one tree item per place
 * id not yet shown, tagging each item with a status and its place object. The selection handler
 * reads that status to enable the menu items. m_hstServerPlaceTreeItems mirrors the children of
 * the server root, so the two are always cleared together.
 */
package com.ibm.collaboration.realtime.instant.team;

import com.ibm.collaboration.realtime.instant.team.settings.ITCSettings;
import com.ibm.collaboration.realtime.instant.team.settings.ITISettingsListener;
import com.swtdesigner.ResourceManager;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ITCmpMiniApp extends Composite implements ITISettingsListener {
	private MenuItem MenuItemEnterPlace;

	private MenuItem MenuItemLeavePlace;

	private Tree tree;

	private TreeItem m_TreeItemServerPlaces;

	private TreeItem m_TreeItemLocalPlaces;

	private ITCSettings m_ITCSettings;

	/**
	 * Place id to its TreeItem; used to skip places that are already shown.
	 */
	private Hashtable m_hstServerPlaceTreeItems;

	public ITCmpMiniApp(Composite parent, int style) {
		super(parent, style);
		m_hstServerPlaceTreeItems = new Hashtable();
		// Display.getCurrent() is null off the UI thread, so this constructor must run on the SWT
		// UI thread.
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		tree = new Tree(this, SWT.BORDER);
		tree.addSelectionListener(new TreeSelectionListener());
		FormData formData = new FormData();
		// The tree fills the composite, with a 5-pixel margin on every side.
		formData.bottom = new FormAttachment(100, -5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 5);
		formData.left = new FormAttachment(0, 5);
		tree.setLayoutData(formData);

		Menu m = new Menu(tree);

		tree.setMenu(m);

		MenuItemEnterPlace = new MenuItem(m, SWT.NONE);
		MenuItemEnterPlace
				.addSelectionListener(new MenuItemEnterPlaceSelectionListener());
		MenuItemEnterPlace.setText("Enter Place");
		MenuItemLeavePlace = new MenuItem(m, SWT.NONE);
		MenuItemLeavePlace.setText("Leave Place");

		// The explicit indices keep Server Places first and Local Places second.
		m_TreeItemServerPlaces = new TreeItem(tree, SWT.NONE, 0);
		m_TreeItemServerPlaces.setText("Server Places");
		m_TreeItemServerPlaces.setImage(ResourceManager.getPluginImage(
				Activator.getDefault(), "images/ServerPlaces.png"));
		m_TreeItemLocalPlaces = new TreeItem(tree, SWT.NONE, 1);
		m_TreeItemLocalPlaces.setText("Local Places");
		m_TreeItemLocalPlaces.setImage(ResourceManager.getPluginImage(Activator
				.getDefault(), "images/LocalPlaces.png"));
		layout();
		// Needs the plug-in to be started, since getDefault() is null before construction and
		// after stop.
		m_ITCSettings = Activator.getDefault().getITCSettings();
		m_ITCSettings.addSettingsListener(this);
		// A dispose listener also runs when the view's parent is disposed, which does not call
		// dispose() on this composite.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				m_ITCSettings.removeSettingsListener(ITCmpMiniApp.this);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void loadServerPlaces() {
		try {

			m_ITCSettings.readSettings();

			// The tree items and the id map are cleared together, so the next
			// serverPlacesRetrieved() adds every place again.
			m_TreeItemServerPlaces.removeAll();
			m_hstServerPlaceTreeItems.clear();
			if (m_ITCSettings.ServerURL().length() > 0) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unloadServerPlaces() {
		try {
			m_TreeItemServerPlaces.removeAll();
			m_hstServerPlaceTreeItems.clear();
		} catch (Exception e) {
		}
	}

	public void serverPlacesListRetrievalFailed(String message) {
	}

	/**
	 * Adds items only for new place ids; existing items, and their status, are left as they are.
	 * If places A and B are shown and C arrives, only C is added. The root is expanded only when
	 * at least one place is present.
	 */
	public void serverPlacesRetrieved() {
		try {
			Hashtable mh = m_ITCSettings.ServerPlaces("");

			if (mh.size() > 0) {
				Enumeration enum_places = mh.elements();
				while (enum_places.hasMoreElements()) {
					ITOPlace place = (ITOPlace) enum_places.nextElement();
					if (!m_hstServerPlaceTreeItems.containsKey(place.PlaceID())) {
						TreeItem treeItem = new TreeItem(
								m_TreeItemServerPlaces, SWT.NONE);
						treeItem.setText(place.PlaceName());

						treeItem.setImage(ResourceManager.getPluginImage(
								Activator.getDefault(),
								"images/InActivePlace.png"));
						// "0" marks a place that has not been entered; treeWidgetSelected()
						// enables Enter for "0" and Leave for "1".
						treeItem.setData("status", "0");
						treeItem.setData("object", place);
						m_hstServerPlaceTreeItems.put(place.PlaceID(), treeItem);
					}
				}
				m_TreeItemServerPlaces.setExpanded(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void settingsUpdated() {
	}

	public void settingsRead() {
	}

	protected void menuItemEnterPlaceWidgetSelected(SelectionEvent e) {

		// Opens the dialog whatever tree item is selected.
		ITDlgSinglePlace sp = new ITDlgSinglePlace();
		sp.open();
	}

	/**
	 * No selection disables both menu items. The root items carry no status, so selecting one also
	 * disables both. With several items selected, both are enabled. A status other than "0" or "1"
	 * leaves the menu states unchanged.
	 */
	protected void treeWidgetSelected(SelectionEvent e) {
		try {

			switch (tree.getSelectionCount()) {
			case 0:
				MenuItemEnterPlace.setEnabled(false);
				MenuItemLeavePlace.setEnabled(false);

				break;
			case 1:
				if (tree.getSelection()[0].getData("status") != null) {

					if (tree.getSelection()[0].getData("status").equals("0")) {
						MenuItemEnterPlace.setEnabled(true);
						MenuItemLeavePlace.setEnabled(false);
					} else if (tree.getSelection()[0].getData("status").equals(
							"1")) {
						MenuItemEnterPlace.setEnabled(false);
						MenuItemLeavePlace.setEnabled(true);
					}

				} else {
					MenuItemEnterPlace.setEnabled(false);
					MenuItemLeavePlace.setEnabled(false);
				}
				break;
			default:
				MenuItemEnterPlace.setEnabled(true);
				MenuItemLeavePlace.setEnabled(true);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Forwards to a protected method so a subclass can override the behavior.
	 */
	private class MenuItemEnterPlaceSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			menuItemEnterPlaceWidgetSelected(e);
		}
	}

	private class TreeSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			treeWidgetSelected(e);
		}
	}

}
