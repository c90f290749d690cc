/*
 * Packages one collector, with its runtime, its prerequisites and its launch scripts, into a
 * single zip archive built with a JarOutputStream, with every entry placed under an "ISALite"
 * folder. exportCollector drives the whole run: createJarStream opens the shared jos stream, and
 * createLocaleFile, exportAutoPD, exportPrereqs and exportLaunchers then add entries through the
 * addFile family. closeJarStream finishes the archive. Classpath entries gathered in
 * dependencyJars while collectors and prerequisites are exported are later spliced into the
 * AUTOPD_CP lines of the launch scripts. This only works if those steps run in that order, so each
 * add method must be called between createJarStream and closeJarStream.
 */
package com.ibm.esupport.autopd.core.local;

import com.ibm.esupport.autopd.core.collection.registry.CollectionRegistry;
import com.ibm.esupport.autopd.core.internal.AutoPDEsupportLogger;
import com.ibm.esupport.autopd.core.nls.Messages;
import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;
import com.ibm.esupport.autopd.model.collection.CollectionResourcesDescriptor;
import com.ibm.esupport.autopd.model.collection.NLSInfo;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.InvalidEntityIdentifierException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The class is an eagerly built singleton with mutable per-export state in jos and dependencyJars,
 * so two exports must not run on it at the same time.
 */
public class ExportPortableCollector {

	private static final ExportPortableCollector INSTANCE = new ExportPortableCollector();
	// JAR file manifest attributes
	private String mfVersion = "1.3.0";
	private String mfMainClass = "IBM Support Assistant Lite";
	private String mfImplVendor = "IBM Support Assistant";
	/**
	 * This is the archive stream shared by every add method. createJarStream sets it,
	 * closeJarStream resets it to null, and exportCollector's finally block closes it if a path
	 * returned early.
	 */
	JarOutputStream jos = null;
	
	// set holds the classpath entries of all dependency JARs required for the collector
	Collection dependencyJars = new HashSet();
	/**
	 * Log records from this class use the name of CollectionService as their source class, not the
	 * name of this class.
	 */
	private static String className = CollectionService.class.getName();
	private final String AUTOPD_PLUGIN_ID   = "com.ibm.esupport.autopd.core";
	private final String ICU_JAR_NAME 		= "com.ibm.icu.jar";
	/**
	 * This is the root element name of the locale XML that createXMLDocument builds.
	 */
	private final String LOCALE_ROOT_ELEM   = "locale-list";
	/**
	 * The locale XML is written under this name into the destination directory, added to the
	 * archive under "ISALite", and deleted when the JVM exits.
	 */
	private final String LOCALE_FILENAME    = "portable-collector-properties.xml";
	private static Logger logger = AutoPDEsupportLogger.logger;
	/**
	 * This plugin id is used to find the runtime plugin and its fragments, and it is also one of
	 * the ids that exportPrereqs skips.
	 */
	static  final String	ESC_AUTOPD_ID = "com.ibm.autopd.core";
	static  final String ESC_AUTOPDSWING_ID = "com.ibm.autopd.swing.core";
	
	/**
	 * The constructor is private, so instances are obtained only through getInstance.
	 */
	private ExportPortableCollector() { }

	public static ExportPortableCollector getInstance() {
		return INSTANCE;
	}

	/**
	 * @method createJarStream
	 * 
	 */
	public int createJarStream(String destDir, String archiveName) {

		// The method returns 0 once jos is open and returns 1 if any IOException occurs while the
		// directory, the file or the stream is being created.
		String methodName = "createJarStream";
		Manifest mf = null;
		File file = null;

		// Create Jar file
		try {
			FileOutputStream fos = null;
			FileInputStream fis = null;

			// Create manifest file
			mf = new Manifest();
			// Three main manifest attributes are set from the fields above: manifest version, main
			// class and implementation vendor.
			Attributes attrs = mf.getMainAttributes();
			attrs.putValue(Attributes.Name.MANIFEST_VERSION.toString(),
					mfVersion);
			attrs.putValue(Attributes.Name.MAIN_CLASS.toString(), mfMainClass);
			attrs.putValue(Attributes.Name.IMPLEMENTATION_VENDOR.toString(),
					mfImplVendor);

			// Normalize the destination directory path name
			destDir = destDir.replace('\\', File.separatorChar);

			// mkdirs creates any missing parent directories, and its false return when the
			// directory already exists is ignored.
			File f1 = new File(destDir);
			f1.mkdirs();

			// The suffix test is case-sensitive, so "out" becomes "out.zip" and "out.jar" becomes
			// "out.jar.zip".
			if (!archiveName.endsWith(".zip")) {
				archiveName = archiveName.concat(".zip");
			}

			// Create the archive file
			if (!destDir.endsWith("/") && !destDir.endsWith("\\")) {
				// A separator is added only when the directory lacks one, so "C:/tmp" and
				// "C:/tmp/" both give "C:/tmp/out.zip".
				file = new File(destDir + "/" + archiveName);
			} else {
				file = new File(destDir + archiveName);
			}
			// If a file is already there, it is truncated when the FileOutputStream below opens
			// it, so a new export replaces the old archive.
			if (!file.exists()) {
				file.createNewFile();
			}

			fos = new FileOutputStream(file);
			// The manifest is written as the first entry when the JarOutputStream is constructed,
			// before any file that the add methods put in.
			jos = new JarOutputStream(fos, mf);
			
		} catch (IOException e) {
			// On failure jos stays as it was, and exportCollector turns this 1 into its own return
			// code 1.
			logger.logp(Level.SEVERE, className, methodName,
					Messages.E_CREATE_ARCHIVE, e);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			return 1;
		}
		
		return 0;
	}

	/**
	 * @method addFile
	 * 
	 * @param file -
	 *               file or directory to be added to the JAR
	 */
	public void addFile(String parentFullName, String fullName, File file) {
		// Copies one file, or a whole directory tree, into the archive. Each file's entry name is
		// fullName + "/" + its own name. Directories produce no entry of their own; they only
		// extend the prefix for their children. parentFullName is only concatenated and passed
		// down, so it never affects entry names. Errors are logged and swallowed, so callers
		// cannot tell whether anything was added. A path that does not exist adds nothing and
		// raises no error, because it is neither a file nor a directory.
		String methodName = "addFile";
		FileInputStream fis = null;

		try {
			byte buf[] = null;
			int bytesRead = 0;
			String filename = file.getAbsolutePath();
			String name = file.getName();
			// copy file to JAR file
			if (file.isFile() && file.length() > 0) {
				// The buffer is as large as the whole file, so a file is usually copied in a
				// single read. Empty files are excluded by the length check and get no entry.
				buf = new byte[(int) file.length()];
				fis = new FileInputStream(filename);
				// With a null fullName, the entry is just the bare file name at the archive root.
				if (fullName != null)
					name = fullName.concat("/".concat(name));
				JarEntry entry = new JarEntry(name);
				// An entry name already in the archive makes putNextEntry throw ZipException, an
				// IOException. The catch below logs it at FINE, and that file is left out.
				jos.putNextEntry(entry);
				// read returns -1 at end of file, which ends the copy.
				while ((bytesRead = fis.read(buf)) != -1) {
					jos.write(buf, 0, bytesRead);
				}
			}

			// This check is separate from the file branch, so a directory is walked even when it
			// is empty, and its listing may be empty.
			if (file.isDirectory()) {
				File[] fileArray = file.listFiles();
				parentFullName = parentFullName.concat(name);
				fis = null;
				String pName;
				// Children get the prefix fullName/dirName. For example, addFile(loc, "ISALite",
				// the "scripts" directory holding "a.xml") adds "ISALite/scripts/a.xml", and one
				// level deeper gives "ISALite/scripts/sub/b.xml".
				if (fullName != null)
					pName = fullName.concat("/".concat(name));
				else
					pName = name;
				// Each child is handled by its own recursive call, so one failing file is logged
				// and the rest of the tree is still added.
				for (int i = 0; i < fileArray.length; i++) {
					addFile(parentFullName, pName, fileArray[i]);
				}
			}
		} catch (IOException ioe) {
			// IOExceptions, including duplicate entry names, are logged only at FINE. Other
			// exceptions are logged as SEVERE with the localized message below.
			logger.logp(Level.FINE, className, methodName,
					"IOException when adding file to standalone collector: " + file.getAbsolutePath(), ioe);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
		} catch (Exception e) {
			String message = Messages.bind(Messages.E_ADD_FILE_STDCOLLECTOR, file.getAbsolutePath());
			logger.logp(Level.SEVERE, className, methodName, message, e);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
		}
		finally {
			// closeEntry runs on every path. After a directory, or a skipped or failed file, no
			// entry is open and ZipOutputStream.closeEntry does nothing.
			try {
				if (file.isFile() && fis!=null)
					fis.close();
				jos.closeEntry();
			}
			catch (IOException ioe) {
				logger.logp(Level.FINE, className, methodName,
				"IOException when adding file to standalone collector: " + file.getAbsolutePath(), ioe);
				logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			}
		}
	}


