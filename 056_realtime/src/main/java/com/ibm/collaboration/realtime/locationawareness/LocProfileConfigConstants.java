/*
 * Collects the string names for the location profile configuration: names matching
 * LocProfileConfig's fields, plus names for the enclosing profile lists and for address and MAC
 * entries.
 */
package com.ibm.collaboration.realtime.locationawareness;

/**
 * Element and attribute names used for the location profile configuration.
 */

public class LocProfileConfigConstants {

    public static final String LOC_PROF_CONFIG = "locprofconfig";

    public static final String LOC_PROFILES = "locprofiles";
    public static final String LOC_PROFILE = "locprofile";
    public static final String PROFILE_NAME = "profilename";

    public static final String LOCATIONS = "locations";
    public static final String LOC_IP = "locip";
    public static final String MAC_ADDR = "macaddr";

    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String POSTAL_CODE = "postalcode";
    public static final String COUNTRY = "country";
    public static final String TIMEZONE = "timezone";
    /**
     * The only mixed-case value; all the other names are lower case.
     */
    public static final String ACTUALTIMEZONE = "actualTimezone";

    public static final String IBM_LOC = "ibmloc";
    public static final String PRIM_PHONE = "primphone";
    public static final String SEC_PHONE = "secphone";
    public static final String SHARE_LOC = "shareloc";
    
    public static final String PERSONAL_LOC = "personalloc";

    // Private constructor to prevent external classes from instantiating this class containing only constants.
    private LocProfileConfigConstants() {
        ;
    }

}
