/*
 * Turns each extension contributed to the AutoPD data-collection extension point into at most one
 * registry entry, keyed by a software entity identifier. createRegistryEntries walks the
 * extension's top-level elements and builds an entity association, a collector configuration, an
 * extends-NLS flag and a list of language entries. The configuration reads an XML menu file from
 * the contributing bundle and turns its menu-item and input-field elements into model objects.
 * Failed pieces are logged and left null or dropped. Only a missing association, or one that
 * matches no product, discards the whole extension.
 */
package com.ibm.esupport.autopd.core.collection.registry;

import com.ibm.autopd.utils.LanguageSupport;
import com.ibm.autopd.utils.XMLUtils;
import com.ibm.esupport.autopd.core.internal.AutoPDEsupportLogger;
import com.ibm.esupport.autopd.core.nls.Messages;
import com.ibm.esupport.autopd.model.collection.AutoPDInputField;
import com.ibm.esupport.autopd.model.collection.AutoPDMenu;
import com.ibm.esupport.autopd.model.collection.AutoPDMenuItem;
import com.ibm.esupport.autopd.model.collection.CollectionConfiguration;
import com.ibm.esupport.autopd.model.collection.CollectionDataEntry;
import com.ibm.esupport.autopd.model.collection.ExtendsNLS;
import com.ibm.esupport.autopd.model.collection.NLSInfo;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.IModelRegistry;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.client.registry.RegistryLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CollectionRegistryLoader is responsible for processing information
 * coming from the extension point for AutoPD data collection plugins.
 */
public class CollectionRegistryLoader extends RegistryLoader {

	/**
	 * Shared AutoPD logger; every parse or lookup failure below is reported here instead of being
	 * thrown.
	 */
	private Logger logger = AutoPDEsupportLogger.logger;
	
	/**
	 * Element names read from the extension's declaration through IConfigurationElement.
	 */
	public static final String ELEM_ENTITYASSN = "swEntityAssn"; //$NON-NLS-1$
	public static final String ELEM_ENTITYRELEASE = "swEntityRelease"; //$NON-NLS-1$
	public static final String ELEM_COLLCFG = "collectorConfig"; //$NON-NLS-1$
	public static final String ELEM_NLS = "nlsinfo";  //$NON-NLS-1$
	public static final String ELEM_EXTNLS = "extendsNLS";  //$NON-NLS-1$

	/**
	 * Attribute names on the association elements; only the taxonomy id is required.
	 */
	public static final String ATTR_TAXOREFID = "taxonomyRefId"; //$NON-NLS-1$
	public static final String ATTR_VERREFID = "versionRefId"; //$NON-NLS-1$
	public static final String ATTR_RELREFID = "releaseRefId"; //$NON-NLS-1$
	public static final String ATTR_SVCREFID = "referenceId"; //$NON-NLS-1$
	
	/**
	 * The menu-file attribute of collectorConfig and the attributes of nlsinfo and extendsNLS. The
	 * rest are names of elements and attributes inside the XML menu file, read through DOM.
	 */
	private static final String ATTR_AUTOPDFILE = "autoPDMenuFile"; //$NON-NLS-1$
	private static final String ATTR_LANG = "lang"; //$NON-NLS-1$
	private static final String ATTR_COUNTRY = "country"; //$NON-NLS-1$
	private static final String ATTR_ACTIVE = "active"; //$NON-NLS-1$
	private static final String ELEM_APD_MENU = "autoPDMenuItem"; //$NON-NLS-1$
	private static final String ELEM_APD_IFIELD = "autoPDInputField"; //$NON-NLS-1$
	private static final String ATTR_APD_TITLE = "title"; //$NON-NLS-1$
	private static final String ATTR_APD_LINK = "link"; //$NON-NLS-1$
	private static final String ATTR_APD_LABEL = "label"; //$NON-NLS-1$
	private static final String ATTR_APD_TOPLEVEL = "topLevel";  //$NON-NLS-1$
	private static final String ATTR_APD_SECONDLEVEL = "secondLevel";  //$NON-NLS-1$
	private static final String ATTR_APD_THIRDLEVEL = "thirdLevel"; 		 //$NON-NLS-1$
	private static final String ATTR_APD_ANTKEY = "antPropertyKey"; //$NON-NLS-1$
	private static final String ATTR_APD_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTR_APD_FIELDNAME = "fieldAccessibleName"; //$NON-NLS-1$
	private static final String ATTR_APD_FIELDDESCR = "fieldAccessibleDescription"; //$NON-NLS-1$
	private static final String ATTR_APD_BROSRKEYNAME = "browseKeyAccessibleName"; //$NON-NLS-1$
	private static final String ATTR_APD_BROWSRKEYDESCR ="browseKeyAccessibleDescription"; //$NON-NLS-1$
	private static final String ATTR_APD_ENABLE = "enable"; //$NON-NLS-1$
	private static final String ATTR_APD_DEFVAL = "defaultValue"; //$NON-NLS-1$
	private static final String ATTR_APD_BUNDLE = "bundle"; //$NON-NLS-1$
	private static final String ATTR_APD_LOCAL = "local"; //$NON-NLS-1$

