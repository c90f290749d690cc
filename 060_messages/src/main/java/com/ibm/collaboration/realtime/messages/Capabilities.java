/*
 * Holds an ordered list of capability names and answers whether a given name is present. The two
 * well-known names have convenience add and query methods built on the generic add and get. The
 * factory turns a comma-delimited string into an instance through StringListConverter, and returns
 * null rather than an empty set when that converter yields null.
 */
package com.ibm.collaboration.realtime.messages;

import java.util.ArrayList;
import java.util.List;

public class Capabilities {

    public final static String INSTANT_WEB_CONFERENCING = "snappshare";

    public final static String FILE_TRANSFER            = "filexfer";

    private final List<String> m_capabilityList;

    private static final char COMMA_DELIMITER           = ',';

    public Capabilities() {
        m_capabilityList = new ArrayList<String>();
    }

    /**
     * The array must be non-null. Its elements are copied in order, without the null filter that
     * add applies.
     */
    public Capabilities(String[] arrayOfCapabilities) {
        m_capabilityList = new ArrayList<String>(arrayOfCapabilities.length);
        for (int i = 0; i < arrayOfCapabilities.length; i++) {
            m_capabilityList.add(arrayOfCapabilities[i]);
        }
    }

    public static Capabilities fromCommaDelimitedString(
            String commaDelimitedString) {
        Capabilities capabilities = null;
        String[] arrayOfCapabilities = StringListConverter.toStringArray(
                commaDelimitedString, COMMA_DELIMITER);
        if (arrayOfCapabilities != null) {
            capabilities = new Capabilities(arrayOfCapabilities);
        }
        return capabilities;
    }

    /**
     * Scans the list in order and stops at the first equal entry. The argument must be non-null
     * because equals is called on it.
     */
    public boolean get(String capabilityName) {
        boolean isTrue = false;
        for (int i = 0; !isTrue && i < m_capabilityList.size(); i++) {
            if (capabilityName.equals(m_capabilityList.get(i))) {
                isTrue = true;
            }
        }
        return isTrue;
    }
    
    /**
     * Ignores null names but keeps duplicates; a duplicate does not change what get reports.
     */
    public void add(String capabilityName) {
        if (capabilityName != null) {
            m_capabilityList.add(capabilityName);
        }
    }

    // Instant Web Conferencing
    public boolean supportsInstantWebConferencing() {
        return get(INSTANT_WEB_CONFERENCING);
    }

    public void addInstantWebConferencing() {
        add(INSTANT_WEB_CONFERENCING);
    }

    // File Transfer
    public boolean supportsFileTransfer() {
        return get(FILE_TRANSFER);
    }

    public void addFileTransfer() {
        add(FILE_TRANSFER);
    }

}
