/*
 * Builds and hands out, one at a time, the community configurations to try when signing in to one
 * target host, and logs the outcome of each attempt. Callers add alternate config infos first. The
 * first getNextConfig call then builds an ordered list: enabled type 1 alternates, then the
 * community's default config, then enabled type 2 alternates, with the last successful config
 * moved to the front when preferences allow. Each later call removes the head of that list.
 * Sign-in events record results and call reset, so the next getNextConfig rebuilds the list, and a
 * successful sign-in stores its config id in the plugin preferences.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

public class AltCommunityConfigLoginContext {
    private static final Logger logger = Logger.getLogger(AltCommunityConfigLoginContext.class.getName());
    
    /**
     * Used to build the multi-line debug reports in debugCommunityConfigs and printResults.
     */
    public static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
    private static final String SEP = "#####################################################################"; //$NON-NLS-1$
    
    private String commId;
    private String targetHost;
    
    /**
     * Filled only through add and never reassigned, so it is non-null from construction on.
     */
    private ArrayList<AltCommunityConfigInfo> altConfigInfos = new ArrayList<AltCommunityConfigInfo>();
    /**
     * Null until the first getNextConfig after construction or reset. Entries are consumed from
     * the front, so an exhausted list stays empty, not null, until reset.
     */
    private ArrayList<CommunityConfig> communityConfigs;
    /**
     * Created lazily by getResults and filled only when FINE logging is on. Reset drops it so each
     * login sequence reports only its own attempts.
     */
    private ArrayList<AltConfigReportCtx> results;
    private boolean isReconnect;
    private boolean isLoginInProgress;
    private boolean isStale;
    
    public AltCommunityConfigLoginContext(String commId, String targetHost) {
        this.commId = commId;
        this.targetHost = targetHost;
    }

    /**
     * The loop breaks at the first enabled entry, so enabledCount is only ever 0 or 1.
     */
    public boolean containsEnabledAltCommunityConfigs() {
        int enabledCount = 0;
        
        if (altConfigInfos != null && altConfigInfos.size() > 0) {
            for (AltCommunityConfigInfo cfg : altConfigInfos) {
                if (cfg.isEnabled()) {
                    enabledCount++;
                    break;
                }
            }
        }
        
        return enabledCount > 0;
    }
    
    public boolean isReconnect() {
        return isReconnect;
    }
    
    public void setIsReconnect(boolean isReconnect) {
        this.isReconnect = isReconnect;
    }
    
    public boolean isLoginInProgress() {
        return isLoginInProgress;
    }

    public void setIsLoginInProgress(boolean isLoginInProgress) {
        this.isLoginInProgress = isLoginInProgress;
    }

    /**
     * Entries are appended in call order. Collections.sort is stable, so infos with equal weight
     * keep this order when the list is built.
     */
    public synchronized void add(AltCommunityConfigInfo altConfigInfo) {
        altConfigInfos.add(altConfigInfo);
    }
    
    /**
     * Returns the backing list itself, so changes made by a caller affect later ordering and
     * lookups.
     */
    public List<AltCommunityConfigInfo> getAltCommunityConfigInfos() {
        return altConfigInfos;
    }
    
    public AltCommunityConfigInfo getAltCommunityConfigInfo(CommunityConfig communityConfig) {
        return getAltCommunityConfigInfoById(AltCommunityConfigMgr.getAltCommunityConfigId(communityConfig));
    }
    
    /**
     * A null id is mapped to the DEFAULT_CONFIG marker, the same marker getCommunityConfig matches
     * and updateLastSuccessfullConfigId stores.
     */
    public String getAltCommunityConfigId(CommunityConfig communityConfig) {
        String id = AltCommunityConfigMgr.getAltCommunityConfigId(communityConfig);
        
        if (id == null) {
            id = "DEFAULT_CONFIG"; //$NON-NLS-1$
        }
        
        return id;
    }
    
    /**
     * Linear scan where the first match wins. It returns null when nothing matches, including for
     * a null id, because equals(null) is false.
     */
    public AltCommunityConfigInfo getAltCommunityConfigInfoById(String altConfigId) {
        AltCommunityConfigInfo result = null;
        
        for (AltCommunityConfigInfo info : altConfigInfos) {
            if (info.getId().equals(altConfigId)) {
                result = info;
                break;
            }
        }
        
        return result;
    }

    /**
     * Clears only per-sequence state. The added infos and the reconnect and stale flags survive,
     * so the next getNextConfig rebuilds from the same infos.
     */
    public synchronized void reset() {
        communityConfigs = null;
        isLoginInProgress = false;
        
        results = null;
    }

    /**
     * Example: alt A (type 1, attempt count 2), alt B (type 2, count 2) and the default give [A,
     * A, default, B, B]. If B was last successful, its first occurrence is removed and reinserted
     * at the front, giving [B, A, A, default, B].
     */
    private ArrayList<CommunityConfig> createOrderedCommunityConfigs() {
        ArrayList<CommunityConfig> ordered = new ArrayList<CommunityConfig>();
        ArrayList<AltCommunityConfigInfo> list;
        
        // type 1 configs are tried before the default config
        list = getAltConfigsByType(1);
        if (list != null && list.size() > 0) {
            sortAndAddAltConfigs(ordered, list);
        }
        
        // getCommunity resolves the community on each call, so the default reflects its current
        // configuration.
        CommunityConfig defaultConfig = getCommunity().getConfig();
        ordered.add(defaultConfig);
        
        // type 2 configs are tried after the default config
        list = getAltConfigsByType(2);
        if (list != null && list.size() > 0) {
            sortAndAddAltConfigs(ordered, list);
        }
        
        // With only the default in the list there is nothing to reorder.
        if (ordered.size() > 1) {
            String lastSuccessfulConfigId = getLastSuccessfullConfigId();
            if (lastSuccessfulConfigId != null) {
                AltCommunityConfigInfo info = getAltCommunityConfigInfoById(lastSuccessfulConfigId);
                // Fallback-only alternates are never promoted. A stored DEFAULT_CONFIG id leads to
                // promotion only if some added info carries that id, because the lookup otherwise
                // returns null.
                if (info != null && info.isEnabled() && !info.isFallbackOnly()) {
                    CommunityConfig config = getCommunityConfig(lastSuccessfulConfigId, ordered);
                    if (config != null) {
                        // there is a previous successful config, and corresponding alt config still exists
                        // --> move the successful config to the first position in the list
                        ordered.remove(config);
                        ordered.add(0, config);
                    }
                }
            }
        }
        
        return ordered;
    }
    
    /**
     * Returns the first config whose alt id, with null mapped to DEFAULT_CONFIG, equals
     * altConfigId. Returns null when none match.
     */
    private CommunityConfig getCommunityConfig(String altConfigId, ArrayList<CommunityConfig> fromList) {
        CommunityConfig result = null;
        for (CommunityConfig config : fromList) {
            String id = AltCommunityConfigMgr.getAltCommunityConfigId(config);
            if (id == null) {
                id = "DEFAULT_CONFIG"; //$NON-NLS-1$
            }
            
            if (altConfigId.equals(id)) {
                result = config;
                break;
            }
        }
        
        return result;
    }
    
    private void sortAndAddAltConfigs(ArrayList<CommunityConfig> targetList, ArrayList<AltCommunityConfigInfo> list) {
        // Sorts the caller's list in place. This list is a fresh copy from getAltConfigsByType, so
        // altConfigInfos keeps its order.
        Collections.sort(list, AltCommunityConfigWeightComparator.getInstance());
        
        for (AltCommunityConfigInfo altConfigInfo : list) {
            // Each alternate starts from a new clone of the current default and applies only its
            // own changes to it.
            CommunityConfig config = (CommunityConfig)getCommunity().getConfig().clone();
            
            // modifyConfig returns the changes it made. An empty result means the clone is
            // identical to the default, which is already in the list.
            if (altConfigInfo.modifyConfig(config).size() > 0) {
                // the alt config DID make a change in the default config -> add it
                for (int i=0; i<altConfigInfo.getAttemptCountInt(); i++) {
                    targetList.add(config);
                }
            } else {
                // the alt config didn't make any changes to the default config -> don't add it to the list
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(NLS.bind("Skipping alt config because it matches the default [{0}]", config)); //$NON-NLS-1$
                }
            }
        }
    }
    
    /**
     * Returns null when no infos were added at all. Otherwise it returns a possibly empty list of
     * enabled infos of this type, in insertion order, so callers check for both cases.
     */
    private ArrayList<AltCommunityConfigInfo> getAltConfigsByType(int typeId) {
        ArrayList<AltCommunityConfigInfo> list = null;
        
        if (altConfigInfos.size() > 0) {
            list = new ArrayList<AltCommunityConfigInfo>(altConfigInfos.size());
            
            for (AltCommunityConfigInfo config : altConfigInfos) {
                if (config.isEnabled() && config.getTypeAsInt() == typeId) {
                    list.add(config);
                }
            }
        }
        
        return list;
    }
    
    /**
     * Returns null once the list is exhausted, and keeps returning null until reset, because an
     * empty list is never rebuilt.
     */
    public synchronized CommunityConfig getNextConfig() {
        CommunityConfig nextConfig = null;
        
        if (communityConfigs == null) {
            communityConfigs = createOrderedCommunityConfigs();
            
            if (logger.isLoggable(Level.FINE)) {
                debugCommunityConfigs(communityConfigs);
            }
        }
        
        if (hasMoreConfigs()) {
            nextConfig = communityConfigs.remove(0);
        }
        
        return nextConfig;
    }
    
    /**
     * False both before the list is first built and after it has been consumed.
     */
    public synchronized boolean hasMoreConfigs() {
        boolean hasMore = false;
        
        if (communityConfigs != null && communityConfigs.size() > 0) {
            hasMore = true;
        }
        
        return hasMore;
    }

    /**
     * Writes a numbered list between separator lines. Entries with a non-null alt id are shown by
     * their info summary, and all others are labeled DEFAULT_CONFIG.
     */
    private void debugCommunityConfigs(ArrayList<CommunityConfig> configs) {
        if (logger.isLoggable(Level.FINE)) {
            StringBuilder sb = new StringBuilder();
            
            sb.append(lineSeparator);
            sb.append(SEP);
            sb.append(lineSeparator);
            sb.append(NLS.bind("# Ordered alt community configs for {0}:", getTargetHost()));
            
            int i=0;
            for (CommunityConfig config : configs) {
                i++;
                String configId = AltCommunityConfigMgr.getAltCommunityConfigId(config);
                
                if (configId != null) {
                    AltCommunityConfigInfo acci = getAltCommunityConfigInfoById(configId);
                    sb.append(lineSeparator);
                    sb.append("# "); //$NON-NLS-1$
                    sb.append(i + ") " + acci.getSummary()); //$NON-NLS-1$
                } else {
                    sb.append(lineSeparator);
                    sb.append("# "); //$NON-NLS-1$
                    sb.append(i + ") " + "DEFAULT_CONFIG"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            
            sb.append(lineSeparator);
            sb.append(SEP);
            
            logger.fine(sb.toString());
        }
    }
    
    /**
     * Lazy creation lets the handlers add entries without checking whether a sequence has started.
     */
    private ArrayList<AltConfigReportCtx> getResults() {
        if (results == null) {
            results = new ArrayList<AltCommunityConfigLoginContext.AltConfigReportCtx>();
        }
        
        return results;
    }

    /**
     * Records the failure only when FINE logging is on, and prints the report once no configs
     * remain. It does not reset, so the caller can still take the next config.
     */
    public void handleLoginFailedNoToken(CommunityConfig communityConfig) {
        if (logger.isLoggable(Level.FINE)) {
            AltConfigReportCtx ctx = new AltConfigReportCtx();
            ctx.altConfigId = getAltCommunityConfigId(communityConfig);
            ctx.result = "Login token retrieval failure"; //$NON-NLS-1$
            getResults().add(ctx);
            
            if (!hasMoreConfigs()) {
                printResults();
            }
        }
    }
    
    /**
     * On success the report is printed at once, whatever remains in the list. reset then discards
     * the rest so the next login starts a new ordering.
     */
    public void handleSignedIn(SigninEvent event, CommunityConfig communityConfig) {
        if (logger.isLoggable(Level.FINE)) {
            AltConfigReportCtx ctx = new AltConfigReportCtx();
            ctx.altConfigId = getAltCommunityConfigId(communityConfig);
            ctx.result = "Success"; //$NON-NLS-1$
            getResults().add(ctx);
            
            printResults();            
        }
        
        reset();
        
        // Runs after reset, which changes no state that this update reads.
        updateLastSuccessfullConfigId(communityConfig);
    }

    /**
     * A sign-out during a modified login counts as one failed attempt, while any other sign-out
     * ends the sequence at once.
     */
    public void handleSignedOut(SigninEvent event, CommunityConfig communityConfig, boolean modifiedLogin) {
        if (modifiedLogin) {
            if (logger.isLoggable(Level.FINE)) {
                AltConfigReportCtx ctx = new AltConfigReportCtx();
                ctx.altConfigId = getAltCommunityConfigId(communityConfig);
                // The reason is shown in decimal and hex, so 255 gives "Failure [255::ff]".
                ctx.result = new StringBuilder("Failure [").append(event.getReason()).append("::") //$NON-NLS-1$ //$NON-NLS-2$
                        .append(Integer.toHexString(event.getReason())).append("]").toString(); //$NON-NLS-1$
                getResults().add(ctx);
                
                if (!hasMoreConfigs()) {
                    printResults();
                }
            }
            
            // The list is kept while configs remain, so the next getNextConfig continues the
            // sequence instead of rebuilding it.
            if (!hasMoreConfigs()) {
                reset();
            }
        } else {
            reset();
        }
    }

    /**
     * Attempts are listed in the order they were recorded. A summary is appended only when the
     * recorded id resolves to an added info.
     */
    private void printResults() {
        if (logger.isLoggable(Level.FINE)) {
            StringBuilder sb = new StringBuilder();
            
            sb.append(lineSeparator);
            sb.append(SEP);
            sb.append(lineSeparator);
            sb.append(NLS.bind("# Alt community config login sequence results for [{0}]", getTargetHost()));
            
            int i=0;
            for (AltConfigReportCtx ctx : getResults()) {
                i++;
                sb.append(lineSeparator);
                sb.append(new StringBuilder("# ").append(i).append(") ").append(ctx.altConfigId).toString()); //$NON-NLS-1$ //$NON-NLS-2$
                sb.append(" "); //$NON-NLS-1$
                sb.append(ctx.result);
                
                AltCommunityConfigInfo info = getAltCommunityConfigInfoById(ctx.altConfigId);
                if (info != null) {
                    sb.append(" "); //$NON-NLS-1$
                    sb.append(info.getSummary());
                }
            }
            
            sb.append(lineSeparator);
            sb.append(SEP);
            sb.append(lineSeparator);
            logger.fine(sb.toString());
        }
    }
    
    /**
     * Reads the tryLastSuccessfulConfigFirst preference, which defaults to true. It returns the
     * stored id, or null when the preference is off or nothing is stored.
     */
    private String getLastSuccessfullConfigId() {
        IPreferencesService service = Platform.getPreferencesService();
        boolean useLastSuccessfulConfig = service.getBoolean("com.ibm.collaboration.realtime.community", //$NON-NLS-1$
                                                             "tryLastSuccessfulConfigFirst", //$NON-NLS-1$
                                                             true, 
                                                             null);
        
        if (useLastSuccessfulConfig) {
            return service.getString("com.ibm.collaboration.realtime.community", //$NON-NLS-1$
                                     "lastSuccessfulConfigId", //$NON-NLS-1$
                                     null, 
                                     null);
        }
        
        return null;
    }
    
    /**
     * Uses the same preference switch as getLastSuccessfullConfigId, so nothing is written while
     * reordering is off.
     */
    private void updateLastSuccessfullConfigId(CommunityConfig communityConfig) {
        IPreferencesService service = Platform.getPreferencesService();
        boolean useLastSuccessfulConfig = service.getBoolean("com.ibm.collaboration.realtime.community", //$NON-NLS-1$
                                                             "tryLastSuccessfulConfigFirst", //$NON-NLS-1$
                                                             true, 
                                                             null);
        
        if (useLastSuccessfulConfig) {
            String altConfigId = null;
            AltCommunityConfigInfo info = getAltCommunityConfigInfo(communityConfig);
            
            if (info == null) {
                altConfigId = "DEFAULT_CONFIG"; //$NON-NLS-1$
            } else {
                // A fallback-only success leaves the stored id unchanged, matching the rule that
                // such configs are never promoted.
                if (info.isFallbackOnly()) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(NLS.bind("Not updating last successful config with alt config [{0}] because it is a fallbackOnly config", info.getId())); //$NON-NLS-1$
                    }
                } else {
                    altConfigId = info.getId();
                }
            }
            
            if (altConfigId != null) {
                CommunityApiPlugin.getDefault().getPluginPreferences().setValue(
                                            "lastSuccessfulConfigId", //$NON-NLS-1$
                                            altConfigId);
                // Saved immediately so the stored id is available to later logins.
                CommunityApiPlugin.getDefault().savePluginPreferences();
            }
        }
    }
    
    private CommunityInternal getCommunity() {
        return CommunityUtil.getCommunity(commId);
    }
    
    public String getTargetHost() {
        return targetHost;
    }
    
    /**
     * The comparison ignores case. A null argument returns false.
     */
    public boolean targetHostMatches(String targetHost) {
        boolean matches = false;
        
        if (targetHost != null && targetHost.equalsIgnoreCase(this.targetHost)) {
            matches = true;
        }
        
        return matches;
    }

    public void setIsStale(boolean isStale) {
        this.isStale = isStale;
    }
    
    public boolean isStale() {
        return isStale;
    }
    
    /**
     * One entry per attempt, pairing the alt config id with a readable result string for
     * printResults.
     */
    private class AltConfigReportCtx {
        String altConfigId;
        String result;
    }
}