	/**
	 * Constructor
	 * @param point
	 */
	public CollectionRegistryLoader(IExtensionPoint point) {
		// Passes the extension point to the base loader unchanged.
		super(point);
	}


	/**
	 * Supplies the CollectionRegistry singleton as this loader's model registry.
	 */
	protected IModelRegistry getRegistryInstance() {
		return CollectionRegistry.getInstance();
	}

	/**
	 * Builds the registry entries for one extension. The result is an array of length 0 or 1.
	 */
	public RegistryEntry[] createRegistryEntries( IExtension extension ) {

		// Extract top-level element children.
		IConfigurationElement[] children = extension.getConfigurationElements();

		// Stays empty unless a usable entity association is found, so a rejected extension yields
		// no entry instead of null.
		RegistryEntry[] retEntries = new RegistryEntry[0];
		
		// Holds every valid nlsinfo element in declaration order. Repeated languages are kept as
		// given.
		List nlsInfoList= new ArrayList ();
		
		SWEntityIdentifier cltrAssn = null;
		CollectionConfiguration cfg = null;
		ExtendsNLS extNLS = null;

		// Children are matched by name in the order declared. A repeated collectorConfig,
		// extendsNLS or swEntityAssn replaces the earlier value.
		for (int i=0; i < children.length; i++) {

			IConfigurationElement child = children[i];
			String elemName = child.getName();

			if ( ELEM_ENTITYASSN.equals( elemName )) {
				cltrAssn = createEntityAssociation( children[i] );
				// make sure the swEntityAssn maps to valid products.
				if (cltrAssn == null || ProductRegistry.getProductDescriptors(cltrAssn).length == 0) {
					// An association that resolves to zero product descriptors is treated the same
					// as one that could not be built.
					cltrAssn = null;
				}
				if (cltrAssn == null) { // Discard on product assn failure.
					logCreationFailure(children[i], null);
					// Stops scanning the remaining children. cltrAssn is now null, so the method
					// returns the empty array even if other elements were already parsed.
					break;
				}
			} 
			if (ELEM_COLLCFG.equals( elemName )) {
				cfg = createCollectorConfig( child );
				if (cfg == null) {
					logCreationFailure(child, null);
				}	
			}  
			if (ELEM_EXTNLS.equals( elemName )) {
				extNLS = createExtendsNLS( child );
				if (extNLS == null) {
					logCreationFailure(child, null);
				}	
			}
			if (ELEM_NLS.equals( elemName )) {
				NLSInfo nls = createNLSInfo( child );
				if (nls == null) {
					// nlsinfo is optional, so a bad one is logged through the optional-element
					// path and skipped. A bad collectorConfig or extendsNLS is logged as a
					// creation failure but still does not stop the loop.
					logCreationFailureOptionalElement(child, null);
				} else
				   nlsInfoList.add(nls);	
			}
			
		}

		// An entry is only created when the entity association was resolved.
		if (cltrAssn != null ) {
			NLSInfo[] nlsInfo = (NLSInfo[]) nlsInfoList.toArray(new NLSInfo [nlsInfoList.size()]);
			// cfg and extNLS may still be null here when their elements were missing or invalid.
			// The entry is created anyway.
			CollectionDataEntry cltrData = new CollectionDataEntry(cfg,nlsInfo,extNLS);
			retEntries = new RegistryEntry[1];
			retEntries[0] = new RegistryEntry(this, cltrAssn, cltrData);
		}

		return retEntries;
	}

