package com.ibm.esupport.service.registry;

import com.ibm.autopd.utils.LanguageSupport;
import com.ibm.autopd.utils.XMLUtils;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.IModelRegistry;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.client.registry.RegistryLoader;
import com.ibm.esupport.internal.service.core.nls.Messages;
import com.ibm.esupport.model.service.AutoPDInputField;
import com.ibm.esupport.model.service.AutoPDMenu;
import com.ibm.esupport.model.service.AutoPDMenuItem;
import com.ibm.esupport.model.service.CollectorConfiguration;
import com.ibm.esupport.model.service.ComponentDescriptor;
import com.ibm.esupport.model.service.EMailConfiguration;
import com.ibm.esupport.model.service.ESRConfiguration;
import com.ibm.esupport.model.service.FtpConfiguration;
import com.ibm.esupport.model.service.FtpUploadConfiguration;
import com.ibm.esupport.model.service.ServiceDataEntry;
import com.ibm.esupport.model.service.TransferConfiguration;
import com.ibm.esupport.model.serviceprov.ServiceProviderIdentifier;
import com.ibm.esupport.service.ServiceLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loader responsible for creating service registry entries from extensions.
 */
public class ServiceRegistryLoader extends RegistryLoader {
    /**
     * Warnings for unreadable menu files and ant scripts go to the shared service logger; element
     * failures go through logCreationFailure instead.
     */
    private Logger logger = ServiceLogger.logger;
    
    // ----------------- Element Names -------------------------------//
    public static final String ELEM_ENTITYASSN = "swEntityAssn"; //$NON-NLS-1$
    public static final String ELEM_ENTITYRELEASE = "swEntityRelease"; //$NON-NLS-1$
    public static final String ELEM_COLLCFG = "collectorConfig"; //$NON-NLS-1$
    private static final String ELEM_SVCPROVIDERID = "serviceProviderID"; //$NON-NLS-1$
    private static final String ELEM_XFERCFG = "transferConfig"; //$NON-NLS-1$
    private static final String ELEM_FTPCFG = "ftpConfig"; //$NON-NLS-1$
    private static final String ELEM_EMAILCFG = "emailConfig"; //$NON-NLS-1$
    private static final String ELEM_FTPUPLOADCFG = "ftpUploadConfig";  //$NON-NLS-1$
    private static final String ELEM_ESRCFG = "esrConfig"; //$NON-NLS-1$
    private static final String ELEM_COMPIDTYPE = "ComponentIDType"; //$NON-NLS-1$
    // ------------------ Attribute Names ----------------------------//
    public static final String ATTR_TAXOREFID = "taxonomyRefId"; //$NON-NLS-1$
    public static final String ATTR_VERREFID = "versionRefId"; //$NON-NLS-1$
    public static final String ATTR_RELREFID = "releaseRefId"; //$NON-NLS-1$
    // --------------------- Service provider ref id -------------------------------//
    public static final String ATTR_SVCREFID = "referenceId"; //$NON-NLS-1$  
    
    private static final String ATTR_AUTOPDFILE = "autoPDMenuFile"; //$NON-NLS-1$
    private static final String ATTR_EMAIL = "emailAddress"; //$NON-NLS-1$
    private static final String ATTR_FTPLABEL = "displayName"; //$NON-NLS-1$
    private static final String ATTR_FTPSERVER = "serverURL"; //$NON-NLS-1$
    private static final String ATTR_FTPPATH = "uploadPath"; //$NON-NLS-1$
    
    private static final String ATTR_DEFAULTCOMPID = "defaultComponentId"; //$NON-NLS-1$
    private static final String ATTR_COMPID = "componentID"; //$NON-NLS-1$
    private static final String ATTR_COMPIDDESC = "componentIDDescription"; //$NON-NLS-1$
    private static final String ATTR_SERVREQID = "serviceRequestIdLabel"; //$NON-NLS-1$
    
