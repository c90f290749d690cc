/*
 * Builds the JFace menu bar of a call window and attaches it to the window's shell, adding the
 * File, View, Tools and Help menus in that order. The File menu is filled once at construction.
 * After that, fileMenuListener clears and refills it each time it opens, so its close choices
 * follow the current call, moderator status, participant count and device. The View menu's two
 * view actions hand the enabled state to each other, and a participant-added listener on the
 * window also changes them. The Tools menu takes plugin-registered call actions and places them
 * into named separator groups.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarInviteOthers;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds only the window and its menu manager; the menu actions read the call ID from the window
 * when they run, not when they are built.
 */
public class CallMenuBar
{
	
	private CallWindow _callWindow;
	private MenuManager _bar;

	/**
	  * Constructs the menu bar shown in all calls windows.
	  * 
	  * @param callWindow
	  *            Window for the menubar
	  * @param shell
	  *            Shell for the menubar
	  */
	public CallMenuBar(CallWindow callWindow, Shell shell)
	{
		_callWindow = callWindow;
		_bar = callWindow.getMenuManager();
		// Items are created only when the window's menu manager is still empty, so a manager that
		// already holds menus is reused as is rather than getting a second set; the SWT menu bar
		// is created for the shell either way.
		if (_bar.getItems() == null || _bar.getItems().length == 0) {
			createMenuItems(_bar);
		}
		Menu menu = _bar.createMenuBar(shell);
		shell.setMenuBar(menu);
	}

	/**
	 * Returns the SWT menu that createMenuBar made in the constructor.
	 */
	public Menu getMenu()
	{
		return _bar.getMenu();
	}
	
	/**
	 * Creates the contents of the menu bar.
	 */
	protected void createMenuItems(MenuManager bar)
	{
		// The order of these calls sets the left-to-right order of the menus on the bar.
		createFileMenu(bar);
		createViewMenu(bar);
		createToolsMenu(bar);
		createHelpMenu(bar);
	}

	/**
	 * Defines the items in the <i>File</i> menu.
	 */
	protected void createFileMenu(MenuManager bar)
	{
		MenuManager fileMenu = new MenuManager(Messages.menu_file);
		// fileMenuListener discards these items and rebuilds them each time the menu opens, so
		// what is added here is only what the menu holds before it is first shown.
		fileMenu.addMenuListener(fileMenuListener);
		bar.add(fileMenu);
		fileMenu.add(new PreferencesAction(_callWindow));
		fileMenu.add(new Separator());
		// With no active call for this window's ID the menu offers a plain Close; otherwise a
		// Close submenu collects the call-ending choices below.
		if (CallHandler.getCall(_callWindow.getCallID()) == null)
			fileMenu.add(new CloseAction(_callWindow));
		else
		{
			MenuManager CloseMenu = new MenuManager(Messages.menu_close);
			fileMenu.add(CloseMenu);
			// Leave is offered to anyone who is not the moderator, and to the moderator as well
			// when the call is not a voice call; Leave passes true to endCall, whereas End call
			// passes false.
			if ((!TelephonyUtil.isModerator(_callWindow.getCallID())) || (!_callWindow.isVoiceCall()))
			{
				Action LeaveCallAction = new Action(Messages.menu_leave_call, IAction.AS_UNSPECIFIED)
				{
					public void run()
					{
						try
						{
							CallHandler.endCall(_callWindow.getCallID(), true);
						} catch (TelephonyServiceException e)
						{
							e.printStackTrace();
						}
						// The window is closed even when endCall throws; the exception is only
						// printed.
						_callWindow.close();
					}
				};
				CloseMenu.add(LeaveCallAction);
			}
			// End call needs more than two participants and moderator rights; for example, a
			// moderator with 3 participants sees it, but with 2 does not.
			if (_callWindow.getParticipantCount() > 2 && TelephonyUtil.isModerator(_callWindow.getCallID()))
			{
				Action EndCallAction = new Action(Messages.end_call, IAction.AS_UNSPECIFIED)
				{
					public void run()
					{
						try
						{
							CallHandler.endCall(_callWindow.getCallID(), false);
						} catch (TelephonyServiceException e)
						{                                	
							e.printStackTrace();
						}
						_callWindow.close();
					}
				};  
				CloseMenu.add(EndCallAction);
			}
		}
	}

