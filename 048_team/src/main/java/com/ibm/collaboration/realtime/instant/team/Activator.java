/*
 * Central plug-in singleton that holds the state shared by the team-session and translation
 * features. The constructor publishes the instance for getDefault() and creates the settings
 * objects and collections. start() loads UI resources and reads server settings.
 * setCurrentService() must run before the language and domain queries return anything, because
 * they answer from the ServiceInfo it loads. Per-user target languages, translation selections,
 * output panels and chat handlers are kept in string-keyed maps for other classes to share.
 * Logging writes output only after startLogging() has opened the trace file.
 */
package com.ibm.collaboration.realtime.instant.team;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.instant.team.locale.ITMessageConstant;
import com.ibm.collaboration.realtime.instant.team.settings.ITCSettings;
import com.ibm.collaboration.realtime.instant.team.settings.ITCTranslationSetting;
import com.ibm.collaboration.realtime.instant.team.settings.TeamSessionsResources;
import com.ibm.collaboration.realtime.instant.team.translation.LangPair;
import com.ibm.collaboration.realtime.instant.team.translation.OutputControlPanel;
import com.ibm.collaboration.realtime.instant.team.translation.ServiceInfo;
import com.ibm.collaboration.realtime.instant.team.translation.ServiceInvoker;
import com.ibm.collaboration.realtime.instant.team.translation.ServiceInvokerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */

public class Activator extends AbstractUIPlugin implements IStartup {
	 StyledText styledText;
	  
	public StyledText getStyledText() {
		return styledText;
	}
	
	public void setStyledText(StyledText styledText) {
		this.styledText = styledText;
	}

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.instant.team";
	
	private HashMap mUserInfo;

	// The shared instance
	private static Activator plugin;

	/**
	 * Created once in the constructor and shared through getters, so every caller reads and
	 * updates the same settings object.
	 */
	private ITCTranslationSetting m_ITCTranslationSetting;

	private ITCSettings m_ITCSettings;

	private ITManageApplication m_ITManageApplication;

	/**
	 * The file handler currently attached to m_Logger. startLogging() replaces it and stop()
	 * closes it.
	 */
	private FileHandler tmpfileHandler;

	private Logger m_Logger;

	/**
	 * Filled by setCurrentService() and never cleared, so target languages from successive
	 * services accumulate.
	 */
	private SortedSet mLanguageOptions;

	private SortedSet mServices;

	/**
	 * Replaced by setCurrentService() or setDomains(). getDomains() hands out this live list, not
	 * a copy.
	 */
	private List mDomains;

	private ServiceInvoker currentService;

	/**
	 * Null until setCurrentService() succeeds with a non-null service; while null, the language
	 * query methods return empty sets.
	 */
	private ServiceInfo serviceInfo;
	
	/**
	 * User id to target-language code, filled lazily by getUserLang() from preferences.
	 */
	private Map mUserLangMapping;
	
	/**
	 * User id to translation selection, stored as a String and parsed to an int by
	 * getTranslationSelection().
	 */
	private Hashtable mTUserSelection;
	
	private Hashtable OutPutControlPanelInstance = new Hashtable();
	
	private Hashtable Chat_handler = new Hashtable();

	TeamSessionsResources resources;
	boolean _HasValidKey=false;
	
	ITMessageConstant  messageConstant;
	
	/**
	 * The constructor
	 */
	public Activator() {
		// Assigned here rather than in start(), so getDefault() already works while the framework
		// is still starting the plug-in.
		plugin  = this;
		m_ITCSettings=new ITCSettings();
		m_ITCTranslationSetting=new ITCTranslationSetting();
		mUserInfo=new HashMap();
		mLanguageOptions=new TreeSet();
		mDomains=new ArrayList();
		mUserLangMapping = new Hashtable();
		mTUserSelection = new Hashtable();
		mServices = new TreeSet();
		mLanguageOptions=new TreeSet();
		messageConstant = new ITMessageConstant();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		resources = new TeamSessionsResources();
		//Access UI Resources.
		resources.loadResources();
		m_ITManageApplication=new ITManageApplication();
		// the team-session servers of the communities (settings file, else the defaults)
		m_ITCSettings.readSettings();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		
		// From here on getDefault() returns null, so methods that reach the bundle or preference
		// store through it cannot be used after stop.
		plugin = null;
		// The handler is detached before it is closed, so later calls on the shared named logger
		// do not reach a closed handler.
		if (tmpfileHandler != null) {
			if (m_Logger != null)
				m_Logger.removeHandler(tmpfileHandler);
			tmpfileHandler.close();
			tmpfileHandler = null;
		}
		super.stop(context);
		
		
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		
		return plugin;
	}

