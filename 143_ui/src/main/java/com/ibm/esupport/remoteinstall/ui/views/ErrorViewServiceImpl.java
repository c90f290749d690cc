/*
 * Passes error statuses from the ErrorViewService interface into the static list of
 * RemoteInstallErrorView, which keeps them whether or not the view is open.
 */
package com.ibm.esupport.remoteinstall.ui.views;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ErrorViewService;

public class ErrorViewServiceImpl implements ErrorViewService {
	@Override
	public void addErrorStatus(ErrorStatus status) {
		RemoteInstallErrorView.addErrorStatus(status);
	}
}
