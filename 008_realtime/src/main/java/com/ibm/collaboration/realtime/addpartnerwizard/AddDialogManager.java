package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.people.Group;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Manages the AddContactDialog and AddGroupDialog so only one is open at a 
 * time.
 */
public class AddDialogManager implements DisposeListener
{
	/**
	 * These fields are static, so the open dialogs are shared by every manager instance.
	 */
	public static AddGroupDialog _addGroupDialog = null;
	private Shell _addGroupShell = null;
	
	private static AddDialogManager _instance = null;

	public static AddContactDialog _addContactDialog = null;

	/**
	 * Default constructor
	 */
	public AddDialogManager()
	{
		super();
		// Every construction replaces the instance that getInstance returns.
		_instance = this;
	}

	/**
	 * Returns the most recently constructed manager, and creates one only if none exists yet.
	 */
	public static AddDialogManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new AddDialogManager();
		}
		return _instance;

	}

	/**
	 * Opens the AddContactDialog. If the Dialog is already open, its Shell is activated.
	 * If it has been disposed it is created and opened.
	 * @param parent The parent shell for the dialog.
	 * @param group The selected group to be set as currently selected in the add dialog.
	 */
	public AddContactDialog openAddContactDialog(Shell parent, Group group)
	{
		if (_addContactDialog != null)
		{
			// A null or disposed shell counts as closed. The field is cleared before the recursive
			// call, so that call takes the create branch and recurses only once.
			if ((_addContactDialog.getShell() != null) && !_addContactDialog.getShell().isDisposed())
			{
				_addContactDialog.getShell().forceActive();
				_addContactDialog.getShell().setMinimized(false);
				// setGroup is static on AddContactDialog.
				AddContactDialog.setGroup(group);
			}
			else
			{
				// the dialog has been disposed, so recreate it.
				_addContactDialog = null;
				return openAddContactDialog(parent, group);
			}
		}
		else
		{
			_addContactDialog = new AddContactDialog(parent, group);
			AddContactDialog.setGroup(group);
			_addContactDialog.open();
		}
		
		return _addContactDialog;
	}

	/**
	 * Opens the AddGroupDialog. If the Dialog is already open, its Shell is activated.
	 * If it has been disposed it is created and opened.
	 * @param parent The parent shell for the dialog.
	 * @param group The selected group to be set as currently selected in the add dialog.
	 */
	public AddGroupDialog openAddGroupDialog(Shell parent, Group group, boolean addSubGroup)
	{
		if (_addGroupDialog != null)
		{
			if ((_addGroupDialog.getShell() != null) && !_addGroupDialog.getShell().isDisposed())
			{
				_addGroupDialog.getShell().forceActive();
				_addGroupDialog.getShell().setMinimized(false);
				_addGroupDialog.setGroup(group);
			}
			else
			{
				// the dialog has been disposed, so recreate it.
				_addGroupDialog = null;
				return openAddGroupDialog(parent, group, addSubGroup);
			}
		}
		else
		{
			_addGroupDialog = new AddGroupDialog(parent);
			_addGroupDialog.setGroup(group);
			if (addSubGroup && group != null)
				_addGroupDialog.setAddSubGroupOnOpen();
			// The parent shell is watched so that its disposal also forgets the group dialog.
			_addGroupShell = parent;
			_addGroupShell.removeDisposeListener(this);
			_addGroupShell.addDisposeListener(this);
			_addGroupDialog.open();
		}
		
		return _addGroupDialog;
	}

	
	/**
	 * Closes all dialogs opened by the AddDialogManager.
	 */
	public void closeAll()
	{
		if (_addContactDialog != null && !_addContactDialog.isDisposed())
		{
			_addContactDialog.close();
		}
		if (_addGroupDialog != null && _addGroupDialog.getShell() != null
				&& !_addGroupDialog.getShell().isDisposed())
		{
			_addGroupDialog.close();
		}
	}
	
	
	/**
	 * Listens for disposed shells
	 */
	public void widgetDisposed(DisposeEvent event)
	{
		// Sources are compared by identity. Clearing a field makes the next open call build a new
		// dialog.
		if (event.getSource() == _addContactDialog)
		{
			_addContactDialog = null;
		}
		else if (event.getSource() == _addGroupDialog)
		{
			_addGroupDialog = null;
		}
		else if (event.getSource() == _addGroupShell)
		{
			_addGroupDialog = null;
		}
	}
}