	/**
	 * Defines the items in the <i>View</i> menu.
	 */
	protected void createViewMenu(MenuManager bar)
	{
		MenuManager viewMenu = new MenuManager(Messages.menu_view);
		// menuListener refreshes every View item each time the menu opens.
		viewMenu.addMenuListener(menuListener);
		bar.add(viewMenu);
		// When run, each view action switches the window's view, disables itself and enables its
		// counterpart, so the two take turns; a window resize is then queued.
		ViewAction showImageAction = new ViewAction(Messages.menu_show_participant_images)
		{
			public void run()
			{
				_callWindow.showImageView(true);
				setEnabled(false);
				_other.setEnabled(true);
				Timer timer = _callWindow.getTimer();
				TimerTask resizetask = new TimerTask()
				{
					public void run() 
					{
						try {
							System.out.println("resize from image view ");
							_callWindow.dowindowresize();
							} 
							catch (Exception e) {
								e.printStackTrace();
								}
					}
						
				};
				// The resize runs on the window's Timer thread after 500 ms, not within this call;
				// failures are printed and not rethrown.
				timer.schedule(resizetask, 500);
			}
		};
		// Both actions start disabled; only a count of 3 to 6 participants enables the one that
		// switches away from the current view.
		showImageAction.setEnabled(false);
		ViewAction showListAction = new ViewAction(Messages.menu_show_participant_list)
		{
			public void run()
			{
				_callWindow.showImageView(false);
				setEnabled(false);
				_other.setEnabled(true);
				Timer timer = _callWindow.getTimer();
				TimerTask resizetask = new TimerTask()
				{
					public void run() 
					{
						try {
							System.out.println("resize from list view ");
							_callWindow.dowindowresize();
							} 
							catch (Exception e) {
								e.printStackTrace();
								}
					}
						
				};
				timer.schedule(resizetask, 500);
			}
		};
		showListAction.setEnabled(false);
		showImageAction.setCounterpart(showListAction);
		showListAction.setCounterpart(showImageAction);
		int partscounts = _callWindow.getParticipantCount();
		// Example: with 4 participants and image view showing, the list action is enabled; with 2
		// or 7 participants both stay disabled.
		if (!(partscounts <= 2 || partscounts >= 7))
		{
			if (_callWindow.isImageView())
				showListAction.setEnabled(true);
			else
				showImageAction.setEnabled(true);
		}
		PropertyChangeListener propchg = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				// Only participant additions are handled and other property names are ignored. At
				// 7 or more, both actions are disabled and the window is forced to the list view;
				// at 2 or fewer nothing changes; from 3 to 6, the action leading away from the
				// current view is enabled.
				if (event.getPropertyName().equalsIgnoreCase("PARTICIPANT_ADDED"))
				{
					int pc = _callWindow.getParticipantCount();
					if (pc >= 7 || pc <= 2)
					{
						if (pc >= 7)
						{
							showImageAction.setEnabled(false);
							showListAction.setEnabled(false);
							_callWindow.showImageView(false);
						}
					}
					else
					{
						if (_callWindow.isImageView())
							showListAction.setEnabled(true);
						else
							showImageAction.setEnabled(true);
					}
				}
			}
		};
		_callWindow.addPropertyChangeListener(propchg);
		viewMenu.add(showImageAction);
		viewMenu.add(showListAction);
	}

	/**
	 * Wraps a plugin CallAction so the menu shows its tooltip text as the label, and forwards run,
	 * id and accelerator to it; isEnabled binds the wrapped action to this window first, so
	 * enablement is computed against this call window.
	 */
	private Action createMenuAction(final CallAction action)
	{
		CallAction newAction = new CallAction(action.getToolTipText(), IAction.AS_UNSPECIFIED)
		{
			public void setMenuCreator(IMenuCreator menuCreator)
			{
				setMenuCreator(action.getMenuCreator());
			};

			public void run()
			{
				action.run();
			}

			public String getId()
			{
				return action.getId();
			}

			public boolean isEnabled()
			{
				action.setControl(_callWindow);
				action.setCallWindow(_callWindow);
				return action.isEnabled();
			}

			public String getText()
			{
				return action.getToolTipText();
			}

			public int getAccelerator()
			{
				return action.getAccelerator();
			}
		};
		return newAction;
	}

	/**
	 * Menu item that opens the wrapped CallAction's own pulldown. It registers itself as the menu
	 * creator and forwards getMenu and dispose to the action's creator taken in the constructor;
	 * the Tools menu builds one only when that creator is non-null.
	 */
	protected class DropDownAction extends Action implements IMenuCreator
	{
		IMenuCreator pulldown = null;
		CallAction action = null;

		public DropDownAction(String label, CallAction action)
		{
			super(label, IAction.AS_DROP_DOWN_MENU);
			setMenuCreator(this);
			this.action = action;
			action.setCallWindow(_callWindow);
			pulldown = action.getMenuCreator();
		}

		public Menu getMenu(Control control)
		{
			return pulldown.getMenu(control);
		}

		public Menu getMenu(Menu parent)
		{
			return pulldown.getMenu(parent);
		}

		public void dispose()
		{
			pulldown.dispose();
		}

		/**
		 * Rebinds the wrapped action to this window before each query, so enablement is evaluated
		 * for this window.
		 */
		public boolean isEnabled()
		{
			action.setCallWindow(_callWindow);
			action.setControl(_callWindow);
			return action.isEnabled();
		}
	}

	/**
	 * Defines the items in the <i>Tools</i> menu.
	 */

	protected void createToolsMenu(MenuManager bar)
	{
		MenuManager actions = new MenuManager(Messages.menu_tools);
		actions.addMenuListener(actionsMenuListener);
		// These four named separators are the groups that plugin actions target through their
		// toolbar path; an action whose path finds no Separator is not added.
		actions.add(new Separator("toolsStart"));
		// make these associated with toolbar items.
		actions.add(new Separator("call"));
		actions.add(new Separator("video"));
		actions.add(new Separator("extras"));
		bar.add(actions);
		ArrayList addons = TelephonyUIPlugin.getDefault().getCallActions();
		for (int i = 0; i < addons.size(); i++)
		{
			CallActionDescriptor addon = (CallActionDescriptor) addons.get(i);
			if (addon != null)
			{
				CallAction action = addon.getAction();
				// Actions tied to an activity are skipped; only actions with a null activity join
				// the Tools menu.
				if (action != null && action.getActivity() == null)
				{
					String mbpath = action.getToolbarPath();
					IContributionItem item = actions.findUsingPath(mbpath);

					// The item goes into the parent menu of the found group, and the id check
					// keeps an action from being added twice when the menu already has an item
					// with that id.
					if (item instanceof Separator)
					{
						IMenuManager mm = (IMenuManager) ((Separator) item).getParent();
						Action a = createMenuAction(action);
						// Actions that bring their own menu creator become drop-down items; the
						// others use the plain wrapper built just above.
						if (action.getMenuCreator() != null)
						{
							Action dropAction = new DropDownAction(action.getToolTipText(), action)
							{
								// Reports the wrapped action's id so the duplicate check by id can
								// find this item.
								public String getId()
								{
									return this.action.getId();
								}
							};
							if (mm.find(action.getId()) == null)
								mm.appendToGroup(mbpath, dropAction);
						}
						else
						{
							if (mm.find(action.getId()) == null)
								mm.appendToGroup(mbpath, a);
						}
					}
				}	
			}
		}
	}

	/**
	 * Defines the items in the <i>Help</i> menu.
	 */
	protected void createHelpMenu(MenuManager bar)
	{
		// Uses the shared menuListener, so all Help items are refreshed each time the menu opens.
		MenuManager helpMenu = new MenuManager(Messages.menu_help);
		helpMenu.addMenuListener(menuListener);
		bar.add(helpMenu);
		Action helpAction = new Action(Messages.menu_help_topics)
		{
			public void run()
			{
				HelpContentsAction.getShell();
			}
		};
		Action aboutAction = new Action(Messages.menu_about_lotus_sametime)
		{
			public void run()
			{
				RTCMainPlugin.getDefault().displayAbout();
			}
		};
		helpMenu.add(helpAction);
		helpMenu.add(aboutAction);
	}

	/**
	 * Adds a cascade item with the label under parent and returns a new drop-down menu hung from
	 * it; an accelerator of -1 means none is set.
	 */
	private final Menu createDropDownMenu(Menu parent, String label, int accelerator) {
    	MenuItem cascadeMenuItem = new MenuItem(parent, SWT.CASCADE);
    	cascadeMenuItem.setText(label);
    	if (accelerator != -1) {
    		cascadeMenuItem.setAccelerator(accelerator);
    	}
    	Menu dropDownMenu = new Menu(parent.getShell(), SWT.DROP_DOWN);
    	cascadeMenuItem.setMenu(dropDownMenu);
    	return dropDownMenu;
    }
	
	/**
	 * Shorthand that creates a push item.
	 */
	private final MenuItem createMenuItem(Menu menu, String label) {
		return createMenuItem(menu, SWT.PUSH, label);
	}
	
	private final MenuItem createMenuItem(Menu menu, int style, String label) {
		MenuItem menuItem = new MenuItem(menu, style);
		menuItem.setText(label);
		return menuItem;
	}
	
	private final void createSeparator(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);
	}
	
	/**
	 * Menu action that opens the telephony preferences through CallWindowHandler.
	 */
	public class PreferencesAction extends Action
	{
		CallWindow window;

		public PreferencesAction(CallWindow w)
		{
			window = w;
			setText(Messages.menu_preferences);
		}

		public void run() {
			CallWindowHandler.showTelephonyPreferences();
		}
	}

	/**
	 * Close for a window with no active call; run checks again at click time and closes only if
	 * the call ID still has no call, so a call that began after the menu was built keeps the
	 * window open.
	 */
	public class CloseAction extends Action
	{
		CallWindow window;

		public CloseAction(CallWindow w)	
		{
			window = w;
			setText(Messages.menu_close);
		}
		public void run()
		{	
			if (CallHandler.getCall(_callWindow.getCallID()) == null)
				window.close();			
		}
	}

	/**
	 * Push-style action (style 1 is IAction.AS_PUSH_BUTTON) linked to one counterpart through
	 * _other, which the run methods enable after disabling themselves; setCounterpart must be
	 * called before run.
	 */
	public class ViewAction extends Action
	{
		public ViewAction(String visaction)
		{
			super(visaction, 1);
		}

		Action _other;

		public void setCounterpart(Action counterpart)
		{
			_other = counterpart;
		}
	}
	/* Searches the menu and its submenus recursively for the item
	 * with the given id.
	 */
	public static IContributionItem findItem(IMenuManager mm,
			String id)
	{
		// Depth-first: each item's id is checked before its submenu is searched, so the first
		// match in menu order wins; a null id matches nothing, and the result is null when nothing
		// matches.
		IContributionItem[] items = mm.getItems();
		IContributionItem found = null;
		for (int i = 0; i < items.length; i++)
		{
			if (id != null && id.equals(items[i].getId()))
				return items[i];
			if (items[i] instanceof IMenuManager)
			{
				found = findItem((IMenuManager) items[i], id);
				if (found != null)
					return found;
			}
		}
		return found;
	}

	//--------------------------------------------------------------
	// Menu listeners
	//--------------------------------------------------------------

	private IMenuListener menuListener = new IMenuListener()
	{
		// Shared by the View and Help menus; updateAll(true) refreshes every item, submenus
		// included, before the menu is shown.
		public void menuAboutToShow(IMenuManager mm)
		{
			mm.updateAll(true);
		}
	};

	private IMenuListener fileMenuListener = new IMenuListener()
	{
		public void menuAboutToShow(IMenuManager fileMenu)
		{
			// Clearing first makes the File menu reflect the call state at the moment it opens
			// rather than when the bar was built; it repeats createFileMenu's choices and adds
			// Stay on call.
			fileMenu.removeAll();
			fileMenu.add(new PreferencesAction(_callWindow));
			fileMenu.add(new Separator());
			if (CallHandler.getCall(_callWindow.getCallID()) == null)
			{
				fileMenu.add(new CloseAction(_callWindow));
			}
			else
			{
				MenuManager CloseMenu = new MenuManager(Messages.menu_close);
				fileMenu.add(CloseMenu);
				if ((!TelephonyUtil.isModerator(_callWindow.getCallID()))
						|| (!_callWindow.isVoiceCall()))
				{
					Action LeaveCallAction = new Action(Messages.menu_leave_call, IAction.AS_UNSPECIFIED)
					{
						public void run()
						{
							try
							{
								CallHandler.endCall(_callWindow.getCallID(),
										true);
							} catch (TelephonyServiceException e)
							{
								e.printStackTrace();
							}
							_callWindow.close();
						}
					};
					CloseMenu.add(LeaveCallAction);
				}
				// Stay on call is offered only when the device in use is not the computer; it
				// closes the window with the not-default-close flag set and does not call endCall.
				if (!_callWindow.getDeviceInUse().isComputer())
				{
					Action StayOnCallAction = new Action(Messages.stay_on_call, IAction.AS_UNSPECIFIED)
					   {  
						public void run()
						{
							_callWindow.setNotDefaultClose(true);
							_callWindow.close();
					    }
						};
					CloseMenu.add(StayOnCallAction);
				}

				if (_callWindow.getParticipantCount() > 2
						&& TelephonyUtil.isModerator(_callWindow.getCallID()))
				{
					Action EndCallAction = new Action(Messages.end_call, IAction.AS_UNSPECIFIED)
					{
						public void run()
						{
							try
							{
								CallHandler.endCall(_callWindow.getCallID(), false);
							} catch (TelephonyServiceException e)
							{
								e.printStackTrace();
							}
							_callWindow.close();
						}
					};
					CloseMenu.add(EndCallAction);
				}
			}
			// Refreshes all items, submenus included, so the freshly added items are shown when
			// the menu opens.
			fileMenu.updateAll(true);
		}
	};
	private IMenuListener actionsMenuListener = new IMenuListener()
	{
		public void menuAboutToShow(IMenuManager mm)
		{
			// Only invite-others actions are refreshed, both enabled state and text, each time the
			// Tools menu opens; other items keep their last state.
			IContributionItem[] items = mm.getItems();
			for (int i = 0; i < items.length; i++)
			{
				if(items[i] instanceof ActionContributionItem)
					if(((ActionContributionItem)items[i]).getAction() instanceof ToolBarInviteOthers)
					{
						items[i].update("enabled");
						items[i].update(IAction.TEXT);
					}	
			}
		}
		
	}; 
		
	
}
