/*
 * Produces a text report of the features in a local repository directory. Each feature gets one
 * row with its id, version, brand, install handler and platform filters, then rows for the
 * features it requires and whether the repository holds them. setLocalRepository must be called
 * before run. run stores the report for getOutput; on an ISAUpdateManagerException it logs the
 * exception and stores nothing, so getOutput can return null.
 */
package com.ibm.esupport.remoteinstall;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.IInstallHandlerEntry;

public class ListLocalRepository implements Runnable
{
	// Logger
	protected static String className = "com.ibm.esupport.remoteinstall.anttask.ListLocalRepository"; //$NON-NLS-1$
	protected static Logger logger = Logger.getLogger(className);

	private ArrayList<String> output;
	private String localRepository;

	public String getLocalRepository()
	{
		return localRepository;
	}

	public void setLocalRepository(String localRepository)
	{
		logger.entering(className, "setLocalRepository", localRepository);
		this.localRepository = localRepository;
		logger.exiting(className, "setLocalRepository");
	}

	private ArrayList<String> list() throws ISAUpdateManagerException
	{
		ArrayList<String> list = new ArrayList<String>();
		IProgressMonitor monitor = null;
		// LocalRepository throws here when the directory is not a valid site or offers no
		// features, which ends the listing before any line is built.
		ISARemoteSite localSite = getLocalSite(monitor);

		IISAFeature[] features = localSite.getAvailableFeatures(false, false, monitor);
		// Eight columns, each pair separated by eight spaces; both header rows use it so feature
		// rows line up under them.
		MessageFormat mf1 = new MessageFormat("{0}        {1}        {2}        {3}        {4}        {5}        {6}        {7}"); //$NON-NLS-1$
		list.add(mf1.format(new Object[] { "Feature Name", "Feature Version", "Feature Brand", "Required Feature", "Plugin Name", "Plugin Version", "Install Handler", "NL/WS/OS/OSARCH" })); //$NON-NLS-1$
		list.add(mf1.format(new Object[] { "------------", "---------------", "-------------", "----------------", "-----------", "--------------", "---------------", "---------------" })); //$NON-NLS-1$

		// Six columns for dependency rows; the first three hold filler text, leaving the required
		// name, version and availability in the last three.
		MessageFormat mf2 = new MessageFormat("{0}        {1}        {2}        {3}        {4}        {5}"); //$NON-NLS-1$
		// Features are written last to first, and so are the required references below each one.
		for (int j = features.length; --j >= 0;)
		{
			IISAFeature isaFeat = features[j];

			String featureName = isaFeat.getId();
			String featureVersion = isaFeat.getVersion();
			String featureBrand = isaFeat.getBrandName();

			IInstallHandlerEntry installHandle = isaFeat.getFeature().getInstallHandlerEntry();
			// Stays none when the feature declares no install handler; otherwise it becomes
			// handler name, library and URL joined by slashes.
			String installHandleDescription = "none"; //$NON-NLS-1$

			if (installHandle != null)
			{
				installHandleDescription = new StringBuilder(String.valueOf(installHandle.getHandlerName())).append("/").append(installHandle.getLibrary()).append("/").append(installHandle.getURL()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String nlWsOsArchDescription = new StringBuilder(String.valueOf(isaFeat.getFeature().getNL())).append("/").append(isaFeat.getFeature().getWS()).append("/").append(isaFeat.getFeature().getOS()).append("/") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(isaFeat.getFeature().getOSArch()).toString();

			// Dashes fill the Required Feature, Plugin Name and Plugin Version columns of a
			// feature row.
			list.add(mf1.format(new Object[] { featureName, featureVersion, featureBrand, "----------------", "-----------", "--------------", installHandleDescription, nlWsOsArchDescription })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$


			ISARequiredReference[] requiredReferences = isaFeat.getRequired();
			// This sub-header is written for every feature, even one with no required references.
			list.add(mf2.format(new Object[] { "     --     ", "       -       ", "      -      ", "      Name     ", "     Version    ", "Available in Repo." })); //$NON-NLS-1$

			for (int k = requiredReferences.length; --k >= 0;)
			{
				ISARequiredReference reqRef = requiredReferences[k];
				String requiredFeatureName = reqRef.getId();
				String requiredFeatureVersion = reqRef.getVersion();
				// A required feature counts as available when the same local site finds a feature
				// for its version id.
				boolean available = localSite.findISAFeatureByPluginVersionID(reqRef.getVId(), monitor) != null;
				list.add(mf2.format(new Object[] { "     --     ", "       -       ", "      -      ", requiredFeatureName, requiredFeatureVersion, String.valueOf(available) })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
		}

		return list;
	}

	/**
	 * Gets the local repository as an ISARemoteSite.
	 * 
	 * @return Returns the localSite.
	 * @throws ISAUpdateManagerException
	 */
	private ISARemoteSite getLocalSite(IProgressMonitor monitor) throws ISAUpdateManagerException
	{
		// The monitor is not used, and each call builds and initialises a new site object from the
		// stored path.
		return LocalRepository.getInstance().getLocalRepository(localRepository);
	}

	public void run()
	{
		try
		{
			output = list();
		}
		catch (ISAUpdateManagerException e)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.log(Level.SEVERE, "ISAUpdateManagerException", e); //$NON-NLS-1$
			}
		}
	}

	public ArrayList<String> getOutput()
	{
		return output;
	}

}
