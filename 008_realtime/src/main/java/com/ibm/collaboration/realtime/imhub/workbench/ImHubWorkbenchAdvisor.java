/*
 * Application-level advisor for the non-shelf client. It chooses the window advisor, names the
 * starting perspective and, once startup is done, watches display settings for a high-contrast
 * switch. A window advisor from the personality platform is used when one is returned; otherwise
 * the default one is built. Either way, the shared ImHubView.isUsingShelf flag is cleared first.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.rcp.platform.PersonalityPlatform;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The workbench advisor which creates the window advisor and supplies the
 * initial perspective id.
 * 
 */
public class ImHubWorkbenchAdvisor extends WorkbenchAdvisor {
	
	private class HighContrastAdapter implements Listener
	{
		boolean isHighContrast = Display.getCurrent().getHighContrast();
		public void handleEvent(Event event) {
			if( Display.getCurrent().getHighContrast() != isHighContrast )
			{
				// The cached flag is flipped before asking, so a settings event that follows a
				// declined restart does not prompt again unless contrast changes back.
				isHighContrast = !isHighContrast;
				if( MessageDialog.openQuestion(null, Messages.sametime, Messages.highContrastChangedMsg))
				{
					// The workbench restarts only if the user answers yes to the question.
					PlatformUI.getWorkbench().restart();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		ImHubView.isUsingShelf = false;
		WorkbenchWindowAdvisor personality = PersonalityPlatform.createWindowAdvisor(configurer);
		return personality != null ? personality : new ImHubWorkbenchWindowAdvisor(configurer);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getInitialWindowPerspectiveId()
	{
		return ImHubPerspective.ID_PERSPECTIVE;
	}
	
	@Override
	public void postStartup() {
		try {
			HighContrastAdapter hca = new HighContrastAdapter();
			Display.getCurrent().addListener(SWT.Settings, hca);
		} finally {
			// The finally block resumes the job manager even when creating or registering the
			// settings listener throws, for example because Display.getCurrent() is null off the
			// UI thread.
			Job.getJobManager().resume();
		}
	}
}
