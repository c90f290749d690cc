/*
 * Supplies person photo locations from the business card service, gated by a managed setting.
 * getPhotoUrl builds a business card person id and checks the business card cache first. On a hit
 * it returns a local path. On a miss it registers a PhotoUpdater under the listener and starts a
 * fetch, and the updater later reports the path through listener.photoLoaded. close cancels and
 * unregisters the updaters for a person. If the bizcard bundle is not active yet, a job retries
 * the lookup after a delay.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExtension;
import com.ibm.rcp.bizcard.Activator;
import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;
import com.ibm.rcp.bizcard.ui.IBusinessCardListener;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class PhotoProviderImple implements UserDataProviderExtension,UserDataProviderExt
{

	private static final Logger logger = Logger.getLogger(PhotoProviderImple.class.getPackage().getName());

	/**
	 * Last path delivered by any updater, shared by all instances under the class lock; an
	 * incoming path equal to it is dropped even when it belongs to a different person.
	 */
	public static volatile String _previousPhotoUrl = ""; 

	
	
	
	//UserDataProviderExt -----------------------
	@Override
	public UserDataProviderExt getUserDataProvider()
	{
		final String PHOTOPROVIDER_PROPERTY_KEY = "enable.st.photo.provider";
		final String prefernceID = "com.ibm.lconn.client.bizcard.extension";
		
		
		// An absent setting defaults to "true", so the provider is on unless it is explicitly
		// configured otherwise.
		String photoProviderPrefValue =  (new ManagedSettingsScope()).getNode(prefernceID).get(PHOTOPROVIDER_PROPERTY_KEY,"true");
		
		// A null or empty setting disables the provider outright.
		if(photoProviderPrefValue == null
				||photoProviderPrefValue.equals("")){
			return null;
		}
		
		// Boolean.valueOf accepts only "true", in any case, so a value such as "yes" or "1"
		// disables the provider.
		boolean photoProviderPrefEnabled= Boolean.valueOf(photoProviderPrefValue);


		if (photoProviderPrefEnabled)
		{
			logger.fine("Photo provider is enabled, returning valid provider");
			return this;
		}
		else
		{
			logger.fine("Photo provider is not enabled");
			return null;
		}
	}

	/**
	 * Returns a path only on a cache hit. Otherwise it returns null, and the path arrives later
	 * through listener.photoLoaded, either from a PhotoUpdater or from the retry job.
	 */
	@Override
	public String getPhotoUrl(Person person, UserDataListener listener)
	{
		BCPersonIDimpl id = getId(person);
		if (id == null) return null;

		Activator activator = Activator.getDefault();
		if (activator == null)
		{
			logger.warning("com.ibm.rcp.bizcard bundle has not started!");
			// The job calls getPhotoUrl again after 500 ms, so the lookup keeps being rescheduled
			// while the bundle is still not started.
			new GetPhotoLaterJob(person, listener, this).schedule(500);
			return null;
		}
			
		
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Get cacheFile: " + activator.getCacheFile());

        BusinessCardCache cache = BusinessCardCache.getInstance();
        if(cache==null) return null;


		IBusinessCardContent bCardCache = cache.getFromCache(id);
		// A cached card without a photoUri still counts as a hit: null is returned and no fetch is
		// started.
		if (bCardCache != null  && bCardCache.getContent() != null )
		{
			String path = null;
			// Success
			Object o = bCardCache.getContent().get("photoUri");
			if (o != null)
			{
				path = o.toString();
				// Only non-file URIs are decoded here; file URIs are decoded inside
				// truncateURLProtocol, so each kind is decoded once.
				if (!path.startsWith("file:/"))
				try
				{
					path = URLDecoder.decode(path, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					logger.fine("Unable to decode: " + path);
				}
				path = truncateURLProtocol(path);

				logger.fine("Photo is in cache, returning: " + path);
			}
			return path;
		}
		
		logger.fine("Photo is not in cache, attempting to get the photo.");

		// Try and get it; close() will be called if we aren't interested any more 
		fetchPhoto(person, listener);
		return null;
	}
	
	/**
	 * @return the decoded path without its protocol prefix if it starts with "file:/"
	 */
	private String truncateURLProtocol(String path)
	{
		// Non-file paths pass through unchanged. For a file path, the protocol is cut after
		// decoding: "file:/C:/pics/a.jpg" on Windows drops 6 characters to give "C:/pics/a.jpg",
		// and "file:/home/a.jpg" elsewhere drops 5 to give "/home/a.jpg", keeping the leading
		// slash.
		if (path == null || !path.startsWith("file:/")) return path;
			
		try
		{
			path = URLDecoder.decode(path, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			logger.fine("Unable to decode: " + path);
		}

		if (SWT.getPlatform().startsWith("win"))
			path = path.substring(6);
		else
			path = path.substring(5);
		return path;
	}
	
	/**
	 * Create a BC Person ID
	 * 
	 * Strategy:
	 *  a) make sure we have a name
	 *  b) get an email address (which can be contactId)
	 *  c) otherwise use the contact id as stid
	 *  d) cache the person as the livename
	 */

	private BCPersonIDimpl getId(Person person)
	{
		BCPersonIDimpl newId = new BCPersonIDimpl();
		
		// a) get the name
		// b) and an email address
		DirectoryInfo dirInfo = person.getDirectoryInfo();
		// Directory data is used only when both MailAddress and Name are present; with just one of
		// them the contact id fallback is taken.
		if (dirInfo != null && dirInfo.hasKey("MailAddress") && dirInfo.hasKey("Name"))
		{
			newId.set("email", (String) dirInfo.get("MailAddress"));
			newId.set("name", (String) dirInfo.get("Name"));
		}
		else
		{
			// Fallback: use the contact id
			String contactId = person.getContactId();
			// The contact id must be non-null here. It is used as the email only when it contains
			// "@", but it is always set as stid.
			if (contactId.indexOf("@") != -1)
				newId.set("email", contactId);

			newId.set("stid", contactId);	
			newId.set("name", person.getDisplayName());
			if(person.getCommunityId() != null)
            	newId.set("stcomm", person.getCommunityId());
		}

		// d) cache it
		newId.set("com.ibm.bizcard.livename", person);
		return newId;
	}

	/**
	 * Updaters are matched by person equality. Each matching one is closed with a freshly built
	 * id, and the listener's entry is dropped once its set is empty, so the map does not keep the
	 * listener.
	 */
	@Override
	public void close(Person person, UserDataListener listener)
	{
        // Only updaters for an equal person are closed. They are removed from the set afterwards.
        synchronized (map)
        {
        Set<PhotoUpdater> set = map.get(listener);
        if(set==null) return;
        for(Iterator<PhotoUpdater> it = set.iterator(); it.hasNext();)
        {
        	PhotoUpdater updater = it.next();
        	if(updater.person==null) continue;
        	if(updater.person.equals(person))
        	{
        		BusinessCardService.close(getId(person), updater);
        		it.remove();
        	}
        }
        if(set.isEmpty()) map.remove(listener);
        }
	}
	
    /**
     * Maps each listener to its pending updaters; all reads and writes lock on the map itself,
     * because close and fetchPhoto can run on different threads.
     */
    private final HashMap<UserDataListener,Set<PhotoUpdater>> map = new HashMap<UserDataListener,Set<PhotoUpdater>>();
    
	private void fetchPhoto(Person person, UserDataListener listener)
	{
        BusinessCardConfig config = new BusinessCardConfig(64);
        
        // PhotoUpdater does not override equals, so each fetch adds a new set entry even for the
        // same person, and close later removes all of them.
        PhotoUpdater pu = new PhotoUpdater(person,listener);
        synchronized (map)
        {
        Set<PhotoUpdater> set = map.get(listener);
        if(set==null)
        {
        	set = new HashSet<PhotoUpdater>();
        	map.put(listener, set);
        }
        
        set.add(pu);
        }
        // The updater is registered before initPerson runs, so a close that follows at once can
        // still find it; the call itself is made outside the lock.
        BusinessCardService.initPerson(pu, getId(person), config);
        
	}
	
	/**
	 * Acts as the business card core for a fetch, but only updateContent does anything; the menu,
	 * shell and listener callbacks are empty or return null or false.
	 */
	private class PhotoUpdater implements BusinessCardCore
	{
		private Person person;
		private UserDataListener listener;
		
		public PhotoUpdater(Person p, UserDataListener dp)
		{
			person = p;
			listener = dp;
		}

		@Override
		public void addBusinessCardListener(IBusinessCardListener listener)
		{
		}

		@Override
		public Control getMenuLocation()
		{
			return null;
		}

		@Override
		public Shell getShell()
		{
			return null;
		}

		@Override
		public void init(IBCPersonId id, IBusinessCardContent initialContent,
				BusinessCardConfig config)
		{
		}

		@Override
		public boolean isMenuOpen()
		{
			return false;
		}

		@Override
		public void removeBusinessCardListener(IBusinessCardListener listener)
		{
		}

		@Override
		public void setClosable()
		{
		}

		@Override
		public void setMenu(Menu menu)
		{
		}

		/**
		 * Content without a non-blank photoUri is ignored. Otherwise the path is stripped of its
		 * file protocol, checked against the shared last path, recorded, and sent to the listener.
		 */
		@Override
		public void updateContent(IBusinessCardContent newContent)
		{
			String path = null;
			if (newContent != null && newContent.getContent() != null)
			{
				path = (String) newContent.getContent().get("photoUri");
				if ((path == null) || (path.trim().equals("")))
				{
					logger.fine("Photo URL WAS NULL >> Return ");
					return;
				}
				
				path = truncateURLProtocol(path);

				// The check and the update happen under one lock, so two updaters with the same
				// path deliver it only once.
				synchronized (PhotoProviderImple.class)
				{
					if (_previousPhotoUrl.equals(path))
					{
						logger.fine("Return >> Photo URL WAS SAME to previous url .." + path);
						return;
					}
					_previousPhotoUrl = path;
				}

				if (path != null)
				{
					logger.fine("New Photo Path from BusinessCardService: " + path);

					listener.photoLoaded(person, path);
				}
			}
		}
	}
	
	private class GetPhotoLaterJob extends Job
	{
		private Person person;
		private UserDataListener listener;
		private UserDataProviderExt dataProvider;
		
		public GetPhotoLaterJob(Person p, UserDataListener dp, UserDataProviderExt dpe)
		{
			super("Get PhotoLaterJob");
			person = p;
			listener = dp;
			dataProvider = dpe;
		}
		
		protected IStatus run(IProgressMonitor monitor)
		{
			// The call goes back through the provider's getPhotoUrl, so a still-missing bundle
			// schedules a further job, and a cache miss starts a normal fetch.
			String path = dataProvider.getPhotoUrl(person, listener);
			if (path != null)
				listener.photoLoaded(person, path);
			
			return Status.OK_STATUS;
		}
	}
}
