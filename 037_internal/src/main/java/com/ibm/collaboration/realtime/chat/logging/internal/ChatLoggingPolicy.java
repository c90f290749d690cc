/*
 * Three static lookups decide what chat saving is permitted. When the user is logged in, each one
 * prefers a policy value from PolicyCache for the default community; otherwise it falls back to
 * the PolicyPlugin preference store. The checks form a chain: auto-save first consults the save
 * check, and the auto-delete day count first consults auto-save. A denial higher in the chain
 * therefore settles the lower result without the lower policy being read. Results are logged at
 * FINE, marked as either received from policy or taken from the cached preference.
 */
package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation of the chat logging specific policies
 */
public class ChatLoggingPolicy {
    /**
     * The logger is named after ChatLoggingPlugin's package, which is this same package.
     */
    private static final Logger logger =
        Logger.getLogger(ChatLoggingPlugin.class.getPackage().getName());

    /**
     * Check with admin if the policy allows the user to save chat transcripts
     * 
     * @return <code>boolean</code> true if they may save, false otherwise.
     *         User should be told they cannot save.
     */
    public static boolean checkAllowSavePolicy() {

        // useCache stays true unless a policy value is found in PolicyCache; while it is true, the
        // preference store decides the result.
        boolean useCache = true;
        boolean result = false;

        CommunityInternal comm = CommunityUtil.getDefaultCommunity();

        // Server policies are consulted only for a logged-in default community. When it is not
        // logged in, the preference store always decides.
        if (comm.isLoggedIn()) {
            if (PolicyCache.getInstance() != null) {
                Policy p =
                    PolicyCache.getInstance().getPolicy(comm.getId(),
                                                        "AllowSaveChat");
                // A found policy wins even when it is false. useCache is cleared and result stays
                // false, so AllowSaveChat=false from the cache returns false without reading the
                // preference.
                if (p != null) {
                    useCache = false;
                    // The attribute is expected to be a Boolean. The FINE log line is written only
                    // for true values.
                    Boolean val = (Boolean) p.getAttrValue();
                    if (val.booleanValue()) {
                        result = true;
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE,
                                       NLS
                                           .bind(LogMessages.info_policy_received,
                                                 new Object[] {
                                                     "AllowSaveChat",
                                                     val }));
                        }
                    }
                }
            }
        }

        // Reached when not logged in, when there is no PolicyCache, or when the cache has no
        // AllowSaveChat entry.
        if (useCache) {
            result =
                PolicyPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .getBoolean("AllowSaveChat");
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE,
                           NLS
                               .bind(LogMessages.info_policy_cached,
                                     new Object[] { "AllowSaveChat",
                                         new Boolean(result) }));
            }
        }
        return result;
    }

    /**
     * Checked with admin if the policy allows the user to set (default) chat
     * transcript autosave
     * 
     * @return <code>boolean</code> true if they may enabled the auto save
     *         option, false otherwise.
     */
    public static boolean checkAllowAutoSavePolicy() {

        boolean useCache = true;
        boolean result = false;

        CommunityInternal comm = CommunityUtil.getDefaultCommunity();

        if (comm.isLoggedIn()) {
            // If saving is denied, auto-save is denied as well, and the preference fallback is
            // skipped.
            if (!checkAllowSavePolicy()) {
                useCache = false;
                result = false;
            } else {
                if (PolicyCache.getInstance() != null) {
                    Policy p =
                        PolicyCache.getInstance().getPolicy(comm.getId(),
                                                            "AutoSaveChat");
                    // As with the save check, a cached AutoSaveChat of false yields false with no
                    // fallback to the preference.
                    if (p != null) {
                        useCache = false;
                        Boolean val = (Boolean) p.getAttrValue();
                        if (val.booleanValue()) {
                            result = true;
                            if (logger.isLoggable(Level.FINE)) {
                                logger.log(Level.FINE,
                                           NLS
                                               .bind(LogMessages.info_policy_received,
                                                     new Object[] {
                                                         "AutoSaveChat",
                                                         val }));
                            }
                        }
                    }
                }
            }
        }

        if (useCache) {
            result =
                PolicyPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .getBoolean("AutoSaveChat");
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE,
                           NLS
                               .bind(LogMessages.info_policy_cached,
                                     new Object[] { "AutoSaveChat",
                                         new Boolean(result) }));
            }
        }
        return result;
    }

    /**
     * Checked with admin policy for the number of days after which to delete
     * chats
     * 
     * @return <code>int</code> the number of days or Integer.MAX_VALUE for
     *         never
     */
    public static int getAutoDeleteChatDaysPolicy() {

        boolean useCache = true;
        int result = Integer.MAX_VALUE;

        CommunityInternal comm = CommunityUtil.getDefaultCommunity();

        if (comm.isLoggedIn()) {
            if (!checkAllowAutoSavePolicy()) {
                useCache = false;
                // A denied auto-save sets 0 here, which the mapping below turns into
                // Integer.MAX_VALUE, meaning never delete.
                result = 0;
            } else {
                if (PolicyCache.getInstance() != null) {
                    Policy p =
                        PolicyCache.getInstance().getPolicy(comm.getId(),
                                                            "AutoDeleteChatDays");
                    if (p != null) {
                        useCache = false;
                        // The Integer attribute is used as is, negative values included. Only 0
                        // and the unlimited marker are remapped below.
                        Integer val = (Integer) p.getAttrValue();
                        result = val.intValue();
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE,
                                       NLS
                                           .bind(LogMessages.info_policy_received,
                                                 new Object[] {
                                                     "AutoDeleteChatDays",
                                                     val }));
                        }
                    }
                }
            }
        }

        if (useCache) {
            result =
                PolicyPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .getInt("AutoDeleteChatDays");
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE,
                           NLS
                               .bind(LogMessages.info_policy_cached,
                                     new Object[] {
                                         "AutoDeleteChatDays",
                                         new Integer(result) }));
            }
        }

        /*
         * Map zero and unlimited to Integer.MAX_VALUE.
         */
        if (result == 0 || result == Policy.UNLIMITED_INTEGER.intValue()) {
            // Examples: a policy or preference of 0 becomes Integer.MAX_VALUE, as does
            // Policy.UNLIMITED_INTEGER, while 30 stays 30.
            result = Integer.MAX_VALUE;
        }

        // Callers treat Integer.MAX_VALUE as "never". AbstractLoggingService.shouldDeleteOld
        // forces deletion for any other value.
        return result;
    }

}
