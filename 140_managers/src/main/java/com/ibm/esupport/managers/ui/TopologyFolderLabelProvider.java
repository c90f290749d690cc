/*
 * Gives each tree node its label and icon by testing its type in a fixed order. Agent nodes,
 * agents, local agent directories, local files and remote artifacts use their own names, and
 * anything else falls back to toString. Icons are looked up by index from
 * ResourceManagementUIHelper, and types with no match get no image.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.impl.LocalAgent;
import com.ibm.esupport.managers.topology.impl.LocalAgentDirectory;
import com.ibm.esupport.managers.topology.impl.RemoteDirectory;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TopologyFolderLabelProvider extends LabelProvider {

	/**
	 * LocalAgent is checked before IAgent, but both return getDisplayName, so the text is the
	 * same; a null element reaches toString and throws NullPointerException.
	 */
	public String getText(Object element) {
		if (element instanceof IAgentNode)
			return ((IAgentNode) element).getDisplayName();
		if (element instanceof LocalAgent)
			return ((LocalAgent) element).getDisplayName();
		if (element instanceof IAgent)
			return ((IAgent) element).getDisplayName();
		if (element instanceof LocalAgentDirectory) {
			return ((LocalAgentDirectory) element).getDisplayName();
		}

		if (element instanceof File) {
			return ((File) element).getName();
		}

		if (element instanceof IRemoteArtifact) {
			return ((IRemoteArtifact) element).getDisplayName();
		}

		return element.toString();
	}

	/**
	 * Agent nodes use index 6, both agent branches 7, RemoteDirectory 3, and files and remote
	 * artifacts 4; RemoteDirectory is tested before IRemoteArtifact, so a RemoteDirectory that is
	 * also an artifact gets 3.
	 */
	public Image getImage(Object element) {
		if (element instanceof IAgentNode) {
			return ResourceManagementUIHelper.getIcon(6);
		} else if (element instanceof LocalAgent) {
			return ResourceManagementUIHelper.getIcon(7);
		} else if (element instanceof IAgent) {
			return ResourceManagementUIHelper.getIcon(7);

		} else if (element instanceof RemoteDirectory) {
			return ResourceManagementUIHelper.getIcon(3);
		}

		else if (element instanceof File) {
			return ResourceManagementUIHelper.getIcon(4);
		}

		else if (element instanceof IRemoteArtifact) {
			return ResourceManagementUIHelper.getIcon(4);
		}

		return null;
	}
}
