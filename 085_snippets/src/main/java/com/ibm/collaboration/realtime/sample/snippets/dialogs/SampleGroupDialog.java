/*
 * Shows one group's name, type and member contact ids as caption and value labels. The constructor
 * only stores the group. The group is read when JFace builds the content through createDialogArea,
 * which lays the labels out in a FormLayout with the captions stacked in one column and each value
 * to the right of its caption. The member list comes from getGroupMembersString as one contact id
 * per line.
 */
package com.ibm.collaboration.realtime.sample.snippets.dialogs;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog displays details about a given group.
 */
public class SampleGroupDialog extends Dialog {

	/**
	 * Read once per dialog, so member lines use the platform line ending, such as "\n" or "\r\n".
	 */
	private String lineSeparator = System.getProperty("line.separator");
	private Group group;
	
	/**
	 * Create a group dialog for the given group.
	 * @param parentShell Parent shell.
	 * @param group The group for which information will be displayed.
	 */
	public SampleGroupDialog(Shell parentShell, Group group) {
		super(parentShell);
		this.group = group;
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("SampleGroupDialog");
	}

	/**
	 *Create the Dialog area to contain the name of the group and its members.
	 */
	protected Control createDialogArea(Composite parent) 
	{
		// The cast requires the parent to use a GridLayout. Shrinking its margins to 1 pixel lets
		// the form composite fill nearly the whole area.
		GridLayout layout = (GridLayout)parent.getLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);
		composite.setLayout(new FormLayout());

		Label groupNameLabel = new Label(composite, SWT.NONE);
		groupNameLabel.setText("Group Name:");
		
		Label groupNameText = new Label(composite, SWT.NONE);
		groupNameText.setText(group.getName());

		Label groupTypeLabel = new Label(composite, SWT.NONE);
		groupTypeLabel.setText("Group Type:");
		
		Label groupTypeText = new Label(composite, SWT.NONE);
		groupTypeText.setText(group.getType());

		Label groupMembersLabel = new Label(composite, SWT.NONE);
		groupMembersLabel.setText("Group Members:");
		
		Label groupMembersText = new Label(composite, SWT.NONE);
		// The text spans several lines, so this label grows by one text line per member.
		groupMembersText.setText(getGroupMembersString());
	
		FormData groupNameLabelData = new FormData();
		groupNameLabelData.left = new FormAttachment(0, 15);
		groupNameLabelData.top = new FormAttachment(0, 15);
		groupNameLabel.setLayoutData(groupNameLabelData);
		
		FormData groupNameTextData = new FormData();
		groupNameTextData.top = new FormAttachment(0, 15);
		// Each value sits 40 pixels right of its own caption (35 for members), so its x position
		// depends on that caption's width.
		groupNameTextData.left = new FormAttachment(groupNameLabel, 40);
		groupNameText.setLayoutData(groupNameTextData);
		
		FormData groupTypeLabelData = new FormData();
		// Captions chain 5 pixels below the caption above and values chain 5 pixels below the
		// value above, so the two columns stack independently.
		groupTypeLabelData.top = new FormAttachment(groupNameLabel, 5);
		groupTypeLabelData.left = new FormAttachment(0, 15);
		groupTypeLabel.setLayoutData(groupTypeLabelData);
		
		FormData groupTypeTextData = new FormData();
		groupTypeTextData.top = new FormAttachment(groupNameText, 5);
		groupTypeTextData.left = new FormAttachment(groupTypeLabel, 40);
		groupTypeText.setLayoutData(groupTypeTextData);

		FormData groupMembersLabelData = new FormData();
		groupMembersLabelData.top = new FormAttachment(groupTypeLabel, 5);
		groupMembersLabelData.left = new FormAttachment(0, 15);
		groupMembersLabel.setLayoutData(groupMembersLabelData);
		
		FormData groupMembersTextData = new FormData();
		groupMembersTextData.top = new FormAttachment(groupTypeText, 5);
		groupMembersTextData.left = new FormAttachment(groupMembersLabel, 35);
		groupMembersText.setLayoutData(groupMembersTextData);

		return composite;
	}
	
	/**
	 * Method to return the members of the group with each member separated by
	 * a line break.
	 *  
	 * @return String containing the members of the group.
	 */
	private String getGroupMembersString()
	{
		// Each member adds its contact id plus a separator, so members a and b give "a" sep "b"
		// sep with a trailing separator. A group with no members gives an empty string.
		StringBuffer members = new StringBuffer();
		Person[] groupPeople = group.getPersons();
		
		// Add the contact Ids of each member
		for(int i = 0; i < groupPeople.length; i++)
		{
			members.append(groupPeople[i].getContactId());
			members.append(lineSeparator);
		}
		return members.toString();
	}
}