    private static final String ELEM_APD_MENU = "autoPDMenuItem"; //$NON-NLS-1$
    private static final String ELEM_APD_IFIELD = "autoPDInputField"; //$NON-NLS-1$
    private static final String ATTR_APD_TITLE = "title"; //$NON-NLS-1$
    private static final String ATTR_APD_LINK = "link"; //$NON-NLS-1$
    private static final String ATTR_APD_LABEL = "label"; //$NON-NLS-1$
    private static final String ATTR_APD_ANTKEY = "antPropertyKey"; //$NON-NLS-1$
    private static final String ATTR_APD_TYPE = "type"; //$NON-NLS-1$
    private static final String ATTR_APD_FIELDNAME = "fieldAccessibleName"; //$NON-NLS-1$
    private static final String ATTR_APD_FIELDDESCR = "fieldAccessibleDescription"; //$NON-NLS-1$
    private static final String ATTR_APD_BROSRKEYNAME = "browseKeyAccessibleName"; //$NON-NLS-1$
    private static final String ATTR_APD_BROWSRKEYDESCR = "browseKeyAccessibleDescription"; //$NON-NLS-1$
    private static final String ATTR_APD_ENABLE = "enable"; //$NON-NLS-1$
    private static final String ATTR_APD_DEFVAL = "defaultValue"; //$NON-NLS-1$
    private static final String ATTR_APD_BUNDLE = "bundle"; //$NON-NLS-1$
    // ----------------------------------------------------------------//


    public ServiceRegistryLoader(IExtensionPoint point) {
        super(point);
    }

    /**
     * Method implementation of abstract method defined in base class.
     * @return ServiceRegistry
     */
    protected IModelRegistry getRegistryInstance() {
        // All entries from this loader go to the one shared ServiceRegistry instance.
        return ServiceRegistry.getInstance();
    }

    /**
     * Creates an array of RegistryEntries for a given extension.
     * 
     * @param extension 
     * @return RegistryEntry[]
     */
    public RegistryEntry[] createRegistryEntries(final IExtension extension) {
        // Get an array of cfg elements from this extension
        IConfigurationElement[] configElements = extension.getConfigurationElements();
        SWEntityIdentifier swKey = null;
        ServiceProviderIdentifier provIdKey = null;
        CollectorConfiguration collectorCfg = null;
        TransferConfiguration xferCfg = null;
        ESRConfiguration esrConfig = null;
        
        // First iteration of the extension's config elements
        for (int i = 0; i < configElements.length; i++) {
            IConfigurationElement configElement = configElements[i];
            String elemName = configElement.getName();

            // swEntityAssn
            if (ServiceRegistryLoader.ELEM_ENTITYASSN.equals(elemName)) {
                // A second swEntityAssn replaces the first, and if it is invalid the whole
                // extension is rejected.
                swKey = createEntityAssociation(configElements[i]);
                
                // Ignore associations that match no registered product
                if (swKey != null && ProductRegistry.getProductDescriptors(swKey).length == 0) {
                	swKey = null;
                }
                
                // A missing, blank or unregistered association rejects the whole extension: the
                // loop stops here and the method returns an empty array, so no config element of
                // this extension is registered.
                if (swKey == null) { // Product association was bogus
                    logCreationFailure(configElements[i], null);
                    break;
                }
            }
                        
            // collectorConfig
			if (ServiceRegistryLoader.ELEM_COLLCFG.equals(elemName)) {
				collectorCfg = createCollectorConfig(configElement);
				// A failed collector config is logged and the entry is still created, with no
				// collector config.
				if (collectorCfg == null) {  // CollectorConfig was bogus
					logCreationFailure(configElement, null);
				}
			}
                        
            // transferConfig
			if (ServiceRegistryLoader.ELEM_XFERCFG.equals(elemName)) {
				xferCfg = createTransferConfig(configElement);
				// A failed transfer config is only logged; loading continues and the entry carries
				// a null transfer config.
				if (xferCfg == null) {  // TransferConfig was bogus
					// Log failure, ignore
					logCreationFailure(configElement, null);
				}
			}

			// serviceProvider
			if (ServiceRegistryLoader.ELEM_SVCPROVIDERID.equals(elemName)) {
				// The referenceId attribute is passed unchecked, so a missing attribute gives a
				// null argument; the last serviceProviderID element wins.
				provIdKey = new ServiceProviderIdentifier(configElement.getAttribute(ServiceRegistryLoader.ATTR_SVCREFID));
			}

			// esrConfig
			if (ServiceRegistryLoader.ELEM_ESRCFG.equals(elemName)) {
				esrConfig = createESRConfig(configElement);
				// An ESR config with no complete component descriptor is logged and left null.
				if (esrConfig == null) {
					logCreationFailure(configElement, null);
				}
			}
        }
                
        // Without a valid swEntityAssn no entry is made at all; otherwise each of the four parts
        // may be null when its element is absent or invalid.
        if (swKey != null) {
            ServiceDataEntry data = new ServiceDataEntry(collectorCfg, xferCfg, esrConfig, provIdKey);
            return new RegistryEntry[] {new RegistryEntry(this, swKey, data)};
        }
        
        return new RegistryEntry[0];
    }

