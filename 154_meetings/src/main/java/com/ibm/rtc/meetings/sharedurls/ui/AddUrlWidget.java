package com.ibm.rtc.meetings.sharedurls.ui;

import com.ibm.rtc.meetings.urls.strings.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * One URL entry row of the add-web-links tab: a label, the URL field and, on rows that may be
 * deleted, a remove link that takes the row out of its view.
 */
public class AddUrlWidget extends Composite {
	private Text urlText = null;
	private Link removeLink = null;

	public AddUrlWidget(Composite parent, int style, final UrlContentCreatorView view) {
		super(parent, style);
		setLayout(new GridLayout(3, false));
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.addUrlContent_label_text);
		urlText = new Text(this, SWT.BORDER | SWT.SINGLE);
		urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeLink = new Link(this, SWT.NONE);
		removeLink.setText("<a>" + Messages.actions_remove_label + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		removeLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				view.widgetDeleted(AddUrlWidget.this);
			}
		});
	}

	public void setCanDelete(boolean canDelete) {
		removeLink.setVisible(canDelete);
	}

	public String getUrlString() {
		return urlText.getText().trim();
	}

	/**
	 * A row is valid when it holds an absolute URL (with its protocol).
	 */
	public boolean isUrlValid() {
		try {
			new URL(getUrlString());
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
