/*
 * Writes a list of alt configs as an XML document to a stream: a root altCommunityConfigs element
 * with a lastModified attribute from Date.toString, then one altCommunityConfig element per config
 * carrying its fields as attributes. The manager uses it to save applied remote configs to the
 * local file, and the attribute names set here form that file's layout. The writer keeps no state,
 * so a single shared instance serves all callers.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public class AltCommunityConfigWriter {

    /**
     * Holds no state between calls, so one shared instance serves every write.
     */
    private static AltCommunityConfigWriter configWriter = new AltCommunityConfigWriter();
    
    private AltCommunityConfigWriter() {}
    
    public static AltCommunityConfigWriter getInstance() {
        return configWriter;
    }
    
    /**
     * Builds the whole document in one call; the indent is handed to the generator, and the caller
     * still owns the stream it passed in.
     */
    public void writeAltConfigs(List<? extends AltCommunityConfigInfo> configs, int indent, OutputStream out) 
                    throws UnsupportedEncodingException {
        
        XmlGenerator xmlGen = new XmlGenerator(out, indent);
        
        XmlAttribs xa = new XmlAttribs();
        // The timestamp is the current time in the default Date.toString format and local time
        // zone, taken at write time.
        Date now = new Date();
        String nowStr = now.toString();
        xa.put("lastModified", nowStr);
        // The root is opened with false and later closed by endElement, so that the config
        // elements are nested inside it.
        xmlGen.addElement("altCommunityConfigs", xa, false);
    
        // Configs are written in list order, which matters when the file is later compared as a
        // list with a remote one.
        generateAltConfigInfo(xmlGen, configs);
        
        xmlGen.endElement("altCommunityConfigs");
        
        xmlGen.close();
    }
    
    /**
     * Public so that it can emit config elements into a generator the caller has already opened.
     */
    public void generateAltConfigInfo(XmlGenerator xmlGen, List<? extends AltCommunityConfigInfo> altConfigs) {
        
        for (AltCommunityConfigInfo altc : altConfigs)
        {
            XmlAttribs attribs = getAltConfigAttribs(xmlGen, altc);
            // Each config is added with true and has no matching endElement call, unlike the root.
            xmlGen.addElement("altCommunityConfig", attribs, true);
        }
    }
    
    private XmlAttribs getAltConfigAttribs(XmlGenerator xmlGen, AltCommunityConfigInfo altc) {

        XmlAttribs attribs = new XmlAttribs();
        
        // id and targetCommunityHost are put unconditionally, unlike every later attribute.
        attribs.put("id", altc.getId());
        attribs.put("targetCommunityHost", altc.getTargetCommunityHost());
        
        String desc = altc.getDescription();
        // Each optional attribute is skipped when its value is null or empty, so an empty and a
        // missing value look the same in the written file.
        if (desc != null && desc.length() > 0)
        {
            attribs.put("desc", desc);
        }
        
        String weight = altc.getWeight();
        if (weight != null && weight.length() > 0)
        {
            attribs.put("weight", weight);
        }
        
        String host = altc.getHost();
        if (host != null && host.length() > 0)
        {
            attribs.put("host", host);
        }
        
        String authSvrUrl = altc.getAuthServerUrl();
        if (authSvrUrl != null && authSvrUrl.length() > 0)
        {
            attribs.put("authServerUrl", authSvrUrl);
        }
        
        String authType = altc.getAuthType();
        if (authType != null && authType.length() > 0)
        {
            attribs.put("authType", authType);
        }
        
        String connType = altc.getConnectionType();
        if (connType != null && connType.length() > 0)
        {
            attribs.put("connectionType", connType);
        }
        
        String loginByToken = altc.getLoginByToken();
        if (loginByToken != null && loginByToken.length() > 0)
        {
            attribs.put("loginByToken", loginByToken);
        }
        
        String port = altc.getPort();
        if (port != null && port.length() > 0)
        {
            attribs.put("port", port);
        }
        
        String proxyHost = altc.getProxyHost();
        if (proxyHost != null && proxyHost.length() > 0)
        {
            attribs.put("proxyHost", proxyHost);
        }
        
        String proxyPassIsCommPass = altc.getProxyPassIsCommunityPass();
        if (proxyPassIsCommPass != null && proxyPassIsCommPass.length() > 0)
        {
            attribs.put("proxyPassIsCommunityPass", proxyPassIsCommPass);
        }
        
        String proxyPort = altc.getProxyPort();
        if (proxyPort != null && proxyPort.length() > 0)
        {
            attribs.put("proxyPort", proxyPort);
        }
        
        String proxyResolvesLocal = altc.getProxyResolvesLocally();
        if (proxyResolvesLocal != null && proxyResolvesLocal.length() > 0)
        {
            attribs.put("proxyResolvesLocally", proxyResolvesLocal);
        }
        
        String proxyUserIsCommUser = altc.getProxyUserIsCommunityUser();
        if (proxyUserIsCommUser != null && proxyUserIsCommUser.length() > 0)
        {
            attribs.put("proxyUserIsCommunityUser", proxyUserIsCommUser);
        }
        
        String proxyUser = altc.getProxyUserName();
        if (proxyUser != null && proxyUser.length() > 0)
        {
            attribs.put("proxyUserName", proxyUser);
        }
        
        String transport = altc.getTransport();
        if (transport != null && transport.length() > 0)
        {
            attribs.put("transport", transport);
        }
        
        return attribs;
    }

}
