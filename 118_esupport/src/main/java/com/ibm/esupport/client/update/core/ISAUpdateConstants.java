package com.ibm.esupport.client.update.core;

/**
 * This interface defines the fixed string constants used by the various elements
 * within the update root plugin.
 */
@SuppressWarnings("nls")
public abstract interface ISAUpdateConstants {

    public static final String IBM_SUPPORT_ASSISTANT_FEATURE_ID = "com.ibm.esupport.feature.platform";
    public static final String IBM_SUPPORT_ASSISTANT_FEATURE_NLS_ID = "com.ibm.esupport.feature.platform.nls";
	public static final String ISA_RCP_BASE_FEATURE_ID = "com.ibm.esupport.feature.rcp.base";
    
    public static final String COMMON_COMPONENT_TOOL_NAME = "Common Component Tools";

    //String constants for UI displays
    public final static String STATUS_UI_OK = "OK";
    /**
     * Plain text labels for status display, not the IStatus severity values.
     */
    public final static String STATUS_UI_ERROR = "ERROR";
    public final static String STATUS_UI_INFO = "INFO";
    public final static String STATUS_UI_WARNING = "WARNING";

    //These are the agent type values.
    public static final String PRODUCT_TYPE = "Product";
    public static final String PRODTOOL_TYPE = "Tool";
    public static final String COMPTOOL_TYPE = "CompTool";
    public static final String ISA_TYPE = "ISA";
    public static final String HIDDEN_TYPE = "Hidden";
    public static final String LANGPACK_TYPE = "LanguagePack";
    public static final String AGENT_ONLY = "AgentOnly";
    /**
     * SHARED, SHARED_TYPE and XML_SHARED_PREFIX all hold "Shared", so comparisons against them
     * cannot tell those uses apart.
     */
    public static final String SHARED = "Shared";
    public static final String NO_TYPE = "NoType";
    public final static String SHARED_TYPE = "Shared";
    public final static String CAS_TYPE = "CAS";
    public final static String UNKNOWN_BRANDS = "UNKNOWN";
    public final static String UNKNOWN_BRANDS_DESCRIPTION = "Unknown Brand Description";

    //These are the constants used to define the categories name.
    public final static String CATEGORY_STRING_TIVOLI = "Products/T";
    /**
     * Each brand category is "Products/" plus one letter, nested below CATEGORY_STRING_PRODUCTS.
     */
    public final static String CATEGORY_STRING_LOTUS = "Products/L";
    public final static String CATEGORY_STRING_WEBSPHERE = "Products/W";
    public final static String CATEGORY_STRING_RATIONAL = "Products/R";
    public final static String CATEGORY_STRING_DB2 = "Products/D";
    public final static String CATEGORY_STRING_OTHERS = "Products/O";
    public final static String CATEGORY_STRING_ISA = "ISA";
    public final static String CATEGORY_STRING_AGENT_ONLY = "AgentsOnly";
    public final static String CATEGORY_STRING_TOOLS = "Tools";
    public final static String CATEGORY_STRING_PRODUCTS = "Products";
    public final static String CATEGORY_STRING_COMP_TOOLS = "Tools/Component";
    public final static String CATEGORY_STRING_TEST_PLUGINS = "TestPlugins";

    //This is defines the encoding type used when getting the HTML feature
    //details.
    public final static String ENCODING_TYPE_FOR_HTML = "UTF-8";

    //Prefixes used when getting the product from the XML.
    public final static String XML_Eclipse_PREFIX = "Eclipse";
    public final static String XML_SHARED_PREFIX = "Shared";
    public final static String XML_TOOL_PREFIX = "Tool";
    public final static String XML_PRODUCT_PREFIX = "Product";
    public final static String XML_ISA_PREFIX = "ISA";
    public final static String XML_HIDDEN_PREFIX = "Hidden";
    public final static String XML_AGENT = "Agent";
    public final static String XML_LANGPACK_PREFIX = "LanguagePack";

    //define the ISA files needed by the processor
    public final static String ISA_FEATURE_MANIFEST = "isa.xml";

    //These entries define constants used by the Logger, 
    //when it is used by the static final version of a logger.
    public final static String LOGGER_NAME = "com.ibm.esupport.client.update";
    /**
     * Base name of the resource bundle that is passed to Logger.getLogger together with
     * LOGGER_NAME.
     */
    public final static String LOGGER_FILE = "com.ibm.esupport.update.client.core.nls.messages";

    public final static String DOT_NLS = ".nls";

    // These constants are used to provide a key and value to allow socks proxies
    // to be used.
    public final static String SOCKSKEY = "ISASocks";
    public final static String SOCKSVALUE = "";

    //These constant values are used when obtaining
    //the parsing string from the XML.
    public final static String JAR_PROTOCOL = "jar";
    /**
     * The surrounding spaces are part of these values, and callers get them verbatim.
     */
    public final static String OPEN_PARAM = " ( ";
    public final static String CLOSE_PARAM = " ) ";
    public final static String OR_OPEN_PARAM = " , (";

    /** A HTTPS protocol */
    public final static String HTTPS_PROTOCOL = "https";

    /** A HTTP protocol */
    public static final String HTTP_PROTOCOL = "http"; //$NON-NLS-1$
    public static final String FILE_PROTOCOL = "file"; //$NON-NLS-1$

    //Metadata locations.
    public final static String METADATA_SUBDIR = "metadata";
    /**
     * Relative path joined with a forward slash, giving "metadata/isasite.xml".
     */
    public final static String ISA_SITE_XML_FILE = METADATA_SUBDIR + "/isasite.xml";

    //File names, extensions and locale constants.
    public final static String EN_US_LOCALE = "en_US";
    /**
     * Always a forward slash, whatever the platform.
     */
    public final static String UM_DIRECTORY_SEPARATOR = "/";
    public final static String FEATURE_FILE = "feature";
    public final static String PROPERTIES_EXT = ".properties";
    /**
     * LICENCE_FILE and LICENSE both hold "license".
     */
    public final static String LICENCE_FILE = "license";
    /**
     * Resolves to "featureDesc".
     */
    public final static String DET_DESCRIPTION_FILE = FEATURE_FILE + "Desc";
    public final static String HTML_EXT = ".html";
    public final static String DESCRIPTION = "description";
    public final static String LICENSE = "license";

    // These are constants used for the cached site data
    public final static String SITE_XML = "site.xml";
    public final static String FEATURES_DIRECTORY = "features";
    public final static String PLUGINS_DIRECTORY = "plugins";

}
