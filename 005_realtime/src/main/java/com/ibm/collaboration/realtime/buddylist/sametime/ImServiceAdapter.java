/*
 * Watches one community's Sametime IM service for user consent messages and asks the user whom to
 * allow. On login the adapter registers itself and IM type 15 with the service. An IM of that type
 * with event id 6 gets a UserConsentImAdapter, whose textReceived parses one contact id per line
 * into persons. A dialog then runs on the SWT display thread. A background job adds its selected
 * persons to the community's white list and the unselected ones to its black list.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.privacy.PrivacyHelper;
import com.ibm.collaboration.realtime.privacy.StatusList;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImAdapter;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * IM service listener that handles user consent requests
 * 
 *
 */
class ImServiceAdapter implements  ImServiceListener {
    
    /**
     * IMs of any other type are ignored in imReceived. This type is also registered with the
     * service on each login.
     */
    public static final int USER_CONSENT_IM_TYPE = 15;
	/**
	 * Fixed at construction. Every community, person and status list lookup in this adapter uses
	 * it.
	 */
	private final String communityId;
	private static final Logger logger = Logger.getLogger(ImServiceAdapter.class.getPackage().getName());
	
	ImServiceAdapter(String communityId) {
		this.communityId = communityId;
	}

	// @see com.lotus.sametime.im.ImServiceListener#imReceived(com.lotus.sametime.im.ImEvent)
	public void imReceived(ImEvent evt) {
	
		int evtId = evt.getId();
		Im im = evt.getIm();	
		
		// A new listener is attached per matching IM, so each consent IM delivers its text to
		// processUserConsentTextReceived.
		if (im.getType() != USER_CONSENT_IM_TYPE) {
		    return;
		}
		
		// only event 6 gets a listener for the consent text
		if (evtId == 6) {
            im.addImListener(new UserConsentImAdapter());
        }
	}

	void handleCommunityLogin() {
            Community community = CommunityUtil.getCommunity(communityId);
            // An unknown community id makes login handling a no-op.
            if (community == null) {
                return;
            }
            final InstantMessagingService imSvc = getImService(community);
            
            // Removing before adding keeps this listener registered only once when login is
            // reported repeatedly for the same community.
            imSvc.removeImServiceListener(this);
            imSvc.addImServiceListener(this);
	    
            imSvc.registerImType(USER_CONSENT_IM_TYPE);
	}
	
    /**
     * Reaches the IM component through the community's RTC session, cast to STSession. Returns
     * null when the community has no RTC session.
     */
    private InstantMessagingService getImService(Community community) {
        
        InstantMessagingService ims = null;
        if (community.getRtcSession() != null) {
            STSession session = 
                (STSession)community.getRtcSession()
                          .getProtocolSession();
            ims = (InstantMessagingService)session.getCompApi("com.lotus.sametime.im.ImComp");
        }
 
        return ims;
    }
    
