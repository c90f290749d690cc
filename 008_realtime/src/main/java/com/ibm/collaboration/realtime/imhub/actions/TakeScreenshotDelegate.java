/*
 * Workbench window action delegate for the screen capture menu item. It opens the capture shell
 * and keeps the proxy action's enablement in step with the AllowImageCaptures policy. The policy
 * listener needs both the service hub and the message processor, so init(IAction) waits for the
 * hub, then for the processor, and registers MessageEventMgr for PolicyChanged events only once
 * both are up. init(IWorkbenchWindow) separately hides the item in its parent menu when the
 * hideScreenCapture preference is set. The disposed flag stops a late start callback from
 * registering after dispose.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.widgets.ScreenShotShell;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.WorkbenchWindow;

public class TakeScreenshotDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {

	private static final String TOOLS_MENU_ID = "tools";
	public static final String ACTION_ID = "com.ibm.collaboration.realtime.imhub.actions.TakeScreenshotDelegate";
	private static final String NOTES_TOOLS_MENU_ID = "com.ibm.rcp.ui.toolsmenu";
	private static final String NOTES_SAMETIME_MENU_ID = "sametime";

	private IAction proxyAction;
	private MessageEventMgr msgEventMgr;
	/**
	 * Volatile, so the value written by dispose is seen by listener callbacks on whatever thread
	 * they run.
	 */
	private volatile boolean disposed;

	/**
	 * Stays registered until dispose removes it. When the hub starts later, it registers the
	 * policy listener and sets enablement from the current policy.
	 */
	private ServiceHubListener hl = new ServiceHubListener() {
		@Override
		public void handleServiceHubEvent(ServiceHubEvent event) {
			// 1: service hub started
			switch(event.getType()) {
			case 1:
				if (!disposed) {
					addMessageEventListener();
					proxyAction.setEnabled(isEnabled());
				}
			}
		}
	};

	public void init(IAction action) {
		proxyAction = action;
		if (ServiceHub.isInitialized()) {
			addMessageEventListener();
			// Enablement is read at once when the hub is already up. Otherwise the action stays
			// disabled until the hub start event arrives.
			action.setEnabled(isEnabled());
		} else {
			ServiceHub.addServiceHubListener(hl);
			action.setEnabled(false);
		}
	}

	private void addMessageEventListener() {
		if (MessageProcessor.isStarted()) {
			doAddMessageEventListener();
		} else {
			MessageProcessor.addMessageProcessorListener(new MessageProcessorListener() {
				public void handleMessageProcessorEvent(MessageProcessorEvent mpe) {
					// 1: message processor started
					switch (mpe.getType()) {
					case MessageProcessorEvent.TYPE_MSG_PROCESSOR_STARTED:
						// Removes itself first, so registration happens only on the first start
						// event.
						MessageProcessor.removeMessageProcessorListener(this);
						if (!disposed) {
							doAddMessageEventListener();
						}
						break;
					}
				}
			});
		}
	}

	private void doAddMessageEventListener() {
		// A new MessageEventMgr replaces any earlier reference, and dispose deregisters only the
		// one held in msgEventMgr.
		msgEventMgr = new MessageEventMgr();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
	}

	public boolean isEnabled() {
		return TakeScreenshot.getIsEnabled();
	}

	public void init(IWorkbenchWindow window) {

		// When the preference is false or the window is not a WorkbenchWindow, nothing is hidden
		// and the item stays as contributed.
		if(Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime", "hideScreenCapture", false, null) && window instanceof WorkbenchWindow) {
			// Screen capture is hidden by preference: hide "Take screenshot" whenever its parent menu is shown

			WorkbenchWindow workbenchWindow = (WorkbenchWindow)window;
			IMenuManager topMenuManager = workbenchWindow.getMenuBarManager();
			if(topMenuManager != null) {
				IMenuManager toolsMenuManager  = getParentMenuManager(topMenuManager);
				if(toolsMenuManager != null) {
					// Runs each time the menu is about to show, so the item is hidden on every
					// showing. If the item is not found, nothing happens.
					toolsMenuManager.addMenuListener(new IMenuListener() {
						public void menuAboutToShow(IMenuManager menuManager) {
							IContributionItem item = menuManager.find(ACTION_ID);
							if(item != null) {
								item.setVisible(false);
							}
						}
					});
				}
			}
		}
	}

	private IMenuManager getParentMenuManager(IMenuManager topMenuManager) {
		IContributionItem toolsMenuItem;

		// Standalone, "Take screenshot" is contributed to the "tools" menu
		// Embedded, it's contributed to the "sametime" menu within the Notes tools menu
		if(PlatformUtil.isStandalone()) {
			toolsMenuItem = topMenuManager.find(TOOLS_MENU_ID);
			if(toolsMenuItem instanceof IMenuManager) {
				return (IMenuManager) toolsMenuItem;
			}
		} else {
			toolsMenuItem = topMenuManager.find(NOTES_TOOLS_MENU_ID);
			if (toolsMenuItem instanceof IMenuManager) {
				// Returns null when the sametime entry is missing, or is not a wrapped menu with
				// the expected id.
				return getEmbeddedSametimeMenu(((IMenuManager) toolsMenuItem)
						.find(NOTES_SAMETIME_MENU_ID));
			}
		}
		return null;
	}

	private IMenuManager getEmbeddedSametimeMenu(IContributionItem item) {
		// The sametime entry must be a SubContributionItem whose inner item is a menu manager with
		// the id sametime.
		if (item instanceof SubContributionItem) {
			SubContributionItem sci = (SubContributionItem) item;
			if (sci.getInnerItem() instanceof IMenuManager) {
				IMenuManager menu = (IMenuManager) sci.getInnerItem();
				if (NOTES_SAMETIME_MENU_ID.equals(menu.getId())) {
					return menu;
				}
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		disposed = true;
		ServiceHub.removeServiceHubListener(hl);
		// msgEventMgr is set only after the processor has started, so nothing is deregistered when
		// it is not running.
		if (MessageProcessor.isStarted()) {
			if (null != msgEventMgr) {
				MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
				msgEventMgr = null;
			}
		}
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public void run(IAction action) {
		ScreenShotShell shell = new ScreenShotShell();
		shell.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	private class MessageEventMgr extends MessageEventAdapter {
		public boolean handleMessageEvent(MessageEvent msgEvent) {
			boolean done = false;
			// Every PolicyChanged event is reported as handled. Enablement is refreshed only for
			// AllowImageCaptures changes in the default community.
			if (msgEvent.matches(MessageEventConstants.PolicyChanged)) {
				if ("AllowImageCaptures".equals((String) msgEvent.getProperty("policyKey"))
						&& CommunityUtil.isDefaultCommunity((String) msgEvent.getProperty("connectionUID"))) {
					proxyAction.setEnabled(isEnabled());
				}
				done = true;
			}
			return done;
		}
	}

}
