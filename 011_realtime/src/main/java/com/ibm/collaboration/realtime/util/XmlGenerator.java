/*
 * Builds XML text element by element, either appending everything to a caller-supplied
 * StringBuffer or writing each fragment to a Writer as soon as it is formed. Callers open elements
 * with addElement, add text or CDATA, and close them with endElement in matching order. depth
 * counts open elements and sets the indentation, and textAdded lets a closing tag follow its text
 * on the same line. Attribute values and text are escaped through encodeCharacter.
 */
package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for generating XML.
 */
public class XmlGenerator {
    private static final Logger logger = Logger.getLogger(XmlGenerator.class.getPackage().getName());

	private static String lineSeparator = System.getProperty("line.separator");
	
	Writer writer;
	/**
	 * When set, all output accumulates here and flush writes nothing, since writer stays null;
	 * when null, each call builds a fresh buffer that flush sends to writer.
	 */
	private StringBuffer sb;
	private final int indentAmount;
	private int depth;
	private boolean textAdded;
	private final boolean indent;

	
	public XmlGenerator(StringBuffer sb, int indentAmout, boolean includeUTFHeader) {
		this.sb = sb;
		this.indentAmount = indentAmout;
		// A zero or negative indent turns off line breaks and indentation entirely.
		this.indent = indentAmout > 0;
		if (includeUTFHeader) {
		    writeHeader();	
		}
	}
	
	public XmlGenerator(Writer writer, int indentAmount, boolean includeUTFHeader) {
		this.writer = writer;
		this.indentAmount = indentAmount;
		this.indent = indentAmount > 0;
		if (includeUTFHeader) {
		    writeHeader();	
		}	   
	}
    
    public XmlGenerator(OutputStream outStream, int indentAmount) throws UnsupportedEncodingException {
        // Output is UTF-8 to match the encoding named in the declaration, which this constructor
        // always writes.
        this.writer = new OutputStreamWriter(outStream, "UTF8");
        this.indentAmount = indentAmount;
        this.indent = indentAmount > 0;
        writeHeader();
    }

	public void close() {
		if (writer != null) {
			try {
				writer.close();
				// Cleared so that later flushes write nothing and a second close does nothing.
				writer = null;
			} catch (IOException e) {
				
			}
		}
	}
	
	
	private void writeHeader()  {
		StringBuffer sb = getStringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		flush(sb);
	}
        
	
	private void addIndentSpaces(StringBuffer sb) {
		// Appends depth times indentAmount spaces; depth 2 with indent 1 gives two spaces.
		for (int i=0; i<depth; i++) {
			for (int j=0; j<this.indentAmount; j++) {
				sb.append(' ');
			}
		}		
	}
	
	public void addElement(String name, boolean close) {
		addElement(name, (XmlAttribs)null, close);		
	}
	
	/**
	 * With indent 1 at depth 2, addElement("string", "k") emits a line break, two spaces and
	 * <string>k</string>, because the text sets textAdded and the closing tag then skips its line
	 * break.
	 */
	public void addElement(String name, String text) {
		addElement(name, (XmlAttribs)null, false);	
		addText(text);
		endElement(name);		
	}
	
	public void addElement(String elmtName, XmlAttribs attribs, boolean close) {
        StringBuffer sb = getStringBuffer();
        
        if (indent) {
        	sb.append(lineSeparator);
        	addIndentSpaces(sb);
        }
        sb.append('<');
        sb.append(elmtName);
         
        if (attribs != null && attribs.size() > 0) {
        	// Names are sorted so the attribute order does not depend on map iteration order.
        	ArrayList list = sort(attribs);
        	Iterator it = list.iterator();
        	while (it.hasNext()) {
        		String name = (String)it.next();
        		String val = (String)attribs.get(name);
        		sb.append(" ");
	            sb.append(name);
	            sb.append('=');
	            sb.append('\"');
	            appendTextValue(sb, val);
	            sb.append('\"');
			}
        }
        
        // A self-closed element does not raise depth and needs no endElement; an open one must be
        // matched by exactly one.
        if (close) {
            sb.append('/');
        } else {
            depth++;
        }
        
        sb.append('>');
        flush(sb);
    }
    
