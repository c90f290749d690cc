package com.ibm.collaboration.realtime.people.internal.actions;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * A job that checks the persons People API cache to perform two functions:
 * 1) Reset contact name cache and update the nicknames with canonical name if a contact's nickname is different
 * from their directory name.
 * 2) If a contact's People API cache for directory info is not loaded, try to load the data.
 * 
 * The job should only be scheduled on startup if appropriate preference is set. The job runs on the UI thread.
 * All contacts are processed first, and if a contact didn't have a directory info cached, the job tries to
 * load the contact info again, limited by a retry counter.
 */
@SuppressWarnings("restriction")
public class ResetNicknamesJob extends UIJob implements PropertyChangeListener {
    
    /**
     * Same package name as ResetNicknamesUtil's logger, so java.util.logging hands both classes
     * the same logger and one level setting controls both.
     */
    private static final Logger logger = Logger.getLogger(ResetNicknamesJob.class.getPackage().getName());
    
    /**
     * Public so ResetNicknamesUtil can tag its log lines with the same prefix.
     */
    public static final String LOG_HEADER = "ResetNicknames :: ";
    
    // Max number of retry attempts to load directory for users with no directory info
    private static final int LOOKUP_RETRIES = 5;
    
    // Tracks the number of retries for users with no directory info
    private int lookupRetryCount = 0;
    // Pending queue for persons with no directory info
    private ArrayList<Person> pendingLookups = new ArrayList<Person>();
    
    
    /**
     * Constructor
     */
    public ResetNicknamesJob(){
        super("ResetNicknamesJob");
    }
    
