/*
 * Shows a room information dialog for the current session, together with the text of a
 * build-information file bundled with the UI plugin. The file is read once, when the action is
 * constructed. Run refreshes the session's meeting metadata before it opens the dialog, so the
 * dialog shows current data.
 */
package com.ibm.rtc.meetings.ui.actions;

import com.ibm.rtc.meetings.core.util.OS;
import com.ibm.rtc.meetings.ui.dialogs.MeetingRoomInfoDialog;
import com.ibm.rtc.meetings.ui.strings.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Shows the room information dialog.
 */
public class ShowRoomInformationAction extends AbstractMeetingAction {

	String buildInfo = null;
	boolean editRoomMode = false;

	public ShowRoomInformationAction() {
		super();
		setText(Messages.room_info_title);
		setToolTipText(Messages.room_info_title);
		setId("com.ibm.sametime.tools.editRoomInfo");
		
		if (buildInfo == null)
			buildInfo = readBuildInfoProperties();
	}

	public void run() {
		session.refreshMeetingMetaData();

		//the room owner gets edit mode
		if (session.getUserDisplayName() != null &&  session.getUserName().equalsIgnoreCase(session.getSpaceOwnerId()) ) {
			editRoomMode = true;
		}

		new MeetingRoomInfoDialog(shell, session, buildInfo).open();
	}

	private String readBuildInfoProperties() {

		String buildInfoP = null;
		try {
			
			// Finds the file in the plugin bundle and converts its URL to a file URL so it can be
			// opened as a java.io.File; if the entry is missing, configFile stays null and the
			// method returns null.
			URL configURL = FileLocator.find(Platform.getBundle("com.ibm.rtc.meetings.ui"), new Path("buildInfo.properties"), null); //$NON-NLS-1$
			File configFile = null;
	        if (configURL != null) {
	        	String path = FileLocator.toFileURL(configURL).getPath();

        		// on windows getPath() returns "/C:/..." so drop the leading slash
        		if (OS.isWindows()) 				
        			path = path.substring(1);				

        		configFile =  new File(path);
	        }
			
			if( configFile!=null && configFile.exists()) {
				// Read the properties file into a string so that it can
				// be displayed
				FileInputStream fis = new FileInputStream( configFile );
				
				// Sizes the buffer to the file's length and decodes the bytes with the platform
				// default charset.
				byte [] buf = new byte [ (int)configFile.length() ];
				
				fis.read( buf );
				buildInfoP = new String( buf );

				fis.close();
			}
				
		}catch( Exception e) {
			// Any failure is printed and the method returns null, unless the text was already
			// read, so the dialog still opens.
			e.printStackTrace();
		}
		
		
		return buildInfoP;
	}

	@Override
	protected void handlePolicyAvailable(Map policies) {

	}
}
