/*
 * Chat window action that works as a drop-down: it registers itself as its own menu creator, and
 * running it pops up a menu just below its toolbar button. The menu has two entries. Each resolves
 * the window's current room and passes it to PersistentChatWindow.openChat, one with the value 4
 * and one with 1. The menu is built once on the first request and disposed with the action. The
 * action is enabled only while logged in.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.persistentchat.PCItemChat;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatWindow;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FAQChatAction extends ChatWindowAction implements IMenuCreator
{
	/**
	 * A single menu shared by both getMenu overloads; whichever overload is called first decides
	 * its parent.
	 */
	Menu menu = null;

	public FAQChatAction()
	{
		// Registering itself makes the platform call getMenu when the drop-down is requested.
		setMenuCreator(this);
	}

	public void dispose()
	{
		if (menu != null)
			menu.dispose();

		super.dispose();
	}

	public void run()
	{
		// Deferred with asyncExec so the popup is positioned and shown on the UI thread after the
		// current event finishes.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				Rectangle rect = getToolItemBounds();
				Menu menu = getMenu(Display.getDefault().getFocusControl());
				// Placed at the button's bottom edge. For example, bounds with y 10 and height 22
				// put the menu's top at 32.
				menu.setLocation(rect.x, rect.y + rect.height);
				menu.setVisible(true);
			}
		});
	}

	public Menu getMenu(Control parent)
	{
		// The parent matters only on the first call; later calls return the cached menu whatever
		// parent is passed.
		if (menu == null)
		{
			menu = new Menu(parent);
			populateMenu(menu);
		}
		return menu;
	}

	public Menu getMenu(Menu parent)
	{
		if (menu == null)
		{
			menu = new Menu(parent);
			populateMenu(menu);
		}
		return menu;
	}

	private void populateMenu(Menu menu)
	{
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(Messages.AddFAQ);
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The room is resolved when the item is clicked, not when the menu is built, so
				// each click uses the window's current handler.
				PCItemChat chat = RtcRoomWindow
						.getPCItemChatFromHandler(getChatWindowHandler());
				if (chat != null)
					PersistentChatWindow.openChat(chat, 4);
			}
		});
		item = new MenuItem(menu, SWT.CASCADE);
		item.setText(Messages.OpenChatRoomFAQ);
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				PCItemChat chat = RtcRoomWindow
						.getPCItemChatFromHandler(getChatWindowHandler());
				if (chat != null)
					PersistentChatWindow.openChat(chat, 1);
			}
		});
	}

	public String getToolTipText()
	{
		return Messages.FAQ;
	}

	public boolean isEnabled()
	{
		return CommunityAdapter.getCommunity().isLoggedIn();
	}

}