        /**
         * Creates an SWEntityIdentifier object as defined by the given <code>swEntityAssn</code> config element.
         * 
         * @param swEntAssocEl - config element for swEntityAssn
         * @return SWEntityIdentifier
         */
        private SWEntityIdentifier createEntityAssociation(IConfigurationElement swEntAssocEl) {
            IConfigurationElement[] configElements = null;
            String ver = null;
            String rel = null;
            
            // Check for a valid taxonomyRefId
            String taxonomyId = swEntAssocEl.getAttribute(ATTR_TAXOREFID);
            
            // A null, empty or whitespace-only taxonomyRefId makes the association invalid.
            if (taxonomyId == null || taxonomyId.trim().length() == 0) {
                return null;
            }

            // Check for rel/vers
            configElements = swEntAssocEl.getChildren(ELEM_ENTITYRELEASE);
            
            // Try and get ver/rel if they are present
            if (configElements.length != 0) {
                // Only the first swEntityRelease child is read; either id may be absent and is
                // then null, and an association with no release child gets null for both.
                ver = configElements[0].getAttribute(ATTR_VERREFID);
                rel = configElements[0].getAttribute(ATTR_RELREFID);
            }
            
            return new SWEntityIdentifier(taxonomyId, ver, rel);
        }

        
        /**
         * @param esrEl 
         * @return ESRConfiguration
         */
        private ESRConfiguration createESRConfig(IConfigurationElement esrEl) {

            String defaultCompId = esrEl.getAttribute(ATTR_DEFAULTCOMPID);
            IConfigurationElement[] configElements = esrEl.getChildren(ELEM_COMPIDTYPE);
            List componentDescriptors = new ArrayList();
            
            for (int i = 0; i < configElements.length; i++) {
                String id = configElements[i].getAttribute(ATTR_COMPID);
                String desc = configElements[i].getAttribute(ATTR_COMPIDDESC);
                
                // A ComponentIDType lacking either attribute is logged and skipped; the rest are
                // kept in declaration order.
                if (id == null || desc == null) {
                    logCreationFailure(configElements[i], null);
                } else {
                    componentDescriptors.add(new ComponentDescriptor(id, desc));
                }
            }
            
            // Is it Valid?
            if (componentDescriptors.size() == 0) {
                return null;
            }
            
            // The sized array keeps the declaration order of the valid descriptors.
            ComponentDescriptor[] compDecrArray = (ComponentDescriptor[]) componentDescriptors.toArray(new ComponentDescriptor[componentDescriptors.size()]);            
            
            return new ESRConfiguration(defaultCompId, compDecrArray);
        }
        
