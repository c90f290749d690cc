/*
 * Turns a tool id into a ready IPDTool. It looks the id up in the ToolsRegistry singleton and
 * requires the record to be exactly a PDToolRegistration. It then creates the implementation class
 * with its no-argument constructor and calls init with the registration.
 */
package com.ibm.esupport.client.tools.pdtoolProvider;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.MissingRegistrationException;
import com.ibm.esupport.client.tools.PDToolRegistration;
import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.ToolsRegistry;
import com.ibm.icu.text.MessageFormat;

/**
 * Factory for creating and initializing control implementations (registry
 * helpers) for a tool registered in the registry.
 * <p>
 * This class is a singleton. It's instance is obtained using {@link #getInstance()}.
 */
public class PDToolFactory {
	static final String LOGGER_NAME = "com.ibm.swsup.tools";

	static PDToolFactory INSTANCE = new PDToolFactory();

	public static PDToolFactory getInstance() {
		return INSTANCE;
	}

	public IPDTool newTool(String toolId) throws ConfigurationException, MissingRegistrationException {

		// lookup throws MissingRegistrationException for an unknown id.
		ToolRegistration tr = ToolsRegistry.getInstance().lookup(toolId);

		if (null == tr)
			throw new ConfigurationException(MessageFormat.format("No such tool in registry -- {0}", new Object[] { toolId })); 

		// The check compares exact classes, so a subclass of PDToolRegistration is rejected too.
		if (tr.getClass() != PDToolRegistration.class)
			throw new ConfigurationException(MessageFormat.format("Tool not a PDTool -- {0}", new Object[] { toolId })); 

		PDToolRegistration pdtr = (PDToolRegistration) tr;

		Class c = pdtr.getImplClass();
		IPDTool tool;

		try {
			tool = (IPDTool) c.newInstance();
		} catch (Exception e) {
			throw new ConfigurationException(MessageFormat.format("Tool implementation class not found - {0}", new Object[] { c }));
		}

		// init has to run before use, because PDToolImpl's accessors read the stored descriptor.
		tool.init(pdtr);

		return tool;
	}
}
