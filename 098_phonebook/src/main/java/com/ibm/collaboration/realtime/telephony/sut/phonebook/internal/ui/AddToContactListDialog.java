package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.addpartnerwizard.ChangeGroupDialog;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * Class which creates and manages a dialog for craeting and assigning groups to
 * Buddy Lists.
 */
public class AddToContactListDialog extends ChangeGroupDialog {
	/**
	 * Logger
	 */
	private static final Logger _logger = Logger
			.getLogger(AddToContactListDialog.class.getPackage().getName());

	/**
	 * Contact entry
	 */
	private final Contact _entry;
	/**
	 * Create an instance of AddToContactListDialog
	 * 
	 * @param parentShell
	 *            Parent Shell
	 * @param contact
	 *            contact to add
	 */
	public AddToContactListDialog(final Shell parentShell, final Contact contact) {
		// The contact is only stored here; it becomes a Person when a group is chosen and saved.
		super(parentShell);

		_entry = contact;
	}

	/**
	 * Save newly defined groups
	 */
	protected void saveBuddyList() {
		
		
		// No group selected: return CANCEL
		if (getSelectedGroup() == null) {
			// Both _retValue and the dialog return code are set so callers reading either one see
			// CANCEL; nothing is added or saved when no group is selected.
			_retValue = CANCEL;
			setReturnCode(CANCEL);
			close();
			return;
		}
		
		Person p = PhoneBookUtil.populatePersonFromContact(_entry, true);
		
		// The person joins the group before the buddy list is saved so that the save includes it;
		// it is cached only after the save.
		getSelectedGroup().addPerson(p);
		BuddyListMgr.getInstance().saveBuddyList(true);
		PeopleUtil.cachePerson(p, true);		
		
		_retValue = OK;
		
		
		setReturnCode(OK);
		close();
	}

	/**
	 * Return CANCEL to the parent and close the dialog.
	 */
	protected void handleCancelAction() {
		_retValue = CANCEL;
		setReturnCode(CANCEL);
		close();
	}

	/**
	 * Get the text of the button which hides the available Groups tree
	 * 
	 * @return button text
	 */
	protected String getAddAsButtonText() {
		return Messages.prompt_add_subgroup;
	}

	/**
	 * Get the text of the button which hides the create new group section of
	 * this page
	 * 
	 * @return button text
	 */
	protected String getNewGroupLabel() {
		return Messages.prompt_create_group;
	}

	/**
	 * Retrieve the group selection label text
	 * 
	 * @return label text
	 */
	protected String getNameLabel() {
		return Messages.prompt_select_group_to_add_contact;
	}

	/**
	 * Configures the shell for this page
	 */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);

		shell.setText(Messages.title_add_group);
	}

	/**
	 * Creates the dialog area for this content
	 * 
	 * @param parent
	 *            the parent of this composite relative to the dialog
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Control control = super.createDialogArea(parent);

		// Set selected group
		try {
			if (getGroupViewer().getTree() != null) {
				final Tree tree = getGroupViewer().getTree();
				// getItem(0) throws on an empty tree; the catch below logs it and the dialog opens
				// with no preselected group.
				tree.setSelection(tree.getItem(0));
				
				setBUserSelectedGroup(true);
				// Assumes the first selected element is a GroupNode holding a PrivateGroup; any
				// other type throws ClassCastException, which is caught below.
				setParentGroup((PrivateGroup) ((GroupNode) ((StructuredSelection) getGroupViewer()
					.getSelection()).getFirstElement()).getGroup());
			}
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, ex.getMessage(), ex);
		}

		return control;
	}
}
