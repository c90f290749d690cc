/*
 * Removes a set of features from the user's local mirror repository as an Eclipse background job.
 * For each feature model, run builds the feature and plugin jar names from the id and version,
 * reads the mirror location from the preferences, and deletes the matching feature element from
 * the site XML file, rewriting that file. It then deletes the feature jar under "features" and
 * each plugin jar under "plugins" and marks the model as successful. Progress is reported on one
 * monitor, and cancellation is checked between steps. belongsTo ties the job to the family that
 * RemoteInstallRule counts when it limits parallel jobs.
 */
package com.ibm.esupport.remoteinstall.ui.job;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.ErrorHandler;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.PluginEntry;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**Uninstalling the feature from user's local disconnected repository
 */
public class UninstallFeatureFromLocalRepository extends Job {

	/**
	 * Features to purge; each is processed in iteration order, and the set is used as given
	 * without copying.
	 */
	private final Set<BaseFeatureModel> purgeSet;
	
	private static final String className = "com.ibm.esupport.remoteinstall.ui.job.UninstallFeatureFromLocalRepository"; //$NON-NLS-1$
	
	private static final Logger logger = Logger.getLogger(className);
	/**
	 * Holds the same localized string as the job name, so belongsTo can match a family equal to
	 * the visible job title.
	 */
	private final String title;

	/**
	 * @param purgeSet the features to remove from the local repository
	 */
	public UninstallFeatureFromLocalRepository(Set<BaseFeatureModel> purgeSet) {
		super(Messages.getString("UninstallFeatureFromLocalRepository.UninstallFeatureFromLocalRepository.jobTitle")); //$NON-NLS-1$
		this.purgeSet = purgeSet;
		this.title = Messages.getString("UninstallFeatureFromLocalRepository.UninstallFeatureFromLocalRepository.jobTitle"); //$NON-NLS-1$
	}

