package com.ibm.collaboration.realtime.sample.quickresponse;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class will display the Quick Response pulldown menu and open the Quick
 * Response dialog when the user clicks the Quick Response button.
 * 
 */
@SuppressWarnings("restriction")
public class QrOpenPopupAddOnAction extends ChatWindowAction {
	private Menu quickResponseMenu;
	/**
	 * Flipped only by run(), so it records what the last click did, not whether the pop up is on
	 * screen right now.
	 */
	private boolean isPopupShowing = false;

	/**
	 * Constructor.
	 */
	public QrOpenPopupAddOnAction() {
		// A drop down style action gets both a button that runs run() and an arrow whose menu
		// comes from getMenuCreator().
		super(IAction.AS_DROP_DOWN_MENU); // Drop down button so the menu creator supplies the responses.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		ChatWindowHandler chatWindowHandler = getChatWindowHandler();
		if (isPopupShowing)
			chatWindowHandler.closePopup(QuickResponsePlugin.POPUP_ADDON_ID);
		else
			chatWindowHandler.createPopupMessageArea(QuickResponsePlugin.POPUP_ADDON_ID, QrPopupAddOn.PREFERRED_HEIGHT);
		// The flag flips after the call, so successive clicks alternate between opening and
		// closing the pop up.
		isPopupShowing = !isPopupShowing;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#getMenuCreator()
	 */
	@Override
	public IMenuCreator getMenuCreator() {
		return new IMenuCreator() {

			public Menu getMenu(Control parent) {
				// The menu is rebuilt from storage on every request so edits show up at once. The
				// previous menu is disposed first to release its native resources.
				if (quickResponseMenu != null && quickResponseMenu.isDisposed() == false)
					quickResponseMenu.dispose();
				quickResponseMenu = new Menu(parent);
				createMenu();
				return quickResponseMenu;
			}

			public Menu getMenu(Menu parent) {
				if (quickResponseMenu != null && quickResponseMenu.isDisposed() == false)
					quickResponseMenu.dispose();
				quickResponseMenu = new Menu(parent);
				createMenu();
				return quickResponseMenu;
			}

			public void dispose() {
				if (quickResponseMenu != null && quickResponseMenu.isDisposed() == false)
					quickResponseMenu.dispose();
			}
		};
	}

	/**
	 * Builds the quick response menu from the stored responses.
	 */
	private void createMenu() {
		ArrayList<?> responses = QuickResponsePlugin.getDefault().loadResponses();
		Iterator<?> iter = responses.iterator();

    // At most MAX_DROPDOWN_ITEMS (50) responses appear. With 60 stored, the last 10 show only in
    // the pop up list. The add-new item always follows, even when none are stored.
    for (int i = 0; iter.hasNext() && i < QuickResponsePlugin.MAX_DROPDOWN_ITEMS; i++) {
			// final so the listener below can capture it; each item sends its own text.
			final String qr = (String) iter.next();

			// Build a menu item for the quick response.
			MenuItem sendItem = new MenuItem(quickResponseMenu, SWT.NONE);
			sendItem.setText(qr);
			sendItem.addSelectionListener(new SelectionAdapter() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent
				 * )
				 */
				public void widgetSelected(SelectionEvent e) {
					String htmlEscapedString = QuickResponsePlugin.addHTMLEscapes(qr);
					// Both the plain text and its escaped form are passed, e.g. "a<b" and
					// "a&lt;b".
					getChatWindowHandler().sendText(qr, htmlEscapedString);
				}
			});
		}

		// Add the item to configure the quick responses.
		MenuItem newItem = new MenuItem(quickResponseMenu, SWT.NONE);
		newItem.setText(QuickResponsePlugin.ADD_NEW_RESPONSE_MSG);
		newItem.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent
			 * )
			 */
			public void widgetSelected(SelectionEvent e) {
				// With no shell and no filter, the dialog opens on the quick response page.
				PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(null, QuickResponsePlugin.PREFERENCES_PAGE_ID, null, null);
				pref.open();
			}
		});
	}
}
