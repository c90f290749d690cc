/*
 * Integrated-tool adapter that reports it can be terminated, while its launch, terminate,
 * visibility and validation methods take no action, so every parameter set passes validation.
 */
package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.AbstractIntegratedToolAdapter;
import com.ibm.esupport.tools.ParameterValidationException;

import java.util.HashMap;

public class IntegratedToolLauncherAdapter extends AbstractIntegratedToolAdapter {

	public boolean canBeTerminated() {
		return true;
	}

	public void setVisible(boolean v) {
		
	}

	public void launch() {
		
	}

	public void terminate() {
		
	}

	public void validateInputParameters(HashMap params) throws ParameterValidationException {
		
	}

}
