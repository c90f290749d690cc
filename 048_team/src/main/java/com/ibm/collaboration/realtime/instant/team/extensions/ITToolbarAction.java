/*
 * Toolbar action that pops up, at the mouse pointer, a menu with one entry per signed-in community
 * that has a configured server URL; choosing an entry opens the place list dialog for that
 * community. Each call to run rebuilds the menu through the inner menu creator, so the entries
 * match the current sign-in state. The creator keeps one menu at a time and disposes the previous
 * one before building the next. Exceptions are printed and not rethrown.
 */
package com.ibm.collaboration.realtime.instant.team.extensions;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.settings.ITSUrlData;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ITToolbarAction extends LiveNameActionDelegate implements IViewActionDelegate
{

	/**
	 * Owns the single popup menu shown by run; created once per action instance.
	 */
	private MyMenuCreator menuCreator;

	public ITToolbarAction()
	{
		super();
		menuCreator = new MyMenuCreator();
	}

	public void run(IAction action)
	{
		try
		{
			System.out.println("ITSActionDelegate run .  . . . . . 1 ");

			// The popup is parented to the active workbench window's shell, so it needs an open
			// workbench window.
			Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			Menu popup = menuCreator.getMenu(parentShell);

			popup.setLocation(parentShell.getDisplay().getCursorLocation());
			popup.setVisible(true);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void init(IViewPart view)
	{
		System.out.println("ITSActionDelegate run .  . . . . . 2 ");
	}

	private class MyMenuCreator implements IMenuCreator
	{

		Menu menu = null;

		public void dispose()
		{
			if (null != menu)
			{
				menu.dispose();
			}
		}

		/**
		 * Both getMenu overloads do the same thing: dispose any earlier menu, then build a fresh
		 * one on the parent's shell.
		 */
		public Menu getMenu(Control parent)
		{
			if (null != menu)
			{
				menu.dispose();
			}

			menu = new Menu(parent.getShell());
			fillMenu(menu);
			return menu;
		}

		public Menu getMenu(Menu parent)
		{
			if (null != menu)
			{
				menu.dispose();
			}

			menu = new Menu(parent.getShell());
			fillMenu(menu);
			return menu;
		}

		private void fillMenu(Menu menu)
		{

			try
			{
				// When the application is not logged in, a message is shown instead and the
				// returned menu stays empty.
				if (Activator.getDefault().getITManageApplication().isLoggedIn())
				{
					Menu fmenu = menu;
					CommunityServiceInternal cs = (CommunityServiceInternal) ServiceHub
							.getService(CommunityService.SERVICE_TYPE);

					for (int i = 0; i < cs.getAllCommunities().size(); i++)
					{
						Community community = (Community) cs.getAllCommunities().get(i);
						if (community.isLoggedIn())
						{
							// Only communities whose lowercase toString contains the fixed marker
							// text are offered.
							if (community.toString().toLowerCase().indexOf("sametime") >= 0)
							{
								// Server settings are keyed by community ID; a missing entry, or a
								// URL that is blank after trimming, means no menu item.
								ITSUrlData itsUrlData = (ITSUrlData) Activator.getDefault().getITCSettings()
										.ServerURLs().get(community.getId());
								if (itsUrlData != null)
								{
									if (itsUrlData.getServerURL().trim().length() > 0)
									{

										MenuItem item = new MenuItem(fmenu, SWT.PUSH);
										item.setText(community.getHost());
										// The community ID is kept on the item so the listener can
										// read it back from the event's widget.
										item.setData(community.getId());

										item.addListener(SWT.Selection, new Listener()
										{
											public void handleEvent(Event e)
											{
												// The community is looked up again by ID at click
												// time, and its current sign-in name is passed with
												// the ID.
												Activator.getDefault().getITManageApplication().showPlaceListDialog(
														(String) ((MenuItem) e.widget).getData(),
														Activator.getDefault().getITManageApplication()
																.getCommunityByID(
																		(String) ((MenuItem) e.widget).getData())
																.getRtcSession().getSigninInfo().getSigninName());
											}
										});
									}
								}
							}
						}
					}
				} else
				{
					MessageDialog.openInformation(menu.getShell(), "Instant TeamSessions",
							"Please login to access Instant TeamSessions");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
}
