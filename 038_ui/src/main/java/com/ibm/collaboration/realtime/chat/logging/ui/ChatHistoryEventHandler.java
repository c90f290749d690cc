package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * The ChatHistoryEventHandler handles messages
 * 
 *  
 */
public class ChatHistoryEventHandler extends MessageEventAdapter {
    /**
     * Handles messages from UI objects. If the message is handled it returns true.
     * 
     * @param event
     */
    public boolean handleMessageEvent(final MessageEvent event) {
    	// UIJob runs the viewer work on the UI thread. Returning true marks the event as handled.
    	if (event.matches(MessageEventConstants.OpenChatHistory)) {
            // The person is looked up from the event's partnerID and communityId properties before
            // the job is scheduled, so the job uses the lookup made when the event arrived.
            final PersonInternal person = PeopleUtil.findPerson((String)event.getProperty("partnerID"), (String)event.getProperty("communityId"));
    		UIJob job = new UIJob("Open Chat History Job") {
    			public IStatus runInUIThread(IProgressMonitor monitor) {
    	            ChatHistoryViewer.open((Person) person);
    				return Status.OK_STATUS;
    			}
    		};
        	job.schedule();
	   		return true;
	    }
    	if (event.matches(MessageEventConstants.LiveTextPrefUpdate)) {
    		UIJob job = new UIJob("Chat History Live Text Preference Update Job") {
				public IStatus runInUIThread(IProgressMonitor monitor) {
						ChatHistoryViewer.getInstance().handleLiveTextPrefUpdate();
						return Status.OK_STATUS;
					}
				};
        	job.schedule();
			return true;
    	}
		// Any other event is left unhandled for other handlers.
		return false;
	}
}
