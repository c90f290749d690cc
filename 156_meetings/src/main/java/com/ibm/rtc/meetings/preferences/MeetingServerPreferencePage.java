/*
 * Shows and edits one meeting server's settings on a preference page. createContents fills a
 * ServerDetailsComposite from the page's MeetingServerConfig. performOk refuses invalid input by
 * returning false; otherwise it copies the edited values into the config, refreshes the preference
 * tree and passes the new configuration, the earlier host name, the store and the config to the
 * server manager.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.rtc.meetings.servers.MeetingServersMgr;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ui.dialogs.ServerDetailsComposite;
import com.ibm.rtc.meetings.util.MeetingServerConfig;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MeetingServerPreferencePage extends PreferencePage {
	private MeetingServerConfig serverConfig = null;
	private ServerDetailsComposite serverDetailsComp = null;

	public MeetingServerPreferencePage(String title, MeetingServerConfig serverConfig) {
		super(title);
		this.serverConfig = serverConfig;
	}

	@Override
	protected Control createContents(Composite parent) 
	{
		serverDetailsComp = new ServerDetailsComposite(parent, SWT.NONE);

		GridData serverDetailsGridData = new GridData (SWT.FILL, SWT.FILL, true, true);
		serverDetailsComp.setLayoutData(serverDetailsGridData);
		serverDetailsComp.configureServer(this.serverConfig);
		
		return serverDetailsComp;
	}
	
	@Override
	public boolean performOk() 
	{
		// The composite is null when the page was never shown; then nothing is edited and only the
		// superclass runs.
		if (serverDetailsComp != null)
		{
			if (serverDetailsComp.isValid()==false)
			{
				//If the data is invalid return false
				return false;
			}
			// Read before editServerProperties changes the config, so the host name as it was
			// before the edit still reaches editServerCommunity.
			String serverMeetingId = serverConfig.getHostName();
			serverConfig.editServerProperties(serverDetailsComp.getServerConfiguration());
			// Refreshing the tree lets node labels, which come from the host name, show the edited
			// name.
			WorkbenchAdapter.refreshPreferenceDialogTree();
			
			MeetingServersMgr.getInstance().editServerCommunity(serverDetailsComp.getServerConfiguration(),
					serverMeetingId,
					MeetingsPlugin.getDefault().getPreferenceStore(),
					this.serverConfig);
		}
		return super.performOk();
	}
	
}
