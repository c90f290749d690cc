/*
 * Adds an instant-share entry, with its menu from a MenuCreator, to a telephony call window.
 * isEnabled requires a connected call, reads the sharing policy of the call's community, and
 * checks that the local participant and at least two participants have the application-sharing
 * capability, setting the tooltip and the menu creator's state as it goes. When a share item is
 * picked, startClicked re-runs isEnabled, collects the capable participants and starts an instant
 * session whose last flag marks a call with more than two participants. hostingStatusChanged makes
 * listeners query the enabled state again.
 */
package com.ibm.collaboration.realtime.instantshare.actions;

import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.StartSessionAction;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuCreator;

/**
 * Call window action offering instant sharing through its menu.
 */
public class TelephonyCallAction extends CallAction implements HostingStatusListener {
	private static final Logger mLogger = Logger.getLogger(TelephonyCallAction.class.getName());
	/**
	 * Created per action; its listener forwards each pick to startClicked.
	 */
	MenuCreator _menuCreator = null;
	
	public TelephonyCallAction() {
        _menuCreator = new MenuCreator();
        _menuCreator.addMenuSelectionListener(new MenuCreator.MenuSelectionListener() {
        	public void startSharingClicked(int sharingType, int windowMonitorOrHandle) {
        		startClicked(sharingType, windowMonitorOrHandle);
        	}    		
        });
 	}  
	
    public void dispose() {
    	super.dispose();
    }
    
    public IMenuCreator getMenuCreator() {
    	return _menuCreator;
    }
 
    /**
     * The flag counts every participant, capable or not: fewer than two starts nothing, exactly
     * two passes false, more passes true; for example three participants with two capable send two
     * people and true.
     */
    private void startClicked(int type, int windowMonitorOrHandle) {
        if (isEnabled()) {
        	Person[] people  = evaluatePeople(); 
			Object[] participants = getControl().getParticipants();
			
			if (participants != null && participants.length > 1) {
				if (participants.length > 2) {
					StartSessionAction.startInstantSession(people, type, windowMonitorOrHandle, true);	
				} else {
					StartSessionAction.startInstantSession(people, type, windowMonitorOrHandle, false);	
				}
			}
        }
    }
    
	/**
	 * Never returns null: if anything throws before the array is built, an empty array is
	 * returned.
	 */
	private Person[] evaluatePeople() {
		
		if (mLogger.isLoggable(Level.FINEST)) {
			mLogger.log(Level.FINEST, "entering evaluatePeople");
		}
		
		Person[] people = null;
		try {
	        Object[] participants = getControl().getParticipants();
			List availablePeople  = new ArrayList();
	        if (participants != null && participants.length != 0) {
	        	
		    	if (mLogger.isLoggable(Level.FINEST)) {
					mLogger.log(Level.FINEST, "evaluatePeople participant size: " + participants.length);
				}
		        
	        	for (int index=0; index < participants.length; index++) {
	        		if (participants[index] != null) {	        			
	        			// A participant is either unwrapped from ParticipantInternal or cast as a
	        			// Person; any other type throws ClassCastException, which the catch below
	        			// turns into an empty result.
	        			Person person = participants[index] instanceof ParticipantInternal ? ((ParticipantInternal) participants[index]).getPerson() : (Person) participants[index];
	        			if (person != null) {
	        				if (checkCapabilities(person)) {
	        					availablePeople.add(person);
	        				}
	        			}
	        		}
	        	}	        	
	        }
	        
	        if (mLogger.isLoggable(Level.FINEST)) {
				mLogger.log(Level.FINEST, "evaluatePeople availablePeople size: " + availablePeople.size());
			}
	        
	        people = new Person[availablePeople.size()];
	        for (int index=0; index < availablePeople.size(); index++) {
	        	people[index] = (Person) availablePeople.get(index);
	        }
		} catch (Exception e) {
			if (mLogger.isLoggable(Level.FINE)) {
				mLogger.log(Level.FINE, "Exception evaluatePeople: " + e.getMessage());
			}
		}
		
    	if (mLogger.isLoggable(Level.FINEST)) {
			mLogger.log(Level.FINEST, "exiting evaluatePeople: " + (people != null ? people.length : 0));
		}
        
		return (people != null)? people : new Person[0];
    }

