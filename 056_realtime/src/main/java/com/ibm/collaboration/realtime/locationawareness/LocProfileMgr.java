/*
 * Keeps an in-memory list of location profile configurations and mirrors it to an XML file in the
 * plugin's state directory. loadLocProfileConfigFile resolves the file and creates it empty when
 * it is missing; otherwise a non-empty file is parsed, and each profile without a derived
 * time-zone id gets one before it goes through addProfileConfig. addProfileConfig, the update
 * methods and deleteProfileConfig change the list and then rely on saveConfig. saveConfig rebuilds
 * the whole document from the list through buildLocProfileDom and overwrites the file. The lookups
 * match profiles either by name or by a subnet and MAC pair taken from a NetLocation.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.icu.util.TimeZone;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class LocProfileMgr {

	/**
	 * Overwritten by every constructor call, so getDefault returns the most recently constructed
	 * manager, or null before any exists.
	 */
	private static LocProfileMgr _instance = null;

	/**
	 * Stays null until loadLocProfileConfigFile runs. Until then saveConfig returns at once, so
	 * changes made earlier live only in memory.
	 */
	private File configFile;

	/**
	 * Raw list of LocProfileConfig in insertion order, which is also the order written to the
	 * file. setAllProfileConfigs and deleteProfileConfig replace the reference rather than editing
	 * the list in place.
	 */
	private List locprofConfigs = new ArrayList();

	private static final String className = LocProfileMgr.class.getName();

	/**
	 * Used for the method entry and exit records and the LogMessages-keyed messages; most other
	 * records go to LocationPlugin.logger.
	 */
	public static final Logger logger = Logger.getLogger(className);

	public LocProfileMgr() {
		_instance = this;
	}

	public static LocProfileMgr getDefault() {
		return _instance;
	}

	/**
	 * Only an existing file longer than zero bytes is parsed. A newly created or empty file leaves
	 * the current list as it is. An IOException from resolving or creating the file is logged at
	 * INFO and not rethrown.
	 */
	public synchronized void loadLocProfileConfigFile() {
		try {
			configFile = getConfigFile();
			// Check if config file exists
			if (!configFile.exists()) {
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE,
							"Configuration file does not exist.  Creating new configuration file: " + configFile.getAbsolutePath()); //$NON-NLS-1$
				// A false result means no file was created. This is only logged, and configFile
				// stays set, so later saves still try to write to that path.
				boolean returnVal = configFile.createNewFile();
				if (!returnVal && LocationPlugin.logger.isLoggable(Level.INFO))
					LocationPlugin.logger.log(Level.INFO, "LocationAwareness: Failed to create community configuration file [" //$NON-NLS-1$
							+ configFile + "]"); //$NON-NLS-1$
			}
			else if (configFile.exists() && (configFile.length() > 0))
				loadLocProfConfigs();
		}
		catch (IOException e) {
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, "LocationAwareness: " + e); //$NON-NLS-1$
		}
	}

	public void loadLocProfConfigs() {
		// The list is cleared once the file has been parsed, and each parsed profile then goes
		// through addProfileConfig. That method applies the duplicate-name rule and rewrites the
		// file for every profile added.
		if (LocationPlugin.logger.isLoggable(Level.INFO))
			LocationPlugin.logger.log(Level.INFO, "Parsing configuration file " + configFile.getAbsolutePath()); //$NON-NLS-1$
		// Parse the saved location profiles and add each of them
		LocProfileConfigParser parser = null;
		// Any exception while opening or parsing is logged as a warning and returns before the
		// list is cleared, so a bad file leaves the existing profiles untouched.
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(configFile));
			InputSource inputSource = FileUtils.getInputSource(in, true);
			parser = new LocProfileConfigParser();
			parser.parse(inputSource);
		}
		catch (Exception e) {
			if (LocationPlugin.logger.isLoggable(Level.WARNING))
				LocationPlugin.logger.log(Level.WARNING, e.getMessage(), e);
			return;
		}
		locprofConfigs.clear();
		List locProfileConfigs = parser.getLocProfileConfigs();
		// Set when at least one profile needed a derived time-zone id, so the derived values get
		// written back to the file.
		boolean doSave = false;
		for (Iterator iter = locProfileConfigs.iterator(); iter.hasNext();) {
			LocProfileConfig bean = (LocProfileConfig) iter.next();
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, "Loading config [" + bean.getProfile_name() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			// A null or empty actual time zone is filled in from the display string in
			// getTimezone; for example "(GMT+05:30) ..." yields a zone whose raw offset is
			// 19800000 ms.
			if (bean.getActualTimezone() == null || bean.getActualTimezone().equals("")) { //$NON-NLS-1$
				String actualTimezoneId = getActualTimeZoneId(bean.getTimezone());
				bean.setActualTimezone(actualTimezoneId);
				doSave = true;
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, LogMessages.updating_location_with_actualTzId, new String[]{
							"loadLocProfConfigs", bean.getProfile_name(), actualTimezoneId}); //$NON-NLS-1$
			}
			// Because the list was just cleared, a second profile in the file with an
			// already-loaded name is dropped here unless manual mode is on.
			addProfileConfig(bean);
		}
		if (doSave)
			saveConfig();

		if (LocationPlugin.logger.isLoggable(Level.INFO))
			LocationPlugin.logger.log(Level.INFO, "locprofConfigs.size " + locprofConfigs.size()); //$NON-NLS-1$
	}

	/**
	 * Add loc profile configs.
	 * 
	 * @param newConfig
	 *            A LocProfileConfig for a new LocProfileConfig being added.
	 */
	public synchronized void addProfileConfig(LocProfileConfig newConfig) {

		// The name lookup calls equals on the new config's name, so that name must not be null. In
		// manual mode duplicate names are accepted; otherwise a name already in the list is
		// rejected and only logged.
		LocProfileConfig existing = getProfileConfig(newConfig.getProfile_name());
		if (LocationPlugin.getDefault().getManualMode() || existing == null) {
			if (LocationPlugin.logger.isLoggable(Level.FINE))
				LocationPlugin.logger.log(Level.FINE, "Adding configuration " + newConfig.getProfile_name()); //$NON-NLS-1$
			// The entry goes at the end of the list, and the whole file is rewritten at once for
			// each add.
			locprofConfigs.add(newConfig);
			saveConfig();
		}
		else {
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger
						.log(Level.INFO,
								"Failed to add location config; Location Setting already exists with ID [" + newConfig.getProfile_name() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Removes at most the first entry equal to oldconfig, using LocProfileConfig.equals, and then
	 * passes newconfig through addProfileConfig. If nothing matches, this only adds. The entry log
	 * reads both configs, so neither may be null when FINE is enabled.
	 */
	public void updateManualProfileConfig(LocProfileConfig newconfig, LocProfileConfig oldconfig) {
		String methodName = "updateManualProfileConfig";
		if (logger.isLoggable(Level.FINE))
			logger.entering(className, methodName, new String[]{
					"newConfig=" + newconfig.getPersonal_loc(),
					"oldConfig=" + oldconfig.getPersonal_loc()});

		int i = 0;
		for (; i < locprofConfigs.size(); i++) {
			LocProfileConfig existing = (LocProfileConfig) locprofConfigs.get(i);
			// Breaking right after remove(i) keeps the index loop from running over the shifted
			// elements.
			if (existing.equals(oldconfig)) {
				locprofConfigs.remove(i);
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, LogMessages.found_and_removed_old_config, existing
							.getPersonal_loc());
				break;
			}
		}
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, LogMessages.locprofconfigs_size, new String[]{methodName,
					Integer.toString(locprofConfigs.size())});

		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, LogMessages.updating_config_with_name, new String[]{
					methodName, newconfig.getProfile_name()});
		addProfileConfig(newconfig);

		if (logger.isLoggable(Level.FINE))
			logger.exiting(className, methodName);
	}

	/**
	 * Removes at most one entry. That is either an entry with the same profile name, or one with a
	 * net address matching the plugin's current network location (subnet exact, MAC
	 * case-insensitive). In manual mode whichever comes first in list order is removed; otherwise
	 * an entry with the same name is preferred. The new config is then added.
	 */
	public synchronized void updateProfileConfig(LocProfileConfig config) {
		boolean deleted = false;
		for (int i = 0; i < locprofConfigs.size(); i++) {
			LocProfileConfig existing = (LocProfileConfig) locprofConfigs.get(i);
			// A name match takes precedence at this position: the entry is removed and the scan
			// stops without checking its net addresses.
			if (existing.getProfile_name().equals(config.getProfile_name())) {
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.INFO,
							"Location Awareness: One similar object found with profile name"); //$NON-NLS-1$
				locprofConfigs.remove(i);
				deleted = true;
				break;
			}
			else if (LocationPlugin.getDefault().getManualMode()
					|| getProfileConfig(config.getProfile_name()) == null) {
				// Each element of getNetAddr is a String array with the subnet id at index 0 and
				// the MAC address at index 1. currentNetLoc on the plugin must be set for this
				// comparison.
				Vector vNet = existing.getNetAddr();
				for (int j = 0; j < vNet.size(); j++) {
					String[] net = (String[]) vNet.elementAt(j);

					if (net[0].equals(LocationPlugin.getDefault().currentNetLoc.getSubnetID())
							&& net[1].equalsIgnoreCase(LocationPlugin.getDefault().currentNetLoc
									.getMacAddr())) {
						if (LocationPlugin.logger.isLoggable(Level.INFO))
							LocationPlugin.logger.log(Level.INFO,
									"Location Awareness: One similar object found with subnet and macaddr"); //$NON-NLS-1$
						locprofConfigs.remove(i);
						deleted = true;
						// Moving i to the end, together with the break and the deleted check
						// below, leaves both the inner and the outer loop after one removal.
						i = locprofConfigs.size();
						break;
					}
				}
				if (deleted)
					break;
			}

		}
		if (LocationPlugin.logger.isLoggable(Level.FINE))
			LocationPlugin.logger.log(Level.FINE, "locprofConfigs.size " + locprofConfigs.size()); //$NON-NLS-1$

		if (LocationPlugin.logger.isLoggable(Level.FINE))
			LocationPlugin.logger.log(Level.FINE, "Updating configuration " + config.getProfile_name());
		// In non-manual mode the same-name entry, if there was one, has just been removed. So the
		// add succeeds unless the list held several entries with that name.
		addProfileConfig(config);
	}

	/**
	 * Delete loc profile configs.
	 * 
	 * @param config
	 *            The LocProfileConfig being deleted.
	 */
	public void deleteProfileConfig(LocProfileConfig config) throws LocProfileConfigException {

		// Removes every entry with this name, not just the first, by copying the survivors into a
		// new list. A name that is not found is only logged, and the file is left as it is.
		String profile_id = config.getProfile_name();
		LocProfileConfig existing = getProfileConfig(profile_id);
		if (existing == null) {
			String msg = "Failed to delete community config; CommunityInternal config does not exist with ID " + //$NON-NLS-1$
					"[" + profile_id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, msg);
		}
		else {
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, "Deleting configuration " + config.getProfile_name()); //$NON-NLS-1$
			// existing is non-null here, so the list has at least one element and the initial
			// capacity is zero or more.
			ArrayList locprofConfigsArray = new ArrayList(locprofConfigs.size() - 1);
			for (Iterator iter = locprofConfigs.iterator(); iter.hasNext();) {
				LocProfileConfig loc = (LocProfileConfig) iter.next();
				if (!profile_id.equals(loc.getProfile_name())) {
					locprofConfigsArray.add(loc);
				}
			}
			// The reference is replaced. A list handed in earlier through setAllProfileConfigs
			// stops being the manager's list.
			this.locprofConfigs = locprofConfigsArray;
			saveConfig();
		}
	}

	/**
	 * Returns a shallow copy: callers can reorder or resize it freely, but the LocProfileConfig
	 * objects are shared with the manager.
	 */
	protected synchronized ArrayList getAllProfileConfigs() {
		return new ArrayList(locprofConfigs);
	}

	/**
	 * Keeps the caller's list object itself and does not save. Later changes to that list are what
	 * the next saveConfig writes.
	 */
	public synchronized void setAllProfileConfigs(List config) {
		locprofConfigs = config;
	}

	/**
	 * Save the configuration.
	 */
	protected synchronized void saveConfig() {
		// No file has been resolved yet, so there is nowhere to write.
		if (configFile == null)
			return;
		DocumentBuilderFactory docBuilderFactory = null;
		DocumentBuilder docBuilder = null;

		OutputStream out = null;
		try {
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, "locprofConfigs.size before" + locprofConfigs.size()); //$NON-NLS-1$
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, "Saving configuration " + configFile.getAbsolutePath()); //$NON-NLS-1$
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			// The builder is used only to create an empty Document that buildLocProfileDom fills.
			docBuilder = docBuilderFactory.newDocumentBuilder();
			// Create the output file and transformer
			out = new BufferedOutputStream(new FileOutputStream(configFile));
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.VERSION, "1.1"); //$NON-NLS-1$
			// Asks for four-space indentation on transformers that recognise this output property.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
			Document doc = buildLocProfileDom(docBuilder.newDocument());
			transformer.transform(new DOMSource(doc), new StreamResult(out));

			out.flush();
			// The finally block flushes and closes again; that covers the paths where an exception
			// skips these two calls.
			out.close();
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, "Successfully saved configuration " + configFile.getAbsolutePath()); //$NON-NLS-1$

		}
		catch (TransformerException e) {
			if (LocationPlugin.logger.isLoggable(Level.WARNING))
				LocationPlugin.logger.log(Level.WARNING, "Location Awareness: " + e);
			if (LocationPlugin.logger.isLoggable(Level.WARNING))
				LocationPlugin.logger.log(Level.WARNING, e.getMessage(), e);
		}
		catch (Exception e) {
			if (LocationPlugin.logger.isLoggable(Level.WARNING))
				LocationPlugin.logger.log(Level.WARNING, "Location Awareness: " + e);
			if (LocationPlugin.logger.isLoggable(Level.WARNING))
				LocationPlugin.logger.log(Level.WARNING, e.getMessage(), e);
		}
		finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			}
			catch (IOException e) {
				if (LocationPlugin.logger.isLoggable(Level.WARNING))
					LocationPlugin.logger.log(Level.WARNING, "Exception saving location config file",
							e);
			}
		}
	}

	/**
	 * Get the location profile configuration file
	 * 
	 * @return The location profile configuration file
	 * @throws IOException
	 */
	private File getConfigFile() throws IOException {

		// The file lives in the plugin's state location, and its name comes from the plugin
		// property "location.config".
		File homedir = LocationPlugin.getDefault().getStateLocation().toFile();
		// Determine the path to the configuration file
		return new File(homedir, LocationPlugin.getDefault().getProperty("location.config")); //$NON-NLS-1$
	}

	/**
	 * Produces locprofconfig, containing locprofiles, containing one locprofile per entry.
	 * Exceptions are logged, not thrown, and the partly built document is still returned and then
	 * written by saveConfig.
	 */
	public Document buildLocProfileDom(Document doc) throws Exception {
		try {
			// Create the root element of the location profile config
			Element eHead = doc.createElement("locprofconfig");
			doc.appendChild(eHead);

			// Add the location profile elements to the root
			eHead.appendChild(getLocProfilesElements(doc));

		}
		catch (Exception e) {

			if (LocationPlugin.logger.isLoggable(Level.WARNING))
				LocationPlugin.logger
						.log(Level.WARNING, "Exception " + e); //$NON-NLS-1$
		}

		return doc;
	}

	/**
	 * Builds the tree of Location Profiles
	 * 
	 * @param doc
	 *            Document to create location profiles
	 * @return Elements of the location profiles
	 */
	private Element getLocProfilesElements(Document doc) {

		Element eLocProfiles = doc.createElement("locprofiles"); //$NON-NLS-1$

		// Create a tree for each location profile
		try {

			// Profiles are emitted in list order. An exception stops the loop, so that profile and
			// every later one are left out of the saved file.
			for (Iterator iter = locprofConfigs.iterator(); iter.hasNext();) {

				eLocProfiles.appendChild(getLocProfilesElement(doc, (LocProfileConfig) iter.next()));
			}
		}
		catch (Exception e) {
			if (LocationPlugin.logger.isLoggable(Level.WARNING))
				LocationPlugin.logger.log(Level.WARNING, "Exception " + e); //$NON-NLS-1$
		}
		return eLocProfiles;
	}

	private Element getLocProfilesElement(Document doc, LocProfileConfig config) {

		Element siblingEl = doc.createElement("locprofile"); //$NON-NLS-1$
		addlocElements(doc, siblingEl, config);
		return siblingEl;
	}

	/**
	 * Writes the profilename attribute, a locations element, the optional text fields, an
	 * always-present shareloc, and then the optional timezone and actualTimezone. A null optional
	 * value produces no element at all.
	 */
	protected void addlocElements(Document doc, Element locprof, LocProfileConfig config) {
		try {

			// attribute assigning profilename to user
			Attr attrProfileId = doc.createAttribute("profilename"); //$NON-NLS-1$
			attrProfileId.setValue(config.getProfile_name());

			if (LocationPlugin.logger.isLoggable(Level.FINE))
				LocationPlugin.logger.log(Level.FINE,
						"config.getProfile_name(): " + config.getProfile_name()); //$NON-NLS-1$
			locprof.setAttributeNode(attrProfileId);

			Element el3 = doc.createElement("locations");
			locprof.appendChild(el3);
			Element el1relev, el2relev;

			// Addresses are written as flat sibling pairs, so two addresses give locip, macaddr,
			// locip, macaddr. The pairing survives only through element order.
			for (int i = 0; i < config.getNetAddr().size(); i++) {
				String[] net = (String[]) config.getNetAddr().elementAt(i);
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE, "net[0]): " + net[0]); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE, "net[1]): " + net[1]); //$NON-NLS-1$

				el1relev = doc.createElement("locip"); //$NON-NLS-1$
				Text constructedForTxt = doc.createTextNode(net[0]);
				el1relev.appendChild(constructedForTxt);
				el3.appendChild(el1relev);

				el2relev = doc.createElement("macaddr"); //$NON-NLS-1$
				constructedForTxt = doc.createTextNode(net[1]);
				el2relev.appendChild(constructedForTxt);
				el3.appendChild(el2relev);
			}

			// Each optional field below follows the same pattern. Its element is appended directly
			// under locprofile, after locations, in this fixed order.
			if (config.getPersonal_loc() != null && config.getPersonal_loc() != "") {
				// element personallocation
				Element el4 = doc.createElement("personalloc"); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.INFO))
					LocationPlugin.logger.log(Level.INFO,
							"config.getPersonal_loc(): " + config.getPersonal_loc()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getPersonal_loc());
				el4.appendChild(perLocTxt);

				locprof.appendChild(el4);
			}

			if (config.getCity() != null && config.getCity() != "") {
				// Element city
				Element el5 = doc.createElement("city"); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.INFO))
					LocationPlugin.logger.log(Level.INFO, " config.getCity(): " + config.getCity()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getCity());
				el5.appendChild(perLocTxt);

				locprof.appendChild(el5);
			}

			if (config.getState() != null && config.getState() != "") {
				// element location state
				Element el6 = doc.createElement("state"); //$NON-NLS-1$

				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE,
							" config.getState(): " + config.getState()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getState());
				el6.appendChild(perLocTxt);

				locprof.appendChild(el6);
			}

			if (config.getCountry() != null && config.getCountry() != "") {
				// element country
				Element el7 = doc.createElement("country"); //$NON-NLS-1$

				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE,
							"config.getCountry() : " + config.getCountry()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getCountry());
				el7.appendChild(perLocTxt);

				locprof.appendChild(el7);
			}

			if (config.getIbm_loc() != null && config.getIbm_loc() != "") {
				// element ibm location
				Element el8 = doc.createElement("ibmloc"); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.INFO))
					LocationPlugin.logger.log(Level.INFO,
							" config.getIbm_loc(): " + config.getIbm_loc()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getIbm_loc());
				el8.appendChild(perLocTxt);

				locprof.appendChild(el8);
			}

			if (config.getPostal_code() != null && config.getPostal_code() != "") {
				// element postal code
				Element el9 = doc.createElement("postalcode"); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE,
							"config.getPostal_code(): " + config.getPostal_code()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getPostal_code());
				el9.appendChild(perLocTxt);

				locprof.appendChild(el9);
			}

			if (config.getPrim_tel() != null && config.getPrim_tel() != "") {
				// element primary phone
				Element el10 = doc.createElement("primphone"); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.INFO))
					LocationPlugin.logger.log(Level.INFO,
							"config.getPrim_tel(): " + config.getPrim_tel()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getPrim_tel());
				el10.appendChild(perLocTxt);

				locprof.appendChild(el10);
			}

			if (config.getSec_tel() != null && config.getSec_tel() != "") {
				// element secondary phone
				Element el11 = doc.createElement("secphone"); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE,
							"config.getSec_tel(): " + config.getSec_tel()); //$NON-NLS-1$
				Text perLocTxt = doc.createTextNode(config.getSec_tel());
				el11.appendChild(perLocTxt);

				locprof.appendChild(el11);
			}

			// Always written, as "true" or "false" from String.valueOf.
			Element el12 = doc.createElement("shareloc"); //$NON-NLS-1$

			if (LocationPlugin.logger.isLoggable(Level.FINE))
				LocationPlugin.logger.log(Level.FINE,
						"String.valueOf(config.isShare_loc()) : " + (String.valueOf(config.isShare_loc()))); //$NON-NLS-1$
			Text locShareTxt = doc.createTextNode(String.valueOf(config.isShare_loc()));
			el12.appendChild(locShareTxt);
			locprof.appendChild(el12);

			if (config.getTimezone() != null && config.getTimezone() != "") {
				// element timezone
				Element timezoneEl = doc.createElement("timezone");
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE, "config.getTimezone(): " //$NON-NLS-1$
							+ config.getTimezone());
				// The display time-zone string is stored as it is. On a later load,
				// getActualTimeZoneId derives the zone id from this text.
				locShareTxt = doc.createTextNode(config.getTimezone());
				timezoneEl.appendChild(locShareTxt);
				locprof.appendChild(timezoneEl);
			}

			// save actual timezone id as well
			if (config.getActualTimezone() != null && config.getActualTimezone() != "") {
				// element actualTimezone
				Element actualTimezoneEl = doc.createElement("actualTimezone"); //$NON-NLS-1$
				if (LocationPlugin.logger.isLoggable(Level.FINE))
					LocationPlugin.logger.log(Level.FINE, "config.getActualTimezone(): " //$NON-NLS-1$
							+ config.getActualTimezone());
				// This is the id that loadLocProfConfigs derives on load. Once it is present,
				// later loads skip the derivation for this profile.
				Text actualTimezoneTxt = doc.createTextNode(config.getActualTimezone());
				actualTimezoneEl.appendChild(actualTimezoneTxt);
				locprof.appendChild(actualTimezoneEl);
			}
		}
		catch (Exception e) {
			// A failure part way through leaves the elements appended so far in place, so the
			// profile is saved incomplete.
			if (LocationPlugin.logger.isLoggable(Level.INFO))
				LocationPlugin.logger.log(Level.INFO, "Exception " + e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the first entry in list order whose name equals profile_name, or null. profile_name
	 * must not be null, since equals is called on it.
	 */
	protected LocProfileConfig getProfileConfig(String profile_name) {
		LocProfileConfig prof = null;
		for (Iterator it = locprofConfigs.iterator(); it.hasNext();) {
			LocProfileConfig bean = (LocProfileConfig) it.next();
			if (profile_name.equals(bean.getProfile_name())) {
				prof = bean;
				break;
			}
		}
		return prof;
	}

	/**
	 * Returns the last saved config having a network address that matches the location.
	 */
	protected synchronized LocProfileConfig getProfileConfig(NetLocation location) {

		// The inner break only leaves the address loop, and the outer loop keeps going. If
		// profiles A and then B both match, B is returned.
		LocProfileConfig prof = null;
		for (Iterator it = locprofConfigs.iterator(); it.hasNext();) {
			LocProfileConfig bean = (LocProfileConfig) it.next();
			for (Iterator it1 = bean.getNetAddr().iterator(); it1.hasNext();) {
				String[] netAddr = (String[]) it1.next();
				if (netAddr[0].equals(location.getSubnetID())
						&& netAddr[1].equalsIgnoreCase(location.getMacAddr())) {
					prof = bean;
					break;
				}
			}
		}

		return prof;
	}

	/**
	 * Membership uses LocProfileConfig.equals, the same test updateManualProfileConfig uses to
	 * find the old entry.
	 */
	protected synchronized boolean containsLocalConfig(LocProfileConfig config) {
		// check if it is in the saved locations list
		return locprofConfigs.contains(config);
	}

	/**
	 * Checks whether a saved config has a network address matching the subnet and MAC address
	 * of toMatch.
	 */
	protected synchronized boolean locationIsInLocalStore(NetLocation newLocation,
			NetLocation toMatch, boolean requireExactMatch) {
		if (LocationPlugin.logger.isLoggable(Level.FINE))
			LocationPlugin.logger.log(Level.FINE, "locationIsInLocalStore"); //$NON-NLS-1$

		boolean found = false;

		// A null toMatch gives false without scanning anything.
		if (locprofConfigs != null && toMatch != null) {
			for (int i = 0; i < locprofConfigs.size(); i++) {
				LocProfileConfig config = (LocProfileConfig) locprofConfigs.get(i);

				Vector vNet = config.getNetAddr();
				for (int j = 0; j < vNet.size(); j++) {
					String[] net = (String[]) vNet.elementAt(j);

					// One FINE record per stored address compared, so this can be verbose with
					// many profiles.
					if (LocationPlugin.logger.isLoggable(Level.FINE))
						LocationPlugin.logger.log(Level.FINE, NLS.bind(
								LogMessages.EclipsePlugin_108, new Object[]{net[0],
										toMatch.getSubnetID(), net[1],
										toMatch.getMacAddr()}));

					if (requireExactMatch) {
						if (net[0].equals(toMatch.getSubnetID())
								&& net[1].equalsIgnoreCase(toMatch.getMacAddr())) {
							found = true;
							if (LocationPlugin.logger.isLoggable(Level.INFO)) {
								LocationPlugin.logger.log(Level.INFO,
										LogMessages.EclipsePlugin_112);
								LocationPlugin.logger.log(Level.INFO, config.getProfile_name());
								LocationPlugin.logger.log(Level.INFO, config.getCity());
								LocationPlugin.logger.log(Level.INFO, config.getState());
								LocationPlugin.logger.log(Level.INFO, config.getPostal_code());
								LocationPlugin.logger.log(Level.INFO, config.getCountry());
								LocationPlugin.logger.log(Level.INFO, config.getPersonal_loc());
							}
							// Returns on the first profile, in list order, that has a matching
							// subnet and MAC pair.
							return true;
						}
					}
					else {
						if (net[0].equals(toMatch.getSubnetID())
								&& net[1].equalsIgnoreCase(toMatch.getMacAddr())) {
							found = true;
							if (LocationPlugin.logger.isLoggable(Level.INFO)) {
								LocationPlugin.logger.log(Level.INFO,
										LogMessages.EclipsePlugin_112);
								LocationPlugin.logger.log(Level.INFO, config.getProfile_name());
								LocationPlugin.logger.log(Level.INFO, config.getCity());
								LocationPlugin.logger.log(Level.INFO, config.getState());
								LocationPlugin.logger.log(Level.INFO, config.getPostal_code());
								LocationPlugin.logger.log(Level.INFO, config.getCountry());
								LocationPlugin.logger.log(Level.INFO, config.getPersonal_loc());
							}
							return found;
						}

					}
				}
			}
		}
		if (LocationPlugin.logger.isLoggable(Level.FINE))
			LocationPlugin.logger.log(Level.FINE, "Leaving locationIsInLocalStore"); //$NON-NLS-1$
		return false;
	}

	/**
	 * Unlike the NetLocation overload of getProfileConfig, this returns the first matching profile
	 * in list order, or null when none matches. location must not be null.
	 */
	protected synchronized LocProfileConfig getMatchedConfigFromLocalStore(NetLocation location) {

		LocProfileConfig config = null;
		for (int i = 0; i < locprofConfigs.size(); i++) {
			config = (LocProfileConfig) locprofConfigs.get(i);

			Vector vNet = config.getNetAddr();
			for (int j = 0; j < vNet.size(); j++) {
				String[] net = (String[]) vNet.elementAt(j);

				if (net[0].equals(location.getSubnetID())
						&& net[1].equalsIgnoreCase(location.getMacAddr())) {
					return config; // the configuration that matches with the location is being
									// returned.
				}
			}
		}

		return null;
	}

	/* this method gives us actual timezone id based on difference with gmt value. */
	private String getActualTimeZoneId(String timezone) {
		// Stays empty when the input is null, empty or does not parse as a number, and also when
		// neither lookup finds a zone. An empty result lets the next load try the derivation
		// again.
		String tzId = ""; //$NON-NLS-1$
		int hours = 0;
		int minutes = 0;
		int sign = 1;
		if (timezone != null && timezone.length() > 0) {
			// The "+" check comes first. For "(GMT+05:30) ..." the text from "+" up to the last
			// ")" is "+05:30", and the leading-sign step below turns it into "05:30".
			if (timezone.indexOf("+") != -1 && timezone.indexOf(")") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
				timezone = timezone.substring(timezone.indexOf("+"), timezone.lastIndexOf(")")) //$NON-NLS-1$ //$NON-NLS-2$
						.trim();
			}
			else if (timezone.indexOf("-") != -1 && timezone.indexOf(")") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
				timezone = timezone.substring(timezone.indexOf("-"), timezone.lastIndexOf(")")) //$NON-NLS-1$ //$NON-NLS-2$
						.trim();
				sign = -1;
			}
			else if (timezone.indexOf("-") != -1 && timezone.indexOf(")") == -1) { //$NON-NLS-1$ //$NON-NLS-2$
				// Without a closing parenthesis the text after the last "-" is used. For example,
				// "GMT-5" becomes "-5", which gives hours 5 with sign -1.
				timezone = timezone.substring(timezone.lastIndexOf("-")).trim(); //$NON-NLS-1$
				sign = -1;
			}
			if (timezone.indexOf("-") == 0) { //$NON-NLS-1$
				timezone = timezone.substring(1).trim();
				sign = -1;
			}
			else if (timezone.indexOf("+") == 0) { //$NON-NLS-1$
				timezone = timezone.substring(1).trim();
			}

			try {
				if (timezone.indexOf(":") != -1) { //$NON-NLS-1$
					hours = Integer.parseInt(timezone.substring(0, timezone.indexOf(":"))); //$NON-NLS-1$
					minutes = Integer.parseInt(timezone.substring(timezone.indexOf(":") + 1)); //$NON-NLS-1$
				}
				else {
					hours = Integer.parseInt(timezone);
				}

				// The sign applies to hours and minutes together. "-03:30" gives (3*3600000 +
				// 30*60000) * -1 = -12600000 ms.
				int diffFromGMT = (hours * 60 * 60 * 1000 + minutes * 60 * 1000) * sign; // in milliseconds
				// The plugin's comma-separated timezoneIDs are tried in order first. The first
				// zone whose raw offset, which ignores daylight saving, equals diffFromGMT is
				// chosen.
				String[] ids = LocationPlugin.getDefault().timezoneIDs.split(","); //$NON-NLS-1$
				for (int i = 0; i < ids.length; i++) {
					TimeZone tz = TimeZone.getTimeZone(ids[i]);
					if (tz != null && tz.getRawOffset() == diffFromGMT) {
						tzId = ids[i];
						break;
					}
				}

				if (tzId == null || tzId.equals(""))// trying with ICU library.
				{
					// the method 'getAvailableIDs(int rawOffset)' returns timezone ids that match
					// with the time difference passed. We get first
					// timezone id from these ids.
					ids = TimeZone.getAvailableIDs(diffFromGMT);
					if (ids.length > 0)
						tzId = ids[0];
				}
			}

			catch (NumberFormatException e) {
				// Parsing error: do nothing
			}
		}
		return tzId;
	}
}