        /**
         * The <code>transferConfig</code> element describes the information used to populate
         * transfer panel for the service provider.
         * 
         * @param transferEl
         * @return TransferConfiguration
         */
        private TransferConfiguration createTransferConfig(IConfigurationElement transferEl) {
            FtpConfiguration ftpConfig = null;
            EMailConfiguration emailConfig = null;

            IConfigurationElement[] configElements = transferEl.getChildren(ELEM_FTPCFG);
            
            // if there's an ftpConfig defined, then create
            if (configElements.length != 0) {
            	// Only the first ftpConfig and the first emailConfig children are used; further
            	// ones are ignored.
            	ftpConfig = createFtpConfig(configElements[0]);
            }
            
            configElements = transferEl.getChildren(ELEM_EMAILCFG);
            // if there's an emailConfig defined, then create
            if (configElements.length != 0) {
            	emailConfig = createEmailConfig(configElements[0]);
            }
            
            // we must have an email or ftp object defined for a valid transfer config
            if (ftpConfig == null && emailConfig == null) {
                return null;
            }
            
            return new TransferConfiguration(ftpConfig, emailConfig);
        }

        /**
         * Creates an EMailConfiguration object as defined by the given <code>config</code> element.
         * 
         * @param emailEl - config element for email
         * @return EMailConfiguration
         */
        private EMailConfiguration createEmailConfig(IConfigurationElement emailEl) {
            String email = emailEl.getAttribute(ATTR_EMAIL);
            
            // if we really hit an error
            if (email == null) {
                return null;
            }
            
            return new EMailConfiguration(email);
        }        
        
        /**
         * Creates an FtpConfiguration object as defined by the given <code>config</code> element.
         * 
         * @param ftpEl - config element for ftp
         * @return FtpConfiguration
         */
        private FtpConfiguration createFtpConfig(IConfigurationElement ftpEl) {
            // Grab the service request id label up here
            String serviceReqLabel = ftpEl.getAttribute(ATTR_SERVREQID);
            
            // Get all the ftpUploadConfig elements
            IConfigurationElement[] configElements = ftpEl.getChildren(ELEM_FTPUPLOADCFG);
            List ftpUploadList = new ArrayList();
            
            // walk & dump individual ftpUploadConfigs
            for (int i = 0; i < configElements.length; i++) {
                // Incomplete upload entries are logged and skipped; the ftp config survives as
                // long as one entry is complete.
                FtpUploadConfiguration fupcfg = createFtpUploadConfig(configElements[i]);
                if (fupcfg != null) {
                    ftpUploadList.add(fupcfg);
                } else {
                    logCreationFailure(configElements[i], null);
                }
            }
            
            // if there aren't any uploadConfigs, we have a problem!
            if (ftpUploadList.size() == 0) {
                return null;
            }
            
            // The upload configs keep the order of their ftpUploadConfig elements, minus the
            // incomplete ones.
            FtpUploadConfiguration[] diagFtpUploadCfgs = (FtpUploadConfiguration[])ftpUploadList.toArray(new FtpUploadConfiguration[ftpUploadList.size()]);
            
            return new FtpConfiguration(serviceReqLabel, diagFtpUploadCfgs);
        }

