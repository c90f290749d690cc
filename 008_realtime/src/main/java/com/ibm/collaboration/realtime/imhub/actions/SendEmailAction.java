/*
 * Composes an email to the selected people and groups, loading missing directory data first. When
 * no community is logged in, isEnabled fills the static noMailPersons set, and the next run warns
 * about that set instead of composing. Otherwise run asks the people service to load persons
 * lacking a MailAddress and starts a once-a-second timer. handlePersonEvent sends once all have
 * arrived, while the timer reports the unloaded names if progress stalls; loading state is shared
 * under semModifyLock.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.ui.MailComposer;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * This action is for sending email to one or more Sametime groups or contacts.
 * The user can initialize this action with an array of people and groups. 
 * Missing directory attributes are loaded first; if loading stalls for more
 * than seven seconds, the names without an email address are reported.
 */
public class SendEmailAction extends GroupAction implements PersonListener {

	private boolean itsRegisteredPersonListener = false;
	
	private Person[] itsAllPersons = null;
	private Person[] itsLoadingPersons = null;
	/**
	 * Entry i turns true when itsLoadingPersons[i] is loaded; null means no lookup is in progress,
	 * which both the event handler and the timer's UI job check.
	 */
	private boolean[] itsLoadedPersons = null;

	private long itsStartTimeMillis;
	private final Object semModifyLock = new Object();
	private TimerTask checkDirLoading = null;
	private Timer itsTimer = null;
	
	/**
	 * Static, so shared by every instance; isEnabled refills it and run reports and clears it.
	 */
	public static HashSet<Person> noMailPersons  = new HashSet<Person>();
	private HashMap<String, Boolean> userInfoSvcMap = new HashMap<String, Boolean>();

	public void run() {
		
		// A non-empty set means the last isEnabled found people without an address; this run only
		// warns about them and clears the set, composing nothing.
		if(noMailPersons != null && noMailPersons.size() > 0){
			reportWarning();
			noMailPersons.clear();
			return;
		}
		
		Person[] pcs = getAllPersons();
		if ((pcs == null) || (pcs.length <= 0))
			return;

		ArrayList<Person> lpcsToLoad = new ArrayList<Person>();
		for (int i = 0; i < pcs.length; i++) {
			if (pcs[i].isExternal())
				continue; // Can't look up external persons.
			// A person with no directory info, or directory info without a MailAddress key, needs
			// loading before an address can be built.
			if (pcs[i].getDirectoryInfo() == null || 
			    !pcs[i].getDirectoryInfo().hasKey("MailAddress")) {
				lpcsToLoad.add(pcs[i]);
				continue;
			}
		}
		// When anyone needs loading, run returns after starting the lookup and handlePersonEvent
		// sends later; with a null people service nothing is loaded or sent.
		if (lpcsToLoad.size() > 0) {
			synchronized (semModifyLock) {
				PeopleServiceInternal internal = PeopleUtil.getPeopleService();
				if (internal != null) {
					if (!itsRegisteredPersonListener) {
						internal.registerPersonListener(this);
						itsRegisteredPersonListener = true;
					}
					itsAllPersons = pcs;
					itsLoadingPersons = lpcsToLoad.toArray(new Person[lpcsToLoad.size()]);
					itsLoadedPersons = new boolean[lpcsToLoad.size()];
					if (checkDirLoading != null)
						checkDirLoading.cancel();
					checkDirLoading = new TimerTask() {
						public void run() {
							synchronized (semModifyLock) {
								long current = System.currentTimeMillis();
								// Waits until more than 7000 ms have passed since the start or the
								// last loaded person; with a start at 10000, a tick at 17000 still
								// returns.
								if (itsStartTimeMillis + 7000 >= current)
									return;
								// Dialogs need the UI thread, so the task stops itself and hands
								// the report to a UIJob.
								cancel();
								// Directory service took too long.
								new UIJob("Show message job") {
									public IStatus runInUIThread(IProgressMonitor monitor) {
										synchronized (semModifyLock) {
											// Null flags mean the lookup ended after this job was
											// scheduled, so no report is shown.
											if (itsLoadedPersons == null)
												return (Status.OK_STATUS); // Already completed.
											reportFailure();
											cleanupLoading();
										}
										 noMailPersons.clear();
										return (Status.OK_STATUS);
									}
								}.schedule();
							}
						}
					};
					// Set before the zero-delay schedule, so every tick, the first included,
					// measures from this lookup.
					itsStartTimeMillis = System.currentTimeMillis();
					if (itsTimer == null)
						itsTimer = new Timer("CheckSendEmailDirectoryLookupTimer", true);
					itsTimer.schedule(checkDirLoading, 0, 1000);
					internal.loadPersonData(itsLoadingPersons);
				}
			}
			// The mail is sent once the directory attributes are loaded.
			return;
		}

		// Everyone has their directory attributes loaded.
		sendEmail(pcs);
	}
	
