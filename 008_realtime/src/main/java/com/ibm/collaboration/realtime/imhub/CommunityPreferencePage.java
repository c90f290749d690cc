/*
 * Shows one community's type, live status and editable name above a tabbed settings form, and
 * writes the edited settings back when OK is pressed. The constructor builds the form from the
 * community's config and registers a listener, which dispose removes again. Listener callbacks are
 * passed through Display.asyncExec, so the status text and the form are only touched on the UI
 * thread. performOk records the connection settings before saving. If the user is logged in and
 * any of those settings changed, it logs out and schedules a UI job that logs back in.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.ui.ErrorUtil;
import com.ibm.collaboration.realtime.ui.NonmodalPreferenceDialog;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.HostnameUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceDialog;
import org.eclipse.ui.progress.UIJob;

/**
 * A community preference page.
 */
public class CommunityPreferencePage extends PreferencePage {

	/* Composite widgets */
	private final CommunityConfigForm  configForm;

	/* Classes */
	private final CommunityInternal    community;
	/**
	 * A single adapter instance is kept, so dispose removes the same object that the constructor
	 * added as a listener.
	 */
	private final CommunityAdapter     communityAdapter   = new CommunityAdapter();

	/* Widget elements */
	private Text                       communityStatusText;
	private Text                       communityNameText;

	/**
	 * Set only at the end of createContents. performOk checks it so that it never reads
	 * communityNameText or the form widgets when the page was never shown and they do not exist
	 * yet.
	 */
	private boolean contentCreated       = false;

	/* Variables */
	private static final Logger logger = Logger.getLogger(CommunityPreferencePage.class.getName());

	/**
	 * Constructor.
	 *
	 * @param community The community to configure.
	 * @param title The preference page title.
	 * @param image The preference page image.
	 */
	public CommunityPreferencePage (CommunityInternal community, String title,
			ImageDescriptor image) {
		super(title, image);
		// Only the form object is built here, from the config as it is at construction. Its
		// widgets are created later in createContents through createConfigTabs.
		configForm = new CommunityConfigForm(community.getConfig(), 62); 
		this.community = community;
		/* Register to listen for community events */
		community.addListener(communityAdapter);
	}

