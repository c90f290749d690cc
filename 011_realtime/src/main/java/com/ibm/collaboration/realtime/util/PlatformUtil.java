package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.rcp.security.auth.SecurePlatform;

import java.security.Principal;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * A utility class that provides static methods to help determine the
 * current platform.
 */
public class PlatformUtil {
	
	/** A Logger instance for displaying log messages */
	private static final Logger logger = Logger.getLogger(PlatformUtil.class.getPackage().getName());

	// True if our SUT Java plugin is installed
	private static boolean _isSutInstalled = false;
	
    // True if we have already checked for our SUT Java plugin	
	private static boolean _isSutPluginChecked = false;

	/** The notes branding plugin ID */
	public final static String NOTES_BRANDING_PLUGIN_ID = "com.ibm.notes.branding";

	public final static String GLOBAL_PREF_QUALIFIER = "com.ibm.collaboration.realtime";
	public final static String PERSONALITY_FRAMEWORK_BUNDLE_ID = "com.ibm.rcp.personality.framework";
	public static final String PREF_DEFAULT_PERSONALITY_ID = "DEFAULT_PERSONALITY_ID";
		
	public final static String IMHUB_PERSONALITY_ID = "com.ibm.collaboration.realtime.imhub.personality";
	
	// The bundle ID of the SUT plugin
	private static final String SUT_BUNDLE_ID = "com.ibm.collaboration.realtime.telephony.sti";	
	
	/* The Notes user principal class name. */
	private static final String STR_NOTES_PRINCIPAL = "com.ibm.workplace.notes.security.NotesPrincipal";

	// The version of branding plugin of notes.  Will be null if not in Notes.
	private static Version notesBrandingVersion;
	
	// The version of the Sametime core plugin
	private static Version sametimeCoreVersion;

	private static boolean isStandalone = false;
		
	/**
	 * isNotes() reads this on every call, and while it is true isNotes() is always false.
	 */
	public static boolean isStandalone() {
		return isStandalone;
	}
	
	public static void setIsStandalone(boolean standalone) {
		isStandalone = standalone;
	}

	private static boolean isLimitedUse = false;

	/**
	 * True while the default community's policies limit this client to its basic use.
	 */
	public static boolean isLimitedUse() {
		return isLimitedUse;
	}

	public static void setIsLimitedUse(boolean limitedUse) {
		isLimitedUse = limitedUse;
	}
	
	
	public static String getPersonalityId() {
		IPreferencesService svc = Platform.getPreferencesService();
		// The default is the empty string, which never equals IMHUB_PERSONALITY_ID, so an unset
		// preference means not the Sametime personality.
		return svc.getString(PERSONALITY_FRAMEWORK_BUNDLE_ID, PREF_DEFAULT_PERSONALITY_ID, "", null);
	}
	
	public static boolean isSametimePersonality() {
		boolean result = false;
		String id = getPersonalityId();		
		result = IMHUB_PERSONALITY_ID.equals(id);
		return result;
	}
	
	/**
	 * Get a description string of the current bundle state
	 */
	public static String getBundleStateDesc(String bundleId) {
		// Platform.getBundle returns null for a bundle that is not installed, so bundleId must
		// name an installed bundle.
		Bundle bundle = Platform.getBundle(bundleId);
		int state = bundle.getState();
		return getBundleStateDesc(state);
	}
	
	/**
	 * Any state not listed below gives "unknown".
	 */
	public static String getBundleStateDesc(int bundleState) {
		String result = "unknown";
		if (Bundle.ACTIVE == bundleState) {
			result = "ACTIVE";			
		} else if (Bundle.INSTALLED == bundleState) {
			result = "INSTALLED";
		} else if (Bundle.RESOLVED == bundleState) { 
			result = "RESOLVED";
		} else if (Bundle.STARTING == bundleState) {
			result = "STARTING";
		} else if (Bundle.STOPPING == bundleState) {
			result = "STOPPING";
		} else if (Bundle.UNINSTALLED == bundleState) {
			result = "UNINSTALLED";
		}
		return result;
	}

