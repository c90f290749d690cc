package com.ibm.collaboration.realtime.installhandler.commands;

import com.ibm.collaboration.realtime.installhandler.Command;
import com.ibm.collaboration.realtime.installhandler.RTCInstallHandler;
import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;
import com.ibm.collaboration.realtime.installhandler.base.PropertyUtils;
import com.ibm.collaboration.realtime.installhandler.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeature;

/**
 * Base class for the install handler commands with shared file helpers.
 */
public abstract class BaseCommand implements Command {

    //=========================================================================
    // fields
    //=========================================================================
	protected static final Logger logger = Logger.getLogger(BaseCommand.class.getPackage().getName());
	
	/** System line separator. */
	protected static String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Suffix for backups written by backupFile and read by restoreFile. For example, sametime.ini
	 * is kept as sametime.ini.st.keep.
	 */
	protected static final String ST_KEEP_EXT = ".st.keep"; //$NON-NLS-1$
	
	/** Settings from the Sametime launcher. */
	protected static Properties rcpLaunchProperties;
	
	private final String id;
	
    //=========================================================================
    // constructor 
    //=========================================================================
    public BaseCommand() {
        super();
        
		// The id is the fully qualified class name, so every instance of the same command class
		// reports the same id.
		this.id = this.getClass().getName();
    }

    //=========================================================================
    // accessors
    //=========================================================================

	/**
	 * @see com.ibm.collaboration.realtime.installhandler.Command#getId()
	 */
	@Override
	public String getId() {
		return this.id;
	}
	
	//=========================================================================
    // methods
    //=========================================================================
	
	protected InputStream getFeatureResource(IFeature feature, String resourceName) {
		InputStream is = null;
		
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(new StringBuilder("Loading resource ").append(resourceName).append(  //$NON-NLS-1$
					" from feature ").append(RTCInstallHandler.getId(feature)).toString()); //$NON-NLS-1$
		}

		is = InstallHandlerUtils.getFeatureResource(feature, resourceName);

		// A missing resource is reported as null, not as an exception. Callers treat null as "skip
		// this step".
		if (is ==  null) {
			if (logger.isLoggable(Level.WARNING)) {
				String logMessage = NLS.bind(LogMessages.warn_unableToLoadFeatureResource,
						new String[] { resourceName, RTCInstallHandler.getId(feature) });
				logger.warning(logMessage);
			}
		}
		