        /**
         * Creates an FtpUploadConfiguration object as defined by the given <code>config</code> element.
         * 
         * @param ftpUploadEl - config element for ftp-upload
         * @return FtpUploadConfiguration
         */
        private FtpUploadConfiguration createFtpUploadConfig(IConfigurationElement ftpUploadEl) {
            String ftpLabel = ftpUploadEl.getAttribute(ATTR_FTPLABEL);
            String ftpServer = ftpUploadEl.getAttribute(ATTR_FTPSERVER);
            String ftpPath = ftpUploadEl.getAttribute(ATTR_FTPPATH);
            
            // All three attributes must be present; empty values are accepted.
            if (ftpLabel == null || ftpServer == null || ftpPath == null) {
                // some part of this configuration was missing
                return null;
            }
            
            return new FtpUploadConfiguration(ftpLabel, ftpServer, ftpPath);
        }
        
        
        /**
         * Creates a CollectorConfiguration object as defined by the given <code>config</code> element.
         * 
         * @param collCfgEl - config element for collectorConfig
         * @return CollectorConfiguration
         */
        private CollectorConfiguration createCollectorConfig(IConfigurationElement collCfgEl) {
            String autoPDMenuFile = collCfgEl.getAttribute(ATTR_AUTOPDFILE);
            // This returns null only when the autoPDMenuFile attribute is absent; a menu file that
            // cannot be found or parsed still yields a menu, possibly with no items or fields, so
            // the collector config is kept.
            AutoPDMenu autoPDMenu = createCollectorMenu(collCfgEl);
            
            // Both the menu file name and the parsed menu must be present; in practice both depend
            // on the same attribute.
            if (autoPDMenuFile == null || autoPDMenu == null) {
                // some part of this configuration was missing
                return null;
            }
            
            return new CollectorConfiguration(autoPDMenuFile, autoPDMenu);
        }
        
        /**
         * Get the collector extension information from the extension point
         * that supports autoPDMenu.
         * 
         * @param collCfgEl
         * @return AutoPDMenu
         */
        private AutoPDMenu createCollectorMenu(IConfigurationElement collCfgEl) {
            // get the filename: xml file for the collector extension
            final IExtension declaringExtension = collCfgEl.getDeclaringExtension();
       
            List menuItemList = new ArrayList();
            List inputFieldList = new ArrayList();
            
            // Any exception in this block is logged and swallowed, and the menu is built from
            // whatever items and fields were collected before the failure.
            try {
                String menuFile = collCfgEl.getAttribute(ATTR_AUTOPDFILE);

                if (menuFile == null) {
                    return null;
                }
                
                // Resolve the Link 
                URL fileURL = FileLocator.resolve(Platform.getBundle(declaringExtension.getNamespaceIdentifier()).getResource(menuFile)); 
                // Grab our descriptor document for autoPDMenuItems
                Document scanReportDoc = XMLUtils.getDocumentFromFile(new File(fileURL.getFile()));
                Element scanRoot = scanReportDoc.getDocumentElement();

                // Creating menu items from autoPDMenuFile
                //
                //  <AutoPDMenuItem title="Recognize Accountnumber" link="antFiles/mainBuild.xml" />
                //
                NodeList menuItems = scanRoot.getElementsByTagName(ELEM_APD_MENU); //$NON-NLS-1$
                // getElementsByTagName returns a live list of matching descendants at any depth,
                // in document order; it is copied to an array so the set processed is fixed before
                // items are built.
                Node[] nodeArray = new Node[menuItems.getLength()];
                for(int i=0; i < nodeArray.length; i++) { 
                    nodeArray[i] = menuItems.item(i);
                }
                for (int i = 0; i < nodeArray.length; i++) {
                    AutoPDMenuItem menuItem = createAutoPDMenuItem(nodeArray[i], declaringExtension);
                    if (menuItem != null) {
                        menuItemList.add(menuItem);
                    }
                }
            
                //create Input Fields 
                //
                //  <AutoPDInputField label="Enter Specific Serial Number" 
                //                    antPropertyKey="SSN" 
                //                    type="field" 
                //                    fieldAccessibleName="SSN Field Name"
                //                    fieldAccessibleDescription="Special Serial Number Field"
                //                    browseKeyAccessibleName="SSN Browse Key"
                //                    browseKeyAccessibleDescription="Special Serial Number Browse Key" 
                //                    defaultValue="123456"  
                //                    enable="true" 
                //                     bundle="%Collector.SupportedAutoPD" />
                //
                NodeList inputFields = scanRoot.getElementsByTagName(ELEM_APD_IFIELD); //$NON-NLS-1$
                // Same snapshot as for menu items; the search is again document-wide, so fields
                // nested anywhere under the root are included.
                Node[] nodeArr = new Node[inputFields.getLength()];
                for(int i=0; i < nodeArr.length; i++) { 
                    nodeArr[i] = inputFields.item(i);
                }
                for (int i = 0; i < nodeArr.length; i++) {
                    AutoPDInputField inputField = createAutoPDInputField(nodeArr[i], declaringExtension);
                    if (inputField != null) {
                        inputFieldList.add(inputField);
                    }
                }
            } catch (IOException ioe) {
                // IOException while resolving or reading the menu file gets its own message;
                // everything else, such as a runtime failure finding the bundle, gets the generic
                // parsing message.
                logger.log(Level.WARNING, NLS.bind(Messages.AUTOPDFILE_NOT_FOUND, declaringExtension.getLabel()), ioe);
            } catch (Exception e) {
                logger.log(Level.WARNING, NLS.bind(Messages.UNEXPECTED_EXT_PARSING_ERR, declaringExtension.getLabel()), e);
            }
            
            // Either array may be empty, never null.
            AutoPDMenuItem[] autoPDMenuItems = (AutoPDMenuItem[])menuItemList.toArray(new AutoPDMenuItem[menuItemList.size()]);
            AutoPDInputField[] autoPDInputFields = (AutoPDInputField[]) inputFieldList.toArray(new AutoPDInputField[inputFieldList.size()]);

            return new AutoPDMenu(autoPDMenuItems, autoPDInputFields);
        }
        
