/*
 * String map whose put overloads store boolean, int and long values as String.valueOf text: true
 * becomes "true" and 42 becomes "42".
 */
package com.ibm.collaboration.realtime.calendar.common.utils;

import java.util.HashMap;

@SuppressWarnings("serial")
public class XmlCEAttribs extends HashMap<String, String> {
    static final long serialVersionUID = 5189379410701479879L;

    public void put(final String s, final boolean b) {
        put(s, String.valueOf(b));
    }

    public void put(final String s, final int i) {
        put(s, String.valueOf(i));
    }

    public void put(final String s, final long l) {
        put(s, String.valueOf(l));
    }
}
