/*
 * Reads a managed community configuration XML document from a URL, parses it into a list of
 * actions and a list of config infos, and applies those actions to the client's communities. A
 * valid reset action is checked first; if it applies a change, nothing else runs. Otherwise each
 * valid add, update or delete action that has exactly one matching config info (by ID) is grouped
 * by type. The groups run in the order delete, update, add, and adds are skipped if any update
 * throws. A callback handler can veto each step and is told of each result. Hosts targeted by add
 * and update actions are saved as comma-separated plugin preferences, which the isManagedBy
 * queries later read to decide whether a community is governed by policy.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.community.internal.CommunityPlugin;
import com.ibm.collaboration.realtime.community.internal.CommunityProviderImpl;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider2;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

/**
 * ManagedCommunityConfigMgr is responsible for reading and parsing the
 * managed-community-configs.xml file and processing the managed config
 * actions it contains.
 * 
 */
public class ManagedCommunityConfigMgr
{
    public static final String MANAGED_COMM_CONFIGS_FILE_NAME = "managed-community-configs.xml";
    /**
     * Preference key read by enableManagedCommunityConfigs; an unset value counts as enabled.
     */
    public static final String PREF_ENABLE_MANAGED_COMM_CONFIGS = "enableManagedCommunityConfigs";
    
    /**
     * Provider ID used by the reset and add paths whenever the config info has no provider ID of
     * its own.
     */
    public static final String SAMETIME_PROVIDER_ID = "Sametime";
    
    /**
     * Platform line separator, used both to rejoin lines read from the XML and to separate entries
     * in the debug log text.
     */
    private static final String lineSeparator = System.getProperty( "line.separator" ); //$NON-NLS-1$
    
    /**
     * Separator for the stored host lists: updateLastManagedCommunityActionHosts joins with it and
     * isManagedByCommunityAction splits on it, so both sides must use the same value.
     */
    private static final String COMMA = ","; //$NON-NLS-1$
    
    /**
     * Created eagerly at class load; with the private constructor this is the only instance, so
     * deleteOverlappingCommunities is shared by every caller of getInstance.
     */
    private static ManagedCommunityConfigMgr altConfigMgr = new ManagedCommunityConfigMgr();
    
    private static final Logger logger = Logger.getLogger( ManagedCommunityConfigMgr.class.getName() );
    
    /**
     * Overwritten from the parser on each load and read at the end of processManagedConfigs within
     * the same call; loadManagedConfigs is synchronized, so two loads cannot interleave their
     * values.
     */
    private boolean deleteOverlappingCommunities = false;
    
    private ManagedCommunityConfigMgr()
    {
        
    }
    
    public static ManagedCommunityConfigMgr getInstance()
    {
        return altConfigMgr;
    }
    
    /**
     * Looks the key up through the Eclipse preferences service under the community plugin's node,
     * with no explicit scope contexts, so the service's default lookup order applies and true is
     * returned when nothing is set. When this is false, every isManagedBy query returns false.
     */
    public static boolean enableManagedCommunityConfigs()
    {
        IPreferencesService cachedPrefs = Platform.getPreferencesService();
        return cachedPrefs.getBoolean( "com.ibm.collaboration.realtime.community", //$NON-NLS-1$
                                       PREF_ENABLE_MANAGED_COMM_CONFIGS,
                                       true,
                                       null );
    }
    