    /**
     * Get the element's contents, which represents an AutoPDMenuItem,  
     * and convert them to somethin that is usable for us to populate in the autoPDMenu.
     * 
     * @param node
     * @param declaringExt
     * @return AutoPDMenuItem
     */
    private AutoPDMenuItem createAutoPDMenuItem(Node node, IExtension declaringExt) {
        String title = null;
        String bundleAttr = null;
        // link starts as an empty string and is never null, so the check below depends on title
        // alone; a missing or unresolvable link attribute still produces a menu item, with an
        // empty link.
        String link = new String(); 
        String bundle = null; 
        AutoPDMenuItem autoPDMenuItem = null; 
        
//      <AutoPDMenuItem title="RecognizeAcctNum" link="antFiles/mainBuild.xml" />
        NamedNodeMap attributes = node.getAttributes();
        // Only element nodes carry attributes; for any other node this returns null and no item is
        // built.
        if (attributes != null) {
            Node attr = attributes.getNamedItem(ATTR_APD_TITLE);
            if (attr != null) {
                title = attr.getNodeValue();
                // The bundle is read only when a title exists and is passed on untranslated; the
                // title itself is not translated here.
                bundleAttr = ATTR_APD_BUNDLE;
                attr = attributes.getNamedItem(bundleAttr);
                if (attr != null) {
                    bundle = attr.getNodeValue();
                }
            }
            
            // get link file & make abs path
            attr = attributes.getNamedItem(ATTR_APD_LINK);
            if (attr != null) {
                String antScriptFile = attr.getNodeValue();
                try {
                    // The ant script path is resolved inside the declaring extension's bundle and
                    // turned into an absolute file path; on IOException the warning is logged and
                    // link stays empty.
                    URL fileURL = FileLocator.resolve(Platform.getBundle(declaringExt.getNamespaceIdentifier()).getResource(antScriptFile));
                    link = new File(fileURL.getFile()).getAbsolutePath();
                } catch (IOException ioe) {
                    // the ant script could not be resolved
                    logger.log(Level.WARNING, NLS.bind(Messages.ANTSCRIPT_ACCESS_ERR, antScriptFile, declaringExt.getLabel()), ioe);
                }
            }
            if (title != null && link != null) {
                autoPDMenuItem = new AutoPDMenuItem(title, link, bundle);
            }
        }
        
        return autoPDMenuItem;
    }
    