    /**
     * Whether community accounts are kept in the platform's account store and may be managed by
     * the server: the global preference "useManagedAccounts", by default only inside Notes.
     */
    public static boolean useManagedAccounts() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "useManagedAccounts", isNotes(), null);
    }

    /**
     * Whether chat and palette images load only when scrolled into view (their source kept in
     * "src_data"): the global preference "imagesLazyLoadingEnabled".
     */
    public static boolean isImagesLazyLoadingEnabled() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "imagesLazyLoadingEnabled", false, null); //$NON-NLS-1$
    }

    /**
     * Whether persons of other networks (gateways) show their extended status: the global
     * preference "extendedStatusEnabled".
     */
    public static boolean isExtendedStatusEnabled() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "extendedStatusEnabled", false, null); //$NON-NLS-1$
    }

    /**
     * Whether the client records its use for application reporting: the global preference
     * "applicationRecordingEnabled".
     */
    public static boolean isApplicationRecordingEnabled() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "applicationRecordingEnabled", false, null); //$NON-NLS-1$
    }

    /**
     * Whether the advanced server (broadcast tools, chat rooms) is set up: its server name in the
     * preferences of "com.ibm.collaboration.realtime.bcs".
     */
    public static boolean isAdvancedEnabled() {
        return Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.bcs", "sametimeAdvancedServerName", "", null).trim().length() > 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Whether all telephony menus and controls are hidden: the preference "hideTelephonyUI" of
     * "com.ibm.collaboration.realtime.telephony.ui".
     */
    public static boolean hideTelephonyUI() {
        return Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.telephony.ui", "hideTelephonyUI", false, null); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Whether instant share is offered in call windows: the global preference
     * "instantShareEnabled".
     */
    public static boolean isInstantShareEnabled() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "instantShareEnabled", true, null); //$NON-NLS-1$
    }

    /**
     * Whether call control of the user's own phone is offered: the global preference "fpccEnabled".
     */
    public static boolean isFPCCEnabled() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "fpccEnabled", false, null); //$NON-NLS-1$
    }

    /**
     * Whether the FPCC mode is on without the lite softphone: the global preference
     * "fpccNoSutLiteEnabled".
     */
    public static boolean isFPCCNoSutLiteEnabled() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "fpccNoSutLiteEnabled", false, null); //$NON-NLS-1$
    }

    /**
     * Whether live update is switched off altogether, its menu included: the global preference
     * "liveUpdateCompleteDisabled".
     */
    public static boolean isLiveUpdateCompleteDisabled() {
        return Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, "liveUpdateCompleteDisabled", false, null); //$NON-NLS-1$
    }

    /**
     * The version of the platform base ("com.ibm.rcp.base") as "major.minor.micro", or null when
     * it is not installed.
     */
    public static String getRcpBaseVersion() {
        Version version = getVersion("com.ibm.rcp.base"); //$NON-NLS-1$
        return version == null ? null : version.getMajor() + "." + version.getMinor() + "." + version.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * A version as one number of its first three parts: "6.2.2" gives 622 and "9.0.1" gives 901;
     * null or a version that can't be read gives 0.
     */
    public static int getVersionAsInt(String version) {
        if (version == null)
            return 0;
        try {
            Version v = Version.parseVersion(version.trim());
            return v.getMajor() * 100 + v.getMinor() * 10 + v.getMicro();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static boolean isNotes() {
        boolean isNotes = false;
        
        // A standalone client is never treated as Notes
        if( !isStandalone && Platform.getBundle(NOTES_BRANDING_PLUGIN_ID) != null ) {
            isNotes = true;
        }
        
        return isNotes;
    }
        
    /**
     * Returns null if not in Notes.
     * 
     * @return null if not in notes; otherwise the Notes branding version.
     */
    public static Version getNotesBrandingVersion() {
        // Only a non-null result is cached, so outside Notes the bundle lookup repeats on every
        // call.
        if ( notesBrandingVersion == null ) {
            notesBrandingVersion = getVersion(NOTES_BRANDING_PLUGIN_ID);
        }
        return notesBrandingVersion;
    }
    
    public static Version getSametimeCoreVersion() {
        if ( sametimeCoreVersion == null ) {
            sametimeCoreVersion = getVersion("com.ibm.collaboration.realtime.core");
        }
        return sametimeCoreVersion;        
    }
	
	/**
	 * Returns a Version object with the current version of the given plugin
	 * 
	 * @param pluginId Plug-in ID
	 * @return Version object
	 */
	public static Version getVersion(String pluginId)
	{
		Version version = null;
		Bundle bundle = Platform.getBundle(pluginId);
		if(bundle != null) {
			// An empty locale makes getHeaders return the raw, unlocalized manifest headers.
			String versionString = bundle.getHeaders("").get("Bundle-Version");
			version = new Version(versionString);
		}
		return version;
	}
	
	/**
	 * @return True if the SUT Java plugin is installed
	 */
	public static boolean isSutInstalled() 
	{
		// The lookup runs only once, so a bundle installed later is not noticed.
		if( !_isSutPluginChecked ) {
			_isSutInstalled = ( Platform.getBundle( SUT_BUNDLE_ID ) != null );
			_isSutPluginChecked = true;
		}
		
		return _isSutInstalled;
	}
	
	/**
	 * @return True if SUT telephony is enabled, which it is whenever the SUT plug-in is installed
	 */
	public static boolean isSutEnabled()
	{
		return isSutInstalled();
	}

	public static String getPlatformUserId() {
		
		String userId = null;
		
		if( PlatformUtil.isNotes() ) {
			userId = getNotesUserId();
		}
		
		return userId;
	}
	
	/**
	 * Returns the Notes ID of the current user.
	 * 
	 * @return The notes ID, or null if it cannot be determined
	 */
	private static String getNotesUserId() {
		String userId = null;
		try {
			if( SecurePlatform.isEnabled() ) {
				// User information cached by Notes
				Subject subject = SecurePlatform.getLoginContext().getSubject();
				userId = getNotesUserId(subject);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.failedToGetNotesUserId, e);
		}
		
		return userId;
	}

	/**
	 * Get the notes ID from the principal stored in the subject.
	 * 
	 * @param subject Subject of the loginContext
	 * 
	 * @return Full Notes ID of this user
	 */
	private static String getNotesUserId(Subject subject) {
		
		String userId = null;
		if (subject != null) {
			
			Set principals = subject.getPrincipals();
			Iterator i = principals.iterator();
			while (i.hasNext()) {

				final Principal principal = (Principal) i.next();
				final String principalClassName = principal.getClass().getName();
				// Compares by class name, so there is no compile-time dependency on the Notes
				// class and subclasses do not match. The first matching principal wins.
				if (principalClassName.equals(STR_NOTES_PRINCIPAL)) {
					userId = principal.getName();
					break;
				}
			}
		}
		
		return userId;
	}

}
