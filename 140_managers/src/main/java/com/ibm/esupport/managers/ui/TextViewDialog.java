/*
 * A modeless, resizable dialog that shows a file's contents as read-only text with a single Close
 * button. The shell is sized to 400x400 and placed by ResourceManagementUIHelper.calculatePosition
 * from the parent shell's size. The file is read on a background thread into a Document, which is
 * handed to the viewer on the UI thread through asyncExec. On a read error the thread shows an
 * error dialog and closes this dialog asynchronously.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Presents a file as text.
 * 
 * 
 */
public class TextViewDialog extends Dialog {
	static final String LS = System.getProperty("line.separator");

	File file;
	String title;

	/**
	 * @param parentShell
	 */
	protected TextViewDialog(Shell parentShell, final File file, String title) {
		// Removing APPLICATION_MODAL lets the user keep working in other windows while the file is
		// shown.
		super(parentShell);
		this.title = title;
		// modeless and resizable
		setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.RESIZE);
		this.file = file;
		return ;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// modeless and resizable
		setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.RESIZE);
		newShell.setText((title));
		int defaultWidth = 400;
		int defaultHeight = 400;
		newShell.setSize(defaultWidth, defaultHeight);
		Point originalShellSize = newShell.getSize();
		// For example, a parent shell of 1200x900 places the 400x400 dialog at (400, 250).
		Point originalParentShellSize = newShell.getParent().getShell().getSize();
		Point newShellLocation = ResourceManagementUIHelper.calculatePosition(originalParentShellSize,
				originalShellSize);
		newShell.setLocation(newShellLocation);

		return ;
	}

	public Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		final TextViewer textViewer = new TextViewer(parent, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI | SWT.READ_ONLY);

		textViewer.setEditable(false);

		textViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Document document = new Document();

		// Read the file in the background; NUL bytes are shown as spaces.
		new Thread(new Runnable() {
			public void run() {
				// Each byte maps to one char with no charset decoding. A byte above 0x7F
				// is taken as unsigned, so 0xE9 becomes U+00E9.
				StringBuffer builder = new StringBuffer();
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					byte[] b = new byte[1000];
					int len;
					// read returns -1 at end of file, which ends the loop.
					while ((len = fis.read(b)) > 0) {
						for (int i = 0; i < len; i++) {
							if (b[i] == 0x00) {
								b[i] = 0x20;
							}
							builder.append((char) (b[i] & 0xFF));
						}
					}
					// The document is filled off the UI thread; only setDocument below runs on the
					// display thread.
					document.set(builder.toString());

					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							Control control = textViewer.getControl();
							// The user may close the dialog before reading finishes, so a disposed
							// control is left alone.
							if (control == null || control.isDisposed()) {
								return;
							}
							textViewer.setDocument(document);
						}
					});
				} catch (IOException e) {
					MenuHelper.errorDialog(MessageFormat.format(UIStrings.FAILED_TO_READ_FILE,
							file.getName()));
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							TextViewDialog.this.close();
						}
					});
				} finally {
					// fis stays null if opening the file failed, so there is nothing to close.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ignore) {
						}
					}
				}
			}
		}).start();

		// Returns the parent composite itself; the viewer is laid out directly in it.
		return parent;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The single button uses the OK ID and is the default, so pressing it or Enter closes the
		// dialog.
		createButton(parent, Dialog.OK, UIStrings.CLOSE, true);
		return ;
	}
}
