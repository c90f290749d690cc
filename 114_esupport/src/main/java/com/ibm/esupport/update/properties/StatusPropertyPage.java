/*
 * Builds a read-only property page reporting the configuration status of the selected feature.
 * createContents finds the feature and fills one text box. If an operation is pending for the
 * feature, it shows a pending-changes note. Otherwise it shows the message of the status the local
 * site reports. An error status whose code is IStatus.OK reads as a good configuration. For any
 * other non-OK multi-status, the child messages that getReason gathers fill a bordered reason box
 * below.
 */
package com.ibm.esupport.update.properties;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.operations.OperationsManager;

public class StatusPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	public StatusPropertyPage() {
		super();
		noDefaultAndApplyButton();
		setMessage(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_plugin_status);
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		IISAFeature feature = ISAUpdateManager.getInstance().findFeature(
				(BaseFeatureModel)getElement(), null);
		
		if (feature==null) return null;
		
		String featureLabel=null;
		
		IFeature internalFeature = feature.getFeature();
		if (internalFeature!=null) featureLabel = internalFeature.getLabel();
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 20;
		container.setLayout(layout);

		Text text = new Text(container, SWT.MULTI | SWT.WRAP);
		text.setEditable(false);
		GridData gd = new GridData();
		gd.widthHint = 350;
		text.setLayoutData(gd);

		// Without an internal feature there is no status to look up, so the page stays empty.
		if (internalFeature == null)
			return container;
		// A pending operation takes precedence over the status. This early return, like the one on
		// lookup failure, skips the dialog font and the shell title.
		if (OperationsManager.findPendingOperation(internalFeature) != null) {
			text.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureStatusPropertyPage_pendingChanges);
			return container;
		}
		IStatus status = null;
		int code = IStatus.ERROR;

		try {
			status = getStatus(internalFeature);
		} catch (CoreException e) {
			// A failed lookup leaves the text box empty and returns without the dialog font or the
			// title.
			return container;
		}
		// For a non-error severity, code holds that severity, so a WARNING multi-status still
		// reaches the reason box below.
		code = status.getSeverity();
		if (code == IStatus.ERROR) {
			code = getStatusCode(internalFeature, status);
			if (code == IStatus.OK) {
				code = IStatus.OK;
				text.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureStatusPropertyPage_goodConfiguration);
			} else
				text.setText(status.getMessage());
		} else
			text.setText(status.getMessage());

		// The reason box appears only when getReason finds at least one child with a non-empty
		// message.
		if (code != IStatus.OK && status.isMultiStatus()) {
			String reason = getReason(status);
			if (reason.length() > 0) {
				Composite reasonComposite = new Composite(container, SWT.NONE);
				reasonComposite.setLayout(new GridLayout());
				gd = new GridData(GridData.FILL_BOTH);
				reasonComposite.setLayoutData(gd);
				Label reasonLabel = new Label(reasonComposite, SWT.NONE);
				reasonLabel.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureStatusPropertyPage_reason);
				Text messageText = new Text(reasonComposite, SWT.MULTI
						| SWT.WRAP | SWT.BORDER
						| SWT.V_SCROLL);
				messageText.setEditable(false);
				messageText.setText(reason);
				gd.widthHint = 350;
				messageText.setLayoutData(gd);
			}
		}
		Dialog.applyDialogFont(parent);
		getShell().setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_plugin_properties + featureLabel);

		return container;
	}


	/**
	 * Joins the non-empty child messages, each followed by two line separators. For example,
	 * children "A", "" and "B" give "A\n\nB\n\n" on Unix. An empty result means no reason box.
	 */
	private String getReason(IStatus status) {
		IStatus[] children = status.getChildren();
		StringBuffer buf = new StringBuffer();
		String newline = System.getProperty("line.separator");
		for (int i = 0; i < children.length; i++) {
			String message = children[i].getMessage();
			if (message != null && message.length() > 0) {
				buf.append(message + newline + newline);
			}
		}
		return buf.toString();
	}

	/**
	 * SiteManager.getLocalSite or getFeatureStatus may throw CoreException, which createContents
	 * turns into an empty page.
	 */
	private IStatus getStatus(IFeature feature) throws CoreException {
		ILocalSite localSite = SiteManager.getLocalSite();
		return localSite.getFeatureStatus(feature);
	}

	/**
	 * Returns the status's own code. For a multi-status with code 2 it walks the children,
	 * skipping non-multi children whose code is -1, and returns that same code at the first other
	 * child or after the loop.
	 */
	private int getStatusCode(IFeature feature, IStatus status) {
		int code = status.getCode();
		if (code != 2
				|| !status.isMultiStatus())
			return code;

		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++) {
			IStatus child = children[i];
			if (!child.isMultiStatus() && child.getCode() == -1)
				continue;
			return code;
		}
		return code;
	}	
}
