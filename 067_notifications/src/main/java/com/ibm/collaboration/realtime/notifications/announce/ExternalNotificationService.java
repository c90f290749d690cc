package com.ibm.collaboration.realtime.notifications.announce;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.notifications.Activator;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.rtcadapter.meeting.MeetingMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/*
 * Sends notifications to external users.
 * sendExNotification stores the notification context in a background job and then posts one
 * event per external person, so that replies can be matched later.
 * handleMessageEvent hands those events over to the meeting manager.
 */
public class ExternalNotificationService extends MessageEventAdapter {
    private static final Logger logger = Logger.getLogger(ExternalNotificationService.class.getPackage().getName());
	private static final String CONNECTIONUID = "connectionUID"; //$NON-NLS-1$
    private static final String CONVIDPREFIX = "CONV$"; //$NON-NLS-1$
    private static final String CONVERSATIONID = "conversationID"; //$NON-NLS-1$
	private static final String PARTNERUID = "partnerUID"; //$NON-NLS-1$
    private static final String PARTNERID = "partnerID"; //$NON-NLS-1$
    private static final String TEXT = "text"; //$NON-NLS-1$
	public static final MessageEventCode sendExternalNotification = new MessageEventCode("/plugin/notification/external");
    
    @Override
    protected void registerEvents() {
    }

    @Override
    public boolean handleMessageEvent(MessageEvent event) {
        if (event.matches(sendExternalNotification)) {
        	// Events of this code go to the meeting manager; false is returned in both branches.
        	MeetingMgr.getInstance().handleExNotificationSend(event);
            return false;
        }
        return false;
    }

    /**
     * Runs as a system job, so the caller returns at once and the job is hidden from the progress
     * UI. Each external person gets a separate event with a new conversation id made of "CONV$"
     * plus a unique id.
     */
    public static void sendExNotification(final Person[] externalPersons,final Notification notification) {
        Job job = new Job("sendExNotificationJob"){
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                String[] receiverIds = new String[externalPersons.length];
                for(int i=0;i<externalPersons.length;i++){
                    receiverIds[i] = externalPersons[i].getId();
                }
                // The context is saved before any event is posted, so a reply that arrives during
                // the loop finds its receiver. This constructor leaves allowResponse false.
                NotificationContext context = new NotificationContext(PeopleUtil.getLocalPerson().getId(),receiverIds,notification);
                Activator.getDefault().getStoreService().saveNotificationContext(context);
                for(int i=0;i<externalPersons.length;i++){
                    Person person = externalPersons[i];
                    String convId = null;
                    MessageEvent event = new MessageEvent(sendExternalNotification);
                    event.setProperty(CONNECTIONUID, person.getCommunityId());
                    event.setProperty(CONVERSATIONID, CONVIDPREFIX + MessageProcessor.generateUniqueID());
                    event.setProperty(PARTNERUID, person.getId());
                    event.setProperty(PARTNERID, person.getContactId());
                    event.setProperty(TEXT,notification.getMessage());
                    MessageProcessor.getInstance().postMessageEvent(event);
                    try {
                        // There is a 500 ms pause after each post, so ten persons take about 5
                        // seconds in total. An interrupt is logged and the
                        // loop moves on to the next person.
                        Thread.sleep(500);
                        } catch (InterruptedException e) {
                            if (logger.isLoggable(Level.WARNING)) {
                                logger.log(Level.WARNING, e.getMessage(), e);
                                }
                    }
                }
                return Status.OK_STATUS;
            }
        
        };
        job.setSystem(true);
        job.schedule();
        }
}
