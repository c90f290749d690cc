package com.ibm.collaboration.realtime.livetext;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.livetext.strings.LogMessages;
import com.ibm.collaboration.realtime.livetext.switcherservice.STSwitcherService;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.services.QuickFindDirectoryService;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.LiveTextCoreUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.annotation.ui.browser.LiveTextBrowserEnabler;
import com.ibm.rcp.content.ContentTypeRegistry;
import com.ibm.rcp.content.IContentEnablementListener;
import com.ibm.rcp.content.IContentType;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 *This is a utility java file to be used by the LiveText plugin. Should hold
 *miscellaneous code that is needed by LiveText. 
 */
public class LiveTextUtil {
	/**
	 * Prefix for this class's log lines.
	 */
	public static final String LIVE_TEXT_LOG_HEADER = "LiveText :: ";
	/**
	 * Member variable to hold the single instance of this class
	 */
	private static LiveTextUtil instance = null;
	
	/* 
	 * Once initialized, it is not necessary to set this back to false
	 */
	private boolean initialized = false;
    
	private static final Logger logger = Logger.getLogger(LiveTextUtil.class.getPackage().getName());
	
    /**
     * @return this class's instance
     */
    public static LiveTextUtil getInstance() {
    	// Created on the first call and returned on every later call.
    	if (instance == null)
    		instance = new LiveTextUtil();
    	
    	return instance;
    }
    
    /**
     * This is the method you call to initialize the necessary services required for LiveText.
     * 
     * Registers a switcher service when running standalone, initializes the
     * com.ibm.rcp.annotation.ui.browser.LiveTextBrowserEnabler if LiveText is enabled and the
     * preference asks for it, and then registers the preference listener
     */
    public synchronized void liveTextInitialization() 
    {       
        // Runs once per instance. Because the method is synchronized, concurrent callers wait and
        // later callers return at once.
        if(!initialized)
        {
        	if(PerformanceMgr.trackPerformanceEvents())
        		PerformanceMgr.trackPerformanceEvent("livetext.init.begin", System.currentTimeMillis());
        	          	
        	
            if (logger.isLoggable(Level.FINE))
               logger.fine(LIVE_TEXT_LOG_HEADER + "Begin liveTextInitialization routine");            
            // Set before the work, so a failure partway through is not retried on a later call.
            initialized = true;
                                                               
            if (PlatformUtil.isStandalone())
            {
            	Logger logger = Logger.getLogger(LiveTextUtil.class.getPackage().getName());

                // standalone needs its own switcher service
                IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();

                // The standalone switcher service is tied to the first workbench window. With no
                // windows none is registered, and Activator falls back to the active window.
                if(windows.length > 0)
                {
                     if(logger.isLoggable(Level.FINE))
                     {
                        logger.log(Level.FINE,LogMessages.RegisterSwitcher);
                     }
                     STSwitcherService switcherService =  new STSwitcherService(windows[0], 524352);
                     // Needs the Activator to be started so its context is set.
                     Activator.getDefault().getContext().registerService(SwitcherService.class.getName(), switcherService, null);
                }
            }      
            
            if (LiveTextCoreUtils.liveTextEnabled())
            {
                // If specified add annotation activity to the content DOM on pref load. 
                boolean bInitLT = Platform.getPreferencesService().getBoolean(Activator.PLUGIN_ID,
                        Activator.PREF_INIT_LIVETEXT_BROWSER_ENABLER, false, null);
                if (bInitLT)
                {
                    if(logger.isLoggable(Level.FINE))
                        logger.fine(LIVE_TEXT_LOG_HEADER + "Initializing com.ibm.rcp.annotation.ui.browser.LiveTextBrowserEnabler");
                    
                	if(PerformanceMgr.trackPerformanceEvents())
                		PerformanceMgr.trackPerformanceEvent("livetext.init.annotator.begin", System.currentTimeMillis());
                	// Annotating a single space initializes the annotator now rather than on the
                	// first real text.
                	LiveTextBrowserEnabler.annotateHtmlText(" "); // init annotator			
                	if(PerformanceMgr.trackPerformanceEvents())
                		PerformanceMgr.trackPerformanceEvent("livetext.init.annotator.end", System.currentTimeMillis());                        		
                }
            }            
            // Listeners are registered even when LiveText is disabled, so a later enable is
            // noticed.
            registerPreferenceListener();
            
            if (logger.isLoggable(Level.FINE))
               logger.fine(LIVE_TEXT_LOG_HEADER + "End liveTextInitialization routine");
            
        	if(PerformanceMgr.trackPerformanceEvents())
        		PerformanceMgr.trackPerformanceEvent("livetext.init.end", System.currentTimeMillis());
        	            
        }
    }
    
    /**
     * This method searches for a user locally/on the same machine using "QuickFindResult"
     * @param searchString String
     * @return Person[]
     */
    public static Person [] searchLocal(String searchString) { 
    	
    	// Results whose data is not a Person are skipped. The result is empty when nothing
    	// matches.
    	ArrayList<Person> array = new ArrayList<Person>();
		QuickFindCache[] caches = getLocalServices();
		Person tempPerson = null;
		
		for (int i = 0; i < caches.length; i++) {
			QuickFindResult[] qfrArray = caches[i].search(searchString);
			if (qfrArray != null) {
				for (int p = 0; p < qfrArray.length; p++) {
					// Results without a service name take the name of the cache that returned
					// them.
					if (qfrArray[p].getServiceName() == null)
						qfrArray[p].setServiceName(caches[i].getName());
					tempPerson = LiveTextUtil.convertQuickFindResultToPerson((qfrArray[p]));
					if (tempPerson != null)
						array.add(tempPerson);
				}
			}
		}
		Person[] personArray = new Person[array.size()];
		personArray = array.toArray(personArray);
		return personArray;
	}
    
