/*
 * Runs as a plugin whose start method stores the running instance in a static field and advertises
 * four file-transfer capabilities, and whose stop method clears that field again. Static helpers
 * answer transfer questions from two sources: plugin preferences read through the platform
 * preference service, and administrator policies fetched from PolicyCache by community id, with
 * getBooleanPolicy as the common reader. The gate methods check a sender and receiver in a fixed
 * order (null, chat acceptance, anonymous, external, self) and then combine per-community policies
 * with the capabilities each person advertises. saveFileToPrefs and getSaveFileLocation use the
 * static instance, so they depend on start having run and stop not yet having cleared it.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.NetUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

public class FiletransferPlugin extends RtcUIPlugin {

    private static final Logger logger = Logger.getLogger(FiletransferPlugin.class.getName());

    /**
     * Preference key read by getSaveFileLocation; when the stored value is empty, a folder under
     * the user's documents directory is used instead.
     */
    public final static String PREF_SAVE_FILE_LOCATION = "saveFileLocation"; //$NON-NLS-1$

    /**
     * Preference key read by enableFileTransferToAnonymous, which defaults to true when it is
     * unset.
     */
    public final static String PREF_ALLOW_XFER_TO_ANON = "allowTransferToAnonymous"; //$NON-NLS-1$

    protected static final String RECEIVED_FILES = "recvdFiles"; //$NON-NLS-1$

    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.filetransfer"; //$NON-NLS-1$

    /**
     * The folder name that getSaveFileLocation joins under the OS-specific documents folder name
     * when no location is configured.
     */
    public static final String DEFAULT_FILE_LOCATION = "SametimeFileTransfers"; //$NON-NLS-1$
    public static final String DEFAULT_FILE_LOCATION_MYDOCUMENT_FOR_WIN = "My Documents";
    public static final String DEFAULT_FILE_LOCATION_MYDOCUMENT_FOR_NON_WIN = "Documents";

    /**
     * Private preference keys, read with the defaults 15000, 50 and false by the three getters
     * below.
     */
    private static final String PREF_SOCKET_TIMEOUT = "socketTimeout"; //$NON-NLS-1$
    private static final String PREF_FILE_NUMBERS_LIMIT = "fileNumbersLimit"; //$NON-NLS-1$
    private static final String PREF_HIDE_CLOSE_SECTION = "hideCloseSection"; //$NON-NLS-1$

    /**
     * Set by start and cleared by stop, so it is null before start and after stop.
     */
    private static FiletransferPlugin plugin;

    /**
     * Returned by getMaxSizeFTAllowed when no MaxFileTransferSize policy exists, and compared in
     * shouldFallbackToRTC against the file size divided by 1024.
     */
    private static final float DEFAULT_MAX_TRANSFER_SIZE = 1000000F; // kb

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Published only after super.start returns, so getDefault and the static helpers see a
        // started instance.
        plugin = this;
        // The four names advertised here are the same ones the gate methods below query through
        // isCapabilitySupported on each person.
        CapabilityUtil.registerCapability("fileTransfer", "true", FiletransferPlugin.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        CapabilityUtil.registerCapability("p2pFileTransfer", "true", FiletransferPlugin.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        CapabilityUtil.registerCapability("multiFileTransfer", "true", FiletransferPlugin.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        CapabilityUtil.registerCapability("nwayFileTransfer", "true", FiletransferPlugin.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        WorkbenchAdapter.getInstance().filterPreferencePage("com.ibm.collaboration.realtime.filetransfer.prefs"); //$NON-NLS-1$
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After this, getDefault returns null, and saveFileToPrefs and getSaveFileLocation would
        // dereference null.
        plugin = null;
    }

    public static FiletransferPlugin getDefault() {
        return plugin;
    }

    /**
     * Turns free text into a key by replacing '=' and ' ' with '_'. For example, "a b=c" becomes
     * "a_b_c". A null argument throws NullPointerException.
     */
    protected static String getPrefName(String text) {
        String l_text = text.replace('=', '_');
        l_text = l_text.replace(' ', '_');

        return l_text;
    }

    public static boolean enableFileTransferToAnonymous() {
        // Passing null contexts makes the preference service search its default scope order, so
        // the true default applies only when no scope holds a value.
        return Platform.getPreferencesService().getBoolean(PLUGIN_ID, PREF_ALLOW_XFER_TO_ANON, true, null);
    }

    public static int getSocketTimeout() {
        return Platform.getPreferencesService().getInt(PLUGIN_ID, PREF_SOCKET_TIMEOUT, 15000, null);
    }

    static int getFileNumbersLimit() {
        return Platform.getPreferencesService().getInt(PLUGIN_ID, PREF_FILE_NUMBERS_LIMIT, 50, null);
    }

    static boolean getHideCloseSection() {
        return Platform.getPreferencesService().getBoolean(PLUGIN_ID, PREF_HIDE_CLOSE_SECTION, false, null);
    }

    /**
     * Puts the given file name (optionally with a hash code) at the front of
     * the ";"-separated list stored under the given preference key, keeping
     * at most 10 entries.
     */
    protected static void saveFileToPrefs(String channelName, String name, String hashCode) {
        // The result is a ";"-separated list with the newest entry first, and each entry is either
        // name or name|hashCode. An existing entry with the same name is not removed, so the list
        // can hold duplicates.
        StringBuilder sb = new StringBuilder();
        String current = plugin.getPref(channelName);
        // If there are saved entries, get them as tokens and keep the first 9
        // entries, push out the rest.
        if (current != null && current.length() > 0) {
            StringTokenizer tokens = new StringTokenizer(current, ";"); //$NON-NLS-1$
            // StringTokenizer skips empty segments, so ";;" between entries does not count toward
            // the limit of 10.
            if (tokens.countTokens() >= 10) {
                // With 12 stored entries, tokens 1 to 9 are appended as ";t1;…;t9" and tokens 10
                // to 12 are discarded, so the new entry makes 10 in total.
                int idx = 1;
                sb = new StringBuilder();
                while (tokens.hasMoreTokens()) {
                    if (idx < 10) {
                        sb.append(";"); //$NON-NLS-1$
                        sb.append(tokens.nextToken());
                        idx++;
                    } else {
                        tokens.nextToken(); // Throw away the remaining entries,
                        // the new one goes in position #1
                    }
                }
                // Each insert goes at index 0, so the pieces are inserted in reverse: hash first,
                // then "|", then the name in front, giving name|hash;t1;…
                if (hashCode != null) {
                    sb.insert(0, hashCode);
                    sb.insert(0, "|"); //$NON-NLS-1$
                }
                sb.insert(0, name);
            } else {
                // With fewer than 10 entries, the stored text is kept verbatim and the new entry
                // plus ";" is put in front of it.
                sb = new StringBuilder(current);
                sb.insert(0, ";"); //$NON-NLS-1$
                if (hashCode != null) {
                    sb.insert(0, hashCode);
                    sb.insert(0, "|"); //$NON-NLS-1$
                }
                sb.insert(0, name);
            }
        } else {
            // When there is no prior list, no separator is added, so a single entry has no
            // trailing ";".
            if (hashCode != null) {
                sb.append(name);
                sb.append("|"); //$NON-NLS-1$
                sb.append(hashCode);
            } else {
                sb.append(name);
            }
        }
        String file = sb.toString();
        // setValue only changes the store in memory; savePluginPreferences then persists it.
        plugin.getPreferenceStore().setValue(channelName, file);
        plugin.savePluginPreferences();
    }

    public static boolean shouldEnableFileTransfer(Person sp, Person rp) {
        // Passing false means a partner whom PeopleUtil.canAcceptChat rejects, for example because
        // of do-not-disturb, blocks the transfer.
        return shouldEnableFileTransfer(sp, rp, false);
    }

    /** As shouldEnableFileTransfer, but a partner in do-not-disturb can still be sent files. */
    public static boolean shouldEnableFileTransferAllowDND(Person sp, Person rp) {
        return shouldEnableFileTransfer(sp, rp, true);
    }

    /**
     * The checks run cheapest first and each failure returns false at once, so later policy and
     * capability lookups happen only for a real, reachable, non-self partner.
     */
    private static boolean shouldEnableFileTransfer(Person sp, Person rp, boolean allowDND) {
        if (sp == null || rp == null) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, LogMessages.FiletransferPlugin_1);
            }
            return false;
        }

        // allowDND chooses which PeopleUtil acceptance test applies, and only the receiver's state
        // is tested.
        if (!(allowDND ? PeopleUtil.canAcceptChatAllowDND(rp) : PeopleUtil.canAcceptChat(rp))) {
            int status = rp.getStatus();
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_2, status));
            }
            return false;
        }

        // An anonymous receiver is refused only while the allowTransferToAnonymous preference is
        // false.
        if (PeopleUtil.isAnonymous(rp) && !FiletransferPlugin.enableFileTransferToAnonymous()) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, LogMessages.FiletransferPlugin_3);
            }
            return false;
        }

        // Both persons must be PersonInternal instances; any other Person implementation throws
        // ClassCastException here, before the self check.
        PersonInternal psp = (PersonInternal) sp;
        PersonInternal prp = (PersonInternal) rp;

        if (rp.equals(sp)) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, LogMessages.FiletransferPlugin_4);
            }
            return false;
        }

        // Missing policies count as false, because every getBooleanPolicy call here passes false
        // as its default.
        boolean spolicy = FiletransferPlugin.getBooleanPolicy(sp.getCommunityId(), "AllowFileTransfer", false); //$NON-NLS-1$
        boolean scapability = psp.isCapabilitySupported("fileTransfer"); //$NON-NLS-1$
        boolean snewCapability = psp.isCapabilitySupported("p2pFileTransfer"); //$NON-NLS-1$

        boolean rpolicy = FiletransferPlugin.getBooleanPolicy(rp.getCommunityId(), "AllowFileTransfer", false); //$NON-NLS-1$
        boolean rcapability = prp.isCapabilitySupported("fileTransfer"); //$NON-NLS-1$
        boolean rnewCapability = prp.isCapabilitySupported("p2pFileTransfer"); //$NON-NLS-1$

        boolean spolicyNew = FiletransferPlugin.getBooleanPolicy(sp.getCommunityId(), "AllowP2pFileTransfer", false); //$NON-NLS-1$

        // There are two routes. The older one needs AllowFileTransfer in both communities and
        // fileTransfer on both people. The P2P one needs only the sender's AllowP2pFileTransfer
        // plus p2pFileTransfer on both people. For example, sender P2P policy true with both sides
        // p2p-capable gives true even if the receiver's community denies AllowFileTransfer.
        boolean allowOldFileTransfer = spolicy && rpolicy && rcapability && scapability;
        boolean allowNewFileTransfer = spolicyNew && snewCapability && rnewCapability;
        boolean result = allowOldFileTransfer || allowNewFileTransfer;
        // This diagnostic block runs only at FINEST and does not affect the result.
        if (logger.isLoggable(Level.FINEST)) {

            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_5);
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_6 + psp);
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_7 + prp);
            logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_8, spolicy, rpolicy));
            logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_9, scapability, rcapability));
            logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_10, snewCapability, rnewCapability));
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_11 + spolicyNew);
            logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_12, allowOldFileTransfer, allowNewFileTransfer));
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_13 + result);
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_5);
        }
        return result;
    }

    /**
     * <code>isMultiFileTransferAllowed</code>: return if multi-file transfer should be enabled
     */
    public static boolean isMultiFileTransferAllowed(Person sp, Person rp) {
        if (sp == null || rp == null) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, LogMessages.FiletransferPlugin_1);
            }
            return false;
        }

        // Unlike shouldEnableFileTransferAllowDND, there is no do-not-disturb variant here, so the
        // plain canAcceptChat test always applies.
        if (!PeopleUtil.canAcceptChat(rp)) {
            if (logger.isLoggable(Level.FINEST)) {
                int status = rp.getStatus();
                logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_2, status));
            }
            return false;
        }

        if (PeopleUtil.isAnonymous(rp) && !FiletransferPlugin.enableFileTransferToAnonymous()) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, LogMessages.FiletransferPlugin_3);
            }
            return false;
        }

        // An external user on either side blocks multi-file transfer before any policy is
        // consulted.
        if (sp.isExternal() || rp.isExternal()) {
            //multi-file transfer does not support the sessions involving external users:
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, LogMessages.FiletransferPlugin_14);
            }
            return false;
        }

        if (rp.equals(sp)) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, LogMessages.FiletransferPlugin_4);
            }
            return false;
        }

        PersonInternal psp = (PersonInternal) sp;
        PersonInternal prp = (PersonInternal) rp;

        // For each community, isMultiFileTransferEnabled requires both AllowP2pFileTransfer and
        // the multiple-files-and-folders policy.
        boolean spolicy = FiletransferPlugin.isMultiFileTransferEnabled(sp.getCommunityId());
        boolean snewCapability = psp.isCapabilitySupported("p2pFileTransfer");
        boolean scapability = psp.isCapabilitySupported("multiFileTransfer");

        boolean rpolicy = FiletransferPlugin.isMultiFileTransferEnabled(rp.getCommunityId());
        boolean rnewCapability = prp.isCapabilitySupported("p2pFileTransfer");
        boolean rcapability = prp.isCapabilitySupported("multiFileTransfer");

        // All six conditions must hold, and unlike shouldEnableFileTransfer there is no
        // alternative route through the older capability.
        boolean result = spolicy && rpolicy && snewCapability && rnewCapability && scapability && rcapability;

        // The values are passed as an array of parameters to the LogMessages.MultiFTEnabled
        // pattern, in the order result, sender values, receiver contact id, receiver values.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(
                    Level.FINE,
                    LogMessages.MultiFTEnabled,
                    new Object[] { Boolean.valueOf(result), Boolean.valueOf(spolicy), Boolean.valueOf(snewCapability),
                            Boolean.valueOf(scapability), rp.getContactId(), Boolean.valueOf(rpolicy), Boolean.valueOf(rnewCapability),
                            Boolean.valueOf(rcapability) });
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_5);
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_6 + psp);
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_7 + prp);
            logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_15, Boolean.valueOf(spolicy), Boolean.valueOf(rpolicy)));
            logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_10, Boolean.valueOf(snewCapability), Boolean.valueOf(rnewCapability)));
            logger.log(Level.FINEST, NLS.bind(LogMessages.FiletransferPlugin_16, Boolean.valueOf(scapability), Boolean.valueOf(rcapability)));
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_13 + result);
            logger.log(Level.FINEST, LogMessages.FiletransferPlugin_5);
        }

        return result;
    }

    /**
     * Single-person form: it skips the sender and self checks, and the variables named s… hold the
     * receiver's own community policy and capabilities.
     */
    public static boolean isNwayFileTransferAllowed(Person rp)
    {
        if (rp == null) {
            return false;
        }

        if (!PeopleUtil.canAcceptChat(rp)) {
            return false;
        }

        if (PeopleUtil.isAnonymous(rp) && !FiletransferPlugin.enableFileTransferToAnonymous()) {
            return false;
        }

        if (rp.isExternal()) {
            //N-way file transfer does not support the sessions involving external users:
            return false;
        }

        PersonInternal prp = (PersonInternal) rp;

        // Absent policies or a null person give false, and only rp's community decides the policy.
        boolean spolicy = FiletransferPlugin.isNwayFileTransferEnabled(rp.getCommunityId());
        boolean snewCapability = prp.isCapabilitySupported("p2pFileTransfer");
        boolean scapability = prp.isCapabilitySupported("nwayFileTransfer");

        boolean result = spolicy && snewCapability && scapability;

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.NwayFTEnabled, new Object[] { Boolean.valueOf(result), Boolean.valueOf(spolicy),
                    Boolean.valueOf(snewCapability), Boolean.valueOf(scapability) });
        }
        
        return result;
    }

    /**
     * <code>isNwayFileTransferAllowed</code>: return if N-way file transfer
     * should be enabled
     */
    public static boolean isNwayFileTransferAllowed(Person sp, Person rp) {
        // Two-person form: it follows the same order of checks as isMultiFileTransferAllowed but
        // without logging on the early returns.
        if (sp == null || rp == null) {
            return false;
        }

        if (!PeopleUtil.canAcceptChat(rp)) {
            return false;
        }

        if (PeopleUtil.isAnonymous(rp) && !FiletransferPlugin.enableFileTransferToAnonymous()) {
            return false;
        }

        if (sp.isExternal() || rp.isExternal()) {
            //N-way file transfer does not support the sessions involving external users:
            return false;
        }

        if (rp.equals(sp)) {
            return false;
        }

        PersonInternal psp = (PersonInternal) sp;
        PersonInternal prp = (PersonInternal) rp;

        boolean spolicy = FiletransferPlugin.isNwayFileTransferEnabled(sp.getCommunityId());
        boolean snewCapability = psp.isCapabilitySupported("p2pFileTransfer");
        boolean scapability = psp.isCapabilitySupported("nwayFileTransfer");

        boolean rpolicy = FiletransferPlugin.isNwayFileTransferEnabled(rp.getCommunityId());
        boolean rcapability = prp.isCapabilitySupported("nwayFileTransfer");
        boolean rnewCapability = prp.isCapabilitySupported("p2pFileTransfer");

        // All six must be true: n-way policy in both communities, and both p2pFileTransfer and
        // nwayFileTransfer capabilities on both people.
        boolean result = spolicy && snewCapability && scapability && rpolicy && rcapability && rnewCapability;

        // Only the result and the sender-side values are logged; the receiver's policy and
        // capabilities are not included.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.NwayFTEnabled, new Object[] { Boolean.valueOf(result), Boolean.valueOf(spolicy),
                    Boolean.valueOf(snewCapability), Boolean.valueOf(scapability) });
        }

        return result;
    }

    public static String getLocalIpv6Address() {
        // Takes the first element of the returned array, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        return NetUtils.getIpAddresses(2)[0];
    }

    public static String getLocalIpv4Address() {
        return NetUtils.getIpAddresses(4)[0];
    }

    public static boolean hasLocalIpv4Address() {
        // True only for a non-null, non-empty first address; hasLocalIpv6Address applies the same
        // rule to the other call.
        String localAddr = getLocalIpv4Address();
        if (localAddr != null && localAddr.length() > 0)
            return true;
        return false;
    }

    public static boolean hasLocalIpv6Address() {
        String localAddr = getLocalIpv6Address();
        if (localAddr != null && localAddr.length() > 0)
            return true;
        return false;
    }

    /**
     * <code>isMacTypeExcluded</code>: Returns true if the file extension or mac type is one of the non-transferable types
     * @param extensionOrMacType	extension or mac type without a leading dot, e.g. app
     * @return		true if  file extension or mac type is non-transferable, otherwise false
     */
    public static boolean isMacTypeExcluded(String extensionOrMacType)
    {	
    	// The comparison is case-insensitive and expects no leading dot: "APP" matches, ".app" and
    	// "zip" do not. A null argument throws NullPointerException.
    	String[] mactypes = "app mpkg pkg".split(" ");
    	for (String mactype : mactypes)
    	{
    		if (extensionOrMacType.equalsIgnoreCase(mactype))
    		{
    			return true;
    		}
    	}
    	return false;
    }

    static void createConversationForSendFile(Person target, File[] multipleFiles2Send, boolean isConstrainedSession) {
        // Without a PersonInternal cast, only the target's ability to accept chat decides between
        // an open request and a failure event.
        if (PeopleUtil.canAcceptChat(target)) {
            MessageEvent evt = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
            evt.setSourceID(FiletransferPlugin.class.getName());
            evt.setProperty("connectionUID", target.getCommunityId());
            evt.setProperty("partnerUID", target.getId());
            evt.setProperty("partnerID", target.getContactId());
            // the handler embeds the files in the chat once this open succeeds
            new FileTransferMessageAdapter(target.getId(), multipleFiles2Send);
            evt.setProperty("isembed", "true");
            // For a constrained session the event also carries sendDirectly=true, next to
            // isembed=true.
            if (isConstrainedSession) {
                evt.setProperty("sendDirectly", "true");
            }
            MessageProcessor.getInstance().postMessageEvent(evt);
        } else // target cannot accept chat, report the failed connection
        {
            // The failure event carries the same three ids plus the text from
            // PeopleUtil.getCannotAcceptChatMsg, so listeners can report why.
            MessageEvent evt = new MessageEvent(MessageEventConstants.ImTextConnectionOpenFailed);
            evt.setSourceID(FiletransferPlugin.class.getName());
            evt.setProperty("connectionUID", target.getCommunityId());
            evt.setProperty("partnerUID", target.getId());
            evt.setProperty("partnerID", target.getContactId());
            evt.setProperty("message", PeopleUtil.getCannotAcceptChatMsg(target));
            MessageProcessor.getInstance().postMessageEvent(evt);
        }
    }

    static String getSaveFileLocation() {
        String location = plugin.getPreferenceStore().getString(PREF_SAVE_FILE_LOCATION);
        // An unset preference yields "My Documents" plus the default folder on Windows, or
        // "Documents" plus the default folder elsewhere. Both are relative and are anchored under
        // user.home below.
        if (location == null || location.length() == 0) {
            if (OSUtils.isWin32()) {
				location = DEFAULT_FILE_LOCATION_MYDOCUMENT_FOR_WIN + File.separator
						+ DEFAULT_FILE_LOCATION;
			} else {
				location = DEFAULT_FILE_LOCATION_MYDOCUMENT_FOR_NON_WIN
						+ File.separator + DEFAULT_FILE_LOCATION;
			}
        }
        else {
            // A value such as "${X}/sub" is split at the first File.separator, "${X}" is resolved
            // through EnvVariableResolver, and "/sub" is appended to the result. A value that is
            // only "${X}" is resolved whole.
            if (location.trim().startsWith("${")){
            	String trimmed = location.trim();
            	int separatorIndex = trimmed.indexOf(File.separator);
            	// the location may consist of the variable only
            	String variablePref = separatorIndex >= 0 ? trimmed.substring(0, separatorIndex) : trimmed;
            	String variableEnv = EnvVariableResolver.getSystemEnvVariable(variablePref);
            	location = variableEnv + trimmed.substring(variablePref.length());
            }
		}
        // A relative result is placed under user.home. A path that starts with the separator but
        // is not absolute, such as "\dir" on Windows, gets user.home prepended without an extra
        // separator.
        if (!new File(location).isAbsolute()) {
            if (location.startsWith(File.separator)){
                location = System.getProperty("user.home") + location;
            }
            else {
                location = System.getProperty("user.home") + File.separator + location;
            }
        }
        return location;
    }

    /**
     * Returns true only when AllowFileTransfer is set, exactly one path is given, a chat window
     * exists for chatId, and the size in KB is within the policy limit. Integer division means
     * 2,048,000 bytes counts as 2000.
     */
    public static boolean shouldFallbackToRTC(String cuid, String[] paths, long fileSize, String chatId) {
        // fall back to RTC if file doesn't exceed admin defined size and we
        // have an Rtc CW to deliver it in
		if (getBooleanPolicy(cuid, "AllowFileTransfer", false) && paths.length == 1 && ImChatPlugin.getChatWindow(chatId) != null && (fileSize / 1024) <= getMaxSizeFTAllowed(cuid)) {
            // we have a single file which is not in our exclude list.
            int dotIndex = paths[0].lastIndexOf('.');
            // A path without a dot is always accepted; otherwise the text after the last dot, for
            // example "pdf" in "report.pdf", is checked against the exclusion policy.
            if (dotIndex < 0 || !isFileTypeExcluded(cuid, paths[0].substring(dotIndex + 1))) {
                // we have a location to deliver and it's not an excluded file type
                return true;
            }
        }
        return false;
    }

    static boolean isP2pTransfer(String cuid) {
        // P2P is used if virus scanning is not available and P2P transfer is allowed by policy.
        if (!getBooleanPolicy(cuid, "VirusScanningAvailable", false) && getBooleanPolicy(cuid, "AllowP2pFileTransfer", false)) {
            return true;
        }
        return false;
    }

    public static String getVirusScanMessage(String cuid) {
        // The scan message is shown only when both policies are true; every other combination gets
        // the not-available message.
        return getBooleanPolicy(cuid, "VirusScanningAvailable", false) && getBooleanPolicy(cuid, "AllowFileTransfer", false)
                ? Messages.FileWillBeScanned : Messages.VirusScanNotAvailable;
    }

    static boolean isFileTypeExcluded(String cuid, String extension) {
        // This policy defaults to true, so exclusions apply unless a policy turns them off.
        boolean applyFileTypePolicy = getBooleanPolicy(cuid, "UseExcludeFileTypes", true); //$NON-NLS-1$
        if (!applyFileTypePolicy) {
            return false;
        }

        String excluded = null;
        // The policy value is cast to String, so a value of any other type throws
        // ClassCastException.
        Policy excludedTypes = PolicyCache.getInstance().getPolicy(cuid, "ExcludedFileTypes");
        if (excludedTypes != null) {
            excluded = (String) excludedTypes.getAttrValue();
        }
        if (excluded != null) {
            // Entries are split on "," or ";", trimmed and compared without regard to case. For
            // example, "exe; BAT,com" excludes "bat". A listed ".exe" does not match "exe",
            // because dots are not stripped.
            String[] arr = excluded.split("[,;]"); //$NON-NLS-1$
            for (String exc : arr) {
                if (exc != null) {
                    exc = exc.trim();
                }
                if (extension.equalsIgnoreCase(exc)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isMultiFileTransferEnabled(String cuid) {
        // Both the general P2P policy and the multi-file policy must be true; either one missing
        // gives false.
        boolean result = FiletransferPlugin.getBooleanPolicy(cuid, "AllowP2pFileTransfer", false)
                && FiletransferPlugin.getBooleanPolicy(cuid, "im.allowTransferringMultipleFilesAndFolders", false);
        return result;
    }

    static boolean isNwayFileTransferEnabled(String cuid) {
        // Same pattern as isMultiFileTransferEnabled, with the n-way participants policy in place
        // of the multi-file one.
        boolean result = FiletransferPlugin.getBooleanPolicy(cuid, "AllowP2pFileTransfer", false)
                && FiletransferPlugin.getBooleanPolicy(cuid, "im.allowTransferringFilesToNwayParticipants", false);
        return result;
    }

    static int getMaxAllowedFTNwayParticipantCount(String cuid) {
        // Stays 0 when n-way transfer is disabled, or when the limit policy or its value is
        // absent.
        int maxNum = 0;

        if (isNwayFileTransferEnabled(cuid)) {
            Policy policy = PolicyCache.getInstance().getPolicy(cuid, "im.maxNumberUsersToReceiveSingleFileInOneFileTransferSession");
            if (policy != null) {
                // The value is cast to Integer, so any other type throws ClassCastException.
                Integer lim = (Integer) policy.getAttrValue();
                if (null != lim) {
                    maxNum = lim.intValue();
                }
            }
        }
        if (logger.isLoggable(Level.FINE)) {
        	logger.log(Level.FINE, LogMessages.FileTransferPolicyInfo, new Object[] {"im.maxNumberUsersToReceiveSingleFileInOneFileTransferSession", Integer.valueOf(maxNum)});
        }
        return maxNum;
    }

    static float getMaxSizeFTAllowed(String cuid) {
        Policy policy = PolicyCache.getInstance().getPolicy(cuid, "MaxFileTransferSize");
        if (policy != null) {
            Object lim = policy.getAttrValue();
            // Policy values are multiplied by 1000 to reach the same unit as the default. For
            // example, 5 gives 5000.0, and 2.5f gives 2500.0. Any other type falls through to the
            // default.
            if (lim instanceof Integer) {
                return ((Integer) lim).floatValue() * 1000.0F;
            } else if (lim instanceof Float) {
                return ((Float) lim).floatValue() * 1000.0F;
            }
        }

        return DEFAULT_MAX_TRANSFER_SIZE;
    }

    static boolean getBooleanPolicy(String cuid, String policyID, boolean bDefaultValue) {
        Policy policy = PolicyCache.getInstance().getPolicy(cuid, policyID);
        if (policy != null) {
            // The value is cast to Boolean and unboxed, so a non-Boolean value throws
            // ClassCastException and a null value throws NullPointerException.
            Boolean retVal = (Boolean) policy.getAttrValue();
            return retVal.booleanValue();
        }
        return bDefaultValue;
    }

}
