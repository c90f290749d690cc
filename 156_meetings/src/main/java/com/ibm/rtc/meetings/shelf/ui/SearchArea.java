package com.ibm.rtc.meetings.shelf.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.shelf.strings.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * This class is used to initiate searching of available meetings
 */
public class SearchArea extends Composite implements DisposeListener {

	// Shelf this area is part of
	private MeetingsShelf shelf = null;
			
	// Background color of this area
	private Color searchBackgroundColor = null;
	
	// Search button
	private Button searchButton = null;
	
	// Search hidden field checkbox button
	private Button searchHiddenButton = null;
	
	// Text box for entering the search key to use
	private Text searchText = null;
	
	
	/**
	 * Builds a search field, a search button and a hidden-rooms check box. The check box stays
	 * collapsed and invisible until handleHiddenSearchAllowed(true) is called.
	 */
	public SearchArea(Composite parent, int style) {
		
		super(parent, style);
		
		// Registered first so that widgetDisposed always runs and can free the background color.
		this.addDisposeListener(this);
		
		// Set the background of this area
		this.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// In high contrast no Color is allocated. The field stays null, and
		// handleHiddenSearchAllowed then leaves the check box colors alone.
		if (!Display.getDefault().getHighContrast()) {
			this.searchBackgroundColor = new Color(Display.getDefault(), 134, 134, 134);
			this.setBackground(searchBackgroundColor);
		}
		
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 2;
		formLayout.marginLeft = 8;
		
		if (OSUtils.isMac()) {
			formLayout.spacing = 3;
			formLayout.marginTop = 5;
			formLayout.marginBottom = 4;
		} else {
			formLayout.spacing = 6;
			formLayout.marginTop = 8;
			formLayout.marginBottom = 6;
		}
		
		this.setLayout(formLayout);
		
		int textStyle = SWT.SINGLE | SWT.LEFT;
		if (Display.getDefault().getHighContrast()) {
			textStyle = textStyle | SWT.BORDER;
		}
		searchText = new Text(this, textStyle);
		searchButton = new Button(this, SWT.PUSH);
		searchHiddenButton = new Button(this, SWT.CHECK);
		searchButton.setText(Messages.searchRoomsBtn);
		if (!Display.getDefault().getHighContrast()) {
			searchButton.setBackground(searchBackgroundColor);
		}
		
		searchText.setMessage(Messages.meetingRoomSearchTextTip);
		searchText.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			public void getName(AccessibleEvent e) {

				e.result = Messages.meetingRoomSearchTextTip;
			}
		});
		searchHiddenButton.setText(Messages.chkSearchHidden);
		if (!SwtUtils.usingHighContrast()) {
			// A white background for now. handleHiddenSearchAllowed later replaces it with the
			// area color and white text.
			searchHiddenButton.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		
		// Set the layout of the search text control
		FormData contextTextFormData = new FormData();
		
		if (OSUtils.isMac()) {
			contextTextFormData.left = new FormAttachment(0, 0);
			contextTextFormData.top = new FormAttachment(0, 4);
			// The field ends at the search button's left edge, less the layout spacing.
			contextTextFormData.right = new FormAttachment(searchButton, 0);
		} else {
			contextTextFormData.left = new FormAttachment(0, 0);
			contextTextFormData.top = new FormAttachment(0, 3);
			contextTextFormData.right = new FormAttachment(searchButton, 0);
		}
		
		contextTextFormData.bottom = new FormAttachment(100, -8);
		searchText.setLayoutData(contextTextFormData);
		
		// Setup the formatting for the search button
		FormData searchButtonFormData = new FormData();
		searchButtonFormData.top = new FormAttachment(0, 0);
		if (OSUtils.isWin32() || OSUtils.isLinux()) {
			searchButtonFormData.right = new FormAttachment(100, 0);
		} else {
			searchButtonFormData.right = new FormAttachment(100, -3);
		}
		searchButton.setLayoutData(searchButtonFormData);
		
		// Setup the formatting for the search hidden button
		FormData searchHiddenButtonFormData = new FormData();
		// The check box row sits under the button and spans the full width. Its height of 0 keeps
		// it collapsed.
		searchHiddenButtonFormData.top = new FormAttachment(searchButton, 0);
		searchHiddenButtonFormData.left = new FormAttachment(0, 0);
		searchHiddenButtonFormData.right = new FormAttachment(100, 0);
		searchHiddenButtonFormData.bottom = new FormAttachment(100, 0);
		searchHiddenButtonFormData.height = 0;
		searchHiddenButton.setLayoutData(searchHiddenButtonFormData);
		// The box starts unchecked, so searches exclude hidden rooms until it is shown and
		// checked. Hiding it again clears a selection already made.
		searchHiddenButton.setVisible(false);
		searchHiddenButton.setEnabled(false);
		
		// Hook up all the listeners
		addListeners();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		
		if (searchBackgroundColor != null) {
			searchBackgroundColor.dispose();
		}
		
		this.shelf = null;
	}
	
	
	/************************************************************************
	 * 
	 * Public methods that I use in the shelf
	 *
	 ***********************************************************************/
	
	
	/**
	 * Set a reference to the parent shelf
	 * 
	 * @param shelf - The parent shelf
	 */
	public void setMeetingsShelf(MeetingsShelf shelf) {
		this.shelf = shelf;
	}
	

	/**
	 * Set the font for this part of the shelf
	 */
	public void setSearchFont(Font font) {
		
		searchButton.setFont(font);
	}
	
	
	/**
	 * Reset the search state
	 */
	public void resetSearchState() {
		
		searchText.setText("");
		searchText.setEnabled(true);
		searchText.setFocus();
	}

	
	/**
	 * Set focus on the search text control
	 */
	public void setFocusOnSearchText() {
		searchText.setFocus();
	}

	
	/**
	 * Turn on or off hidden room search allowed
	 */
	public void handleHiddenSearchAllowed(boolean allowHiddenSearch) {
		
		// Make sure the search hidden control is initialized
		if (searchHiddenButton==null || searchHiddenButton.isDisposed()) {
			// Returns without doing anything once the check box is disposed.
			return;
		}
		
		FormData searchHiddenButtonFormData = (FormData)this.searchHiddenButton.getLayoutData();
		FormData contextTextFormData = (FormData)this.searchText.getLayoutData();
		if (allowHiddenSearch) {
			searchHiddenButtonFormData.height = SWT.DEFAULT;
			
			// The field's bottom moves up to the check box's top edge, with a 6 pixel gap on Mac
			// and 2 elsewhere.
			if (OSUtils.isMac()) {
				contextTextFormData.bottom = new FormAttachment(searchHiddenButton, -6);
			} else {
				contextTextFormData.bottom = new FormAttachment(searchHiddenButton, -2);
			}
		} else {
			searchHiddenButtonFormData.height = 0;
			searchHiddenButton.setSelection(false);
			// This restores the constructor's attachment of 8 pixels above the area's bottom.
			contextTextFormData.bottom = new FormAttachment(100, -8);
		}
		
		// Colors are applied again on every call, whichever way the flag is set.
		if (!Display.getDefault().getHighContrast()) {
			this.searchHiddenButton.setBackground(searchBackgroundColor);
			this.searchHiddenButton.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		
		searchHiddenButton.setVisible(allowHiddenSearch);
		searchHiddenButton.setEnabled(allowHiddenSearch);
		
		this.searchHiddenButton.setLayoutData(searchHiddenButtonFormData);
		this.searchText.setLayoutData(contextTextFormData);
		// The check box's grandparent is this area's parent. It is laid out first because the
		// area's height changes, and then this area places its own children.
		this.searchHiddenButton.getParent().getParent().layout(true);
		this.layout(true);
	}
	
	
	/**
	 * Handles whether or not searching is allowed
	 */
	public void handleAllowSearch(boolean allowSearch) {
		
		// The parent must have given this area FormData. A height of 0 collapses the whole search
		// area.
		FormData formData = (FormData)this.getLayoutData();
		if (allowSearch) {
			formData.height = SWT.DEFAULT;
			searchText.setEnabled(true);
			searchButton.setEnabled(true);
		} else {
			formData.height = 0;
			searchText.setEnabled(false);
			searchButton.setEnabled(false);
		}
		
		this.setLayoutData(formData);
		// The parent is laid out again because this area's height has changed.
		this.getParent().layout(true);
	}
	
	
	
	/************************************************************************
	 * 
	 * Private methods that I use in the SearchArea
	 *
	 ***********************************************************************/
	
	
	/**
	 * Adds the widget's listeners
	 */
	private void addListeners() {
		
		searchText.addKeyListener(new KeyAdapter() {
			
			public void keyReleased(KeyEvent e) {
				
				// Enter is detected by character ('\r' or '\n'), not by key code as in
				// JoinMeetingArea.
				if ((e.character == '\n') || (e.character == '\r')) {
					searchPressed();
				}
			}
		});

		searchButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				searchPressed();
			}
		});
	}
	
	
	/**
	 * Handle the search button press.  Passes the search text
	 * (empty if none) and the hidden room option to the shelf
	 */
	private void searchPressed() {
		
		// Unlike joinPressed, an empty key still triggers a search, and the key is passed on
		// untrimmed.
		String searchKey = searchText.getText();
		if (searchKey == null) {
			searchKey = "";
		}
		
		boolean includeHidden = searchHiddenButton.getSelection();
		
		// setMeetingsShelf must have been called before the user can trigger a search.
		shelf.handleSearchPressed(searchKey, includeHidden);
	}


	/**
	 * @return The search string that was entered by the user
	 */
	public String getSearchText() {
		
		String retStr = searchText.getText();
		if (retStr == null) {
			retStr = "";
		}
		
		return retStr;
	}

	
	/**
	 * @return True if the "search hidden rooms" button is selected
	 */
	public boolean getSearchHidden() {
		
		return searchHiddenButton.getSelection();
	}
}
