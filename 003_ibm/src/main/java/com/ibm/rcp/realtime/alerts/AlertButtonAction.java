/*
 * A JFace action for buttons on an alert window. Its run() closes the attached AlertWindow, but
 * only when one has been set with setAlertWindow and the action was built with close-on-action
 * true.
 */
package com.ibm.rcp.realtime.alerts;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class AlertButtonAction extends Action {


	protected Shell alertShell;
	
	protected boolean closeShell;
	
	protected AlertWindow alert;
	
	/**
	 * closeShell stays false with this constructor, so run() never closes the alert.
	 */
	public AlertButtonAction(String text, int style) {
		super(text, style);
	}

	public AlertButtonAction(String text, int style, boolean closeOnActionValue) {
		super(text, style);
		closeShell = closeOnActionValue;
	}
	
	public void setShell(Shell shell) {
		alertShell = shell;
	}
	
	public void setAlertWindow(AlertWindow a) {
		alert = a;
	}
	
	public AlertWindow getAlertWindow() {
		return alert;
	}
	
	protected void closeAlert() {
		if(alert != null) {
			if(closeShell) {
				alert.closeAlert();			
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		closeAlert();
	}


}