		return is;
	}	
	
	/**
	 * Copies file (contained in specified stream) to the given directory with 
	 * the specified new name.
	 * 
	 * @param is
	 * @param directory
	 * @param newFileName
	 * @param commandProps
	 * @throws IOException
	 */
	protected void replaceFile(InputStream is, 
							String directory, String newFileName, 
							Properties commandProps) throws IOException {
		// This overload always replaces tokens and always writes through a .temp file.
		replaceFile(is, directory, newFileName, commandProps, true, false);
	}
	
	
	/**
	 * Copies file (contained in specified stream) to the given directory with 
	 * the specified new name.
	 * 
	 * @param is					input stream
	 * @param directory				target directory
	 * @param newFileName			target file name
	 * @param commandProps			properties to be used in token replacement
	 * @param replaceTokens			flag specifying if we should replace tokens
	 * @param writeDirectly			flag to write directly to file
	 * 
	 * @throws IOException
	 */
	protected void replaceFile(InputStream is, 
						String directory, String newFileName, 
						Properties commandProps, boolean replaceTokens,
						boolean writeDirectly)
			throws IOException {
		File fileToUpdate = new File(directory + File.separator + newFileName);
		
		if (logger.isLoggable(Level.FINER)) {
			String logMessage = NLS.bind(LogMessages.replacingFile,
					fileToUpdate.getAbsolutePath());
			logger.finer(logMessage);
		}

		BufferedInputStream inputStream = new BufferedInputStream(is);
		BufferedOutputStream outputStream = null;
		
		// Writing to .temp first leaves the target intact if the copy fails part way.
		if (!writeDirectly) {
			// Copy to temp file; replace file with temp
			File tempFile = new File(directory, newFileName + ".temp"); //$NON-NLS-1$
			
			// clear existing
			if (tempFile.exists()) 
				tempFile.delete(); 
			
			outputStream = new BufferedOutputStream(new FileOutputStream(tempFile)); 
			// inputStream wraps the caller's stream, so the caller's stream is closed here.
			// replaceTokens later reads the written file from disk, not the stream.
			copyAndClose(inputStream, outputStream);

			// Rename existing file
			File renamedFile = new File(directory, newFileName + ".bak"); //$NON-NLS-1$
			// The old file is moved aside first because renameTo onto an existing file can fail on
			// some platforms, such as Windows. The .bak is then deleted.
			moveIntoPlace(tempFile, fileToUpdate, renamedFile);
		}
		else {
			// Direct mode truncates and overwrites the target in place; no .temp or .bak file is
			// made.
			outputStream = new BufferedOutputStream(new FileOutputStream(fileToUpdate)); 
			copyAndClose(inputStream, outputStream);
		}
		
		// replacing tokens
		if (replaceTokens) 
			replaceTokens(is, directory, newFileName, commandProps);
	}
	
	/** Copies in to out and closes both, also when the copy fails. */
	private static void copyAndClose(BufferedInputStream in, BufferedOutputStream out) throws IOException {
		try {
			FileUtils.copy(in, out);
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Replaces tokens within the file.
	 * 
	 * @param is
	 * @param directory
	 * @param fileName
	 * @param commandProps
	 * @throws IOException
	 */
	private void replaceTokens(InputStream is, 
						String directory, String fileName, 
						Properties commandProps) throws IOException {
		String line;
		
		File fileToUpdate = new File(directory, fileName);
		File tempFile = new File(directory, fileName + ".temp"); //$NON-NLS-1$
		
		// clear existing temp file
		if (tempFile.exists()) {
			tempFile.delete(); 
		}
		
		// create reader
		BufferedReader reader = new BufferedReader
							(new FileReader(fileToUpdate));
		try {
		// create writer 
		BufferedWriter writer = new BufferedWriter
							(new FileWriter(tempFile));
		try {

		// resolve tokens line by line into the temp file
		while ((line = reader.readLine()) != null) {
			try {
				// A line with no parsable token is left unchanged. Lines are read with the
				// platform default charset.
				line = PropertyUtils.resolvePropertyValue(line, 
										1,
										commandProps, true);
			}
			catch (ParseException e) {
				// probably not a token to replace
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(new StringBuilder("Exception parsing line: ")
							.append(line).toString()); //$NON-NLS-1$
				}
			}
			
			// write new line
			writer.write(line);
			// Every line, including the last, ends with the system separator, so original line
			// endings are normalised.
			writer.write(lineSeparator);
		}
		
		} finally {
			writer.close();
		}
		} finally {
			reader.close();
		}
		
		// Rename existing file
		File renamedFile = new File(directory, fileName + ".bak"); //$NON-NLS-1$
		// Same swap as in replaceFile: original to .bak, .temp to original, then delete the .bak.
		moveIntoPlace(tempFile, fileToUpdate, renamedFile);
	}

	/**
	 * Renames the temp file to the file to update, which is kept as the ".bak" file until then
	 * and put back when the rename fails.
	 */
	protected void moveIntoPlace(File tempFile, File fileToUpdate, File renamedFile) throws IOException {
		if (renamedFile.exists()) {
			renamedFile.delete();
		}
		if (fileToUpdate.exists() && !fileToUpdate.renameTo(renamedFile)) {
			throw new IOException("Unable to rename " + fileToUpdate.getAbsolutePath()); //$NON-NLS-1$
		}
		if (!tempFile.renameTo(fileToUpdate)) {
			if (renamedFile.exists()) {
				renamedFile.renameTo(fileToUpdate);
			}
			throw new IOException("Unable to rename " + tempFile.getAbsolutePath()); //$NON-NLS-1$
		}
		renamedFile.delete();
	}

	/**
	 * Backs up the existing file.  The backup filenames are formed by 
	 * appending .st.keep
	 * 
	 * @param directory the directory.
	 * @param fileName the filename.
	 */
	protected void backupFile(String directory, String fileName) {
		// A null name makes this a no-op; LauncherIniCommand passes null on systems that are
		// neither Linux nor win32.
		if (fileName == null) {
			return;
		}
		
		File f = new File(directory, fileName);
		File keepFile = new File(directory, fileName + ST_KEEP_EXT);
		// rename below won't work unless an existing keep file is removed
		if (keepFile.exists()) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(new StringBuilder("deleting existing keep file ")
					.append(keepFile.getName()).toString()); //$NON-NLS-1$
			}
			
			keepFile.delete();
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(new StringBuilder("Backing up ").append(fileName).append(" as ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(keepFile.getName()).toString());
		}
		// If the file does not exist, the rename fails quietly and no keep file is made.
		// restoreFile then leaves the current file in place.
		f.renameTo(keepFile);
	}
	
	/**
	 * Restores the backed up file.
	 * 
	 * @param directory the directory.
	 * @param fileName the filename.
	 */
	protected void restoreFile(String directory, String fileName) {
		if (fileName == null) {
			return;
		}
		
		File f = new File(directory, fileName);

		// rename new file to temp name
		File tempFile = new File(directory, fileName + ".temp"); //$NON-NLS-1$
		// The current file is moved aside first so the keep file can take its name.
		f.renameTo(tempFile);
		
		// rename orig file to new file
		File keepFile = new File(directory, fileName + ST_KEEP_EXT);
		if (keepFile.exists()) {
			// rename back
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(new StringBuilder("Restoring ").append(keepFile.getName()).append(" to ") //$NON-NLS-1$ //$NON-NLS-2$
							.append(f.getName()).toString()); 
			}
			// When a backup exists, the installed copy (now .temp) is discarded. Otherwise it is
			// renamed back unchanged.
			keepFile.renameTo(f);
			tempFile.delete();
		}
		else {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(new StringBuilder("Could not locate ").append(keepFile.getName()) //$NON-NLS-1$
									.append(" to restore.").toString()); 
			}
			tempFile.renameTo(f);	// rename back orig file
		}
	}
	
	/**
	 * Updates the entries in the properties file with those from the Properties
	 * object.  First checks to ensure all keys found in the properties file
	 * are updated with the values in the Properties object.  Then, writes
	 * out any other properties specified by the Properties object that were
	 * not found.
	 * 
	 * @param source the file to update.
	 * @param properties the properties of from which to update.
	 */
	protected void updatePropertiesFile(File source, Properties properties,
			boolean replaceExisting) throws IOException {
		
		// A missing file is left missing; nothing is created.
		if (!source.exists()) {
			if (logger.isLoggable(Level.FINE))
				logger.fine(new StringBuilder("Properties file does not exist! ") //$NON-NLS-1$
					.append(source.getAbsolutePath()).toString());
			return;
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("Updating ").append(source).toString()); //$NON-NLS-1$
		}
		
		File dir = source.getParentFile();
		
		// set up into temp file
		File tempFile = new File(dir, source.getName() + ".temp"); //$NON-NLS-1$

		if (tempFile.exists()) {
			tempFile.delete();
		}

		BufferedReader reader = new BufferedReader(new FileReader(source));
		try {
		BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
		try {
		
		String line;
		
		// process existing lines
		while ((line = reader.readLine()) != null) {
			// writeLine removes matched keys from the caller's Properties. Example: file "a=1"
			// with props {a=2, b=3} and replaceExisting true writes "a=2" then "b=3". With false
			// it writes "a=1", then "b=3". In both cases a is removed from props.
			writeLine(line, writer, properties, replaceExisting);
		}
		
		// output remaining properties
		Object key;
		String value;
		// Only keys not found in the file remain. They are appended in hash order, not in any
		// fixed order.
		for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {
			key = it.next();
			value = properties.getProperty((String) key);
			
			line = new StringBuilder().append(key).append("=").append(value).toString(); //$NON-NLS-1$
			writer.write(line);
			writer.write(lineSeparator);
		}
		
		writer.flush();
		} finally {
			writer.close();
		}
		} finally {
			reader.close();
		}
		
		// copy temp file into orig file
		FileUtils.copy(tempFile, source);
		
		tempFile.delete();
	}
	
	/**
	 * Writes the specified line to file.  If there is a property specified in
	 * the properties present in the line, then this property will be removed
	 * from the <b>properties</b> collection.  
	 * 
	 * @param line the line to write.
	 * @param writer the writer to use for output.
	 * @param properties the collection of properties.
	 * @param replaceExisting specifies whether existing values should be 
	 * replaced with those from the properties.
	 */
	protected void writeLine(String line, Writer writer, 
					Properties properties, boolean replaceExisting) 
							throws IOException {
		String newLine = line;
		
		// Empty lines and lines starting with '#' are copied as they are. Any other line
		// containing '=' is treated as a property.
		if (line.length() > 0 && line.charAt(0) != '#') {
			// determine if this property is on this line
			String key = getPropFromLine(line);
			
			if (key != null) {
				String newValue = properties.getProperty(key);
				if (newValue != null) {
					// property is specified - update properties table
					if (replaceExisting) {
						newLine = key + '=' + newValue;
					}
					
					properties.remove(key); // remove as processed
				}
			}
		}
		
		// output newLine
		writer.write(newLine);
		writer.write(lineSeparator);
	}
	
	/**
	 * Attempts to retrieve a property from the specified line.  The
	 * convention used is: property=value.
	 * 
	 * @param line the line to parse
	 * @return the property if found, <code>null</code> otherwise.
	 */
	private String getPropFromLine(String line) {
		String prop = null;
		
		// The key is the raw text before the first '=', not trimmed. So "a = 1" yields key "a "
		// and does not match property "a". ':' separators are not recognised.
		int index = line.indexOf('=');
		if (index > -1) {
			prop = line.substring(0, index);
		}
		
		return prop;
	}
	
	/**
	 * Retrieves the properties used to configure the RCP launcher.
	 * 
	 * @return the properties.
	 * @throws IOException
	 */
	protected Properties getRcpLauncherProps() throws IOException {
		// Loaded once and cached statically for all command instances. A null result is reloaded
		// on the next call.
		if (rcpLaunchProperties == null) {
			rcpLaunchProperties = InstallHandlerUtils.getRcpLauncherProps();
		}
		
		return rcpLaunchProperties;
	}

}
