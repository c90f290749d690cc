package com.ibm.collaboration.realtime;

import java.util.Properties;

/**
 * This interface is made available to indicate the location of the
 * person it is being held by.
 *
 */
public interface LocationInfo {
	
    /**
     * The time zone and location-name getters return plain strings; their format is left to the
     * implementation.
     */
    public String getCityName();
    public String getCountryName();
    public String getPhoneNumber();
    public String getPostalCode();
    public String getStateName();
    public String getTimeZoneId();
    public String getActualTimeZoneId();
    public String getUserDefinedLocationName();   
    /**
     * Single-key form of getCustomAttributes; attNameKey names one entry of that set.
     */
    public String getCustomAttribute(String attNameKey);
    public Properties getCustomAttributes();
}