    /**
     * This method searches for a user via a remote directory service using "QuickFindDirectoryService"
     * @param searchString String
     * @return Person[]
     */
    public static Person[] searchDirectories(String searchString) {
    	
		ArrayList<Person> array = new ArrayList<Person>();
		QuickFindDirectoryService[] services = getDirectoryServices();
		Person tempPerson = null;

		for (int i = 0; i < services.length; i++) {
			QuickFindResult[] qfrArray = services[i].search(searchString);
			if (qfrArray != null) {
				for (int p = 0; p < qfrArray.length; p++) {
					if (qfrArray[p] == null || qfrArray[p].getData() == null)
						continue;
					if (qfrArray[p].getServiceName() == null)
						qfrArray[p].setServiceName(services[i].getServiceName());
					tempPerson = LiveTextUtil
							.convertQuickFindResultToPerson((qfrArray[p]));
					if (tempPerson != null)
						array.add(tempPerson);
				}
			}
		}
		Person[] personArray = new Person[array.size()];
		personArray = array.toArray(personArray);
		return personArray;
	}
    
    /**
     * Define the preference store and register a listener to watch for changes
     * to user preference settings that would enable or disable LiveText.  The
     * message processor is delivered a LiveTextPrefUpdate event if any of these
     * settings are updated by the user.  This event will signal the listener
     * wrapper to enable or disable the various annotator related listeners on all
     * browsers.
     */
	private void registerPreferenceListener() {
		
		if ( logger.isLoggable(Level.FINE)) 
		    logger.fine(LIVE_TEXT_LOG_HEADER + LogMessages.registerPrefListener);
		
        // Only changes to ANNOTATIONS_DEFAULT post an event; other keys are ignored.
        WorkbenchAdapter.getInstance().getEclipsePreferences("com.ibm.rcp.annotation", false).addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener()
        {	
        	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
        	{
        		if(event.getKey().equals("ANNOTATIONS_DEFAULT"))
                {
                    if ( logger.isLoggable (Level.FINE))
                        logger.fine( LIVE_TEXT_LOG_HEADER + NLS.bind( LogMessages.liveTextPrefUpdate, event.getKey(), Boolean.valueOf( LiveTextCoreUtils.liveTextEnabled())));
                    MessageEvent messageEvent = new MessageEvent( MessageEventConstants.LiveTextPrefUpdate );
                    MessageProcessor.getInstance().postMessageEvent(messageEvent);
                }
        	}
        });
        
       // I need to know if activity is enabled. If it is I need to enable annotations.
        // If activity is disabled then I need to disable annotations.
        ContentTypeRegistry.getDefault().addEnablementListener(new IContentEnablementListener()
        {
           public void enablementChanged(IContentType[] enabled, IContentType[] disabled)
           {
              // A change with both arrays empty posts nothing. Any other change posts a single
              // event, whether types were enabled or disabled.
              if(enabled.length > 0 || disabled.length > 0 )
              {
                 if(logger.isLoggable(Level.FINE))
                 {
                    if(enabled.length > 0)
                    {
                       // Names are joined with commas and no trailing comma, for example "a,b".
                       String enabledString = "";
                       for(int i = 0; i<enabled.length; i++)
                       {
                          enabledString += enabled[i].getName();
                          if( i + 1 < enabled.length)
                             enabledString += ",";
                       }
                      logger.fine( LIVE_TEXT_LOG_HEADER + NLS.bind(LogMessages.enablementUpdate, enabledString));
                    }
                    if(disabled.length > 0 )
                    {
                       String disabledString = "";
                       for(int i = 0; i<disabled.length; i++)
                       {
                          disabledString += disabled[i].getName();
                          if( i + 1 < disabled.length)
                             disabledString += ",";
                       }
                       logger.fine( LIVE_TEXT_LOG_HEADER + NLS.bind(LogMessages.disablementUpdate, disabledString));
                    }
                 }
                 MessageEvent messageEvent = new MessageEvent( MessageEventConstants.LiveTextPrefUpdate );
                 MessageProcessor.getInstance().postMessageEvent(messageEvent);
              }
           }
        });
        
    }
    
    private static QuickFindCache[] getLocalServices(){
    	
        QuickFindCache[] caches = null;
        QuickFindCache cache = null;
        
        Object[] holder = ServiceHub.getServicesByType(QuickFindCache.SVC_TYPE);
        
        if (holder == null)
        	return new QuickFindCache[0];
        
        if (holder != null){
            caches = new QuickFindCache[holder.length];
            
            for (int i = 0; i < holder.length; i++){
                if (holder[i] instanceof QuickFindCache){
                    cache = (QuickFindCache)holder[i];
                    caches[i] = cache;
                }
            }
        }
        return caches;
    }
    
    private static QuickFindDirectoryService[] getDirectoryServices(){
    	
    	List comList = CommunityUtil.getAllCommunities();
    	Iterator allCommunitiesIterator = comList.iterator();
    	// One directory service per community, in the order of the community list.
    	QuickFindDirectoryService[] servicesArray = new QuickFindDirectoryService[comList.size()];
    	CommunityInternal tempCommunity = null;
    	
    	int i = 0;
    	while (allCommunitiesIterator.hasNext()) {
    	tempCommunity = (CommunityInternal)allCommunitiesIterator.next();
    	servicesArray[i] = new QuickFindDirectoryService(tempCommunity);
    	i++;
    	}
    	return servicesArray;
    }
    
    /**
     * Returns null when the result's data is not a Person.
     */
    private static Person convertQuickFindResultToPerson(QuickFindResult r){
		Person p = null;
		if (r.getData() instanceof Person) 
			p = (Person)r.getData();
		return p;
    }

}
