package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.community.internal.CommunityImpl;
import com.ibm.collaboration.realtime.community.internal.CommunityPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

public class AltCommunityConfigMgr {
    
    /**
     * Name of the file, inside the plugin state directory, that holds the local alt configs and
     * receives remote configs once they are applied.
     */
    public static final String ALT_CONFIGS_FILE_NAME = "alt-community-configs.xml";
    /**
     * Used only to put one config summary per line in the FINE log built by applyAltConfigs.
     */
    private final String lineSeparator = System.getProperty("line.separator");
    
    private static final String COMM_PLUGIN_ID = "com.ibm.collaboration.realtime.community";
    /**
     * The three preference keys below are read through the preferences service under the community
     * plugin's qualifier.
     */
    public static final String PREF_ENABLE_ALT_COMM_CONFIGS_FROM_XML = "enableAltCommunityConfigsFromXml";
    public static final String PREF_ENABLE_ALT_COMM_CONFIGS_FROM_PREFS = "enableAltCommunityConfigsFromPrefs";
    public static final String PREF_PROCESS_ALT_COMM_CONFIG_PREF_CHANGE_DELAY = "processAltCommunityConfigPrefChangeDelay";
    public static final String PREF_MANAGED_IDS = "managedIds";
    
    private static final Logger logger = Logger.getLogger(AltCommunityConfigMgr.class.getName());

    /**
     * Eagerly created singleton; the private constructor forces every caller through getInstance,
     * so all loads share one map and one set of flags.
     */
    private static AltCommunityConfigMgr altConfigMgr = new AltCommunityConfigMgr();
    
    /**
     * Host name to container of the alt configs aimed at that host; null until the first non-empty
     * apply, after which it is only merged into, never replaced or emptied.
     */
    private HashMap<String,AltCommunityConfigContainer> altConfigsByHost;
    
    /**
     * Set only after local XML configs have been applied; it makes loadRemoteAltConfigs compare
     * remote configs with the local file before applying them.
     */
    private boolean appliedLocalAltConfigs;
    
    /**
     * Makes registerPreferenceListener add its listener at most once, however often
     * loadLocalAltConfigs runs.
     */
    private boolean registeredPrefListener;
    
    private AltCommunityConfigMgr () {
    }
    
    public static AltCommunityConfigMgr getInstance() {
        return altConfigMgr;
    }
    
    /**
     * Returns null for a config that carries no "altConfigId" data, which is the same test
     * isAltCommunityConfig uses.
     */
    public static String getAltCommunityConfigId(CommunityConfig cc) {
        return (String)cc.getData("altConfigId");
    }
    
    /**
     * Any non-null "altConfigId" value, even an empty string, marks the config as an alt config.
     */
    public static boolean isAltCommunityConfig(CommunityConfig cc) {
        boolean isAltConfig = false;
        String id = (String)cc.getData("altConfigId");
        if (id != null) {
            isAltConfig = true;
        }
        return isAltConfig;
    }
    
    public static boolean enableAltCommunityConfigsFromPrefs() {

        boolean enable = true;
        
        IPreferencesService eclipsePrefsAPI = Platform.getPreferencesService();
        // Default is true, so preference based configs load unless the preference is set to false;
        // null contexts use the service's default scope lookup order.
        enable = eclipsePrefsAPI.getBoolean(COMM_PLUGIN_ID, PREF_ENABLE_ALT_COMM_CONFIGS_FROM_PREFS,
                                                                enable, null);
        
        return enable;
    }
    
    public static boolean enableAltCommunityConfigsFromXml() {
        
        boolean enable = false;
        
        IPreferencesService eclipsePrefsAPI = Platform.getPreferencesService();
        // Default is false, so the local XML file is only read when this preference is explicitly
        // true.
        enable = eclipsePrefsAPI.getBoolean(COMM_PLUGIN_ID, PREF_ENABLE_ALT_COMM_CONFIGS_FROM_XML,
                                                                enable, null);
        
        return enable;
    }
    
    /**
     * Entry point for local sources; preferences are applied before the XML file, so XML configs
     * are merged into whatever the preferences already put into the map.
     */
    public synchronized void loadLocalAltConfigs() throws CommunityConfigException, IOException {
        
        if (enableAltCommunityConfigsFromPrefs()) {
            loadAltConfigsFromPrefs();
            // The listener is only registered when preference configs are enabled, so with them
            // disabled later preference edits trigger no reload.
            registerPreferenceListener();
        }
        else 
        {
            logger.fine("Pref based alt configs disabled.");
        }
        
        if (enableAltCommunityConfigsFromXml())
        {
            loadLocalAltConfigsFromXml();
        }
    }
    
