package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingServiceMgr;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Keeps the open chat windows by conversation and opens new ones; before the workbench goes down
 * it closes them, so that each is kept in the chat history as on any close.
 */
public class ImChatController implements IWorkbenchListener {

	/** Names the pop-up add-ons: popupAddOn id="" class="" (a PopupAddOn). */
	public static final String POPUP_ADDONS_POINT = ImChatPlugin.PLUGIN_ID + ".popupAddOns"; //$NON-NLS-1$

	/**
	 * Names the actions of the chat windows' tool bar: chatAction id="" class="" (a ChatWindowAction,
	 * or a ChatActionWindowDelegate run with the window's handler), and optionally displayName,
	 * tooltipText, image, style (push, check, dropdown), showsFor (single, multi, both),
	 * requiredCapabilities and path (gear puts the action in the window's gear menu).
	 */
	public static final String CHAT_ACTION_POINT = ImChatPlugin.PLUGIN_ID + ".chatAction"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(ImChatController.class.getName());

	private final Map<String, ImChatWindowHandler> _windows = new LinkedHashMap<String, ImChatWindowHandler>();
	private final BlinkWindowJob _blinkJob = new BlinkWindowJob();

	/**
	 * The window of the conversation, opened with the partners if it is not open yet. The
	 * window opens on the display's thread.
	 */
	public synchronized ImChatWindowHandler openChatWindow(Display display, String conversationId, String communityId,
			ChatWindowPartner local, ImChatWindowPartner[] remotes) {
		ImChatWindowHandler handler = _windows.get(conversationId);
		if (handler == null) {
			if (PlatformUI.isWorkbenchRunning()) {
				PlatformUI.getWorkbench().addWorkbenchListener(this); // once: a listener is kept once
			}
			handler = new ImChatWindowHandler(this, conversationId, communityId, local, remotes);
			_windows.put(conversationId, handler);
			handler.open(display);
		}
		return handler;
	}

	/** The open one-to-one window with the partner, or null. */
	public synchronized ImChatWindowHandler findChatWindow(String communityId, String partnerContactId) {
		for (ImChatWindowHandler h : _windows.values()) {
			ImChatWindowPartner first = h.getFirstPartner();
			if (!h.isMultiChat() && first != null && partnerContactId.equals(first.getContactId())
					&& (communityId == null || communityId.equals(h.getCommunityId()))) {
				return h;
			}
		}
		return null;
	}

	/** Keys the window by the conversation it now shows. */
	synchronized void setConversationId(ImChatWindowHandler handler, String conversationId) {
		if (!conversationId.equals(handler.getConversationId())) {
			_windows.remove(handler.getConversationId());
			handler.setConversationId(conversationId);
			_windows.put(conversationId, handler);
		}
	}

	public synchronized ImChatWindowHandler getChatWindow(String conversationId) {
		return conversationId == null ? null : _windows.get(conversationId);
	}

	public synchronized ImChatWindowHandler getChatWindowFromPlaceID(String placeId) {
		for (ImChatWindowHandler h : _windows.values()) {
			if (placeId != null && placeId.equals(h.getPlaceID())) {
				return h;
			}
		}
		return null;
	}

	public synchronized ImChatWindowHandler[] getChatWindows() {
		return _windows.values().toArray(new ImChatWindowHandler[_windows.size()]);
	}

	public synchronized String[] getConversationIds() {
		return _windows.keySet().toArray(new String[_windows.size()]);
	}

	synchronized void removeChatWindow(ImChatWindowHandler handler) {
		_windows.remove(handler.getConversationId());
		_blinkJob.removeWindow(handler);
	}