	private ArrayList sort(XmlAttribs attribs) {
		ArrayList list = new ArrayList(attribs.size());
		Iterator it = attribs.keySet().iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			list.add(name);
		}
		
		try {
			Collections.sort(list);
		} catch (Exception e) {
			
		}
		return list;
	}

	private StringBuffer getStringBuffer() {
		StringBuffer sb = null;
        if (this.sb == null) {
            sb = new StringBuffer();
        } else {
        	sb = this.sb;
        }
		return sb;
	}

    public void endElement(String elmtName) {
        StringBuffer sb = getStringBuffer();
        depth--;
        
        // After text or CDATA the closing tag stays on the text's line; the flag is reset for the
        // next element.
        if (textAdded) {
        	textAdded = false;
        } else {
        	if (indent) {
        		sb.append(lineSeparator);
        		addIndentSpaces(sb);
        	}
        }
        
        sb.append('<');
        sb.append('/');
        sb.append(elmtName);
        sb.append('>');
        flush(sb);        
    }
    

    
    public void addData(String data) {
        if (data == null) {
            data = "";
        }        
        StringBuffer sb = getStringBuffer();    
        // Data is placed inside CDATA unescaped, unlike addText.
        sb.append("<![CDATA["); 
        sb.append(data);
        sb.append("]]>");
        flush(sb);   
        textAdded = true;
    }    
    
    public void addText(String text) {
        if (text == null) {
            text = "";
        }        
        StringBuffer sb = getStringBuffer();    
        appendTextValue(sb, text);
        flush(sb);   
        textAdded = true;
    }

	private void appendTextValue(StringBuffer sb, String val) {
		if (val == null) {
        	return;
        }
        
        for (int i=0; i<val.length(); i++) {
        	char c = val.charAt(i);
        	String encoded = encodeCharacter(c);
        	if (encoded != null) {
        		sb.append(encoded);
        	} else {
        		sb.append(c);
        	}
        }
	
	}
 
	private void flush(StringBuffer str) {
		if (writer != null) {
			try {
				writer.write(str.toString());
				writer.flush();
			} catch (IOException e) {
				// Write failures are logged at INFO and otherwise ignored.
				if (logger.isLoggable(Level.INFO))
				    logger.log(Level.INFO, LogMessages.XmlGenerator_8, e);
			}			
		}
	}
	
	/**
	 * Applies the same escaping as appendTextValue but returns a standalone string.
	 */
	public static String encode(String val) {
		StringBuffer sb = new StringBuffer();
        for (int i=0; i<val.length(); i++) {
        	char c = val.charAt(i);
        	String encoded = encodeCharacter(c);
        	if (encoded != null) {
        		sb.append(encoded);
        	} else {
        		sb.append(c);
        	}
	    }
	    return sb.toString();
	}
	
	/**
	 * Returns null for any character that needs no escaping, so callers append it unchanged; a
	 * newline becomes a character reference so that it survives inside attribute values, where XML
	 * parsers would otherwise normalize it to a space.
	 */
	public static String encodeCharacter(char c) {
		String encoded = null;
	    switch (c) {
	    	case '&':
	    	    encoded = "&amp;"; 
	    		break;
	    	case '\"': 
	    	    encoded = "&quot;"; 
	            break;
	    	case '\'': 
	    	    encoded = "&apos;"; 
	    	    break;
	    	case '<':  
	    	    encoded = "&lt;"; 
	    		break;
	    		
        	case '>':  
        	    encoded = "&gt;"; 
        	    break;
	    		
        	case '\n':
               encoded = "&#xA;";
               break;
	    }
	    return encoded;
	}
}
