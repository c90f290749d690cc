/*
 * Launches registered tools through an input-parameter dialog. Registrations are copied once from
 * InputToolsRegistry into a static Vector when the class loads. A launch looks up the tool id in
 * that cached list without regard to case, then queues the dialog on the UI thread. When a case is
 * given, the dialog's folder container points at that case's storage. Tools registered after
 * loading are not seen because the cache is never rebuilt.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.config.InputToolsRegistry;
import com.ibm.esupport.client.tools.config.ui.InputParameterDialog;
import com.ibm.esupport.igaa.core.nls.Messages;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.ui.CaseStorageLocation;

import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ISAToolHelper extends ISAHelper{

	/**
	 * Filled lazily by getRegisteredTools; the static initializer below forces that to happen when
	 * the class loads.
	 */
	private static Vector registeredTools = null;
	static {
		getRegisteredTools();
	}
	
	public void openToolLauncherView(){
		openView("com.ibm.esupport.tools.launcher.ui.ToolSelectionView");
	}
	
	public void openToolLaunchDialog(String toolId, final ICase caze){
		ToolRegistration toolToLaunch = null;
		if( toolId == null ){
			LoggerCore.logger.fine("Invalid tool ID: " + toolId);
			return;
		}

		// Ensure the tool has been installed
		for(int i=0; i<registeredTools.size(); i++){
			ToolRegistration integrationElement = (ToolRegistration)registeredTools.get(i);
			// The match ignores case, so toolId "MyTool" finds a registration whose id is
			// "mytool". The first match wins.
			if( integrationElement.getToolId().toLowerCase().equals(toolId.toLowerCase()) ){
				toolToLaunch = integrationElement;
				break;
			}
		}
		
		if( toolToLaunch == null ){
			LoggerCore.logger.fine("Tool not installed, cannot launch it: " + toolId);
			return;
		}        
		
		LoggerCore.logger.fine("Launching Tool: " + toolId);
		final ToolRegistration selectedTool = toolToLaunch;
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try{
			        IWorkbench workbench = PlatformUI.getWorkbench();
			        Shell parentShell = workbench.getActiveWorkbenchWindow().getShell();
			        InputParameterDialog dialog = new InputParameterDialog(parentShell, workbench, selectedTool);
			        // With no case, the folder container is set to null explicitly.
			        if( caze != null ){
			        	dialog.setFolderContainer(new CaseStorageLocation(caze));		
			        } else {
			        	dialog.setFolderContainer(null);
			        }
			        dialog.open();
				} catch(Exception e){
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenDialogError, (e.getMessage())));
				}
			}
		});
	}
	
	public static Vector getRegisteredTools(){
		// Returns the live cached Vector, so a caller that changes it also changes which tools a
		// launch can find.
		if( registeredTools == null ){

			registeredTools = new Vector();
	        ToolRegistration[] integrationArray = InputToolsRegistry.getInstance().getContents();
	        for (int i = 0; i < integrationArray.length; i++) {
	            registeredTools.add(integrationArray[i]);
	        }
		}
		return registeredTools;
	}
}
