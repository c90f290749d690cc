/*
 * Builds a grid-laid preference page whose field editors read and write the plug-in's own
 * preference store under fixed keys. Other code that reads those keys therefore sees what the user
 * saved. The editors are created in createFieldEditors, and the page loads and stores them as a
 * group.
 */
package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The settings of the connection to the advanced server that the broadcast tools and chat rooms
 * read at login: host, port, HTTPS, authentication, and forward and reverse proxies.
 */
public class AdvancedServerPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public AdvancedServerPage() {
		// GRID lays each editor out with its label in one column and its control in the next.
		super(GRID);
		setPreferenceStore(BroadcastSuitePlugIn.getDefault().getPreferenceStore());
		setDescription(Messages.AdvSvrPageDescription);
	}

	/**
	 * Nothing to set up here, because the store is chosen in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

	protected void createFieldEditors() {
		// Each key string is the preference name under which the value is saved. Renaming one
		// hides any value already stored under the old name.
		addField(new StringFieldEditor("sametimeAdvancedServerName", Messages.AdvSvrName, getFieldEditorParent())); //$NON-NLS-1$
		IntegerFieldEditor port = new IntegerFieldEditor("sametimeAdvancedServerPort", Messages.AdvSvrPort, getFieldEditorParent()); //$NON-NLS-1$
		// An empty port is accepted and saved as empty, rather than blocking the page as an
		// invalid integer.
		port.setEmptyStringAllowed(true);
		addField(port);
		addField(new StringFieldEditor("broadcastToolsServerName", Messages.AdvSvrToolsName, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("useHTTPS", Messages.AdvSvrUseHTTPS, getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor("rootContext", Messages.AdvSvrRootContext, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("useTokens", Messages.AdvSvrUseTokens, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("useHttpProxy", Messages.AdvSvrUseProxy, getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor("proxyHost", Messages.AdvSvrProxyHost, getFieldEditorParent())); //$NON-NLS-1$
		// Follows the same empty-value rule as the server port.
		IntegerFieldEditor proxyPort = new IntegerFieldEditor("proxyPort", Messages.AdvSvrProxyPort, getFieldEditorParent()); //$NON-NLS-1$
		proxyPort.setEmptyStringAllowed(true);
		addField(proxyPort);
		addField(new StringFieldEditor("proxyUserName", Messages.AdvSvrProxyUser, getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor("reverseProxyBaseURL", Messages.AdvSvrReverseProxyURL, getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor("reverseProxyUserName", Messages.AdvSvrReverseProxyUser, getFieldEditorParent())); //$NON-NLS-1$
	}
}