    private void registerPreferenceListener() {
        
        if (registeredPrefListener == false)
        {
            // Only the instance scope node gets the listener, so changes made in other scopes
            // raise no event here.
            IScopeContext scopeContext = new InstanceScope();
            IEclipsePreferences eclipsePrefs = scopeContext.getNode(COMM_PLUGIN_ID);
            
            IEclipsePreferences.IPreferenceChangeListener prefChangeListerner = 
                                        new AltCommConfigPreferenceAdapter();
            
            eclipsePrefs.addPreferenceChangeListener(prefChangeListerner);
            registeredPrefListener = true;
        }
    }
    
    
    /**
     * Looks for alt community configs in the community plugin preferences
     */
    private synchronized void loadAltConfigsFromPrefs() {
      
        // The IDs are listed in the preference "altCommunityConfig.managedIds", and every config
        // built from that list is flagged as managed.
        loadAltConfigsFromPrefs("altCommunityConfig.managedIds", true);
        
    }
    

    /**
     * Looks for alt community configs in the community plugin preferences
     */
    private synchronized void loadAltConfigsFromPrefs(String prefKey, boolean managedFlag) {

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(NLS.bind("Attempting to load local alt configs from eclipse preference [{0}]", 
                                              COMM_PLUGIN_ID + '/' + prefKey));
        }
        
        IPreferencesService eclipsePrefsAPI = Platform.getPreferencesService();
        
        // Null when the preference is unset in every searched scope, in which case nothing is
        // loaded or logged beyond the first message.
        String altConfigIdsPrefValue = eclipsePrefsAPI.getString(COMM_PLUGIN_ID, prefKey, null, null);

        if (altConfigIdsPrefValue != null)
        {
            // StringTokenizer skips empty tokens, so "a,,b" gives two IDs; a blank token such as "
            // " in "a, ,b" still counts and is filtered by the trim test below.
            StringTokenizer tkz = new StringTokenizer(altConfigIdsPrefValue, ",");
            int numIds = tkz.countTokens();
            if (numIds > 0)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine(NLS.bind("Located alt config IDs [{0}] within preferences", altConfigIdsPrefValue));
                }
                
                // countTokens is only a capacity hint; blank or host-less IDs mean fewer infos may
                // actually be added.
                ArrayList<AltCommunityConfigInfo> altConfigInfos = 
                    new ArrayList<AltCommunityConfigInfo>(numIds);
                
                while (tkz.hasMoreTokens())
                {
                    String altConfigId = tkz.nextToken();
                    if (altConfigId.trim().length() > 0)
                    {
                        if (logger.isLoggable(Level.FINE))
                        {
                            logger.fine(NLS.bind("Processing alt config ID [{0}] from preferences", altConfigId));
                        }
                        
                        AltCommunityConfigInfo altCC = new AltCommunityConfigInfo();
                        altCC.setIsManaged(managedFlag);
                        // Whatever applyPreferences reads for this ID must yield a target host, or
                        // the next check drops the config.
                        altCC.applyPreferences(altConfigId);
                        String targetHost = altCC.getTargetCommunityHost();
                        // Configs without a target host are dropped here already, since they could
                        // not be keyed by host in applyAltConfigs.
                        if (targetHost == null || targetHost.trim().length() <= 0)
                        {
                            if (logger.isLoggable(Level.FINE))
                            {
                                logger.fine(NLS.bind("Skipping invalid alt config [{0}] missing targetCommunityHost", altConfigId));
                            }
                        }
                        else
                        {
                            altConfigInfos.add(altCC);
                        }
                    }
                }
                
