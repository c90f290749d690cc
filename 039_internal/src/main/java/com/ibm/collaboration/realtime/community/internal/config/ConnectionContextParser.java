package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PasswordMangler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the connection-context.xml file from the persisted state area.
 *  
 */
public class ConnectionContextParser extends DefaultHandler {

    private static final Logger logger = Logger.getLogger(ConnectionContextParser.class.getPackage().getName());

    private ConnectionContext connCtx;

    public ConnectionContextParser() { }

    /**
     * Any failure, including SAX and I/O errors, is wrapped in CommunityConfigException. connCtx
     * is not reset between calls, so reusing this handler on a document without a connection
     * element keeps the earlier result.
     */
    public void parse(InputSource source) throws CommunityConfigException {
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // do not resolve external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(source, this);
        }
        catch( Exception e) {
            throw new CommunityConfigException(e);
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
        // Matches on qName, so a prefixed name such as "x:connection" is ignored. If several
        // connection elements appear, the last one wins.
        if (qName.equals("connection")) {
            connCtx = new ConnectionContext();
            fillConnectionContext(attributes);
            // Marked clean after all setters run, so a freshly loaded context counts as unchanged.
            connCtx.setIsDirty(false);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // we only care about the beginning of the elements to extract stuff
        return;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // element content is not used; all values are in attributes
        return;
    }

    public ConnectionContext getConnectionContext() {
        return connCtx;
    }

    private void fillConnectionContext(Attributes attributes) throws SAXException {

        // connection type
        String connType = attributes.getValue("connectionType");
        connCtx.setConnectionType(connType);

        // proxy hostname
        String proxyHostname = attributes.getValue("proxyHost");
        connCtx.setProxyHost(proxyHostname);

        // key of the proxy password
        String proxyPasswordKey = attributes.getValue("proxyPasswordKey");
        connCtx.setProxyPasswordKey(proxyPasswordKey);

        // demangle encoded proxy password
        String proxyPassword = attributes.getValue("proxyPassword");
        // An absent or empty password leaves the proxy password unset. If demangling fails, the
        // stored text is used as is.
        if (proxyPassword != null && proxyPassword.length() > 0) {
            try {
                proxyPassword = PasswordMangler.deMangle(proxyPassword);
            } catch (Exception e) {
                // tolerate failure and assume an unmangled password
            }
            connCtx.setProxyPassword(proxyPassword);
        }

        // user name for the proxy
        String proxyUserName = attributes.getValue("proxyUserName");
        connCtx.setProxyUserName(proxyUserName);

        // token host url
        String tkHostUrl = attributes.getValue("tokenHostUrl");
        connCtx.setTokenHostUrl(tkHostUrl);

        // transport type
        String transportType = attributes.getValue("transport");
        connCtx.setTransport(transportType);

        // port for proxy hostname
        try {
            String proxyPort = attributes.getValue("proxyPort");
            // An absent or empty port leaves the port unset. Non-numeric text such as "80a" is
            // only logged at FINE.
            if (proxyPort != null && proxyPort.length() > 0) {
                int port = Integer.parseInt(proxyPort);
                connCtx.setProxyPort(port);
            }
        } catch (NumberFormatException e) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("proxyPort" + LogMessages.ConnectionContextParser_0);
        }

        // whether to resolve DNS name using proxy or resolve DNS name locally
        boolean resolveLocally = Boolean.valueOf(attributes.getValue("proxyResolvesLocally"));
        connCtx.setProxyResolvesLocally(resolveLocally);
    }
}