	@SuppressWarnings("boxing")
	public IStatus run(IProgressMonitor monitor) {
		// A cancel seen here returns before beginTask, so monitor.done in the finally block is
		// never reached on this path.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		// The total is 10 units: one here plus nine worked calls per feature, so a single feature
		// fills the bar exactly and more features report beyond the total.
		monitor.beginTask(Messages.getString("AgentFeatureUninstallAction.1"),10); //$NON-NLS-1$
		try {
			monitor.worked(1);
			monitor.subTask(Messages.getString("AgentFeatureUninstallAction.3")); //$NON-NLS-1$	
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			// One XPath instance is reused for every feature's lookup.
			XPath xpath = XPathFactory.newInstance().newXPath();
			for (BaseFeatureModel model: this.purgeSet) {
				IISAFeature iFeature = model.getIFeature();
				StringBuilder tmp = new StringBuilder();
				// For id "a.b" and version "1.0.0" this yields "a.b_1.0.0.jar", the name looked
				// for under the features directory.
				String featureJarName = tmp.append(iFeature.getId()).append("_").append(iFeature.getVersion()).append(".jar").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				monitor.subTask(Messages.getString("AgentFeatureUninstallAction.6"));				 //$NON-NLS-1$
				// The entries are cast to PluginEntry below, so each must be that concrete class
				// or the loop throws ClassCastException.
				IPluginEntry[] pluginEntries = iFeature.getFeature().getPluginEntries();
				String[] pluginJarNames = new String[pluginEntries.length];
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				monitor.subTask(Messages.getString("AgentFeatureUninstallAction.7")); //$NON-NLS-1$
				// Walks the array from the last index down, filling pluginJarNames at the same
				// index as each entry; the builder is reset first because it still holds the
				// feature jar name.
				for (int i = pluginEntries.length; --i >= 0;) {
					PluginEntry entry = (PluginEntry)pluginEntries[i];
					tmp.setLength(0);
					pluginJarNames[i] = tmp.append(entry.getPluginIdentifier()).append("_") //$NON-NLS-1$
					.append(entry.getPluginVersion()).append(".jar").toString(); //$NON-NLS-1$
				}
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				monitor.subTask(Messages.getString("AgentFeatureUninstallAction.10")); //$NON-NLS-1$
				String mirrorLocation = ""; //$NON-NLS-1$
				// The mirror location is read again for every feature, so a preference change
				// during the job affects later features.
				mirrorLocation = PreferenceManager.getInstance().getLocalMirrorLocation();
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				monitor.subTask(Messages.getString("AgentFeatureUninstallAction.12")); //$NON-NLS-1$

				// The site file name comes from the message bundle, while the plugin and feature
				// directory names are fixed literals; both directory paths end with a separator so
				// a jar name can be appended directly.
				String absoluteSiteFilePath = mirrorLocation + File.separator + Messages.getString("AgentFeatureUninstallAction.13"); //$NON-NLS-1$
				String absolutePluginFilePath = mirrorLocation + File.separator + "plugins" + File.separator; //$NON-NLS-1$
				String absoluteFeatureFilePath = mirrorLocation + File.separator + "features" + File.separator; //$NON-NLS-1$

				Document document;
				boolean validation = false;
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setValidating(validation);
					// Do not resolve external entities from the site file
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					DocumentBuilder docBuilder = dbf.newDocumentBuilder();
					docBuilder.setErrorHandler(new ErrorHandler());
					// Parses the whole site file into memory; any parse or I/O failure skips to
					// the catch blocks and the jar deletion below still runs.
					document = docBuilder.parse(new File(absoluteSiteFilePath));
					monitor.worked(1);
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					monitor.subTask(Messages.getString("AgentFeatureUninstallAction.16")); //$NON-NLS-1$				

					// Selects the first /site/feature element whose id and version attributes both
					// equal the feature's; the values are concatenated into the expression inside
					// single quotes.
					Node featureNode = (Node) xpath.evaluate("/site/feature[@id='" //$NON-NLS-1$
							+ iFeature.getId() + "' and @version='" + iFeature.getVersion()+ "']", document, XPathConstants.NODE);				 //$NON-NLS-1$ //$NON-NLS-2$
					monitor.worked(1);

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}				
					monitor.subTask(Messages.getString("AgentFeatureUninstallAction.20"));				 //$NON-NLS-1$
					// When no element matches, nothing is removed, but the document is still
					// written back to the file below.
					if (featureNode != null) {
						featureNode.getParentNode().removeChild(featureNode);
					}
					monitor.worked(1);
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}				
					monitor.subTask(Messages.getString("AgentFeatureUninstallAction.21"));				 //$NON-NLS-1$
					Source source = new DOMSource(document);
					//Prepare the output file
					File file = new File(absoluteSiteFilePath);
					Result result = new StreamResult(file);
					//Write the DOM document to the file
					Transformer xformer = TransformerFactory.newInstance().newTransformer();
					xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
					xformer.transform(source, result);
					monitor.worked(1);
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}				
					monitor.subTask(Messages.getString("AgentFeatureUninstallAction.22")); //$NON-NLS-1$

				} catch (SAXException saxException) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, saxException.getMessage(), saxException);
					}
				} catch (ParserConfigurationException parserConfigurationException) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, parserConfigurationException.getMessage(), parserConfigurationException);
					}
				} catch (IOException ioException) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, ioException.getMessage(), ioException);
					}
				} catch (TransformerConfigurationException transformerConfigurationException) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, transformerConfigurationException.getMessage(), transformerConfigurationException);
					}
				} catch (TransformerException transformerException) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, transformerException.getMessage(), transformerException);
					}
				} catch (XPathExpressionException xpathExpressionException) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, xpathExpressionException.getMessage(), xpathExpressionException);
					}
				}				


				tmp.setLength(0);
				File tempFile = new File(tmp.append(absoluteFeatureFilePath).append(featureJarName).toString());
				// This check only logs; the delete below is attempted regardless, and its result
				// is logged at FINEST.
				if (!tempFile.exists() || !tempFile.canRead() || !tempFile.canWrite()) {
					if (logger.isLoggable(Level.SEVERE)) {
						tmp.setLength(0);
						logger.log(Level.SEVERE, tmp.append("File does not exist or cannot delete it").append(tempFile.getAbsolutePath()).toString());						
					}
				}

				boolean returnVal = tempFile.delete();
				if (logger.isLoggable(Level.FINEST)) {
					tmp.setLength(0);
					logger.log(Level.FINEST, tmp.append("Return Value from delete ").append(returnVal).toString());					
				}
				

				// Deletes the plugin jars in reverse index order, using the same log-then-delete
				// pattern as the feature jar; a failed delete does not stop the loop.
				for (int i = pluginJarNames.length; --i >= 0;) {
					String pluginName = pluginJarNames[i];
					tmp.setLength(0);
					tempFile = new File(tmp.append(absolutePluginFilePath).append(pluginName).toString());
					if (!tempFile.exists() || !tempFile.canRead() || !tempFile.canWrite()) {
						if (logger.isLoggable(Level.SEVERE)) {
							tmp.setLength(0);
							logger.log(Level.SEVERE, tmp.append("File does not exist or cannot delete it").append(tempFile.getAbsolutePath()).toString());							
						}
					}
					returnVal = tempFile.delete();
					if (logger.isLoggable(Level.FINEST)) {
						tmp.setLength(0);
						logger.log(Level.FINEST, tmp.append("Return Value from delete ").append(returnVal).toString());						
					}
				}
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				// Reached only when the job was not cancelled, and set whether or not the site
				// file or the jar deletions succeeded.
				model.setDownLoadSuccess(true);				
			}
		} finally {
			// Runs on normal completion, on every cancel return inside the try, and on an
			// unchecked exception.
			monitor.done();
		}		
		// Only reached after every feature has been processed without cancellation.
		logger.exiting(className, "run"); //$NON-NLS-1$		
		return Status.OK_STATUS;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	@Override
	public boolean belongsTo(Object family) {
		// This matches when family equals the title, or when family is a substring of this package
		// name. For example, "com.ibm.esupport.remoteinstall", the family RemoteInstallRule
		// searches for, matches. Only a String family can match the package name.
		if (this.title.equals(family) ||//
				(family instanceof String && this.getClass().getPackage().getName().indexOf((String)family) != -1)) {
			return true;
		}
		return false;
	}	
}