	/**
	 * @method addFileEndsWith
	 * @param  parentFullName - high level dir name 
	 * @param  fullName       - low level dir name
	 * @param  file           - file to be added to jar/zip
	 * @param  suffix         - suffix the file must match to be added to jar/zip
	 */
	public void addFileEndsWith(String parentFullName, String fullName, File file, String suffix) {
		// The method works like addFile, except that only files whose names end with suffix are
		// copied. Directories are still walked whatever their names, so matching files deep in a
		// tree keep their relative path. For example, addFileEndsWith("", "ISALite", the "com"
		// directory, ".class") adds "ISALite/com/x/Y.class". Log records carry the method name
		// "addFile".
		String methodName = "addFile";
		FileInputStream fis = null;

		try {
			byte buf[] = null;
			int bytesRead = 0;
			String filename = file.getAbsolutePath();
			String name = file.getName();
			// The match is case-sensitive, so with the suffix ".class" a file named "A.CLASS" is
			// not added.
			boolean match = file.getName().endsWith(suffix);
			// copy file to JAR file
			if (file.isFile() && file.length() > 0 && match) {
				buf = new byte[(int) file.length()];
				fis = new FileInputStream(filename);
				if (fullName != null)
					name = fullName.concat("/".concat(name));
				JarEntry entry = new JarEntry(name);
				jos.putNextEntry(entry);
				while ((bytesRead = fis.read(buf)) != -1) {
					jos.write(buf, 0, bytesRead);
				}
			}

			// The directory branch ignores match, because a directory name almost never carries
			// the file suffix, yet its contents must still be searched.
			if (file.isDirectory()) {
				File[] fileArray = file.listFiles();
				parentFullName = parentFullName.concat(name);
				fis = null;
				String pName;
				if (fullName != null)
					pName = fullName.concat("/".concat(name));
				else
					pName = name;
				for (int i = 0; i < fileArray.length; i++) {
					// The same suffix is passed to every level of the walk.
					addFileEndsWith(parentFullName, pName, fileArray[i], suffix);
				}
			}
		} catch (IOException ioe) {
			logger.logp(Level.FINE, className, methodName,
					"IOException when adding file to standalone collector: " + file.getAbsolutePath(), ioe);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
		} catch (Exception e) {
			String message = Messages.bind(Messages.E_ADD_FILE_STDCOLLECTOR, file.getAbsolutePath());
			logger.logp(Level.SEVERE, className, methodName, message, e);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
		}
		finally {
			try {
				if (file.isFile() && fis!=null)
					fis.close();
				jos.closeEntry();
			}
			catch (IOException ioe) {
				logger.logp(Level.FINE, className, methodName,
				"IOException when adding file to standalone collector: " + file.getAbsolutePath(), ioe);
				logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			}
		}
	}
	
	/**
	 * @method addFileViaStream
	 * 
	 * This method is used when the file to be added into the jar is passed in
	 * as a Stream.
	 * 
	 * @param stream -
	 *            Stream to be copied into the jar
	 * @param name -
	 *            name the added file is to have
	 */
	public void addFileViaStream(InputStream stream, String localeUpdDir, String name) {
		// The method copies an already open stream into one entry named localeUpdDir/name, or just
		// name when localeUpdDir is null. It closes the caller's stream in every case.
		String methodName = "addFileViaStream";

		try {
			byte buf[] = null;
			String filename = name;
			int bytesRead = 0;
			buf = new byte[1024];
			
			// For example, localeUpdDir "ISALite/nl" and name "a.properties" give the entry
			// "ISALite/nl/a.properties".
			if (localeUpdDir != null)
				filename = localeUpdDir.concat("/".concat(filename));
			JarEntry entry = new JarEntry(filename);
			jos.putNextEntry(entry);	    
			
			// The copy uses a fixed 1 KB buffer, since a stream's length is not known in advance,
			// and it stops when read reports end of stream.
			while ((bytesRead = stream.read(buf)) > 0) {
				jos.write(buf, 0, bytesRead);
			}
			
		} catch (IOException ioe) {
			logger.logp(Level.FINE, className, methodName,
					"IOException when adding file to standalone collector: "
							+ name, ioe);
			logger.exiting(className, methodName,
					AutoPDEsupportConstants.FAILED);
		} catch (Exception e) {			
			String message = Messages.bind(
					Messages.E_ADD_FILE_STDCOLLECTOR, name);
			logger.logp(Level.SEVERE, className, methodName, message, e);
			logger.exiting(className, methodName,
					AutoPDEsupportConstants.FAILED);
		}
		finally {
			try {
				// The stream passed in is owned and closed here, so callers must not reuse it
				// after the call.
				if (stream != null)
					stream.close();
	    		jos.closeEntry();
			}
			catch (IOException ioe) {
				logger.logp(Level.FINE, className, methodName,
						"IOException when adding file to standalone collector: "
								+ name, ioe);
				logger.exiting(className, methodName,
						AutoPDEsupportConstants.FAILED);
			}
		}
	}

	/**
	 * This works the same as the three-argument overload, but uses name as the full entry name
	 * with no directory prefix.
	 */
	public void addFileViaStream(InputStream stream, String name) {
		String methodName = "addFileViaStream";

		try {
			byte buf[] = null;
			int bytesRead = 0;
			buf = new byte[1024];
			// The name is used as it stands, so it must already contain any folder path, such as
			// "ISALite/x.xml".
			JarEntry entry = new JarEntry(name);
			jos.putNextEntry(entry);	    
			
			while ((bytesRead = stream.read(buf)) > 0) {
				jos.write(buf, 0, bytesRead);
			}
			
		} catch (IOException ioe) {
			logger.logp(Level.FINE, className, methodName,
					"IOException when adding file to standalone collector: "
							+ name, ioe);
			logger.exiting(className, methodName,
					AutoPDEsupportConstants.FAILED);
		} catch (Exception e) {			
			String message = Messages.bind(
					Messages.E_ADD_FILE_STDCOLLECTOR, name);
			logger.logp(Level.SEVERE, className, methodName, message, e);
			logger.exiting(className, methodName,
					AutoPDEsupportConstants.FAILED);
		}
		finally {
			try {
				if (stream != null)
					stream.close();
	    		jos.closeEntry();
			}
			catch (IOException ioe) {
				logger.logp(Level.FINE, className, methodName,
						"IOException when adding file to standalone collector: "
								+ name, ioe);
				logger.exiting(className, methodName,
						AutoPDEsupportConstants.FAILED);
			}
		}
	}
	