	public ITCSettings getITCSettings() {
		return m_ITCSettings;
	}

	public ITCTranslationSetting getITCTranslationSetting() {
		return m_ITCTranslationSetting;
	}

	public ITManageApplication getITManageApplication() {
		return m_ITManageApplication;
	}

	public Logger getLogger() {
		return m_Logger;
	}

	/**
	 * Opens the trace file named by the settings and attaches it to the "TeamSessions.log" logger.
	 * Any failure is swallowed and leaves logging as it was.
	 */
	public void startLogging() {
		try {

			String LogFileName = m_ITCSettings.TraceFilePath();
			
			File f = new File(LogFileName);
			// An existing read-only file is removed so FileHandler can create a fresh one at the
			// same path.
			if (f.exists() && !f.canWrite())
				f.delete();

			// Logger.getLogger returns the same instance for the same name on every call, so the
			// previous handler must be removed or each record would be written twice.
			m_Logger = Logger.getLogger("TeamSessions.log");
			if (tmpfileHandler != null) {
				m_Logger.removeHandler(tmpfileHandler);
				tmpfileHandler.close();
				tmpfileHandler = null;
			}

			
			// With this constructor FileHandler overwrites the file rather than appending, so each
			// startLogging() call begins a new log.
			tmpfileHandler = new FileHandler(LogFileName);
			
			
			tmpfileHandler.setFormatter(new SimpleFormatter());
			m_Logger.addHandler(tmpfileHandler);
			Date datetime = new Date();
			m_Logger
					.log(Level.INFO, "Logging Started as on "
							+ datetime.toString());
		} catch (Exception e) {

		}

	}

	/**
	 * Writes only when tracing is enabled in the settings. Exceptions are discarded so logging
	 * never interrupts the caller.
	 */
	public void log(Level level, String message) {
		
		
		try {
			
			if (m_ITCSettings.EnableTracing()) {
				m_Logger.log(level, message);
			}
		} catch (Exception e) {

		}

	}

	public ServiceInvoker getService(String name) {
		return ServiceInvokerFactory.getServiceInvoker(name);
		
		
	};

	/**
	 * Stores the service, resets the preference "domain.current" to "general", then loads the
	 * service's domains and the target languages for that domain. currentService is replaced
	 * before getServiceInformation runs, so if that call throws, the new service stays current
	 * while serviceInfo keeps its earlier value.
	 */
	public void setCurrentService(ServiceInvoker service) throws Exception {

		
		
		currentService = service;

		IPreferenceStore ps = getDefault().getPreferenceStore();
		
		
		ps.setValue("domain.current", "general");

		String currentDomain = ps.getString("domain.current");
		if (currentDomain == null || currentDomain.equals("")) {
			currentDomain = ps.getString("domain.default");
		}

		if (service != null) {
			try {

				this.serviceInfo = currentService.getServiceInformation(null);
			} catch (Exception exception) {
				
				throw exception;
			}
			// With no domain list, "general" is appended to the existing list. For example,
			// ["legal"] becomes ["legal", "general"], and an empty list becomes ["general"].
			String [] allDomains = serviceInfo.getAllDomains();
			if(allDomains != null)
			{
				// The domains are copied into a modifiable list, so elements can be added to it
				// afterwards.
				mDomains = new ArrayList(Arrays.asList(allDomains));
			}
			else
			{
				mDomains.add("general");
			}
			LangPair[] langPairs=serviceInfo.getLanguagePairsByDomain(currentDomain);
			for(int i=0;i<langPairs.length;i++)
				mLanguageOptions.add(langPairs[i].getTargetLang());
		}
		
		

	}

	/**
	 * Images are cached in the plug-in's ImageRegistry under the language string, and the registry
	 * owns and disposes them, so callers must not dispose the result. On IOException nothing is
	 * cached, null is returned, and the next call tries again.
	 */
	public Image getLanguageImage(Device device, String string) {

		Image img = this.getImageRegistry().get(string);
		if (img == null) {
			URL url = getLanguageImageURL(string);
			try {
				img = new Image(device, url.openStream());
				this.getImageRegistry().put(string, img);
			} catch (IOException e) {

			}
		}

		return img;
	}