    /**
     * An empty person list is only logged. Otherwise the dialog is queued with asyncExec because
     * SWT widgets must be created on the display thread.
     */
    private void processUserConsentTextReceived(ImEvent evt) {
        Person [] users = getUsersFromText(evt.getText());
        if (users.length == 0) {
            logger.fine(LogMessages.ImServiceAdapter_0);
            return;
        }
        
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                UserConsentRequestDialog uicomp = new UserConsentRequestDialog(null, users);
                uicomp.open();

                // Selected persons go to the white list and unselected ones to the black list.
                Person[] personsToAddToWhiteList = uicomp.getSelectedPersons();
                Person[] personsToAddToBlackList = uicomp.getUnSelectedPersons();
                
                // A system job is kept out of the progress UI, and the list updates run away from
                // the display thread.
                Job job = new AddToWhiteOrBlackListJob(personsToAddToWhiteList, personsToAddToBlackList);
                job.setSystem(true);
                job.setPriority(Job.SHORT);
                job.schedule();
            } 
        });
        
    }
    
    /**
     * Applies the white list first, then the black list. Returns OK_STATUS once both calls return.
     */
    private class AddToWhiteOrBlackListJob extends Job {

       Person[] personsToAdd = null;
       Person[] personsToRemove = null;
       
        AddToWhiteOrBlackListJob(Person[] personsToAdd,
            Person[] personsToRemove) {
            super("AddToWhiteListJob");
            this.personsToAdd = personsToAdd;
            this.personsToRemove = personsToRemove;
        }
        
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            addToWhiteList(personsToAdd);
            addToBlackList(personsToRemove);
            return Status.OK_STATUS;
        }
    }

    /**
     * Blank lines are skipped and repeated persons dropped through contains, which depends on
     * Person equality. Any exception, including a null text, is logged at INFO and the persons
     * collected so far are returned. Example: "alice\n\n@E bob\nalice" gives alice and external
     * bob.
     */
    private Person[] getUsersFromText(String text) {
        
        ArrayList<Person> users = new ArrayList<Person>();
        try {
            BufferedReader rdr = new BufferedReader( new StringReader(text));
            String buf = null;
            while ( (buf = rdr.readLine()) != null) {
                if (buf.length() > 0) {
                    Person p = getPerson(buf);
                    if (!users.contains(p)) {
                        users.add(p);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, LogMessages.ImServiceAdapter_1, ex);
        }
        
        return users.toArray(new Person[users.size()]);
    }

    private Person getPerson(String contactId) {
       
        boolean isExt = false;
        // Consent text marks external contacts with "@E " followed by a space, unlike the "@E;"
        // form in the buddy list file.
        if (contactId.startsWith("@E ")) {
            contactId = contactId.substring("@E ".length());
            isExt = true;
        }
        
        Person person = PeopleUtil.getPerson(contactId, communityId, isExt);

        return person;
    }
    
    /**
     * Null or empty input returns early. Otherwise the existing list, or a new one when none
     * exists, gets the persons and is pushed back with updateSelectiveStatusList. addToBlackList
     * does the same for the black list.
     */
    private void addToWhiteList(Person[] persons) {
        
        if (persons == null || persons.length == 0) {
            return;
        }
        CommunityInternal community = CommunityUtil.getCommunity(communityId);
        StatusList whiteList = PrivacyHelper.getInstance().getWhiteList(community);
        
        if (whiteList != null) {
            whiteList.addPersons(persons);
        } else {
            whiteList = PrivacyHelper.getInstance().createNewWhiteList();
            whiteList.addPersons(persons);
        }
        
        PrivacyHelper.getInstance().updateSelectiveStatusList(whiteList, community);
    }
    
    private void addToBlackList(Person[] persons) {

        if (persons == null || persons.length == 0) {
            return;
        }
        CommunityInternal community = CommunityUtil.getCommunity(communityId);
        StatusList blackList = PrivacyHelper.getInstance().getBlackList(community);
 
        if (blackList != null) {
            blackList.addPersons(persons);
        } else {
            blackList = PrivacyHelper.getInstance().createNewBlackList();
            blackList.addPersons(persons);
        }
        
        PrivacyHelper.getInstance().updateSelectiveStatusList(blackList, community);
    }
    
    /**
     * Only textReceived does work here. imClosed just logs, and the other callbacks ignore their
     * events.
     */
    private class UserConsentImAdapter extends ImAdapter {
        // @see com.lotus.sametime.im.ImAdapter#dataReceived(com.lotus.sametime.im.ImEvent)
        public void dataReceived(ImEvent evt) {
        }

        // @see com.lotus.sametime.im.ImAdapter#imClosed(com.lotus.sametime.im.ImEvent)
        public void imClosed(ImEvent evt) {
            logger.finer(LogMessages.ImServiceAdapter_3);
        }

        // @see com.lotus.sametime.im.ImAdapter#imOpened(com.lotus.sametime.im.ImEvent)
        public void imOpened(ImEvent evt) {
        }

        // @see com.lotus.sametime.im.ImAdapter#openImFailed(com.lotus.sametime.im.ImEvent)
        public void openImFailed(ImEvent evt) {
        }

        // @see com.lotus.sametime.im.ImAdapter#textReceived(com.lotus.sametime.im.ImEvent)
        public void textReceived(ImEvent evt) {
            logger.finer(LogMessages.ImServiceAdapter_4);
            processUserConsentTextReceived(evt);
        }
        
    }
}