	public void closeAllChatWindows() {
		ImChatWindowHandler[] handlers = getChatWindows();
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].close();
		}
	}

	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		closeAllChatWindows();
		return true;
	}

	public void postShutdown(IWorkbench workbench) {
	}

	/** The window the conversation shows in, or null when it is not open. */
	public ImChatWindow findTabbedWindow(ImChatWindowHandler handler) {
		return handler != null && getChatWindow(handler.getConversationId()) == handler ? new ImChatWindow(handler) : null;
	}

	public BlinkWindowJob getBlinkWindowJob() {
		return _blinkJob;
	}

	/** The chat history service in use, or null when there is none. */
	public IChatLoggingService getChatLoggingService() {
		try {
			Object mgr = ServiceHub.getService(ChatLoggingServiceMgr.SERVICE_TYPE);
			return mgr instanceof ChatLoggingServiceMgr ? ((ChatLoggingServiceMgr) mgr).getService() : null;
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
			return null;
		}
	}

	/** A new instance of the pop-up add-on with the id, or null. */
	public PopupAddOn createPopupAddOn(String id) {
		IConfigurationElement[] elements = Platform.getExtensionRegistry() == null ? new IConfigurationElement[0]
				: Platform.getExtensionRegistry().getConfigurationElementsFor(POPUP_ADDONS_POINT);
		for (int i = 0; i < elements.length; i++) {
			if (id.equals(elements[i].getAttribute("id"))) { //$NON-NLS-1$
				try {
					return (PopupAddOn) elements[i].createExecutableExtension("class"); //$NON-NLS-1$
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		return null;
	}

	/** New instances of the contributed chat actions, each with its element's settings. */
	public List<ChatWindowAction> createChatWindowActions() {
		List<ChatWindowAction> actions = new ArrayList<ChatWindowAction>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry() == null ? new IConfigurationElement[0]
				: Platform.getExtensionRegistry().getConfigurationElementsFor(CHAT_ACTION_POINT);
		for (int i = 0; i < elements.length; i++) {
			try {
				actions.add(createChatWindowAction(elements[i]));
			} catch (Exception e) {
				logger.log(Level.WARNING, elements[i].getAttribute("id"), e); //$NON-NLS-1$
			}
		}
		return actions;
	}

	private static ChatWindowAction createChatWindowAction(IConfigurationElement element) throws CoreException {
		Object o = element.createExecutableExtension("class"); //$NON-NLS-1$
		ChatWindowAction action;
		if (o instanceof ChatWindowAction) {
			action = (ChatWindowAction) o;
		} else {
			final ChatActionWindowDelegate delegate = (ChatActionWindowDelegate) o;
			String style = element.getAttribute("style"); //$NON-NLS-1$
			action = new ChatWindowAction("check".equals(style) ? IAction.AS_CHECK_BOX //$NON-NLS-1$
					: "dropdown".equals(style) ? IAction.AS_DROP_DOWN_MENU : IAction.AS_PUSH_BUTTON) { //$NON-NLS-1$
				public void run() {
					delegate.run(this, getChatWindowHandler());
				}
			};
		}
		action.setId(element.getAttribute("id")); //$NON-NLS-1$
		if (element.getAttribute("displayName") != null) { //$NON-NLS-1$
			action.setText(element.getAttribute("displayName")); //$NON-NLS-1$
		}
		if (element.getAttribute("tooltipText") != null) { //$NON-NLS-1$
			action.setToolTipText(element.getAttribute("tooltipText")); //$NON-NLS-1$
		}
		if (element.getAttribute("image") != null) { //$NON-NLS-1$
			action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(element.getContributor().getName(),
					element.getAttribute("image"))); //$NON-NLS-1$
		}
		String showsFor = element.getAttribute("showsFor"); //$NON-NLS-1$
		if ("single".equals(showsFor)) { //$NON-NLS-1$
			action.setShowsFor(ChatWindowAction.ENABLES_SINGLE);
		} else if ("multi".equals(showsFor)) { //$NON-NLS-1$
			action.setShowsFor(ChatWindowAction.ENABLES_MULTI);
		}
		action.setRequiredCapabilities(element.getAttribute("requiredCapabilities")); //$NON-NLS-1$
		action.setPath(element.getAttribute("path")); //$NON-NLS-1$
		return action;
	}

	/**
	 * Marks the windows that got a message while another window was active: their titles
	 * blink until they are activated.
	 */
	public static class BlinkWindowJob extends UIJob {

		private static final String MARK = "* "; //$NON-NLS-1$

		private final ArrayList<ImChatWindowHandler> _blinking = new ArrayList<ImChatWindowHandler>();
		private boolean _marked;

		public BlinkWindowJob() {
			super("blink chat windows"); //$NON-NLS-1$
			setSystem(true);
		}

		public synchronized ArrayList<ImChatWindowHandler> getBlinkingWindows() {
			return new ArrayList<ImChatWindowHandler>(_blinking);
		}

		public synchronized void addWindow(final ImChatWindowHandler handler) {
			if (!_blinking.contains(handler)) {
				_blinking.add(handler);
				handler.getShell().addListener(org.eclipse.swt.SWT.Activate, new org.eclipse.swt.widgets.Listener() {
					public void handleEvent(org.eclipse.swt.widgets.Event e) {
						e.widget.removeListener(org.eclipse.swt.SWT.Activate, this);
						removeWindow(handler);
					}
				});
				schedule();
			}
		}

		public synchronized void removeWindow(ImChatWindowHandler handler) {
			if (_blinking.remove(handler) && handler.getShell() != null && !handler.getShell().isDisposed()) {
				String title = handler.getShell().getText();
				if (title.startsWith(MARK)) {
					handler.getShell().setText(title.substring(MARK.length()));
				}
			}
		}

		public synchronized IStatus runInUIThread(IProgressMonitor monitor) {
			_marked = !_marked;
			for (ImChatWindowHandler h : _blinking) {
				if (h.getShell() == null || h.getShell().isDisposed()) {
					continue;
				}
				String title = h.getShell().getText();
				boolean has = title.startsWith(MARK);
				if (_marked && !has) {
					h.getShell().setText(MARK + title);
				} else if (!_marked && has) {
					h.getShell().setText(title.substring(MARK.length()));
				}
			}
			if (!_blinking.isEmpty()) {
				schedule(700);
			}
			return Status.OK_STATUS;
		}
	}
}
