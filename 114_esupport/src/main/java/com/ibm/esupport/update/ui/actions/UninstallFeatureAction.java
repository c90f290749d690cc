/*
 * Uninstalls the feature selected in a structured selection and then requests a workbench restart.
 * setSelection stores the first selected element. canExecuteAction and getReason pass that
 * element, as a one-element array, to the update model to check whether removing it leaves a valid
 * configuration. run asks for confirmation, then has the model uninstall the selected features
 * inside a cancellable progress dialog. Errors are turned into error dialogs, and a failure or
 * cancel skips the restart.
 */
package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.IInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.UninstallInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.providers.UpdateUIConstants;
import com.ibm.esupport.update.ui.nls.UIStrings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action that uninstalls the selected feature
 */
public class UninstallFeatureAction extends FeatureAction implements UpdateUIConstants {
	/**
	 * Status read after the uninstall runs; when non-null, its children are shown under a
	 * bad-connection error before the restart.
	 */
	private MultiStatus multi;
	BaseFeatureModel selection;
	ISAUpdateManager manager = ISAUpdateManager.getInstance();
	UpdateModel model = UpdateModel.getInstance();

	/**
	 * Constructor that uses the active workbench shell
	 */
	public UninstallFeatureAction(Shell shell, String label) {
		// The superclass receives no window; the shell comes from setShell, the active workbench
		// shell.
		super(null, label);
		setShell();
		setWindowTitle(UIStrings.FeatureUninstallAction_dialogTitle);
	}

	/**
	 * Constructor without a shell
	 */
	public UninstallFeatureAction(String label) {
		super(null, label);
		setWindowTitle(UIStrings.FeatureUninstallAction_dialogTitle);
	}

	/**
	 * Use the active workbench shell
	 */
	public void setShell() {
		shell = UpdateUIActivator.getActiveWorkbenchShell();
	}
	
	/**
	 * Run uninstall
	 */
	@Override
	public void run() {
		// The progress dialog's parent is the active workbench shell at the time of the call, not
		// the inherited shell field.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(
				UpdateUIActivator.getActiveWorkbenchShell());
		final IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// The uninstall runs on the dialog's worker thread so that the dialog waits for it
				// and a failure stops the restart.
				try {
					UpdateModel.getInstance().uninstallSelectedFeatures(monitor);
				} catch (ISAUpdateManagerException e2) {
					// The checked update exception is wrapped so it can leave
					// IRunnableWithProgress; run unwraps it below.
					throw new InvocationTargetException(e2);
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// If the user declines, the method returns before any uninstall or restart.
			boolean ret = confirmUninstall(UIStrings.FeatureUninstallAction_uninstallQuestion);
			if (ret == false) {
				return;
			}
			// Runs the operation forked and cancellable; cancelling surfaces as
			// InterruptedException and a failure as InvocationTargetException, and either one
			// skips the restart below.
			dialog.run(true, true, operation);
			if (multi != null) {
				// The new parent has CANCEL severity and the bad-connection message, and addAll
				// copies the stored status's children under it.
				MultiStatus newMulti = new MultiStatus(UpdateUIActivator
						.getPluginId(), IStatus.CANCEL,
						UIStrings.UninstallFeaturesBadConnectionError,
						new Exception());
				newMulti.addAll(multi);
				ErrorDialog.openError(shell,
						UIStrings.UninstallFeatureErrorTitle,
						UIStrings.UninstallFeaturesBadConnectionError, newMulti);
			}
			// Reached only when the operation completed without exception, even after the error
			// dialog above.
			UpdateUIActivator.requestRestart(true);
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, UpdateUIActivator
					.getPluginId(), 0, UIStrings.ActionInterruptedByUser, e);
			ErrorDialog
					.openError(shell, UIStrings.ActionInterruptedByUserTitle,
							UIStrings.ActionInterruptedByUser, status);
		} catch (InvocationTargetException e) {
			// Shows the underlying update exception rather than the wrapper thrown by the
			// operation.
			Throwable e2 = e.getCause();
			Exception e3 = new Exception(e2);
			IStatus status = new Status(IStatus.ERROR, UpdateUIActivator
					.getPluginId(), 0, UIStrings.InvokationTargetException, e3);
			ErrorDialog.openError(shell,
					UIStrings.InvokationTargetExceptionTitle,
					UIStrings.InvokationTargetException, status);
		}

	}

	/**
	 * Set the selected feature and the uninstall text
	 */

	public void setSelection(IStructuredSelection selection) {
		// Keeps only the first element and casts it, so a selection of another type throws
		// ClassCastException.
		this.selection = (BaseFeatureModel) selection.getFirstElement();
		setText(UIStrings.FeatureUninstallAction_uninstall);
	}

	/**
	 * Can execute action if uninstalling the features is a valid configuration
	 */
	@Override
	public boolean canExecuteAction() {
		// Asks the model whether removing the current selection keeps the configuration valid.
		return model.keepValidConfiguration(getFeaturesSelected());
	}
	
	/**
	 * Get the features selected, which is only the current selection.
	 */
	
	public BaseFeatureModel[] getFeaturesSelected() {
		ArrayList<BaseFeatureModel> featuresSelected = new ArrayList<BaseFeatureModel>();
		// The result always has exactly one element, and it is null if setSelection has not run.
		featuresSelected.add(selection);
		return featuresSelected
				.toArray(new BaseFeatureModel[featuresSelected.size()]);
	}
	
	/**
	 * The reason the uninstall can't be performed
	 */
	public String getReason() {
		// Starts empty, so the result is "" when the model reports no invalid configurations.
		String reason = "";
		IInvalidConfiguration[] invalidConfigs = model.getUninstalledFeaturesModel(getFeaturesSelected()).getInvalidConfigs();
		for (int i = 0; i < invalidConfigs.length; i++) {
			UninstallInvalidConfiguration invalidConfig = (UninstallInvalidConfiguration) invalidConfigs[i];
			// Reasons are joined with no separator; for example, "A" and "B" give "AB". Each entry
			// is cast to UninstallInvalidConfiguration.
			reason += invalidConfig.getReason();
		}
		return reason;
	}
}