	/**
	 * @method addFileByName
	 * Adds file to Jar/Zip. File specified by absolute path in param file. 
	 * Target name specified by String fname
	 */
	public void addFileByName(String parentFullName, String fullName, File file, String fname) {
	    // The method copies a single regular, non-empty file under a new entry name,
	    // fullName/fname. Directories are ignored, with no recursion.
	    String methodName = "addFileByName";
	    FileInputStream fis = null;
	    
	    try {
	      byte buf[] = null;
	      int bytesRead = 0;
	      String filename = file.getAbsolutePath();
	      String name = file.getName();
	      // copy file to JAR file
	      if (file.isFile() && file.length() > 0) {
	        // As in addFile, the whole file fits the buffer, and empty or missing files add no
	        // entry.
	        buf = new byte[(int) file.length()];
	        fis = new FileInputStream(filename);
	        // fname is used only when fullName is non-null. With a null fullName, the entry keeps
	        // the file's own name and fname has no effect. For example, fullName "ISALite/lib",
	        // the file "a_2.jar" and fname "a.jar" give "ISALite/lib/a.jar".
	        if (fullName != null)
	        	name = fullName.concat("/".concat(fname));
	        JarEntry entry = new JarEntry(name);
	        jos.putNextEntry(entry);
	        while ((bytesRead = fis.read(buf)) != -1) {
	          jos.write(buf, 0, bytesRead);
	        }
	      }
	      
	    } catch (IOException ioe) {
	      logger.logp(Level.FINE, className, methodName,
				"IOException when adding file to standalone collector: " + file.getAbsolutePath(), ioe);
	      logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
	    } catch (Exception e) {
			String message = Messages.bind(Messages.E_ADD_FILE_STDCOLLECTOR, file.getAbsolutePath());
			logger.logp(Level.SEVERE, className, methodName, message, e);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
		}
	    finally {
	    	try {
		    	if (file.isFile() && fis!=null)
		    		fis.close();
				jos.closeEntry();
	    	}
	    	catch (IOException ioe) {
	    	      logger.logp(Level.FINE, className, methodName,
	  					"IOException when adding file to standalone collector: " + file.getAbsolutePath(), ioe);
	    	      logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
	    	}
	    }
	}

	/**
	 * @method closeJarStream
	 *  
	 */
	public int closeJarStream() {

		// A return of 0 means the archive was fully written, including the zip central directory
		// that close writes. A return of 1 means no stream was open or closing it failed.
		String methodName = "closeJarStream";
		// Close output stream and create the Jar file
		// If the Jar stream was never created or is already closed it is null
		if (jos == null) {
		  // Return 1(error) since 0 should be returned
		  // only when jar stream closed successfully. 
		  return 1;	
		}
	 
		// If close throws, jos keeps its old value, so exportCollector's finally block will call
		// this method once more.
		try {
			jos.close();
		} catch (IOException e) {
			logger.logp(Level.SEVERE, className, methodName,
					Messages.E_IO_CLOSE_ARCHIVE, e);
			logger.exiting(className, methodName,
					AutoPDEsupportConstants.FAILED);
			return 1;
		} catch (Exception e) {
			logger.logp(Level.SEVERE, className, methodName,
					Messages.E_CLOSE_ARCHIVE, e);
			logger.exiting(className, methodName,
					AutoPDEsupportConstants.FAILED);
			return 1;
		}
		// Clearing jos marks the archive as finished, which makes a second call return 1 and lets
		// the finally block in exportCollector skip closing.
		jos = null;

		return 0;
	}

	public int getFragments(){
		return 0;
	}
	/**
	 * This method uses DOM parser to get a Document object and define document
	 * attributes, as well as creating specific collector's elements
	 */
	private Document createXMLDocument(List xmlList) {

		// The method builds one nlsinfo element per list entry under a single locale-list root.
		// For example, entries (en, US) and an entry with a null country give two children: the
		// first with lang and country attributes, the second with lang only. If no parser can be
		// built, the failure is logged at FINE and null is returned.
		String methodName = "createXMLDocument";
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder theDocumentBuilder;
		Document document = null;

		try {
			theDocumentBuilder = docBuilderFactory.newDocumentBuilder();
			document = theDocumentBuilder.newDocument();

			// Get Document object
			// and create root element
			Element root = document.createElement(LOCALE_ROOT_ELEM);
			// The root is attached first, so the document has it even when xmlList is empty,
			// giving an empty locale-list.
			document.appendChild(root);

			// Every list element must be an NLSInfo, or the cast throws ClassCastException, which
			// this method does not catch.
			for(Iterator iter = xmlList.iterator(); iter.hasNext();) {
				NLSInfo nlsInfo = (NLSInfo)iter.next();
				// Create top level element
			    Element e = document.createElement("nlsinfo");
			    
			    // create lang element
				if (nlsInfo.getLang() != null) {
					// An attribute is written only when its getter is non-null, so a missing lang
					// or country is left out rather than written empty.
					e.setAttribute("lang", nlsInfo.getLang());
				}
				
				// create country element
				if (nlsInfo.getCountry() != null) {
					e.setAttribute("country", nlsInfo.getCountry());
				}
				root.appendChild(e);
			}
		} catch (ParserConfigurationException pce) {
			// Parser with specified options can't be built
			logger.logp(Level.FINE, className, methodName,
					"ParserConfigurationException when creating the DocumentBuilder", pce);
		}

		// The document is still null here when ParserConfigurationException was caught.
		return document;
	}
	
	/**
	 * This method creates the list of NLS info tags to be added to the NLS info table
	 */
	public int createLocaleFile (String collectorID, String destDir, String archiveName) {
		// The method decides which locales the portable collector can offer, writes them as XML,
		// and adds the file to the open archive, so jos must already be open. It returns 0 on
		// every path shown, including when the collector is unknown or the XML write fails.
		String methodName = "createLocaleFile";
		String[] prereqIds = null;
		List lNLS = new ArrayList();
		
		// If the registry has no descriptor, or the descriptor has no collector config, nothing is
		// written and 0 is still returned.
		CollectionResourcesDescriptor crd = CollectionRegistry.getInstance().getServiceResource(collectorID);
		// A locale survives only if every prerequisite also supports it. getPrereqNLSInfo checks
		// each prerequisite's product in turn and stops at the first one that does not support the
		// locale.
		if (crd != null && crd.getCollectorConfig() != null) {
			NLSInfo[] nls = crd.getNLSInfo();
			if (nls != null) {
				// Each of the collector's own NLS entries is tested separately, and the
				// prerequisite list is fetched again for each entry.
				for (int i=0; i < nls.length; i++) {
					// check for collector prereqs & extends
					boolean toAdd = true;
					// get prereqs, check for prereqs that have NL dependencies
					prereqIds = CollectionRegistry.findRequiredBundlesByCollectorConfig(collectorID);
					// When there are no prerequisites, toAdd stays true and every declared locale
					// is kept.
					if (prereqIds.length > 0) {
						for (int j=0; j < prereqIds.length; j++) {
							// get product ID for bundle ID
							String t1 = CollectionRegistry.findProductID(prereqIds[j]);
							// access product prereqs
							if (toAdd)
								toAdd = getPrereqNLSInfo(t1, nls[i].getLang(), nls[i].getCountry());
						}
					}
					// Only lang and country are copied into a new NLSInfo, so nothing else from
					// the descriptor's entry reaches the XML.
					if (toAdd)
						lNLS.add(new NLSInfo(nls[i].getLang(), nls[i].getCountry()));
				}
			}
			else {
				// for repair-only portable, add in minimal NL collas
				lNLS.add(new NLSInfo ("en", "US"));
				// A collector that declares no NLS info at all still gets these two fixed entries,
				// so the locale file is never empty in that case.
				lNLS.add(new NLSInfo ("en"));
			}

			// Get xml document and use XML Serializer to save it
			// to a file that will be written to the Jar afterwards
			Document document = createXMLDocument(lNLS);
			// OutputFormat and XMLSerializer come from the Apache Xerces serializer package, and
			// indenting only affects layout.
			try {
				OutputFormat format = new OutputFormat(document);
				format.setIndenting(true);
				FileOutputStream fout = null;
				File file = null;

				// append LOCALE file to localeFile var
				if (!destDir.endsWith("/") && !destDir.endsWith("\\"))
					file = new File(destDir + "/" + LOCALE_FILENAME);
				else
					file = new File(destDir + LOCALE_FILENAME);

				// The file is written into the archive's destination directory, which
				// createJarStream has already created.
				fout = new FileOutputStream(file);

				// Use a file as the output and set the formatter
				XMLSerializer output = new XMLSerializer(fout, format);
				// The stream is closed explicitly before addFile reads the file back, so all bytes
				// are on disk when it is copied.
				output.serialize(document);
				fout.close();

				// Add LOCALE file to Jar/Zip
				addFile(destDir, "ISALite", file);

				// Tag for deletion when the VM exits
				file.deleteOnExit();

			} catch (IOException ioe) {
				// I/O errors
				logger.logp(Level.FINE, className, methodName,
						"IOException when creating the locale-info xml file", ioe);
			}
		}
		// A write failure is only logged, so exportCollector never sees a non-zero code from this
		// method.
		return 0;
	}
	
