package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This would be created from the context menu or may be just another button on a page where contacts
 * could be grouped.
 *
 */
public class CreateWizardAction  extends PersonAction{	
	
	Shell parentShell;
	GroupNode node; // group to which we are adding the contact
	private ImageDescriptor image;
	
	Person personToAdd;
	
	public CreateWizardAction() {
		super();
	}
	
	/** create a wizard action based on the node we are adding ourselves to **/
	public CreateWizardAction (GroupNode node) {
		this.node = node;
	}
	
	/** create a wizard action for the person to add **/
	public CreateWizardAction (Person personToAdd) {
		this.personToAdd = personToAdd;
	}


	/**
	 * Create an Add Partner Action for the given person
	 * 
	 * @param parentShell
	 *            the shell to open the dialog on
	 * @param personToAdd
	 *            the person to add
	 */
	public CreateWizardAction(Shell parentShell, Person personToAdd) {
		super();
		this.parentShell = parentShell;
		this.personToAdd = personToAdd;		
	}

	/**
	 * run handler
	 */
	public void run() {
		
		Shell shell = null;
		
		// An explicit shell wins. Otherwise the active workbench window's shell is used.
		if ( parentShell != null )
			shell = parentShell;
		else {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			shell = window.getShell();
		}
		// personToAdd is null when the action was built from a GroupNode.
		AddPartnerToGroupDialog dialog = new AddPartnerToGroupDialog(shell,
				personToAdd);
		dialog.open();
	}


	/**
	 * Prepare image for title
	 * @return true or false
	 */
	public boolean prepareTitleImage() {
		// Builds the path with the platform separator. The result only says whether a descriptor
		// was found.
		image = ImageCache.getImageDescriptor(ImHub.getDefault(),  "images" + File.separator
				+ "toolbar" + File.separator + "ST_Add_User.png");
		if (image != null) {
			return true;
		} else {
			return false;
		}
	}
}
