/*
 * Collects the settings for a new community in a modal, resizable dialog and can log into it once
 * it is saved. createDialogArea fills a provider combo, builds a CommunityConfigForm for the
 * selected provider id and lays out the name field, the form's tabs in a scrolled page and a login
 * checkbox. The combo's selection listener re-targets that same form, so the form's provider
 * always tracks the combo. okPressed copies the name into the form, validates the resulting config
 * and its host, saves it, and, when the checkbox is set, starts a background LoginJob.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.ui.ErrorUtil;
import com.ibm.collaboration.realtime.ui.util.HostnameUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddCommunityDialog extends Dialog {
	private static final Logger logger = Logger.getLogger(AddCommunityDialog.class
			.getPackage().getName());

	private CommunityConfigForm configForm;
	private Text commNameText;
	private Button loginWhenComplete;

	public AddCommunityDialog(Shell parent) {
		super(parent);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL
				| getDefaultOrientation());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.addingACommunity);

        // set the shell icons
        final Image[] shellImages = ImHub.getDefault().getShellImages();
        if(shellImages != null) {
        	newShell.setImages(shellImages);
        	newShell.addDisposeListener(new SwtUtils.ResourceDisposer(shellImages));
        }
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		composite.setBackground(parent.getBackground());
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 1;
		mainLayout.verticalSpacing = 15;
		composite.setLayout(mainLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite subComp1 = new Composite(composite, SWT.NONE);
		FormLayout subLayout = new FormLayout();
		subLayout.marginBottom = 12;
		subComp1.setLayout(subLayout);
		subComp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label commTypeLabel = new Label(subComp1, SWT.NONE);
		commTypeLabel.setText(Messages.communityType);

		final Combo providerIdsCombo = new Combo(subComp1, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		// The combo is filled before the form is built so that the form starts with the provider
		// shown first in the combo.
		fillProviderIdsCombo(providerIdsCombo);

		configForm = new CommunityConfigForm(providerIdsCombo.getText());

		providerIdsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				configForm.resetCommunityProviderId(providerIdsCombo.getText());
			}
		});

		Label commNameLabel = new Label(subComp1, SWT.NONE);
		commNameLabel.setText(Messages.addcontact_dialog_label1);

		commNameText = new Text(subComp1, SWT.BORDER);

		// Both label widths are measured so the combo and the name field attach 10 pixels past the
		// wider label and line up. For example, with the type label at 80 pixels and the name
		// label at 95, both fields attach to the name label.
		GC gc = new GC(parent);
		int commTypeLabelWidth = gc.textExtent(Messages.communityType).x;
		int commNameLabelWidth = gc.textExtent(Messages.addcontact_dialog_label1).x;
		gc.dispose();
		Label maxWidthLabel = commTypeLabel;
		if (commNameLabelWidth > commTypeLabelWidth) {
			maxWidthLabel = commNameLabel;
		}

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 12);
		formData.left = new FormAttachment(0, 5);
		commTypeLabel.setLayoutData(formData);

		formData = new FormData();
		// Centering the combo on the type label keeps the label and field on one visual row.
		formData.top = new FormAttachment(commTypeLabel, 0, SWT.CENTER);
		formData.left = new FormAttachment(maxWidthLabel, 10);
		formData.width = 150;
		providerIdsCombo.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(commTypeLabel, 12);
		formData.left = new FormAttachment(commTypeLabel, 0, SWT.LEFT);
		commNameLabel.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(commNameLabel, 0, SWT.CENTER);
		formData.left = new FormAttachment(maxWidthLabel, 10);
		formData.width = 150;
		commNameText.setLayoutData(formData);

		ScrolledPage sp = new ScrolledPage(composite);

		Composite formComp = sp.getBody();
		GridLayout formLayout = new GridLayout();
		formLayout.marginHeight = 0;
		formLayout.marginWidth = 5;
		formComp.setLayout(formLayout);
		sp.setLayoutData(new GridData(GridData.FILL_BOTH));

		configForm.createConfigTabs(formComp);

		loginWhenComplete = new Button(composite, SWT.CHECK);
		// Logging in after saving is the default, so the user must uncheck the box to skip it.
		loginWhenComplete.setSelection(true);
		loginWhenComplete.setText(Messages.loginAfterCompletingForm);
		loginWhenComplete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;
	}

	/**
	 * Puts the default provider's id first, then every other non-null provider's id, and selects
	 * item 0, so the default is preselected. Any exception, including one from a provider lookup,
	 * is logged at FINE and the combo keeps whatever it held.
	 */
	private void fillProviderIdsCombo(Combo commProvCombo) {
		try {
			CommunityServiceInternal commMgr = CommunityUtil.getCommunityMgr();
			List<ICommunityProvider> providers = commMgr.getCommunityProviders();
			if (providers != null) {
				List<String> providerIds = new ArrayList<String>();
				ICommunityProvider defaultCommunityProvider = commMgr
						.getDefaultCommunityProvider();
				providerIds.add(defaultCommunityProvider.getId());
				for (ICommunityProvider provider : providers) {
					// The identity check stops the default provider from being listed twice.
					if (provider != null && provider != defaultCommunityProvider)
						providerIds.add(provider.getId());
				}
				commProvCombo.setItems(providerIds.toArray(new String[providerIds.size()]));
				commProvCombo.setText(commProvCombo.getItem(0));
			}
		} catch (Exception e) {
			logger.log(Level.FINE, LogMessages.exFillingCommunityProviderIdsCombo, e);
		}
	}

	@Override
	protected void okPressed() {
		boolean success = true;
		// The name must reach the form before processForm so that the returned config carries it.
		configForm.setCommunityName(commNameText.getText());
		CommunityConfig config = configForm.processForm();
		// When either check fails, success is false and the dialog stays open so the user can
		// correct the input.
		if (!ErrorUtil.validate(config, getShell(), Messages.communityConfigError)) {
			success = false;
		} else if (!HostnameUtil.validateHostname(config.getHost())) {
			success = false;
        } else {
			// Only a successful save leads to a login. The dialog still closes when saveConfig
			// returns false, because success stays true.
			if (configForm.saveConfig()) {
				if (loginWhenComplete.getSelection()){
					// The community is looked up by the saved config's id, so this lookup depends
					// on saveConfig having registered it.
					CommunityInternal comm = CommunityUtil.getCommunity(config.getId());
					LoginJob job = new LoginJob(comm);
					job.setPriority(Job.SHORT);
					// As a short-priority system job, the login runs off the UI thread and is
					// hidden from the progress views.
					job.setSystem(true);
					job.schedule();
				}
			}
		}
		if (success)
			super.okPressed();
	}

	/**
	 * Wraps a login of one community in an Eclipse Job so that okPressed can return while the
	 * login goes on.
	 */
	private class LoginJob extends Job {
		CommunityInternal community = null;

		LoginJob(CommunityInternal comm) {
			super("LoginJob"); //$NON-NLS-1$
			community = comm;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The login reuses the status the login manager last recorded, passing null for the
			// third argument.
			LoginUtil.login(community, LoginMgr.getLastStatus(),
					null);
			return Status.OK_STATUS;
		}
	}
}
