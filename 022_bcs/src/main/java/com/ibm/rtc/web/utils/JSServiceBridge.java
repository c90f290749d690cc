package com.ibm.rtc.web.utils;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * What the advanced server's pages ask of the client (open a chat room, tell of rooms and folders
 * added or removed on the server, open windows, send mail, set the status). The persistent chat
 * part answers the chat requests through the service it sets here.
 */
public class JSServiceBridge {

	/**
	 * The persistent chat part's side of the bridge.
	 */
	public interface PersistentChatService {
		public void openChat(String chatId, String chatTitle);

		public void chatAddedToServerFolder(String chatId, String folderId);

		public void chatRemovedFromServerFolder(String chatId);

		public void folderAddedToServerFolder(String folderId, String title, String parentId);

		public void folderRemovedFromServerFolder(String folderId);

		public void setStatus(String status);

		public void setStatusText(String status, String statusText);
	}

	private static PersistentChatService persistentChat = null;

	public static synchronized void setPersistentChat(PersistentChatService service) {
		persistentChat = service;
	}

	private static synchronized PersistentChatService getPersistentChat() {
		return persistentChat;
	}

	public static void openChat(String chatId, String chatTitle) {
		PersistentChatService svc = getPersistentChat();
		if (svc != null) {
			svc.openChat(chatId, chatTitle);
		}
	}

	public static void chatAddedToServerFolder(String chatId, String folderId) {
		PersistentChatService svc = getPersistentChat();
		if (svc != null) {
			svc.chatAddedToServerFolder(chatId, folderId);
		}
	}

	public static void chatRemovedFromServerFolder(String chatId) {
		PersistentChatService svc = getPersistentChat();
		if (svc != null) {
			svc.chatRemovedFromServerFolder(chatId);
		}
	}

	public static void folderAddedToServerFolder(String folderId, String title, String parentId) {
		PersistentChatService svc = getPersistentChat();
		if (svc != null) {
			svc.folderAddedToServerFolder(folderId, title, parentId);
		}
	}

	public static void folderRemovedFromServerFolder(String folderId) {
		PersistentChatService svc = getPersistentChat();
		if (svc != null) {
			svc.folderRemovedFromServerFolder(folderId);
		}
	}

	public static void setStatus(String status) {
		PersistentChatService svc = getPersistentChat();
		if (svc != null) {
			svc.setStatus(status);
		}
	}

	public static void setStatusText(String status, String statusText) {
		PersistentChatService svc = getPersistentChat();
		if (svc != null) {
			svc.setStatusText(status, statusText);
		}
	}

	public static void sendEmail(final String address) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Program.launch("mailto:" + address); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Opens a page in a new browser window, known by the page's window id xulId.
	 */
	public static void LaunchShellBrowser(final String xulId, final String url, final String title, final int width, final int height) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Shell shell = JSServiceBridgeUtils.prepURLShell(xulId, title, width, height);
				JSServiceBridgeUtils.prepURLBrowser(shell, url, JSServiceBridge.class);
				shell.open();
			}
		});
	}

	/**
	 * Closes the browser window of that id, if it is still open.
	 */
	public static void closeXULRunnerWindow(final String id) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Shell shell = JSServiceBridgeUtils.getXULRunnerWindow(id);
				if (shell != null && !shell.isDisposed()) {
					shell.close();
				}
			}
		});
	}
}