	/**
	 * The method returns true when product id supports the locale lang/country, and also when the
	 * product's own prerequisites, followed recursively, support it. A product with no registered
	 * descriptor places no limit and gives true. When the descriptor's extends NLS is set and
	 * inactive, the product's own list is skipped, and only its prerequisites decide.
	 */
	private static boolean getPrereqNLSInfo(String id, String lang, String country) {
		boolean toAdd = true;
		
		try {
			// An id the registry rejects throws InvalidEntityIdentifierException, and the catch
			// below returns whatever toAdd held at that point.
			SWEntityIdentifier entityId = new SWEntityIdentifier(id);
			CollectionResourcesDescriptor crd = 
				CollectionRegistry.getInstance().getServiceResource(entityId);
			// A null descriptor leaves toAdd true, so unknown products do not remove any locale.
			if (crd != null) {
				NLSInfo[] nls = crd.getNLSInfo();
				// check for extends-only NLS. If not, do a normal NLSInfo check
				if ((crd.getExtendsNLS() == null) || (crd.getExtendsNLS().isActive())) {
					// match carries over between iterations, but it is reset each time an entry is
					// checked.
					boolean match = false;
					if (nls != null) {
						// An entry is tested at i == 0, and afterwards only while no match has
						// been found. Once one matches, toAdd stays true. For example, with
						// entries [fr, en_US] and en/US, index 0 sets toAdd false, index 1
						// matches, and the result is true. An empty, non-null array leaves toAdd
						// true.
						for (int i=0; i < nls.length; i++) {
							// keep checking until a matching entry is found
							if (toAdd == false || i == 0) {
								// for lang check
								match = false;	
								if (nls[i].getLang().compareToIgnoreCase(lang) == 0){
									match = true;
								}
								
								// for country check
								boolean match2 = false;
								// Countries match when both are null, or when both are non-null
								// and equal ignoring case, so en with no country does not match
								// en_US.
								if (nls[i].getCountry() != null && country != null &&
									nls[i].getCountry().compareToIgnoreCase(country) == 0) {
									match2 = true;
								}
								else if (nls[i].getCountry() == null && country == null) {
									match2 = true;
								}
								
		
								// both lang and country match required in order to be a 'find' 
								if (match && match2) {
									toAdd = true;
								}
								else {
									toAdd = false;
								}
							}
						}
					}
					else { // prereq has no NLS, so it won't be added
						// A product that declares no NLS info is treated as supporting no locale.
						// This differs from a missing descriptor, which supports all locales.
						toAdd = false;
					}
					
					// recurse through extends
					if (toAdd) {
						// The product's own prerequisites are checked only after its own list
						// accepts the locale, and the first false stops further checks.
						String[] prereqIds = CollectionRegistry.findRequiredBundlesByCollectorConfig(id);
						if (prereqIds.length > 0) {
							for (int i=0; i < prereqIds.length; i++) {
								// get product ID for bundle ID
								String t1 = CollectionRegistry.findProductID(prereqIds[i]);
								// access product prereqs
								if (toAdd)
									toAdd = getPrereqNLSInfo(t1, lang, country);
							}
						}
					}
				}
				else {
					// entry has extends NLS, so recurse for its prereqs
					String[] prereqIds = CollectionRegistry.findRequiredBundlesByCollectorConfig(id);
					// When extends NLS is inactive, the locale is decided only by the
					// prerequisites, and toAdd stays true if there are none.
					if (prereqIds.length > 0) {
						for (int i=0; i < prereqIds.length; i++) {
							// get product ID for bundle ID
							String t1 = CollectionRegistry.findProductID(prereqIds[i]);
							// access product prereqs
							if (toAdd)
								toAdd = getPrereqNLSInfo(t1, lang, country);
						}
					}
				}
			}			
		}
		catch (InvalidEntityIdentifierException InvEx) {
			// This uses log rather than logp, so the record carries no explicit class or method
			// name.
			logger.log(Level.FINE, "Invalid entity identifier specified: " + InvEx.getEntityIdentifier(), InvEx);
		}
		// The value is true unless some checked list lacked the locale or some prerequisite
		// rejected it.
		return toAdd;
	}
	
