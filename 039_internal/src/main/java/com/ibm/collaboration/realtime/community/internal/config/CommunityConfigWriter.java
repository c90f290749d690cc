/*
 * Serializes a list of CommunityConfig objects into the XML that CommunityConfigParser reads back.
 * The entry point wraps everything in a providerConfig element stamped with the current time. Each
 * community becomes one element whose attributes carry its scalar settings, followed by its
 * connection context, its status texts grouped under statusTexts, and its service mappings as
 * child elements. One shared instance serves all callers; it keeps no state between calls and
 * works only on the generator it is given.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * Writes community configurations in XML format.
 */
public class CommunityConfigWriter 
{
    private static CommunityConfigWriter configWriter = new CommunityConfigWriter();
    
    private CommunityConfigWriter()
    {
    }
    
    public static CommunityConfigWriter getInstance()
    {
        return configWriter;
    }
 
    /**
     * Creates a generator over the caller's stream, writes the whole document and closes the
     * generator when done; indentLevel goes straight to XmlGenerator.
     */
    public void writeCommunityConfigs(
		List<? extends CommunityConfig> communityConfigs,
        int indentLevel,
        OutputStream out) throws UnsupportedEncodingException 
    {
        XmlGenerator xmlGen = new XmlGenerator(out, indentLevel);
        XmlAttribs attribs = new XmlAttribs();            
        // Date.toString gives the time as text in the default time zone; the parser has no handler
        // for providerConfig, so it does not read this stamp.
        attribs.put("lastModified", new Date().toString());
        xmlGen.addElement("providerConfig", attribs, false);
        generateCommunityConfigInfo(xmlGen, communityConfigs);
        xmlGen.endElement("providerConfig");
        xmlGen.close();
    }
    
	/**
	 * Public so the communities block can be written into a generator the caller already has open.
	 * The caller then writes the enclosing element and closes the generator.
	 */
	public void generateCommunityConfigInfo (
			XmlGenerator xmlGen, List<? extends CommunityConfig> communityConfigs) {
		xmlGen.addElement("communities", false);
		for (CommunityConfig config : communityConfigs)
            generateCommunityInfo(xmlGen, config);
        xmlGen.endElement("communities");
    }

    private void generateCommunityInfo(
	    XmlGenerator xmlGen, CommunityConfig config) 
	{
        // Attributes must be complete when the start tag is written, so they are gathered first.
        // The children then follow in a fixed order: connection context, status texts, service
        // mappings.
        xmlGen.addElement("community", getCommunityAttribs(xmlGen, config), false);
        ConnectionContextWriter.getInstance().generateConnectionContext(xmlGen, config.getConnectionContext());
		// The parser has no handler for the statusTexts wrapper; it matches only the inner element
		// names.
		xmlGen.addElement("statusTexts", false);
        generateStatusTexts(xmlGen, "activeText", config.getActiveMessages());
        generateStatusTexts(xmlGen, "awayText", config.getAwayMessages());
        generateStatusTexts(xmlGen, "inMtgText", config.getInAMtgMessages());
        generateStatusTexts(xmlGen, "dndText", config.getDndMessages());
        generateStatusTexts(xmlGen, "idleText", config.getIdleMessages());
        generateStatusTexts(xmlGen, "lockText", config.getLockMessages());
        xmlGen.endElement("statusTexts");
        generateServiceMappings(xmlGen, config);
        xmlGen.endElement("community");
	}
	
	private void generateStatusTexts(
		XmlGenerator xmlGen, String elementName, String[] values) 
	{
        // A null array writes nothing. Each message becomes its own element, and the parser hands
        // each one to the config separately when that element closes.
        if (values != null)
        {
            for (int j=0; j<values.length; j++)
                xmlGen.addElement(elementName, values[j]);
        }
	}
	