	@Override
	public void dispose() {
		super.dispose();
		/* Deregister to listen for community events */
		community.removeListener(communityAdapter);
		/* dispose of any widgets */
		configForm.dispose();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Reloads the form from the community's config each time the page becomes visible, so
			// it reflects the config as it stands when shown.
			configForm.initForm(community.getConfig());
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite parentComposite = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout(1, false);
		glayout.verticalSpacing = 10;
		parentComposite.setLayout(glayout);

		// A default community gets an explanatory note at the top, and the remove button is not
		// created for it further down.
		if (CommunityUtil.isDefaultCommunity(this.community.getId())) {
			Label noteLabel = new Label(parentComposite, SWT.WRAP);
			noteLabel.setText(Messages.cantEditDefaultCommunity);
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			layoutData.widthHint = 350;
			noteLabel.setLayoutData(layoutData);
		}
		
		Label communityDetailLabel = new Label(parentComposite, SWT.WRAP);
		communityDetailLabel.setText(Messages.pref_server_community_detail_label);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalSpan = 1;
		communityDetailLabel.setLayoutData(gd);

		Label communitySep = new Label(parentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sgd = new GridData(SWT.FILL, SWT.FILL, false, false);
		sgd.horizontalSpan = 1;
		communitySep.setLayoutData(sgd);

		Composite communityComposite = new Composite(parentComposite, SWT.NONE);
		communityComposite.setLayout(new GridLayout(2, false));
		communityComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		Label communityTypeLabel = new Label(communityComposite, SWT.NONE);
		communityTypeLabel.setText(Messages.communityTypelable);

		Text communityTypeText = new Text(communityComposite,  SWT.READ_ONLY | SWT.WRAP);
		communityTypeText.setText(this.community.getConfig().getProviderId());
		communityTypeText.setBackground(parent.getBackground());

		Label communityStatusLabel = new Label(communityComposite, SWT.NONE);
		communityStatusLabel.setText(Messages.communityStatus);

		// Read-only status text, initialized from the current community status.
		this.communityStatusText = new Text(communityComposite,  SWT.READ_ONLY | SWT.WRAP);
		// The community's RTC status is converted to the people status code before the text
		// lookup. The listener applies the same conversion to status events.
		int myUserRTCStatus = PeopleUtil.convertFromRtcStatus(this.community.getStatus());
		this.communityStatusText.setText(PeopleUtil.getStatusText(myUserRTCStatus));
		this.communityStatusText.setBackground(parent.getBackground());

		Label labelName = new Label(communityComposite, SWT.NONE);
		labelName.setText(Messages.addcontact_dialog_label1);
		this.communityNameText = new Text(communityComposite, SWT.BORDER);
		CommunityConfig commConfig = this.community.getConfig();
		// If the config or its name is null, the field stays empty and enabled. A read-only name
		// disables the field, but its value is still read back in performOk.
		if (commConfig != null && commConfig.getName() != null) {
			this.communityNameText.setText(commConfig.getName());
			if (commConfig.isNameReadOnly()) {
				communityNameText.setEnabled(false);
			}
		}

		boolean canRemoveCommunity = true;
		// A SAML community can be removed only when the plugin preference "<host>.editable" equals
		// "true", ignoring case. For host abc the key is abc.editable. A missing key or a value
		// such as "yes" leaves canRemoveCommunity false.
		if (CommunityUtil.isSAMLCommunity(this.community)) {

			String communityConfigProp = this.community.getConfig().getHost()+".editable";
			String editable = CommunityApiPlugin.getDefault().getPref(communityConfigProp);

			if (editable==null || !editable.toLowerCase().equals("true")) {
				canRemoveCommunity = false;
			}

		}

		Button removeButton = null;
		if (!CommunityUtil.isDefaultCommunity(this.community.getId()) && canRemoveCommunity) {
			removeButton = new Button(communityComposite,  SWT.NONE);
			removeButton.setText(Messages.removeCommunity);
			removeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ImHubUtil.deleteCommunity(CommunityPreferencePage.this.community, getShell());
				}
			});
			// The button is created whenever removal is allowed above. Whether it can be clicked
			// right now is decided separately by LoginUtil.
			removeButton.setEnabled(LoginUtil.canRemoveCommunity(this.community.getId()));
			removeButton.setLayoutData(new GridData());
			((GridData) removeButton.getLayoutData()).horizontalSpan = 2;
		}

		Label communitySettingLabel = new Label(parentComposite, SWT.WRAP);
		communitySettingLabel.setText(Messages.pref_server_community_setting);
		GridData sgd2 = new GridData(SWT.FILL, SWT.FILL, false, false);
		sgd2.horizontalSpan = 1;
		communitySettingLabel.setLayoutData(sgd2);

		Label communitySettingSep = new Label(parentComposite, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		GridData sgd3 = new GridData(SWT.FILL, SWT.FILL, false, false);
		sgd3.horizontalSpan = 1;
		communitySettingSep.setLayoutData(sgd3);

		// Layout data for the grid cells is assigned only after all the widgets in the two-column
		// composite have been created.
		communityTypeLabel.setLayoutData(new GridData());
		communityTypeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		communityStatusLabel.setLayoutData(new GridData());
		GridData gdStatus = new GridData(GridData.FILL_HORIZONTAL);
		this.communityStatusText.setLayoutData(gdStatus);
		labelName.setLayoutData(new GridData());
		GridData nameGd = new GridData();
		nameGd.widthHint = 200;
		this.communityNameText.setLayoutData(nameGd);

		// Tabbing in the details block is limited to the name field and the remove button, so the
		// read-only type and status texts are skipped.
		if (removeButton == null) {
			communityComposite.setTabList(new Control[] {this.communityNameText});
		} else {
			communityComposite.setTabList(new Control[] {this.communityNameText, removeButton});
		}

		// The config tabs are appended below the header widgets in the single-column parent
		// layout.
		configForm.createConfigTabs(parentComposite);

		this.contentCreated = true;
		return parentComposite;
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();

		CommunityConfig commConfig = this.community.getConfig();		
		String providerId = commConfig.getProviderId();
		ICommunityProvider icp = 
			CommunityUtil.getCommunityProviderById(providerId);
		// The provider's fresh config serves only as a source of default values. Its fields are
		// copied onto the config returned by community.getConfig(). Host and username are not in
		// the list below, so they keep their current values.
		CommunityConfig defaults = icp.getNewCommunityConfig();

		// Community Category
		commConfig.setSavePassword(defaults.savePassword());
		commConfig.setLoginAtStartup(defaults.loginAtStartup());
		commConfig.setPort(defaults.getPort());
		
		commConfig.setSendKeepAliveSignal(defaults.sendKeepAliveSignal());
		commConfig.setKeepAliveInterval(defaults.getKeepAliveInterval());
		commConfig.setConnectionContext(defaults.getConnectionContext());
		commConfig.setIconPath(defaults.getIconPath());
		commConfig.setUseGlobalConnContext(defaults.useGlobalConnContext());
		commConfig.setName(defaults.getName());
		// These two settings are reset to fixed values instead of being taken from the provider's
		// defaults.
		commConfig.setResolveLivenames(false);
		commConfig.setUseServerForLookup(true);
		
		// Reloads the form so that it shows the defaults just applied, then resets the icon choice
		// separately.
		configForm.initForm(commConfig);
				
		this.configForm.resetSelectedCommunityIcon();

	}

	@Override
	public boolean performOk() {
		boolean result = true;
		if (this.contentCreated) {
			// The name field lives outside the form, so it is pushed into the form before
			// processForm, making it part of the returned config.
			this.configForm.setCommunityName(this.communityNameText.getText());
			
			// Connection context category
			String oldHost = this.community.getHost();
			boolean oldGlobal = this.community.getConfig().useGlobalConnContext();
			String oldConnType;
			String oldProxyHost;
			oldConnType = this.community.getConfig().getConnectionContext().getConnectionType();
			oldProxyHost = this.community.getConfig().getConnectionContext().getProxyHost();
			// A null old proxy host is stored as "". Then an unchanged, empty new proxy host
			// compares equal and does not force a reconnect.
			if (oldProxyHost == null) oldProxyHost = "";
			int oldProxyPort = this.community.getConfig().getConnectionContext().getProxyPort();

			// Read the config
			CommunityConfig commConfig = this.configForm.processForm();
			String newHost = commConfig.getHost();

			// Validate the fields
			String errorPrefix = Messages.communityConfigError;
			// When validation fails the method returns false, so the dialog stays open and nothing
			// is saved.
			if (!ErrorUtil.validate(commConfig, getShell(), errorPrefix)) {
				result = false;
			} else {
				// The hostname is checked only when the host changed, ignoring case. For example,
				// changing "Host" to "host" skips this check, but the case-sensitive comparison
				// below still counts it as a change and reconnects.
				if (!oldHost.equalsIgnoreCase(newHost) ) {
					if (!HostnameUtil.validateHostname(commConfig.getHost())) {
						result = false;
					}
				}
				if (result) {
					// Success!

					this.configForm.saveConfig();

					// If the login properties changed and they are logged in, log them out, and log back in
					if (this.community.isLoggedIn() && (
							!oldHost.equals(newHost) ||
							oldGlobal != commConfig.useGlobalConnContext() ||
							!commConfig.getConnectionContext().getConnectionType().equals(oldConnType) ||
							!commConfig.getConnectionContext().getProxyHost().equals(oldProxyHost) ||
							oldProxyPort != commConfig.getConnectionContext().getProxyPort())) {
						
						// Logout runs synchronously here. The login is deferred to a system job
						// with short priority, which runs on the UI thread after performOk
						// returns.
						this.community.logout();
						ReconnectJob reconnect = new ReconnectJob();
						reconnect.setSystem(true);
						reconnect.setPriority(Job.SHORT);
						reconnect.schedule();
					}
				}
			}
		}
		// Runs whatever the result, and also when the page content was never created.
		ImHub.getDefault().updateStatusImage();

		/* return the performOk result, or false if validation failed */
		return (result) ? super.performOk() : false;
	}

	/**
	 * Guards against a null or disposed text, because queued async updates can run before
	 * createContents or after the page's widgets are disposed.
	 */
	protected void updateMyStatus(int communityStatus) {
		if (this.communityStatusText != null &&
				!this.communityStatusText.isDisposed()) {
			String statusText = PeopleUtil.getStatusText(communityStatus);
			this.communityStatusText.setText(statusText);
		}
	}

	/**
	 * This job logs the community back in on the UI thread.
	 */
	private class ReconnectJob extends UIJob {

		ReconnectJob() {
			super("ReconnectJob");
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
				// Uses the active workbench window's shell as the login parent. Any exception is
				// logged as a warning, and the job still returns OK, so a failed login is not
				// reported as a job error.
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				LoginUtil.login(community, community.getInitialStatus(), shell);
			}
			catch( Exception e) {              
				logger.log( Level.WARNING, e.getMessage(), e);
			}
			return Status.OK_STATUS;
		}
	}

	private class CommunityAdapter extends CommunityListenerAdapter {

		@Override
		public void handleCommunityLoginEvent(CommunityLoginEvent event) {
			// Login event types other than these three are ignored.
			switch (event.getType()) {
			case CommunityLoginEvent.TYPE_LOGGED_IN:
				asyncHandleCommunityLogin();
				break;
			case CommunityLoginEvent.TYPE_LOGGED_OUT:
				asyncHandleCommunityLogout();
				break;
			case CommunityLoginEvent.TYPE_LOGIN_STARTED:
				// While a login is in progress, a fixed status code is shown instead of one read
				// from the community.
				asyncUpdateMyStatus(9);
				break;
			}
		}

		@Override
		public void handleCommunityStatusEvent(CommunityStatusEvent event) {
			asyncUpdateMyStatus(PeopleUtil.convertFromRtcStatus(event.getStatus()));
		}

		@Override
		public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
			switch (event.getType()) {
			case CommunityLifecycleEvent.TYPE_DELETE:
				// Only the deletion of the community shown on this page is acted on. Deletions of
				// other communities are ignored.
				if (event.getCommunityId().equals(CommunityPreferencePage.this.community.getId())) {
					asyncHandleCommunityDeletedEvent();
				}
			}
		}

		/**
		 * The status is read again from the community when the runnable executes, instead of being
		 * taken from the event.
		 */
		private void asyncHandleCommunityLogin() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					int myUserStatus = PeopleUtil.convertFromRtcStatus(CommunityPreferencePage.this.community.getStatus());
					updateMyStatus(myUserStatus);
					CommunityPreferencePage.this.configForm.communityLoggedIn();
				}
			});
		}

		private void asyncHandleCommunityLogout() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					int myUserStatus = PeopleUtil.convertFromRtcStatus(CommunityPreferencePage.this.community.getStatus());
					updateMyStatus(myUserStatus);
					CommunityPreferencePage.this.configForm.communityLoggedOut();
				}
			});
		}

		private void asyncUpdateMyStatus(int communityStatus) {
			// The status is copied into a final local because the anonymous Runnable can only
			// capture final locals.
			final int fStatus = communityStatus;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					updateMyStatus(fStatus);
				}
			});
		}

		private void asyncHandleCommunityDeletedEvent() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Moves the selection to the communities node so the dialog leaves the deleted
					// community's page. The non-modal preferences dialog is used first. Only when
					// it is absent and the platform is not standalone is the workbench preference
					// dialog's tree selected and focused instead.
					IPreferenceNode prefNode = CommunityPreferenceHelper.getInstance().getCommunitiesNode();
					NonmodalPreferenceDialog preferencesDialog = (NonmodalPreferenceDialog) WorkbenchAdapter.getPreferencesDialog();
					if (preferencesDialog != null) {
						preferencesDialog.forceSelection(prefNode);
					} else {
						if (!PlatformUtil.isStandalone()) {
							WorkbenchPreferenceDialog notesPreferenceDialog = WorkbenchAdapter.getNotesPreferenceDialog();
							if (notesPreferenceDialog != null) {
								TreeViewer treeViewer = notesPreferenceDialog.getTreeViewer();
								if (treeViewer != null) {
									treeViewer.setSelection(new StructuredSelection(prefNode), true);
									treeViewer.getControl().setFocus();
								}
							}
						}
					}
				}
			});
		}
	}
}
