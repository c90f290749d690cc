/*
 * Person action that lets the user pick a folder and sends it to one contact in a new
 * file-transfer conversation. isEnabled allows it only for a single selected person with whom both
 * ordinary and multi-file transfer are possible. run rechecks that the person can accept a chat
 * before it opens the directory dialog.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class SendFolderPersonAction extends PersonAction {
	private static final Logger logger = Logger.getLogger(SendFolderPersonAction.class.getPackage().getName());
	
	@Override
	public void run() {
		Person p = getPersons()[0];
		if(!PeopleUtil.canAcceptChat(p)){
			return;
		}
		
		// Style 0 leaves the dialog defaults; only on Windows are extra style bits combined with
		// the window's default orientation.
		int style = 0;
		if (OSUtils.isWin32()) {
			style = 0x44f0 | Window.getDefaultOrientation();
		}
		openDirectoryDialog(p, style);
	}
	
	
	private void openDirectoryDialog (Person p, int style) {			
		DirectoryDialog directoryDialog = new DirectoryDialog(Display.getDefault().getActiveShell(), style);
		// A null result means no usable directory was chosen, and nothing is sent.
		final String directorySelected = FileTransferUtils.isValidDirectory(directoryDialog);
		if (directorySelected != null) {
			try {
				File folder = new File(directorySelected);
				FiletransferPlugin.createConversationForSendFile(p, 
						new File[]{folder}, false);
			} catch (Exception e) {
				if(logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, e.getMessage(), e);
				}
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						Messages.folderLevelIsTooManyTitle, 
						Messages.folderLevelIsTooManyContent);
			}
		}
	}

	@Override
	public boolean isEnabled() {
		// Override super method to set file transfer capability requirement
		Person[] persons = getPersons();
		if (persons == null || persons.length != 1) {
			return false;
		}
		
		Person p = persons[0];
		if (p ==null) {
			return false;
		}
		// The local person comes from the selected contact's community, so both checks compare
		// people of the same community.
		PersonInternal localPerson = 
			PeopleUtil.getLocalPerson(p.getCommunityId());
		
		if(FiletransferPlugin.shouldEnableFileTransfer(localPerson, p) &&
				FiletransferPlugin.isMultiFileTransferAllowed(localPerson, 	p)){
			return true;
		}else{
			return false;
		}
	}

}