	/**
	 * Helper method to create Data Collection entity association objects.
	 * @param currEntity
	 * @return data collection entity association
	 */
	private SWEntityIdentifier createEntityAssociation ( IConfigurationElement currEntity ) {

		// Returns null when taxonomyRefId is absent or only whitespace. The caller then discards
		// the extension.
		SWEntityIdentifier cltr = null;
		String taxoGUID = null;
		String verGUID = null;
		String relGUID = null;

		taxoGUID = currEntity.getAttribute(ATTR_TAXOREFID);
		// taxoGUID is required
		if (taxoGUID != null && taxoGUID.trim().length() != 0) {
			IConfigurationElement[] services = null;

			// Only the first swEntityRelease child is read; any further ones are ignored.
			services = currEntity.getChildren(ELEM_ENTITYRELEASE);
			/*********************************************************************
			 * These are as follows:
             *     1. taxoRefId ONLY =  ALL v's and r's
             *     2. taxoRefId + verRefId   =  ALL r's
             *     3. taxoRefId + verRefId + relRefId = Specific r 
             ********************************************************************/

			// Add for three cases 1. & 2. and 3. 
			if (services.length == 0 ) {
				// With no release child, version and release stay null. For example,
				// taxonomyRefId="T1" alone gives (T1, null, null), covering every version and
				// release of that taxonomy.
				cltr = new SWEntityIdentifier( taxoGUID, null, null);
			} else {
				verGUID = services[0].getAttribute(ATTR_VERREFID); 
				// Either attribute may be missing on the release child, giving null for that level
				// (case 2 when only the release id is absent).
				relGUID = services[0].getAttribute(ATTR_RELREFID); 
				cltr = new SWEntityIdentifier( taxoGUID, verGUID, relGUID);
			}
		}
		return cltr;

	}
	
	/**
	 * Helper method to create CollectionConfiguration objects.
	 * @param cfg collector configuration element
	 */
	private CollectionConfiguration createCollectorConfig ( IConfigurationElement cfg )  {
		// A null menu-file attribute makes the whole configuration null, whatever the menu parsing
		// yields.
		String menu_file = cfg.getAttribute(ATTR_AUTOPDFILE);
		String extNameSpace = "com.ibm.autopd.core";
		String xmlURL = CollectionRegistry.getPluginLocation(extNameSpace);
		
		// createCollectorMenu reads the menu-file attribute again on its own and returns null when
		// it is missing or cannot be located or parsed.
		AutoPDMenu autoPDMenu =  createCollectorMenu(cfg);;
		
		if (menu_file == null || autoPDMenu == null)
			return null;
		CollectionConfiguration cfgObj = new CollectionConfiguration(menu_file,autoPDMenu);
		
		return cfgObj;
	}
	
	/**
	 * Helper method to create ExtendsNLS objects.
	 * @param nls element
	 */
	private ExtendsNLS createExtendsNLS ( IConfigurationElement nls )  {
		// A missing active attribute yields null. Any present value is passed through without
		// checking.
		String active = nls.getAttribute(ATTR_ACTIVE);
		if (active == null)
			return null;
		return new ExtendsNLS(active);
	}
	
	/**
	 * Helper method to create NLSInfo objects.
	 * @param nls element
	 */
	private NLSInfo createNLSInfo ( IConfigurationElement nls )  {
		// Language is required. Country is optional and may be passed as null.
		String lang = nls.getAttribute(ATTR_LANG);
		String country = nls.getAttribute(ATTR_COUNTRY);
		
		if (lang == null)
			return null;
		return new NLSInfo(lang,country);
	}
	
