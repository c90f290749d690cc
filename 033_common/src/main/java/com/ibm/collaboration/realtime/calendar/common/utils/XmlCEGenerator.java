package com.ibm.collaboration.realtime.calendar.common.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This class generates XML.
 */
public class XmlCEGenerator {

    private StringBuffer target;

    private boolean textAdded;

    private final boolean indent;

    Writer writer;

    private final int indentAmount;

    private int depth;

    private static String lineSeparator =
        System.getProperty("line.separator");

    /**
     * Create a generator that appends to StringBuffer.
     */
    public XmlCEGenerator(StringBuffer target, int indentAmt, boolean writeHeader) {
        this.target = target;

        this.indentAmount = indentAmt;
        // An amount of zero or less turns off line breaks as well as spaces.
        indent = (indentAmt > 0);
        if (writeHeader) {
            writeHeader();
        }
    }


    /**
     * Create a generator that writes to a Writer.
     */
    public XmlCEGenerator(Writer writer, int indentAmt,  boolean writeHeader) {
        this.writer = writer;

        this.indentAmount = indentAmt;
        indent = (indentAmt > 0);

        if (writeHeader) {
            writeHeader();
        }
    }

    /**
     * Create a generator that writes to an OutputStream
     * as UTF8.
     */
    public XmlCEGenerator(OutputStream os, int indentAmt)
        throws UnsupportedEncodingException {

        // The charset matches the UTF-8 encoding declared in the header.
        writer = new OutputStreamWriter(os, "UTF8");
        this.indentAmount = indentAmt;
        indent = (indentAmt > 0);

        writeHeader();
    }

    public void close() {
        // Nulling the writer makes a second close a no-op and makes later writes do nothing. If
        // close throws, the writer stays set.
        if (writer != null) {
            try {
                writer.close();
                writer = null;
            } catch (IOException e) { }
        }
    }

    /**
     * Write header of the XML document
     */
    private void writeHeader() {
        StringBuffer buf = getStringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        flush(buf);
    }

    private void addIndentSpaces(StringBuffer buf) {
        // This writes depth times indentAmount spaces, for example depth 2 and amount 4 give 8.
        for (int i=0; i<depth; i++) {
            for (int j=0; j<indentAmount; j++) {
                buf.append(' ');
            }
        }
    }


    /**
     * Adds an XML element with the given tag name.
     */
    public void addElement(String tagName, boolean endTag) {

        addElement(tagName, null, endTag);
    }


    /**
     * Adds an XML element with the given tag name.
     */
    public void addElement(String tagName, String textValue) {

        addElement(tagName, null, false);
        addText(textValue);
        endElement(tagName);
    }


    /**
     * Adds a stand-alone XML element with the given tag name and atributes.
     * The element can have text value set on it.
     */
    public void addElement(String tagName, XmlCEAttribs attribs,
                           boolean endTag) {


        StringBuffer buf = getStringBuffer();

        if (indent) {
            buf.append(lineSeparator);
            addIndentSpaces(buf);
        }
        buf.append('<');
        buf.append(tagName);
        if (attribs != null && attribs.size() > 0) {
            ArrayList<String> attribList = sort(attribs);
            for (String key : attribList) {
                String val = attribs.get(key);
                buf.append(" ");
                buf.append(key);
                buf.append('=');
                buf.append('"');
                appendTextValue(buf, val);
                buf.append('"');
            }
        }

        // Set this if no text will be added to the element
        if (endTag) {
            // A self-closing element needs no endElement, so depth is left unchanged.
            buf.append('/');
        } else {
            // Each open element must be matched by exactly one endElement to bring depth back.
            depth++;
        }

        buf.append('>');

        flush(buf);

    }

	/**
	 * Keys are sorted so attributes come out in a stable order. If sorting throws, for example on
	 * a null key, the keys are written in whatever order the list holds.
	 */
	private ArrayList<String> sort(XmlCEAttribs attribs) {

        ArrayList<String> attribList = new ArrayList<String>(attribs.size());
        for (String key : attribs.keySet()) {
            attribList.add (key);
        }
        try {
            Collections.sort(attribList);
        } catch (Exception e) {
            // Ignore sorting error
        }
		return attribList;
	}

