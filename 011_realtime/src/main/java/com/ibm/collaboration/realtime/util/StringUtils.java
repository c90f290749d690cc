package com.ibm.collaboration.realtime.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class StringUtils {
	private static final Logger logger = Logger.getLogger(StringUtils.class.getPackage().getName());

	/**
	 * Holds static helpers only, so it cannot be instantiated.
	 */
	private StringUtils() {
		
		return;
	}
	
	/**
	 * Replaces every non-overlapping match from left to right. For example, replace("aaa", "aa",
	 * "b") gives "ba". With no match, the haystack itself is returned.
	 */
	public static String replace(String haystack, String needle, String with) {
		
		String result = haystack;
		if (needle == null) {
			throw new IllegalArgumentException("StringUtils.replace function, \"needle\" cannot be null!");
		}
		
		// note needle can be "" - the programmer is doing something weird
		if (haystack == null) {
			throw new IllegalArgumentException("StringUtils.replace function, \"haystack\" cannot be null!");
		}
		
		// note that with can be "" (removing string with no replacement).
		if (with == null) {
			throw new IllegalArgumentException("StringUtils.replace function, \"with\" cannot be null!");
		}
		
		int needleLength = needle.length();
		if (needleLength == 0) {
			return result;
		}
		int startPos = 0;
		StringBuffer resultBuffer =  new StringBuffer();
		// find first match
		int pos = haystack.indexOf(needle, startPos);
		// check if there are any matches
		if (pos >= 0) {
			// loop through all matches
			while (pos >= 0) {
				// if this is not the first found item, append the stuff between
				// start and pos to the buffer
				if (pos > startPos) {
					// pos equals startPos when matches are adjacent, as in "needleneedle", and
					// there is nothing between them to copy.
					resultBuffer.append(haystack.substring(startPos, pos));
				}
				
				// now append the item which replaces needle
				resultBuffer.append(with);

				// Move started pos one after the found item
				startPos = pos + needleLength;
				
				// find next occurrence
				pos = haystack.indexOf(needle, startPos);
			}
			
			// now handle the last bit of the haystack.
			// append everything from the last match to the end of the
			// haystack string
			if (startPos < haystack.length()) {
				resultBuffer.append(haystack.substring(startPos));
			}
					
			// now set the string to the StringBuffer string object.
			result = resultBuffer.toString();
		}
	    
		return result;
	}
    

    /**
     * Transforms the input string with the given stylesheet. Parameters for the
     * stylesheet may be appended to the path as a query string (?name=value&...).
     */
    public static String xslTransform(String inputString, String transformFilePath) {
        StringWriter writer = new StringWriter();
        String[] params = (String[]) null;
        StringReader reader = new StringReader(inputString);
        if (transformFilePath != null) {
            int index = transformFilePath.indexOf("?");
            // The query is split off only when '?' comes before the first '='. For example,
            // "style.xsl?mode=full&lang=en" gives path "style.xsl" with parameters mode=full and
            // lang=en. If there is no '=', the '?' stays in the path.
            if (index > -1 && index < transformFilePath.indexOf("=")) {
                String ps = transformFilePath.substring(index + 1);
                transformFilePath = transformFilePath.substring(0, index);
                params = ps.split("&");
            }
            try {
                TransformerFactory tFactory = TransformerFactory.newInstance();
                try {
                    // do not resolve external DTDs referenced by the input
                    tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                } catch (IllegalArgumentException e) {
                    // processor does not support this attribute
                }
                Transformer transformer = tFactory.newTransformer(new StreamSource(
                        transformFilePath));
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        String[] nv = params[i].split("=");
                        // Items without exactly one '=', such as "flag" or "a=b=c", are skipped.
                        if (nv != null && nv.length == 2) {
                            transformer.setParameter(nv[0], nv[1]);
                        }
                    }
                }
                transformer.transform(new StreamSource(reader), new StreamResult(writer));
            } catch (Throwable t) {
                if (logger.isLoggable(Level.WARNING)) 
                    logger.log(Level.WARNING, t.getMessage(), t);                   
            }
        }
        
        // A null path skips the transform entirely and returns empty output.
        return writer.getBuffer().toString();
    }
    
    public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Returns the XML indented, one element a line; the input as is when it is not well formed.
     */
    public static String getPrettyXml(String xml) {
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            try {
                tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            } catch (IllegalArgumentException e) {
                // processor does not support this attribute
            }
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
            StringWriter writer = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
            return writer.toString();
        } catch (Throwable t) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, t.getMessage(), t);
            return xml;
        }
    }

	/**
	 * Logs sample results of replace at WARNING as a quick manual check.
	 */
	public static void main(String[] args) {
	
		if(logger.isLoggable(Level.WARNING))
		{
			logger.log(Level.WARNING,"replace at first is " + StringUtils.replace("needle-----", "needle", "replace"));
			logger.log(Level.WARNING,"replace at end is " + StringUtils.replace("-----needle", "needle", "replace"));
			logger.log(Level.WARNING,"replace in middle is " + StringUtils.replace("-----needle-----", "needle", "replace"));
			logger.log(Level.WARNING,"replace first, end, and two concatenated in middle is " + StringUtils.replace("needle-----needleneedle-----needle", "needle", "replace"));
			logger.log(Level.WARNING,"replace with nothing to replace is " + StringUtils.replace("haystack", "needle", "replace"));
		}
		
	}

}
