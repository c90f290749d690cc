/*
 * Search bar (label, text field and button in a three-column grid) that builds a full-text search
 * URL from the typed words and loads it into a browser supplied by its owner. The owner must call
 * setBrowser and setURL, and normally setPlaceID, before the user searches; enableMultiDBMode
 * drops the category filter. Return on the main keyboard or the keypad, or a click on the button,
 * both lead to openSearchURL. Exceptions raised while searching are caught and ignored, so the
 * browser keeps its current page.
 */
package com.ibm.collaboration.realtime.instant.team.places;

import java.net.URLEncoder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ITCmpChatRoomSearch extends Composite
{
	private Button searchButton;
	private Text txtSearch;
	private Browser m_Browser;
	private String m_URL;
	private String m_PlaceID;
	/**
	 * When true, the query is not restricted to the place ID category.
	 */
	private boolean m_EnableMultiDBMode;

	public ITCmpChatRoomSearch(Composite parent, int style)
	{
		super(parent, style);
		m_URL = "";
		m_PlaceID = "";
		m_EnableMultiDBMode = false;

		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 4;
		layout.horizontalSpacing = 8;
		setLayout(layout);

		Label searchLabel = new Label(this, SWT.NONE);
		searchLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// The ampersand marks F as the mnemonic character for keyboard access.
		searchLabel.setText("Search &for:");

		txtSearch = new Text(this, SWT.BORDER);
		txtSearch.addKeyListener(new TxtSearchKeyListener());
		txtSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtSearch.setToolTipText("Search the archived content for this room");
		// Puts the cursor in the search field each time the containing shell is shown.
		getShell().addListener(SWT.Show, e -> txtSearch.setFocus());

		searchButton = new Button(this, SWT.NONE);
		searchButton.addSelectionListener(new SearchButtonSelectionListener());
		searchButton.setText("Search");
		GridData searchButtonData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		searchButtonData.widthHint = 80;
		// The button is at least 26 pixels tall, or its natural height when that is larger.
		searchButtonData.heightHint = Math.max(26, searchButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		searchButton.setLayoutData(searchButtonData);
	}

	public void setBrowser(Browser m_Browser)
	{
		try
		{
			this.m_Browser = m_Browser;
		} catch (Exception e)
		{
		}
	}

	public void setPlaceID(String p_placeID)
	{
		try
		{
			m_PlaceID = p_placeID;
		} catch (Exception e)
		{
		}
	}

	public void setURL(String m_URL)
	{
		try
		{
			this.m_URL = m_URL;
		} catch (Exception e)
		{
		}
	}

	public void enableMultiDBMode()
	{
		try
		{
			m_EnableMultiDBMode = true;
		} catch (Exception e)
		{
		}
	}

	private void openSearchURL()
	{
		try
		{
			String m_Temp = "";
			// The original text is only trimmed and encoded; the query version first joins words
			// with AND, so "team room" gives Query=(team+AND+room) and Original=team+room.
			String m_OriginalString = URLEncoder.encode(txtSearch.getText().trim(), "UTF-8");
			m_Temp = URLEncoder.encode(txtSearch.getText().trim().replaceAll(" ", " AND "), "UTF-8");
			String searchURL;

			// Both branches share the same query prefix; with place ID P1 the single-database form
			// ends in &RestrictToCategory=P1.
			if (m_EnableMultiDBMode)
				searchURL = m_URL + "?SearchView&Start=1&SearchFuzzy=True&SearchWV=True&Query=(" + m_Temp + ")&Original="
						+ m_OriginalString;
			else
				searchURL = m_URL + "?SearchView&Start=1&SearchFuzzy=True&SearchWV=True&Query=(" + m_Temp + ")&Original="
						+ m_OriginalString + "&RestrictToCategory=" + m_PlaceID;

			// Replaces whatever page the browser shows with the results.
			m_Browser.setUrl(searchURL);
		} catch (Exception e)
		{
		}
	}

	protected void do_searchButton_widgetSelected(SelectionEvent event)
	{
		try
		{
			openSearchURL();
		} catch (Exception e)
		{
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	@Override
	protected void checkSubclass()
	{
		// Allow subclassing of this SWT composite
	}

	private class SearchButtonSelectionListener extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent e)
		{
			do_searchButton_widgetSelected(e);
		}
	}

	private class TxtSearchKeyListener extends KeyAdapter
	{
		public void keyPressed(KeyEvent e)
		{
			do_txtSearch_keyPressed(e);
		}
	}

	protected void do_txtSearch_keyPressed(KeyEvent event)
	{
		try
		{
			if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
				openSearchURL();
		} catch (Exception e)
		{
		}
	}
}