	/**
	 * Helper method to create Collector Menu objects.
	 * Note: no duplication check performed for collector menus.
	 * @param cfg
	 * @return collector menu
	 */
	private AutoPDMenu createCollectorMenu ( IConfigurationElement cfg ) {
		// Returns null when the menu file is unset, missing from the bundle, or not parsable. Any
		// other I/O or runtime failure is logged and a menu built from whatever was parsed so far
		// is returned.
		AutoPDInputField aFld = null;
		AutoPDMenu apdMenu = null;
		AutoPDMenuItem menuItem = null;
		List autoPDMenuList = null;
		List autoPDInputFldList = null;
		IExtension currExtension = cfg.getDeclaringExtension();
	    
		autoPDMenuList = new ArrayList ();
		autoPDInputFldList = new ArrayList ();
		
		URL xmlURL;
		try {
			String menu_file = cfg.getAttribute(ATTR_AUTOPDFILE);
			if (menu_file == null)
                return null;
			// The menu file path is looked up in the bundle named by the declaring extension's
			// namespace, so it is relative to the contributing plug-in.
			Bundle menuFileBundle = Platform.getBundle(currExtension.getNamespace());
			xmlURL = menuFileBundle.getResource(menu_file);
			if (xmlURL == null) {
				logger.log(Level.SEVERE, NLS.bind(Messages.AUTOPDFILE_NOT_FOUND,
						currExtension.getLabel()));
				return null;
			}
			// Converts the bundle resource URL into a platform URL whose path can be opened as a
			// java.io.File.
			xmlURL = Platform.resolve(xmlURL);
			/**
			 * Retrieve XML Document from XML file object
			 */
			Document doc = XMLUtils.getDocumentFromFile(new File(xmlURL.getFile()));
			if (doc == null)  { // xml not parsable
				logger.log(Level.SEVERE, NLS.bind(Messages.AUTOPDFILE_NOT_PARSE,
						currExtension.getLabel()));
				return null;
			}

			Element ancElement = doc.getDocumentElement();
			// getElementsByTagName matches at any depth, in document order. The live NodeList is
			// copied into an array before the items are built.
			NodeList autoPDMenuList1 = ancElement.getElementsByTagName(ELEM_APD_MENU);
			Node autoPDMenuNode[] = new Node[autoPDMenuList1.getLength()];
			for (int l =0; l < autoPDMenuNode.length; l++) {
				autoPDMenuNode[l] = autoPDMenuList1.item(l);
			}
			for (int l =0; l < autoPDMenuNode.length; l++) {
				menuItem = createAutoPDMenuItem(autoPDMenuNode[l],currExtension);	
				// Menu items lacking a title, or whose link resource cannot be found, come back
				// null and are skipped.
				if (menuItem != null) {
					autoPDMenuList.add(menuItem);
				}
			}
			
			NodeList autoPDIFldList = ancElement.getElementsByTagName(ELEM_APD_IFIELD);
			Node autoPDIFldNode[] = new Node[autoPDIFldList.getLength()];
			for (int l =0; l < autoPDIFldNode.length; l++) {
				autoPDIFldNode[l] = autoPDIFldList.item(l);
			}
			for (int l =0; l < autoPDIFldNode.length; l++) {
				aFld = createAutoPDInputField(autoPDIFldNode[l],currExtension);	
				if (aFld != null) {
					autoPDInputFldList.add(aFld);
				}
			}
			
		} catch (IOException e) {
			// No rethrow. Execution falls through and returns the lists collected up to the
			// failure.
			logger.log(Level.WARNING, NLS.bind(Messages.AUTOPDFILE_NOT_FOUND,
					currExtension.getLabel()),e);
		} catch (Exception e) {
			logger.log(Level.WARNING, NLS.bind(
					Messages.UNEXPECTED_EXT_PARSING_ERR, currExtension
							.getLabel()), e);
		}
		
		AutoPDMenuItem[] autoPDMenuIn = (AutoPDMenuItem[]) autoPDMenuList.toArray(new AutoPDMenuItem[autoPDMenuList.size()]);
		AutoPDInputField[] autoPDInputField = (AutoPDInputField[]) autoPDInputFldList.toArray(new AutoPDInputField[autoPDInputFldList.size()]);
		
		// Arrays may be empty. An empty menu is still a non-null result.
		apdMenu = new AutoPDMenu(autoPDMenuIn,autoPDInputField);

		return apdMenu;
	}
	