    /**
     * get the contents of the element which represents an AutoPDInputField,
     * and convert them into somethng we can use to populate the autoPD Input Fields.
     * 
     * @param node
     * @param declExt
     * @return AutoPDInputField
     */
    private AutoPDInputField createAutoPDInputField(Node node, IExtension declExt) {
        String label = null;
        String antPropertyKey = null; 
        String type = null;
        String fieldAccessibleName = null;
        String fieldAccessibleDescription = null;
        String browseKeyAccessibleName = null;
        String browseKeyAccessibleDescription = null;
        String enable = null;
        String defaultValue = null;
        String bundle = null;
        AutoPDInputField autoPDInputField = null;
        /*
        <AutoPDInputField label="Enter Specific Serial Number" 
                          antPropertyKey="SSN" 
                          type="field" 
                          fieldAccessibleName="SSN Field Name"
                          fieldAccessibleDescription="Special Serial Number Field"
                          browseKeyAccessibleName="SSN Browse Key"
                          browseKeyAccessibleDescription="Special Serial Number Browse Key" 
                          defaultValue="123456"  
                          enable="true" 
                          bundle="%Collector.SupportedAutoPD" />
        */
        NamedNodeMap attributes = node.getAttributes();
        String bundleAttr = null;
        // A node without attributes yields no field.
        if (attributes != null) {
            // get enable
            Node attr = attributes.getNamedItem(ATTR_APD_ENABLE);
            if (attr != null){
                // enable="false", in any letter case, drops the field without logging; any other
                // value, or no attribute, keeps the field and stores the raw value.
                if ("false".equalsIgnoreCase(attr.getNodeValue())) { //$NON-NLS-1$
                    return autoPDInputField;
                }
            }
            
            attr = attributes.getNamedItem(ATTR_APD_LABEL);
            if (attr != null) {
                label = attr.getNodeValue();
                bundleAttr = ATTR_APD_BUNDLE;
                attr = attributes.getNamedItem(bundleAttr);
                if (attr != null) {
                    bundle = attr.getNodeValue();
                    // The label is translated only when a bundle attribute is present; otherwise
                    // the raw attribute text is used.
                    label = LanguageSupport.getTranslatedStr(label,bundle);
                }
            }
            
            attr = attributes.getNamedItem(ATTR_APD_ANTKEY);
            if (attr != null) {
                antPropertyKey = attr.getNodeValue();
            }
            
            attr = attributes.getNamedItem(ATTR_APD_TYPE);
            if (attr != null) {
                type = attr.getNodeValue();
            }
            
            attr = attributes.getNamedItem(ATTR_APD_FIELDNAME);
            if (attr != null) {
                fieldAccessibleName = attr.getNodeValue();
            }
            
            attr = attributes.getNamedItem(ATTR_APD_FIELDDESCR);
            if (attr != null) {
                fieldAccessibleDescription = attr.getNodeValue();
            }
            
            attr = attributes.getNamedItem(ATTR_APD_BROSRKEYNAME);
            if (attr != null) {
                browseKeyAccessibleName = attr.getNodeValue();
            }
            
            attr = attributes.getNamedItem(ATTR_APD_BROWSRKEYDESCR);
            if (attr != null) {
                browseKeyAccessibleDescription = attr.getNodeValue();
            }
            
            attr = attributes.getNamedItem(ATTR_APD_ENABLE);
            if (attr != null){
                enable = attr.getNodeValue();
            }
            
            attr = attributes.getNamedItem(ATTR_APD_DEFVAL);
            if (attr != null){
                defaultValue = attr.getNodeValue();
            }
            
            // label, antPropertyKey and type are required; the accessibility texts, enable,
            // default value and bundle may stay null. A field missing a required attribute is
            // dropped without logging.
            if (label != null && antPropertyKey != null && type != null) {
                autoPDInputField = new AutoPDInputField(label, antPropertyKey, type, fieldAccessibleName, fieldAccessibleDescription, browseKeyAccessibleName, browseKeyAccessibleDescription, enable, defaultValue, bundle);
            }
        }
        
        return autoPDInputField;
    }
    
}