	/**
	 * "fr" looks up icons/fr.gif in the bundle and falls back to icons/unknown.gif. The result is
	 * then converted to a file URL; if that conversion fails, the bundle URL is returned
	 * unchanged.
	 */
	public URL getLanguageImageURL(String string) {
		URL url = FileLocator.find(plugin.getBundle(), new Path("icons/"
				+ string + ".gif"), null);
		if (url == null)
			url = FileLocator.find(plugin.getBundle(), new Path(
					"icons/unknown.gif"), null);
		try {

			url = FileLocator.toFileURL(url);

		} catch (IOException e) {
		}
		return url;
	}

	public String getLanguageImageURLString(String string) {

		String s = getLanguageImageURL(string).toExternalForm();

		return s;

	}

	
	
	/**
	 * Rebuilt on every call from the domain stored in preferences. The TreeSet sorts and removes
	 * duplicates, so the pairs en→fr and de→fr give {fr}.
	 */
	public SortedSet getLanguageOptions() {
		
		
		SortedSet languageList = new TreeSet();
		if (serviceInfo==null)
			return languageList;
		LangPair[] langPairs=serviceInfo.getLanguagePairsByDomain(Activator.getDefault().getPreferenceStore().getString("domain.current"));
		for(int i=0;i<langPairs.length;i++)
			languageList.add(langPairs[i].getTargetLang());
		return languageList;
	}

	/**
	 * Lists the sources that can translate into the given target. With the pairs en→fr, de→fr and
	 * en→de, target "fr" gives {de, en}.
	 */
	public Set getSourceLangsByDomainAndTargetLang(String selectedDomain, String selectedTargetLang) {
		
		Set languageList = new TreeSet();
		if (serviceInfo==null)
			return languageList;
		
		LangPair[] langPairs=serviceInfo.getLanguagePairsByDomain(selectedDomain);
		for(int i=0;i<langPairs.length;i++)
		{
			if(langPairs[i].getTargetLang().equals(selectedTargetLang))
				languageList.add(langPairs[i].getSourceLang());
		}
		return languageList;
	}

	public List getDomains() {
		return mDomains;
	}

	
	public void setDomains(List domains) {
		mDomains = domains;
	}

	/**
	 * The mirror of getSourceLangsByDomainAndTargetLang. With the pairs en→fr, de→fr and en→de,
	 * source "en" gives {de, fr}.
	 */
	public Set getTargetLangsByDomainAndSourceLang(String selectedDomain, String selectedSourceLang) {
		Set languageList = new TreeSet();
		if (serviceInfo==null)
			return languageList;
		
		LangPair[] langPairs=serviceInfo.getLanguagePairsByDomain(selectedDomain);
		for(int i=0;i<langPairs.length;i++)
		{
			if(langPairs[i].getSourceLang().equals(selectedSourceLang))
				languageList.add(langPairs[i].getTargetLang());
		}
		return languageList;
	}

	public Set getTargetLangsByDomain(String selectedDomain) {
		Set languageList = new TreeSet();
		if (serviceInfo==null)
			return languageList;
		
		LangPair[] langPairs=serviceInfo.getLanguagePairsByDomain(selectedDomain);
		for(int i=0;i<langPairs.length;i++)
		{
			languageList.add(langPairs[i].getTargetLang());
		}
		return languageList;
	}


	/**
	 * @return the mUserInfo
	 */
	public HashMap getUserInfo() {
		return mUserInfo;
	}

	/**
	 * @return the mUserLangMapping
	 */
	public Map getUserLangMapping() {
		return mUserLangMapping;
	}

	/**
	 * Returns 1 for a user with no entry. A stored value that is not numeric makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getTranslationSelection(String sUID)
	{
		if(mTUserSelection.containsKey(sUID))
			return (Integer.parseInt(mTUserSelection.get(sUID).toString()));
		else
			return 1;
	}
	
	/**
	 * Hashtable rejects nulls. A null id throws at containsKey, so the map is left unchanged. A
	 * null value removes the existing entry before put throws, so that user falls back to 1. Both
	 * exceptions are absorbed.
	 */
	public void setTranslationSelection(String sUID,String iTranslationSelection)
	{
		try
		{
			if(mTUserSelection.containsKey(sUID))
				mTUserSelection.remove(sUID);
			mTUserSelection.put(sUID,iTranslationSelection);
		}
		catch (RuntimeException e)
		{
		}
	}

