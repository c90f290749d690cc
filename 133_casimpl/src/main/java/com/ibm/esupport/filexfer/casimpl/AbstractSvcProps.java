/*
 * Holds file-transfer service settings as string properties and turns them into typed values,
 * falling back to fixed defaults when a key is absent or cannot be parsed. The getters read values
 * through getIntValue, and a JVM system property can override the transfer mode.
 */
package com.ibm.esupport.filexfer.casimpl;

import java.util.Properties;

public abstract class AbstractSvcProps extends Properties {

    private static final long serialVersionUID = 1L;

    public static final String TRANSFER_MODE = "transferMode"; //$NON-NLS-1$
    public static final String MODE_DIRECT = "direct"; //$NON-NLS-1$
    public static final String MODE_DIRECT_PORT = "directPort"; //$NON-NLS-1$
    public static final String IO_BUFFER_SIZE = "bufferSize"; //$NON-NLS-1$
    private static final String SOCKET_BUFFER_SIZE = "socketBufferSize"; //$NON-NLS-1$

    public static final String MODE_CAS_SOCKET = "casSocket"; //$NON-NLS-1$

    public AbstractSvcProps() {
        super();
    }

    public int getBufferSize() {
        // The default of 1024 * 100 = 102400 bytes applies when the property is missing or not an
        // integer.
        return getIntValue(getProperty(IO_BUFFER_SIZE), 1024 * 100);
    }

    public int getSocketBufferSize() {
        return getIntValue(getProperty(SOCKET_BUFFER_SIZE), 1024 * 100);
    }

    public boolean directModeEnabled() {
        // The match ignores case, so "Direct" enables direct mode; a missing key gives false.
        boolean directModeEnabled = MODE_DIRECT.equalsIgnoreCase(getProperty(TRANSFER_MODE));

        // a non-empty system property overrides the configured transfer mode
        String s = System.getProperty("com.ibm.esupport.filexfer.casimpl.transferMode"); //$NON-NLS-1$
        // An empty string counts as unset, so the configured mode stands. Any other value decides
        // alone: for example, "casSocket" yields false even when the property says direct.
        if ((s != null) && (!"".equals(s))) //$NON-NLS-1$
            directModeEnabled = MODE_DIRECT.equalsIgnoreCase(s);

        return directModeEnabled;
    }

    public int getDirectModePort() {
        return getIntValue(getProperty(MODE_DIRECT_PORT), 414);
    }

    /**
     * Integer.parseInt throws on null, blank or padded text such as " 80", so each of these
     * returns _default.
     */
    public int getIntValue(String value, int _default) {
        int int_value = _default;

        try {
            int_value = Integer.parseInt(value);
        } catch (Exception e) {
            // keep the default for missing or malformed values
        }

        return int_value;
    }

    /**
     * Only "true" or "false", in any case, change the result; null or other text such as "yes"
     * returns _default.
     */
    public boolean getBooleanValue(String value, boolean _default) {
        boolean boolean_value = _default;

        if ("true".equalsIgnoreCase(value))
            boolean_value = true;

        if ("false".equalsIgnoreCase(value))
            boolean_value = false;

        return boolean_value;
    }

}
