/*
 * A person-list action that sends files to one selected person by opening a conversation with
 * them. run shows a file dialog, which is multi-select when multi-file transfer is allowed with
 * that person, and converts the chosen paths to File objects for
 * FiletransferPlugin.createConversationForSendFile. isEnabled and isMultiFtCapable both require
 * exactly one non-null selected person.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class SendFilePersonAction extends PersonAction {

	public void run() {
		// Only the first selection is used; isEnabled allows a single selection only.
		Person p = getPersons()[0];
		// If the person cannot accept a chat, run returns before any dialog opens.
		if (!PeopleUtil.canAcceptChat(p))
			return;
		int style = 0;
		if (OSUtils.isWin32()) {
			style = 0x144f0 | 
					Window.getDefaultOrientation();
		}

		FileDialog fd;
		// Only the allowance between the two people is checked here; community enablement is not
		// consulted.
		if(!isMultiFtCapable()){
			fd = new FileDialog(ImHubUtil.getShell(), style);
			fd.setText(Messages.sendonefile);
	    }
	    else {
	    	fd = new FileDialog(ImHubUtil.getShell(), style | SWT.MULTI);
			fd.setText(Messages.sendmultifile);
	    }
		// A null result means nothing is sent.
		String[] names = FileTransferUtils.checkFileDialog(fd);
		if(names != null){
			File[] files = new File[names.length];
			for(int i=0; i<names.length; i++) {
				String fileName = names[i];
				files[i] = new File(fileName);
			}
			FiletransferPlugin.createConversationForSendFile(p, files, false);
		}
	}

	public boolean isEnabled() {
		Person[] remotes = getPersons();
		if (remotes == null || remotes.length != 1) {
			return false;
		}
		Person remote = remotes[0];
		if (remote == null){
			return false;
		}
		// The local person is the one in the remote person's community.
		Person local = PeopleUtil.getLocalPerson(remote.getCommunityId());
		return FiletransferPlugin.shouldEnableFileTransfer(local, remote);
	}
	
    public boolean isMultiFtCapable() {
    	Person[] remotes = getPersons();
    	if (remotes == null || remotes.length != 1) {
			return false;
		}
		Person remote = remotes[0];
		if (remote == null){
			return false;
		}
		Person local = PeopleUtil.getLocalPerson(remote.getCommunityId());
    	return FiletransferPlugin.isMultiFileTransferAllowed(local, remote);
    }
}