	/**
	 * exportCollector
	 * @param collectorID - the collector to be packaged
	 * @param destDir     - directory to put jar/zip in
	 * @param fileName    - name of target jar/zip
	 * @return int        - return code indicating success 0 => success
	 */
	public int exportCollector(String collectorID, String destDir, String fileName) {
		
		// Return codes are: 0 for success, 1 if the archive cannot be created, 2 if the runtime
		// export fails, 3 if the collector location is unknown, 4 if prerequisite export fails, 5
		// if closing fails, 6 if launcher export fails or any exception occurs, and 7 if
		// createLocaleFile returns non-zero.
		String methodName = "exportCollector";
		int rc = 0;
		try {
			// The set is cleared first because it survives between calls on the singleton, and
			// leftover entries would reach the next archive's classpath.
			dependencyJars.clear();

			// create the Collector Jar stream
			rc = createJarStream(destDir, fileName);
			// When the archive cannot be opened, jos may still be null, so the finally block has
			// nothing to close.
			if (rc != 0) {
				return 1;
			}

			// The locale file must come after createJarStream, because it is added through the
			// open stream.
			rc = createLocaleFile(collectorID, destDir, fileName);
			if (rc != 0) {
				return 7;
			}
			// include AutoPD infrastructure classes/jars
			rc = exportAutoPD();
	
			// exportAutoPD returns 1 when either runtime plugin cannot be located. The archive
			// opened above is then closed by the finally block.
			if (rc != 0) {
				return 2;
			}
			
			// The "system" collector, matched ignoring case, gets only the AutoPD files, its menu
			// and the launchers. Its collector tree and prereqs are not exported, so no jars are
			// added to its launch classpath.
			if (collectorID.compareToIgnoreCase("system") == 0) {
				String pluginRoot = null;
				
				// include AutoPD menu for system collector
				pluginRoot = CollectionRegistry.getPluginLocation(ESC_AUTOPD_ID);
				// The plugin location is assumed non-null here. A null would throw, which the
				// outer catch turns into return code 6.
				pluginRoot = pluginRoot.concat("/");
				
				// The menu is read from scripts/system/autoPDMenu.xml under the runtime plugin,
				// and it lands as "ISALite/autoPDMenu.xml" because addFile keeps only the file
				// name.
				addFile(pluginRoot, "ISALite",
						new File(pluginRoot.concat("scripts")
								.concat("/").concat("system")
								.concat("/").concat("autoPDMenu.xml")));		
				
				// include launch scripts
				rc = exportLaunchers();
				if (rc != 0) {
					return 6;
				}				
				// Closing here sets jos to null, so the finally block does not close the stream
				// again.
				rc = closeJarStream();
				if (rc != 0) {
					return 5;
				}

				return 0;
			}
			
			// find location of requested collector based on config element
			String location = CollectionRegistry.getResourceLocationByCollectorConfig(collectorID);
			if (location == null) {
				String errorMsg = Messages. bind (Messages.E_BUNDLE_LOC, collectorID);
	    		logger.logp(Level.SEVERE, className, methodName, errorMsg);
	    		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			    closeJarStream();
			    return 3;
			}
			
			// get plugin ID
			String pluginId = CollectionRegistry.findPluginIdByCollectorConfig(collectorID);
			// The collector's bundle classpath entries are recorded for the launch scripts. Since
			// this is a set, repeated entries are stored once.
			String[] bundleCP = CollectionRegistry.findBundleClasspathByPluginId(pluginId);
			for (int j = 0; j < bundleCP.length; j++) {
				dependencyJars.add(bundleCP[j]);
			}
			
						

			// Add tree of collector files to Jar file
			File[] list = getFilesInDir(location);
			// Only the top level of the collector location is filtered. plugin.xml and META-INF
			// are excluded ignoring case, and every other file and subdirectory is added whole
			// under "ISALite".
			if (list != null) {
				for (int iter = 0; iter < list.length; iter++) {
					//add all files found except plugin.xml and META-INF
					if (list[iter].isFile() && list[iter].getName().compareToIgnoreCase("plugin.xml") != 0 ) {		
						addFile(location, "ISALite", list[iter]);
					}
					else if (list[iter].isDirectory() && list[iter].getName().compareToIgnoreCase("meta-inf") != 0) {
						addFile(location, "ISALite", list[iter]);
					}
				}
			}	
						
			// For each fragment of the collector's plugin, only its "properties" directory is
			// added, as ISALite/properties/....
			String[] fragments = CollectionRegistry.findFragments(pluginId);

			for (int j = 0; j < fragments.length; j++) {
				// get location for fragment
				String fragLocation = CollectionRegistry.getPluginLocation(fragments[j]);

				//	add properties directories for fragment plugins. Should be single directory ONLY
				File f = new File(fragLocation.concat(File.separator).concat("properties"));
				// A fragment without a properties directory adds nothing, since addFile ignores
				// paths that do not exist.
				addFile(fragLocation, "ISALite", f);
			}
		
			// add prereq files that collector depends upon       	
			String[] prereqDeps = CollectionRegistry.findRequiredBundlesByCollectorConfig(collectorID);
			// exportPrereqs fills dependencyJars further, and that must happen before
			// exportLaunchers reads the set.
			rc = exportPrereqs(prereqDeps);
			if (rc != 0) {
				String errorMsg = Messages. bind (Messages.E_EXPORT_PREREQ, collectorID);
	    		logger.logp(Level.SEVERE, className, methodName, errorMsg);
	    		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
				return 4;
			}
 
			// Add files to jar to run collector.
			rc = exportLaunchers();
			if (rc != 0){
	    		logger.logp(Level.SEVERE, className, methodName, Messages.E_EXPORT_LAUNCHERS);
	    		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
				return 6;
			}
			
			// This is the normal finish. A failed close returns 5, and the finally block then
			// retries close, because jos was not cleared.
			rc = closeJarStream();
			if (rc != 0) {
				return 5;
			}
		}
		catch (Exception e) {
    		// An unexpected exception anywhere above, such as a null plugin location, ends with 6.
    		logger.logp(Level.SEVERE, className, methodName, Messages.E_EXPORT_COLLECTOR, e);
    		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
	    	return 6;
		}
		finally {
			// Closes the archive when a path returned before closeJarStream succeeded.
			if (jos != null) {
				// This covers the returns 2, 4 and 6 and the catch path. On a successful close,
				// jos is already null and this block is skipped.
				closeJarStream();
				jos = null;
			}
		}
		// The value is 0 here, since every non-zero result returned earlier.
		return rc;
	}
	
	/**
	 * exportPrereqs
	 * @param productIds - String[] of product or AutoPD collector plugin Ids 
	 * @return int       - rc. success => 0
	 */
	private int exportPrereqs(String[] productIds) {
		
		// The method exports each prerequisite bundle and, recursively, the bundles it requires.
		// It returns 1 only when an exception escapes the loop. Ids on the skip list below,
		// compared ignoring case, are left out, and so are the bundles they require, because the
		// recursion happens inside the if.
		String methodName = "exportPrereqs";
		try {
			for (int k = 0; k < productIds.length; k++) {
				String prodId=productIds[k];
				// These ids are skipped ignoring case. ESC_AUTOPD_ID is one of them, and the
				// runtime plugin's content is already added by exportAutoPD.
				if (prodId.compareToIgnoreCase("com.ibm.esupport.client") != 0 &&
						prodId.compareToIgnoreCase(ESC_AUTOPD_ID) != 0 &&
						prodId.compareToIgnoreCase(
								"com.ibm.esupport.product.core") != 0 &&
						prodId.compareToIgnoreCase(
								"com.ibm.esupport.search.core") != 0 &&
						prodId.compareToIgnoreCase(
								"com.ibm.esupport.search.ibmtargets") != 0 &&
						prodId.compareToIgnoreCase(
								"com.ibm.esupport.prodinfo.core") != 0 &&
						prodId.compareToIgnoreCase(
								"com.ibm.esupport.service.core") != 0 &&
						prodId.compareToIgnoreCase(
								"com.ibm.esupport.autopd.core") != 0) {
					// If the bundle has no entry location for "/", the location of its META-INF is
					// tried instead, and that directory's contents are then listed.
					String location = CollectionRegistry.getEntryLocation(prodId, "/");
					if (location == null) {
						location = CollectionRegistry.getBundleLocation(prodId, "META-INF");
					}
					
					// now add all jars for prereq
					String[] jarList = CollectionRegistry.findBundleClasspathByPluginId(prodId);		
					// Each bundle's classpath entries feed the launch script classpath. A bundle
					// reached through several paths adds the same entries, which the set stores
					// once.
					for (int j = 0; j < jarList.length; j++) {
						
						dependencyJars.add(jarList[j]);
					}
					// Add tree of prereq files to Jar file
					File[] list = getFilesInDir(location);
					// The top-level filter excludes plugin.xml, autoPDMenu.xml and META-INF. The
					// extra autoPDMenu.xml exclusion keeps a prerequisite's menu from joining the
					// collector's own menu.
					if (list != null) {
						for (int iter = 0; iter < list.length; iter++) {
							// Skip plugin.xml, autoPDMenu.xml and META-INF
							if (list[iter].isFile() && list[iter].getName().compareToIgnoreCase("plugin.xml") != 0 && list[iter].getName().compareToIgnoreCase("autoPDMenu.xml") != 0) {		
								addFile(location, "ISALite", list[iter]);
							}
							else if (list[iter].isDirectory() && list[iter].getName().compareToIgnoreCase("meta-inf") != 0) {
								addFile(location, "ISALite", list[iter]);
							}
						}		
					}	
					// For prerequisite fragments, both the class files and the properties
					// directory are copied, while the collector's own fragments give only
					// properties.
					String[] fragments = CollectionRegistry.findFragments(prodId);

					for (int i = 0; i < fragments.length; i++) {
						// get location for fragment
						String fragLocation = CollectionRegistry.getPluginLocation(fragments[i]);
	
						//	add class files for fragment plugins
						File[] flist = getFilesInDir(fragLocation);
						// Every top-level item of the fragment is passed, and addFileEndsWith
						// recurses into directories, so ".class" files at any depth keep their
						// relative path under "ISALite".
						for (int iterf = 0; iterf < flist.length; iterf++) {
							addFileEndsWith("", "ISALite", flist[iterf],".class");
						}
						
						//	add properties directories for fragment plugins. Should be single directory ONLY
						File f = new File(fragLocation.concat(File.separator).concat("properties"));
						// A bundle processed twice tries to add the same entry names again.
						// putNextEntry rejects each duplicate with a ZipException, which addFile
						// logs at FINE.
						addFile(fragLocation, "ISALite", f);
					}
	
					// The recursion has no record of bundles already visited, so shared
					// prerequisites are walked again on each path that reaches them.
					String[] req = CollectionRegistry.findRequiredBundlesByPluginId(prodId);
	        	
					// parse req and make recursive call if necessary
					if (req.length > 0)
						exportPrereqs(req);
				}
			}
		}
		catch (Exception e) {
    		logger.logp(Level.SEVERE, className, methodName, Messages.E_EXPORT_PREREQ_PROD, e);
    		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			return 1;
		}
		return 0;
	}
	
