/*
 * Gives static, typed access to org tree settings by key through one pluggable
 * OrgTreePropertyProvider. The provider can be set with setOrgTreePropertyProvider; if none is
 * set, the first lookup creates a StandaloneOrgTreePropertyProvider and keeps it. Every lookup
 * goes through getProperty(key, def). The helpers parse booleans, ints and longs with defaults,
 * split multi-valued settings into lists, and derive LDAP search settings such as the base and the
 * person filter from the root DNs. List and filter results are built on their first call and
 * cached in static fields, so a provider set or a property changed afterwards does not alter them.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgTreeProps {

    private static final Logger LOG = Logger.getLogger(OrgTreeProps.class.getPackage().getName());

    public static final String PROP_CONTACT_ID_ATTRIB = "contactIdAttrib";

    public static final String PROP_GROUP_CONTACT_ID_ATTRIB = "groupContactIdAttrib";

    public static final String PROP_PARENT_DN_ATTRIB = "parentDnAttrib";

    public static final String PROP_IS_PARENT_ATTRIB = "isParentAttrib";

    public static final String PROP_PERSON_DISPLAY_NAME_ATTRIB = "personDisplayNameAttrib";

    public static final String PROP_GROUP_DISPLAY_NAME_ATTRIB = "groupDisplayNameAttrib";

    public static final String PROP_GROUP_OBJ_CLASSES = "groupObjectClasses";

    public static final String PROP_PERSON_OBJ_CLASSES = "personObjectClasses";

    public static final String PROP_XML_INDENT_SPACES = "xmlIndentSpaces";

    public static final String PROP_LDAP_SEARCH_RETURN_ATTRIBS = "ldapSearchReturningAttribs";

    public static final String PROP_LDAP_SEARCH_TIME_LIMIT = "ldapSearchTimeLimit";

    public static final String PROP_LDAP_SEARCH_COUNT_LIMIT = "ldapSearchCountLimit";

    public static final String PROP_LDAP_SEARCH_DEREF_LINK_FLAG = "ldapSearchDerefLinkFlag";

    public static final String PROP_LDAP_SEARCH_RET_OBJ_FLAG = "ldapSearchReturningObjFlag";

    public static final String PROP_LDAP_SEARCH_BASE = "ldapSearchBase";

    public static final String PROP_ROOT_DN = "rootDn";

    public static final String PROP_ROOT_DN_CONTAINER = "rootDnContainer";

    public static final String PROP_INCLUDE_ROOT_DN = "includeRootDn";

    public static final String PROP_MAX_ORGTREE_VALIDATION_ERRORS = "maxOrgTreeValidationErrors";

    public static final String PROP_MAX_ORGTREE_VALIDATION_NODES = "maxOrgTreeValidationNodes";

    public static final String PROP_XML_ORGTREE_PATH = "xmlOrgTreePath";

    public static final String PROP_PARSE_MULTI_ORGTREE_XMLS_USING_SINGLE_THREAD =
        "parseMultiOrgTreeXmlsUsingSingleThread";

    public static final String PROP_WKSPC = "workspace";

    public static final String PROP_VALIDATE_SEQUENTIALLY = "validateSequentially";

    public static final String PROP_XML_INCLUDES_LDAP_ATTS = "xmlIncludesLdapAttribs";

    public static final String PROP_ORGTREE_PROVIDER = "orgTreeProvider";

    public static final String PROP_ORGNODE_PROVIDER = "orgNodeProvider";

    public static final String PROP_LOG_MEM_USAGE = "logMemoryUsage";

    public static final String PROP_MEM_USAGE_LOG_INTERVAL = "memoryUsageLogInterval";

    public static final String PROP_CHILD_COUNT_RECORDING_THRESHOLD =
        "childCountRecordingThreshold";

    public static final String PROP_PERSON_OBJ_CLASS = "personObjectClass";

    public static final String PROP_EXCLUDED_DNS = "excludedDns";
    
    public static final String PROP_HOST = "host";

    public static final String PROP_DO_NOT_RECONNECT_ERROR_CODES = "doNotReconnectErrorCodes";

    public static final String PROP_AUTO_RECONNECT_ATTEMPT_INTERVAL = "autoReconnectAttemptInterval";

    public static final String PROP_ORGTREE_CACHE_EXPIRATION_TIME = "orgTreeCacheExpirationTime";

    public static final String PROP_ORGTREE_CACHE_DIR_PATH = "orgTreeCacheDirPath";

    public static final String PROP_ORGTREE_CACHE_FILENAME = "orgTreeCacheFileName";

    public static final String PROP_ORGTREE_CACHE_SAVE_DELAY = "orgTreeCacheSaveDelay";
    
    public static final String PROP_LOCALE_LANGUAGE = "localeLanguage";
    
    public static final String PROP_LOCALE_COUNTRY = "localeCountry";
    
    public static final String PROP_LOCALE_VARIANT = "localeVariant";
    
    /** The person object class */
    public static final String PERSON = "person";
    
    /** The objectclass label */
    public static final String OBJ_CLASS = "objectClass";
    
    public static final String PROP_ORGTREE_WALKER_CONTACT_ID = "orgTreeWalkerContactId";
    
    public static final String PROP_ORGTREE_WALKER_GET_CHILDREN_DELAY = "orgTreeWalkerGetChildrenDelay";

    
    public static final String VAL_OMITTED = "<value omitted>";
    
    public static final String VAR_ID = "${id}";

    /**
     * Cached results of the list getters below. Each stays null until its getter first runs and is
     * then reused as is.
     */
    private static ArrayList<String> rootDns;

    private static ArrayList<String> personObjectClasses;

    private static ArrayList<String> groupObjectClasses;

    private static ArrayList<String> ldapReturnAttribs;

    private static ArrayList<String> excludedDns;

    private static ArrayList<String> noReconnectErrorCodes;

    private static String[] personFilterArg;
    
    private static OrgTreePropertyProvider otpp;

    /**
     * Splits rootDn on semicolons without trimming: 'o=a;o=b' gives two entries, while ';;' or a
     * blank value gives an empty list.
     */
    public static List<String> getRootDns() {
        if (null == rootDns) {
            ArrayList<String> dns = new ArrayList<String>();
            String roots = getProperty(PROP_ROOT_DN);
            if (null != roots && roots.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(roots, ";");
                while (st.hasMoreTokens()) {
                    dns.add(st.nextToken());
                }
            }
            rootDns = dns;
        }
        return rootDns;
    }

    public static ArrayList<String> getExcludedDns() {
        if (null == excludedDns) {
            ArrayList<String> dns = new ArrayList<String>();
            String exDns = getProperty(PROP_EXCLUDED_DNS);
            if (null != exDns && exDns.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(exDns, ";");
                while (st.hasMoreTokens()) {
                    dns.add(st.nextToken());
                }
            }
            excludedDns = dns;
        }
        return excludedDns;
    }

    /**
     * Exact, case-sensitive match against the semicolon-separated excludedDns list, unlike
     * isRootDn, which ignores case.
     */
    public static boolean isExcludedDn(String dn) {
        return getExcludedDns().contains(dn);
    }

    /**
     * False for a null dn or when no root DNs are configured.
     */
    public static boolean isRootDn(String dn) {
        boolean isEntryDn = false;
        if (null != dn) {
            for (String checkDn : getRootDns()) {
                if (dn.equalsIgnoreCase(checkDn)) {
                    isEntryDn = true;
                    break;
                }
            }
        }
        return isEntryDn;
    }

    public static String getRootDnContainer(String rootDn) {
        // Looks up the key rootDnContainer.<rootDn>, for example rootDnContainer.o=x.
        return getProperty(PROP_ROOT_DN_CONTAINER + '.' + rootDn);
    }

    public static boolean includeRootDn(String rootDn) {
        // With several root DNs, each has its own key includeRootDn.<rootDn>. With one or none,
        // the plain includeRootDn key is used. Both default to true when unset or empty.
        if (getRootDns().size() > 1) {
            return getPropertyAsBoolean(PROP_INCLUDE_ROOT_DN + '.' + rootDn, true);
        } else {
            return includeRootDn();
        }
    }

    public static boolean includeRootDn() {
        return getPropertyAsBoolean(PROP_INCLUDE_ROOT_DN, true);
    }

    public static String getLdapSearchBase() {
        // An explicit ldapSearchBase wins. Otherwise the single root DN is used, and with zero or
        // several roots the result is null.
        String searchBase = getProperty(PROP_LDAP_SEARCH_BASE);
        if (null == searchBase) {
            List<String> rootDns = getRootDns();
            if (rootDns.size() == 1) {
                searchBase = rootDns.get(0);
            }
        }
        return searchBase;
    }

    public static String getPersonObjectClass() {
        // Falls back to person when personObjectClass is unset or only whitespace; a set value is
        // returned untrimmed.
        String objectClass = "person";
        String prop = getProperty(PROP_PERSON_OBJ_CLASS);
        if (null != prop && prop.trim().length() > 0) {
            objectClass = prop;
        }
        return objectClass;
    }

    public static String[] getPersonFilterArg() {
        if (null == personFilterArg) {
            // Built once as a one-element array from getPersonObjectClass, and that same array is
            // returned on every later call.
            personFilterArg = new String[] {getPersonObjectClass()};
        }
        return personFilterArg;
    }

    /**
     * True when contactIdAttrib is missing or blank; any other value gives false.
     */
    public static boolean useDnForContactId() {
        boolean result = false;
        String cidAttrib = getProperty(PROP_CONTACT_ID_ATTRIB);
        if (null == cidAttrib) {
            result = true;
        } else {
            if (cidAttrib.trim().length() == 0) {
                result = true;
            }
        }
        return result;
    }

    public static boolean getPropertyAsBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        String val = getProperty(key);
        if (null != val) {
            // An empty value keeps the default, but any other text goes through
            // Boolean.parseBoolean. So only true, in any letter case, gives true, and yes gives
            // false even when the default is true.
            if (val.length() > 0) {
                value = Boolean.parseBoolean(val);
            }
        }
        return value;
    }

    public static int getPropertyAsInt(String key, int defaultValue) {
        int value = defaultValue;
        String val = getProperty(key);
        if (null != val) {
            // Empty or unparsable text keeps the default. The value is not trimmed, so ' 5' falls
            // back to the default instead of giving 5.
            if (val.length() > 0) {
                try {
                    value = Integer.parseInt(val);
                } catch (NumberFormatException nfe) {
                    // ignore and set to default
                }
            }
        }
        return value;
    }

    public static long getPropertyAsLong(String key, long defaultValue) {
        long value = defaultValue;
        String val = getProperty(key);
        if (null != val) {
            // Same rules as getPropertyAsInt: empty, unparsable or space-padded text keeps the
            // default.
            if (val.length() > 0) {
                try {
                    value = Long.parseLong(val);
                } catch (NumberFormatException nfe) {
                    // ignore and set to default
                }
            }
        }
        return value;
    }

    public static String getProperty(String key) {
        return getProperty(key, null);
    }
    
    public static void setOrgTreePropertyProvider(OrgTreePropertyProvider prov) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine(MessageFormat.format("OrgTreePropertyProvider set to {0}", prov));
        }
        otpp = prov;
    }
    
    /**
     * Created lazily on the first lookup when nothing was set, then kept. A later
     * setOrgTreePropertyProvider call replaces it, but lists already cached here keep their old
     * values.
     */
    private static OrgTreePropertyProvider getOrgTreePropertyProvider() {
        if (null == otpp) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("OrgTreeProps using StandaloneOrgTreePropertyProvider");
            }
            otpp = new StandaloneOrgTreePropertyProvider();
        }
        return otpp;
    }

    public static ArrayList<String> getLdapSearchReturningAttributesList() {
        if (null == ldapReturnAttribs) {
            ArrayList<String> attributes = new ArrayList<String>();
            String prop = getProperty(PROP_LDAP_SEARCH_RETURN_ATTRIBS);
            if (null != prop && prop.trim().length() > 0) {
                // Comma-separated and kept as written, so 'cn, mail' yields cn and ' mail' with
                // the leading space.
                StringTokenizer st = new StringTokenizer(prop, ",");
                while (st.hasMoreTokens()) {
                    attributes.add(st.nextToken());
                }
            }
            ldapReturnAttribs = attributes;
        }
        return ldapReturnAttribs;
    }

    public static ArrayList<String> getGroupObjectClasses() {
        if (null == groupObjectClasses) {
            ArrayList<String> classes = new ArrayList<String>();
            String prop = getProperty(PROP_GROUP_OBJ_CLASSES);
            if (null != prop && prop.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(prop, ",");
                while (st.hasMoreTokens()) {
                    // Lowercased, so 'GroupOfNames,OrgUnit' gives groupofnames and orgunit; spaces
                    // after commas are kept.
                    classes.add(st.nextToken().toLowerCase());
                }
            }
            groupObjectClasses = classes;
        }
        return groupObjectClasses;
    }

    public static ArrayList<String> getPersonObjectClasses() {
        if (null == personObjectClasses) {
            ArrayList<String> classes = new ArrayList<String>();
            String prop = getProperty(PROP_PERSON_OBJ_CLASSES);
            if (null != prop && prop.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(prop, ",");
                while (st.hasMoreTokens()) {
                    // Parsed the same way as the group classes: comma-separated, lowercased and
                    // untrimmed.
                    classes.add(st.nextToken().toLowerCase());
                }
            }
            personObjectClasses = classes;
        }
        return personObjectClasses;
    }

    public static ArrayList<String> getDoNotReconnectErrorCodes() {
        if (null == noReconnectErrorCodes) {
            ArrayList<String> codes = new ArrayList<String>();
            String prop = getProperty(PROP_DO_NOT_RECONNECT_ERROR_CODES);
            if (null != prop && prop.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(prop, ",");
                while (st.hasMoreTokens()) {
                    // Error codes are comma-separated and lowercased as well, so any letters in a
                    // code are stored in lower case.
                    codes.add(st.nextToken().toLowerCase());
                }
            }
            noReconnectErrorCodes = codes;
        }
        return noReconnectErrorCodes;
    }

    public static String getProperty(String key, String def) {
        // The provider result is used as is, including an empty string; only null is replaced by
        // def.
        String prop = getOrgTreePropertyProvider().getProperty(key);
        if (null == prop) {
            prop = def;
        }
        return prop;
    }

}
