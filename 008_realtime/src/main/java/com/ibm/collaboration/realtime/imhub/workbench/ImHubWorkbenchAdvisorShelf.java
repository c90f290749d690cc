/*
 * Shelf-mode counterpart of the application advisor. It marks the shared ImHubView.isUsingShelf
 * flag true, always builds the shelf window advisor and uses the same starting perspective. After
 * startup it registers the same high-contrast watcher on the display's Settings events.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ImHubWorkbenchAdvisorShelf extends WorkbenchAdvisor {
	
	private class HighContrastAdapter implements Listener
	{
		boolean isHighContrast = Display.getCurrent().getHighContrast();
		public void handleEvent(Event event) {
			if( Display.getCurrent().getHighContrast() != isHighContrast )
			{
				// The flag toggles before the question is asked, so once the user answers, further
				// settings events stay silent until contrast mode changes again.
				isHighContrast = !isHighContrast;
				if( MessageDialog.openQuestion(null, Messages.sametime, Messages.highContrastChangedMsg))
				{
					PlatformUI.getWorkbench().restart();
				}
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		// This is set before the shelf window advisor is constructed, so the flag is already true
		// while that advisor's construction runs.
		ImHubView.isUsingShelf = true;
		return new ImHubWorkbenchWindowAdvisorShelf(configurer);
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
			HighContrastAdapter hca = new HighContrastAdapter();
			Display.getCurrent().addListener(SWT.Settings, hca);
	}
}
