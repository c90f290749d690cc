/*
 * Keeps a recent-contacts list in step with an XML file in the plugin's state directory, as a
 * single shared instance. init parses the file with this object as the SAX handler, so
 * startElement fills loadedList, and then pushes those entries into RecentContactsList. It then
 * registers listeners for contact, community and IM-window events, and each of these asks for a
 * save. A save cancels any pending SaveRecentContactsJob and schedules it again, so a burst of
 * events ends in one write. configFile is set while loading and is read by the save job, so no
 * file is written until init has run loadConfigFile.
 */
package com.ibm.collaboration.realtime.filter.recent;

import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecentContactsMgr extends DefaultHandler implements RecentContactListener {
	private static final Logger logger = Logger.getLogger(RecentContactsMgr.class.getPackage().getName());
	/**
	 * Created eagerly and returned by getDefault; the private constructor keeps this the only
	 * instance.
	 */
	private static RecentContactsMgr mgr = new RecentContactsMgr();
	
	/**
	 * Set by loadConfigFile, even when the file had to be created, and read by
	 * SaveRecentContactsJob, which skips writing while it is null.
	 */
	private File configFile;
	
	/**
	 * Guards init so that listeners are registered only once.
	 */
	private boolean isInited;
	/**
	 * Set while parsing when a person already has a display name that differs from the one stored
	 * in the file, and checked once parsing ends to trigger an immediate rewrite.
	 */
	private boolean displayNameChanged;
	
	private RecentContactsMgr() {
	}

	public static RecentContactsMgr getDefault()
	{
		return mgr;
	}
	
	public boolean isEnabled()
	{
		return FilteredBuddiesPlugin.getDefault().getPreferenceStore().getBoolean("enableRecentContacts"); //$NON-NLS-1$
	}
	
	/**
	 * Resolves the plugin property recentcontacts.config against the plugin's state location.
	 */
	private File getConfigFile() throws IOException {
		File stateDir = FilteredBuddiesPlugin.getDefault().getStateLocation().toFile();
		return new File(stateDir, FilteredBuddiesPlugin.getDefault().getProperty("recentcontacts.config")); //$NON-NLS-1$
	}
	
	/**
	 * With complete true a new job is created if none is pending. With false only a pending job is
	 * rescheduled, so a window close with no pending save writes nothing. The delay is in
	 * milliseconds, as Job.schedule takes it.
	 */
	private void saveConfig(boolean complete, long delay)
	{
		SaveRecentContactsJob saveRecentContactsJob = getSaveRecentContactsJob(complete);
		if (saveRecentContactsJob != null) {
		    saveRecentContactsJob.schedule(delay);
		}	
	}

	/**
	 * Exists only during init: startElement appends to it, and init empties it and drops it
	 * afterwards.
	 */
	private ArrayList<RecentContact> loadedList;
	
	/**
	 * Does nothing when the enableRecentContacts preference is off, so a later call can still
	 * initialize once it is on.
	 */
	synchronized void init() {
		// kick off processing to initialize recent contact list
		// from xml config file
		if (!isInited && isEnabled()) {
			loadedList = new ArrayList<>();
			loadConfigFile();
			// Walks the loaded entries from last to first, so three entries are pushed in index
			// order 2, 1, 0.
			for (int i = loadedList.size()-1; i >= 0; --i) {
				RecentContactsList.getDefault().push(loadedList.get(i), false);
			}
			
			// kick off processing to keep the list current
			// add a listener for contact events
			RecentContactsList.getDefault().addRecentContactListener(this);
			// listen for disconnect events (log off, etc) to write config file
			Community defaultCommunity = CommunityUtil.getDefaultCommunity();
			if (defaultCommunity != null) {
				defaultCommunity.addListener(new CommunityAdapter());
			}
			loadedList.clear(); loadedList = null;
			
			// listen for closing of im windows to write config file
			MessageEventMgr mgr = new MessageEventMgr();
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImWindowClosed, mgr);
			
			
			// Set only after all listeners are registered.
			isInited = true;
		}
	}

	/**
	 * Handles three cases: a missing file is created empty, a non-empty file is parsed, and a
	 * zero-length file is left alone. IOExceptions from resolving, creating or opening the file
	 * are logged at INFO.
	 */
	private void loadConfigFile() {
		try {
			configFile = getConfigFile();
			if (!configFile.exists()) {
		        if (logger.isLoggable(Level.INFO)) {
				    logger.log(Level.INFO, NLS.bind(LogMessages.info_noConfig, configFile.getAbsolutePath()));
				}
				boolean result = configFile.createNewFile();
				if (!result) {
			        if (logger.isLoggable(Level.INFO)) {
					    logger.log(Level.INFO, NLS.bind(LogMessages.info_configFailure, configFile));
					}	
				}
			}
			else if (configFile.exists() && configFile.length() > 0) {
				InputSource source = FileUtils.getInputSource(new BufferedInputStream(new FileInputStream(configFile)), true);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				try {
					// do not resolve external entities
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					SAXParser parser = factory.newSAXParser();
					// Each element is passed to startElement on this object, which adds to
					// loadedList.
					parser.parse(source, this);
					RecentContactsList.getDefault().sort();
					// A zero delay with complete set writes the file at once, so it carries the
					// display names in use now.
					if (displayNameChanged) {
						saveConfig(true, 0l);
					}
				} catch (Exception e) {
			        if (logger.isLoggable(Level.WARNING)) {
					    logger.log(Level.WARNING, new StringBuilder().append("FilteredBuddiesPlugin: ").append(e).toString());
					}	
				}
			}
		} catch (IOException e) {
	        if (logger.isLoggable(Level.INFO)) {
			    logger.log(Level.INFO,"Exception parsing recent contacts file ",e);
			}	
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {		
		// Only rc elements matter. Long.parseLong throws on a missing or non-numeric time, which
		// ends the whole parse in loadConfigFile's catch.
		if (qName.equals("rc")) {
			long value = Long.parseLong(attributes.getValue("time"));
			String contactId = attributes.getValue("contactId");
			String host = attributes.getValue("host");
			String isExternal = attributes.getValue("isExternal");
			String gatewayComponent = attributes.getValue("gwComm");
			String displayName = attributes.getValue("displayName");
			// Null when no community matches the host, and then the entry is dropped.
			Person person = getPerson(contactId, host, isExternal, gatewayComponent);
			if (person != null) {
				validateDisplayName(person, displayName);
				RecentContact rc = new RecentContact(person);
				rc.setLastChatTime(value);
				this.loadedList.add(rc);
			}
		}		
	}

	/**
	 * Chooses among the communities for the host: with several, the first one that is the default
	 * community wins, and otherwise the first listed is used. For example, with two matches where
	 * only the second is the default, the second is used. Boolean.valueOf yields true only for
	 * "true" in any case, so a missing isExternal counts as false.
	 */
	private Person getPerson(String contactId, String host, String isExternal,
			String gatewayComponent) {
		PersonInternal person = null;
		CommunityInternal[] communitiesByHost = CommunityUtil.getCommunityMgr().getCommunitiesByHost(host);
		if (communitiesByHost != null && communitiesByHost.length > 0) {
			CommunityInternal desiredCommunity = null;
			if (communitiesByHost.length > 1) {
				for (int i=0; i<communitiesByHost.length; i++) {
					CommunityInternal community = communitiesByHost[i];
					if (CommunityUtil.isDefaultCommunity(community.getId())) {
						desiredCommunity = community; break;
					}
				}
			}
			if (desiredCommunity == null)
				desiredCommunity = communitiesByHost[0];
			boolean isExternal_b = Boolean.valueOf(isExternal).booleanValue();
			person = PeopleUtil.getPerson(contactId, desiredCommunity.getId(), gatewayComponent, isExternal_b);
		}
		return person;
	}
	
	/**
	 * If the person's current name is just the beautified contact id, the stored name is applied
	 * unless it is that id as well. Otherwise any difference, including a missing displayName
	 * attribute, sets displayNameChanged so the file is rewritten.
	 */
	private void validateDisplayName(Person person, String displayName) {
		String pDisplayName = person.getDisplayName();
		String contactId = PeopleUtil.beautifyContactId(person.getContactId());
		if (contactId.equals(pDisplayName)) {
			if (!contactId.equals(displayName)) {
				person.setDisplayName(displayName);
			}
		}
		else {
			if (!pDisplayName.equals(displayName))
				this.displayNameChanged = true;
		}
	}

	@Override
	public void handleRecentContactEvent(RecentContactEvent event) {
		// Only event type 1 leads to a save, using the delay from the recentContactSaveDelay
		// preference.
		switch (event.getType()) {
		case 1:
			saveConfig(true, FilteredBuddiesPlugin.getDefault().getPreferenceStore().getLong("recentContactSaveDelay")); //$NON-NLS-1$
		}
	}

	/**
	 * Finds jobs in this manager's family, cancels the first SaveRecentContactsJob among them and
	 * returns it so the caller can reschedule it. When there is none, a new job is made only if
	 * create is true; otherwise the result is null. Synchronized so the lookup and creation are
	 * serialized.
	 */
	private synchronized SaveRecentContactsJob getSaveRecentContactsJob(boolean create) {  
		SaveRecentContactsJob j = null;
		Job[] jobs = Job.getJobManager().find(this);
		for (Job job : jobs) {
			if (job instanceof SaveRecentContactsJob) {
				j = (SaveRecentContactsJob)job;
				j.cancel();
				break;
			}
		}
		if (j == null && create) {
			j = new SaveRecentContactsJob();
		}
		return j;
	}
	
	private class SaveRecentContactsJob extends Job {
		public SaveRecentContactsJob() {
			super("SaveRecentContactsJob");
			// A system job, so it is hidden from the progress UI.
			this.setSystem(true);
		}

		/**
		 * Rewrites the whole file from the current RecentContactsList; try-with-resources closes
		 * the stream. Failures are only logged, and the job still returns OK_STATUS.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			if (configFile != null) {
				try {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer(LogMessages.savingRecentContacts);
					}
					try (OutputStream out = new BufferedOutputStream(new FileOutputStream(configFile))) {
						RecentContactsList.getDefault().writeXml(2, out);
					}
				} catch (Exception e) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, LogMessages.exSavingRecentContacts,e);
					}
				}
			}
			return Status.OK_STATUS;
		}
		
		/**
		 * Makes Job.getJobManager().find(this) return this job, since any RecentContactsMgr is
		 * accepted as its family.
		 */
		public boolean belongsTo(Object family) {
			if (family instanceof RecentContactsMgr)
				return true;
			return false;
		}	
	}

	private class CommunityAdapter extends CommunityListenerAdapter {
		/**
		 * Community login event type 2 reschedules a pending save with no delay, but does not
		 * create one.
		 */
		public void handleCommunityLoginEvent(CommunityLoginEvent event) {
			switch (event.getType()) {
			case 2:
				saveConfig(false, 0l);
			}
		}
	}

	private class MessageEventMgr extends MessageEventAdapter {
		@Override
		public boolean handleMessageEvent(MessageEvent e) {
			boolean handled = false;
			if (e.matches(MessageEventConstants.ImWindowClosed)) {
				saveConfig(false, 0l);
				handled = true;
			}
			return handled;
		}
	}	
}
