/*
 * Adapts RemoteBrowseWidget to the RemoteBrowse type. createContents builds the widget on the
 * given parent, passing ip before the tree is built so the top-level nodes are filtered. The
 * getters return the widget's current selection.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.extensions.ui.RemoteBrowse;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RemoteBrowseWidgetImpl extends RemoteBrowse {

	private RemoteBrowseWidget browseWidget;

	@Override
	public Control createContents(Composite parent) {
		this.browseWidget = new RemoteBrowseWidget(parent);
		this.browseWidget.setIp(ip);
		this.browseWidget.createWidget();
		return parent;
	}

	@Override
	public IRemoteArtifact getRemoteArtifact() {
		return this.browseWidget.getRemoteArtifact();
	}
	
	@Override
	public IRemoteDirectory getRemoteDir() {
		return this.browseWidget.getRemoteDirectory();
	}
}
