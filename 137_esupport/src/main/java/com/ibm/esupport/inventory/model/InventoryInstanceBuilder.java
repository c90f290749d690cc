package com.ibm.esupport.inventory.model;

import com.ibm.esupport.internal.inventory.core.nls.Messages;
import com.ibm.esupport.internal.inventory.core.nls.UIStrings;
import com.ibm.esupport.inventory.core.StringTable;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionContext;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class InventoryInstanceBuilder {

	private static final String		CLS						= InventoryInstance.class.getName();
	private static final String		CNST					= "InventoryInstanceBuilder";
	private static final String		BUILD					= "build";
	private static final String		ERCC					= "examineResourceCollectionContext"; //$NON-NLS-1$
	private static final String		EP						= "examineProperties"; //$NON-NLS-1$
	private static final String		DOT						= ".";
	private static final String		UTF8					= "UTF-8"; //$NON-NLS-1$

	private static final String		SYSTEM_DESCRIPTION		= "SystemDescription"; //$NON-NLS-1$
	private static final String		COMPUTER_SYSTEM			= "ComputerSystem"; //$NON-NLS-1$
	private static final String		SERVER					= "Server"; //$NON-NLS-1$
	private static final String		COMPUTING_PLATFORM		= "ComputingPlatform"; //$NON-NLS-1$
	private static final String		OPERATING_SYSTEM		= "OperatingSystem"; //$NON-NLS-1$
	private static final String		SOFTWARE_ELEMENT		= "SoftwareElement"; //$NON-NLS-1$
	private static final String		SOFTWARE_MODULE			= "SoftwareModule"; //$NON-NLS-1$
	private static final String		SOFTWARE_RESOURCE		= "SoftwareResource"; //$NON-NLS-1$
	private static final String		SOFTWARE_UPDATE			= "SoftwareUpdate"; //$NON-NLS-1$
	private static final String		SOFTWARE_INSTALLATION	= "SoftwareInstallation"; //$NON-NLS-1$
	private static final String		TEMPORARY_FIX			= "TemporaryFix"; //$NON-NLS-1$
	private static final String		TEMPORARY_FIX_INSTALLATION = "TemporaryFixInstallation"; //$NON-NLS-1$

	private static final String		INSTALLED_AS			= "InstalledAs"; //$NON-NLS-1$
	private static final String		INSTALLED_LOCATION		= "InstalledLocation"; //$NON-NLS-1$
	private static final String		INSTALL_LOCATION		= "InstallLocation"; //$NON-NLS-1$


	/**
	 * Packs one property's reporting rules into one int. The low 8 bits hold the detail level (0
	 * to 255), and the higher bits hold flags. NodeParms(8, true, false, true) gives 8 | 0x20000 |
	 * 0x80000 = 0xA0008.
	 */
	private static class NodeParms {

		private int 	state;

		private static final int	DTL			= 0x000000ff;
		private static final int	PFX			= 0x00020000;		// "Prefix" node
		private static final int	SFX			= 0x00040000;		// "Suffix" node
		private static final int	XLT			= 0x00080000;		// "Value is translatable"
		private static final int	SUPPRESS	= 0x00100000;		// "Do not report"

		public NodeParms (int detailLevel, boolean prefix, boolean suffix, boolean translate) {

			// Levels above 255 lose their high bits: 300 is stored as 44.
			state |= (detailLevel & DTL);
			if (prefix)		state |= PFX;
			if (suffix)		state |= SFX;
			if (translate)	state |= XLT;
		}

		/**
		 * Properties mapped to this form are skipped by examineProperties and never become nodes.
		 */
		public NodeParms () {

			// suppressed, detail level 64
			state =  SUPPRESS | 64;
		}


		public int detailLevel () {

			return (state & DTL);
		}

		public boolean prefix () {

			if ((state & PFX) != 0)	return true;
			return false;
		}

		public boolean suffix () {

			if ((state & SFX) != 0)	return true;
			return false;
		}

		public boolean translate () {

			if ((state & XLT) != 0)	return true;
			return false;
		}

		public boolean suppress () {

			if ((state & SUPPRESS) != 0)	return true;
			return false;
		}
	}


	// Categories used for { prefix, default, suffix } nodes
	private static final int[]		systemCategories			= new int[] { 4098, 4096, 6400 };
	private static final int[]		swEltCategories				= new int[] { 1114116, 1114128, 1114368 };
	/**
	 * All three entries are equal, so prefix and suffix flags make no difference to the category.
	 */
	private static final int[]		swEltUnkCategories			= new int[] { 1114368, 1114368, 1114368 };
	/**
	 * Used for the properties of each installation node when an element has several installations.
	 */
	private static final int[]		swInstCategories			= new int[] { 1114144, 1114208, 1114240 };

	private static MessageFormat	valueFormatter7				= new MessageFormat(UIStrings.valueFormatter7);
	private static MessageFormat	valueFormatter6				= new MessageFormat(UIStrings.valueFormatter6);
	private static MessageFormat	valueFormatter5				= new MessageFormat(UIStrings.valueFormatter5);
	private static MessageFormat	valueFormatter4				= new MessageFormat(UIStrings.valueFormatter4);
	private static MessageFormat	valueFormatter3				= new MessageFormat(UIStrings.valueFormatter3);
	private static MessageFormat	valueFormatter2				= new MessageFormat(UIStrings.valueFormatter2);
	private static MessageFormat	valueFormatter1				= new MessageFormat(UIStrings.valueFormatter1);
	private static MessageFormat	valueFormatter0				= new MessageFormat(UIStrings.valueFormatter0);
	private static MessageFormat	softwareNameAndLocationFormatter = new MessageFormat(UIStrings.SoftwareNameAndLocation);
	private static MessageFormat	softwareNameAndLocationCountFormatter = new MessageFormat(UIStrings.SoftwareNameAndLocationCount);

	/**
	 * These maps are filled once in the static initializer and shared by all builders.
	 */
	private static final HashMap computerSystemProperties = new HashMap();
	private static final HashMap computingPlatformProperties;
	private static final HashMap operatingSystemProperties;
	private static final HashMap softwareElementProperties;
	private static final HashMap softwareInstallationProperties;

	//
	// Here we map the list of resource instances found in a ResourceCollectionContext
	// object to the various property lists associated with those object.
	//
	final static HashMap resourceCollectionContextInstances;

	private static final HashMap SoftwareElementInstances;
	private static final HashMap SoftwareInstallationInstances;
	private static final HashMap TemporaryFixInstances;
	private static final HashMap TemporaryFixInstallationInstances;

	private static final HashMap resourceLists;

	static {
		//@formatter:off
		computerSystemProperties.put("ActualClass",			new NodeParms(64,		false,	true,	false));
		computerSystemProperties.put("Description",			new NodeParms(64,		false,	true,	true));
		computerSystemProperties.put("DisplayName",			new NodeParms(32,		false,	true,	false));
		computerSystemProperties.put("HealthState",			new NodeParms(8,		true,	false,	true));
		computerSystemProperties.put("Label",				new NodeParms(8,		false,	true,	false));
		computerSystemProperties.put("MachineType",			new NodeParms(4,		true,	false,	false));
		computerSystemProperties.put("Manufacturer",		new NodeParms(4,		true,	false,	false));
		computerSystemProperties.put("Model",				new NodeParms(4,		true,	false,	false));
		computerSystemProperties.put("Name",				new NodeParms(32,		false,	true,	false));
		computerSystemProperties.put("NameGuid",			new NodeParms(64,		false,	true,	false));
		computerSystemProperties.put("NamingRule",			new NodeParms(64,		false,	true,	false));
		computerSystemProperties.put("ObjectType",			new NodeParms(64,		false,	true,	false));
		computerSystemProperties.put("OperationState",		new NodeParms(8,		true,	false,	true));
		computerSystemProperties.put("OperationalStatus",	new NodeParms(8,		true,	false,	true));
		computerSystemProperties.put("PrimaryHostName",		new NodeParms(8,		true,	false,	false));
		computerSystemProperties.put("SerialNumber",		new NodeParms(4,		true,	false,	false));
		computerSystemProperties.put("SourceTokens",		new NodeParms(64,		false,	true,	false));
		computerSystemProperties.put("SystemBoardUUID",		new NodeParms(64,		false,	true,	false));

		computingPlatformProperties = new HashMap();
		computingPlatformProperties.put("ActualClass",				new NodeParms(64,		false,	true,	false));
		computingPlatformProperties.put("CountryCode",				new NodeParms(8,		true,	false,	false));
		computingPlatformProperties.put("Description",				new NodeParms(64,		false,	true,	true));
		computingPlatformProperties.put("Label",					new NodeParms(64,		false,	true,	false));
		computingPlatformProperties.put("Manufacturer",				new NodeParms(4,		true,	false,	false));
		computingPlatformProperties.put("Model",					new NodeParms(4,		true,	false,	false));
		computingPlatformProperties.put("Name",						new NodeParms(32,		false,	true,	false));
		computingPlatformProperties.put("NameGuid",					new NodeParms(64,		false,	true,	false));
		computingPlatformProperties.put("NamingRule",				new NodeParms(64,		false,	true,	false));
		computingPlatformProperties.put("SerialNumber",				new NodeParms(4,		true,	false,	false));
		computingPlatformProperties.put("SystemArchitecture",		new NodeParms(4,		true,	false,	true));
		computingPlatformProperties.put("SystemBoardUUID",			new NodeParms(64,		false,	true,	false));

		operatingSystemProperties = new HashMap();
		operatingSystemProperties.put("ActualClass",		new NodeParms(64,		false,	true,	false));
		operatingSystemProperties.put("CurrentTimeZone",	new NodeParms(4,		true,	false,	false));
		operatingSystemProperties.put("Description",		new NodeParms(64,		false,	true,	true));
		operatingSystemProperties.put("DisplayName",		new NodeParms(32,		false,	true,	false));
		operatingSystemProperties.put("HealthState",		new NodeParms(8,		true,	false,	true));
		operatingSystemProperties.put("Label",				new NodeParms(64,		false,	true,	false));
		operatingSystemProperties.put("LocalDateTime",		new NodeParms(4,		true,	false,	false));
		operatingSystemProperties.put("Name",				new NodeParms(64,		false,	true,	false));
		operatingSystemProperties.put("NameGuid",			new NodeParms(64,		false,	true,	false));
		operatingSystemProperties.put("NamingRule",			new NodeParms(64,		false,	true,	false));
		operatingSystemProperties.put("ObjectType",			new NodeParms(64,		true,	false,	false));
		operatingSystemProperties.put("OperationalState",	new NodeParms(8,		true,	false,	true));
		operatingSystemProperties.put("OperationalStatus",	new NodeParms(8,		true,	false,	true));
		operatingSystemProperties.put("OSName",				new NodeParms(8,		true,	false,	false));
		operatingSystemProperties.put("OSType",				new NodeParms(4,		true,	false,	true));
		operatingSystemProperties.put("OSVersion",			new NodeParms(4,		true,	false,	false));
		operatingSystemProperties.put("SourceTokens",		new NodeParms(64,		false,	true,	false));
		operatingSystemProperties.put("SystemGuid",			new NodeParms(64,		false,	true,	false));

		softwareElementProperties = new HashMap();
		softwareElementProperties.put("ActualClass",		new NodeParms(64,		true,	false,	false));
		softwareElementProperties.put("BuildDate",			new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("BuildNumber",		new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("Category",			new NodeParms(4,		true,	false,	true));
		softwareElementProperties.put("Description",			new NodeParms(8,		true,	false,	true));
		softwareElementProperties.put("DisplayName",		new NodeParms(32,		true,	false,	false));
		softwareElementProperties.put("Label",				new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("MaintenanceVersion",	new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("MajorVersion",		new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("MinorVersion",		new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("Name",				new NodeParms(64,		true,	false,	false));
		softwareElementProperties.put("NameGuid",			new NodeParms(64,		true,	false,	false));
		softwareElementProperties.put("NamingRule",			new NodeParms(64,		true,	false,	false));
		softwareElementProperties.put("ObjectType",			new NodeParms(64,		true,	false,	false));
		softwareElementProperties.put("SourceTokens",		new NodeParms(64,		true,	false,	false));
		softwareElementProperties.put("UpdateVersion",		new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("Vendor",				new NodeParms(8,		true,	false,	false));
		softwareElementProperties.put("Version",			new NodeParms(8,		true,	false,	false));

		softwareInstallationProperties = new HashMap();
		softwareInstallationProperties.put("ActualClass",			new NodeParms(64,		false,	true,	false));
		softwareInstallationProperties.put("Description",			new NodeParms(8,		false,	true,	true));
		softwareInstallationProperties.put("DisplayName",			new NodeParms(32,		false,	true,	true));
		softwareInstallationProperties.put("InstallLocation",		new NodeParms(8,		false,	true,	false));
		softwareInstallationProperties.put("InstalledLocation",		new NodeParms(8,		false,	true,	false));
		softwareInstallationProperties.put("Label",					new NodeParms(8,		false,	true,	false));
		softwareInstallationProperties.put("Name",					new NodeParms(64,		false,	true,	false));
		softwareInstallationProperties.put("NameGuid",				new NodeParms(64,		false,	true,	false));
		softwareInstallationProperties.put("NamingRule",			new NodeParms(64,		false,	true,	false));
		softwareInstallationProperties.put("ObjectType",			new NodeParms(64,		false,	true,	false));
		softwareInstallationProperties.put("SourceTokens",			new NodeParms(64,		false,	true,	false));

		//
		// Map ResourceCollectionContext instance names to the HashMap
		// that associates this instance to the various properties
		// associated the object
		//
		resourceCollectionContextInstances = new HashMap();
		// ComputerSystem and Server share one property map, so they are reported with the same
		// rules.
		resourceCollectionContextInstances.put("ComputerSystem",	computerSystemProperties);
		resourceCollectionContextInstances.put("Server",			computerSystemProperties);
		resourceCollectionContextInstances.put("ComputingPlatform",	computingPlatformProperties);
		resourceCollectionContextInstances.put("OperatingSystem",	operatingSystemProperties);

		SoftwareElementInstances =			new HashMap();
		SoftwareInstallationInstances =		new HashMap();
		TemporaryFixInstances =				new HashMap();
		TemporaryFixInstallationInstances =	new HashMap();

		resourceLists = new HashMap();
		resourceLists.put("SoftwareElement",		SoftwareElementInstances);
		resourceLists.put("SoftwareInstallation",	SoftwareInstallationInstances);
		resourceLists.put("TemporaryFix",			TemporaryFixInstances);
		resourceLists.put("TemporaryFixInstallation",TemporaryFixInstallationInstances);		
	}
	//@formatter:on

	private final boolean		WARNING;
	private final boolean		INFO;
	private final boolean		CONFIG;
	private final boolean		FINE;
	private final boolean		FINER;
	private final boolean		FINEST;


	private ResourceCollection		resourceCollection;
	private InventoryInstance		inventoryInstance;
	private SystemDescription		systemDescription;


	{
		// java.util.logging levels are ordered. Once a level is not loggable, no finer level is
		// checked and all finer flags stay false. The flags are read once per builder, so level
		// changes made later are not seen by this instance.
		WARNING = Log.logger.isLoggable(Level.WARNING);
		INFO = WARNING ? Log.logger.isLoggable(Level.INFO) : false;
		CONFIG = INFO ? Log.logger.isLoggable(Level.CONFIG) : false;
		FINE = CONFIG ? Log.logger.isLoggable(Level.FINE) : false;
		FINER = FINE ? Log.logger.isLoggable(Level.FINER) : false;
		FINEST = FINER ? Log.logger.isLoggable(Level.FINEST) : false;
	}

	InventoryInstanceBuilder (Object resourceCollectionObject) {

		// For any other object, resourceCollection stays null. build needs a ResourceCollection
		// passed here.
		if (resourceCollectionObject != null  &&  resourceCollectionObject instanceof ResourceCollection) {

			resourceCollection = (ResourceCollection)resourceCollectionObject;
		} else {
			Log.logger.logp(Level.SEVERE, CLS, CNST,
					Messages.NoResourceCollectionContext,
					(resourceCollectionObject == null ? "null" : resourceCollectionObject.getClass().getName()));
		}
	}

	/**
	 * The steps depend on order. The context must be examined first, because it sets
	 * systemDescription. Installations and elements must both be found before they are linked by
	 * resource ID.
	 */
	void build (InventoryInstance inventoryInstance) {

		this.inventoryInstance = inventoryInstance;

		List	children = new ArrayList();
		Map		installLists;
		List	softwareElements;

		//
		// Start by dissecting the main ResourceCollectionContext for information
		// that describes the overall target environment (see the SystemDescription class).
		// This method populates the 'systemDescription' object.
		//


		examineResourceCollectionContext();
		//
		// Now turn to the lists of software components that were inventoried
		// on the target system.  We first search for SoftwareInstallation
		// Resources and then examine SoftwareElement Resources.  See the individual
		// methods for additional details.
		//

		installLists =		findSoftwareInstallations(resourceCollection);
		// Each returned node's ID is the interned resource ID. attachSoftwareInstallLocations uses
		// it as the key into installLists.
		softwareElements =	findSoftwareElements(resourceCollection);


		//
		// Now associate SoftwareInstallation records with the SoftwareElement
		// nodes.  As a side effect, this builds the "SoftwareInstallation" nodes
		// under the corresponding "SoftwareElement/SoftwareModule" nodes.
		//

		attachSoftwareInstallLocations(softwareElements, installLists);


		attachSoftwareFixes(resourceCollection, softwareElements, installLists);

		//
		// The SystemDescription is the first child node of the InventoryInstance.
		// The 'softwareElement' nodes form the remaining children.
		//

		children.add(systemDescription);
		// The SystemDescription is always the first child, and the software elements follow in
		// list order.
		children.addAll(softwareElements);


		inventoryInstance.setChildren(makeNodeArray(children));
	}


	/**
	 * Screen a ResourceCollection object for list of Resources that
	 * describe SoftwareInstallation resources.
	 *
	 * @param resourceCollection - the ResourceCollection object inside of a data file
	 *
	 * @return A HashMap object where each key is a resource ID and the value
	 *         is a list associated with that ID
	 */
	private final Map findSoftwareInstallations (ResourceCollection resourceCollection) {

		final Map		installLists =	new HashMap();
		final Map		installIds =	new HashMap();


		//
		// Record the ResourceInstance of each id found in the
		// SoftwareInstallation Resource list, reporting duplicates.
		//

		ResourceList	rl =	resourceCollection.getResourceList(SOFTWARE_INSTALLATION);

		if (rl != null) {
			ResourceInstance	ris[];
			ris =	rl.getResources();
			ResourceInstance			ri;
			String				id;
			Object				o;

			for(int i = 0; i < ris.length; i++) {
				ri =	ris[i];
				id =	ri.getResourceId();
				// The later instance replaces the earlier one. The warning lists the id, the
				// earlier instance and the new one.
				o =	installIds.get(id);
				if (o != null)
					if (WARNING) Log.logger.logp(Level.WARNING, CLS, BUILD, Messages.DuplicateId, new Object[] { id, o, ri });
				installIds.put(id, ri);
			}
		}


		//
		// Create an entry in the Map we return for each Resource ID in the
		// SoftwareInstallation list, or in the SoftwareElement list if there
		// is no SoftwareInstallation list.  Duplicate occurrences of a
		// Resource ID are reported.
		//

		ArrayList al;

		String	label = null;

		rl =	resourceCollection.getResourceList(SOFTWARE_INSTALLATION);
		if (rl != null) {
			label = SOFTWARE_RESOURCE;
		}

		// Without a SoftwareInstallation list, the ids come from the SoftwareElement list instead.
		// Each distinct id gets one list of its records.
		if (rl == null) {
			rl =	resourceCollection.getResourceList(SOFTWARE_ELEMENT);
			if (rl != null) label = SOFTWARE_RESOURCE;
		}

		if (rl != null) {
			ResourceInstance	ris[];
			ris =	rl.getResources();
			ResourceInstance			ri;
			String				id;

			for(int i = 0; i < ris.length; i++) {
				ri =	ris[i];
				id =	StringTable.intern(ri.getResourceId());
				// A repeated id adds its record to the id's first list and is reported.
				al = (ArrayList)installLists.get(id);
				if (al == null) {
					al = new ArrayList();
					installLists.put(id, al);
				} else {
					if (WARNING) Log.logger.logp(Level.WARNING,  CLS, BUILD, Messages.DuplicateId, new Object[] { id, ri, null });
				}
				al.add(ri);
			}
		} else {
			if (INFO) Log.logger.logp(Level.INFO,  CLS, BUILD, Messages.NoResourceList, label);
		}


		return installLists;
	}


	/**
	 * Build a SystemDescription object that represents the overall hardware
	 * system upon which the inventory gather was conducted.  At the same time
	 * we build the appropriate collection of "detail" nodes that are saved
	 * as children of the SystemDescription object.
	 *
	 * Note that this method creates the SystemDescription object and registers
	 * it with the InventoryInstance.
	 *
	 */
	private final void examineResourceCollectionContext () {

		ResourceCollectionContext	rcc;
		ResourceInstance			ris[];
		ResourceInstance					ri;
		Property					p;
		List					children;
		String						host = null;

		rcc = resourceCollection.getResourceCollectionContext();
		if (rcc != null) {
			systemDescription = new SystemDescription();
			// The SystemDescription is created and linked only when a context exists. Otherwise
			// systemDescription keeps its previous value.
			inventoryInstance.setSystemDescription(systemDescription);
			systemDescription.setParent(inventoryInstance);
			children =	new ArrayList();

			//
			// Examine this ResourceCollectionContext. This will often include
			// one or more ResourceInstance objects that are recognized by this
			// tool.
			//

			ris = rcc.getResourceInstances();
			for(int ii = 0; ii < ris.length; ii++) {
				ri = ris[ii];
				String instanceName = ri.getResourceType();
				if (FINE) Log.logger.logp(Level.FINE,  CLS, ERCC, "Examining key: \"{0}\"", instanceName);
				// A resource type with no entry in resourceCollectionContextInstances passes a
				// null map. All its properties then get the default reporting rules.
				children.addAll( examineProperties(ri,
						(Map)resourceCollectionContextInstances.get(instanceName),
						systemCategories, ri.getResourceType()) );
			}
			systemDescription.setChildren(makeNodeArray(children));

			//
			// Build the value for the name of this system
			// Start with the name of the ComputerSystem

			ri = rcc.getResourceInstance(COMPUTER_SYSTEM);
			// The host name is taken from the first source that yields one: the ComputerSystem
			// resource name, the Server resource name, the Server "Name" property, and finally
			// UIStrings.unknownHost.
			if (ri != null) host = ri.getResourceName();

			//
			// If no "real" name for this system is found, see if we recognize
			// the "Server" instance.

			if (host == null) {
				ri = rcc.getResourceInstance(SERVER);
				if (ri != null) host = ri.getResourceName();
			}

			//
			// If we have yet to find a host name then use the
			// "Name" property of the "Server" instance

			if (host == null) {
				ri = rcc.getResourceInstance(SERVER);
				if (ri != null) {
					p = ri.getProperty("Name");
					if (p != null) host = p.getValue();
				}
			}

			//
			// Use a (translatable) default if all else fails

			if (host == null) {
				host = UIStrings.unknownHost;
			}

			systemDescription.setValue(host);
			// Hints run from most to least specific. Host "db1" gives { "SystemDescription.db1",
			// "SystemDescription" }.
			systemDescription.setIconHints(new String[] { SYSTEM_DESCRIPTION+"."+host, SYSTEM_DESCRIPTION });
		} else {
			Log.logger.logp(Level.SEVERE, CLS, BUILD, Messages.NoResourceCollectionContext);
		}
	}

	/**
	 * Screen a ResourceCollection object for the list of Resources that
	 * describe SoftwareElement (or SoftwareModule) Resources.
	 *
	 * @param resourceCollection - the ResourceCollection object inside of a data file
	 *
	 * @return A list holding a Node object for each Resource found
	 */
	private final List findSoftwareElements (ResourceCollection resourceCollection) {

		List				children;


		children = new ArrayList();
		ResourceList rl =	resourceCollection.getResourceList(SOFTWARE_ELEMENT);

		// The SoftwareModule list is consulted only when no SoftwareElement list exists.
		if (rl == null) {
			rl =	resourceCollection.getResourceList(SOFTWARE_MODULE);
		}

		if (rl != null) {
			ResourceInstance	ris[];
			ris =	rl.getResources();
			ResourceInstance		ri;

			for(int i = 0; i < ris.length; i++) {
				ri =	ris[i];
				if (SOFTWARE_ELEMENT.equals(ri.getResourceType())) {
					children.add(examineSoftwareElement(ri, softwareElementProperties, swEltCategories));
				} else if (SOFTWARE_MODULE.equals(ri.getResourceType())) {
					children.add(examineSoftwareElement(ri, softwareElementProperties, swEltCategories));
				} else if (SOFTWARE_UPDATE.equals(ri.getResourceType())) {
					children.add(examineSoftwareElement(ri, softwareElementProperties, swEltCategories));
				} else {
					// Types other than SoftwareElement, SoftwareModule and SoftwareUpdate use
					// swEltUnkCategories. Their nodes get category 1114368 whatever the prefix or
					// suffix flags say.
					children.add(examineSoftwareElement(ri, softwareElementProperties, swEltUnkCategories));
				}
			}
		} else {
			if (INFO) Log.logger.logp(Level.INFO,  CLS, BUILD, Messages.NoResourceList, SOFTWARE_ELEMENT);
		}


		return children;
	}


	/**
	 * Search for SoftwareInstallation records that are associated with
	 * each SoftwareElement node.  The node is altered so that new
	 * hierarchy nodes are added to represent each SoftwareInstallation
	 * record found (if any), and its value shows the install location
	 * or the number of installations.
	 *
	 * @param softwareElements - the SoftwareElement nodes
	 * @param installLists - the SoftwareInstallation records keyed by id
	 */
	private void attachSoftwareInstallLocations (List softwareElements, Map installLists) {

		for (Iterator groupIt = softwareElements.iterator(); groupIt.hasNext();) {
			NodeFullImpl candidateNode = (NodeFullImpl)groupIt.next();
			String candidateId = candidateNode.getID();
			Property p;

			List nodeGroup = (List)installLists.get(candidateId);

			if (nodeGroup != null) {

				int gc = nodeGroup.size();

				// A single linked record is merged straight into the SoftwareElement node. Any
				// other count, including an empty list with gc of 0, takes the branch below.
				if (gc == 1) {
					//
					// We do not produce a separate "list" node in the case when
					// the SE node has just one linked SoftwareInstallation record.
					//
					// The properties of this SoftwareInstallation record become
					// children of the SE node directly.
					//

					ResourceInstance nodeRec =	(ResourceInstance)nodeGroup.get(0);

					// These children use swEltCategories, so they sort with the element's own
					// properties. Their labels are prefixed "<element
					// label>.SoftwareInstallation".
					candidateNode.addChildren(makeNodeArray(examineProperties(nodeRec, softwareInstallationProperties, swEltCategories, candidateNode.getLabel()+DOT+"SoftwareInstallation")));

					//
					// Now add the location information to the label of the parent
					// SoftwareElement.
					//
					// "{0} @ {1}"
					//

					String name =	candidateNode.getValue();
					String location =	null;
					p = nodeRec.getProperty(INSTALLED_LOCATION);
					if (p != null) location = p.getValue();
					// InstalledLocation is preferred. An empty string counts as missing, so
					// InstallLocation is then tried. If neither has text, the value is left as the
					// plain name.
					if (location == null  ||  location.compareToIgnoreCase("") == 0) {
						p = nodeRec.getProperty(INSTALL_LOCATION);
						if (p != null) location = p.getValue();
					}
					if (location != null  &&  location.compareToIgnoreCase("") != 0) {
						Object[] oa = new Object[] { name, location };
						candidateNode.setValue(softwareNameAndLocationFormatter.format(oa));
					}
				} else {

					//
					// Several SoftwareInstallation records are attached to this
					// SE node.  The SE node shows the number of installations,
					// and a SoftwareInstallation node with the install location
					// is added under it for each record.
					//
					// "{0} ({1} Installations)"
					//

					String name =	candidateNode.getValue();
					// The count includes every linked record, even those that get no location node
					// below.
					candidateNode.setValue(softwareNameAndLocationCountFormatter.format(new Object[] { name, new Integer(gc) }));

					List locationNodes =	new ArrayList();
					ResourceInstance nodeRec;

					for(int i = 0; i < gc; i++) {
						nodeRec =	(ResourceInstance)nodeGroup.get(i);

						// Only InstallLocation is read here, not InstalledLocation. A record
						// without that property, or with a null value, adds no child node.
						p =	nodeRec.getProperty(INSTALL_LOCATION);
						if (p != null) {
							String location =	p.getValue();
							if (location != null) {
								NodeFullImpl	nn = new NodeFullImpl();
								nn.setParent(candidateNode);
								nn.setCategory(1114176);
								nn.setDetailLevel(4);
								nn.setLabel(SOFTWARE_INSTALLATION);
								nn.setValue(location);
								nn.setTranslateValue(false);
								nn.setID(nodeRec.getResourceId());
								nn.setChildren(makeNodeArray(examineProperties(nodeRec, softwareInstallationProperties, swInstCategories, SOFTWARE_INSTALLATION)));
								locationNodes.add(nn);
							}
						}
					}
					candidateNode.addChildren(makeNodeArray(locationNodes));
				}
			} else {
				// The element's ID has no entry among the installation ids, so its value and
				// children are left as they are.
				if (INFO)	Log.logger.logp(Level.INFO,  CLS,  BUILD,  Messages.InconsistentSoftwareElementId, candidateId);
			}
		}

	}

	/**
	 * Fix information is not attached; this method does nothing.
	 *
	 * @param resourceCollection
	 * @param softwareElements
	 * @param installLists
	 */
	private final void attachSoftwareFixes (ResourceCollection resourceCollection, List softwareElements, Map installLists) {
	}


	/**
	 * Build a Node object to represent a software ResourceInstance record.
	 * The label of this node is the resource type, and its translatable value
	 * combines the resource name with the version (Version, UpdateVersion or
	 * MaintenanceVersion property), the BuildNumber and the BuildDate
	 * properties.  The ID of the node is taken from the ResourceInstance Id.
	 *
	 * The properties of the ResourceInstance become child nodes.
	 *
	 * @param ri - the ResourceInstance record from which we obtain data for this node.
	 * @param swProps - a Map object that describes the various properties
	 *                that we expect to find as children of this ResourceInstance object.
	 * @param swCategories - the prefix, default and suffix categories
	 *
	 * @return The new Node object describing this software element.
	 */
	private final Node examineSoftwareElement (ResourceInstance ri, Map swProps, int[] swCategories) {

		// The node's default category is swCategories[1]. Its label is the resource type.
		NodeFullImpl node = new NodeFullImpl();
		node.setParent(inventoryInstance);
		node.setCategory(swCategories[1]);
		node.setDetailLevel(4);
		node.setID(StringTable.intern(ri.getResourceId()));
		node.setTranslateValue(true);
		String resourceType = StringTable.intern(ri.getResourceType());
		node.setLabel(resourceType);

		String name =	ri.getResourceName();
		Property p;
		String mv = null;
		String mf = null;
		String maintenanceVersion, majorVersion, minorVersion;
		maintenanceVersion = majorVersion = minorVersion = null;

		p = ri.getProperty("Version");
		if (p != null) {
			majorVersion = p.getValue();
			mf = majorVersion;
		}
		p = ri.getProperty("UpdateVersion");
		if (p != null) {
			minorVersion = p.getValue();
			if (minorVersion != null) {
				mv = minorVersion;
				if (mf == null  ||  mv.startsWith(mf))  mf = mv;
			}
		}
		p = ri.getProperty("MaintenanceVersion");
		if (p != null) {
			maintenanceVersion = p.getValue();
			if (maintenanceVersion != null) {
				mv = maintenanceVersion;
				if (mf == null  ||  mv.startsWith(mf))  mf = mv;
			}
		}

		String buildNumber =	null;
		p = ri.getProperty("BuildNumber");
		if (p != null) buildNumber = p.getValue();
		String buildDate =	null;
		p = ri.getProperty("BuildDate");
		if (p != null) {
			buildDate = p.getValue();
			// A build date of the form "<date>T00:00:00" is cut to its date part. Other times are
			// kept whole, and so is a value that starts with "T00:00:00", because sp must be
			// greater than 0.
			int sp = buildDate.indexOf("T00:00:00");
			if (sp > 0) buildDate = buildDate.substring(0, sp);
		}

		// Each present part sets one bit: 0x01 version, 0x02 build number, 0x04 build date. The
		// result picks the formatter whose arguments are exactly those parts, always after the
		// name. Version plus build date with no build number gives key 5, which selects
		// valueFormatter5 with { name, mf, buildDate }.
		int key = 0;
		if (mf != null) key |= 0x01;
		if (buildNumber != null) key |= 0x02;
		if (buildDate != null) key |= 0x04;

		//@formatter:off
		switch (key) {
		case 0:	node.setValue(valueFormatter0.format(new Object[] { name }));											break;
		case 1:	node.setValue(valueFormatter1.format(new Object[] { name, mf }));										break;
		case 2:	node.setValue(valueFormatter2.format(new Object[] { name, buildNumber }));								break;
		case 3:	node.setValue(valueFormatter3.format(new Object[] { name, mf, buildNumber }));							break;
		case 4:	node.setValue(valueFormatter4.format(new Object[] { name, buildDate }));								break;
		case 5:	node.setValue(valueFormatter5.format(new Object[] { name, mf, buildDate }));							break;
		case 6:	node.setValue(valueFormatter6.format(new Object[] { name, buildNumber, buildDate }));					break;
		case 7:	node.setValue(valueFormatter7.format(new Object[] { name, mf, buildNumber, buildDate }));				break;
		}
		//@formatter:on

		try {
			// The name is URL-encoded so the hint key stays a single token. Type SoftwareElement,
			// name "My App" and Version "2" give "SoftwareElement.My+App" and
			// "SoftwareElement.My+App.2". The longer key uses the Version property, not the
			// combined version mf.
			String key1 = resourceType+DOT+URLEncoder.encode(name, UTF8);
			String key2;
			if (majorVersion != null) {
				key2 = key1+DOT+majorVersion;
				node.setIconHints(new String[] { key2, key1, resourceType });
			} else {
				node.setIconHints(new String[] { key1, resourceType });
			}
		} catch (UnsupportedEncodingException e) {
			Log.logger.logp(Level.SEVERE, CLS, BUILD, "!1.!" + Messages.UnsupportedEncodingException, e);
			node.setIconHints(new String[] { resourceType });
		}

		node.setChildren(makeNodeArray(examineProperties(ri, swProps, swCategories, resourceType)));
		return node;
	}


	/**
	 * Generate a list detail nodes for a ResourceInstance object,
	 * using the provided Map to determine each of the properties
	 * to look for as the Node object is built.
	 *
	 * @param ri - the ResourceInstance whose properties are examined
	 * @param props - a Map that describes how each property is reported
	 * @param categories - the prefix, default and suffix categories
	 * @param cname - the prefix for the labels of the new nodes
	 * @return A list containing the nodes that were extracted
	 */
	private final List examineProperties (ResourceInstance ri, Map props, final int[] categories, String cname) {

		ArrayList a =	new ArrayList();

		Property p;
		Property[] ps =	ri.getProperties();
		String pname;
		Object o;
		NodeParms np;
		int dl;
		boolean pf, sf, xl, sp;
		String value;
		String label;
		int category;
		String pp;

		for (int i = 0; i < ps.length; i++) {
			p =	ps[i];
			pname =	p.getName();
			// A property missing from the map, or any property when props is null, is reported at
			// detail level 8. It gets the default category and is not translated.
			dl = 8;
			pf = sf = xl = sp = false;
			category = categories[1];

			if (props != null) {
				o =	props.get(pname);
				if (o != null  &&  (o instanceof NodeParms)) {
					np =	(NodeParms)o;
					sp = np.suppress();
					pf = np.prefix();
					dl = np.detailLevel();
					sf = np.suffix();
					xl = np.translate();
				}
			}

			if (!sp) {

				NodeProperty nn = new NodeProperty();
				nn.setParent(systemDescription);


				// Prefix wins over suffix when both flags are set. categories[0] is the prefix
				// category, [1] the default and [2] the suffix.
				if (pf) {
					category = categories[0];
				} else if (sf) {
					category = categories[2];
				}
				nn.setCategory(category);

				// Labels take the form "<cname>.<property>", for example "OperatingSystem.OSName".
				label =	StringTable.intern(cname+DOT+pname);
				nn.setLabel(label);

				nn.setTranslateValue(xl);
				value = p.getValue();
				nn.setValue(value);

				// Only translatable values get a value-specific hint. "ComputerSystem.HealthState"
				// with value "OK" yields "ComputerSystem.HealthState.OK" ahead of the label and
				// cname.
				if (xl) {
					try {
						pp = label+DOT+URLEncoder.encode(value, UTF8);
						nn.setIconHints(new String[] { pp, label, cname });
					} catch (UnsupportedEncodingException e) {
						if (WARNING) Log.logger.logp(Level.WARNING, CLS, BUILD, "!1.!" + Messages.UnsupportedEncodingException, e);
						nn.setIconHints(new String[] { label, cname });
					}
				} else {
					nn.setIconHints(new String[] { label, cname });
				}

				nn.setDetailLevel(dl);
				if (FINER) Log.logger.logp(Level.FINER, CLS, EP, "Property: {0}=\"{1}\" ({2}) {3}", new Object[] { ps[i].getName(), ps[i].getValue(), ps[i].getTypeString(), (xl ? "translate" : "") });
				a.add(nn);
			} else {
				if (FINEST) Log.logger.logp(Level.FINEST, CLS, EP, "Suppressed Property: {0}=\"{1}\" ({2}) {3}", new Object[] { ps[i].getName(), ps[i].getValue(), ps[i].getTypeString(), (xl ? "translate" : "") });

			}
		}

		return a;
	}

	/**
	 * Copies the list in order into a Node array. Null entries stay null, and a non-Node entry
	 * throws ClassCastException.
	 */
	private static Node[] makeNodeArray (List nodes) {

		int ts = nodes.size();
		final Node[]	na = new Node[ts];
		for(int i = 0; i < ts; i++) na[i] = (Node) nodes.get(i);
		return na;
	}
}
