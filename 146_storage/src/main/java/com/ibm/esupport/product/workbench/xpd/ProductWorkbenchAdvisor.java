/*
 * Gives the workbench a NewDefaultWindowWorkbenchWindowAdvisor for each window it creates, and
 * names the perspective a new window opens on when no saved layout is restored: the
 * analyze-problem activity.
 */
package com.ibm.esupport.product.workbench.xpd;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the support assistant's windows on the "Analyze problem" activity.
 */
public class ProductWorkbenchAdvisor extends WorkbenchAdvisor {

	static final String INITIAL_PERSPECTIVE = "com.ibm.esupport.activity.analyzeproblem.Perspective"; //$NON-NLS-1$

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new NewDefaultWindowWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return INITIAL_PERSPECTIVE;
	}
}