    public boolean isEnabled() {
    	
    	boolean retValue = true;
    	Call activeCall = getCall();
    	
    	// The call must be active and connected both by CallHandler and by itself; otherwise false
    	// is returned without touching the tooltip or menu creator.
    	if (activeCall == null || !activeCall.isActive() || !CallHandler.isCallConnected(activeCall.getId()) || !activeCall.isConnected()) {
    		return false;
    	}

    	String commId = CallHandler.getCommunityIdFromCallId(activeCall.getId());
		int sharingEnabled = InstantSharePlugin.getDefault().isSharingEnabled(commId);
		int sharingTypes = InstantSharePlugin.getDefault().getSharingModesAvailable(commId);
		_menuCreator.setSharingTypesAllowed(sharingTypes);
		
	    Object[] participants = getControl().getParticipants();
	    // No participants returns false and leaves the menu creator's enabled state as it was.
	    if (participants == null || participants.length == 0) {
	       	// There is no participant, so disable the menu item
	       	// This means that window is not visible
	       	retValue = false;
        } else if (sharingEnabled > 0) {
   	  	    // A positive value blocks sharing: 1 shows the already-sharing tooltip, 2 the wrong-OS
   	  	    // tooltip, any other the generic disabled tooltip.
   	  	    _menuCreator.setEnabled(false);
   	  	    retValue = false;
			// Sharing is disabled
			switch (sharingEnabled) {
			case 1:
				setToolTipText(Messages.menuitem_alreadysharing_alt);
				break;
			case 2:
				setToolTipText(Messages.menuitem_wrongos_alt);
				break;
			default:
				setToolTipText(Messages.menuitem_sharingdisabled_alt);
				break;
			}
        } else {
        	// Check current participant capabilities
        	if (!checkCapabilities(getControl().getLocalParticipant().getPerson())) {
        		// A local user without the capability returns false with no tooltip change.
        		retValue = false;
        		
        	// Check other participant capabilities
        	} else {
	       		// At least two capable participants are needed; one or none shows the
	       		// non-capable-users tooltip.
	       		Person[] people = evaluatePeople();
        		if (people.length <= 1) {
        			setToolTipText(Messages.menuitem_noncapabilityusers_alt);
        			retValue = false;	
        		}
        	}	        		
        }
	    
        // Only success resets the tooltip and enables the menu creator; the failing capability
        // branches leave its earlier state.
        if (retValue) {
	    	// default states
        	setToolTipText(Messages.menuitem_alt);
        	_menuCreator.setEnabled(true);
	    } 
    		        
        return retValue;
    }
    
    /**
     * Check the capablities of a person
     * 
     * @param person
     * @return true if capabilities are good
     */
    private boolean checkCapabilities(Person person){
    	
    	// False for a null person; a non-null one must be a PersonInternal or the cast throws.
    	boolean retValue = false;
    	
    	if (person != null) {
			if (!((PersonInternal)person).getCapabilitiesList().exists("instantshare.applicationsharing")) {
				retValue = false;
			} else {
				retValue = true;
			}
    	}
    	
    	return retValue;
    }
 
    public boolean isVisible() {
        // Shown only on a control owned by the telephony UI plugin and when instant share is
        // enabled on the platform; a null control hides it.
        if (getControl() != null && getControl().getPluginId().equals(TelephonyUIPlugin.getDefault().getId())) {
			return PlatformUtil.isInstantShareEnabled();
        } else {
			return false;
        }
    }
    
	public String getMenuText() {
		return Messages.menuitem_shareroot;
	}

	public void hostingStatusChanged(int hostingStatus) {
		// Listeners re-query isEnabled, which re-runs all the checks above.
		firePropertyChange(ENABLED, null, null);
	}
}
