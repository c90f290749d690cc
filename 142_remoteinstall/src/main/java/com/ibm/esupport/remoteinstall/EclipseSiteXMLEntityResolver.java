/*
 * Hands an XML parser the bundle's own site.dtd for every external entity it asks about.
 * resolveEntity ignores both ids, finds the DTD inside the bundle whose context Activator stored
 * at start, and returns it as a stream.
 */
package com.ibm.esupport.remoteinstall;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EclipseSiteXMLEntityResolver implements EntityResolver {

	protected static final String className = "com.ibm.esupport.remoteinstall.EclipseSiteXMLEntityResolver"; //$NON-NLS-1$
	protected final static Logger logger = Logger.getLogger(className);

	//@see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		logger.entering(className, "resolveEntity", new Object[] { publicId, systemId} ); //$NON-NLS-1$

		URL sitedtd = null;
		// The $nl$ segment lets FileLocator prefer a locale-specific copy of the DTD.
		// Activator.start must already have run, or the bundle context is not yet set.
		sitedtd = FileLocator.find(Activator.getDefault().getBundleContext().getBundle(), new Path("$nl$/dtd/site.dtd"), null);//$NON-NLS-1$
		if(sitedtd == null){// fall back to Platform lookup
			 sitedtd = Platform.find(Activator.getDefault().getBundleContext().getBundle(), new Path("$nl$/dtd/site.dtd"));//$NON-NLS-1$
		}
		InputSource source = new InputSource(sitedtd.openStream());		
		logger.exiting(className, "resolveEntity", source ); //$NON-NLS-1$
		return source;
	}

}
