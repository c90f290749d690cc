package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.chatwindow.ui.BrowserChatTranscript;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageMgr;
import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageWrapper;
import com.ibm.icu.text.DateFormat;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The Offline messages reader: the messages the server kept for me while I was offline, each with
 * whom it is from, when the server got it and its text. View > Offline messages opens it
 * (ImOfflineMsgViewerOpen) and asks the community's server for the kept messages; the server's
 * answer (ImOfflineMsgQuerySuccess) lists them, and the messages the server hands out at sign-in
 * (pushedByServer) open it too. A failed query (ImOfflineMsgQueryFailed) is shown in a message box.
 */
public class OfflineMsgViewer extends MessageEventGuiAdapter {

	private static Shell shell;
	private static Table table;

	public void guiHandleMessageEvent(MessageEvent event) {
		if (event.matches(MessageEventConstants.ImOfflineMsgViewerOpen)) {
			open(Display.getCurrent());
			OfflineMessageMgr.getInstance().getOfflineMessages(event);
		} else if (event.matches(MessageEventConstants.ImOfflineMsgQuerySuccess)) {
			List<?> messages = (List<?>) event.getProperty("offlineMessages"); //$NON-NLS-1$
			boolean pushed = Boolean.TRUE.equals(event.getProperty("pushedByServer")); //$NON-NLS-1$
			if (pushed && messages.isEmpty()) {
				return;
			}
			open(Display.getCurrent());
			String communityId = (String) event.getProperty("communityId"); //$NON-NLS-1$
			for (TableItem item : table.getItems()) {
				if (!pushed && item.getData() != null && item.getData().equals(communityId)) {
					item.dispose(); // the answer to a query lists all that the server keeps
				}
			}
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			for (Object o : messages) {
				OfflineMessageWrapper message = (OfflineMessageWrapper) o;
				String text = message.getMessage();
				if (!text.equals(message.getOfflineMessage().getMessage())) {
					text = BrowserChatTranscript.toPlainText(text); // a parser's HTML: its pictures by their names
				}
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(communityId);
				item.setText(new String[] { message.getSenderName(), format.format(message.getReceivedTime()), text });
			}
			shell.forceActive();
		} else if (event.matches(MessageEventConstants.ImOfflineMsgQueryFailed)) {
			MessageDialog.openError(shell, (String) event.getProperty("title"), //$NON-NLS-1$
					(String) event.getProperty("errorMsg")); //$NON-NLS-1$
		}
	}

	/** The reader's window, made if it is not open. */
	static void open(Display display) {
		if (shell == null || shell.isDisposed()) {
			shell = new Shell(display, SWT.SHELL_TRIM);
			shell.setText(Messages.offlineMessages);
			shell.setLayout(new FillLayout());
			table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			String[] headings = { Messages.offlineMessageFrom, Messages.offlineMessageReceived, Messages.offlineMessageText };
			int[] widths = { 140, 140, 320 };
			for (int i = 0; i < headings.length; i++) {
				TableColumn column = new TableColumn(table, SWT.LEFT);
				column.setText(headings[i]);
				column.setWidth(widths[i]);
			}
			shell.setBounds(display.getPrimaryMonitor().getClientArea().x + 200,
					display.getPrimaryMonitor().getClientArea().y + 150, 620, 300);
			shell.open();
		}
	}
}
