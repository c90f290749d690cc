/*
 * Only page the notifications wizard adds. It lays out a multi-line message box, a table of the
 * wizard's recipients and an allow-reply checkbox. Key-up and selection listeners copy the message
 * into sNotification and the checkbox state into bAllowReply, then ask the wizard container to
 * refresh its buttons. The wizard reads notificationText and bAllowReply on finish, and the page
 * reports no next page. propertyChange refreshes a changed Person in searchViewer on the UI
 * thread, and cleanup detaches the page from every row of that viewer.
 */
package com.ibm.collaboration.realtime.notifications.ui;

import com.ibm.collaboration.realtime.notifications.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class NotificationsMainPage extends WizardPage implements
		Listener, PropertyChangeListener {

	IStructuredSelection selection;

	Composite composite;

	Combo communityCombo;
	Button searchButton;

	String sNotification;
	Text usernameText;
	List Community = null;
	String[] sCommunityNames = null;
	String sProvider = null;
	List communities = null;
	Table tempTable = null;

	List allCommunitiesFlatList = null;
	List allCommunitiesNameList = null;

	int nSelectedUser = -1;
	int nSelectedCommunity = 0;

	TableViewer searchViewer;

	Composite dynamicComposite;

	Text notificationText;

	boolean isPublic = false;

	/**
	 * Mirrors the checkbox state; handleEvent updates it and NotificationsWizard.performFinish
	 * reads it.
	 */
	boolean bAllowReply = false;

	Button allowReplyButton;

	String communityId;
	String dirSvcImpl;

	public NotificationsMainPage(String pageName) {
		super(Messages.dialog_send_announcement_title);
		setTitle(Messages.dialog_send_announcement_title);
		setDescription(Messages.dialog_send_announcement_header);
	}

	public void createControl(Composite parent) {

		composite = new Composite(parent, SWT.NULL);
		GridLayout gl3 = new GridLayout();
		composite.setLayout(gl3);

		// Copies the composite's first FontData to build a bold font. The font holds a system
		// resource, so a dispose listener on the composite frees it together with the page.
		FontData fontData = composite.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);

		Display display = Display.getCurrent();
		final Font boldFont = new Font(display, fontData.getName(), fontData
				.getHeight(), SWT.BOLD);
		composite.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				boldFont.dispose();
			}
		});

		Label labelUserName1 = new Label(composite, 1);
		labelUserName1.setText(Messages.dialog_send_announcement_tip1);

		Label labelEmpty31 = new Label(composite, SWT.NONE);
		labelEmpty31.setText("");

		Label labelUserName = new Label(composite, SWT.NONE);
		labelUserName.setText(Messages.dialog_send_announcement_label1);

		// Message body. FILL_BOTH with a 50-pixel height hint lets it grow with the page.
		notificationText = new Text(composite, SWT.BORDER | SWT.MULTI);
		GridData notificationTextData = new GridData(GridData.FILL_BOTH);
		notificationText.setSize(GridData.FILL_BOTH, GridData.FILL_BOTH);

		notificationTextData.heightHint = 50;
		notificationText.setLayoutData(notificationTextData);

		Label labelEmpty3 = new Label(composite, SWT.NONE);
		labelEmpty3.setText("");

		Label lableReciepient = new Label(composite, SWT.NONE);
		lableReciepient.setText(NLS.bind(
				Messages.dialog_send_announcement_label2, "3"));

		// Two 150-pixel columns with name and e-mail headers; fillPersonTable supplies the rows.
		tempTable = new Table(composite, SWT.BORDER);
		TableColumn tableColName = new TableColumn(tempTable, SWT.LEFT);
		TableColumn tableColEMail = new TableColumn(tempTable, SWT.LEFT);
		tableColName.setText(Messages.dialog_send_announcement_label3);
		tableColEMail.setText(Messages.dialog_send_announcement_label4);
		tableColName.setWidth(150);
		tableColEMail.setWidth(150);
		tempTable.setHeaderVisible(true);
		GridData tableData = new GridData(GridData.FILL_HORIZONTAL);
		tableData.heightHint = 50;
		tempTable.setLayoutData(tableData);
		// Needs the page already added to a NotificationsWizard. Otherwise the cast throws.
		fillPersonTable();

		allowReplyButton = new Button(composite, SWT.CHECK);
		allowReplyButton.setText(Messages.dialog_send_announcement_label5);
		allowReplyButton.setEnabled(true);
		allowReplyButton.setSelection(false);

		Label labelEmpty = new Label(composite, SWT.NONE);
		labelEmpty.setText("");

		// setControl registers the composite as the page's control. Listeners are attached only
		// after every widget they reference exists.
		setControl(composite);

		addListeners();
	}

	private void addListeners() {
		allowReplyButton.addListener(SWT.Selection, this);
		notificationText.addListener(SWT.KeyUp, this);
	}

	/**
	 * One handler serves both widgets. Empty text leaves sNotification holding its previous value.
	 */
	public void handleEvent(Event event) {
		if (event.widget == allowReplyButton) {
			bAllowReply = allowReplyButton.getSelection();
		}

		if (event.widget == notificationText) {
			String s1 = notificationText.getText();
			if (s1 != null && s1.length() > 0) {
				sNotification = new String(s1);
			}
		}

		// Makes the container re-query canFinish and canFlipToNextPage after each change.
		getWizard().getContainer().updateButtons();
	}

	public IWizardPage getNextPage() {
		return null;
	}

	/**
	 * Together with getNextPage returning null, this keeps Next disabled, so the wizard finishes
	 * from this page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * asyncExec runs the refresh later on the display's UI thread. Events whose source is not a
	 * Person are ignored.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		if (event.getSource() instanceof Person) {
			Display display = getShell().getDisplay();
			display.asyncExec(new Runnable() {
				public void run() {
					searchViewer.refresh((Person) event.getSource());
				}
			});
		}
	}

	/**
	 * Walks the viewer rows from last to first and removes this page as a property-change listener
	 * from each Person.
	 */
	protected void cleanup() {
		for (int i = searchViewer.getTable().getItemCount() - 1; i >= 0; i--) {
			((Person) searchViewer.getElementAt(i)).removePropertyChangeListener(this);
		}
	}
	
	/**
	 * Adds one row per recipient, with the display name in both columns. An empty array leaves
	 * only the column headers.
	 */
	public void fillPersonTable() {

		 NotificationsWizard wiz = (NotificationsWizard) getWizard();

		Person[] publicPersons = wiz.personsToNotify;

		for (int i = 0; i < publicPersons.length; i++) {
			TableItem tableItem = new TableItem(tempTable, SWT.NONE);
			tableItem
					.setText(new String[] { publicPersons[i].getDisplayName(),
							publicPersons[i].getDisplayName() });
		}
	}
}
