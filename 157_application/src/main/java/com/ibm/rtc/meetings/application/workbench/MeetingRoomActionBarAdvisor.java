/*
 * Supplies the window's action bars with nothing. makeActions and fillMenuBar are both empty, so
 * this advisor adds no actions and no menu items.
 */
package com.ibm.rtc.meetings.application.workbench;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class MeetingRoomActionBarAdvisor extends ActionBarAdvisor {

    public MeetingRoomActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }
    	
	protected void makeActions(final IWorkbenchWindow window) 
    {
		
    }



	protected void fillMenuBar(IMenuManager menuBar) 
	{

    }
}
