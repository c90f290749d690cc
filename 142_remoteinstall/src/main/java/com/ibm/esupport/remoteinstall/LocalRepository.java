package com.ibm.esupport.remoteinstall;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.remoteinstall.internal.nls.Messages;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Represents the Local Repository
 */
public final class LocalRepository
{
	/**
	 * The class name of this class.
	 */
	private static final String className = "com.ibm.esupport.remoteinstall.LocalRepository"; //$NON-NLS-1$

	/**
	 * The Logger for this class. It logs all the information, warning, error
	 * occurred.
	 */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
	 * instance. It holds no state, and each lookup builds a new site.
	 */
	private static LocalRepository localRep = null;

	/**
	 * Constructor for LocalRepository class.
	 */
	private LocalRepository()
	{
	}

	/**
	 * This method returns the localRep object of the LocalRepository class.
	 * 
	 * @return LocalRepository
	 */
	public static synchronized LocalRepository getInstance()
	{
		if (localRep == null)
		{
			localRep = new LocalRepository();
		}
		return localRep;
	}

	/**
	 * This method check whether any features available in local repository. If
	 * available then return ISARemoteSite
	 * 
	 * @param localRepository -
	 *            Local Repository details
	 * @return ISARemoteSite
	 * @throws ISAUpdateManagerException -
	 *            if the site is invalid or has no features
	 */
	public ISARemoteSite getLocalRepository(String localRepository) throws ISAUpdateManagerException
	{
		// The argument is a file system path, and a relative path resolves against the working
		// directory.
		File file = new File(localRepository);

		ISARemoteSite localSite = new ISARemoteSite(file);
		localSite.initRemoteSite(true, new NullProgressMonitor());
		if (logger.isLoggable(Level.FINEST))
		{
			// Guarded so the validity check and string building only run when FINEST is enabled.
			logger.log(Level.FINEST, new StringBuilder(" Local site ").append(localRepository).append(" is valid ? ").append(localSite.isValidSite()).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// An invalid site and a site with no features raise the same exception, with code -8989
		// and a localized warning text.
		if (!localSite.isValidSite()|| localSite.getAvailableFeatures(false, false, null).length < 1)
		{
			throw new ISAUpdateManagerException(-8989, Messages.getString("RemoteInstall.Preference.nolocaldownloadavailable.warning"), 1); //$NON-NLS-1$
		}
		return localSite;
	}

}
