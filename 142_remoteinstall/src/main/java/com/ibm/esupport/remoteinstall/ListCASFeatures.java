/*
 * Builds, as lines of text, a listing of the features installed on a remote host and port, using
 * an ANTInstallToCAS configured from the given file. run stores the lines and getOutput returns
 * them, so getOutput yields null until run has finished. A failure during the remote query is
 * written into the lines rather than thrown.
 */
package com.ibm.esupport.remoteinstall;

import com.ibm.esupport.remoteinstall.cas.CASUMVersionIdentifier;
import com.ibm.esupport.remoteinstall.cas.ant.ANTInstallToCAS;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ListCASFeatures implements Runnable
{
	// Logger
	protected static final String className = "com.ibm.esupport.remoteinstall.ListCASFeatures"; //$NON-NLS-1$
	protected final static Logger logger = Logger.getLogger(className);

	private final String host;
	private final int port;
	private final String configFile;
	private ArrayList<String> output;

	public ListCASFeatures(String host, int port, String configFile)
	{
		this.host = host;
		this.port = port;
		this.configFile = configFile;
	}

    private ArrayList<String> list() {
        logger.entering(className, "list", new Object[]{ host, port, configFile });  //$NON-NLS-1$

        ArrayList<String> list = new ArrayList<String>();

        list.add(" HOST: " + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(" Name              Version "); //$NON-NLS-1$
        list.add("===========================");	 //$NON-NLS-1$
        
        // The config file is set before getFeatureService is called for the host and port.
        ANTInstallToCAS antInstToCAS = new ANTInstallToCAS(null);
        antInstToCAS.setConfigFile(configFile);

        /*
         * If an exception occurs during the list, add the exception to the list.
         */
        try {
        	ArrayList platformVersionId;
        	platformVersionId = antInstToCAS.getRemoteInstalledFeaturesList(antInstToCAS.getFeatureService(host, port));

        	// Entries are read backwards in pairs: the id comes from element i and the version
        	// from element i-1. With four entries the pairs are 3 and 2, then 1 and 0.
        	for (int i = platformVersionId.size(); --i > 0;)
        	{
        		String name = ((CASUMVersionIdentifier) platformVersionId.get(i)).getId();
        		String version = ((CASUMVersionIdentifier) platformVersionId.get(--i)).getVersion();
        		list.add(version + "         " + name); //$NON-NLS-1$
        	}
        } catch (Exception e) {
        	/*
        	 * Report the exception in the list.
        	 */
        	list.add(e.getMessage());
        	// After the exception message, each stack frame becomes its own line, so the caller
        	// sees the failure only through getOutput.
        	for (int i = 0; i < e.getStackTrace().length; i++) {
        		list.add(e.getStackTrace()[i].toString());
        	}
        }
        logger.exiting(className, "list", list); //$NON-NLS-1$
        return list;
    }

	public void run()
	{
		output = list();
	}

	public ArrayList<String> getOutput()
	{
		return output;
	}

}