	/**
	 * Builds one menu item from a DOM element. Returns null when the title is missing or the
	 * linked script is not in the declaring bundle.
	 */
	private AutoPDMenuItem createAutoPDMenuItem (Node currentNode, IExtension extension) {
		String label = null;
		String link = new String ();
		String scriptFileName = new String ();
		AutoPDMenuItem autoPDSelectItem = null;
		String bundlePath = null;
		boolean isLocal = false; 
		
		NamedNodeMap nnm = currentNode.getAttributes();
		if (nnm != null)  {
			Node labelAttr = nnm.getNamedItem(ATTR_APD_TITLE);
			if (labelAttr != null) {
				label = labelAttr.getNodeValue();
				// The bundle attribute is read only when a title exists. Without a title the item
				// is discarded anyway.
				Node attrNode = nnm.getNamedItem(ATTR_APD_BUNDLE);
				if (attrNode != null)
					bundlePath = attrNode.getNodeValue();
			}
			Node localAttr = nnm.getNamedItem(ATTR_APD_LOCAL);
			if (localAttr != null) {
				String localStr = localAttr.getNodeValue();
				// Any casing of "true" sets local. Other values, or no attribute, leave it false.
				if (localStr.equalsIgnoreCase("true"))
					isLocal = true;
			}
			Node linkAttr = nnm.getNamedItem(ATTR_APD_LINK);
			if (linkAttr != null) {
				scriptFileName = linkAttr.getNodeValue();
				URL antScriptFileURL;
				try {
					Bundle antScriptFileBundle = Platform.getBundle(extension.getNamespace());
					// The link names a resource in the declaring extension's bundle and is stored
					// as its absolute filesystem path.
					antScriptFileURL = antScriptFileBundle.getResource(scriptFileName);
					if (antScriptFileURL == null) {
						logger.log(Level.WARNING, NLS.bind(Messages.ANTSCRIPT_ACCESS_ERR,
								scriptFileName,extension.getLabel()));
						return null;
					}
					antScriptFileURL = Platform.resolve(antScriptFileURL);
					link = new File(antScriptFileURL.getFile()).getAbsolutePath();;
				} catch (IOException e) {
					logger.log(Level.WARNING, NLS.bind(Messages.ANTSCRIPT_ACCESS_ERR,
							scriptFileName,extension.getLabel()),e);
				}
			}
			
			if (label == null || link == null)
				return autoPDSelectItem;
			autoPDSelectItem = new AutoPDMenuItem(label,link,bundlePath,isLocal);
			
			// Each level attribute is copied only if present. Absent levels are left as the item's
			// defaults.
			apdSetAttribs(nnm, APD_TOPLEVEL, autoPDSelectItem);
            apdSetAttribs(nnm, APD_SECONDLEVEL, autoPDSelectItem);
            apdSetAttribs(nnm, APD_THIRDLEVEL, autoPDSelectItem);
		}
		
		return autoPDSelectItem;
	}
	
	/**
	 * Passed to apdSetAttribs, which compares by reference. These constants are the same
	 * compile-time literals the comparisons use.
	 */
	private static final String APD_TOPLEVEL = ATTR_APD_TOPLEVEL;
    private static final String APD_SECONDLEVEL = ATTR_APD_SECONDLEVEL;
    private static final String APD_THIRDLEVEL = ATTR_APD_THIRDLEVEL;

