/*
 * Builds the received-files popup table for a chat window. createControl reads a
 * semicolon-separated preference list, which is per partner in a one-to-one chat and shared in a
 * multi-chat, and turns each entry into a ReceivedFile. It then fills a three-column table of
 * name, sender and last-modified time, with an icon from the program registered for the file's
 * extension. Double-click or Return on a row passes the absolute path stored on that row to
 * launchFile, which opens the file with its associated program or shows an error if the file is
 * gone.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.icu.text.DateFormat;

import java.io.File;
import java.sql.Date;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ReceivedFilesView implements PopupAddOn {

	/**
	 * One parsed entry: the file on disk and the display name of its sender.
	 */
	public static class ReceivedFile{
		File file;
		String from;
	}

	public Composite createControl(ChatWindowHandler handler, final Composite parent) {

		final ReceivedFile[] files;
		String metaData = null;
		// The handler is cast, so only ImChatWindowHandler instances are expected here.
		boolean oneToOne = !((ImChatWindowHandler)handler).isMultiChat();
		if (!oneToOne) {
			metaData = FiletransferPlugin.getDefault().getPref("recvdFiles"); //$NON-NLS-1$
		} else {
			final String received = FiletransferPlugin.getPrefName(handler.getFirstPartner().getContactId());
			metaData = FiletransferPlugin.getDefault().getPref(received);
		}
		StringTokenizer st = null;
		// A missing or empty preference leaves files null, so the table is built with headers but
		// no rows.
		if (metaData == null || metaData.length() <= 0) {
			files = null;
		} else {
			st = new StringTokenizer(metaData, ";"); //$NON-NLS-1$
			// The array is sized by token count before parsing. A skipped multi-chat token does
			// not advance i, which leaves null slots at the end that the fill loop skips.
			files = new ReceivedFile[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				// In a one-to-one chat every entry is a bare path, and the sender is always the
				// first partner's name.
				if (oneToOne) {
					ReceivedFile rf = new ReceivedFile();
					rf.from = handler.getFirstPartner().getName();
					rf.file = new File(token);
					files[i++] = rf;
				} else {
					// multi-chat entries are stored as "path|sender"
					String[] s = token.split("\\|"); //$NON-NLS-1$
					// For example, "/tmp/a.txt|Bob" gives file /tmp/a.txt from Bob. A token with
					// no '|', or with two, does not split into exactly 2 parts and is dropped.
					if (s != null && s.length == 2) {
						ReceivedFile rf = new ReceivedFile();
						rf.from = s[1];
						rf.file = new File(s[0]);
						files[i++] = rf;
					}
				}
				
			}
		}
		final Table table = new Table(parent, SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				Table table = (Table) event.getSource();
				TableItem[] selected = table.getSelection();
				TableItem item = selected.length > 0 ? selected[0] : null;
				if (item != null) {
					// The row's data is the absolute path set when the row was created.
					launchFile(parent, (String) item.getData());
				}
			}
		});
		table.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
				// Return does the same as a double-click, so a file can be opened from the
				// keyboard.
				if(e.detail == SWT.TRAVERSE_RETURN){
					Table table = (Table) e.getSource();
					TableItem[] selected = table.getSelection();
					TableItem item = selected.length > 0 ? selected[0] : null;
					if (item != null) {
						launchFile(parent, (String) item.getData());
					}
				}
			}

		});
		
		TableColumn name = new TableColumn(table, SWT.NONE);
		name.setText(Messages.receivedFile);
		name.setWidth(150);
		
		TableColumn from = new TableColumn(table, SWT.NONE);
		from.setText(Messages.receivedFrom);
		from.setWidth(100);
		
		TableColumn date = new TableColumn(table, SWT.NONE);
		date.setText(Messages.receivedDate);
		date.setWidth(150);
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null) continue;
				File file = files[i].file;
				// The received date shown is the file's last-modified time. For a missing file
				// File.lastModified() returns 0, which formats as the epoch.
				Date last = new Date(file.lastModified());
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[]{
						file.getName(), 
						files[i].from,
						DateFormat.getDateTimeInstance().format(last)
				});
				item.setData(file.getAbsolutePath());
				// This is the index just past the last dot, so "report.pdf" gives 7 and the
				// extension "pdf". A name with no dot gives -1 + 1 = 0, and the whole name is
				// looked up.
				int extLoc = file.getName().lastIndexOf(".") + 1;
				if(extLoc > -1){
					Program prg = Program.findProgram(file.getName().substring(extLoc));
					if (prg != null) {
						ImageData data = prg.getImageData();
						// When the program has no icon, the pixel data comes from the plugin's
						// send-file image instead.
						if (data == null) {
							final Image imageTemp = ImChatPlugin.getDefault().getImage("images/ST_SendFile.png"); //$NON-NLS-1$
							data = imageTemp.getImageData();
						}
						if (data != null) {
							// Each row gets its own Image built from the data, and the dispose
							// listener below frees it together with the row.
							Image image = new Image(table.getDisplay(), data);
							item.setImage(0, image);
							item.addDisposeListener(new DisposeListener() {
								public void widgetDisposed(DisposeEvent e) {
									Image image = ((TableItem) e.getSource()).getImage();
									if (image != null) {
										image.dispose();
									}
								}
							});
						}
					}
				}
			}
			if (files.length > 0) {
				// The first row is preselected so that Return works at once.
				table.setSelection(0);
			}
		}
		return table;
	}

	/**
	 * Existence is checked first, so a moved or deleted file shows an error dialog instead of a
	 * launch attempt. Any Throwable from Program.launch is caught and ignored.
	 */
	private void launchFile(final Composite parent, String fileName) {
		if (!new File(fileName).exists()) {
			MessageDialog.openError(parent.getShell(), Messages.fileNotFoundTitle,
					Messages.fileNotFoundContent2);
		} else {
			try {
				Program.launch(fileName);
			} catch (Throwable e) {
			}
		}
	}

	public String getName() {
		return Messages.receivedFiles;
	}

	public int getInitialSize() {
		return 75;
	}
}
