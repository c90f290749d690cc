/*
 * Shows and checks the remote-install settings page, backed by a configuration-scope preference
 * store for the UI plug-in. The constructor binds the store. createFieldEditors builds the check
 * boxes, the repository folder editor and two linked time fields, and listeners on those widgets
 * change the page's valid state as the user types. On OK, performOk lets the editors write into
 * the store, re-checks the stored values, creates the repository folder if needed, copies its path
 * into the service's system preferences and saves the store. Any change to the store resets
 * PreferenceManager through a listener that dispose removes.
 */
package com.ibm.esupport.remoteinstall.ui.preferences;

import com.ibm.esupport.remoteinstall.ui.Activator;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class RemoteInstallPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * MyDirectoryFieldEditor extends DirectoryFieldEditor
	 *
	 */
	public class MyDirectoryFieldEditor extends DirectoryFieldEditor {
		/**
		 * MyDirectoryFieldEditor constuctor
		 */
		public MyDirectoryFieldEditor() {

		}
		/**
		 * MyDirectoryFieldEditor constuctor
		 * @param name
		 * @param labelText
		 * @param parent
		 */
		public MyDirectoryFieldEditor(String name, String labelText,
									  Composite parent) {
			// Passes straight through, so the editor builds its label, text field and browse
			// button in the parent grid.
			super(name, labelText, parent);
		}


		/**
		 * getChangeControl impl
		 */
		@Override
		public Button getChangeControl(Composite parent) {
			// Overrides only to make the inherited browse-button getter public, so the page can
			// attach the Validator to that button.
			return super.getChangeControl(parent);
		}

	}


	/**
	 * Property Change Lsitener
	 *
	 */
	private final class PropertyChangeListener implements
			IPropertyChangeListener {
		/**
		 * propertyChange implementation
		 *
		 */
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Drops whatever PreferenceManager holds so later readers see the change; the event's
			// key and values are ignored, so any setting change on this store triggers it.
			PreferenceManager.resetPreferenceManager();
		}
	}

	/**
	 * A single kept instance, so the object added in the constructor is the same one dispose
	 * removes.
	 */
	final PropertyChangeListener propertyChangeListener = new PropertyChangeListener();

	/**
	 * Set once in the constructor; performOk, initialize and dispose all read and write settings
	 * through it.
	 */
	private ScopedPreferenceStore remoteInstallPrefs = null;
	Logger logger = Logger
			.getLogger("com.ibm.esupport.remoteinstall.preferences.RemoteInstallPreferencePage");

	/**
	 * Kept as fields because each time field's key listener reads the other editor's value; both
	 * are assigned in createFieldEditors, before any key event can reach those listeners.
	 */
	IntegerFieldEditor checkForRestartEditor;
	IntegerFieldEditor totalWaitTimeEditor;

	/**
	 * Lowest accepted total wait, checked only by the total-wait key listener.
	 */
	private final static int MINIMUM_TOTAL_WAIT_TIME = 30;

	/**
	 * Lowest accepted restart-check interval, also shown as the lower bound in both range error
	 * messages.
	 */
	private final static int MINIMUM_CHECK_RESTART_TIME = 5;

	public RemoteInstallPreferencePage() {
		super(GRID);
		logger.entering("RemoteInstallPreferencePage", "<>");
		// Settings go to the configuration scope under the UI plug-in's node, not to the workspace
		// scope.
		remoteInstallPrefs = new ScopedPreferenceStore(
				new ConfigurationScope(), "com.ibm.esupport.remoteinstall.ui");
		setPreferenceStore(remoteInstallPrefs);
		setDescription(Messages
				.getString("ProductsSelectionWizardPage.isaAgentSoftware.title"));
		// Registered here and removed in dispose, so the reset runs for every change while the
		// page exists.
		remoteInstallPrefs.addPropertyChangeListener(propertyChangeListener);
		logger.exiting("RemoteInstallPreferencePage", "<>");
	}


	/**
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public void createFieldEditors() {

		// Each BooleanFieldEditor loads its key from the store on initialize and writes it back on
		// performOk.
		addField(new BooleanFieldEditor(
				"com.ibm.esupport.remoteinstall.ui.deleteOldFeatures",
				Messages.getString("RemoteInstallPreferencePage.5"), //$NON-NLS-1$
				getFieldEditorParent()));
		addField(new BooleanFieldEditor(
				"com.ibm.esupport.remoteinstall.ui.downloadDependency",
				Messages.getString("RemoteInstallPreferencePage.6"), //$NON-NLS-1$
				getFieldEditorParent()));
		addField(new BooleanFieldEditor(
				"com.ibm.esupport.remoteinstall.ui.pushFiles",
				Messages.getString("RemoteInstallPreferencePage.pushFiles"), //$NON-NLS-1$
				getFieldEditorParent()));

		final MyDirectoryFieldEditor remoteRepo = new MyDirectoryFieldEditor(
				"com.ibm.esupport.remoteinstall.remoteInstallRepoLocation",
				Messages.getString("RemoteInstallPreferencePage.7"), //$NON-NLS-1$
				getFieldEditorParent());
		// The editor's constructor already built this text widget; fetching it lets the Validator
		// watch typed paths.
		final Text repoText = remoteRepo
				.getTextControl(getFieldEditorParent());

		/**
		 * Text Validator.
		 *
		 */
		final Validator validator = new Validator(repoText);
		/* Add validation */
		repoText.addModifyListener(validator);
		// Typing, pressing Enter in the field, focusing the browse button or using it all rerun
		// the same check in Validator.update.
		repoText.addSelectionListener(validator);

		// Reaches the browse button through the public getter in MyDirectoryFieldEditor.
		final Button changeButton = remoteRepo.getChangeControl(getFieldEditorParent());
		changeButton.addFocusListener(validator);
		changeButton.addSelectionListener(validator);

		// Added after the listeners are attached; the editor itself loads and stores the path
		// under its key.
		addField(remoteRepo);

		totalWaitTimeEditor = new IntegerFieldEditor(
				"com.ibm.esupport.remoteinstall.ui.TOTAL_WAIT_TIME",
				Messages.getString("RemoteInstallPreferencePage.maxWaitTime"), getFieldEditorParent()); //$NON-NLS-1$

		final Text totalWaitTimeText = totalWaitTimeEditor
				.getTextControl(getFieldEditorParent());

		totalWaitTimeText.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {

			}

			// Runs on key release, when the Text already holds the edited value, so getText sees
			// the new number.
			@Override
			public void keyReleased(KeyEvent e) {

				int totalWaitTime = 0;
				int checkRestartTime;

				String checkForRestartTimeDesc = Messages
						.getString("RemoteInstallPreferencePage.checkForRestart"); //$NON-NLS-1$
				String totalWaitTimeDesc = Messages
						.getString("RemoteInstallPreferencePage.maxWaitTime"); //$NON-NLS-1$

				// A non-number, including an empty field, shows the standard JFace integer error
				// and marks the page invalid.
				try {
					totalWaitTime = Integer.parseInt(totalWaitTimeText
							.getText());
				} catch (NumberFormatException nfe) {
					String message = JFaceResources
							.getString("IntegerFieldEditor.errorMessage"); //$NON-NLS-1$
					setErrorMessage(message);
					setValid(false);
					return;
				}
				// Example: typing 20 fails here because it is below 30, and the message gives the
				// range 30 to Integer.MAX_VALUE.
				if (totalWaitTime < MINIMUM_TOTAL_WAIT_TIME) {
					String message = Messages.getString(
							"RemoteInstall.Preference.integerRange.error",
							new Object[] {
									totalWaitTimeDesc,
									MINIMUM_TOTAL_WAIT_TIME,
									Integer.MAX_VALUE });
					setErrorMessage(message);
					setValid(false);
					return;
				}

				checkRestartTime = checkForRestartEditor
						.getIntValue();
				// Example: total 60 with restart 10 passes; total 10 with restart 10 fails,
				// because the total must be strictly greater.
				if (totalWaitTime > checkRestartTime) {
					setErrorMessage(null);
					// validator.update sets the page valid only when the repository folder is
					// usable, so correct times cannot hide a bad path.
					validator.update();
				} else {
					String message = Messages.getString(
							"RemoteInstall.Preference.integerRange.error",
							new Object[] { checkForRestartTimeDesc,
									MINIMUM_CHECK_RESTART_TIME,
									totalWaitTimeDesc });
					setErrorMessage(message);
					setValid(false);
				}

			}

		});
		addField(totalWaitTimeEditor);

		// Created after the total-wait editor, so it takes the next row of the grid.
		checkForRestartEditor = new IntegerFieldEditor(
				"com.ibm.esupport.remoteinstall.ui.CHECK_FOR_RESTART",
				Messages.getString("RemoteInstallPreferencePage.checkForRestart"), //$NON-NLS-1$
				getFieldEditorParent());
		final Text checkForRestartTimeText = checkForRestartEditor
				.getTextControl(getFieldEditorParent());
		checkForRestartTimeText.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

				int checkRestartTime = 0;
				int totalWaitTime;

				String checkForRestartTimeDesc = Messages
						.getString("RemoteInstallPreferencePage.checkForRestart"); //$NON-NLS-1$
				String totalWaitTimeDesc = Messages
						.getString("RemoteInstallPreferencePage.maxWaitTime"); //$NON-NLS-1$

				try {
					checkRestartTime = Integer
							.parseInt(checkForRestartTimeText.getText());
				} catch (NumberFormatException nfe) {
					String message = JFaceResources
							.getString("IntegerFieldEditor.errorMessage"); //$NON-NLS-1$
					setErrorMessage(message);
					setValid(false);
					return;
				}

				// Reads the other editor's current text rather than the store, so unsaved edits
				// take part in the check.
				totalWaitTime = totalWaitTimeEditor.getIntValue();

				// Example: with total 60, a restart of 5 or 59 passes, while 4 or 60 fails.
				if (checkRestartTime >= MINIMUM_CHECK_RESTART_TIME
						&& checkRestartTime < totalWaitTime) {
					setErrorMessage(null);
					validator.update();
				} else {
					String message = Messages
							.getString(
									"RemoteInstall.Preference.integerRange.error",
									new Object[] { checkForRestartTimeDesc,
											MINIMUM_CHECK_RESTART_TIME,
											totalWaitTimeDesc });
					setErrorMessage(message);
					setValid(false);
				}

			}

		});
		addField(checkForRestartEditor);

		// An empty one-column composite that holds no controls and spans three grid columns, so it
		// takes a row of its own.
		final Composite moreOptionGroup = new Composite(getFieldEditorParent(),
				SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 3;
		moreOptionGroup.setLayoutData(data);
		moreOptionGroup.setLayout(gridLayout);

	}

	/**
	 * init impl
	 */
	@Override
	public void init(IWorkbench workbench) {

	}

	/**
	 * performDefaults implementation
	 */
	@Override
	protected void performDefaults() {
		// Only the inherited behaviour runs: each editor reloads its default value from the store.
		super.performDefaults();
	}

	/**
	 * performOk impl
	 */
	@Override
	public boolean performOk() {

		// The inherited call writes every editor's value into remoteInstallPrefs first, so the
		// checks below read what the user entered; a later false return leaves those values in the
		// store without saving them here.
		boolean status = super.performOk();
		Activator activator = Activator.getDefault();
		// Without an activator, none of the checks, the copy or the save run, and the inherited
		// result is returned.
		if (activator != null) {

			final String  remoteRepoLocation = remoteInstallPrefs.getString("com.ibm.esupport.remoteinstall.remoteInstallRepoLocation");
			// useRemoteURL and REMOTE_SITE_URL have no editor on this page, so they are read as
			// they already stand in the store.
			final boolean useRemoteURL = remoteInstallPrefs.getBoolean("com.ibm.esupport.remoteinstall.ui.useRemoteURL");
			final String remoteInstallSiteURL = remoteInstallPrefs.getString("com.ibm.esupport.remoteinstall.ui.REMOTE_SITE_URL");

			// Returning false keeps the preference dialog open; a site URL that is null, empty or
			// only whitespace blocks OK when useRemoteURL is set.
			if (useRemoteURL &&
				(remoteInstallSiteURL == null || "".equals(remoteInstallSiteURL) || "".equals(remoteInstallSiteURL.trim()))){
				return false;
			}

			int checkForRestartTime = remoteInstallPrefs
					.getInt("com.ibm.esupport.remoteinstall.ui.CHECK_FOR_RESTART");
			int totalWaitTime = remoteInstallPrefs
					.getInt("com.ibm.esupport.remoteinstall.ui.TOTAL_WAIT_TIME");
			// Example: restart 40 with total 30 blocks OK; equal values pass this check, though
			// the key listeners reject them while the user types.
			if (checkForRestartTime > totalWaitTime) {
				return false;
			}

			// An empty path blocks OK before any file-system access.
			if (remoteRepoLocation == null || remoteRepoLocation.length() < 1){
				return false;
			}

			// May create the folder as a side effect; a failure is only logged, and no message is
			// set on the page.
			final boolean isCreated = checkAndCreateRepository(remoteRepoLocation);
			if (!isCreated) {
				return false;
			}
			else {
				// The path is copied to the service's system preferences only once the folder is
				// usable, and before the store is saved.
				activator.getService().getSystemPreferences().put("com.ibm.esupport.remoteinstall.remoteInstallRepoLocation", remoteRepoLocation);
			}

			// A failed save is logged, shown on the page and keeps the dialog open.
			try {
				remoteInstallPrefs.save();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Error saving the preference store", e); //$NON-NLS-1$
				setErrorMessage(e.getLocalizedMessage());
				return false;
			}
		}
		// Reached when every check passes and the save succeeds, or when there is no activator.
		return status;
	}

	/**
	 * @param remoteRepoLocation
	 * @return true if the repository exists and is accessible or was created, false otherwise.
	 */
	private boolean checkAndCreateRepository(String remoteRepoLocation) {
		// Starts true and is cleared by either failure branch, so an accessible existing path or a
		// newly made folder gives true.
		boolean status = true;
		final File site = new File(remoteRepoLocation);
		if (site.exists()) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,
						"Director exists, checking for read and write permisssion");  //$NON-NLS-1$
			if (!(site.canRead() && site.canWrite())) {
				status = false;
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE,
							new StringBuilder()
									.append("Cannot read or write from the repository directory ")
									.append(remoteRepoLocation).toString());
			}
		} else {
			// File.mkdir creates only the last path element; for example, /data/repo/site fails
			// when /data/repo does not exist.
			if (!site.mkdir()) {
				status = false;
				if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, new StringBuilder()
									.append("Repository directory does not exist and error creating one").append(remoteRepoLocation).toString());
			}
		}

		return status;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Removes the listener added in the constructor, so the store stops calling into this page
		// once it is closed.
		remoteInstallPrefs.removePropertyChangeListener(propertyChangeListener);
	}

	@Override
	protected void initialize() {
		// The inherited call loads every editor from the store; the stored repository path is then
		// checked and created if missing, and the result is ignored.
		super.initialize();
		/* Check if repository is valid. */
		final String remoteRepoLocation = remoteInstallPrefs
				.getString("com.ibm.esupport.remoteinstall.remoteInstallRepoLocation");
		checkAndCreateRepository(remoteRepoLocation);
	}

	/**
	 * Checks the repository path that was typed or picked in the directory editor; every event it
	 * listens to ends in update.
	 */
	private final class Validator implements ModifyListener, FocusListener,
			SelectionListener {
		private final Text repoText;

		/**
		 * @param repoText
		 */
		private Validator(Text repoText) {
			this.repoText = repoText;
		}

		/**
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		@Override
		public void modifyText(ModifyEvent e) {
			update();
		}

		/**
		 * Marks the page valid only for an existing, readable, writable directory; otherwise it
		 * shows the standard JFace directory error. The valid branch leaves the error message as
		 * it is, and the time listeners clear it before calling here.
		 */
		private void update() {
			final File directory = new File(repoText.getText());
			// Example: a path that names a plain file fails isDirectory and shows the error, even
			// when it is readable and writable.
			if (directory.exists() && directory.isDirectory()
					&& directory.canRead() && directory.canWrite()) {
				setValid(true);
			} else {
				setErrorMessage(JFaceResources
						.getString("DirectoryFieldEditor.errorMessage")); //$NON-NLS-1$
				setValid(false);
			}
		}

		/**
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		@Override
		public void focusGained(FocusEvent e) {
			// Focus events come from the browse button, so the path is rechecked as the user moves
			// onto it or away from it.
			update();
		}

		/**
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		@Override
		public void focusLost(FocusEvent e) {
			update();
		}

		/**
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			update();
		}

		/**
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Fires when the browse button is pressed and checks against the text as it stands at
			// that moment.
			update();
		}

	}
}
