package com.ibm.collaboration.realtime.installhandler.oi;

import com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class used to process ini files and return properties in them as a string array, and to change a list of values to a new list of values
 */
public class IniFileHandler {

	private static final Logger logger = Logger.getLogger(BaseRtcInstallHandler.class.getPackage().getName());

	private static final String COMMENT_MARK = ";";
	private static final String SECTIONNAME_PREFIX = "[";
	private static final String SECTIONNAME_SUFFIX = "]";
	private static final String PROPERTY_VALUE_SEPARATOR = "=";

	private static final String lineSeparator = System.getProperty("line.separator");

	public static void main(String[] args) {
		IniFileHandler ifh = new IniFileHandler();
		
		URL testFileUrl = ifh.getClass().getResource("/test.ini");
		assert testFileUrl != null && testFileUrl.getProtocol().equals("file");
		try {
			File testFile = new File(testFileUrl.toURI());
			File outFile = new File(new File(ifh.getClass().getResource("/").toURI()), "test.out");

			Properties properties = new Properties();
			properties.put("Message.SentRepresenting.AddressBook", "0x00410102.0x39FE001E");
			ifh.replaceFilePropertiesFromList(testFile, outFile, properties);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Get property name list for section
	 *
	 * @param file ini file to process
	 * @param section section to get property names for
	 * @param includeCommentedValues whether or not to include properties marked as comments
	 * @return array of property names
	 * @throws IOException 
	 */
	public String[] getPropertyNameList(final File file, final String section, boolean includeCommentedValues) throws IOException {
		ArrayList<String> props = new ArrayList<String>();
		String lines[] = readSection(file, section);
		for (int i = 0; i < lines.length; i++) {
			// Lines without '=', and comment lines unless includeCommentedValues is set, add null
			// entries.
			props.add(getPropFromLine((String) lines[i], includeCommentedValues));
		}
		return (String[]) props.toArray(new String[props.size()]);
	}

	/**
	 * Get all section names
	 *
	 * @param file ini file to process
	 * @return Array containing the section names
	 * @throws IOException 
	 */
	private String[] getSections(final File file) throws IOException {
		ArrayList<String> sect = new ArrayList<String>();
		final BufferedReader in = new BufferedReader(new FileReader(file));

		String line = null;
		while ((line = in.readLine()) != null) {
			if(line.startsWith(COMMENT_MARK))
				continue;
			// The text between brackets is not trimmed, so "[ a ]" gives " a ".
			if(line.trim().startsWith(SECTIONNAME_PREFIX) && line.trim().endsWith(SECTIONNAME_SUFFIX))
				sect.add(line.trim().substring(SECTIONNAME_PREFIX.length(), line.trim().length()-SECTIONNAME_SUFFIX.length()));
		}
		in.close();
		return (String[]) sect.toArray(new String[sect.size()]);
	}

	/**
	 * Read section
	 *
	 * @param file ini file to process
	 * @param section name of section to read
	 * @return Array containing the lines of the section
	 * @throws IOException 
	 */
	private String[] readSection(final File file, final String section) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		String sectionName = SECTIONNAME_PREFIX + section + SECTIONNAME_SUFFIX;
		final BufferedReader in = new BufferedReader(new FileReader(file));

		String line = null;
		boolean foundSection = false;
		//set up for the read section
		while ((line = in.readLine()) != null) {
			if(line.startsWith(COMMENT_MARK))
				continue;

			// The header match trims the line and ignores case; only the first matching header is
			// read, and a missing section yields an empty array.
			if(line.trim().compareToIgnoreCase(sectionName) == 0) {
				foundSection = true;
				break;
			}
		}

		if(foundSection)
		{
			//let's read that section!
			while ((line = in.readLine()) != null) {
				// Inside the section, comment lines are kept even when indented, blank lines are
				// dropped, and the next header or the end of the file ends it.
				if(line.trim().startsWith(COMMENT_MARK))
				{
					lines.add(line);
					continue;
				}					

				if(!line.trim().isEmpty())
				{
					if(line.trim().startsWith(SECTIONNAME_PREFIX)
							&& line.trim().endsWith(SECTIONNAME_SUFFIX))
						break;
					lines.add(line);
				}
			}
		}
		in.close();

		return (String[]) lines.toArray(new String[lines.size()]);
	}

	private String getPropFromLine(String line, boolean readCommentedValue)
	{ 
		String property = null;
		int startPos = 0;
		// if there is a comment mark at the first spot, remove it
		if (line.startsWith(COMMENT_MARK)) {
			if(!readCommentedValue)
				return property;
			startPos = COMMENT_MARK.length();
		}
		
		// The name is the raw text before the first '=', untrimmed, so "key = v" yields "key " and
		// will not match "key"; ";a=b" yields "a" only when commented values are read.
		int endPos = line.indexOf('=');
		if(endPos > -1)
			property = line.substring(startPos, endPos);
		
		return property;
	}

	private String getPropValueFromLine(String line)
	{	
		String value = null;
		int endPos = line.indexOf(PROPERTY_VALUE_SEPARATOR);
		// Everything after the first '=' is the value: "a=b=c" gives "b=c".
		if(endPos > -1)
			value = line.substring(endPos+1);
		
		return value;
	}
	
	/**
	 * Given a file and a list of properties which are potentially in that file, replace the properties found in the file with the values in the property file list;
	 *   if the property's value is null or empty, the line is commented out
	 * 
	 * @param file ini file to process and replace values
	 * @param outFile the file to write the new properties to
	 * @param replaceFileProperties the new property/value pairs that should be placed in the file
	 */	
	public void replaceFilePropertiesFromList(File file, File outFile, final Properties replaceFileProperties)
			throws IOException {

		String line = null;

		final BufferedReader in = new BufferedReader(new FileReader(file));
		// outFile must be a different file from file: FileWriter truncates it here, before the
		// reader has read any line.
		final BufferedWriter out = new BufferedWriter(new FileWriter(outFile));

		if(logger.isLoggable(Level.FINE))
			logger.entering(IniFileHandler.class.getName(), "replaceFilePropertiesFromList", new Object[] {file.getAbsoluteFile(), outFile.getAbsoluteFile(), replaceFileProperties.toString()});

		while ((line = in.readLine()) != null) {
			// Commented lines count too, so ";a=1" given the new value 2 is written as "a=2".
			if(containsProperty(line))
			{
				String prop = getPropFromLine(line, true);
				if(replaceFileProperties.containsKey(prop))
				{
					logger.log(Level.FINE, new StringBuilder("replacing ").append(line).append(" with ").append(prop).append("=").append(replaceFileProperties.getProperty(prop)).toString());

					// Values must be Strings; the cast fails on any other type stored in the
					// Properties.
					line = replaceLine(line, prop, (String) replaceFileProperties.get(prop));
				}
			}
				
			if(line != null)
			{
				out.write(line);
				// Output uses the platform line separator whatever the input used.
				out.write(lineSeparator);
				logger.log(Level.FINE, line);
			}
		}

		out.flush();
		in.close();
		out.close();
	}
	

	private String replaceLine(String line, String prop, String newValue) {
		String reply;

		String oldValue = line;
		
		// If the new value is empty comment line (add COMMENT_MARK at beginning), otherwise line = PROP = NEW VALUE
		if(newValue != null && !newValue.isEmpty())
			reply = new StringBuilder(prop).append(PROPERTY_VALUE_SEPARATOR).append(newValue).toString();
		else
			reply = new StringBuilder(COMMENT_MARK).append(line).toString();
		
		return reply;
	}

	private boolean containsProperty(String line)
	{
		String prop = getPropFromLine(line, true);
		// An empty name, as in "=x", counts as no property.
		if((prop != null) && !prop.isEmpty())
			return true;
		else
			return false;
	}
}