    /**
     * Get either the StringBuffer target, or a new StringBuffer.
     */
    private StringBuffer getStringBuffer () {
        StringBuffer buf = null;
        // With a target, every piece is appended straight to it and flush writes nothing, because
        // writer is null. With a writer, each call builds a fresh buffer.
        if (target == null) {
            buf = new StringBuffer();
        } else {
            buf = target;
        }

        return buf;
    }

    /**
     * Ends the XML element with the given tag name.
     */
    public void endElement(String tagName) {

        StringBuffer buf = getStringBuffer();

        // Decrement before indenting so the closing tag lines up with its opening tag. More end
        // calls than opens make depth negative, which writes no indent spaces.
        depth--;
        // Text puts the closing tag on the same line as the text. The flag is reset so the
        // parent's closing tag goes on its own line.
        if (textAdded) {
            textAdded = false;
        } else if (indent) {
            buf.append(lineSeparator);
            addIndentSpaces(buf);
        }
        buf.append('<');
        buf.append('/');
        buf.append(tagName);
        buf.append('>');

        flush(buf);

    }

    /**
     * Write the text data sent.
     */
    public void addData(String text) {

        if (text == null) {
            text = "";
        }

        StringBuffer buf = getStringBuffer();

        // CDATA content is written without escaping, except that an embedded end marker is split
        // across two sections. A null becomes an empty section.
        buf.append("<![CDATA[");
        buf.append(text.replace("]]>", "]]]]><![CDATA[>"));
        buf.append("]]>");

        flush(buf);
        textAdded = true;
    }


    public void addText(String text) {
        if (text == null) {
            text = "";
        }

        StringBuffer buf = getStringBuffer();
        appendTextValue(buf, text);

        flush(buf);
        textAdded = true;

    }


    private void appendTextValue(StringBuffer target, String val) {

        // A null attribute value is written as an empty string.
        if (val == null) {
            return;
        }
        for (int i=0; i<val.length(); i++) {
            char ch = val.charAt(i);
            String encoded = encodeCharacter(ch);
            if (encoded != null) {
                target.append(encoded);
            } else {
                target.append(ch);
            }
        }
    }


    private void flush(StringBuffer buf) {
        // IO errors are ignored. Flushing after each piece pushes output as soon as it is
        // generated.
        if (writer != null) {
            try {
                writer.write(buf.toString());
                writer.flush();
            } catch (IOException e) { }
        }
    }
    

    /**
     * Escapes &lt; &gt; ' " &amp; and newlines in an HTML or XML element or attribute.
     * Escape character are &amp;lt; &amp;gt; &amp;apos; &amp;quot; &amp;amp; &amp;#xA;
     */
    public static String encode(String in) {

        StringBuffer out = new StringBuffer();

        // in must not be null. For example, "a<b" becomes "a&lt;b".
        for (int i = 0; i < in.length(); i++) {
            char ch = in.charAt(i);
            String encoded = encodeCharacter(ch);
            if (encoded != null) {
                out.append(encoded);
            } else {
                out.append(ch);
            }
        }

        return out.toString();
    }

    /**
     * Encodes &lt; &gt; ' " &amp; or a newline as an XML entity.
     * Returns null for other characters.  
     */
    public static String encodeCharacter(char ch) {
        String encoded = null;

        switch (ch) {
        case '&':
            encoded = "&amp;";
            break;
        case '>':
            encoded = "&gt;";
            break;
        case '<':
            encoded = "&lt;";
            break;
        case '\'':
            encoded = "&apos;";
            break;
        case '"':
            encoded = "&quot;";
            break;
        case '\n':
            // A newline is escaped so that it survives attribute-value normalization instead of
            // becoming a space.
            encoded = "&#xA;";
            break;
        default:
            // Do nothing since encoded initialized to null
        }

        return encoded;
    }

}