	/**
	 * exportAutoPD
	 * @return int - rc; 0 => success 
	 */
	private int exportAutoPD() {
		
		// Add all required files to Jarfile for PortableCollector 
		// Include AutoPD files & locale dependent files
	
		String methodName = "exportAutoPD";
		// The method copies the runtime shared by every collector: jars, native libraries, readme
		// files, properties, scripts and locale fragments. It returns 1 when either runtime plugin
		// cannot be found, or when an unexpected exception escapes. Any single file that does not
		// exist is skipped without notice by addFile.
		try {
			String pluginLocation = null;
			String swingPlugin = null;
	
			pluginLocation = CollectionRegistry.getPluginLocation(ESC_AUTOPD_ID);
			swingPlugin = CollectionRegistry.getPluginLocation(ESC_AUTOPDSWING_ID);
			// Both locations are checked before anything is added, so a missing plugin leaves the
			// archive without any runtime files.
			if(pluginLocation == null){
				logger.logp(Level.SEVERE, className, methodName, Messages.E_FIND_AUTOPD, ESC_AUTOPD_ID );
				logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
				return 1;
			}
			else{
				pluginLocation = pluginLocation.concat("/");
			}
			
			if (swingPlugin == null) {
				logger.logp(Level.SEVERE, className, methodName, Messages.E_FIND_AUTOPD, ESC_AUTOPDSWING_ID);
				logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
				return 1;	
			}
			swingPlugin = swingPlugin.concat("/");
			
			// The entry name comes from the destination prefix and the file's own name, for
			// example "ISALite/lib/autopd.jar"; the source path does not appear in it.
			addFile(pluginLocation, "ISALite/lib", new File(pluginLocation.concat("lib").concat("/").concat(
					"autopd.jar")));
			addFile(swingPlugin, "ISALite/lib", new File(swingPlugin.concat("lib").concat("/").concat(
					"autopdswing.jar")));
 			
			// Only files starting with "README", a case-sensitive test, are taken from the readme
			// directory, and subdirectories are skipped.
			File[] list = getFilesInDir(pluginLocation.concat("readme"));
			for (int iter=0; iter < list.length; iter++) {				
				if (list[iter].isFile() && list[iter].getName().startsWith("README")) {
					addFile(pluginLocation, "ISALite/readme", list[iter]);
				}
			}
			
			addFile(pluginLocation, "ISALite/lib/rasutils", 
					new File(pluginLocation.concat("lib").concat("/").concat("RASUtils.jar")));			
			
			list = getFilesInDir(pluginLocation.concat("cisa"));
			for (int iter=0; iter < list.length; iter++) {
				addFile(pluginLocation, "ISALite/cisa", list[iter]);
			}	
	
	 		// The two DLLs are read from the plugin root but placed in ISALite/cisa/bin, next to
	 		// the cisa tree copied above.
	 		addFile(pluginLocation, "ISALite/cisa/bin", 
	 				new File(pluginLocation.concat("CPPWIN32.dll")));
	 		addFile(pluginLocation, "ISALite/cisa/bin", 
	 				new File(pluginLocation.concat("ic_jni.dll")));
					
	 		addFile(pluginLocation, "ISALite/levelreport/lib", 
	 				new File(pluginLocation.concat("lib").concat("/").concat("xsdbeans.jar")));
	
	 		addFile(pluginLocation, "ISALite/lib", new File(pluginLocation.concat("lib").concat("/").concat("collector.jar")));	
	
	 		// required by collector
	 		addFile(pluginLocation, "ISALite/lib", new File(pluginLocation.concat("lib").concat("/").concat("xercesImpl.jar")));	
	
	 		addFile(pluginLocation, "ISALite/lib", new File(pluginLocation.concat("lib").concat("/").concat("xmlParserAPIs.jar")));
				
	 		addFile(pluginLocation, "ISALite/lib",  
					new File(pluginLocation.concat("lib").concat("/").concat("esa.jar")));		
	
	 		// The oro plugin location must resolve. A null value makes the concat below throw, and
	 		// the outer catch then returns 1.
	 		String oroPluginLocation  = CollectionRegistry.getPluginLocation("org.apache.jakarta.oro");
			// Every .jar in that lib directory goes to ISALite/lib, with no fixed list.
			oroPluginLocation = oroPluginLocation.concat("/").concat("lib");
			list = getFilesInDir(oroPluginLocation);		
			for (int iter = 0; iter < list.length; iter++) {
				if(list[iter].isFile() && list[iter].getName().endsWith(".jar")){
					addFile(oroPluginLocation, "ISALite/lib", new File(oroPluginLocation.concat("/").concat(list[iter].getName())));
				}
			}
	
	 		list = getFilesInDir(pluginLocation.concat("properties"));
	
	 		for (int iter = 0; iter < list.length; iter++) {
	 			// The two properties files excluded here, compared ignoring case, are supplied
	 			// from the autopdproperties directory just below under the same names, so the
	 			// archive holds those copies instead.
	 			if (list[iter].getName().compareToIgnoreCase("autopdtaskdef.properties") != 0 &&
	 					list[iter].getName().compareToIgnoreCase("autopdcurrentstate.properties") != 0){
	 				addFile(pluginLocation, "ISALite/properties", list[iter]);
	 			}
	 		}
				
	 		// If the autopdproperties copy is missing, addFile skips it, and the archive then has
	 		// no file of that name at all.
	 		addFile(pluginLocation, "ISALite/properties", 
					new File(pluginLocation.concat("autopdproperties").concat("/").concat(
							"autopdtaskdef.properties")));
			
	 		addFile(pluginLocation, "ISALite/properties",
					new File(pluginLocation.concat("autopdproperties").concat("/").concat(
							"autopdcurrentstate.properties")));
			
	 		list = getFilesInDir(pluginLocation.concat("scripts"));
	 		for (int iter = 0; iter < list.length; iter++) {
	 			addFile(pluginLocation, "ISALite/scripts", list[iter]);
	 		}
	 		
	 		// Locale fragments are optional. A failure here is logged as SEVERE with a
	 		// not-installed message, and the export continues instead of returning 1.
	 		try {
		 		String[] fragments = CollectionRegistry.findFragments(ESC_AUTOPD_ID);
		
				for (int i = 0; i < fragments.length; i++) {
					// get location for fragment
					String fragLocation = CollectionRegistry.getPluginLocation(fragments[i]);
					
					// A fragment with no registered location is skipped. Otherwise the location
					// gets a trailing "/" so the subfolder names can be appended.
					fragLocation = (fragLocation==null)?null:fragLocation.concat("/");
					if (fragLocation != null) {
						File[] flist = getFilesInDir(fragLocation.concat("nl"));
						for (int iterf = 0; iterf < flist.length; iterf++) {
							if (flist[iterf].isFile() && flist[iterf].getName().startsWith("start")) 
								addFile(pluginLocation, "ISALite/nl", flist[iterf]);
						}
					}
					if (fragLocation != null) {
						File[] flist = getFilesInDir(fragLocation.concat("readme"));
						for (int iterf = 0; iterf < flist.length; iterf++) {
							if (flist[iterf].isFile() && flist[iterf].getName().startsWith("README")) 
								addFile(fragLocation, "ISALite/readme", flist[iterf]);
						}
					}
					if (fragLocation != null) {
						File[] flist = getFilesInDir(fragLocation.concat("properties"));				
						for (int iterf = 0; iterf < flist.length; iterf++) {
							if (flist[iterf].isFile()) {
								addFile(pluginLocation, "ISALite/properties", flist[iterf]);
							}
						}
					}
				}
	 		} catch (Exception e) {
	 			// Only the fragment loop is aborted. The ant jars after this block are still
	 			// added.
	 			logger.logp(Level.SEVERE, className, methodName, Messages.I_NL_BUNDLES_NOT_INSTALLED, e);
	 		}
	

	 		// The ant jars are added last, after the fragment block, so a failure in that block
	 		// does not keep them out.
	 		addFile(pluginLocation,"ISALite/lib",  new File(pluginLocation.concat("lib").concat("/").concat("ant.jar")));
	 		addFile(pluginLocation,"ISALite/lib",  new File(pluginLocation.concat("lib").concat("/").concat("ant-launcher.jar")));
	
	 	}
	 	catch (Exception e) {
	 		// Any exception outside the fragment block stops the runtime export at that point, and
	 		// exportCollector returns 2.
	 		logger.logp(Level.SEVERE, className, methodName, Messages.E_EXPORT_AUTOPD, e);
	 		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
	 			return 1;
	 	}

		return 0;
	}
	
