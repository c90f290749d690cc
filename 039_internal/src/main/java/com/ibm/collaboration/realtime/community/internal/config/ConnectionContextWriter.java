package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writer for the connection context.
 * 
 *  <connection-context>
 *    <connection connectionType="..."
 *                proxyHost="..."
 *                proxyPort="..."
 *                proxyUserName="..."
 *                proxyPasswordKey="..."
 *                proxyResolvesLocally="true | false"
 *                tokenHostUrl="..."
 *                transport="..." />
 *  </connection-context>
 * 
 * The proxyPasswordKey attribute is only written when a key is set.
 *  
 */
public class ConnectionContextWriter {

    /**
     * Created eagerly when the class loads. The private constructor makes this the only instance.
     */
    private static ConnectionContextWriter writer = new ConnectionContextWriter();

    private ConnectionContextWriter() {
        super();
    }

    /**
     * Return the singleton connectionContext writer
     */
    public static ConnectionContextWriter getInstance() {
        return writer;
    }

    /**
     * Writes the complete document, a connection-context root around one connection element, then
     * closes the generator. indentLvl is passed straight to XmlGenerator.
     */
    public void writeConnectionContext(ConnectionContext connCtx, int indentLvl, OutputStream os) throws UnsupportedEncodingException{
        XmlGenerator xmlGen = new XmlGenerator(os, indentLvl);
        xmlGen.addElement("connection-context", false);
        generateConnectionContext(xmlGen, connCtx);
        xmlGen.endElement("connection-context");
        xmlGen.close();
    }

    /**
     * Generates the 'connection' element
     */
    public void generateConnectionContext(XmlGenerator xmlGen, ConnectionContext connCtx) {
        String name = "connection";
        XmlAttribs attribs = getConnectionContextAttribs(xmlGen, connCtx);
        xmlGen.addElement(name, attribs, true);
    }

    /**
     * Get all the attributes for a connection context
     */
    private XmlAttribs getConnectionContextAttribs(XmlGenerator xmlGen, ConnectionContext connCtx) {
        XmlAttribs attribs = new XmlAttribs();
        attribs.put("connectionType", connCtx.getConnectionType());
        attribs.put("proxyHost", connCtx.getProxyHost());
        // proxyPort is always written, possibly as an empty string. The parser skips empty values,
        // so an unset port reads back as unset.
        attribs.put("proxyPort", getPort(connCtx));
        attribs.put("proxyUserName", connCtx.getProxyUserName());
        String proxyPasswordKey = connCtx.getProxyPasswordKey();
        // Left out when null. The parser then reads the absent attribute back as null.
        if (proxyPasswordKey != null)
            attribs.put("proxyPasswordKey", connCtx.getProxyPasswordKey());
        attribs.put("proxyResolvesLocally", connCtx.proxyResolvesLocally());
        attribs.put("tokenHostUrl", connCtx.getTokenHostUrl());
        attribs.put("transport", connCtx.getTransport());
        return attribs;
    }

    /**
     * Extract the port from the connection context as a string
     */
    private String getPort(ConnectionContext connCtx) {
        // Example: port 8080 gives "8080", while -1 gives "".
        String portStr = "";

        // write an empty value when no port is defined (-1)
        int port = connCtx.getProxyPort();
        if (-1 != port) {
            portStr = String.valueOf(port);
        }

        return portStr;
    }
}
