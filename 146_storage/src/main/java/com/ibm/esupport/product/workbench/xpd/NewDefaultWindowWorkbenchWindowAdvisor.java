/*
 * Sets up each workbench window of the support assistant: before it opens, its starting size,
 * title and visible bars; its menus through ProductActionBarAdvisor; and, once it is open, a
 * perspective listener. On each perspective activation the listener first has SidebarHelper send a
 * "PerspectiveActivated" property event to every registered listener, then records a usage event
 * with the perspective's id. SidebarHelper keeps its listeners in one static list shared by all
 * windows. A listener added once therefore hears activations from every window, as well as every
 * openIGAASidebar call that names a guide.
 */
package com.ibm.esupport.product.workbench.xpd;

import com.ibm.esupport.usagedata.recorder.internal.EventRegister;
import com.ibm.esupport.usagedata.recorder.types.UsageDataEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The support assistant's window: perspective bar for the activities, and the guided-assistant
 * sidebar and the usage recorder told of each perspective change.
 */
public class NewDefaultWindowWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public NewDefaultWindowWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ProductActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// 1024 by 768 pixels is only the first size; the user can resize the window afterwards.
		configurer.setInitialSize(new Point(1024, 768));
		configurer.setShowCoolBar(false);
		configurer.setShowPerspectiveBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		configurer.setTitle("Support Assistant"); //$NON-NLS-1$
	}

	public void postWindowOpen() {
		// Registered in postWindowOpen, so the listener applies to this window from that point on.
		getWindowConfigurer().getWindow().addPerspectiveListener(new PerspectiveAdapter() {
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				// The sidebar is told before the usage event is recorded. An exception thrown by a
				// sidebar listener leaves this method before the recording happens.
				SidebarHelper.perspectiveActivated(perspective);
				// Each activity taken up is a usage event of the support assistant.
				EventRegister.recordEvent(new UsageDataEvent("activated", "perspective", perspective.getId(), //$NON-NLS-1$ //$NON-NLS-2$
						"com.ibm.esupport.storage.ui", null)); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Opens the guided-assistant sidebar and tells its views which page to show: the event
	 * "PerspectiveActivated" carries the sidebar context (null for the plain sidebar).
	 */
	public static class SidebarHelper {

		private static final String SIDEBAR_VIEW_ID = "com.ibm.esupport.igaa.ui.IGAASidebarView"; //$NON-NLS-1$
		private static final String PERSPECTIVE_ACTIVATED = "PerspectiveActivated"; //$NON-NLS-1$
		private static final String MANAGE_SERVICE = "com.ibm.esupport.activity.manageservice.Perspective"; //$NON-NLS-1$

		/**
		 * One static list for the whole class. ListenerList ignores a listener that is already
		 * registered, so adding the same listener twice still delivers each event to it only once.
		 */
		private static final ListenerList listeners = new ListenerList();

		public static void addPropertyChangeListener(IPropertyChangeListener listener) {
			listeners.add(listener);
		}

		public static void removePropertyChangeListener(IPropertyChangeListener listener) {
			// Removing a listener that was never added has no effect.
			listeners.remove(listener);
		}

		public static void openIGAASidebar() {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// With no active window or page, as can happen at start or shutdown, nothing opens and
			// no error is raised.
			if (window == null || window.getActivePage() == null)
				return;
			try {
				// showView opens the view, or brings it forward if it is already open.
				window.getActivePage().showView(SIDEBAR_VIEW_ID);
			} catch (PartInitException e) {
				// A view that fails to open only causes a beep; the PartInitException is not
				// rethrown.
				window.getShell().getDisplay().beep();
			}
		}

		/**
		 * Opens the sidebar on the given guide.
		 */
		public static void openIGAASidebar(String cheatsheetId) {
			// openIGAASidebar returns no result, so the event fires even when the sidebar could
			// not be opened.
			openIGAASidebar();
			fire(cheatsheetId);
		}

		/**
		 * Empties the sidebar view's pull-down menu.
		 */
		public static void removeViewMenuItems() {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null || window.getActivePage() == null)
				return;
			// findView returns null when the sidebar is not open, so only an open sidebar's menu
			// is emptied.
			IViewPart sidebar = window.getActivePage().findView(SIDEBAR_VIEW_ID);
			if (sidebar != null) {
				IMenuManager menu = sidebar.getViewSite().getActionBars().getMenuManager();
				menu.removeAll();
				// update(true) rebuilds the menu so that the removal shows at once.
				menu.update(true);
			}
		}

		static void perspectiveActivated(IPerspectiveDescriptor perspective) {
			// Example: the manage-service perspective gives "managed_service_request". Any other
			// id, such as the analyze-problem perspective, gives null, so the sidebar shows its
			// plain page.
			fire(MANAGE_SERVICE.equals(perspective.getId()) ? "managed_service_request" : null); //$NON-NLS-1$
		}

		private static void fire(String context) {
			// The event's source is the SidebarHelper class and its old value is always null; only
			// the new value carries the context.
			PropertyChangeEvent event = new PropertyChangeEvent(SidebarHelper.class, PERSPECTIVE_ACTIVATED, null, context);
			// getListeners returns a snapshot array, so a listener that adds or removes listeners
			// during the loop does not change who hears this event.
			Object[] all = listeners.getListeners();
			for (int i = 0; i < all.length; i++) {
				((IPropertyChangeListener) all[i]).propertyChange(event);
			}
		}
	}
}