	/**
	 * exportLaunchers
	 * @return int - rc; 0 => success 
	 */
	private int exportLaunchers() {
		
		// The method adds the fixed setup and run scripts, then makes rewritten copies of five
		// launch scripts in a temporary directory. In each copy, the AUTOPD_CP line is extended
		// with dependencyJars. The copies are added to the archive and deleted afterwards. Only
		// IOException is caught and turned into 1, so dependencyJars must already be complete when
		// this runs.
		String methodName = "exportLaunchers";
		try {
				
			String pluginLocation  = CollectionRegistry.getPluginLocation(ESC_AUTOPD_ID);
			pluginLocation = pluginLocation.concat("/");
			
			String swingPlugin = CollectionRegistry.getPluginLocation(ESC_AUTOPDSWING_ID);
			swingPlugin = swingPlugin.concat("/");
			
			// add SetupJava and runCollector scripts
			addFile(pluginLocation, "ISALite", new File(pluginLocation.concat(
					"setupJava.bat")));
			addFile(pluginLocation, "ISALite/util", new File(pluginLocation.concat(
					"runCollectorConsole.bat")));
			addFile(swingPlugin, "ISALite/util", new File(swingPlugin.concat(
					"runCollector.bat")));
			addFile(pluginLocation, "ISALite", new File(pluginLocation.concat(
					"setupJava.sh")));
			addFile(pluginLocation, "ISALite/util", new File(pluginLocation.concat(
					"runCollectorConsole.sh")));
			addFile(swingPlugin, "ISALite/util", new File(swingPlugin.concat(
					"runCollector.sh")));		
					
			// mkdir creates just the last folder, so the working directory must already exist. If
			// it does not, the FileWriter below throws and the method returns 1.
			String  tmpDirName = AutoPDLocalConstants.getAutoPDSubagentWorkingDir().concat(File.separator).concat("tempdir");		
			File tem = new File(tmpDirName);
			// The rewritten scripts take the same file names as the originals, so addFile gives
			// entries such as "ISALite/runISALite.bat".
			tem.mkdir();		
			
			// create scripts for launching collectors
			FileReader inLB = new FileReader(pluginLocation.concat("runISALiteConsole.bat"));
			FileWriter outLB = new FileWriter(tem.getPath().concat(File.separator.concat(
					"runISALiteConsole.bat")));
			BufferedReader buffRLB = new BufferedReader(inLB);
			BufferedWriter buffWLB = new BufferedWriter(outLB);
			String input;
			String inputBuf;
			
			// Lines are written back with "\n" endings whatever the platform or the original
			// endings were, and lines other than the classpath line are copied unchanged.
			while ((input = buffRLB.readLine()) != null) {
				// Only a line starting exactly with "SET AUTOPD_CP", case-sensitive and with no
				// leading blanks, is rewritten. The .bat form also drops the line's last character
				// and closes it again with a quote.
				if (input.startsWith("SET AUTOPD_CP")) {
					inputBuf = updateAUTOPD_CP(input, true);
					input = inputBuf;
				}
				// Each rewritten script follows the same pattern: read the template, patch the
				// classpath line, write to the temporary directory, and close all four readers and
				// writers.
				buffWLB.write(input.concat("\n"));
			}
			buffRLB.close();
			buffWLB.close();
			inLB.close();
			outLB.close();
			
			FileReader inB = new FileReader(swingPlugin.concat("runISALite.bat"));
			FileWriter outB = new FileWriter(tem.getPath().concat(File.separator.concat("runISALite.bat")));
			BufferedReader buffRB = new BufferedReader(inB);
			BufferedWriter buffWB = new BufferedWriter(outB);
			
			while ((input = buffRB.readLine()) != null) {
				if (input.startsWith("SET AUTOPD_CP")) {
					inputBuf = updateAUTOPD_CP(input, true);
					input = inputBuf;
				}
				buffWB.write(input.concat("\n"));
			}
			buffRB.close();
			buffWB.close();
			inB.close();
			outB.close();
			
			FileReader inLS = new FileReader(pluginLocation.concat("runISALiteConsole.sh"));
			FileWriter outLS = new FileWriter(tem.getPath().concat(File.separator.concat(
					"runISALiteConsole.sh")));
			BufferedReader buffRLS = new BufferedReader(inLS);
			BufferedWriter buffWLS = new BufferedWriter(outLS);
			
			while ((input = buffRLS.readLine()) != null) {
				// Shell scripts mark the classpath line by starting with "AUTOPD_CP", and they use
				// ':' as the separator with no closing quote.
				if (input.startsWith("AUTOPD_CP")) {
					inputBuf = updateAUTOPD_CP(input, false);
					input = inputBuf;
				}
				buffWLS.write(input.concat("\n"));
			}
			buffRLS.close();
			buffWLS.close();
			inLS.close();
			outLS.close();
			
			FileReader inS = new FileReader(swingPlugin.concat("runISALite.sh"));
			FileWriter outS = new FileWriter(tem.getPath().concat(File.separator.concat("runISALite.sh")));
			BufferedReader buffRS = new BufferedReader(inS);
			BufferedWriter buffWS = new BufferedWriter(outS);
			
			while ((input = buffRS.readLine()) != null) {
				if (input.startsWith("AUTOPD_CP")) {
					inputBuf = updateAUTOPD_CP(input, false);
					input = inputBuf;
				}
				buffWS.write(input.concat("\n"));
			}
			buffRS.close();
			buffWS.close();
			inS.close();
			outS.close();
			
			FileReader inLSE = new FileReader(pluginLocation.concat("runISALiteConsole_iseries.sh"));
			FileWriter outLSE = new FileWriter(tem.getPath().concat(File.separator.concat(
					"runISALiteConsole_iseries.sh")));
			BufferedReader buffRLSE = new BufferedReader(inLSE);
			BufferedWriter buffWLSE = new BufferedWriter(outLSE);
			while ((input = buffRLSE.readLine()) != null) {
				// The iSeries script exports the variable, so its line starts with "export
				// AUTOPD_CP" and needs its own prefix test.
				if (input.startsWith("export AUTOPD_CP")) {
					inputBuf = updateAUTOPD_CP(input, false);
					input = inputBuf;
				}
				buffWLSE.write(input.concat("\n"));
			}
			buffRLSE.close();
			buffWLSE.close();
			inLSE.close();
			outLSE.close();
			
			// add collection launchers to jar file			
			File outputLB = new File(tem.getAbsolutePath().concat(File.separator.concat("runISALiteConsole.bat")));
			// The temporary copies are added before they are deleted below. The first argument to
			// addFile does not affect the entry name.
			addFile(pluginLocation, "ISALite", outputLB);
			File outputB = new File(tem.getAbsolutePath().concat(File.separator.concat("runISALite.bat")));
			addFile(swingPlugin, "ISALite", outputB);
			File outputLS = new File(tem.getAbsolutePath().concat(File.separator.concat("runISALiteConsole.sh")));
			addFile(pluginLocation, "ISALite", outputLS);
			File outputS = new File(tem.getAbsolutePath().concat(File.separator.concat("runISALite.sh")));
			addFile(swingPlugin, "ISALite", outputS);
			File outputLSE = new File(tem.getAbsolutePath().concat(File.separator.concat("runISALiteConsole_iseries.sh")));
			addFile(pluginLocation, "ISALite", outputLSE);

			// The zSeries script is copied as it is, without any classpath rewrite.
			addFile(pluginLocation, "ISALite", new File(pluginLocation.concat(File.separator.concat("runISALiteConsole_zseries.sh"))));
			
			
			// cleanup temporary scripts
			outputLB.delete();
			// Each temporary file is deleted after it has been copied into the archive, so the
			// archive keeps the rewritten content.
			outputLS.delete();
			outputB.delete();
			outputS.delete();
			outputLSE.delete();
			// Deleting a directory works only when it is empty, so this depends on all five
			// deletes above succeeding.
			tem.delete();

		}
		catch (IOException ioe) {
    		logger.logp(Level.SEVERE, className, methodName, Messages.E_EXPORT_LAUNCHERS, ioe);
    		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
    		return 1;
		}
	 	// Returns 1 after a logged IOException, 0 otherwise.
	 	return 0;
	}
	
