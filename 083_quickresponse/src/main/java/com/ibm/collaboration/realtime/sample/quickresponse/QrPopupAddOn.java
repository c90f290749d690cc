package com.ibm.collaboration.realtime.sample.quickresponse;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;

import java.util.ArrayList;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class is the implementation of the quick response pop up.
 */
public class QrPopupAddOn implements PopupAddOn, IQuickResponseListener {
	/**
	 * The preferred height of the pop up list.
	 */
	public static final int PREFERRED_HEIGHT = 100;

	/**
	 * The chat handler object for this pop up.
	 */
	private ChatWindowHandler wndHandler = null;

	/**
	 * The list that holds the quick responses.
	 */
	List listResponses;

	/**
	 * Loads the responses from the persistent storage and shows them in the
	 * list.
	 */
	void addItems() {
		// The list is refilled from storage each time, so it matches what the preference page last
		// saved.
		ArrayList<?> responses = QuickResponsePlugin.getDefault().loadResponses();

		for (int i = 0; i < responses.size(); i++)
			listResponses.add((String) responses.get(i));
		// The add-new entry always comes last, so the list is never empty. processSelection
		// recognizes it by its text, so a stored response with exactly this text also opens the
		// preferences.
		listResponses.add(QuickResponsePlugin.ADD_NEW_RESPONSE_MSG);
	}

	/**
	 * Sends the selected item if some item is selected. If the selection is
	 * the add new response item then it opens the preferences page to edit the
	 * quick response items.
	 */
	void processSelection() {
		// Get the selection and process it.
		int selIndex = listResponses.getSelectionIndex();
		// -1 means nothing is selected, and then nothing happens.
		if (selIndex != -1) {
			String selString = listResponses.getItem(selIndex).toString();

			// If the selected item is the last one "<add new response>" then
			// just open the prefs page so user can manage quick responses.
			if (selString.equals(QuickResponsePlugin.ADD_NEW_RESPONSE_MSG)) {
				PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(null, QuickResponsePlugin.PREFERENCES_PAGE_ID, null, null);
				pref.open();
			} else {
				String htmlEscapedString = QuickResponsePlugin.addHTMLEscapes(selString);
				String htmlEscapedString1 = QuickResponsePlugin.addHTMLEscapes(selString);
				wndHandler.sendText(selString, htmlEscapedString1);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn#createControl(com.ibm.collaboration.realtime.chatwindow.
	 * ChatWindowHandler, org.eclipse.swt.widgets.Composite)
	 */
	public Composite createControl(ChatWindowHandler wndHandler, Composite parent) {
		this.wndHandler = wndHandler;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		// SINGLE selection means getSelectionIndex() names the one entry to act on.
		listResponses = new List(composite, (SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL)); // I want H and V scroll bar.
		addItems();
		// Only default selection (double-click or Enter) acts. A single click just selects, so
		// browsing the list sends nothing.
		listResponses.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				processSelection();
			}
		});

		// Return while the list has focus also acts on the selected entry.
		listResponses.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN)
					processSelection();
			}
		});

		// Register self as a listener to get notified of added/deleted
		// quick responses.
		QuickResponsePlugin.getDefault().addListener(this);

		// Also need to remove self as a listener when disposed.
		listResponses.addDisposeListener(new DisposeListener() {
			// Unregistering here stops the plugin from calling quickResponseListUpdated on a
			// disposed list after the chat window closes.
			public void widgetDisposed(DisposeEvent event) {
				QuickResponsePlugin.getDefault().removeListener(QrPopupAddOn.this);
			}
		});

		return composite;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.sample.quickresponse.IQuickResponseListener#quickResponseListUpdated()
	 */
	public void quickResponseListUpdated() {
		// Got notification that the quick responses have been updated in the preference page.
		listResponses.removeAll();
		// Because addItems always appends the add-new entry, select(0) below always has an item to
		// select.
		addItems();
		// Select the first item and ensure it is visible.
		listResponses.select(0);
		listResponses.showSelection();
		// Forces the list to repaint now rather than on the next paint cycle.
		listResponses.redraw();
		listResponses.update();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn#getInitialSize()
	 */
	public int getInitialSize() {
		// Matches the height run() passes to createPopupMessageArea.
		return PREFERRED_HEIGHT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn#getName()
	 */
	public String getName() {
		return "Q/R"; // This is only used if there is no image for the button.
	}
}