	private XmlAttribs getCommunityAttribs (
	    XmlGenerator xmlGen, CommunityConfig commConfig) 
	{
	    XmlAttribs attribs = new XmlAttribs();	    
        attribs.put("id", commConfig.getId());
        attribs.put("name", commConfig.getName());
	    attribs.put("host", commConfig.getHost());
        attribs.put("username", commConfig.getUsername());
        attribs.put("userid", commConfig.getUserId());
        attribs.put("port", getPort(commConfig));	    
	    attribs.put("providerId", commConfig.getProviderId());
	    attribs.put("email", commConfig.getEmail());
	    attribs.put("loginAtStartup", commConfig.loginAtStartup());
        attribs.put("loginByToken", commConfig.loginByToken());
	    attribs.put("useOsPass", commConfig.useOsPassword());
	    attribs.put("partnerIdType", commConfig.getPartnerIdType());
	    attribs.put("savePassword", commConfig.savePassword());
	    attribs.put("alwaysEditActiveText", commConfig.alwaysEditActiveText());
	    attribs.put("alwaysEditAwayText", commConfig.alwaysEditAwayText());
	    attribs.put("alwaysEditDndText", commConfig.alwaysEditDndText());
	    attribs.put("isAutoAwayEnabled", commConfig.awayWhenLocked());
	    attribs.put("availWhenUnlocked", commConfig.availableWhenUnlocked());
	    attribs.put("isAutoAwayTimeoutEnabled", commConfig.isAutoAwayTimeoutEnabled());
	    attribs.put("isAutoActiveEnabled", commConfig.isAutoActiveEnabled());
        attribs.put("autoAwayTimeout", commConfig.getAutoAwayTimeout());
	    attribs.put("useCustomTextForAutoAway", commConfig.useCustomTextForAutoAway());
	    attribs.put("sendKeepAlive", commConfig.sendKeepAliveSignal());
	    attribs.put("keepAliveInterval", commConfig.getKeepAliveInterval());
		attribs.put("useGlobalConnSettings", commConfig.useGlobalConnContext()); 
		attribs.put("iconPath", commConfig.getIconPath());
		attribs.put("authServerUrl", commConfig.getAuthServerUrl());
        attribs.put("authType", commConfig.getAuthType());
		attribs.put("resolveLivenames", commConfig.resolveLivenames());
		attribs.put("useServerForLookup", commConfig.isUseServerForLookup());
		attribs.put("readNotesCanonicalSetting", commConfig.readNotesCanonicalSetting());
		attribs.put("cloud", commConfig.isCloud());
		// Joined with commas to match the parser's tokenizer; a property name that itself contains
		// a comma would come back split in two.
		attribs.put("editable", String.join(",", commConfig.getEditableProperties()));
		attribs.put("primry", commConfig.isPrimary());
		attribs.put("managed", commConfig.isManaged());
		attribs.put("internetFilter", commConfig.getInternetFilters());
		attribs.put("iconIsUserSpecified", commConfig.iconIsUserSpecified());
        
        //saml attributes
    	attribs.put("samllogintype", commConfig.getSamlLoginType());
    	attribs.put("samlusernametag", commConfig.getSamlUserNameTag());
    	attribs.put("samlpasswordtag", commConfig.getSamlPasswordTag());
    	attribs.put("samlsubmittag", commConfig.getSamlSubmitTag());
    	// The parser reads removable and samlautologin only when they equal true, so a false
    	// written here just leaves its defaults.
    	attribs.put("removable", commConfig.getRemovable());
    	attribs.put("samlautologin", commConfig.getSamlAutoLogin());
    	
		return attribs;
	}
	
	private String getPort (CommunityConfig commConfig) {
		String sPort = ""; //$NON-NLS-1$
		int iPort = commConfig.getPort();
		// -1 means no port and becomes an empty string; any other value, 0 included, is written as
		// decimal text.
		if (-1 != iPort)
			sPort = String.valueOf(iPort);
        
		return sPort;
	}
	
	/**
	 * Writes one service-mapping element per map entry, in the map's iteration order; type and
	 * impl match the attributes the parser reads.
	 */
	private void generateServiceMappings (XmlGenerator xmlGen, CommunityConfig commConfig) { 
		for (Map.Entry<String, String> e : commConfig.getServiceMappings().entrySet()) { 
			String key = e.getKey();
			String value = e.getValue();
			XmlAttribs attribs = new XmlAttribs();
			attribs.put("type", key);
			attribs.put("impl", value);
			// Passes true, unlike the container elements above, and no matching endElement call
			// follows.
			xmlGen.addElement("service-mapping", attribs, true);
		}
	}
}
