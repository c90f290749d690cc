package com.ibm.esupport.collection.viewer.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ibm.esupport.collection.viewer.core.internal.CollectionViewerCoreLogger;

/**
 * Utility methods for parsing, serializing and encoding XML documents.
 */

public class XMLUtils {
	private static final String Copyright = "(C) COPYRIGHT Sample Vendor Inc., 2004, 2006. " +
	"All Rights Reserved * Licensed Materials - Property of Sample Vendor US Government Users Restricted Rights " +
	"- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";
	private static Logger logger = CollectionViewerCoreLogger.logger;

	/**
	 * Method to get a document builder.
	 * @return DocumentBuilder object, or null if it could not be created
	 */
	public static DocumentBuilder getDocumentBuilder() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder  builder  = null;

		// With validation off, a document that does not match its DTD still parses. Namespace
		// awareness keeps prefixes and namespace URIs on elements and attributes.
		factory.setValidating(false);
		factory.setNamespaceAware(true);

		try {
			builder = factory.newDocumentBuilder();
		}

		catch (Exception e) {
			// Failures are only logged at FINE, so callers must handle a null builder.
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", thrown while trying to fabricate a new XML document builder.").toString(), e);

		}

		return builder;
	}

	/**
	 * Method to generate a Document from a string of XML data.
	 * @params xmlData Actual XML data String.
	 * @return Document object.
	 */
	public static Document getDocumentFromString(String xmlData) {
		Document doc = null;

		try {
			// Any failure, including a null xmlData, is logged and turns into a null return.
			Reader reader = new StringReader(xmlData);

			doc = getDocument(reader);
		} catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", while parsing an XML document.").toString(), e);
		}

		return doc;
	}
	
	/**
	 * Method to generate a Document from a file of XML data.
	 * @params file A valid XML doc content file
	 * @return Document object.
	 * @see XMLUtils#getDocumentFromFile(String)
	 */
	public static Document getDocumentFromFile(File file) {
		// A null file throws here, before the path-based overload's error handling is reached.
		return getDocumentFromFile(file.getAbsolutePath());
	}

	/**
	 * Method to generate a Document from a URI of XML data.
	 * @params path URI to a valid XML doc content file
	 * @return Document object.
	 */
	public static Document getDocumentFromURI(String path) {
		Document doc = null;

		try {
			URL url = new URL(path);
			URLConnection urlConnection = url.openConnection();
			// The bytes are always decoded as UTF-8, not the encoding named by the server
			// or the XML declaration.
			Reader reader = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");		

			doc = getDocument(reader);		

		}catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", while parsing an XML document.").toString(), e);
		}

		return doc;
	}

	/**
	 * Method to generate a Document from a file path of XML data.
	 * @param path Full path to a valid XML doc content file
	 * @return Document object.
	 */
	public static Document getDocumentFromFile(String path) {
		Document doc = null;
		InputStream in = null;
		try {
			in = new FileInputStream(path);

			// The bytes are always decoded as UTF-8. Because the parser gets a Reader, the
			// encoding in the XML declaration is not used.
			doc = getDocument(new InputStreamReader(in,"UTF-8"));
			in.close();
		} catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception [")
			.append(e.getMessage())
			.append("] caught trying to create document from file: ")
			.append(path)
			.append(".")
			.toString(), e);
			// If the stream was never opened, the inner catch absorbs the failed close, so the
			// method still returns null instead of throwing.
			try {
				in.close();
			} catch (Exception e1) {
			}
		}

		return doc;
	}
	
	/**
	 * Method to generate a Document from a class loader resource of XML data.
	 * @params path Resource path of a valid XML doc content file
	 * @return Document object.
	 */
	public static Document getDocumentFromWebFile(String path) {
		Document doc = null;
		InputStream in = null;
		try {
			// A missing resource gives a null stream. The reader then throws, and the method logs
			// the error and returns null.
			in= Thread.currentThread().getContextClassLoader().getResourceAsStream(path);

			doc = getDocument(new InputStreamReader(in,"UTF-8"));
			in.close();

		} catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", trying to create document from file:").append(path).append(".").toString(), e);
			try {
				in.close();
			} catch (Exception e1) {
			}
		}

		return doc;
	}
	/**
	 * Method to generate a Document from a UTF-8 encoded XML file.
	 */
	public static Document getDocumentFromFileWithUTF8(String path) {
		// Does the same work as getDocumentFromFile(String), which also reads UTF-8.
		Document doc = null;
		InputStream in = null;
		try {
			in = new FileInputStream(path);

			doc = getDocument(new InputStreamReader(in,"UTF-8"));
			in.close();
		} catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", trying to create document from file:").append(path).append(".").toString(), e);
			try {
				in.close();
			} catch (Exception e1) {
			}
		}

		return doc;
	}

	/**
	 * Method to generate a Document via a Reader.
	 * @return Document object.
	 */
	public static Document getDocument(Reader reader) throws Exception {
		Document doc = null;
		DocumentBuilder builder = getDocumentBuilder();

		// Without a builder the result is null. Parse errors are not caught here; they reach the
		// caller.
		if (builder != null) {
			try {
				// Each call gets a new builder, so the resolver and error handler set here affect
				// only this parse.
				builder.setEntityResolver(new DTDResolver());
				builder.setErrorHandler(new MyErrorHandler());

				doc = builder.parse(new InputSource(reader));
			}
			
			catch (Exception e) {
				throw(e);
			}
		}

		return(doc);
	}

	/**
	 * Method to create a string representation of the XML serialized document passed into it.
	 * @params doc The document to stringify.
	 * @return XML content (serialized) as a String if successful, otherwise null.
	 */
	public static String DocumentToString(Document doc) {
		try {
			StringWriter stringWriter = new StringWriter();
			writeDocument(stringWriter, doc);
			
			// writeDocument logs and swallows serializer errors, so a failed serialization can
			// still return partial or empty text rather than null.
			return (stringWriter.toString());
		}
		
		catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", element to string.").toString(), e);
		}
		
		return(null);
	}
	
	/**
	 * Same as DocumentToString, but for a single element and its subtree.
	 */
	public static String ElementToString(Element el) {
		try {
			StringWriter stringWriter = new StringWriter();
			writeDocument(stringWriter, el);
			
			return (stringWriter.toString());
		}
		
		catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", document to string.").toString(), e);
		}
		
		return(null);
	}
	/**
	 * write to file
	 * @param fn
	 * @param doc
	 */
	public static void writeDocumentToFile(String fn, Document doc) {
		try {
			writeDocumentToFile(new File(fn), doc);
		} catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", trying to write document to file: ").append(fn).append(".").toString(), e);
		}
	}

	/**
	 * Method to write a file representation of the XML serialized document passed into it.
	 * @params file The file to write.
	 * @params doc Document to serialize/write.
	 */
	public static void writeDocumentToFile(File file, Document doc) {
		// The current file is renamed to its .prev backup before writing, so the old content
		// survives a failed write.
		backupXMLFile(file);
		try {
			Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");			
			writeDocument(fileWriter, doc);
			fileWriter.close();
		} catch (Exception e) {
			logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", trying to write document to file:").append(file.getName()).append(".").toString(), e);
			// Restore runs only when opening or closing the writer throws. Serializer errors are logged
			// inside writeDocument and never reach this catch.
			restoreXMLFile(file);
		}
	}

	/**
	 * Method to write the XML serialized document passed into it to the specified Writer.
	 * @params out The Writer to write the document to.
	 * @params doc The document to serialize/write.
	 */
	public static void writeDocument(Writer out, Document doc) {
		if (out != null) {
			try {
				
				XMLSerializer serializer = getSerializer(out);
				serializer.serialize(doc);
			}
			
			catch (Exception e) {
				logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", trying to serialize XML document.").toString(), e);
			}
		}
	}

	/**
	 * Method to write the XML serialized element passed into it to the specified Writer.
	 * @params out The Writer to write the element to.
	 * @params el The element to serialize/write.
	 */
	public static void writeDocument(Writer out, Element el) {
		if (out != null) {
			try {
				XMLSerializer serializer = getSerializer(out);
				
				serializer.serialize(el);
			}
			
			catch (Exception e) {
				logger.log(Level.FINE, new StringBuilder("Exception:").append(e.getMessage()).append(", trying to write XML document.").toString(), e);
			}
		}
	}

	/**
	 *  Method to create the Xerces XMLSerializer that does the dirty work for us.
	 *  @param out Writer to send XMLSerializer output to.
	 */
	protected static XMLSerializer getSerializer(Writer out) {
		OutputFormat of = new OutputFormat();
		of.setMethod("xml");
		// Whitespace in text content is kept as is. setIndent(2) indents nested elements by two
		// spaces.
		of.setPreserveSpace(true);
		of.setIndent(2);
		XMLSerializer serial = new XMLSerializer(out,of);

		return serial;
	}

	/**
	 * Method to move the XML file in question to a ".prev" backup, replacing any existing backup.
	 * @params file The file to backup.
	 */
	public static void backupXMLFile(File file) {
		// For report.xml the backup is report.xml.prev in the same directory.
		File backupFile = new File(file.getAbsolutePath() + ".prev");

		if (backupFile.isFile() && backupFile.exists())
			backupFile.delete();

		// The rename result is not checked. If the file does not exist yet, nothing is moved and
		// the next write creates it.
		file.renameTo(backupFile);
	}

	/**
	 * Method to restore the XML file in question from its ".prev" backup.
	 * @params file The file to restore.
	 */
	public static void restoreXMLFile(File file) {
		File backupFile = new File(file.getAbsolutePath() + ".prev");

		// The current file is deleted first so that the backup can be renamed onto its name.
		if (file.isFile() && file.exists())
			file.delete();

		backupFile.renameTo(file);
	}

	 
	/**
	 * Escapes quote, less-than, ampersand and greater-than, so a&b<c becomes a&amp;b&lt;c.
	 * Newlines and spaces pass through unchanged, unlike encodeXMLStr.
	 */
	public static String encodeXMLStrByLine(String input) throws Exception {
		StringReader sr = new StringReader(input);
		StringBuffer   out = new StringBuffer();
		StringBuffer linebuffer=new StringBuffer();
		
		int iInt = 0;
		char iChar = '\0';
		
		while((iInt = sr.read()) != -1) {
			iChar = (char)iInt;
			if(iChar == '\"') {
				out.append("&quot;");
			}
			else if(iChar == '<') {
				out.append("&lt;");
			}
			else if(iChar == '&') {
				out.append("&amp;");
			}
			else if(iChar == '>') {
				out.append("&gt;");
			}
			else {
				out.append(iChar);
			}
		}

		return out.toString();
	}
	
	/**
	 * transfer escaped &lt;br&gt; to be a literal <br>
	 * @param input
	 * @return
	 */
	public static String decodeXMLNewLine(String input) {
		int iInt = 0;
		char iChar = '\0';
		StringBuffer buffer=new StringBuffer();
		int loc=0;
		boolean isFound=false;
		// Each escaped &lt;br&gt; becomes a literal <br>, so a&lt;br&gt;b gives a<br>b. Input with
		// no match is returned as the same object.
		while((loc=input.indexOf("&lt;br&gt;"))!=-1) { //$NON-NLS-1$
			buffer.append(input.substring(0,loc));
			input=input.substring(loc+"&lt;br&gt;".length()); //$NON-NLS-1$
			buffer.append("<br>");
			isFound=true;
		}
		if (isFound) {
			buffer.append(input);
			return buffer.toString();
		}
		return input;
	}
	
	/**
	 * Escapes quote, less-than and greater-than, turns each newline into <br> and each space into
	 * &nbsp;. An ampersand is left as is, so "a b\n" becomes "a&nbsp;b<br>".
	 */
	public static String encodeXMLStr(String input) throws Exception {
		StringReader sr = new StringReader(input);
		StringBuffer   out = new StringBuffer();
		
		int iInt = 0;
		char iChar = '\0';
		
		while((iInt = sr.read()) != -1) {
			iChar = (char)iInt;
			if(iChar == '\"') {
				out.append("&quot;");
			}
			else if(iChar == '<') {
				out.append("&lt;");
			}
			else if(iChar == '>') {
				out.append("&gt;");
			}
			else if(iChar == '\n') {
				out.append("<br>");
			}
			else if(iChar == ' ') {
				out.append("&nbsp;");
			}
			else {
				out.append(iChar);
			}
		}
		return out.toString();
	}
	public static String decodeXMLStr(String input) throws Exception {
		StringBuffer st= new StringBuffer(input);
		// Order matters: entities are decoded before <br> is turned back into a newline, so an
		// escaped &lt;br&gt; in the input also ends up as a newline. &nbsp; is left as is.
		st=replaceAll(st,"&quot;","\"");
		st=replaceAll(st,"&lt;","<");
		st=replaceAll(st,"&gt;",">");
		st=replaceAll(st,"<br>","\n");
		return st.toString();
	}
	/**
	 * Replaces every occurrence of string with string2.
	 */
	private static StringBuffer replaceAll(StringBuffer st, String string, String string2) {
		StringBuffer b=new StringBuffer();
		int loc=0;
		int from=0;
		// Scans once from left to right; text produced by a replacement is not scanned again.
		// The search text must not be empty.
		while (-1!=(loc=st.indexOf(string,from))) {
			b.append(st.substring(from,loc));
			b.append(string2);
			from=loc+string.length();
		}
		if (from==0)
			return st;
		b.append(st.substring(from));
		return b;
		
	}

	public static String encodeXML(Element el) throws Exception {
		// If serialization returns null, encodeXMLStr throws instead of returning null.
		String string=ElementToString(el);
		return encodeXMLStr(string);
	}

	public static void main(String[] args) {
		;
	}
}