                // If every ID was blank or lacked a host, nothing is applied and the existing map
                // stays as it was.
                if (altConfigInfos.size() > 0)
                {
                    logger.fine("Applying preference based alt configs");
                    applyAltConfigs(altConfigInfos);
                }
                
            }
            else
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine(NLS.bind("Located alt config ID pref [{0}] but value contains no alt config IDs", 
                                                      COMM_PLUGIN_ID + '/' + prefKey));
                }
            }
        }
        
    }
    
    /**
     * Look for the the local alt configs file and then parse it and apply the 
     * alt configs it contains.
     */
    private synchronized void loadLocalAltConfigsFromXml() throws CommunityConfigException, IOException {
          
        logger.fine("Attempting to load local alt configs xml.");
        
        // Null when the file is missing or zero length, and that case is treated like a file with
        // no configs.
        List<AltCommunityConfigInfo> altConfigs = getLocalAltConfigsFromXml();
        if (altConfigs != null && altConfigs.size() > 0)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Applying local alt configs.");
            }
            applyAltConfigs(altConfigs);
            // Set only after a non-empty apply, so an empty or absent local file never triggers
            // the remote comparison.
            appliedLocalAltConfigs = true;
        }
        else
        {
            logger.fine("Local alt configs file contains no alt configs.");
        }
    }
    
    /**
     * Re-reads and re-parses the file on every call, so the remote comparison sees whatever was
     * last written, including earlier remote configs.
     */
    private synchronized List<AltCommunityConfigInfo> getLocalAltConfigsFromXml() throws CommunityConfigException, IOException {
        
        List<AltCommunityConfigInfo> altConfigs = null;
                
        File configsFile = getLocalAltConfigFile();
        
        // A zero-length file counts as absent, so it is not passed to the parser.
        if (configsFile.exists() && configsFile.length() > 0)
        {
            altConfigs = getAltConfigs(configsFile);
        }
        else
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(NLS.bind("No local alt configs file found {0}, nothing to load.", 
                                                  configsFile.getAbsolutePath()));
            }
        }
        
        return altConfigs;
    }

    
    private File getLocalAltConfigFile() {
        
        CommunityPlugin pm = CommunityPlugin.getDefault();
        File stateLocation = pm.getStateLocation().toFile();
        return new File(stateLocation, ALT_CONFIGS_FILE_NAME);
    }
    
    
    /**
     * Loads alt configs based on a config file passed in via the configFile parameter.
     * This method does not determine whether or not the passed in config file
     * has changed from what was previously loaded.  It simply loads the alt configs.
     * @param configFile
     */
    public synchronized void loadAltConfigs(File configFile) throws CommunityConfigException, IOException  {
       // A missing or zero-length file is ignored here and the local copy is kept, unlike the URL
       // variant, which deletes the local copy when the remote list is empty.
       if (configFile.exists() && configFile.length() > 0)  {
            
            List<AltCommunityConfigInfo> altConfigs = getAltConfigs(configFile);
            // Goes through the same compare, apply and write path as configs fetched from a URL.
            loadRemoteAltConfigs(altConfigs);
        }
    }
    
    
    /**
     * Loads alt configs based on a config file URL passed in via the configFileUrl 
     * parameter.  If, upon loading the alt configs, it is determined that the
     * alt configs returned by the URL are different enough from what was 
     * previously loaded, the newly loaded alt configs will be applied and the 
     * alt configs file will updated.
     * @param configFileUrl
     */
    public synchronized void loadAltConfigs(URL configFileUrl) throws CommunityConfigException, IOException  {
        
        BufferedInputStream inputStream = null;
        try 
        {   
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(NLS.bind("Attempting to load remote alt configs from URL {0}", 
                                                  configFileUrl.toExternalForm()));
            }
            
            // Failures to open or read the URL propagate as IOException; the finally block closes
            // the stream only if it was opened.
            inputStream = new BufferedInputStream(configFileUrl.openStream());
            // The bytes are decoded as UTF-8 by a reader, so the parser receives characters and
            // any encoding declared in the document is not used for decoding.
            InputSource inputSource = getInputSource(inputStream);
            List<AltCommunityConfigInfo> remoteAltConfigs = getAltConfigs(inputSource);
            // An empty remote list leaves the in-memory configs untouched and only removes the
            // local file, so the next XML load finds nothing.
            if (remoteAltConfigs.size() > 0)
            {
                loadRemoteAltConfigs(remoteAltConfigs);
            }
            else
            {
                // The server's file is empty, so get rid of the local file.
                logger.fine("Remote alt config file exists but is empty, removing local copy");
                File localAltConfigsFile = getLocalAltConfigFile();
                if (localAltConfigsFile.exists() == true)
                {
                    localAltConfigsFile.delete();                    
                }
            }
            
        }
        finally 
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (Exception e)
                {
                    // Closing, ignore
                }
            }    
        }
    }

    /**
     * Throws if the platform does not know the "UTF8" charset alias.
     */
    private InputSource getInputSource(InputStream inputStream) throws IOException {
        
        InputStreamReader isr = new InputStreamReader(inputStream, "UTF8");
        return new InputSource(isr);
    }

    
    /**
     * Apply the remote alt configs if it is different from the 
     * local alt configs.
     * @param remoteAltConfigs
     * @throws CommunityConfigException
     * @throws IOException
     */
    private synchronized void loadRemoteAltConfigs(List<AltCommunityConfigInfo> remoteAltConfigs) 
        throws CommunityConfigException, IOException {
        
        // Remote configs are applied unless they pass the equality test below, so null or empty
        // input does nothing at all.
        boolean applyRemoteAltConfigs = false;

        if (remoteAltConfigs != null && remoteAltConfigs.size() > 0)
        {
            applyRemoteAltConfigs = true;
            
            // Without a previous local XML apply the remote list is always applied and written,
            // even if it matches the file.
            if (appliedLocalAltConfigs)
            {
                logger.fine("Comparing remote alt configs with local alt configs");
                
                // We applied some local configs.  Compare the local and remote ones.  If they're
                // equal, don't apply.
                List<AltCommunityConfigInfo> localAltConfigs = getLocalAltConfigsFromXml();
                // A local list that is missing or empty cannot match, so the remote list is
                // applied.
                if (localAltConfigs != null && (localAltConfigs.size() > 0))
                {
                    // List.equals compares element by element in order, so the same configs in
                    // another order count as different and are applied again.
                    if (localAltConfigs.equals(remoteAltConfigs))
                    {
                        applyRemoteAltConfigs = false;
                        logger.fine("Remote alt configs are the same as the local alt configs and will not be applied");
                    }
                }
            }
            
            if (applyRemoteAltConfigs)
            {
                logger.fine("Applying remote alt configs");
                
                // The map is updated before the file is written, so a failed write still leaves
                // the remote configs active in memory.
                applyAltConfigs(remoteAltConfigs);
                
                // Write to the config file
                File configFile = getLocalAltConfigFile();
                // Opening the stream truncates the existing local file before the new content is
                // written.
                FileOutputStream fos = new FileOutputStream(configFile);
                try
                {
                    AltCommunityConfigWriter configWriter = AltCommunityConfigWriter.getInstance();
                    // The 2 is the indent passed to the XML generator; the stream is closed in
                    // finally even if writing throws.
                    configWriter.writeAltConfigs(remoteAltConfigs, 2, fos);
                }
                finally
                {
                    fos.close();
                }
            }
        }
    }
    
    /**
     * Repeats the existence and length check, so it returns null instead of parsing a file that is
     * missing or empty.
     */
    private synchronized List<AltCommunityConfigInfo> getAltConfigs(File configFile) throws CommunityConfigException, IOException {
        
        List<AltCommunityConfigInfo> altConfigs = null;
        
        if (configFile.exists() && configFile.length() > 0)
        {

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(NLS.bind("Loading alt config file [{0}]", configFile.getAbsolutePath()));
            }

            BufferedInputStream inputStream = null;
            try
            {
                inputStream = new BufferedInputStream(new FileInputStream(configFile));
                // Unlike the URL path, which always uses UTF-8, file input gets its InputSource
                // from the shared FileUtils helper.
                InputSource inputSource = FileUtils.getInputSource(inputStream, true);
                altConfigs = getAltConfigs(inputSource);
            }
            finally
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
    
        }
        return altConfigs;
        
    }
    
    /**
     * A new parser is made per call, so separate loads share no parse state; parse errors surface
     * as CommunityConfigException.
     */
    private synchronized List<AltCommunityConfigInfo> getAltConfigs(InputSource inputSource) throws CommunityConfigException {
        
        AltCommunityConfigParser acgParser = new AltCommunityConfigParser();
        acgParser.parse(inputSource);
        
        return acgParser.getAltConfigs();
    }
    
    /**
     * Ignores null or empty input; otherwise it groups the list by host and either installs the
     * result or merges it into the existing map.
     */
    private synchronized void applyAltConfigs(List<AltCommunityConfigInfo> newAltConfigs) {


        if (newAltConfigs != null && newAltConfigs.size() > 0)
        {
            HashMap<String,AltCommunityConfigContainer> newAltConfigsByHost = 
                            getAltConfigsByHost(newAltConfigs);
            // The map only grows: hosts missing from the new list keep their containers and
            // configs.
            if (altConfigsByHost != null)
            {
                // Already have some alt configs so we'll have to merge.
                Set<String> keySet = newAltConfigsByHost.keySet();
                for (String targetHost : keySet)
                {
                    AltCommunityConfigContainer container = newAltConfigsByHost.get(targetHost);
                    AltCommunityConfigContainer existingContainer = altConfigsByHost.get(targetHost);
                    // A host seen for the first time takes the freshly built container as is, with
                    // no merge and no stale marking.
                    if (existingContainer == null)
                    {
                        // New host
                        altConfigsByHost.put(targetHost, container);
                        if (logger.isLoggable(Level.FINE))
                        {
                            logger.fine(NLS.bind("Adding alt configs to host container [{0}]", targetHost));
                        }
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINE))
                        {
                            logger.fine(NLS.bind("Merging alt configs into host container [{0}]", targetHost));
                        }
                        
                        // This is an existing host.  The container is responsible for 
                        // merging properly.
                        boolean merged = existingContainer.merge(container);
                        // Only a merge that reports a change marks contexts stale; each community
                        // found for this host must be a CommunityImpl for the cast to work.
                        if (merged)
                        {
                            // Need to set stale flag
                            String[] commIds = CommunityUtil.getCommunityIdsByHost(targetHost);
                            // Hosts with no community, or communities without a login context, are
                            // skipped.
                            if (commIds != null && commIds.length > 0)
                            {
                                for (int i=0; i<commIds.length; i++)
                                {
                                    CommunityInternal commInt = CommunityUtil.getCommunity(commIds[i]);
                                    AltCommunityConfigLoginContext altCCLoginCtx = ((CommunityImpl)commInt).getAltCommunityConfigLoginContext();
                                
                                    if (altCCLoginCtx != null)
                                    {
                                        altCCLoginCtx.setIsStale(true);
                                        if (logger.isLoggable(Level.FINE))
                                        {
                                            logger.fine(NLS.bind("Setting alt config context to stale for community [{0}]", commInt.getAlias()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // This block runs only for FINE logging and builds one summary line per config
                    // of the host's current container.
                    if (logger.isLoggable(Level.FINE))
                    {
                        AltCommunityConfigContainer currentCommunityContainer = altConfigsByHost.get(targetHost);
                        List<AltCommunityConfigInfo> altConfigInfos = currentCommunityContainer.getAltCommunityConfigInfos();
                        // Sorts the list the container returns by descending weight before
                        // logging; a weight-5 config is listed before a weight-3 one.
                        Collections.sort(altConfigInfos, AltCommunityConfigWeightComparator.getInstance());
                        
                        StringBuilder sb = new StringBuilder();
                        sb.append("Updated alt configs for host ["+targetHost+"]");
                        
                        if (altConfigInfos.size() > 0)
                        {
                            for (AltCommunityConfigInfo cconfig : altConfigInfos)
                            {
                                sb.append(lineSeparator);
                                sb.append(cconfig.getSummary());
                            }
                        }
                        else
                        {
                            sb.append(lineSeparator);
                            sb.append("None");
                        }
                        logger.fine(sb.toString());
                    }
                }
            }
            else
            {
                // First non-empty apply: the grouped map becomes the registry directly.
                altConfigsByHost = newAltConfigsByHost;
            }
        }
    }
    
    
    /**
     * Accepts a list of AltCommunityConfigInfos and turns that list into a HashMap of alt community config
     * containers keyed by target community host
     * @param newAltConfigs
     */
    private HashMap<String,AltCommunityConfigContainer> getAltConfigsByHost(List<AltCommunityConfigInfo> newAltConfigs) {
        
        // Duplicates are detected per host container, so the same ID under two hosts is kept for
        // both, while within one host the first occurrence wins.
        HashMap<String,AltCommunityConfigContainer> newAltConfigsByHost = 
            new HashMap<String,AltCommunityConfigContainer>();
        
        for (AltCommunityConfigInfo altConfig : newAltConfigs)
        {
            String altConfigId = altConfig.getId();
            // Configs with a blank ID are skipped, because the duplicate test and container
            // lookups are keyed by ID.
            if (altConfigId == null || altConfigId.trim().length() == 0)
            {
                logger.fine("Skipping alt config without id attribute");
            }
            else
            {
                String hostName = altConfig.getTargetCommunityHost();
                if (hostName == null || hostName.trim().length() == 0)
                {
                    if (logger.isLoggable(Level.FINE))
                    {
                        logger.fine(NLS.bind("Alt config [{0}] skipped because target community host is missing.",
                                             altConfigId));
                    }
                }
                else
                {
                    // Containers are created lazily, one per distinct host string; host names are
                    // not trimmed or case-folded, so "h1" and "H1" are separate keys.
                    AltCommunityConfigContainer container = newAltConfigsByHost.get(hostName);
                    if (container == null)
                    {
                        container = new AltCommunityConfigContainer(hostName);
                        newAltConfigsByHost.put(hostName, container);
                    }
                    
                    // Check to see if we've already added this config to the container.
                    // If we have then we'll skip it.  First one wins.
                    AltCommunityConfigInfo existingConfig = 
                        container.getAltCommunityConfigInfoById(altConfigId);
                    // Example: for [A on h1, B on h1, A on h1 again], the h1 container ends with
                    // the first A and B, and the second A is logged and dropped.
                    if (existingConfig == null)
                    {
                        if (logger.isLoggable(Level.FINE))
                        {
                            logger.fine(NLS.bind("Adding alt config [{0}] to host container [{1}]", 
                                    new String[] { altConfigId, hostName }));
                        }
                        
                        // New one so add it.                    
                        container.add(altConfig);
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINE))
                        {
                            logger.fine(NLS.bind("Duplicate alt config with ID [{0}] found and skipped", altConfigId));
                        }
                    }
                }
            }
        }
        
        return newAltConfigsByHost;
        
    }

    /**
     * Returns null when no configs are loaded, the community's host is unknown, or no container
     * exists for that host; otherwise the container builds the context.
     */
    public synchronized AltCommunityConfigLoginContext getAltCommunityConfigLoginContext(String communityId) {
        
        AltCommunityConfigLoginContext loginContext = null;
        if (altConfigsByHost != null && altConfigsByHost.size() > 0)
        {
            // The host from CommunityUtil must equal a target host string exactly to find its
            // container.
            String targetHost = CommunityUtil.getCommunityHost(communityId);
            if (targetHost != null)
            {
                AltCommunityConfigContainer container = altConfigsByHost.get(targetHost);
                if (container != null)
                {
                    loginContext = container.getAltCommunityConfigLoginContext(communityId);
                }
            }
        }
        
        return loginContext;
    }

    /**
     * One instance acts as both the preference listener and the Job that reloads preference
     * configs after a delay.
     */
    private class AltCommConfigPreferenceAdapter extends Job implements 
                                    IEclipsePreferences.IPreferenceChangeListener {

        /**
         * Set when a relevant change arrives; further events are ignored until the job has run, so
         * a burst of edits causes one reload.
         */
        boolean ignorePrefChanges = false;
        /**
         * Keeps scheduleMe from scheduling the job again while a run is still pending.
         */
        boolean isScheduled = false;

        AltCommConfigPreferenceAdapter()  
        {
            super("AltCommConfigPreferenceAdapter");
        }
        
        /**
         *  Called when the scheduled job runs.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Edits ignored during the delay are still picked up, because the reload reads the
            // preference values as they are when the job runs.
            logger.fine("Rechecking alt config preferences in response to alt config preference change event.");

            loadAltConfigsFromPrefs();
            
            ignorePrefChanges = false;
            isScheduled = false;
            
            return Status.OK_STATUS;
        }

        /**
         * Only keys starting with "altCommunityConfig." start a reload, and only while no reload
         * is pending.
         */
        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent prefEvent) {
            
            if (ignorePrefChanges == false)
            {
                String prefKey = prefEvent.getKey();
                if (prefKey != null && prefKey.startsWith("altCommunityConfig."))
                {
                    // ignore all other pref changes until we've processed this.
                    ignorePrefChanges = true;
                    
                    if (logger.isLoggable(Level.FINE))
                    {
                        logger.fine(NLS.bind("Handling alt config preference change event.  Triggered from pref [{0}]", 
                                prefKey));
                    }
                    
                    scheduleMe();
                }
            }
        }

        /**
         * Waits 10000 ms by default, or the long value of the delay preference; Job.schedule takes
         * that value in milliseconds.
         */
        private synchronized void scheduleMe() {
            
            if (isScheduled == false)
            {
                // Allow preference changes to occur before reloading the prefs
                long delay = 10000;
                IPreferencesService eclipsePrefsAPI = Platform.getPreferencesService();
                delay = eclipsePrefsAPI.getLong(COMM_PLUGIN_ID, PREF_PROCESS_ALT_COMM_CONFIG_PREF_CHANGE_DELAY, 
                        delay, null);

                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine(NLS.bind("Scheduling AltCommConfigPreferenceAdapter Job in [{0}] in response to alt config preference change event", 
                            Long.valueOf(delay)));
                }
                
                // Both flags are cleared at the end of run, so the next relevant change after the
                // reload schedules the job again.
                schedule(delay);
                
                isScheduled = true;
            }
        }

    }
    
  
}
