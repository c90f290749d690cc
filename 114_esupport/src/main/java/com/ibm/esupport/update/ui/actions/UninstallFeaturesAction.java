/*
 * Uninstalls the selected features once the user confirms, running the model's uninstall inside a
 * cancellable progress dialog and then requesting a restart. Failures come back from the dialog as
 * exceptions, and each kind gets its own error dialog. The selection given to setSelection is
 * filtered down to feature models. canExecuteAction and getReason pass that filtered array to the
 * model to check whether the resulting configuration stays valid. setSelection must come before
 * any selection helper, because each helper iterates the stored selection.
 */
package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.IInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.UninstallInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.ui.nls.UIStrings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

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

public class UninstallFeaturesAction extends FeatureAction  {

	BaseFeatureModel adapter;
	/**
	 * Set only through setSelection; the selection helpers throw NullPointerException if they are
	 * called while this is still null.
	 */
	IStructuredSelection selections;
	ISAUpdateManager manager = ISAUpdateManager.getInstance();
	MultiStatus multi;
	UpdateModel model = UpdateModel.getInstance();
	
	public UninstallFeaturesAction(final Shell shell, final String message) {
		super (shell, message);
		setWindowTitle(UIStrings.FeatureUninstallAction_dialogTitle);
	}
	
	/**
	 * Declining the confirmation returns before the dialog runs anything. Either caught exception
	 * skips the restart request at the end.
	 */
	public void run() {
		
		final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(
				UpdateUIActivator.getActiveWorkbenchShell());
		
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

				// The uninstall runs inside the operation, so the dialog waits for it and shows its progress
				try{
					// A failure is rethrown, and the finally block still runs, so
					// monitor.done() is called on success and on failure.
					UpdateModel.getInstance().uninstallSelectedFeatures(monitor);
				}catch(ISAUpdateManagerException isax){
					// Wrapping is needed because run may throw only InvocationTargetException or
					// InterruptedException; the dialog passes it on to the catch below.
					throw new InvocationTargetException(isax);
				}
				finally{
					monitor.done();
				}
			}
		};
		
		try{
			if ( !confirmUninstall(UIStrings.FeatureUninstallAction_uninstallQuestion) )
				return;

			// fork true runs op on a separate thread while the dialog keeps the UI responsive, and
			// cancelable true enables Cancel; the call blocks until op ends.
			progressMonitorDialog.run(true, true, op);
			
			if ( multi != null ){
				// The parent starts at OK severity and addAll raises it to the worst child, so the
				// dialog follows the collected statuses; CANCEL is only the code.
				MultiStatus resultStatus = new MultiStatus (UpdateUIActivator.getPluginId(),
						IStatus.CANCEL,
						UIStrings.UninstallFeaturesBadConnectionError,
						new Exception());
				resultStatus.addAll(multi);
				ErrorDialog.openError(
						shell,
						UIStrings.UninstallFeatureErrorTitle,
						UIStrings.UninstallFeaturesBadConnectionError,
						resultStatus);	
				
			}

			UpdateUIActivator.requestRestart(true); 
			
		} catch (InterruptedException e){
			Status status = new Status (
					IStatus.ERROR,
					UpdateUIActivator.getPluginId(),
					IStatus.OK,
					UIStrings.ActionInterruptedByUser,
					e);
			ErrorDialog.openError(
					shell,
					UIStrings.ActionInterruptedByUserTitle,
					UIStrings.ActionInterruptedByUser,
					status);
		
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The cause is wrapped afresh, so the dialog details show the uninstall failure rather
			// than the InvocationTargetException wrapper.
			Exception ex = new Exception (cause);
			Status status = new Status (
					IStatus.ERROR,
					UpdateUIActivator.getPluginId(),
					IStatus.OK,
					UIStrings.InvokationTargetException,
					ex);
			ErrorDialog.openError(
					shell,
					UIStrings.InvokationTargetExceptionTitle,
					UIStrings.InvokationTargetException,
					status);	
		
			
		}
		
	}

	public void setSelection(final IStructuredSelection sel) {
		this.selections = sel;
		setText(UIStrings.UninstallFeaturesAction);
	}
	
	public boolean canExecuteAction(){
		return model.keepValidConfiguration(getFeaturesSelected());
	}
	
	public String getReason(){
		// Reasons are joined with no separator, giving an empty string when nothing is invalid;
		// every entry must be an UninstallInvalidConfiguration, or the cast throws.
		String reason = "";
		IInvalidConfiguration[]invalid = model.getUninstalledFeaturesModel(getFeaturesSelected()).getInvalidConfigs();
		for (int j=0; j<invalid.length;j++){
			UninstallInvalidConfiguration invConfig = (UninstallInvalidConfiguration)invalid[j];
			reason = reason + invConfig.getReason();
		}
		return reason;
	}
	
	IInvalidConfiguration[] getInvalidConfigurationReasons(){
		return model.getUninstalledFeaturesModel(getFeaturesSelected()).getInvalidConfigs();
	}
	
	public BaseFeatureModel[] getFeaturesSelected(){
		// Non-feature items are dropped: a selection of feature, string, feature yields two
		// entries, and an empty selection yields an empty array.
		ArrayList<BaseFeatureModel> list = new ArrayList<BaseFeatureModel>();
		Iterator<?> it = selections.iterator();
		while (it.hasNext()){
			Object obj = it.next();
			if (obj instanceof BaseFeatureModel){
				list.add((BaseFeatureModel)obj);
			}
		}
		return list.toArray(new BaseFeatureModel[list.size()]);
	}
	
	public String getFeaturesSelectedAsString(){
		// Each label is followed by <br>, so labels A and B give "A<br>B<br>"; with no features
		// the result is empty.
		String featuresSelected = "";
		Iterator<?> it = selections.iterator();
		while (it.hasNext()){
			Object obj = it.next();
			if (obj instanceof BaseFeatureModel){
				featuresSelected = featuresSelected + ((BaseFeatureModel)obj).getLabel();
				featuresSelected = featuresSelected + "<br>";
			}
		}
		return featuresSelected;
	}
	
}
