/*
 * Configures the workbench so that each window gets its own MeetingRoomWorkbenchWindowAdvisor and
 * opens on the perspective whose id is PERSPECTIVE_ID.
 */
package com.ibm.rtc.meetings.application.workbench;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class MeetingRoomWorkbenchAdvisor extends WorkbenchAdvisor 
{

    public static final String PERSPECTIVE_ID = "com.ibm.rtc.meetings.WelcomePerspective"; //$NON-NLS-1$

 
    /**
     * Called by the workbench for every window it creates, so each window receives a new advisor
     * instance.
     */
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer config) 
    {
        return new MeetingRoomWorkbenchWindowAdvisor(config);
    }
    
    
    public String getInitialWindowPerspectiveId()
    {    
    	return PERSPECTIVE_ID;
    }
    

}
