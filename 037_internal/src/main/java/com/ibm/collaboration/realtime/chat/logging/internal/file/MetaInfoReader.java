/*
 * SAX handler that reads chat metadata from the meta elements at the top of a transcript. The name
 * attribute of each meta element selects one of the public fields, and its content attribute
 * supplies the value. Callers run parseMetaInfo and then read the fields, which stay null when
 * their element is absent. Parsing errors are only logged, so fields filled before an error are
 * kept.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the top HTML lines with meta info.
 *
 */
class MetaInfoReader extends DefaultHandler {
    /**
     * Logs under the package name of ChatLoggingPlugin, not under this class.
     */
    private final static Logger logger = Logger.getLogger(ChatLoggingPlugin.class.getPackage().getName());
    
    public String hostname = null;
    public String providerId = null;
    public String username = null;
    public String initiator = null;
    public String topic = null;
    public Date creationTime = null;
    public Date lastActivityTime = null;
            
    /**
     * Used for timestamps that timeHasSeconds judges to have no seconds; all others go through
     * FileChatTranscript.s_longDateFormat.
     */
    private static final String LONG_DATE_FORMAT_NOSECS = "yyyyMMdd-HHmm (Z)"; //$NON-NLS-1$

    /**
     * Uses this object as the handler, so results land in the public fields. Any Throwable,
     * including a parse stopped by markup that is not well-formed XML, is logged at FINE and
     * swallowed.
     */
    public void parseMetaInfo(InputSource is) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // External general and parameter entities are disabled here.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            SAXParser saxParser = spf.newSAXParser();
            
            saxParser.parse(is, this);
        } catch (Throwable ex) {
            // parse errors are logged and ignored
            if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,LogMessages.FileChatTranscript_10+ex.getMessage(), ex);
        }
    }

    /**
     * Reads only meta elements that have a name attribute. hostname, providerId and username take
     * the content attribute, or a contents attribute when content is missing. initiator and
     * chatTopic read only content and pass it through EncoderDecoder.decodeOld. The two times read
     * only content and become null when the text does not parse.
     */
    public void startElement(String namespaceUri, String sName, String qName,
            Attributes attributes) throws SAXException {
        if (qName.equals("meta")) { //$NON-NLS-1$
            int index = attributes.getIndex("name"); //$NON-NLS-1$
            if (index >= 0) {
                String nameStr = attributes.getValue(index);
                
                if (nameStr.equals("sametime:hostname")) { //$NON-NLS-1$
                    index = attributes.getIndex("content"); //$NON-NLS-1$
                    if (index<0) {
                        index = attributes.getIndex("contents"); //$NON-NLS-1$
                    }
                    if (index >= 0) {
                        hostname = attributes.getValue(index);
                    }
                }
                if (nameStr.equals("sametime:providerId")) { //$NON-NLS-1$
                    index = attributes.getIndex("content"); //$NON-NLS-1$
                    if (index<0) {
                        index = attributes.getIndex("contents"); //$NON-NLS-1$
                    }
                    if (index >= 0) {
                        providerId = attributes.getValue(index);
                    }
                } else if (nameStr.equals("sametime:username")) { //$NON-NLS-1$
                    index = attributes.getIndex("content"); //$NON-NLS-1$
                    if (index<0) {
                        index = attributes.getIndex("contents"); //$NON-NLS-1$
                    }
                    if (index >= 0) {
                        username = attributes.getValue(index);
                    }
                } else if (nameStr.equals("sametime:initiator")) { //$NON-NLS-1$
                    index = attributes.getIndex("content"); //$NON-NLS-1$
                    if (index >= 0) {
                        String val = attributes.getValue(index);
                        initiator = EncoderDecoder.decodeOld(val);
                    }
                } else if (nameStr.equals("sametime:chatTopic")) { //$NON-NLS-1$
                    index = attributes.getIndex("content"); //$NON-NLS-1$
                    if (index >= 0) {
                        String val = attributes.getValue(index);
                        topic = EncoderDecoder.decodeOld(val);
                    }
                } else if (nameStr.equals("sametime:creationTime")) { //$NON-NLS-1$
                    index = attributes.getIndex("content"); //$NON-NLS-1$
                    if (index >= 0) {
                        String val = attributes.getValue(index);
                        try {
                            // Chooses the formatter by the shape of the value, so timestamps both
                            // with and without seconds are accepted.
                            creationTime = (timeHasSeconds(val)?FileChatTranscript.s_longDateFormat:s_longDateFormatNoSecs).parse(val);
                        } catch (ParseException ex) {
                            creationTime = null;
                        }
                    }
                } else if (nameStr.equals("sametime:lastActivityTime")) { //$NON-NLS-1$
                    index = attributes.getIndex("content"); //$NON-NLS-1$
                    if (index >= 0) {
                        String val = attributes.getValue(index);
                        try {
                            lastActivityTime = (timeHasSeconds(val)?FileChatTranscript.s_longDateFormat:s_longDateFormatNoSecs).parse(val);
                        } catch (ParseException ex) {
                            lastActivityTime = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * One formatter shared by every instance of the reader.
     */
    private static DateFormat s_longDateFormatNoSecs = new SimpleDateFormat(LONG_DATE_FORMAT_NOSECS);
    
    /**
     * Checks if the string has seconds
     * @param val
     * @return true if has
     */
    private static boolean timeHasSeconds(String val) {
        // Judges by the distance from the first dash to the next space. In the no-seconds pattern
        // yyyyMMdd-HHmm (Z) the dash is at index 8 and the space at 13, a distance of 5, so the
        // result is false. A six-digit time puts the space at 15, a distance of 7, so the result
        // stays true. A value with no dash after index 0, or no space after the dash, also counts
        // as having seconds.
        boolean has = true;
        
        int dashPos = val.indexOf('-');
        if (dashPos > 0) {
            int spacePos = val.indexOf(' ', dashPos);
            if (spacePos > 0) {
                if (spacePos-dashPos == 5) {
                    // no seconds
                    has = false;
                }
            }
        }
        
        return has;
    }
}