	/**
	 * Copies one level attribute onto the item, choosing the setter by the attribute name. A name
	 * other than the three levels, or a missing attribute, changes nothing.
	 */
	private void apdSetAttribs(NamedNodeMap nnm, String attrName, AutoPDMenuItem autoPDMenuItem) {
		Node attr =nnm.getNamedItem(attrName);
		if (attr != null) {
			String value = attr.getNodeValue();
			if (attrName == "topLevel")
                autoPDMenuItem.setTopLevel(value);
			else if (attrName == "secondLevel") {
				autoPDMenuItem.setSecondLevel(value);
			} else if (attrName == "thirdLevel") {
				autoPDMenuItem.setThirdLevel(value);
			}
		}	
	}
	
/**
 * Builds one input field from a DOM element. Returns null for a disabled field or when label,
 * antPropertyKey or type is missing.
 */
private AutoPDInputField createAutoPDInputField (Node currentNode, IExtension extension) {
		
	      String enable = null;
	      String defaultValue = null;
	 	  String label = null;
	      String antPropertyKey   = null;	      
	      String type = null;
	      String fieldAccessibleName = null;
	      String fieldAccessibleDescription = null;
	      String brkeyAccessibleName = null;
	      String brkeyAccessibleDescription = null;
		  AutoPDInputField autoPDInField = null;
		  String bundlePath = null;
		
		NamedNodeMap nnm = currentNode.getAttributes();
		if (nnm != null)  {
			  Node enableNode = nnm.getNamedItem(ATTR_APD_ENABLE);
				if (enableNode != null ) {
					String value = enableNode.getNodeValue();
				    // enable="false" in any casing drops the field before any other attribute is
				    // read.
				    if ("false".equalsIgnoreCase(value)) {
				    	return autoPDInField;
				    }
				}
			Node labelAttr = nnm.getNamedItem(ATTR_APD_LABEL);
			if (labelAttr != null) {
				String in_label = labelAttr.getNodeValue();
				Node attrNode = nnm.getNamedItem(ATTR_APD_BUNDLE);
				if (attrNode != null) {
					bundlePath = attrNode.getNodeValue();
					// With a bundle attribute, the label is treated as a key and translated
					// through that bundle. Otherwise the raw text is used as the label.
					label = LanguageSupport.getTranslatedStr(in_label,bundlePath);
				}	
				else label = in_label;
			}
			
			Node node = nnm.getNamedItem(ATTR_APD_ANTKEY);
			if (node != null) {
				antPropertyKey = node.getNodeValue();
			}
			
			node = nnm.getNamedItem(ATTR_APD_TYPE);
			if (node != null) {
				type = node.getNodeValue();
			}
			
			node = nnm.getNamedItem(ATTR_APD_FIELDNAME);
			if (node != null) {
				fieldAccessibleName = node.getNodeValue();
			}
			
			node = nnm.getNamedItem(ATTR_APD_FIELDDESCR);
			if (node != null) {
				fieldAccessibleDescription = node.getNodeValue();
			}
			
			node = nnm.getNamedItem(ATTR_APD_BROSRKEYNAME);
			if (node != null) {
				brkeyAccessibleName = node.getNodeValue();
			}
			
			node = nnm.getNamedItem(ATTR_APD_BROWSRKEYDESCR);
			if (node != null) {
				brkeyAccessibleDescription = node.getNodeValue();
			}
			
			// Reaching here means enable is absent or not "false", so the stored value is null or
			// some other string.
			node = nnm.getNamedItem(ATTR_APD_ENABLE);
			if (node != null) {
				enable = node.getNodeValue();
			}
			
			node = nnm.getNamedItem(ATTR_APD_DEFVAL);
			if (node != null) {
				defaultValue = node.getNodeValue();
			}
			
			// The accessibility texts, enable and default value are optional and may be passed as
			// null.
			if (label == null || antPropertyKey == null || type == null)
				return autoPDInField;
			autoPDInField = new AutoPDInputField(label,antPropertyKey,type,fieldAccessibleName,fieldAccessibleDescription,brkeyAccessibleName,brkeyAccessibleDescription,enable,defaultValue,bundlePath);;
			
            
		}
		
		return autoPDInField;
	}

}
