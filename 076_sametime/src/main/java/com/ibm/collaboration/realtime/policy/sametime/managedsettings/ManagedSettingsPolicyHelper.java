/*
 * Watches the PolicyChanged and ResetUser events. For the default community's ConnectUpdateUrl
 * policy, it downloads managed-settings.xml from one of the admin update sites into a local file
 * and publishes that file's URL for ManagedSettingsPolicyProvider. The download runs in a
 * background job; the job takes the first candidate site that succeeds and then either tells the
 * provider or starts a ManagedSettings update itself. lastAdminUpdateSiteUrlsVal and
 * managedSettingsFileUrl are shared by the event thread, the job and the provider, and are written
 * under this helper's monitor; ResetUser clears both. createLocalManagedSettingsFile repeats the
 * download synchronously for the provider's later reloads.
 */
package com.ibm.collaboration.realtime.policy.sametime.managedsettings;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.util.NetUtils;
import com.ibm.rcp.managedsettings.ManagedSettings;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class ManagedSettingsPolicyHelper 
{
	/**
	 * Appended to each update-site URL to locate the remote file, and also used as the name of the
	 * local copy.
	 */
	private static final String MANAGED_SETTINGS = "managed-settings.xml"; //$NON-NLS-1$
	/**
	 * Passed with MANAGED_SETTINGS to NetUtils.createLocalFileFromRemoteUrl when the local copy is
	 * written.
	 */
	private static final String PLUGIN_ID = "com.ibm.collaboration.realtime.policy.sametime"; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(ManagedSettingsPolicyHelper.class.getName());

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and there is one
	 * helper per class loader.
	 */
	private static ManagedSettingsPolicyHelper helper = new ManagedSettingsPolicyHelper();
	
	/**
	 * Non-null once handleLoginStarted has run, which makes later calls skip creating and
	 * registering a second listener.
	 */
	private MessageEventMgr messageEventMgr = null;

	/**
	 * The policy value most recently accepted for download; it is null before the first accepted
	 * value and after ResetUser. Before publishing, a download checks that its value still equals
	 * this one.
	 */
	private String lastAdminUpdateSiteUrlsVal;
	
	/**
	 * file: URL of the local copy of the downloaded settings; null means no copy is available,
	 * which makes the provider report itself unavailable.
	 */
	private URL managedSettingsFileUrl; 
	
	private ManagedSettingsPolicyHelper() 
	{
	}

	public static ManagedSettingsPolicyHelper getInstance() 
	{
		return helper;
	}
	
	/**
	 * Read without taking the monitor; it returns null until a download has been published, and
	 * again after ResetUser.
	 */
	public URL getManagedSettingsFileUrl() 
	{
		return managedSettingsFileUrl;
	}

	public String getLastAdminUpdateSiteUrlsVal() 
	{
		return lastAdminUpdateSiteUrlsVal;
	}

	/**
	 * Listener registered for both PolicyChanged and ResetUser; true from handleMessageEvent means
	 * this listener handled the event.
	 */
	private class MessageEventMgr extends MessageEventAdapter
    {
        public MessageEventMgr()
        {
        }
        
        public boolean handleMessageEvent(MessageEvent messageEvent)
        {
            boolean rc = false;
            // A PolicyChanged for the default community counts as handled whatever its policyKey
            // is; policies from other communities return false.
            if(messageEvent.matches(MessageEventConstants.PolicyChanged))
            {
                String connectionUID = (String)messageEvent.getProperty("connectionUID");
                String type = (String)messageEvent.getProperty("policyKey");
                if(CommunityUtil.isDefaultCommunity(connectionUID))
                {
                    if("ConnectUpdateUrl".equals(type))
                    {
                    	// A null or empty value only logs and leaves any earlier
                    	// managedSettingsFileUrl in place.
                    	final String value = (String) messageEvent.getProperty("policyValue");
                        
                       if(value != null && value.length() > 0)
                       {
                    	   handleAdminUpdateSitePolicyValue(value);
                       }
                       else
                       {
                		 if (logger.isLoggable(Level.FINE))
     	            	 {
                 			logger.log(Level.FINE, LogMessages.notCheckingRemoteMgdSettings);
     	            	 }
                       }
                    }

                    rc = true;
                }
            }
            else if(messageEvent.matches(MessageEventConstants.ResetUser))
            {
                // Locks the outer helper, the same monitor that handleAdminUpdateSitePolicyValue
                // and the publish blocks use, so a reset cannot interleave with accepting a value
                // or publishing a file.
                synchronized (ManagedSettingsPolicyHelper.this)
                {
                    managedSettingsFileUrl = null;
                    lastAdminUpdateSiteUrlsVal = null;
                }
                
                rc = true;
            }
            
            return rc;
        }
    }
	
	/**
	 * Meant to run at each login. Only the first call creates the listener; if the
	 * MessageProcessor has not started yet, registration waits for its started event.
	 */
	public void handleLoginStarted() 
	{
		if (messageEventMgr == null)
		{
			messageEventMgr = new MessageEventMgr();
            if (MessageProcessor.isStarted())
            {
                registerMessageEventListener();
            }
            else
            {
                // wait for it to start
                MessageProcessor.addMessageProcessorListener(new MessageProcessorListener()
                {
                    public void handleMessageProcessorEvent(MessageProcessorEvent mpe)
                    {
                        if (MessageProcessorEvent.TYPE_MSG_PROCESSOR_STARTED == mpe.getType())
                        {
                            // Removing the one-shot listener first keeps a later started event
                            // from registering messageEventMgr a second time.
                            MessageProcessor.removeMessageProcessorListener(this);
                            registerMessageEventListener();
                        }
                    }
                });
            }
        }
	}

	/**
	 * The same messageEventMgr instance receives both event types.
	 */
	private void registerMessageEventListener()
	{
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, messageEventMgr);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, messageEventMgr);
	}
    
    /**
     * Synchronized on the helper, so the in-progress check, the field update and the scheduling
     * happen as one step. While a job already exists, the new value is only logged: it is not
     * queued, and lastAdminUpdateSiteUrlsVal keeps the value that job is working on.
     */
    public synchronized void handleAdminUpdateSitePolicyValue(final String value) 
    {
    	if(!isManagedSettingsUpdateSitePolicyJobInProgress())
    	{
	        lastAdminUpdateSiteUrlsVal = value;
	        
			 if (logger.isLoggable(Level.FINE))
	    	 {
	    		String message = NLS.bind(LogMessages.processingAdminUpdateSitePolicy, value);
	        	logger.fine(message);
	    	 } 

	        ManagedSettingsUpdateSitePolicyJob job = new ManagedSettingsUpdateSitePolicyJob(value);
	    
	        // Returns at once; the download runs later on a job-manager thread.
	        job.schedule();
    	}
    	else
    	{
			 if (logger.isLoggable(Level.FINE))
		     {
				 String message = NLS.bind(LogMessages.managedSettingsUpdateSitePolicyJobAlreadyInProgress, value);
		        logger.fine(message);
		     }
    	}
    }
    
    /**
     * Asks the job manager for jobs in this helper's family; belongsTo in the job class accepts
     * any helper instance, so this finds these jobs while they wait or run.
     */
    private boolean isManagedSettingsUpdateSitePolicyJobInProgress()
    {
    	boolean rc = false;
    	
    	 Job[] jobs = Job.getJobManager().find(this);
         for (Job job : jobs)
         {
             if (job instanceof ManagedSettingsUpdateSitePolicyJob)
             {
            	 rc = true;
             }
        }
         
         return rc;
    }
    
    /**
     * Background job that carries the policy value captured when it was created, so later policy
     * changes do not alter what this run downloads.
     */
    private class ManagedSettingsUpdateSitePolicyJob extends Job
    {
    	private String adminUpdateSiteUrlsVal;
    	
    	
    	ManagedSettingsUpdateSitePolicyJob(final String adminUpdateSiteUrlsVal)
    	{
    		super("ManagedSettingsUpdateSitePolicyJob");
    		// A system job, so it is kept out of the user's progress display.
    		setSystem(true);
    		
    		this.adminUpdateSiteUrlsVal = adminUpdateSiteUrlsVal;
    	}
    	
		protected IStatus run(IProgressMonitor monitor) 
		{
			handleAdminUpdateSitePolicyValue();
				
			return Status.OK_STATUS;
		}

		
		private void handleAdminUpdateSitePolicyValue()
		{
            String[] updateSiteUrls = adminUpdateSiteUrlsVal.split(",|;");
            
            for (int i = 0; i < updateSiteUrls.length; i++)
            {
            	// NetUtils builds the managed-settings.xml location for this site; getURL decodes
            	// and parses it, and null skips the candidate.
            	final URL updateSiteUrl = getURL(NetUtils.getFileUrlFromUpdateSiteUrl(updateSiteUrls[i], MANAGED_SETTINGS));
            	
            	if(updateSiteUrl != null)
            	{
   				 if (logger.isLoggable(Level.FINE))
	            	 {	                
	                	String message = NLS.bind(LogMessages.checkingForMgdSettingsFile, updateSiteUrl.toExternalForm());
	                	logger.log(Level.FINE, message);
	            	 }
   				
            		try
					{
						final File newManagedSettingsFile = NetUtils.createLocalFileFromRemoteUrl(updateSiteUrl, PLUGIN_ID, MANAGED_SETTINGS);
						
						 if (logger.isLoggable(Level.FINE))
		            	 {		                    
		                    String message = NLS.bind(LogMessages.locatedMgdSettingsFile, updateSiteUrl.toExternalForm());
		                    logger.log(Level.FINE, message);
		            	 }
	                       
						synchronized (ManagedSettingsPolicyHelper.this)
						{
							// A ResetUser during the download clears the accepted value, and the
							// local copy is then not published.
							if (adminUpdateSiteUrlsVal.equals(lastAdminUpdateSiteUrlsVal))
							{
								managedSettingsFileUrl = newManagedSettingsFile.toURI().toURL();
							}
						}
                       
						// Stops at the first successful download even if it was not published, so
						// later candidates are not tried.
						break;
					} 
            		catch (Exception e)
					{
						if (logger.isLoggable(Level.FINE))
		            	{
							String message = NLS.bind(LogMessages.skippingMgdSettingsFile, updateSiteUrl.toExternalForm());				
		            		logger.log(Level.FINE, message, e);
		            	}
					}      	
            	}
            }		        	
	        
            // Reads the shared field, which can also be non-null from an earlier run when this run
            // published nothing.
            if(managedSettingsFileUrl != null)
            {
            	// The provider is non-null once the managed-settings framework has constructed it.
            	// Otherwise the helper asks ManagedSettings to run an update directly.
            	final ManagedSettingsPolicyProvider provider = ManagedSettingsPolicyProvider.getInstance();
            	if(provider != null)
            	{
            		provider.handleManagedSettingsFileUrlAvailable();
            	}
            	else
            	{
            		if (logger.isLoggable(Level.FINE))
        		       {
             				String message = NLS.bind(LogMessages.runningMgdSettingsUpdate, managedSettingsFileUrl.toExternalForm());
             				logger.fine(message);
        		       } 
            		
    		         ManagedSettings.runUpdate(true, false);  
            	}
            }
            else
            {
	        	 if (logger.isLoggable(Level.FINE))
	             {
	        		logger.log(Level.FINE, LogMessages.noRemoteMgdSettingsFound);
	             }
            }
            
	        if (logger.isLoggable(Level.FINE))
            {
	        	logger.log(Level.FINE, LogMessages.managedSettingsUpdateSitePolicyJobComplete);
            }
		}

		/**
		 * Family membership is decided by type, which is what lets find(this) in the helper locate
		 * this job.
		 */
		@Override
	    public boolean belongsTo(Object family)
		{
	        if(family instanceof ManagedSettingsPolicyHelper)
	        {
	        	return true;
	        }
	        
	        return false;
	    }
		
		/**
		 * Percent-decodes the string as UTF-8 and then parses it, so "%20" becomes a space, and
		 * URLDecoder also turns "+" into a space. Any exception is logged and gives null.
		 */
		private URL getURL(final String s)
		{
			URL url = null;
			
			try
			{
				final String urlStr = URLDecoder.decode(s, "UTF-8");
				
				url = new URL(urlStr);
			}
			catch(Exception e)
			{
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "Failed to get URL for value " + s, e);
			}
			
			return url;
		}
    }

    /**
     * Synchronous form of the job's download loop, used by the provider for later reloads; it
     * blocks the caller during network access. It returns the current managedSettingsFileUrl,
     * which is the older file or null when every candidate fails. When lastAdminUpdateSiteUrlsVal
     * is null, the split throws NullPointerException.
     */
    protected URL createLocalManagedSettingsFile()
    {
        String adminUpdateSiteUrlsVal = getLastAdminUpdateSiteUrlsVal();
        String[] updateSiteUrls = adminUpdateSiteUrlsVal.split(",|;");
        
        for (int i = 0; i < updateSiteUrls.length; i++)
        {
        	final URL updateSiteUrl = getURL(NetUtils.getFileUrlFromUpdateSiteUrl(updateSiteUrls[i], MANAGED_SETTINGS));
        	
        	if(updateSiteUrl != null)
        	{
				 if (logger.isLoggable(Level.FINE))
            	 {	                
                	String message = NLS.bind(LogMessages.checkingForMgdSettingsFile, updateSiteUrl.toExternalForm());
                	logger.log(Level.FINE, message);
            	 }
				
        		try
				{
					final File newManagedSettingsFile = NetUtils.createLocalFileFromRemoteUrl(updateSiteUrl, PLUGIN_ID, MANAGED_SETTINGS);
					
					 if (logger.isLoggable(Level.FINE))
	            	 {		                    
	                    String message = NLS.bind(LogMessages.locatedMgdSettingsFile, updateSiteUrl.toExternalForm());
	                    logger.log(Level.FINE, message);
	            	 }
                       
					// Here this is the helper, the same monitor the job locks through
					// ManagedSettingsPolicyHelper.this.
					synchronized (this)
					{
						// As in the job, a ResetUser during the download leaves the copy unpublished.
						if (adminUpdateSiteUrlsVal.equals(lastAdminUpdateSiteUrlsVal))
						{
							managedSettingsFileUrl = newManagedSettingsFile.toURI().toURL();
						}
					}
                   
					break;
				} 
        		catch (Exception e)
				{
					if (logger.isLoggable(Level.FINE))
					{
						String message = NLS.bind(LogMessages.skippingMgdSettingsFile, updateSiteUrl.toExternalForm());				
						logger.log(Level.FINE, message, e);
					}
				}      	
        	}
        }		        	
		
        return managedSettingsFileUrl;
    }

	/**
	 * Same decoding and parsing as the job's getURL, used by createLocalManagedSettingsFile.
	 */
	private URL getURL(final String s)
	{
		URL url = null;
		
		try
		{
			final String urlStr = URLDecoder.decode(s, "UTF-8");
			
			url = new URL(urlStr);
		}
		catch(Exception e)
		{
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Failed to get URL for value " + s, e);
		}
		
		return url;
	}
}