	private void sendEmail(Person [] persons){
		// A null string means no address could be built. The warning then lists names from
		// PeopleInternalUtil.mailFailePersons, stopping at a null entry or after 11 names, since
		// the break comes once the count passes 10.
		String emailStr = PeopleInternalUtil.getEmailDelimString(persons);
		if(emailStr == null){
			String names = "";
			int i=0; 
			for(Person p:PeopleInternalUtil.mailFailePersons){
				if(p == null)
					break;
				names += "\n" + p.getDisplayName();
				i++;
				if(i > 10)
					break;
			}
			openWarning(names);
			return;
		}
		
		MailComposer mc = new MailComposer(null);
		mc.setTo(emailStr);
		mc.invoke();
	}

	public boolean isEnabled() {
		
		if(UiPlugin.getDefault().allowEmailFunction() == false)
			return false;
		
		noMailPersons.clear();
		
		boolean enabled = false;
		Person[] persons = getAllPersons();
		if ((persons == null) || (persons.length == 0))
			return false;

		// Without a login, addresses are read locally: persons without email go into
		// noMailPersons, and one person with an address is enough. For example, three persons with
		// one missing give a set of 1, not 3, so the action is enabled.
		if(!CommunityUtil.isAnyCommunityLoggedIn()){
			if (persons != null && persons.length > 0) {
				for(int i=0; i<persons.length; i++){
					if(PeopleInternalUtil.getEmail((PersonInternal)persons[i]) == null)			
						noMailPersons.add(persons[i]);
				}
				if(noMailPersons.size() != persons.length)
					enabled = true;
			}
		}else{
			// With a login, one person whose community offers user info suffices.
			if(userInfoServiceAvailable(persons))
				enabled = true;
		}
		
		/*
		 * There is a special rule:
		 * Can't do 'send email' to a single anonymous name or a name of type "Telephone number".
		 */
		if (enabled) {
			if (persons.length == 1 &&
			    (PeopleUtil.isAnonymous(persons[0]) || ((PersonInternal)persons[0]).isTelephoneNumber()))
				enabled = false;
		}
		
		return enabled;
	}
	
	public Person[] getNoMailPersons(){
		return noMailPersons.toArray(new Person[noMailPersons.size()]);
	}

	public void handlePersonEvent(PersonEvent evt) {
		// LoadedDirectoryAttributes event (type 4) is the only event type trapped.
		if (evt.getType() != PersonEvent.TYPE_DIR_INFO_REFRESHED)
			return;

		Person person = evt.getPerson();
		synchronized (semModifyLock) {

			if (itsLoadedPersons == null)
				return; // Already completed, failed or canceled.

			for (int i = 0; i < itsLoadingPersons.length; i++) {
				// Matched by id; events for anyone outside the lookup are ignored, and a repeated
				// event only renews the time.
				if (person.getId().equals(itsLoadingPersons[i].getId())) {
					itsLoadedPersons[i] = true;
					itsStartTimeMillis = System.currentTimeMillis();// reassign time count
					boolean allLoaded = true;
					for (int j = 0; j < itsLoadedPersons.length; j++) {
						if (!itsLoadedPersons[j]) {
							allLoaded = false;
							break;
						}
					}
					// Everyone has their directory attributes loaded.
					if (allLoaded) {
						// The stall task is cancelled first so it cannot also report this lookup;
						// cleanupLoading then clears the state and unregisters the listener.
						checkDirLoading.cancel();
						sendEmail(itsAllPersons);
						cleanupLoading();
					}
					break;
				}
			}
		}
	}

