/*
 * Workbench action delegate that opens the chat room administration page through
 * PersistentChatWindow. It keeps its action enabled only while logged in. init(IAction) stores the
 * action and registers this delegate as a plugin menu status listener. handleStatusChange
 * re-applies the login state, and dispose unregisters. run and runWithEvent do the same thing.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;
import com.ibm.collaboration.realtime.persistentchat.MenuStatusListener;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ExtActionManageChatRooms implements IWorkbenchWindowActionDelegate,
		IActionDelegate2, IObjectActionDelegate, MenuStatusListener
{
	/**
	 * Set on the first init only. Its non-null value means the listener is registered, and dispose
	 * checks it before unregistering.
	 */
	private IAction instance = null;

	public ExtActionManageChatRooms()
	{
	}

	public void init(IAction action)
	{
		if (instance == null)
		{
			ExtPersistentChatPlugin.getDefault().addMenuStatusListener(this);
			instance = action;
			instance.setEnabled(ExtPersistentChatPlugin.isLoggedIn());
		}
	}

	/**
	 * Assumes init has already stored the action; otherwise this throws NullPointerException.
	 */
	public void handleStatusChange()
	{
		instance.setEnabled(ExtPersistentChatPlugin.isLoggedIn());
	}

	public void runWithEvent(IAction action, Event event)
	{
		PersistentChatWindow.openAdminPage();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	public void dispose()
	{
		if (instance != null)
		{
			ExtPersistentChatPlugin.getDefault().removeMenuStatusListener(this);
			// Reset so that a fresh init registers again.
			instance = null;
		}
	}

	public void init(IWorkbenchWindow window)
	{
	}

	public void run(IAction action)
	{
		PersistentChatWindow.openAdminPage();
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
