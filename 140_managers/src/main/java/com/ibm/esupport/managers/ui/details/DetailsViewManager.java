package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;

/**
 * This class manages the details views for the supported objects.
 * 
 */
public class DetailsViewManager {
	private static final String className = "com.ibm.esupport.managers.ui.details.DetailsViewManager"; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * One SimpleDateFormat with the default pattern and locale, shared by every history label.
	 */
	static final DateFormat sdf = new SimpleDateFormat();

	/**
	 * Static, so it holds the object from the most recent getDetailsView call across all views.
	 */
	private static Object detailElement=null;

	/**
	 * @param parent
	 *            the parent for the new view
	 * @param style
	 *            the style for the new view
	 * @param selectedObject
	 *            the object selected
	 * @return detail view
	 */
	public static DetailsView getDetailsView(Composite parent, int style,
			Object selectedObject) {
		DetailsView retVal = null;
		// Recorded before dispatch, so even an unmatched object becomes the detail element.
		detailElement = selectedObject;
		// The first matching interface wins, so an object that implements several types gets the
		// earliest branch.
		if (selectedObject instanceof ICase) {
			retVal = new CaseDetailsView(parent, style, selectedObject);
		} else if (selectedObject instanceof IIncident) {
			retVal = new IncidentDetailsView(parent, style, selectedObject);
		} else if (selectedObject instanceof IFolder) {
			retVal = new NameOnlyDetailsView(parent, style, selectedObject,
					UIStrings.LOCAL_FOLDER_VIEW_TITLE);
		} else if (selectedObject instanceof ICaseArtifact) {
			retVal = new LocalArtifactDetailsView(parent, style, selectedObject);
		} else if (selectedObject instanceof INote) {
			retVal = new NoteDetailsView(parent, style, selectedObject);
		} else if (selectedObject instanceof IRemoteArtifact) {
			retVal = new NodePathDetailsView(parent, style, selectedObject,
					UIStrings.REMOTE_FILE_VIEW_TITLE);
		} else if (selectedObject instanceof IRemoteDirectory) {
			retVal = new NodePathDetailsView(parent, style, selectedObject,
					UIStrings.REMOTE_DIRECTORY_VIEW_TITLE);
		} else if (selectedObject instanceof IAgent) {
			IAgent tmpPassAgent = (IAgent) selectedObject;
			// "AdministerDetails" gives the browser view; a missing property or "AgentDetails"
			// gives the agent view; any other value leaves the result null.
			if (tmpPassAgent.getProperties().getProperty("com.ibm.esupport.managers.ui.displayState") != null && //$NON-NLS-1$
					tmpPassAgent.getProperties().getProperty("com.ibm.esupport.managers.ui.displayState").equals("AdministerDetails")) { //$NON-NLS-1$ //$NON-NLS-2$
				retVal = new AdministerDetailsView(parent, style,
						selectedObject);
			} else if (tmpPassAgent.getProperties().getProperty("com.ibm.esupport.managers.ui.displayState") == null || //$NON-NLS-1$
					tmpPassAgent.getProperties().getProperty("com.ibm.esupport.managers.ui.displayState").equals("AgentDetails")) { //$NON-NLS-1$ //$NON-NLS-2$
				// Agent details is the default for objects that have no
				// displayState property.
				retVal = new AgentDetailsView(parent, style, selectedObject);
			}
		} else if (selectedObject instanceof IAgentNode) {
			retVal = new NodeDetailsView(parent, style, selectedObject);
		} else {
			// Unsupported types get an empty view instead of null.
			logger.logp(Level.FINE, className, "getDetailsView",
					"Invalid selection type: {0}", selectedObject); //$NON-NLS-1$ 
			retVal = new DetailsView(parent, style, selectedObject) {
				protected void updateDetails() {
					// do nothing
				}
			};
		}
		// Null only for an IAgent with an unrecognized displayState value.
		return retVal;
	}

	/**
	 * accessor of the element whose details are displayed.
	 * 
	 * @return the object whose details are being displayed
	 */
	public static Object getDetailElement() {
		return detailElement;
	}

}