	public void setUserLang(String sUID, String mTargetLang) {
		// Concatenating "" turns a null id into the key "null". getUserLang applies the same
		// conversion, so lookups match stores.
		sUID=sUID+"";
		mUserLangMapping.put(sUID, mTargetLang);
	}
	/**
	 * On a cache miss this reads the output-language preference, then its default key if that is
	 * empty, and caches the result. Later preference changes therefore do not affect a user who
	 * already has an entry.
	 */
	public String getUserLang(String sUID) {
		String sCurrTargetLang=null;
		sUID=sUID+"";
		if (mUserLangMapping.containsKey(sUID)) {
			sCurrTargetLang = (String) mUserLangMapping.get(sUID);
		} else {
			sCurrTargetLang =Activator
			.getDefault()
			.getPreferenceStore()
			.getString(
					"com.ibm.collaboration.realtime.instant.team.translation.lang.output");
			if(sCurrTargetLang==null || sCurrTargetLang.equals(""))
			sCurrTargetLang=Activator
			.getDefault()
			.getPreferenceStore()
			.getString("com.ibm.collaboration.realtime.instant.team.translation.lang.output.default");
			if (sCurrTargetLang != null) {
				Activator.getDefault().getUserLangMapping().put(sUID,
						sCurrTargetLang);
			}
		}
		return sCurrTargetLang;
	}
	private void setUserLangMapping(Map userLangMapping) {
		mUserLangMapping = userLangMapping;
	}

	public ServiceInvoker getCurrentService() {
		
		return currentService;
	}

	
	
	/**
	 * Turns on both translation-enabled preferences and rereads the translation settings. A
	 * failure while reading the selection settings is ignored. Synchronized on the plug-in
	 * instance.
	 */
	public synchronized void enablePlugin()
	{
		
		getPreferenceStore().setValue(	"com.ibm.collaboration.realtime.instant.team.translation.enabled",true);
		getPreferenceStore().setValue(	"com.ibm.collaboration.realtime.instant.team.translation.inbound.enabled",true);
		m_ITCTranslationSetting.readSettings();
		
		try {
		m_ITCTranslationSetting.readTranslationSelectionSettings();
		}catch(Exception e)
		{
			
		}
		
	}
	
	
	/**
	 * Returns null for a key that has no panel.
	 */
	public OutputControlPanel getOutputControlPanel(String Key) {
		if(OutPutControlPanelInstance.containsKey(Key))
		{
			return (OutputControlPanel) OutPutControlPanelInstance.get(Key);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Replaces any panel already stored under the key. Hashtable throws NullPointerException for a
	 * null key or panel.
	 */
	public void setOutputControlPanel(String Key,OutputControlPanel mOutputControlPanel) {
		if(OutPutControlPanelInstance.containsKey(Key))
		{	
			OutPutControlPanelInstance.remove(Key);
			
		}
		OutPutControlPanelInstance.put(Key,mOutputControlPanel);
	}

	public  Hashtable getSelectionSetting() {
		return mTUserSelection;
	}

	/**
	 * IStartup callback; it only writes a line to standard output.
	 */
	public void earlyStartup() {
		System.out.println("Activator: earlyStartup(): ");
		 
			
	}
	
	public 	TeamSessionsResources getResources()
	{
		return resources;
	}

	public boolean isValidKeyAvailable() {
		return _HasValidKey;
	}
	
	public void setKeyStatus(boolean mHasValidKey)
	{
		_HasValidKey =mHasValidKey;
	}

	public ITMessageConstant getMessageConstant() {
	
		
		
		return messageConstant;
	}

	public void setMessageConstant(ITMessageConstant messageConstant) {
		this.messageConstant = messageConstant;
	}
	
	/**
	 * Overwrites any handler already registered under the key. getChathandler returns null for an
	 * unknown key.
	 */
	public void setChathandler(String Key,ChatWindowHandler mychatWindowHandler) {
		Chat_handler.put(Key, mychatWindowHandler);
	}

	public ChatWindowHandler getChathandler(String Key) {
		return (ChatWindowHandler) Chat_handler.get(Key);
	}

}