    /**
     * Runs the job. Call processPerson for each user in People API cache
     * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LOG_HEADER + "Starting job");
        }
        
        Person[] contacts = PeopleUtil.getPeopleService().getPersons();
        // Load person data for all local contacts first.
        PeopleUtil.getPeopleService().loadLocalPersonData(contacts);
        // Contacts still without a directory name after this pass are fetched in one batch at the
        // end of processPeople. The results arrive later through propertyChange.
        processPeople(contacts);
        
        // Returns once the fetch has been requested. Any retries run later from propertyChange,
        // after this job has finished.
        return Status.OK_STATUS;
    }
    
    /**
     * Processes the list of contacts to perform job functionality. 
     * @param contacts The list of contacts to process.
     */
    private void processPeople(Person[] contacts) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LOG_HEADER + "Processing " + contacts.length + " contacts.");
        }
        
        // Local to this run. processPerson skips duplicates, so each contact appears at most once
        // in the batch request.
        ArrayList<Person> pendingFetch = new ArrayList<Person>();
        // Loop through all contacts
        for (int i = 0; i < contacts.length; ++i) {
            processPerson(contacts[i], pendingFetch);
        }
        
        // Nothing is requested when every contact already had a directory name.
        if(pendingFetch.size() > 0){
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LOG_HEADER + "Pending queue is not empty - load person data for " + pendingFetch.size() + " users.");
            }
            // One batched request for all queued contacts instead of one request per contact.
            PeopleUtil.getPeopleService().loadPersonData(
                    pendingFetch.toArray(new Person[pendingFetch.size()]));
        }
    }
    
    /**
     * Processes an individual contact based on if contact has existing directory info cache or not. 
     * 
     * If directory name info exists for the contact and the contact's displayname does not match
     * the canonical directory name, then update the contact's display name
     * to the directory name. If no directory name info exists for the contact, the name cannot be
     * compared; the contact is added to the list of contacts whose directory info gets fetched,
     * and this job listens for the contact's property changes.
     * 
     * @param person The contact to process.
     * @param pendingFetch An array list of contacts who need their directory info fetched.
     */
    private void processPerson(Person person, ArrayList<Person> pendingFetch) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LOG_HEADER + "Processing person: " + person.getDisplayName());
        }
        
        Person p = person;
        String pdn = p.getDisplayName();
        String da = "";
        
        // Does the person have directory info cached?
        if (p.getDirectoryInfo() != null) {
            // They do - get the "Name" field (raw canonical name)
            da = (String) p.getDirectoryInfo().get("Name");
            
            // Is value null?
            if(da == null){
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LOG_HEADER + "Person: " + p.getDisplayName() + " has no name info - add it to the queue.");
                }
                
                // Yes - Add this person to the queue
                if(pendingFetch != null && !pendingFetch.contains(p)){
                    // The listener is added only when the contact is queued. The contains check
                    // stops this pass from attaching it twice.
                    p.addPropertyChangeListener(this);
                    pendingFetch.add(p);
                }
                
            } else if (pdn.compareTo(da) != 0){
                // compareTo is exact and case-sensitive, so names that differ only in case or
                // spacing are still replaced.
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LOG_HEADER + "Person display name: " + p.getDisplayName()
                            + " does NOT match directory info display name: " + da);
                }
                
                p.setDisplayName(da);
                // Passes the old name pdn so the posted event carries the name being replaced.
                this.updatePersonDisplayName(p, da, pdn);
            }
        } 
        // No - Load the directory info for this person
        else {
          // Having no directory info at all is handled the same way as having info without a
          // "Name" field.
          if (logger.isLoggable(Level.FINE)) {
              logger.fine(LOG_HEADER + "Person: " + p.getDisplayName() + " has no person info - add it to the queue.");
          }
          
          // Add this person to the queue
          if(pendingFetch != null && !pendingFetch.contains(p)){
              p.addPropertyChangeListener(this);
              pendingFetch.add(p);
          }

        }
    }
    
    /**
     * Processes a contact again after its directory info has changed.
     * 
     * If the directory info has no name yet, the directory info is requested again and the contact
     * is kept in the pending lookup queue, as long as the shared retry count is below the limit.
     * If the directory name does not match the contact's display name, the display name is updated.
     * In the update and failure cases the contact is removed from the pending lookup queue.
     * 
     * @param person The contact to process.
     */
    private void reprocessPerson(Person person) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LOG_HEADER + "Re-Processing person: " + person.getDisplayName());
        }
        Person p = person;
        String pdn = p.getDisplayName();
        String da = "";
        
        // Runs from propertyChange each time directoryInfo changes on a contact this job listens
        // to.
        if(p.getDirectoryInfo() != null){
            da = (String) p.getDirectoryInfo().get("Name");
            if(da == null){
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LOG_HEADER + "Requesting directory info");
                }
                // lookupRetryCount is one counter for the whole job, not one per contact. After 5
                // retries across all contacts, every later contact without a name goes to the
                // failure branch.
                if(lookupRetryCount < LOOKUP_RETRIES){
                    lookupRetryCount++;
                    // The contact is queued before the request so that propertyChange keeps the
                    // listener attached for the reply.
                    precessPendingLookups(p, true);
                    requestDirectoryInfo(p);
                } else {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(LOG_HEADER + "Failed to load person data for " + p.getDisplayName() + " with retries " + lookupRetryCount);
                    }
                    // Removing the contact from the queue makes propertyChange detach the
                    // listener.
                    precessPendingLookups(p, false);
                }
              } else if (pdn.compareTo(da) != 0){
                  if (logger.isLoggable(Level.FINE)) {
                      logger.fine(LOG_HEADER + "Person display name: " + p.getDisplayName()
                              + " does NOT match directory info display name: " + da);
                  }
                  
                  p.setDisplayName(da);
                  this.updatePersonDisplayName(p, da, pdn);
                  precessPendingLookups(p, false);
              }
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LOG_HEADER + "Failed to load person data for " + p.getDisplayName());
            }
            // A change event that leaves directory info null counts as a failure and is not
            // retried.
            precessPendingLookups(p, false);
        }
    }
    
    /**
     * Adds or removes a contact from the pending lookup queue. Only adds unique contacts in queue.
     * 
     * @param contact
     * @param add (true - add contact, false - remove contact)
     */
    private void precessPendingLookups(Person contact, boolean add){
        // The contains check keeps at most one entry per contact, so a single remove clears it.
        if(add){
            if(!pendingLookups.contains(contact)){
                pendingLookups.add(contact);
            }
        } else {
            if(pendingLookups.contains(contact)){
                pendingLookups.remove(contact);
            }
        }
    }
    
    /**
     * Tries reloading the directory profile for a given contact.
     * 
     * @param person
     */
    private void requestDirectoryInfo(Person person){
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LOG_HEADER + "Person: " + person.getDisplayName() + " has no person info - add it to the queue.");
            logger.fine(LOG_HEADER + "Loading person data for " + person.getDisplayName());
          }
        
        PeopleServiceInternal pmi = PeopleUtil.getPeopleService();
        // loadPersonData takes an array, so the single contact is wrapped in one.
        Person [] pendingLookp = {person};
        // remove runs before loadPersonData. Keep this order when changing the request.
        pmi.remove(person);  
        pmi.loadPersonData(pendingLookp);
    }

    /**
     * Receives the callback for when a contact's directory info has been loaded. The contact
     * is processed again to check with the canonical directory name. The listener stays
     * registered only while the contact is in the pending lookup queue.
     */
    public void propertyChange(PropertyChangeEvent evt) {
         // Only directoryInfo changes matter here. Other property events from the same contacts
         // are ignored.
         if (evt.getPropertyName().equals("directoryInfo")){
             // The cast holds because this class only adds itself as a listener on Person objects.
             Person p = ((Person)evt.getSource());
             if (logger.isLoggable(Level.FINE)) {
                 logger.fine(LOG_HEADER + "Got directory info for person: " + p.getDisplayName());
             }            
             this.reprocessPerson(p);
             // Checked after reprocessPerson, because that call may have just queued the contact
             // for another retry.
             if(!pendingLookups.contains(p)){
                 p.removePropertyChangeListener(this);
             }
         }
    }
    /**
     * Updates the display name and posts a PartnerDisplayNameChanged message event for the person.
     * 
     * @param person
     * @param newDisplayName
     * @param oldDisplayName
     */
    private void updatePersonDisplayName(Person person, String newDisplayName, String oldDisplayName){
        person.setDisplayName(newDisplayName);
        MessageEvent evt = new MessageEvent(MessageEventConstants.PartnerDisplayNameChanged);
        // partnerUID and partnerID come from two different getters, getId and getContactId.
        evt.setProperty("partnerUID",person.getId());
        evt.setProperty("partnerID",person.getContactId());
        evt.setProperty("oldDisplayName", oldDisplayName);
        // saveDelay is sent as the text "15000", not as an int.
        evt.setProperty("saveDelay", "15000");       
        MessageProcessor.getInstance().postMessageEvent(evt);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LOG_HEADER + "Post message event for " + oldDisplayName + " / " + newDisplayName);
        }
    }
}