	private void cleanupLoading() {
		itsAllPersons = null;
		itsLoadingPersons = null;
		itsLoadedPersons = null;
		if (itsTimer != null) {
			itsTimer.cancel();
			itsTimer = null;
		}
		PeopleServiceInternal internal = PeopleUtil.getPeopleService();
		if (internal != null) {
			internal.unregisterPersonListener(this);
			itsRegisteredPersonListener = false;
		}
	}

	/**
	 * Lists at most 11 names whose flag is still false; called from the UI job while it holds
	 * semModifyLock.
	 */
	private void reportFailure() {
		Shell shell = ImHubUtil.getShell();
		String names = "";
		int i=0;
		for (int j = 0; j < itsLoadingPersons.length; j++) {
			if (!itsLoadedPersons[j]) {
				names += "\n" + itsLoadingPersons[j].getDisplayName();
				i++;
				if(i > 10)
					break;
			}
		}
		NLS.bind(Messages.msgNoEmailAddress, names);
		MessageDialog.openWarning(shell, Messages.sametime,
				NLS.bind(Messages.msgNoEmailAddress, names));
	}
	
	private void reportWarning() {

		Shell shell = ImHubUtil.getShell();
		String names = "";
		int i=0;
		for (int j = 0; j < noMailPersons.size(); j++) {
			names += "\n" + getNoMailPersons()[j].getDisplayName();
			i++;
			if(i > 10)
				break;
		}
		NLS.bind(Messages.msgNoEmailAddress, names);
		MessageDialog.openWarning(shell, Messages.sametime,
				NLS.bind(Messages.msgNoEmailAddress, names));
	}
	
	/**
	 * Stops at the first qualifying community; the per-community cache is then replaced, so
	 * results live only for this pass.
	 */
	private boolean userInfoServiceAvailable(Person[] persons) {
		boolean result = false;
		
		for(int i=0; i<persons.length; i++){
			result = userInfoServiceAvailable(CommunityUtil.getCommunity(persons[i].getCommunityId()));
			if(result == true)
				break;
		}
		
		userInfoSvcMap = new HashMap<String, Boolean>();
		return result;
	}
	
	private boolean userInfoServiceAvailable(CommunityInternal community) {
		boolean result = false;

		Boolean temp = userInfoSvcMap.get(community.getId());
		if (temp == null) {
			try {
				String ver = community.getServerVersion();
				if(!"unknown".equals(ver)){
					// Keeps the text after the first comma and compares it as an integer to 7500.
					// With no comma the whole string is parsed, and a parse failure counts as
					// unusable.
					ver = ver.substring(ver.indexOf(",") + 1);	
					if (Integer.parseInt(ver) >= 7500)
						result = true;
				}
			} catch (Exception e) {
				result = false;
			}

			if (!result) {
				// if the server version info is not usable, check service instead
				try {
					// Falls back to whether the community supplies a DirectoryServiceFactory.
					DirectoryServiceFactory factory = (DirectoryServiceFactory) community
							.getService(DirectoryServiceFactory.SERVICE_TYPE);
					if (factory != null)
						result = true;
				} catch (Exception e) {
					result = false;
				}
			}

			Boolean temp2 = (result) ? Boolean.TRUE : Boolean.FALSE;
			userInfoSvcMap.put(community.getId(), temp2);

		} else {
			result = temp.booleanValue();
		}

		return result;
	}
	
	/**
	 * asyncExec opens the dialog on the display thread, whatever thread sendEmail runs on.
	 */
	private void openWarning(final String message) {
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(ImHubUtil.getShell(), Messages.sametime,
						NLS.bind(Messages.msgNoEmailAddress, message));
			}
		});
	}
	
}