	/**
	 * update AUTOPD_CP in launch scripts with the standalone collector archive list
	 */
	private String updateAUTOPD_CP(String input, boolean bat) {

		// The method returns the classpath line extended with every dependencyJars entry, each
		// followed by the delimiter, in HashSet iteration order, which is unspecified. For .bat,
		// with jar a.jar, `SET AUTOPD_CP="x"` becomes `SET AUTOPD_CP="x;a.jar;"`. For shell,
		// `AUTOPD_CP=x` becomes `AUTOPD_CP=x:a.jar:`. With an empty set, only one delimiter is
		// appended.
		StringBuffer newLine = new StringBuffer();
		char delimiter = ':';
	 	if (bat == true) {
	 		// The last character is removed whatever it is, on the assumption that the .bat line
	 		// ends with its closing quote, which is put back after the jars.
	 		newLine.append(input.substring(0, input.length() - 1));
	 		delimiter = ';';
	 	}
	 	else newLine.append(input);
		newLine.append(delimiter);
		// The entries are taken as given by the registry's bundle classpath, with no path prefix
		// added.
		Iterator iterator = dependencyJars.iterator();
		
		while (iterator.hasNext()) {
			String temp = (String) iterator.next();
			newLine.append(temp);
			newLine.append(delimiter);
		}
		// Only the .bat form is re-quoted; shell lines end with the delimiter.
		if (bat == true) {
			newLine.append('"');
		}
		return newLine.toString();
}
	
	/**
	 *  Adds the level report license files to the archive
	 */
	private void exportLRTLicense() {
		String methodName = "exportLRTLicense";
		// Add levelreport license dir contents to Jar file
		try {
			String pluginLocation  = CollectionRegistry.getPluginLocation(ESC_AUTOPD_ID);
			pluginLocation = pluginLocation.concat("/");
			
			File[] list = getFilesInDir(pluginLocation.concat("levelreport").concat("/").concat("license"));
			for(int iter=0; iter < list.length; iter++) {
				if(list[iter].isFile())	
					addFile(pluginLocation, "ISALite/levelreport/license", list[iter]);
			}
		}
		catch(Exception e) {
    		logger.logp(Level.SEVERE, className, methodName, Messages.E_EXPORT_PLRT, e);
    		logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
		}
	}
	
	/**
	 * Get a list of filenames within a directory
	 * 
	 * @param dirName -
	 *            directory to be searched
	 * 
	 */
	public String[] getFileNamesInDir(String dirName) {
   		// The method lists the names in a directory. A null name, a missing path or a path that is
   		// not a directory each yields an empty array, logged at FINE.
   		String methodName = "getFileNamesInDir";

   		if (dirName == null) {
   			logger.logp(Level.FINE, className, methodName, Messages.W_INVALID_DIR);
   			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
   			return new String[0];
   		}

		File file = new File(dirName);
		if (!file.exists()) {
			logger.logp(Level.FINE, className, methodName, Messages.W_DIR_NOT_EXIST);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			return new String[0];
		}

		if (!file.isDirectory()) {
			logger.logp(Level.FINE, className, methodName, Messages.W_INVALID_DIR_NAME);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			return new String[0];
		}

		// The names are bare, not full paths, and their order depends on the file system.
		return file.list();
	}	

	public File[] getFilesInDir(String dirName) {
		// For a null name, a missing path or a path that is not a directory, the method returns an
		// empty array, so the export loops can iterate without checking those cases. Otherwise it
		// returns File.listFiles as it is.
		String methodName = "getFilesInDir";
		
   		if (dirName == null) {
   			logger.logp(Level.FINE, className, methodName, Messages.W_INVALID_DIR_NAME);
   			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
   			return new File[0];
   		}
	
		File file = new File(dirName);
		if (!file.exists()) {
			logger.logp(Level.FINE, className, methodName, Messages.W_DIR_NOT_EXIST);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			return new File[0];
		}
	
		if (!file.isDirectory()) {
			logger.logp(Level.FINE, className, methodName, Messages.W_INVALID_DIR_NAME);
			logger.exiting(className, methodName, AutoPDEsupportConstants.FAILED);
			return new File[0];
		}

		// The entries are full File objects, in file-system order, which is why the order of
		// archive entries can differ between machines.
		return file.listFiles();
	}

	public static void main(String argv[]){
	}

}
