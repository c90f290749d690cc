/*
 * Serializes privacy preferences as XML through XmlGenerator, either into a returned string or
 * onto an output stream that is closed afterwards. Both paths share generatePrivacy, which
 * currently emits only a "privacy" element with no attributes.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

class PrivacyWriter {
    
    private static PrivacyWriter writer = new PrivacyWriter(); 
    public static final String PRIVACY = "privacy";
    public static final String SELECTIVE_STATUS_ENABLED = "ssEnabled";
    public static final String PRIVACY_ENABLED = "privacyEnabled";
    
    
    static PrivacyWriter getInstance() {
        return writer;
    }
    
    String getPrivacyAsString(PrivacyPrefs prefs, int indent) {
        // The 5000 value is only the buffer's initial capacity; longer output grows it.
        StringBuffer data = new StringBuffer(5000);
        XmlGenerator generator = new XmlGenerator(data, indent, true);
        generatePrivacy(generator, prefs);
        return data.toString();
    }
    
    void writePrivacy(PrivacyPrefs prefs, int indent, OutputStream stream) throws UnsupportedEncodingException {
        XmlGenerator generator = new XmlGenerator(stream, indent);
        generatePrivacy(generator, prefs);
        // The generator is closed after writing, so the stream cannot be reused through it.
        generator.close();        
    }
    
    private void generatePrivacy (XmlGenerator generator, PrivacyPrefs prefs) {
        XmlAttribs attribs = new XmlAttribs();
         // <privacy>
        generator.addElement(PRIVACY, attribs, true);
        
    }
}
