/*
 * Provides an entity resolver that answers every lookup with an empty input source, so a parser
 * using it never reads external content. XMLUtils installs a new instance on the document builder
 * before each parse.
 */
package com.ibm.esupport.collection.viewer.core.utils;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Entity resolver that resolves every external entity to empty content.
 */
public class DTDResolver implements EntityResolver
{
   private static final String Copyright = "(C) COPYRIGHT Sample Vendor Inc., 2005, 2006. " +
         "All Rights Reserved * Licensed Materials - Property of Sample Vendor US Government Users Restricted Rights " +
         "- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";
   
/**
 * Both identifiers are ignored. A fresh empty reader is built on each call, so no input source is
 * shared between parses.
 */
public InputSource resolveEntity(String publicID, String systemID) throws SAXException, IOException {
   StringReader stringReader = new StringReader("");
   return new InputSource(stringReader);
}
}