    /**
     * @param managedConfigsXmlUrl
     * @throws IOException 
     * @throws CommunityConfigException 
     */
    public synchronized void loadManagedConfigs( URL                                  managedConfigsXmlUrl,
                                                 ManagedCommunityConfigCallbackHandler callbackHandler ) throws CommunityConfigException, IOException
    {
        // Kept outside the try so the finally block can close the stream even when parsing or
        // processing throws.
        BufferedInputStream bis = null;
        
        try
        {           
            // The debug dump opens the URL a second, separate time, and only when FINE logging is
            // on, so the document is fetched twice in that case.
            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.fine( NLS.bind( "Attempting to load managed community configs from URL {0}", //$NON-NLS-1$
                                       managedConfigsXmlUrl.toExternalForm() ) );
                debugManagedConfigsXml( managedConfigsXmlUrl );
            }
            
            // The raw stream is handed to getInputSource, which decodes it as UTF-8 before the SAX
            // parser sees it.
            bis = new BufferedInputStream( managedConfigsXmlUrl.openStream() );
            InputSource inputSource = getInputSource( bis );

            ManagedCommunityConfigParser configParser = new ManagedCommunityConfigParser();
            configParser.parse( inputSource );

            // Read before processing because processManagedConfigs consults this field only after
            // all actions have run, to decide on the overlap check.
            deleteOverlappingCommunities = configParser.deleteOverlappingCommunities();
            
            List<ManagedCommunityConfigAction> managedConfigActions = configParser.getManagedConfigActions();
            List<ManagedCommunityConfigInfo>   managedConfigs       = configParser.getManagedConfigs();
            
            // With a null or empty action list nothing else happens here: processManagedConfigs is
            // the only place that calls callbackHandler.done() or the overlapping-community check,
            // so the handler gets neither on this path.
            if ( managedConfigActions != null && managedConfigActions.size() > 0 )
            {
                processManagedConfigs( managedConfigActions, managedConfigs, callbackHandler );
            }
            else
            {
                if ( logger.isLoggable( Level.FINE ) )
                {
                    logger.fine( "No managed community config actions found" ); //$NON-NLS-1$
                }
            }
        }
        catch ( Exception e )
        {
            // Exceptions from opening, parsing or processing are logged and not rethrown; if one
            // occurs partway through processManagedConfigs, callbackHandler.done() may not have
            // been reached.
            if ( logger.isLoggable( Level.WARNING ) )
            {
                logger.log( Level.WARNING, 
                            "Unexpected exception processing managed community config actions", //$NON-NLS-1$
                            e );
            }
        }
        finally
        {
            // bis stays null when openStream failed, so close is attempted only for a stream that
            // was actually opened; close errors are dropped so they cannot hide the original
            // outcome.
            if ( bis != null )
            {
                try
                {
                    bis.close();
                }
                catch ( Exception e )
                {
                    // Ignore
                }
            }
        }
    }
    
    /**
     * Reads the whole document into memory line by line, reformats it with
     * StringUtils.getPrettyXml and logs it at FINE. Any failure is logged at FINE and swallowed,
     * so problems with the debug copy never stop the real load that follows.
     */
    private void debugManagedConfigsXml( URL managedConfigsXmlUrl )
    {
        BufferedReader reader = null;
        
        try
        {
            BufferedInputStream bis = new BufferedInputStream( managedConfigsXmlUrl.openStream() );
            reader = new BufferedReader( new InputStreamReader( bis ) );

            StringBuilder xmlBuf = new StringBuilder();
            
            String line = null;
            // readLine strips the line terminator, so the separator is appended after every line
            // to keep the original line structure for the pretty printer.
            while ( null != ( line = reader.readLine() ) )
            {
                xmlBuf.append( line );
                xmlBuf.append( lineSeparator );
            }

            String xml = StringUtils.getPrettyXml( xmlBuf.toString() );
            
            StringBuilder debugBuf = new StringBuilder();
            debugBuf.append( "managed-community-configs XML:" ); //$NON-NLS-1$
            debugBuf.append( lineSeparator );
            debugBuf.append( xml );
            
            logger.fine( debugBuf.toString() );
        }
        catch ( Exception e )
        {
            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.fine( "Unexpected exception printing managed community config XML" ); //$NON-NLS-1$
            }
        }
        finally
        {
            // Closing the reader also closes the InputStreamReader and buffered stream it wraps,
            // so only the outermost reader needs closing.
            if ( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch ( Exception e )
                {
                }
            }
        }
    }
    
    /**
     * Looks for a single valid reset action. Exactly one leads to executeResetConfigAction; two or
     * more make the method return false without running any of them, and processManagedConfigs
     * then goes on to the normal actions, which skip reset actions. Example: actions [reset r1,
     * update u1, reset r2] reach r2 while resetAction is already r1, so false is returned and only
     * u1 is later considered. Invalid reset actions are not counted.
     */
    private boolean checkForResetConfigAction( List<ManagedCommunityConfigAction> managedConfigActions,
                                               List<ManagedCommunityConfigInfo>   managedConfigs,
                                               ManagedCommunityConfigCallbackHandler callbackHandler )
    {
        boolean didReset = false;
        
        if ( logger.isLoggable( Level.FINE ))
        {
            logger.fine( NLS.bind( "Checking [{0}] community config actions for reset community config action", //$NON-NLS-1$
                                   Integer.valueOf( managedConfigActions.size() ) ) );
        }
        
        // Holds the first valid reset seen; a second valid one ends the scan at once.
        ManagedCommunityConfigAction resetAction = null;

        Iterator<ManagedCommunityConfigAction> actionItr = managedConfigActions.iterator();
        while ( actionItr.hasNext() )
        {
            ManagedCommunityConfigAction action = actionItr.next();
            
            // type 4 is a reset action
            if ( action.isValid() && action.getType() == ManagedCommunityConfigAction.TYPE_RESET )
            {
                if ( resetAction == null )
                {
                    resetAction = action;
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( "Multiple reset community config actions found. Invalid state, ignoring reset actions" ); //$NON-NLS-1$
                    }
                    return false;
                }
            }
        }

        // With no reset action present, false is returned and normal processing follows.
        if ( resetAction != null )
        {
            didReset = executeResetConfigAction( resetAction, managedConfigs, callbackHandler );
        }
        else
        {
            if ( logger.isLoggable( Level.FINE ))
            {
                logger.fine( "No reset community config actions found." ); //$NON-NLS-1$
            }
        }
        
        return didReset;
    }
    
    /**
     * Returns true only when the reset produced a config that the method goes on to save. The info
     * must match the action uniquely, the handler must permit it, and the admin file for the
     * provider must be obtainable and not yet exist. The config is either a new one from the
     * provider or a clone of the default community's config, and modifyConfig is then applied to
     * it. didReset is set before saving, so a save that throws is logged but the reset still
     * counts as done, and processManagedConfigs stops there.
     */
    private boolean executeResetConfigAction( ManagedCommunityConfigAction      resetAction,
                                              List<ManagedCommunityConfigInfo>  managedConfigs,
                                              ManagedCommunityConfigCallbackHandler callbackHandler )
    {
        boolean didReset = false;
        
        // attachAction is true, so the reset action is stored on the info before the info reaches
        // the callback handler and modifyConfig.
        ManagedCommunityConfigInfo resetInfo = getManagedCommunityConfigInfo( resetAction, managedConfigs, true );
        if ( resetInfo != null )
        {
            if ( logger.isLoggable( Level.FINE ))
            {
                logger.fine( NLS.bind( "Processing reset community config action [{0}]", resetAction ) ); //$NON-NLS-1$
            }
            
            // The handler may veto. A veto is logged at INFO and returns false, so normal add,
            // update and delete processing still runs afterwards.
            if ( callbackHandler.processingResetConfigAction( resetInfo ) )
            {
                String providerId = resetInfo.getProviderId();
                // A missing provider ID falls back to the default provider, and that ID is used to
                // find both the admin file and the community provider.
                if ( providerId == null )
                {
                    providerId = SAMETIME_PROVIDER_ID;
                }

                File adminFile = getAdminConfigFile( providerId, resetAction );
                // An existing admin file means a reset was already saved by saveAdminConfig, so
                // each reset is applied at most once per admin file. A null file (provider not
                // found, wrong provider type or no config file) also skips the reset; the skip log
                // then shows a null path.
                if ( adminFile != null && !adminFile.exists() )
                {
                    boolean isNewCommunity = false;
                    CommunityConfig config = null;
                    
                    // The action chooses between building a brand-new config for the provider and
                    // modifying a copy of the current default community's config.
                    if ( resetAction.createNewConfig() )
                    {
                        isNewCommunity = true;
                        
                        if ( logger.isLoggable( Level.FINE ))
                        {
                            logger.fine( NLS.bind( "Reset community config action will be applied to new [{0}] community config", providerId ) ); //$NON-NLS-1$
                        }
                        
                        ICommunityProvider communityProvider = getCommunityProvider( providerId );
                        config = communityProvider.getNewCommunityConfig();
                        // The provider ID is set on the new config before generateCommunityId is
                        // called with that config.
                        config.setProviderId( providerId );
                        
                        config.setId( CommunityUtil.getCommunityMgr().generateCommunityId( config ) );
                    }
                    else
                    {
                        if ( logger.isLoggable( Level.FINE ))
                        {
                            logger.fine( "Reset community config action will be applied to existing default community config" ); //$NON-NLS-1$
                        }
                        
                        // Only a clone is modified here, and it is written to the admin file; the
                        // default community's own config object is not the one passed to
                        // modifyConfig.
                        config = (CommunityConfig)CommunityUtil.getDefaultCommunity().getConfig().clone();
                    }

                    List configMods = resetInfo.modifyConfig( config );
                    
                    // A new community config is saved even if modifyConfig reports nothing, but a
                    // cloned default config is saved only when at least one modification came
                    // back. Example: an empty list with createNewConfig false leads to the
                    // no-change log and a false result.
                    if (( configMods != null && configMods.size() > 0 ) || isNewCommunity )
                    {
                        didReset = true;
                        
                        // The handler is told about the applied reset before the admin file is
                        // written, so it is notified even if the save below fails.
                        callbackHandler.appliedResetConfigAction( resetInfo, config );
                        
                        try
                        {
                            if ( logger.isLoggable( Level.FINE ))
                            {
                                logger.fine( NLS.bind( "Applied reset community config action [{0}], saving admin config", resetAction ) ); //$NON-NLS-1$
                            }
                            
                            saveAdminConfig( config, adminFile );

                            if ( logger.isLoggable( Level.FINE ))
                            {
                                logger.fine( NLS.bind( "Successfully saved admin config for reset community config action [{0}]", resetAction ) ); //$NON-NLS-1$
                            }
                        }
                        catch ( Exception e )
                        {
                            if ( logger.isLoggable( Level.WARNING ) )
                            {
                                logger.log( Level.WARNING, 
                                            NLS.bind( "Unexpected exception saving admin config while processing reset community config action [{0}]", resetAction ), //$NON-NLS-1$ 
                                            e );
                            }
                        }
                    }
                    else
                    {
                        if ( logger.isLoggable( Level.FINE ))
                        {
                            logger.fine( NLS.bind( "Reset community config action resulted in no change. Application of ManagedCommunityConfigInfo [{0}] produced no modifications", resetInfo ) ); //$NON-NLS-1$
                        }
                    }
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( NLS.bind( "Skipping reset community config action [{0}] because admin config file [{1}] already exists", resetAction, adminFile == null ? null : adminFile.getAbsolutePath() ) ); //$NON-NLS-1$
                    }
                }
            }
            else
            {
                if ( logger.isLoggable( Level.INFO ))
                {
                    logger.info( NLS.bind( "ManagedCommunityConfigCallbackHandler [{0}] blocked reset community config action", callbackHandler.getClass().getName() ) ); //$NON-NLS-1$
                }
            }
        }
        else
        {
            if ( logger.isLoggable( Level.FINE ))
            {
                logger.fine( NLS.bind( "Skipping reset community config action [{0}] because no corresponding managed community config found", resetAction ) ); //$NON-NLS-1$
            }
        }
        
        return didReset;
    }
    
    /**
     * Writes the single config to the admin file with CommunityConfigWriter, using writer format
     * code 2 (see the note below), replacing any previous content. The stream is closed in finally
     * and exceptions propagate to executeResetConfigAction, which logs them. Only after a
     * successful write, and only on the Notes platform, is each registered config provider for the
     * config's provider ID that implements CommunityConfigProvider2 also asked to save the admin
     * config.
     */
    private void saveAdminConfig( CommunityConfig config, File adminFile ) throws IOException
    {
        if ( logger.isLoggable( Level.FINE ))
        {
            logger.log( Level.FINE, NLS.bind( "Writing admin config file [{0}]", adminFile.getAbsolutePath() ) ); //$NON-NLS-1$
        }
        
        // FileOutputStream creates the file or truncates an existing one; it is opened before the
        // try, so a failure to open throws without reaching the close in finally.
        FileOutputStream fos = new FileOutputStream( adminFile );
        
        try
        {
            CommunityConfigWriter configWriter = CommunityConfigWriter.getInstance();    
            ArrayList<CommunityConfig> configs = new ArrayList<CommunityConfig>();
            configs.add( config );
            // 2 selects the admin file format
            configWriter.writeCommunityConfigs( configs, 2, fos );
        }
        finally
        {
            fos.close();
        }
        
        if ( PlatformUtil.isNotes() )
        {
            CommunityConfigProviderMgr communityConfigProviderMgr = CommunityConfigProviderMgr.getInstance();
            CommunityConfigProvider[] configProviders =
                communityConfigProviderMgr.getCommunityConfigProviders( config.getProviderId() );
            
            // The provider lookup may return null or an empty array; either way no extra save
            // happens.
            if ( configProviders != null && configProviders.length > 0 )
            {
                for ( int i = 0; i < configProviders.length; i++ )
                {
                    CommunityConfigProvider configProvider = configProviders[i];
    
                    // Providers that implement only the base CommunityConfigProvider interface are
                    // skipped silently.
                    if ( configProvider instanceof CommunityConfigProvider2 )
                    {
                        ( (CommunityConfigProvider2)configProvider).saveAdminConfig( config );
                    }
                }
            }
        }
    }

    /**
     * Derives the admin file from the provider's community config file: same directory, with
     * "admin-" put before the file name. Example: a config file named community-config.xml gives
     * admin-community-config.xml beside it. Returns null when the provider is unknown, is not a
     * CommunityProviderImpl, or has no existing config file, and also when a
     * CommunityConfigException is thrown, which is logged at WARNING.
     */
    private File getAdminConfigFile( String providerId, ManagedCommunityConfigAction resetAction )
    {
        File adminFile = null;
       
        try
        {
            ICommunityProvider provider = CommunityUtil.getCommunityProviderById( providerId );
            // instanceof is already false for null, so either check alone would reject a missing
            // provider.
            if ( provider != null &&  provider instanceof CommunityProviderImpl )
            {
                CommunityProviderImpl communityProvider = (CommunityProviderImpl)provider;

                File configFile = communityProvider.getConfigMgr().getCommunityConfigFile();
                // The admin file is only derived when the main config file is present on disk, so
                // a provider that has never saved its config gets no reset.
                if ( configFile != null && configFile.exists() )
                {
                    File parentDir = configFile.getParentFile();
                    adminFile = new File( parentDir, "admin-" + configFile.getName() ); //$NON-NLS-1$
                }
            }
        }
        catch ( CommunityConfigException e )
        {
            if ( logger.isLoggable( Level.WARNING ))
            {
                logger.log( Level.WARNING, 
                            NLS.bind( "Unexpected exception getting admin config while processing reset community config action [{0}]", resetAction ), //$NON-NLS-1$
                            e );
            }
        }
        
        return adminFile;
    }
    
    /**
     * Runs the reset check first, then sorts valid non-reset actions that have a unique matching
     * config into add, update and delete lists. When the default community is logged in, these
     * lists run in the order delete, update, add, and the stored host preferences are rewritten.
     * At the end it may ask the handler to delete overlapping communities, and it always finishes
     * with done(), which is reached on both the reset path and the normal path.
     */
    private void processManagedConfigs( List<ManagedCommunityConfigAction> managedConfigActions,
                                        List<ManagedCommunityConfigInfo>   managedConfigs,
                                        ManagedCommunityConfigCallbackHandler callbackHandler )
    {
        if ( checkForResetConfigAction( managedConfigActions, managedConfigs, callbackHandler ) )
        {
            if (logger.isLoggable( Level.FINE ))
            {
                logger.fine( "Not processing further managed-community config action because reset community config action was processed." ); //$NON-NLS-1$
            }
            
            // On the reset path the handler still gets done(), but the overlapping-community check
            // below is skipped.
            callbackHandler.done();
            return;
        }
        
        if ( logger.isLoggable( Level.FINE ))
        {
            logger.fine( NLS.bind( "Evaluating [{0}] community config actions", Integer.valueOf( managedConfigActions.size() ) ) ); //$NON-NLS-1$
        }
        
        // The lists stay null until an action of that type is found; later code checks for null
        // before each group runs.
        List<ManagedCommunityConfigAction> addActions = null;
        List<ManagedCommunityConfigAction> updateActions = null;
        List<ManagedCommunityConfigAction> deleteActions = null;
        
        // Becomes true as soon as any non-reset valid action has a unique matching config, before
        // that action's type is sorted into a list.
        boolean validActions = false;
        
        Iterator<ManagedCommunityConfigAction> actionItr = managedConfigActions.iterator();
        while ( actionItr.hasNext() )
        {
            ManagedCommunityConfigAction action = actionItr.next();
            
            if ( action.isValid() )
            {
                if ( action.getType() == ManagedCommunityConfigAction.TYPE_RESET )
                {
                    // skip reset community config actions at this phase
                    continue;
                }

                // Ensure that corresponding managed-config for this action exists
                if ( getManagedCommunityConfigInfo( action, managedConfigs, false ) != null )
                {
                    validActions = true;
                                        
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( NLS.bind( "Adding community config action [{0}]", action ) ); //$NON-NLS-1$
                    }
                    
                    // type 1 = add, 2 = update, 3 = delete
                    if ( 1 == action.getType() )
                    {
                        if ( addActions == null )
                        {
                            addActions = new ArrayList<ManagedCommunityConfigAction>();
                        }
                        
                        addActions.add( action );
                    }
                    else if ( 2 == action.getType() )
                    {
                        if ( updateActions == null )
                        {
                            updateActions = new ArrayList<ManagedCommunityConfigAction>();
                        }
                        
                        updateActions.add( action );
                    }
                    else if ( 3 == action.getType() )
                    {
                        if ( deleteActions == null )
                        {
                            deleteActions = new ArrayList<ManagedCommunityConfigAction>();
                        }
                        
                        deleteActions.add( action );
                    }
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( NLS.bind( "Skipping managed community config action [{0}] because no corresponding managed community config found", action ) ); //$NON-NLS-1$
                    }
                }
            }
            else
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    logger.fine( NLS.bind( "Skipping managed community config action [{0}] because type and/or managed community config ID is not valid", action ) ); //$NON-NLS-1$
                }
            }
        }
        
        if ( validActions )
        {
            // Actions run only while the default community is logged in. Otherwise nothing is
            // executed and both host preferences keep their earlier values, though the overlap
            // check and done() below still run.
            if ( CommunityUtil.isDefaultCommunityLoggedIn() )
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    StringBuilder debugBuf = new StringBuilder();
                    debugBuf.append( "Community configs before managed community config action processing" );
                    debugBuf.append( lineSeparator );
                    
                    debugCommunityStatus( debugBuf );
                }
                
                int deletesExecuted = 0;
                int updatesExecuted = 0;
                int addsExecuted = 0;
                
                // Deletes run first, and they are checked against the add list so that a config
                // named by both an add and a delete is neither deleted nor added.
                if ( deleteActions != null && deleteActions.size() > 0 )
                {
                    // Note that we pass in the list of add actions also so as to
                    // avoid deleting communities that we are going to add.
                    deletesExecuted =
                        executeDeleteCommunityActions( deleteActions, addActions, managedConfigs, callbackHandler );
                }

                // Stays true when there are no update actions, so adds can still run.
                boolean updatesWereSuccessful = true;
                
                if ( updateActions != null && updateActions.size() > 0 )
                {
                    try
                    {
                        List<String> updated = executeUpdateCommunityActions( updateActions, managedConfigs, callbackHandler );
                        // executeUpdateCommunityActions returns null when no community matched,
                        // which leaves updatesExecuted at 0.
                        if ( updated != null && updated.size() > 0 )
                        {
                            updatesExecuted = updated.size();
                        }
                    }
                    catch ( Exception e )
                    {
                        // An exception from any single update stops the remaining updates, because
                        // the method rethrows it, and also suppresses every add and the rewrite of
                        // the add-host preference. The update-host preference below is still
                        // written. A null updateActions list writes an empty value, which clears
                        // that preference.
                        updatesWereSuccessful = false;
                        
                        if ( logger.isLoggable( Level.INFO ))
                        {
                            logger.info( "Encountered exception during managed community config update, will not process managed community config add actions." ); //$NON-NLS-1$
                        }
                    }
                }

                // Always update the update action hosts preference, even if no updates were executed
                updateLastManagedCommunityUpdateActionHosts( updateActions, managedConfigs );
                
                // Process add actions only if updates were successful
                if ( updatesWereSuccessful )
                {
                    // Reached only when no update threw. The add-host preference is rewritten
                    // afterwards even when addActions is null, in which case it becomes empty.
                    if ( addActions != null && addActions.size() > 0 )
                    {
                        // Note that we pass in the list of delete actions also so as to
                        // avoid adding communities that we are going to delete.
                        addsExecuted =
                            executeAddCommunityActions( addActions, deleteActions, managedConfigs, callbackHandler );
                    }
                    
                    // Always update the add action hosts preference, even if no adds were executed
                    updateLastManagedCommunityAddActionHosts( addActions, managedConfigs );
                }
                
                // The summary and the after-state dump are produced only when at least one delete,
                // add or update took effect, and only at FINE level.
                if ( deletesExecuted + addsExecuted + updatesExecuted > 0 )
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        StringBuilder buf = new StringBuilder();
                        buf.append( "Managed community config action summary:" ); //$NON-NLS-1$
                        buf.append( lineSeparator );
                        buf.append( NLS.bind( "Executed [{0}] managed community config delete actions", Integer.valueOf( deletesExecuted ) ) ); //$NON-NLS-1$
                        buf.append( lineSeparator );
                        buf.append( NLS.bind( "Executed [{0}] managed community config add actions", Integer.valueOf( addsExecuted ) ) ); //$NON-NLS-1$
                        buf.append( lineSeparator );
                        buf.append( NLS.bind( "Executed [{0}] managed community config update actions", Integer.valueOf( updatesExecuted ) ) ); //$NON-NLS-1$
                        logger.fine( buf.toString() );
                        
                        StringBuilder debugBuf = new StringBuilder();
                        debugBuf.append( "Community configs after managed community config action processing" );
                        debugBuf.append( lineSeparator );
                        debugCommunityStatus( debugBuf );
                    }
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( "No managed community config action were executed" ); //$NON-NLS-1$
                    }
                }
            }
            else
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    logger.fine( "Skipping managed community config processing because default community is no longer logged in" ); //$NON-NLS-1$
                }
            }
        }
        else
        {
            if ( logger.isLoggable( Level.FINE ))
            {
                logger.fine( "No valid managed community configs found" ); //$NON-NLS-1$
            }
        }
        
        // The overlap cleanup is handed to the callback handler only when more than one community
        // exists and the parsed document turned the flag on.
        if ( CommunityUtil.getAllCommunities().size() > 1 )
        {
            if ( deleteOverlappingCommunities )
            {
                logger.fine( "Checking for overlapping communities to delete." );
                callbackHandler.deleteOverlappingCommunities();
            }
            else
            {
                logger.fine( "Skipping delete overlapping communities check" );
            }
        }

        callbackHandler.done();
    }
    
    /**
     * Appends one line per community, numbered from 1, after the heading the caller already put in
     * buf, then logs the whole buffer at FINE. Callers invoke it only under a FINE guard.
     */
    private void debugCommunityStatus( StringBuilder buf )
    {
        List allCommunities = CommunityUtil.getAllCommunities();
        int i = 0;
        for ( CommunityInternal community : (List<CommunityInternal>)allCommunities )
        {
            i++;

            boolean isDefaultCommunity = CommunityUtil.isDefaultCommunity( community.getId() );
            buf.append( "community " + i + " [host=" + community.getHost() + ", userid=" + community.getUserId() + ", username=" + community.getUsername() + ", name=" + community.getName() + ", isDefault=" + isDefaultCommunity + ", id=" + community.getId() + ", providerId=" + community.getProviderId() + "]" );
            buf.append( lineSeparator );
        }
        logger.fine( buf.toString() );
    }
    
    /**
     * Writes the preference that isManagedByUpdateCommunityAction reads and handleResetUser
     * clears; the three key strings must match exactly.
     */
    private void updateLastManagedCommunityUpdateActionHosts( List<ManagedCommunityConfigAction> updateActions,
                                                              List<ManagedCommunityConfigInfo>   managedConfigs )
    {
        updateLastManagedCommunityActionHosts( updateActions, managedConfigs, "lastManagedCommunityUpdateActionHosts" ); //$NON-NLS-1$
    }
    
    /**
     * Writes the preference that isManagedByAddCommunityAction reads and handleResetUser clears;
     * the key string must match in all three places.
     */
    private void updateLastManagedCommunityAddActionHosts( List<ManagedCommunityConfigAction> addActions,
                                                           List<ManagedCommunityConfigInfo>   managedConfigs )
    {
        updateLastManagedCommunityActionHosts( addActions, managedConfigs, "lastManagedCommunityAddActionHosts" ); //$NON-NLS-1$
    }
    
    /**
     * Builds a de-duplicated, comma-joined list of the hosts named by the actions, in action
     * order, and saves it under prefName. A null or empty action list stores an empty string.
     * Example: actions whose configs resolve to hostA, hostB and hostA store "hostA,hostB".
     * Actions with no unique config or no host add nothing. The duplicate check uses exact case,
     * while reading compares without case.
     */
    private void updateLastManagedCommunityActionHosts( List<ManagedCommunityConfigAction> actions,
                                                        List<ManagedCommunityConfigInfo>   managedConfigs,
                                                        String                             prefName )
    {
        String hostsStr = ""; //$NON-NLS-1$
        
        if ( actions != null && actions.size() > 0 )
        {
            ArrayList<String> hosts = new ArrayList<String>();
            
            Iterator<ManagedCommunityConfigAction> actionItr = actions.iterator();
            while ( actionItr.hasNext() )
            {
                ManagedCommunityConfigAction action = actionItr.next();
                // getHost looks up the config without attaching the action, so building this list
                // does not change any info.
                String host = getHost( action, managedConfigs );
                if ( host != null && !hosts.contains( host ) )
                {
                    hosts.add( host );
                }
            }
            
            StringBuilder buf = new StringBuilder();
            
            Iterator<String> hostItr = hosts.iterator();
            while ( hostItr.hasNext() )
            {
                String host = hostItr.next();
                buf.append( host );
                
                // A comma is written only between entries, so there is never a trailing separator.
                if ( hostItr.hasNext() )
                {
                    buf.append( COMMA );
                }
            }
            
            hostsStr = buf.toString();
        }
        
        if ( logger.isLoggable( Level.FINE ))
        {
            logger.fine( NLS.bind( "Updating pref [{0}] with value [{1}]", prefName, hostsStr ) ); //$NON-NLS-1$
        }
        
        // The value is saved immediately, so isManagedBy queries see it without waiting for a
        // later preferences save.
        CommunityApiPlugin.getDefault().getPluginPreferences().setValue( prefName, hostsStr );
        CommunityPlugin.getDefault().savePluginPreferences();
    }
    
    /**
     * Returns the config's new host when that is non-null, otherwise its host, and null when the
     * action has no unique matching config. An empty new-host string is returned as is, because
     * only null triggers the fallback.
     */
    private String getHost( ManagedCommunityConfigAction       action,
                            List<ManagedCommunityConfigInfo>   managedConfigs )
    {
        String host = null;
        
        ManagedCommunityConfigInfo configInfo = getManagedCommunityConfigInfo( action, managedConfigs, false );
        if ( configInfo != null )
        {
            host = configInfo.getNewHost();
            
            if ( host == null )
            {
                host = configInfo.getHost();
            }
        }
        
        return host;
    }
    
    /**
     * Clears both stored host lists, so isManagedByCommunityAction returns false for every
     * community until processing writes the lists again.
     */
    public void handleResetUser()
    {
        Preferences pluginPrefs = CommunityApiPlugin.getDefault().getPluginPreferences();
        
        pluginPrefs.setValue( "lastManagedCommunityAddActionHosts", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        pluginPrefs.setValue( "lastManagedCommunityUpdateActionHosts", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        
        CommunityPlugin.getDefault().savePluginPreferences();
    }
    
    /**
     * Returns true only when every community returned by getAllCommunities has its host in one of
     * the two stored lists; the loop stops at the first one that does not. An empty community list
     * yields true. When managed configs are disabled, any community at all makes the result false.
     */
    public boolean areAllSecondaryCommunitiesManagedBySametimePolicy()
    {
        boolean allSecondaryCommunitiesAreManagedBySametime = true;
        
        List allCommunities = CommunityUtil.getAllCommunities();
    
        for ( CommunityInternal community : (List<CommunityInternal>)allCommunities )
        {
            if ( !isManagedBySametimePolicy( community.getId() ) )
            {
                allSecondaryCommunitiesAreManagedBySametime = false;
                break;
            }
        }
        
        return allSecondaryCommunitiesAreManagedBySametime;
    }
    
    /**
     * Reads a preference from the same community node as enableManagedCommunityConfigs, but here
     * an unset value gives false.
     */
    public boolean allowManagedAddActionCommunitiesToBeDeleted()
    {
        IPreferencesService cachedPrefs = Platform.getPreferencesService();
        return cachedPrefs.getBoolean( "com.ibm.collaboration.realtime.community", //$NON-NLS-1$
                                       "allowManagedAddActionCommunitiesToBeDeleted", //$NON-NLS-1$
                                       false,
                                       null );
    }
    
    /**
     * A community counts as policy-managed when its host appears in either the update-host list or
     * the add-host list.
     */
    public boolean isManagedBySametimePolicy( String communityId )
    {
        boolean managedByUpdateAction = isManagedByUpdateCommunityAction( communityId );
        boolean managedByAddAction = isManagedByAddCommunityAction( communityId );

        if ( managedByUpdateAction || managedByAddAction )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isManagedByUpdateCommunityAction( String communityId )
    {
        return isManagedByCommunityAction( communityId, "lastManagedCommunityUpdateActionHosts" ); //$NON-NLS-1$
    }
    
    public boolean isManagedByAddCommunityAction( String communityId )
    {
        return isManagedByCommunityAction( communityId, "lastManagedCommunityAddActionHosts" ); //$NON-NLS-1$
    }
    
    /**
     * Returns false when the feature is disabled, the community ID is unknown, or the preference
     * is empty. Otherwise it splits the stored list on commas and compares each entry with the
     * community's host, ignoring case. Example: a stored value "HostA,hostB" and a community host
     * "hosta" give true. StringTokenizer skips empty tokens, so a value such as "a,,b" still
     * yields only a and b.
     */
    private boolean isManagedByCommunityAction( String communityId, String prefName )
    {
        boolean managedByCommunityAction = false;
        
        if ( enableManagedCommunityConfigs() )
        {
            CommunityInternal community = CommunityUtil.getCommunity( communityId );
            if ( community != null )
            {
                String hosts = CommunityApiPlugin.getDefault().getPref( prefName );
                if ( hosts != null && hosts.length() > 0 )
                {
                    StringTokenizer st = new StringTokenizer( hosts, COMMA );
                    while ( st.hasMoreTokens() )
                    {
                        String host = st.nextToken();

                        if ( host.equalsIgnoreCase( community.getHost() ) )
                        {
                            managedByCommunityAction = true;
                            break;
                        }
                    }
                }
            }
        }
        
        return managedByCommunityAction;
    }
    
    /**
     * Works in two passes: first collect the IDs of every non-default community whose host matches
     * a delete action's config host, then delete them one by one, with a veto check for each. A
     * delete whose managed config ID is also used by an add action is skipped whole. Returns the
     * number of communities actually deleted, and a failure on one community does not stop the
     * others.
     */
    private int executeDeleteCommunityActions( List<ManagedCommunityConfigAction> deleteActions,
                                               List<ManagedCommunityConfigAction> addActions,
                                               List<ManagedCommunityConfigInfo>   managedConfigs,
                                               ManagedCommunityConfigCallbackHandler callbackHandler )
    {
        if ( logger.isLoggable( Level.FINE ))
        {
            logger.fine( NLS.bind( "Processing [{0}] delete community config actions", Integer.valueOf( deleteActions.size() ) ) ); //$NON-NLS-1$
        }
        
        int actionsExecuted = 0;
        
        ArrayList<String> deleteIds = new ArrayList<String>();
        
        Iterator<ManagedCommunityConfigAction> actionItr = deleteActions.iterator();
        while ( actionItr.hasNext() )
        {
            ManagedCommunityConfigAction deleteAction = actionItr.next();
            
            // The conflict test compares managed config IDs, not hosts. Example: a delete and an
            // add both naming config c1 means c1's delete is skipped here, and
            // executeAddCommunityActions skips the add for the same reason.
            if ( !containsManagedCommunityConfigInfo( deleteAction.getManagedConfigId(), addActions ) )
            {
                // attachAction is true, so the delete action is stored on the info. The config is
                // known to exist, because processManagedConfigs listed only actions with a unique
                // match.
                ManagedCommunityConfigInfo configInfo = getManagedCommunityConfigInfo( deleteAction, managedConfigs, true );
                
                String host = configInfo.getHost();
                if ( host != null )
                {
                    // Every community at that host matches, so one delete action can collect
                    // several IDs.
                    String[] ids = CommunityUtil.getCommunityIdsByHost( host );
                    if ( ids != null && ids.length > 0 )
                    {
                        for ( int i = 0; i < ids.length; i++ )
                        {
                            CommunityInternal community = CommunityUtil.getCommunity( ids[i] );
                            
                            // The default community is never collected for deletion, even when its
                            // host matches.
                            if ( !CommunityUtil.isDefaultCommunity( community.getId() ) )
                            {
                                if ( logger.isLoggable( Level.FINE ))
                                {
                                    logger.fine( NLS.bind( "Delete community config action [{0}] matches community [{1}]", deleteAction, community.getAlias() ) ); //$NON-NLS-1$
                                }
                                
                                deleteIds.add( ids[i] );
                            }
                            else
                            {
                                if ( logger.isLoggable( Level.FINE ))
                                {
                                    logger.fine( NLS.bind( "Skipping delete community config action [{0}] because it matches default community [{1}] which cannot be deleted.", deleteAction, community.getAlias() ) ); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                    else
                    {
                        if ( logger.isLoggable( Level.FINE ))
                        {
                            logger.fine( NLS.bind( "Skipping delete community config action [{0}] because no communities found matching community host [{1}]", deleteAction, host ) ); //$NON-NLS-1$
                        }
                    }
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( NLS.bind( "Skipping delete community config action [{0}] because community host is null", deleteAction ) ); //$NON-NLS-1$
                    }
                }
            }
            else
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    logger.fine( NLS.bind( "Skipping delete community config action [{0}] due to conflicting add config action)", deleteAction ) ); //$NON-NLS-1$
                }
            }
        }
        
        if ( deleteIds != null )
        {
            Iterator<String> deleteIdsItr = deleteIds.iterator();
            while ( deleteIdsItr.hasNext() )
            {
                String commId = deleteIdsItr.next();
                
                CommunityInternal community = CommunityUtil.getCommunity( commId );
                // Each collected ID is looked up again before deleting; null lookups and default
                // communities are passed over.
                if ( community != null && !CommunityUtil.isDefaultCommunity( community.getId() ) )
                {
                    // Communities that are still logging in are left alone and only logged at
                    // INFO.
                    if ( !CommunityUtil.isCommunityLoggingIn( community.getId() ) )
                    {
                        try
                        {
                            boolean deletePermitted = true;
                            
                            if ( callbackHandler != null )
                            {
                                // With no handler, deletion is permitted by default.
                                deletePermitted = callbackHandler.prepareToDeleteCommunity( community );
                            }
                            
                            if ( deletePermitted )
                            {
                                if ( logger.isLoggable( Level.INFO ))
                                {
                                    logger.info( NLS.bind( "Executing managed config action [type=delete]. Deleting community [{0}]", community.getAlias() ) ); //$NON-NLS-1$
                                }

                                CommunityConfig config = community.getConfig();
                                CommunityUtil.getCommunityMgr().deleteCommunity( config );
                                // The count goes up only after deleteCommunity returns, so a
                                // community whose delete throws is not counted.
                                actionsExecuted++;
                                
                                callbackHandler.deletedCommunity( config );
                            }
                            else
                            {
                                if ( logger.isLoggable( Level.INFO ))
                                {
                                    logger.info( NLS.bind( "ManagedCommunityConfigCallbackHandler [{0}] blocked deletion of community [{1}]", callbackHandler.getClass().getName(), community.getAlias() ) ); //$NON-NLS-1$
                                }
                            }
                        }
                        catch ( Exception e )
                        {
                            // Failures are logged per community at INFO and the loop goes on with
                            // the remaining IDs.
                            if ( logger.isLoggable( Level.INFO ))
                            {
                                logger.log( Level.INFO, 
                                            NLS.bind( "Exception deleting community [{0}]", community.getAlias() ),  //$NON-NLS-1$
                                            e );
                            }
                        }
                    }
                    else
                    {
                        if ( logger.isLoggable( Level.INFO ))
                        {
                            logger.info( NLS.bind( "Skipping delete community config action because community is logging in [{0}]", community.getAlias() ) ); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
        
        return actionsExecuted;
    }
    
    /**
     * Pairs each matching community ID with its config info in two parallel lists, then applies
     * the info to that community's config and calls updateCommunity when modifyConfig reports
     * changes. Returns the IDs of the updated communities, or null when no community matched at
     * all. The first exception is logged and rethrown, which leaves later pairs unprocessed and
     * tells the caller to skip adds.
     */
    private ArrayList<String> executeUpdateCommunityActions( List<ManagedCommunityConfigAction> updateActions,
                                                             List<ManagedCommunityConfigInfo>   managedConfigs,
                                                             ManagedCommunityConfigCallbackHandler callbackHandler ) throws Exception
    {
        if ( logger.isLoggable( Level.FINE ))
        {
            logger.fine( NLS.bind( "Processing [{0}] update community config actions", Integer.valueOf( updateActions.size() ) ) ); //$NON-NLS-1$
        }
        
        ArrayList<String> updateIds = new ArrayList<String>();
        // Kept in step with updateIds: the entry at index i is the info for updateIds.get(i), and
        // the second pass reads both with the same index.
        ArrayList<ManagedCommunityConfigInfo> updateConfigInfos = new ArrayList<ManagedCommunityConfigInfo>();
        
        Iterator<ManagedCommunityConfigAction> actionItr = updateActions.iterator();
        while ( actionItr.hasNext() )
        {
            ManagedCommunityConfigAction updateAction = actionItr.next();
            
            // attachAction is true. The action was already checked to have a unique config, so
            // configInfo is not null here.
            ManagedCommunityConfigInfo configInfo = getManagedCommunityConfigInfo( updateAction, managedConfigs, true );
            
            String host = configInfo.getHost();
            if ( host != null )
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    logger.fine( NLS.bind( "Processing update community config action [{0}] for target community host [{1}]", updateAction, host ) ); //$NON-NLS-1$
                }
                
                String[] ids = CommunityUtil.getCommunityIdsByHost( host );
                if ( ids != null && ids.length > 0 )
                {
                    for ( int i = 0; i < ids.length; i++ )
                    {
                        CommunityInternal community = CommunityUtil.getCommunity( ids[i] );
                        boolean updateCommunity = true;
                        
                        CommunityConfig communityConfig = community.getConfig();
                        // A community whose config is marked as managed is left out unless the
                        // action allows overwriting it. On a standalone platform this check is
                        // bypassed and the community is always eligible.
                        if ( communityConfig.isManaged() && !PlatformUtil.isStandalone() )
                        {
                            if ( !updateAction.overwriteMgdAccountComms() )
                            {
                                updateCommunity = false;
                                
                                if ( logger.isLoggable( Level.FINE ))
                                {
                                    logger.fine( NLS.bind( "Skipping update community config action [{0}] because target community [{1}] is already managed by platform accounts framework.", updateAction, community.getAlias() ) ); //$NON-NLS-1$
                                }
                            }
                            else
                            {
                                if ( logger.isLoggable( Level.FINE ))
                                {
                                    logger.fine( NLS.bind( "Target community [{0}] is already managed by platform accounts framework but update action [{1}] set to override this community.", community.getAlias(), updateAction ) ); //$NON-NLS-1$
                                }
                            }
                        }
                        
                        if ( updateCommunity )
                        {
                            // There is no de-duplication, so two update actions for the same host
                            // add the same community twice and it is processed once per pair.
                            updateIds.add( ids[i] );
                            updateConfigInfos.add( configInfo );
                            
                            if ( logger.isLoggable( Level.FINE ))
                            {
                                logger.fine( NLS.bind( "Update community config action [{0}] matches community [{1}]", updateAction, community.getAlias() ) ); //$NON-NLS-1$
                            }
                        }
                    }
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( NLS.bind( "Skipping update community config action [{0}] because no communities found matching target community host [{1}]", updateAction, host ) ); //$NON-NLS-1$
                    }
                }
            }
            else
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    logger.fine( NLS.bind( "Skipping update community config action [{0}] because target community host is null", updateAction ) ); //$NON-NLS-1$
                }
            }
        }
        
        ArrayList<String> updated = null;
        
        if ( updateIds != null && updateIds.size() > 0 )
        {
            updated = new ArrayList<String>( updateIds.size() );
            
            int i = 0;
            Iterator<String> updateIdItr = updateIds.iterator();
            while ( updateIdItr.hasNext() )
            {
                String commId = updateIdItr.next();
                // The index advances together with the ID iterator, keeping each community matched
                // to the info that selected it.
                ManagedCommunityConfigInfo info = updateConfigInfos.get( i++ );

                CommunityInternal community = CommunityUtil.getCommunity( commId );
                if ( community != null )
                {
                    try
                    {
                        boolean updatePermitted = true;
                        
                        if ( callbackHandler != null )
                        {
                            // With no handler the update is permitted; the handler sees both the
                            // info and the target community before anything changes.
                            updatePermitted = callbackHandler.prepareToUpdateCommunity( info, community );
                        }
                        
                        if ( updatePermitted )
                        {
                            CommunityConfig communityConfig = community.getConfig();
                            // The config returned by getConfig is modified and then passed to
                            // updateCommunity. A null or empty modification list means no update
                            // call, no callback and no entry in the result.
                            List configMods = info.modifyConfig( communityConfig );
                            if ( configMods != null && configMods.size() > 0 )
                            {
                                if ( logger.isLoggable( Level.INFO ))
                                {
                                    if ( !CommunityUtil.isDefaultCommunity( community.getId() ) )
                                    {
                                        logger.info( NLS.bind( "Executing managed config action - updating non-default community [{0}]", community.getAlias() ) ); //$NON-NLS-1$
                                    }
                                    else
                                    {
                                        logger.info( NLS.bind( "Executing managed config action [type=update]. Updating default community [{0}]", community.getAlias() ) ); //$NON-NLS-1$
                                    }
                                }

                                CommunityUtil.getCommunityMgr().updateCommunity( communityConfig );
                                
                                updated.add( communityConfig.getId() );
                                
                                callbackHandler.updatedCommunity( community, configMods );
                            }
                            else
                            {
                                if ( logger.isLoggable( Level.FINE ))
                                {
                                    logger.fine( NLS.bind( "Skipping update community config action for [{0}] because no updates needed", community.getAlias() ) ); //$NON-NLS-1$
                                }
                            }
                        }
                        else
                        {
                            if ( logger.isLoggable( Level.INFO ))
                            {
                                logger.info( NLS.bind( "ManagedCommunityConfigCallbackHandler [{0}] blocked updating of community [{1}]", callbackHandler.getClass().getName(), community.getAlias() ) ); //$NON-NLS-1$
                            }
                        }
                    }
                    catch ( Exception e )
                    {
                        if ( logger.isLoggable( Level.INFO ))
                        {
                            logger.log( Level.INFO, NLS.bind( "Exception updating community [{0}]", community.getAlias() ), e ); //$NON-NLS-1$
                        }
                        
                        // The rethrow ends the whole update pass at the first failing community.
                        throw e;
                    }
                }
            }
        }
        
        return updated;
    }
    
    /**
     * An add runs only when no delete action shares its managed config ID, the config has no
     * non-blank new host, it has a host, and no existing community already uses that host. Each
     * surviving info then gets a new config from its provider, is modified and is created, subject
     * to a veto by the handler. Returns the number of communities created, and a failure on one
     * add does not stop the others.
     */
    private int executeAddCommunityActions( List<ManagedCommunityConfigAction> addActions,
                                            List<ManagedCommunityConfigAction> deleteActions,
                                            List<ManagedCommunityConfigInfo>   managedConfigs,
                                            ManagedCommunityConfigCallbackHandler callbackHandler )
    {
        if ( logger.isLoggable( Level.FINE ))
        {
            logger.fine( NLS.bind( "Processing [{0}] add community config actions", Integer.valueOf( addActions.size() ) ) ); //$NON-NLS-1$
        }
        
        int actionsExecuted = 0;
        
        ArrayList<ManagedCommunityConfigInfo> addInfos = new ArrayList<ManagedCommunityConfigInfo>();
        
        Iterator<ManagedCommunityConfigAction> actionsItr = addActions.iterator();
        while ( actionsItr.hasNext() )
        {
            ManagedCommunityConfigAction addAction = actionsItr.next();
            
            if ( !containsManagedCommunityConfigInfo( addAction.getManagedConfigId(), deleteActions ) )
            {
                ManagedCommunityConfigInfo configInfo = getManagedCommunityConfigInfo( addAction, managedConfigs, true );
                
                String newHost = configInfo.getNewHost();
                // Null or whitespace-only counts as no new host. Example: a new host of "  " trims
                // to empty, so the info is still a candidate for adding at its host.
                if ( newHost == null || newHost.trim().length() <= 0 )
                {
                    String host = configInfo.getHost();
                    if ( host != null )
                    {
                        if ( logger.isLoggable( Level.FINE ))
                        {
                            logger.fine( NLS.bind( "Checking add community config action [{0}] for community matches for host [{1}].", addAction, host ) ); //$NON-NLS-1$
                        }
                        
                        String[] ids = CommunityUtil.getCommunityIdsByHost( host );
                        // Any existing community at the host suppresses the add; the loop here
                        // only logs each match, and only at FINE level.
                        if ( ids != null && ids.length > 0 )
                        {
                            if ( logger.isLoggable( Level.FINE ))
                            {
                                for ( int i = 0; i < ids.length; i++ )
                                {
                                    CommunityInternal community = CommunityUtil.getCommunity( ids[i] );
                                
                                    logger.fine( NLS.bind( "Skipping add community config action [{0}] because matching community already exists [{1}]", addAction, community.getAlias() ) ); //$NON-NLS-1$
                                }
                            }
                        }
                        else
                        {
                            if ( logger.isLoggable( Level.FINE ))
                            {
                                logger.fine( NLS.bind( "Processing add community config action [{0}] because no existing community matches found for host [{1}].", addAction, host ) ); //$NON-NLS-1$
                            }
                            
                            addInfos.add( configInfo );
                        }
                    }
                    else
                    {
                        if ( logger.isLoggable( Level.FINE ))
                        {
                            logger.fine( NLS.bind( "Skipping add community config action [{0}] because community host is null", addAction ) ); //$NON-NLS-1$
                        }
                    }
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ))
                    {
                        logger.fine( NLS.bind( "Skipping add community config action [{0}] because newHost [{1}] is defined",  //$NON-NLS-1$
                                               addAction, newHost ) );
                    }
                }
            }
            else
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    logger.fine( NLS.bind( "Skipping add community config action [{0}] due to conflicting delete action", addAction ) ); //$NON-NLS-1$
                }
            }
        }
        
        Iterator<ManagedCommunityConfigInfo> addInfoItr = addInfos.iterator();
        while ( addInfoItr.hasNext() )
        {
            ManagedCommunityConfigInfo info = addInfoItr.next();
            
            String providerId = info.getProviderId();
            if ( providerId == null )
            {
                providerId = SAMETIME_PROVIDER_ID;
                // The fallback provider ID is also written back onto the info, so the handler and
                // modifyConfig see it.
                info.setProviderId( providerId );
            }
            
            ICommunityProvider communityProvider = getCommunityProvider( providerId );
            // A provider ID with no registered provider skips the add without calling the handler.
            if ( communityProvider != null )
            {
                try
                {
                    boolean addPermitted = true;
                    
                    if ( callbackHandler != null )
                    {
                        // With no handler the add is permitted; the handler sees the info before
                        // any config is created.
                        addPermitted = callbackHandler.prepareToAddCommunity( info );
                    }
                    
                    if ( addPermitted )
                    {
                        if ( logger.isLoggable( Level.INFO ))
                        {
                            logger.info( NLS.bind( "Executing managed config action [type=add]. Adding new {0} community [{1}]", providerId, info.getHost() ) ); //$NON-NLS-1$
                        }
                        
                        CommunityConfig config = communityProvider.getNewCommunityConfig();
                        // The returned modification list is ignored here; the community is created
                        // whether or not modifyConfig changed anything.
                        info.modifyConfig( config );
                        
                        CommunityInternal community = CommunityUtil.getCommunityMgr().createCommunity( config );
                        // The count goes up only after createCommunity returns.
                        actionsExecuted++;
                        
                        callbackHandler.addedCommunity( community );
                    }
                    else
                    {
                        if ( logger.isLoggable( Level.INFO ))
                        {
                            logger.info( NLS.bind( "ManagedCommunityConfigCallbackHandler [{0}] blocked addition of community [{1}]", callbackHandler.getClass().getName(), info.getHost() ) ); //$NON-NLS-1$
                        }                        
                    }
                }
                catch ( Exception e )
                {
                    if ( logger.isLoggable( Level.INFO ))
                    {
                        // Failures are logged per info at INFO and the loop continues with the
                        // next info.
                        logger.log( Level.INFO,
                                    NLS.bind( "Exception creating new {0} community for config [{1}] host [{2}]", //$NON-NLS-1$
                                              new String[] { providerId, info.toString(), info.getHost() } ),
                                    e );
                    }
                }
            }
            else
            {
                if ( logger.isLoggable( Level.FINE ))
                {
                    logger.fine( NLS.bind( "Skipping add community for [{0}] because community provider [{1}] found", info.getHost(), providerId ) ); //$NON-NLS-1$
                }
            }
        }

        return actionsExecuted;
    }
    
    /**
     * Linear search of the registered providers by exact, case-sensitive ID. Returns the first
     * match, or null when the list is null or nothing matches.
     */
    private ICommunityProvider getCommunityProvider( String providerId )
    {
        ICommunityProvider communityProvider = null;
        
        List communityProviders = CommunityUtil.getCommunityMgr().getCommunityProviders();
        if ( communityProviders != null )
        {
            Iterator communityProviderItr = communityProviders.iterator();
            while ( communityProviderItr.hasNext() )
            {
                ICommunityProvider candidate = (ICommunityProvider)communityProviderItr.next();
                if ( candidate.getId().equals( providerId ) )
                {
                    communityProvider = candidate;
                    break;
                }
            }
        }
        
        return communityProvider;
    }
    
    /**
     * Returns true when any action in the list names the given managed config ID. A null list
     * gives false, which is how add and delete processing behave when the other type has no
     * actions.
     */
    private boolean containsManagedCommunityConfigInfo( String managedConfigId, List<ManagedCommunityConfigAction> actions )
    {
        boolean contains = false;
       
        if ( actions != null )
        {
            Iterator<ManagedCommunityConfigAction> actionItr = actions.iterator();
            while ( actionItr.hasNext() )
            {
                ManagedCommunityConfigAction action = actionItr.next();
    
                if ( action.getManagedConfigId().equals( managedConfigId ) )
                {
                    contains = true;
                    break;
                }
            }
        }
        
        return contains;
    }
    
    /**
     * Finds the config whose ID equals the action's managed config ID, but only when exactly one
     * such config exists. Example: configs [c1, c2, c1] and an action for c1 find the first c1,
     * then the second match resets the result to null and stops the scan, so null is returned. A
     * null action or config list also gives null. The action is stored on the info only on a
     * successful match and only when attachAction is true.
     */
    private ManagedCommunityConfigInfo getManagedCommunityConfigInfo( ManagedCommunityConfigAction      action,
                                                                      List<ManagedCommunityConfigInfo>  managedConfigs,
                                                                      boolean                           attachAction )
    {
        ManagedCommunityConfigInfo managedConfigInfo = null;
        
        if ( managedConfigs != null && action != null )
        {
            Iterator<ManagedCommunityConfigInfo> configItr = managedConfigs.iterator();
            
            while ( configItr.hasNext() )
            {
                ManagedCommunityConfigInfo candidateConfig = configItr.next();
                
                if ( action.getManagedConfigId().equals( candidateConfig.getId() ) )
                {
                    // More than one config with the same ID yields no match
                    if ( managedConfigInfo != null )
                    {
                        managedConfigInfo = null;
                        break;
                    }
                    else
                    {
                        managedConfigInfo = candidateConfig;
                    }
                }
            }
        }
        
        if ( managedConfigInfo != null && attachAction )
        {
            // Attaching changes the shared info object, so whichever action attached last is the
            // one the info carries afterwards.
            managedConfigInfo.setManagedConfigAction( action );
        }
        
        return managedConfigInfo;
    }
    
    /**
    * Returns a new InputSource from the specified input stream. This
    * method sets up the input source to use UTF-8 encoding.
    * 
    * @param is InputStream
    * @return Returns a new InputSource from the specified input stream.
    * @throws IOException
    */
   private InputSource getInputSource(InputStream is) throws IOException {
       // "UTF8" is Java's historical name for the UTF-8 charset. The parser receives characters
       // rather than bytes, so any encoding named in the XML declaration does not change how the
       // bytes are decoded.
       InputStreamReader reader = new InputStreamReader(is, "UTF8"); //$NON-NLS-1$
       return new InputSource(reader);
   }
}
